/*
 * JList subclass that only passes its list model to the JList constructor.
 */
package app.ui;

import javax.swing.JList;
import javax.swing.ListModel;

public class ModelList extends JList
{
   public ModelList(ListModel dataModel)
   {
      super(dataModel);
   }
}
