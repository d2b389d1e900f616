/*
 * Builds and runs the main application window. main shows a splash frame, sets the system look and
 * feel and stops on a Java 1.x runtime older than 1.4, then builds the frame on the event thread.
 * The constructor creates the menu bar, the file history, the dialogs and the two content panels,
 * which all share the one Model reached through this frame. Menu actions open dialogs or switch
 * expert mode. The exit menu item, the window close button and the welcome panel's exit button all
 * leave through exit, which logs out of the card when one is in use and saves both histories
 * before the JVM stops.
 */
package cz.i.postsignum.requesttool;

import cz.i.crypto.CardCrypto;
import cz.i.crypto.PSCrypto;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.util.FileHistory;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.security.InvalidKeyException;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Tato třída vytváří okno aplikace.
 */
public class ToolFrame extends JFrame implements ComponentListener, FileHistory.IFileHistory {

	/**
	 * Created as a field initialiser, so it already exists when createMenu reads model.expertMode
	 * for the checkbox's initial state.
	 */
	Model model = new Model(); // model (jsou zde uloženy cesty, aktuální zařízení, aktuální uložiště klíčů požadavky apod.)

	// konkrétní komponenty GUI
	LogoPanel logoPanel;

	WelcomePanel welcomePanel;
	DirAndCardPanel dirAndCardPanel;

	DirDialog dirDialog;
	PairDialog pairDialog;
	PairPKCS12Dialog pairPKCS12Dialog;

	NewDialog newDialog;
	ExportDialog exportDialog;
	ViewDialog viewDialog;
	AboutDialog aboutDialog;
	CardDialog cardDialog;

	// Menu
	JMenuItem advancedMenuItem;
	JCheckBoxMenuItem expertModeMenuItem;

	JMenuItem cardMenuItemPIN;
	JMenuItem cardMenuItemInit;

	JMenuItem aboutMenuItem;

	FileHistory fileHistory;
	PSConfigHistory configHistory;

	// JMenu
	JMenu fileMenu;

	JMenu cardMenu;

	/**
	 * Lower size limits that componentResized enforces after every resize.
	 */
	private static final int MIN_HEIGHT = 500;
	private static final int MIN_WIDTH = 650;

	public ToolFrame(String title) {
		super(title);

		CardCrypto.useMockUp = false;
		GuiUtils.localizeSwingControls();

		// The title passed to super is already set here, and getApplicationName returns getTitle,
		// so the config history is keyed by the window title.
		configHistory = new PSConfigHistory(getApplicationName());

		// vystředění na střed obrazovky
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Places the frame near the centre of the screen: on a 1920x1080 screen x = (1920 - 710) /
		// 2 = 605 and y = (1080 - 500) / 2 = 290.
		int x = (dim.width - 700 - 10) / 2;
		int y = (dim.height - 500) / 2;
		this.setLocation(x, y);

		addComponentListener(this);

		this.getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		GuiUtils.setFrmForErrorMessages(this);

		// createMenu must run before FileHistory is created, because fileMenu is assigned there
		// and getFileMenu, which the history's owner interface exposes, would otherwise return
		// null.
		this.setJMenuBar(createMenu());

		fileHistory = new FileHistory(this);
		fileHistory.initFileMenuHistory();

		// The dialogs are created after createMenu, which is why the menu listeners check them for
		// null, and after the history, so they start in its first remembered path.
		dirDialog = new DirDialog(this, fileHistory.getFirstPathName());
		pairDialog = new PairDialog(this, fileHistory.getFirstPathName());
		pairPKCS12Dialog = new PairPKCS12Dialog(this, fileHistory.getFirstPathName());

		newDialog = new NewDialog(this);
		exportDialog = new ExportDialog(this, fileHistory.getFirstPathName());
		viewDialog = new ViewDialog(this);

		aboutDialog = new AboutDialog(this);
		cardDialog = new CardDialog(this);

		logoPanel = new LogoPanel();

		welcomePanel = new WelcomePanel(this);
		dirAndCardPanel = new DirAndCardPanel(this, false);

		// Every dialog opens at the same point, offset from the frame: with the example above that
		// is (675, 340).
		x += 70;
		y += 50;
		dirDialog.setLocation(x, y);
		pairDialog.setLocation(x, y);
		pairPKCS12Dialog.setLocation(x, y);
		newDialog.setLocation(x, y);
		exportDialog.setLocation(x, y);
		viewDialog.setLocation(x, y);
		aboutDialog.setLocation(x, y);
		cardDialog.setLocation(x, y);

		// ikona aplikace
		URL icon = getClass().getResource("post16x16.gif");
		Image img = new ImageIcon(icon).getImage();
		this.setIconImage(img);

		// LogoPanel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.ipadx = 0; // basic panel
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.weightx = 0;
		// A weighty of 1 gives this row the extra vertical space, so the logo column grows with
		// the window height.
		gbc.weighty = 1; // !!!
		gbc.insets = new Insets(5, 5, 5, 5);
		this.getContentPane().add(logoPanel, gbc);

		// WelcomePanel, DirAndCardPanel, (Directory...)
		gbc.gridx = 1;
		gbc.ipadx = 5;
		gbc.gridy = 0;
		// Only this column has weightx 1, so horizontal growth goes to the content panel and the
		// logo column keeps its width.
		gbc.weightx = 1;
		gbc.weighty = 1; // !!!
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;

		// dirAndCardPanel je na začátku skrytý
		dirAndCardPanel.setVisible(false);

		// Both panels share the same grid cell, so only one of them may be visible at a time.
		this.getContentPane().add(dirAndCardPanel, gbc);
		this.getContentPane().add(welcomePanel, gbc);

		// na začátku zobrazujeme welcomePanel
		model.isChipCard = false;
		model.setVisiblePanel(welcomePanel);
	}

	/**
	 * Vytvoření menu
	 */

	private JMenuBar createMenu() {

		JMenuBar mb = new JMenuBar();

		// Menu
		fileMenu = new JMenu(i18n.getMessages().getString("file"));
		fileMenu.setMnemonic('H');
		JMenu advancedMenu = new JMenu(i18n.getMessages().getString("advanced"));
		advancedMenu.setMnemonic('P');
		JMenu helpMenu = new JMenu(i18n.getMessages().getString("help"));
		helpMenu.setMnemonic('N');

		cardMenu = new JMenu(i18n.getMessages().getString("menuCard"));
		// Stays disabled until cardMenuEnable(true) is called.
		cardMenu.setEnabled(false);
		cardMenu.setMnemonic('C');

		// Menu položky
		JMenuItem exitMenuItem = new JMenuItem(i18n.getMessages().getString("exit"));
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit(0);
			}
		});

		advancedMenuItem = new JMenuItem(i18n.getMessages().getString("advancedDN"));
		advancedMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialogs do not exist yet while createMenu runs, so each listener checks for
				// null before using one.
				if (newDialog != null) {
					newDialog.showPanel(newDialog.dnPanel);
					newDialog.setVisible(true);
				}
			}
		});
		advancedMenuItem.setEnabled(false);

		expertModeMenuItem = new JCheckBoxMenuItem(i18n.getMessages().getString("expertMode"), model.expertMode);
		expertModeMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Enables or disables every combo box registered in expertModeComponentSet. On
				// leaving expert mode it resets each one to its default, the signature algorithm
				// by item and the key length by index. Any registered combo box whose action
				// command is neither constant makes this handler throw, so each added box must use
				// one of the two commands.
				model.expertMode = expertModeMenuItem.isSelected();
				System.out.println("expert mode=" + model.expertMode);
				Iterator<JComboBox> cc = model.expertModeComponentSet.iterator();
				JComboBox jComboBox;
				while (cc.hasNext()) {
					jComboBox = cc.next();
					jComboBox.setEnabled(model.expertMode);
					if (model.expertMode == false) {
						if (jComboBox.getActionCommand().equals(Model.EXPERT_MODE_SIGN_ALG)) {
							jComboBox.setSelectedItem(Model.EXPERT_MODE_SIGN_ALG_DEFAULT);
						} else if (jComboBox.getActionCommand().equals(Model.EXPERT_MODE_SIGN_KEY_LEN)) {
							jComboBox.setSelectedIndex(Model.EXPERT_MODE_SIGN_KEY_LEN_DEFAULT);
						} else {
							throw new UnsupportedOperationException("JComboBox actionCommand is: " + jComboBox.getActionCommand());
						}
					}
				}
			}
		});

		cardMenuItemPIN = new JMenuItem(i18n.getMessages().getString("changePIN"));
		cardMenuItemPIN.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cardDialog != null) {
					cardDialog.showPanel(cardDialog.changePINPanel);
					cardDialog.setVisible(true);
				}
			}
		});
		cardMenuItemPIN.setEnabled(false);

		cardMenuItemInit = new JMenuItem(i18n.getMessages().getString("cardInit"));
		cardMenuItemInit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cardDialog != null) {
					cardDialog.showPanel(cardDialog.cardInitPanel);
					cardDialog.setVisible(true);
				}
			}
		});
		cardMenuItemInit.setEnabled(false);

		aboutMenuItem = new JMenuItem(i18n.getMessages().getString("about"));
		aboutMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (aboutDialog != null) {
					aboutDialog.setVisible(true);
				}
			}
		});

		fileMenu.add(exitMenuItem);
		advancedMenu.add(advancedMenuItem);
		advancedMenu.addSeparator();
		advancedMenu.add(expertModeMenuItem);
		cardMenu.add(cardMenuItemPIN);
		cardMenu.add(cardMenuItemInit);
		helpMenu.add(aboutMenuItem);

		mb.add(fileMenu);
		mb.add(advancedMenu);
		mb.add(cardMenu);
		mb.add(helpMenu);

		return mb;
	}

	/**
	 * Ukončení programu
	 */
	public void exit(int status) {
		// The window is hidden and disposed first, then the card session is closed, then the
		// histories are saved, and only then does the JVM stop.
		setVisible(false);
		dispose();
		if (model.isChipCard) {
			try {
				CardCrypto.logout();
			} catch (Exception e) {
				// A failed logout is reported but does not stop the histories from being saved.
				GuiUtils.error(e, i18n.getMessages().getString("cardLogoutErr"));
			}
		}
		configHistory.save();
		fileHistory.saveHistoryEntries();
		System.exit(status);
	}

	/**
	 * Switches the card menu and both of its items together, so the items never differ from the
	 * menu.
	 */
	public void cardMenuEnable(boolean b) {
		cardMenu.setEnabled(b);
		cardMenuItemPIN.setEnabled(b);
		cardMenuItemInit.setEnabled(b);
	}

	/**
	 * Vytvoření panelů - okna
	 */
	private static void createAndShowGUI() {
		// Must be set before the frame is constructed, because it only affects frames created
		// afterwards.
		JFrame.setDefaultLookAndFeelDecorated(true);
		// for Mac OS X:
		System.setProperty("com.apple.macos.useScreenMenuBar", "true");

		final ToolFrame frame = new ToolFrame(i18n.getMessages().getString("frameTitleStandard"));
		
		// Routes the close button through exit so the card logout and the history saving also
		// happen there.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.exit(0);
			}
		});

		// Runs before pack and setVisible, so any policy warning appears before the main window is
		// shown.
		frame.checkPolicy();

		frame.pack();
		frame.setVisible(true);
	}

	private void checkPolicy() {
		try {
			// An InvalidKeyException gives a warning dialog, and any other exception gives an
			// error dialog. Both use the same message, and startup continues in both cases.
			PSCrypto.checkPolicy();
		} catch (InvalidKeyException e) {
			JOptionPane.showMessageDialog(this, i18n.getMessages().getString("javaPolicyErr"),
					i18n.getMessages().getString("warning"), JOptionPane.WARNING_MESSAGE);
		} catch (Exception e) {
			GuiUtils.error(e, i18n.getMessages().getString("javaPolicyErr"));
		}

	}

	/**
	 * Hlavní metoda
	 */
	public static void main(String[] args) {

		//vytvoření a zobrazení úvodního okna
		SplashFrame sf = new SplashFrame(2000);
		sf.setVisible(true);
		sf.invalidate();
		sf.repaint();
		
		//nastavení vzhledu a chování
		try {
			//nastavení laf podle systému
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 
		} catch (Exception e) {
			// If the system look and feel cannot be set, the error is shown and startup continues
			// with the default one.
			GuiUtils.error(e, i18n.getMessages().getString("error"));
		}

		String version = System.getProperty("java.version");
		// Only versions of the form 1.x are checked: "1.3.1" splits to ["1","3","1"], and 3 < 4
		// makes it exit with status 1. "1.8.0_292" passes with 8, while "17.0.2" or "9" skip the
		// check.
		String[] parts = version.split("\\.");
		
		//kontrola verze javy (jen u verzí ve tvaru 1.x)
		if (parts.length > 1 && "1".equals(parts[0])) {
			if (Integer.parseInt(parts[1]) < 4) {
				GuiUtils.error(new Exception("Wrong java VM version"), version + i18n.getMessages().getString("wrongVersion"));
				System.exit(1);
			}
		}
		
		// The frame is built on the event dispatch thread, not on the main thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// vlastní aplikace
				createAndShowGUI();
			}
		});
	}

	/**
	 * Raises only the dimension that is too small: a 600x700 resize becomes setSize(650, 700). The
	 * resize event that this causes finds no change, so it does not loop.
	 */
	public void componentResized(ComponentEvent evt) {
		boolean change = false;
		int w = getWidth();
		int h = getHeight();
		if (getWidth() < MIN_WIDTH) {
			w = MIN_WIDTH;
			change = true;
		}

		if (getHeight() < MIN_HEIGHT) {
			h = MIN_HEIGHT;
			change = true;
		}
		if (change) {
			setSize(w, h);
		}

	}

	public void componentMoved(ComponentEvent evt) {
	}

	public void componentShown(ComponentEvent evt) {
	}

	public void componentHidden(ComponentEvent evt) {
	}

	/**
	 * Returns the window title, which is also the key given to PSConfigHistory in the constructor.
	 */
	@Override
	public String getApplicationName() {
		return this.getTitle();
	}

	@Override
	public JMenu getFileMenu() {
		return this.fileMenu;
	}

	@Override
	public JFrame getFrame() {
		return this;
	}

	/**
	 * The item starts disabled in createMenu, and this is the only shown method that turns it on.
	 */
	public void enableAdvancedMenuItem() {
		if(advancedMenuItem != null) {
			advancedMenuItem.setEnabled(true);
		}
		
	}

	/**
	 * Opens the chosen history entry by passing its file name to the directory dialog.
	 */
	@Override
	public void loadFile(String filename) {
		dirDialog.show(filename);		
	}
}
