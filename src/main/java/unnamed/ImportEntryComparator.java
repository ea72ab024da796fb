/*
 * Orders ImportEntry objects by passing their sortKey strings to the inherited WordComparator
 * comparison, configured by locale, collator and lower-case-first settings.
 */
package unnamed;

/**
 * Compares import entries by their sort key
 */
public final class ImportEntryComparator extends WordComparator
{
	// ---------------------------------------------------------------------------------------------------------

	public ImportEntryComparator(String locale, String collator, String lowerCaseFirst)
	{
		super(locale, collator, lowerCaseFirst);
	}


	// ---------------------------------------------------------------------------------------------------------

	@Override
	public final int compare(Object first, Object second)
	{
		String f = ((ImportEntry)first).sortKey;

		// A null key compares as an empty string instead of failing. A non-ImportEntry argument
		// throws ClassCastException at the cast.
		if (f == null)
		    f = "";

		String s = ((ImportEntry)second).sortKey;

		if (s == null)
		    s = "";

		return super.compare(f, s);
	}


}
