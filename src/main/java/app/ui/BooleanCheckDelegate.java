package app.ui;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;

final class BooleanCheckDelegate extends DefaultCellEditor.EditorDelegate {
	
    /** our editor */
    private BooleanCheckEditor editor = null;
    
    BooleanCheckDelegate(BooleanCheckEditor editor, DefaultCellEditor ed) {
		
		ed.super();
        this.editor = editor;
		
    }//constructor

	/**
  	* Set value used to show data
	*/
    public final void setValue(Object value) {
        
        CheckBox check = (CheckBox)editor.getComponent();
		
		Boolean boo = SqlRowSet.toBoolean(value);
		
        if (value == null) {
            // A null cell shows unchecked, the same as false.
            check.setSelected(false);
        }//if
        else {
			check.setSelected(boo.booleanValue());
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
		
		return super.stopCellEditing();
		
	}//stopCellEditing
	
	/**
	 * Fetch the check box state
	 */
	public final Object getCellEditorValue() {
		
		CheckBox check = (CheckBox)editor.getComponent();
		
		// Always a Boolean from the check state, so a null never comes back from editing.
		return new Boolean(check.isSelected());

	}//getCellEditorValue
	
}//class
