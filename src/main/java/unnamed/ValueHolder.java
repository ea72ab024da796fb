/*
 * Wraps one public Object field that callers read and replace directly.
 */
package unnamed;

public final class ValueHolder {

	public Object value;
}
