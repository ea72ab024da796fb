/*
 * Compares two Bible versions verse by verse over a chosen range of books and chapters, and lists
 * each verse whose texts differ as a row of an HTML table in the result pane, with an optional
 * third version shown beside them. The constructor builds the controls and stacks the panels, and
 * actionPerformed handles the buttons and the range boxes; Compare starts a ComparisonWorker that
 * is given this frame. runComparison copies the filter settings into fields, writes each verse
 * through recording VerseWriters, turns the recorded runs into diff lines, and cuts and filters
 * their keys through splitting, truncation, applyTextFilters and crossed-tag removal before it
 * compares them. The volatile stopRequested flag set by Stop is read once per verse, and the
 * current reference and rowCount that the loop updates are read by showExecutionTime.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

import app.ui.ActionButton;
import app.ui.BatchStyledDocument;
import javax.swing.JCheckBox;
import app.ui.ComboBox;
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.TextInput;

/**
 * The frame is the single listener for its three buttons and all six combo boxes, and
 * actionPerformed tells them apart by event source.
 */
public final class CompareFrame extends JFrame implements ActionListener {

    /**
     * Stop is enabled exactly when the other two buttons are disabled, because setControlsEnabled
     * passes the inverse flag to it.
     */
    private ActionButton compareButton,stopButton,cancelButton;
    /**
     * Main frame whose showText is called before every writeVerse, and whose default style,
     * verse-number style and Strong/morphology toggles set up the verse writers.
     */
    private MainFrame workspace;
    /**
     * SwingHelper singleton used for translated labels, cached fonts, messages and exception
     * display.
     */
    SwingHelper strings;
    /**
     * Session singleton that supplies version names, book names, chapter counts and version lookup
     * by name.
     */
    private BibleSession bibleData;
    /**
     * book1Box is the version being compared and book2Box the version it is compared with; infoBox
     * adds a third column that is only shown and never diffed, and its first entry is "(None)".
     */
    private ComboBox book1Box,book2Box,infoBox;
    /**
     * Start and end of the range; the book boxes hold Integer keys 1 to 66, and each chapter box
     * is refilled with 1..n whenever its book changes.
     */
    private ComboBox startBookBox,startChapterBox,endBookBox,endChapterBox;
    /**
     * Starts with a BatchStyledDocument, but runComparison replaces the kit and document with an
     * HTML document on every run.
     */
    private HighlightTextPane resultPane;
    /**
     * Filter inputs; their text is read only at the start of runComparison, so edits during a run
     * have no effect until the next run.
     */
    private TextInput ignoredCharsField,ignoredWordsField,ignoredStartWordsField,
        splitCharsField,untilCharsField;
    /**
     * Option boxes copied into the boolean fields below when a run starts.
     */
    private JCheckBox caseSensitiveBox,withoutDelimitersBox,withoutHebrewBox,withoutGreekBox,
        withoutAccentsBox,ignoreCrossTagsBox;
    /**
     * Character tables loaded once in the constructor; applyTextFilters uses the Greek and Hebrew
     * ones to strip marks from diff keys.
     */
    private Transliterator greekAccentRemover=new Transliterator(),
        hebrewVowelRemover=new Transliterator(),
        normalizer=new Transliterator();
    /**
     * Status bar labels, rewritten by showExecutionTime.
     */
    private JLabel verseLabel,rowCountLabel,timeLabel;
    /**
     * One constraints object reused for every panel; each panel starts with resetConstraints, and
     * fill and gridwidth are set back after each add so they do not carry over to the next
     * component.
     */
    private GridBagConstraints layoutConstraints;
    /**
     * Set by the Stop button and read once per verse in runComparison; volatile so that a write
     * made on the event thread is seen by the loop even when that loop runs on another thread.
     */
    volatile boolean stopRequested;

    // Comparison parameters
    private int currentBook,currentChapter,currentVerse,rowCount=0;
    /**
     * Copies of the field texts, lowercased when the comparison is case-insensitive so that they
     * match the lowercased keys.
     */
    private String ignoredCharsText,ignoredWordsText,ignoredStartWordsText,splitCharsText,
        untilCharsText;
    /**
     * The semicolon-separated word fields split into lists, rebuilt on every run.
     */
    private ObjectStack ignoredWordList,ignoredStartWordList;
    /**
     * Snapshots of the option boxes, read by the per-verse steps and by applyTextFilters.
     */
    private boolean caseSensitive,withoutDelimiters,withoutHebrew,withoutGreek,withoutAccents,
        ignoreCrossTags;

    /**
     * Builds every control, fills the version and book lists, sets the range to cover the first
     * selected version, and lays out version, range, filter, option, result, button and status
     * rows in one GridBagLayout before sizing the window against the main frame.
     */
    public CompareFrame(MainFrame ws, boolean batchCompare) {
        super(SwingHelper.instance.translate("Compare"));
        Container c=getContentPane();

        // The tables are loaded before any comparison can use them.
        greekAccentRemover.loadGreekPolytonic();
        hebrewVowelRemover.loadPresentationForms(true);
        normalizer.loadHebrewLettersAndPoints();
        workspace=ws;
        strings=SwingHelper.instance;
        bibleData=BibleSession.instance;
        // Status labels use one point less than the general font size but never less than 8: size
        // 12 gives 11, size 7 gives 8.
        int fontSize=strings.getGeneralFontSize();

        // Status labels
        verseLabel=new JLabel(" "); 
        verseLabel.setFont(strings.getCachedFont("SansSerif",Font.PLAIN,
            Math.max(fontSize-1,8)));
        rowCountLabel=new JLabel(" "); 
        rowCountLabel.setFont(strings.getCachedFont("SansSerif",Font.PLAIN,
            Math.max(fontSize-1,8)));
        timeLabel=new JLabel(" "); 
        timeLabel.setFont(strings.getCachedFont("SansSerif",Font.PLAIN,
            Math.max(fontSize-1,8)));
        // Each label keeps its own border inside a new lowered bevel; a fresh bevel is created for
        // each label.
        Border b;
        b=BorderFactory.createLoweredBevelBorder(); 
        verseLabel.setBorder(BorderFactory.createCompoundBorder(b,verseLabel.getBorder()));
        b=BorderFactory.createLoweredBevelBorder(); 
        rowCountLabel.setBorder(BorderFactory.createCompoundBorder(b,rowCountLabel.getBorder()));
        b=BorderFactory.createLoweredBevelBorder(); 
        timeLabel.setBorder(BorderFactory.createCompoundBorder(b,timeLabel.getBorder()));
        // Each size is measured while the label still shows a single space, and preferred, minimum
        // and maximum are all pinned to it so that later text does not change the size the label
        // asks for.
        Dimension d;
        d=new Dimension(verseLabel.getPreferredSize().width,verseLabel.getPreferredSize().height); 
        verseLabel.setPreferredSize(d); verseLabel.setMinimumSize(d); 
        verseLabel.setMaximumSize(d);
        d=new Dimension(rowCountLabel.getPreferredSize().width,rowCountLabel.getPreferredSize().height); 
        rowCountLabel.setPreferredSize(d); rowCountLabel.setMinimumSize(d); 
        rowCountLabel.setMaximumSize(d);
        d=new Dimension(timeLabel.getPreferredSize().width,timeLabel.getPreferredSize().height); 
        timeLabel.setPreferredSize(d); timeLabel.setMinimumSize(d); 
        timeLabel.setMaximumSize(d);

        // Buttons
        compareButton=new ActionButton(strings.translate("Compare"),SwingHelper.okIcon());
        stopButton=new ActionButton(strings.translate("Stop"),SwingHelper.stopIcon());
        // Stop stays disabled until a comparison disables the other controls.
        stopButton.setEnabled(false);
        cancelButton=new ActionButton(strings.translate("Cancel"),SwingHelper.cancelIcon());
        // All three buttons get the widest preferred width and the Compare button's height: widths
        // 90, 70 and 85 give 90 for each.
        int w=compareButton.getPreferredSize().width;
        if(w<stopButton.getPreferredSize().width) w=stopButton.getPreferredSize().width;
        if(w<cancelButton.getPreferredSize().width) w=cancelButton.getPreferredSize().width;
        d=new Dimension(w,compareButton.getPreferredSize().height);
        compareButton.setPreferredSize(d); compareButton.setMaximumSize(d); 
        compareButton.setMinimumSize(d);
        stopButton.setPreferredSize(d); stopButton.setMaximumSize(d); 
        stopButton.setMinimumSize(d); 
        cancelButton.setPreferredSize(d); cancelButton.setMaximumSize(d); 
        cancelButton.setMinimumSize(d);
        compareButton.addActionListener(this);
        stopButton.addActionListener(this);
        cancelButton.addActionListener(this);
        // Centred row with 20 pixels between buttons and 5 above and below.
        JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,20,5));
        buttonPanel.add(compareButton);
        buttonPanel.add(stopButton);
        buttonPanel.add(cancelButton);

        // Input fields
        ignoredCharsField=new TextInput(15,(byte)0);
        ignoredWordsField=new TextInput(15,(byte)0);
        ignoredStartWordsField=new TextInput(15,(byte)0);
        splitCharsField=new TextInput(15,(byte)0);
        untilCharsField=new TextInput(15,(byte)0);
        // Case-sensitive comparison is on by default; every other option starts off.
        caseSensitiveBox=new JCheckBox(strings.translate("Case sensitive"));
        caseSensitiveBox.setSelected(true);
        withoutDelimitersBox=new JCheckBox(strings.translate("Without delimiters"));
        withoutDelimitersBox.setSelected(false);
        withoutHebrewBox=new JCheckBox(strings.translate("Without Hebrew vowels and accents")+" (Unicode)");
        withoutHebrewBox.setSelected(false);
        withoutGreekBox=new JCheckBox(strings.translate("Without Greek accents")+" (Unicode)");
        withoutGreekBox.setSelected(false);
        withoutAccentsBox=new JCheckBox(strings.translate("Without accents")+" (Unicode)");
        withoutAccentsBox.setSelected(false);
        ignoreCrossTagsBox=new JCheckBox(strings.translate("Ignore cross paired tags"));
        ignoreCrossTagsBox.setSelected(false);

        // Versions used in comparison
        book1Box=new ComboBox(); book2Box=new ComboBox(); infoBox=new ComboBox();
        // Only infoBox starts with a "(None)" entry, so the third column is optional while both
        // compared versions must be chosen from the list.
        infoBox.addItem("","("+strings.translate("None")+")");
        // All three lists receive the names in the same order as bibleData.bibleNames.
        for(int i=0; i<bibleData.bibleNames.size(); i++) {
            book1Box.addItem(bibleData.bibleNames.get(i));
            book2Box.addItem(bibleData.bibleNames.get(i));
            infoBox.addItem(bibleData.bibleNames.get(i));}
        // Choosing another first version resets the range through selectBookDefaults.
        book1Box.addActionListener(this); book2Box.addActionListener(this);
        infoBox.addActionListener(this);

        // Book and chapter selection
        startBookBox=new ComboBox(); endBookBox=new ComboBox();
        BibleSession bs; String name;
        // Each book is added with its Integer number as the item and the formatted name as its
        // label; the range code casts the selected item back to Integer.
        for(int i=1; i<=66; i++) {
            bs=BibleSession.instance; name=bs.getBookNameFormatted(i,true,true);
            startBookBox.addItem(Integer.valueOf(i),name); 
            endBookBox.addItem(Integer.valueOf(i),name);}
        startChapterBox=new ComboBox(); endChapterBox=new ComboBox();
        // The chapter boxes are filled for the initially selected books before selectBookDefaults
        // picks chapter values from them.
        refreshStartChapters(); refreshEndChapters();
        selectBookDefaults();

        // Pane for the comparison results
        resultPane=new HighlightTextPane(ws,null,new BatchStyledDocument(),true);
        resultPane.setEditable(false);
        // The preferred width is 100 pixels less than the main panel's width, with a height of
        // 200.
        resultPane.setPreferredSize(new Dimension(ws.mainPanel.getWidth()-100,200));
        JScrollPane scrollPane=new JScrollPane(resultPane);
        JScrollBar vScroll;
        vScroll=scrollPane.getVerticalScrollBar(); 
        // One scroll step moves 16 pixels.
        vScroll.setUnitIncrement(16);

        // panel with versions for comparison
        layoutConstraints=new GridBagConstraints();
        // Two rows: the two compared versions side by side, with the information version below,
        // labels right-aligned and boxes left-aligned.
        JPanel compareVersionPanel=new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(layoutConstraints);
        layoutConstraints.gridy=1; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareVersionPanel.add(new JLabel(strings.translate("Compare what:")),
            layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=1; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        compareVersionPanel.add(book1Box,layoutConstraints);
        layoutConstraints.gridy=1; layoutConstraints.gridx=2;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,25,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareVersionPanel.add(new JLabel(strings.translate("Compare with:")),layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=1; layoutConstraints.gridx=3;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,5);
        compareVersionPanel.add(book2Box,layoutConstraints);
        layoutConstraints.gridy=2; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareVersionPanel.add(new JLabel(strings.translate("Information:")),
            layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=2; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        compareVersionPanel.add(infoBox,layoutConstraints);
        
        // panel containing book and chapter selection
        JPanel compareBookPanel=new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(layoutConstraints);
        layoutConstraints.gridy=1; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareBookPanel.add(new JLabel(strings.translate("Book:")),layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=1; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareBookPanel.add(startBookBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridy=1; layoutConstraints.gridx=2;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareBookPanel.add(new JLabel(strings.translate("Chapter:")),layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=1; layoutConstraints.gridx=3;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareBookPanel.add(startChapterBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridy=1; layoutConstraints.gridx=4;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareBookPanel.add(new JLabel("  -  "),layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=1; layoutConstraints.gridx=6;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareBookPanel.add(new JLabel(strings.translate("Book:")),layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=1; layoutConstraints.gridx=7;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareBookPanel.add(endBookBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridy=1; layoutConstraints.gridx=8;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareBookPanel.add(new JLabel(strings.translate("Chapter:")),layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=1; layoutConstraints.gridx=9;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareBookPanel.add(endChapterBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        // panel containing text filter fields
        JPanel compareFilterPanel=new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(layoutConstraints);
        
        layoutConstraints.gridy=1; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(5,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareFilterPanel.add(new JLabel(strings.translate("Without these starting words:")+
            " (" + strings.translate("Separated with semicolon") + ")"),layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=1; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(5,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareFilterPanel.add(ignoredStartWordsField,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        layoutConstraints.gridy=2; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(1,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareFilterPanel.add(new JLabel(strings.translate("Without these words:")+
            " (" + strings.translate("Separated with semicolon") + ")"),layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=2; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(1,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareFilterPanel.add(ignoredWordsField,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        layoutConstraints.gridy=3; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(1,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareFilterPanel.add(new JLabel(strings.translate("Without these characters:")),
            layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=3; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(1,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareFilterPanel.add(ignoredCharsField,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        layoutConstraints.gridy=4; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(1,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        compareFilterPanel.add(new JLabel(strings.translate("Split words at these characters:")),
            layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=4; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(1,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareFilterPanel.add(splitCharsField,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        layoutConstraints.gridy=5; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(1,5,0,0);
        layoutConstraints.anchor=GridBagConstraints.EAST;
        // The two literals are joined before translate, so the whole sentence is the lookup key.
        compareFilterPanel.add(new JLabel(strings.translate("Until the first" + 
            (" occurrence of these characters:"))),layoutConstraints);
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=5; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(1,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareFilterPanel.add(untilCharsField,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        // panel containing options
        JPanel compareOptionPanel=new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(layoutConstraints);
        
        layoutConstraints.gridy=12; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(5,5,0,10);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareOptionPanel.add(caseSensitiveBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        layoutConstraints.gridy=13; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,10);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareOptionPanel.add(withoutDelimitersBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        layoutConstraints.gridy=14; layoutConstraints.gridx=0;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,10);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareOptionPanel.add(ignoreCrossTagsBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        layoutConstraints.gridy=12; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(5,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareOptionPanel.add(withoutHebrewBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        layoutConstraints.gridy=13; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareOptionPanel.add(withoutGreekBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        layoutConstraints.gridy=14; layoutConstraints.gridx=1;
        layoutConstraints.weightx=0.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,0,0);
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareOptionPanel.add(withoutAccentsBox,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        
        // Main panel
        JPanel compareMainPanel=new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(layoutConstraints);

        layoutConstraints.gridy=0; layoutConstraints.gridx=0;
        layoutConstraints.weightx=1.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(5,5,5,5);
        layoutConstraints.gridwidth=GridBagConstraints.REMAINDER;
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareMainPanel.add(compareVersionPanel,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridwidth=1;
        layoutConstraints.gridy=1; layoutConstraints.gridx=0;
        layoutConstraints.weightx=1.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(5,5,5,5);
        layoutConstraints.gridwidth=GridBagConstraints.REMAINDER;
        layoutConstraints.fill=GridBagConstraints.BOTH;
        compareMainPanel.add(compareBookPanel,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridwidth=1;
        layoutConstraints.gridy=2; layoutConstraints.gridx=0;
        layoutConstraints.weightx=1.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(5,5,5,5);
        layoutConstraints.gridwidth=GridBagConstraints.REMAINDER;
        layoutConstraints.fill=GridBagConstraints.BOTH;
        compareMainPanel.add(compareFilterPanel,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridwidth=1;
        layoutConstraints.gridy=3; layoutConstraints.gridx=0;
        layoutConstraints.weightx=1.0; layoutConstraints.weighty=0.0;
        layoutConstraints.insets=new Insets(0,5,5,5);
        layoutConstraints.gridwidth=GridBagConstraints.REMAINDER;
        layoutConstraints.fill=GridBagConstraints.BOTH;
        compareMainPanel.add(compareOptionPanel,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridwidth=1;
        layoutConstraints.gridy=5; layoutConstraints.gridx=0;
        layoutConstraints.weightx=1.0; layoutConstraints.weighty=1.0;
        layoutConstraints.insets=new Insets(10,5,0,5);
        layoutConstraints.gridwidth=GridBagConstraints.REMAINDER;
        layoutConstraints.fill=GridBagConstraints.BOTH;
        compareMainPanel.add(scrollPane,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridwidth=1;

        // The gap in row numbers before the buttons and the status row adds no space, since rows
        // with no components have no size.
        layoutConstraints.gridy=20; layoutConstraints.gridx=0;
        layoutConstraints.weighty=0.0;
        layoutConstraints.anchor=GridBagConstraints.CENTER;
        layoutConstraints.insets=new Insets(15,20,5,20);
        layoutConstraints.gridwidth=GridBagConstraints.REMAINDER;
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareMainPanel.add(buttonPanel,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridwidth=1;

        // status labels
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.gridy=23; layoutConstraints.gridx=0;
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.insets=new Insets(0,0,0,0);
        layoutConstraints.weighty=0.0; layoutConstraints.weightx=1.0;
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareMainPanel.add(verseLabel,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridy=23; layoutConstraints.gridx=1;
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.insets=new Insets(0,0,0,0);
        layoutConstraints.weighty=0.0; layoutConstraints.weightx=0.5;
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareMainPanel.add(rowCountLabel,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;
        layoutConstraints.gridy=23; layoutConstraints.gridx=2;
        layoutConstraints.anchor=GridBagConstraints.WEST;
        layoutConstraints.insets=new Insets(0,0,0,0);
        layoutConstraints.weighty=0.0; layoutConstraints.weightx=0.5;
        layoutConstraints.fill=GridBagConstraints.HORIZONTAL;
        compareMainPanel.add(timeLabel,layoutConstraints);
        layoutConstraints.fill=GridBagConstraints.NONE;

        c.add("Center",compareMainPanel);

        // Finish up
        ImageIcon icon=IconLibrary.getLogo32Icon();
        if(icon!=null) setIconImage(icon.getImage());
        validate();
        // pack sizes the window to its contents before fitWindowToComponent places it relative to
        // the main frame.
        pack();
        SwingHelper.fitWindowToComponent(this,BibleSession.mainFrame,true,false);
    }
    /**
     * Switches the frame between its editing state and its running state: every input and the
     * Compare and Cancel buttons get the flag, and Stop gets its inverse.
     */
    public final void setControlsEnabled(boolean enabled) {
        compareButton.setEnabled(enabled); 
        stopButton.setEnabled(!enabled); 
        cancelButton.setEnabled(enabled); 
        book1Box.setEnabled(enabled); 
        startBookBox.setEnabled(enabled); 
        startChapterBox.setEnabled(enabled); 
        book2Box.setEnabled(enabled); 
        endBookBox.setEnabled(enabled); 
        endChapterBox.setEnabled(enabled); 
        infoBox.setEnabled(enabled);
        ignoredCharsField.setEnabled(enabled);
        ignoredWordsField.setEnabled(enabled); 
        ignoredStartWordsField.setEnabled(enabled); 
        splitCharsField.setEnabled(enabled); 
        untilCharsField.setEnabled(enabled); 
        caseSensitiveBox.setEnabled(enabled); 
        withoutDelimitersBox.setEnabled(enabled); 
        withoutHebrewBox.setEnabled(enabled); 
        withoutGreekBox.setEnabled(enabled); 
        withoutAccentsBox.setEnabled(enabled); 
        ignoreCrossTagsBox.setEnabled(enabled);
    }
    /**
     * Refreshes the status bar with the elapsed time, each part padded by padNumber to width 2,
     * and the progress fields that runComparison updates.
     */
    public final void showExecutionTime(long hours, long minutes, long seconds) {
        timeLabel.setText(strings.translate("Exec.time")+": "+
            SwingHelper.padNumber(hours,2)+":"+
            SwingHelper.padNumber(minutes,2)+":"+
            SwingHelper.padNumber(seconds,2));
        String s="";
        // currentBook is 0 until the first verse is read, so the verse label stays blank until
        // then; the row count is likewise hidden while it is 0.
        if(currentBook!=0) s="  "+bibleData.formatReference(currentBook,currentChapter,currentVerse);
        verseLabel.setText(s);
        s="";
        if(rowCount!=0) s="  "+rowCount+" "+strings.translate(" row(s)");
        rowCountLabel.setText(s);
    }
    /**
     * Builds the comparison table for the chosen range; returns true in every shown path,
     * including when the first version lacks the start chapter, where a message replaces the
     * table.
     */
    public final boolean runComparison() 
    throws IOException, BadLocationException {
        HighlightTextPane tp=resultPane;
        SimpleAttributeSet attributes;
        // When infoBox shows "(None)" or a name that getBibleByName does not resolve, bn3 is null
        // and all third-column work is skipped.
        String name1=(String)book1Box.getSelectedItem(),
            name2=(String)book2Box.getSelectedItem(),
            name3=(String)infoBox.getSelectedItem();
        SwordBible bn1=bibleData.getBibleByName(name1),
            bn2=bibleData.getBibleByName(name2),
            bn3=bibleData.getBibleByName(name3);
        int startBook=((Integer)startBookBox.getSelectedItem()).intValue(),
            startChapter=((Integer)startChapterBox.getSelectedItem()).intValue(),
            endBook=((Integer)endBookBox.getSelectedItem()).intValue(),
            endChapter=((Integer)endChapterBox.getSelectedItem()).intValue();
        // The range is clamped so that the end never precedes the start: start 43:2 with end 40:10
        // first moves the end book to 43, then 10 is not below 2, so the range is 43:2 to 43:10.
        if(endBook<startBook) endBook=startBook;
        if(endBook==startBook && endChapter<startChapter) endChapter=startChapter;
        // entryCount is the number of rows in the first version and bounds the verse loop; index1
        // becomes the first row of the start chapter.
        int index1=0,index2,index3=-1,entryCount=bn1.getEntryCount(),b,c,i,j1,j2,k,style,
            firstBook,lastBook,chapterRowCount1,chapterRowCount2;
        // When the start chapter is absent, the message depends on the version's coverage: a first
        // book of 40 or later means only the New Testament, a last book below 40 means only the
        // Old Testament, and anything else gets the general message.
        if((index1=bn1.findVerseRow(startBook,startChapter))==-1) {
            firstBook=bn1.getFirstBook();
            lastBook=bn1.getLastBook();
            if(firstBook>=40) {
                tp.resetUndo();
                tp.setText(strings.translate("This translation is a New Testament only."));
                return true;}
            if(lastBook<40) {
                tp.resetUndo();
                tp.setText(strings.translate("This translation is an Old Testament only."));
                return true;}
            tp.resetUndo();
            tp.setText(strings.translate("This version does not contain this verse."));
            return true;}
        // The styles read below exist only once showText has built them.
        workspace.showText(bn1);
        // The default style becomes the attribute set that the first writer uses for line breaks.
        attributes=workspace.defaultStyle;
        // A new HTML document and editor kit per run, with undo history reset, so each run starts
        // from an empty table.
        HTMLDocument doc=new HTMLDocument();
        ImageEditorKit insertKit=new ImageEditorKit(tp);
        tp.setEditorKit(insertKit); 
        tp.setDocument(doc); tp.resetUndo();
        // All writers are set up alike: Strong numbers and morphology follow the workspace
        // toggles, footnotes are shown and cross references hidden.
        VerseWriter vw1=new VerseWriter(workspace,bn1,null);
        vw1.showStrongNumbers=workspace.strongNumbersShown;
        vw1.showMorphology=workspace.morphTagsShown;
        vw1.showFootnotes=true;
        vw1.showCrossReferences=false;
        // The diff works on the recorded runs, and replayRuns writes them back with their marks.
        vw1.recording=true;
        // Verse counts of the start chapter in both versions, used later to add rows for verses
        // that exist only in the second version.
        chapterRowCount1=bn1.getChapterRowCount(startBook,startChapter);
        VerseWriter vw2=new VerseWriter(workspace,bn2,null);
        vw2.showStrongNumbers=workspace.strongNumbersShown;
        vw2.showMorphology=workspace.morphTagsShown;
        vw2.showFootnotes=true;
        vw2.showCrossReferences=false;
        vw2.recording=true;
        chapterRowCount2=bn2.getChapterRowCount(startBook,startChapter);
        VerseWriter vw3=null;
        if(bn3!=null) {
            vw3=new VerseWriter(workspace,bn3,null);
            vw3.showStrongNumbers=workspace.strongNumbersShown;
            vw3.showMorphology=workspace.morphTagsShown;
            vw3.showFootnotes=true;
            vw3.showCrossReferences=false;
            vw3.recording=true;}
        DiffLine dl;
        TextRun run,run2;
        String col,border,s,text1,text2;
        // Column width in percent: 33 for each of three columns, 50 for each of two.
        if(bn3!=null) col="33"; else col="50";
        border="1";
        vw1.lineBreakAttrs=attributes;
        StringBuilder sb=new StringBuilder();
        sb.append("<body>");
        sb.append("<table border=\"" + border + "\" cellpadding=\"5\">");
        // Header text is 2 points larger than the verse-number style: a 10 point style gives 12
        // point headers.
        style=StyleConstants.getFontSize(workspace.verseNumberStyle)+2;
        text1="<b><font style=\"font-size: " + style + "pt\">";
        text2="</font></b>";
        sb.append("<tr>");
        // Header row naming each version by its Bible type.
        if(bn1!=null) {
            sb.append("<td width=" + col + "% align=\"center\" valign=\"top\">");
            sb.append(text1+bn1.getBibleType()+text2);
            sb.append("</td>");}
        if(bn2!=null) {
            sb.append("<td width=" + col + "% align=\"center\" valign=\"top\">");
            sb.append(text1+bn2.getBibleType()+text2);
            sb.append("</td>");}
        if(bn3!=null) {
            sb.append("<td width=" + col + "% align=\"center\" valign=\"top\">");
            sb.append(text1+bn3.getBibleType()+text2);
            sb.append("</td>");}
        sb.append("</tr>\n");
        // Remember the chapter whose verse counts are held, so they are refreshed only when the
        // loop enters another chapter.
        int previousBook=startBook,previousChapter=startChapter;
        // Prepare text filtering parameters
        rowCount=0;
        ignoredCharsText=ignoredCharsField.getText();
        ignoredWordsText=ignoredWordsField.getText();
        ignoredStartWordsText=ignoredStartWordsField.getText();
        splitCharsText=splitCharsField.getText();
        untilCharsText=untilCharsField.getText();
        caseSensitive=caseSensitiveBox.isSelected();
        withoutDelimiters=withoutDelimitersBox.isSelected();
        withoutHebrew=withoutHebrewBox.isSelected();
        withoutGreek=withoutGreekBox.isSelected();
        withoutAccents=withoutAccentsBox.isSelected();
        ignoreCrossTags=ignoreCrossTagsBox.isSelected();
        // The keys are lowercased in applyTextFilters when case does not matter, so the filter
        // texts are lowercased here as well to keep matching.
        if(!caseSensitive) {
            ignoredCharsText=ignoredCharsText.toLowerCase();
            ignoredWordsText=ignoredWordsText.toLowerCase();
            ignoredStartWordsText=ignoredStartWordsText.toLowerCase();
            splitCharsText=splitCharsText.toLowerCase();
            untilCharsText=untilCharsText.toLowerCase();}
        ignoredWordList=SwingHelper.splitTokens(
            (caseSensitive ? ignoredWordsText : ignoredWordsText.toLowerCase()),
            ";",true);
        ignoredStartWordList=SwingHelper.splitTokens(
            (caseSensitive ? ignoredStartWordsText : ignoredStartWordsText.toLowerCase()),
            ";",true);
        // Iterate through verses
        for(i=index1; i<entryCount && stopRequested!=true; i++) {
            currentBook=bn1.dataTable.getIntegerValue(i,"BOOK");
            currentChapter=bn1.dataTable.getIntegerValue(i,"CHAPTER");
            currentVerse=bn1.dataTable.getIntegerValue(i,"VERSE");
            // The whole end chapter is included; the loop stops at the first row past it.
            if(currentBook>endBook ||
                    (currentBook==endBook && currentChapter>endChapter)) break;
            // Get verse from first Bible
            workspace.showText(bn1); vw1.writeVerse(false,i,false);
            // Get verse from second Bible
            index2=bn2.findRow(currentBook,currentChapter,currentVerse);
            workspace.showText(bn2); vw2.writeVerse(false,index2,false);
            // Get verse from third Bible
            if(bn3!=null) {
                index3=bn3.findRow(currentBook,currentChapter,currentVerse);
                workspace.showText(bn3); vw3.writeVerse(false,index3,false);}
            // Split lines at "split" characters
            if(!"".equals(splitCharsText)) {
                // Split first line
                for(j1=0; j1<vw1.runs.size(); j1++) {
                    run=(TextRun)vw1.runs.get(j1);
                    s=run.text.trim();
                    for(j2=0; j2<splitCharsText.length(); j2++) {
                        k=s.indexOf(splitCharsText.charAt(j2));
                        if(k==-1) continue;
                        text1=s.substring(0,k);
                        text2=s.substring(k+1);
                        s=text1;
                        run.text=text1;
                        attributes=run.attributes;
                        if(attributes!=null) 
                            attributes=(SimpleAttributeSet)attributes.copyAttributes();
                        run2=new TextRun(text2,attributes);
                        vw1.runs.add(j1+1,run2);}}
                // Split second line
                for(j1=0; j1<vw2.runs.size(); j1++) {
                    run=(TextRun)vw2.runs.get(j1);
                    s=run.text.trim();
                    for(j2=0; j2<splitCharsText.length(); j2++) {
                        k=s.indexOf(splitCharsText.charAt(j2));
                        if(k==-1) continue;
                        text1=s.substring(0,k);
                        text2=s.substring(k+1);
                        s=text1;
                        run.text=text1;
                        attributes=run.attributes;
                        if(attributes!=null) 
                            attributes=(SimpleAttributeSet)attributes.copyAttributes();
                        run2=new TextRun(text2,attributes);
                        vw2.runs.add(j1+1,run2);}}}
            // prepare diff sources with raw text from verses
            DiffAligner da=new DiffAligner();
            da.setSources(vw1.runs,vw2.runs,false);
            // cut out text after the first occurence of specified characters
            if(!"".equals(untilCharsText)) {
                // for first line
                for(j1=0; j1<da.leftLines.size(); j1++) {
                    dl=(DiffLine)da.leftLines.get(j1);
                    b=0;
                    for(j2=0; j2<untilCharsText.length(); j2++) {
                        c=untilCharsText.charAt(j2);
                        k=dl.key.indexOf(c);
                        if(k!=-1) {dl.key=dl.key.substring(0,k); b=1; break;}}
                    if(b==1) for(j2=j1+1; j2<da.leftLines.size(); j2++) {
                        dl=(DiffLine)da.leftLines.get(j2); dl.key="";}}
                // for second line
                for(j1=0; j1<da.rightLines.size(); j1++) {
                    dl=(DiffLine)da.rightLines.get(j1);
                    b=0;
                    for(j2=0; j2<untilCharsText.length(); j2++) {
                        c=untilCharsText.charAt(j2);
                        k=dl.key.indexOf(c);
                        if(k!=-1) {dl.key=dl.key.substring(0,k); b=1; break;}}
                    if(b==1) for(j2=j1+1; j2<da.rightLines.size(); j2++) {
                        dl=(DiffLine)da.rightLines.get(j2); dl.key="";}}}
            // filter out characters and words
            if(!"".equals(ignoredCharsText) || 
                    !"".equals(ignoredWordsText) ||
                    !"".equals(ignoredStartWordsText) ||
                    caseSensitive!=true || withoutDelimiters==true || withoutHebrew==true || 
                    withoutGreek==true || withoutAccents==true) {
                // for the first line
                for(j1=0; j1<da.leftLines.size(); j1++) 
                    applyTextFilters((DiffLine)da.leftLines.get(j1),bn1);
                // for the second line
                for(j1=0; j1<da.rightLines.size(); j1++)
                    applyTextFilters((DiffLine)da.rightLines.get(j1),bn2);}
            // Delete lines crossing tags
            if(ignoreCrossTags) {
                da.alignLines();
                for(j1=0; j1<da.leftLines.size(); j1++) {
                    dl=(DiffLine)da.leftLines.get(j1);
                    if(dl.crossed) dl.key="";}
                for(j1=0; j1<da.rightLines.size(); j1++) {
                    dl=(DiffLine)da.rightLines.get(j1);
                    if(dl.crossed) dl.key="";}}
            // mark for removal lines that were assigned empty keys
            for(j1=0; j1<da.leftLines.size(); j1++) {
                dl=(DiffLine)da.leftLines.get(j1);
                if("".equals(dl.key)) dl.text="";}
            for(j1=0; j1<da.rightLines.size(); j1++) {
                dl=(DiffLine)da.rightLines.get(j1);
                if("".equals(dl.key)) dl.text="";}
            // output the verse when the texts differ
            if(!da.isSame()) {
                if(da.aligned!=true) da.alignLines();
                // rowCount counts output rows, including the extra rows added for the rest of a
                // chapter, and is what the 500-row limit checks.
                rowCount++;
                if(da.marked==false) da.markAll();
                // write verse to pane
                vw1.replayRuns(false); 
                vw2.replayRuns(false); 
                if(bn3!=null) vw3.replayRuns(false);
                // write to buffer
                sb.append("<tr>");
                sb.append("<td width=" + col + "% align=\"left\" valign=\"top\">");
                sb.append(vw1.output);
                sb.append("</td>");
                sb.append("<td width=" + col + "% align=\"left\" valign=\"top\">");
                sb.append(vw2.output);
                sb.append("</td>");
                if(bn3!=null) {
                    sb.append("<td width=" + col + "% align=\"left\" valign=\"top\">");
                    sb.append(vw3.output);
                    sb.append("</td>");}
                sb.append("</tr>\n");
                // write to pane
                insertKit.insertHTML(doc,doc.getLength(),sb.toString(),0,0,null);
                sb=new StringBuilder();}
            // create rows for the rest of the chapter
            if(index2!=-1 && currentVerse==chapterRowCount1 && chapterRowCount1<chapterRowCount2) 
                for(j1=chapterRowCount1+1; j1<=chapterRowCount2; j1++) {
                    rowCount++;
                    vw2.writeVerse(false,
                        bn2.findRow(currentBook,currentChapter,j1),false);
                    // write to buffer
                    sb.append("<tr>");
                    sb.append("<td width=" + col + "% align=\"left\" valign=\"top\">");
                    sb.append("");
                    sb.append("</td>");
                    sb.append("<td width=" + col + "% align=\"left\" valign=\"top\">");
                    sb.append(vw2.output);
                    sb.append("</td>");
                    sb.append("</tr>\n");
                    // write to pane
                    insertKit.insertHTML(doc,doc.getLength(),sb.toString(),0,0,null);
                    sb=new StringBuilder();}
            // update chapter count for next verse
            if(currentBook!=previousBook || currentChapter!=previousChapter) {
                chapterRowCount1=bn1.getChapterRowCount(
                    currentBook,currentChapter);
                chapterRowCount2=bn2.getChapterRowCount(
                    currentBook,currentChapter);
                previousBook=currentBook; previousChapter=currentChapter;}
            // show warning if the maximum result count is reached
            if(rowCount>=500) {
                strings.showMessage("",strings.translate("Too many rows!"),this);
                break;}}
        // insert and format text
        sb.append("</table>");
        sb.append("</body>");
        insertKit.insertHTML(doc,doc.getLength(),sb.toString(),0,0,null);
        sb=new StringBuilder();
        // Styling of module spans is then applied for the first version's type.
        tp.loadModuleSpans(bn1.getBibleType());
        // finish up
        return true;
    }
    /**
     * Normalizes one diff key in a fixed order: lowercase, starting words, words, characters,
     * delimiters, Hebrew marks, Greek marks and other accents. Only the key changes, so the
     * displayed text keeps its original form while only the compared form is stripped. Starting
     * words come before word removal, so a starting word is still found at the front of the key.
     */
    private void applyTextFilters(DiffLine dl, SwordBible bibleModule) {
        // make lowercase
        if(!caseSensitive) dl.key=dl.key.toLowerCase();
        // ignore texts at the begining of verse
        if(!"".equals(ignoredStartWordsText)) 
            for(int k=0; k<ignoredStartWordList.size(); k++) {
                String word=(String)ignoredStartWordList.get(k);
                // Starting words are tried once each in list order, and each one that matches the
                // current front is cut: with the list "a;b" the key "abc" becomes "bc" and then
                // "c", but with "b;a" only "a" is cut, leaving "bc".
                if(dl.key.startsWith(word)) dl.key=dl.key.substring(word.length());}
        // remove specified words
        String word;
        if(!"".equals(ignoredWordsText)) 
            for(int k=0; k<ignoredWordList.size(); k++) {
                word=(String)ignoredWordList.get(k);
                // Each listed word is passed in turn to SwingHelper.replaceAll with an empty
                // replacement.
                dl.key=SwingHelper.replaceAll(dl.key,word,"");}
        // remove specified characters
        if(!"".equals(ignoredCharsText)) 
            for(int k=0; k<ignoredCharsText.length(); k++) {
                char c=ignoredCharsText.charAt(k);
                // Each listed character is removed in turn by the same call.
                dl.key=SwingHelper.replaceAll(dl.key,""+c,"");}
        // remove delimiters
        if(withoutDelimiters) {
            // remove nonbreaking spaces
            dl.key=SwingHelper.replaceAll(dl.key,"\u00A0","");
            // remove the module's delimiters
            String allDelims=bibleModule.getAllDelims();
            for(int k=0; k<allDelims.length(); k++)
                dl.key=SwingHelper.replaceAll(dl.key,
                    allDelims.substring(k,k+1),"");}
        // convert Hebrew forms
        if(withoutHebrew) {
            // drop Hebrew points and accents
            dl.key=hebrewVowelRemover.transliterate(dl.key);
            // After transliteration, characters from U+0500 up to U+05CF are dropped; the range
            // ends just below U+05D0, the first Hebrew letter, so letters stay while the points
            // and accents at U+0591 to U+05C7 fall inside it.
            StringBuilder sb=new StringBuilder(dl.key.length());
            char c;
            for(int k=0; k<dl.key.length(); k++) {
                c=dl.key.charAt(k);
                if(c<'\u0500' || c>'\u05CF')
                    sb.append(c);}
            dl.key=sb.toString();}
        // convert Greek characters
        if(withoutGreek) {
            dl.key=greekAccentRemover.transliterate(dl.key);
            // After transliteration, characters from U+0300 to U+0385 are dropped, which covers
            // the combining diacritical marks and ends below U+0386, the first precomposed Greek
            // letter, so base letters stay.
            StringBuilder sb=new StringBuilder(dl.key.length());
            char c;
            for(int k=0; k<dl.key.length(); k++) {
                c=dl.key.charAt(k);
                if(c<'\u0300' || c>'\u0385')
                    sb.append(c);}
            dl.key=sb.toString();}
        // remove remaining accents
        if(withoutAccents)
            dl.key=BibleSearch.stripAccents(dl.key);
    }
    /**
     * Refills the start chapter box with 1 to the chapter count of the selected start book; both
     * start listeners are detached during the refill so that any events it fires do not reach
     * actionPerformed, which reads the chapter selection.
     */
    private void refreshStartChapters() {
        startBookBox.removeActionListener(this);
        startChapterBox.removeActionListener(this);
        int book=((Integer)startBookBox.getSelectedItem()).intValue();
        BibleSession bs=BibleSession.instance;
        int chapterCount=bs.getBookChapterCount(book);
        startChapterBox.removeAllItems();
        for(int i=0; i<chapterCount; i++)
            startChapterBox.addItem(new Integer(i+1));
        startBookBox.addActionListener(this);
        startChapterBox.addActionListener(this);
    }
    /**
     * Same refill for the end range, with the end listeners detached during the refill.
     */
    private void refreshEndChapters() {
        endBookBox.removeActionListener(this);
        endChapterBox.removeActionListener(this);
        int book=((Integer)endBookBox.getSelectedItem()).intValue();
        BibleSession bs=BibleSession.instance;
        int chapterCount=bs.getBookChapterCount(book);
        endChapterBox.removeAllItems();
        for(int i=0; i<chapterCount; i++)
            endChapterBox.addItem(new Integer(i+1));
        endBookBox.addActionListener(this);
        endChapterBox.addActionListener(this);
    }
    /**
     * Sets the range to the whole of the first selected version: its first book from chapter 1
     * through its last book's last chapter. Books are selected before chapters in each pair; when
     * the name resolves to no version the range stays unchanged.
     */
    private void selectBookDefaults() {
        String s=(String)book1Box.getSelectedItem();
        SwordBible bn=bibleData.getBibleByName(s);
        if(bn!=null) {
            int book=bn.getFirstBook();
            startBookBox.setSelectedItem(Integer.valueOf(book));
            startChapterBox.setSelectedItem(Integer.valueOf(1));
            book=bn.getLastBook();
            endBookBox.setSelectedItem(Integer.valueOf(book));
            endChapterBox.setSelectedItem(Integer.valueOf(
                bn.getLastChapter(book)));}
    }
    /**
     * Dispatches by event source; any exception from the handlers, such as one from starting the
     * worker, is shown through showException rather than thrown to Swing.
     */
    public final void actionPerformed(ActionEvent e) {
        try {

            ComparisonWorker cw;
            int book1,chapter1,book2,chapter2;

            if(e.getSource()==compareButton) {
                // The row count and an earlier stop are cleared and the controls are disabled before
                // the worker starts. The controls stay disabled until something calls
                // setControlsEnabled(true) again.
                rowCount=0; stopRequested=false; CompareFrame tf=this;
                setControlsEnabled(false);
                // The worker is built with this frame and started.
                cw=new ComparisonWorker(tf);
                cw.start();}

            // Cancel only hides the frame; its fields and the last result remain.
            if(e.getSource()==cancelButton) setVisible(false);

            // The flag is read at the top of the next verse, so the verse being processed is
            // finished first.
            if(e.getSource()==stopButton) {stopRequested=true;}

            if(e.getSource()==book1Box) selectBookDefaults();

            // After a range change the chosen book's chapter list is refilled, then the end is
            // pulled forward so that it never precedes the start: start 40:5 with end 40:2 sets
            // the end chapter to 5.
            if(e.getSource()==startBookBox || e.getSource()==endBookBox ||
                    e.getSource()==startChapterBox || e.getSource()==endChapterBox) {
                if(e.getSource()==startBookBox) refreshStartChapters();
                if(e.getSource()==endBookBox) refreshEndChapters();
                book1=((Integer)startBookBox.getSelectedItem()).intValue();
                chapter1=((Integer)startChapterBox.getSelectedItem()).intValue();
                book2=((Integer)endBookBox.getSelectedItem()).intValue();
                chapter2=((Integer)endChapterBox.getSelectedItem()).intValue();
                if(book2<book1) {
                    // The end book is selected with its listener detached, so this programmatic
                    // change does not re-enter the handler, and its chapters are refilled for the
                    // new book.
                    book2=book1; endBookBox.removeActionListener(this); 
                    endBookBox.setSelectedItem(Integer.valueOf(book1)); 
                    endBookBox.addActionListener(this);
                    refreshEndChapters();}
                if(book2==book1 && chapter2<chapter1) {
                    // The end chapter is set to the start chapter with its listener detached for
                    // the same reason.
                    chapter2=chapter1; endChapterBox.removeActionListener(this); 
                    endChapterBox.setSelectedItem(Integer.valueOf(chapter1)); 
                    endChapterBox.addActionListener(this);}}

        } catch(Exception ex) {strings.showException(ex);}
    }
}
