/*
 * Styled document that turns each single typed character into Hebrew or Greek script as it is
 * inserted, depending on language. insertString builds the matching mapping table on first use and
 * keeps it for later inserts. It passes the character through that table and inserts the result
 * with no attributes. Strings longer than one character, such as pasted text, and any language
 * other than GREEK or HEBREW go in unchanged.
 */
package unnamed;

import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import app.ui.BatchStyledDocument;

public final class TransliteratingDocumentFilter
	extends BatchStyledDocument
{
	/**
	 * Public and read on every insert, so changing it switches script from the next keystroke; the
	 * default empty value disables transliteration.
	 */
	public String language="";
	/**
	 * Each table stays null until its language is first used, then is built once and reused for
	 * this document.
	 */
	private HebrewTransliterator hebrewMapper=null;
	private HebrewTransliterator greekMapper=null;
			
	public final void insertString(int offset, String string, AttributeSet attr) 
		throws BadLocationException 
	{
		//transliterate
		if (string!=null && string.length()==1)
		{
			// Only single characters are mapped, so each keystroke is converted alone; null and
			// multi-character inserts skip both tables.
			if ("GREEK".equals(language))
			{
				if (greekMapper==null)
				{
					greekMapper=new HebrewTransliterator();
					// Starts from the shared Greek letter table, then appends accented Latin
					// vowels, bracket marks and dropped letters.
					greekMapper.postRules.loadGreekLetters(false);
					//replace transliterated accents
					greekMapper.postRules.addMapping("\u00e1","\u03b1");
					greekMapper.postRules.addMapping("\u00e9","\u03b7");
					greekMapper.postRules.addMapping("\u00ed","\u03b9");
					greekMapper.postRules.addMapping("\u00f3","\u03c9");			
					greekMapper.postRules.addMapping("\u00f6","\u03bf"); 
					greekMapper.postRules.addMapping("\u0151","\u03bf"); 
					greekMapper.postRules.addMapping("\u00fa","\u03c5");
					greekMapper.postRules.addMapping("\u00fc","\u03c5");
					greekMapper.postRules.addMapping("\u0171","\u03c5");
					// Capitals mirror the lowercase lines above; e.g. Á gives capital alpha just
					// as á gives alpha.
					greekMapper.postRules.addMapping("\u00c1","\u0391");
					greekMapper.postRules.addMapping("\u00c9","\u0397");
					greekMapper.postRules.addMapping("\u00cd","\u0399");
					greekMapper.postRules.addMapping("\u00d3","\u03a9");			
					greekMapper.postRules.addMapping("\u00d6","\u039f"); 
					greekMapper.postRules.addMapping("\u0150","\u039f"); 
					greekMapper.postRules.addMapping("\u00da","\u03a5");
					greekMapper.postRules.addMapping("\u00dc","\u03a5");
					greekMapper.postRules.addMapping("\u0170","\u03a5");
					// Parentheses become curly single quotation marks, and square brackets become
					// the combining rough and smooth breathing marks, which attach to the
					// character before them.
					greekMapper.postRules.addMapping("(","\u2018");
					greekMapper.postRules.addMapping(")","\u2019");
					greekMapper.postRules.addMapping("[","\u0314");
					greekMapper.postRules.addMapping("]","\u0313");
					//nil
					greekMapper.postRules.addMapping("J","");
					greekMapper.postRules.addMapping("v","");
					greekMapper.postRules.addMapping("V","");
				}
				string=greekMapper.postRules.applyMappings(string);
			}
			else if ("HEBREW".equals(language))
			{
				if (hebrewMapper==null)
				{
					hebrewMapper=new HebrewTransliterator();
					// A new Vector discards any mappings the new object started with, so only the
					// pairs added below apply in Hebrew mode.
					hebrewMapper.postRules.mappings=new Vector();
					
//consonants
				hebrewMapper.postRules.addMapping("'","\u05d0");
				hebrewMapper.postRules.addMapping("b","\u05d1");
				// Capitals with no separate Hebrew letter map to the empty string; e.g. typing B
				// inserts nothing, while b inserts bet.
				hebrewMapper.postRules.addMapping("B","");
				hebrewMapper.postRules.addMapping("g","\u05d2");
				hebrewMapper.postRules.addMapping("G","");
				hebrewMapper.postRules.addMapping("d","\u05d3");
				hebrewMapper.postRules.addMapping("D","");
				hebrewMapper.postRules.addMapping("h","\u05d4");
				hebrewMapper.postRules.addMapping("v","\u05d5");
				hebrewMapper.postRules.addMapping("V","");
				hebrewMapper.postRules.addMapping("w","\u05d5");
				hebrewMapper.postRules.addMapping("W","");
				hebrewMapper.postRules.addMapping("z","\u05d6");
				hebrewMapper.postRules.addMapping("Z","");
				hebrewMapper.postRules.addMapping("H","\u05d7");
				hebrewMapper.postRules.addMapping("T","\u05d8");
				hebrewMapper.postRules.addMapping("y","\u05d9");
				// Where Hebrew has a final form, the capital gives it: K final kaf, M final mem, N
				// final nun, P or F final pe, C final tsadi; the lowercase key gives the ordinary
				// form.
				hebrewMapper.postRules.addMapping("K","\u05da");
				hebrewMapper.postRules.addMapping("k","\u05db");
				hebrewMapper.postRules.addMapping("l","\u05dc");
				hebrewMapper.postRules.addMapping("L","");
				hebrewMapper.postRules.addMapping("M","\u05dd");
				hebrewMapper.postRules.addMapping("m","\u05de");
				hebrewMapper.postRules.addMapping("N","\u05df");
				hebrewMapper.postRules.addMapping("n","\u05e0");
				hebrewMapper.postRules.addMapping("S","\u05e1");
				// Three keys all give ayin.
				hebrewMapper.postRules.addMapping("`","\u05e2"); 
				hebrewMapper.postRules.addMapping("~","\u05e2"); 
				hebrewMapper.postRules.addMapping("Y","\u05e2");
				hebrewMapper.postRules.addMapping("P","\u05e3");
				hebrewMapper.postRules.addMapping("p","\u05e4");
				hebrewMapper.postRules.addMapping("F","\u05e3");
				hebrewMapper.postRules.addMapping("f","\u05e4");
				hebrewMapper.postRules.addMapping("C","\u05e5");
				hebrewMapper.postRules.addMapping("c","\u05e6");
				hebrewMapper.postRules.addMapping("q","\u05e7");
				hebrewMapper.postRules.addMapping("Q","");
				hebrewMapper.postRules.addMapping("r","\u05e8");
				hebrewMapper.postRules.addMapping("R","");
				//shin or sin
				hebrewMapper.postRules.addMapping("s","\u05e9");
				hebrewMapper.postRules.addMapping("t","\u05ea");

//vowels
				//open	
				hebrewMapper.postRules.addMapping("a","\u05b7");
				// Accented and capital vowel keys give the longer point: a gives patah, while á, Á
				// or A give qamats.
				hebrewMapper.postRules.addMapping("\u00e1","\u05b8");
				hebrewMapper.postRules.addMapping("\u00c1","\u05b8");
				hebrewMapper.postRules.addMapping("A","\u05b8");
				hebrewMapper.postRules.addMapping("e","\u05b6");
				hebrewMapper.postRules.addMapping("\u00e9","\u05b5");
				hebrewMapper.postRules.addMapping("\u00c9","\u05b5");
				hebrewMapper.postRules.addMapping("E","\u05b5");
				hebrewMapper.postRules.addMapping("i","\u05b4"); 
				hebrewMapper.postRules.addMapping("I","\u05b4"); 
				// Some keys give two characters: í yields hiriq followed by yod, and ó, Ó or O
				// yield vav followed by holam.
				hebrewMapper.postRules.addMapping("\u00ed","\u05b4\u05d9");
				hebrewMapper.postRules.addMapping("\u00cd","\u05b4\u05d9");
				hebrewMapper.postRules.addMapping("o","\u05b9");
				hebrewMapper.postRules.addMapping("\u00f3","\u05d5\u05b9"); 
				hebrewMapper.postRules.addMapping("\u00d3","\u05d5\u05b9"); 
				hebrewMapper.postRules.addMapping("O","\u05d5\u05b9"); 
				//Hungarian shorts 
				hebrewMapper.postRules.addMapping("\u00f6","\u05b0");
				hebrewMapper.postRules.addMapping("\u00d6","\u05b0");
				hebrewMapper.postRules.addMapping("\u0151","\u05b0");
				hebrewMapper.postRules.addMapping("\u0150","\u05b0");
				//close 
				hebrewMapper.postRules.addMapping("u","\u05bb");
				// ú, Ú and U give vav followed by dagesh, the shuruk spelling, while plain u gives
				// qubuts.
				hebrewMapper.postRules.addMapping("\u00fa","\u05d5\u05bc");
				hebrewMapper.postRules.addMapping("\u00da","\u05d5\u05bc"); 
				hebrewMapper.postRules.addMapping("U","\u05d5\u05bc"); 
				//dagesh
				hebrewMapper.postRules.addMapping(".","\u05bc");
				//vowel quiescent
				hebrewMapper.postRules.addMapping("j","");
				hebrewMapper.postRules.addMapping("J","");
				hebrewMapper.postRules.addMapping("\u00fc","");
				hebrewMapper.postRules.addMapping("\u00dc","");
				hebrewMapper.postRules.addMapping("\u0171","");
				hebrewMapper.postRules.addMapping("\u0170","");
				hebrewMapper.postRules.addMapping("x","");
				hebrewMapper.postRules.addMapping("X","");
				}

				string=hebrewMapper.postRules.applyMappings(string);
			}
		}

		// null replaces attr, so caller-supplied attributes are dropped; a key mapped to the empty
		// string inserts an empty string.
		super.insertString(offset, string, null);
	}
}
