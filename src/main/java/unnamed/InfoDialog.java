/*
 * Shows a modal dialog with HTML text in a read-only editor pane inside a scroll area, and an Ok
 * button that hides it. The constructor builds the whole window: the editor, then the button
 * panel, then a GridBagLayout with the text in one row and the buttons below it. Finally it packs
 * and positions the dialog relative to the main frame.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.EditorKit;

import app.ui.ActionButton;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;

/**
 * Class for information dialog UI.
 */
public final class InfoDialog extends EscapeDialog implements ActionListener {
    
    private ActionButton okButton;
    private SwingHelper translator = SwingHelper.instance;
    private JEditorPane textPane;

    public InfoDialog(String text) {
	
	// Passing true makes the dialog modal, owned by the main frame, with a translated title.
	super(BibleSession.mainFrame, SwingHelper.instance.translate("Information"), true);
	BibleSession xx = BibleSession.instance;
	
	Container cc = getContentPane();
	
	textPane = new JEditorPane();
	textPane.setEditable(false);
	// Installing the text/html editor kit makes setText below render the string as HTML markup
	// rather than showing the tags literally.
	EditorKit htmlEditor = textPane.getEditorKitForContentType("text/html");
	textPane.setEditorKit(htmlEditor);
	// The pane and the scroller both get a 500x400 preferred size, which pack() uses to size the
	// dialog.
	textPane.setPreferredSize(new Dimension(500,400));
	textPane.setMaximumSize(new Dimension(500,400));
	JScrollPane scroller = new JScrollPane(textPane);
	scroller.setPreferredSize(new Dimension(500,400));
	scroller.setMaximumSize(new Dimension(500,400));
		
	textPane.setText(text);
	// Puts the caret at offset 0 with no text selected.
	textPane.select(0,0);
	
	JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20,5));
	
	okButton = new ActionButton(this.translator.translate("Ok"), SwingHelper.okIcon());
	buttonPanel.add(okButton);
	
	GridBagConstraints constraints = new GridBagConstraints();
	JPanel gridPanel = new JPanel(new GridBagLayout());
	SwingHelper.resetConstraints(constraints);
	
	// ROW
	constraints.gridy = 1;
	constraints.gridx = 1;
	// Both weights are 1 and fill is BOTH, so the text area takes all extra space when the dialog
	// is resized.
	constraints.weightx = 1;
	constraints.weighty = 1;
	constraints.insets = new Insets(15,15,0,15);
	constraints.fill = GridBagConstraints.BOTH;
	gridPanel.add(scroller, constraints);
	
	
	// ROW - button row
	constraints.fill = GridBagConstraints.NONE;
	constraints.anchor = GridBagConstraints.WEST;
	// gridy only orders the rows; empty rows between 1 and 10 take no space, so the buttons sit
	// directly under the text.
	constraints.gridy = 10;
	constraints.gridx = 0;
	constraints.weighty = 0;
	constraints.anchor = GridBagConstraints.CENTER;
	constraints.insets = new Insets(15,20,5,20);
	// REMAINDER makes the button panel span to the end of its row.
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	constraints.fill = GridBagConstraints.HORIZONTAL;
	gridPanel.add(buttonPanel, constraints);
	// GridBagLayout copies the constraints on add, so these resets leave the components already
	// added unchanged.
	constraints.fill = GridBagConstraints.NONE;
	constraints.gridwidth = 1;
	constraints.anchor = GridBagConstraints.WEST;
	
	// event listeners
	this.okButton.addActionListener(this);
		
	// show
	cc.add("Center",gridPanel);
	pack();
	SwingHelper.centerWindow(this);
	// This runs after centerWindow, so the final position is relative to the main frame.
	this.setLocationRelativeTo(BibleSession.mainFrame);
    }

    /**
     * Only the Ok button hides the dialog; any exception is shown through the translator instead
     * of being thrown.
     */
    public final void actionPerformed(ActionEvent evt) {
	try {
	    if (evt.getSource() == this.okButton) {
		setVisible(false);
	    }
		
	} catch (Exception e) { translator.showException(e); }
    }

}
