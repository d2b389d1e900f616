package cz.i.cerp;

/**
 Exception that may occur while handling pscrypto

 @see java.lang.Exception
 */
public final class CMException extends Exception
{
	/**
	 Constructs a new <code>CMException</code> with no detail message.
	 */
	public CMException()
	{
	}
    /**
     * Constructs a new <code>CMException</code> with an code-specific detail message.
     */
	public CMException(String r)
	{
		super(r);
	}
	/**
	 * The detail message is r and c joined by a colon and a space, e.g. "io: 5".
	 */
	public CMException(String r,String c)	{		super(r+": "+c);	}
}
