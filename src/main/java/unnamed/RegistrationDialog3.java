/*
 * A modal dialog lets the user pick how to ask for a registration code: through a web page, by
 * e-mail, or by SMS. The SMS choice is shown only when IconLibrary.hasCdNumbering() is true. The
 * constructor builds one bordered panel with an HTML notice, the radio-button choices and the two
 * command buttons, and places it as the only card of a CardLayout. actionPerformed reads the
 * product number from the user properties once per event. When the request button fires, it uses
 * the selected option to open a browser URL or show a message with the product number, seed key
 * and version. Cancel only hides the dialog.
 */
package unnamed;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import app.ui.ActionButton;
import app.ui.AppRadioButton;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;

/**
 * Registration
 */
public final class RegistrationDialog3 extends EscapeDialog implements ActionListener {

  /**
   * Content pane of the dialog; the card panel is added to its "Center" region.
   */
  private Container     contentPane;
  /**
   * Set once in the constructor from IconLibrary.hasCdNumbering(). It decides whether the SMS
   * option and the grace-period sentence appear.
   */
  private boolean activated;

  private ActionButton  requestButton;
  private ActionButton  cancelButton;

  private AppRadioButton  internetOption;
  private AppRadioButton   emailOption;
  private AppRadioButton    smsOption;

  private CardLayout cardLayout;
  private JPanel     cardPanel;

  private SwingHelper ui;
  private BibleSession config;

  private int defaultSize = 100;

  /**
   * Registration entry field; it starts as null.
   */
  private HighlightEntry registration = null;

  /**
   * Builds and packs the dialog but does not show it, so the caller must make it visible. Because
   * it is modal, that call blocks until the dialog is hidden.
   */
  public RegistrationDialog3(Component parent) {
    super(JOptionPane.getFrameForComponent(parent), "", true);

    setResizable(false);
    // The window's close box does nothing. The Cancel button's setVisible(false) is the dialog's
    // own way of closing.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

    ui = SwingHelper.instance;
    config = BibleSession.instance;

    GridBagConstraints constraints = new GridBagConstraints();
    contentPane = this.getContentPane();

    activated = IconLibrary.hasCdNumbering();

    int specialFontSize = ui.getGeneralFontSize();
    int specialFontStyle = Font.PLAIN;
    ui.getCachedFont("Monospaced", specialFontStyle, specialFontSize + 4);

    // a) Create components
    requestButton = new ActionButton(" 1.) " + ui.translate("Request registration code") + "... ",
                         SwingHelper.okIcon());
    requestButton.addActionListener(this);

    cancelButton = new ActionButton(" " + ui.translate("Cancel") + " ",
                         SwingHelper.previousIcon());
    cancelButton.addActionListener(this);

    // b) Create panels
    //    b-1) commandPanel
    JPanel commandPanel = new JPanel(new GridBagLayout());
    {
      // One GridBagConstraints object is reused for every panel, so each block resets it first and
      // must set every field it depends on.
      SwingHelper.resetConstraints(constraints);
      constraints.insets = new Insets(5, 5, 5, 5);
      constraints.weighty = 1.0;
      constraints.weightx = 1.0;
      constraints.anchor = GridBagConstraints.SOUTH;

      constraints.gridy = 0;
      // Columns 1, 2 and 4 hold nothing and collapse to zero width, so only the insets separate
      // the two buttons.
      constraints.gridx = 3;
      commandPanel.add(requestButton, constraints);

      constraints.gridy = 0;
      constraints.gridx = 5;
      commandPanel.add(cancelButton, constraints);

      // Both buttons get the width of the wider one and the request button's height. For example,
      // preferred widths of 240 and 90 give both buttons a width of 240, so they line up evenly.
      int maxX = requestButton.getPreferredSize().width;
      if (maxX < cancelButton.getPreferredSize().width) {
        maxX = cancelButton.getPreferredSize().width;
      }

      Dimension maxDimension = new Dimension(maxX, requestButton.getPreferredSize().height);
      requestButton.setPreferredSize(maxDimension);
      requestButton.setMaximumSize(maxDimension);
      requestButton.setMinimumSize(maxDimension);

      cancelButton.setPreferredSize(maxDimension);
      cancelButton.setMaximumSize(maxDimension);
      cancelButton.setMinimumSize(maxDimension);

    }

    //    b-2) optionPanel
    internetOption = new AppRadioButton(ui.translate(
      "Via Internet, using web browser (it's fast, takes only a few minutes)"), true);
    internetOption.addActionListener(this);
    emailOption = new AppRadioButton(ui.translate(
      "Via e-mail (it takes about 2-3 working days until the registration code arrives)"), false);
    emailOption.addActionListener(this);
    // The SMS label is a fixed Hungarian string and does not go through ui.translate.
    smsOption = new AppRadioButton("Mobilon SMS üzenet küldésével (kb. 3-4 munkanap az átfutási ideje)",
                                   false);
    smsOption.addActionListener(this);

    // The group allows only one of the three options to be selected. The SMS button joins the
    // group even when it is not added to the panel, so then it simply cannot be chosen.
    ButtonGroup bg = new ButtonGroup();
    bg.add(internetOption);
    bg.add(emailOption);
    bg.add(smsOption);

    JPanel optionPanel = new JPanel(new GridBagLayout());
    {
      SwingHelper.resetConstraints(constraints);
      constraints.weighty = 0.0;
      constraints.weightx = 1.0;
      constraints.anchor = GridBagConstraints.SOUTH;
      constraints.fill = GridBagConstraints.HORIZONTAL;

      constraints.gridy = 0;
      constraints.gridx = 0;
      constraints.insets = new Insets(0, 0, 0, 0);
      optionPanel.add(internetOption, constraints);

      constraints.gridy = 1;
      constraints.gridx = 0;
      constraints.insets = new Insets(0, 0, 0, 0);
      optionPanel.add(emailOption, constraints);

      // The SMS choice takes row 2 only on numbered installations. Otherwise the panel has two
      // rows.
      if (activated) {
        constraints.gridy = 2;
        constraints.gridx = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        optionPanel.add(smsOption, constraints);
      }

      TitledBorder border = new TitledBorder(ui.translate(
        "Please, choose the way of your registration code request:"));
      optionPanel.setBorder(border);
    }

    // c) Registration panel
    JPanel activatePanel = new JPanel(new GridBagLayout());
    {
      // Each weight, inset, fill and anchor below is set again before its add call, because the
      // values carry over from one add to the next.
      SwingHelper.resetConstraints(constraints);
      constraints.weighty = 0.5;
      constraints.weightx = 0.5;

      String content = "<html><body>";
      content += "<b>" 
              +       ui.translate("Thank you for purchasing this Bible-Discovery shareware plug-in.")
              + "</b><br>";
      content += "<br><i>" 
              +       ui.translate("The installed application and modules require registration and activation!")
              + "</i><br>";

      // Grace period in days shown to the user: 30, or 0 when the CD number types include "SZPA".
      // It appears in the text only when activated is true.
      int graceMax = 30;
      if (SwingHelper.contains(IconLibrary.getCdNumTypes(), "SZPA")) {
        graceMax = 0;
      }

      if (activated) {
        content += "Regisztráló (aktiváló) kód beírásához összesen " + graceMax + " nap áll rendelkezésre.<br>";
      }

      content += "</body></html>";

      constraints.gridy = 0;
      constraints.gridx = 0;
      constraints.weighty = 1.0;
      constraints.weightx = 0.0;
      constraints.insets = new Insets(10, 10, 0, 10);
      constraints.fill = GridBagConstraints.BOTH;
      constraints.anchor = GridBagConstraints.NORTH;
      // The HTML label fills row 0 and takes all the spare vertical space, which pushes the option
      // panel and buttons below it.
      activatePanel.add(new JLabel(content), constraints);

      constraints.anchor = GridBagConstraints.WEST;
      constraints.fill = GridBagConstraints.NONE;
      constraints.gridy = 1;
      constraints.gridx = 0;
      constraints.weighty = 0.0;
      constraints.weightx = 1.0;
      constraints.insets = new Insets(10, 10, 0, 10);
      constraints.fill = GridBagConstraints.HORIZONTAL;
      activatePanel.add(optionPanel, constraints);
      constraints.fill = GridBagConstraints.NONE;

      content = "<html><body>";
      content += "</body></html>";

      constraints.gridy = 2;
      constraints.gridx = 0;
      constraints.weighty = 0.0;
      constraints.weightx = 0.0;
      constraints.insets = new Insets(10, 10, 0, 10);
      activatePanel.add(new JLabel(content), constraints);

      // Row 10 is used only to place the command panel after rows 0 to 2. The empty rows in
      // between take no space.
      constraints.gridy = 10;
      constraints.gridx = 0;
      constraints.anchor = GridBagConstraints.SOUTH;
      constraints.insets = new Insets(10, 5, 10, 5);
      constraints.weighty = 1.0;
      constraints.weightx = 1.0;
      constraints.fill = GridBagConstraints.BOTH;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      activatePanel.add(commandPanel, constraints);
      constraints.gridwidth = 1;
      constraints.fill = GridBagConstraints.NONE;
      constraints.anchor = GridBagConstraints.WEST;

      // Add a 'beveled border' on active-panel
      Border bb = BorderFactory.createRaisedBevelBorder();
      // The raised bevel wraps the panel's current border, and then the lowered bevel wraps that,
      // so the lowered bevel ends up on the outside.
      activatePanel.setBorder(BorderFactory.createCompoundBorder(bb, activatePanel.getBorder()));
      bb = BorderFactory.createLoweredBevelBorder();
      activatePanel.setBorder(BorderFactory.createCompoundBorder(bb, activatePanel.getBorder()));
    }

    // The card layout holds a single card named "ACTIVATEPANEL".
    cardLayout = new CardLayout();
    cardPanel = new JPanel(cardLayout);
    cardPanel.add(activatePanel, "ACTIVATEPANEL");

    contentPane.add("Center", cardPanel);

    // initialize keys
    getRootPane().setDefaultButton(requestButton);

    // Display window
    validate();
    setTitle(ui.translate("Registration (and activation)"));

    // pack sizes the dialog to its contents before centering, so centerWindow uses the final size.
    pack();
    final Window win = this;
    SwingHelper.centerWindow(win);
  }


  /**
   * Handles the request and cancel buttons and also the three radio buttons. A radio-button event
   * still reads and normalizes the product number, but then matches neither button and does
   * nothing more. Any exception is reported through ui.showException and is not thrown on.
   */
  public final void actionPerformed(ActionEvent e) {
    try {
      String cdnum;
      // 1st find the PRODUCT number
      cdnum = BibleSession.instance.userProps.getProperty("CDNUM");
      // A missing CDNUM property becomes an empty string, so normalization and the texts below
      // never see null.
      if (cdnum == null) {
        cdnum = "";
      }
      // normalize the CDNUM
      cdnum = IconLibrary.normalizeStrongNumber(cdnum);

      if (e.getSource() == requestButton) {
        if (this.internetOption.isSelected()) {
          String content = "<html><body>";
          content += ui.translate(
            "You have chosen the request of registration code via Internet web browser option.") + "<br>";
          content += ui.translate(
            "The application starts the browser and tries to open the given URL (the webpage).") + "<br>";
          content += "<i>" + ui.translate("To see this page you need Internet connection.") + "</i><br>";
          content += "<br>";
          content += "<i>" + ui.translate("Thank you.") + "</i><br>";
          content += "</body></html>";

          JLabel lb = new JLabel(content);
          // The explanation is shown first, and the browser is started only after that message
          // returns.
          ui.showMessage("", lb);
          // If everything seems ok, 
          //   start the appropriate URL:
          content = BibleSession.getSupportUrl();
          String seedKey = LicenseManager.getSeedKey();

          String productCode = cdnum;
          String versionCode = LicenseManager.getVersion();

          // The query string carries h=seed key, n=normalized product number and
          // prgversion=version. The values are joined in as they are, with no encoding.
          content = content + "?h=" + seedKey;
          content = content + "&n=" + productCode;
          content = content + "&prgversion=" + versionCode;

          // The second argument is passed as true to SwingHelper.openUrl.
          SwingHelper.openUrl(content, true);
        }
        else if (this.emailOption.isSelected()) {
          String content = "<html><body>";

          content += ui.translate(
            "You have chosen the request of registration code via e-mail option.") + "<br>";
          content += ui.translate("Please, start your default e-mail client (e.g. Outlook Express)") + "<br>";
          content += ui.translate("Compose a new message.") + "<br>";
          content += "<br>";
          content += ui.translate(
            "Then copy the following text between the lines into the message:") + "<br>";
          content += "<br>";
          content += "<hr>";

          // The product number, seed key and version are printed in bold inside the text block the
          // user copies into the message.
          content += "<b>" + ui.translate("Product number:") + " " + cdnum + "</b><br>";
          content += "<b>" + ui.translate("Verification value:") + " " + LicenseManager.getSeedKey() + "</b><br>";
          content += "<b>" + ui.translate("Version:") + " " + LicenseManager.getVersion() + "</b><br>";
          content += "<b>" + ui.translate("User name") + ": ...............................................</b><br>";
          content += "<b>" + ui.translate("User's e-mail address") + ": ....................................</b><br>";
          content += "<hr>";
          content += "<br>";
          content += ui.translate("Please, fill in the space above the dotted line in your message!") + "<br>";
          content += ui.translate("The mail should be sent to the info@bible-discovery.com address.") + "<br>";
          content += "<br>";
          content += ui.translate("Thank you.") + "<br>";

          content = content + "</body></html>";
          // The long e-mail instructions go in an HTML scroll pane instead of a plain label.
          JScrollPane sp = IconLibrary.createHtmlScrollPane(content);

          ui.showMessage("", sp);
        }
        else if (this.smsOption.isSelected()) {
          String content = "<html><body>";
          content += "Azt választotta, hogy mobilon SMS-ben igényli a regisztrációs kódot!" + "<br>";
          content += "<br>";
          content += "Kérem írjon egy SMS-t a következő formájú, két vonal közötti szöveggel:" + "<br>";
          content += "yyyyyyy helyébe a nevét kell írnia" + "<br>";
          content += "<br>";
          content += "<hr>";
          // The SMS text is one line of four fields separated by semicolons: a name placeholder,
          // product number, seed key and version. The user puts their own name in place of the
          // placeholder.
          content += "<b>yyyyyyy; " + cdnum + "; " + LicenseManager.getSeedKey() + "; " + LicenseManager.getVersion() + "</b><br>";
          content += "<hr>";
          content += "<br>";
          content += "Kérem küldje el az így megírt SMS-t a 06-70 123 45 67  -as telefonszámra!" + "<br>";
          content += "<br>";
          content += "<i>Köszönjük.</i>" + "<br>";
          content += "</body></html>";

          JScrollPane sp = IconLibrary.createHtmlScrollPane(content);

          ui.showMessage("", sp);
        }
      }

      // This test is separate from the request test above, so it is checked after that block. An
      // event can still match at most one of the two buttons.
      if (e.getSource() == cancelButton) {
        final RegistrationDialog3 dialog = this;
        // The dialog is only hidden here, not disposed.
        dialog.setVisible(false);
      }
    }
    catch (Exception ex) {
      ui.showException(ex);
    }
  }

}
