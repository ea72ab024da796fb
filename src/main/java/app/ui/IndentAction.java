/*
 * Indents each line touched by a multi-line selection by putting a tab at its start, and passes
 * the key to the editor's saved default Tab action when nothing is selected. It reads the
 * selection from the event source, inserts through the tracked insert of whichever batch document
 * backs it, then widens the selection over the new tabs.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Indent tool, makes sure that it works fine for multi-line row selections
 *
 */
public final class IndentAction extends AbstractAction {
	/**
	 * Editor whose original Tab action is used when nothing is selected
	 */
	private EditorPane editor;
	IndentAction(EditorPane editor) {
		super();
		this.editor = editor;
	}
  public final void actionPerformed(ActionEvent evt) {
		JTextComponent editor = (JTextComponent)evt.getSource();
		Document doc = editor.getDocument();
	  int insertSize = 0;
	  if (editor == null) {
	      return;
	  }
	  int caretPosition = editor.getSelectionStart();
	  int selectionEnd = editor.getSelectionEnd();
	  if( caretPosition == selectionEnd ) {
	      if( this.editor.tabAction != null ) {
	          this.editor.tabAction.actionPerformed(evt);
	      }
	      return;
	  }
	  Element map = doc.getDefaultRootElement();
	  int startLine = map.getElementIndex(caretPosition);
	  int endLine = map.getElementIndex(selectionEnd);
	  int undoable;
	  int retAdj = 0;
	  for (int i = startLine; i <= endLine; i++) {
	      Element lineElement = map.getElement(i);
	      int start = lineElement.getStartOffset();
	      int end = lineElement.getEndOffset();
	      // The first line's insert passes false as the tracked flag and each later line passes
	      // true.
	      undoable = (i != startLine) ? 1 : 0;
	      // Earlier inserts push later lines right, so the selection end is shifted by the tabs
	      // added so far; a last line starting exactly at the selection end is skipped, e.g. a
	      // selection 0..10 over lines at 0 and 10 gives 11 == 11 after one tab.
	      if( i == startLine || (selectionEnd + insertSize != start && selectionEnd + insertSize > start) ) {
          // Add tabs even if the line is empty
            try {
                String tabLine = "\t";
                if( doc instanceof BatchStyledDocument ) {
                	((BatchStyledDocument) doc).insertTracked(start, tabLine, undoable == 1);
                } else 
                    if( doc instanceof BatchHtmlDocument ) {
                    	((BatchHtmlDocument) doc).insertTracked(start, tabLine, undoable == 1);
                    }
                insertSize += tabLine.length();
            } catch (BadLocationException ex) {
            }
	      }
	      if( i == startLine ) {
	          retAdj = 1;
	      }
	  }
	  // The start moves past the single tab on the first line, the end past every tab inserted.
	  editor.setSelectionStart(caretPosition + retAdj);
	  editor.setSelectionEnd(selectionEnd + insertSize);
	  editor.requestFocusInWindow();
  }
}
