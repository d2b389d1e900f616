/*
 * Shows a single logo image, centred on a blue background inside a lowered bevel border. The
 * constructor builds this through jbInit and prints any exception instead of passing it on.
 */
package cz.i.postsignum.requesttool;

import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LogoPanel extends JPanel {
	ImageIcon LogoIcon;

	JLabel IconLabel;

	public LogoPanel() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void jbInit() throws Exception {

		this.setLayout(new FlowLayout(FlowLayout.CENTER));
		this.setBackground(new Color(60, 140, 228));// modra
		this.setBorder(BorderFactory.createLoweredBevelBorder());
		IconLabel = new JLabel();
		// The image is looked up next to this class, in its own package.
		LogoIcon = new ImageIcon(getClass()
		    .getResource("pic-logo-cp.gif"));
		IconLabel.setIcon(LogoIcon);
		IconLabel.setVerticalAlignment(SwingConstants.TOP);
		add(IconLabel);
	}
}
