/*
 * Runs a modal wizard for building a certificate request, where each page is a DPanel and
 * showPanel swaps it in as the dialog's only content. The first page lists the model's policies as
 * radio buttons. Its Next button looks up the form page for the chosen policy in policyTable,
 * gives that page the policy's title and shows it. The progress, error and done pages share one
 * navigation row. Back returns to previousPanel, or to the chooser when that is null, while Exit
 * and closing the window hide the dialog and reset it to the chooser, so every later opening
 * starts on the first page. Two static checks validate text fields for allowed request characters
 * and email shape.
 */
package cz.i.postsignum.requesttool;

import cz.i.postsignum.requesttool.common.CertRequestInfo;
import cz.i.postsignum.requesttool.common.CrtManager;
import cz.i.postsignum.requesttool.common.DirKeyEntry;
import cz.i.postsignum.requesttool.common.GuiUtils;
import cz.i.postsignum.requesttool.util.StringUtils;
import cz.i.postsignum.requesttool.util.i18n;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NewDialog extends JDialog {
    /**
     * Maps each policy string to the form page that collects its data. Qualified and commercial
     * variants of the same subject type share one panel instance, so ten keys point to six panels.
     * The chooser's Next handler casts and dereferences the looked-up value, so every policy
     * offered by model.policies needs an entry here.
     */
    public  Map      policyTable = new HashMap();    
    /**
     * Holds one localized title per policy, read from the key "title_" plus the policy string. The
     * chooser copies the title onto the shared panel on each Next, so one panel can carry
     * different titles for its qualified and commercial uses.
     */
    public  Map      policyTitleTable = new HashMap();

    NewDialog.PolicyChooserPanel policyChooserPanel;
    NewDialog.ProgressPanel      progressPanel;    
    NewDialog.ErrorPanel     errorPanel;
    NewDialog.DonePanel      donePanel;
    
    NewDialogPersonPanel                 personPanel;
    NewDialogPersonTechCompPanel         personTechCompPanel;
    NewDialogPersonGroupPanel            personGroupPanel;
    NewDialogEmployeePanel               employeePanel;
    NewDialogEmployeeTechCompPanel       employeeTechCompPanel;
    NewDialogEmployeeGroupPanel          employeeGroupPanel;
    NewDialogDNPanel     dnPanel;
    NewSaveExportPanel   newSaveExportPanel;
    
    /**
     * This is the Back target of the error and done pages; when it is null they fall back to the
     * policy chooser.
     */
    DPanel          previousPanel;
    CertRequestInfo  certRequestInfo;
    
    ToolFrame toolFrame;

    /**
     * The true argument makes the dialog modal over toolFrame. If jbInit throws, the exception is
     * only printed and the constructor still returns.
     */
    public NewDialog(ToolFrame toolFrame)
    {
        super(toolFrame, i18n.getMessages().getString("requestDialogTitle"), true);
        this.toolFrame = toolFrame;
        setResizable(false);
        try  {
            jbInit(this, toolFrame);
            // pack runs after jbInit has shown the chooser, so the dialog takes the chooser's
            // 520x380 preferred size plus the frame decorations, and it keeps that size because it
            // is not resizable.
            pack();
        }
        catch (Exception e)  {
            e.printStackTrace();
        }
    }

    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
    }

    /**
     * This sets the wait cursor on the dialog only, and it stays until endWaitCursor restores the
     * default, so callers must pair the two calls.
     */
    public void showWaitCursor()
    {
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endWaitCursor()
    {
        this.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Builds every page once; the same instances are reused on every opening. The panels must
     * exist before policyTable is filled, and policyTable must be filled before the title loop,
     * which walks its keys.
     */
    private void jbInit(JDialog dlg, ToolFrame toolFrame) throws Exception
    {
        policyChooserPanel  = new PolicyChooserPanel(this, toolFrame);
        progressPanel       = new ProgressPanel(this, toolFrame);
        donePanel           = new DonePanel(this, toolFrame);
        errorPanel          = new ErrorPanel(this, toolFrame);
        dnPanel             = new NewDialogDNPanel(this);
        newSaveExportPanel  = new NewSaveExportPanel(this, toolFrame);
        
        personPanel         = new NewDialogPersonPanel(this, "");
        personTechCompPanel = new NewDialogPersonTechCompPanel(this, "");
        employeePanel       = new NewDialogEmployeePanel(this, "");
        employeeTechCompPanel = new NewDialogEmployeeTechCompPanel(this, "");
        employeeGroupPanel  = new NewDialogEmployeeGroupPanel(this, "");
        personGroupPanel    = new NewDialogPersonGroupPanel(this, "");
        
        // Each Model policy constant is bound to the panel for its subject type: employee,
        // employee technical component, employee group, person, person technical component or
        // person group.
        policyTable.put(Model.POLICY_QUA_EMP, employeePanel);
        policyTable.put(Model.POLICY_QUA_EMP_TECH_COMPONENT, employeeTechCompPanel);
        policyTable.put(Model.POLICY_QUA_PERSON, personPanel);
        policyTable.put(Model.POLICY_QUA_PERSON_TECH_COMPONENT, personTechCompPanel);
        policyTable.put(Model.POLICY_COM_EMP, employeePanel);
        policyTable.put(Model.POLICY_COM_EMP_TECH_COMPONENT, employeeTechCompPanel);
        policyTable.put(Model.POLICY_COM_EMP_GROUP, employeeGroupPanel);
        policyTable.put(Model.POLICY_COM_PERSON, personPanel);
        policyTable.put(Model.POLICY_COM_PERSON_TECH_COMPONENT, personTechCompPanel);
        policyTable.put(Model.POLICY_COM_PERSON_GROUP, personGroupPanel);
        
        // One title is built per key, so shared panels still get a separate title for each policy.
        Iterator iter = policyTable.keySet().iterator();
        while (iter.hasNext()) {
            String actPolicy = (String)iter.next();
            String title = i18n.getMessages().getString("title_" + actPolicy);
            policyTitleTable.put(actPolicy, title);
        }

        // A GridLayout holding a single child makes the current page fill the whole content pane.
        getContentPane().setLayout(new GridLayout());
        // The content pane is still empty here, so showPanel skips the size copy and the chooser
        // keeps its own preferred size.
        this.showPanel(policyChooserPanel);

        // Closing the window acts like Exit: it hides the dialog and puts the chooser back for the
        // next opening.
        this.addWindowListener(new WindowAdapter()
                           {
                             public void windowClosing(WindowEvent e)
                             {
                               setVisible(false);
                               showPanel(policyChooserPanel);
                             }
                           });
    }

    /**
     * Replaces the current page. If a page is already shown, the new one first takes that page's
     * current size as its preferred size, so swapping pages does not resize the fixed-size dialog.
     * removeAll then keeps exactly one page in the pane. init runs before add so the page can
     * refresh itself, the page's defaultButton becomes the Enter target, and focus and title
     * follow the page. validate lays out the newly added child.
     */
    void showPanel(DPanel panel)
    {
        Container container = getContentPane();
        if (container.getComponentCount() > 0) {
            panel.setPreferredSize(container.getComponent(0).getSize());
            container.removeAll();
        }

        panel.init();
        container.add(panel);
        getRootPane().setDefaultButton(panel.defaultButton);
        if (panel.defaultComponent != null) {
            panel.defaultComponent.requestFocus();
        }
        setTitle(panel.title);
        panel.repaint();
        validate();
    }

    /**
     * Kontroluje validnost retezce - test na pripustne znaky
     * @param textField pole ke kontrole (kontroluje se trimmed a squeezed obsah)
     * @return true pokud je retezec OK
     */
    public final static boolean checkChars4CertReq(JTextField textField)
    {
        String text = StringUtils.squeezeSpaces(textField.getText().trim());
        if (!CrtManager.checkChars4CertReq(text)) {
            textField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Testuje, zda je v textFieldu email s pouze ASCII znaky a platnym tvarem
     * @param panel okno, v ramci ktereho je textField umisten: kvuli messageboxum
     * @param textField testovane pole
     * @return true pokud je email prazdny nebo validni
     */
    public final static boolean checkCharsEmail(DPanel panel, JTextField textField)
    {
        if (!NewDialog.checkChars4CertReq(textField)) {
            GuiUtils.message(panel, i18n.getMessages().getString("newDialogForm_invalidCharEmail"));
            return false;
        }
        String text = textField.getText();
        // The text counts as containing diacritics when purging them changes it, for example a
        // field holding "č" differs from its purged form.
        if (!text.equals(StringUtils.purgeDiacritics(text))) {
            GuiUtils.message(panel, i18n.getMessages().getString("newDialogForm_invalidCharEmail"));
            return false;
        }
        int at1 = textField.getText().indexOf('@');
        int at2 = textField.getText().lastIndexOf('@');
        // Trimming first means leading and trailing spaces do not count as an inner space.
        int space1 = textField.getText().trim().indexOf(' ');
        int dot = textField.getText().indexOf('.');
        // prazdny EMAIL se nevaliduje
        if (!textField.getText().equals("") && (at1 < 0 || at1 != at2 || space1 >= 0 || dot < 0)) {
            GuiUtils.message(panel, i18n.getMessages().getString("newDialogForm_invalidEmail"));
            return false;
        }
        return true;
    }
    
    /**
     * Error page with one fixed message label. Next is disabled, Back returns to previousPanel or
     * the chooser, and Exit hides and resets the dialog.
     */
    class ErrorPanel extends DPanel
    {
        NewDialog dialog;
        JLabel jLabel33 = new JLabel();
        public ErrorPanel(NewDialog dialog, ToolFrame toolFrame)
        {
            try  {
                this.dialog = dialog;
                title = i18n.getMessages().getString("errorTitle");
                setLayout(new BorderLayout());

                JPanel jPanel9 = new JPanel();
                // A null layout means the label shows only because of its explicit bounds.
                jPanel9.setLayout(null);
                jLabel33.setText(i18n.getMessages().getString("reqinfoError"));
                jLabel33.setBounds(new Rectangle(9, 18, 424, 17));
                jPanel9.add(jLabel33, null);
                JPanel jPanel2 = new JPanel(new FlowLayout());
                assembleNavigPanel(jPanel2);

                this.add(jPanel2, BorderLayout.SOUTH);
                this.add(jPanel9, BorderLayout.CENTER);
            }
            catch (Exception exception)  {
                exception.printStackTrace();
            }
        }

        void init()
        {
        }

        void assembleNavigPanel(JPanel jPanel2)
        {
            jPanel2.setBorder(BorderFactory.createEtchedBorder());
            // In the SOUTH slot, BorderLayout stretches the width, so only the 40-pixel preferred
            // height matters here.
            jPanel2.setPreferredSize(new Dimension(10, 40));

            JButton nextButt = new JButton(i18n.getMessages().getString("next"));
            // Next is disabled on this page; if it were enabled, its handler would act as Exit.
            nextButt.setEnabled(false);
            nextButt.setMinimumSize(new Dimension(90, 25));
            nextButt.setPreferredSize(new Dimension(105, 25));
            nextButt.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  {
                    nextButt_actionPerformed(e);
                }
            });

            JButton prevButt = new JButton(i18n.getMessages().getString("back"));
            prevButt.setMinimumSize(new Dimension(90, 25));
            prevButt.setPreferredSize(new Dimension(105, 25));
            prevButt.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  {
                    prevButt_actionPerformed(e);
                }
            });

            JButton endButt = new JButton(i18n.getMessages().getString("exit"));
            endButt.setMinimumSize(new Dimension(90, 25));
            endButt.setPreferredSize(new Dimension(105, 25));
            endButt.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  {
                    endButt_actionPerformed(e);
                }
            });

            jPanel2.add(endButt, null);
            // The strut separates Exit from the Back/Next pair.
            jPanel2.add(Box.createHorizontalStrut(20));
            jPanel2.add(prevButt, null);
            jPanel2.add(nextButt, null);
        }


        void prevButt_actionPerformed(ActionEvent e)
        {
            if (dialog.previousPanel != null) {
                dialog.showPanel(dialog.previousPanel);
            }
            else {
                dialog.showPanel(dialog.policyChooserPanel);
            }
        }

        void nextButt_actionPerformed(ActionEvent e)
        {
            endButt_actionPerformed(e);
        }

        /**
         * The dialog is hidden first and then reset to the chooser, so the next setVisible(true)
         * opens on the first page.
         */
        void endButt_actionPerformed(ActionEvent e)
        {
            dialog.setVisible(false);
            dialog.showPanel(dialog.policyChooserPanel);
        }
    }

    /**
     * Final page: it shows doneMessage and a Save button that moves to the save/export page for
     * the request just made. Its navigation matches the error page, except that the exit button is
     * labelled with "finish".
     */
    private class DonePanel extends DPanel
    {
        NewDialog dialog;
        JTextArea jTextArea1 = new JTextArea();
        JButton prevButt;
        JButton endButt;
        JButton saveButt;
        JButton pdfButt;

        public DonePanel(NewDialog dialog, ToolFrame toolFrame)
        {
            try  {
                this.dialog = dialog;
                title = i18n.getMessages().getString("doneTitle");
                setLayout(new BorderLayout());
                JPanel jPanel2 = new JPanel(new FlowLayout());

                assembleNavigPanel(jPanel2);

                JPanel jPanel1 = new JPanel();
                jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
                jPanel1.setBorder(new EmptyBorder(10, 10, 10, 10));

                assembleInfoPanel(jPanel1);

                this.add(jPanel1, BorderLayout.CENTER);
                this.add(jPanel2, BorderLayout.SOUTH);
            }
            catch (Exception exception)  {
                exception.printStackTrace();
            }
        }

        void init()
        {
        }

        void assembleNavigPanel(JPanel jPanel2)
        {
            jPanel2.setBorder(BorderFactory.createEtchedBorder());
            jPanel2.setPreferredSize(new Dimension(10, 40));

            JButton nextButt = new JButton(i18n.getMessages().getString("next"));
            nextButt.setEnabled(false);
            nextButt.setMinimumSize(new Dimension(90, 25));
            nextButt.setPreferredSize(new Dimension(105, 25));
            nextButt.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  {
                    nextButt_actionPerformed(e);
                }
            });

            prevButt = new JButton(i18n.getMessages().getString("back"));
            prevButt.setMinimumSize(new Dimension(90, 25));
            prevButt.setPreferredSize(new Dimension(105, 25));
            prevButt.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  {
                    prevButt_actionPerformed(e);
                }
            });

            endButt = new JButton(i18n.getMessages().getString("finish"));
            endButt.setMinimumSize(new Dimension(90, 25));
            endButt.setPreferredSize(new Dimension(105, 25));
            endButt.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  {
                    endButt_actionPerformed(e);
                }
            });

            jPanel2.add(endButt, null);
            jPanel2.add(Box.createHorizontalStrut(20));
            jPanel2.add(prevButt, null);
            jPanel2.add(nextButt, null);
        }

        void assembleInfoPanel(JPanel jPanel1)
        {
            // The 200-pixel maximum height stops the text area from taking all the vertical space
            // in the Y_AXIS BoxLayout. Copying the panel background with editing off makes it read
            // like a label, and word wrapping keeps words whole.
            jTextArea1.setMaximumSize(new Dimension(Short.MAX_VALUE, 200));
            jTextArea1.setBackground(jPanel1.getBackground());
            jTextArea1.setFont(new Font("SansSerif", Font.PLAIN, 13));
            jTextArea1.setDisabledTextColor(SystemColor.control);
            jTextArea1.setEditable(false);
            jTextArea1.setText(i18n.getMessages().getString("doneMessage"));
            jTextArea1.setLineWrap(true);
            jTextArea1.setWrapStyleWord(true);
            jTextArea1.setTabSize(8);

            // The Save button is placed below the message, after a 20-pixel strut.
            saveButt = new JButton(i18n.getMessages().getString("saveReq"));
            saveButt.setMinimumSize(new Dimension(105, 25));
            saveButt.setPreferredSize(new Dimension(105, 25));
            saveButt.addActionListener(new ActionListener()   {
                public void actionPerformed(ActionEvent e)
                {
                    saveButt_actionPerformed(e);
                }
            });

            jPanel1.add(jTextArea1);
            jPanel1.add(Box.createVerticalStrut(20));
            jPanel1.add(saveButt, null);
        }


        void prevButt_actionPerformed(ActionEvent e)
        {
            if (dialog.previousPanel != null) {
                dialog.showPanel(dialog.previousPanel);
            }
            else {
                dialog.showPanel(dialog.policyChooserPanel);
            }
        }

        void nextButt_actionPerformed(ActionEvent e)
        {
            endButt_actionPerformed(e);
        }

        void endButt_actionPerformed(ActionEvent e)
        {
            dialog.setVisible(false);
            dialog.showPanel(dialog.policyChooserPanel);
        }

        /**
         * Each click builds a new DirKeyEntry from the model's current request info outRelP10. The
         * entry is put on the save/export panel's field before showPanel, so it is already set
         * when that panel's init runs.
         */
        void saveButt_actionPerformed(ActionEvent e)
        {
            DirKeyEntry actualDirKeyEntry = new DirKeyEntry(dialog.toolFrame.model.actualReqInfo.outRelP10);
            newSaveExportPanel.actualDirKeyEntry = actualDirKeyEntry;
            showPanel(newSaveExportPanel);
        }
    }


    /**
     * Progress page with a red status label above a progress bar, both at fixed positions in a
     * null layout. All three buttons start disabled and are kept in fields, unlike the error
     * page's local buttons, so they stay reachable after construction.
     */
    class ProgressPanel extends DPanel
    {
        NewDialog dialog;
        JLabel progressReqLabel = new JLabel();
        JProgressBar certReqProgressBar;
        JButton nextButt;
        JButton prevButt;
        JButton endButt;

        public ProgressPanel(NewDialog dialog, ToolFrame toolFrame)
        {
            try  {
                this.dialog = dialog;
                title = i18n.getMessages().getString("progressTitle");
                setLayout(new BorderLayout());
                certReqProgressBar = new JProgressBar();
                certReqProgressBar.setBounds(new Rectangle(13, 249, 488, 16));
                // This new label replaces the one from the field initializer, so the instance
                // added to jPanel9 and kept in progressReqLabel is this one.
                progressReqLabel = new JLabel();
                progressReqLabel.setForeground(Color.red);
                progressReqLabel.setBounds(new Rectangle(13, 218, 441, 17));
                JPanel jPanel9 = new JPanel();
                jPanel9.setLayout(null);
                jPanel9.add(progressReqLabel, null);
                jPanel9.add(certReqProgressBar, null);
                JPanel jPanel2 = new JPanel(new FlowLayout());
                assembleNavigPanel(jPanel2);

                this.add(jPanel9, BorderLayout.CENTER);
                this.add(jPanel2, BorderLayout.SOUTH);
            }
            catch (Exception exception)  {
                exception.printStackTrace();
            }
        }

        void init()
        {
        }

        void assembleNavigPanel(JPanel jPanel2)
        {
            jPanel2.setBorder(BorderFactory.createEtchedBorder());
            jPanel2.setPreferredSize(new Dimension(10, 40));

            nextButt = new JButton(i18n.getMessages().getString("next"));
            nextButt.setEnabled(false);
            nextButt.setMinimumSize(new Dimension(90, 25));
            nextButt.setPreferredSize(new Dimension(105, 25));
            nextButt.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  {
                    nextButt_actionPerformed(e);
                }
            });

            prevButt = new JButton(i18n.getMessages().getString("back"));
            prevButt.setEnabled(false);
            prevButt.setMinimumSize(new Dimension(90, 25));
            prevButt.setPreferredSize(new Dimension(105, 25));
            prevButt.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  {
                    prevButt_actionPerformed(e);
                }
            });

            endButt = new JButton(i18n.getMessages().getString("irq"));
            endButt.setEnabled(false);
            endButt.setMinimumSize(new Dimension(90, 25));
            endButt.setPreferredSize(new Dimension(105, 25));
            endButt.addActionListener(new ActionListener()  {
                public void actionPerformed(ActionEvent e)  {
                    endButt_actionPerformed(e);
                }
            });

            jPanel2.add(endButt, null);
            jPanel2.add(Box.createHorizontalStrut(20));
            jPanel2.add(prevButt, null);
            jPanel2.add(nextButt, null);
        }


        /**
         * Back does nothing on this page.
         */
        void prevButt_actionPerformed(ActionEvent e)
        {
        }

        /**
         * Next does nothing on this page.
         */
        void nextButt_actionPerformed(ActionEvent e)
        {}

        /**
         * When the interrupt button is enabled, it hides the dialog and resets it to the chooser,
         * like Exit elsewhere.
         */
        void endButt_actionPerformed(ActionEvent e)
        {
            dialog.setVisible(false);
            dialog.showPanel(dialog.policyChooserPanel);
        }
    }

    /**
     * First page: one radio button per policy, grouped so only one can be selected. Next opens the
     * form page mapped to the selected policy.
     */
    private class PolicyChooserPanel extends DPanel
    {
        NewDialog dialog;
        ButtonGroup policiesGroup;

        public PolicyChooserPanel(NewDialog dialog, ToolFrame toolFrame)
        {
            try  {
                this.dialog = dialog;
                title = i18n.getMessages().getString("policyDialogTitle");

                this.setLayout(new BorderLayout());
                this.setMinimumSize(new Dimension(520, 380));
                this.setPreferredSize(new Dimension(520, 380));
                
                // Each policy string is used both as the resource key for its button label and as
                // its action command, and Next later reads the command back.
                int count = dialog.toolFrame.model.policies.length;

                policiesGroup = new ButtonGroup();
                PolicyListener polListener = new PolicyListener();

                // GridLayout(0,1) gives one column with a row for every added component, so the
                // headers and the blank spacer take rows too.
                JPanel policyPanel = new JPanel(new GridLayout(0,1));
                policyPanel.setBorder(new EmptyBorder(10, 10, 10, 20));

                policyPanel.add(new JLabel(i18n.getMessages().getString("POLICY_QUA_NAME")));
                JRadioButton policiesRadioButtons[] = new JRadioButton[count];
                for (int i = 0; i < count; i++) {
                    policiesRadioButtons[i] = new JRadioButton(i18n.getMessages().getString(dialog.toolFrame.model.policies[i]));
                    policiesRadioButtons[i].setActionCommand(dialog.toolFrame.model.policies[i]);
                    policiesRadioButtons[i].addActionListener(polListener);
                    // Preselecting the first button means Next always has a selection while at
                    // least one policy exists; with an empty policies array there is no button and
                    // nothing to select.
                    if (i == 0)
                        policiesRadioButtons[i].setSelected(true);
                    policiesGroup.add(policiesRadioButtons[i]);
                    policyPanel.add(policiesRadioButtons[i]);
                    // za kvalifikovanymi politikami nasleduji komercni
                    if (i == 3) {
                        policyPanel.add(new JLabel(" "));                    
                        policyPanel.add(new JLabel(i18n.getMessages().getString("POLICY_COM_NAME")));
                    }
                }

                JPanel jPanel1 = new JPanel(new FlowLayout());
                jPanel1.add(policyPanel);

                JButton nextButt = new JButton(i18n.getMessages().getString("next"));
                nextButt.setMinimumSize(new Dimension(90, 25));
                nextButt.setPreferredSize(new Dimension(105, 25));
                nextButt.addActionListener(new ActionListener()  {
                    public void actionPerformed(ActionEvent e)  {
                        nextButt_actionPerformed(e);
                    }
                });

                JButton prevButt = new JButton(i18n.getMessages().getString("back"));
                // Back is disabled because this is the first page.
                prevButt.setEnabled(false);
                prevButt.setMinimumSize(new Dimension(90, 25));
                prevButt.setPreferredSize(new Dimension(105, 25));
                prevButt.addActionListener(new ActionListener()  {
                    public void actionPerformed(ActionEvent e)  {
                        prevButt_actionPerformed(e);
                    }
                });

                JButton endButt = new JButton(i18n.getMessages().getString("irq"));
                endButt.setMinimumSize(new Dimension(90, 25));
                endButt.setPreferredSize(new Dimension(105, 25));
                endButt.addActionListener(new ActionListener()  {
                    public void actionPerformed(ActionEvent e)  {
                        endButt_actionPerformed(e);
                    }
                });

                JPanel jPanel2 = new JPanel(new FlowLayout());
                jPanel2.setBorder(BorderFactory.createEtchedBorder());
                jPanel2.setPreferredSize(new Dimension(10, 40));
                jPanel2.add(endButt, null);
                jPanel2.add(Box.createHorizontalStrut(20));
                jPanel2.add(prevButt, null);
                jPanel2.add(nextButt, null);

                // Placing the list WEST keeps it at its preferred width against the left edge.
                this.add(jPanel1, BorderLayout.WEST);
                this.add(jPanel2, BorderLayout.SOUTH);
            }
            catch (Exception exception)  {
                exception.printStackTrace();
            }
        }

        void init()
        {
        }

        void prevButt_actionPerformed(ActionEvent e)
        {
        }

        /**
         * Reads the selected button's action command, stores it in the static Model.actualPolicy
         * and looks up the matching page. Because pages are shared between policies, the page's
         * title is rewritten on every Next, and showPanel then shows that title.
         */
        void nextButt_actionPerformed(ActionEvent e)
        {
            String policy = policiesGroup.getSelection().getActionCommand();
            Model.actualPolicy = policy;            
            DPanel nextPanel = (DPanel) policyTable.get(policy);
            nextPanel.title = (String) policyTitleTable.get(policy);

            dialog.showPanel(nextPanel);
        }

        /**
         * The chooser is shown again even though it is already current, so it remains the page for
         * the next opening.
         */
        void endButt_actionPerformed(ActionEvent e)
        {
            dialog.setVisible(false);
            dialog.showPanel(dialog.policyChooserPanel);
        }
        
        /**
         * Each radio click writes the clicked policy, trimmed, into Model.actualPolicy. This keeps
         * the static value in step with the selection even before Next is pressed.
         */
        class PolicyListener implements ActionListener {
        	public void actionPerformed(ActionEvent e) {
        		Model.actualPolicy = e.getActionCommand().trim();
        	}
        }
        
    } 
    
}
