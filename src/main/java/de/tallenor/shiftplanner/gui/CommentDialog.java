/*
 * Provides a small window for editing the comment of one employee box. The constructor loads the
 * box's current comment into the text area. The save button writes the text back through
 * UpdateComment and hides the window. Closing the window hides it without saving. UpdateComment
 * repaints the parent so the new comment shows at once.
 */
package de.tallenor.shiftplanner.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CommentDialog extends JFrame {

    private ShiftPlanUI parent;

    EmployeeBoxUI employee;

    private JTextArea commentText;
    private JButton saveButton;

    private static CommentDialog lastShiftDialog;

    public CommentDialog(ShiftPlanUI parent, EmployeeBoxUI employee) {
        this.parent = parent;
        this.employee = employee;

        this.add(new JLabel("  Kommentar:"), BorderLayout.NORTH);
        this.add(new JScrollPane(commentText = new JTextArea(2, 30)), BorderLayout.CENTER);

        this.add(saveButton = new JButton("Speichern"), BorderLayout.SOUTH);

        this.saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Saving happens before hiding, so the repaint triggered by UpdateComment already
                // includes the new text.
                UpdateComment(commentText.getText());
                setVisible(false);
            }
        });

        // Hiding instead of disposing keeps the instance and its text reusable through showDialog.
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setTitle("Schichten bearbeiten");
        this.pack();
        this.setResizable(false);

        // The text is read only here, so a dialog reused after the comment changed elsewhere shows
        // the text from construction time.
        this.commentText.setText(employee.getComment());

    }

    public void showDialog() {
        setLocationRelativeTo(parent);
        // Keeping the window above others stops it from vanishing behind the plan while it is
        // open.
        setAlwaysOnTop(true);
        setVisible(true);
    }

    public void UpdateComment(String newComment){
        employee.setComment(newComment);
        parent.repaint();
    }
}
