package cz.i.postsignum.requesttool.common;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

/**
 * Hides the dialog when ESC is pressed in any of its components.
 */
public class ESCKeyListener extends KeyAdapter
{
  private final JDialog dlg;

  public ESCKeyListener(JDialog dlg)
  {
    this.dlg = dlg;
  }

  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
      dlg.setVisible(false);
  }
}
