/*
 * Holds an index, a passage and a marker; the marker starts at -1.
 */
package unnamed;

public final class PassageMark
{
  int index;
  Version passage;
  int marker;

  public PassageMark()
  {
    marker = -1;
  }
}
