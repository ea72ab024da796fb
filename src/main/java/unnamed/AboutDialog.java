/*
 * Builds a modal About dialog showing the application title and version, an author line, the web
 * address and facts about the running environment (OS name, host name, Java version, working and
 * home directories) beside a logo, above a button bar. showAboutDialog is the only way in. It
 * builds a fresh dialog over the main frame, shows it, blocks until it is hidden, then disposes
 * it. actionPerformed hides the dialog from either button, opening the site first for the visit
 * button, which lets the blocked call return. Errors from both paths go to SwingHelper's exception
 * display.
 */
package unnamed;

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
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import app.ui.ActionButton;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;

/**
 * Modal "About" dialog. A new instance is built for each showAboutDialog call, and closing it
 * hides it, after which showAboutDialog disposes it.
 */
public final class AboutDialog extends EscapeDialog implements ActionListener {
  /**
   * Cached content pane; the finished mainPanel goes into its Center region.
   */
  private Container contentPane;
  private ActionButton okButton;
  private ActionButton visitButton;
  /**
   * Set true only as the constructor's last step, after pack; showAboutDialog shows the dialog
   * only when it is true.
   */
  private boolean initialized;

  private SwingHelper translator;

  /**
   * Private, so every instance comes from showAboutDialog. The owner is the frame containing
   * parent, and the final true makes the dialog modal.
   */
  private AboutDialog(Container parent)
  {
    // The title reads SwingHelper.instance directly because the super call must come first, before
    // the translator field is assigned.
    super(
      JOptionPane.getFrameForComponent(parent), 
      SwingHelper.instance.translate("About") + "...", 
      true);

    initialized = false;
    setResizable(false);

    translator = SwingHelper.instance;

    contentPane = getContentPane();
    okButton = new ActionButton(translator.translate("Ok"), SwingHelper.okIcon());
    visitButton = new ActionButton(translator.translate("Visit the Bible-Discovery web site"), IconLibrary.getInternetIcon());
    // The Ok button gets 30 px more than its natural width. Setting preferred, minimum and maximum
    // to the same size keeps the layout from stretching or shrinking it.
    Dimension okDim = new Dimension(okButton.getPreferredSize().width+30, okButton.getPreferredSize().height);
    okButton.setPreferredSize(okDim);
    okButton.setMaximumSize(okDim);
    okButton.setMinimumSize(okDim);

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
    buttonPanel.add(visitButton);
    visitButton.addActionListener(this);
    buttonPanel.add(okButton);
    okButton.addActionListener(this);
    // Enter fires Ok, which only hides the dialog.
    getRootPane().setDefaultButton(okButton);

    GridBagConstraints gc = new GridBagConstraints();

    JLabel appLabel = new JLabel(BibleSession.getAppTitle());
    appLabel.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 22));
    appLabel.setForeground(new Color(180, 120, 144));

    JLabel versionLabel = new JLabel("v"+LicenseManager.getVersion());
    versionLabel.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 13));
    versionLabel.setForeground(new Color(180, 120, 144));

    JLabel currentAuthorLabel= new JLabel(translator.translate("Author") + ":");

    // The author line is built from fixed characters and SwingHelper's part getters in this exact
    // order, with parts 1 and 2 each used twice; changing the order changes the shown text.
    StringBuilder sb = new StringBuilder();
    sb.append("Z");
    sb.append(SwingHelper.getAuthorPart1());
    sb.append(SwingHelper.getAuthorPart2());
    sb.append(SwingHelper.getAuthorPart3());
    sb.append("ó");
    sb.append(" ");
    sb.append("M");
    sb.append(SwingHelper.getAuthorPart2());
    sb.append(SwingHelper.getAuthorPart4());
    sb.append(SwingHelper.getAuthorPart5());
    sb.append("ó");
    sb.append(SwingHelper.getAuthorPart1());
    // Every value label starts with seven spaces so it sits indented under its heading label.
    JLabel currentAuthorName = new JLabel("       "+ sb.toString());
    Font font = currentAuthorName.getFont();
    // Each value label gets its own current font restyled through the same deriveFontByStyleName
    // call, so all values look alike.
    currentAuthorName.setFont(translator.deriveFontByStyleName(font, "", "BOLD_ITALIC", -1));

    JLabel currentURLLabel= new JLabel(translator.translate("Web page") + ":");
    JLabel currentURL= new JLabel("       "+ BibleSession.getBaseUrl());
    font = currentURL.getFont();
    currentURL.setFont(translator.deriveFontByStyleName(font, "", "BOLD_ITALIC", -1));

    JLabel osLabel = new JLabel(translator.translate("Operating system") + ":");
    String os = System.getProperty("os.name");
    // System.getProperty returns null for an unset property; an empty string keeps the label from
    // showing "null".
    if(os == null) os = "";
    JLabel currentPlatform = new JLabel("       "+ os);
    font = currentPlatform.getFont();
    currentPlatform.setFont(translator.deriveFontByStyleName(font, "", "BOLD_ITALIC", -1));

    JLabel peLabel = new JLabel(translator.translate("Computer name") + ":");
    String hostName = SwingHelper.getHostName2();
    // Same null guard for the host name.
    if(hostName == null) hostName = "";
    JLabel currentPath = new JLabel("       "+ hostName);
    font = currentPath.getFont();
    currentPath.setFont(translator.deriveFontByStyleName(font, "", "BOLD_ITALIC", -1));

    JLabel jLabel = new JLabel("Java:");
    JLabel currentJPath = new JLabel("       "+ SwingHelper.getJavaVersion());
    font = currentJPath.getFont();
    currentJPath.setFont(translator.deriveFontByStyleName(font, "", "BOLD_ITALIC", -1));

    // This heading covers two value rows, the working directory and the home directory, since the
    // home directory has no label of its own.
    JLabel dirLabel = new JLabel(translator.translate("Directory") + ":");
    JLabel currentUserPath = new JLabel("       "+ SwingHelper.getUserDir());
    font = currentUserPath.getFont();
    currentUserPath.setFont(translator.deriveFontByStyleName(font, "", "BOLD_ITALIC", -1));

    JLabel currentUserHome = new JLabel("       "+ SwingHelper.getUserHomeDir());
    font = currentUserHome.getFont();
    currentUserHome.setFont(translator.deriveFontByStyleName(font, "", "BOLD_ITALIC", -1));

    // Row 0 holds the title in column 1 and the version in column 2. Every later row starts at
    // column 0 and spans the whole width. Headings get a 10 px top inset and values 0 px, so each
    // value hugs its heading.
    JPanel infoPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.gridy = 0;
    gc.gridx = 1;
    gc.weighty = 0.1;
    gc.weightx = 0.1;
    gc.insets = new Insets(5, 20, 1, 1);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = 1;
    gc.anchor = GridBagConstraints.WEST;
    infoPanel.add(appLabel, gc);
    gc.anchor = GridBagConstraints.WEST;
    // The version's weights (0.5 against 0.1) give it most of any extra width in row 0.
    gc.weighty = 0.5;
    gc.weightx = 0.5;
    gc.gridy =0;
    gc.gridx =2;
    gc.insets = new Insets(5, 5, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = 1;
    gc.anchor = GridBagConstraints.WEST;
    infoPanel.add(versionLabel, gc);

    gc.anchor = GridBagConstraints.WEST;
    gc.gridy = 1;
    gc.gridx = 0;
    // The 50 px left inset indents all heading and value rows past the title's 20 px.
    gc.insets = new Insets(10, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(currentAuthorLabel, gc);
    gc.gridy = 2;
    gc.gridx = 0;
    gc.insets = new Insets(0, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(currentAuthorName, gc);

    gc.gridy = 3;
    gc.gridx = 0;
    gc.insets = new Insets(10, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(currentURLLabel, gc);
    gc.gridy = 4;
    gc.gridx = 0;
    gc.insets = new Insets(0, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(currentURL, gc);

    // Rows jump from 4 to 7; GridBagLayout gives empty rows no height, so this leaves no visible
    // gap.
    gc.gridy = 7;
    gc.gridx = 0;
    gc.insets = new Insets(10, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(osLabel, gc);
    gc.gridy = 8;
    gc.gridx = 0;
    gc.insets = new Insets(0, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(currentPlatform, gc);

    gc.gridy = 9;
    gc.gridx = 0;
    gc.insets = new Insets(10, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(peLabel, gc);
    gc.gridy = 10;
    gc.gridx = 0;
    gc.insets = new Insets(0, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(currentPath, gc);

    gc.gridy = 11;
    gc.gridx = 0;
    gc.insets = new Insets(10, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(jLabel, gc);
    gc.gridy = 12;
    gc.gridx = 0;
    gc.insets = new Insets(0, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(currentJPath, gc);

    gc.gridy = 13;
    gc.gridx = 0;
    gc.insets = new Insets(10, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(dirLabel, gc);
    gc.gridy = 14;
    gc.gridx = 0;
    gc.insets = new Insets(0, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(currentUserPath, gc);
    // The home directory goes straight under the working directory with no top inset, as a second
    // value for the same heading.
    gc.gridy = 15;
    gc.gridx = 0;
    gc.insets = new Insets(0, 50, 1, 10);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    infoPanel.add(currentUserHome, gc);

    // The logo sits alone in its own panel, anchored to the top right corner.
    JPanel middlePanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.weighty = 0.5;
    gc.weightx = 0.5;
    gc.gridy = 0;
    gc.gridx = 0;
    gc.insets = new Insets(5, 5, 5, 5);
    gc.gridwidth = 1;
    gc.anchor = GridBagConstraints.NORTHEAST;
    middlePanel.add(new JLabel(IconLibrary.getLogoMiddleIcon()), gc);
    gc.anchor = GridBagConstraints.WEST;

    // Info on the left and logo on the right share row 0 with equal weights and fill both ways.
    // The button bar sits at row 20 across all columns with weighty 0, so extra height goes to the
    // upper row.
    JPanel mainPanel = new JPanel(new GridBagLayout());
    SwingHelper.resetConstraints(gc);
    gc.weighty = 0.5;
    gc.weightx = 0.5;
    gc.gridy = 0;
    gc.gridx = 0;
    gc.insets = new Insets(5, 5, 5, 5);
    gc.fill = GridBagConstraints.BOTH;
    gc.gridwidth = 1;
    mainPanel.add(infoPanel, gc);
    gc.gridy = 0;
    gc.gridx = 1;
    gc.insets = new Insets(5, 5, 5, 5);
    gc.fill = GridBagConstraints.BOTH;
    gc.gridwidth = 1;
    mainPanel.add(middlePanel, gc);
    gc.gridy = 20;
    gc.gridx = 0;
    gc.weighty = 0;
    gc.weightx = 1;
    gc.gridwidth = GridBagConstraints.REMAINDER;
    gc.anchor = GridBagConstraints.CENTER;
    gc.insets = new Insets(20, 20, 3, 20);
    gc.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(buttonPanel, gc);
    gc.fill = GridBagConstraints.NONE;
    gc.anchor = GridBagConstraints.WEST;
    gc.gridwidth = 1;
    // After both calls the border is, from the outside in: lowered bevel, raised bevel, then the
    // panel's original border.
    Border border = BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), mainPanel.getBorder());
    mainPanel.setBorder(border);
    Border border2 = BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), mainPanel.getBorder());
    mainPanel.setBorder(border2);

    // The string form of add puts mainPanel in the Center region of a BorderLayout content pane.
    contentPane.add("Center", mainPanel);
    validate();
    // pack sizes the dialog to the preferred sizes set above; it is not resizable, so that size
    // stays.
    pack();
    initialized = true;
  }

  /**
   * Must run after BibleSession.mainFrame is set, since the dialog is placed over it.
   */
  public final static void showAboutDialog()
  {
    try {
      final BibleDiscovery parent = BibleSession.mainFrame;
      AboutDialog dlg = new AboutDialog(parent);
      if(dlg.initialized == false) return;
      dlg.setLocationRelativeTo(parent);
      // Modal, so this call blocks until actionPerformed or an escape close hides the dialog.
      dlg.setVisible(true);
      // The instance is disposed right after use; the next call builds a new one, so the system
      // details are read afresh each time.
      dlg.dispose();
    }
    catch (Exception exception) {
      // Errors are shown to the user and never rethrown.
      SwingHelper.instance.showException(exception);
    }
  }

  public final void actionPerformed(final ActionEvent evt)
  {
    try {
      // After hiding, Ok falls through to the next test, which returns because the source is not
      // the visit button.
      if(evt.getSource() == okButton)
        setVisible(false);
      if(evt.getSource() != visitButton)
        return;
      // The base URL is opened before hiding. If openUrl throws, the dialog stays open and the
      // error is shown.
      String str = BibleSession.getBaseUrl();
      SwingHelper.openUrl(str, true);
      setVisible(false);
    }
    catch(final Exception ex) {
      translator.showException(ex);
    }
  }
}
