/*
 * Checks that FileUtils.copy throws IOException when the source file does not exist in a fresh
 * temporary folder.
 */
package cz.i.postsignum.requesttool.common;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(expected = IOException.class)
	public void copyOfMissingFileFails() throws Exception {
		FileUtils.copy(new File(tmp.getRoot(), "chybi.req"), new File(tmp.getRoot(), "kopie.req"));
	}
}
