/*
 * Holds one dictionary record and fills a missing code or wordScript lazily from the record with
 * the same id in the dictionary that BibleSession.instance registers under dictType.
 */
package unnamed;

/**
 * An entry for a dictionary list.
 **/
public final class DictionaryEntry implements Cloneable {
	/**
	 * The entry's record id in its dictionary, or -1 if not set.
	 **/
	public int id = -1;

	public Object code;
	public String wordScript;

	/**
	 * Compared by reference in sameKey, so equal but distinct payload objects make different keys.
	 */
	Object payload;

	String dictType;

	@Override
	public final Object clone() {
		try {
			return super.clone();
		}
		catch (CloneNotSupportedException ex) {
			throw new InternalError();  // cloneable
		}
	}

	/**
	 * Returns true if both entries have the same id, dictionary type and payload.
	 **/
	public final boolean sameKey(DictionaryEntry heading) {
		if (this.id != heading.id) {
			return false;
		}

		if (this.dictType == null) {
			if (heading.dictType != null) {
				return false;
			}
		}
		else if (!this.dictType.equals(heading.dictType)) {
			return false;
		}

		if (this.payload != heading.payload) {
			return false;
		}

		return true;
	}

	public final String displayText() {
		// loadFromDictionary fills only fields that are still null, so the second call leaves
		// values already filled alone.
		if (this.wordScript == null) {
			this.loadFromDictionary();
		}
		if (this.code == null) {
			this.loadFromDictionary();
		}
		DatabaseInfo dict = BibleSession.instance.getDictionary(this.dictType);
		// When a dictionary matches dictType, its path for this id is returned; the stored
		// wordScript is returned only when none matches.
		if (dict != null) {
			return dict.getPathAt(this.id);
		}

		return this.wordScript;
	}

	private void loadFromDictionary() {
		DatabaseInfo dict = BibleSession.instance.getDictionary(this.dictType);
		if (dict != null) {
			DictionaryEntry heading = dict.getItem(this.id);
			if (this.code == null) {
				this.code = heading.code;
			}
			if (this.wordScript == null) {
				this.wordScript = heading.wordScript;
			}
		}
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder()
				.append("id ").append(id)
				.append("  code:").append(code)
				.append("  wordscript:").append(wordScript)
				.append("  name:").append((String) null)
				.append("  dictType:").append(dictType);

		return sb.toString();
	}

} // end of class DictionaryEntry
