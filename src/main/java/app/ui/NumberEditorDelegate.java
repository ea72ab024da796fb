package app.ui;

import javax.swing.DefaultCellEditor;

final class NumberEditorDelegate extends DefaultCellEditor.EditorDelegate {

   private NumberCellEditor myEditor;

   NumberEditorDelegate(NumberCellEditor editor, DefaultCellEditor context) {
      context.super();
      myEditor = editor;
   }
   
   public final void setValue(Object value) {
      TextInput textField = (TextInput)myEditor.getComponent();
      // Null shows as empty text. Other values use the editor's format, e.g. 1234.5 shows as
      // "1,234.5" in a US locale.
      textField.setText((value != null) ? myEditor.numberFormat.format(value) : "");
   }

   public final Object getCellEditorValue() {
      TextInput textField = (TextInput)myEditor.getComponent();
      return textField.getText(); 
   }
} // End of class NumberEditorDelegate
