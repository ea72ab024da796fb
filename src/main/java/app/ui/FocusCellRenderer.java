package app.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.table.TableCellRenderer;

/**
 * Check box renderer that keeps the focused cell's border visible while the table itself lacks
 * focus.
 */
public final class FocusCellRenderer extends JCheckBox implements TableCellRenderer {

	/** border for cells not cell-focused */
	private Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
    
    /** foreground color */
    private Color foreground;
    
    /** background color */
    private Color background;
    
    /** highlight border */
    private BorderUIResource.LineBorderUIResource focusBorder = null;
    
    /** table with some state options */
    private ResultGrid table = null;
    
	/**
	 * Constructor
	 */
	public FocusCellRenderer(ResultGrid table) {
	
		super();
		
		this.table = table;
	
		setOpaque(true);
		setBorder(emptyBorder);		
		setHorizontalAlignment(JLabel.CENTER);
		
		//reproduce cell focus
		Object o = UIManager.getDefaults().get("Table.focusCellHighlightBorder");
		
        Color lineColor = Color.gray;
		
		// Uses a darker shade of the look-and-feel focus border colour when it is a LineBorder;
		// otherwise gray.
		if (o instanceof LineBorder) {
			LineBorder lBorder = (LineBorder)o;
			
			//build up our own based on this
			lineColor = ResultGrid.darken(lBorder.getLineColor(), -100, -50, -50);
        }//if
		
		focusBorder = new BorderUIResource.LineBorderUIResource(lineColor, 1);
        
	}//constructor
	
    /**
     * Override parent
     * we need to know the initial foreground to reproduce properly for
     * non-selected, non-focused cells
     */
    public final void setForeground(Color color){
		super.setForeground(color);
        // Keeps the colour as the default for unselected cells. Per-cell painting calls super
        // directly so this is not overwritten.
        foreground = color;
    }//setForeground
    
    /**
     * Override parent
     * we need to know the initial background to reproduce properly for
     * non-selected, non-focused cells
     */
    public final void setBackground(Color color) {
		super.setBackground(color);
        background = color;
    }//setBackground
    
	/**
     * Override parent
     */
	public final void updateUI(){
		super.updateUI();
		//reset stored colors so the table's colors are used
		setForeground(null);
        setBackground(null);
	}//updateUI
	
	/**
	 * Get cell renderer
	 * @param jtable
	 * @param value
	 * @param isSelected
	 * @param isFocus true if cell has focus
	 * @param row
	 * @param column
	 * @return Component
	 */
	public final Component getTableCellRendererComponent(JTable jtable, Object value,
														boolean isSelected, boolean isFocus, int row, int column) {
		
		//replicate cell-focus highlight-border
        //so it's visible even if focus moves away from the table
		boolean paintFocusBorder = false;
        int selRow = table.selectedRow();
        int selCol = table.selectedColumnIndex();
		
		// The grid's selected cell gets the focus border when the table is unfocused, so the
		// current cell stays marked.
		if ((row == selRow) && (column == selCol)) {
			if (!table.hasFocus()) {
                isFocus = true;
				paintFocusBorder = true;
			}//if
		}//if
		
		if (isSelected) { 
			super.setForeground(jtable.getSelectionForeground());
			super.setBackground(jtable.getSelectionBackground());
		}//if
		else {
            // Stored colours win over the table's; null means the table's.
            super.setForeground(foreground != null ? foreground : jtable.getForeground());
			super.setBackground(background != null ? background : jtable.getBackground());
		}

		setFont(jtable.getFont());
		
		if (isFocus) {
			setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			if (!isSelected && jtable.isCellEditable(row, column)) {
				super.setForeground(UIManager.getColor("Table.focusCellForeground"));
				super.setBackground(UIManager.getColor("Table.focusCellBackground"));
			}//if
		}//if
		else {
			setBorder(emptyBorder);
		}//else
				
		if (!(value instanceof Boolean)) {
			value = SqlRowSet.toBoolean(value);
		}//if

		// A null or unconvertible value is shown unchecked.
		setSelected((value != null && ((Boolean)value).booleanValue()));
	

		//super highlight/mark null cells if appropriate
		if (table.colorNulls) {
			// Null colouring runs before the focus border is set, so the border is not replaced by
			// it.
			table.colorRenderer(isSelected, row, column, this);
		}//if
		
		// Set last so no earlier step overrides the focus border.
		if (paintFocusBorder) {
           setBorder(this.focusBorder);
        }//if
		
		// Runs after all local styling, so the grid's changes take effect.
		table.passThroughRenderer(this, jtable, value, isSelected, isFocus, row, column);
		
		return this;
	}//getTableCellRendererComponent
    
}//class
