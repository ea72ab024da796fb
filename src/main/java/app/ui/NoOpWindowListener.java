/*
 * A window listener whose callbacks all do nothing, so adding it changes no window behavior. The
 * dialog passed to its constructor is not stored.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class NoOpWindowListener extends WindowAdapter 
{
 	NoOpWindowListener(ExpressionDialog dialog) { super(); }
 	@Override public final void windowOpened(WindowEvent event) {}
 	/**
 	 * Doing nothing on close leaves closing entirely to the dialog's default close operation.
 	 */
 	@Override public final void windowClosing(WindowEvent event) {}
 	@Override public final void windowClosed(WindowEvent event) {}
 	@Override public final void windowIconified(WindowEvent event) {}
 	@Override public final void windowDeiconified(WindowEvent event) {}
 	@Override public final void windowActivated(WindowEvent event) {}
 	@Override public final void windowDeactivated(WindowEvent event) {}
 	@Override public final void windowStateChanged(WindowEvent event) {}
 	@Override public final void windowGainedFocus(WindowEvent event) {}
 	@Override public final void windowLostFocus(WindowEvent event) {}
}
