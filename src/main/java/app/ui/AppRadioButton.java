/*
 * A final JRadioButton subclass whose three constructors pass their arguments straight to the
 * matching JRadioButton constructors.
 */
package app.ui;

import javax.swing.JRadioButton;

public final class AppRadioButton 
                                           extends JRadioButton {

	public AppRadioButton() {
	    super();
	}

	public AppRadioButton(String text) {
	    super(text);
	}

	public AppRadioButton(String text, boolean selected) {
	    super(text, selected);
	}


}
