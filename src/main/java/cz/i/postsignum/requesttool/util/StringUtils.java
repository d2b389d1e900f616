/*
 * Provides string helpers that collapse runs of spaces and swap characters through two pairs of
 * lookup strings. The lookup strings are read from the message bundle when the class is
 * initialized.
 */
package cz.i.postsignum.requesttool.util;

/**
 * utilities on String
 */
public class StringUtils
{
	/**
	 * Each czech string maps position by position onto its ascii counterpart.
	 */
	public static String czechChars = i18n.getMessages().getString("czechChars");
	public static String asciiChars = i18n.getMessages().getString("asciiChars");
	public static String czechChars2 = i18n.getMessages().getString("czechChars2");
	public static String asciiChars2 = i18n.getMessages().getString("asciiChars2");
	
	/**
	 * replaces multiple spaces with one.
	 */
	public static final String squeezeSpaces(String src)
	{		
		String res = src;
		
		for (int i = 0; i < res.length(); i++)
		{
			if (res.charAt(i) == ' ')
			{
				// For "a   b", i=1 and is ends at 4, giving "a " + "b" = "a b". Only the ' '
				// character counts as a space, not tabs.
				int is = i;
				while (is < res.length() && res.charAt(is) == ' ')
					is++;
				
				if (i != is)
					res = res.substring(0, i + 1) + res.substring(is);
			}
		}

		return res;
	}
	
	public static String purgeDiacritics(String str){
		String retVal = "";
		for (int i=0; i<str.length(); i++){
			char c = str.charAt(i);
			int Idx = 0;
			// Characters that are not in the lookup string are copied unchanged.
			if ((Idx = czechChars.indexOf(str.charAt(i)))!=-1){
				c = asciiChars.charAt(Idx);
			}
			retVal += c;
		}
		return retVal;		
	}

	public static String purgeDiacritics2(String str){
		String retVal = "";
		for (int i=0; i<str.length(); i++){
			char c = str.charAt(i);
			int Idx = 0;
			if ((Idx = czechChars2.indexOf(str.charAt(i)))!=-1){
				c = asciiChars2.charAt(Idx);
			}
			retVal += c;
		}
		return retVal;		
	}	
}
