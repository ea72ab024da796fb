package unnamed;

/**
 * classe représentant un élément à nommer.
 */
public class NamedItem {

   private String text;

   // Constructeur.
   public NamedItem(String label) {
      super();
      text = label;
   }

   // Retourne le libellé.
   @Override
   public String toString() {
      // Returns the label unchanged, since Swing renderers display items through toString.
      return text;
   }
}
