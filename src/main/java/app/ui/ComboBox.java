package app.ui;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;

/**
 * Combo box whose items may carry a label: the model holds the values, so
 * getSelectedItem() returns a value, and the list shows the label added for it.
 * Values without a label show their own text.
 */
public class ComboBox extends JComboBox
{
	private ToStringList options = new ToStringList(); // Labels of the values
	private boolean tabAsFocusTraversalKey = true; // Tab moves the focus away

	public ComboBox()
	{
		this(true);
	}

	/** A cell editor passes false so that Tab reaches the table. */
	public ComboBox(boolean tabAsFocusTraversalKey)
	{
		super();
		this.tabAsFocusTraversalKey = tabAsFocusTraversalKey;
		setFocusTraversalKeysEnabled(tabAsFocusTraversalKey);
		setRenderer(new LabelRenderer());
	}

	public ComboBox(Object[] items)
	{
		super(items);
		setRenderer(new LabelRenderer());
	}

	public final boolean getTabAsFocusTraversalKey()
	{
		return tabAsFocusTraversalKey;
	}

	/** The labels of the values. */
	public final ToStringList getOptions()
	{
		return options;
	}

	/** Adds a value that is shown as the label. */
	public final void addItem(Object value, String label)
	{
		options.add(value, label);
		addItem(value);
	}

	/** Removes the values together with their labels. */
	public void removeAllItems()
	{
		options.values.clear();
		options.items.clear();
		super.removeAllItems();
	}

	/** The label of the selected value, or its own text; null without a selection. */
	public final String getSelectedText()
	{
		Object value = getSelectedItem();
		if (value == null)
		{
			return null;
		}
		int i = options.getIndexOf(value);
		return i != -1 ? (String)options.items.getAt(i) : value.toString();
	}

	/** The text field of the combo's editor. */
	public final JTextField getTextField()
	{
		return (JTextField)getEditor().getEditorComponent();
	}

	/** Returns the index of the element equal to the text, or -1. */
	public static int indexOf(ComboBoxModel model, String text)
	{
		for (int i = 0; i < model.getSize(); i++)
		{
			if (text.equals(model.getElementAt(i)))
			{
				return i;
			}
		}
		return -1;
	}

	/** Shows the label of a value. */
	private final class LabelRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus)
		{
			int i = options.getIndexOf(value);
			return super.getListCellRendererComponent(list, i != -1 ? options.items.getAt(i) : value,
				index, isSelected, cellHasFocus);
		}
	}
}
