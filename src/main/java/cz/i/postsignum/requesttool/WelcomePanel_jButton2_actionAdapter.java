/*
 * Forwards each action event from the welcome panel's second button to jButton2_actionPerformed on
 * the WelcomePanel given at construction.
 */
package cz.i.postsignum.requesttool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WelcomePanel_jButton2_actionAdapter implements java.awt.event.ActionListener {
  WelcomePanel adaptee;

  WelcomePanel_jButton2_actionAdapter(WelcomePanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton2_actionPerformed(e);
  }
}
