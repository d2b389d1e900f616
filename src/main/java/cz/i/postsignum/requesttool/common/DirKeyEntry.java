/*
 * List entry for a key-related file, carrying a display name, date, type and file name, with a
 * tooltip taken from tooltipTable by type. The one-argument constructor parses a file name through
 * KeyFileName and always marks the entry TYPE_REQUEST; the four-argument one takes already parsed
 * values, as DirViewTask supplies them.
 */
package cz.i.postsignum.requesttool.common;

import cz.i.postsignum.requesttool.util.KeyFileName;

public class DirKeyEntry extends KeyEntry {
    /**
     * Set by neither constructor, so it stays null until setFlagFile is called.
     */
    private String flagFile;
    private String fileName;

    public DirKeyEntry(String nameFile) {
        KeyFileName keyFileName = new KeyFileName(nameFile);
        String name = keyFileName.getName();
        String date = keyFileName.getDate();
        int type = TYPE_REQUEST;
        setToolTipText((String) tooltipTable.get(type));
        setName(name);
        setDate(date);
        setType(type);
        setFileName(nameFile);
    }

    public DirKeyEntry(String name, String date, int type, String fileName) {

        setName(name);
        setDate(date);
        setType(type);
        setFileName(fileName);

        setToolTipText((String) tooltipTable.get(type));
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFlagFile() {
        return flagFile;
    }

    public void setFlagFile(String flagFile) {
        this.flagFile = flagFile;
    }
}
