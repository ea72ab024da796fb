/*
 * Modal dialog that shows a module's key, name, language, canonical file path and license or
 * description as HTML, with Ok, Delete and Publish buttons. Ok hides it, and Publish opens a
 * PublishDialog for the same module. Delete asks for confirmation, then closes the module, clears
 * its slots in the session's name and object lists, deletes its file, offers to exit and refreshes
 * the matching tab panel. Exceptions from any button are shown through SwingHelper.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.EditorKit;

import app.ui.ActionButton;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;

public final class ModuleDetailsDialog extends EscapeDialog
	implements ActionListener
{
	// ---------------------------------------------------------------------------------------------------------

		private ActionButton okButton;

		private ActionButton deleteButton;

		private ActionButton publishButton;

			private SwingHelper utils;

		private JEditorPane infoPane;

		private ModuleBase module;


	// ---------------------------------------------------------------------------------------------------------

	public ModuleDetailsDialog(Container parent, ModuleBase module) throws IOException
	{
		// Owner is the frame holding parent, and true makes the dialog modal.
		super(JOptionPane.getFrameForComponent(parent), SwingHelper.instance.translate("Information"), true);

		this.module = module;

		utils = SwingHelper.instance;

		BibleSession app = BibleSession.instance;


		String info = module.getLicenseText();

		// A blank license falls back to the ModuleInfo description looked up by module key.
		if (SwingHelper.isBlank(info))
		{
			ModuleInfo mi = new ModuleInfo(module.getModuleKey());
			info = mi.description;
		}

		String html = "";

		html = html + utils.translate("Abbreviation of module name:") + " " + "<b>" + module.getModuleKey() + "</b>" + "<br>";
		html = html + utils.translate("Module name:") + " " + "<b>" + module.getModuleName() + "</b>" + "<br>";

		html = html + utils.translate("Language" )+ ": " + "<b>" + module.getLanguage() + "</b>" + "<br>";

		File file = new File(module.displayName);
		// getCanonicalPath can throw IOException, which is why the constructor declares it.
		html = html + utils.translate("File path:") + " " + "<b>" + file.getCanonicalPath() + "</b>" + "<br>";


		html = html + "<br><hr><br>";
		html = html + utils.translate("Information:") + "<br>" + "<br>" + info;

		Container pane = getContentPane();

		  infoPane = new JEditorPane();
		  infoPane.setEditable(false);
		  // Using the HTML kit makes the bold, break and rule tags render instead of showing as
		  // text.
		  EditorKit infoKit = infoPane.getEditorKitForContentType("text/html");
		  infoPane.setEditorKit(infoKit);
		  infoPane.setPreferredSize(new Dimension(500, 400));
		  infoPane.setMaximumSize  (new Dimension(500, 400));
		  JScrollPane scrollPane = new JScrollPane(infoPane);
		  scrollPane.setPreferredSize(new Dimension(500, 400));
		  scrollPane.setMaximumSize  (new Dimension(500, 400));

		infoPane.setText(html);

		// Collapses the selection to the very start of the text.
		infoPane.select(0, 0);



		// buttons
		   JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		   okButton = new ActionButton(" " + utils.translate("Ok") + "  ", SwingHelper.okIcon());
		   buttonPane.add(okButton);

		   deleteButton = new ActionButton(" " + utils.translate("Delete") + "  ", IconLibrary.getDeleteIcon());
		   // Dictionary modules get no Delete or Publish button on screen, although both buttons
		   // are still built, sized and given listeners.
		   if (      !(module instanceof Dictionary))
		           { buttonPane.add(deleteButton);  }

		   publishButton = new ActionButton(" " + utils.translate("Publish") + "  ", IconLibrary.getDownloadIcon());
		   if (      !(module instanceof Dictionary))
		           { buttonPane.add(publishButton);  }


		   // All three buttons take the widest preferred width and Ok's height. For example,
		   // widths 60, 80 and 90 give every button width 90.
		   int w = okButton.getPreferredSize().width;
		   if (w < deleteButton.getPreferredSize().width)
			   w = deleteButton.getPreferredSize().width;
		   if (w < publishButton.getPreferredSize().width)
			   w = publishButton.getPreferredSize().width;
		   Dimension d = new Dimension(w, okButton.getPreferredSize().height);

		   okButton.setPreferredSize(d);
		   okButton.setMaximumSize(d);
		   okButton.setMinimumSize(d);
		   deleteButton.setPreferredSize(d);
		   deleteButton.setMaximumSize(d);
		   deleteButton.setMinimumSize(d);
		   publishButton.setPreferredSize(d);
		   publishButton.setMaximumSize(d);
		   publishButton.setMinimumSize(d);

		GridBagConstraints gridCon = new GridBagConstraints();
		JPanel panel = new JPanel(new GridBagLayout());
		   SwingHelper.resetConstraints(gridCon);

		   { gridCon.gridy = 1;
			 gridCon.gridx = 1;
			 gridCon.weightx = 1;
		     gridCon.weighty = 1;
			 gridCon.insets = new Insets(15, 15, 0, 15);
			 gridCon.fill = GridBagConstraints.BOTH;
			 panel.add(scrollPane, gridCon);
			 gridCon.fill = GridBagConstraints.NONE;
		   }

		   { gridCon.fill = GridBagConstraints.NONE;
		     gridCon.anchor = GridBagConstraints.WEST;
		     // The button row spans the remaining columns with weighty 0, so it keeps its height.
		     // The CENTER anchor set below replaces the WEST set just above.
		     gridCon.gridy = 10;
		     gridCon.gridx = 0;
		     gridCon.weighty = 0.0;
		     gridCon.anchor = GridBagConstraints.CENTER;
		     gridCon.insets = new Insets(15, 20, 5, 20);
		     gridCon.gridwidth = GridBagConstraints.REMAINDER;
			 gridCon.fill = GridBagConstraints.HORIZONTAL;
		     panel.add(buttonPane, gridCon);
		     gridCon.fill = GridBagConstraints.NONE;
		     gridCon.gridwidth = 1;
		     gridCon.anchor = GridBagConstraints.WEST;
		   }

		okButton.addActionListener(this);
		deleteButton.addActionListener(this);
		publishButton.addActionListener(this);


		pane.add(BorderLayout.CENTER, panel);

		// The last of these calls sets the final location, so the dialog ends up placed relative
		// to the main frame.
		pack();
		SwingHelper.centerWindow(this);
		setLocationRelativeTo(BibleSession.mainFrame);
	}



	// ---------------------------------------------------------------------------------------------------------
	// action

	public final void actionPerformed(ActionEvent e)
	{
		try
		{
			// The three source tests are independent ifs, and any exception from them is shown
			// instead of propagating.
			if (e.getSource() == okButton)
				setVisible(false);

			if (e.getSource() == publishButton)
			{
				PublishDialog publishDialog = new PublishDialog(module);

				publishDialog.setVisible(true);
			}

			if (e.getSource() == deleteButton)
			{
				String itemStr = "";
				itemStr = itemStr + utils.translate("Abbreviation of module name:") + " " + module.getModuleKey() + "\n";
				itemStr = itemStr + utils.translate("Module name:") + " " + module.getModuleName() + "\n";
				// The item is shown once as a message and again in the question. Anything but YES
				// returns with nothing changed.
				utils.showMessage(utils.translate("Delete"), itemStr);

				String continueQuestion =
						itemStr + "\n" +
						utils.translate("Are you sure you want to delete this item?");

				int answer = utils.showConfirm("", continueQuestion);

				if (answer != JOptionPane.YES_OPTION)
					return;


				boolean isBible = false;

				// Deleting a DatabaseInfo module refreshes the dictionary tabs, any other module the
				// Bible tabs.
				if (module instanceof DatabaseInfo)
					isBible = true;


				// The file and key are captured before close, and the file is deleted only after
				// the module is closed.
				File file = new File(module.displayName);

				String name = module.getModuleKey();

				module.close();

				int pos;

				// Slots are set to null rather than removed, so other modules keep their
				// positions, and each name list stays aligned with its object list.
				if ((pos = BibleSession.instance.bibleNames.indexOf(name)) != -1)
				{
					BibleSession.instance.bibleNames.set(pos, null);
					BibleSession.instance.bibles.set(pos, null);
				}

				if ((pos = BibleSession.instance.dictionaryNames.indexOf(name)) != -1)
				{
					BibleSession.instance.dictionaryNames.set(pos, null);
					BibleSession.instance.dictionaries.set(pos, null);
				}

				if ((pos = BibleSession.instance.referenceNames.indexOf(name)) != -1)
				{
					BibleSession.instance.referenceNames.set(pos, null);
					BibleSession.instance.references.set(pos, null);
				}

				file.delete();


				String newStr = "";
				newStr = newStr + utils.translate("You installed or removed some modules.") + " " + utils.translate("Please restart Bible-Discovery for the changes to take effect.") + "\n";
				newStr = newStr + utils.translate("Do you want to close Bible-Discovery now?");

				int restart = SwingHelper.showConfirmDialog(utils.translate("Exit"), newStr, this);

				if (restart == JOptionPane.YES_OPTION)
				{
					// A YES triggers the main frame's close handling directly, with a null event.
					BibleSession.mainFrame.windowListener.windowClosing(null);
				}

				setVisible(false);

				// The dialog is hidden first, then only the panel for the deleted module's kind is
				// refreshed.
				if (isBible)
					BibleSession.mainFrame.mainView.dictionaryPanel.refreshTabs();
				else
					BibleSession.mainFrame.mainView.textPanel.refreshTabs();
			}
		}
		catch (Exception ex)
		{
			utils.showException(ex);
		}
	}
}
