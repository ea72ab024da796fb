/*
 * Read-only view of one result row: its code value, reference text, words, formatted text and two
 * etymology strings.
 */
package unnamed;

public interface ResultCell {
	public Object getValue();

	public String getText();

	public String getWords();

	public String getFormattedText(int formatCode);

	public String getEtymologyFrom();

	public String getEtymologyTo();
}
