package app.ui;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.border.LineBorder;

public final class DateEditor extends GenericCellEditor {
	
	/** format used to convert string to date */
	SimpleDateFormat dateFormat;
	
	/**
	 * Pattern used to format dates
	 */
	private String pattern = "";
	
	/** field content when nothing is entered */
	private String emptyText = "";
	
	/** date format; show time? */
	private boolean includeTime = false;
	
	public DateEditor(ResultGrid table, boolean includeTime) {
        super(table, new UndoableTextField(SwingHelper.createMaskFormatter(includeTime)));

		formatCode = "D";
		
		this.includeTime = includeTime;
    
		pattern = SwingHelper.maskPattern(includeTime);
		
		//mask with every placeholder blanked
		emptyText = SwingHelper.replaceAll(pattern, "#", " ");
    
        dateFormat = SwingHelper.getDateFormat(this.includeTime);
    
        delegate = new DateEditorDelegate(this, this);
        
        this.setClickCountToStart(table.clickCountToStart);
        
	}//constructor
	
	public final String toString() {
		return "MyDateEditor";
	}//MyDateEditor.toString
    
	/**
	 * Parse text into a value built by the column constructor
	 * @return null for empty text
	 */
	private Object parseValue(String valueText) 
		throws 
         IllegalAccessException
      ,  InstantiationException
      ,  InvocationTargetException
      ,  ParseException {
	
        Object oValue = null;
        
		if ("".equals(valueText)) {
			oValue = null;
		}//if
		else { 
				Date date = dateFormat.parse(valueText);
				long ln = date.getTime();
				Long lValue = new Long(ln);
				// The column's constructor gets the epoch milliseconds as a Long. Parse and
				// reflection failures reach the caller.
				oValue  = constructor.newInstance(lValue);
		}//else

        return oValue;

    }//parseValue
    
    /**
    * Stop editing
    */
	public final boolean stopCellEditing(){

		UndoableTextField field = (UndoableTextField)getComponent();
		String valueText = field.getText();
				
		// An untouched mask counts as empty input.
		if (emptyText.equals(valueText)) {
	    	valueText = "";
		}//if
				
		if ("".equals(valueText)) {
			// For a String column the empty text is kept. Otherwise value is left as it was.
			if (constructor.getDeclaringClass() == String.class) {
				value = valueText;
			}//if
			return delegate.stopCellEditing();
		}//if
			
		try {
			value = parseValue(valueText);
		}//try	
		catch (Exception e) {
			
			//indicate error and reject cell value entry
			((JComponent)getComponent()).setBorder(new LineBorder(Color.RED));
			// Rejects the edit and keeps the editor open, with a red border.
			return false;
		}//catch

		//if it makes it here, probably ok
		return delegate.stopCellEditing();
	}//stopCellEditing
	
    /**
    * Figure out stored value from the field text
    * @return param value used to construct object
    */
	public final Object getCellEditorValue(){
    		
        UndoableTextField field = (UndoableTextField)getComponent();
		String valueText = field.getText();
		
		if (emptyText.equals(valueText)) {
	    	valueText = "";
		}//if
        
        try {
            // Unlike stopCellEditing, empty text here sets value to null.
            this.value = parseValue(valueText);
        }//try
        catch (Exception e) {
			//indicate error and reject cell value entry
			((JComponent)getComponent()).setBorder(new LineBorder(Color.RED));
			return null;
        }//catch
  	
        return this.value;        
        
    }//getCellEditorValue
	
	

static final class DateEditorDelegate extends DefaultCellEditor.EditorDelegate {
	
    /** our editor */
    private DateEditor editor = null;
    
    DateEditorDelegate(DateEditor editor, DefaultCellEditor ed) {
        
		ed.super();
        this.editor = editor;
		
    }//constructor

	/**
  	* Set value used to show data
	*/
	//sets initial value, always formatted
    public final void setValue(Object value) {
	 
		UndoableTextField field = (UndoableTextField)editor.getComponent();
		String text = "";
		
		// Null starts the field empty rather than with the blank mask.
		if (value != null) {
			text = editor.dateFormat.format(value);
		}//if				
	 
        field.setText(text);
    }//setValue
	
	/**
	* Fetch the current edited value
	*/
	public final Object getCellEditorValue(){

		UndoableTextField field = (UndoableTextField)editor.getComponent();
		
		String text = field.getText();
		
		// Raw field text. DateEditor parses it in its own getCellEditorValue.
		return text;
	}//getCellEditorValue
    
}//class
}//class
