/*
 * Nullable int holder: value stays null until setValue, so isNull and toString report null until
 * then.
 */
package app.ui;

public final class IntHolder 
{
	private Object value;

	public IntHolder(ExpressionParser ap) {}

	public final void setValue(int val) 
	{
                value = new Integer(val);
	}


	public final int getValue() 
	{
		// Unboxing a null value throws NullPointerException, so check isNull first.
		return (Integer) value;
	}


	public final String toString()
	{
		if(value == null)
		{
			return "null";
		}
		else 
		{
			return value.toString();
		}
	}


	public final boolean isNull() 
	{
		if(value == null)
		{
			return true;
		}
		return false;
	}
}
