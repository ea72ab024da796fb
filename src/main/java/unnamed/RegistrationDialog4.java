/*
 * Builds a non-resizable dialog that lists shareware plug-ins with their registration state, trial
 * days and purchase links as HTML in a read-only text pane, with two buttons below it. The
 * constructor does all of the layout and HTML building, and showDialog positions the dialog and
 * shows it. actionPerformed handles both buttons and the two popup menu commands, which it builds
 * itself with the dialog as their listener. Static helpers build language-dependent support and
 * purchase addresses from the session's base URL and open them.
 */
package unnamed;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import app.ui.ActionButton;
import app.ui.BatchStyledDocument;
import app.ui.EscapeDialog;
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.TaggedMenuItem;

public final class RegistrationDialog4
extends EscapeDialog
implements ActionListener {

	/**
	 * Set to true as the last step of the constructor.
	 */
	boolean shown = false;
	private Container cp;
	/**
	 * Package-visible so DialogOpenedListener can make it the default button and focus it; its
	 * text and icon switch to Exit when the store check for the app entry fails.
	 */
	ActionButton pushgomb;
	private ActionButton registerButton;
	private SwingHelper helper;
	private BibleSession reg;
	/**
	 * Width passed to escapeHtml by every wrapText call in the constructor.
	 */
	private int wrapWidth = 100;

	/**
	 * When s is null, the pending updates are cleared and the list is taken from
	 * reg.getAvailableUpdates(). Otherwise s is shown as given and must hold HighlightEntry
	 * items.
	 */
	public RegistrationDialog4(Frame f, ObjectStack s) {
		super(JOptionPane.getFrameForComponent(f), "", true);
		this.setResizable(false);
		// The window close control does nothing; actionPerformed is what hides the dialog.
		this.setDefaultCloseOperation(EscapeDialog.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new DialogOpenedListener(this));

		helper = SwingHelper.instance;
		reg = BibleSession.instance;

		int fontSize = helper.getGeneralFontSize();

		cp = this.getContentPane();

		{
			pushgomb = new ActionButton( helper.translate("Continue"), SwingHelper.okIcon() );
			pushgomb.addActionListener(this);

			// With CD numbering on, pushgomb is disabled while the CDNUM user property is blank.
			if (IconLibrary.hasCdNumbering()) {
				String cdnum;
				if (SwingHelper.isBlank(cdnum = BibleSession.instance.userProps.getProperty("CDNUM"))) {
					pushgomb.setEnabled(false);
				}
			}
		}
		{
				registerButton = new ActionButton( helper.translate("Registration (and activation)"), IconLibrary.getKeyboardIcon() );
				registerButton.addActionListener(this);
		}


		java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
		JPanel p = new JPanel(new java.awt.GridBagLayout());
		SwingHelper.resetConstraints(c);
		c.weighty = 0.5;
		c.weightx = 0.5;

		c.insets = new Insets(5,5,5,5);
		c.weightx = 0.0;

			c.gridy = 0;
			c.gridx = 0;
		p.add(pushgomb, c);
			c.gridy = 0;
			c.gridx = 4;
		p.add(registerButton, c);

		{
			// Both buttons get the width of the wider one and pushgomb's height; preferred widths
			// 90 and 140 give both buttons 140.
			int btn = 0;
			if ((btn = pushgomb.getPreferredSize().width)<registerButton.getPreferredSize().width) {
				btn = registerButton.getPreferredSize().width;
			}
			Dimension d = new Dimension(btn, pushgomb.getPreferredSize().height);

			pushgomb.setPreferredSize(d);
			pushgomb.setMaximumSize(d);
			pushgomb.setMinimumSize(d);
			registerButton.setPreferredSize(d);
			registerButton.setMaximumSize(d);
			registerButton.setMinimumSize(d);
		}
		{
			String s2 = "<html><body>";

			int plugNum = 0;
				// set when the plug-in list is not given by the caller
				boolean realRun = false;
				ObjectStack pugs;

				// A null list clears pendingUpdates before fetching updates and marks a real run,
				// which leaves out the per-item descriptions, part lists and extra spacing.
				if (s == null) {
					reg.pendingUpdates = null;
					pugs = reg.getAvailableUpdates();
					realRun = true;
				}
				else {
					pugs = s;
				}

			s2 += "<br><b><font color=#0000aa>" + helper.translate("The following shareware, time-limited plug-in has been installed with the program:") + "</font></b>" + "&nbsp;&nbsp;&nbsp;&nbsp;<br><br>";
				plugNum = pugs.size();
				for (int i = 0; i < plugNum; i++) {
					s2 += "<font style=\"font-size: " + fontSize + "pt\">";
					String fontf = DisplayPreferences.defaultFontName();
					s2 += "<font face=\"" + fontf + "\">";
					// Numbers are added only when there is more than one item, for example "1.)"
					// and "2.)" for two.
					if (plugNum > 1) {
						s2 += "<b>" + (i+1) + ".)</b> ";
					}
					HighlightEntry rec = (HighlightEntry) pugs.get(i);

			// Starts as the language-based purchase page; for a plug-in with installed documents
			// it is replaced by the first document's purchase URL.
			String ShTPurchaseDmp = getPurchaseUrl();

					// The application's own entry shows the app title, while other entries look up
					// a title and abbreviation by product name and code.
					if (BibleSession.getAppName().equals(rec.productName)) {
						s2 += "<i><b><font size=\"4\">" + wrapText(BibleSession.getAppTitle(), wrapWidth) + "</font></b></i>" + "<br>";
						if (!realRun) {
							s2 += "&nbsp;&nbsp;" + wrapText(helper.translate("Complex Bible studying software"), wrapWidth) + "<br>";
							s2 += "&nbsp;&nbsp;" + wrapText(helper.translate("Bible-Discovery is a shareware, time limited program."), wrapWidth) + "<br>";
							s2 += "<br>";
						}
						// If the store has no entry for the app name and version, pushgomb is
						// relabelled Exit, though pressing it still only hides the dialog.
						if (!reg.registry.store.contains(BibleSession.getAppName(), BibleSession.getVersion())) {
							pushgomb.setText(helper.translate("Exit"));
							pushgomb.setIcon(SwingHelper.cancelIcon());
						}
						// A registered item shows only the Registered label; otherwise it shows
						// Unregistered, a purchase link, and the trial days message followed by
						// daysRemaining.
						if (reg.registry.store.isRegistered(rec.productName, rec.productCode)) {
							s2 += "&nbsp;&nbsp;" + helper.translate("Registered");
						}
						else {
							s2 += "&nbsp;&nbsp;" + helper.translate("Unregistered");
							s2 += "&nbsp;&nbsp;" + "&nbsp;&nbsp;";
							s2 += "<font color=#0000aa>";
							s2 += "<a href=\"" + ShTPurchaseDmp + "\">" + helper.translate("Purchase") + " &gt;&gt;</a>";
							s2 += "</font>";
							s2 += "<br>";
							s2 += "&nbsp;&nbsp;" + "<b><i>" + wrapText(LicenseManager.getTrialDaysMessage(), wrapWidth) + " " + rec.daysRemaining + "</b></i> ";
						}
						s2 += "<br>";
					}
					else {
						String label = reg.lookupTitle(rec.productName, rec.productCode);
						String descr = reg.lookupAbbreviation(rec.productName, rec.productCode);

						s2 += "<i><b><font size=\"4\">" + label + "</font></b></i><br>";
						ObjectStack docs = reg.findDocuments(rec.productName, rec.productCode);
						if (!realRun) {
							if (descr != null && !"".equals(descr)) {
								s2 += "&nbsp;&nbsp;" + wrapText(descr, wrapWidth) + "<br>";
							}
							s2 += "<br>";
							String pcs = "";
							// The part list appears only when the plug-in has more than one
							// document, with each shown as its name and module key.
							if (docs.size() > 1) {
								s2 += "&nbsp;&nbsp;" + helper.translate("Installed part(s) of this plug-in:") + "<br>";
								for (int di = 0; di < docs.size(); di++) {
									ModuleBase mb = (ModuleBase) docs.get(di);
									String mname = mb.getModuleName();
									pcs += "&nbsp;&nbsp;" + "&nbsp;&nbsp;" + "&nbsp;&nbsp;" + "&nbsp;&nbsp;";
									pcs += "&nbsp;&nbsp;" + "&nbsp; - ";
									pcs += "<b>" + wrapText(mname, wrapWidth) + "</b>";
									pcs += " &nbsp; (" + mb.getModuleKey() + ")<br>";
								}
								s2 += pcs;
								s2 += "<br>";
							}
						}
						// Only the first document's purchase URL is used for the link.
						if (docs.size()>0) {
									ModuleBase mb = (ModuleBase) docs.get(0);
									ShTPurchaseDmp = mb.getPurchaseUrl();
						}

						if (reg.registry.store.isRegistered(rec.productName, rec.productCode)) {
							s2 += "&nbsp;&nbsp;" + helper.translate("Registered");
						}
						else {
							s2 += "&nbsp;&nbsp;" + helper.translate("Unregistered");
							s2 += "&nbsp;&nbsp;" + "&nbsp;&nbsp;";
							s2 += "<font color=#0000aa>";
							s2 += "<a href=\"" + ShTPurchaseDmp + "\">" + helper.translate("Purchase") + " &gt;&gt;</a>";
							s2 += "</font>";
							s2 += "<br>";

							s2 += "&nbsp;&nbsp;" + "<i>" + wrapText(LicenseManager.getTrialDaysMessage(), wrapWidth) + " " + "<b>" + rec.daysRemaining + "</b></i> ";
						}
						s2 += "<br>";
					}
					s2 += "<br>";
					if (!realRun) {
						s2 += "<br>";
					}
					// Closes the two font tags opened at the start of each item so that the items
					// do not nest.
					s2 += "</font>"; // fontSize
					s2 += "</font>"; // fontf
				}
				s2 += "</body></html>";

				HTMLDocument doc = new HTMLDocument();

				HTMLEditorKit editorKit = new HTMLEditorKit();
				final HighlightTextPane mtext;
				// The pane is built with a BatchStyledDocument, then given an HTML editor kit and
				// an HTMLDocument so that setText parses s2 as HTML.
				mtext = new HighlightTextPane(null, null, new BatchStyledDocument(), true);
				mtext.setEditorKit(editorKit);
				mtext.setDocument(doc);
				mtext.setEditable(false);
				mtext.setText(s2);
				mtext.select(0,0);

				mtext.addMouseListener(new ClickLinkListener(mtext));

				JScrollPane jsp = new JScrollPane(mtext);
				// c2 is the same object as c, so resetting it also resets the constraints that
				// were used for the button panel.
				java.awt.GridBagConstraints c2 = c;
				JPanel p2 = new JPanel(new java.awt.GridBagLayout());
				SwingHelper.resetConstraints(c2);
				c2.weighty = 0.5;
				c2.weightx = 0.5;

				mtext.setBackground(new Color(255, 255, 240));

				c2.gridy = 0;
				c2.gridx = 1;
				c2.insets = new Insets(10,10,0,10);
				c2.weighty = 1.0;
				c2.weightx = 1.0;
				c2.fill = c.BOTH;
				p2.add(jsp, c2);

				// The button panel p goes below the scroll pane in row 10, spanning all columns
				// and stretched horizontally.
				c2.fill = c.NONE;
				c2.gridy = 10;
				c2.gridx = 0;
				c2.anchor = c.CENTER;
				c2.insets = new Insets(5,10,5,10);
				c2.weighty = 0.0;
				c2.weightx = 1.0;
				c2.fill = c.HORIZONTAL;
				c2.gridwidth = c.REMAINDER;
				p2.add(p, c2);
				c2.gridwidth = 1;
				c2.fill = c.NONE;
				c2.anchor = c.WEST;


			// Puts a raised bevel outside the existing border, then a lowered bevel outside that,
			// so the outer edge is lowered and the inner edge raised.
			p2.setBorder( BorderFactory.createCompoundBorder(
							BorderFactory.createRaisedBevelBorder(),
							p2.getBorder()
							)
						);
			p2.setBorder( BorderFactory.createCompoundBorder(
							BorderFactory.createLoweredBevelBorder(),
							p2.getBorder()
							)
						);
				cp.add("Center", p2);
		}
		// The default button is set here and again by DialogOpenedListener when the window opens.
		this.getRootPane().setDefaultButton(pushgomb);
		this.validate();
		this.setTitle(helper.translate("Shareware plug-ins"));
		// pack runs before centering, so the dialog already has its packed size when it is
		// centered.
		this.pack();
		SwingHelper.centerWindow(RegistrationDialog4.this);
		shown = true;
	}
	/**
	 * escapeHtml runs first; then spaces become &nbsp; and newlines become <br>, so the HTML pane
	 * keeps the breaks instead of reflowing. If escapeHtml leaves "a b\nc" as it is, the result is
	 * "a&nbsp;b<br>c".
	 */
	public static String wrapText(String s, int width) {
		String result = s;
			result = SwingHelper.escapeHtml(result, width);
			result = SwingHelper.replaceAll(result, " ", "&nbsp;");
			result = SwingHelper.replaceAll(result, "\n", "<br>");
		return result;
	}



	public final void showDialog() {
		// Positions the dialog relative to the main frame at show time, replacing the position set
		// by the constructor.
		this.setLocationRelativeTo( BibleSession.mainFrame );

		this.setVisible(true);
	}


	public static void openSupport() {
		String ShTurl = "";
		// Hungarian, German and Spanish each get their own page under the base URL, and any other
		// language falls back to the same page as Hungarian.
		if (BibleSession.instance.getLanguage2().equalsIgnoreCase("hu"))
			ShTurl = BibleSession.getBaseUrl() + "support.php";
		else
			if (BibleSession.instance.getLanguage2().equalsIgnoreCase("de"))
				ShTurl = BibleSession.getBaseUrl() + "kontakt.php";
			else
				if (BibleSession.instance.getLanguage2().equalsIgnoreCase("es"))
					ShTurl = BibleSession.getBaseUrl() + "apoyo-de-producto.php";
				else
					ShTurl = BibleSession.getBaseUrl() + "support.php";
		SwingHelper.openUrl(ShTurl, true);
	}

	public static String getPurchaseUrl() {
		String result = null;
		// The language code picks one of four pages under the base URL, with a separate default
		// for any language other than hu, de or es.
		if (BibleSession.instance.getLanguage2().equalsIgnoreCase("hu"))
			result = BibleSession.getBaseUrl() + "biblia-vasarlas-info.php";
		else
			if (BibleSession.instance.getLanguage2().equalsIgnoreCase("de"))
				result = BibleSession.getBaseUrl() + "bibel-kauf-information.php";
			else
				if (BibleSession.instance.getLanguage2().equalsIgnoreCase("es"))
					result = BibleSession.getBaseUrl() + "biblia-compra-info.php";
				else
					result = BibleSession.getBaseUrl() + "bible-purchase-info.php";
		return result;
	}

	/**
	 * Uses the first document's purchase URL, and falls back to getPurchaseUrl when docs is null
	 * or empty or that URL is null or empty.
	 */
	public static void openPluginLink(ObjectStack docs) {
		String url = null;
		if (docs != null) {
			if (docs.size() > 0) {
				ModuleBase mb = (ModuleBase) docs.get(0);
				url = mb.getPurchaseUrl();
			}
		}
		if ((url == null) || "".equals(url)) {
			url = getPurchaseUrl();
		}
		SwingHelper.openUrl(url, true);
	}

	public static void openUrl(String path) {
			String url = BibleSession.getDownloadUrl(path);
			SwingHelper.openUrl(url, true);
	}

	public final void actionPerformed(ActionEvent e) {
		try {
		// Each check below runs independently, so every event is tested against both buttons and
		// both action commands.
		if (e.getSource() == pushgomb) {
					this.setVisible(false);
		}
		if (e.getSource() == registerButton) {
			JPopupMenu li = new JPopupMenu();

			TaggedMenuItem mit = new TaggedMenuItem();
			java.awt.Font defaultMenuFont = helper.deriveFontByStyleName(mit.getFont(), null, null, mit.getFont().getSize() + 4);
			mit.setFont(defaultMenuFont);
			mit.setText(helper.translate("Quick registration") + "  " + "(" + helper.translate("Recommended") + ")");
			mit.setActionCommand("QUICK_REGISTRATION");
			mit.addActionListener(this);
			li.add(mit);

			TaggedMenuItem mit4 = new TaggedMenuItem();
			mit4.setFont(defaultMenuFont);
			mit4.setText(helper.translate("Request registration code"));
			mit4.setActionCommand("REQUEST");
			mit4.addActionListener(this);
			li.add(mit4);

			// The negative y offset, equal to the popup's preferred height, opens the menu above
			// the button.
			li.show(registerButton, 0, -1 * li.getPreferredSize().height);
		}
		// The menu items carry these commands, and the dialog is hidden after either registration
		// step.
		if (e.getActionCommand().equals("QUICK_REGISTRATION")) {
			BibleDiscovery.quickRegistration();
			this.setVisible(false);
		}
		if (e.getActionCommand().equals("REQUEST")) {
			BibleDiscovery.requestRegistration();
			this.setVisible(false);
		}
		}
		catch (Exception ex) {
			// Any exception from these handlers is shown through the helper instead of being
			// propagated.
			helper.showException(ex);
		}
	}
}
