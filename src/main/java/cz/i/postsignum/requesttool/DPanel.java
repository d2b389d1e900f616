/*
 * Base panel holding a title, a default button and a default component, with an abstract init
 * step.
 */
package cz.i.postsignum.requesttool;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

abstract class DPanel extends JPanel {
  JButton defaultButton = null;
  JComponent defaultComponent = null;
  abstract void init();
  String title;
}
