/*
 * Keeps a map of named values that survives between runs by Java-serializing it to a file in the
 * user's home directory. The constructor builds the file path and immediately loads any earlier
 * map from it. getProperty and setProperty change only the in-memory map, so nothing is written
 * until save() is called. save() then rewrites the whole map to the file. Read and write failures
 * are printed to standard error and never thrown.
 */
package cz.i.postsignum.requesttool.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class ConfigHistory {
	private static final String FILE_SEPARATOR_STR = System.getProperty("file.separator");
	private String cfgHistorySerFile;
	private Map cfgProps = new HashMap();

	public ConfigHistory(final String appName){
		// For appName "tool" this gives the file "tool_CFG_HISTORY.cfg" directly under the user's
		// home directory.
		cfgHistorySerFile = System.getProperty("user.home") + FILE_SEPARATOR_STR + appName + "_CFG_HISTORY.cfg";
		init();
	}
	 
	
	public Object getProperty(String name){
		return cfgProps.get(name);
	}

	public void setProperty(String name, Object value){
		cfgProps.put(name, value);
	}
	
	@SuppressWarnings("unchecked")
	private final void init(){
		// When there is no file yet, the map starts empty.
		if (new File(cfgHistorySerFile).exists()){
			try (FileInputStream fileIn =  new FileInputStream(cfgHistorySerFile);
	            ObjectInputStream inp = new ObjectInputStream(fileIn)) {
	            // Replaces the whole map. If the read or the cast fails, the exception is caught
	            // and the empty map stays in place.
	            cfgProps = (Map) inp.readObject();
			} catch (Exception e) {
				System.err.println("Trouble reading configuration history entries: " + e);
				e.printStackTrace();
			}
		}
	}
		
	public void save(){
		// Opening the stream truncates any existing file. Values that are not Serializable make
		// writeObject fail, and that failure is only printed.
		try (FileOutputStream fileOut = new FileOutputStream(cfgHistorySerFile);
            ObjectOutputStream outp = new ObjectOutputStream(fileOut)) {
            outp.writeObject(cfgProps);
            outp.flush();
		} catch (Exception e) {
			System.err.println("Trouble saving configuration history entries: " + e);
			e.printStackTrace();
		}
	}	

}
