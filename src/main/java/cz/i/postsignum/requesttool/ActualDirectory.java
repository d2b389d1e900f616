/*
 * Observable holder for the current directory, starting at the user's home, plus a passphrase kept
 * as a char array. The passphrase is cloned both when it is set and when it is read. setDir and
 * refresh notify observers; setPhrase does not.
 */
package cz.i.postsignum.requesttool;

import java.util.Observable;

public class ActualDirectory extends Observable {
    private String directory = new String (System.getProperty ("user.home"));
    private char[] passPhrase = new char[0];

    public ActualDirectory () {
        super ();
    }

    public void setDir (String dir) {
        directory = new String (dir);
        setChanged ();
        notifyObservers ();
    }

    public String getDir (){
        return (new String (directory));
    }

    public void setPhrase (char[] phrase) {
        passPhrase = phrase.clone ();
    }

    public char[] getPhrase () {
        return (passPhrase.clone ());
    }

    public void refresh () {
        setChanged ();
        notifyObservers ();
    }
}
