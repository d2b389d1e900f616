package cz.i.postsignum.requesttool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Úvodní okno s obrázkem uprostřed obrazovky, které se po zadané době samo zavře.
 */
public class SplashFrame extends JWindow {

	public SplashFrame(int millis) {
		getContentPane().add(new JLabel(new ImageIcon(getClass().getResource("splash_plus.png"))));
		pack();
		setLocationRelativeTo(null);

		// The time runs from construction; the timer fires once, on the event thread.
		Timer timer = new Timer(millis, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		timer.setRepeats(false);
		timer.start();
	}
}
