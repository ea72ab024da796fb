/*
 * Dialog that edits the owning SearchPanel's SearchOptions through four radio-button groups: word
 * matching, accents, testament scope and search location. The constructor builds each group from
 * the current options, lays the groups out in titled panels and adds OK and Cancel buttons.
 * actionPerformed receives events from every button but acts only on OK and Cancel. OK replaces
 * searchPanel.searchOptions with a clone carrying the selected codes, so nothing changes before
 * OK. bibleMode decides whether the scope or the location panel is shown, yet both groups are
 * written back on OK.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import app.ui.ActionButton;
import app.ui.AppRadioButton;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;

public final class ParametersDialog
	extends EscapeDialog
	implements ActionListener
{
	private Container contentPane;
	
	private AppRadioButton wordStartButton;
	private AppRadioButton exactWordsButton;
	private AppRadioButton portionButton;
	private	AppRadioButton withAccentsButton;
	private	AppRadioButton withoutAccentsButton;
	private AppRadioButton entireBibleButton;
	private AppRadioButton oldTestamentButton;
	private AppRadioButton newTestamentButton;
	private AppRadioButton inTextButton;
	private AppRadioButton inEntryButton;
	private AppRadioButton inTransliterationButton;
	
	private ActionButton okButton;
	private ActionButton cancelButton;

	private SwingHelper app;
	private SearchPanel searchPanel;
	private JPanel contentPanel;
	
	/**
	 * Reads owner.searchOptions once, here; later changes to those options are not reflected
	 * unless a new dialog is built.
	 */
	public ParametersDialog(Component parent, SearchPanel owner)
	{
		// The owning frame is looked up from parent; the title stays blank until it is set after
		// layout.
		super(JOptionPane.getFrameForComponent(parent),"",true);
		
		searchPanel=owner;
		app=SwingHelper.instance;
		
		contentPane=getContentPane();

		int fontSize=app.getGeneralFontSize();
		
		// One constraints object serves every panel, so resetConstraints runs before each panel
		// and fill, gridwidth and anchor are put back after adds to keep settings from leaking
		// into the next component.
		GridBagConstraints gridBagConstraints=new GridBagConstraints();
			
		//words
		wordStartButton=new AppRadioButton(app.translate("Start of the words"),true);
		exactWordsButton=new AppRadioButton(app.translate("Exact words"),false);
		portionButton=new AppRadioButton(app.translate("Portion"),false);
		// The ButtonGroup makes the three word choices mutually exclusive.
		ButtonGroup wHBG=new ButtonGroup();
		wHBG.add(wordStartButton);
		wHBG.add(exactWordsButton);
		wHBG.add(portionButton);
		
		//startoptions
		wordStartButton.setSelected(searchPanel.searchOptions.wordMode == "WORDSTART");
		// In a Swing ButtonGroup, setSelected(false) does not clear a button, so only the call
		// whose test is true changes the selection; if wordMode matches none of the three codes,
		// whichever button started selected stays selected.
		exactWordsButton.setSelected(searchPanel.searchOptions.wordMode == "WORDEXACT");
		portionButton.setSelected(searchPanel.searchOptions.wordMode == "WORDPORTION");
		
		//events
		wordStartButton.addActionListener(this);
		// Radio clicks also reach actionPerformed, which ignores them; button states are read only
		// when OK is pressed.
		exactWordsButton.addActionListener(this);
		portionButton.addActionListener(this);
		
		//panel
		JPanel wHPanel=new JPanel(new GridBagLayout());
		
		//fill
		SwingHelper.resetConstraints(gridBagConstraints);
		// Equal weights share spare space between the buttons, stacked in rows 0 to 2 of a single
		// column.
		gridBagConstraints.weighty=.5;
		gridBagConstraints.weightx=.5;
		gridBagConstraints.gridy=0; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		wHPanel.add(wordStartButton,gridBagConstraints);
		gridBagConstraints.gridy=1; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		wHPanel.add(exactWordsButton,gridBagConstraints);
		gridBagConstraints.gridy=2; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		wHPanel.add(portionButton,gridBagConstraints);

		//border
		wHPanel.setBorder(new TitledBorder(""));

		//accents
		withAccentsButton=new AppRadioButton(app.translate("With accents"),true);
		withoutAccentsButton=new AppRadioButton(app.translate("Without accents"),false);
		ButtonGroup aHBG=new ButtonGroup();
		aHBG.add(withAccentsButton);
		aHBG.add(withoutAccentsButton);
		
		withAccentsButton.setSelected(searchPanel.searchOptions.accentMode == "WITHACCENTS");
		withoutAccentsButton.setSelected(searchPanel.searchOptions.accentMode == "WITHOUTACCENTS");
		
		//events
		withAccentsButton.addActionListener(this);
		withoutAccentsButton.addActionListener(this);
		
		//panel
		JPanel aHPanel=new JPanel(new GridBagLayout());
		
		//fill
		SwingHelper.resetConstraints(gridBagConstraints);
		gridBagConstraints.weighty=.5;
		gridBagConstraints.weightx=.5;
		gridBagConstraints.gridy=0; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		aHPanel.add(withAccentsButton,gridBagConstraints);
		
		gridBagConstraints.gridy=1; gridBagConstraints.gridx=0;
		// The 20-pixel left inset indents the hint label under its button.
		gridBagConstraints.insets=new Insets(0, 20, 0, 0);
		aHPanel.add(new JLabel("(" + app.translate("Hebrew: without cantillations") + ")"),gridBagConstraints);
			
		// Rows 2 to 4 hold nothing, and GridBagLayout gives empty rows no height, so jumping from
		// row 1 to row 5 leaves no gap.
		gridBagConstraints.gridy=5; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		aHPanel.add(withoutAccentsButton,gridBagConstraints);
		
		gridBagConstraints.gridy=6; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 20, 0, 0);
		aHPanel.add(new JLabel("(" + app.translate("Hebrew: without cantillations and vowels, only consonants")  + ")"),gridBagConstraints);

		//border
		aHPanel.setBorder(new TitledBorder(""));
		
		//bibleSelect
		entireBibleButton=new AppRadioButton(app.translate("Entire Bible"),true);
		oldTestamentButton=new AppRadioButton(app.translate("Old Testament"),false);
		newTestamentButton=new AppRadioButton(app.translate("New Testament"),false);
		ButtonGroup bSBG=new ButtonGroup();
		bSBG.add(entireBibleButton);
		bSBG.add(oldTestamentButton);
		bSBG.add(newTestamentButton);
		
		// Same selection rule as the word group: a scope that matches none of the codes keeps the
		// initial selection.
		entireBibleButton.setSelected(searchPanel.searchOptions.scope == "ENTIRE");
		oldTestamentButton.setSelected(searchPanel.searchOptions.scope == "OLD");
		newTestamentButton.setSelected(searchPanel.searchOptions.scope == "NEW");
		
		//events
		entireBibleButton.addActionListener(this);
		oldTestamentButton.addActionListener(this);
		newTestamentButton.addActionListener(this);

		//panel
		JPanel bSPanel=new JPanel(new GridBagLayout());
		
		//fill
		SwingHelper.resetConstraints(gridBagConstraints);
		gridBagConstraints.weighty=.5;
		gridBagConstraints.weightx=.5;
		gridBagConstraints.gridy=0; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		bSPanel.add(entireBibleButton,gridBagConstraints);
		gridBagConstraints.gridy=1; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		bSPanel.add(oldTestamentButton,gridBagConstraints);
		gridBagConstraints.gridy=2; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		bSPanel.add(newTestamentButton,gridBagConstraints);

		//border
		bSPanel.setBorder(new TitledBorder(""));

		//where
		inTextButton=new AppRadioButton(app.translate("In text"),true);
		inEntryButton=new AppRadioButton(app.translate("In entry"),false);
		inTransliterationButton=new AppRadioButton(app.translate("In transliteration"),false);
		ButtonGroup wTBG=new ButtonGroup();
		wTBG.add(inTextButton);
		wTBG.add(inEntryButton);
		wTBG.add(inTransliterationButton);
		
		inTextButton.setSelected(searchPanel.searchOptions.location == "WHERETEXT");
		inEntryButton.setSelected(searchPanel.searchOptions.location == "WHEREENTRY");
		inTransliterationButton.setSelected(searchPanel.searchOptions.location == "WHERETRANSLITERATION");

		//events
		inTextButton.addActionListener(this);
		inEntryButton.addActionListener(this);
		inTransliterationButton.addActionListener(this);
		
		JPanel wTPanel=new JPanel(new GridBagLayout());
		
		//fill
		SwingHelper.resetConstraints(gridBagConstraints);
		gridBagConstraints.weighty=.5;
		gridBagConstraints.weightx=.5;
		gridBagConstraints.gridy=0; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		wTPanel.add(inTextButton,gridBagConstraints);
		gridBagConstraints.gridy=1; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		wTPanel.add(inEntryButton,gridBagConstraints);
		gridBagConstraints.gridy=2; gridBagConstraints.gridx=0;
		gridBagConstraints.insets=new Insets(0, 0, 0, 0);
		wTPanel.add(inTransliterationButton,gridBagConstraints);

		wTPanel.setBorder(new TitledBorder(""));

		//panel
		JPanel buttonPanel=new JPanel(new FlowLayout(FlowLayout.CENTER,10,2));
		
		int w;
		okButton=new ActionButton(app.translate("Ok"),SwingHelper.okIcon());
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton=new ActionButton(app.translate("Cancel"),SwingHelper.cancelIcon());
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		// w becomes the wider of the two preferred widths; e.g. OK at 70 and Cancel at 90 pixels
		// sets both buttons to 90 wide, with OK's height.
		if (okButton.getPreferredSize().width>=cancelButton.getPreferredSize().width)
			w=okButton.getPreferredSize().width;
		else
			w=cancelButton.getPreferredSize().width;
		Dimension bSize=new Dimension(w,okButton.getPreferredSize().height);
		// Setting preferred, minimum and maximum to one size stops the layout from stretching or
		// shrinking either button.
		okButton.setPreferredSize(bSize);
		okButton.setMaximumSize(bSize);
		okButton.setMinimumSize(bSize);
		cancelButton.setPreferredSize(bSize);
		cancelButton.setMaximumSize(bSize);
		cancelButton.setMinimumSize(bSize);

		app.getCachedFont("Monospaced", 0, fontSize+2);
			
		//content
		contentPanel=new JPanel(new GridBagLayout());

		SwingHelper.resetConstraints(gridBagConstraints);	
		gridBagConstraints.anchor=GridBagConstraints.EAST;
		gridBagConstraints.gridy=1; gridBagConstraints.gridx=0;
		// Option panels fill the width of rows 1 to 4; weightx 1.0 gives them the horizontal spare
		// space, weighty 0 keeps them at their own height.
		gridBagConstraints.weightx=1.0;
		gridBagConstraints.weighty=0.0;
		gridBagConstraints.insets=new Insets(2, 4, 2, 4);
		gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
		contentPanel.add(wHPanel, gridBagConstraints);
		gridBagConstraints.fill=GridBagConstraints.NONE; //reset
		
		gridBagConstraints.gridy=2; gridBagConstraints.gridx=0;
		gridBagConstraints.weightx=1.0;
		gridBagConstraints.weighty=0.0;
		gridBagConstraints.insets=new Insets(2, 4, 2, 4);
		gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
		contentPanel.add(aHPanel, gridBagConstraints);
		gridBagConstraints.fill=GridBagConstraints.NONE; //reset
		
		// testament selection only in bible mode
		if (searchPanel.bibleMode)
		{
			gridBagConstraints.gridy=3; gridBagConstraints.gridx=0;
			gridBagConstraints.weightx=1.0;
			gridBagConstraints.weighty=0.0;
			gridBagConstraints.insets=new Insets(2, 4, 2, 4);
			gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
			contentPanel.add(bSPanel, gridBagConstraints);
			gridBagConstraints.fill=GridBagConstraints.NONE; //reset
		}
		// The two tests are complements, so exactly one of the scope and location panels is added;
		// the hidden group's buttons still exist and keep their loaded selection, which OK writes
		// back unchanged.
		if (!searchPanel.bibleMode)
		{
			gridBagConstraints.gridy=4; gridBagConstraints.gridx=0;
			gridBagConstraints.weightx=1.0;
			gridBagConstraints.weighty=0.0;
			gridBagConstraints.insets=new Insets(2, 4, 2, 4);
			gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
			contentPanel.add(wTPanel, gridBagConstraints);
			gridBagConstraints.fill=GridBagConstraints.NONE; //reset
		}

		// Row 15 puts the buttons below every option row whichever panels were added; REMAINDER
		// makes the button panel the last cell of its row.
		gridBagConstraints.gridy=15; gridBagConstraints.gridx=0;
		gridBagConstraints.anchor=GridBagConstraints.CENTER;
		gridBagConstraints.insets=new Insets(5, 5, 5, 5);
		gridBagConstraints.weighty=0.0;
		gridBagConstraints.weightx=1.0;
		gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth=GridBagConstraints.REMAINDER;
		contentPanel.add(buttonPanel, gridBagConstraints);
		gridBagConstraints.gridwidth=1;
		gridBagConstraints.fill=GridBagConstraints.NONE; //reset
		gridBagConstraints.anchor=GridBagConstraints.WEST;
		gridBagConstraints.gridwidth=1;
		
		//border
		contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), contentPanel.getBorder()));
		// Each call wraps the border already in place, so the lowered bevel ends up outermost
		// around the raised bevel and any border the panel had before.
		contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), contentPanel.getBorder()));

		contentPane.add("Center", contentPanel);
		
		//defaults
		getRootPane().setDefaultButton(okButton);
		
		validate();
		setTitle(app.translate("Parameters"));
		// pack sizes the window to the preferred sizes of the finished layout, so it comes after
		// all components are added and before centering, which uses that size.
		pack();
		SwingHelper.centerWindow(this);
	}
	
	/**
	 * Moves the dialog relative to component, replacing the centering done in the constructor,
	 * then shows it; with a null component the window is centred on the screen.
	 */
	public final void showAt(java.awt.Component component)
	{
		setLocationRelativeTo(component);
		setVisible(true);
	}	

	/**
	 * Single handler for OK, Cancel and every radio button; events from any other source match
	 * neither test and do nothing.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		try
		{
			//wordhandling
			if (event.getSource() == okButton)
			{
				// The clone is assigned before any field is changed, so code still holding the
				// previous SearchOptions object keeps its old values; the protected clone is
				// reachable because both classes share a package.
				searchPanel.searchOptions=(SearchOptions) searchPanel.searchOptions.clone();
				// Nested conditionals map the selected button to its code; e.g. with Exact words
				// selected the first test fails and the second yields WORDEXACT. The empty string
				// results only if no button in the group is selected.
				searchPanel.searchOptions.wordMode =  (wordStartButton.isSelected()? "WORDSTART" : (exactWordsButton.isSelected()? "WORDEXACT" : (portionButton.isSelected()? "WORDPORTION" : "")));
				searchPanel.searchOptions.accentMode = (withAccentsButton.isSelected()? "WITHACCENTS" : (withoutAccentsButton.isSelected()? "WITHOUTACCENTS" : ""));
				searchPanel.searchOptions.location = (inTextButton.isSelected()? "WHERETEXT" : (inEntryButton.isSelected()? "WHEREENTRY" : (inTransliterationButton.isSelected()? "WHERETRANSLITERATION" : "")));
				// Tests run Entire, New, Old here; since the group allows only one selection, the
				// order does not change the result.
				searchPanel.searchOptions.scope = (entireBibleButton.isSelected()? "ENTIRE" : (newTestamentButton.isSelected()? "NEW" : (oldTestamentButton.isSelected()? "OLD" : "")));
				
				setVisible(false);
			}
			if (event.getSource() == cancelButton)
			{
				// Cancel only hides the dialog; searchOptions is untouched, but the radio buttons
				// keep the user's choices if this same dialog is shown again.
				setVisible(false);
			}
		}
		catch (Exception ex)
		{
			// A failure such as the CloneNotSupportedException that clone declares is shown to the
			// user, and the dialog stays open because setVisible(false) is skipped.
			app.showException(ex);
		}
	}
}
