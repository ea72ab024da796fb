package app.ui;

import java.awt.Color;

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
	yesText = table.translator.translate("Yes");
	noText = table.translator.translate("No");
	nullText = table.translator.translate("Null");
	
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
	
	this.setClickCountToStart(table.visibleRows);
	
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


}//class
