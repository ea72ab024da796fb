package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;

final class BooleanComboDelegate extends DefaultCellEditor.EditorDelegate {
	
    /** our editor */
    private BooleanComboEditor editor = null;
    
    BooleanComboDelegate(BooleanComboEditor editor, DefaultCellEditor ed) {
        
		// EditorDelegate is an inner class of DefaultCellEditor and needs an enclosing editor
		// instance.
		ed.super();
        this.editor = editor;
		
    }//constructor

	/**
  	* Set value used to show data
	*/
    public final void setValue(Object value) {
        
        ComboBox combo = (ComboBox)editor.getComponent();
		Boolean boo = SqlRowSet.toBoolean(value);
        
        //use magic item 3 (the null item)
        if (value == null) {
            // Index 2 exists only when the editor was built with allowNull.
            combo.setSelectedIndex(2);
        }//if
        else {
		    // Index 0 and 1 follow the yes/no order the items were added in.
		    if (boo.booleanValue()) {
            	combo.setSelectedIndex(0);
		    }//if
		    else {
            	combo.setSelectedIndex(1);
		    }//else
        }//else
    }//setValue

	/**
    * Tell whether to select the cell for the given event.
    * @param anEvent triggering event
    * @return false for mouse drags, true otherwise
    */
	public final boolean shouldSelectCell(EventObject anEvent) {
		
		if (anEvent instanceof MouseEvent) { 
			MouseEvent event = (MouseEvent)anEvent;
			
			//only a mouse drag does not select the cell
			if (event.getID() != MouseEvent.MOUSE_DRAGGED) {
				return true;
			}//if
			
			return false;
		}//if
		else {
			return true;
		}//else
	}//shouldSelectCell

	/**
	 * Stop editing
	 */
	public final boolean stopCellEditing() {
		
		ComboBox combo = (ComboBox)editor.getComponent();
		
		// Commits typed text into the selection before the base class stops editing.
		if (combo.isEditable()) {
			//record manual entry
			combo.actionPerformed(new ActionEvent(editor, 0, ""));
		}//if
		
		return super.stopCellEditing();
	}//stopCellEditing

	/**
	 * Fetch the selected text
	 */
	public final Object getCellEditorValue() {
		
		ComboBox combo = (ComboBox)editor.getComponent();
		
		// Returns the display text. BooleanComboEditor.getCellEditorValue turns it into a Boolean.
		return (String)combo.getSelectedItem();
	}//getCellEditorValue
	
}//class
