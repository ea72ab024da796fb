/*
 * A single-line text field with its own undo history, context menu and keyboard shortcuts.
 * Document edits reach undoManager through UndoListener, while undoAction and redoAction refresh
 * each other after acting. The popup menu is rebuilt by showPopupMenu on each trigger from
 * PopupMouseListener2, and both menu items and keys go to private helpers, of which the editing
 * ones act only while the field is editable. Disabling the field also swaps in the look and feel's
 * inactive colors.
 */
package app.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Caret;
import javax.swing.text.Document;

public class TextInput extends JTextField implements ActionListener, KeyListener {
	/**
	 * Field initializers run before the constructor body, so this listener, the history and both
	 * actions exist when the constructor attaches them.
	 */
	private UndoableEditListener undoListener = new UndoListener(
			this);
	/**
	 * These are public because FieldRedoAction and the popup listener read them directly from the
	 * host.
	 */
	public UndoHistory undoManager = new UndoHistory();
	public UndoAction2 undoAction = new UndoAction2(this);
	public FieldRedoAction redoAction = new FieldRedoAction(this);
	/**
	 * This stays null until the first popup trigger; showPopupMenu replaces it each time.
	 */
	public JPopupMenu popupMenu = null;
	/**
	 * The item fields let actionPerformed identify a click by identity, and they always refer to
	 * the latest menu.
	 */
	private JMenuItem cutItem;
	private JMenuItem copyItem;
	private JMenuItem copyAllItem;
	private JMenuItem pasteItem;
	private JMenuItem undoItem;
	private JMenuItem redoItem;
	private JMenuItem lowerCaseItem;
	private JMenuItem upperCaseItem;

	public TextInput() {
		this(0, (byte) 0);
	}

	/**
	 * The flag is ignored. This constructor and every other one end in the private three-argument
	 * constructor.
	 */
	public TextInput(boolean z) {
		this(0);
	}

	/**
	 * The byte is ignored; i is the column count.
	 */
	public TextInput(int i, byte b) {
		this(i);
	}

	private TextInput(int columns) {
		this(null, columns, true);
	}

	public TextInput(Document doc, int columns) {
		this(doc, columns, true);
	}

	/**
	 * A null doc makes JTextField create its default document, so getDocument is not null here.
	 * The listener is attached before resetUndo so the actions start matching an empty history.
	 */
	private TextInput(Document doc, int columns, boolean flag) {
		super(doc, null, columns);
		getDocument().addUndoableEditListener(undoListener);
		resetUndo();
		setEditable(true);
		addKeyListener(this);
		addMouseListener(new PopupMouseListener2(this));
	}

	/**
	 * Builds a fresh menu from the caret. Cut, Copy, Lower case and UPPER case are enabled only
	 * when there is a selection (dot != mark). Cut, Paste, Undo, Redo and the case items are added
	 * only while the field is editable, and the Undo and Redo items are not enabled from the
	 * history.
	 */
	public final void showPopupMenu() {
		this.popupMenu = new JPopupMenu();
		Caret caret;
		int dot = (caret = this.getCaret()).getDot();
		int mark = caret.getMark();
		if (this.isEditable()) {
			this.cutItem = new JMenuItem();
			this.cutItem.setText(SwingHelper.instance.translate("Cut"));
			this.cutItem.setIcon(SwingHelper.cutIcon());
			this.cutItem.addActionListener(this);
			this.cutItem.setEnabled(dot != mark);
			this.popupMenu.add(this.cutItem);
		}

		this.copyItem = new JMenuItem();
		this.copyItem.setText(SwingHelper.instance.translate("Copy"));
		this.copyItem.setIcon(SwingHelper.copyIcon());
		this.copyItem.addActionListener(this);
		this.copyItem.setEnabled(dot != mark);
		this.popupMenu.add(this.copyItem);
		this.copyAllItem = new JMenuItem();
		this.copyAllItem.setText(SwingHelper.instance.translate("Copy all"));
		this.copyAllItem.setIcon(SwingHelper.copyIcon());
		this.copyAllItem.addActionListener(this);
		this.popupMenu.add(this.copyAllItem);
		if (this.isEditable()) {
			this.pasteItem = new JMenuItem();
			this.pasteItem.setText(SwingHelper.instance.translate("Paste"));
			this.pasteItem.setIcon(SwingHelper.pasteIcon());
			this.pasteItem.addActionListener(this);
			this.popupMenu.add(this.pasteItem);
			this.popupMenu.addSeparator();
			this.undoItem = new JMenuItem();
			this.undoItem.setText(SwingHelper.instance.translate("Undo"));
			this.undoItem.addActionListener(this);
			this.popupMenu.add(this.undoItem);
			this.redoItem = new JMenuItem();
			this.redoItem.setText(SwingHelper.instance.translate("Redo"));
			this.redoItem.addActionListener(this);
			this.popupMenu.add(this.redoItem);
			this.popupMenu.addSeparator();
			this.lowerCaseItem = new JMenuItem();
			this.lowerCaseItem.setText(SwingHelper.instance.translate("Lower case"));
			this.lowerCaseItem.addActionListener(this);
			this.lowerCaseItem.setEnabled(dot != mark);
			this.popupMenu.add(this.lowerCaseItem);
			this.upperCaseItem = new JMenuItem();
			this.upperCaseItem.setText(SwingHelper.instance.translate("UPPER case"));
			this.upperCaseItem.addActionListener(this);
			this.upperCaseItem.setEnabled(dot != mark);
			this.popupMenu.add(this.upperCaseItem);
		}

	}

	/**
	 * Matches the event source by identity against the latest items, so an unmatched source
	 * returns without doing anything. Any exception is shown to the user instead of propagating.
	 */
	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == this.cutItem) {
				this.cutText();
			} else if (event.getSource() == this.copyItem) {
				this.copy();
			} else if (event.getSource() == this.copyAllItem) {
				SwingHelper.copyToClipboard(this.getText());
			} else if (event.getSource() == this.pasteItem) {
				this.pasteText();
			} else if (event.getSource() == this.undoItem) {
				this.undo();
			} else if (event.getSource() == this.redoItem) {
				this.redo();
			} else if (event.getSource() == this.lowerCaseItem) {
				this.lowerCaseSelection();
			} else {
				if (event.getSource() != this.upperCaseItem) {
					return;
				}

				this.upperCaseSelection();
			}
		} catch (Exception exception) {
			SwingHelper.instance.showException((Throwable) exception);
		}

	}

	public void keyTyped(KeyEvent event) {
	}

	/**
	 * Shortcuts compare the raw key code and modifier mask for exact equality, so each one fires
	 * only with exactly that modifier set. The same key code undoes with mask 2 and redoes with
	 * mask 3, and copy, paste and cut each have two bindings.
	 */
	public void keyPressed(KeyEvent event) {
		if (event.getKeyCode() == 90 && event.getModifiers() == 2) {
			// The event is consumed so the field's own key handling does not also act on it.
			event.consume();
			this.undo();
		} else if (event.getKeyCode() == 90 && event.getModifiers() == 3) {
			event.consume();
			this.redo();
		} else if (event.getKeyCode() == 76 && event.getModifiers() == 3) {
			event.consume();
			this.lowerCaseSelection();
		} else if (event.getKeyCode() == 85 && event.getModifiers() == 3) {
			event.consume();
			this.upperCaseSelection();
		} else if (event.getKeyCode() == 67 && event.getModifiers() == 2) {
			event.consume();
			this.copy();
		} else if (event.getKeyCode() == 155 && event.getModifiers() == 2) {
			event.consume();
			this.copy();
		} else if (event.getKeyCode() == 86 && event.getModifiers() == 2) {
			event.consume();
			this.pasteText();
		} else if (event.getKeyCode() == 155 && event.getModifiers() == 1) {
			event.consume();
			this.pasteText();
		} else if (event.getKeyCode() == 88 && event.getModifiers() == 2) {
			event.consume();
			this.cutText();
		} else if (event.getKeyCode() == 127 && event.getModifiers() == 1) {
			event.consume();
			this.cutText();
		}

	}

	public void keyReleased(KeyEvent event) {
	}

	/**
	 * Empties the shared history, then brings both actions' enabled state and names in line with
	 * it.
	 */
	public final void resetUndo() {
		this.undoManager.reset();
		this.undoAction.updateState();
		this.redoAction.refresh();
	}

	/**
	 * Read-only fields ignore undo and redo, whether from a key or the menu.
	 */
	private void undo() {
		if (this.isEditable()) {
			this.undoAction.performUndo();
		}

	}

	private void redo() {
		if (this.isEditable()) {
			this.redoAction.performRedo();
		}

	}

	private void cutText() {
		if (this.isEditable()) {
			this.cut();
		}

	}

	private void pasteText() {
		if (this.isEditable()) {
			this.paste();
		}

	}

	/**
	 * The bounds are saved first because replaceSelection moves the caret. Reselecting them
	 * afterwards assumes the case change kept the text's length, and with no selection nothing
	 * happens.
	 */
	private void lowerCaseSelection() {
		if (this.isEditable()) {
			int selectionStart = this.getSelectionStart();
			int selectionEnd = this.getSelectionEnd();
			String selectedText;
			if ((selectedText = this.getSelectedText()) == null) {
				return;
			}

			this.replaceSelection(selectedText.toLowerCase());
			this.select(selectionStart, selectionEnd);
		}

	}

	/**
	 * Mirrors lowerCaseSelection, upper-casing the saved range.
	 */
	private void upperCaseSelection() {
		if (this.isEditable()) {
			int selectionStart = this.getSelectionStart();
			int selectionEnd = this.getSelectionEnd();
			String selectedText;
			if ((selectedText = this.getSelectedText()) == null) {
				return;
			}

			this.replaceSelection(selectedText.toUpperCase());
			this.select(selectionStart, selectionEnd);
		}

	}

	/**
	 * Besides enabling, this takes colors from the UIManager defaults: the normal TextField colors
	 * when enabled and the inactive ones when disabled. A look and feel without a key yields null
	 * for that color.
	 */
	@Override
	public void setEnabled(boolean z) {
		super.setEnabled(z);
		Color background;
		Color foreground;
		if (z) {
			background = (Color) UIManager.getDefaults().get("TextField.background");
			foreground = (Color) UIManager.getDefaults().get("TextField.foreground");
		} else {
			background = (Color) UIManager.getDefaults().get("TextField.inactiveBackground");
			foreground = (Color) UIManager.getDefaults().get("TextField.inactiveForeground");
		}

		this.setForeground(foreground);
		this.setBackground(background);
	}
}
