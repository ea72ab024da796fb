/*
 * Builds a window that shows search hits grouped three different ways next to an embedded search
 * view, and lets the user regroup or copy each grouping. The constructor creates three
 * SearchResultTree panels, each with a settings button, a copy button and a status label that
 * describes its grouping columns. It stacks the three panels vertically and puts that column and
 * the embedded MainFrame's panel into a collapsible split pane whose divider position comes from
 * session properties. Button clicks reach actionPerformed, which sends settings clicks to
 * editGroups. editGroups stores the new columns, depth and sort order on the chosen tree, resets
 * that tree's root to a single placeholder child and refreshes the matching status label.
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

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import app.ui.ActionButton;
import app.ui.CollapsibleSplitPane;
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.ToolButton;

public final class SearchAnalyzerFrame extends JFrame implements ActionListener
{

/**
 * Embedded search view, created in the constructor; its mainPanel fills the right side of the
 * split pane, and editGroups clears its bibleTextPane.
 */
MainFrame searchEngine;

/**
 * Shared SwingHelper instance, used for translated labels, fonts and showing exceptions.
 */
SwingHelper app;

/**
 * One constraints object is reused for every GridBag add in the constructor. Each panel starts
 * with resetConstraints, and fill and gridwidth are set back after the adds that change them;
 * otherwise those settings would carry over to the next component.
 */
private GridBagConstraints constraints;

private ActionButton okButton;

/**
 * Three independently configured result trees, each given this frame when it is built and holding
 * its own columns, depth and sort order.
 */
SearchResultTree firstTree, secondTree, thirdTree;
/**
 * Each model's root node holds a TreeItem2 labelled with the translated "All hits".
 */
private DefaultTreeModel firstModel, secondModel, thirdModel;
/**
 * actionPerformed compares the event source by identity against these buttons to choose the tree
 * to act on.
 */
private ToolButton firstSettingsButton, secondSettingsButton, thirdSettingsButton;
private ToolButton firstCopyButton, secondCopyButton, thirdCopyButton;
private JLabel firstStatusLabel, secondStatusLabel, thirdStatusLabel;


/**
 * Package-visible because DividerLocationListener2 reads its divider state and location.
 */
CollapsibleSplitPane splitPane;

/**
 * messageLabel is reset to a single space by editGroups; headerLabel sits above the split pane in
 * a derived font.
 */
JLabel messageLabel, headerLabel;
SearchResultTree extraTree;



	/**
	 * Builds the three grouping panels, the embedded search view, the split pane and the Ok button
	 * row, then packs the window and sizes it against the main frame.
	 */
	public
SearchAnalyzerFrame()
	{
		super();
		Container container = this.getContentPane();
		app = SwingHelper.instance;
		BibleSession session = BibleSession.instance;

		this.setTitle(app.translate("Search analyzer"));
		this.constraints = new GridBagConstraints();

		// Each tree gets its own model and root node, so regrouping one tree never touches the
		// others.
		TreeItem2 userObject = new TreeItem2(null, null, SwingHelper.instance.translate("All hits"));
		DefaultMutableTreeNode groupTreeNode = new DefaultMutableTreeNode(userObject);
		this.firstModel = new DefaultTreeModel(groupTreeNode);
		this.firstTree = new SearchResultTree(this.firstModel, this);
		JScrollPane firstPane = new JScrollPane(this.firstTree);
		// The preferred width is the width of 25 "w" characters in the tree's font plus 5 pixels.
		// The height of 100 is only a preferred value, because the tree's GridBag cell takes all
		// spare vertical space.
		int width = SwingHelper.getStringWidth(SwingHelper.repeat("w", 25), this.firstTree.getFont(), this.firstTree) + 5;
		firstPane.setPreferredSize(new Dimension(width, 100));

		TreeItem2 userObject2 = new TreeItem2(null, null, SwingHelper.instance.translate("All hits"));
		DefaultMutableTreeNode groupTreeNode2 = new DefaultMutableTreeNode(userObject2);
		this.secondModel = new DefaultTreeModel(groupTreeNode2);
		this.secondTree = new SearchResultTree(this.secondModel, this);
		JScrollPane secondPane = new JScrollPane(this.secondTree);
		width = SwingHelper.getStringWidth(SwingHelper.repeat("w", 25), this.secondTree.getFont(), this.secondTree) + 5;
		secondPane.setPreferredSize(new Dimension(width, 100));

		TreeItem2 userObject3 = new TreeItem2(null, null, SwingHelper.instance.translate("All hits"));
		DefaultMutableTreeNode groupTreeNode3 = new DefaultMutableTreeNode(userObject3);
		this.thirdModel = new DefaultTreeModel(groupTreeNode3);
		this.thirdTree = new SearchResultTree(this.thirdModel, this);
		JScrollPane thirdPane = new JScrollPane(this.thirdTree);
		width = SwingHelper.getStringWidth(SwingHelper.repeat("w", 25), this.thirdTree.getFont(), this.thirdTree) + 5;
		thirdPane.setPreferredSize(new Dimension(width, 100));

		// The buttons default to 22 by 22 pixels; when copyIcon returns an icon, its width and
		// height are used instead.
		int maxDesiredWidth = 22;
		int maxDesiredHeight = 22;
		if (SwingHelper.copyIcon() != null)
		{
			maxDesiredWidth = SwingHelper.copyIcon().getIconWidth();
			maxDesiredHeight = SwingHelper.copyIcon().getIconHeight();
		}
		Dimension maxDimension = new Dimension(maxDesiredWidth, maxDesiredHeight);
		Dimension minLargeButtonDim = new Dimension((maxDesiredWidth / 2), maxDesiredHeight);
		// Every settings and copy button gets the same preferred, minimum and maximum size, so the
		// layout can neither stretch nor shrink it.
		this.firstSettingsButton = new ToolButton(app.translate("Settings"), IconLibrary.getSettingsIcon());
		this.firstSettingsButton.addActionListener(this);
		this.firstSettingsButton.setPreferredSize(maxDimension);
		this.firstSettingsButton.setMinimumSize(maxDimension);
		this.firstSettingsButton.setMaximumSize(maxDimension);
		this.secondSettingsButton = new ToolButton(app.translate("Settings"), IconLibrary.getSettingsIcon());
		this.secondSettingsButton.addActionListener(this);
		this.secondSettingsButton.setPreferredSize(maxDimension);
		this.secondSettingsButton.setMinimumSize(maxDimension);
		this.secondSettingsButton.setMaximumSize(maxDimension);
		this.thirdSettingsButton = new ToolButton(app.translate("Settings"), IconLibrary.getSettingsIcon());
		this.thirdSettingsButton.addActionListener(this);
		this.thirdSettingsButton.setPreferredSize(maxDimension);
		this.thirdSettingsButton.setMinimumSize(maxDimension);
		this.thirdSettingsButton.setMaximumSize(maxDimension);

		this.firstCopyButton = new ToolButton(app.translate("Copy"), SwingHelper.copyAllIcon());
		this.firstCopyButton.addActionListener(this);
		this.firstCopyButton.setPreferredSize(maxDimension);
		this.firstCopyButton.setMinimumSize(maxDimension);
		this.firstCopyButton.setMaximumSize(maxDimension);

		this.secondCopyButton = new ToolButton(app.translate("Copy"), SwingHelper.copyAllIcon());
		this.secondCopyButton.addActionListener(this);
		this.secondCopyButton.setPreferredSize(maxDimension);
		this.secondCopyButton.setMinimumSize(maxDimension);
		this.secondCopyButton.setMaximumSize(maxDimension);
		this.thirdCopyButton = new ToolButton(app.translate("Copy"), SwingHelper.copyAllIcon());
		this.thirdCopyButton.addActionListener(this);
		this.thirdCopyButton.setPreferredSize(maxDimension);
		this.thirdCopyButton.setMinimumSize(maxDimension);
		this.thirdCopyButton.setMaximumSize(maxDimension);

		JToolBar firstToolBar = new JToolBar();
		firstToolBar.setFloatable(false);
		firstToolBar.add(this.firstSettingsButton);
		firstToolBar.add(this.firstCopyButton);
		// Each toolbar is fixed at the preferred size it has after both buttons are added, so its
		// GridBag cell keeps that size.
		maxDimension = new Dimension(firstToolBar.getPreferredSize().width, firstToolBar.getPreferredSize().height);
		firstToolBar.setPreferredSize(maxDimension);
		firstToolBar.setMinimumSize(maxDimension);
		firstToolBar.setMaximumSize(maxDimension);
		this.firstSettingsButton.resetBorder();
		this.firstCopyButton.resetBorder();
		JToolBar secondToolBar = new JToolBar();
		secondToolBar.setFloatable(false);
		secondToolBar.add(this.secondSettingsButton);
		secondToolBar.add(this.secondCopyButton);
		maxDimension = new Dimension(secondToolBar.getPreferredSize().width, secondToolBar.getPreferredSize().height);
		secondToolBar.setPreferredSize(maxDimension);
		secondToolBar.setMinimumSize(maxDimension);
		secondToolBar.setMaximumSize(maxDimension);
		this.secondSettingsButton.resetBorder();
		this.secondCopyButton.resetBorder();
		JToolBar thirdToolBar = new JToolBar();
		thirdToolBar.setFloatable(false);
		thirdToolBar.add(this.thirdSettingsButton);
		thirdToolBar.add(this.thirdCopyButton);
		maxDimension = new Dimension(thirdToolBar.getPreferredSize().width, thirdToolBar.getPreferredSize().height);
		thirdToolBar.setPreferredSize(maxDimension);
		thirdToolBar.setMinimumSize(maxDimension);
		thirdToolBar.setMaximumSize(maxDimension);
		this.thirdSettingsButton.resetBorder();
		this.thirdCopyButton.resetBorder();

		// A single space gives each label a normal text height before describeColumns fills it in.
		this.firstStatusLabel = new JLabel(" ");
		this.secondStatusLabel = new JLabel(" ");
		this.thirdStatusLabel = new JLabel(" ");
		JPanel panel = new JPanel(new GridBagLayout());
		// In each grouping panel, row 0 holds the toolbar at column 0 and the status label at
		// column 1, and the tree below spans both columns, filling both directions and taking all
		// spare space.
		SwingHelper.resetConstraints(this.constraints);
		this.constraints.gridy = 0;
		this.constraints.gridx = 0;
		this.constraints.weightx = 0.0D;
		this.constraints.weighty = 0.0D;
		this.constraints.insets = new Insets(0, 0, 5, 0);
		panel.add(firstToolBar, this.constraints);
		this.constraints.gridy = 0;
		this.constraints.gridx = 1;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 0.0D;
		this.constraints.insets = new Insets(0, 10, 5, 0);
		panel.add(this.firstStatusLabel, this.constraints);
		this.constraints.gridy = 1;
		this.constraints.gridx = 0;
		this.constraints.gridwidth = 2;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 1.0D;
		this.constraints.insets = new Insets(0, 0, 0, 0);
		this.constraints.fill = GridBagConstraints.BOTH;
		panel.add(firstPane, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;
		this.constraints.gridwidth = 1;
		TitledBorder border = new TitledBorder(app.translate("Grouping"));
		// The titled "Grouping" border is wrapped around whatever border the panel already has.
		panel.setBorder(BorderFactory.createCompoundBorder(border, panel.getBorder()));

		JPanel panel2 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(this.constraints);
		this.constraints.gridy = 0;
		this.constraints.gridx = 0;
		this.constraints.weightx = 0.0D;
		this.constraints.weighty = 0.0D;
		this.constraints.insets = new Insets(0, 0, 5, 0);
		panel2.add(secondToolBar, this.constraints);
		this.constraints.gridy = 0;
		this.constraints.gridx = 1;
		this.constraints.weightx = 0.0D;
		this.constraints.weighty = 0.0D;
		this.constraints.insets = new Insets(0, 10, 5, 0);
		panel2.add(this.secondStatusLabel, this.constraints);
		this.constraints.gridy = 1;
		this.constraints.gridx = 0;
		this.constraints.gridwidth = 2;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 1.0D;
		this.constraints.insets = new Insets(0, 0, 0, 0);
		this.constraints.fill = GridBagConstraints.BOTH;
		panel2.add(secondPane, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;
		this.constraints.gridwidth = 1;
		TitledBorder border2 = new TitledBorder(app.translate("Grouping"));
		panel2.setBorder(BorderFactory.createCompoundBorder(border2, panel2.getBorder()));

		JPanel panel3 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(this.constraints);
		this.constraints.gridy = 0;
		this.constraints.gridx = 0;
		this.constraints.weightx = 0.0D;
		this.constraints.weighty = 0.0D;
		this.constraints.insets = new Insets(0, 0, 5, 0);
		panel3.add(thirdToolBar, this.constraints);
		this.constraints.gridy = 0;
		this.constraints.gridx = 1;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 0.0D;
		this.constraints.insets = new Insets(0, 10, 5, 0);
		panel3.add(this.thirdStatusLabel, this.constraints);
		// Row 1 of this panel is left empty; GridBagLayout gives an empty row no height, so the
		// tree sits straight under the toolbar as it does in the other two panels.
		this.constraints.gridy = 2;
		this.constraints.gridx = 0;
		this.constraints.gridwidth = 2;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 1.0D;
		this.constraints.insets = new Insets(0, 0, 0, 0);
		this.constraints.fill = GridBagConstraints.BOTH;
		panel3.add(thirdPane, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;
		this.constraints.gridwidth = 1;
		TitledBorder border3 = new TitledBorder(app.translate("Grouping"));
		panel3.setBorder(BorderFactory.createCompoundBorder(border3, panel3.getBorder()));

		// The left column stacks the three grouping panels in rows 0 to 2 with equal vertical
		// weight, so they share the height equally. Only the last panel has a bottom inset.
		JPanel panel4 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(this.constraints);
		this.constraints.gridy = 0;
		this.constraints.gridx = 0;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 1.0D;
		this.constraints.insets = new Insets(5, 5, 0, 5);
		this.constraints.fill = GridBagConstraints.BOTH;
		panel4.add(panel, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;
		this.constraints.gridy = 1;
		this.constraints.gridx = 0;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 1.0D;
		this.constraints.insets = new Insets(5, 5, 0, 5);
		this.constraints.fill = GridBagConstraints.BOTH;
		panel4.add(panel2, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;
		this.constraints.gridy = 2;
		this.constraints.gridx = 0;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 1.0D;
		this.constraints.insets = new Insets(5, 5, 5, 5);
		this.constraints.fill = GridBagConstraints.BOTH;
		panel4.add(panel3, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;

		// Initial groupings: the first tree uses OLD_NEW, WORD, STRONG, BOOK at depth 1, the
		// second OLD_NEW, BOOK, CHAPTER at depth 1, and the third STRONG, WORD, BOOK at depth 0.
		this.firstTree.columns = new ObjectStack();
		this.firstTree.columns.add("OLD_NEW");
		this.firstTree.columns.add("WORD");
		this.firstTree.columns.add("STRONG");
		this.firstTree.columns.add("BOOK");
		this.firstTree.depth = 1;
		this.secondTree.columns = new ObjectStack();
		this.secondTree.columns.add("OLD_NEW");
		this.secondTree.columns.add("BOOK");
		this.secondTree.columns.add("CHAPTER");
		this.secondTree.depth = 1;
		this.thirdTree.columns = new ObjectStack();
		this.thirdTree.columns.add("STRONG");
		this.thirdTree.columns.add("WORD");
		this.thirdTree.columns.add("BOOK");
		this.thirdTree.depth = 0;
		// The labels are filled only after the columns are set, because describeColumns reads
		// them.
		this.firstStatusLabel.setText(this.firstTree.describeColumns());
		this.secondStatusLabel.setText(this.secondTree.describeColumns());
		this.thirdStatusLabel.setText(this.thirdTree.describeColumns());

		// If refreshTabs throws, the exception is shown and construction goes on, so the window
		// still opens with the embedded view.
		this.searchEngine = new MainFrame(true);
		try
		{
			this.searchEngine.refreshTabs();
		}
		catch (Exception ex)
		{
			app.showException(ex);
		}
		// The chapter navigation buttons of the embedded view are hidden, and each of its toggle
		// buttons is updated once after refreshTabs.
		this.searchEngine.previousChapterButton.setVisible(false);
		this.searchEngine.nextChapterButton.setVisible(false);
		this.searchEngine.updateDisplayModeButton();
		this.searchEngine.updateStrongButton();
		this.searchEngine.updateMorphButton();
		this.searchEngine.updateReaderBubbleButton();
		this.searchEngine.updateFootnoteButton();
		this.searchEngine.updateTransliterationButton();
		this.searchEngine.updateCrossRefButton();
		this.searchEngine.updateScrollButton();
		this.searchEngine.updateTabScrollButton();

		this.messageLabel = new JLabel(" ");
		// The message label spans row 0 horizontally, and the embedded main panel is placed at row
		// 5; rows 1 to 4 are empty and take no height, so the panel sits directly below the label
		// and takes all spare space.
		JPanel panel5 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(this.constraints);
		this.constraints.gridy = 0;
		this.constraints.gridx = 0;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 0.0D;
		this.constraints.insets = new Insets(5, 5, 0, 5);
		this.constraints.fill = GridBagConstraints.HORIZONTAL;
		panel5.add(this.messageLabel, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;
		this.constraints.gridy = 5;
		this.constraints.gridx = 0;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 1.0D;
		this.constraints.insets = new Insets(5, 5, 0, 5);
		this.constraints.fill = GridBagConstraints.BOTH;
		this.constraints.gridwidth = 2;
		panel5.add(this.searchEngine.mainPanel, this.constraints);
		this.constraints.gridwidth = 1;
		this.constraints.fill = GridBagConstraints.NONE;
		// An empty title leaves only the titled border's frame around the right-hand panel.
		TitledBorder border4 = new TitledBorder("");
		panel5.setBorder(BorderFactory.createCompoundBorder(border4, panel5.getBorder()));

		this.okButton = new ActionButton(app.translate("Ok"), SwingHelper.okIcon());
		this.okButton.addActionListener(this);
		// The Ok button is fixed at 30 pixels wider than its preferred width, at its preferred
		// height.
		maxDimension = new Dimension(this.okButton.getPreferredSize().width + 30, this.okButton.getPreferredSize().height);
		this.okButton.setPreferredSize(maxDimension);
		this.okButton.setMaximumSize(maxDimension);
		this.okButton.setMinimumSize(maxDimension);

		// In a horizontal split, the top component is the left side, which holds the groupings,
		// and the bottom component is the right side, which holds the search view.
		this.splitPane = new CollapsibleSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		this.splitPane.setTopComponent(panel4);
		this.splitPane.setBottomComponent(panel5);
		this.splitPane.setDividerSize(8);
		// A stored non-empty string is parsed as an absolute pixel location; a missing or empty
		// value falls back to a proportional location of 0.8.
		String dividerLocationString = BibleSession.instance.userProps.getProperty("SEARCHANALYZER_DIVIDERLOCATION");
		if (dividerLocationString != null && !"".equals(dividerLocationString))
		{
			this.splitPane.setDividerLocation(SwingHelper.parseInt(dividerLocationString));
		}
		else
		{
			this.splitPane.setDividerLocation(0.8D);
		}
		this.splitPane.setOneTouchExpandable(true);
		this.splitPane.setContinuousLayout(true);
		// With a resize weight of 0, extra width from resizing the window goes to the right side,
		// and the left side keeps its pixel width.
		this.splitPane.setResizeWeight(0.0D);
		// The listener is added only after the initial location is set, so restoring the position
		// does not immediately write it back.
		this.splitPane.addPropertyChangeListener(new DividerLocationListener2(this));

		JPanel panel6 = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		panel6.add(this.okButton);

		this.headerLabel = new JLabel();
		this.headerLabel.setText(" ");
		this.headerLabel.setFont(app.deriveFont(this.headerLabel.getFont(), null, 1, -1));
		// The outer panel holds the header in row 0 and the split pane in row 1, which takes all
		// vertical weight. The Ok row sits at row 20 and spans the remaining columns; the empty
		// rows in between take no height.
		JPanel panel7 = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(this.constraints);
		this.constraints.gridy = 0;
		this.constraints.gridx = 0;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 0.0D;
		this.constraints.insets = new Insets(5, 5, 5, 5);
		this.constraints.fill = GridBagConstraints.BOTH;
		panel7.add(this.headerLabel, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;
		this.constraints.gridy = 1;
		this.constraints.gridx = 0;
		this.constraints.weightx = 1.0D;
		this.constraints.weighty = 1.0D;
		this.constraints.insets = new Insets(5, 5, 5, 5);
		this.constraints.fill = GridBagConstraints.BOTH;
		panel7.add(this.splitPane, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;
		this.constraints.gridy = 20;
		this.constraints.gridx = 0;
		this.constraints.weighty = 0.0D;
		this.constraints.anchor = GridBagConstraints.CENTER;
		this.constraints.insets = new Insets(5, 20, 5, 20);
		this.constraints.gridwidth = GridBagConstraints.REMAINDER;
		this.constraints.fill = GridBagConstraints.HORIZONTAL;
		panel7.add(panel6, this.constraints);
		this.constraints.fill = GridBagConstraints.NONE;
		this.constraints.gridwidth = 1;
		this.constraints.anchor = GridBagConstraints.WEST;
		// The "Center" constraint places the outer panel in the center region of the content
		// pane's BorderLayout.
		container.add("Center", panel7);

		ImageIcon icon = IconLibrary.getSearchAnalyzerIcon();
		if (icon != null)
			this.setIconImage(icon.getImage());
		// pack sizes the window from the preferred sizes set above, and fitWindowToComponent then
		// positions or sizes it relative to the main frame.
		this.validate();
		this.pack();

		SwingHelper.fitWindowToComponent(this, BibleSession.mainFrame, true, false);
	}



	/**
	 * Opens the grouping options dialog preloaded with the tree's current columns, depth and sort
	 * order. If the dialog is not ready or is not accepted, the tree stays unchanged and only
	 * toFront runs. Any exception is shown to the user rather than passed on to actionPerformed.
	 */
	private void
editGroups(SearchResultTree tree)
	{
		try
		{
			SearchOptionsDialog dialog1 = new SearchOptionsDialog(this);
			if (dialog1.ready)
			{
				dialog1.restoreSelection(tree.columns, tree.depth, tree.sortOrder);
				dialog1.showCentered(this);
				if (dialog1.accepted)
				{
					// The accepted grouping levels, expand level and sort order replace the tree's
					// settings before resolveStems runs, so resolveStems sees the new columns.
					tree.columns = dialog1.getGroupingLevels();
					tree.depth = dialog1.getExpandLevel();
					tree.sortOrder = dialog1.getSortOrder();

					tree.resolveStems();
					{
						SearchResultTree analyzerTree = tree;
						SearchAnalyzerFrame analyzerDialog = this;

						// The message and the embedded text view are cleared, because their
						// content belongs to the grouping that is being replaced.
						analyzerDialog.messageLabel.setText(" ");
						analyzerDialog.searchEngine.bibleTextPane.clearContent();
						// updating stays false only while the root's children are replaced and the
						// root is reinstalled; it is set back to true before the collapse and
						// expand steps.
						analyzerTree.updating = false;
						DefaultMutableTreeNode root = (DefaultMutableTreeNode) analyzerTree.getModel().getRoot();
						analyzerTree.removeAllChildren(root);
						// placeholder child so the root stays expandable
						root.add(new DefaultMutableTreeNode("..."));
						((DefaultTreeModel) analyzerTree.getModel()).setRoot(root);
						analyzerTree.updating = true;
						analyzerTree.repaint();
						TreePath path = new TreePath(root.getPath());
						// The root is collapsed first, so expandToDepth starts from a closed root
						// with only the placeholder below it.
						analyzerTree.collapsePath(path);
						analyzerTree.expandToDepth();
					}

					// The tree is matched by identity to refresh only its own status label; a tree
					// that is not one of the three updates no label.
					if (tree == this.firstTree)
					{
						this.firstStatusLabel.setText(this.firstTree.describeColumns());
					}
					else if (tree == this.secondTree)
					{
						this.secondStatusLabel.setText(this.secondTree.describeColumns());
					}
					else if (tree == this.thirdTree)
					{
						this.thirdStatusLabel.setText(this.thirdTree.describeColumns());
					}
				}
			}
			// Raises this window again after the modal dialog, whether it was accepted, cancelled
			// or never shown.
			this.toFront();
		}
		catch (Exception ex)
		{
			SwingHelper.instance.showException(ex);
		}
	}



	/**
	 * Each check compares the event source by identity and is independent of the others, though
	 * each button matches only one check. Ok only hides the window, so its trees and settings
	 * survive until it is shown again. Any exception is shown to the user instead of reaching the
	 * event thread.
	 */
	public final void
actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == this.okButton)
				this.setVisible(false);
			if (event.getSource() == this.firstSettingsButton)
				this.editGroups(this.firstTree);
			if (event.getSource() == this.secondSettingsButton)
				this.editGroups(this.secondTree);
			if (event.getSource() == this.thirdSettingsButton)
				this.editGroups(this.thirdTree);
			if (event.getSource() == this.firstCopyButton)
				this.firstTree.copyTreeText();
			if (event.getSource() == this.secondCopyButton)
				this.secondTree.copyTreeText();
			if (event.getSource() == this.thirdCopyButton)
				this.thirdTree.copyTreeText();
		}
		catch (Exception ex)
		{
			app.showException(ex);
		}
	}



}
