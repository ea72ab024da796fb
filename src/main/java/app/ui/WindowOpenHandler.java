/*
 * When the dialog opens, this listener passes the dialog's content pane to registerEscapeKey, so
 * that registration waits until the window is first shown.
 */
package app.ui;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class WindowOpenHandler extends WindowAdapter 
{
 	private EscapeDialog frame;

 	WindowOpenHandler(EscapeDialog dialog) { 
  		super();
 		this.frame = dialog; 
 	}
 	
	@Override
	public final void windowOpened(WindowEvent e) 
 	{
  		Container content;
  
 		content = this.frame.getContentPane();
  
 		this.frame.registerEscapeKey(content);
	}
}
