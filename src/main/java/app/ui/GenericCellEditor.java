/*
 * Edits table cells by converting the typed text into the cell's class through reflection. At the
 * start of each edit, getTableCellEditorComponent picks a constructor from the column type, or
 * from a per-row type. stopCellEditing converts the text; if that fails, it gives the field a red
 * border and keeps editing. getCellEditorValue repeats the conversion when the table reads the
 * result. Colors and fonts get no constructor, so their value passes through as edited.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.lang.reflect.Constructor;
import java.sql.Date;
import java.sql.Timestamp;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.plaf.ColorUIResource;

/** A MyGenericEditor serves as CellEditor for table cells of types other than Boolean.
 *  The edited text is converted into the cell's type through that type's String constructor
 *  (or its long constructor for java.sql.Date and java.sql.Timestamp columns). */
public class GenericCellEditor extends DefaultCellEditor {

   /**
    * Parameter lists for getConstructor: a single String, or a single long for the two date types.
    */
   private Class[] stringArgTypes = new Class[] { String.class }, longArgTypes = new Class[] {long.class};
   /**
    * Chosen again at each edit start; null means the editor value is used without conversion.
    */
   Constructor constructor = null;
   Object value;
   /** letter code for formatting, e.g. "G" for general or "N" for number */
   String formatCode = null;

   private ResultGrid context;
   /**
    * Creates an editor backed by a TextInput; the formatCode defaults to "G".
    */
   public GenericCellEditor(ResultGrid context_) {
      super(new TextInput(false));
      context = context_;
      // formatCode is still null at this point, so this constructor always sets G; a subclass may
      // overwrite it afterwards.
      if (formatCode == null) formatCode = "G";
      this.setClickCountToStart(context.clickCountToStart);
   } // end constructor GenericCellEditor(ResultGrid context_)
   

   /**
    * Creates an editor backed by the given text field.
    */
   public GenericCellEditor(ResultGrid context_, JTextField textField) {
      super(textField);
      context = context_;
      this.setClickCountToStart(context.clickCountToStart);
   }


   public GenericCellEditor(ResultGrid context_, ComboBox  combo) {
      super(combo);
      context = context_;
      // The dialog only reports the setting; the editor is still built with this combo box.
      if (combo.getTabAsFocusTraversalKey()) {
         context.app.showErrorDialog("", "myComboBox.getTabAsFocusTraversalKey()==true  ???");
      }
      this.setClickCountToStart(context.clickCountToStart);
   }


   public GenericCellEditor(ResultGrid context_, JCheckBox tickBox) {
      super(tickBox);
      context = context_;
      this.setClickCountToStart(context.clickCountToStart);
   }


   public String toString() {
      return "MyGenericEditor";
   }

   public boolean stopCellEditing() {
      Object editorValue = super.getCellEditorValue();
      if (constructor == null) {
         value = editorValue;
         return super.stopCellEditing();
      }
      String s = (editorValue == null ? null : editorValue.toString());
      // Empty text skips conversion; only String cells store the empty string, and other cells
      // keep the null set at edit start.
      if ("".equals(s)) {
         if (constructor != null && constructor.getDeclaringClass() == String.class) {
            value = s;
         }
         return super.stopCellEditing();
      }
      try {
         // A failed conversion turns the border red and returns false, so the table keeps the
         // editor open.
         value = construct(s);
      } catch (Exception eee) {
         ((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
         return false;
      }
      return super.stopCellEditing();
   }



   private Object construct(String s) throws Exception {
      // For Date and Timestamp cells, the text is parsed with the matching valueOf, which requires
      // JDBC escape format. Its millisecond time is then passed to the long constructor.
      if (constructor.getParameterTypes()[0] == long.class) {
         long t = (constructor.getDeclaringClass() == Timestamp.class ? Timestamp.valueOf(s) : Date.valueOf(s)).getTime();
         return constructor.newInstance(t);
      }
      // Every other type uses its String constructor, so the text 12 in an Integer cell gives new
      // Integer("12").
      return constructor.newInstance(s);
   }

   public Component getTableCellEditorComponent(JTable table, Object value_, boolean isSelected, int row, int column) {
      // Cleared so that a value from a previous edit cannot carry over into this one.
      value = null;
      Component myComp = getComponent();
      if (myComp instanceof JComboBox) {
         if (((JComboBox)myComp).isEditable()) {
            ((JComboBox)myComp).getEditor().setItem(value_);
         } else {
            ((JComboBox)myComp).setSelectedItem(value_);
         }
      }
      ((JComponent)myComp).setBorder(new LineBorder(Color.blue));
      try {
         Class type = table.getColumnClass(column);
         // For the column at context.selectedColumn, the type comes per row from
         // context.columnTypes.
         if (context.selectedColumn == column) {
            type = (Class)context.columnTypes.getAt(row);
         }
         // The actual value's class wins over the declared type, so an Integer in a Number column
         // uses Integer's constructor.
         Class cellClass = (value_ == null ? type : value_.getClass());
         // Untyped columns are edited as plain strings.
         if (type == Object.class) {
            type = String.class;
            cellClass = String.class;
         }
         if (type == Date.class || type == Timestamp.class) {
            constructor = cellClass.getConstructor(longArgTypes);
         } else if (cellClass == Color.class || cellClass == ColorUIResource.class || cellClass == Font.class) {
            constructor = null;
         } else if (value_ == null || !(value_ instanceof Color)) {
            constructor = cellClass.getConstructor(stringArgTypes);
         } else {
            constructor = null;
         }

      } catch (Exception e) {
         SwingHelper.logException(e);
         SwingHelper.logDebug("constructor = type.getConstructor(argTypes):" + e);
         // When no suitable constructor exists, such as a class without a String constructor, no
         // editor component is returned.
         return null;
      }
      return super.getTableCellEditorComponent(table, value_, isSelected, row, column);
   }

   /**
    * This returns the value contained in the editor.
    * @return the mapped 'value' object contained in the editor
    */
   public Object getCellEditorValue() {
      Component myComp = getComponent();
      // The table reads this after editing stops, so the text is converted again here; a failure
      // returns null and sets a red border.
      if (myComp instanceof JTextField) {
         String s = ((JTextField)myComp).getText();
         try {
            value = construct(s);
         } catch (Exception e) {
            ((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
            return null;
         }
      } else if (myComp instanceof JComboBox) {
         // Editable combos yield the typed item and other combos the selected entry; check boxes
         // return the value stored by stopCellEditing.
         if (((JComboBox)myComp).isEditable()) {
            value = ((JComboBox)myComp).getEditor().getItem();
         } else {
            value = ((JComboBox)myComp).getSelectedItem();
         }
      }
      return value;
   }
   
} // end of class GenericCellEditor
