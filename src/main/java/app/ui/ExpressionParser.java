/*
 * Turns an expression string into a list of Module tokens and then collapses that list in place
 * until a single value token is left. tokenize must run before evaluate. It normalizes the text,
 * records the row, clears the token list and appends tokens, and it replaces every column name
 * known to dataSource with that row's value. evaluate walks the shared token list: reduce strips
 * parentheses and collapses function calls, and applyOperator combines operands in the order
 * comparePrecedence allows. Passes repeat until one pass removes no tokens. Aggregate functions
 * create child parsers through the private copy constructor and run tokenize and evaluate on each
 * row. operatorHandler is asked before the built-in operators, and functionHandler is asked only
 * after the built-in functions decline.
 */
package app.ui;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * <p>Tokenizes and evaluates expressions made of literals, operators,
 * parentheses, functions and column names. Column names are looked up in a
 * <code>DataStore</code> for the current row.
 * </p><p>
 * Functions and operators that are not built in can be evaluated by a
 * <code>FunctionHandler</code> and an <code>OperatorHandler</code>. After all
 * reductions a single token must remain; its value is returned by
 * <code>evaluate()</code>.
 * </p>
 */
public final class ExpressionParser
{
	/**
	 * Working list shared by tokenize, evaluate, reduce and applyOperator. evaluate consumes it in
	 * place, so after a successful call it holds only the result token and must be refilled by
	 * tokenize before evaluating again.
	 */
	public ObjectStack tokens = new ObjectStack(); // Token list of the current expression
	/**
	 * Set by tokenize and read only to build error messages, so a message always shows the
	 * normalized text, not the text that was entered.
	 */
	private String expression = null; // Normalized expression being evaluated
	public DataStore dataSource = null; // Data values indexed by column name
	/**
	 * Row passed to dataSource.getValueAt for every column name; tokenize sets it before scanning,
	 * and child parsers inherit it through the copy constructor.
	 */
	private int rowIndex = -1; // Current row index for the data source
	/**
	 * Also used by the word-boundary test after TRUE, FALSE and NULL, so adding a character here
	 * changes where those literals are allowed to end.
	 */
	public String extraIdentifierChars = ""; // Additional allowed characters for identifiers

	public FunctionHandler functionHandler = null; // User code that evaluates functions
	public OperatorHandler operatorHandler = null; // User code that evaluates operators
	/**
	 * Decides two things: which characters tokenize turns into single-character operators, and
	 * whether applyOperator uses its arithmetic and logical branch or its comparison branch.
	 * Removing a character from this string changes both.
	 */
	public String operatorChars = "!&|+-/*"; // Single characters that are always operators
	/**
	 * An empty alias disables it; a non-empty alias is matched only when a space follows it and at
	 * least one more character comes after that space.
	 */
	public String andAlias = ""; // Alternative word for the AND operator
	public String orAlias = ""; // Alternative word for the OR operator
	public String notAlias = ""; // Alternative word for the NOT operator

	/**
	 * Only the identifier scan in tokenize reads this; the boundary checks after TRUE, FALSE and
	 * NULL ignore it.
	 */
	public int extendedCharMin = -1; // Characters at or above this value are allowed in identifiers; -1 disables
	public boolean numericLiterals = true; // Allow number constants
	public boolean commaSeparator = true; // Commas become separator tokens
	/**
	 * When false, quoted text is added as an identifier token instead of a string value, so it can
	 * reach reduce as a function name or be left unreduced.
	 */
	private boolean quotesAsStrings = true; // Quoted text becomes a string value rather than an identifier
	public boolean functionsEnabled = true; // Allow built-in functions
	public boolean comparisonsEnabled = true; // Recognize comparison operators
	private boolean singleQuotesEnabled = true; // Allow single-quoted strings
	private boolean doubleQuotesEnabled = true; // Allow double-quoted strings
	public boolean bracketIdentifiers = false; // Allow identifiers enclosed in angle brackets
	public boolean trueLiteralsEnabled = true; // Allow a TRUE literal
	public boolean falseLiteralsEnabled = true; // Allow a FALSE literal
	public boolean nullLiteralsEnabled = true; // Allow a NULL literal
	/**
	 * When true, AND, OR, NOT, TRUE, FALSE and NULL match only when written in upper case, and an
	 * alias matches only in its upper-cased form.
	 */
	public boolean caseSensitive = false; // Keywords must be written in upper case

	/** Sets the additional identifier characters. */
	public ExpressionParser(
		String extCharsIn)
	{
		// Every other option keeps its field default, so callers change flags by assigning the
		// public fields after construction.
		extraIdentifierChars = extCharsIn;
	}

	// Copies the data source, row, identifier characters and handlers of another parser.
	// Used when evaluating aggregate functions over several rows.
	private ExpressionParser
		(
		ExpressionParser source)
	{
		// Only these five fields are copied. Option flags such as operatorChars, the aliases,
		// caseSensitive and the literal switches are not copied, so child parsers that evaluate
		// aggregate sub-expressions always use the default settings.
		dataSource = source.dataSource;
		rowIndex = source.rowIndex;
		extraIdentifierChars = source.extraIdentifierChars;
		functionHandler = source.functionHandler;
		operatorHandler = source.operatorHandler;
	}

	/**
	 * <p>Breaks an expression into tokens (operands, operators,
	 * parentheses, separators and identifiers) and places them into the
	 * token list.</p>
	 *
	 * <p>The expression is scanned character by character. Column names
	 * known to the data source are replaced by their value in the given row.</p>
	 *
	 * @param enteredExpressionIn - Expression text
	 * @param rowIndexIn - Data source row used for column values
	 */
	public final void tokenize
		(
		String enteredExpressionIn,
		int rowIndexIn
		)
	{
		// Initialize a few standard variables
		String expressionString = SwingHelper.normalizeExpression(enteredExpressionIn);
		// All scanning works on the normalized string, so indexes and the length come from it, not
		// from the entered text.
		int expressionLength = expressionString.length();
		expression = expressionString;
		int i = 0;
		// Set to 1 after a comma, an operator or an open parenthesis, where a '-' followed by a
		// digit starts a negative number. It starts at 1, so a leading "-5" becomes the number
		// -5.
		int canSubtract = 1;
		// The row is stored before scanning because the identifier branch looks up column values
		// with it as it goes.
		rowIndex = rowIndexIn;
		// Clearing first means that tokens from a previous expression, or the leftover result of
		// an earlier evaluate, never mix with the new ones.
		tokens.clearAll();

		// Scan the expression character by character
		while (i < expressionLength)
		{
			char ch = expressionString.charAt(i);
			char nextCh;
			// A one-character lookahead lets two-character operators and negative numbers be
			// recognized. A space stands in past the end, so none of those cases can read beyond
			// the string.
			if (i+1 < expressionLength)
			{
				nextCh = expressionString.charAt(i+1);
			}
			else
			{
				nextCh = ' ';
			}
			// i is advanced before matching, so inside every branch i points just after ch. That
			// is why the keyword and literal checks take substrings starting at i-1.
			i++;

			// Divide the expression into tokens
			boolean found = false;
			// 1) Skip white spaces as they aren't significant
			if (ch == ' ')
			{
				// Only the space character is skipped here; any other character not handled below
				// starts an identifier.
				found = true;
			}
			else 
			// 2) Commas become separator tokens
			if (commaSeparator && ch == ',')
			{ 
				Module separatorToken = new Module(this);
				separatorToken.setSeparator(String.valueOf(ch));
				addToken(separatorToken);
				found = true;
				// After a separator, a minus sign is read as a sign, so in "f(1,-2)" the second
				// argument becomes the number -2.
				canSubtract = 1;
			}
			else 
			// 3) Convert numeric constants into their corresponding type
			if (numericLiterals && (isDigit(ch) || (ch == '-' && isDigit(nextCh) && canSubtract != 0)))
			{
				// A '-' becomes part of the number only when a digit follows and canSubtract is
				// set. For "a-3" the identifier sets canSubtract to 0, giving the tokens a, -, 3.
				// For "(-3" the '(' sets it to 1, giving the number -3.
				boolean isFloatingPoint = false;
				StringBuilder numericStringBuffer = new StringBuilder();
				numericStringBuffer.append(ch);
				// Digits and dots are consumed, and the scan stops with i on the first other
				// character, so that character is examined on the next pass of the outer loop.
				// "1.2.3" is collected whole, and new Double then throws NumberFormatException.
				for (; i < expressionLength; i++)
				{
					ch = expressionString.charAt(i);
					if (isDigit(ch))
					{
						numericStringBuffer.append(ch);
					}
					else 
					if (ch == '.')
					{
						isFloatingPoint = true;
						numericStringBuffer.append(ch);
					}
					else
					{
						break;
					}
				}
				// Push whole numeric constants or double-precision instances onto the token list
				if (isFloatingPoint)
				{
					// One dot makes a Double ("2.5" gives 2.5), otherwise an Integer ("12" gives
					// 12); an integer literal beyond int range such as "3000000000" makes new
					// Integer throw NumberFormatException.
					addNumber(new Double(numericStringBuffer.toString()));
				}
				else
				{
					addNumber(new Integer(numericStringBuffer.toString()));
				}
				canSubtract = 0; // A following '-' is binary
				found = true;
			}
			else
			// 4) Operators, parentheses, literals and keywords
			{
				// Characters in operatorChars are checked before parentheses, quotes and
				// comparisons, so putting one of those characters into operatorChars makes it a
				// plain operator instead.
				if (operatorChars.indexOf(ch) != -1)
				{
					if (ch == '!')
					{
						// With comparisons enabled, "!=" becomes the same "<>" token that the '<'
						// branch produces, so comparePrecedence and applyOperator only ever see
						// one not-equals text.
						if ((nextCh == '=') && (comparisonsEnabled))
						{
							addOperator("<>"); // not equals
							// Skips the '=' that was consumed as part of "!=".
							i++;
						}
						else
						{
							addOperator("!");
						}
					}
					else 
					if (ch == '&')
					{
						// Doubled "&&" is folded into one "&" token so the rest of the parser only
						// knows the single-character form.
						if (nextCh == '&') // Accept && as &
						{
							i++;
						}
						addOperator("&");
					}
					else 
					if (ch == '|')
					{
						if (nextCh == '|') // Accept || as |
						{
							i++;
						}
						addOperator("|");
					}
					else
					{
						// Any other operatorChars character, by default + - / *, becomes an
						// operator token whose text is that character.
						addOperator(String.valueOf(ch));
					}
					canSubtract = 1;       // A following '-' may start a negative number
					found = true;
				}
				else 
				// 5) Handle a left or right parenthesis
				if (ch == '(' || ch == ')')
				{
					// Parentheses are stored as operator tokens; reduce and comparePrecedence
					// recognize them by their text.
					addOperator(String.valueOf(ch));
					// After ')' a minus is binary, so "(a)-1" subtracts. After '(' it may start a
					// number, so "(-1)" is a negative constant.
					canSubtract = (ch == '(') ? 1 : 0; // After '(' a following '-' may start a negative number
					found = true;
				}
				else 
				// 6) Handle any literal strings
				if (ch == '\'' && singleQuotesEnabled) // single quote string constant
				{
					// Text up to the next lone single quote is collected, and a doubled quote
					// stands for one quote, so 'it''s' yields it's. An unterminated string runs to
					// the end of the expression and still becomes a token.
					StringBuilder sqStringBuffer = new StringBuilder();
					for (; i < expressionLength; i++)
					{
						ch = expressionString.charAt(i);
						if (ch == '\'')
						{
							char peekCh;
							if (i+1 < expressionLength)
							{
								peekCh = expressionString.charAt(i+1);
							}
							else
							{
								peekCh = ' ';
							}
							if (peekCh == '\'')
							{
								sqStringBuffer.append(ch);
								i++;
							}
							else
							{
								// Steps past the closing quote so the outer loop resumes after the
								// string.
								i++;
								break;
							}
						}
						else
						{
							sqStringBuffer.append(ch);
						}
					}
					// The same collected text becomes either a string value or an identifier,
					// depending on quotesAsStrings.
					if (quotesAsStrings)
					{
						addString(sqStringBuffer.toString());
					}
					else
					{
						addIdentifier(sqStringBuffer.toString());
					}
					canSubtract = 0; // A following '-' is binary
					found = true;
				}
				else 
				// 7) Handle any literal strings
				if (ch == '"' && doubleQuotesEnabled) // double quote string constant
				{
					// Same rules as single quotes: a doubled double quote inside the string stands
					// for one double quote.
					StringBuilder dqStringBuffer = new StringBuilder();
					for (; i < expressionLength; i++)
					{
						ch = expressionString.charAt(i);
						if (ch == '"')
						{
							char peekCh;
							if (i+1 < expressionLength)
							{
								peekCh = expressionString.charAt(i+1);
							}
							else
							{
								peekCh = ' ';
							}
							if (peekCh == '"')
							{
								dqStringBuffer.append(ch);
								i++;
							}
							else
							{
								i++;
								break;
							}
						}
						else
						{
							dqStringBuffer.append(ch);
						}
					}
					if (quotesAsStrings)
					{
						addString(dqStringBuffer.toString());
					}
					else
					{
						addIdentifier(dqStringBuffer.toString());
					}
					canSubtract = 0; // A following '-' is binary
					found = true;
				}
				else 
				// 8) Handle angle bracket identifiers
				if (ch == '<' && bracketIdentifiers)
				{
					// This branch is tested before the comparison '<', so while bracketIdentifiers
					// is on, '<' never starts a comparison. The brackets stay in the token text,
					// and ">>" inside stands for one '>'. For example, <a>>b> yields the
					// identifier text "<a>b>".
					StringBuilder bracketStringBuffer = new StringBuilder(String.valueOf(ch)); // the <
					for (; i < expressionLength; i++)
					{
						ch = expressionString.charAt(i);
						if (ch == '>')
						{
							char peekCh;
							if (i+1 < expressionLength)
							{
								peekCh = expressionString.charAt(i+1);
							}
							else
							{
								peekCh = ' ';
							}
							if (peekCh == '>') // literal > in the identifier
							{
								bracketStringBuffer.append(ch);
								i++;
							}
							else
							{
								bracketStringBuffer.append(ch); // the closing >
								i++;
								break;
							}
						}
						else
						{
							bracketStringBuffer.append(ch);
						}
					}
					Module bracketToken = new Module(this);
					bracketToken.setBracketIdentifier(bracketStringBuffer.toString());
					addToken(bracketToken);
					canSubtract = 0; // A following '-' is binary
					found = true;
				}
				else 
				// 9) Handle comparison operators
				if (ch == '=' && comparisonsEnabled)
				{
					// "==" is accepted and stored as the single "=" token.
					if (nextCh == '=') // Accept == as =
					{
						i++;
					}
					addOperator(String.valueOf(ch));
					canSubtract = 1;       // A following '-' may start a negative number
					found = true;
				}
				else 
				if (ch == '<' && comparisonsEnabled)
				{
					// One '<' branch yields three operator texts: "<=" and "<>" consume the next
					// character, and a lone "<" does not.
					if (nextCh == '=')  // <=
					{
						addOperator("<=");
						i++;
					}
					else
					if (nextCh == '>') // <>
					{
						addOperator("<>");
						i++;
					}
					else
					{
						addOperator(String.valueOf(ch));
					}
					canSubtract = 1;       // A following '-' may start a negative number
					found = true;
				}
				else 
				if (ch == '>' && comparisonsEnabled)
				{
					if (nextCh == '=')  // >=
					{
						addOperator(">=");
						i++;
					}
					else
					{
						addOperator(String.valueOf(ch));
					}
					canSubtract = 1;       // A following '-' may start a negative number
					found = true;
				}
				else 
				// 10) Handle the AND keyword
				if ((ch == 'a' || ch == 'A') && (i+3 < expressionLength))
				{
					// The keyword must be followed by a space, and because of the i+3 < length
					// test at least one character must follow that space. For example, in "a AND
					// b" the substring taken is "AND " and it becomes the "&" operator.
					String andString = expressionString.substring(i-1, i+3);
					if (andString.toUpperCase().equals("AND ") 
					&& (caseSensitive == false || (caseSensitive == true && andString.equals("AND "))))
					{
						addOperator("&");
						canSubtract = 1;       // A following '-' may start a negative number
						found = true;
						// i already points past the 'A', so adding 3 skips "ND " and scanning
						// resumes at the next operand.
						i = i+3;               // Skip the rest of the keyword
					}
				}
				else 
				// 11) Handle the NOT keyword
				if ((ch == 'n' || ch == 'N') && (i+3 < expressionLength))
				{
					// This branch takes every 'n' or 'N' with at least three more characters. The
					// NULL test therefore sits outside this else-if chain; otherwise NULL could
					// never be reached.
					String notString = expressionString.substring(i-1, i+3);
					if (notString.toUpperCase().equals("NOT ")
					&& (caseSensitive == false || (caseSensitive == true && notString.equals("NOT "))))
					{
						addOperator("!");
						canSubtract = 1;       // A following '-' may start a negative number
						found = true;
						i = i+3;               // Skip the rest of the keyword
					}
				}
				else 
				// 12) Handle the OR keyword
				if ((ch == 'o' || ch == 'O') && (i+2 < expressionLength))
				{
					// "OR " is three characters, so only i+2 < length is needed; i+2 then skips "R
					// ".
					String orString = expressionString.substring(i-1, i+2);
					if (orString.toUpperCase().equals("OR ") 
					&& (caseSensitive == false || (caseSensitive == true && orString.equals("OR "))))
					{
						addOperator("|");
						canSubtract = 1;       // A following '-' may start a negative number
						found = true;
						i = i+2;               // Skip the rest of the keyword
					}
				}
				else 
				// 13) Handle false literal
				if ((ch == 'f' || ch == 'F') && falseLiteralsEnabled) 
				{
					// The test checks that the five characters of FALSE fit. Afterwards the next
					// character must not be a letter, '_' or an extra identifier character, so
					// "falsehood" stays an identifier.
					if (i-1 + 5 -1 < expressionLength)
					{
						String falseString = expressionString.substring(i-1, i-1 +5);
						if (falseString.toUpperCase().equals("FALSE") 
						&& (caseSensitive == false || (caseSensitive == true && falseString.equals("FALSE"))))
						{
							char nextNextCh;
							boolean atEnd = false;
							if (i-1 + 5 >= expressionLength)
							{
								atEnd = true;
							}
							else
							{
								nextNextCh = expressionString.charAt(i-1 +5);
								// 97 to 122 and 65 to 90 are the ASCII letter ranges and 95 is
								// '_'; any of these directly after the word means it is part of a
								// longer identifier.
								if ((nextNextCh < 97 || nextNextCh > 122) && 
							    	(nextNextCh < 65 || nextNextCh > 90) && 
									nextNextCh != 95 && 
									(extraIdentifierChars.indexOf((int)nextNextCh) == -1))
							 	{
									atEnd = true;
								}
							}
							if (atEnd)
							{
								addBoolean(new Boolean(false));
								canSubtract = 0;       // A following '-' is binary
								found = true;
								// i already points past the 'F', so adding 4 skips "ALSE".
								i = i+4;                // Skip the rest of the literal
							}
						}
					}
				}
				else 
				// 14) Handle true literal
				if ((ch == 't' || ch == 'T') && trueLiteralsEnabled) // true
				{
					// Same pattern as FALSE with four characters; "trueValue" fails the boundary
					// test and becomes an identifier.
					if (i-1 + 4 -1 < expressionLength)
					{
						String trueString = expressionString.substring(i-1, i-1 +4);
						if (trueString.toUpperCase().equals("TRUE")
						&& (caseSensitive == false || (caseSensitive == true && trueString.equals("TRUE"))))
						{
							char nextNextCh;
							boolean atEnd = false;
							if (i-1 + 4 >= expressionLength)
							{
								atEnd = true;
							}
							else
							{
								nextNextCh = expressionString.charAt(i-1 +4);
								if ((nextNextCh < 97 || nextNextCh > 122) && 
									(nextNextCh < 65 || nextNextCh > 90) && 
									nextNextCh != 95 && 
									(extraIdentifierChars.indexOf((int)nextNextCh) == -1))
								{
									atEnd = true;
								}
							}
							if (atEnd)
							{
								addBoolean(new Boolean(true));
								canSubtract = 0;       // A following '-' is binary
								found = true;
								// i already points past the 'T', so adding 3 skips "RUE".
								i = i+3;               // Skip the rest of the literal
							}
						}
					}
				}
			}
			// Not an 'else': the checks below only run
			// while nothing has matched yet
			// 
			// 15) Alias for AND
			if (found == false && !("".equals(andAlias)))
			{
				if (ch == andAlias.charAt(0))
				{
					if ((i+andAlias.length() < expressionLength))
					{
						// The substring covers the alias plus one trailing space. For andAlias
						// "UND" in "a UND b", it takes "UND " starting at 'U', and adding 3 to i
						// skips "ND ".
						String andAliasString = expressionString.substring(i-1, i+andAlias.length());
						if (andAliasString.toUpperCase().equalsIgnoreCase(andAlias+" ") 
					 	&& (caseSensitive == false || (caseSensitive == true && andAliasString.equals(andAlias.toUpperCase()+" "))))
						{
							addOperator("&");
							canSubtract = 1;       // A following '-' may start a negative number
							found = true;
							i = i+andAlias.length();			   // Skip the rest of the alias
						}
					}
				}
			}
			// 16) Alias for OR
			if (found == false && !("".equals(orAlias)))
			{
				if (ch == orAlias.charAt(0))
				{
					if ((i+orAlias.length() < expressionLength))
					{
						String orAliasString = expressionString.substring(i-1, i+orAlias.length());
						if (orAliasString.toUpperCase().equalsIgnoreCase(orAlias+" ")
						&& (caseSensitive == false || (caseSensitive == true && orAliasString.equals(orAlias.toUpperCase()+" "))))
						{
							addOperator("|");
							canSubtract = 1;       // A following '-' may start a negative number
							found = true;
							i = i+orAlias.length();				   // Skip the rest of the alias
						}
					}
				}
			}
			// 17) Alias for NOT
			if (found == false && !("".equals(notAlias)))
			{
				if (ch == notAlias.charAt(0))
				{
					if ((i+notAlias.length() < expressionLength))
					{
						String notAliasString = expressionString.substring(i-1, i+notAlias.length());
						if (notAliasString.toUpperCase().equalsIgnoreCase(notAlias+" ")
							&& (caseSensitive == false || (caseSensitive == true && notAliasString.equals(notAlias.toUpperCase()+" "))))
						{
							addOperator("!");
							canSubtract = 1;       // A following '-' may start a negative number
							found = true;
							i = i+notAlias.length();				    // Skip the rest of the alias
						}
					}
				}
			}
			// 18) NULL literal
			if (found == false && (ch  == 'n' || ch  == 'N') 
			&& nullLiteralsEnabled && (i-1 + 4 -1 < expressionLength))
			{
				String nullString = expressionString.substring(i-1, i-1 +4);
				if (nullString.toUpperCase().equals("NULL")
					&& (caseSensitive == false || (caseSensitive == true && nullString.equals("NULL"))))
				{
					char nextNextCh;
					boolean atEnd = false;
					if (i-1 + 4 >= expressionLength)
					{
						atEnd = true;
					}
					else
					{
						nextNextCh = expressionString.charAt(i-1 +4);
						if ((nextNextCh < 97 || nextNextCh > 122) && 
							(nextNextCh < 65 || nextNextCh > 90) && 
							nextNextCh != 95 && 
							(extraIdentifierChars.indexOf((int)nextNextCh) == -1))
						{
						 	atEnd = true;
						}
					}
					if (atEnd)
					{
						// NULL becomes a token built from a null Number. applyOperator turns any
						// binary operation with it into a null result.
						addNumber((Number)null);
						canSubtract = 0;       // A following '-' is binary
						found = true;
						i = i+3;               // Skip the rest of the literal
					}
				}
			}
			// None of the above: must be an identifier
			// 19) Normally this is a data value based on the row index
			// 20) But it could be a function, too.
			if (found == false)
			{
				// The first character is taken whatever it is, so a character matched by nothing
				// above, such as '%', still becomes a one-character identifier. Following letters,
				// digits, '_', extra characters and characters at or above extendedCharMin are
				// added.
				StringBuilder identifierBuffer = new StringBuilder();
				identifierBuffer.append(ch);
				for (; i < expressionLength; i++)
				{
					ch = expressionString.charAt(i);
					if (((ch >= 97) && (ch <= 122))
					|| ((ch >= 65) && (ch <= 90))
					|| ((ch >= 48) && (ch <= 57))
					|| (ch == 95)
					|| (extraIdentifierChars.indexOf((int)ch) != -1)
					|| (extendedCharMin != -1 && ch >= extendedCharMin))
					{
						identifierBuffer.append(ch);
					}
					else
					{
						break;
					}
				}
				String identifierString = identifierBuffer.toString();
				int columnIndex = -1;
				if (dataSource != null)
				{
					// Without a data source every name stays an identifier, including names meant
					// as columns.
					columnIndex = dataSource.indexOfColumn(identifierString);
				}
				// Identifiers that are not columns, such as function names, stay in the list for
				// reduce to find before '('. A column whose name equals a function name is
				// replaced by its value, so that function cannot be called.
				if (columnIndex == -1) 
				{ // Not a column: keep the identifier
					addIdentifier(identifierString);
				}
				else
				{
					Object data = dataSource.getValueAt(rowIndex, identifierString);

					// Add to the token list for later parsing
					Module dataToken = new Module(this);
					// Booleans, Numbers, java.sql.Date and Timestamp keep their types so functions
					// and operators can dispatch on them. A null cell becomes a null string value,
					// and any other object is stored as its toString text.
					if (data instanceof Boolean)
					{
						dataToken.setValue((Boolean)data);
					}
					else 
					if (data instanceof Number)
					{
						dataToken.setValue((Number)data);
					}
					else 
					if (data instanceof Date) 
					{
						dataToken.setValue((Date)data);
					}
					else 
					if (data instanceof Timestamp) 
					{
						dataToken.setValue((Timestamp)data);
					}
					else 
					if (data == null) 
					{
						dataToken.setValue((String)null);
					}
					else 
					{
						dataToken.setValue(data.toString());
					}
					addToken(dataToken);
				}
				// A value or identifier was just emitted, so a following minus is subtraction.
				canSubtract = 0;       // A following '-' is binary
			}
		}
	}

	/**
	 * Convenience method
	 *
	 * @param c - Datum to classify
	 * @return <code>true</code> if c is numeric
	 */
	private static boolean isDigit
		(
		char c)
	{
		// Only ASCII '0' to '9' count, unlike Character.isDigit, which also accepts other scripts'
		// digits.
		return (c >= '0' && c <= '9');
	}

	/**
	 * Compares the precedence of two operator tokens.
	 *
	 * @param leftOperator - The left operator, may be null
	 * @param rightOperator - The right operator, may be null
	 * @return 0 for equal precedence or both null, 1 if the left operator
	 * binds tighter or the right one is null, 2 if the right operator binds
	 * tighter or the left one is null
	 */
	private static int comparePrecedence
		(
		Module leftOperator,
		Module rightOperator)
	{
		// The result starts at 1, so an operator text missing from every group below, ')'
		// included, leaves the left side reported as binding tighter. Example: left "+" with right
		// "*" gives 2, while left "*" with right "+" gives 1.
		int leftOpOrder = 1;
		if (leftOperator == null && rightOperator == null)
		{
			leftOpOrder = 0;
		}
		else
		if (leftOperator == null)
		{
			leftOpOrder = 2;
		}
		else
		if (rightOperator == null)
		{
			leftOpOrder = 1;
		}
		else
		{
			String leftOpText = leftOperator.getText();
			String rightOpText = rightOperator.getText();
			// Against '(' only '(' ties; '!' wins on the right, and anything else loses to the
			// '('.
			if (leftOpText.equals("("))
			{
				if (rightOpText.equals("("))
				{
					leftOpOrder = 0;
				}
				else
				if (rightOpText.equals("!"))
				{
					leftOpOrder = 2;
				}
				else
				{
					leftOpOrder = 1;
				}
			}
			else
			if (leftOpText.equals("!"))
			{
				// '(' and '!' each report the other as tighter, so the pair is not a strict
				// ordering; evaluate relies on reduce to clear parentheses rather than on this
				// case.
				if (rightOpText.equals("("))
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("!"))
				{
					leftOpOrder = 0;
				}
				else
				{
					leftOpOrder = 1;
				}
			}
			else 
			if (leftOpText.equals("*") || leftOpText.equals("/"))
			{
				if (rightOpText.equals("("))
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("!"))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("*") || (rightOpText.equals("/"))))
				{
					leftOpOrder = 0;
				}
				else
				{
					leftOpOrder = 1;
				}
			}
			else
			if (leftOpText.equals("+") || leftOpText.equals("-"))
			{
				if (rightOpText.equals("("))
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("!"))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("*") || (rightOpText.equals("/"))))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("+") || (rightOpText.equals("-"))))
				{
					leftOpOrder = 0;
				}
				else
				{
					leftOpOrder = 1;
				}
			}
			else
			if (leftOpText.equals("<") 
			|| (leftOpText.equals(">") 
			|| (leftOpText.equals("<=") 
			|| (leftOpText.equals(">=")))))
			{
				if (rightOpText.equals("("))
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("!"))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("*") || (rightOpText.equals("/"))))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("+") || (rightOpText.equals("-"))))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("<") || (rightOpText.equals(">")))
				|| ((rightOpText.equals("<=") || (rightOpText.equals(">="))))) 
				{
					leftOpOrder = 0;
				}
				else
				{
					leftOpOrder = 1;
				}
			}
			else
			if (leftOpText.equals("=") || leftOpText.equals("<>"))
			{
				if (rightOpText.equals("("))
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("!"))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("*") || (rightOpText.equals("/"))))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("+") || (rightOpText.equals("-"))))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("<") || (rightOpText.equals(">")))
				|| ((rightOpText.equals("<=") || (rightOpText.equals(">="))))) 
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("=") || (rightOpText.equals("<>")))) 
				{
					leftOpOrder = 0;
				}
				else
				{
					leftOpOrder = 1;
				}
			}
			else
			if (leftOpText.equals("&"))
			{
				if (rightOpText.equals("("))
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("!"))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("*") || (rightOpText.equals("/"))))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("+") || (rightOpText.equals("-"))))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("<") || (rightOpText.equals(">")))
				|| ((rightOpText.equals("<=") || (rightOpText.equals(">="))))) 
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("=") || (rightOpText.equals("<>")))) 
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("&"))
				{
					leftOpOrder = 0;
				}
				else
				{
					leftOpOrder = 1;
				}
			}
			else
			if (leftOpText.equals("|"))
			{
				if (rightOpText.equals("("))
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("!"))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("*") || (rightOpText.equals("/"))))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("+") || (rightOpText.equals("-"))))
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("<") || (rightOpText.equals(">")))
				|| ((rightOpText.equals("<=") || (rightOpText.equals(">="))))) 
				{
					leftOpOrder = 2;
				}
				else
				if ((rightOpText.equals("=") || (rightOpText.equals("<>")))) 
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("&"))
				{
					leftOpOrder = 2;
				}
				else
				if (rightOpText.equals("|"))
				{
					leftOpOrder = 0;
				}
				else
				{
					leftOpOrder = 1;
				}
			}
		}
		return leftOpOrder;
	}

	/**
	 * <p>Repeatedly reduces parentheses and function calls and applies the
	 * operators in order of precedence until the token list stops shrinking.
	 * Exactly one token must remain.</p>
	 * 
	 * @return The value of the remaining token
	 * @throws IllegalArgumentException if the expression cannot be reduced
	 */
	public final Object evaluate()
	{
		// Each outer pass records the size first; once a full pass removes no token, the loop
		// stops and the count decides success or failure.
		int size1;
		do {
			size1 = tokens.size();
			for (int i = 0; i < tokens.size(); i++)
			{
				// Reduce parentheses and function calls at this position first
				while (true)
				{
					// Reduction repeats because removing one pair can expose another. "((3))"
					// needs two rounds, and each round moves i left by the amount that reduce
					// reports.
					int moveLeftCount = reduce(i);
					i -= moveLeftCount;  // reset for the correct offset
					if (moveLeftCount == 0)
					{
						break;
					}
					// A reduction near the start can move i below zero; it is clamped so tokenAt
					// and the following search start at the first token.
					if (i < 0)
					{
						i = 0;
					}
				}
				
				Module operator;
				// Only operator tokens, parentheses included, start precedence handling; values,
				// identifiers and separators are passed over.
				if ((operator = tokenAt(i)) != null && operator.isOperator())
				{
					// Look for the nearest operators to the left and right
					IntHolder leftOpIndex0 = new IntHolder(this), rightOpIndex0 = new IntHolder(this);
					Module leftOperator0 = null;
					// The nearest operator on each side may be a parenthesis; these neighbours are
					// what comparePrecedence compares against.
					for (int k = i - 1; k >= 0; k--)
					{
						Module candidate = tokenAt(k);
						if (candidate.isOperator())
						{
							leftOperator0 = candidate;
							leftOpIndex0.setValue(k);
							break;
						}
					}
					Module rightOperator0 = null;
					for (int k = i + 1; k < tokens.size(); k++)
					{
						Module candidate = tokenAt(k);
						if (candidate.isOperator())
						{
							rightOperator0 = candidate;
							rightOpIndex0.setValue(k);
							break;
						}
					}

					// Look for the nearest operands to the left and right
					IntHolder leftOpIndex1 = new IntHolder(this), rightOpIndex1 = new IntHolder(this);
					// Despite their names, these hold the nearest value tokens; the left one
					// becomes the left operand handed to applyOperator.
					Module leftOperator1 = null;
					for (int k = i - 1; k >= 0; k--)
					{
						Module candidate = tokenAt(k);
						if (candidate.isValue())
						{
							leftOperator1 = candidate;
							leftOpIndex1.setValue(k);
							break;
						}
					}
					Module rightOperator1 = null;
					for (int k = i + 1; k < tokens.size(); k++)
					{
						Module candidate = tokenAt(k);
						if (candidate.isValue())
						{
							rightOperator1 = candidate;
							rightOpIndex1.setValue(k);
							break;
						}
					}

					// An open parenthesis before the left operand does not compete for it
					if (leftOperator1 != null && leftOperator0 != null)
					{
						// If the nearest left operator is '(' and the left operand lies after it,
						// the '(' is dropped as a competitor. In "(2+3)*4", at '+' the '(' is at
						// index 0 and 2 is at index 1, so '+' behaves as if nothing were on its
						// left.
						if (leftOpIndex1.getValue() >= leftOpIndex0.getValue())
						{
							if (leftOperator0.getText().equals("("))
							{
								leftOperator0 = null;
							}
						}
					}

					if (rightOperator1 != null && rightOperator0 != null)
					{
						rightOpIndex1.getValue();
						rightOpIndex0.getValue();
					}

					// Parentheses are never applied as operators, and an operator whose right
					// neighbour is '(' waits: in "2*(3+4)" the '*' is skipped until the group has
					// collapsed to 7.
					boolean fixTokens = true;
					{
						String operatorString;
						if (operator.isOperator() 
						&& ((operatorString = operator.getText()).equals("(") || operatorString.equals(")")))
						{ // Parentheses are handled by reduce()
							fixTokens = false;
						}
						if (rightOperator0 != null && rightOperator0.isOpenParen())
						{ // The next operator opens a parenthesis
							fixTokens = false;
						}
						if (fixTokens)
						{
							// The first result compares the left neighbour with this operator; the
							// second compares this operator with its right neighbour.
							int operator1Order = comparePrecedence(leftOperator0, operator);
							int operator2Order = comparePrecedence(operator, rightOperator0);
							boolean processedTopOfTree = false;
		
							if (leftOperator0 == null && rightOperator0 != null)
							{	/* No operator to the left */
								// With nothing on the left, the operator fires when it binds at
								// least as tightly as its right neighbour. In "2*(3+4)", at '+'
								// the '(' was dropped and ")" gives 1, so 3+4 becomes 7.
								if (operator2Order == 0 || operator2Order == 1)
								{
									processedTopOfTree = true;
								}
							}
							else
							if (leftOperator0 != null && rightOperator0 != null)
							{	/* Operators on both sides */
								// An operator enclosed directly by '(' and ')' is the only one in
								// its group, so it can fire.
								if (leftOperator0.isOpenParen() && rightOperator0.isCloseParen())
								{
									processedTopOfTree = true;
								}
				
								// Fires when the left neighbour is tighter or equal while the
								// right neighbour is looser or equal. Equal precedence on both
								// sides fires left to right, so "8-3-2" gives 5-2 and then 3.
								if ((operator1Order == 0 && operator2Order == 0) 
								|| (operator1Order == 2 && operator2Order == 1)
								|| (operator1Order == 2 && operator2Order == 0)
								|| (operator1Order == 0 && operator2Order == 1)
								|| (operator1Order == 0 && operator2Order == 0))
								{ 
									processedTopOfTree = true;
								}
							}
							else
							if (leftOperator0 != null && rightOperator0 == null)
							{	/* No operator to the right */
								// With nothing on the right, the operator fires unless its left
								// neighbour binds tighter. In "1+2*3" the '*' fires first (left
								// "+" gives 2), leaving "1+6".
								if (operator1Order == 0 || operator1Order == 2)
								{
									processedTopOfTree = true;
								}
							}
							else
							{ // No other operators
								processedTopOfTree = true;
							}
		
							if (processedTopOfTree)
							{
								int applied;
								if (operator.getText().equals("!"))
								{ // Operand to the right
									// applyOperator expects the operator at its index plus one;
									// for '!' the operand is on the right, so the index just
									// before '!' is passed.
									applied = applyOperator(i-1);
								}
								else
								{ // Operand to the left
									// A binary operator with no value to its left, as in a leading
									// "*3", is reported as a syntax error with the normalized
									// expression.
									if (leftOpIndex1.isNull())
									{
										throw new IllegalArgumentException(SwingHelper.instance.translate("Syntax error") + ":\n" + 
												"      " + expression); // No left operand
									}
									else
									{
										// applyOperator reads the operator at the operand index
										// plus one, so the operand must sit directly before this
										// operator.
										applied = applyOperator(leftOpIndex1.getValue());
									}
								}
								if (applied != 0)
								{
									// After a replacement the result sits one place left of where
									// the operator was. Reducing there collapses a group such as
									// "(7)" at once, and continue then resumes the scan just after
									// it.
									i--;
									int moveLeftCount;
									do
									{ // Reduce again around the result
										moveLeftCount = reduce(i);
										i -= moveLeftCount;
									} while (moveLeftCount != 0);
									continue;
								}
								// When the operator could not be applied (for example "'a' - 1"),
								// this pass ends; if the size did not change, the loop exits and
								// the token-count check below reports the failure.
								break;
							}
						}
					}
				}
			}
		}
		while (size1 != tokens.size());

		// Didn't get everything?
		if (tokens.size() != 1)
		{
			// Zero tokens, as from an empty expression, fail here too. The remaining tokens are
			// logged for debugging but not included in the thrown message.
			String unparsedTokens = "";
			for (int i = 0; i < tokens.size(); i++)
			{
				unparsedTokens += (tokens.getAt(i)).toString() + " ";
			}
			SwingHelper.logDebug("An error occurred during the processing " +
					 "of the following expression:" + unparsedTokens);
			throw new IllegalArgumentException(buildErrorMessage());
		}
		
		// Everything? Good!
		Object valueObject = ((Module)tokens.getAt(0)).value();
		return valueObject;
	}
	
	/**
	 * Message text goes through SwingHelper's translation and ends with the normalized expression
	 * stored by tokenize.
	 */
	public final String buildErrorMessage()
	{
		String errorMessage = "";
		errorMessage = SwingHelper.instance.translate("An error occurred during the processing of the following expression") + ":";
		errorMessage += "\n     ";
		errorMessage += SwingHelper.instance.translate("Expression:") + " " + expression + "\n";
		return errorMessage;
	}

	/** 
	 * Removes parentheses around a value, or evaluates a function call, whose
	 * open parenthesis is at or just before the given index, and puts the
	 * result into the token list.
	 *
	 * @param tokenIndex1 - Index of the token to start from
	 * @return How far the index moved to the left, 0 if nothing was reduced
	 */
	private int reduce
		(
		int tokenIndex1)
	{
		// The return value is originalIndex minus the new tokenIndex1. If nothing is reduced,
		// tokenIndex1 never changes and the result is 0, which tells evaluate to stop reducing at
		// this spot.
		int originalIndex = tokenIndex1;
		Module target0 = null, arg0 = null, arg1 = null, arg2 = null, function = null;
		int numParams = -1, positionsToMove = 0, tokenIndex0 = -1;
		Module[] parameterTokens = null;

		// Find the open parenthesis
		target0 = tokenAt(tokenIndex1);
		if (target0 != null)
		{
			// A value with '(' just before it counts as the start of that group, so evaluate
			// reaches a group whether its index lands on the '(' or on the first value.
			if (target0.isValue()) // A value: the parenthesis may be just before it
			{
				Module possibleTarget = tokenAt(tokenIndex1-1);
				if (possibleTarget != null && possibleTarget.isOpenParen())
				{
					target0 = possibleTarget;
					tokenIndex0 = tokenIndex1-1;
				}
				else
				{
					target0 = null;
				}
			}
			else 
			if (target0.isOpenParen())
			{
				tokenIndex0 = tokenIndex1;
			}
		}

		// Now move to the right collecting the arguments
		if (target0 != null && target0.isOpenParen())
		{
			// An identifier just before the parenthesis is the function name
			Module possibleFunction;
			// An identifier directly before '(' turns the group into a function call; otherwise it
			// is plain parentheses.
			if ((possibleFunction = tokenAt(tokenIndex0-1)) != null && possibleFunction.isIdentifier())
			{
				function = possibleFunction;
			}
			int paramCount = 0;
			// cycles counts every token after '(' through the closing ')' inclusive. "SQRT(16)"
			// gives 2 (16 and ')'), and "f(a,b)" gives 4; this is how many tokens are removed
			// later.
			int cycles = 0;             // Number of tokens up to the closing parenthesis
			ObjectStack paramsStack = new ObjectStack();
			int tokenIndex2 = tokenIndex0+1;
			// Values must follow '(' or a separator, and separators must follow a value. Any
			// operator, identifier or nested '(' stops the scan with numParams still -1. So
			// "f(1+2)" is only reduced after "1+2" has become 3.
			while (tokenIndex2 < tokens.size())
			{
				Module prevOp = tokenAt(tokenIndex2-1);
				Module target = tokenAt(tokenIndex2);
				cycles++;
				if (target == null)
				{
					break;
				}
				if (!target.isCloseParen())
				{
					if (target.isValue())
					{
						// A value must follow the open parenthesis or a separator
						if (prevOp == null || !prevOp.isOpenParen() && !prevOp.isSeparator())
						{
							break;
						}
						paramCount++;
						paramsStack.add(target);
					}
					else
					if (!target.isSeparator() || prevOp == null || !prevOp.isValue())
					{
						break;
					}
					tokenIndex2++;
					continue;
				}
				// Closing parenthesis after the open one or after a value
				if (prevOp != null && (prevOp.isOpenParen() || prevOp.isValue()))
				{
					numParams = paramCount;
					positionsToMove = cycles;
				}
				break;
			}

			// parameterTokens is sized to the argument count; the whole array goes to
			// functionHandler, and only its first three entries feed the built-ins.
			if (numParams >= 0)
			{
				parameterTokens = new Module[numParams];
			}  
			else 
			{
				parameterTokens = new Module[0];
			} 
			// Load the array of parameter tokens
			if (numParams > 0) 
			{
				for (int p=0; p < paramsStack.size(); p++)
				{
					parameterTokens[p] = (Module)paramsStack.get(p); 
				}
				if (numParams > 0)
				{
					arg0 = parameterTokens[0];
				}
				if (numParams >= 2)
				{
					arg1 = parameterTokens[1];
				}
				if (numParams >= 3)
				{
					arg2 = parameterTokens[2];
				}
			}
		}

		// numParams stays -1 unless a complete, well-formed group was found, so incomplete groups
		// are left untouched for a later pass.
		if (numParams != -1)
		{
			if (function != null && function.isIdentifier())
			{
				// Names are matched case-insensitively by upper-casing; functionHandler also
				// receives the upper-cased name.
				String uppercaseFunction = function.getText().toUpperCase();
				EvalResult functionResult = new EvalResult();

				// Take the value of the first argument by its type
				if (numParams == 0 || arg0.isNull())
				{
					// Nothing to take
				}
				else if (arg0.isNumber())
				{
					functionResult.number = arg0.asNumber().doubleValue();
				}
				else if (arg0.isString())
				{
					functionResult.text = arg0.asString();
				}
				else if (arg0.isDate())
				{
					functionResult.date = arg0.asDate();
				}
				else if (arg0.isTimestamp())
				{
					functionResult.timestamp = arg0.asTimestamp();
				}
				else if (arg0.isBoolean())
				{
					functionResult.bool = arg0.asBoolean();
				}

				// Determine what function to use based purely on the function name
				functionResult.valid = true;
				if (functionsEnabled == true)
				{
					if (numParams == 0)
					{
						if (uppercaseFunction.equals("RANDOM"))
						{
							// Math.random returns a value in [0, 1), so RANDOM() almost always
							// yields a Double token.
							functionResult.number = Math.random();
						}
						else 
						if (uppercaseFunction.equals("COUNT")) // equivalent of count(*)
						{
							functionResult.number = 0.00;
							if (dataSource != null)
							{
								// COUNT() without arguments is the data source's row count, or 0
								// with no data source.
								functionResult.number = dataSource.getRowCount2();
							}
						}
						else
						{
							functionResult.valid = false;
						}
					}
					else
					if (numParams == 1)
					{
						if (arg0.isNumber())
						{
							if (uppercaseFunction.equals("SQRT"))
							{
								// The trigonometric and exponential functions use java.lang.Math,
								// so angles are in radians and LOG is the natural logarithm.
								functionResult.number = Math.sqrt(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("SIN"))
							{
								functionResult.number = Math.sin(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("COS"))
							{
								functionResult.number = Math.cos(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("TAN"))
							{
								functionResult.number = Math.tan(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("ASIN"))
							{
								functionResult.number = Math.asin(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("ACOS"))
							{
								functionResult.number = Math.acos(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("ATAN"))
							{
								functionResult.number = Math.atan(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("EXP"))
							{
								functionResult.number = Math.exp(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("LOG"))
							{
								functionResult.number = Math.log(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("CEIL"))
							{
								functionResult.number = Math.ceil(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("FLOOR"))
							{
								functionResult.number = Math.floor(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("RINT"))
							{
								functionResult.number = Math.rint(functionResult.number);
							}
							else if (uppercaseFunction.equals("ROUND"))
							{
								// Math.round on a double returns a long, which is stored back as a
								// double; ROUND(2.5) gives 3 and becomes an Integer token.
								functionResult.number = Math.round(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("ABS"))
							{
								functionResult.number = Math.abs(functionResult.number);
							}
							else
							if (uppercaseFunction.equals("TOSTRING") || uppercaseFunction.equals("STRING"))
							{
								// Uses the argument object's own toString, so an Integer 5 gives
								// "5" and a Double 5.0 gives "5.0".
								functionResult.text = arg0.asNumber().toString();
								functionResult.isText = true;
							}
							else
							if (uppercaseFunction.equals("CHAR") || uppercaseFunction.equals("CHARACTER"))
							{
								// The number is truncated to int and then narrowed to char, so
								// CHAR(65.9) uses code 65.
								Character charData = new Character((char)arg0.asNumber().intValue());
								functionResult.text = charData.toString();
								functionResult.isText = true;
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						if (arg0.isString()) 
						{
							if (uppercaseFunction.equals("LEN"))
							{
								// LEN and LENGTH both count UTF-16 chars of the string.
								functionResult.number = functionResult.text.length();
							}
							else
							if (uppercaseFunction.equals("LENGTH"))
							{
								functionResult.number = functionResult.text.length();
							}
							else
							if (uppercaseFunction.equals("UPPER") || uppercaseFunction.equals("TOUPPERCASE"))
							{
								functionResult.text = functionResult.text.toUpperCase();
								functionResult.isText = true;
							}
							else
							if (uppercaseFunction.equals("LOWER") || uppercaseFunction.equals("TOLOWERCASE"))
							{
								functionResult.text = functionResult.text.toLowerCase();
								functionResult.isText = true;
							}
							else
							if (uppercaseFunction.equals("TRIM") || uppercaseFunction.equals("ALLTRIM"))
							{
								functionResult.text = functionResult.text.trim();
								functionResult.isText = true;
							}
							else 
							if (uppercaseFunction.equals("INT") || uppercaseFunction.equals("TOINT"))
							{
								functionResult.number = SwingHelper.parseInteger(functionResult.text);
							}
							else 
							if (uppercaseFunction.equals("DOUBLE") || uppercaseFunction.equals("TODOUBLE") || uppercaseFunction.equals("DEC"))
							{
								functionResult.number = SwingHelper.parseDouble(functionResult.text);
							}
							else 
							if (uppercaseFunction.equals("DATE") 
							|| uppercaseFunction.equals("TODATE") || uppercaseFunction.equals("TO_DATE"))
							{
								// Date.valueOf accepts only year-month-day text joined by '-', and
								// other text makes it throw IllegalArgumentException. The same
								// applies to Timestamp.valueOf below, which also requires a time
								// of day.
								Date dateData = Date.valueOf(functionResult.text);
								functionResult.date = dateData;
								functionResult.isDate = true;
							}
							else 
							if (uppercaseFunction.equals("DATETIME")
							|| uppercaseFunction.equals("TODATETIME") || uppercaseFunction.equals("TO_DATETIME")
							|| uppercaseFunction.equals("TIMESTAMP") || uppercaseFunction.equals("TOTIMESTAMP") || uppercaseFunction.equals("TO_TIMESTAMP"))
							{
								Timestamp timeStampData = Timestamp.valueOf(functionResult.text);
								functionResult.timestamp = timeStampData;
								functionResult.isTimestamp = true;
							}
							else 
							if (uppercaseFunction.equals("SUM") || uppercaseFunction.equals("AVG"))
							{
								// The string argument is itself an expression, re-tokenized by one
								// child parser for every row from 0 to rowCount-1. With per-row
								// results 2, 3 and null, SUM gives 5 and AVG gives 5/3, because
								// null rows still count in totalMatches.
								ExpressionParser surrogateExpressionParser = new ExpressionParser(this);
								String expressionString = functionResult.text;
								double accumulatedNumber = 0.00;
								int totalMatches = 0;
								for (int k = 0; dataSource != null && k < dataSource.getRowCount2(); k++)
								{
									surrogateExpressionParser.tokenize(expressionString, k);
									Object resultObject = surrogateExpressionParser.evaluate();
									if (resultObject != null)
									{
										if (resultObject instanceof Number)
										{
											accumulatedNumber += ((Number)resultObject).doubleValue();
										}
										else
										{
											// Any non-null, non-numeric row result aborts the
											// whole evaluation with a translated message naming
											// the expression, the value and its class.
											throw new IllegalArgumentException(SwingHelper.instance.translate("This is not a numeric expression") + ":\n   " + expressionString + "\n" + 
													SwingHelper.instance.translate("Result:") + resultObject + "\n" + 
													SwingHelper.instance.translate("Type:") + resultObject.getClass());
										}
									}
									totalMatches++;
								}
								if (uppercaseFunction.equals("SUM"))
								{
									functionResult.number = accumulatedNumber;
								}
								else if (uppercaseFunction.equals("AVG"))
								{
									// With no rows, or no data source, AVG yields 0 instead of
									// dividing by zero.
									if (totalMatches == 0)
									{
										functionResult.number = 0.00;
									}
									else
									{
										functionResult.number = accumulatedNumber / totalMatches;
									}
								}
							}
							else 
							if (uppercaseFunction.equals("MAX") || uppercaseFunction.equals("MIN"))
							{
								// MAX and MIN re-evaluate the expression per row, skip null
								// results and compare with SwingHelper.compareValues. On ties the
								// earlier row is kept because only strict improvements replace the
								// stored value.
								ExpressionParser surrogateExpressionParser = new ExpressionParser(this);
								String expressionString = functionResult.text;
								Object accumulatedCompareValue = null;
								for (int k = 0; dataSource != null && k < dataSource.getRowCount2(); k++)
								{
									surrogateExpressionParser.tokenize(expressionString, k);
									Object resultObject = surrogateExpressionParser.evaluate();
									if (resultObject != null)
									{
										if (accumulatedCompareValue == null)
										{
											accumulatedCompareValue = resultObject;
										}
										else
										{
											int comparison = SwingHelper.compareValues(resultObject, accumulatedCompareValue);
											if (uppercaseFunction.equals("MAX"))
											{
												if (comparison > 0)
												{
													accumulatedCompareValue = resultObject;
												}
											}
											else
											{
												if (comparison < 0)
												{
													accumulatedCompareValue = resultObject;
												}
											}
										}
									}
								}
								if (accumulatedCompareValue != null)
								{
									// The winner keeps its type: numbers as double, and Booleans,
									// dates and timestamps through their flags. Anything else
									// becomes its toString text.
									if (accumulatedCompareValue instanceof Number)
									{
										functionResult.number = ((Number)accumulatedCompareValue).doubleValue();
									}
									else if (accumulatedCompareValue instanceof Boolean)
									{
										functionResult.bool = ((Boolean)accumulatedCompareValue).booleanValue();
										functionResult.isBool = true;
									}
									else if (accumulatedCompareValue instanceof Date)
									{
										functionResult.date = ((Date)accumulatedCompareValue);
										functionResult.isDate = true;
									}
									else if (accumulatedCompareValue instanceof Timestamp)
									{
										functionResult.timestamp = ((Timestamp)accumulatedCompareValue);
										functionResult.isTimestamp = true;
									}
									else
									{
										functionResult.text = accumulatedCompareValue.toString();
										functionResult.isText = true;
									}
								}
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else 
						if (arg0.isDate()) 
						{
							if (uppercaseFunction.equals("YEAR"))
							{
								// These are the java.util.Date getters: the year is counted from
								// 1900, months run 0 to 11, and getDay is the day of the week with
								// Sunday as 0. TIME is milliseconds since the epoch.
								functionResult.number = functionResult.date.getYear();
							}
							else
							if (uppercaseFunction.equals("MONTH"))
							{
								functionResult.number = functionResult.date.getMonth();
							}
							else
							if (uppercaseFunction.equals("DAY"))
							{
								functionResult.number = functionResult.date.getDay();
							}
							else
							if (uppercaseFunction.equals("HOURS"))
							{
								functionResult.number = functionResult.date.getHours();
							}
							else
							if (uppercaseFunction.equals("MINUTES"))
							{
								functionResult.number = functionResult.date.getMinutes();
							}
							else
							if (uppercaseFunction.equals("SECONDS"))
							{
								functionResult.number = functionResult.date.getSeconds();
							}
							else
							if (uppercaseFunction.equals("TIME"))
							{
								functionResult.number = functionResult.date.getTime();
							}
							else
							if (uppercaseFunction.equals("TOSTRING") || uppercaseFunction.equals("STRING"))
							{
								functionResult.text = arg0.asDate().toString();
								functionResult.isText = true;
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else 
						if (arg0.isTimestamp()) 
						{
							if (uppercaseFunction.equals("YEAR"))
							{
								// Timestamp inherits the same java.util.Date getters, with the
								// same year offset, zero-based month and day-of-week meaning.
								functionResult.number = functionResult.timestamp.getYear();
							}
							else
							if (uppercaseFunction.equals("MONTH"))
							{
								functionResult.number = functionResult.timestamp.getMonth();
							}
							else
							if (uppercaseFunction.equals("DAY"))
							{
								functionResult.number = functionResult.timestamp.getDay();
							}
							else
							if (uppercaseFunction.equals("HOURS"))
							{
								functionResult.number = functionResult.timestamp.getHours();
							}
							else
							if (uppercaseFunction.equals("MINUTES"))
							{
								functionResult.number = functionResult.timestamp.getMinutes();
							}
							else
							if (uppercaseFunction.equals("SECONDS"))
							{
								functionResult.number = functionResult.timestamp.getSeconds();
							}
							else
							if (uppercaseFunction.equals("TIME"))
							{
								functionResult.number = functionResult.timestamp.getTime();
							}
							else
							if (uppercaseFunction.equals("TOSTRING") || uppercaseFunction.equals("STRING"))
							{
								functionResult.text = arg0.asTimestamp().toString();
								functionResult.isText = true;
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						{
							functionResult.valid = false;
						}
					} // numParams 1
					else 
					if (numParams == 2)
					{
						// This branch accepts two strings, or two numbers when the name is
						// COUNTRANGE; other number pairs fall through to ROUND below.
						if ((arg0.isString() && arg1.isString())
						|| (arg0.isNumber() && arg1.isNumber() && uppercaseFunction.equals("COUNTRANGE")))
						{
							if (uppercaseFunction.equals("INDEXOF") || uppercaseFunction.equals("CHARINDEX")
							|| uppercaseFunction.equals("POS"))
							{
								// INDEXOF and LASTINDEXOF are zero-based and yield -1 when the
								// second string does not occur.
								functionResult.number = functionResult.text.indexOf(arg1.asString());
							}
							else 
							if (uppercaseFunction.equals("LASTINDEXOF"))
							{
								functionResult.number = functionResult.text.lastIndexOf(arg1.asString());
							}
							else if (uppercaseFunction.equals("SUMWHERE") || uppercaseFunction.equals("AVGWHERE"))
							{
								// The first argument is the value expression and the second the
								// condition; each row evaluates the condition first, treating null
								// as false and skipping non-Boolean results. Only matching rows
								// count, so AVGWHERE('amount','qty > 0') over matching amounts 4
								// and 6 gives 5.
								ExpressionParser expressionParser = new ExpressionParser(this);
								ExpressionParser whereParser = new ExpressionParser(this);
								String expressionString = functionResult.text;
								String whereString = arg1.asString();
								double accumulatedNumber = 0.00;
								int totalMatches = 0;
								for (int k = 0; dataSource != null && k < dataSource.getRowCount2(); k++)
								{
									whereParser.tokenize(whereString, k);
									Object ifResultObject = whereParser.evaluate();
									if (ifResultObject == null)
									{
										ifResultObject = new Boolean(false);
									}
									if (ifResultObject instanceof Boolean && ((Boolean)ifResultObject).booleanValue() == true)
									{
										expressionParser.tokenize(expressionString, k);
										Object resultObject = expressionParser.evaluate();
										if (resultObject != null)
										{
											if (resultObject instanceof Number)
											{
												accumulatedNumber += ((Number)resultObject).doubleValue();
											}
											else
											{
												throw new IllegalArgumentException(SwingHelper.instance.translate("This is not a numeric expression") + ":\n   " + expressionString + "\n" + 
														SwingHelper.instance.translate("Result:") + resultObject + "\n" + 
														SwingHelper.instance.translate("Type:") + resultObject.getClass());
											}
										}
										totalMatches++;
									}
								}
								if (uppercaseFunction.equals("SUMWHERE"))
								{
									functionResult.number = accumulatedNumber;
								}
								else if (uppercaseFunction.equals("AVGWHERE"))
								{
									if (totalMatches == 0)
									{
										functionResult.number = 0.00;
									}
									else
									{
										functionResult.number = accumulatedNumber / totalMatches;
									}
								}
							}
							else 
							if (uppercaseFunction.equals("COUNTRANGE") && arg0.isNumber())
							{
								// The range is clamped to the existing rows: with 10 rows,
								// COUNTRANGE(-2, 100) becomes 0 to 9 and counts 10.
								functionResult.number = 0.00;
								if (dataSource != null)
								{
									int startRange = arg0.asNumber().intValue();
									if (startRange < 0)
									{
										startRange = 0;
									}
									int endRange = arg1.asNumber().intValue();
									if (endRange > dataSource.getRowCount2() - 1)
									{
										endRange = dataSource.getRowCount2() - 1;
									}
									evaluateRange(uppercaseFunction, "" , startRange, endRange, functionResult);
								}
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						if (arg0.isNumber() && arg1.isNumber())
						{
							if (uppercaseFunction.equals("ROUND"))
							{
								// Two numbers are accepted only by ROUND, whose second argument is
								// the digit count passed to SwingHelper.roundTo.
								functionResult.number = SwingHelper.roundTo(functionResult.number, arg1.asNumber().intValue());
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						if (arg0.isString() && arg1.isNumber())
						{
							if (uppercaseFunction.equals("LEFT"))
							{
								// LEFT and RIGHT take the first or last n characters through
								// SwingHelper helpers.
								functionResult.text = SwingHelper.firstChars(functionResult.text, arg1.asNumber().intValue());
								functionResult.isText = true;
							}
							else if (uppercaseFunction.equals("RIGHT"))
							{
								functionResult.text = SwingHelper.lastChars(functionResult.text, arg1.asNumber().intValue());
								functionResult.isText = true;
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						{
							functionResult.valid = false;
						}
					} // numParams 2
					else 
					if (numParams == 3)
					{
						if (arg0.isString() && arg1.isNumber() && arg2.isNumber())
						{
							if (uppercaseFunction.equals("MID"))
							{
								// MID takes a start and a length, while SUBSTRING takes a start
								// and an exclusive end, both zero-based. MID('abcdef',1,3) gives
								// "bcd" and SUBSTRING('abcdef',1,3) gives "bc". Indexes out of
								// range make String.substring throw
								// StringIndexOutOfBoundsException.
								functionResult.text = functionResult.text.substring(arg1.asNumber().intValue(), 
										arg1.asNumber().intValue() + arg2.asNumber().intValue());
								functionResult.isText = true;
							}
							else 
							if (uppercaseFunction.equals("SUBSTRING"))
							{
								functionResult.text = functionResult.text.substring(arg1.asNumber().intValue(), 
										arg2.asNumber().intValue());
								functionResult.isText = true;
							}
							else 
							if (uppercaseFunction.equals("SUMRANGE") || uppercaseFunction.equals("AVGRANGE"))
							{
								// SUMRANGE(expr, start, end) and AVGRANGE use an inclusive row
								// range clamped to the table. Without a data source the end
								// becomes -1, so no row is evaluated.
								int startRange = arg1.asNumber().intValue();
								if (startRange < 0)
								{
									startRange = 0;
								}
								int endRange = arg2.asNumber().intValue();
								if (dataSource == null || endRange > dataSource.getRowCount2() - 1)
								{
									endRange = dataSource == null ? -1 : dataSource.getRowCount2() - 1;
								}
								evaluateRange(uppercaseFunction, functionResult.text, startRange, endRange, functionResult);
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						if (arg0.isString() && arg1.isString() && arg2.isString())
						{
							if (uppercaseFunction.equals("REPLACEFIRST"))
							{
								// String.replaceFirst and replaceAll treat the second argument as
								// a regular expression, and '$' and '\' in the third argument as
								// group references and escapes.
								functionResult.text = functionResult.text.replaceFirst(arg1.asString(), arg2.asString());
								functionResult.isText = true;
							}
							else
							if (uppercaseFunction.equals("REPLACEALL"))
							{
								functionResult.text = functionResult.text.replaceAll(arg1.asString(), arg2.asString());
								functionResult.isText = true;
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						if (arg0.isBoolean() && arg1.isNumber() && arg2.isNumber())
						{
							// IF needs both branches of one type; mixed branch types fall through
							// to invalid and then to functionHandler. The numeric result returns
							// to Integer form when it is whole.
							if (uppercaseFunction.equals("IF"))
							{
								if (functionResult.bool)
								{
									functionResult.number = arg1.asNumber().doubleValue();
								}
								else
								{
									functionResult.number = arg2.asNumber().doubleValue();
								}
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						if (arg0.isBoolean() && arg1.isString() && arg2.isString())
						{
							if (uppercaseFunction.equals("IF"))
							{
								if (functionResult.bool) 
								{
									functionResult.text = arg1.asString();
								}
								else
								{
									functionResult.text = arg2.asString();
								}
								functionResult.isText = true;
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						if (arg0.isBoolean() && arg1.isDate() && arg2.isDate())
						{
							if (uppercaseFunction.equals("IF"))
							{
								if (functionResult.bool) 
								{
									functionResult.date = arg1.asDate();
								}
								else
								{
									functionResult.date = arg2.asDate();
								}
								functionResult.isDate = true;
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						if (arg0.isBoolean() && arg1.isTimestamp() && arg2.isTimestamp())
						{
							if (uppercaseFunction.equals("IF"))
							{
								if (functionResult.bool) 
								{
									functionResult.timestamp = arg1.asTimestamp();
								}
								else
								{
									functionResult.timestamp = arg2.asTimestamp();
								}
								functionResult.isTimestamp = true;
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						if (arg0.isBoolean() && arg1.isBoolean() && arg2.isBoolean())
						{
							if (uppercaseFunction.equals("IF"))
							{
								if (functionResult.bool) 
								{
									functionResult.bool = arg1.asBoolean();
								}
								else
								{
									functionResult.bool = arg2.asBoolean();
								}
								functionResult.isBool = true;
							}
							else
							{
								functionResult.valid = false;
							}
						}
						else
						{
							functionResult.valid = false;
						}
					} // numParams 3
				}
				else
				{ // Built-in functions are disabled
					functionResult.valid = false;
				}
				// The handler gets the upper-cased name, every argument token and the result
				// object; it must set valid, plus a value or type flag, for the call to be
				// replaced.
				if (functionResult.valid == false && functionHandler != null)
				{	// Let the user code evaluate the function
					functionHandler.handle(
						uppercaseFunction,
						parameterTokens,
						functionResult); 
				}

				// Replace the function call with its result
				if (functionResult.valid)
				{ // Remove the arguments and parentheses, then replace the function name with the result
					// Removes the arguments, separators and ')' after '(' (positionsToMove of
					// them), then the '(' itself, and overwrites the function name. For [SQRT ( 16
					// )] with '(' at 1, two removals and one more leave [SQRT], which becomes 4.
					for (int p=1; p <= positionsToMove; p++)
					{
						tokens.removeAt(tokenIndex0+1);
					}
					tokens.removeAt(tokenIndex0);
					// The index now points at the function name's slot, which holds the result, so
					// the returned distance moves evaluate back onto it.
					tokenIndex1 = tokenIndex0-1;
	
					// Build a token holding the result
					Module resultToken = new Module(this);
					// Flags are checked in a fixed order: null, text, date, timestamp, Boolean,
					// set, map. Only when none is set does the double become an Integer when whole
					// (SQRT(16) gives 4) or a Double otherwise (SQRT(2)).
					if (functionResult.isNull)
					{
						resultToken.setValue((Number)null);
					}
					else if (functionResult.isText)
					{
						resultToken.setValue(functionResult.text);
					}
					else if (functionResult.isDate)
					{
						resultToken.setValue(functionResult.date);
					}
					else if (functionResult.isTimestamp)
					{
						resultToken.setValue(functionResult.timestamp);
					}
					else if (functionResult.isBool)
					{
						resultToken.setValue(new Boolean(functionResult.bool));
					}
					else if (functionResult.isSet)
					{
						resultToken.setValue(functionResult.set);
					}
					else if (functionResult.isMap)
					{
						resultToken.setValue(functionResult.map);
					}
					else if (isWhole(functionResult.number))
					{
						resultToken.setValue(new Integer((int)functionResult.number));
					}
					else
					{
						resultToken.setValue(new Double(functionResult.number));
					}

					tokens.setAt(resultToken, tokenIndex0-1);
				}
			}
			else
			{ // Plain parentheses: remove them
				// Empty "()" disappears entirely. With one value inside, index +2 is the ')',
				// which is removed before the '(' so that the lower index stays valid.
				if (numParams == 0)
				{
					tokens.removeAt(tokenIndex0+1);
					tokens.removeAt(tokenIndex0);
				}
				else
				{
					tokens.removeAt(tokenIndex0+2);
					tokens.removeAt(tokenIndex0);
				}
				// For "( 5 )" at indexes 2 to 4 reached from the 5, originalIndex is 3 and
				// tokenIndex1 becomes 1, so evaluate steps back by 2 onto the token before the old
				// group.
				tokenIndex1 = tokenIndex0-1;
			}
		}

		return originalIndex - tokenIndex1;
	}

	/** Counts, sums or averages an expression over a range of rows. */
	private void evaluateRange
		(
		String uppercaseFunction,
		String expressionString,
		int startRange,
		int endRange,
		EvalResult functionResult
		)
	{
		functionResult.valid = true;
		// COUNTRANGE never evaluates an expression; with start 0 and end 9 it counts 10 rows.
		if (uppercaseFunction.equals("COUNTRANGE"))
		{
			functionResult.number = (double)(endRange-startRange+1);
		}
		else
		{
			// One child parser is reused for every row, which works because tokenize clears its
			// token list each time. Rows whose result is null still raise totalMatches and so
			// lower the average.
			ExpressionParser surrogateExpressionParser = new ExpressionParser(this);
			double accumulatedNumber = 0.00;
			int totalMatches = 0;
			for (int k = startRange; k <= endRange; k++)
			{
				surrogateExpressionParser.tokenize(expressionString, k);
				Object resultObject = surrogateExpressionParser.evaluate();
				if (resultObject != null)
				{
					if (resultObject instanceof Number)
					{
						accumulatedNumber += ((Number)resultObject).doubleValue();
					}
					else
					{
						throw new IllegalArgumentException(SwingHelper.instance.translate("This is not a numeric expression") + ":\n   " + expressionString + "\n" + 
								SwingHelper.instance.translate("Result:") + resultObject + "\n" +
								SwingHelper.instance.translate("Type:") + resultObject.getClass());
					}
				}
				totalMatches++;
			}
			if (uppercaseFunction.equals("SUMRANGE"))
			{
				functionResult.number = accumulatedNumber;
			}
			else if (uppercaseFunction.equals("AVGRANGE"))
			{
				if (totalMatches == 0)
				{
					functionResult.number = 0.00;
				}
				else
				{
					functionResult.number = accumulatedNumber / totalMatches;
				}
			}
		}
	}

	/** 
	 * Applies the operator at <code>leftIndex1 + 1</code> to its operands.
	 * The operator handler gets the first chance to evaluate it.
	 *
	 * @param leftIndex1 - Index of the left operand (for '!' the token before the operator)
	 * @return 1 if the tokens were replaced by the result, else 0
	 */
	private int applyOperator
		(
		int leftIndex1)
	{
		// Tokens are read as a left, operator, right triple at leftIndex1 to leftIndex1+2. For '!'
		// the left slot is whatever precedes the operator, and it is null at the start of the
		// list.
		boolean unary = false;
		Module left = tokenAt(leftIndex1);
		Module operator = tokenAt(leftIndex1+1);
		Module right = tokenAt(leftIndex1+2);
		Object leftObject, rightObject;
		String operatorText = operator.getText();

		EvalResult operatorResult = new EvalResult();
		String operatorString = operatorText;
		// A single character found in operatorChars takes the arithmetic and logical branch;
		// comparison texts take the other branch. With the default characters, '=', '<' and '>'
		// are not in operatorChars and so always fall there.
		if (operatorString.length() == 1 && operatorChars.indexOf(operatorString) != -1) // Single-character operators
		{
			// If the handler sets valid, its result is used and the built-in handling below is
			// skipped.
			if (operatorHandler != null)
			{
				// Give the user code the first chance
				operatorHandler.handle(
					this,
					left,
					operator,
					right,
					operatorResult);
			}
			if (operatorResult.valid == false)
			{
				operatorResult.valid = true;

				// '!' is the only unary operator; every other single-character operator needs
				// operands on both sides.
				if (operatorText.equals("!"))
				{
					unary = true;
				}

				if (unary)
				{ // The operand is to the right
					if (right == null)
					{
						operatorResult.valid = false; // No operand
					}
					else
					if (right.isBoolean())
					{
						operatorResult.isBool = true;
						boolean rightBool = right.asBoolean();
						if (operatorText.equals("!"))
						{
							operatorResult.bool = !rightBool;
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					if (right.isSet())
					{
						operatorResult.isSet = true;
						ScopedSet rightSet = null;
						if (right.isSet())
						{
							rightSet = right.asSet();
						}
						if (operatorText.equals("!"))
						{
							operatorResult.set = rightSet.difference();
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					if (right.isMap())
					{
						operatorResult.isMap = true;
						ScopedMap rightMap = null;
						if (right.isMap())
						{
							rightMap = right.asMap();
						}
						if (operatorText.equals("!"))
						{
							operatorResult.map = rightMap.difference();
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					{
						operatorResult.valid = false;
					}
				} // unary
				else
				{ // Binary

					// A null operand gives a null result
					if (left.isNull() || (right != null && right.isNull()))
					{
						operatorResult.isNull = true;
					}
					else
					if (right == null)
					{
						operatorResult.valid = false; // No right operand
					}
					else
					if (left.isBoolean() && right.isBoolean())
					{
						operatorResult.isBool = true;
						boolean leftBool = left.asBoolean();
						boolean rightBool = right.asBoolean();
						if (operatorText.equals("&"))
						{
							operatorResult.bool = leftBool && rightBool;
						}
						else 
						if (operatorText.equals("|"))
						{
							operatorResult.bool = leftBool || rightBool;
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					if (left.isNumber() && right.isNumber())
					{
						// Arithmetic is done in double and converted back below: 7/2 gives Double
						// 3.5, 6/3 gives Integer 2, and 1/0 gives a Double infinity because
						// isWhole rejects it.
						double leftDouble = left.asNumber().doubleValue();
						double rightDouble = right.asNumber().doubleValue();
						if (operatorText.equals("*"))
						{
							operatorResult.number = leftDouble * rightDouble;
						}
						else
						if (operatorText.equals("/"))
						{
							operatorResult.number = leftDouble / rightDouble;
						}
						else
						if (operatorText.equals("+"))
						{
							operatorResult.number = leftDouble + rightDouble;
						}
						else 
						if (operatorText.equals("-"))
						{
							operatorResult.number = leftDouble - rightDouble;
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					if (left.isString() && right.isString())
					{
						operatorResult.isText = true;
						String leftStr = left.asString();
						String rightStr = right.asString();
						// Only '+' is defined for text, as concatenation. A number is turned into
						// text through its own toString, so 2.5 + 'x' gives "2.5x".
						if (operatorText.equals("+"))
						{
							operatorResult.text = leftStr + rightStr;
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					if (left.isNumber() && right.isString())
					{
						operatorResult.isText = true;
						String leftStr = "" + left.asNumber();
						String rightStr = right.asString();
						if (operatorText.equals("+"))
						{
							operatorResult.text = leftStr + rightStr;
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					if (left.isString() && right.isNumber())
					{
						operatorResult.isText = true;
						String leftStr = left.asString();
						String rightStr = "" + right.asNumber();
						if (operatorText.equals("+"))
						{
							operatorResult.text = leftStr + rightStr;
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					if (left.isSet() && right.isSet())
					{
						operatorResult.isSet = true;
						ScopedSet leftSet = null;
						ScopedSet rightSet = null;
						if (left.isSet() || right.isSet())
						{
							leftSet = left.asSet();
							rightSet = right.asSet();
						}
						if (operatorText.equals("&"))
						{
							operatorResult.set = leftSet.intersect(rightSet);
						}
						else 
						if (operatorText.equals("|"))
						{
							operatorResult.set = leftSet.union(rightSet);
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					if (left.isMap() && right.isMap())
					{
						operatorResult.isMap = true;
						ScopedMap leftMap = null;
						ScopedMap rightMap = null;
						if (left.isMap() || right.isMap())
						{
							leftMap = left.asMap();
							rightMap = right.asMap();
						}
						if (operatorText.equals("&"))
						{
							operatorResult.map = leftMap.intersect(rightMap);
						}
						else 
						if (operatorText.equals("|"))
						{
							operatorResult.map = leftMap.union(rightMap);
						}
						else
						{
							operatorResult.valid = false;
						}
					}
					else
					{
						operatorResult.valid = false;
					}
				}
			}

			if (operatorResult.valid)
			{ // Replace the operands in the token list
				// The higher index is removed first so the lower ones stay valid. A binary result
				// then overwrites the left operand, and a unary result overwrites the operand,
				// which after removal sits at leftIndex1+1.
				if (unary == false)
				{
					tokens.removeAt(leftIndex1+2);
					tokens.removeAt(leftIndex1+1);
				}
				else 
				{
					tokens.removeAt(leftIndex1+1);
				}

				// Add the result object to the token list
				Module resultToken = new Module(this);
				if (operatorResult.isNull)
				{
					resultToken.setValue((Number)null);
				}
				else if (operatorResult.isText)
				{
					resultToken.setValue(operatorResult.text);
				}
				else if (operatorResult.isBool)
				{
					resultToken.setValue(new Boolean(operatorResult.bool));
				}
				else if (operatorResult.isSet)
				{
					resultToken.setValue(operatorResult.set);
				}
				else if (operatorResult.isMap)
				{
					resultToken.setValue(operatorResult.map);
				}
				else if (isWhole(operatorResult.number))
				{
					resultToken.setValue(new Integer((int)operatorResult.number));
				}
				else
				{
					resultToken.setValue(new Double(operatorResult.number));
				}
				if (unary == false)
				{
					tokens.setAt(resultToken, leftIndex1);  // Replaces the left operand
				}
				else
				{
					tokens.setAt(resultToken, leftIndex1+1);  // Replaces the operand
				}

				// Returning 1 makes evaluate step left and reduce around the new value.
				return 1;
			}
		}
		else
		{
			// This branch handles the comparison operators, plus any multi-character text; the
			// handler is again asked first.
			if (operatorHandler != null)
			{
				// Give the user code the first chance
				operatorHandler.handle(
					this,
					left,
					operator,
					right,
					operatorResult);
			}
			if (operatorResult.valid == false)
			{
				operatorResult.valid = true;

				// Compare the plain values
				leftObject = left.value();
				rightObject = right.value();

				// Every comparison goes through SwingHelper.compareValues and produces a Boolean;
				// any other text leaves the result invalid, so 0 is returned.
				if (operatorText.equals("<"))
				{
					operatorResult.isBool = true;
					operatorResult.bool = (SwingHelper.compareValues(leftObject, rightObject) < 0);
				}
				else
				if (operatorText.equals(">"))
				{
					operatorResult.isBool = true;
					operatorResult.bool = (SwingHelper.compareValues(leftObject, rightObject) > 0);
				}
				else
				if (operatorText.equals("<="))
				{
					operatorResult.isBool = true;
					operatorResult.bool = (SwingHelper.compareValues(leftObject, rightObject) <= 0);
				}
				else
				if (operatorText.equals(">="))
				{
					operatorResult.isBool = true;
					operatorResult.bool = (SwingHelper.compareValues(leftObject, rightObject) >= 0);
				}
				else 
				if (operatorText.equals("="))
				{
					operatorResult.isBool = true;
					operatorResult.bool = (SwingHelper.compareValues(leftObject, rightObject) == 0);
				}
				else
				if (operatorText.equals("<>"))
				{
					operatorResult.isBool = true;
					operatorResult.bool = (SwingHelper.compareValues(leftObject, rightObject) != 0);
				}
				else
					operatorResult.valid = false;
			}

			if (operatorResult.valid)
			{ // Replace the operands in the token list
				// Removes the right operand and the operator, then the left operand's slot
				// receives the result, matching the binary case above.
				tokens.removeAt(leftIndex1+2);
				tokens.removeAt(leftIndex1+1);
				Module resultToken = new Module(this);
				if (operatorResult.isBool)
				{
					resultToken.setValue(new Boolean(operatorResult.bool));
				}
				tokens.setAt(resultToken, leftIndex1);  // Replaces the left operand
				return 1;
			}
		}

		// Zero tells evaluate that nothing changed, which ends the current pass.
		return 0;         // No valid result
	}

	/** Returns the token at the index, or null outside the token list. */
	private Module tokenAt
		(
		int index)
	{
		// Out-of-range indexes give null instead of an exception, so callers can probe index-1 or
		// index+1 at either end of the list without checking bounds.
		if (index < 0)
		{
			return null;
		}
		else 
		if (index >= tokens.size())
		{
			return null;
		}
		else
		{
			return (Module)tokens.getAt(index);
		}
	}

	/** Appends a token to the token list. */		
	private void addToken
		(
		Module tokenIn)
	{
		tokens.push(tokenIn);
	}

	/** Amends the tokenized expression with a number. */
	private void addNumber
		(
		Number numberIn
		)
	{
		Module token = new Module(this);
		// A null Number is allowed here; it is how the NULL literal enters the list.
		token.setValue(numberIn);
		addToken(token);
	}

	/** Amends the tokenized expression with a string. */
	private void addString
		(
		String stringIn
		)
	{
		Module token = new Module(this);
		token.setValue(stringIn);
		addToken(token);
	}

	/** Amends the tokenized expression with a Boolean constant. */
	private void addBoolean
		(
		Boolean booleanIn
		)
	{
		Module token = new Module(this);
		token.setValue(booleanIn);
		addToken(token);
	}

	/** Amends the tokenized expression with an operator. */
	private void addOperator
		(
		String operatorStringIn
		)
	{
		Module token = new Module(this);
		token.setOperator(operatorStringIn);
		addToken(token);
	}

	/** Amends the tokenized expression with an identifier. */
	private void addIdentifier
		(
		String identifierStringIn
		)
	{
		Module token = new Module(this);
		token.setIdentifier(identifierStringIn);
		addToken(token);
	}

	/** Determines whether the specified double is an integer. */
	private static boolean isWhole
		(
		double parameter2)
	{
		// The int cast saturates, so only doubles inside int range with no fraction pass. 4.0
		// passes; 4.5, 3e9, infinity and NaN fail and stay Double.
		int i = (int)parameter2;
		return (parameter2 == i);
	}
}
