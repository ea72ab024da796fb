/*
 * Holds one int that setValue replaces and toString prints in decimal.
 */
package unnamed;

public final class IntHolder {

	private int value;

	public final void setValue(final int i) {
		value = i;
	}

	public final String toString() {
		return "" + value;
	}

}
