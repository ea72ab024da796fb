/*
 * Packages a module's file into a zip and writes an XML description of it, so it can be published
 * for download. The constructor derives a base file name and a type code from the module and
 * prefills the publisher and URL from the user properties. It also previews the two output paths
 * in the working directory. On Save, actionPerformed remembers any filled fields, requires both of
 * them, zips the file named by displayName, and writes the XML with the original and zipped sizes
 * next to the zip. Information opens a download page, and Cancel hides the dialog.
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
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;

import app.ui.ActionButton;
import app.ui.EscapeDialog;
import app.ui.SwingHelper;
import app.ui.TextInput;

public final class PublishDialog extends EscapeDialog implements ActionListener {
	private ActionButton saveButton;
	private ActionButton infoButton;
	private ActionButton cancelButton;
	private SwingHelper messages;
	private BibleSession settings;
	
	private ModuleBase module;
	private TextInput publisherField, urlField;
	private JLabel previewLabel;
	
	/**
	 * Base name shared by the .zip and .xml outputs. It is relative, so both land in the working
	 * directory.
	 */
	private String fileBaseName;
	/**
	 * Written to the <type> element. It stays empty for modules that are neither SwordBible nor
	 * DatabaseInfo, and those get no name prefix either.
	 */
	private String typeCode = "";

	public PublishDialog(ModuleBase module) throws IOException {
		super (BibleSession.mainFrame, SwingHelper.instance.translate("Publish"), true);
		this.module = module;
		
		this.messages = SwingHelper.instance;
		this.settings = BibleSession.instance;
		
		// The name comes from the file name of displayName without its extension, made safe,
		// trimmed, with spaces turned into underscores and the first letter upper-cased. An empty
		// result makes substring(0,1) throw, so the constructor fails.
		fileBaseName = SwingHelper.toSafeName(SwingHelper.stripExtension(SwingHelper.fileName(module.displayName)));
		fileBaseName = fileBaseName.trim();
		fileBaseName = SwingHelper.replaceAll(fileBaseName, " ", "_");
		fileBaseName = fileBaseName.substring(0,1).toUpperCase()+fileBaseName.substring(1);
		
		typeCode = "";
		if (module instanceof SwordBible) {
			typeCode = "BIBLE";
			fileBaseName = "Bible-"+fileBaseName;
		} else if (module instanceof DatabaseInfo) {
			if (((DatabaseInfo)module).isLoaded()) {
				typeCode = "CMT";
				fileBaseName = "Cmt-"+fileBaseName;
			} else if (((DatabaseInfo)module).hasItems()) {
				typeCode = "EBOOK";
				fileBaseName = "Ebook-"+fileBaseName;
			} else {
				typeCode = "DICT";
				fileBaseName = "Dic-"+fileBaseName;
			}
		}
		
		this.publisherField = new TextInput(40, (byte) 0);
		this.publisherField.setText(settings.userProps.getPropertyOr("PUBLISH_PUBLISHER",""));
		this.urlField = new TextInput(40, (byte) 0);
		this.urlField.setText(settings.userProps.getPropertyOr("PUBLISH_URL",""));
		
		Container pane = this.getContentPane();

		// buttons
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 5));
		this.saveButton = new ActionButton(this.messages.translate("Save"),SwingHelper.okIcon());
		buttonPanel.add(this.saveButton);
		this.infoButton = new ActionButton(this.messages.translate("Information"),IconLibrary.getInternetIcon());
		buttonPanel.add(this.infoButton);
		this.cancelButton = new ActionButton(this.messages.translate("Cancel"),SwingHelper.cancelIcon());
		buttonPanel.add(this.cancelButton);
		
		// make all buttons the same size
		int width = this.saveButton.getPreferredSize().width;
		if (width < this.infoButton.getPreferredSize().width) {
			width = this.infoButton.getPreferredSize().width;
		}
		if (width < this.cancelButton.getPreferredSize().width) {
			width = this.cancelButton.getPreferredSize().width;
		}
		Dimension butSize = new Dimension(width, this.saveButton.getPreferredSize().height);
		this.saveButton.setPreferredSize(butSize);
		this.saveButton.setMaximumSize(butSize);
		this.saveButton.setMinimumSize(butSize);
		this.infoButton.setPreferredSize(butSize);
		this.infoButton.setMaximumSize(butSize);
		this.infoButton.setMinimumSize(butSize);
		this.cancelButton.setPreferredSize(butSize);
		this.cancelButton.setMaximumSize(butSize);
		this.cancelButton.setMinimumSize(butSize);

		
		GridBagConstraints constraints = new GridBagConstraints();
		
		String previewText = "";
		previewText += "<html><body>";
		// getCanonicalPath resolves against the working directory and may throw IOException, which
		// the constructor declares. The label shows exactly where Save will write.
		previewText += " -> "+new File(fileBaseName+".zip").getCanonicalPath()+"<br>";
		previewText += " -> "+new File(fileBaseName+".xml").getCanonicalPath()+"<br>";
		previewText += "</body></html>";
		this.previewLabel = new JLabel();
		previewLabel.setText(previewText);
		
		
		// input fields
		JPanel topTab1 = new JPanel(new GridBagLayout());

		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 0;	constraints.gridx = 0;	constraints.weightx = 0;	constraints.weighty = 0;	constraints.insets = new Insets(15,15,0,0); constraints.anchor=GridBagConstraints.EAST;
		topTab1.add(new JLabel(this.messages.translate("Publisher's name")+":"), constraints);
		constraints.anchor=GridBagConstraints.WEST;
		constraints.gridy = 0;	constraints.gridx = 1;	constraints.weightx = 1;	constraints.weighty = 0;	constraints.insets = new Insets(15,5,0,0);
		topTab1.add(this.publisherField, constraints);
		
		constraints.gridy = 1;	constraints.gridx = 0;	constraints.weightx = 0;	constraints.weighty = 0;	constraints.insets = new Insets(15,15,0,0); constraints.anchor=GridBagConstraints.EAST;
		topTab1.add(new JLabel(this.messages.translate("URL")+":" + " ("+this.messages.translate("Example:")+" http://www.example.com/bible/)"), constraints);
		constraints.anchor=GridBagConstraints.WEST;
		constraints.gridy = 1;	constraints.gridx = 1;	constraints.weightx = 1;	constraints.weighty = 0;	constraints.insets = new Insets(15,5,0,0);
		topTab1.add(this.urlField, constraints);

		constraints.gridy = 2;	constraints.gridx = 1;	constraints.weightx = 1;	constraints.weighty = 0;	constraints.insets = new Insets(15,5,0,0);
		topTab1.add(this.previewLabel, constraints);
		
		// bottom
		JPanel bottomPane = new JPanel(new GridBagLayout());
		SwingHelper.resetConstraints(constraints);
		constraints.gridy = 1;	constraints.gridx = 1;	constraints.weightx = 1;	constraints.weighty = 1;	constraints.insets = new Insets(15,15,0,15);	constraints.fill=GridBagConstraints.BOTH;
		bottomPane.add(topTab1, constraints);
		constraints.fill=GridBagConstraints.NONE;
		
		// buttons
		constraints.anchor=GridBagConstraints.WEST;
		constraints.gridy = 10;	constraints.gridx = 0;	constraints.weighty = 0;	constraints.anchor = GridBagConstraints.CENTER;	constraints.insets = new Insets(15,20,5,20);	constraints.gridwidth = GridBagConstraints.REMAINDER;	constraints.fill=GridBagConstraints.HORIZONTAL;
		bottomPane.add(buttonPanel, constraints);
		constraints.fill=GridBagConstraints.NONE;
		constraints.gridwidth=1;	constraints.anchor=GridBagConstraints.WEST;
		
		
		// add listeners
		this.saveButton.addActionListener(this);
		this.infoButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		
		
		pane.add("Center", bottomPane);
		this.pack();
		SwingHelper.centerWindow(this);
		this.setLocationRelativeTo(BibleSession.mainFrame);
	}
	
	// escapes the characters that are not allowed in XML text and attribute values
	private static String escapeXml(String text) {
		if (text == null) {
			return text;
		}
		text = text.replace("&", "&amp;");
		text = text.replace("<", "&lt;");
		text = text.replace(">", "&gt;");
		text = text.replace("\"", "&quot;");
		return text;
	}
	
	public final void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == this.saveButton) {
				String publisher = this.publisherField.getText();
				// Filled values are saved before validation, so a publisher is remembered even
				// when the URL is missing.
				if (!SwingHelper.isBlank(publisher)) {
					this.settings.userProps.setProperty("PUBLISH_PUBLISHER",publisher);
				}
				
				String url = this.urlField.getText();
				if (!SwingHelper.isBlank(url)) {
					// A trailing slash is added unless one is already there, and then backslashes
					// become slashes. For example, "C:\pub" becomes "C:\pub/" and then "C:/pub/".
					if (!url.endsWith("/") && !url.endsWith("\\")) {
						url = url+"/";
					}
					url = SwingHelper.replaceAll(url,"\\","/");
					this.settings.userProps.setProperty("PUBLISH_URL",url);
				}
				
				
				// A blank field shows an error and takes focus, and the dialog stays open.
				if (SwingHelper.isBlank(publisher)) {
					this.messages.showError(this.messages.translate("You must fill in this field."));
					this.publisherField.requestFocus();
					
				} else if (SwingHelper.isBlank(url)) {
					this.messages.showError(this.messages.translate("You must fill in this field."));
					this.urlField.requestFocus();
					
				} else {
					// create the zip file
					String urlZip = url+this.fileBaseName+".zip";
					// The zip holds a single entry named after the module file's own name, copied
					// in 2048-byte chunks.
					FileOutputStream dest = new FileOutputStream(this.fileBaseName+".zip");
					ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
					int BUFFER = 0x800; // 2048
					byte data[] = new byte[BUFFER];
					
					String shortfilename = this.module.displayName;
					
					File f = new File(shortfilename);
					int count;
					FileInputStream fi = null;
					boolean zipped = false;
					try {
						fi = new FileInputStream(shortfilename);
						BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
						ZipEntry entry = new ZipEntry(f.getName());
						out.putNextEntry(entry);
						while ((count = origin.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
						}
						origin.close();
						out.close();
						zipped = true;
					} finally {
						if (fi != null) {
							fi.close();
						}
						if (!zipped) {
							dest.close();
							new File(this.fileBaseName+".zip").delete();
						}
					}
					
					// generate the xml
					String size = (int) (f.length() / 1000 / 100) + "";
					if (size.length()==1) {
						size = "0"+size;
					}
					size = size.substring(0,size.length()-1)+"."+size.substring(size.length()-1);
					
					SimpleDateFormat df = SwingHelper.getLongDateFormat();
					// The date is the module file's last-modified time in the long date format.
					String date = df.format(new Date(f.lastModified()));

					File f2 = new File(this.fileBaseName+".zip");
					
					// The same tenths-of-a-megabyte formatting, applied to the finished zip, gives
					// the download size.
					String size2 = (int) (f2.length() / 1000 / 100) + "";
					if (size2.length()==1) {
						size2 = "0"+size2;
					}
					size2 = size2.substring(0,size2.length()-1)+"."+size2.substring(size2.length()-1);

					ModuleBase m = this.module;
					
					String xml = "";
					xml += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
					// Publisher, short name, title and URL are escaped. Type, version, language,
					// sizes and date are inserted as they are, and the license text goes inside
					// CDATA without escaping.
					xml += "<source name=\""+escapeXml(publisher)+"\">\n";
					xml += "\n";
					xml += "<module>\n";
					xml += "   <shortname>"+escapeXml(""+m.getModuleKey())+"</shortname>\n";
					xml += "   <title>"+escapeXml(""+this.module.getModuleName())+"</title>\n";
					xml += "   <type>"+typeCode+"</type>\n";
					xml += "   <version>"+this.module.getVersion()+"</version>\n";
					xml += "   <htmldescription><![CDATA[\n";
					xml += ""+this.module.getLicenseText()+"\n";
					xml += "       ]]>\n";
					xml += "   </htmldescription>\n";
					xml += "   <language>"+this.module.getLanguage()+"</language>\n";
					xml += "   <downloadurl>"+escapeXml(urlZip)+"</downloadurl>\n";
					xml += "   <downloadsize>"+size2+" MB</downloadsize>\n";
					xml += "   <filesize>"+size+" MB</filesize>\n";
					xml += "   <filedate>"+date+"</filedate>\n";
					xml += "</module>\n";
					xml += "\n";
					xml += "</source>\n";
					
					// The XML is written as UTF-8 to the base name with .xml, and the dialog
					// closes only after both files exist.
					SwingHelper.writeFile(xml, this.fileBaseName+".xml", "UTF-8", false);
					
					this.setVisible(false);
				}
			}
			
			if (event.getSource()==this.infoButton) {
				DownloadFrame.openAlternativeDownloadPage();
			}
			
			if (event.getSource() == this.cancelButton) {
				this.setVisible(false);
			}

		} catch (Exception e) {
			this.messages.showException(e);
		}
	}

}
