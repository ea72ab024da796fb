/*
 * Keeps key/value string pairs in a two-column table and reads and writes them in a
 * properties-like text format encoded as UTF-16. load parses lines into rows through unescape and
 * sorts them by key; store writes comment header lines and one escaped key=value line per row.
 * Lookups go through findIndex, which uses a sorted search only while sortedByKey holds;
 * setProperty appends unsorted rows and clears that flag. The modified flag is set by clear,
 * remove and setProperty and reset after a full load or store.
 */
package app.ui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;

public final class PropertyStore {
	/**
	 * Column 0 holds keys and column 1 holds values.
	 */
	public SqlRowSet table;
	/**
	 * This is true only after sortByKey, and it lets findIndex use the sorted search instead of a
	 * linear scan.
	 */
	private boolean sortedByKey = false;
	/**
	 * When false, values are read and written verbatim, while keys are always escaped.
	 */
	private boolean escapeValues = true;
	/**
	 * When true, getPropertyOr writes a missing key's default back into the table.
	 */
	private boolean storeDefaults = false;
	private boolean modified = false;
	private String fileName;

	public PropertyStore() {
		this(true, false);
	}

	public PropertyStore(boolean escapeValues) {
		this(escapeValues, false);
	}

	public PropertyStore(boolean escapeValues, boolean storeDefaults) {
		this.escapeValues = escapeValues;
		this.storeDefaults = storeDefaults;
		table = new SqlRowSet();
		// Two String columns: KEY at index 0 and VALUE at index 1, which every cell access below
		// uses by index.
		table.addColumnWithPrecision("KEY", "KEY", String.class, new Integer(12), new Integer(5));
		table.addColumnWithPrecision("VALUE", "VALUE", String.class, new Integer(12), new Integer(5));
	}

	/**
	 * Drops all rows and marks the store modified; loadFrom resets the flag after refilling.
	 */
	public final synchronized void clear() {
		table.clearRows();
		modified = true;
	}

	/**
	 * A null stream is reported in the log and an error dialog instead of throwing; the name is
	 * kept only for such messages.
	 */
	public final synchronized void load(String name, InputStream inputStream) throws IOException {
		fileName = name;
		if (inputStream == null) {
			String message;
			SwingHelper.logException(message = SwingHelper.instance.translate("I can not load this property file:") + " "
					+ fileName, (Throwable) null);
			SwingHelper.instance.showErrorDialog("", message);
		} else {
			// The input must be UTF-16 to match what store writes.
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-16"));
			loadFrom(bufferedReader);
		}
	}

	private synchronized void loadFrom(BufferedReader reader)
			throws IOException {
		// All rows are replaced, so a load never merges with existing entries.
		clear();
		String line;
		while ((line = reader.readLine()) != null) {
			char first;
			// Empty lines and lines whose first character is # or ! are skipped as comments;
			// leading spaces are not trimmed, so " #x" is read as a key.
			if (line.length() > 0 && (first = line.charAt(0)) != '#' && first != '!') {
				int separator;
				String rawKey;
				String rawValue;
				// The line splits at the first '='. For example, "a=b=c" gives key "a" and value
				// "b=c", and a line with no '=' becomes a key with an empty value.
				if ((separator = line.indexOf("=")) != -1) {
					rawKey = line.substring(0, separator);
					rawValue = line.substring(separator + 1, line.length());
				} else {
					rawKey = line;
					rawValue = "";
				}

				String key = unescape(rawKey);
				String value = escapeValues ? unescape(rawValue) : rawValue;
				ObjectStack row;
				(row = new ObjectStack(2)).push(key);
				row.push(value);
				this.table.addRow(row);
			}
		}

		// Sorting once after the load makes findIndex's sorted search valid until setProperty
		// appends a new key.
		this.sortByKey();
		// The flag is reset after clear set it, because the freshly loaded table matches its
		// source.
		this.modified = false;
	}

	private static String unescape(String string) {
		int length = string.length();
		StringBuilder builder = new StringBuilder(length);
		int pos = 0;

		while (pos < length) {
			char current;
			if ((current = string.charAt(pos++)) == '\\') {
				char escaped;
				if ((escaped = string.charAt(pos++)) == 'u') {
					int code = 0;

					for (int digit = 0; digit < 4; ++digit) {
						char hex;
						switch (hex = string.charAt(pos++)) {
							case '0':
							case '1':
							case '2':
							case '3':
							case '4':
							case '5':
							case '6':
							case '7':
							case '8':
							case '9':
								code = (code << 4) + hex - 48;
								break;
							case 'A':
							case 'B':
							case 'C':
							case 'D':
							case 'E':
							case 'F':
								// 'A' to 'F' map to 10 to 15; for example, 'C' gives 10 + 67 - 65
								// = 12.
								code = (code << 4) + 10 + hex - 65;
								break;
							case 'a':
							case 'b':
							case 'c':
							case 'd':
							case 'e':
							case 'f':
								code = (code << 4) + 10 + hex - 97;
								break;
							default:
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}
					}

					builder.append((char) code);
					continue;
				}

				if (escaped == 't') {
					escaped = '\t';
				}

				if (escaped == 'r') {
					escaped = '\r';
				}

				if (escaped == 'n') {
					escaped = '\n';
				}

				if (escaped == 'f') {
					escaped = '\f';
				}

				builder.append(escaped);
			} else {
				builder.append(current);
			}
		}

		return builder.toString();
	}

	/**
	 * Reads the whole string as hexadecimal; for example, "1F" gives 1*16 + 15 = 31. An empty
	 * string gives 0, a non-hex char throws IllegalArgumentException, and digits beyond the eighth
	 * shift the high ones out of the int.
	 */
	public static int parseHex(String str) {
		int result = 0;
		int pos = 0;

		for (int i = 0; i < str.length(); ++i) {
			char hex;
			switch (hex = str.charAt(pos++)) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					result = (result << 4) + hex - 48;
					break;
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
					result = (result << 4) + 10 + hex - 65;
					break;
				case 'a':
				case 'b':
				case 'c':
				case 'd':
				case 'e':
				case 'f':
					result = (result << 4) + 10 + hex - 97;
					break;
				default:
					throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
			}
		}

		return result;
	}

	// Escapes control and non-ASCII characters as well as the given special characters.
	private static String escape(String str, String specialChars) {
		int length = str.length();
		StringBuilder builder = new StringBuilder(length);

		for (int i = 0; i < length; ++i) {
			char current;
			switch (current = str.charAt(i)) {
				case '\t':
					builder.append('\\');
					builder.append('t');
					break;
				case '\n':
					builder.append('\\');
					builder.append('n');
					break;
				case '\f':
					builder.append('\\');
					builder.append('f');
					break;
				case '\r':
					builder.append('\\');
					builder.append('r');
					break;
				// Spaces are written literally, including leading ones, and loadFrom keeps them,
				// so they round-trip.
				case ' ':
					builder.append(' ');
					break;
				case '\\':
					builder.append('\\');
					builder.append('\\');
					break;
				default:
					if (current >= 32 && current <= 126 && specialChars.indexOf(current) == -1) {
						builder.append(current);
					} else {
						builder.append('\\');
						builder.append('u');
						// Each call takes one 4-bit nibble, from high to low.
						builder.append(toHexChar(current >> 12 & 15));
						builder.append(toHexChar(current >> 8 & 15));
						builder.append(toHexChar(current >> 4 & 15));
						builder.append(toHexChar(current & 15));
					}
			}
		}

		return builder.toString();
	}

	private static char toHexChar(int nibble) {
		return hexDigit[nibble & 15];
	}

	private static char[] hexDigit = new char[] { '0', '1', '2', '3', '4',
			'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private static void writeLine(BufferedWriter writer, String str)
			throws IOException {
		writer.write(str);
		writer.newLine();
	}

	/**
	 * A null stream is reported as in load. Otherwise the writer is closed here, which also closes
	 * the caller's stream.
	 */
	public final synchronized void store(OutputStream stream, String str) throws IOException {
		if (stream == null) {
			String message;
			SwingHelper.logException(message = SwingHelper.instance.translate("I can not save this property file:") + " "
					+ fileName, (Throwable) null);
			SwingHelper.instance.showErrorDialog("", message);
		} else {
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, "UTF-16"));
			storeTo(writer, str);
			writer.close();
		}
	}

	private synchronized void storeTo(BufferedWriter writer, String str)
			throws IOException {
		if (str != null) {
			// The optional header text becomes the first comment line.
			writeLine(writer, "#" + str);
		}

		// A timestamp comment line follows; loadFrom skips both lines.
		writeLine(writer, "#" + (new Date()).toString());

		for (int row = 0; row < table.getRowCount2(); ++row) {
			String key = table.getStringCell(row, 0);
			String value = table.getStringCell(row, 1);
			// escapeValues must be the same when storing and loading, or backslashes in values are
			// doubled or lost on reload.
			if (escapeValues) {
				value = escape(value, "");
			}

			// '=' is escaped in keys so loadFrom's first-'=' split finds the separator; values may
			// keep a raw '=', because everything after the separator is the value.
			key = escape(key, "=");
			// A leading # or ! would make loadFrom treat the line as a comment, so a backslash is
			// added, which unescape drops again.
			if (key.startsWith("#") || key.startsWith("!")) {
				key = "\\" + key;
			}
			writeLine(writer, key + "=" + value);
		}

		writer.flush();
		modified = false;
	}

	/**
	 * This must run before findIndex can use the sorted search; the next new key added by
	 * setProperty turns it off again.
	 */
	public final void sortByKey() {
		table.sortByColumn(0);
		sortedByKey = true;
	}

	/**
	 * Returns the row of key or -1. A sorted, non-empty table is searched through
	 * SwingHelper.findRow; otherwise rows are scanned in order with equals.
	 */
	private int findIndex(String key) {
		int index;
		if (sortedByKey && table.getRowCount2() != 0) {
			index = SwingHelper.findRow(table, 0, key);
		} else {
			for (index = 0; index < table.getRowCount2(); ++index) {
				String rowKey;
				if ((rowKey = table.getStringCell(index, 0)).equals(key)) {
					return index;
				}
			}

			index = -1;
		}

		return index;
	}

	public final void remove(String str) {
		int index;
		if ((index = findIndex(str)) != -1) {
			table.removeRow(index);
			modified = true;
		}
	}

	public final String getProperty(String str) {
		return getPropertyOr(str, (String) null);
	}

	/**
	 * Returns the stored value or the default. With storeDefaults on, a non-null default for a
	 * missing key is added through setProperty, which marks the store modified and unsorted.
	 */
	public final String getPropertyOr(String input, String defaultValue) {
		String returnValue = null;
		int index;
		if ((index = findIndex(input)) != -1) {
			returnValue = table.getStringCell(index, 1);
		} else {
			if (storeDefaults && defaultValue != null) {
				setProperty(input, defaultValue);
			}

			returnValue = defaultValue;
		}

		return returnValue;
	}

	/**
	 * An existing key has its value updated in place. A new key gets an empty row at the end,
	 * filled with the key, and sortedByKey is cleared because that row may be out of order.
	 */
	public final void setProperty(String key, String value) {
		int index;
		if ((index = findIndex(key)) == -1) {
			table.addEmptyRow();
			sortedByKey = false;
			index = table.getRowCount2() - 1;
			table.setCellValue(key, index, 0);
		}

		table.setCellValue(value, index, 1);
		modified = true;
	}

	public final boolean isModified() {
		return modified;
	}

	public final void setModified(boolean value) {
		modified = value;
	}
}
