package cz.i.postsignum.requesttool;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JTextField;

/**
 * Text field that shows the directory of the ActualDirectory it observes.
 */
public class DirTextField extends JTextField implements Observer {
    public DirTextField(String text) {
        super(text);
    }
    /**
     * This method is called whenever the observed object is changed. An
     * application calls an <tt>Observable</tt> object's
     * <code>notifyObservers</code> method to have all the object's
     * observers notified of the change.
     *
     * @param o   the observable object.
     * @param arg an argument passed to the <code>notifyObservers</code>
     *            method.
     */
    public void update(Observable o, Object arg) {
        // The observable must be an ActualDirectory. Registering this field with any other
        // Observable causes a ClassCastException here.
        setText(((ActualDirectory)o).getDir());
    }
}
