/*
 * A Swing action that does something only when the combo box held by comboHolder has its popup
 * open. In that case it calls the error handler's showConfirmDialog with the selected item and a
 * translated message, and on JOptionPane.YES_OPTION it passes the item to owner.setEntryValue. The
 * primary binder is checked first; the secondary binder is used only when the primary one is
 * disabled. When the popup is closed, the event goes to the fallback listener instead. Exceptions
 * raised while reading or storing the value are handed to the owner's error handler.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public final class DeleteItemAction
                              extends AbstractAction {
        private CodeComponentBinder owner;
        private CodeComponentBinder primaryPanel;
        /**
         * Package-visible and left null by the constructor, so the secondary branch runs only
         * after this is set to a binder whose enabled flag is true.
         */
        CodeComponentBinder secondaryPanel;

        private CodeEntry comboHolder;
        /**
         * Package-visible entry that receives the value in the secondary branch; the selection
         * itself is still read from comboHolder's combo box.
         */
        CodeEntry secondaryComboHolder;

        /**
         * May be null, in which case a closed popup makes the action do nothing.
         */
        private ActionListener fallbackListener;

        DeleteItemAction(CodeComponentBinder owner,
                         CodeComponentBinder primaryPanel,
                         CodeEntry comboHolder,
                         ActionListener fallbackListener)
          {
            super();
            this .owner = owner;
            this .primaryPanel = primaryPanel;
            this .comboHolder = comboHolder;

            this .fallbackListener = fallbackListener;
          }

        public final void actionPerformed(ActionEvent ae)
          {
            String confirmMessage = this .owner.errorHandler.translate
              ("Are you sure you want to delete this item and all of the related ones?");
            if (this .primaryPanel.enabled)
              {
                // Only an open popup leads to the confirm step; otherwise the event is forwarded
                // unchanged.
                if (((((JComboBox) this .comboHolder.component)
                      .isPopupVisible())))
                  {
                    try
                      {
                        String itemName = (String)
                          SwingHelper.getComboSelectedValue
                            ((JComboBox) this .comboHolder.component);
                        // Any answer other than JOptionPane.YES_OPTION returns before
                        // setEntryValue is called.
                        if (this .owner.errorHandler.showConfirmDialog
                           (itemName,
                            confirmMessage,
                            this .comboHolder.component)
                            != JOptionPane.YES_OPTION)
                          {
                            return;
                          }
                        this .owner.setEntryValue(this .comboHolder,
                          itemName);
                      }
                    catch (Exception exception)
                      {
                        this .owner.errorHandler.showException(exception);
                      }
                  }
                else
                  {
                    if (this .fallbackListener != null)
                      {
                        this .fallbackListener.actionPerformed(ae);
                      }
                  }
              }
            else
              {
                // Reached only when the primary panel is disabled; if the secondary panel is
                // absent or also disabled, the event is dropped without calling the fallback
                // listener.
                if ((this .secondaryPanel != null)
                    &&
                    this .secondaryPanel.enabled)
                  {
                    if (((((JComboBox) this .comboHolder.component)
                          .isPopupVisible())))
                      {
                        try
                          {
                            String itemName = (String)
                              SwingHelper.getComboSelectedValue
                                ((JComboBox) this .comboHolder.component);
                            if (this .owner.errorHandler.showConfirmDialog
                               (itemName,
                                confirmMessage,
                                this .comboHolder.component)
                                != JOptionPane.YES_OPTION)
                              {
                                return;
                              }
                            this .owner.setEntryValue
                              (this .secondaryComboHolder, itemName);
                          }
                        catch (Exception exception)
                          {
                            this .owner.errorHandler.showException
                              (exception);
                          }
                      }
                    else
                      {
                        if (this .fallbackListener != null)
                          {
                            this .fallbackListener.actionPerformed(ae);
                          }
                      }
                  }
              }
          }
      }
