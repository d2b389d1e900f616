/*
 * Shows read-only text views of a certification request file, a PKCS#12 store, chip-card token
 * information or a card item, inside one modal dialog owned by the main frame. The four panels
 * share an abstract base and are built once in jbInit. showPanel swaps exactly one of them into
 * the content pane, runs its init to reload the text, and copies its title and default button to
 * the dialog. init reads the model's current selection, so it must run after that selection is
 * set. The Back button and the close button only hide the dialog, so the panels and their last
 * text stay in place between uses.
 */
package cz.i.postsignum.requesttool;

import cz.i.crypto.CardCrypto;
import cz.i.crypto.PKCS10CertificationRequest;
import cz.i.crypto.PSCrypto;
import cz.i.postsignum.requesttool.common.CardKeyEntry;
import cz.i.postsignum.requesttool.common.DirKeyEntry;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.util.i18n;

import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Tato třída vytváří dialog, ve kterém si můžeme prohlédnout vybrané soubory
 * (požadavek na vydání certifikátu, nebo certifikát) a zobrazovat informace o zařízení.
 * 
 */
public class ViewDialog extends JDialog {
	ToolFrame toolFrame;
	Model model;

	ViewRequestPanel viewRequestPanel;
	ViewStorePanel viewStorePanel;
	ViewCardInfoPanel viewCardInfoPanel;
	ViewCardItemPanel viewCardItemPanel;

	DPanel previousPanel;

	public ViewDialog(ToolFrame toolFrame) {

		// The last argument makes the dialog modal, blocking input to the main frame while it is
		// shown.
		super(toolFrame, i18n.getMessages().getString("viewDialogTitle"), true);
		this.toolFrame = toolFrame;
		model = toolFrame.model;

		setResizable(true);

		try {
			jbInit(this, toolFrame);
			pack();
		} catch (Exception e) {
			// A failure during construction is only printed, and the dialog still exists with
			// whatever parts were built.
			e.printStackTrace();
		}
	}

	@Override
	public void setVisible(boolean b) {
		super.setVisible(b);
	}

	public void showWaitCursor() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	}

	public void endWaitCursor() {
		setCursor(Cursor.getDefaultCursor());

	}

	private void jbInit(JDialog dialog, ToolFrame toolFrame) throws Exception {

		viewRequestPanel = new ViewRequestPanel(this, toolFrame);
		viewCardInfoPanel = new ViewCardInfoPanel(this, toolFrame);
		viewCardItemPanel = new ViewCardItemPanel(this, toolFrame);
		viewStorePanel = new ViewStorePanel(this, toolFrame);

		// Each panel gets the ESC binding separately, because only one panel is in the content
		// pane at a time.
		GuiUtils.addESCButtonEvent(viewRequestPanel, this);
		GuiUtils.addESCButtonEvent(viewCardInfoPanel, this);
		GuiUtils.addESCButtonEvent(viewCardItemPanel, this);
		GuiUtils.addESCButtonEvent(viewStorePanel, this);

		// A default GridLayout has a single cell, so the one panel shown fills the whole content
		// pane.
		getContentPane().setLayout(new GridLayout());
		// On this first call the content pane is still empty, so no size is carried over.
		// ViewRequestPanel.init leaves the placeholder text because no entry is set yet.
		showPanel(viewRequestPanel);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing only hides the dialog and keeps it ready for the next showPanel or init.
				setVisible(false);
			}
		});

	}

	void showPanel(DPanel panel) {
		if (getContentPane().getComponentCount() > 0) {
			// Stávající velikost předáváme nově zobrazovanému panelu
			panel.setPreferredSize(getContentPane().getComponent(0).getSize());
			getContentPane().removeAll();
		}

		// init runs every time a panel is shown, so its text is reloaded from the model's current
		// state and not kept from an earlier view.
		panel.init();
		getContentPane().add(panel);
		// The panel's default button becomes the dialog's Enter button, and a null clears it.
		getRootPane().setDefaultButton(panel.defaultButton);
		if (panel.defaultComponent != null) {
			panel.defaultComponent.requestFocus();
		}
		setTitle(panel.title);
		panel.repaint();
		validate();
	}

	void init() {
		// The chip card takes priority. Without it, a PKCS#12 pair entry gets the store view and
		// any other entry type gets the request view. When useChipCard is false, actualDirKeyEntry
		// must not be null, because getType is called on it.
		if (model.useChipCard) {
			showPanel(viewCardItemPanel);
		} else if (model.actualDirKeyEntry.getType() == KeyEntry.TYPE_PAIR) { // úložiště PKCS#12
			viewStorePanel.actualDirKeyEntry = model.actualDirKeyEntry;
			showPanel(viewStorePanel);
		} else {
			viewRequestPanel.actualDirKeyEntry = model.actualDirKeyEntry;
			showPanel(viewRequestPanel);
		}
	}

	abstract class ViewPanelGeneral extends DPanel {
		ViewDialog dialog;
		/**
		 * A single text area per panel, filled by each subclass's init and shown inside a scroll
		 * pane.
		 */
		final JTextArea jTextArea1 = new JTextArea();

		public ViewPanelGeneral(ViewDialog dialog, ToolFrame toolFrame,
				String titlePar) {

			try {
				this.dialog = dialog;
				// An empty key selects the generic dialog title, and any other value is looked up
				// as a message key.
				if (titlePar.length() == 0) {
					this.title = i18n.getMessages().getString("viewDialogTitle");
				} else {
					this.title = i18n.getMessages().getString(titlePar);
				}

				this.setLayout(new BorderLayout());
				this.setMinimumSize(new Dimension(520, 350));
				this.setPreferredSize(new Dimension(520, 350));
				JPanel jPanel1 = new JPanel(new FlowLayout());
				jPanel1.setBorder(BorderFactory.createEtchedBorder());
				jPanel1.setPreferredSize(new Dimension(10, 40));
				JButton jButton1 = new JButton(i18n.getMessages()
						.getString("back"));
				jButton1.setMinimumSize(new Dimension(90, 25));
				jButton1.setPreferredSize(new Dimension(105, 25));
				jButton1
						.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								endButt_actionPerformed(e);
							}
						});
				jPanel1.add(jButton1, null);
				jTextArea1.setFont(new Font("Monospaced", Font.PLAIN, 13));
				jTextArea1.setDisabledTextColor(SystemColor.control);
				jTextArea1.setEditable(false);
				// Placeholder text that stays until a subclass's init replaces it.
				jTextArea1.setText(i18n.getMessages().getString(
						"invitationStandard"));
				jTextArea1.setLineWrap(true);
				jTextArea1.setWrapStyleWord(true);
				jTextArea1.setTabSize(8);
				jTextArea1.setBorder(new EmptyBorder(10, 10, 10, 20));
				this.add(new JScrollPane(jTextArea1), BorderLayout.CENTER);
				this.add(jPanel1, BorderLayout.SOUTH);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Called by showPanel before the panel is added, with the model already holding the
		 * current selection.
		 */
		abstract void init();

		void endButt_actionPerformed(ActionEvent e) {
			dialog.setVisible(false);
		}
	}

	class ViewRequestPanel extends ViewPanelGeneral {

		DirKeyEntry actualDirKeyEntry;

		public ViewRequestPanel(ViewDialog dialog, ToolFrame toolFrame) {
			super(dialog, toolFrame, "viewRequestTitle");
		}

		void init() {
			// With no entry set, the text from the previous display is left as it is.
			if (actualDirKeyEntry != null) {
				// Joins the current directory and the entry's file name: directory "/home/u/req"
				// and file "a.req" give "/home/u/req/a.req" on Unix.
				String filepath = dialog.model.actualDirectory.getDir()
						+ File.separator + actualDirKeyEntry.getFileName();
				String textContent;
				try {

					PKCS10CertificationRequest request = PSCrypto
							.readPKCS10(filepath);
					System.out.println(request.getClass());
					textContent = PSCrypto.PKCS10toString(request);
				} catch (Exception e1) {
					// A file that cannot be read or parsed shows an error and leaves the view
					// empty.
					GuiUtils.error(e1, i18n.getMessages().getString("Error"));
					textContent = new String("");

				}
				jTextArea1.setText(textContent);
			}

		}

	}

	class ViewStorePanel extends ViewPanelGeneral {
		DirKeyEntry actualDirKeyEntry;
		KeyStore keyStore;

		public ViewStorePanel(ViewDialog dialog, ToolFrame toolFrame) {
			super(dialog, toolFrame, "viewStoreTitle");
		}

		void init() {
			if (actualDirKeyEntry != null) {
				String filepath = dialog.model.actualDirectory.getDir()
						+ File.separator + actualDirKeyEntry.getFileName();
				String textContent;
				try {
					// The store is opened with the passphrase held by the current directory. The
					// loaded KeyStore stays in the field after init returns.
					keyStore = PSCrypto.readPKCS12(filepath,
							dialog.model.actualDirectory.getPhrase());
					textContent = PSCrypto.PKCS12toString(keyStore);
				} catch (Exception e1) {
					GuiUtils.error(e1, i18n.getMessages().getString("Error"));
					textContent = "";

				}
				jTextArea1.setText(textContent);
			}

		}

	}

	class ViewCardInfoPanel extends ViewPanelGeneral {
		public ViewCardInfoPanel(ViewDialog dialog, ToolFrame toolFrame) {
			super(dialog, toolFrame, "");
		}

		void init() {
			// Nothing is read unless the chip card is in use, so the text area then keeps its
			// earlier content.
			if (model.useChipCard) {
				String textContent;
				try {
					textContent = CardCrypto.listTokenInfo();
				} catch (Exception e) {
					GuiUtils.error(e, i18n.getMessages().getString("Error"));
					textContent = "";
				}
				jTextArea1.setText(textContent);
			}
		}

	}

	class ViewCardItemPanel extends ViewPanelGeneral {
		CardKeyEntry actualCardKeyEntry;

		public ViewCardItemPanel(ViewDialog dialog, ToolFrame toolFrame) {
			super(dialog, toolFrame, "");
		}

		void init() {
			if (model.useChipCard) {
				// The card entry is read from the model again on each display, so a new selection
				// is picked up.
				actualCardKeyEntry = model.actualCardKeyEntry;
				if (actualCardKeyEntry != null) {
					String textContent;
					try {
						Object object = actualCardKeyEntry.getCardItemObject();
						System.out.println(object.getClass());
						// A PKCS#11 certificate object holds only the encoded bytes. These are
						// parsed with the standard X.509 CertificateFactory to get its readable
						// toString, while any other card object shows its own toString.
						if (object instanceof X509PublicKeyCertificate) {
							X509PublicKeyCertificate cer = (X509PublicKeyCertificate) object;
							ByteArrayInputStream bais = new ByteArrayInputStream(
									cer.getValue().getByteArrayValue());

							CertificateFactory cf = CertificateFactory
									.getInstance("X.509");
							Certificate crt = cf.generateCertificate(bais);
							textContent = crt.toString();
						} else {
							textContent = object.toString();
						}
					} catch (Exception e) {
						GuiUtils.error(e, i18n.getMessages().getString("Error"));
						textContent = "";
					}
					jTextArea1.setText(textContent);
				}
			}

		}

	}

}
