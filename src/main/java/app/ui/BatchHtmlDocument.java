/*
 * An HTML document that listens to its own edits to keep a changed flag, and moves the attached
 * component's caret to the offset of edits that bypass insertString and remove. Those two methods
 * delegate to insertTracked and removeTracked, which set ignoreUpdate just before the superclass
 * edit. The listener callback that follows then skips the caret move and clears the flag. When
 * tracked is true, the edit is also reported through markSignificant to the UndoHistory of an
 * attached EditorPane, EditorTextArea or TextInput.
 */
package app.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTMLDocument;

public final class BatchHtmlDocument extends HTMLDocument implements DocumentListener
{
	private JTextComponent textComponent;

	private boolean changed = false;
	public boolean listening = false;

	public final void setListening(boolean listening)
	{
		if (listening)
		{
			this.addDocumentListener(this);
			this.listening = true;
		}
		else
		{
			this.removeDocumentListener(this);
			this.listening = false;
		}

		// Toggling listening in either direction resets the changed flag, so the document counts
		// as unchanged from that point.
		this.changed = false;
	}

	public final void setTextComponent(JTextComponent component) {
		this.textComponent = component;
	}

	/**
	 * Picks the undo history by the component's concrete type, and returns null for any other type
	 * or when none is attached; callers then skip marking.
	 */
	private UndoHistory findTracker()
	{
		if (this.textComponent instanceof EditorPane)
			return ((EditorPane) this.textComponent).undoManager;

		if (this.textComponent instanceof EditorTextArea)
			return ((EditorTextArea) this.textComponent).undoManager;

		if (this.textComponent instanceof TextInput)
			return ((TextInput) this.textComponent).undoManager;

		return null;
	}

	public final boolean isChanged() {
		return this.changed;
	}

	public final void setChanged(boolean changed) {
		this.changed = changed;
	}

	public final void insertUpdate(DocumentEvent event)
	{
		this.changed = true;

		// A set flag means this edit came through insertTracked or removeTracked, so the caret
		// stays put. Any other edit collapses the selection to the edit offset, e.g. a removal at
		// offset 12 leaves the caret at 12.
		if (!this.ignoreUpdate)
			if (this.textComponent != null)
				this.textComponent.select(event.getOffset(),event.getOffset());

		// Cleared after each callback so that only one event is skipped.
		this.ignoreUpdate = false;
	}

	public final void removeUpdate(DocumentEvent event)
	{
		this.changed = true;

		if (!this.ignoreUpdate)
			if (this.textComponent != null)
				this.textComponent.select(event.getOffset(),event.getOffset());

		this.ignoreUpdate = false;
	}

	public final void changedUpdate(DocumentEvent event) {
		this.changed = true;
	}

	/**
	 * Consumed by the next insertUpdate or removeUpdate, which only run while listening is on.
	 */
	private boolean ignoreUpdate = false;

	@Override
	public final void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		// The attributes argument is not passed on; insertTracked inserts with null attributes.
		this.insertTracked(offset,text,false);
	}

	public final void insertTracked(int offset, String text, boolean tracked) throws BadLocationException
	{
		UndoHistory tracker;

		this.ignoreUpdate = true;
		super.insertString(offset,text,null);

		if (tracked)
			if ((tracker=this.findTracker()) != null)
				tracker.markSignificant(tracked);

		// Set here as well as in the listener, so edits count as changes even while listening is
		// off.
		this.changed = true;
	}

	@Override
	public final void remove(int offset, int length) throws BadLocationException {
		this.removeTracked(offset,length,false);
	}

	public final void removeTracked(int offset, int length, boolean tracked) throws BadLocationException
	{
		UndoHistory tracker;

		this.ignoreUpdate = true;
		super.remove(offset,length);

		if (tracked)
			if ((tracker=this.findTracker()) != null)
				tracker.markSignificant(tracked);

		this.changed = true;
	}
}
