/*
 * Builds a search query string from four word fields, a verse-proximity number and an order
 * choice, shows it live in a disabled field, and on Start passes it to the owning SearchPanel and
 * clicks that panel's search button. The constructor loads four saved histories, one per word
 * field, lays out the form with GridBagLayout and registers the dialog as caret and action
 * listener. Every caret move in an input field, and every change of the order box, calls
 * updateQueryText, which rebuilds the whole string from the current field texts rather than
 * editing the old one. actionPerformed routes by event source: Start saves non-empty field texts
 * to their histories before searching, each history button opens a popup of saved texts tagged
 * with its field, and choosing an item writes that text back into the field. Operator words switch
 * to Hungarian when the session language is "hu".
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import app.ui.ActionButton;
import app.ui.CodeComponentBinder;
import app.ui.CodeEntry;
import app.ui.ComboBox;
import app.ui.EscapeDialog;
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;
import app.ui.TextInput;
import app.ui.ToolButton;

/**
 * Acts as its own ActionListener for both buttons, the four history buttons, every history popup
 * item and the order box, and as CaretListener for the five input fields, so actionPerformed must
 * tell sources apart by identity or by action command.
 */
public final class FindResultsDialog extends EscapeDialog implements ActionListener, CaretListener {
    // Window
    private Container contentPane;
      
    // Buttons
    private ActionButton startButton, cancelButton;
    
    // Fields
    private TextInput allWordsField, phraseField, anyWordField, excludeField, proximityField, resultField;
    
    // History buttons
    private ToolButton allWordsHistoryButton, phraseHistoryButton, anyWordsHistoryButton,
            excludeHistoryButton;
    
    // Combo-boxes
    private ComboBox orderBox;
    
    // Variables
    private SwingHelper app;
    /**
     * Receives the finished query: Start copies it into this panel's searchField and clicks its
     * startSearchButton, so both members must exist when Start is pressed.
     */
    private SearchPanel searchPanel;
    
    // Panels
    private JPanel resultsPanel;
    
    // Code binder keys
    private String
            allWordsHistoryKey = "FINDWITHALLHISTOTY",      // Find history
            phraseHistoryKey = "FINDWITHTHEEXACTPHRASEHISTOTY",
            anyWordsHistoryKey = "FINDWITHATLEASTHISTOTY",
            excludeHistoryKey = "FINDWITHOUTHISTOTY",
            historyCommandKey = "HISTORY_TEXT";             // Action command - history items
    
    // Variables
    private CodeComponentBinder
            allWordsHistory,      // Find history
            phraseHistory,
            anyWordsHistory,
            excludeHistory;
    
            
    /** Modal dialog for building a detailed search query. **/
    public FindResultsDialog(Component whoCalls,SearchPanel searchPanel) {
        // Init - with reference to main frame
        super(JOptionPane.getFrameForComponent(whoCalls),"",true);

        // Reference
        this.searchPanel=searchPanel;
        // Shared helper instance used for translation, font size, settings access through
        // app.app.getSettings() and error display; it is set before anything else in the
        // constructor because every later step uses it.
        this.app=SwingHelper.instance;

        // Get content pane
        contentPane=getContentPane();

        // Font settings
        int generalFontSize = app.getGeneralFontSize();
        
        // History
        try {
            // History of search phrases
            allWordsHistory=new CodeComponentBinder(app.app.getSettings(),allWordsHistoryKey);
            // Each history uses its key string three times: as the binder's settings key, as the
            // CodeEntry name, and later in findEntry and setValue, so the key fields must stay
            // unchanged between construction and use. The entry is set unsorted and reversed with
            // a maxCount of 15, then registered with no parent.
            CodeEntry allWordsHistoryEntry=new CodeEntry(allWordsHistory,allWordsHistoryKey,true);
            allWordsHistoryEntry.sorted=false;
            allWordsHistoryEntry.reversed=true;
            allWordsHistoryEntry.maxCount=15;
            allWordsHistory.addEntry(null,allWordsHistoryEntry);
            // reloadAll runs after addEntry so the entry registered just above takes part in
            // loading the saved values.
            allWordsHistory.reloadAll();
        } catch(Exception e) {
            // A failure here is reported and construction carries on, so the dialog still opens
            // even when a history cannot be loaded.
            app.showException(e);
        }
        
        // History
        try {
            // History of search phrases
            phraseHistory=new CodeComponentBinder(app.app.getSettings(),phraseHistoryKey);
            // Same setup as the all-words history, under the exact-phrase key; each history lives
            // in its own binder and is saved separately.
            CodeEntry phraseHistoryEntry=new CodeEntry(phraseHistory,phraseHistoryKey,true);
            phraseHistoryEntry.sorted=false;
            phraseHistoryEntry.reversed=true;
            phraseHistoryEntry.maxCount=15;
            phraseHistory.addEntry(null,phraseHistoryEntry);
            phraseHistory.reloadAll();
        } catch(Exception e) {
            app.showException(e);
        }
        
        // History
        try {
            // History of search phrases
            anyWordsHistory=new CodeComponentBinder(app.app.getSettings(),anyWordsHistoryKey);
            // Same setup again for the any-word history, with its own key and binder.
            CodeEntry anyWordsHistoryEntry=new CodeEntry(anyWordsHistory,anyWordsHistoryKey,true);
            anyWordsHistoryEntry.sorted=false;
            anyWordsHistoryEntry.reversed=true;
            anyWordsHistoryEntry.maxCount=15;
            anyWordsHistory.addEntry(null,anyWordsHistoryEntry);
            anyWordsHistory.reloadAll();
        } catch(Exception e) {
            app.showException(e);
        }
        
        // History
        try {
            // History of search phrases
            excludeHistory=new CodeComponentBinder(app.app.getSettings(),excludeHistoryKey);
            // Same setup for the excluded-words history; the four blocks are independent, so one
            // failing does not stop the others.
            CodeEntry excludeHistoryEntry=new CodeEntry(excludeHistory,excludeHistoryKey,true);
            excludeHistoryEntry.sorted=false;
            excludeHistoryEntry.reversed=true;
            excludeHistoryEntry.maxCount=15;
            excludeHistory.addEntry(null,excludeHistoryEntry);
            excludeHistory.reloadAll();
        } catch(Exception e) {
            app.showException(e);
        }
        
        // Fields
        this.allWordsField=new TextInput(35,(byte) 0);
        this.phraseField=new TextInput(35,(byte) 0);
        this.anyWordField=new TextInput(35,(byte) 0);
        this.excludeField=new TextInput(35,(byte) 0);
        
        // History buttons
        this.allWordsHistoryButton=new ToolButton(app.translate("Search history"),SwingHelper.dropDownIcon());
        this.allWordsHistoryButton.addActionListener(this);
        // The button keeps its own preferred width but takes the field's preferred height; fixing
        // minimum, preferred and maximum to that size stops the grid from stretching it, so it
        // matches the height of the field beside it.
        Dimension allWordsHistoryButtonSize=new Dimension(this.allWordsHistoryButton.getPreferredSize().width,this.allWordsField.getPreferredSize().height);
        this.allWordsHistoryButton.setPreferredSize(allWordsHistoryButtonSize);
        this.allWordsHistoryButton.setMinimumSize(allWordsHistoryButtonSize);
        this.allWordsHistoryButton.setMaximumSize(allWordsHistoryButtonSize);
            
        // History buttons
        this.phraseHistoryButton=new ToolButton(app.translate("Search history"),SwingHelper.dropDownIcon());
        this.phraseHistoryButton.addActionListener(this);
        Dimension phraseHistoryButtonSize=new Dimension(this.phraseHistoryButton.getPreferredSize().width,this.phraseField.getPreferredSize().height);
        this.phraseHistoryButton.setPreferredSize(phraseHistoryButtonSize);
        this.phraseHistoryButton.setMinimumSize(phraseHistoryButtonSize);
        this.phraseHistoryButton.setMaximumSize(phraseHistoryButtonSize);
            
        // History buttons
        this.anyWordsHistoryButton=new ToolButton(app.translate("Search history"),SwingHelper.dropDownIcon());
        this.anyWordsHistoryButton.addActionListener(this);
        Dimension anyWordsHistoryButtonSize=new Dimension(this.anyWordsHistoryButton.getPreferredSize().width,this.anyWordField.getPreferredSize().height);
        this.anyWordsHistoryButton.setPreferredSize(anyWordsHistoryButtonSize);
        this.anyWordsHistoryButton.setMinimumSize(anyWordsHistoryButtonSize);
        this.anyWordsHistoryButton.setMaximumSize(anyWordsHistoryButtonSize);
                
        // History buttons
        this.excludeHistoryButton=new ToolButton(app.translate("Search history"),SwingHelper.dropDownIcon());
        this.excludeHistoryButton.addActionListener(this);
        Dimension excludeHistoryButtonSize=new Dimension(this.excludeHistoryButton.getPreferredSize().width,this.excludeField.getPreferredSize().height);
        this.excludeHistoryButton.setPreferredSize(excludeHistoryButtonSize);
        this.excludeHistoryButton.setMinimumSize(excludeHistoryButtonSize);
        this.excludeHistoryButton.setMaximumSize(excludeHistoryButtonSize);
        
        // Proximity field
        this.proximityField=new TextInput(3,(byte) 0);
        // Starting at 0 means the first query build adds no proximity operators between the
        // all-words terms.
        this.proximityField.setText("0");
        
        // Result field
        this.resultField=new TextInput(35,(byte) 0);
        // Disabled so the user cannot edit the query directly; it only mirrors what
        // updateQueryText builds and is what Start sends.
        this.resultField.setEnabled(false);
        
        // Capture events
        this.allWordsField.addCaretListener(this);
        this.phraseField.addCaretListener(this);
        this.anyWordField.addCaretListener(this);
        this.excludeField.addCaretListener(this);
        // The proximity field is listened to as well, so changing the number reshapes the
        // all-words part at once.
        this.proximityField.addCaretListener(this);
        
        // Combo-boxes
        this.orderBox=new ComboBox();
        this.orderBox.setEditable(false);
        // updateQueryText uses the trimmed text of the selected item as the sign written in front
        // of the proximity number, so " + " becomes + and " - " becomes -.
        this.orderBox.addItem("",
                                         " +  - ");
        this.orderBox.addItem(" - ");
        this.orderBox.addItem(" + ");
        this.orderBox.setSelectedIndex(0);
        // The listener is added after setSelectedIndex(0), so that initial selection is not
        // delivered to this dialog while the form is still being built.
        this.orderBox.addActionListener(this);
        
        // Buttons 
        JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,20,5));
        this.startButton=new ActionButton(app.translate("Start search"),SwingHelper.findIcon());
        this.startButton.addActionListener(this);
        buttonPanel.add(this.startButton);
        
        this.cancelButton=new ActionButton(app.translate("Cancel"),SwingHelper.cancelIcon());
        this.cancelButton.addActionListener(this);
        buttonPanel.add(this.cancelButton);
        
        // Set button sizes
        int maxButtonWidth=this.startButton.getPreferredSize().width;
        if(maxButtonWidth<this.cancelButton.getPreferredSize().width) {
            maxButtonWidth=this.cancelButton.getPreferredSize().width;
        }
        Dimension buttonSize=new Dimension(maxButtonWidth,this.startButton.getPreferredSize().height);
        this.startButton.setPreferredSize(buttonSize);
        this.startButton.setMaximumSize(buttonSize);
        this.startButton.setMinimumSize(buttonSize);
        this.cancelButton.setPreferredSize(buttonSize);
        this.cancelButton.setMaximumSize(buttonSize);
        this.cancelButton.setMinimumSize(buttonSize);
        app.getCachedFont("Monospaced",Font.PLAIN,generalFontSize+2);
        
        // Add options panel
        JPanel optionsPanel=new JPanel(new GridBagLayout());
        GridBagConstraints defaultOptionsConstraints=new GridBagConstraints();
        SwingHelper.resetConstraints(defaultOptionsConstraints);
        defaultOptionsConstraints.gridy=2; defaultOptionsConstraints.gridx=1;
        defaultOptionsConstraints.weightx=0.0; defaultOptionsConstraints.weighty=0.0;
        defaultOptionsConstraints.insets=new Insets(0,10,10,1);
        defaultOptionsConstraints.anchor=GridBagConstraints.EAST;            
        // Labels anchor EAST and their inputs WEST, with 1 pixel insets on the facing sides, so
        // each label sits tight against its control.
        optionsPanel.add(new JLabel(app.translate("Verse proximity:")),defaultOptionsConstraints);
        defaultOptionsConstraints.anchor=GridBagConstraints.WEST;
        defaultOptionsConstraints.gridy=2; defaultOptionsConstraints.gridx=2;
        defaultOptionsConstraints.weightx=0.0; defaultOptionsConstraints.weighty=0.0;
        defaultOptionsConstraints.insets=new Insets(0,1,10,10);            
        optionsPanel.add(this.proximityField,defaultOptionsConstraints);
        defaultOptionsConstraints.gridy=2; defaultOptionsConstraints.gridx=3;
        defaultOptionsConstraints.weightx=0.0; defaultOptionsConstraints.weighty=0.0;
        defaultOptionsConstraints.insets=new Insets(0,10,10,1);            defaultOptionsConstraints.anchor=GridBagConstraints.EAST;
        optionsPanel.add(new JLabel(app.translate("Order:")),defaultOptionsConstraints);
        defaultOptionsConstraints.anchor=GridBagConstraints.WEST;
        defaultOptionsConstraints.gridy=2; defaultOptionsConstraints.gridx=4;
        defaultOptionsConstraints.weightx=0.0; defaultOptionsConstraints.weighty=0.0;
        defaultOptionsConstraints.insets=new Insets(0,1,10,10);
        optionsPanel.add(this.orderBox,defaultOptionsConstraints);
        
        // Panel settings
        this.resultsPanel=new JPanel(new GridBagLayout());
        GridBagConstraints defaultResultsPanelConstraints=new GridBagConstraints();
        
        //Text fields
        SwingHelper.resetConstraints(defaultResultsPanelConstraints);
        defaultResultsPanelConstraints.anchor=GridBagConstraints.EAST;
        defaultResultsPanelConstraints.gridy=1; defaultResultsPanelConstraints.gridx=0;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(20,10,5,1);
        defaultResultsPanelConstraints.anchor=GridBagConstraints.EAST;
        this.resultsPanel.add(new JLabel(app.translate("With all of the words:")),defaultResultsPanelConstraints);
        
        defaultResultsPanelConstraints.anchor=GridBagConstraints.WEST;
        defaultResultsPanelConstraints.gridy=1; defaultResultsPanelConstraints.gridx=1;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(20,1,5,0);
        // HORIZONTAL fill lets the text field widen with its cell, while the history button beside
        // it keeps its fixed size.
        defaultResultsPanelConstraints.fill=GridBagConstraints.HORIZONTAL;
        this.resultsPanel.add(this.allWordsField,defaultResultsPanelConstraints);

        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridy=1; defaultResultsPanelConstraints.gridx=2;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(20,1,5,10);
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        this.resultsPanel.add(this.allWordsHistoryButton,defaultResultsPanelConstraints);
        
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridy=2; defaultResultsPanelConstraints.gridx=1;
        // The options row starts in column 1 under the fields, spans to the end of the row with
        // REMAINDER, and is the first cell given horizontal weight.
        defaultResultsPanelConstraints.weightx=1.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,0,0,0);
        defaultResultsPanelConstraints.fill=GridBagConstraints.HORIZONTAL;
        defaultResultsPanelConstraints.gridwidth=GridBagConstraints.REMAINDER;
        this.resultsPanel.add(optionsPanel,defaultResultsPanelConstraints);
        
        // gridwidth goes back to 1 here; left at REMAINDER, every following label would span to
        // the end of its row and overlap the field and button placed after it.
        defaultResultsPanelConstraints.gridwidth=1;
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridy=3; defaultResultsPanelConstraints.gridx=0;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,10,10,1);
        defaultResultsPanelConstraints.anchor=GridBagConstraints.EAST;
        this.resultsPanel.add(new JLabel(app.translate("With the exact phrase:")),defaultResultsPanelConstraints);
        
        defaultResultsPanelConstraints.anchor=GridBagConstraints.WEST;
        defaultResultsPanelConstraints.gridy=3; defaultResultsPanelConstraints.gridx=1;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,1,10,0);
        defaultResultsPanelConstraints.fill=GridBagConstraints.HORIZONTAL;
        this.resultsPanel.add(this.phraseField,defaultResultsPanelConstraints);

        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridy=3; defaultResultsPanelConstraints.gridx=2;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,1,10,10);
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        this.resultsPanel.add(this.phraseHistoryButton,defaultResultsPanelConstraints);
        
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridy=4; defaultResultsPanelConstraints.gridx=0;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,10,10,1);
        defaultResultsPanelConstraints.anchor=GridBagConstraints.EAST;
        this.resultsPanel.add(new JLabel(app.translate("With at least one of the words:")),defaultResultsPanelConstraints);
        
        defaultResultsPanelConstraints.anchor=GridBagConstraints.WEST;
        defaultResultsPanelConstraints.gridy=4; defaultResultsPanelConstraints.gridx=1;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,1,10,0);
        defaultResultsPanelConstraints.fill=GridBagConstraints.HORIZONTAL;
        this.resultsPanel.add(this.anyWordField,defaultResultsPanelConstraints);

        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridy=4; defaultResultsPanelConstraints.gridx=2;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,1,10,10);
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        this.resultsPanel.add(this.anyWordsHistoryButton,defaultResultsPanelConstraints);
        
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridy=6; defaultResultsPanelConstraints.gridx=0;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,10,10,1);
        defaultResultsPanelConstraints.anchor=GridBagConstraints.EAST;
        this.resultsPanel.add(new JLabel(app.translate("Without the words:")),defaultResultsPanelConstraints);
        
        defaultResultsPanelConstraints.anchor=GridBagConstraints.WEST;
        defaultResultsPanelConstraints.gridy=6; defaultResultsPanelConstraints.gridx=1;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,1,10,0);
        defaultResultsPanelConstraints.fill=GridBagConstraints.HORIZONTAL;
        this.resultsPanel.add(this.excludeField,defaultResultsPanelConstraints);
        
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridy=6; defaultResultsPanelConstraints.gridx=2;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,1,10,10);
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        this.resultsPanel.add(this.excludeHistoryButton,defaultResultsPanelConstraints);

        // Integrated search help
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridy=8; defaultResultsPanelConstraints.gridx=0;
        // weighty 1.0 on the help cell is the only vertical weight in the grid, so when the dialog
        // grows taller the help area takes the extra height and the rows above stay compact.
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=1.0;
        defaultResultsPanelConstraints.insets=new Insets(10,10,10,1);
        defaultResultsPanelConstraints.anchor=GridBagConstraints.EAST;
        defaultResultsPanelConstraints.gridwidth=GridBagConstraints.REMAINDER;
        // The help text is HTML so the JLabel can render several lines. &nbsp; is used for the
        // indent because HTML collapses plain spaces.
        String helpText="<html><body>";
        // The wildcard characters described here are not among the characters the query builder
        // replaces, so *, ? and + typed into a field pass into the query unchanged.
        helpText+=app.translate("You can use wildcard characters and matching characters:")+"<br>";
            helpText+="<b>*</b> : "+app.translate("Matches 0 or more characters, and can be used anywhere in the character string")+"<br>";
                helpText+="&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; "+app.translate("Example:")+" abc*a : "+app.translate("finds:")+" abca, abcdefga, ...<br>";
            helpText+="<b>?</b> : "+app.translate("Matches 0 or 1 character")+"<br>";
                helpText+="&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; "+app.translate("Example:")+" abc?a : "+app.translate("finds:")+" abca, abcda, ...<br>";
            helpText+="<b>+</b> : "+app.translate("Matches 1 or more characters")+"<br>";
                helpText+="&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; "+app.translate("Example:")+" abc+a : "+app.translate("finds:")+" abcda, abcdefa, ...<br>";
            helpText+="<br>";
        // Strong numbers such as G5547 are treated like any other word by the builder and joined
        // with the same operators.
        helpText+=app.translate("You can use Strong numbers:")+"<br>";
            helpText+="&nbsp; &nbsp; &nbsp; &nbsp; &nbsp; "+app.translate("Example:")+"  G5547  H4899<br>";
            helpText+="<br>";

        helpText+="</body></html>";

        defaultResultsPanelConstraints.fill=GridBagConstraints.BOTH;
        // BOTH fill with REMAINDER width lets the help label spread across all columns from column
        // 0.
        this.resultsPanel.add(new JLabel(helpText),defaultResultsPanelConstraints);
        
        // Result field
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.gridwidth=1;
        defaultResultsPanelConstraints.anchor=GridBagConstraints.WEST;
        // The result field starts in column 0 and spans to the row end, so it is as wide as the
        // label, field and button columns together.
        defaultResultsPanelConstraints.gridy=10; defaultResultsPanelConstraints.gridx=0;
        defaultResultsPanelConstraints.weightx=0.0; defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.insets=new Insets(0,1,10,10);
        defaultResultsPanelConstraints.fill=GridBagConstraints.HORIZONTAL;
        defaultResultsPanelConstraints.gridwidth=GridBagConstraints.REMAINDER;
        this.resultsPanel.add(this.resultField,defaultResultsPanelConstraints);

        // Reset again so the REMAINDER span of the result field does not carry into the button
        // row's settings.
        defaultResultsPanelConstraints.gridwidth=1;
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        
        // Buttons
        defaultResultsPanelConstraints.gridy=15;
        defaultResultsPanelConstraints.gridx=0;
        defaultResultsPanelConstraints.anchor=GridBagConstraints.CENTER;
        defaultResultsPanelConstraints.insets=new Insets(15,15,15,15);
        defaultResultsPanelConstraints.weighty=0.0;
        defaultResultsPanelConstraints.weightx=1.0;
        defaultResultsPanelConstraints.fill=GridBagConstraints.HORIZONTAL;
        defaultResultsPanelConstraints.gridwidth=GridBagConstraints.REMAINDER;
        this.resultsPanel.add(buttonPanel,defaultResultsPanelConstraints);

        // Restore original settings
        defaultResultsPanelConstraints.gridwidth=1;
        defaultResultsPanelConstraints.fill=GridBagConstraints.NONE;
        defaultResultsPanelConstraints.anchor=GridBagConstraints.WEST;
        
        // Restore original settings
        defaultResultsPanelConstraints.gridwidth=1;
        
        // Each call wraps the current border in a bevel, so the lowered bevel added second ends up
        // outermost and the raised bevel sits inside it.
        this.resultsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),this.resultsPanel.getBorder()));
        this.resultsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),this.resultsPanel.getBorder()));
            
        // Add panel
        contentPane.add(BorderLayout.CENTER,this.resultsPanel);

        // Default button
        getRootPane().setDefaultButton(this.startButton);

        // Validate
        validate();

        // Dialog settings
        setTitle(app.translate("Find results"));
        // pack sizes the dialog to the grid's preferred size before centerWindow places it;
        // showDialog later moves it relative to the main frame.
        pack();
        SwingHelper.centerWindow(this);
    } // FindResultsDialog
    
    
    /**
     * Positions the dialog against BibleSession.mainFrame, replacing the centering done in the
     * constructor, then shows it; the same instance can be shown again and keeps its field
     * contents, since Cancel and Start only hide it.
     */
    public final void showDialog() {
        // Show
        setLocationRelativeTo(BibleSession.mainFrame);
        setVisible(true);
    } // showDialog
    
    
    // EVENT HANDLING
    
    public final void caretUpdate(CaretEvent event) {
        // Ignores the event details and rebuilds the full query, so which field moved its caret
        // does not matter.
        updateQueryText();
    } // caretUpdate
    
    
    // HELPER ROUTINES
    private void updateQueryText() {
        // Build the query text from the fields
        StringBuilder query=new StringBuilder("");
        // The query is built in a fixed order, all words, exact phrase, any word, excluded words,
        // and each non-empty part is separated from the previous one by a single space. For
        // example, all words love God with proximity 0, phrase in the beginning, any words faith
        // hope and excluded sin, in English, give: love God "in the beginning" (faith OR hope) NOT
        // sin.
        String queryOptionSuppressPrefix;
        // The proximity text is parsed by SwingHelper.parseInt and only its magnitude is used; the
        // sign written into the query comes from the order box instead, so -2 and 2 both yield 2.
        int proximityValue=SwingHelper.parseInt(this.proximityField.getText());
        String orderValue=(String) this.orderBox.getSelectedItem();
        // The selected item is cast to String, so every order box entry must be a String; its
        // trimmed text becomes the prefix written in front of the proximity number.
        queryOptionSuppressPrefix=orderValue.trim();
        int absoluteProximtyValue=Math.abs(proximityValue);

        // Each part is skipped only when the raw field text is exactly empty; the check happens
        // before the punctuation is replaced.
        if(!("".equals(this.allWordsField.getText()))) {
            // All words option confirmed
            StringBuilder allWordsItem=new StringBuilder("");
            String allWordsNewItem=this.allWordsField.getText();
            // Double quotes, commas, periods and semicolons are replaced with the empty string
            // before splitting, so a word typed as God, or "God" reaches the query as God.
            allWordsNewItem=SwingHelper.replaceAll(allWordsNewItem,"\"","");
            allWordsNewItem=SwingHelper.replaceAll(allWordsNewItem,",","");
            allWordsNewItem=SwingHelper.replaceAll(allWordsNewItem,".","");
            allWordsNewItem=SwingHelper.replaceAll(allWordsNewItem,";","");
            // The two-space form after > is handled first, then the one-space form, so both ">  x"
            // and "> x" become ">x"; the same six replacements repeat for every field below.
            allWordsNewItem=SwingHelper.replaceAll(allWordsNewItem,">  ",">");
            allWordsNewItem=SwingHelper.replaceAll(allWordsNewItem,"> ",">");

            // The cleaned text is split on single spaces and the words are rejoined below; the
            // builder's own emptiness test decides whether a separator is needed, so nothing is
            // written before the first word.
            ObjectStack allWordsItems=SwingHelper.split(allWordsNewItem," "); // Get words
            for(int allField=0; allField<allWordsItems.size(); allField++) {
                // Join the words
                if(!("".equals(allWordsItem.toString()))) {
                    allWordsItem.append(" ");

                    // A proximity operator goes between each pair of words, never before the
                    // first. For example, words love God with proximity 2 and order " + " give
                    // love <VERSE +2>AND God; with proximity 0 they give love God.
                    if(absoluteProximtyValue!=0) {
                        // getLanguage2() is checked per word, so the operator keywords follow the
                        // session language at the moment of the rebuild: VERS and ÉS for "hu",
                        // VERSE and AND otherwise.
                        if(BibleSession.instance.getLanguage2().equals("hu")) {
                            allWordsItem.append("<VERS ").append(queryOptionSuppressPrefix).append(absoluteProximtyValue).append(">ÉS ");
                        } else {
                            allWordsItem.append("<VERSE ").append(queryOptionSuppressPrefix).append(absoluteProximtyValue).append(">AND ");
                        }
                    } // proximity
                } // If
                
                allWordsItem.append(allWordsItems.get(allField));
            } // allField
            
            // A space is added only when an earlier part already wrote something, so the query
            // never starts with a space.
            if(!("".equals(query.toString()))) query.append(" ");
            query.append(allWordsItem.toString());
        } // All words
        
        if(!("".equals(this.phraseField.getText()))) {
            // Exact phrase option confirmed
            StringBuilder phraseItem=new StringBuilder("");
            String phraseNewItem=this.phraseField.getText();
            phraseNewItem=SwingHelper.replaceAll(phraseNewItem,"\"","");
            phraseNewItem=SwingHelper.replaceAll(phraseNewItem,",","");
            phraseNewItem=SwingHelper.replaceAll(phraseNewItem,".","");
            phraseNewItem=SwingHelper.replaceAll(phraseNewItem,";","");
            phraseNewItem=SwingHelper.replaceAll(phraseNewItem,">  ",">");
            phraseNewItem=SwingHelper.replaceAll(phraseNewItem,"> ",">");
            ObjectStack phraseItems=SwingHelper.split(phraseNewItem," "); // Get words
            // Words are rejoined with single spaces, so the phrase keeps its word order.
            for(int phraseField=0; phraseField<phraseItems.size(); phraseField++) {
                // Join the words
                if(!("".equals(phraseItem.toString()))) {
                    phraseItem.append(" ");
                } // If
                
                phraseItem.append(phraseItems.get(phraseField));
            } // phraseField
            
            // The quotes are added after joining, so the phrase in the beginning becomes "in the
            // beginning"; quotes typed inside the text were already replaced above.
            phraseItem.insert(0,"\"");
            phraseItem.append("\"");
            
            if(!("".equals(query.toString()))) query.append(" ");
            query.append(phraseItem.toString());
        } // Phrase
        
        if(!("".equals(this.anyWordField.getText()))) {
            // Any word option confirmed
            StringBuilder anyWordItem=new StringBuilder("");
            String anyWordNewItem=this.anyWordField.getText();
            anyWordNewItem=SwingHelper.replaceAll(anyWordNewItem,"\"","");
            anyWordNewItem=SwingHelper.replaceAll(anyWordNewItem,",","");
            anyWordNewItem=SwingHelper.replaceAll(anyWordNewItem,".","");
            anyWordNewItem=SwingHelper.replaceAll(anyWordNewItem,";","");
            anyWordNewItem=SwingHelper.replaceAll(anyWordNewItem,">  ",">");
            anyWordNewItem=SwingHelper.replaceAll(anyWordNewItem,"> ",">");
            ObjectStack anyWordItems=SwingHelper.split(anyWordNewItem," "); // Get words
            for(int anyWordField=0; anyWordField<anyWordItems.size(); anyWordField++) {
                // Join the words
                if(!("".equals(anyWordItem.toString()))) {
                    // OR, or VAGY for "hu", is placed only between words; for example faith hope
                    // gives faith OR hope before the brackets are added.
                    if(BibleSession.instance.getLanguage2().equals("hu")) {
                        // In Hungarian
                        anyWordItem.append(" VAGY ");
                    } else {
                        // In English
                        anyWordItem.append(" OR ");
                    }
                } // If
                
                anyWordItem.append(anyWordItems.get(anyWordField));
            } // anyWordField
            
            // Brackets wrap the alternatives as a group, so faith hope ends as (faith OR hope); a
            // single word still gets brackets, as (faith).
            anyWordItem.insert(0,"(");
            anyWordItem.append(")");

            if(!("".equals(query.toString()))) query.append(" ");
            query.append(anyWordItem.toString());
        } // Any word
        
        if(!("".equals(this.excludeField.getText()))) {
            // Exclude option confirmed
            StringBuilder excludeItem=new StringBuilder("");
            String excludeNewItem=this.excludeField.getText();
            excludeNewItem=SwingHelper.replaceAll(excludeNewItem,"\"","");
            excludeNewItem=SwingHelper.replaceAll(excludeNewItem,",","");
            excludeNewItem=SwingHelper.replaceAll(excludeNewItem,".","");
            excludeNewItem=SwingHelper.replaceAll(excludeNewItem,";","");
            excludeNewItem=SwingHelper.replaceAll(excludeNewItem,">  ",">");
            excludeNewItem=SwingHelper.replaceAll(excludeNewItem,"> ",">");
            ObjectStack excludeItems=SwingHelper.split(excludeNewItem," "); // Get words
            for(int excludeField=0; excludeField<excludeItems.size(); excludeField++) {
                // Join the words
                if(!("".equals(excludeItem.toString()))) {
                    excludeItem.append(" ");
                } // If
                
                // Every word, including the first, gets its own NOT, or NEM for "hu"; for example
                // sin death gives NOT sin NOT death.
                if(BibleSession.instance.getLanguage2().equals("hu")) {
                    // In Hungarian
                    excludeItem.append("NEM ").append(excludeItems.get(excludeField));
                } else {
                    // In English
                    excludeItem.append("NOT ").append(excludeItems.get(excludeField));
                }
            } // excludeField
            
            if(!("".equals(query.toString()))) query.append(" ");
            query.append(excludeItem.toString());
        } // Exclude
        
        // Set results
        this.resultField.setText(query.toString());
    } // updateQueryText
    
    
    // EVENT HANDLING ROUTINES
    public final void actionPerformed(ActionEvent event) {
    // The branches below are separate if statements, not else-if, so each event is tested against
    // every source; one try block around them reports any exception without letting it escape the
    // handler.
    try {
        // Start reads the query from the preview field, so what runs is exactly what
        // updateQueryText last showed, not a fresh build.
        if(event.getSource()==this.startButton) {
            // Start search
            String query=this.resultField.getText();
                        
            // Keep history
            try {
                // Only the four word fields are recorded; the proximity value and the order choice
                // are not kept in any history.
                String historyNewItem;

                // Get field value
                historyNewItem=this.allWordsField.getText();
                // A field's text is stored only when it is neither null nor empty, and each binder
                // is saved on its own, so one field's text can be saved while another's is
                // skipped.
                if(historyNewItem!=null) {
                    if(!("".equals(historyNewItem))) {
                        // Not empty
                        allWordsHistory.setValue(allWordsHistoryKey,historyNewItem);
                        // For each field the same three calls run in this order: setValue,
                        // setValueFlagged with false, then saveAll to write that binder's
                        // settings.
                        allWordsHistory.setValueFlagged(allWordsHistoryKey,historyNewItem,false);
                        allWordsHistory.saveAll();
                    } // If not empty
                } // If not null
                
                // Get field value
                historyNewItem=this.phraseField.getText();
                if(historyNewItem!=null) {
                    if(!("".equals(historyNewItem))) {
                        // Not empty
                        phraseHistory.setValue(phraseHistoryKey,historyNewItem);
                        phraseHistory.setValueFlagged(phraseHistoryKey,historyNewItem,false);
                        phraseHistory.saveAll();
                    } // If not empty
                } // If not null
                
                // Get field value
                historyNewItem=this.anyWordField.getText();
                if(historyNewItem!=null) {
                    if(!("".equals(historyNewItem))) {
                        // Not empty
                        anyWordsHistory.setValue(anyWordsHistoryKey,historyNewItem);
                        anyWordsHistory.setValueFlagged(anyWordsHistoryKey,historyNewItem,false);
                        anyWordsHistory.saveAll();
                    } // If not empty
                } // If not null
                
                // Get field value
                historyNewItem=this.excludeField.getText();
                if(historyNewItem!=null) {
                    if(!("".equals(historyNewItem))) {
                        // Not empty
                        excludeHistory.setValue(excludeHistoryKey,historyNewItem);
                        excludeHistory.setValueFlagged(excludeHistoryKey,historyNewItem,false);
                        excludeHistory.saveAll();
                    } // If not empty
                } // If not null
            } catch(Exception e) {
                // A history failure is reported here but does not stop the search, because this
                // inner catch lets the handler go on to the steps below.
                app.showException(e);
            }
                    
            // Finish
            this.searchPanel.searchField.setText(query);
            // After the query is copied into the search panel's field and focused, the dialog
            // hides before startSearchButton.doClick(), so the search is started through the
            // panel's own button handling with the dialog already gone.
            this.searchPanel.searchField.requestFocus();

            // Hide
            setVisible(false);
                    
            // Do query
            this.searchPanel.startSearchButton.doClick();
        } // Start search
        
        // A fresh popup is built on every click, so it reflects the history as currently saved,
        // including texts added by earlier searches in this session.
        if(event.getSource()==this.allWordsHistoryButton) {
            // Button
            ToolButton button=(ToolButton) event.getSource();

            // Show popup
            JPopupMenu historyMenu=new JPopupMenu();

            // Load history items
            CodeEntry allWordsHistoryEntry=allWordsHistory.findEntry(allWordsHistoryKey);
            // findEntry looks up the entry by the same key used at construction, and the values
            // are read from that entry's path.
            ObjectStack historyItems=allWordsHistory.loadValues(allWordsHistoryEntry,allWordsHistoryEntry.getPath(),false);
            // Items are added from the last loaded value to the first, so the popup lists them in
            // the reverse of the load order.
            for(int item=historyItems.size()-1; item>=0; item--) {
                // Create new item
                TaggedMenuItem historyItem=new TaggedMenuItem();

                // Set settings
                historyItem.setActionCommand(this.historyCommandKey);
                historyItem.setText((String) historyItems.get(item));

                // Add listening events
                historyItem.addActionListener(this);

                // Store
                (historyItem).data=this.allWordsField;

                // Add to menu
                historyMenu.add(historyItem);
            } // items

            // Show
            historyMenu.show(this,button.getX()-historyMenu.getPreferredSize().width+10,button.getRootPane().getY()+button.getY()+button.getHeight());
        } // All words
        
        // Same popup logic as the all-words button, bound to the phrase history and tagging each
        // item with the phrase field.
        if(event.getSource()==this.phraseHistoryButton) {
            // Button
            ToolButton button=(ToolButton) event.getSource();

            // Show popup
            JPopupMenu historyMenu=new JPopupMenu();

            // Load history items
            CodeEntry phraseHistoryEntry=phraseHistory.findEntry(phraseHistoryKey);
            ObjectStack historyItems=phraseHistory.loadValues(phraseHistoryEntry,phraseHistoryEntry.getPath(),false);
            for(int item=historyItems.size()-1; item>=0; item--) {
                // Create new item
                TaggedMenuItem historyItem=new TaggedMenuItem();

                // Set settings
                historyItem.setActionCommand(this.historyCommandKey);
                historyItem.setText((String) historyItems.get(item));

                // Add listening events
                historyItem.addActionListener(this);

                // Store
                (historyItem).data=this.phraseField;

                // Add to menu
                historyMenu.add(historyItem);
            } // items

            // Show
            historyMenu.show(this,button.getX()-historyMenu.getPreferredSize().width+10,button.getRootPane().getY()+button.getY()+button.getHeight());
        } // Phrase
        
        // Same popup logic for the any-word history, tagging each item with the any-word field.
        if(event.getSource()==this.anyWordsHistoryButton) {
            // Button
            ToolButton button=(ToolButton) event.getSource();

            // Show popup
            JPopupMenu historyMenu=new JPopupMenu();

            // Load history items
            CodeEntry anyWordsHistoryEntry=anyWordsHistory.findEntry(anyWordsHistoryKey);
            ObjectStack historyItems=anyWordsHistory.loadValues(anyWordsHistoryEntry,anyWordsHistoryEntry.getPath(),false);
            for(int item=historyItems.size()-1; item>=0; item--) {
                // Create new item
                TaggedMenuItem historyItem=new TaggedMenuItem();

                // Set settings
                historyItem.setActionCommand(this.historyCommandKey);
                historyItem.setText((String) historyItems.get(item));

                // Add listening events
                historyItem.addActionListener(this);

                // Store
                (historyItem).data=this.anyWordField;

                // Add to menu
                historyMenu.add(historyItem);
            } // items

            // Show
            historyMenu.show(this,button.getX()-historyMenu.getPreferredSize().width+10,button.getRootPane().getY()+button.getY()+button.getHeight());
        } // Any word
        
        // Same popup logic for the excluded-words history, tagging each item with the exclude
        // field.
        if(event.getSource()==this.excludeHistoryButton) {
            // Button
            ToolButton button=(ToolButton) event.getSource();

            // Show popup
            JPopupMenu historyMenu=new JPopupMenu();

            // Load history items
            CodeEntry excludeHistoryEntry=excludeHistory.findEntry(excludeHistoryKey);
            ObjectStack historyItems=excludeHistory.loadValues(excludeHistoryEntry,excludeHistoryEntry.getPath(),false);
            for(int item=historyItems.size()-1; item>=0; item--) {
                // Create new item
                TaggedMenuItem historyItem=new TaggedMenuItem();

                // Set settings
                (historyItem).setActionCommand(this.historyCommandKey);
                (historyItem).setText((String) historyItems.get(item));

                // Add listening events
                historyItem.addActionListener(this);

                // Store
                (historyItem).data=this.excludeField;

                // Add to menu
                historyMenu.add(historyItem);
            } // items

            // Show
            historyMenu.show(this,button.getX()-historyMenu.getPreferredSize().width+10,button.getRootPane().getY()+button.getY()+button.getHeight());
        } // Exclude
        
        // Popup items carry the shared action command and each stores its target field in data, so
        // this one branch serves all four popups; the cast to TaggedMenuItem relies on only
        // history items using this command.
        if(event.getActionCommand().equals(this.historyCommandKey)) {
            // Open tagged item
            TaggedMenuItem historyItem=(TaggedMenuItem) event.getSource();

            // Set history value
            ((TextInput) historyItem.data).setText((historyItem).getText());
            ((TextInput) historyItem.data).requestFocus();
        } // History item
        
        // Cancel only hides the dialog: no history is saved, the search panel is untouched, and
        // the field contents remain for the next showDialog.
        if(event.getSource()==this.cancelButton) {
            // Cancel button
            this.setVisible(false);
        } // Cancel
        
        // The order box has no caret, so its changes need this explicit rebuild to update the sign
        // in the proximity operators.
        if((event.getSource()==this.orderBox)) {
            // Combo selection
            updateQueryText();
        }
    } catch(Exception e) {
        // Errors from any branch end up here and are shown through the shared helper; the dialog
        // stays in whatever state the failing branch left it.
        app.showException(e);        
    }
    } // actionPerformed    
} // FindResultsDialog
