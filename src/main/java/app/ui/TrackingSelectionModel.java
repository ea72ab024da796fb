/*
 * Selection model that forwards every call to DefaultListSelectionModel unchanged and, on range
 * change events, records the anchor index once.
 */
package app.ui;

import javax.swing.DefaultListSelectionModel;

/** Subclass of DefaultListSelectionModel that remembers the anchor
    index seen at the first value change.
 */
public final class TrackingSelectionModel
       extends DefaultListSelectionModel
{
  /**
   * A value of -1 means no anchor has been recorded yet.
   */
  private int anchorIndex = -1; // <---- don't change this

  public TrackingSelectionModel() {}

  public final void setSelectionInterval(int anchor, int lead)
  {
    super.setSelectionInterval(anchor, lead);
  }

  public final void addSelectionInterval(int anchor, int lead)
  {
    super.addSelectionInterval(anchor, lead);
  }

  public final void removeSelectionInterval(int index0, int index1)
  {
    super.removeSelectionInterval(index0, index1);
  }

  public final void setLeadSelectionIndex(int lead)
  {
    super.setLeadSelectionIndex(lead);
  }

  protected final void fireValueChanged(boolean isAdjusting)
  {
    super.fireValueChanged(isAdjusting);
  }

  /**
   * Forwards the event first, so listeners see it before the anchor is recorded.
   */
  protected final void fireValueChanged(int firstIndex0, int lastIndex1, boolean isAdjusting)
  {
    super.fireValueChanged(firstIndex0, lastIndex1, isAdjusting);

    // Only events while anchorIndex is still -1 store a value; if the anchor itself is -1 at that
    // time, a later event stores again.
    if (this.anchorIndex == -1)
    {
      this.anchorIndex = getAnchorSelectionIndex();
      getLeadSelectionIndex();
    }

  }

}
