package cz.i.postsignum.requesttool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Class for file copying utilities. 
 */
public class JCopy {	
	/**
	 * Copies the source file to the destination file.
	 */
	public static void copyFile(File source, File destination) 
		throws Exception{		
		// The destination is created or truncated, then the source is copied in full starting at
		// position 0.
		try (FileChannel fromFC = new FileInputStream(source).getChannel();
		     FileChannel toFC = new FileOutputStream(destination).getChannel()) {
			fromFC.transferTo(0, fromFC.size(), toFC);
		}
	}
}
