package app.ui;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Splits on the whole delimiter string as one separator, not on any of its characters. Empty
 * pieces between adjacent separators are returned, and a trailing separator adds no final empty
 * token.
 */
public final class TokenEnumerator implements Enumeration {

	/**
	 * Only mode 2 is ever used, so the tokenizer branches below never run.
	 */
	private int mode = 2;
	private String delimiters = " \t\n\r\f";//whitespace
	private String remaining = "";

	private StringTokenizer tokenizer = null;
	
	public TokenEnumerator(String str, String delimiters, int mode) {
		//manual splitting (mode 2) is always used; the mode argument is ignored
		this.mode = 2;
		// In mode 2 this is matched as one literal substring by indexOf.
		this.delimiters = delimiters;
		switch (this.mode) {
			case 0:
				this.tokenizer = new StringTokenizer(str, delimiters, false); break;
			case 1:
				this.tokenizer = new StringTokenizer(str, delimiters, true); break;
			default: 
				this.remaining = str; break;
		}//switch
	}//TokenEnumerator

	public final boolean hasMoreElements(){
		
		switch (this.mode) {
			case 2:

				//find the next occurrence of the delimiter string
				int ix = remaining.indexOf(delimiters, 0);
					
				if (ix != -1) {
					return true;
				}//if
				else if (remaining.length() > 0) {
					return true;
				}//else
				
				return false;
				
			default:
				return tokenizer.hasMoreElements();
		}//switch

	}//hasMoreElements

	public final Object nextElement() {
		
		switch (this.mode) {
			case 2:

				//find the next occurrence of the delimiter string
				int ix = remaining.indexOf(delimiters, 0);
					
				if (ix != -1) {
					String str = remaining.substring(0, ix);
					// Drops the whole delimiter at the match. With "," the input "a,,b" gives "a", "",
					// "b".
					remaining = remaining.substring(ix + delimiters.length());
					return str;
				}//if
				else if (remaining.length() > 0) {
					String str = remaining;
					remaining = "";
					return str;
				}//else
				
				// Follows the Enumeration contract when the input is used up; empty input throws
				// on the first call.
				throw new NoSuchElementException();

			default:
				return tokenizer.nextElement();
		}//switch
		
	}//nextElement
	
	public final boolean hasMoreTokens(){
		
		switch (this.mode) {
			case 2:

				//find the next occurrence of the delimiter string
				int ix = remaining.indexOf(delimiters, 0);
					
				if (ix != -1) {
					return true;
				}//if
				else if (remaining.length() > 0) {
					return true;
				}//else
				
				return false;
				
			default:
				return tokenizer.hasMoreElements();
		}//switch

	}//hasMoreTokens
	
	public final String nextToken() {
		
		switch (this.mode) {
			case 2:

				//find the next occurrence of the delimiter string
				int ix = remaining.indexOf(delimiters, 0);
					
				if (ix != -1) {
					String str = remaining.substring(0, ix);
					remaining = remaining.substring(ix + delimiters.length());
					return str;
				}//if
				else if (remaining.length() > 0) {
					String str = remaining;
					remaining = "";
					return str;
				}//else
				
				throw new NoSuchElementException();

			default:
				return tokenizer.nextToken();
		}//switch
		
	}//nextToken
	
}//class

// eof //
