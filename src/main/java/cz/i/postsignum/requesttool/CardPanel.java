/*
 * Builds the card tab of the tool: a disabled text field showing the token label, a
 * single-selection list of the key entries on the chip card, and buttons that open the ToolFrame
 * dialogs for creating, importing and viewing entries, plus a delete button. Selecting a list
 * entry stores it in the static Model.actualCardKeyEntry, which the delete action reads back.
 * Every button that opens a dialog first sets toolFrame.model.useChipCard to true, so the shared
 * model tells that dialog to work against the card. CardList.update resets the selection and
 * buttons and reloads the label and entries from the card, and deleting an entry calls it to
 * refresh the view.
 */
package cz.i.postsignum.requesttool;

import cz.i.crypto.CardCrypto;
import cz.i.postsignum.requesttool.common.CardKeyEntry;
import cz.i.postsignum.requesttool.common.CardViewTask;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.common.KeyEntry;
import cz.i.postsignum.requesttool.common.KeyEntryListModel;
import cz.i.postsignum.requesttool.common.KeyListCellRenderer;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CardPanel extends JPanel {

    /**
     * One constraints object is reused for every add call; GridBagLayout copies it when a
     * component is added, so later changes affect only components added afterwards.
     */
    GridBagConstraints constr;

    DirTextField labelField;
    JButton cardInfoButton;

    JButton newButton;
    JButton importCertButton;
    JButton importPairButton;
    JButton deleteButton;
    JButton viewButton;

    CardList cardList;

    /**
     * Owner frame giving access to the shared model and to the dialogs the buttons open.
     */
    ToolFrame toolFrame;

    /**
     * Any exception while building the components is only printed, so the panel can be left partly
     * built instead of construction failing.
     */
    public CardPanel(ToolFrame toolFrame) {
        try {
            this.toolFrame = toolFrame;
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    void jbInit() throws Exception {
        setLayout(new GridBagLayout());
        constr = new GridBagConstraints();
        setMinimumSize(new Dimension(490, 400));
        setPreferredSize(new Dimension(490, 400));

        this.labelField = new DirTextField("Token info");
        // Disabled so the user cannot edit the label; CardList.update clears it and refills it
        // from the card.
        this.labelField.setEnabled(false);
        this.cardInfoButton = new JButton(i18n.getMessages().getString("cardInfo"));
        this.cardInfoButton.addActionListener(new CardInfoListener());

        this.newButton = new JButton(i18n.getMessages().getString("new"));
        newButton.addActionListener(new NewListener());
        this.importCertButton = new JButton(i18n.getMessages().getString("importCert"));
        importCertButton.addActionListener(new ImportCertListener());
        this.deleteButton = new JButton(i18n.getMessages().getString("delete"));
        // Delete and view start disabled because nothing is selected yet; ListListener enables
        // them once an entry is chosen.
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new DeleteListener());
        this.viewButton = new JButton(i18n.getMessages().getString("view"));
        viewButton.setEnabled(false);
        viewButton.addActionListener(new ViewListener());

        this.importPairButton = new JButton(i18n.getMessages().getString("importPair"));
        importPairButton.addActionListener(new importPairListener());

        // The list shares the model's cardListModel, so entries that CardViewTask puts into that
        // model appear here.
        this.cardList = new CardList(toolFrame.model.cardListModel, toolFrame);
        cardList.setCellRenderer(new KeyListCellRenderer());
        cardList.addListSelectionListener(new ListListener());

        JScrollPane scrollPane = new JScrollPane(cardList);

        constr.insets = new Insets( 1, 3, 1, 3);

        constr.gridx = 0;
        constr.gridy = 0;

        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.anchor = GridBagConstraints.FIRST_LINE_START;
        // Column 0 takes all extra width (weight 1), while the button column, with weight 0, keeps
        // its preferred width.
        constr.weightx = 1;

        add(labelField, constr);

        constr.gridx = 1;
        constr.gridy = 0;
        constr.weightx = 0;
        add(cardInfoButton, constr);

        constr.gridx = 0;
        constr.gridy = 1;
        // The scroll pane spans rows 1 through 6 of column 0 and fills both ways, so it stretches
        // beside the whole column of buttons.
        constr.gridheight = 6;

        constr.weightx = 1;
        constr.fill = GridBagConstraints.BOTH;
        add(scrollPane, constr);

        // Back to a one-row span so each button occupies a single row.
        constr.gridheight = 1;

        constr.fill = GridBagConstraints.HORIZONTAL;
        constr.gridx = 1;
        constr.gridy = 1;
        constr.weightx = 0;
        add(newButton, constr);

        constr.gridx = 1;
        constr.gridy = 2;
        constr.weightx = 0;
        add(importCertButton, constr);

        constr.gridx = 1;
        constr.gridy = 3;
        constr.weightx = 0;
        constr.weighty = 0;

        add(importPairButton, constr);

        constr.gridx = 1;
        constr.gridy = 4;
        constr.weightx = 0;
        constr.weighty = 0;

        add(deleteButton, constr);

        constr.gridx = 1;
        constr.gridy = 5;
        constr.weightx = 0;
        // Only the view button's row carries vertical weight, so extra height goes to row 5; with
        // HORIZONTAL fill and the FIRST_LINE_START anchor the button stays at the top of that row
        // while the scroll pane, which spans it, grows.
        constr.weighty = 1;

        add(viewButton, constr);
    }

    public void paintComponentNOT(Graphics g){
        super.paintComponent(g);
        LayoutManager lm = this.getLayout();
        if (lm == null) {
            return;
        }
        if (lm instanceof GridBagLayout) {
            GridBagLayout gbl = (GridBagLayout)lm;
            g.setColor(getForeground());
            Point origin = gbl.getLayoutOrigin();
            int data[][] = gbl.getLayoutDimensions();
            int[] dx = data[0]; //sizes of columns
            int[] dy = data[1]; //sizes of rows

            int x = origin.x;
            for (int i=0; i<dx.length; i++) {
                int y = origin.y;
                int w = dx[i];
                for (int j=0; j<dy.length; j++) {
                    int h = dy[j];
                    g.drawRect(x, y, w-1, h-1);
                    g.drawRect(x+1, y+1, w-3, h-3);
                    y += h;
                }
                x += w;
            }
        }
    }

    /**
     * List of card key entries, limited to single selection, that also acts as an Observer whose
     * update reloads everything from the card.
     */
    class CardList extends JList implements Observer {
        private KeyEntryListModel cardListModel;
        private ToolFrame toolFrame;

        public CardList(KeyEntryListModel cardListModel, ToolFrame toolFrame) {
            super(cardListModel);
            this.cardListModel = cardListModel;
            this.toolFrame = toolFrame;
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        /**
         * Resets the selection, both selection-dependent buttons and the label before reloading,
         * so no stale entry stays selected; the arguments are ignored, which is why callers pass
         * null.
         */
        public void update(Observable observable, Object object) {
            cardList.clearSelection();
            deleteButton.setEnabled(false);
            viewButton.setEnabled(false);

            CardPanel.this.labelField.setText("");

            // test if there is a card in reader
            if (this.toolFrame.model.isChipCard)
                {
                 // A failure to read the label is reported but does not stop the entry reload
                 // below.
                 try
                        {
                        CardPanel.this.labelField.setText(CardCrypto.getLabel());
                        }
                 catch (Exception ex)
                        {
                        GuiUtils.error(ex, i18n.getMessages().getString("readCardLabelErr"));
                        }

                // CardViewTask fills the shared list model with the entries read from the card;
                // when isChipCard is false this step is skipped and the model is left as it was.
                CardViewTask task = new CardViewTask(cardListModel);
                task.makeRequests();
            }
        }
    }

    //******* listeners

    class ListListener implements ListSelectionListener {
        /**
         * Events fired while the selection is still adjusting are ignored. Index -1 means nothing
         * is selected, so both buttons are disabled; otherwise the entry is cast to CardKeyEntry
         * and stored in Model.actualCardKeyEntry for DeleteListener.
         */
        public void valueChanged(ListSelectionEvent e) {
            if (! e.getValueIsAdjusting() ) {
                if (cardList.getSelectedIndex() == -1) {
                    deleteButton.setEnabled(false);
                    viewButton.setEnabled(false);
                }
                else {
                    CardKeyEntry selectedEntry = (CardKeyEntry)cardList.getSelectedValue();
                    Model.actualCardKeyEntry = selectedEntry;
                    if (selectedEntry.getType() == KeyEntry.TYPE_PAIR) {
                        viewButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                    else {
                        viewButton.setEnabled(true);
                        deleteButton.setEnabled(true);
                    }
                }
            }
        }
    }

    class importPairListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            // Opens the PKCS#12 pair import dialog in card mode.
            toolFrame.model.useChipCard = true;
            toolFrame.pairPKCS12Dialog.setVisible(true);
        }
    }
    class ViewListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            toolFrame.model.useChipCard = true;
            // The view dialog is initialised again on every click before it is shown.
            toolFrame.viewDialog.init();
            toolFrame.viewDialog.setVisible(true);
        }
    }

    class DeleteListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Relies on the selection listener having stored an entry; the delete button is
            // enabled only while an entry is selected.
            CardKeyEntry cki = Model.actualCardKeyEntry;
            String name = cki.getName();
            int answer = GuiUtils.showQuestion(toolFrame, i18n.getMessages().getString("deleteKeyConfirmation") + name + "?");
            // Only YES deletes; any other answer leaves the card untouched.
            if (answer == GuiUtils.YES) {
                // The deletion and the refresh both run inside the try, so a failure in either one
                // is shown as a delete error.
                try {
                    // delete key from card
                    CardCrypto.deleteObject(cki.getCardItemObject());

                    // update panel
                    cardList.update(null,  null);
                } catch (Exception ioe) {
                    GuiUtils.error(ioe, i18n.getMessages().getString("deleteKeyError"));
                }
            }
        }
    }

    class ImportCertListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            toolFrame.model.useChipCard = true;
            // Switches the pair dialog to its welcome panel before showing it, so it opens on that
            // panel.
            toolFrame.pairDialog.showPanel(toolFrame.pairDialog.welcomePanel);
            toolFrame.pairDialog.setVisible(true);
        }
    }

    class NewListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            toolFrame.model.useChipCard = true;
            toolFrame.newDialog.setVisible(true);
        }
    }

    class CardInfoListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            toolFrame.model.useChipCard = true;
            // Opens the view dialog directly on its card-info panel.
            toolFrame.viewDialog.showPanel(toolFrame.viewDialog.viewCardInfoPanel);
            toolFrame.viewDialog.setVisible(true);
        }
    }

}
