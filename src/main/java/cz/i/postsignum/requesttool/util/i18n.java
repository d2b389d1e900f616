/*
 * Creates a single instance on the first getMessages call. Its constructor loads "MessagesBundle"
 * for the fixed cs_CZ locale into a static field, and later calls return that same bundle.
 */
package cz.i.postsignum.requesttool.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class i18n {
	private static String language = "cs";
	private static String country = "CZ";

	private static Locale currentLocale;
	private static i18n instance = null;
	private static ResourceBundle messages = null;
	
	private i18n(){
		instance = this;
		currentLocale = new Locale(language, country);
		messages = ResourceBundle.getBundle("MessagesBundle", currentLocale);
	}
	
	public static ResourceBundle getMessages(){
		if (instance == null){
			instance = new i18n();
		};
		return messages;
	}
}
