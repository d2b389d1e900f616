/*
 * Builds related file names that share one prefix: the card name, an underscore and the creation
 * time in milliseconds. Every name taken from one instance therefore carries the same timestamp.
 * The key-file and pair-file suffixes come from the message bundle.
 */
package cz.i.postsignum.requesttool.util;

import java.util.Date;

public class GenName {
	private String prefix, cardName;
	
	public GenName (final String cardName){
		Date timeNow = new Date();
		Long stampNow = new Long(timeNow.getTime());		
		// For example, "card" created at 1700000000000 gives the prefix "card_1700000000000".
		this.prefix = cardName + "_" + stampNow.toString(); 
		this.cardName = cardName;
	}
	
	public String getName(final String suffix){
		return prefix + "." + suffix;
	}

	public String getPDFName() {
		return prefix + "." + "pdf";
	}
	
	public String getPPKName() {
		return prefix + "." + i18n.getMessages().getString("suffixPrivateKey");
	}

	public String getPairName() {
		return prefix + "." + i18n.getMessages().getString("suffixPairFile");
	}	
	
	public String getCardName() {
		return cardName;
	}
}
