package app.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.border.LineBorder;

public final class BooleanComboEditor extends GenericCellEditor {

    /** permit null */
    private boolean allowNull = false;
    
	/** yes text */
	private String yesText = null;	
	
	/** false text */
	private String noText = null;		
	
	/** null text */
	private String nullText = null;		
		
/**
 * MyBooleanEditor constructor
 * figure out what text yes or no represents
 */
public BooleanComboEditor(ResultGrid table, boolean allowNull) {
    
    super(table, new ComboBox(false));

    this.allowNull = allowNull;
    
	//translate values
	yesText = table.app.translate("Yes");
	noText = table.app.translate("No");
	nullText = table.app.translate("Null");
	
    ComboBox combo = (ComboBox)getComponent();
	
	//add items
	combo.addItem(yesText);
    // Order matters: the delegate selects by index 0 = yes, 1 = no, 2 = null.
    combo.addItem(noText);
    
	// The null item exists only when nulls are allowed.
	if (this.allowNull) {
        combo.addItem(nullText);
    }//if

	
	formatCode = "B";
	
    delegate = new BooleanComboDelegate(this, this);
	
	this.setClickCountToStart(table.clickCountToStart);
	
}//constructor

public final String toString() {
	return "MyBooleanEditor";
}//toString

/**
 * Convert text value to boolean
 * @param val
 * @return Boolean as object, or null
 */
private Object toBooleanValue(String val) {
    
    Boolean ret = null;
    
    // Any text other than yes or no maps to null, including the null item. A null selection throws
    // here and is caught by the callers.
    if (val.equals(yesText)) {
        ret = new Boolean(true);
    }//if
    else if (val.equals(noText)) {
        ret = new Boolean(false);
    }//else

    return ret;
}//toBooleanValue

/**
* Stop editing
*/
public final boolean stopCellEditing(){
	
    ComboBox combo = (ComboBox)getComponent();
    
	String val = (String)combo.getSelectedItem();
	
	// An empty selection stops editing without updating value.
	if ("".equals(val)) {
		//there is no require text (nulls OK)
		return delegate.stopCellEditing();
	}//if
	
	try {	
	    value = toBooleanValue(val);
	}//try
	catch (Exception e) {
        ((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
        // Rejects the edit and marks the combo with a red border.
        return false;
    }//catch
	
    return delegate.stopCellEditing();

}//stopCellEditing

/**
* Fetch object value of data
* @return param value used to construct object
*/
public final Object getCellEditorValue(){
    
    ComboBox combo = (ComboBox)getComponent();
    
	String val = (String)combo.getSelectedItem();
    
    try {	
        value = toBooleanValue(val);
	}//try
	catch (Exception e) {
        ((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
        return null;
    }//catch
    
    return value;

}//getCellEditorValue



static final class BooleanComboDelegate extends DefaultCellEditor.EditorDelegate {
	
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
            combo.setSelectedIndex(editor.allowNull ? 2 : -1);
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
}//class
