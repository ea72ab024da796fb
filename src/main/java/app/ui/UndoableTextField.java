/*
 * A formatted text field with its own undo history, context menu and key shortcuts. Its document
 * reports edits to an UndoEditListener that fills undoManager, and UndoAction and RedoAction read
 * that manager to set their state. Both the lazily built popup menu and the key handler call into
 * those actions. Ctrl+Z undoes, Ctrl+Shift+Z redoes, and Ctrl+Shift+L or Ctrl+Shift+U lowercases
 * or uppercases the selection.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public final class UndoableTextField extends JFormattedTextField implements ActionListener, KeyListener
{
	/**
	 * These initializers run after the superclass constructor, and each helper only stores this
	 * field, so none of them reads state that is not yet set.
	 */
	private UndoableEditListener undoListener = new UndoEditListener(this);
	public UndoManager undoManager = new UndoManager();
	public UndoAction undoAction = new UndoAction(this);
	public RedoAction redoAction = new RedoAction(this);

	public JPopupMenu popupMenu = null;
	private JMenuItem cutItem;
	private JMenuItem copyItem;
	private JMenuItem pasteItem;
	private JMenuItem undoItem;
	private JMenuItem redoItem;

	public UndoableTextField(JFormattedTextField.AbstractFormatter formatter)
	{
		super(formatter);
		this.initialize();
	}

	private void initialize()
	{
		// The listener is attached only now, so edits made while the superclass constructor ran
		// are not recorded, and discardAllEdits starts from an empty history.
		this.getDocument().addUndoableEditListener(this.undoListener);
		this.undoManager.discardAllEdits();
		this.undoAction.updateUndoState();
		this.redoAction.updateRedoState();
		this.setEditable(true);

		this.addKeyListener(this);
		SwingHelper.removeKeyBinding(this,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false));
		this.addMouseListener(new PopupMouseHandler(this));
	}

	/**
	 * Called by PopupMouseHandler while popupMenu is still null. Each item reports to this field's
	 * actionPerformed, and labels come from SwingHelper.instance.translate.
	 */
	public final void createPopupMenu()
	{
		this.popupMenu = new JPopupMenu();

		this.cutItem = new JMenuItem();
		this.cutItem.setText(SwingHelper.instance.translate("Cut"));
		this.cutItem.addActionListener(this);
		this.popupMenu.add(this.cutItem);

		this.copyItem = new JMenuItem();
		this.copyItem.setText(SwingHelper.instance.translate("Copy"));
		this.copyItem.addActionListener(this);
		this.popupMenu.add(this.copyItem);

		this.pasteItem = new JMenuItem();
		this.pasteItem.setText(SwingHelper.instance.translate("Paste"));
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
	}

	/**
	 * Dispatches by comparing the event source with each menu item. Any exception from the
	 * clipboard calls or the actions is shown through SwingHelper instead of propagating.
	 */
	public final void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == this.cutItem)
			{
				this.cut();
				return;
			}

			if (event.getSource() == this.copyItem)
			{
				this.copy();
				return;
			}

			if (event.getSource() == this.pasteItem)
			{
				this.paste();
				return;
			}

			if (event.getSource() == this.undoItem)
			{
				this.undoAction.undoEdit();
				return;
			}

			if (event.getSource() == this.redoItem)
				this.redoAction.redoEdit();
		}
		catch (Exception exception) {
			SwingHelper.instance.showException((Throwable) exception);
		}
	}

	public final void keyTyped(KeyEvent event) {}

	public final void keyPressed(KeyEvent event)
	{
		// getModifiers must equal the mask exactly, so Ctrl+Shift+Z (mask 2|1 = 3) skips this
		// branch and reaches the next one. consume keeps the default key handling from also acting
		// on the event.
		if (event.getKeyCode() == KeyEvent.VK_Z && event.getModifiers() == KeyEvent.CTRL_MASK)
		{
			event.consume();
			this.undoAction.undoEdit();
			return;
		}

		if (event.getKeyCode() == KeyEvent.VK_Z && event.getModifiers() == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK))
		{
			event.consume();
			this.redoAction.redoEdit();
			return;
		}

		if (event.getKeyCode() == KeyEvent.VK_L && event.getModifiers() == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK))
		{
			String text;
			int start;
			int end;

			event.consume();

			start = this.getSelectionStart();
			end = this.getSelectionEnd();

			// With nothing selected, getSelectedText is null and the text is left unchanged,
			// although the key was already consumed. select then restores the original start and
			// end offsets.
			if ((text = this.getSelectedText()) != null)
			{
				this.replaceSelection(text.toLowerCase());
				this.select(start,end);
			}

			return;
		}

		if (event.getKeyCode() == KeyEvent.VK_U && event.getModifiers() == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK))
		{
			String text;
			int start;
			int end;

			event.consume();

			start = this.getSelectionStart();
			end = this.getSelectionEnd();

			if ((text = this.getSelectedText()) != null)
			{
				this.replaceSelection(text.toUpperCase());
				this.select(start,end);
			}
		}
	}

	public final void keyReleased(KeyEvent event) {}
}
