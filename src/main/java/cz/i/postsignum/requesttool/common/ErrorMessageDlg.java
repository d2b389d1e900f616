/*
 * Shows a modal window with an error message, the throwable's own message and its stack trace
 * rendered as HTML, and lets the user copy a plain-text version of the same report to the system
 * clipboard. Each constructor stores the message and throwable, builds the components in jbInit,
 * then calls jbInitRest, which sizes, centres and wires ESC before filling the pane. initHTMLPane
 * produces both the HTML shown and errMessageForCopy, which the copy button later puts on the
 * clipboard.
 */
package cz.i.postsignum.requesttool.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ErrorMessageDlg extends JDialog
{
  //holders
  JPanel panel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton cancelButt = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JEditorPane errorPane = new JEditorPane();
  JButton copyButt = new JButton();
  String errMessage = null;
  Throwable exception = null;

  /**
   * Plain-text twin of the HTML report, set by initHTMLPane; the copy button sends this string to
   * the clipboard.
   */
  String errMessageForCopy = null;

  /**
   * Modal dialog owned by a frame. Failures while building the UI are printed, and the partly
   * built dialog is still constructed.
   */
  public ErrorMessageDlg(JFrame frame, String errMsg, Throwable throwable)
  {
    super(frame, GuiUtils.getString("WT_ERROR_MESSAGE_DLG"), true);
    
    this.errMessage = errMsg;
    this.exception = throwable;
    
    try
    {
      jbInit();
      jbInitRest();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Same as the frame variant but owned by another dialog, for when the error window itself is a
   * dialog.
   */
  public ErrorMessageDlg(JDialog dlg, String errMsg, Throwable throwable)
  {
    super(dlg, GuiUtils.getString("WT_ERROR_MESSAGE_DLG"), true);
    
    this.errMessage = errMsg;
    this.exception = throwable;
    
    try
    {
      jbInit();
      jbInitRest();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Must run after jbInit: centering uses the size set here, and the ESC listener reaches only
   * components already added.
   */
  void jbInitRest() throws Exception
  {
    this.setSize(700, 450);
    this.setResizable(true);
    GuiUtils.centerOnScreen(this);
    GuiUtils.addESCButtonEvent(this);
    this.initHTMLPane();
  }
  void jbInit() throws Exception
  {
    
    panel1.setLayout(borderLayout1);
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setPreferredSize(new Dimension(10, 40));
    cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
    cancelButt.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelButt_actionPerformed(e);
      }
    });
    copyButt.setText(GuiUtils.getString("BT_ERRMSGDLG_COPY"));
    copyButt.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        copyButt_actionPerformed(e);
      }
    });
    jPanel2.add(cancelButt, null);
    jPanel2.add(copyButt, null);
    panel1.add(jPanel2, BorderLayout.SOUTH);
    panel1.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(errorPane, null);
    getContentPane().add(panel1, BorderLayout.CENTER);
  }

  void cancelButt_actionPerformed(ActionEvent e)
  {
    this.setVisible(false);
    this.dispose();
  }
  
  private void initHTMLPane()
  {
    errorPane.setEditable(false);
    errorPane.setContentType("text/html");
    StringBuffer strb = new StringBuffer();
    StringBuffer strbForCopy = new StringBuffer();
    // The message is inserted into the HTML as it is, so any HTML tags in it are interpreted by the
    // pane; the stack trace is escaped.
    strb.append("<html><head></head><body color=red bgcolor=#BACEEA><h2><font color=red face=\"sans-serif\">");
    // Without a message, a localized unknown-error text takes its place in both outputs.
    if (this.errMessage == null)
    {
      String s =  GuiUtils.getString("BT_ERRMSGDLG_UNKNOWERR");
      strb.append(s);
      strbForCopy.append(s);
    }
    else
    {
      strb.append(this.errMessage);
      strbForCopy.append(this.errMessage);
    }
    strb.append("</font></h2><hr><font color=black face=\"sans-serif\">");
    strb.append(GuiUtils.getString("TX_ERRMSGDLG_DETAIL"));
    strbForCopy.append(GuiUtils.getString("TX_ERRMSGDLG_DETAIL2"));
    
    // The throwable's message goes into the HTML unescaped, and in the copy text it is followed by
    // a line break.
    if (this.exception != null && this.exception.getMessage() != null)
    {
      strb.append(this.exception.getMessage());
      strbForCopy.append(this.exception.getMessage()).append("\n");
    }
    strb.append("</font>");
    // Stack trace lines go to both buffers: escaped and joined with <br> for the pane, joined with
    // newlines for the copy text.
    if (this.exception != null)
    {
      strb.append("<p><font color=green face=\"sans-serif\">");
      try
      {
        StringWriter sOut = new StringWriter();
        PrintWriter pOut = new PrintWriter(sOut);
        this.exception.printStackTrace(pOut);
        pOut.close();
        BufferedReader brd = new BufferedReader(new StringReader(sOut.getBuffer().toString()));
        String s = null;
        while ((s = brd.readLine()) != null)
        {
          // Ampersands are replaced before '<' so the '&' of '&lt;' is not escaped a second time;
          // e.g. 'a<b&c' becomes 'a&lt;b&amp;c'.
          strb.append(s.replace("&", "&amp;").replace("<", "&lt;")).append("<br>");
          strbForCopy.append(s).append("\n");
        }
        strb.append("</font>");
        brd.close();
      }
      catch (IOException e)
      {}
    }
    strb.append("</body></html>");
    errorPane.setText(strb.toString());
    errMessageForCopy = strbForCopy.toString();
  }
  /**
   * One shared owner for every dialog; losing clipboard ownership needs no action.
   */
  static final ClipboardOwner defaultClipboardOwner = new ClipboardObserver();
  private void copyToClipboard()
  {
    try
    {
      // Any failure to reach or set the system clipboard is reported through GuiUtils.error rather
      // than thrown.
      this.getToolkit().getSystemClipboard().setContents(new StringSelection(errMessageForCopy), defaultClipboardOwner);
    }
    catch (Exception e)
    {
      GuiUtils.error(e, GuiUtils.getString("MSG_ERRMSGDLG_CANTCOPY"));
    }
  }
  void copyButt_actionPerformed(ActionEvent e)
  {
    copyToClipboard();
  }
  
  static class ClipboardObserver implements ClipboardOwner
  {
    public void lostOwnership(Clipboard clipboard, Transferable transferable)
    {
    }
  }
}
