package app.ui;

import java.awt.Component;

import javax.swing.JTable;

/**
* Renderer for boolean values.
*/
public final class BooleanRenderer extends GenericRenderer {
	
	/** true text */
	private String yesText = SwingHelper.instance.translate("Yes"); 
	
	/** false text */
	private String falseText = " --"; 
	
	/** null text */
	private String nullText = SwingHelper.instance.translate("Null"); 
	
	private ResultGrid table;
			
	/**
	* Create and configure Boolean Table Cell Renderer instance.
	* @param table Entry column renderers will belong to.
	*/
	public BooleanRenderer(ResultGrid table) {
		super(table);	
		this.table = table;
	}//MyBooleanRenderer constructor
	
	public final String toString() {
		return "MyBooleanRenderer";
	}//MyBooleanRenderer

	/**
	* Set value used to display data
	*/
	public final void setValue(Object value) {
		String ret = null;
		
		//convert non-boolean values first
		if (!(value instanceof Boolean)) {
			// Values that are not Boolean go through the row-set conversion; a null result is
			// shown as the null text.
			value = SqlRowSet.toBoolean(value);
		}//if

		if (value == null) {
			ret = nullText;
		}//if
		else {
			Boolean bool = (Boolean)value;
		
			if (bool.booleanValue()) {
				ret = yesText;
			}//if
			else {
				ret = falseText;
			}//else
		}//else
		
		setText(ret);
	}//setValue
	
	/**
	* Return configured boolean table cell value renderer component.
	* @param jtable Table the renderer components will belong to.
	* @param value Value of table cell to render.
	* @param isSelected True if selected, false otherwise.
	* @param isFocus True if table cell has focus, false otherwise.
	* @param row Row of table cell component.
	* @param column Column of table cell component.
	* @return Renderer for table cell component.
	*/
	public final Component getTableCellRendererComponent(JTable jtable, Object value,
														boolean isSelected, boolean isFocus, int row, int column){
		
		Component component = super.getTableCellRendererComponent(jtable, value, isSelected, isFocus, row, column);	
		
		// Runs after the base renderer, so the grid gets the final say on the component.
		table.passThroughRenderer(component, jtable, value, isSelected, isFocus, row, column);
		
		return component;
		
	}//getTableCellRendererComponent
	
}//class
