package ro.evvono.vlogdt.ui.editor.edit.strategy;

import java.util.Deque;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

/**
 * <p>
 * This class extends {@link VlogCodeAutoEditStrategy} which defines the need
 * methods to implement smart auto-indent and auto-close functionalities in VHDL
 * and Verilog source files.
 * 
 * 
 */
public class VlogCodeAutoEditOldEngineStrategy extends VlogCodeAutoEditStrategy implements VlogAutoEditOldEngineKeywordSets {

    /**
     * One slot per auto-insertable character; every per-character array below is sized by this
     * count.
     */
    private static final int NR_AUTOINSERT_CHARACTERS = 4;
    /**
     * A value of -1 means nothing has been auto-inserted yet for that slot; see
     * resetInsertedOffsets.
     */
    private int[] fLastInsertedOffsets = new int[NR_AUTOINSERT_CHARACTERS];
    /**
     * Integer.MAX_VALUE means no first insertion yet, so any real offset compares lower than it.
     */
    private int[] fFirstInsertedOffsets = new int[NR_AUTOINSERT_CHARACTERS];
    private int[] fCountOpen = new int[NR_AUTOINSERT_CHARACTERS];
  

    /* CONSTRUCTOR METHODS */
    public VlogCodeAutoEditOldEngineStrategy(ISourceViewer sourceViewer, VlogSourceViewerConfiguration conf, ICharacterPairMatcher pm) {
        super();
        this.fSourceViewer = sourceViewer;
        this.fConfiguration = conf;
        this.fPairMatcher = pm;
        // Both resets must run before the first command; otherwise the arrays keep Java's default
        // zeros instead of the sentinel values.
        resetInsertedOffsets();
        resetCountOpen();
        this.autoInsertBracketsStrategy = new VlogAutoInsertBracketsStrategy();
    }

    @Override
    protected void setLinesLookback() {
        // The lookback depth is read from the preference store each time this runs, so a changed
        // preference takes effect on the next call.
        VlogAutoEditOldEngineRefLineFinder.getInstance().setLinesLookback(
                VlogPlugin.getInstance().getPreferenceStore().getInt("autoindent.lines.lookback"));
    }

    @Override
    public void customizeDocumentCommand(IDocument document, DocumentCommand command) {

        // Brackets are transformed before indenting so that autoIndent sees the command text as it
        // will be inserted.
        this.autoInsertBracketsStrategy.handleTyping(document, command);
        DocumentCommand updatedCmd = this.autoIndent(document, command, null);

        // Gets both the original command and the one returned by autoIndent, so bracket insertion
        // can take the indentation result into account.
        this.autoInsertBracketsStrategy.autoInsertAndEncloseBrackets(document, command, updatedCmd);
    }

    /**
     * This method checks whether user has typed a good END DELIMITER for
     * example </module>, </covergroup>, end, endclass, </#component>, endagent
     * etc and so on. In this case, the line that gets modified will be indented
     * after checking the reference line
     * 
     * @param document
     *            the document which has to be formatted
     * @param command
     *            the command describing the modification applied to the document
     * @param entireLine
     *            not used; the line is always checked up to the caret
     * @param monitor
     *            the progress monitor which can be used to report progress and
     *            check for cancel
     * @return true in case the command was appropriately modified, false
     *         otherwise
     */
    @Override
    protected boolean autoIndentToken(IDocument document, DocumentCommand command, boolean entireLine, AutoEditProgressMonitor monitor) {

        try {
            /* Make simple check */
            final int offset = command.offset;
            // Guards against a stale command offset outside the document before any line lookup
            // can throw.
            if (offset < 0 || offset > document.getLength()) {
                return false;
            }

            // Reindenting only happens once the delimiter is complete, that is when the typed text
            // ends with a line break or the caret is followed only by whitespace.
            final boolean containsNewLine = VlogCodeAutoEditUtils.getInstance().endsWithNewLine(document, command.text);
            final boolean isFollowedByWhitespaces = TextUtils.isOnlyWhitespaceAfter(document, offset);

            /* Test if curr pair (word, token) is a good end delimiter */
            final VlogCodeTokenProcessor.Token endDelimiter = hasGoodEndDelimiter(document, command, false, false);

            /* Check for combination */
            if ((endDelimiter == null) || !(isFollowedByWhitespaces || containsNewLine)) {
                // With no closing delimiter, or while the user is still typing inside a word, the
                // command is left unchanged.
                return false;
            }

            /* Finally smart indent */

            return smartIndentAfterToken(document, command, endDelimiter, monitor);
        }

        catch (BadLocationException location) {
            // Location errors are logged and treated as "not modified", so typing never fails
            // because of auto-indent.
            DVTLogger.INSTANCE.logError(location);
        }
        return false;
    }
    
    
    /**
     * Auto-indents the given command.
     * Also, adds content after the command text, if needed.
     * 
     * @param document the document which has to be formatted
     * @param command the command describing the modification applied to the document
     * @param commandModified specifies if the command has been modified by the results of
     *    another strategy. Useful in case the text has to be updated but no more formatting
     *    is needed
     * @param offset offset of the command
     * @param length length of the command (0 in case of typing characters, non-zero if some text
     *    is being replaced such as when auto-indent/auto-formatting is for paste event)
     * @param monitor the progress monitor which can be used to report progress
     *        and check for cancel
     * @throws BadLocationException in case of invalid offset or length got from document/command
     */
    @Override
	protected void smartIndentAfterNewLine(final IDocument document,
			final DocumentCommand command, final boolean commandModified,
			final int offset, final int length, final AutoEditProgressMonitor monitor) throws BadLocationException {
		
		// The line comes from the caret offset before the inserted text is applied.
		int line = document.getLineOfOffset(offset);
		
		final StringBuilder buf = new StringBuilder(command.text);
		// The computed indent goes after the typed newline, so the new line starts already
		// indented.
		buf.append(computeIndentForNewLine(document, command, commandModified, offset, length, line, monitor));
		command.text = buf.toString();
		
		final IRegion info = document.getLineInformation(line);
		if (info == null) {
			return;
		}

		// When the caret has only whitespace before it but real text after it, nothing is
		// swallowed and the text after the caret keeps its position.
		if (TextUtils.isOnlyWhitespaceBefore(document, offset) && 
				!TextUtils.isOnlyWhitespaceAfter(document, offset)) {
			return;
		}
		
		// Extends the replace range over the whitespace after the caret up to the end of the line,
		// so old spaces are not kept after the new indent. Math.max stops the length from
		// shrinking when there is no whitespace.
		command.length += Math.max(0, DVTDocumentCommon.findEndOfWhiteSpace(document, offset, info.getOffset()
                + info.getLength())
                - offset);
	}
	

    /**
     * This method checks whether user has typed a good END DELIMITER for
     * example </module>, </covergroup>, end, endclass, </#component>, endagent
     * etc and so on.
     * 
     * @param document
     *            the document which has to be formatted
     * @param command
     *            the command describing the modification applied to the
     *            document
     * @param entireLine
     *            -when true use the entire line at searching for the END
     *            DELIMITER, otherwise it ends to the caret
     * @param rightToLeft
     *            when true the tokens of the line are scanned from the end
     * @return the end delimiter token found, or null if there is none
     * @throws BadLocationException
     */
    protected VlogCodeTokenProcessor.Token hasGoodEndDelimiter(IDocument document, DocumentCommand command, boolean entireLine, boolean rightToLeft) throws BadLocationException {

        /* Get and configure docs and localLine */
        final int localLine = document.getLineOfOffset(command.offset);
        // This is the start offset of the caret's line; it is used as the base offset for
        // tokenizing the line.
        final int offset = document.getLineOffset(localLine);

        /* Clear command length and get the contents of the line */
        final int length = entireLine ? offset + document.getLineLength(localLine) : Math.min(offset
                + document.getLineLength(localLine), command.offset);
        final String strLine = document.get(offset, length - offset);
        // A cheap substring pre-check against the terminator words avoids tokenizing lines that
        // cannot contain a closing word.
        if (pseudoDelimiter(terminatorKeywords, strLine) == -1) {
            return null;
        }
        // The typed text is appended so that a delimiter completed by this very keystroke is
        // recognised.
        return getDelimiter(document, offset, strLine + command.text, DelimiterType.END_DELIMITER, rightToLeft);
    }

    /**
     * Returns the index of the first keyword found anywhere in the buffer, or -1. Set iteration
     * order decides which keyword wins when several are present.
     */
    private int pseudoDelimiter(Set<String> set, String strBuffer) {
        for (String keyword : set) {
            // A keyword longer than the buffer cannot occur in it, so indexOf is skipped.
            if (keyword.length() > strBuffer.length()) {
                continue;
            }
            final int pos = strBuffer.indexOf(keyword);
            if (pos != -1) {
                return pos;
            }
        }
        return -1;
    }

    /**
     * This method returns the first token of the line, skipping tokens of
     * type 3, if it is a closed bracket or a closed keyword.
     * 
     * @param document
     *            the document for which the line is parsed
     * @param offset
     *            the start offset of the document
     * @param strLine
     *            the content of the line that should be parsed
     * @param type
     *            the type of delimiters which should be found
     * @param rightToLeft
     *            when true the tokens of the line are scanned from the end
     * @return the delimiter token found, or null if there is none
     */
    @Override
    protected VlogCodeTokenProcessor.Token getDelimiter(IDocument document, int offset, String strLine, DelimiterType type, boolean rightToLeft) {


        if (strLine == null) {
            return null;
        }

        /* Create the scanner and set its range to be current line */
        final Deque<VlogCodeTokenProcessor.Token> deq = VlogCodeTokenProcessor.tokenize(document, offset, strLine);
        if (deq == null) {
            return null;
        }
        Iterator<VlogCodeTokenProcessor.Token> iterator;
        if (rightToLeft) {
            iterator = deq.descendingIterator();
        } else {
            iterator = deq.iterator();
        }
        VlogCodeTokenProcessor.Token crt = null;

        while (iterator.hasNext()) {
            crt = iterator.next();
            // Tokens of type 3 are skipped. If every token is type 3, crt ends as the last one and
            // is then rejected by the closing checks below.
            if (crt.getType() == 3) {
                continue;
            }
            break;
        }

        // This is only reached when the deque is empty.
        if (crt == null) {
            return null;
        }

        final boolean isClosedBracket = VlogCodeAutoEditOldEngineUtils.getInstance().isClosedBracket(crt);

        // The true flag also accepts keywords from the semicolon-terminated closing set.
        final boolean isClosedKeyword = VlogCodeAutoEditOldEngineUtils.getInstance().isClosedKeyword(crt, true);

        if (!isClosedBracket && !isClosedKeyword) {
            return null;
        }
        return crt;
    }

    /* AUTO-INSERT RELATED METHODS */
    private void resetInsertedOffsets() {
        for (int i = 0; i < NR_AUTOINSERT_CHARACTERS; ++i) {
            this.fLastInsertedOffsets[i] = -1;
            this.fFirstInsertedOffsets[i] = Integer.MAX_VALUE;
        }
    }

    private void resetCountOpen() {
        for (int i = 0; i < NR_AUTOINSERT_CHARACTERS; ++i) {
            this.fCountOpen[i] = 0;
        }
    }

    /* INDENTATION RELATED METHOD */

    /**
     * Computes the indent for the the given line. This is usually done in
     * response to a token end delimiter being entered (used in auto end delimiter).
     * 
     * @param document the document which has to be formatted
     * @param command the command describing the modification applied to the
     *        document
     * @param delimiterToken an end delimiter token
     * @param line the number of the line where the command should be applied
     * @param monitor the progress monitor which can be used to report progress
     *        and check for cancel
     * @return the indent of the specified line
     */
    @Override
	protected String computeIndentForToken(final IDocument document,
			final DocumentCommand command, final VlogCodeTokenProcessor.Token delimiterToken,
			final int line, final AutoEditProgressMonitor monitor) {
		
		String indent = ""; //$NON-NLS-1$
		
		/* Find out the reference line and check type of indentation */
		IndentBundle bundle;
		// The reference line is the one holding the matching opener of delimiterToken, as found by
		// the finder.
		bundle = VlogAutoEditOldEngineRefLineFinder.getInstance().endDelimiterIndent(document, 
				line, delimiterToken, fPairMatcher);
		
		/* Check whether new line should be further indented */
		if (bundle.shouldIndent()) {
			indent = TextUtils.makeIndent(fUseSpacesNotTabs, fTabSize);
		}
		
		/* Update the curr indentation-line number and append its indentation */
		int indLine = bundle.getLine();
		// The -1 offset takes the reference line's full leading whitespace rather than cutting it
		// at an offset.
		try {
			indent = indent.concat(DVTDocumentCommon.getIndentOfLine(document, indLine, -1));
		} catch (BadLocationException e) {
			// As computeIndentForTab does, the indent built so far is returned.
			DVTLogger.INSTANCE.logError(e);
		}

		// The conversion is done last, so tabs copied from the reference line are replaced as
		// well.
		if (fUseSpacesNotTabs) {
			indent = TextUtils.expandTabs(indent, fTabSize);
		}
		return indent;
	}
	
    /**
     * Computes the indent for the the given line. This is usually done in
     * response to a new-line being entered.
     * 
     * @param document the document which has to be formatted
     * @param command the command describing the modification applied to the
     *        document
     * @param commandModified specifies if the command has been modified by the results of
     *    another strategy. Useful in case the text has to be updated but no more formatting
     *    is needed
     * @param offset offset of the command
     * @param length length of the command (0 in case of typing characters, non-zero if some text
     *    is being replaced such as when auto-indent/auto-formatting is for paste event)
     * @param line the number of the line for which the indent should be computed
     * @param monitor the progress monitor which can be used to report progress
     *        and check for cancel
     * @return the indent of the specified line
     */
	@Override
	protected String computeIndentForNewLine(final IDocument document,
			final DocumentCommand command, final boolean commandModified,
			final int offset, final int length, final int line, final AutoEditProgressMonitor monitor)
			throws BadLocationException {
		
		String indent = ""; //$NON-NLS-1$

		/* Find out the reference line and check type of indentation */
		IndentBundle bundle;
		bundle = VlogAutoEditOldEngineRefLineFinder.getInstance().newLineIndent(document, line, 
				offset, fPairMatcher);

		/* Check whether new line should be further indented */
		if (bundle.shouldIndent()) {
			indent = TextUtils.makeIndent(fUseSpacesNotTabs, fTabSize);
		}

		/* Check if reference line is the same as curr one */
		int indLine = bundle.getLine();
		// When the reference is this same line and another strategy already rewrote the text, the
		// indent is taken from the command text, because the document does not show the change
		// yet.
		if ((indLine == line) && commandModified) {
			indent = indent.concat(TemplatesViewUtils.determineOffsetIndentExclusive(command.text));
		} else {
			/* Update the curr indent-line number & append its indentation */
			indent = indent.concat(DVTDocumentCommon.getIndentOfLine(document, indLine, offset));
		}

		if (fUseSpacesNotTabs) {
			indent = TextUtils.expandTabs(indent, fTabSize);
		}
        return indent;
	}
	

    /**
     * Computes the indent for the the given line. This is usually done in
     * response to a tab key being pressed.
     * 
     * @param document the document which has to be formatted
     * @param command the command describing the modification applied to the
     *        document
     * @param line number of the line where the command should be applied
     * @param monitor the progress monitor which can be used to report progress
     *        and check for cancel
     * @return the indent of the specified line
     */
	@Override
	protected String computeIndentForTab(final IDocument document,
			final DocumentCommand command, final int line,
			final AutoEditProgressMonitor monitor) {
		
		String indent = ""; //$NON-NLS-1$

        try {
            // entireLine is true here, so a closing word anywhere on the line, not only before the
            // caret, triggers delimiter alignment.
            VlogCodeTokenProcessor.Token token = hasGoodEndDelimiter(document, command, true, false);
            if (token != null) {

                /* Find out the reference line and check type of indentation */
                IndentBundle bundle;
                bundle = VlogAutoEditOldEngineRefLineFinder.getInstance().endDelimiterIndent(document, line, token, fPairMatcher);

                /* Check whether new line should be further indented */
                if (bundle.shouldIndent()) {
                    indent = TextUtils.makeIndent(fUseSpacesNotTabs, fTabSize);
                }

                /* Update the curr indentation-line & append its indentation */
                int indLine = bundle.getLine();
                indent = indent.concat(DVTDocumentCommon.getIndentOfLine(document, indLine, -1));

                if (fUseSpacesNotTabs) {
                    indent = TextUtils.expandTabs(indent, fTabSize);
                }
            } else {
                /*
                 * Check if curr-line is not blank then don't modify its indent
                 * but the indent of the previous line
                 */

                int indLine = line;
                // When there is no usable previous line, prevLine equals line and the line keeps
                // its own indent.
                int prevLine = VlogCodeAutoEditOldEngineUtils.getInstance().getPreviousLineForIndent(document, line);

                if (prevLine != line) {

                    /* Find 'inside' context for previous line */
                    IRegion info = document.getLineInformation(prevLine);
                    // The end of the previous line is used as a virtual caret, which asks "what
                    // indent would a newline typed here get".
                    int start = info.getOffset() + info.getLength();

                    IndentBundle bundle;
                    bundle = VlogAutoEditOldEngineRefLineFinder.getInstance().newLineIndent(document, prevLine,
                            start, fPairMatcher);

                    /* Check whether new line should be further indented */
                    if (bundle.shouldIndent()) {
                        indent = TextUtils.makeIndent(fUseSpacesNotTabs, fTabSize);
                    }

                    /* Update the curr indentation-line number */
                    indLine = bundle.getLine();
                }

                /* Now extract and append the indentation of the curr-line */
                indent = indent.concat(DVTDocumentCommon.getIndentOfLine(document, indLine, -1));
                if (fUseSpacesNotTabs) {
                    indent = TextUtils.expandTabs(indent, fTabSize);
                }
            }
        } catch (BadLocationException e) {
            // On a location error the indent built so far is returned, which may be empty.
            DVTLogger.INSTANCE.logError(e);
        }
        return indent;
	}

    /**
     * It skips stack-trace capture, so throwing it for control flow is cheap.
     */
    protected static class FODCallLimitExceeded extends Throwable {

        private static final long serialVersionUID = 1L;

        @Override
        public synchronized Throwable fillInStackTrace() {
            return null;
        }
    }

	@Override
	protected boolean isValidCommandLength(DocumentCommand command) {
		// Only pure insertions, with zero length and non-null text, are handled; replacements and
		// deletions are rejected.
		if(command.length == 0 && command.text != null) {
			return true;
		}
		return false;
	}

	@Override
	protected String getIndent(IDocument initDocument, IDocument docToFormat,
			DocumentCommand command) {
		
        try {
			int currLine = initDocument.getLineOfOffset(command.offset);
			// Formatting reuses the tab-indent logic with no progress monitor.
			return computeIndentForTab(initDocument, command, currLine, null);
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            // A null return means no indent could be computed; it is not the same as an empty
            // indent.
            return null;
        }

	}

	@Override
	protected DocumentCommand formatOnPaste(IDocument document, DocumentCommand command) {
		
        /* Leave the command unchanged if auto-edit on paste is disabled */
        if (!isAutoEditOnPasteEnabled()) {
            return command;
        }
        
		// The whitespace-before check is taken on the unmodified command, because the offset is
		// changed further down.
		final String formattedText = computeFormattedText(document, command, 
				null, null, TextUtils.isOnlyWhitespaceBefore(document, command.offset), 
				isIndentOnPasteEnabled());
		
		// When formatting yields nothing, the paste goes through unchanged.
		if (formattedText == null) {
			return command;
		}

		// The length has to be computed before the offset is reassigned, because it uses the
		// original command.offset.
		command.length = computeNewCommandLength(document, command.text, command.offset, command.length);
		command.offset = computeNewCommandOffset(document, command, TextUtils.isOnlyWhitespaceBefore(
				document, command.offset));
		command.text = formattedText;
		return command;
	}
    

}
