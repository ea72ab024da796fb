/*
 * When the dialog's enabled flag is set, this action hides and disposes the dialog. The one
 * exception is an event from a JTable that is mid-edit: that event is passed to the listener
 * stored for its source. When the flag is clear, nothing happens.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JTable;

public final class ActionDispatcher extends AbstractAction 
{
	private EscapeDialog frame;

	ActionDispatcher(EscapeDialog dialog) 
	{
  		super();
 		this.frame = dialog;
	}

 	public final void actionPerformed(ActionEvent event) 
 	{
  		boolean action;

 		if (this.frame.enabled)
  		{
   			action = true;
   
   			// A table that is being edited keeps the key for its own editor
   			if (event.getSource() instanceof JTable)
    			if (((JTable) event.getSource()).isEditing())
    				action = false;
   
   			if (action)
    		{
    	 		this.frame.setVisible(false);
     			this.frame.dispose();
    		}
   			else
    		{
     			Object command;
     
     			// savedActions is looked up by event source, and a missing entry or a value that
     			// is not an ActionListener makes the event a no-op.
     			if ((command=this.frame.savedActions.get(event.getSource())) != null)
      				if (command instanceof ActionListener)
      					((ActionListener) command).actionPerformed(event);
    		}
  		}
 	}
}
