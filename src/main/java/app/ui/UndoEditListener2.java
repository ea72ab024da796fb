package app.ui;

import javax.swing.event.UndoableEditListener;

/**
 * Let's allow the text area to held on to all changes, not only the one (last) last change
 */
public final class UndoEditListener2 implements UndoableEditListener {
	/**
	 * Editor that records the edits
	 */
	private EditorPane editor;
	public UndoEditListener2(EditorPane editor) {
		this.editor = editor;
	}
	/**
	 * Something has been edited, pass it to the editor
	 */
  public final void undoableEditHappened(javax.swing.event.UndoableEditEvent ev) {
  	// Every edit is forwarded; recordEdit uses the document's listening flag to decide whether it
  	// is kept.
  	editor.recordEdit(ev);
  }
}
