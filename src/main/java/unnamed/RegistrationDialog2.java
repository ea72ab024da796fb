/*
 * Collects a product number, a user name and an e-mail address in a modal dialog and registers
 * licensed modules by calling a web service. The constructor pre-fills the fields from the saved
 * user properties and builds the grid layout. It also renders an HTML summary of which available
 * updates the product number unlocks; this summary is rebuilt by buildInfoHtml when the product
 * number field loses focus. Pressing the register button saves the inputs back to the properties
 * and validates them, then sends one GET request and parses the ERROR: and REGCODE: lines of the
 * reply. If the returned code checks out, the product is registered and the main text view is
 * reloaded.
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
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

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
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.TextInput;

/**
 * Acts as its own listener: actionPerformed handles both buttons and both radio buttons, and
 * focusLost watches only the product number field.
 */
public final
class RegistrationDialog2
extends EscapeDialog
implements ActionListener, FocusListener
{

	private Container contentPane;

	private ActionButton registerButton;
	private ActionButton laterButton;

	/**
	 * The three inputs are read again on each register press, so what is saved is whatever the
	 * user last typed, not the pre-filled value.
	 */
	private TextInput productNumberField;
	private TextInput userNameField;
	private TextInput emailField;

	/**
	 * Read-only HTML view of the licence summary, rewritten by each updateInfo call.
	 */
	private HighlightTextPane infoPane;


	/**
	 * These two options belong to one ButtonGroup, so exactly one is selected. Only
	 * onlyForMeButton is read, as the per-user flag passed to registerProduct.
	 */
	private AppRadioButton onlyForMeButton;
	private AppRadioButton allUsersButton;


	private SwingHelper toolkit;
	private BibleSession application;

	/**
	 * Set true only as the last step of the constructor, after layout, pack and centring have
	 * finished.
	 */
	boolean initialized = false;


	/**
	 * The owner is the frame that holds the given component, and the dialog is modal, so
	 * setVisible(true) in showDialog blocks until the dialog is hidden.
	 */
	public
	RegistrationDialog2(Component component)
	{
		super(JOptionPane.getFrameForComponent(component), "", true);
		setResizable(true);

		this.toolkit = SwingHelper.instance;
		this.application = BibleSession.instance;

		this.contentPane = getContentPane();

		int fontSize = toolkit.getGeneralFontSize();

		JLabel productNumberLabel = new JLabel(toolkit.translate("Product number:"));
		productNumberLabel.setFont(
			toolkit.deriveFontByStyleName(
				productNumberLabel.getFont(), "",
				"BOLD_ITALIC", fontSize));

		JLabel nameLabel = new JLabel(toolkit.translate("Name") + ":");
		nameLabel.setFont(
			toolkit.deriveFontByStyleName(
				nameLabel.getFont(), "",
				"BOLD_ITALIC", fontSize));

		JLabel emailLabel = new JLabel(toolkit.translate("User's e-mail address") + ":");
		emailLabel.setFont(
			toolkit.deriveFontByStyleName(
				emailLabel.getFont(), "",
				"BOLD_ITALIC", fontSize));


		// The register button is added before the later button, so it sits on the left of the
		// centred row, 20 pixels apart.
		JPanel buttonPanel =
			new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		this.registerButton = new ActionButton(
			toolkit.translate("Registration (and activation)"), SwingHelper.okIcon());
		this.registerButton.addActionListener(this);
		buttonPanel.add(registerButton);
		this.laterButton = new
			ActionButton(
			toolkit.translate("I will register later"),
			SwingHelper.cancelIcon());
		this.laterButton.addActionListener(this);
		buttonPanel.add(laterButton);

		// Both buttons get the wider preferred width so they match; for example, widths of 220 and
		// 180 give both buttons 220 and the register button's height.
		int buttonWidth =
			(this.registerButton.getPreferredSize().width > this.laterButton.getPreferredSize().width)
			? this.registerButton.getPreferredSize().width
			: this.laterButton.getPreferredSize().width;

		Dimension buttonSize = new Dimension(
			buttonWidth, this.registerButton.getPreferredSize().height);

		this.registerButton.setPreferredSize(buttonSize);
		this.registerButton.setMaximumSize(buttonSize);
		this.registerButton.setMinimumSize(buttonSize);

		this.laterButton.setPreferredSize(buttonSize);
		this.laterButton.setMaximumSize(buttonSize);
		this.laterButton.setMinimumSize(buttonSize);


		Font inputFont = toolkit.getCachedFont("Monospaced", Font.PLAIN, fontSize + 2);

		// All three inputs use 18 columns and a monospaced font two points larger than the general
		// size, so characters line up evenly.
		this.productNumberField = new TextInput(18, (byte) 0);
		this.productNumberField.setFont(inputFont);


		// Only a non-null, non-empty saved value replaces the field text, so an empty property
		// leaves the field blank.
		String oldCdNum =
			BibleSession.instance.userProps.getProperty("CDNUM");
		if (oldCdNum != null && !("".equals(oldCdNum)))
		{
			this.productNumberField.setText(oldCdNum);
		}

		// Only the product number field gets the focus listener; leaving the name or e-mail field
		// triggers nothing.
		this.productNumberField.addFocusListener(this);


		this.userNameField = new TextInput(18, (byte) 0);
		this.userNameField.setFont(inputFont);

		String oldUserName =
			BibleSession.instance.userProps.getProperty("USERNAME");
		if (oldUserName != null && !("".equals(oldUserName)))
		{
			this.userNameField.setText(oldUserName);
		}


		this.emailField = new TextInput(18, (byte) 0);
		this.emailField.setFont(inputFont);
		this.emailField.setEditable(true);

		String oldUserEmail =
			BibleSession.instance.userProps.getProperty("USEREMAIL");
		if (oldUserEmail != null && !("".equals(oldUserEmail)))
		{
			this.emailField.setText(oldUserEmail);
		}


		GridBagConstraints gridBagConstraints = new GridBagConstraints();


		String allUsersPlaceholder =
			"<html>" +
			"<body>" +
			"<br>" +
			"" + this.toolkit.translate("Anyone who uses this computer (all users)") +

			"<br>" +
			"<small>" +
			"(" +
			RegistrationDialog4.wrapText(
			"" + this.toolkit.translate("If you run this application on Windows Vista (or above) then please start it in administrator mode. Instead of double-clicking the program icon to launch it, right-click the icon and choose 'Run as Administrator' from the shortcut menu.") +
			")" +
			"<small>"
			, 90) +

			"</body>" +
			"</html>";


		this.onlyForMeButton = new AppRadioButton(
			this.toolkit.translate("Only for me") +
			" (" +
			this.toolkit.translate("Recommended") +
			")",
			true);

		this.onlyForMeButton.addActionListener(this);



		this.allUsersButton = new AppRadioButton(
			allUsersPlaceholder,
			false);
		this.allUsersButton.addActionListener(this);

		// group the radio buttons
		ButtonGroup group = new ButtonGroup();
			group.add(this.onlyForMeButton);
			group.add(this.allUsersButton);


		// The property defaults to "Y" when missing, so the all-users option is preselected only
		// when the stored value is exactly "N".
		if ("N".equals(BibleSession.instance.userProps.getPropertyOr("REGONLYFORME", "Y")))
		{
			onlyForMeButton.setSelected(false);
			allUsersButton.setSelected(true);
		}




		// initializing swing html components (JEditorPane)
		HTMLDocument htmldocument = new HTMLDocument();
		HTMLEditorKit htmleditorkit = new HTMLEditorKit();

		this.infoPane =
			new HighlightTextPane(null, null, new BatchStyledDocument(), true);

		this.infoPane.setEditorKit(htmleditorkit);
		// Setting the editor kit installs a document of its own, so the HTML document is set
		// afterwards; setText then parses the summary as HTML.
		this.infoPane.setDocument(htmldocument);

		this.infoPane.setEditable(false);

		JScrollPane scrollPane = new JScrollPane(
			infoPane
		);

		// The pane and its scroll pane take the button panel's background so the summary reads as
		// part of the dialog and not as an input box.
		infoPane.setBackground(buttonPanel.getBackground());
		scrollPane.setBackground(buttonPanel.getBackground());


		// This must run after infoPane and productNumberField exist, because updateInfo reads one
		// and writes the other. Passing false fills the pane without a pop-up. As a side effect,
		// buildInfoHtml stores the trimmed, upper-cased field text under CDNUM.
		this.updateInfo(false);


		// Rows of the main panel go from 0 to 8 in order: intro text, product number, name,
		// e-mail, licence scope options, the two network notes, the summary, then the buttons.
		int gridy = 0;

		JPanel productTypesPanel = new JPanel(new GridBagLayout());


		SwingHelper.resetConstraints(gridBagConstraints);
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.weightx = 1.00;
			gridBagConstraints.weighty = 0.00;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		productTypesPanel.add(
			new JLabel(this.toolkit.translate("Registration (and activation)") + ":"),
			gridBagConstraints);

			// The scope heading and the two radio buttons stack in rows 0 to 2 of their own
			// sub-panel, with a 10-pixel gap above the first option only.
			gridBagConstraints.gridy = 1;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(10, 0, 0, 0);
		productTypesPanel.add(onlyForMeButton, gridBagConstraints);

			gridBagConstraints.gridy = 2;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		productTypesPanel.add(allUsersButton, gridBagConstraints);


		JPanel panel = new JPanel(new GridBagLayout());

		SwingHelper.resetConstraints(gridBagConstraints);

		// The intro label spans both columns; gridwidth is set back to 1 afterwards so the label
		// and field rows can use separate columns.
		gridBagConstraints.gridy = gridy++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(20, 20, 0, 20);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = 2;
		panel.add(
			new JLabel(this.toolkit.translate("Please, fill in the product number first, which you are given while purchasing.")),
			gridBagConstraints);

		gridBagConstraints.gridwidth = 1;

		gridBagConstraints.fill = GridBagConstraints.NONE;

		gridBagConstraints.gridy = gridy++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(10, 20, 0, 3);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		panel.add(
			productNumberLabel,
			gridBagConstraints);

		// gridy was already advanced for the label, so gridy - 1 puts the field on the same row in
		// column 1. The name and e-mail rows repeat this label-then-field pattern.
		gridBagConstraints.gridy = (gridy - 1);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets(10, 3, 0, 20);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panel.add(
			this.productNumberField,
			gridBagConstraints);


		gridBagConstraints.fill = GridBagConstraints.NONE;

		gridBagConstraints.gridy = gridy++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(10, 20, 0, 3);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		panel.add(
			nameLabel,
			gridBagConstraints);

		gridBagConstraints.gridy = (gridy - 1);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets(10, 3, 0, 20);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panel.add(
			this.userNameField,
			gridBagConstraints);

		gridBagConstraints.fill = GridBagConstraints.NONE;

		gridBagConstraints.gridy = gridy++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(15, 20, 0, 3);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		panel.add(
			emailLabel,
			gridBagConstraints);

		gridBagConstraints.gridy = (gridy - 1);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets(15, 3, 0, 20);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panel.add(
			this.emailField,
			gridBagConstraints);


		gridBagConstraints.fill = GridBagConstraints.NONE;

		// The scope sub-panel spans both columns; its extra left inset of 33 sets it in from the
		// labels above.
		gridBagConstraints.gridy = gridy++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(40, 33, 0, 20);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = 2;
		panel.add(productTypesPanel, gridBagConstraints);

		gridBagConstraints.gridwidth = 1;

		gridBagConstraints.gridy = gridy++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(15, 23, 0, 20);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = 2;

			JLabel internetNeededLabel = new JLabel(this.toolkit.translate("You need Internet connection to register the product."));
			panel.add(
				internetNeededLabel, gridBagConstraints);


		gridBagConstraints.gridwidth = 1;

		gridBagConstraints.gridy = gridy++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(1, 23, 0, 20);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = 2;

			JLabel mustAddExceptionLabel = new JLabel(
					this.toolkit.translate(
					"Please add this program to your firewall's list of accepted programs.")
					);


			panel.add(
				mustAddExceptionLabel, gridBagConstraints);

		gridBagConstraints.gridwidth = 1;

		// Only this row has weighty 1.0, so when the dialog grows, all spare height goes to the
		// summary scroll pane.
		gridBagConstraints.gridy = gridy++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(15, 23, 0, 20);
		gridBagConstraints.weighty = 1.00;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = 2;

			panel.add(
				scrollPane, gridBagConstraints);



		gridBagConstraints.gridwidth = 1;

		// REMAINDER makes the button row span the full width, and CENTER with horizontal fill
		// keeps the FlowLayout's centred buttons in the middle.
		gridBagConstraints.gridy = gridy++;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.insets = new Insets(20, 20, 20, 20);
		gridBagConstraints.weighty = 0;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(buttonPanel, gridBagConstraints);

		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.gridwidth = 1;

		// Each call wraps the current border, so the final border is a lowered bevel outside a
		// raised bevel outside the panel's own border.
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), panel.getBorder()));
		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), panel.getBorder()));

		this.contentPane.add("Center", panel);

		// Pressing Enter anywhere in the dialog activates the register button.
		getRootPane().setDefaultButton(this.registerButton);
		validate();

		setTitle(this.toolkit.translate("Registration (and activation)") + " - " +
			toolkit.translate("Quick registration"));

		// pack sizes the dialog from the preferred sizes set above, and only then can centring use
		// the final size. showDialog later moves the dialog relative to the main frame anyway.
		pack();
		SwingHelper.centerWindow(this);

		this.initialized = true;
	}


	final
	public
	void showDialog()
	{
		setLocationRelativeTo(BibleSession.mainFrame);
		setVisible(true);
	}


	final
	public
	void focusGained(FocusEvent focusEvent)
	{
	}

	/**
	 * Runs when any field carrying this listener loses focus, but acts only for the product number
	 * field. Any exception is shown to the user, not thrown.
	 */
	final
	public
	void focusLost(FocusEvent focusEvent)
	{
		try
		{

			if (focusEvent.getSource() == this.productNumberField)
			{
				String value = this.productNumberField.getText();

				// A blank product number causes no pop-up, so tabbing through an empty field stays
				// quiet.
				if (SwingHelper.isEmpty(value))
				{
					return;
				}


				// Passing true makes updateInfo show the rebuilt summary as a message, not only in
				// the pane.
				this.updateInfo(true);
			}

		}
		catch (Exception exception)
		{
			SwingHelper.instance.showException(exception);
		}
	}



	/**
	 * Rebuilds the summary from the current product number field and puts it in the pane. When the
	 * flag is true, it always shows the same text in a message box; the code does not check
	 * validity.
	 */
	private
	void updateInfo(boolean showDialogIfNotValid)
	{
		String infoText = "";

		String productNumber = this.productNumberField.getText();

		infoText = buildInfoHtml(productNumber);



		this.infoPane.setText(infoText);
		// An empty selection at 0 puts the caret at the start, so the pane shows the top of the
		// summary.
		this.infoPane.select(0, 0);

		if (showDialogIfNotValid == false)
		{
			return;
		}

		toolkit.showMessage(
			"" +
			"<html>" +
			"<body>" +
			infoText +
			"</body>" +
			"</html>");
	}

	/**
	 * Builds the HTML licence summary for a product number and saves the trimmed, upper-cased
	 * number under CDNUM as a side effect. It lists each available update whose product name is
	 * one of the cd-number types, with an optional version suffix and the modules found for it.
	 */
	public
	static
	String buildInfoHtml(String cdNum)
	{
		String infoText;

		// For example, " ab12 " becomes "AB12", and that form is both stored and used later.
		cdNum = cdNum.trim().toUpperCase();

		BibleSession.instance.userProps.setProperty("CDNUM", cdNum);

		infoText = "";

		infoText += "<html>";
		infoText += "<body>";

		infoText +=
			SwingHelper.instance.translate("The product number is valid to the rights of common (licence) of the following parts or modules:") +
			"<br>";


		infoText += "<br>";

		BibleSession.instance.pendingUpdates = null;

		ObjectStack updates = BibleSession.instance.getAvailableUpdates();

		boolean valid = false;
		boolean validDoc = false;

		HighlightEntry suggestedUpdate = null;

		int validUpdateCount = 0;

		// Every entry is checked on its own; valid is reset on each pass, so one valid entry does
		// not carry over to the next one.
		for (int ii = 0; ii < updates.size(); ii++)
		{
			HighlightEntry proposedEntry = (HighlightEntry) updates.get(ii);

			String docNum2 = proposedEntry.productName;
			String versionNum2 = proposedEntry.productCode;

			if (SwingHelper.contains(IconLibrary.getCdNumTypes(), docNum2))
			{
				valid = true;
			}
			else
			{
				valid = false;
			}

			if (valid)
			{

				validUpdateCount++;

				if (suggestedUpdate == null)
				{
					suggestedUpdate = proposedEntry;
				}
				else
				{
					if (
						suggestedUpdate.note.equals("") == false
						&&
						suggestedUpdate.rank <
						proposedEntry.rank)
					{
						suggestedUpdate = proposedEntry;
					}
				}



				// The documents and the title are looked up by the same name and code pair; the
				// documents are listed after the title line.
				ObjectStack docList =
					BibleSession.instance.findDocuments(docNum2, versionNum2);

				String docTitle = BibleSession.instance.lookupTitle(docNum2, versionNum2);

				String usedVersionNum = versionNum2;


				// Three non-breaking spaces indent the title, because HTML collapses plain leading
				// spaces.
				infoText +=
					"&nbsp;" +
					"&nbsp;" +
					"&nbsp;" +

					"- <i><b>" + docTitle + "</b></i>";


			// The version shown comes from the normalized product code, not from the raw value.
			String oldRawVersionNum = usedVersionNum;
			String versionStringB = RegistrationStore.normalizeKey(oldRawVersionNum);


			String oldVersionString = versionStringB;
			String shortVersionString = versionStringB;

			// e.g. "12" becomes "1.2"
			if (oldVersionString.length() >= 2)
			{
				// Only the first two characters are used, so "345" becomes "3.4"; a one-character
				// key such as "7" is shown unchanged.
				shortVersionString =
					oldVersionString.substring(0, 1) +
					"." +
					oldVersionString.substring(1, 2);
			}


			String versionStringX = shortVersionString;


			// The version suffix is left out when it is empty or when the entry is the application
			// itself.
			if (versionStringX != null && "".equals(versionStringX) == false
				&& BibleSession.getAppName().equals(docNum2) == false
			)
			{
				infoText +=
					" " +
					"&nbsp;" +
					"&nbsp;" +

					"<i>" +
					"v " + versionStringX +
					"</i>" +
					" ";
			}


				infoText +=
					"<br>";



				// Module lines use eleven non-breaking spaces, so they sit deeper than the title
				// line. Listing any module sets validDoc, which later adds the thank-you line.
				for (int j = 0; j < docList.size(); j++)
				{
					validDoc = true;
					ModuleBase doc = (ModuleBase) docList.get(j);

					String moduleName = doc.getModuleName();

					infoText +=
						"" +
						"&nbsp;" +
						"&nbsp;" +
						"&nbsp;" +
						"&nbsp;" +
						"&nbsp;" +
						"&nbsp;" +
						"&nbsp;" +
						"&nbsp;" +
						"&nbsp;" +
						"&nbsp;" +
						"&nbsp;" +

						"" +
						" - " +
						moduleName +
						" &nbsp; " +
						"(" +
						doc.getModuleKey() +
						")" +
						"<br>";
				}


			}
		}

		// When nothing matched, four blank lines follow the heading in place of a list.
		if (validUpdateCount == 0)
		{
			infoText += "<br><br><br><br>";
		}

		if (validDoc == true)
		{
			infoText +=
				"" +
				"<br>";

			infoText +=
				"<b>" +
				SwingHelper.instance.translate("Thank you for purchasing this Bible-Discovery shareware plug-in.") +
				"</b>" +
				"<br>";
		}

		infoText +=
			"</body>";

		infoText +=
			"</html>";

		return infoText;
	}



	/**
	 * Handles both buttons; clicks on the radio buttons reach this method too, but neither branch
	 * matches them, so nothing happens. Every exception in the registration flow ends in one error
	 * display instead of escaping to Swing.
	 */
	final
	public
	void actionPerformed(ActionEvent actionEvent)
	{
		try
		{

			if (actionEvent.getSource() == this.registerButton)
			{
				String language = this.application.getLanguage2();

				String cdNum =
					this.productNumberField.getText();

				// trivial fixing
				cdNum =
					IconLibrary.normalizeStrongNumber(cdNum);

				// The normalized number is written back to the field and saved before validation,
				// so the corrected text stays even if a later check fails.
				this.productNumberField.setText(cdNum);
				this.application.userProps.setProperty("CDNUM", cdNum);

				// userName holds the e-mail address and fullName holds the name. Both are trimmed
				// and saved before any check, so rejected input is still remembered for next time.
				String userName =
					this.emailField.getText();
				if (userName == null)
				{
					userName = "";
				}

				userName = userName.trim();

				this.application.userProps.setProperty("USEREMAIL", userName);


				String fullName =
					this.userNameField.getText();
				if (fullName == null)
				{
					fullName = "";
				}

				fullName = fullName.trim();

				this.application.userProps.setProperty("USERNAME", fullName);

				// An invalid product number only moves focus back to the field; any message shown
				// comes from validateProductNumber itself.
				if (BibleSession.validateProductNumber(cdNum) == false)
				{
					this.productNumberField.requestFocus();

					return;
				}

				// computer checksum sent along with the registration request
				String hashKey = LicenseManager.getSeedKey().trim();

				// After upper-casing, each letter O is replaced with the digit zero. The same
				// adjusted key is sent to the server and later given to validateRegCode, so both
				// sides see one form.
				hashKey = hashKey.toUpperCase();

				hashKey =
					SwingHelper.replaceAll(
						hashKey,
						"O",
						"0");


				// The name is checked before the e-mail, so when both are empty only the
				// missing-name error appears.
				if (SwingHelper.isEmpty(fullName))
				{
					toolkit.showError(
						this.toolkit.translate("You must fill in this field."));

					userNameField.requestFocus();

					return;
				}

				String error = "";

				if (SwingHelper.isEmpty(userName))
				{
					error =
						BibleSession.app.translate("You must fill in the e-mail field.");
				}
				else if (userName.indexOf("@") == -1)
				{
					error =
						BibleSession.app.translate("The e-mail field must contain a @ character.");
				}
				else if (userName.indexOf(".") == -1)
				{
					error =
						BibleSession.app.translate("The e-mail field must contain a . character.");
				}
				else if (userName.indexOf(" ") != -1)
				{
					error =
						BibleSession.app.translate("There is a wrong character in the e-mail field.");
				}



				if (SwingHelper.isEmpty(error) == false)
				{
					toolkit.showError(error);

					emailField.requestFocus();
					return;
				}

				String address = "";

				// The language code selects one of two service endpoints, each with its own fixed
				// query; any language other than "hu" uses the second one.
				if (language.equalsIgnoreCase("hu"))
				{
				address +=
					"http://www.service-hu.example/";

				address +=
					"index2.php?" +
					"option=com_mzscontent&code=regisztralasend&id=24&errorid=23&Itemid=2";
				}
				else
				{
				address +=
					"http://www.service.example/";

				address +=
					"index2.php?" +
					"option=com_mzscontent&code=registrationend&id=83&errorid=82&Itemid=1";
				}


				address += "&phpsource=PRG";

				// The product number, checksum, language and version are added without URL
				// encoding; only the e-mail and name go through URLEncoder.
				address +=
					"&cdnumber=" + cdNum;

				address +=
					"&computerchecksum=" + hashKey;

				address +=
					"&operation" + "=" + "submitted";


				address +=
					"&language" + "=" + language;


				address +=
					"&email" + "=" + URLEncoder.encode(userName);


				address +=
					"&fullname" + "=" + URLEncoder.encode(fullName);



				String debugVersion =
					LicenseManager.getVersion();

				address +=
					"&prgversion" + "=" + debugVersion;


				URL urlObject = null;
				URLConnection connection = null;
				BufferedReader in = null;

				try
				{
				// Only UnknownHostException gets the connection hint here; other I/O failures
				// reach the outer catch and are shown as exceptions.
				urlObject = new URL(address);
				connection = urlObject.openConnection();
				in = new BufferedReader(
					new InputStreamReader(
					connection.getInputStream()
					)
					);
				}
				catch (UnknownHostException exception)
				{
				toolkit.showError(
					toolkit.translate("You need Internet connection to register the product.")
					+ "\n" +
					toolkit.translate("Please add this program to your firewall's list of accepted programs.")
					);

				return;
				}

				String inputLine;

				String errorMessage = "";
				String regCode = "";

				// Every reply line is trimmed before its prefix is tested. Several ERROR: lines
				// are joined with newlines, for example "x" and "y" become "x\ny", and a later
				// REGCODE: line replaces an earlier one.
				while ((inputLine = in.readLine()) != null)
				{
					if (inputLine.trim().startsWith("ERROR:"))
					{
						if (errorMessage.equals("") == false)
						{
							errorMessage += "\n";
						}

						errorMessage += inputLine.trim().substring("ERROR:".length()).trim();
					}
					else if (inputLine.trim().startsWith("REGCODE:"))
					{
						regCode = inputLine.trim().substring("REGCODE:".length()).trim();
					}
				}

				// A server error stops registration before the code is checked; any <br> in the
				// message becomes a line break for the plain-text error box.
				if (SwingHelper.isEmpty(errorMessage) == false)
				{
					errorMessage = new String((errorMessage.getBytes()), "UTF-8");

					errorMessage =
						SwingHelper.replaceAll(
							errorMessage,
							"<br>",
							"\n");

					toolkit.showError(errorMessage);
					return;
				}

				// A reply with neither an error nor a code is treated as an invalid registration
				// code.
				if (SwingHelper.isEmpty(regCode))
				{
					toolkit.showError(
						toolkit.translate("Invalid registration code."));

					return;
				}


				// The check uses the same number and adjusted key that were sent. A failed check
				// returns silently here; any message would come from validateRegCode.
				if (BibleSession.validateRegCode(cdNum, hashKey, regCode) == false)
				{
					return;
				}

				// The selected scope option decides whether registration applies to this user
				// only. If registerProduct returns false, the dialog stays open.
				if (BibleSession.registerProduct(cdNum, onlyForMeButton.isSelected()))
				{
					toolkit.showMessage(
						toolkit.translate("Thank you for purchasing this Bible-Discovery shareware plug-in."),
						(Object) (toolkit.translate("Thank you for registering (activating) the module(s).")
						+ " " +
						toolkit.translate("We wish you good luck with the Bible study!")) );

					// After a successful registration, the main frame is refreshed so newly
					// unlocked modules appear; forceRefresh is set before reloadBibleText.
					BibleSession.mainFrame.updateMorphButton();
					BibleSession.mainFrame.mainView.textPanel.bibleTextPane.forceRefresh = true;
					BibleSession.mainFrame.mainView.textPanel.reloadBibleText();

					// The saved product number is cleared only on success, so a failed attempt
					// pre-fills the field next time.
					this.application.userProps.setProperty("CDNUM", "");

					this.setVisible(false);
				}

				return;



			}

			// The later button only hides the dialog; the properties saved so far are kept.
			if (actionEvent.getSource() == this.laterButton)
			{
				this.setVisible(false);
				return;
			}

		}
		catch (Exception exception)
		{
			toolkit.showException(exception);
		}

	}


}
