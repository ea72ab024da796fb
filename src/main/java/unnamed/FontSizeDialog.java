/*
 * Lets the user pick a general font size from 5 to 60 and stores it through the shared SwingHelper
 * settings. The constructor fills a combo box, preselects the current size, sizes the two buttons
 * to match and lays everything out in a grid. actionPerformed handles both buttons: OK saves a
 * changed size and shows a notice that it applies after restart, while Cancel only hides the
 * dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Font Size
 */

public final class FontSizeDialog extends app.ui.EscapeDialog implements ActionListener {

    private app.ui.ActionButton okButton;
    private app.ui.ActionButton cancelButton;

    private app.ui.ComboBox sizeCombo;
    /**
     * The size as it was when the dialog opened, kept as text so that OK can skip saving when
     * nothing changed.
     */
    private String initialSize;

    private app.ui.SwingHelper settings = app.ui.SwingHelper.instance;

    public FontSizeDialog() {
        super(BibleSession.mainFrame, app.ui.SwingHelper.instance.translate("Commonly used font size"), true);
        final Container contentPane = getContentPane();

        final int generalFontSize = settings.getGeneralFontSize();
        // Concatenating with "" turns the int into its decimal text, for example 12 becomes "12",
        // which matches the combo entries compared in actionPerformed.
        initialSize = "" + generalFontSize;
        // Entries step by 1 up to 30, then by 2 up to 60.
        final String[] sizes = new String[]{
            "5", "6", "7", "8", "9",
            "10", "11", "12", "13", "14",
            "15", "16", "17", "18", "19",
            "20", "21", "22", "23", "24",
            "25", "26", "27", "28", "29",
            "30", "32", "34", "36", "38",
            "40", "42", "44", "46", "48",
            "50", "52", "54", "56", "58",
            "60",};
        sizeCombo = new app.ui.ComboBox(sizes);
        sizeCombo.setSelectedItem(settings.getGeneralFontSizeText());
        try {
            // Six "A"s set the combo width from that text instead of from its widest entry. If the
            // method is not available, the error is logged and construction goes on with default
            // sizing.
            sizeCombo.setPrototypeDisplayValue(app.ui.SwingHelper.repeat("A", 6));
        } catch (NoSuchMethodError e) {
            app.ui.SwingHelper.logException(e);
        }

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
        okButton = new app.ui.ActionButton(settings.translate("Ok"), app.ui.SwingHelper.okIcon());
        buttonPanel.add(okButton);
        cancelButton = new app.ui.ActionButton(settings.translate("Cancel"), app.ui.SwingHelper.cancelIcon());
        buttonPanel.add(cancelButton);

        // Both buttons get the wider of the two preferred widths and OK's height. For example,
        // widths of 80 and 95 give both buttons 95.
        int width = okButton.getPreferredSize().width;
        if (width < cancelButton.getPreferredSize().width) {
            width = cancelButton.getPreferredSize().width;
        }
        final Dimension samSize = new Dimension(width, okButton.getPreferredSize().height);
        okButton.setPreferredSize(samSize);
        okButton.setMaximumSize(samSize);
        okButton.setMinimumSize(samSize);
        cancelButton.setPreferredSize(samSize);
        cancelButton.setMaximumSize(samSize);
        cancelButton.setMinimumSize(samSize);

        final GridBagConstraints c = new GridBagConstraints();

        final JPanel settingsPanel = new JPanel(new GridBagLayout());

        // Row 1 puts the label in column 0 and the combo in column 1. Only the combo gets weight
        // and horizontal fill, so it takes up any extra width.
        app.ui.SwingHelper.resetConstraints(c);
        c.gridy = 1;
        c.gridx = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.insets = new Insets(15, 15, 0, 0);
        settingsPanel.add(new JLabel(settings.translate("Commonly used font size:")), c);

        c.gridy = 1;
        c.gridx = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.insets = new Insets(15, 5, 0, 15);
        c.fill = GridBagConstraints.HORIZONTAL;
        settingsPanel.add(sizeCombo, c);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        // Row 10 places the buttons below the size row, and REMAINDER spans them across both
        // columns.
        c.gridy = 10;
        c.gridx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(15, 20, 5, 20);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        settingsPanel.add(buttonPanel, c);

        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        contentPane.add(BorderLayout.CENTER, settingsPanel);

        // pack sizes the dialog before positioning. setLocationRelativeTo runs after centerWindow,
        // so it decides the final position relative to the main frame.
        pack();
        app.ui.SwingHelper.centerWindow(this);
        setLocationRelativeTo(BibleSession.mainFrame);
    }

    public final void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == okButton) {
                final String size = (String) sizeCombo.getSelectedItem();
                // A null, empty or unchanged selection saves nothing and shows no notice, but the
                // dialog still closes.
                if (size != null && !"".equals(size) && !size.equals(initialSize)) {
                    app.ui.SwingHelper.parseInt(size);
                    app.ui.SwingHelper.instance.setGeneralFontSize(size);
                    app.ui.SwingHelper.instance.showMessage("", (Object) settings.translate("The property will be changed only after restarting the application."));
                }
                setVisible(false);
            }
            if (event.getSource() == cancelButton) {
                setVisible(false);
            }

        } catch (Exception e) {
            // Any exception is reported through the settings helper. If it is thrown before
            // setVisible(false), the dialog stays open.
            settings.showException((Throwable) e);
        }
    }
}
