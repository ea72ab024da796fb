/*
 * A styled document that appends bulk content in one insert. beginBatch starts a list of
 * ElementSpec records, addText, addLineBreak and startParagraph append to it, and flushBatch
 * inserts the whole list at the document end before starting a fresh one. beginBatch must run
 * before the first add call, since the list starts null. Apart from batching, it tracks single
 * edits the same way as the HTML variant: it keeps a changed flag, skips its own edits via
 * ignoreUpdate, and can mark the attached component's UndoHistory. Subclasses can also enable a
 * caret hook.
 */
package app.ui;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;

public class BatchStyledDocument extends DefaultStyledDocument implements DocumentListener
{
	/**
	 * Null until beginBatch; flushBatch replaces it with a new list of capacity 10.
	 */
	private ObjectStack specs = null;
	/**
	 * Characters queued since the last beginBatch, e.g. addText("abc") followed by addLineBreak()
	 * gives 4.
	 */
	private int charCount = 0;
	private static final char[] newline = {'\n'};
	private JTextComponent textComponent;

	protected boolean changed = false;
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

		this.changed = false;
	}

	public final void beginBatch(int capacity)
	{
		this.specs = new ObjectStack(capacity);
		this.charCount = 0;
	}

	public final void addText(String text, AttributeSet attributes)
	{
		char[] chars = text.toCharArray();

		this.charCount += chars.length;
		this.specs.add(new ElementSpec(attributes,ElementSpec.ContentType,chars,0,chars.length));
	}

	/**
	 * Queues a newline content spec with empty attributes, then an end tag that closes the current
	 * paragraph. Two calls queue four specs and add 2 to charCount.
	 */
	public final void addLineBreak()
	{
		ElementSpec spec = new ElementSpec(new SimpleAttributeSet(),ElementSpec.ContentType,newline,0,1);

		this.specs.add(spec);
		this.charCount++;

		spec = new ElementSpec(null,ElementSpec.EndTagType);
		this.specs.add(spec);
	}

	/**
	 * Closes the current paragraph with a line break and opens a new one; null attributes fall
	 * back to those of the paragraph at offset 0.
	 */
	public final void startParagraph(AttributeSet attributes)
	{
		ElementSpec spec;

		this.addLineBreak();

		if (attributes == null)
			attributes = this.getParagraphElement(0).getAttributes();

		spec = new ElementSpec(attributes,ElementSpec.StartTagType);
		this.specs.add(spec);
	}

	/**
	 * Inserts at the current length, so the batch is always appended. If insert throws, the reset
	 * below is skipped and the queued specs remain.
	 */
	public final void flushBatch() throws BadLocationException
	{
		ElementSpec[] array;
		int offset;

		offset = this.getLength();

		array = new ElementSpec[this.specs.size()];
		this.specs.toArray(array);

		super.insert(offset, array);
		this.beginBatch(10);
	}

	public final void setTextComponent(JTextComponent component) {
		this.textComponent = component;
	}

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

	public void insertUpdate(DocumentEvent event)
	{
		this.changed = true;

		if (!this.ignoreUpdate)
			if (this.textComponent != null)
				this.textComponent.select(event.getOffset(),event.getOffset());

		this.ignoreUpdate = false;
	}

	public void removeUpdate(DocumentEvent event)
	{
		this.changed = true;

		if (!this.ignoreUpdate)
			if (this.textComponent != null)
				this.textComponent.select(event.getOffset(),event.getOffset());

		this.ignoreUpdate = false;
	}

	public void changedUpdate(DocumentEvent event) {
		this.changed = true;
	}

	/**
	 * Set just before each superclass edit in insertTracked or removeTracked, and consumed by the
	 * next listener callback.
	 */
	private boolean ignoreUpdate = false;

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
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

		// adjustCaret runs only in subclasses that override shouldAdjustCaret. An insert passes
		// offset-1 and the end offset, e.g. inserting "ab" at 5 gives (4, 7).
		if (this.shouldAdjustCaret())
			this.adjustCaret(offset-1,offset+text.length());

		this.changed = true;
	}

	@Override
	public void remove(int offset, int length) throws BadLocationException {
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

		// A removal passes offset-1 and offset, e.g. removing at 5 gives (4, 5).
		if (this.shouldAdjustCaret())
			this.adjustCaret(offset-1,offset);

		this.changed = true;
	}

	// Hook for subclasses; false here
	public boolean shouldAdjustCaret() {
		return false;
	}

	/**
	 * Empty here; both callers pass an end offset, not a length, as the second argument.
	 */
	public void adjustCaret(int offset, int length) {}
}
