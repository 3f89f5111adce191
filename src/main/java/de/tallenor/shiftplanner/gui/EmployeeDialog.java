/*
 * Provides a window for creating or editing an employee's name and colour, chosen from a fixed
 * palette shown as colour swatches. setNewEmployee switches between create and edit mode, which
 * changes the cancel button's text and what it does. Save builds an Employee from the fields and
 * hands it to the attached ShiftPlanUI, either to add or to update it. setShiftPlan must be called
 * before either button is pressed, because both handlers call into it. The static helpers place
 * components in a GridBagLayout.
 */
package de.tallenor.shiftplanner.gui;

import de.tallenor.shiftplanner.core.Employee;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class EmployeeDialog extends JFrame {

    /**
     * colorList fixes the order of the palette in the chooser; colorMap maps each display name to
     * its Color.
     */
    protected static List<String> colorList = new ArrayList<>();
    protected static Map<String, Color> colorMap = new HashMap<>();

    private JPanel parent;

    private JTextField fullName;
    private JTextField shortName;
    private JComboBox colorChooser;
    private JButton saveButton;
    private JButton cancelButton;

    private Employee employee;
    private boolean newEmployee;

    private ShiftPlanUI shiftPlan;

    static {
        // Each entry is put into both collections, so the list order and the map stay in step.
        colorMap.put("Rot", Color.RED);                                     colorList.add("Rot");
        colorMap.put("Orange", new Color(0xFF8000));                        colorList.add("Orange");
        colorMap.put("Gelb", Color.YELLOW);                                 colorList.add("Gelb");
        colorMap.put("Grün", Color.GREEN);                                  colorList.add("Grün");
        colorMap.put("Dunkelgrün", Color.GREEN.darker());                   colorList.add("Dunkelgrün");
        colorMap.put("Cyan", Color.CYAN);                                   colorList.add("Cyan");
        colorMap.put("Hellblau", new Color(0x8080FF));                      colorList.add("Hellblau");
        colorMap.put("Blau", Color.BLUE);                                   colorList.add("Blau");
        colorMap.put("Magenta", Color.MAGENTA);                             colorList.add("Magenta");
        colorMap.put("Lila", new Color(0x800080));                          colorList.add("Lila");
        colorMap.put("Schwarz", Color.BLACK);                               colorList.add("Schwarz");
        colorMap.put("Dunkelgrau", Color.DARK_GRAY);                        colorList.add("Dunkelgrau");
        colorMap.put("Grau", Color.GRAY);                                   colorList.add("Grau");
        colorMap.put("Hellgrau", Color.LIGHT_GRAY);                         colorList.add("Hellgrau");
        colorMap.put("Weiß", Color.WHITE);                                  colorList.add("Weiß");
    }

    public EmployeeDialog(JPanel parent) {
        this.parent = parent;

        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);

        // Empty spacer panels at the grid edges and between rows give margins; the grid y values
        // only need to keep their order, so gaps such as 4 to 98 are harmless.
        addSpacer(this, gbl, 0, 0, 10, 10, 0.0, 0.0);

        addComponent(this, gbl, new JLabel("Name:"), 1, 1, 1, 1, 0.0, 0.0);
        addComponent(this, gbl, fullName = new JTextField(20), 2, 1, 2, 1, 1.0, 0.0);

        shortName = new JTextField(20);

        addSpacer(this, gbl, 4, 3, 5, 5, 0.0, 1.0);

        addComponent(this, gbl, new JLabel("Farbe:"), 1, 4, 1, 1, 0.0, 0.0);
        addComponent(this, gbl, colorChooser = new JComboBox(), 2, 4, 2, 1, 1.0, 0.0);

        // The combo box holds Color objects themselves, not names, so getSelectedItem can be cast
        // straight to Color when saving.
        for (String name : colorList) colorChooser.addItem(colorMap.get(name));
        colorChooser.setRenderer(new ColorComboboxRenderer());

        addSpacer(this, gbl, 4, 98, 10, 10, 0.0, 1.0);

        addComponent(this, gbl, saveButton = new JButton("Speichern"), 2, 99, 1, 1, 1.0, 0.0);

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // In create mode the short name is overwritten with the full name, so a new
                // employee's short name always equals its full name.
                if (newEmployee) shortName.setText(fullName.getText());
                // Both names must be non-empty; otherwise a message is shown and the dialog stays
                // open.
                if (!fullName.getText().equals("") && !shortName.getText().equals("")) {
                    employee = new Employee(fullName.getText(), shortName.getText(), (Color) colorChooser.getSelectedItem());

                    if (newEmployee) shiftPlan.addEmployee(employee);
                    else shiftPlan.updateEmployee(employee);

                    setVisible(false);
                } else {
                    JOptionPane.showMessageDialog(((Component)actionEvent.getSource()).getParent(), "Bitte alle Felder ausfüllen.");
                }
            }
        });

        addComponent(this, gbl, cancelButton = new JButton("Abbrechen"), 3, 99, 1, 1, 1.0, 0.0);

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // In edit mode this button reads Löschen and deletes the employee identified by
                // the short name. In create mode it only closes the window.
                if (!newEmployee) shiftPlan.deleteEmployee(shortName.getText());

                setVisible(false);
            }
        });

        addSpacer(this, gbl, 4, 100, 10, 10, 0.0, 0.0);

        // The dialog starts in create mode; setNewEmployee(false) is needed to edit an existing
        // employee.
        newEmployee = true;
        this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        this.setTitle("Neuen Mitarbeiter erstellen");
        this.pack();
        this.setResizable(false);
    }

    public void showDialog() {
        setLocationRelativeTo(parent);
        setAlwaysOnTop(true);
        setVisible(true);
        fullName.requestFocus();
    }

    public Employee getEmployee() {
        return employee;
    }

    public ShiftPlanUI getShiftPlan() {
        return shiftPlan;
    }

    public void setShiftPlan(ShiftPlanUI shiftPlan) {
        this.shiftPlan = shiftPlan;
    }

    /**
     * Edit mode locks the short name, because it identifies the employee for update and delete.
     */
    public void setNewEmployee(boolean newEmployee) {
        this.newEmployee = newEmployee;
        if (newEmployee) { cancelButton.setText("Abbrechen"); shortName.setEditable(true); }
        else { cancelButton.setText("Löschen"); shortName.setEditable(false); }
    }

    public void setFullName(String fullName) {
        this.fullName.setText(fullName);
    }

    public void setShortName(String shortName) {
        this.shortName.setText(shortName);
    }

    /**
     * Matching uses Color.equals, which compares RGB and alpha. A colour not in the palette is
     * appended and selected, and a later call with the same colour finds that appended item
     * instead of adding another.
     */
    public void setColor(Color color) {
        for (int i = 0; i < colorChooser.getItemCount(); i++) {
            if (colorChooser.getItemAt(i).equals(color)) {
                colorChooser.setSelectedIndex(i);
                return;
            }
        }
        colorChooser.addItem(color);
        colorChooser.setSelectedIndex(colorChooser.getItemCount()-1);
    }

    /**
     * Places a component at a grid cell with the given span and weights, stretched to fill the
     * cell both ways.
     */
    static void addComponent(Container cont, GridBagLayout gbl, Component c,
                             int x, int y, int width, int height, double weightx, double weighty) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = width;
        gbc.gridheight = height;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbl.setConstraints(c, gbc);
        cont.add(c);
    }

    /**
     * Adds an empty panel of a single cell whose width and height become internal padding, giving
     * a fixed minimum gap.
     */
    static void addSpacer(Container cont, GridBagLayout gbl,
                             int x, int y, int width, int height, double weightx, double weighty) {
        GridBagConstraints gbc = new GridBagConstraints();
        JPanel c = new JPanel();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.ipadx = width;
        gbc.ipady = height;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbl.setConstraints(c, gbc);
        cont.add(c);
    }

    /**
     * Returns the same panel for every cell and only remembers the value's colour. paint then sets
     * that colour as the background, so each item appears as a swatch. A value that is not a Color
     * keeps the previous colour.
     */
    public class ColorComboboxRenderer extends JPanel implements ListCellRenderer {

        private Color currentColor = Color.BLACK;
        private JLabel caption;

        public ColorComboboxRenderer() {
            this.setMinimumSize(new Dimension(50, 25));
            add(caption = new JLabel(" "));
        }

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if (value instanceof Color) currentColor = (Color) value;
            return this;
        }

        @Override
        public void paint(Graphics g) {
            setBackground(currentColor);
            super.paint(g);
        }
    }
}
