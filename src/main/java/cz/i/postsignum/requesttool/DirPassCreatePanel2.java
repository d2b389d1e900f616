/*
 * Standalone frame laying out a password-creation form: an explanatory text area, a grid with two
 * labeled password fields, and a row of back and done buttons, all stacked vertically with
 * BoxLayout. Size limits on the nested panels keep the sections from stretching when the frame
 * grows. Closing the window ends the whole JVM through exitForm, and main simply creates and shows
 * a new frame.
 */
package cz.i.postsignum.requesttool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;

public class DirPassCreatePanel2 extends JFrame {

    private JButton backButton;
    private JButton doneButton;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel6;
    private JTextArea jTextArea1;
    private JLabel passAgainLabel;
    private JPasswordField passField;
    private JPasswordField passField2;
    private JLabel passLabel;


    public DirPassCreatePanel2() {
        initComponents();
    }

    private void initComponents() {

        jPanel6 = new JPanel();
        jPanel1 = new JPanel();
        jTextArea1 = new JTextArea();
        jPanel4 = new JPanel();
        jPanel3 = new JPanel();
        passLabel = new JLabel();
        passField = new JPasswordField();
        passAgainLabel = new JLabel();
        passField2 = new JPasswordField();
        jPanel2 = new JPanel();
        backButton = new JButton();
        doneButton = new JButton();

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jPanel6.setLayout(new BoxLayout(jPanel6, BoxLayout.Y_AXIS));

        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));

        // A width of Short.MAX_VALUE leaves the width effectively unbounded, while height is capped
        // at 200 so the vertical BoxLayout cannot stretch this section.
        jPanel1.setMaximumSize(new Dimension(Short.MAX_VALUE, 200));
        // Null clears any explicit maximum, so the text area reports its computed default maximum
        // again.
        jTextArea1.setMaximumSize(null);
        jPanel1.add(jTextArea1);

        // With 0 columns, GridLayout derives the column count from the components: four components
        // in 2 rows give 2 columns, so each label sits beside its field.
        jPanel3.setLayout(new GridLayout(2, 0));

        // Height is capped at 100, like the section above, so the grid is not stretched
        // vertically.
        jPanel3.setMaximumSize(new Dimension(Short.MAX_VALUE, 100));
        passLabel.setText("jLabel1");
        jPanel3.add(passLabel);

        // GridLayout makes every cell as large as the largest preferred size among its components,
        // so this 90x23 preferred size helps set the cell size; maximum sizes have no effect
        // inside a GridLayout.
        passField.setMaximumSize(new Dimension(90, 23));
        passField.setMinimumSize(new Dimension(90, 23));
        passField.setPreferredSize(new Dimension(90, 23));
        jPanel3.add(passField);

        passAgainLabel.setText("jLabel2");
        jPanel3.add(passAgainLabel);

        passField2.setMaximumSize(new Dimension(90, 23));
        jPanel3.add(passField2);

        // jPanel4 keeps its default FlowLayout, which lays children out at their preferred size,
        // so the grid is not stretched to the section's width.
        jPanel4.add(jPanel3);

        jPanel1.add(jPanel4);

        jPanel6.add(jPanel1);

        // An X_AXIS BoxLayout honours minimum and maximum sizes, so the back button stays between
        // 90 and 190 pixels wide and the done button is fixed at 90.
        jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.X_AXIS));

        jPanel2.setBackground(new Color(255, 102, 153));
        backButton.setText("jButton1");

        backButton.setMaximumSize(new Dimension(190, 25));
        backButton.setMinimumSize(new Dimension(90, 25));
        backButton.setPreferredSize(new Dimension(190, 25));
        jPanel2.add(backButton);

        doneButton.setText("jButton2");

        doneButton.setMaximumSize(new Dimension(90, 25));
        doneButton.setMinimumSize(new Dimension(90, 25));
        doneButton.setPreferredSize(new Dimension(90, 25));
        jPanel2.add(doneButton);

        jPanel6.add(jPanel2);

        getContentPane().add(jPanel6);

        // pack sizes the frame to the preferred sizes computed from the layouts above.
        pack();
    }

    /** Exit the Application */
    private void exitForm(java.awt.event.WindowEvent evt) {
        // System.exit ends the entire JVM, not just this frame.
        System.exit(0);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

                // The frame is created and shown directly on the thread that calls main.
                new DirPassCreatePanel2().setVisible(true);

    }

}
