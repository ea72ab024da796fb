package app.ui;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * <p>A token of the ExpressionParser: a value, an operator (parentheses included),
 * a separator, an identifier or an angle bracket identifier.</p>
 */
public final class Module
{
	private static final int EMPTY = 0;
	private static final int VALUE = 1;
	private static final int OPERATOR = 2;
	private static final int SEPARATOR = 3;
	private static final int IDENTIFIER = 4;
	private static final int BRACKET = 5;

	public Object data = null; // User data attached to the token

	private int kind = EMPTY;
	private String text = null; // Text of an operator, separator or identifier
	private Object value = null; // Value of a value token

	/** The owning parser is not kept. */
	public Module(
		ExpressionParser ownerIn)
	{
	}

	/** Makes the token empty. */
	public final void clear()
	{
		kind = EMPTY;
		text = null;
		value = null;
	}

	private void set(
		int kindIn,
		String textIn,
		Object valueIn)
	{
		kind = kindIn;
		text = textIn;
		value = valueIn;
	}

	/** Makes the token an operator, "(" and ")" included. */
	public final void setOperator(String operatorIn)
	{
		set(OPERATOR, operatorIn, null);
	}

	public final void setSeparator(String separatorIn)
	{
		set(SEPARATOR, separatorIn, null);
	}

	public final void setIdentifier(String identifierIn)
	{
		set(IDENTIFIER, identifierIn, null);
	}

	/** Makes the token an angle bracket identifier; the text keeps both brackets. */
	public final void setBracketIdentifier(String identifierIn)
	{
		set(BRACKET, identifierIn, null);
	}

	public final void setValue(Boolean valueIn)
	{
		set(VALUE, null, valueIn);
	}

	public final void setValue(Number valueIn)
	{
		set(VALUE, null, valueIn);
	}

	public final void setValue(String valueIn)
	{
		set(VALUE, null, valueIn);
	}

	public final void setValue(Date valueIn)
	{
		set(VALUE, null, valueIn);
	}

	public final void setValue(Timestamp valueIn)
	{
		set(VALUE, null, valueIn);
	}

	public final void setValue(ScopedSet valueIn)
	{
		set(VALUE, null, valueIn);
	}

	public final void setValue(ScopedMap valueIn)
	{
		set(VALUE, null, valueIn);
	}

	/** Text of an operator, separator or identifier; null for a value. */
	public final String getText()
	{
		return text;
	}

	/** The value of a value token, else null. */
	public final Object value()
	{
		return value;
	}

	public final boolean isOperator()
	{
		return kind == OPERATOR;
	}

	/** An open parenthesis. */
	public final boolean isOpenParen()
	{
		return kind == OPERATOR && "(".equals(text);
	}

	/** A closing parenthesis. */
	public final boolean isCloseParen()
	{
		return kind == OPERATOR && ")".equals(text);
	}

	/** A value. */
	public final boolean isValue()
	{
		return kind == VALUE;
	}

	/** A separator. */
	public final boolean isSeparator()
	{
		return kind == SEPARATOR;
	}

	/** An identifier, such as a function name. */
	public final boolean isIdentifier()
	{
		return kind == IDENTIFIER;
	}

	/** An angle bracket identifier. */
	public final boolean isVerseTag()
	{
		return kind == BRACKET;
	}

	public final boolean isNull()
	{
		return kind == VALUE && value == null;
	}

	public final boolean isNumber()
	{
		return kind == VALUE && value instanceof Number;
	}

	public final boolean isString()
	{
		return kind == VALUE && value instanceof String;
	}

	public final boolean isDate()
	{
		return kind == VALUE && value instanceof Date;
	}

	public final boolean isTimestamp()
	{
		return kind == VALUE && value instanceof Timestamp;
	}

	public final boolean isBoolean()
	{
		return kind == VALUE && value instanceof Boolean;
	}

	public final boolean isSet()
	{
		return kind == VALUE && value instanceof ScopedSet;
	}

	public final boolean isMap()
	{
		return kind == VALUE && value instanceof ScopedMap;
	}

	public final Number asNumber()
	{
		return (Number)value;
	}

	public final String asString()
	{
		return (String)value;
	}

	public final Date asDate()
	{
		return (Date)value;
	}

	public final Timestamp asTimestamp()
	{
		return (Timestamp)value;
	}

	public final boolean asBoolean()
	{
		return ((Boolean)value).booleanValue();
	}

	public final ScopedSet asSet()
	{
		return (ScopedSet)value;
	}

	public final ScopedMap asMap()
	{
		return (ScopedMap)value;
	}

	/** The text of the token; for a value the value's text. */
	public final String toString()
	{
		if (kind == VALUE)
		{
			return String.valueOf(value);
		}
		return text;
	}
}
