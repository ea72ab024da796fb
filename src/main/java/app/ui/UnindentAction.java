/*
 * Removes one indent level from each line touched by a multi-line selection, and passes the key to
 * the editor's saved default Shift+Tab action when nothing is selected. For each line it measures
 * the leading whitespace against the editor's tab size and deletes it through the tracked remove
 * of the backing batch document. A running count of removed characters keeps the later line checks
 * and the final selection on shifted offsets.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Unindent tool (Shift+Tab), makes sure that it works fine for multi-line row selections
 *
 */
public final class UnindentAction extends AbstractAction {
	/**
	 * Editor whose original Shift+Tab action is used when nothing is selected
	 */
	private EditorPane editor;
	UnindentAction(EditorPane editor) {
		super();
		this.editor = editor;
	}
  public final void actionPerformed(ActionEvent evt) {
  	  JTextComponent editor = (JTextComponent)evt.getSource();
      Document doc = editor.getDocument();
      int trimSize = 0;
      if( editor == null ) {
          return;
      }
      int caretPosition = editor.getSelectionStart();
      int selectionEnd = editor.getSelectionEnd();
      if (caretPosition == selectionEnd) {
          if( (this.editor).shiftTabAction != null ) {
              (this.editor).shiftTabAction.actionPerformed(evt);
          }
          return;
      }
      Element map = doc.getDefaultRootElement();
      int startLine = map.getElementIndex(caretPosition);
      int endLine = map.getElementIndex(selectionEnd);
      int indentSize = this.editor.getTabSize();
      int undoable;
      int offset = caretPosition;
      int retAdj = 0;
      for (int i = startLine; i <= endLine; i++) {
          Element lineElement = map.getElement(i);
          int start = lineElement.getStartOffset();
          int end = lineElement.getEndOffset();
          undoable = (i != startLine) ? 1 : 0;
          int non_white_start = 0;
          // Removals pull later lines left, so the selection end is reduced by what was already
          // trimmed; a last line starting exactly at the selection end is left alone.
          if( i == startLine || (selectionEnd - trimSize != start && selectionEnd - trimSize > start) ) {
              try {
                  String beginWhite = doc.getText(start, end - start);
              		// Counts up to tab-size leading spaces, or spaces ending in a tab that starts
              		// before the tab size; with size 4, "  \tx" removes 3 characters, six spaces
              		// remove 4, and a line starting with text removes none.
              		for(non_white_start = 0; non_white_start < beginWhite.length() ; non_white_start++) {
                      if( beginWhite.charAt(non_white_start) == '\t' ) {
                          if (non_white_start < indentSize) {
                              non_white_start++;
                          }
                          break;
                      }
                      if( beginWhite.charAt(non_white_start) != ' ' || non_white_start >= indentSize ) {
                          break;
                      }
                  }
                  if( doc instanceof BatchStyledDocument ) {
                  		((BatchStyledDocument) doc).removeTracked(start, non_white_start, undoable == 1);
                  } else 
                      if( doc instanceof BatchHtmlDocument ) {
                  			((BatchHtmlDocument) doc).removeTracked(start, non_white_start, undoable == 1);
                      }
                  trimSize += non_white_start;
              } catch (BadLocationException ex) {
              }
              if( i == startLine ) {
              	offset = start;
                  retAdj = non_white_start;
              }
          }
      }
      // The start moves back by what the first line lost, but never before that line's start, and
      // stays put if it was already there; e.g. line at 10, caret 12, 4 removed gives 8, clamped
      // to 10.
      int adjustment = caretPosition - retAdj;
      if( caretPosition == offset ) {
          adjustment = caretPosition;
      }
      if( adjustment < offset ) {
          adjustment = offset;
      }
      editor.setSelectionStart(adjustment);
      editor.setSelectionEnd(selectionEnd - trimSize);
      editor.requestFocusInWindow();
  }
}
