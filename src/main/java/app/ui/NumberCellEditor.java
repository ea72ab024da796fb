/*
 * Edits numeric cells as right-aligned text formatted in the default locale. The custom delegate
 * fills the field with numberFormat output and returns the raw text. parseNumber normalizes the
 * decimal separator, parses with numberFormat, and passes the result's string to the constructor
 * chosen by the inherited getTableCellEditorComponent. Both stopCellEditing and getCellEditorValue
 * parse, and they mark bad input with a red border.
 */
package app.ui;

import java.awt.Color;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public final class NumberCellEditor extends GenericCellEditor {

   NumberFormat numberFormat;

   public NumberCellEditor(ResultGrid context) {
      super(context);
      formatCode = "N";
      ((JTextField)getComponent()).setHorizontalAlignment(JTextField.RIGHT);
      // The default locale decides the separators and grouping; allowing 20 fraction digits stops
      // shown values being rounded to the usual three.
      numberFormat = NumberFormat.getInstance(); // default locale
      numberFormat.setMaximumFractionDigits(20);
      // Replaces the inherited delegate, so the field shows formatted numbers and the delegate
      // returns the plain text.
      delegate = new NumberEditorDelegate(this, this);
      setClickCountToStart(context.clickCountToStart);
   }


   public final String toString() {
      return "MyNumberEditor";
   }


   private Object parseNumber(String  s) throws IllegalAccessException, InstantiationException, InvocationTargetException, ParseException {

      // If the input's last separator disagrees with the decimal separator of the
      // localized pattern, that last separator is swapped before parsing.
      if (s != null && numberFormat instanceof DecimalFormat) {

         int dotIndex = s.lastIndexOf(".");
         int commaIndex = s.lastIndexOf(",");
         if (dotIndex != -1 || commaIndex != -1) {
            // True when the input's last separator is a comma, as in 3,5.
            boolean input_hasSimpleDecimals = (commaIndex > dotIndex);
            String pattern = ((DecimalFormat)numberFormat).toLocalizedPattern();
            dotIndex = pattern.lastIndexOf(".");
            commaIndex = pattern.lastIndexOf(",");
            if (dotIndex != -1 || commaIndex != -1) {
               boolean format_hasSimpleDecimals = (commaIndex > dotIndex);

               // For example, with the pattern #.##0,### and the input 3.5, the last dot becomes a
               // comma, giving 3,5.
               if (format_hasSimpleDecimals && !input_hasSimpleDecimals) {
                  // replace the last '.' by ','
                  dotIndex = s.lastIndexOf(".");
                  s = s.substring(0, dotIndex) + "," + s.substring(dotIndex + 1);
               }

               else if (!format_hasSimpleDecimals && input_hasSimpleDecimals) {
                  // replace the last ',' by '.'
                  commaIndex = s.lastIndexOf(",");
                  // With the pattern #,##0.### and the input 3,5, this gives 3.5.
                  s = s.substring(0, commaIndex) + "." + s.substring(commaIndex + 1);
               }
            }
         }

      }
      // parse returns a Long or a Double, so 3.5 becomes the string 3.5 and a whole 12 becomes 12.
      // Text without a leading number throws ParseException.
      String str = numberFormat.parse(s).toString();
      return constructor.newInstance(str);
   }


   public final boolean stopCellEditing() {
      TextInput textField = (TextInput)getComponent();
      String s = textField.getText();
      // Empty text bypasses parsing; only String-typed cells store the empty string.
      if ("".equals(s)) {
         if (constructor.getDeclaringClass() == String.class) {
            value = s;
         }
         // Calls the delegate directly, skipping GenericCellEditor.stopCellEditing and its
         // String-constructor conversion.
         return delegate.stopCellEditing();
      }
      try {
         value = parseNumber(s);
      } catch (Exception eee) {
         ((JComponent)getComponent()).setBorder(new LineBorder(Color.red));
         return false;
      }

      return delegate.stopCellEditing();
   }

   public final Object getCellEditorValue() {
      TextInput textField = (TextInput)getComponent();
      String s = textField.getText();
      if ("".equals(s)) {
         // Returns what stopCellEditing stored: the empty string for String cells, or the null set
         // at edit start.
         return value;
      }
      try {
         value = parseNumber(s);
      } catch (Exception eee) {
         ((JComponent)getComponent()).setBorder(new LineBorder(java.awt.Color.red));
         return null;
      }
      return value;
   }

static final class NumberEditorDelegate extends DefaultCellEditor.EditorDelegate {

   private NumberCellEditor myEditor;

   NumberEditorDelegate(NumberCellEditor editor, DefaultCellEditor context) {
      // This qualified superclass constructor call binds the inner EditorDelegate to the given
      // DefaultCellEditor.
      context.super();
      myEditor = editor;
   }
   
   public final void setValue(Object value) {
      TextInput textField = (TextInput)myEditor.getComponent();
      // Shows the value through numberFormat, so 1234.5 appears with the locale's grouping and
      // decimal separator.
      textField.setText((value != null) ? myEditor.numberFormat.format(value) : "");
   }

   public final Object getCellEditorValue() {
      TextInput textField = (TextInput)myEditor.getComponent();
      return textField.getText(); 
   }
} // End of class NumberEditorDelegate
}
