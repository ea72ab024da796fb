/*
 * Key listener that turns Enter into a programmatic click of the owning SearchPanel's start-search
 * button, so that button's action listeners run the search.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import app.ui.SwingHelper;

public final class EnterKeyListener
	extends KeyAdapter
{
	private SearchPanel owner;
	
	public EnterKeyListener(SearchPanel owner)
	{
		super();
		this.owner=owner;
	}
	
	public final void keyPressed(KeyEvent event) 
	{
		if (event.getKeyCode()==KeyEvent.VK_ENTER)	
		{
			// Consumed before the click so later key listeners and the component's own key
			// bindings ignore this Enter.
			event.consume();	
			try
			{
				owner.startSearchButton.doClick();
			}
			catch (Exception ex)
			{
				SwingHelper.instance.showException(ex);
			}
		}
	}
}
