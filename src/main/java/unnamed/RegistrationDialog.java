/*
 * Builds a registration dialog in which the user enters a product number, sees a read-only
 * verification value and types a registration code. All button clicks go through one
 * actionPerformed handler. The constructor registers this object as listener on every button and
 * radio button, restores the saved product number and install-scope choice from the session's user
 * properties, and lays out the widgets with one reused GridBagConstraints object. updatePreview
 * fills the info pane from the product number: once during construction, and again with a popup
 * whenever the product number field loses focus. A successful registration refreshes the main
 * window's Bible text and clears the saved product number.
 */
package unnamed;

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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import app.ui.ActionButton;
import app.ui.AppRadioButton;
import app.ui.BatchStyledDocument;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;
import app.ui.TextInput;

/**
 * One instance listens to its own buttons, radio buttons and product number field, so both
 * handlers tell events apart by comparing the event source with the component fields by identity.
 */
public final class RegistrationDialog extends EscapeDialog implements ActionListener, FocusListener {

	/**
	 * Becomes true only as the constructor's last step, after pack and centering have run.
	 */
	boolean initialized = false;
	private Container contentPane;
	private ActionButton registerButton;
	private ActionButton laterButton;
	private TextInput productNumberField;
	private TextInput verificationField;
	private TextInput registrationCodeField;
	private ActionButton requestCodeButton;
	private HighlightTextPane infoPane;
	private AppRadioButton onlyForMeButton;
	private AppRadioButton allUsersButton;
	private SwingHelper translator;
	/**
	 * Holds BibleSession.instance; actionPerformed writes the CDNUM property through it, while the
	 * constructor reads user properties through BibleSession.instance directly.
	 */
	private BibleSession application;

	public RegistrationDialog(Component owner) {

		// The title starts empty and is set just before pack, once the whole layout is built.
		super(JOptionPane.getFrameForComponent(owner), "", true);
		setResizable(true);
		translator = SwingHelper.instance; 
		application = BibleSession.instance;

		contentPane = getContentPane();

		// label
		JLabel productNumberLabel;
		JLabel verificationLabel;
		JLabel registrationCodeLabel;
		// Shared base size: the captions are derived at this size and the monospaced input font
		// two points above it.
		int fontSize = translator.getGeneralFontSize();
		(productNumberLabel = new JLabel(translator.translate("Product number:"))).setFont(translator.deriveFontByStyleName(productNumberLabel.getFont(), "", "BOLD", fontSize));
		// Unlike the other two captions, which are derived as bold and bold italic, this caption
		// keeps the default JLabel font.
		verificationLabel = new JLabel(
				translator.translate("Verification value:"));
		(registrationCodeLabel = new JLabel(
				translator.translate("Registration code:"))).setFont(translator.deriveFontByStyleName(registrationCodeLabel.getFont(), "", "BOLD_ITALIC", fontSize));

		// buttons (ok / cancel)
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		buttonPane.add(registerButton = new ActionButton(
				translator.translate("Registration (and activation)"), SwingHelper.okIcon()));
		registerButton.addActionListener(this);
		buttonPane.add(laterButton = new ActionButton(
				translator.translate("I will register later"), SwingHelper.cancelIcon()));
		laterButton.addActionListener(this);
		// Both buttons get the wider of the two preferred widths and the register button's height.
		// For example, widths 180 and 140 give both buttons 180. Setting preferred, minimum and
		// maximum size keeps FlowLayout from sizing them differently.
		int registerButtonWidth = registerButton.getPreferredSize().width;
		if (registerButtonWidth < laterButton.getPreferredSize().width) {
			registerButtonWidth = laterButton.getPreferredSize().width;
		}
		Dimension dim = new Dimension(registerButtonWidth, registerButton.getPreferredSize().height);
		registerButton.setPreferredSize(dim);
		registerButton.setMaximumSize(dim);
		registerButton.setMinimumSize(dim);
		laterButton.setPreferredSize(dim);
		laterButton.setMaximumSize(dim);
		laterButton.setMinimumSize(dim);

		// Style 0 is Font.PLAIN. With a general size of 12, the three input fields use 14-point
		// monospaced text.
		Font styledDialogFont = translator.getCachedFont("Monospaced", 0, fontSize + 2);

		// input fields
		productNumberField = new TextInput(18, (byte) 0);
		productNumberField.setFont(styledDialogFont);
		// CDNUM is written by actionPerformed on every button click and cleared after a successful
		// registration, so an unfinished earlier attempt prefills the field here; a null or empty
		// value leaves it blank.
		String prop = BibleSession.instance.userProps.getProperty("CDNUM");
		if (prop != null && !"".equals(prop)) {
			productNumberField.setText(prop);
		}
		productNumberField.addFocusListener(this);

		verificationField = new TextInput(18, (byte) 0);
		verificationField.setFont(styledDialogFont);
		// Read-only. Its text comes from LicenseManager.getSeedKey(), and actionPerformed reads it
		// back and normalizes it before validating the registration code against it.
		verificationField.setEditable(false);
		verificationField.setText(LicenseManager.getSeedKey());

		registrationCodeField = new TextInput(18, (byte) 0);
		registrationCodeField.setFont(styledDialogFont);
		registrationCodeField.setEditable(true);

		// request code button
		requestCodeButton = new ActionButton(translator.translate("Request registration code"), 
				SwingHelper.nextIcon());
		requestCodeButton.addActionListener(this);

		// radio buttons
		GridBagConstraints raConstraints = new GridBagConstraints();
		// The all-users option needs an HTML label so the translated caption and a smaller hint
		// can sit on separate lines inside one radio button.
		String allDesc = "<html><body>";
		allDesc += "<br>"+translator.translate("Anyone who uses this computer (all users)");
		// The hint text is wrapped at 90 by RegistrationDialog4.wrapText before it goes into the
		// radio button's HTML label.
		allDesc += "<br><small>("+RegistrationDialog4.wrapText(
				translator.translate("If you run this application on Windows Vista (or above) then please start it in administrator mode. Instead of double-clicking the program icon to launch it, right-click the icon and choose 'Run as Administrator' from the shortcut menu.")
				+")<small>", 90);
		allDesc += "</body></html>";

		onlyForMeButton = new AppRadioButton(translator.translate("Only for me")+" ("+translator.translate("Recommended")+")", true);
		onlyForMeButton.addActionListener(this);
		allUsersButton = new AppRadioButton(allDesc, false);
		allUsersButton.addActionListener(this);
		ButtonGroup bg = new ButtonGroup();
		bg.add(onlyForMeButton);
		bg.add(allUsersButton);
		// REGONLYFORME defaults to "Y" when absent. Only the exact value "N" moves the selection
		// to all users; any other value keeps "Only for me" selected, as its constructor argument
		// requests.
		if ("N"
				.equals(
						BibleSession.instance.userProps.getPropertyOr("REGONLYFORME", "Y")
						)) {
			onlyForMeButton.setSelected(false);
			allUsersButton.setSelected(true);
		}

		// html preview pane
		HTMLDocument doc = new HTMLDocument();
		HTMLEditorKit k = new HTMLEditorKit();
		infoPane = new HighlightTextPane(null, null, new BatchStyledDocument(), true);
		infoPane.setEditorKit(k);
		infoPane.setDocument(doc);
		infoPane.setEditable(false);
		JScrollPane infoScroll = new JScrollPane(infoPane);
		// The pane and its scroll pane take the button panel's background, so the read-only info
		// blends into the dialog instead of looking like an input area.
		infoPane.setBackground(buttonPane.getBackground());
		infoScroll.setBackground(buttonPane.getBackground());
		// First fill, without a popup. The product number field already holds any restored CDNUM,
		// so the preview matches it from the start.
		updatePreview(false);

		// ////////////////////////////////////////////////////////////////////////
		// radio button panel
		// ////////////////////////////////////////////////////////////////////////

		JPanel raPanel = new JPanel(new GridBagLayout());
		// This constraints object is later reused for the main panel, so it is reset here and
		// again before the main layout.
		SwingHelper.resetConstraints(raConstraints);
		raConstraints.anchor = GridBagConstraints.EAST;
		raConstraints.fill = GridBagConstraints.HORIZONTAL;
		raConstraints.weightx = 1;
		raConstraints.weighty = 0;
		raConstraints.gridx = 0;
		raConstraints.gridy = 0;
		raConstraints.insets = new Insets(0, 0, 0, 0);
		raPanel.add(new JLabel(translator.translate("Registration (and activation)")+":"), raConstraints);
		raConstraints.gridx = 0;
		raConstraints.gridy = 1;
		raConstraints.insets = new Insets(10, 0, 0, 0);
		raPanel.add(onlyForMeButton, raConstraints);
		raConstraints.gridx = 0;
		raConstraints.gridy = 2;
		raConstraints.insets = new Insets(0, 0, 0, 0);
		raPanel.add(allUsersButton, raConstraints);

		// ////////////////////////////////////////////////////////////////////////
		// main panel
		// ////////////////////////////////////////////////////////////////////////

		JPanel mainPanel = new JPanel(new GridBagLayout());
		// This is the same object as raConstraints, not a copy. Reuse works because GridBagLayout
		// stores its own copy of the constraints on each add, so later changes don't move
		// components already added.
		GridBagConstraints mainConstraints = raConstraints;
		SwingHelper.resetConstraints(mainConstraints);
		// header text
		mainConstraints.gridx = 0;
		// Row numbers skip values such as 12, 15 and 23; GridBagLayout gives empty rows no height,
		// so the gaps only fix the order of rows.
		mainConstraints.gridy = 10;
		mainConstraints.insets = new Insets(20, 20, 0, 20);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 0;
		mainConstraints.fill = GridBagConstraints.BOTH;
		mainConstraints.anchor = GridBagConstraints.WEST;
		// A width of 2 spans both the caption column and the field column. Every later block
		// resets gridwidth to 1 before setting its own value.
		mainConstraints.gridwidth = 2;
		mainPanel.add(new JLabel(translator.translate("Please, fill in the product number first, which you are given while purchasing.")), mainConstraints);
		// product number caption
		mainConstraints.gridwidth = 1;
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 11;
		mainConstraints.insets = new Insets(10, 20, 0, 3);
		mainConstraints.weightx = 0;
		mainConstraints.weighty = 0;
		mainConstraints.anchor = GridBagConstraints.EAST;
		mainPanel.add(productNumberLabel, mainConstraints);
		// product number field
		mainConstraints.gridx = 1;
		mainConstraints.gridy = 11;
		mainConstraints.insets = new Insets(10, 3, 0, 20);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 0;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainPanel.add(productNumberField, mainConstraints);
		// verification value caption
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 13;
		mainConstraints.insets = new Insets(10, 20, 0, 3);
		mainConstraints.weightx = 0;
		mainConstraints.weighty = 0;
		mainConstraints.anchor = GridBagConstraints.EAST;
		mainPanel.add(verificationLabel, mainConstraints);
		// verification value field
		mainConstraints.gridx = 1;
		mainConstraints.gridy = 13;
		mainConstraints.insets = new Insets(10, 3, 0, 20);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 0;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainPanel.add(verificationField, mainConstraints);
		// short description
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 14;
		mainConstraints.insets = new Insets(0, 33, 0, 20);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 0;
		mainConstraints.fill = GridBagConstraints.BOTH;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainConstraints.gridwidth = 2;
		mainPanel.add(new JLabel( "(" + translator.translate("The verification value is given by the program and it is specific for each computer.") + ")"), mainConstraints);
		// registration code caption
		mainConstraints.gridwidth = 1;
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 18;
		mainConstraints.insets = new Insets(15, 20, 0, 3);
		mainConstraints.weightx = 0;
		mainConstraints.weighty = 0;
		mainConstraints.anchor = GridBagConstraints.EAST;
		mainPanel.add(registrationCodeLabel, mainConstraints);
		// registration code field
		mainConstraints.gridx = 1;
		mainConstraints.gridy = 18;
		mainConstraints.insets = new Insets(15, 3, 0, 20);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 0;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainPanel.add(registrationCodeField, mainConstraints);
		// request code button
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.gridx = 1;
		mainConstraints.gridy = 19;
		mainConstraints.insets = new Insets(2, 3, 0, 20);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 0;
		mainConstraints.fill = GridBagConstraints.BOTH;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainConstraints.gridwidth = 2;
		mainPanel.add(requestCodeButton, mainConstraints);
		// short description
		mainConstraints.gridwidth = 1;
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 20;
		mainConstraints.insets = new Insets(0, 33, 0, 20);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 0;
		mainConstraints.fill = GridBagConstraints.BOTH;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainConstraints.gridwidth = 2;
		mainPanel.add(new JLabel("("+ translator.translate("The registration code is generated on the basis of the verification value.")), mainConstraints);
		// short description
		mainConstraints.gridwidth = 1;
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 21;
		mainConstraints.insets = new Insets(0, 33, 0, 20);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 0;
		mainConstraints.fill = GridBagConstraints.BOTH;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainConstraints.gridwidth = 2;
		mainPanel.add(new JLabel(translator.translate("Hence you need a new registration code for every single computer or/and after each reinstallation of the operating system.") + ")"), mainConstraints);
		// radio button panel
		mainConstraints.gridwidth = 1;
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.gridx = 0;
		mainConstraints.gridy = 22;
		mainConstraints.insets = new Insets(20, 33, 0, 20);
		mainConstraints.weightx = 1;
		mainConstraints.weighty = 0;
		mainConstraints.fill = GridBagConstraints.BOTH;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainConstraints.gridwidth = 2;
		mainPanel.add(raPanel, mainConstraints);
		// html preview pane
		mainConstraints.gridwidth = 1;
		mainConstraints.gridy = 24;
		mainConstraints.gridx = 0;
		mainConstraints.insets = new Insets(15, 23, 0, 20);
		// This is the only block with weighty 1, so when the dialog is resized, all extra height
		// goes to the info scroll pane.
		mainConstraints.weighty = 1;
		mainConstraints.weightx = 1;
		mainConstraints.fill = GridBagConstraints.BOTH;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainConstraints.gridwidth = 2;
		mainPanel.add(infoScroll, mainConstraints);

		// button panel
		mainConstraints.gridwidth = 1;
		mainConstraints.gridy = 25;
		mainConstraints.gridx = 0;
		mainConstraints.anchor = GridBagConstraints.CENTER;
		mainConstraints.insets = new Insets(20, 20, 20, 20);
		mainConstraints.weighty = 0;
		mainConstraints.weightx = 1;
		mainConstraints.fill = GridBagConstraints.HORIZONTAL;
		// REMAINDER lets the button row span every column to the end of the grid, whatever the
		// column count.
		mainConstraints.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(buttonPane, mainConstraints);
		mainConstraints.gridwidth = 1;
		mainConstraints.fill = GridBagConstraints.NONE;
		mainConstraints.anchor = GridBagConstraints.WEST;
		mainConstraints.gridwidth = 1;

		// panelBorder for the main panel
		mainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createRaisedBevelBorder(),
				mainPanel.getBorder()));
		// createCompoundBorder puts its first argument outside, so the result is a lowered bevel
		// outermost, the raised bevel from the previous step inside it, and the panel's original
		// border innermost.
		mainPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(),
				mainPanel.getBorder()));

		// ////////////////////////////////////////////////////////////////////////
		// General settings
		// ////////////////////////////////////////////////////////////////////////

		// add controls to content pane
		contentPane.add("Center", mainPanel);

		// make the OK button default
		getRootPane().setDefaultButton(registerButton);

		validate();

		setTitle(translator.translate("Registration (and activation)")+" - "+translator.translate("Request registration code"));
		// pack runs after the title and all components are set, so the computed size covers the
		// final layout; centering must come after pack so it uses that size.
		pack();

		SwingHelper.centerWindow(this);
		initialized = true;

	}

	public final void showDialog() {
		// Places the dialog relative to the main frame, replacing the screen centering done in the
		// constructor.
		setLocationRelativeTo(BibleSession.mainFrame);
		setVisible(true);
	}

	public final void focusGained(final FocusEvent e) {
	}

	/**
	 * The product number field is the only component this class registers for focus events. Any
	 * exception from rebuilding the preview is shown to the user instead of reaching the Swing
	 * event thread.
	 */
	public final void focusLost(final FocusEvent e) {
		if (e.getSource() == productNumberField) {
			try {
				updatePreview(true);
			} catch (Exception ex) {
				SwingHelper.instance.showException(ex);
			}
		}
	}

	/**
	 * Uses the raw field text, not trimmed or upper-cased as in actionPerformed. select(0,0) moves
	 * the caret to the start so the scroll pane shows the top of the new text. With showMessage
	 * set, the same HTML is also shown in a popup wrapped in html and body tags.
	 */
	private void updatePreview(boolean showMessage) {

		String cdNum = productNumberField.getText().toString();
		String htmlText = RegistrationDialog2.buildInfoHtml(cdNum);
		// update inner text
		infoPane.setText(htmlText);
		infoPane.select(0,0);
		if (showMessage) {
			translator.showMessage(
					"<html><body>"
					+htmlText
					+"</body></html>");
		}

	}

	/**
	 * All three inputs are normalized before the source check, so every button, including "later",
	 * goes through this step. The verification value and code are trimmed, upper-cased and have
	 * the letter O turned into zero; for example " ab1o " becomes "AB10".
	 */
	public final void actionPerformed(final ActionEvent e) {

		try {
			String cdNum = productNumberField.getText();
			cdNum = IconLibrary.normalizeStrongNumber(cdNum.trim().toUpperCase());
			// Stored before any validation, so an invalid or abandoned product number is still
			// saved and prefills the next dialog.
			application.userProps.setProperty("CDNUM", cdNum);
			String verificationValue = verificationField.getText();
			verificationValue = SwingHelper.replaceAll(verificationValue.trim().toUpperCase(), "O", "0"); // just in case we have the letter "O" instead of "0"
			String regCode = registrationCodeField.getText();
			regCode = SwingHelper.replaceAll(regCode.trim().toUpperCase(), "O", "0"); // just in case we have the letter "O" instead of "0"

			// Three checks in order: product number, then the code against product number and
			// verification value, then registration with the chosen scope. A failed check moves
			// focus to the offending field and keeps the dialog open. If registerProduct returns
			// false, the dialog simply stays open, with no message from this method.
			if (e.getSource() == registerButton) {
				// check product number and verification value
				if (!BibleSession.validateProductNumber(cdNum)) {
					productNumberField.requestFocus();    
					return;
				}
				if (!BibleSession.validateRegCode(cdNum, verificationValue, regCode)) {
					registrationCodeField.requestFocus();    
					return;   
				}
				if (BibleSession.registerProduct(cdNum, onlyForMeButton.isSelected())) {
					translator.showMessage(
							translator.translate("Thank you for purchasing this Bible-Discovery shareware plug-in."),
							translator.translate("Thank you for registering (activating) the module(s).")+" "+
							translator.translate("We wish you good luck with the Bible study!")
					);
					// After a successful registration, the main frame's morph button and Bible
					// text are refreshed so they reflect the newly registered state.
					BibleSession.mainFrame.updateMorphButton();
					// The refresh flag is set before the reload is called.
					BibleSession.mainFrame.mainView.textPanel.bibleTextPane.forceRefresh = true;
					BibleSession.mainFrame.mainView.textPanel.reloadBibleText();
					// Clears the value stored at the top of this method, so the next registration
					// dialog starts with an empty product number.
					application.userProps.setProperty("CDNUM", "");
					setVisible(false);
				}

			} else if (e.getSource() == requestCodeButton) {
				// check product number
				if (!BibleSession.validateProductNumber(cdNum)) {
					productNumberField.requestFocus();     
					return;
				}
				// show the dialog for requesting the registration code
				RegistrationDialog3 notificationDialog = new RegistrationDialog3(this);
				notificationDialog.setLocationRelativeTo(BibleSession.mainFrame);
				notificationDialog.setVisible(true);
			}
			else if (e.getSource() == laterButton) {
				// Hides without any validation; the product number was already saved above.
				setVisible(false);
			}
		}

		catch (Exception ex) {
			// Any exception from normalization, validation, registration or the text reload ends
			// up here and is shown to the user instead of propagating to the Swing event thread.
			translator.showException(ex);

		}

	}
	
}
