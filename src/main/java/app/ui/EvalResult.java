package app.ui;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Result of a function call or an operator evaluated by the ExpressionParser or by a
 * FunctionHandler / OperatorHandler. A handler claims the call by setting <code>valid</code>.
 * The result token takes its type from the first true flag in the order isNull, isText,
 * isDate, isTimestamp, isBool, isSet, isMap; with none set it is <code>number</code>.
 */
public final class EvalResult
{
	public boolean valid = false; // The call was evaluated
	public boolean isNull = false; // The result is null
	public boolean isText = false; // The result is text
	public boolean isBool = false; // The result is bool
	public boolean isDate = false; // The result is date
	public boolean isTimestamp = false; // The result is timestamp
	public boolean isSet = false; // The result is set
	public boolean isMap = false; // The result is map

	public boolean bool = false;
	public double number = 0.0;
	public String text = null;
	public Date date = null;
	public Timestamp timestamp = null;
	public ScopedSet set = null;
	public ScopedMap map = null;
}
