/*
 * Holds one search's settings as string codes: ParametersDialog writes the package-private fields
 * directly and the is-methods test them. clone gives a shallow copy, which is enough because every
 * field is an immutable String.
 */
package unnamed;

public final class SearchOptions
	implements Cloneable
{
	/**
	 * Package-private so same-package classes such as ParametersDialog can set them without
	 * accessors.
	 */
	String wordMode;
	String accentMode;
	String location;
	String scope;
	String hebrewTransliterationType;
	String greekTransliterationType;
	String bibleType;
	String dictType;
	String searchKeys;
	
	public SearchOptions() 
	{
		// The three fields not passed here start as null, not empty.
		this("WORDSTART","WITHACCENTS","WHERETEXT","ENTIRE","","");
	}
	
	private SearchOptions(String wordMode,String accentMode,String location,String scope,String hebrewTransliterationType,String greekTransliterationType) 
	{
		this.wordMode=wordMode;
		this.accentMode=accentMode;
		this.location=location;
		this.scope=scope;
		this.hebrewTransliterationType=hebrewTransliterationType;
		this.greekTransliterationType=greekTransliterationType;
	}
	
	/**
	 * Because the class implements Cloneable, Object.clone copies every field and does not throw,
	 * though the declared exception still forces callers to catch it.
	 */
	protected final Object clone()
		throws java.lang.CloneNotSupportedException
	{
		return super.clone();
	}
	
	public final boolean isWordExact() 
	{
		if (wordMode=="WORDEXACT") 
			return true;
		else
			return false;
	}

	public final boolean isWordStart() 
	{
		if (wordMode=="WORDSTART") 
			return true;
		else
			return false;
	}

	public final boolean isWordPortion() 
	{
		if (wordMode=="WORDPORTION") 
			return true;
		else
			return false;
	}

	/**
	 * Only WITHOUTACCENTS gives true; WITHACCENTS, an empty code and null all give false.
	 */
	public final boolean isWithoutAccents() 
	{
		if (accentMode=="WITHOUTACCENTS") 
			return true;
		else
			return false;
	}

	public final boolean isWhereText() 
	{
		if (location=="WHERETEXT") 
			return true;
		else
			return false;
	}

	public final boolean isWhereCode() 
	{
		if (location=="WHERECODE") 
			return true;
		else
			return false;
	}

	public final boolean isWhereTransliteration() 
	{
		if (location=="WHERETRANSLITERATION") 
			return true;
		else
			return false;
	}
		
}
