/*
 * Declares one lookup of a value by index in an ObjectStack.
 */
package app.ui;

public interface ValueGetter
{
  public Object getValue(ObjectStack values, int index);
}
