/*
 * Central message sink: a shared instance, created in the static initializer and pointed at a log
 * file, writes info, debug, warning and error messages to its output stream, each followed by a
 * newline. Each of the four kinds is switched off and on through its own bit in procFlags, and
 * debug messages are further filtered by debugLevel. Reporting an error sets two error flags,
 * which callers poll and clear separately; error_end also throws CMException carrying the message
 * id. Write failures never reach the caller; they are shown in a Swing error dialog.
 */
package cz.i.cerp;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

public class CM
{
	/**
	 * Shared instance returned by getCM(), created by the static initializer and replaceable
	 * through setCM().
	 */
	public static CM cm = null;
	// message levels : D0, D1, D2, D3, ...
	public static final int D0 = 0;
	public static final int D1 = 1;
	public static final int D2 = 2;
	public static final int D3 = 3;
	public static final int D4 = 4;
	public static final int D5 = 5;
	public static final int D6 = 6;

	protected OutputStream outputStream = System.err;

	protected int debugLevel = D6;

	/** Error flag: 0 means no error, 1 means an error has been reported since the last reset. */
	protected int iderr = 0;
	/** Same as iderr, but reset independently via resetIDErrLocal(). */
	protected int iderr_local = 0;
	/**
	 * Bit 0 stops info, bit 1 debug, bit 2 warning and bit 3 error; a cleared bit enables the
	 * kind, so the initial 0x00 enables all four.
	 */
	protected byte procFlags = 0x00;

	static
	{
		cm = new CM();
		try
		{
			// Opened with append false, so each run truncates the log; if it cannot be opened, the
			// stream stays System.err and a dialog shows the reason.
			FileOutputStream fos = new FileOutputStream("PSCrypto.log",false);
			cm.setOutputStream(fos);
		} catch (FileNotFoundException fnfe)
		{
			JOptionPane.showMessageDialog(null,fnfe.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
		try
		{
			cm.setDebugLevel(D6);
		} catch (CMException ce)
		{
			JOptionPane.showMessageDialog(null,ce.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	public static void setCM(CM aCM)
	{
		cm = aCM;
	}

	public static CM getCM()
	{
		return cm;
	}

	public OutputStream getOutputStream()
	{
		return outputStream;
	}

	public void setOutputStream(OutputStream anOutputStream)
	{
		outputStream = anOutputStream;
	}

	public void resetIDErr()
	{
		iderr = 0;
	}

	public int getIDErr()
	{
		return iderr;
	}

	public void resetIDErrLocal()
	{
		iderr_local = 0;
	}

	public int getIDErrLocal()
	{
		return iderr_local;
	}

	public void startInfo()
	{
		procFlags &= 0xFE;
	}

	public void startDebug()
	{
		procFlags &= 0xFD;
	}

	public void startWarning()
	{
		procFlags &= 0xFB;
	}

	public void startError()
	{
		procFlags &= 0xF7;
	}

	public void stopInfo()
	{
		procFlags |= 0x01;
	}

	public void stopDebug()
	{
		procFlags |= 0x02;
	}

	public void stopWarning()
	{
		procFlags |= 0x04;
	}

	public void stopError()
	{
		procFlags |= 0x08;
	}

	public boolean isInfo()
	{
		return (procFlags & 0x01) == 0;
	}

	public boolean isDebug()
	{
		return (procFlags & 0x02) == 0;
	}

	public boolean isWarning()
	{
		return (procFlags & 0x04) == 0;
	}

	public boolean isError()
	{
		return (procFlags & 0x08) == 0;
	}

	public void setDebugLevel(int newLevel) throws CMException
	{
		// An out-of-range level goes through error_end, which throws before debugLevel changes
		// while error output is enabled.
		if ((newLevel < D0) || (newLevel > D6))
			error_end(D0,"fatal: bad debug level: "+newLevel);

		debugLevel = newLevel;
	}

	public int getDebugLevel()
	{
		return debugLevel;
	}

	public void info(int id, String message)
	{
		if (!isInfo())
			return;
		writeMessage(D0, id,new String("Info: "+message));
	}

	public void debug(int id, String message)
	{
		if (!isDebug())
			return;
	    // Debug output is off at D0; otherwise id acts as the message's verbosity, e.g. with
	    // debugLevel 3, id 2 is written and id 5 is dropped.
	    if (debugLevel == D0 || id > debugLevel)
	      return;
	    writeMessage(D1, id,new String("Debug: "+message));
	}

	public void warning(int id, String message)
	{
		if (!isWarning())
			return;
	    writeMessage(D2,id,new String("Warning: "+message));
	}

	public void error(int id, String message)
	{
		if (!isError())
			return;
		// Both flags are set to 1, so getIDErr() and getIDErrLocal() report the error until their
		// own resets.
		iderr = D1;
		iderr_local = D1;
		writeMessage(D3,id,new String("Error: "+message));
	}

	public void error_end(int id, String message) throws CMException
	{
		if (!isError())
			return;
		iderr = D1;
		iderr_local = D1;
		writeMessage(D4,id,new String("Error: "+message));
	    // The exception message is the decimal id, e.g. "6", not the text; when error output is
	    // stopped the method has already returned without throwing.
	    throw new CMException(new Integer(id).toString());
	}

	protected void writeMessage(int level, int id, String message)
	{
		writeMessageOutputStream(level, id, message);
	}

	protected void writeMessageOutputStream(int level, int id, String message)
	{
		if (outputStream == null)
		{
			handleIOexception(new CMException("fatal: writeMessage: outputStream is null"));
			return;
		}
		try
		{
			// Encoded with the platform default charset.
			outputStream.write(message.getBytes());
			outputStream.write('\n');
		} catch (IOException ioe)
		{
			handleIOexception(new CMException("fatal: writeMessage: "+ioe.getMessage()+": "+
				new String(new Integer(id).toString())));
		}
	}

	void handleIOexception(CMException cme)
	{
		JOptionPane.showMessageDialog(null,cme.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Exercises each kind on a fresh instance that writes to System.err, not the shared log;
	 * error_end(6, ...) throws, so the catch prints a CMException carrying "6" before exiting with
	 * status 1.
	 */
	public static void main(String [ ] args)
	{
		// trying errors
		CM cm;
		try
		{
			cm = new CM();
			cm.info(5,"info1");
			cm.debug(5,"debug1");
			cm.warning(5,"warning1");
			cm.error(5,"chyba1");
			cm.error_end(6,"chyba2");
		} catch (CMException cme)
		{
			System.err.println(cme.toString());
		}
		System.exit(1);
	}
}
