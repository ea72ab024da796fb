package unnamed;

/**
 * Utility tuple to correlate number, name, and sub-number.
 */
public final class NumberedName {

    /** number of the associated word or phrase */
    int number = -1;

    /** name of the associated word or phrase */
    String name = null;

    /** sub-number of the associated word or phrase */
    int subNumber = -1;

    /**
     * Equal only when number, subNumber and name all match; two null names count as a match.
     */
    @Override
    public final boolean equals(Object b) {
	if (b == null) return false;
	if (b instanceof NumberedName) {
	    if (this.number != ((NumberedName)b).number) return false;
	    if (this.subNumber != ((NumberedName)b).subNumber) return false;
	    if (this.name == null) {
		if (((NumberedName)b).name == null) return true;
	    }
	    else {
		if (this.name.equals(((NumberedName)b).name)) return true;
	    }
	}
	return false;
    }

    /**
     * Consistent with equals: built from number, subNumber and name.
     */
    @Override
    public final int hashCode() {
	int h = 31 * number + subNumber;
	return 31 * h + (name == null ? 0 : name.hashCode());
    }

    /**
     * e.g. name "grace", number 5 gives "grace(5)"; a null name prints "null(5)".
     */
    @Override
    public final String toString() {
	return name + "(" + this.number + ")";
    }
}
