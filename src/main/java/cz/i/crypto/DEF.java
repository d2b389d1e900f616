/*
 * Pairs each option key with the default value held in the constant that follows it; all four base
 * directories share the same default path.
 */
package cz.i.crypto;

/**
 * Help string definitions.
 */
public class DEF {
	public static final String BASEDIR_PK_PEM = "baseDirPK"; 
	public static final String BASEDIR_PK_PEM_DEF = "/tmp/o";

	public static final String BASEDIR_P10 = "baseDirP10"; 
	public static final String BASEDIR_P10_DEF = "/tmp/o";

	public static final String BASEDIR_CERT = "baseDirCert"; 
	public static final String BASEDIR_CERT_DEF = "/tmp/o";
	
	public static final String BASEDIR_P12 = "baseDirP12"; 
	public static final String BASEDIR_P12_DEF = "/tmp/o";
	
	public static final String USER_SPEC = "userSpec"; 
	public static final String USER_SPEC_DEF = "user1";
	
	public static final String GEN_FILENAME = "genFilename"; 
	public static final String GEN_FILENAME_DEF = "0";
}
