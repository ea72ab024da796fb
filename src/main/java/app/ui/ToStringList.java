package app.ui;

/**
 * Parallel lists of values and the labels shown for them.
 */
public final class ToStringList
{
	public ObjectStack values = new ObjectStack(); // The values
	public ObjectStack items = new ObjectStack(); // The label of each value

	/** Adds a value with its label. */
	public final void add(Object value, String label)
	{
		values.push(value);
		items.push(label);
	}

	/** Returns the index of the value, or -1. */
	public final int getIndexOf(Object value)
	{
		return values.indexOf(value);
	}
}
