package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class DocumentChangeListener
	implements DocumentListener
{
	private boolean enabled;
	private SearchPanel owner;

	public DocumentChangeListener(SearchPanel owner)
	{	
		this.owner=owner;
		
		// Marks the text as changed for the caret listener on inserts and removals; attribute-only
		// changes are ignored.
		enabled=true;
	}
	
	public final void insertUpdate(DocumentEvent event) 
	{
		if (enabled)
			owner.caretListener.pending=true;
	}

	public final void removeUpdate(DocumentEvent event)  
	{
		if (enabled)
			owner.caretListener.pending=true;
	}
	/**
	 * Style or attribute changes leave the text unchanged, so they do not set pending.
	 */
	public final void changedUpdate(DocumentEvent event) 
	{
	}
}
