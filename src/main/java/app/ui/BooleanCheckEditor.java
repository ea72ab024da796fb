package app.ui;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * Check box editor for boolean cells. Its value is always true or false, never null.
 */
public final class BooleanCheckEditor extends GenericCellEditor {
	
    /**
     * MyBooleanEditor2 constructor
     */
    public BooleanCheckEditor(ResultGrid grid) {
		
        super(grid, new JCheckBox());
		
		JCheckBox check = (JCheckBox)getComponent();
		check.setHorizontalAlignment(JLabel.CENTER);
		
		formatCode = "B2";
		
        delegate = new BooleanCheckDelegate(this, this);
		
        this.setClickCountToStart(grid.clickCountToStart);
    }//constructor
    
    public final String toString() {
        return "MyBooleanEditor2";
    }//toString
	
	/**
	 * Stop editing
	 */
	public final boolean stopCellEditing(){
		
		// Handing off to the delegate lets the base editor fire the stop event.
		return delegate.stopCellEditing();

	}//stopCellEditing
	
	/**
	* Fetch object value of data
	* @return param value used to construct object
	*/
	public final Object getCellEditorValue(){
		
		JCheckBox check = (JCheckBox)getComponent();
		// An edited cell can't be set back to null from here.
		return new Boolean(check.isSelected());
		
	}//getCellEditorValue
    

static final class BooleanCheckDelegate extends DefaultCellEditor.EditorDelegate {
	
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
        
        JCheckBox check = (JCheckBox)editor.getComponent();
		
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
		
		JCheckBox check = (JCheckBox)editor.getComponent();
		
		// Always a Boolean from the check state, so a null never comes back from editing.
		return new Boolean(check.isSelected());

	}//getCellEditorValue
	
}//class
}//class
