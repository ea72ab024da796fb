package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Advanced multi-line edit control
 */

public class EditorPane extends javax.swing.JTextPane implements ActionListener, KeyListener {
  /**
   * Text listener
   */
  private UndoableEditListener undoListener = new UndoEditListener2(this);
  /**
   * Undo history - we can undo many steps back with this tool
   */
  public UndoHistory undoManager = new UndoHistory();
  /**
   * Undo tool
   */
  UndoAction3 undoAction = new UndoAction3(this);
  /**
   * Redo tool
   */
  public RedoAction2 redoAction = new RedoAction2(this);
  /**
   * We need to store the original TAB action for next action calls
   */
  public ActionListener tabAction;
  /**
   * We need to store the original SHIFT TAB action for next action calls
   */
  public ActionListener shiftTabAction;
  /**
   * Popup menu, built anew on each popup trigger
   */
  public JPopupMenu popupMenu = null;
  /**
   * Find dialog
   */
  public FindDialog searcher = null;
  /**
   * Host document is a Styled document - other wise an Html document
   */
  private boolean limitWidth = false;

  /**
   * Create multi-line editor with Styled document as the underlying model
   */
  public EditorPane() {
    // Delegates with a new, empty BatchStyledDocument.
    this(new BatchStyledDocument());
  }
  /**
   * Width-limited editor: lines wrap to the viewport width, undo stays off until
   * setUndoEnabled(true), and Tab and Shift+Tab keep their default bindings.
   */
  public EditorPane(BatchStyledDocument doc) {
    super(doc);
    limitWidth = true;
    initListeners();
    // We don't overwrite the document and we don't undo-re-do - keyboard actions remain intact
  }
  /**
   * Create multi-line editor with Html document as the underlying model
   */
  public EditorPane(SqlStyledDocument doc) {
    // Unlimited width: once laid out, long lines scroll horizontally instead of wrapping. Undo is
    // on, and Tab or Shift+Tab indent or unindent all selected lines.
    super(doc);
    limitWidth = false;
    initListeners();
    // Undo is switched on for this editor
    setUndoEnabled(true);
    // Store the default Tab action:
    int modifierMask = 0;
    boolean onKeyRelease = false;
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, modifierMask, onKeyRelease);
    IndentAction indentAction = new IndentAction(this);
    // Read the current Tab binding before replacing it. Read afterwards, it would return
    // indentAction itself, and IndentAction's fallback for an empty selection would call itself
    // again.
    tabAction = getActionForKeyStroke(keyStroke);
    unregisterKeyboardAction(keyStroke);
    registerKeyboardAction(indentAction, keyStroke, WHEN_FOCUSED);
    // Store the default Shift + Tab action:
    KeyStroke shiftKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, Event.SHIFT_MASK, onKeyRelease);
    UnindentAction outDentAction = new UnindentAction(this);
    // Same order as for Tab: UnindentAction falls back to this stored binding when nothing is
    // selected.
    shiftTabAction = getActionForKeyStroke(shiftKeyStroke);
    unregisterKeyboardAction(shiftKeyStroke);
    registerKeyboardAction(outDentAction, shiftKeyStroke, WHEN_FOCUSED);
  }

  /**
   * Every editor starts read-only. Cut, paste, undo, redo, replace, case changes, alignment and
   * the editing menu items stay off until setEditable(true).
   */
  private void initListeners() {
    // Editor is switched to "not editable" by default
    setEditable(false);
    // We need to catch keys pressed:
    addKeyListener(this);
    // We need the popup menu - let's activate and do not forget to register the listeners:
    addMouseListener(new PopupMouseListener(this));
  }

  /***
   * Get typesafe document, not just the Document objct you get for a InputText control
   */
  public final SqlStyledDocument getEditorDocument() {
    // Only valid when the document is a SqlStyledDocument; otherwise the cast throws
    // ClassCastException.
    return (SqlStyledDocument) super.getDocument();
  }
  /**
   * Keep long lines unwrapped once the viewport has been laid out
   */
  @Override
  public boolean getScrollableTracksViewportWidth() {
    // Width-limited editors, and editors not inside a viewport, use the default tracking, which
    // wraps lines to the visible width.
    if (limitWidth || !(getParent() instanceof JViewport)) {
      return super.getScrollableTracksViewportWidth();
    } else {
      Dimension sd = getSize();
      Dimension pd = getParent().getSize();
      // Once both widths are known, do not track the viewport width so the text can scroll horizontally
      if (sd.width != 0 && pd.width != 0) {
        return false;
      }
      // Before the first layout one of the widths is still 0, so the default decides until both
      // are known.
      return super.getScrollableTracksViewportWidth();
    }
  }

  /*
   * Control scrollable area size
   */
  @Override
  public void setSize(Dimension d) {
    // The width never drops below the current width or the viewport width, and never exceeds
    // 30000. Example: pane 400, viewport 600, requested 500 gives 600; requested 40000 gives
    // 30000. The caller's Dimension is changed in place, and its height is passed through
    // unchanged.
    if (!limitWidth && getParent() instanceof JViewport) {
      Dimension sd = getSize();
      Dimension pd = getParent().getSize();
      Dimension nd = new Dimension(Math.max(sd.width, pd.width), Math.max(sd.height, pd.height));
      if (d.width < nd.width)
        d.width = nd.width;
      if (d.width > 30000)
        d.width = 30000;
    }
    super.setSize(d);
  }
  /**
   * Tab width in spaces, used when unindenting
   */
  private int tabSize = 4;

  /**
   * Largest number of leading spaces UnindentAction removes from one line.
   */
  public final int getTabSize() {
    return tabSize;
  }

  /**
   * Add copy menu item. Selecting selected text
   */
  public final void addCopyMenuItem() {
    // popupMenu must already exist, so call this only while showPopup builds the menu, for example
    // from a shouldShowPopup override. Copy is enabled only while dot and mark differ, that is,
    // while text is selected.
    JMenuItem menuItem = new JMenuItem();
    menuItem.setText(SwingHelper.instance.translate("Copy"));
    menuItem.setIcon(SwingHelper.copyIcon());
    menuItem.setActionCommand("COPY");
    menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
    menuItem.addActionListener(this);
    menuItem.setEnabled(this.getCaret().getDot() != this.getCaret().getMark());
    popupMenu.add(menuItem);
  }

  /**
   * Add copy-all menu item. Assuming the user wants to copy everything
   */
  public final void addCopyAllMenuItem() {
    // Enabled whatever the selection; copies the whole document. Needs popupMenu to exist, like
    // addCopyMenuItem.
    JMenuItem menuItem = new JMenuItem();
    menuItem.setText(SwingHelper.instance.translate("Copy all"));
    menuItem.setIcon(SwingHelper.copyIcon());
    menuItem.setActionCommand("COPYALL");
    menuItem.addActionListener(this);
    popupMenu.add(menuItem);
  }

  /**
   * Add separator to the popup menu
   */
  public final void addMenuSeparator() {
    popupMenu.addSeparator();
  }

  /**
   * Your class may disable the popup menu by overriding this method
   */
  public boolean shouldShowPopup(JPopupMenu popupMenu, MouseEvent evt) {
    // Called with the new, still empty menu. An override may add its own items first, or return
    // false to stop showPopup from adding any.
    return true;
  }
  /**
   * Create popup menu and specify available actions that we're interested in
   */
  public final void showPopup(MouseEvent evt) {
    // Right click menu:
    popupMenu = new JPopupMenu();
    // popupMenu is replaced before the hook so the override and the add helpers all fill the same
    // new menu.
    if (!shouldShowPopup(popupMenu, evt)) return;
    // A read-only editor gets only Copy, Copy all and the three Find items.
    if (isEditable()) {
      JMenuItem menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("Cut"));
      menuItem.setIcon(SwingHelper.cutIcon());
      menuItem.setActionCommand("CUT");
      // The accelerators shown here match the shortcuts handled in keyPressed.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK));
      menuItem.addActionListener(this);
      menuItem.setEnabled(this.getCaret().getDot() != this.getCaret().getMark());
      popupMenu.add(menuItem);
    }
    addCopyMenuItem();
    addCopyAllMenuItem();
    if (isEditable()) {
      JMenuItem menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("Paste"));
      menuItem.setIcon(SwingHelper.pasteIcon());
      menuItem.setActionCommand("PASTE");
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK));
      menuItem.addActionListener(this);
      popupMenu.add(menuItem);
      // Separator
      addMenuSeparator();
    }
    if (isEditable()) {
      JMenuItem menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("Undo"));
      menuItem.setActionCommand("UNDO");
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK));
      menuItem.addActionListener(this);
      popupMenu.add(menuItem);
    }
    if (isEditable()) {
      JMenuItem menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("Redo"));
      menuItem.setActionCommand("REDO");
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK | Event.SHIFT_MASK));
      menuItem.addActionListener(this);
      popupMenu.add(menuItem);
    }
    // Separator:
    addMenuSeparator();
    // Next: find menu items:
    {
      JMenuItem menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("Find"));
      menuItem.setActionCommand("FIND");
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Event.CTRL_MASK));
      menuItem.addActionListener(this);
      popupMenu.add(menuItem);
    }
    {
      JMenuItem menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("Find next"));
      menuItem.setActionCommand("FINDNEXT");
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
      menuItem.addActionListener(this);
      popupMenu.add(menuItem);
    }
    {
      JMenuItem menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("Find previous"));
      menuItem.setActionCommand("FINDPREVIOUS");
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, Event.SHIFT_MASK));
      menuItem.addActionListener(this);
      popupMenu.add(menuItem);
    }
    if (isEditable()) {
      JMenuItem menuItem;
      menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("Replace") + "...");
      menuItem.setActionCommand("FINDREPLACE");
      menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, Event.CTRL_MASK));
      menuItem.addActionListener(this);
      popupMenu.add(menuItem);
    }
    if (isEditable()) {
      // Separator
      addMenuSeparator();
      JMenuItem menuItem;
      menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("Lower case"));
      menuItem.setActionCommand("LOWERCASE");
      menuItem.addActionListener(this);
      menuItem.setEnabled(this.getCaret().getDot() != this.getCaret().getMark());
      popupMenu.add(menuItem);
      menuItem = new JMenuItem();
      menuItem.setText(SwingHelper.instance.translate("UPPER case"));
      menuItem.setActionCommand("UPPERCASE");
      menuItem.addActionListener(this);
      menuItem.setEnabled(this.getCaret().getDot() != this.getCaret().getMark());
      popupMenu.add(menuItem);
    }
  }
  //
  // Listener interface overrides - these handle the popup menu commands and the keyboard shortcuts
  //
  /**
   * Handle the popup menu commands
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // An exception from a command is reported through showException instead of propagating;
    // unknown commands are ignored.
    try {
      if (e.getActionCommand().equals("CUT")) {
        cutSelection();
      } else
        if (e.getActionCommand().equals("COPY")) {
          copySelection();
        } else
          if (e.getActionCommand().equals("COPYALL")) {
            copyAll();
          } else
            if (e.getActionCommand().equals("PASTE")) {
              pasteSelection();
            } else
              if (e.getActionCommand().equals("UNDO")) {
                undo();
              } else
                if (e.getActionCommand().equals("REDO")) {
                  redo();
                } else
                  if (e.getActionCommand().equals("FIND")) {
                    SwingHelper.instance.openFind(this);
                  } else
                    if (e.getActionCommand().equals("FINDNEXT")) {
                      SwingHelper.instance.findNext((Object) this);
                    } else
                      if (e.getActionCommand().equals("FINDPREVIOUS")) {
                        SwingHelper.instance.findPrevious((Object) this);
                      } else
                        if (e.getActionCommand().equals("FINDREPLACE")) {
                          SwingHelper.instance.openReplace(this);
                        } else
                          if (e.getActionCommand().equals("LOWERCASE")) {
                            lowerCaseSelection();
                          } else
                            if (e.getActionCommand().equals("UPPERCASE")) {
                              upperCaseSelection();
                            }
    } catch (Exception ex) {
      SwingHelper.instance.showException(ex);
    }
  }

  @Override
  public void keyTyped(KeyEvent e) {}

  /**
   * Handle key press events. These shortcuts are recognized:
   * - undo - CTRL+Z
   * - redo - CTRL+SHIFT+Z
   * - lower case - CTRL+SHIFT+L
   * - upper case - CTRL+SHIFT+U
   * - find  - CTRL+F
   * - find next - F3
   * - find previous - SHIFT+F3
   * - replace - CTRL+H
   * - copy - CTRL+C, CTRL+INSERT
   * - paste - CTRL+V, SHIFT+INSERT
   * - cut - CTRL+X, SHIFT+DELETE
   */
  @Override
  public void keyPressed(KeyEvent e) {
    // Modifiers are compared for equality, so each shortcut fires only for exactly that
    // combination: Ctrl+Alt+Z is not undo. Event masks have the same values as the InputEvent
    // masks getModifiers returns. Each handled key is consumed so the default key bindings do not
    // act on it too. Editing shortcuts are consumed even in a read-only editor, where the called
    // methods return without changes.
    if (e.getKeyCode() == KeyEvent.VK_Z && e.getModifiers() == Event.CTRL_MASK) {
      // handle:  Undo
      e.consume();
      undo();
      return;
    }
    if (e.getKeyCode() == KeyEvent.VK_Z && e.getModifiers() == (Event.CTRL_MASK | Event.SHIFT_MASK)) {
      // handle:  Redo
      e.consume();
      redo();
      return;
    }
    // handle:  lower case
    if (e.getKeyCode() == KeyEvent.VK_L && e.getModifiers() == (Event.CTRL_MASK | Event.SHIFT_MASK)) {
      e.consume();
      lowerCaseSelection();
      return;
    }
    // handle:  upper case
    if (e.getKeyCode() == KeyEvent.VK_U && e.getModifiers() == (Event.CTRL_MASK | Event.SHIFT_MASK)) {
      e.consume();
      upperCaseSelection();
      return;
    }
    // handle: find & replace:
    if (e.getKeyCode() == KeyEvent.VK_F && e.getModifiers() == Event.CTRL_MASK) {
      e.consume();
      SwingHelper.instance.openFind(this);
      return;
    }
    // recognize: Find Next
    if (e.getKeyCode() == KeyEvent.VK_F3 && e.getModifiers() == 0) {
      e.consume();
      SwingHelper.instance.findNext((Object) this);
      return;
    }
    // recognize: Find Previous
    if (e.getKeyCode() == KeyEvent.VK_F3 && e.getModifiers() == Event.SHIFT_MASK) {
      e.consume();
      SwingHelper.instance.findPrevious((Object) this);
      return;
    }
    // recognize: Open Replace dialog:
    if (e.getKeyCode() == KeyEvent.VK_H && e.getModifiers() == Event.CTRL_MASK) {
      // Unlike the other shortcuts, Ctrl+H is left unconsumed in a read-only editor, so the
      // default bindings still see it.
      if (!isEditable()) return;
      e.consume();
      SwingHelper.instance.openReplace(this);
      return;
    }
    // copy, paste & cut
    // keyboard shortcut: CTRL + C
    if (e.getKeyCode() == KeyEvent.VK_C && e.getModifiers() == Event.CTRL_MASK) {
      e.consume();
      copySelection();
      return;
    }
    // keyboard shortcut: CTRL + INSERT
    if (e.getKeyCode() == KeyEvent.VK_INSERT && e.getModifiers() == Event.CTRL_MASK) {
      e.consume();
      copySelection();
      return;
    }
    // keyboard shortcut: PASTE key combination CTRL + V
    if (e.getKeyCode() == KeyEvent.VK_V && e.getModifiers() == Event.CTRL_MASK) {
      e.consume();
      pasteSelection();
      return;
    }
    // keyboard shortcut: SHIFT + INSERT
    if (e.getKeyCode() == KeyEvent.VK_INSERT && e.getModifiers() == Event.SHIFT_MASK) {
      e.consume();
      pasteSelection();
      return;
    }
    // CUT - key
    if (e.getKeyCode() == KeyEvent.VK_X && e.getModifiers() == Event.CTRL_MASK) {
      e.consume();
      cutSelection();
      return;
    }
    // keyboard shortcut: SHIFT + DELETE
    if (e.getKeyCode() == KeyEvent.VK_DELETE && e.getModifiers() == Event.SHIFT_MASK) {
      e.consume();
      cutSelection();
      return;
    }
  }

  @Override
  public void keyReleased(KeyEvent e) {}
  //
  // Undo support:
  //
  /**
   * This link allows textPanel to be undoable
   */
  public void recordEdit(javax.swing.event.UndoableEditEvent ev) {
    // Only edits made while the document's listening flag is set enter the history; with a
    // document of neither Batch type nothing is recorded. Each recorded edit refreshes the enabled
    // state and names of both actions.
    boolean listening = false;
    if (getDocument() instanceof BatchStyledDocument) {
      listening = ((BatchStyledDocument) getDocument()).listening;
    } else
      if (getDocument() instanceof BatchHtmlDocument) {
        listening = ((BatchHtmlDocument) getDocument()).listening;
      }
    if (listening) {
      undoManager.addEdit(ev.getEdit());
      undoAction.updateUndoState();
      redoAction.updateRedoState();
    }
  }

  /**
   * Enable undo publicly
   */
  public final void setUndoEnabled(boolean enabled) {
    // Both directions clear the history, so toggling undo drops all recorded steps. Enabling also
    // links the document to this editor.
    if (enabled) {
      this.getDocument().addUndoableEditListener(undoListener);
      resetUndo();
      if (getDocument() instanceof BatchStyledDocument) {
        ((BatchStyledDocument) super.getDocument()).setTextComponent(this);
        ((BatchStyledDocument) super.getDocument()).setListening(true);
      } else
        if (getDocument() instanceof BatchHtmlDocument) {
          ((BatchHtmlDocument) super.getDocument()).setTextComponent(this);
          ((BatchHtmlDocument) super.getDocument()).listening = true;
          ((BatchHtmlDocument) super.getDocument()).setListening(true);
        }
    } else {
      this.getDocument().removeUndoableEditListener(undoListener);
      resetUndo();
      if (getDocument() instanceof BatchStyledDocument) {
        ((BatchStyledDocument) super.getDocument()).setListening(false);
      } else
        if (getDocument() instanceof BatchHtmlDocument) {
          ((BatchHtmlDocument) super.getDocument()).setListening(false);
        }
    }
  }

  /**
   * Empty editors history and allow up to 100000 undo steps
   */
  public final void resetUndo() {
    // After a reset both actions are disabled and named plain Undo and Redo until an edit is
    // recorded.
    undoManager.reset();
    undoManager.setLimit(100000);
    undoAction.updateUndoState();
    redoAction.updateRedoState();
  }

  /**
   * Undo is implemented as a loop that does simple, not-significant undo operations also
   */
  public final void undo() {
    // A read-only editor ignores undo, from the menu and from the keyboard alike. One call may
    // undo several history steps; see UndoAction3.
    if (!isEditable()) return;
    undoAction.undoAll();
  }

  public final void redo() {
    // Same rule as undo. One call may redo several steps; see RedoAction2.
    if (!isEditable()) return;
    redoAction.redoAll();
  }
  //
  // Control all the editing
  //
  /**
   * Cut the selected text to clipboard
   */
  public final void cutSelection() {
    if (!isEditable()) return;
    cut();
  }

  /**
   * Truly just copy the selected text to clipboard
   */
  public void copySelection() {
    // Copy works in a read-only editor too; cut and paste do not.
    copy();
  }

  /**
   * Copy all the text to clipboard
   */
  public void copyAll() {
    SwingHelper.copyToClipboard(getText());
  }

  /**
   * Paste the clipboard text over the selection
   */
  public final void pasteSelection() {
    if (!isEditable()) return;
    paste();
  }

  public final void alignLeft() {
    if (!isEditable()) return;
    setAlignment(StyleConstants.ALIGN_LEFT);
  }

  public final void alignCenter() {
    if (!isEditable()) return;
    setAlignment(StyleConstants.ALIGN_CENTER);
  }

  public final void alignRight() {
    if (!isEditable()) return;
    setAlignment(StyleConstants.ALIGN_RIGHT);
  }

  /**
   * HTML documents get an HTML align attribute and must be BatchHtmlDocument, or the cast throws
   * ClassCastException; in that branch an alignment other than left, center or right adds no
   * attribute. Other documents get the StyleConstants alignment. With no selection the length is 0
   * and only the paragraph holding the caret changes. Existing paragraph attributes are merged,
   * not replaced.
   */
  private void setAlignment(int alignment) {
    if (!isEditable()) return;
    if (getDocument() instanceof HTMLDocument) {
      MutableAttributeSet attrs = new SimpleAttributeSet();
      if (alignment == StyleConstants.ALIGN_LEFT) {
        attrs.addAttribute(HTML.Attribute.ALIGN, "left");
      } else
        if (alignment == StyleConstants.ALIGN_CENTER) {
          attrs.addAttribute(HTML.Attribute.ALIGN, "center");
        } else
          if (alignment == StyleConstants.ALIGN_RIGHT) {
            attrs.addAttribute(HTML.Attribute.ALIGN, "right");
          }
      int selectionStart = this.getSelectionStart();
      int selectionEnd = this.getSelectionEnd();
      BatchHtmlDocument htmlDoc = (BatchHtmlDocument) super.getDocument();
      htmlDoc.setParagraphAttributes(selectionStart, selectionEnd - selectionStart, attrs, false);
    } else {
      SimpleAttributeSet standardAttrs = new SimpleAttributeSet();
      StyleConstants.setAlignment(standardAttrs, alignment);
      int selectionStart = this.getSelectionStart();
      int selectionEnd = this.getSelectionEnd();
      StyledDocument doc = this.getStyledDocument();
      doc.setParagraphAttributes(selectionStart, selectionEnd - selectionStart, standardAttrs, false);
    }
  }
  /**
   * Lower-cases the selected text
   */
  private void lowerCaseSelection() {
    if (!isEditable()) return;
    // Bounds are read before replaceSelection, which collapses the selection, so the changed text
    // can be reselected. getSelectedText returns null for an empty selection. The case change uses
    // the default locale; if it changes the length, the old range is reselected anyway.
    int selectionStart = this.getSelectionStart();
    int selectionEnd = this.getSelectionEnd();
    final String selectedText = this.getSelectedText();
    // nothing is selected
    if (selectedText == null) {
      return;
    }
    this.replaceSelection(selectedText.toLowerCase());
    this.select(selectionStart, selectionEnd);
  }
  /**
   * Upper-cases the text
   */
  private void upperCaseSelection() {
    if (!isEditable()) return;
    // Same steps as lowerCaseSelection. Example: "ß" upper-cases to "SS", so the reselected range
    // ends one character short.
    int selectionStart = this.getSelectionStart();
    int selectionEnd = this.getSelectionEnd();
    final String selectedText = this.getSelectedText();
    // nothing is selected
    if (selectedText == null) {
      return;
    }
    this.replaceSelection(selectedText.toUpperCase());
    this.select(selectionStart, selectionEnd);
  }
  //
  // Overiddables
  //
  /**
   * Called after an undo; subclasses may override
   */
  public void afterUndo() {}
  /**
   * Called after a redo; subclasses may override
   */
  public void afterRedo() {}
  //
  /**
   * Enabling and Disablng the edit panel means we need to adjust the foreground and background accordingly:
   */
  @Override
  public void setEnabled(boolean value) {
    // Colors come from the look and feel's TextField keys so a disabled editor looks like a
    // disabled text field.
    super.setEnabled(value);

    Color background;
    Color foreground;
    if (value) {
      background = (Color) UIManager.getDefaults().get("TextField.background");
      foreground = (Color) UIManager.getDefaults().get("TextField.foreground");
    } else {
      background = (Color) UIManager.getDefaults().get("TextField.inactiveBackground");
      foreground = (Color) UIManager.getDefaults().get("TextField.inactiveForeground");
    }
    setForeground(foreground);
    setBackground(background);
  }
  /**
   * Set the document change tracker
   */
  public void setDocumentTracking(boolean value) {
    // Sets the document's changed flag; documents of neither Batch type are left alone.
    if (getDocument() instanceof BatchStyledDocument) {
      ((BatchStyledDocument) super.getDocument()).setChanged(value);
    } else
      if (getDocument() instanceof BatchHtmlDocument) {
        ((BatchHtmlDocument) super.getDocument()).setChanged(value);
      }
  }
  /**
   * Get document is changed flag
   */
  public final boolean isDocumentTracking() {
    // False for documents of neither Batch type.
    if (getDocument() instanceof BatchStyledDocument) {
      return ((BatchStyledDocument) super.getDocument()).isChanged();
    } else
      if (getDocument() instanceof BatchHtmlDocument) {
        return ((BatchHtmlDocument) super.getDocument()).isChanged();
      }
    return false;
  }
}
