/*
 * Component listener that ignores its ComponentHost argument and does nothing when the component
 * is hidden.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * classe pour le masquage du composant.
 */
public final class ComponentHideAdapter extends ComponentAdapter {

   public ComponentHideAdapter(ComponentHost htmlEditor) {
   }

   @Override
   public final void componentHidden(ComponentEvent event) {
   }

}
