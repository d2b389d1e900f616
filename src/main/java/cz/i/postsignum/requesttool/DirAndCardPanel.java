/*
 * Holds a tabbed pane with its tabs at the bottom: a directory tab always, and a card tab only
 * when chip cards are in use. Both panels are built up front, so setIsChipCard can rebuild the tab
 * set without recreating them and then refresh the card list.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class DirAndCardPanel extends JPanel {
    ToolFrame toolFrame;
    DirectoryPanel directoryPanel;
    CardPanel cardPanel;
    JTabbedPane tabbedPane;
    BorderLayout borderLayout1 = new BorderLayout();
    boolean isChipCard;

    public DirAndCardPanel(ToolFrame toolFrame, boolean isChipCard) {
        try {
            this.toolFrame = toolFrame;
            this.isChipCard = isChipCard;
            jbInit();
        }
        catch (Exception e) {
            // Construction errors are only printed, which can leave the tabs unbuilt.
            e.printStackTrace();
        }
    }
    void jbInit() throws Exception {
        this.tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);

        // The card panel is created even when its tab is not shown, so a later setIsChipCard(true)
        // can add it.
        this.cardPanel = new CardPanel(toolFrame);
        this.directoryPanel = new DirectoryPanel(toolFrame);
        tabbedPane.addTab(i18n.getMessages().getString("directory"), directoryPanel);

        if(isChipCard)  tabbedPane.addTab(i18n.getMessages().getString("card"), cardPanel);

        this.setLayout(borderLayout1);
        setMinimumSize(new Dimension(500, 86));
        setPreferredSize(new Dimension(500, 86));
        add(tabbedPane, BorderLayout.CENTER);
    }

    void setIsChipCard(boolean isChipCard) {
        this.isChipCard = isChipCard;
        // Removing and re-adding all tabs keeps the directory tab first. The refresh goes through
        // toolFrame.dirAndCardPanel, so that field must already point to a panel when this is
        // called.
        tabbedPane.removeAll();
        tabbedPane.addTab(i18n.getMessages().getString("directory"), directoryPanel);
        if (this.isChipCard) tabbedPane.addTab(i18n.getMessages().getString("card"), cardPanel);
        toolFrame.dirAndCardPanel.cardPanel.cardList.update(null,  null);
    }

}
