package app.ui;

import javax.swing.DefaultCellEditor;

final class DateEditorDelegate extends DefaultCellEditor.EditorDelegate {
	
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
