package ro.evvono.dvt.ui.editor.contentasisst;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.ui.editor.DVTProposalContextInformation;

/**
 * Counts and optionally collects the arguments of a call around the invocation point, and locates
 * format specifiers.
 */
public abstract class DVTParameterListValidatorCommon implements IContextInformationValidator {
	
	protected int contextPosition;
	protected DVTProposalContextInformation contextInformation;
	protected List<String> parameters;

    /**
     * Returns the number of top-level multi characters minus the number of top-level brackets
     * characters in [from, to). For "a, b" with multi "," and empty brackets it returns 1, and
     * with collectParam the parameters are "a" and " b".
     */
    public int countParameters(IDocument doc, int from, int to, String multi, String brackets, boolean trackBrackets,
            boolean collectParam) throws BadLocationException {
        String part = "";
        // The list is rebuilt only when collecting; otherwise the previous list is left in place.
        if (collectParam) {
            parameters = new ArrayList<>();
        }
        // At least one character set must be non-empty, and the two sets must differ.
        Assert.isTrue(multi.length() != 0 || brackets.length() != 0);
        Assert.isTrue(!multi.equals(brackets));
        final int INIT = 0;

        final int BRACKET = 1;
        final int SQUARE = 2;
        final int CURLY = 3;
        final int ANGLE = 4;
        int blockType = INIT;

        int blockCounter = 0;
        int parameterCounter = 0;

        int offset = from;
        while (offset < to) {
            char ch = doc.getChar(offset++);
            switch (ch) {
            case '"':
                // The literal's contents are dropped, so separators inside quotes are never
                // counted; a collected part keeps only an empty "" in its place.
                offset = skipStringLiteral(doc, offset, to, ch);
                if (collectParam) {
                    part += "\"\"";
                }
                continue;
            case '/':
                if (offset < to) {
                    char next = doc.getChar(offset);
                    if (next == '*') {
                        // a comment starts, advance to the comment end
                        offset = skipBlockComment(doc, offset + 1, to);
                    } else if (next == '/') {
                    
                    	// A '//' comment runs to the start of the next line, or to the end of the
                    	// scan on the last line.
                    	final int lineNumber = doc.getLineOfOffset(offset) + 1;
			            if (lineNumber == doc.getNumberOfLines()) {
			                offset = to;
			            } else {
			            	offset = doc.getLineOffset(lineNumber);
			            }
                    	
                	} else {
                    	if (collectParam) part += ch;
                    }
                } else {
                	// A '/' as the last scanned character is kept as plain text.
                	if (collectParam) part += ch;
                }
                continue;
            case '*':
                if (offset < to) {
                    if (doc.getChar(offset) == '/') {
                        parameterCounter = 0; // comment signals the end of the region
                        offset++;
                        continue;
                    } else {
                    	if (collectParam) part += ch;
                    }
                }
                continue;
            // untracked brackets fall through to the '-' handling below
            case '[':
                if (trackBrackets) {
                    // check next char
                    boolean open = false;
                    if (offset + 1 < to) {
                        open = doc.getChar(offset + 1) != ',';
                    }

                    // Only an opening that starts a block or nests inside one of the same kind is
                    // counted; other kinds are ignored while a block is open.
                    if (open && (blockType == INIT || blockType == BRACKET)) {
                        blockType = BRACKET;
                        blockCounter++;
                    }
                    continue;
                }
            case ']':
                if (trackBrackets) {
                    if (blockType == BRACKET) {
                        blockCounter--;
                        // When the outermost block closes, the collected part gets an empty pair
                        // in place of the skipped contents.
                        if (blockCounter == 0) {
                            blockType = INIT;
                            if (collectParam)
                                part += "[]";
                        }
                    }
                    continue;
                }
            case '{':
                if (trackBrackets) {
                    if (blockType == ANGLE) {
                        blockType = SQUARE;
                        blockCounter = 1;
                    }
                    if (blockType == INIT || blockType == SQUARE) {
                        blockType = SQUARE;
                        blockCounter++;
                    }
                    continue;
                }
            case '}':
                if (trackBrackets) {
                    if (blockType == SQUARE) {
                        blockCounter--;
                        if (blockCounter == 0) {
                            blockType = INIT;
                            if (collectParam) {
                            	part += "{}";
                            }
                        }
                    }
                    continue;
                }
            case '(':
                if (trackBrackets) {
                	if (blockType == ANGLE) {
                		blockType = CURLY;
                		blockCounter = 1;
                	}
                    if (blockType == CURLY || blockType == INIT) {
                        blockType = CURLY;
                        blockCounter++;
                    }
                    continue;
                }
            case ')':
                if (trackBrackets) {
                    if (blockType == CURLY) {
                        blockCounter--;
                        if (blockCounter == 0) {
                            blockType = INIT;
                            if (collectParam)
                                part += "()";
                        }
                    }
                    continue;
                }
			case '-':
				// In this mode "--" starts a line comment, and a single '-' is dropped without
				// reaching the separator logic.
				if (contextInformation != null
						&& "__vhdl_partitioning".equals(contextInformation.getReplacement())) {
					if (offset < to) {
						ch = doc.getChar(offset);
						if (ch == '-') {
							offset = skipLineComment(doc, offset + 1, to);
						}
					}
					continue;
				}

				// Separators count only at top level; inside a tracked block they belong to a
				// nested expression.
				if (blockType == INIT) {
					if (multi.indexOf(ch) >= 0) {
						parameterCounter++;
						if (collectParam) {
							parameters.add(part);
							part = "";
						}
					} else {
						// Unlike the default path, the character is appended even when parameters
						// are not being collected.
						part += ch;
					}

					if (brackets.indexOf(ch) >= 0)
						parameterCounter--;
				}
				continue;

            default:
            	break;
            }

            // Path for the default case; '-' outside the special mode and untracked brackets are
            // handled in the '-' case above.
            if (blockType == INIT) {
                if (multi.indexOf(ch) >= 0) {
                    parameterCounter++;
                    if (collectParam) {
                        parameters.add(part);
                    }
                    // The part is reset even when not collecting, so it never grows across
                    // separators.
                    part = "";
                } else {
                    part += ch;
                }

                if (brackets.indexOf(ch) >= 0)
                    parameterCounter--;
            }
        }
        
        // The text after the last separator becomes the final entry, so the list has one more
        // entry than the separators seen.
        if (collectParam) {
            parameters.add(part);
        }
        
        return parameterCounter;
    }

    /**
     * Skips a block comment.
     *
     * @param document The document being parsed
     * @param pos      The first character's position when calling the method
     * @param end      The first non visitable character position
     * @return Returns the position after the comment, i.e. the next position to scan,
     *         or end if the comment is not closed
     * @throws BadLocationException if a position is outside the document
     */
    private int skipBlockComment(IDocument document, int pos, int end) throws BadLocationException {
        char ch;
        do {
            // An unterminated comment consumes the rest of the range.
            if (pos >= end) {
                return end;
            }
            ch = document.getChar(pos++);
            if (ch == '*') {
                if (pos < end && document.getChar(pos) == '/') {
                    return pos + 1;
                }
            }

        } while (true);
    }

    /**
     * Skips a string literal.
     *
     * @param document The document being parsed
     * @param pos      The first character's position when calling the method
     * @param end      The first non visitable character position
     * @param quote    The quote character starting the string
     * @return Returns the position after the string literal, i.e. the next position to scan,
     *         or end if the literal is not closed
     * @throws BadLocationException if a position is outside the document
     */
    private int skipStringLiteral(IDocument document, int pos, int end, char quote) throws BadLocationException {
        while (pos < end) {
            char ch = document.getChar(pos++);
            if (ch == '\\') {
                // The escaped character is skipped, so an escaped quote does not end the literal.
                pos++; // Skip the character following this '\'
            } else if (ch == quote) {
                return pos;
            }
            // Continue
        }
        return end;
    }
    
    /**
     * Skips a line comment.
     *
     * @param document The document being parsed
     * @param pos      The first character's position when calling the method
     * @param end      The first non visitable character position
     * @return Returns the offset of the next line, or end if the comment is on the last line
     * @throws BadLocationException if a position is outside the document
     */
    private int skipLineComment(IDocument document, int pos, int end) throws BadLocationException {
        final int lineNumber = document.getLineOfOffset(pos) + 1;
        if (lineNumber == document.getNumberOfLines()) {
            return end;
        } else {
            // Line numbers are zero-based, so lineNumber is the next line after pos.
            return document.getLineOffset(lineNumber);
        }
    }


    /**
     * Returns the positions of the top-level commas in the given string, preceded
     * by -1 and followed by the string length. Commas inside &lt;&gt; are skipped,
     * as are those inside [] unless the [ is directly followed by a comma.
     * 
     * @param params the comma separated string
     * @return the comma positions
     */
    public int[] splitTopLevelArguments(String params) {
        int length = params.length();
        int index = 0;

        List<Integer> commas = new ArrayList<Integer>();
        int nesting = 0;

        commas.add(-1);
        while (index < length && index != -1) {
            char ch = params.charAt(index);
            switch (ch) {
            case ',':
                if (nesting == 0) {
                    commas.add(index);
                }
                break;
            case '<':
                nesting += 1;
                break;
            case '[':
                // check next char
                boolean open = false;
                if (index + 1 < length) {
                    open = params.charAt(index + 1) != ',';
                }
                if (open) {
                    // Jumps to the first ']' after the '['. If none exists, index becomes -1 and
                    // the loop stops with the remaining commas unrecorded.
                    index = params.indexOf(']', index);
                }
                break;
            case '>':
                // Nesting is not clamped, so an unmatched '>' makes later commas non-top-level.
                nesting -= 1;
                break;
            default:
            }
            if (index != -1) {
                index += 1;
            }
        }
        commas.add(length);

        int[] result = new int[commas.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = commas.get(i);
        }

        return result;
    }

	/**
	 * Returns the region of the parIdx-th (zero-based) specifier that takes an argument, from its
	 * '%' to its last character, or null if there are fewer. Specifiers without an argument are
	 * not counted.
	 */
	public Region findFormatSpecifier(String format, int parIdx) throws Exception {
		int total = 0;
        char[] c = format.toCharArray();
        final Matcher matcher = MethodCallUtils.VLOG_FORMAT_SPECIFIER_PATTERN.matcher(format);
        while (matcher.find()) {
            String formatSpecifierGroup = matcher.group("FORMATSPECGROUP");
            if (null != formatSpecifierGroup && !formatSpecifierGroup.isEmpty()) {
                // Whether a specifier consumes an argument is decided by its final character only.
                String mod = formatSpecifierGroup.substring(formatSpecifierGroup.length() - 1);
                if (MethodCallUtils.VLOG_VALID_FORMAT_SPECIFIERS_WITH_ARGUMENTS.contains(mod)) {
                    if (total != parIdx) {
                        total++;
                        continue;
                    }
                    int specifSpecifFinish = matcher.end("FORMATSPECGROUP") - 1;
                    int specifFormatStart = specifSpecifFinish;
                    if (specifFormatStart >= c.length) {
                        return null;
					} else {
						// Walks back from the specifier's last character to the nearest '%'. If
						// '%' is at 4 and the group ends at 6, the region is offset 4, length 3.
						for (; specifFormatStart >= 0 && c[specifFormatStart] != '%'; specifFormatStart--);
						if (specifFormatStart >= 0 && specifSpecifFinish >= 0) {
							return new Region(specifFormatStart, specifSpecifFinish - specifFormatStart + 1);
						} else {
							return null;
						}
					}
                }
            }
        }
        return null;
	}

	@Override
	public void install(IContextInformation info, ITextViewer viewer, int offset) {
		// The viewer offset is only a fallback; DVT context information supplies its own position.
		contextPosition = offset;
		
		if (info instanceof DVTProposalContextInformation) {
			contextInformation = (DVTProposalContextInformation) info;
			contextPosition = contextInformation.getContextInformationPosition();
		}
	}

	protected abstract IDocument getDocument();
	
}
