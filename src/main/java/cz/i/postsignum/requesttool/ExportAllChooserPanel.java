/*
 * Provides the first page of the export dialog, with one radio button per entry in the model's
 * exportTypes. Each button's label is the localized text for its type key, and its action command
 * is the raw key. Clicking a button writes that key into model.actualExportType. Next reads the
 * group's selection again, stores it, and switches the dialog to the DPanel that exportTypesTable
 * maps to that key. The quit button hides the dialog and resets it to this page; a main method
 * shows the panel alone in a test frame.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ExportAllChooserPanel extends DPanel
{
    /**
     * Owning export dialog; gives access to the frame's model, the panel table and showPanel.
     */
    ExportDialog dialog;
    ButtonGroup exportTypesGroup;


    public ExportAllChooserPanel(ExportDialog dialog, ToolFrame toolFrame)
	{
		try
		{
			this.dialog = dialog;


			title = i18n.getMessages().getString("exportAllDialogTitle");
			this.setLayout(new BorderLayout());


			this.setMinimumSize(new Dimension(520, 350));
			this.setPreferredSize(new Dimension(520, 350));

			int cnt = dialog.toolFrame.model.exportTypes.length;

			exportTypesGroup = new ButtonGroup();
			ActionListener listener = new ExportListener();


			JPanel buttonPanel = new JPanel(new GridLayout(0, 1));
			buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 20));
			for (int i = 0; i < cnt; i++)
			{
				JRadioButton button = new JRadioButton(
						i18n.getMessages().getString(dialog.toolFrame.model.exportTypes[i]));
				// The action command carries the untranslated type key that Next and
				// ExportListener read back, while the label shows the translation.
				button.setActionCommand(dialog.toolFrame.model.exportTypes[i]);

				button.addActionListener(
						listener);



				// Preselecting the first button gives the group a selection, so Next works even if
				// the user clicks no radio button.
				if (i == 0)
				{
					button.setSelected(true);
				}
				exportTypesGroup.add(button);
				buttonPanel.add(button);
			}

			JPanel buttPanel = new JPanel(new FlowLayout());
			buttPanel.setBorder(BorderFactory.createEtchedBorder());
			// The width of 10 has no effect in BorderLayout.SOUTH, which stretches the panel
			// across; only the height of 40 is used.
			buttPanel.setPreferredSize(new Dimension(10, 40));

			JButton nextButt = new JButton(i18n.getMessages().getString("next"));
			nextButt.setMinimumSize(new Dimension(90, 25));
			nextButt.setPreferredSize(new Dimension(105, 25));

			nextButt.addActionListener(
					new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					nextButt_actionPerformed(e);
				}
			});

			JButton prevButt = new JButton(i18n.getMessages().getString("back"));
			// Back stays disabled because this is the dialog's first page.
			prevButt.setEnabled(false);

			prevButt.setMinimumSize(new Dimension(90, 25));
			prevButt.setPreferredSize(new Dimension(105, 25));

			prevButt.addActionListener(
					new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					prevButt_actionPerformed(e);
				}
			});

			JButton endButt = new JButton(i18n.getMessages().getString("irq"));
			endButt.setMinimumSize(new Dimension(90, 25));
			endButt.setPreferredSize(new Dimension(105, 25));

			endButt.addActionListener(
					new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					endButt_actionPerformed(e);
				}
			});


			buttPanel.add(endButt, null);
			// A 20-pixel strut separates the quit button from Back and Next.
			buttPanel.add(Box.createHorizontalStrut(20));
			buttPanel.add(prevButt, null);
			buttPanel.add(nextButt, null);


			// The FlowLayout wrapper keeps the GridLayout column at its preferred size instead of
			// letting WEST stretch it to full height.
			JPanel topPanel = new JPanel(new FlowLayout());

			topPanel.add(buttonPanel);

			this.add(topPanel, BorderLayout.WEST);
			this.add(buttPanel, BorderLayout.SOUTH);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void init()
	{
	}

    void prevButt_actionPerformed(ActionEvent e)
	{
	}

    void nextButt_actionPerformed(ActionEvent e)
	{
		// Reads the type key from the selected button's model, which holds the command set on the
		// button.
		String actionCommand = exportTypesGroup.getSelection().getActionCommand();
		dialog.toolFrame.model.actualExportType = actionCommand;
		// Looks up the page for that key and shows it; the table value is cast to DPanel.
		dialog.showPanel((DPanel) dialog.exportTypesTable.get(actionCommand));
	}

    void endButt_actionPerformed(ActionEvent e)
	{
		dialog.setVisible(false);
		// Resetting to this page means the next opening of the dialog starts from the type
		// chooser.
		dialog.showPanel(dialog.exportAllChooserPanel);
	}

	/**
	 * Builds a frame and dialog only to host this panel alone in a JFrame that exits the program
	 * when closed.
	 */
	private static void _test()
	{
		ToolFrame toolFrame = new ToolFrame("abc");

		ExportDialog dialog = new ExportDialog(toolFrame, "");

		JPanel contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(new ExportAllChooserPanel(dialog, toolFrame), BorderLayout.CENTER);


		JFrame frame = new JFrame("Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(contentPanel);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Sets the system look and feel on the event thread, exiting with status 1 if that fails, then
	 * shows the test frame.
	 */
	public static void main(String[] args)
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					System.exit(1);
				}
				_test();
			}
		});
	}

    class ExportListener implements ActionListener
	{

        public void actionPerformed(ActionEvent e)
		{
			try
			{
				// Stores the trimmed key of the clicked button, the same value Next stores from
				// the group's selection.
				dialog.toolFrame.model.actualExportType = e.getActionCommand().trim();
			}
			catch (NumberFormatException ex)
			{
				GuiUtils.error(ex, i18n.getMessages().getString("Error"));
			}
		}
	}
}
