package app.ui;

import javax.swing.JLabel;

/**
 * Check box editor for boolean cells. Its value is always true or false, never null.
 */
public final class BooleanCheckEditor extends GenericCellEditor {
	
    /**
     * MyBooleanEditor2 constructor
     */
    public BooleanCheckEditor(ResultGrid grid) {
		
        super(grid, new CheckBox());
		
		CheckBox check = (CheckBox)getComponent();
		check.setHorizontalAlignment(JLabel.CENTER);
		
		formatCode = "B2";
		
        delegate = new BooleanCheckDelegate(this, this);
		
        this.setClickCountToStart(grid.visibleRows);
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
		
		CheckBox check = (CheckBox)getComponent();
		// An edited cell can't be set back to null from here.
		return new Boolean(check.isSelected());
		
	}//getCellEditorValue
    
}//class
