/*
 * A file chooser filter that accepts null-free input only: directories always pass, and a file
 * passes when its lowercased name ends with one of the stored extensions, each kept lowercased
 * with a leading dot.
 */
package app.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ExtensionFileFilter extends FileFilter
{
	private ObjectStack extensions = new ObjectStack();
  	private String description;

  	public ExtensionFileFilter(String extension, String description)
  	{
		// For example, "TXT" is stored as ".txt", which matches "Notes.Txt".
		this.extensions.add("."+extension.toLowerCase());
		this.description = description;
   	}

  	public ExtensionFileFilter(ObjectStack extensions, String description)
  	{
		String string;

		// Each item of the given stack must be a String, or the cast throws.
		for (int i=0;i<extensions.size();i++)
		{
			string = (String) extensions.get(i);
			this.extensions.add("."+string.toLowerCase());
		}

		this.description = description;
   	}

  	@Override
  	public final boolean accept(File file)
  	{
		String name;

		if (file == null) return false;
		if (file.isDirectory()) return true;

		name = file.getName().toLowerCase();

		for (int i=0;i<this.extensions.size();i++)
			if (name.endsWith((String) this.extensions.get(i)))
				return true;

		return false;
   	}

  	@Override
  	public final String getDescription() {
   	 	return this.description;
   	}
}
