/*
 * Colors SQL-style text by rescanning a changed range token by token and giving each token a style
 * from a small lexer state. The possible states are: inside a block comment, inside a dash or hash
 * line comment, inside a single- or double-quoted string, or none. That state is not stored
 * anywhere; it is read back from the foreground color of the character before the range, which is
 * why openings, bodies and closings get near-identical but distinct shades. Runs of equal style
 * are merged before setCharacterAttributes is called. Scanning continues past the range while the
 * color at its end keeps changing. Word lists and comment options come from the MetadataConnection
 * given to the constructor.
 */
package app.ui;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public final class SqlStyledDocument extends BatchStyledDocument {

    /**
     * Every style holds only a foreground color, except plainStyle, which is empty. adjustCaret
     * compares styles by reference to decide whether neighbouring tokens can share one attribute
     * change.
     */
    private MutableAttributeSet magentaStyle;
    private MutableAttributeSet blueStyle;
    private MutableAttributeSet grayStyle;
    private MutableAttributeSet plainStyle;
    private MutableAttributeSet redStyleA;
    private MutableAttributeSet redStyle;
    private MutableAttributeSet redStyleB;
    private MutableAttributeSet purpleStyleA;
    private MutableAttributeSet purpleStyle;
    private MutableAttributeSet purpleStyleB;
    private MutableAttributeSet tealStyleA;
    private MutableAttributeSet tealStyle;
    private MutableAttributeSet tealStyleC;
    private MutableAttributeSet tealStyleB;
    private MutableAttributeSet tealStyleE;
    private MutableAttributeSet tealStyleD;
    private MutableAttributeSet tealStyleF;

    /**
     * Each shade is its own Color instance. adjustCaret recognises lexer state by comparing
     * colorAt results against these fields with ==, so only these exact objects count as state
     * markers.
     */
    private Color blueColor;
    private Color redColorA;
    private Color tealColorA;
    private Color purpleColor;
    private Color purpleColorA;
    private Color tealColor;
    private Color purpleColorB;
    private Color tealColorC;
    private Color tealColorB;
    private Color redColor;
    private Color tealColorE;
    private Color tealColorD;
    private Color tealColorF;
    private Color redColorB;
    private Color grayColor;
    private Color magentaColor;

    /**
     * Words painted blue; filled from the settings' reserved words, or an empty stack when there
     * are no settings.
     */
    public ObjectStack blueWords;
    private ObjectStack magentaWords;
    /**
     * Checked before blueWords and magentaWords, so a word present in several lists is painted
     * gray.
     */
    private ObjectStack grayWords;

    private boolean highlightEnabled = false;
    private MetadataConnection settings = null;

    /**
     * Characters besides ASCII letters and underscore that count as part of a word, both when
     * tokenizing and when testing what precedes a hash; digits are not word characters unless they
     * are listed here.
     */
    private String extraWordChars = "";
    /**
     * Both flags default to true and stay true when no settings are given.
     */
    private boolean hashCommentsEnabled = true;
    private boolean dashCommentsEnabled = true;

    /**
     * Highlighting is off and there are no settings, so both comment flags keep their true
     * defaults and the blue and magenta lists start empty.
     */
    public SqlStyledDocument() {
        this(false, null);
    }

    public SqlStyledDocument(boolean isColorHighlightingEnabled, 
                             MetadataConnection sqlTextSettings) {

        super();

        this .listening = true;

        //-------
        // STORE THE ARGUMENTS INSIDE THE INSTANCE
        //-------
        this.settings = sqlTextSettings;

        if (this .settings != null) {
            this.hashCommentsEnabled = this .settings.supportsHashLiterals();
            // Dash comments follow the static MetadataConnection.isEnabled() rather than a call on
            // the settings instance.
            this.dashCommentsEnabled = MetadataConnection.isEnabled();
        }

        if (this .settings != null)
          {
            this .extraWordChars = this .settings.getIdentifierSafeChars();
          }

        this.highlightEnabled = isColorHighlightingEnabled;

        //-------
        // CONSTRUCT THE COLORS
        //-------
        this .magentaColor = new Color(255, 0, 255);
        this .magentaStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .magentaStyle),  this .magentaColor);

        this .blueColor = new Color(0, 0, 255);
        this .blueStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .blueStyle),  this .blueColor);

        this .grayColor = new Color(132, 130, 132);
        this .grayStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .grayStyle),  this .grayColor);

        this .plainStyle = new SimpleAttributeSet();

        this .redColor = new Color(255, 0, 0);
        this .redStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .redStyle),  this .redColor);

        // The opening and closing variants add 1 and 2 to the blue component. For example, red
        // (255,0,0) gives (255,0,1) for an opening quote and (255,0,2) for a closing one.
        int r = this .redColor.getRed();
        int g = this .redColor.getGreen();
        int b = this .redColor.getBlue();

        this .redColorA = new Color(r, g, b + 1);

        this .redStyleA = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .redStyleA),  this .redColorA);

        this .redColorB = new Color(r, g, b + 2);

        this .redStyleB = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .redStyleB),  this .redColorB);

        this .purpleColor = new Color(42, 0, 150);
        this .purpleStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .purpleStyle),  this .purpleColor);

        r = this .purpleColor.getRed();
        g = this .purpleColor.getGreen();
        b = this .purpleColor.getBlue();

        // Purple gives (42,0,151) for an opening double quote and (42,0,152) for the closing one;
        // the string body stays (42,0,150).
        this .purpleColorA = new Color(r, g, b + 1);

        this .purpleStyleA = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .purpleStyleA),  this .purpleColorA);

        this .purpleColorB = new Color(r, g, b + 2);

        this .purpleStyleB = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .purpleStyleB),  this .purpleColorB);

        // Dash line comments use (0,130,132) for the body and tealColorA, (0,130,133), for the
        // opening dash.
        this .tealColor = new Color(0, 130, 132);
        this .tealStyle = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .tealStyle),  this .tealColor);

        r = this .tealColor.getRed();
        g = this .tealColor.getGreen();
        b = this .tealColor.getBlue();

        this .tealColorA = new Color(r, g, b + 1);

        this .tealStyleA = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .tealStyleA),  this .tealColorA);

        // Hash comments use (0,131,132) for the body and tealColorC, (0,131,133), for the hash
        // itself; the green value of 131 keeps them apart from dash comments.
        this .tealColorB = new Color(0, 131, 132);
        this .tealStyleB = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .tealStyleB),  this .tealColorB);

        r = this .tealColorB.getRed();
        g = this .tealColorB.getGreen();
        b = this .tealColorB.getBlue();

        this .tealColorC = new Color(r, g, b + 1);

        this .tealStyleC = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .tealStyleC),  this .tealColorC);

        // Multiline comments use a third: tealColorD (0,129,132) body, tealColorE (0,129,133)
        // opening slash, tealColorF (0,129,134) closing slash.
        this .tealColorD = new Color(0, 129, 132);

        this .tealStyleD = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .tealStyleD),  this .tealColorD);

        r = this .tealColorD.getRed();
        g = this .tealColorD.getGreen();
        b = this .tealColorD.getBlue();

        this .tealColorE = new Color(r, g, b + 1);

        this .tealStyleE = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .tealStyleE),  this .tealColorE);

        this .tealColorF = new Color(r, g, b + 2);

        this .tealStyleF = new SimpleAttributeSet();
        StyleConstants.setForeground(((SimpleAttributeSet) this .tealStyleF),  this .tealColorF);


        //-------
        // INITIALISE THE OTHER RESOURCES
        //-------
        this .changed = false;

        if (this .settings != null)
          {
            this .blueWords = this .settings.getReservedWords();
            this .magentaWords = this .settings.getFunctionNames();
          }
        else
          {
            this .blueWords = new ObjectStack();
            this .magentaWords = new ObjectStack();
          }

        // The gray list comes from MetadataConnection.getStandardKeywords() whether or not
        // settings were given.
        this .grayWords = MetadataConnection.getStandardKeywords();

      } /* constructor */

    //----------
    // POLYMORPHIC METHODS OF THE SUPERCLASS 

    @Override
    public final boolean shouldAdjustCaret() {

        // Returns the flag passed to the constructor, which is false for the no-argument
        // constructor.
        return this.highlightEnabled;

    }

    /**
     * Walks from startIndex one character at a time, left or right, while the characters are word
     * characters. It returns the first index that is not one: a non-word position, -1 past the
     * start, or getLength() past the end. A start outside 0..getLength()-1 is returned unchanged.
     * Example: in "SELECT a", walking left from 3 returns -1 and walking right from 3 returns 6.
     */
    private int findWordEdge(int startIndex,
                             boolean rightward) {

        char thisChar;
        int index = startIndex;
        int length = getLength();

        while ((index >= 0)
                &&
                (index < length)) {

            try {

                thisChar = this.getText(index, 1).charAt(0);

            }
            catch (BadLocationException ble) {
                // A failed read counts as a space, which ends the scan.
                thisChar = ' ';
            }

            if ((((thisChar >= 'a') && (thisChar <= 'z'))
                 ||
                 ((thisChar >= 'A') && (thisChar <= 'Z'))
                 ||
                 (thisChar == '_')
                 ||
                 (this .extraWordChars.indexOf(thisChar) != -1)))
              {
                //----------
                // MOVE TO THE NEXT CHARACTER IN OUR SEARCH
                //----------
                if (rightward) {
                    index++;
                } else {
                    index--;
                }
            } else {

                //----------
                // ABORT HERE; WE DON'T WANT ANY NONCOMPLIANT CHARACTERS INCLUDED IN THE TOKEN
                //----------
                break;

            }

        } /* while */

        return index;

    } /* findWordEdge */

    /**
     * Recolors characters from startIndexParam to stringLengthParam, which is used as an inclusive
     * end index, after widening both ends to whole words. Each pass tokenizes the text, picks a
     * style per token through an ordered chain of tests, and writes merged runs. If the color of
     * the range's last character changed, the next pass starts right after it and keeps the lexer
     * state.
     */
    @Override
    public final void adjustCaret(int startIndexParam, int stringLengthParam) {

        MutableAttributeSet style;

        // On the first pass these flags come from the color just before the range; on later passes
        // they carry over from the previous pass.
        boolean firstPass = true;
        boolean isInMultilineComment = false;
        boolean isInLineComment = false;
        boolean isInHashComment = false;
        boolean isInSingleQuote = false;
        boolean isInDoubleQuote = false;

        boolean performReplacement = false;

        String comparativeString;
        String subString;

        Color priorCharColor;
        Color caretColor;

        String peekChar;
        char c1;

        int startIndex = startIndexParam;
        int stringLength = stringLengthParam;

        // KEEP RECOLORING THE FOLLOWING TEXT UNTIL THE COLOR AFTER THE RANGE NO LONGER CHANGES
        while (true) {

            subString = "";

            if (firstPass) {
                // Widening to the left happens only on the first pass, because later passes start
                // right after the previous range.
                startIndex = findWordEdge(startIndex, false);
            }

            if (startIndex == -1)
              {
                // findWordEdge returns -1 when a word reaches the document start, so the range
                // then begins at 0.
                startIndex = 0;
              }

            // Example: in "SELECT a FROM t" with start 2 and end 4, the start widens to 0 and the
            // end to 6, the space after SELECT, so the substring is "SELECT ".
            stringLength = findWordEdge(stringLength, true);
            // The end is clamped to the last character. On an empty document it stays as it is and
            // the getText below fails, leaving subString empty so nothing is restyled.
            if ((this .getLength() != 0)
                &&
                (stringLength > (this .getLength() - 1))) {
                stringLength = this .getLength() - 1;
            }

            // Stops when a later pass would start beyond the last character, which ends the loop
            // at the document end.
            if (startIndex > stringLength) {

                break;

            }

            try {

                // The substring spans startIndex to stringLength inclusive, hence the +1; if the
                // read fails it stays empty and the token loop is skipped.
                subString = getText(startIndex, ((stringLength - startIndex) + 1));

            }
            catch (BadLocationException ble) {

                SwingHelper.logException(ble);

            }

            int subStringLength = subString.length();

            priorCharColor = null;
            caretColor = null;

            // At the document start there is no prior character and priorCharColor stays null, so
            // the first pass begins outside every state.
            if ((startIndex - 1) >= 0) {
                priorCharColor = this .colorAt(startIndex - 1);
            }
            // Because the end was clamped, this holds on any non-empty document. caretColor is the
            // color of the range's last character before restyling, or null for plain text.
            if (stringLength < this .getLength()) {
                caretColor = this .colorAt(stringLength);
            }

            if (firstPass) {
                isInMultilineComment = false;
                isInLineComment = false;
                isInHashComment = false;
                isInSingleQuote = false;
                isInDoubleQuote = false;
                // Only opening and body shades mean "inside". A closing shade (tealColorF,
                // redColorB, purpleColorB) or any other color leaves all flags false.
                if (priorCharColor == this .tealColorE) {
                    isInMultilineComment = true;
                } else if (priorCharColor == this .tealColorD) {
                    isInMultilineComment = true;
                } else if (priorCharColor == this .tealColorA) {
                    isInLineComment = true;
                } else if (priorCharColor == this .tealColor) {
                    isInLineComment = true;
                } else if (priorCharColor == this .tealColorC) {
                    isInHashComment = true;
                } else if (priorCharColor == this .tealColorB) {
                    isInHashComment = true;
                } else if (priorCharColor == this .redColor) {
                    isInSingleQuote = true;
                } else if (priorCharColor == this .redColorA) {
                    isInSingleQuote = true;
                } else if (priorCharColor == this .purpleColor) {
                    isInDoubleQuote = true;
                } else if (priorCharColor == this .purpleColorA) {
                    isInDoubleQuote = true;
                }
            }

            // PREPARE THE PENDING RUN OF EQUALLY STYLED TEXT
            int replacementBatchFront;
            int replacementBatchLength;
            int replacementWordFront;
            int replacementWordLength;

            replacementBatchFront = -1;
            replacementBatchLength = -1;
            replacementWordFront = -1;
            replacementWordLength = -1;

            MutableAttributeSet replacementBatchStyle;
            replacementBatchStyle = null;

            int tokenStart = 0;
            style = null;
            // Each iteration takes one token at tokenStart and sets wordEnd to where the next
            // token begins, so the tokens cover subString without gaps.
            while (tokenStart < subStringLength) {

                performReplacement = false;

                // LOOK FOR CONVENTIONAL WORDS
                int wordEnd;
                int wordLength;
                int wordStart = tokenStart;
                String questedString = subString;
                int startPosition = wordStart;
                String dummyString = questedString;
                int wordRow = startPosition;
                int dummyStringLength = dummyString.length();
                // Uses the same word-character test as findWordEdge, applied to the substring.
                // Digits end a word, so "col1" gives the tokens COL and 1.
                while ((wordRow >= 0)
                        &&
                        (wordRow < dummyStringLength)) {
                    char candidateCharacter = dummyString.charAt(wordRow);
                    if (((((candidateCharacter >= 'a')
                           &&
                           (candidateCharacter <= 'z'))
                          ||
                          ((candidateCharacter >= 'A')
                           &&
                           (candidateCharacter <= 'Z'))
                          ||
                          (candidateCharacter == '_')
                          ||
                          (this .extraWordChars.indexOf(candidateCharacter) != -1))))
                      {

                        wordRow++;

                      }
                    else
                      {

                        break;

                      }
                } /* while */
                wordEnd = wordRow;

                // A non-word character forms a one-character token, so newlines, quotes, dashes,
                // hashes and slashes are each tested on their own.
                if (wordStart == wordEnd) {

                    // IF WE HIT A TOKEN THAT ISN'T AT LEAST ONE COMPLIANT CHARACTER
                    // (MEANING PROBABLY A DELIMITER), GRAB THE DELIMITER AS A WORD
                    comparativeString = subString.substring(wordStart, wordEnd + 1);
                    wordEnd++;
                    wordLength = 1;

                } else {

                    comparativeString = subString.substring(wordStart, wordEnd);
                    wordLength = wordEnd - wordStart;

                }

                // All tests below see the upper-case form, so word lists are searched with
                // upper-case text. The tests run in order and the first match wins. Each opener
                // requires every state flag to be false, so at most one state is active at a time.
                comparativeString = comparativeString.toUpperCase();

                // TRACKS WHETHER THIS ITERATION'S WORD WAS COLORIZED
                boolean iRecolored = false;

                // SLASH FOLLOWED BY AN ASTERISK OPENS A MULTILINE COMMENT
                if (iRecolored == false) {
                    // A slash followed by an asterisk opens a block comment. Only the slash gets
                    // tealStyleE; the asterisk is then painted as body. When the slash is the
                    // substring's last character, peekNextChar reads the next character from the
                    // document.
                    if (comparativeString.equals("/")
                        &&
                        isInLineComment == false
                        &&
                        isInHashComment == false
                        &&
                        isInMultilineComment == false
                        &&
                        isInSingleQuote == false
                        &&
                        isInDoubleQuote == false) {
                        peekChar = this .peekNextChar(startIndex,
                                                      tokenStart,
                                                      wordLength,
                                                      subStringLength,
                                                      subString);
                        if (peekChar.equals("*")) {
                            iRecolored = true;
                            isInMultilineComment = true;
                        }
                    }
                    if (iRecolored) {
                        style = this .tealStyleE;
                        performReplacement = true;
                    }
                }

                // SLASH INSIDE A MULTILINE COMMENT; CLOSES IT WHEN PRECEDED BY AN ASTERISK
                if (iRecolored == false) {
                    // Only a slash right after an asterisk gets tealStyleF and closes the comment;
                    // any other slash is painted as comment body.
                    if ((isInMultilineComment && comparativeString.equals("/"))
                        ) {

                        // Any slash inside a comment reaches this point. peekPrevChar looks at the
                        // character before it, reading from the document when the slash opens the
                        // substring.
                        peekChar = this .peekPrevChar(startIndex,
                                                      tokenStart,
                                                      wordLength,
                                                      subString);
                        if (peekChar.equals("*")) {
                            iRecolored = true;
                            isInMultilineComment = false;
                        }
                    }
                    if (iRecolored) {
                        style = this .tealStyleF;
                        performReplacement = true;
                    }
                }
                // ANYTHING WITHIN A MULTILINE COMMENT
                if (iRecolored == false) {
                    // Inside a block comment everything else, newlines included, stays tealStyleD,
                    // so quotes, dashes and hashes there start nothing.
                    if ((isInMultilineComment)) {
                        iRecolored = true;
                    }
                    if (iRecolored) {
                        style = this .tealStyleD;
                        performReplacement = true;
                    }
                }

                // TWO DASHES OPEN A LINE COMMENT
                String twoDashes;
                // With dash comments disabled, a dash falls through to the later tests and is
                // painted plain unless a word list holds it.
                if (iRecolored == false
                    &&
                    dashCommentsEnabled) {
                    if (comparativeString.equals("-")
                        &&
                        isInLineComment == false
                        &&
                        isInHashComment == false
                        &&
                        isInMultilineComment == false
                        &&
                        isInSingleQuote == false
                        &&
                        isInDoubleQuote == false) {
                        twoDashes = this .peekNextChar
                                      (startIndex,
                                       tokenStart,
                                       wordLength,
                                       subStringLength,
                                       subString);
                        // The first dash gets tealStyleA, and the second dash, now inside the
                        // comment, gets tealStyle.
                        if (twoDashes.equals("-")) {
                            iRecolored = true;
                            isInLineComment = true;
                        }
                    }

                    if (iRecolored) {
                        style = this .tealStyleA;
                        performReplacement = true;
                    }
                }

                // NEWLINE ENDS A LINE COMMENT
                if (iRecolored == false) {
                    // The newline itself is painted plain and clears the state, so the next line
                    // starts outside the comment.
                    if (isInLineComment &&
                        comparativeString.equals("\n")
                       ) {
                        iRecolored = true;
                        isInLineComment = false;
                    }
                    if (iRecolored) {
                        style = this .plainStyle;
                        performReplacement = true;
                    }
                }
                // ANYTHING WITHIN A LINE COMMENT
                if (iRecolored == false) {
                    if ((isInLineComment)) {
                        iRecolored = true;
                    }
                    if (iRecolored) {
                        style = this .tealStyle;
                        performReplacement = true;
                    }
                }

                // HASH NOT PRECEDED BY A WORD CHARACTER OPENS A HASH COMMENT
                if (iRecolored == false && hashCommentsEnabled)
                  {
                    if (comparativeString.equals("#")
                        && isInLineComment == false
                        && isInHashComment == false
                        && isInMultilineComment == false
                        && isInSingleQuote == false
                        && isInDoubleQuote == false)
                      {

                        // peekPrevChar returns "" at the document start; c1 then stays a space, so
                        // a hash in the first position opens a comment. Example: "a#" does not
                        // open a comment but "1#" does, since digits are not word characters.
                        peekChar = this .peekPrevChar(startIndex,
                                                      tokenStart,
                                                      wordLength,
                                                      subString);
                        c1 = ' ';
                        if (peekChar.equals("") == false)
                          {
                            c1 = peekChar.charAt(0);
                          }

                        if (((((((c1 < 'a') || (c1 > 'z')))
                               && ((c1 < 'A') || (c1 > 'Z'))
                               && (c1 != '_')
                               && (this .extraWordChars.indexOf(c1) == -1)))))
                          {

                            iRecolored = true;
                            isInHashComment = true;
                          }

                      }
                    if (iRecolored)
                      {
                        style = this .tealStyleC;
                        performReplacement = true;
                      }
                    }

                // NEWLINE ENDS A HASH COMMENT
                if (iRecolored == false) {
                    if (isInHashComment &&
                        comparativeString.equals("\n")) {

                        iRecolored = true;
                        isInHashComment = false;
                    }
                    if (iRecolored) {

                        style = this .plainStyle;
                        performReplacement = true;

                    }
                }
                // ANYTHING WITHIN A HASH COMMENT ROW
                if (iRecolored == false) {
                    if ((isInHashComment)) {

                        iRecolored = true;

                    }
                    if (iRecolored) {

                        style = this .tealStyleB;
                        performReplacement = true;

                    }
                }

                // RED FOR SINGLE QUOTE
                if (iRecolored == false) {
                    // An opening quote gets redStyleA, and a later quote closes the string with
                    // redStyleB. A newline before the closing quote ends the string as plain text,
                    // so strings never span lines.
                    if (comparativeString.equals("'") &&
                        isInLineComment == false &&
                        isInHashComment == false &&
                        isInMultilineComment == false &&
                        isInSingleQuote == false &&
                        isInDoubleQuote == false) {

                        iRecolored = true;
                        isInSingleQuote = true;

                    }
                    if (iRecolored) {

                        style = this .redStyleA;
                        performReplacement = true;

                    }
                }

                // NEWLINE ENDS A SINGLE-QUOTED STRING
                if (iRecolored == false) {
                    if (isInSingleQuote &&
                        comparativeString.equals("\n")) {

                        iRecolored = true;
                        isInSingleQuote = false;

                    }
                    if (iRecolored) {

                        style = this .plainStyle;
                        performReplacement = true;

                    }
                }
                // RED FOR THE CLOSING SINGLE QUOTE
                if (iRecolored == false) {
                    if (comparativeString.equals("'") &&
                        isInSingleQuote) {

                        iRecolored = true;
                        isInSingleQuote = false;

                    }
                    if (iRecolored) {

                        style = this .redStyleB;
                        performReplacement = true;

                    }
                }
                // RED FOR EVERYTHING INSIDE THE QUOTES BESIDES THE QUOTES
                if (iRecolored == false) {
                    if (isInSingleQuote) {

                        iRecolored = true;

                    }
                    if (iRecolored) {

                        style = this .redStyle;
                        performReplacement = true;

                    }
                }

                // PURPLE FOR DOUBLE QUOTE
                if (iRecolored == false) {
                    // Works like single quotes but with purple shades: purpleStyleA opens,
                    // purpleStyleB closes, and a newline ends the string.
                    if (comparativeString.equals("\"") &&
                        isInLineComment == false &&
                        isInHashComment == false &&
                        isInMultilineComment == false &&
                        isInSingleQuote == false &&
                        isInDoubleQuote == false) {

                        iRecolored = true;
                        isInDoubleQuote = true;

                    }
                    if (iRecolored) {

                        style = this .purpleStyleA;
                        performReplacement = true;

                    }
                }

                // NEWLINE ENDS A DOUBLE-QUOTED STRING
                if (iRecolored == false) {
                    if (isInDoubleQuote &&
                        comparativeString.equals("\n")) {

                        iRecolored = true;
                        isInDoubleQuote = false;

                    }
                    if (iRecolored) {

                        style = this .plainStyle;
                        performReplacement = true;

                    }
                }
                // PURPLE FOR THE CLOSING DOUBLE QUOTE
                if (iRecolored == false) {
                    if (comparativeString.equals("\"") &&
                        isInDoubleQuote) {

                        iRecolored = true;
                        isInDoubleQuote = false;

                    }
                    if (iRecolored) {

                        style = this .purpleStyleB;
                        performReplacement = true;

                    }
                }
                // PURPLE FOR EVERYTHING INSIDE THE QUOTES BESIDES THE QUOTES
                if (iRecolored == false) {
                    if (isInDoubleQuote) {

                        iRecolored = true;

                    }
                    if (iRecolored) {

                        style = this .purpleStyle;
                        performReplacement = true;

                    }
                }

                // GRAY FOR GRAY WORDS
                if (iRecolored == false) {
                    if (SwingHelper.indexOf(this .grayWords,
                                      comparativeString) != -1) {

                        iRecolored = true;

                    }
                    if (iRecolored) {

                        style = this .grayStyle;
                        performReplacement = true;

                    }
                }

                // BLUE FOR BLUE WORDS
                if (iRecolored == false) {
                    // Reached only by tokens that are outside every comment and string and are not
                    // in the gray list.
                    if (SwingHelper.indexOf(this .blueWords,
                                      comparativeString) != -1) {

                        iRecolored = true;

                    }
                    if (iRecolored) {

                        style = this .blueStyle;
                        performReplacement = true;

                    }
                }

                // MAGENTA FOR MAGENTA WORDS
                if (iRecolored ==false) {
                    if (SwingHelper.indexOf(this .magentaWords,
                                      comparativeString) != -1) {

                        iRecolored = true;

                    }
                    if (iRecolored) {

                        style = this .magentaStyle;
                        performReplacement = true;

                    }
                }

                // IF WE GOT THROUGH ALL THAT WITHOUT COLORING
                // IT, WE NEED TO ACTIVELY DECOLORIZE IT
                if (iRecolored == false) {

                    // Tokens that match nothing get the empty plainStyle; with replace set to
                    // true, this removes any earlier color.
                    style = this .plainStyle;
                    performReplacement = true;

                }

                // MERGE NEIGHBOURING WORDS OF THE SAME STYLE INTO ONE ATTRIBUTE CHANGE
                if (performReplacement)
                  {
                            // Runs are keyed by style object: a token with the same style extends
                            // the current run, and a different style flushes it. Example: a run at
                            // 10 of length 4 followed by a token at 14 of length 3 gives
                            // 4+3+(14-14)=7, covering 10 to 16.
                            if ((replacementBatchStyle) == null)
                              {
                                replacementBatchFront = startIndex
                                                        + tokenStart;
                                replacementBatchLength = wordLength;
                                replacementBatchStyle = style;
                              }
                            else
                              {
                                if (style == replacementBatchStyle)
                                  {
                                    // The last term adds any gap between the previous token's end
                                    // and this token's start; with contiguous tokens it is 0.
                                    replacementBatchLength = (replacementBatchLength + wordLength)
                                                             + (startIndex + tokenStart) -
                                                             (replacementWordFront + replacementWordLength);
                                  }
                                else
                                  {
                                    this .setCharacterAttributes
                                      (replacementBatchFront,
                                       replacementBatchLength,
                                       replacementBatchStyle,
                                       true);
                                    replacementBatchFront = startIndex
                                                            + tokenStart;
                                    replacementBatchLength = wordLength;
                                    replacementBatchStyle = style;
                                  }
                                }
                            replacementWordFront = startIndex
                                                   + tokenStart;
                            replacementWordLength = wordLength;
                      }

                // ADVANCE TO THE NEXT TOKEN
                tokenStart = wordEnd;

            } // while - color time

            // Writes the final run, which the token loop leaves unwritten.
            if ((replacementBatchStyle) != null)
              {
                this .setCharacterAttributes(replacementBatchFront,
                                             replacementBatchLength,
                                             replacementBatchStyle,
                                             true);
              }

            Color newCaretColor = null;
            if (stringLength < this .getLength())
              {
                newCaretColor = this .colorAt(stringLength);
              }

            // This is an identity comparison, and plain text gives null on both sides. A change
            // means the text after the range may now be in a different state, so another pass runs
            // with the flags left as they are. Example: once a slash and asterisk open a comment,
            // the last character turns from plain to tealColorD, and passes continue until one
            // ends on a character whose color did not change.
            if ((caretColor == newCaretColor))
              {
                break;
              }
            else
              {
                firstPass = false;
                // Setting stringLength to startIndex makes the next pass cover from the character
                // after the range to the end of the word found there.
                startIndex = stringLength + 1;
                stringLength = startIndex;
              }

        } // while - continue past the range while its trailing color changed

        // Leaves listening true on exit, as the constructor also sets it.
        this .listening = true;

      } /* adjustCaret */

    //-----------------------
    // accessory parse-help methods
    //-----------------------
    private String peekNextChar(int startIndex, int wordStart, int wordEnd, 
        int titleLength, String c) {
        // Returns, as a string, the character after a one-character token. Within subString it
        // reads index wordStart+1. Otherwise it reads the document at
        // startIndex+wordStart+wordEnd, where wordEnd receives the token length. Past the document
        // end the read fails, the failure is logged and "" is returned.
        String nextChar = "";
        if (((wordStart + 1) < titleLength)) {
            nextChar = c.substring(wordStart + 1, wordStart + 1 + 1);
        } else {
            try {
                nextChar = this.getText(startIndex + ((wordStart + wordEnd - 1) + 1), 1);
            }catch (BadLocationException ble) {
                SwingHelper.logException( ble );
            }
        }

        return nextChar;
    }

    /**
     * For a one-character token, wordStart+wordEnd-2 is the index just before it, since wordEnd
     * receives the length. Inside subString that character is read directly. When the token is
     * subString's first character, the document character at startIndex-1 is read instead, and at
     * the document start "" is returned.
     */
    private String peekPrevChar(int startIndex, int wordStart, int wordEnd, 
                                String c) {
        String peekPrevChar = "";
        int tempInt;
        if (((wordStart + wordEnd - 1) - 1) >= 0) {
            peekPrevChar = c.substring((wordStart + wordEnd - 1) - 
                                          1, 
                                          ((wordStart + wordEnd - 1) - 1) + 
                                          1);
        } else {
            try {
                tempInt = startIndex + ((wordStart + wordEnd - 1) - 1);
                if ((tempInt) >= 0) {
                    peekPrevChar = this.getText(tempInt, 1);
                }else {
                    peekPrevChar = "";
                }
            }catch (BadLocationException ble) {
                SwingHelper.logException( ble );
            }
        }

        return peekPrevChar;
    }

    /**
     * Returns the first Color value among the attributes of the character element at index, or
     * null when there is none, as for plainStyle text. The styles set here hold only a foreground,
     * so for text they painted this is the foreground color, which adjustCaret then compares by
     * reference.
     */
    private Color colorAt(int index) {
        Element el = this.getCharacterElement(index);
        MutableAttributeSet msa = ( MutableAttributeSet )el.getAttributes();
        for (Enumeration e = msa.getAttributeNames(); e.hasMoreElements(); ) {
            final Object nextAttrib = msa.getAttribute(e.nextElement());
            if ((nextAttrib) instanceof Color) {
                final Color candidateColor = ( Color )nextAttrib;
                return candidateColor;
            }
        }

        return null;

    }

} /* SqlStyledDocument */
