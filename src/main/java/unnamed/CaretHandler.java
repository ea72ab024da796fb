/*
 * Resets the public pending flag to false on any caret update that carries an event.
 */
package unnamed;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public final class CaretHandler implements CaretListener {

	public boolean pending = false;




	public CaretHandler(SearchPanel owner) { }


	public final void caretUpdate(CaretEvent evt) {
		if (evt != null && pending) pending = false;
	}


}
