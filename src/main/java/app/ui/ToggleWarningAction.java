/*
 * Flips the owning model's showWarning flag each time the action fires, for example when its
 * checkbox is clicked.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ToggleWarningAction
    extends AbstractAction {

  private DataTableModel owner;

  ToggleWarningAction(
    DataTableModel owner,
    String text
  )
  {
    super(text);
    this.owner = owner;
  }

  public final void actionPerformed(ActionEvent e) {
    this.owner.showWarning = !this.owner.showWarning;
  }
}
