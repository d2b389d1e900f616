package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Tato třída vytváří uživatelské rozhraní okna, ve kterém se nachází formulář TextPane s hlavní 
 * nápovědou potřebnou k používání požadavkového nástroje.
 */
public class WelcomePanel extends JPanel {
	ToolFrame parent;
	JPanel jPanel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JButton jButton1 = new JButton();
	JButton jButton2 = new JButton();
	
	JTextPane jTextPane1 = new JTextPane();
	
	public WelcomePanel(ToolFrame parent) {
		this.parent = parent;

		// Construction errors are only printed, and the panel may be left partly built.
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Vytváří uživatelské rozhraní okna.
	 *
	 * @throws Exception Skupina vyhozených nebo odchycených výjimek, která se naplní jakoukoliv chybou ve výpočtu.
	 */
	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);

		/* Panel s tlačítky */
		jButton1.setMinimumSize(new Dimension(70, 25));
		jButton1.setPreferredSize(new Dimension(105, 25));
		// jButton1 is the exit button and jButton2 is the next button.
		jButton1.setText(i18n.getMessages().getString("exit"));
		jButton1.addActionListener(
			new cz.i.postsignum.requesttool.WelcomePanel_jButton1_actionAdapter(this));
		jButton2.setMinimumSize(new Dimension(70, 25));
		jButton2.setPreferredSize(new Dimension(105, 25));
		jButton2.setText(i18n.getMessages().getString("next"));
		jButton2.addActionListener(
			new cz.i.postsignum.requesttool.WelcomePanel_jButton2_actionAdapter(this));
		
		/* TextPane s textem pro úvitání uživatele */
		jTextPane1.setFont(new Font("SansSerif", Font.PLAIN, 13));
		jTextPane1.setDisabledTextColor(SystemColor.control);
		jTextPane1.setEditable(false);
		// The content type must be set before setText so that the message is rendered as HTML.
		jTextPane1.setContentType("text/html");
		jTextPane1.setText(i18n.getMessages().getString("invitationStandard"));
		jTextPane1.setBorder(BorderFactory.createEtchedBorder());
		
		// 500x86 is both the minimum and the preferred size.
		this.setMinimumSize(new Dimension(500, 86));
		this.setPreferredSize(new Dimension(500, 86));
		this.setRequestFocusEnabled(true);
		
		this.add(jPanel1,  BorderLayout.SOUTH);
		jPanel1.add(jButton1, null);
		jPanel1.add(jButton2, null);
		this.add(jTextPane1,  BorderLayout.CENTER);
	}

	/**
	 * Metoda je voláná po stisknutí tlačítka Konec a vede k ukončení programu s návratovou hodnotou 0. 
	 *
	 * @param e Událost stisknutí tlačítka.
	 */
	void jButton1_actionPerformed(ActionEvent e) {
		// Going through ToolFrame.exit also logs out the card and saves the history.
		parent.exit(0);
	}

	/** Obsluha tlačítka "next" - zobrazí dialog pro výběr adresáře */
	void jButton2_actionPerformed(ActionEvent e) {
		parent.dirDialog.setVisible(true);
	}

	
}
