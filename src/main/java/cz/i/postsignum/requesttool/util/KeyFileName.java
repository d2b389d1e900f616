/*
 * Splits a file name of the form x_prefix_name_millis.suffix into its parts and formats the
 * millisecond stamp as a short Czech date with a long time. It then rebuilds related pair,
 * certificate and export names from those parts. Any parse failure falls back to the whole name,
 * empty dates and the prefix "sign".
 */
package cz.i.postsignum.requesttool.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class KeyFileName {
	private String fileName = null;
	private String name = null;
	private String date = null;
	private String dateInt = null;
	private String typePrefix = null;
	private String typeSuffix = null;
	private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, new Locale("cs"));
	
	public KeyFileName(final String fileName)
	{
		try{
			// For "cert_sign_card_1700000000000.p10", parts is [cert, sign, card,
			// 1700000000000.p10] and parts2 is [1700000000000, p10]. The first part is ignored.
			String[] parts = fileName.split("_");
			String[] parts2 = parts[3].split("\\.");			
			this.typePrefix = parts[1];		
			this.fileName = fileName;
			this.name = parts[2]; 
			this.date = dateFormat.format(new Date(Long.parseLong(parts2[0])));
			this.dateInt = parts2[0];
			this.typeSuffix = parts2[1];
		} catch (Exception e){
			this.fileName = fileName;
			this.name = fileName;
			this.date = "";
			this.dateInt	= "";
			this.typePrefix = "sign";
			this.typeSuffix = fileName.substring(fileName.lastIndexOf('.') + 1);
		}
	}
	
	public String getTypePrefix(){
		return typePrefix;		
	}
	
	public String getName(){
		return name;
	}

	public String getFileName(){
		return fileName;
	}
		
	public String getDate(){
		return date;
	}

	public String getDateInt(){
		return dateInt;
	}

	public String getTypeSuffix(){
		return typeSuffix;
	}
	
	public String getPairFileName(){
		// In the fallback case the name is the whole file name and dateInt is empty, so the result
		// ends in "_" followed directly by the suffix.
		return "pair_" + getTypePrefix() + "_" + getName() + "_" + getDateInt() + "." + i18n.getMessages().getString("suffixPairFile");
	}
	
	public String getPdfName(){
		return "cert_" + getTypePrefix() + "_" + getName() + "_" + getDateInt() + "." + "pdf";		
	}

	public String getExpPdfName(){
		// Drops the name and the timestamp, keeping only the type prefix.
		return "cert_" + getTypePrefix() + "." + "pdf";		
	}

	public String getExpReqName(){
		return "cert_" + getTypePrefix() + "." + typeSuffix;
	}	
}
