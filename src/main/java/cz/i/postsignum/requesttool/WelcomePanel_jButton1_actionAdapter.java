/*
 * Forwards each action event from the welcome panel's first button to jButton1_actionPerformed on
 * the WelcomePanel given at construction.
 */
package cz.i.postsignum.requesttool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WelcomePanel_jButton1_actionAdapter implements java.awt.event.ActionListener {
  WelcomePanel adaptee;

  WelcomePanel_jButton1_actionAdapter(WelcomePanel adaptee) {
    this.adaptee = adaptee;
  }
  public void actionPerformed(ActionEvent e) {
    adaptee.jButton1_actionPerformed(e);
  }
}
