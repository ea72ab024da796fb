/*
 * Pairs a value with a display label and optional extra data; toString returns the label, and
 * ordering follows the value.
 */
package unnamed;

public final class ComboItem
    implements Comparable {
  public Object value;
  public String label;
  public Object data;

  private boolean checked = false;

  public ComboItem(Object value,
                   String label) {
    this(value, label, null);
  }

  public ComboItem(Object value,
                   String label,
                   Object data) {
    this.value = value;
    this.label = label;
    this.data = data;
  }

  @Override
  public final String toString() {
    return label;
  }

  /**
   * A non-ComboItem argument yields 1, null values sort first, a Comparable value delegates to its
   * own compareTo, and any other values compare equal.
   */
  public final int compareTo(Object obj) {
    if (!(obj instanceof ComboItem)) {
      return 1;
    }

    ComboItem item = (ComboItem) obj;

    if (this.value == null &&
        item.value == null) {
      return 0;
    }


    else if (this.value == null) {
      return -1;
    }

    else if (item.value == null) {
      return 1;
    }

    else if (this.value instanceof Comparable) {
      return ( (Comparable) this.value).compareTo(item.value);
    }

    else {
      return 0;
    }

  }

}
