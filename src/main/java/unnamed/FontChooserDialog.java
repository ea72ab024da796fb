/*
 * Modal dialog for picking a font family, style, size and color, shown over the application frame.
 * Each of the three lists mirrors its selection into a text field above it. The getters read those
 * fields (the style getter reads the list index), and every list change re-renders the sample
 * label through the cached-font lookup. Pick opens a color chooser and stores a non-null choice.
 * Ok sets confirmed and hides the dialog. Because the dialog is modal, display returns only after
 * it is hidden, and the caller then reads the results.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.ui.ActionButton;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;
import app.ui.TextInput;

public final class FontChooserDialog extends EscapeDialog
implements ActionListener, ListSelectionListener {

    private Container contentPane;
    private SwingHelper swingHelper;
    /**
     * One constraints object is shared by every panel built in the constructor. Each section
     * resets it first so values such as fill, anchor and gridwidth from the previous panel do not
     * carry over.
     */
    private GridBagConstraints gb = new GridBagConstraints();
    private ActionButton okButton, cancelButton, pickButton;
    private TextInput fontNameField, styleField, sizeField;
    private JList fontList, styleList, sizeList;
    private DefaultListModel fontModel, styleModel, sizeModel;
    private JScrollPane fontScroll, styleScroll, sizeScroll;
    private JLabel colorSwatch;
    private JLabel sampleLabel;
    /**
     * Only the Ok button sets this. Cancel leaves it false.
     */
    private boolean confirmed = false;
    /**
     * Starts as the color passed in, which may be null. It is replaced only when the color chooser
     * returns a non-null color.
     */
    private Color color;

    /**
     * Returns a sample text starting with Hebrew letters.
     */
    public static String sampleTextScriptOne() {
        // Both sample methods return their script prefix followed by the same Latin letters and
        // digits used as the default sample.
        StringBuilder returnValue;
        returnValue = new StringBuilder();

        String wholeSampleText;
        String scriptOneSampleText;
        scriptOneSampleText = "\u05d0\u05b2\u05d0\u05b3\u05d1\u05d2\u05d3 ";
        wholeSampleText = returnValue.append(scriptOneSampleText).append("ABCDabcd0123").toString();
        return wholeSampleText;
    }

    /**
     * Returns a sample text starting with Greek letters.
     */
    public static String sampleTextScriptTwo() {
        StringBuilder returnValue;
        returnValue = new StringBuilder();

        String wholeSampleText;
        String scriptTwoSampleText;
        scriptTwoSampleText = "\u03b1\u03b1\u03b2\u03b3\u03b4 ";
        wholeSampleText = returnValue.append(scriptTwoSampleText).append("ABCDabcd0123").toString();
        return wholeSampleText;
    }

    /**
     * Builds the modal dialog; a null font keeps the first entries selected.
     */
    public FontChooserDialog(Font font, Color initialColor, String sampleText) {

        // The third argument makes the dialog modal. The owner is the frame that contains the
        // application component.
        super(JOptionPane.getFrameForComponent(SwingHelper.instance.app), SwingHelper.instance.translate("Font"), true);

        color = initialColor;
        contentPane = getContentPane();
        swingHelper = SwingHelper.instance;
        swingHelper.getGeneralFontSize();

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
        okButton = new ActionButton(swingHelper.translate("Ok"), SwingHelper.okIcon());
        buttonPanel.add(okButton);
        cancelButton = new ActionButton(swingHelper.translate("Cancel"), SwingHelper.cancelIcon());
        buttonPanel.add(cancelButton);
        // Ok and Cancel are pinned to the wider of the two preferred widths and to Ok's height.
        // Example: 80 and 95 pixels wide give both buttons 95.
        int appWidth = okButton.getPreferredSize().width;
        if (appWidth < cancelButton.getPreferredSize().width) {
            appWidth = cancelButton.getPreferredSize().width;
        }
        Dimension dimensions = new Dimension(appWidth, okButton.getPreferredSize().height);
        okButton.setPreferredSize(dimensions);
        okButton.setMaximumSize(dimensions);
        okButton.setMinimumSize(dimensions);
        cancelButton.setPreferredSize(dimensions);
        cancelButton.setMaximumSize(dimensions);
        cancelButton.setMinimumSize(dimensions);
        // The name and style fields are read-only and are changed only through their lists. The
        // size field stays editable, and getFontSize reads this field rather than the list.
        fontNameField = new TextInput(10, (byte) 0);
        fontNameField.setEditable(false);
        styleField = new TextInput(10, (byte) 0);
        styleField.setEditable(false);
        sizeField = new TextInput(4, (byte) 0);
        String[] fontFamilies = SwingHelper.getFontFamilies();
        // Sizes run 5 to 30 in steps of 1, then 32 to 60 in steps of 2.
        String[] sizes = {"5","6","7","8","9","10","11","12","13","14","15",
            "16","17","18","19","20","21","22","23","24","25",
            "26","27","28","29","30","32","34","36","38","40",
            "42","44","46","48","50","52","54","56","58","60"};
        // Entry order must match the index mapping in getStyle and in the font-style block below:
        // 0 plain, 1 bold, 2 italic, 3 bold and italic.
        String[] styles = {swingHelper.translate("Normal"), swingHelper.translate("Bold"),
            swingHelper.translate("Italic"), swingHelper.translate("Bold and italic")};
        fontModel = new DefaultListModel();
        fontList = new JList(fontModel);
        fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontList.setVisibleRowCount(5);
        fontScroll = new JScrollPane(fontList);
        for (int i=0; i<fontFamilies.length; i++) {
            fontModel.addElement(fontFamilies[i]);
        }
        // The first entry is selected as a fallback. If the font is null, or its family is not in
        // the list, setSelectedValue finds no match and this selection stays.
        if (fontModel.getSize() > 0) {
            fontList.setSelectedIndex(0);
        }
        // The true argument scrolls the list so the matched family is visible.
        if (font != null) {
            fontList.setSelectedValue(font.getFamily(), true);
        }
        // The listener is added only after the initial selection, so the setup changes do not fire
        // updates. The text fields are filled explicitly after all three lists are built.
        fontList.addListSelectionListener(this);
        // Min, max and preferred sizes are pinned to the current preferred size so the GridBag
        // layout neither shrinks nor stretches the list.
        dimensions = new Dimension(fontScroll.getPreferredSize().width, fontScroll.getPreferredSize().height);
        fontScroll.setPreferredSize(dimensions);
        fontScroll.setMaximumSize(dimensions);
        fontScroll.setMinimumSize(dimensions);
        styleModel = new DefaultListModel();
        styleList = new JList(styleModel);
        styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        styleList.setVisibleRowCount(5);
        styleScroll = new JScrollPane(styleList);
        for (int i=0; i<styles.length; i++) {
            styleModel.addElement(styles[i]);
        }
        if (styleModel.getSize() > 0) {
            styleList.setSelectedIndex(0);
        }
        if (font != null) {
            // The four branches cover the four style combinations and select the matching row of
            // the styles array.
            int style = font.getStyle();
            if (style == Font.PLAIN) {
                styleList.setSelectedIndex(0);
            }
            else if (style == Font.BOLD) {
                styleList.setSelectedIndex(1);
            }
            else if (style == Font.ITALIC) {
                styleList.setSelectedIndex(2);
            }
            else if (style == (Font.BOLD | Font.ITALIC)) {
                styleList.setSelectedIndex(3);
            }
        }
        styleList.addListSelectionListener(this);
        dimensions = new Dimension(styleScroll.getPreferredSize().width, styleScroll.getPreferredSize().height);
        styleScroll.setPreferredSize(dimensions);
        styleScroll.setMaximumSize(dimensions);
        styleScroll.setMinimumSize(dimensions);
        sizeModel = new DefaultListModel();
        sizeList = new JList(sizeModel);
        sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sizeList.setVisibleRowCount(5);
        sizeScroll = new JScrollPane(sizeList);
        for (int i=0; i<sizes.length; i++) {
            sizeModel.addElement(sizes[i]);
        }
        if (sizeModel.getSize() > 0) {
            sizeList.setSelectedIndex(0);
        }
        if (font != null) {
                // The size is matched as a string. A size missing from the list, such as 31,
                // leaves "5" selected in the list.
                sizeList.setSelectedValue(""+font.getSize(), true);
        }
        sizeList.addListSelectionListener(this);
        dimensions = new Dimension(sizeScroll.getPreferredSize().width, sizeScroll.getPreferredSize().height);
        sizeScroll.setPreferredSize(dimensions);
        sizeScroll.setMaximumSize(dimensions);
        sizeScroll.setMinimumSize(dimensions);
        // Copies the current selections into the three text fields. This is needed because the
        // listeners were not attached while the selections were set.
        updateFontName();
        updateStyleField();
        updateSizeField();
        if (font != null) {
            // Writes the font's real size over the list-derived text, so a size missing from the
            // list, such as 31, is kept and returned by getFontSize.
            sizeField.setText(font.getSize()+"");
        }

        // Each of the three columns stacks a label, a text field and a list. Only the list row has
        // weighty 1, so extra height goes to the list.
        JPanel fontFamilyPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(gb);
        gb.weightx = 1;
        gb.insets = new Insets(3, 0, 1, 0);
        gb.gridy = 0;
        gb.gridx = 0;
        gb.weighty = 0;
        fontFamilyPanel.add(new JLabel(swingHelper.translate("Font name")+":"), gb);
        gb.gridy = 1;
        gb.gridx = 0;
        gb.weighty = 0;
        gb.fill = gb.HORIZONTAL;
        fontFamilyPanel.add(fontNameField, gb);
        gb.fill = gb.NONE;
        gb.gridy = 2;
        gb.gridx = 0;
        gb.weighty = 1;
        gb.fill = gb.HORIZONTAL;
        fontFamilyPanel.add(fontScroll, gb);
        gb.fill = gb.NONE;

        JPanel fontStylePanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(gb);
        gb.weightx = 1;
        gb.insets = new Insets(3, 0, 1, 0);
        gb.gridy = 0;
        gb.gridx = 0;
        gb.weighty = 0;
        fontStylePanel.add(new JLabel(swingHelper.translate("Style")+":"), gb);
        gb.gridy = 1;
        gb.gridx = 0;
        gb.weighty = 0;
        gb.fill = gb.HORIZONTAL;
        fontStylePanel.add(styleField, gb);
        gb.fill = gb.NONE;
        gb.gridy = 2;
        gb.gridx = 0;
        gb.weighty = 1;
        gb.fill = gb.HORIZONTAL;
        fontStylePanel.add(styleScroll, gb);
        gb.fill = gb.NONE;

        JPanel fontSizePanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(gb);
        gb.weightx = 1;
        gb.insets = new Insets(3, 0, 1, 0);
        gb.gridy = 0;
        gb.gridx = 0;
        gb.weighty = 0;
        fontSizePanel.add(new JLabel(swingHelper.translate("Size")+":"), gb);
        gb.gridy = 1;
        gb.gridx = 0;
        gb.weighty = 0;
        gb.fill = gb.HORIZONTAL;
        fontSizePanel.add(sizeField, gb);
        gb.fill = gb.NONE;
        gb.gridy = 2;
        gb.gridx = 0;
        gb.weighty = 1;
        gb.fill = gb.HORIZONTAL;
        fontSizePanel.add(sizeScroll, gb);
        gb.fill = gb.NONE;

        // The spaces give the swatch its width. Making it opaque lets the chosen color show as its
        // background.
        colorSwatch = new JLabel("              ");
        colorSwatch.setOpaque(true);
        colorSwatch.setBorder(new EtchedBorder());
        pickButton = new ActionButton(swingHelper.translate("Pick"), SwingHelper.okIcon());
        pickButton.addActionListener(this);
        JPanel colorPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(gb);
        gb.weightx = 1;
        gb.gridy = 0;
        gb.gridx = 0;
        gb.weighty = 0;
        gb.insets = new Insets(3, 3, 3, 3);
        gb.fill = gb.BOTH;
        colorPanel.add(colorSwatch, gb);
        gb.gridy = 0;
        gb.gridx = 1;
        gb.weighty = 0;
        gb.insets = new Insets(3, 3, 3, 3);
        gb.fill = gb.NONE;
        colorPanel.add(pickButton, gb);
        TitledBorder colorBorder = new TitledBorder(swingHelper.translate("Color"));
        colorPanel.setBorder(BorderFactory.createCompoundBorder(colorBorder, colorPanel.getBorder()));
        dimensions = new Dimension(colorPanel.getPreferredSize().width, colorPanel.getPreferredSize().height);
        colorPanel.setPreferredSize(dimensions);
        colorPanel.setMaximumSize(dimensions);
        colorPanel.setMinimumSize(dimensions);

        // With no sample text given, the preview shows Latin letters and digits.
        if (sampleText == null) {
            sampleText = "ABCDabcd0123";
        }
        sampleLabel = new JLabel(sampleText);
        JPanel samplePanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(gb);
        gb.weightx = 1;
        gb.gridy = 0;
        gb.gridx = 0;
        gb.weighty = 1;
        gb.fill = gb.BOTH;
        gb.insets = new Insets(3, 10, 3, 10);
        samplePanel.add(sampleLabel, gb);
        TitledBorder sampleBorder = new TitledBorder(swingHelper.translate("Sample"));
        samplePanel.setBorder(BorderFactory.createCompoundBorder(sampleBorder, samplePanel.getBorder()));
        // The sample panel is fixed at 70 pixels high, with its width from its preferred size.
        dimensions = new Dimension(samplePanel.getPreferredSize().width, 70);
        samplePanel.setPreferredSize(dimensions);
        samplePanel.setMaximumSize(dimensions);
        samplePanel.setMinimumSize(dimensions);

        // Grid: row 0 holds the name, style and size columns; row 1 the color panel across three
        // columns; row 2 the sample; row 10 the buttons. The empty rows between 2 and 10 take no
        // space, so 10 only places the buttons last.
        JPanel upperPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(gb);
        gb.weighty = 0.5;
        gb.weightx = 0.5;
        gb.anchor = gb.EAST;
        gb.gridy = 0;
        gb.gridx = 0;
        gb.weighty = 1;
        gb.insets = new Insets(15, 10, 3, 3);
        gb.fill = gb.HORIZONTAL;
        upperPanel.add(fontFamilyPanel, gb);
        gb.fill = gb.NONE;
        gb.gridy = 0;
        gb.gridx = 1;
        gb.weighty = 1;
        gb.insets = new Insets(15, 3, 3, 3);
        gb.fill = gb.HORIZONTAL;
        upperPanel.add(fontStylePanel, gb);
        gb.fill = gb.NONE;
        gb.gridy = 0;
        gb.gridx = 2;
        gb.weighty = 1;
        gb.insets = new Insets(15, 3, 3, 10);
        gb.fill = gb.HORIZONTAL;
        upperPanel.add(fontSizePanel, gb);
        gb.fill = gb.NONE;
        gb.gridy = 1;
        gb.gridx = 0;
        gb.weighty = 0;
        gb.gridwidth = 3;
        gb.insets = new Insets(3, 10, 3, 10);
        gb.anchor = gb.WEST;
        gb.fill = gb.VERTICAL;
        upperPanel.add(colorPanel, gb);
        gb.fill = gb.NONE;
        gb.gridwidth = 1;
        gb.gridy = 2;
        gb.gridx = 0;
        gb.weighty = 1;
        gb.gridwidth = 3;
        gb.insets = new Insets(3, 10, 3, 10);
        gb.fill = gb.BOTH;
        upperPanel.add(samplePanel, gb);
        gb.fill = gb.NONE;

        gb.gridwidth = 1;
        gb.gridy = 10;
        gb.gridx = 0;
        gb.weighty = 0;
        gb.anchor = gb.CENTER;
        gb.insets = new Insets(15, 20, 10, 20);
        gb.gridwidth = gb.REMAINDER;
        gb.fill = gb.HORIZONTAL;
        upperPanel.add(buttonPanel, gb);
        gb.fill = gb.NONE;
        gb.gridwidth = 1;
        gb.anchor = gb.WEST;

        contentPane.add(BorderLayout.CENTER, upperPanel);
        // The preview is drawn once after every field holds its initial value. The Ok and Cancel
        // listeners are attached after that.
        updatePreview();
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Enter in the dialog activates Ok.
        getRootPane().setDefaultButton(okButton);

        validate();
        // The dialog is packed to its pinned sizes and centered here. display later positions it
        // relative to the application window.
        pack();
        SwingHelper.centerWindow(this);
    }

    /**
     * Shows the dialog over the application window.
     */
    public final void display() {
        setLocationRelativeTo(SwingHelper.instance.app);
        // On this modal dialog the call blocks until Ok or Cancel hides it, so the caller's next
        // line can read the results.
        setVisible(true);
    }

    private void updateFontName() {
        // With an empty font list there is no selection, and the value here is null.
        String fontName = (String)fontList.getSelectedValue();
        fontNameField.setText(fontName);
    }

    private void updateStyleField() {
        String style = (String)styleList.getSelectedValue();
        styleField.setText(style);
    }

    private void updateSizeField() {
        String size = (String)sizeList.getSelectedValue();
        sizeField.setText(size);
    }

    /**
     * The name comes from the read-only field, which mirrors the family list selection.
     */
    public final String getFontName() {
        String name = fontNameField.getText();
        return name;
    }

    /**
     * Maps the selected style entry to a Font style constant.
     */
    public final int getStyle() {
        // Any index other than 0, 1 or 2, including -1 when nothing is selected, maps to BOLD |
        // ITALIC.
        int index = styleList.getSelectedIndex();
        if (index == 0) {
            return Font.PLAIN;
        }
        else if (index == 1) {
            return Font.BOLD;
        }
        else if (index == 2) {
            return Font.ITALIC;
        }
        else {
            return Font.BOLD | Font.ITALIC;
        }
    }

    public final int getFontSize() {
        String size = sizeField.getText();
        // Reads the typed text, so a size entered by hand replaces the list choice. The preview is
        // refreshed only on list changes and color picks.
        int fontSize = SwingHelper.parseInt(size);
        return fontSize;
    }

    public final Color getSelectedColor() {
        return color;
    }

    /**
     * Returns whether the dialog was closed with the Ok button.
     */
    public final boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Applies the chosen font to the sample and the chosen color to the swatch.
     */
    private void updatePreview() {
        // Rebuilds the sample font from the current name field, style index and size field.
        Font font = swingHelper.getCachedFont(getFontName(), getStyle(), getFontSize());
        sampleLabel.setFont(font);
        // A null color leaves the swatch at its default background.
        if (color != null) {
            colorSwatch.setBackground(color);
        }
    }

    public final void valueChanged(ListSelectionEvent e) {
        if (e.getSource() == fontList) {
            // Intermediate events while the selection is still adjusting, such as during a drag,
            // are skipped, so each list updates its field and the preview once the selection
            // settles.
            if (!e.getValueIsAdjusting()) {
                int selectedIndex = fontList.getSelectedIndex();
                fontList.ensureIndexIsVisible(selectedIndex);
                updateFontName();
                updatePreview();
            }
        }
        else if (e.getSource() == styleList) {
            if (!e.getValueIsAdjusting()) {
                int selectedIndex = styleList.getSelectedIndex();
                styleList.ensureIndexIsVisible(selectedIndex);
                updateStyleField();
                updatePreview();
            }
        }
        else if (e.getSource() == sizeList) {
            if (!e.getValueIsAdjusting()) {
                int selectedIndex = sizeList.getSelectedIndex();
                sizeList.ensureIndexIsVisible(selectedIndex);
                updateSizeField();
                updatePreview();
            }
        }
    }

    /**
     * Invoked when an action occurs.
     */
    public final void actionPerformed(ActionEvent e) {
        // Any exception, for instance from the color chooser, is reported through
        // swingHelper.showException instead of reaching the event thread.
        try {
            if (e.getSource() == okButton) {
                confirmed = true;
                // Hiding the dialog ends the modal wait inside display.
                setVisible(false);
            }
            else if (e.getSource() == cancelButton) {
                setVisible(false);
            }
            else if (e.getSource() == pickButton) {
                // showDialog returns null when the chooser is cancelled, so the color and preview
                // stay as they were.
                Color newColor = JColorChooser.showDialog(this, swingHelper.translate("Color"), color);
                if (newColor != null) {
                    color = newColor;
                    updatePreview();
                }
            }
        }
        catch(Exception error) {
            swingHelper.showException(error);
        }
    }


}
