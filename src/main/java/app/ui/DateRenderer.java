package app.ui;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JTable;

/**
* Renderer for date values.
*/
public final class DateRenderer extends GenericRenderer {
	
	private SimpleDateFormat dateFormat;
	
	/** date format; show time? */
	private boolean includeTime = false;
	
	/** current table */
	private ResultGrid table = null;

	/**
	* Create and configure Date Table Cell Renderer instance.
	* @param table Entry column renderers will belong to.
	*/
	public DateRenderer(ResultGrid table, boolean includeTime) {
		
		super(table);
		
		this.table = table;
		this.includeTime = includeTime;
		
	}//MyDateRenderer
	
	public final String toString() {
		return "MyDateRenderer";
	}//MyDateRenderer.toString

	/**
	* Set value used to display data
	*/
	public final void setValue(Object value){
		
		if (dateFormat == null) {
			// Created on first use, not in the constructor.
			dateFormat = SwingHelper.getDateFormat(includeTime);
		}//if
		
		String text = "";
		
		try {
			if (value == null) {
				// A null cell shows the grid's nullText.
				text = table.nullText;
			}//if
			else {		
				text = dateFormat.format(value);
			}//else
		}//try
		catch (Exception e) {
			// A value the format can't handle shows "***" and is logged, so one bad cell doesn't
			// stop the table painting.
			text = "***";
			SwingHelper.logException(e);
		}//catch
		
		setText(text);
		
	}//setValue
	
	/**
	* Return configured date table cell value renderer component.
	* @param jtable Table the renderer components will belong to.
	* @param value Value of table cell to render.
	* @param isSelected True if selected, false otherwise.
	* @param isFocus True if table cell has focus, false otherwise.
	* @param row Row of table cell component.
	* @param column Column of table cell component.
	* @return Renderer for table cell component.
	*/
	public final Component getTableCellRendererComponent(JTable jtable, Object value,
														boolean isSelected, boolean isFocus, int row, int column) {
		
		Component component = super.getTableCellRendererComponent(jtable, value, isSelected, isFocus, row, column);
		
		// Runs after the base renderer so the grid can adjust the finished component.
		table.passThroughRenderer(component, jtable, value, isSelected, isFocus, row, column);
		
		return component;
		
	}//getTableCellRendererComponent
	
}//class
