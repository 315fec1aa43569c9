/*
 * Adjusts every document change in the PSS editor before it is applied. customizeDocumentCommand
 * runs indentation, smart backspace, bracket and quote pairing and the ';' rewrite in that order,
 * all on the same DocumentCommand, so each pass sees the offset, length and text left by the one
 * before. Indents come from the partitioned document, counting braces, colons and backslashes only
 * in code partitions; pasted or newline text is re-indented line by line in a temporary
 * partitioned Document. Bracket pairing keeps per-kind arrays of auto-inserted offsets and open
 * counts that persist between commands, and transformText keeps the recent characters and ';'
 * timestamps between commands.
 */
package ro.evvono.pssdt.ui.editor.edit.strategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.ui.editor.PSSPartitionScanner;
import ro.evvono.pssdt.ui.editor.PSSSourceViewerConfiguration;

/**
 * Contains methods for handling the auto-editing actions in the PSS editor
 */
@SuppressWarnings("restriction")
public class PSSCodeAutoEditStrategy extends DefaultIndentLineAutoEditStrategy {
	/**
	 * In milliseconds; transformText accepts three ';' presses when they fall within twice this
	 * value.
	 */
	private static final int TIME_THRESHOLD = 250;
	/**
	 * Supplies the tab width and the editor used for line separators; when it is null the active
	 * editor is asked for the separator instead.
	 */
	private PSSSourceViewerConfiguration fConfiguration;
	// the tool to phisically write the changes
	private ISourceViewer fSourceViewer;
	/**
	 * Field initializers run before this body even though they appear below it, so the tracking
	 * arrays already exist when they are reset.
	 */
	public PSSCodeAutoEditStrategy(ISourceViewer sourceViewer, PSSSourceViewerConfiguration configuration) {
		fSourceViewer = sourceViewer;
		fConfiguration = configuration;
		resetInsertedOffsets();
		resetCountOpen();
	}

	/**
	 * Refreshed from the configuration on each typed insertion in autoIndent; 4 is used until
	 * then, also by the pairing and newline code.
	 */
	private int TAB_SIZE = 4;
	/**
	 * Kept between Tab presses at column 0 on a blank line, where it alternates between jumping to
	 * the computed indent and inserting a plain tab.
	 */
	private boolean fToggle = true;
	// The tab-to-spaces conversion option is on or off
	private boolean fUseSpacesNotTabs;

	/**
	 * Slot indexes into the three tracking arrays, one per auto-paired character kind;
	 * getBracketType maps both characters of a pair to the same slot.
	 */
	private static final int PAREN_OFFSET = 0;
	private static final int BRACK_OFFSET = 1;
	private static final int CURLY_OFFSET = 2;
	private static final int QUOTE_OFFSET = 3;
	private static final int NR_AUTOINSERT_CHARACTERS = 4;
	/**
	 * Per kind, where the auto-inserted closing character will be after the current command: set
	 * in initAutoInsert when the caret sits between a matching pair and shifted by every command's
	 * text length.
	 */
	private int[] fLastInsertedOffsets = new int[NR_AUTOINSERT_CHARACTERS];
	/**
	 * Per kind, the caret offset at which the latest pair was auto-inserted; together with
	 * fLastInsertedOffsets it bounds the span checked by smartResetCountOpen.
	 */
	private int[] fFirstInsertedOffsets = new int[NR_AUTOINSERT_CHARACTERS];
	/**
	 * Per kind, how many auto-inserted openers still have a closing character that may be typed
	 * over; autoInsertPair increments and decrements it.
	 */
	private int[] fCountOpen = new int[NR_AUTOINSERT_CHARACTERS];

	/**
	 * The last two single characters seen by transformText, with 0 standing for any
	 * multi-character or empty command.
	 */
	private char fPreviousChar;
	private char fPrePreviousChar;
	// The map which keeps the timestamps of the recently typed keys
	private Map<String, List<Long>> fCharTimestampMap = new HashMap<>();

	
	/**
	 * Opener-to-closer map used by autoAddNewLine to recognize Enter typed between an opener and a
	 * closer.
	 */
	private static Map<Character, Character> BRACKET_PAIR = new HashMap<>();
	static {
		BRACKET_PAIR.put('[', ']');
		BRACKET_PAIR.put('(', ')');
		BRACKET_PAIR.put('{', '}');
	}
	
	/**
	 * Return the token of the partition at the offset, or -1 if it is unknown
	 * 
	 * @param document
	 * @param offset
	 * @return
	 */
	private int getCurrentContentType(IDocument document, int offset) {
		try {
			// The caller only tests for -1, which ends the indent pass for any partition outside
			// these five types or when the lookup fails.
			String type = ((IDocumentExtension3) document).getContentType("__pss_partitioning", offset, false);
			if (type.equals("__dftl_partition_content_type")) {
				return 5;
			} else if (type.equals("__pss_expansion")) {
				return 4;
			} else if (type.equals("__pss_ml_comment")) {
				return 0;
			} else if (type.equals("__pss_sl_comment")) {
				return 1;
			} else if (type.equals("__pss_literal")) {
				return 2;
			} else {
				return -1;
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex); 
			return -1;
		}
	}

	/**
	 * The entry point of all the auto edit stuff
	 */
	@Override 
	public void customizeDocumentCommand(IDocument document, DocumentCommand c) {
		// Order matters: the indent pass may rewrite c.offset, c.length and c.text before the
		// delete, bracket and ';' passes read them.
		autoIndent(document, c);
		// autoDelete runs only when pressedDelete is false
		if(fSourceViewer.getSelectedRange().y==0 && !pressedDelete(c.offset)) { // when there is no selected text
			autoDelete(document, c);
		}
		autoInsertAndEncloseBrackets(document, c);
		transformText(document, c);
	} 
	
	/**
	 * Checks if the Delete button was pressed
	 * 
	 * @param documentCommandOffset
	 * @return boolean
	 */
	private boolean pressedDelete(int documentCommandOffset) {
		// A forward Delete removes text starting at the caret, so the command offset equals the
		// caret, while Backspace removes the character before the caret. Without a text widget the
		// command is treated as not a Delete.
		StyledText styledText = fSourceViewer.getTextWidget();
		if (styledText!=null) {
			int currentIndex = styledText.getCaretOffset();
			if(currentIndex == documentCommandOffset) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Computes the auto adjustement of the indentation of newly entered text:
	 * The auto adjustement takes place at the new text was pasted or it was newly created at the editor
	 */ 
	private void autoIndent(IDocument document, DocumentCommand c) {
		if (document == null || c == null) {
			return;
		} 
		
		//When the autoindent feature is disabled, then just call the default autoindent method:
		if(PSSPlugin.getDefault().getPreferenceStore().getBoolean("autoindent.disabled")){
			super.customizeDocumentCommand(document, c);
			return;
		}
		
		/*
		 * Compute auto adjustment for copy-paste code if it is multiline.
		 */
		if (isCopyPasteText(c.text) && c.text != null) {
			try {
				IRegion line = document.getLineInformationOfOffset(c.offset);
				// The column is counted in characters, so a tab before the caret counts as one
				// column.
				int currentIndentation = c.offset - line.getOffset() ;
				currentIndentation = Math.max(currentIndentation, 0);
				// The paste path returns here, so none of the brace, newline or Tab handling below
				// is applied to pasted text.
				c.text = reindentateCopyPastedCode(c, currentIndentation);
				return;
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}

		}
		
		/*
		 * Compute text auto adjustment for newly created text at editor.
		 */
		// only when there is no selected text
		if (c.length == 0 && c.text != null) {
			// Do not auto adjust when inserting a new char in the middle of the string 
			if(isLiteralPartition(document, c.offset) && c.offset > 0 && isLiteralPartition(document, c.offset-1)){
				return;
			}

			// Holds the command's offset, length and text so the catch block can put them back.
			DVTDocumentCommon.RecoveryCommand rc = new DVTDocumentCommon.RecoveryCommand();
			rc.loadFrom(c);
			try {
				//Set tab lenght
				TAB_SIZE = fConfiguration.getTabWidth(fSourceViewer);

				//Check if the system is set to use spaces for tabs option
				fUseSpacesNotTabs = TextUtils.isSpacesForTabs(PSSPlugin.getDefault().getPreferenceStore());

				// A lone tab is detected before tab-to-space conversion, so the conversion cannot
				// hide it.
				boolean insertTabChar = c.text.equals("\t"); 
				//Replace tabs with spaces in the text which is newly created
				if(fUseSpacesNotTabs) { 
					c.text = TextUtils.expandTabs(c.text, TAB_SIZE);
				}

				IRegion line = document.getLineInformationOfOffset(c.offset);
				int epslen = 0;
				// before runs from the line start to the caret and after from the caret to the
				// line end, excluding the delimiter.
				IRegion before = new Region(line.getOffset(), 
						Math.max(c.offset - line.getOffset() - epslen, 0)); // before the newly insert text at the start offset
				IRegion beforePrev = getPreviousRegion(document, c); // get previous line region in which is the modified text
				if (beforePrev == null)
					beforePrev = before;
				IRegion after = new Region(c.offset, // the text after the begining of the newly create text
						line.getLength() + line.getOffset() - c.offset - epslen);

				// See if it only contains whitespaces
				boolean beforeWhitespaces = document.get(before.getOffset(), before.getLength()).trim().length() == 0; // is true if there are only whitespaces
				boolean beforeWhitespacesPrev = document.get(beforePrev.getOffset(), beforePrev.getLength()).trim().length() == 0;
				
				// Check if the text after the newly inserted line starts with '}'
				boolean afterStartsCloseCurly = checkStartCloseCurly(document, after.getOffset(), after.getLength());

				boolean insertStartsCloseCurly = false;
				boolean insertLowerThenTick = false;
				boolean insertTickGreaterThen = false;
				boolean insertBeforeTick = false;
				boolean insertEndsWithNewLine = false;

				IDocumentPartitioner partitioner = null;
				IDocument insertDoc = null;
				IDocument beforeInsertDoc = null;
				// create a new document with the inserted text
				if (!insertTabChar) {
					// create a new document with the text came throw ctrl-X ctrl-Y and without TAB based insertion 
					insertDoc = new Document(c.text);
					// beforePrev is never null here because of the fallback assignment above.
					beforeInsertDoc = (beforePrev==null) ? new Document(c.text) : new Document(document.get(beforePrev.getOffset(), c.offset-beforePrev.getOffset()).trim() + c.text);

					int tokenType = getCurrentContentType(document, c.offset);
					// Unknown partition types end the indent pass without changing the command.
					if(tokenType == -1) {
						return;
					}
					// partitioner to divide the new inserted document into all kind of regions
					partitioner = new FastPartitioner(new PSSPartitionScanner(), new String[]{
							"__pss_sl_comment", "__pss_ml_comment",
							"__pss_literal", "__pss_expansion",
							"__dftl_partition_content_type"
						});
					// connect the partition to the new inserted document
					((IDocumentExtension3)insertDoc).setDocumentPartitioner("__pss_partitioning", partitioner);
					// The temporary partitioner lets the inserted text be scanned for braces
					// outside comments and literals, apart from the real document.
					partitioner.connect(insertDoc);

					// the new inserted document starts with }
					insertStartsCloseCurly = checkStartCloseCurly(insertDoc, 0, insertDoc.getLength());
					// check if the newly inserted document ends with new line(only new line)
					insertEndsWithNewLine = checkEndsWithNewLine(insertDoc);
				}

				String indent = "";
				// A '}' typed or pasted on a blank line takes the indent of the line holding its
				// matching '{'; otherwise the nearest previous code line decides, one step deeper
				// after '{', ':' or a backslash.
				if(insertStartsCloseCurly && beforeWhitespaces){
					indent = getIndentOfLine2(document, Math.max(c.offset - 1, 0));
				} else {
					indent = getIndentOfLine1(beforeWhitespaces, document, c.offset);
				}

				/* Copied bloc when the insert document starts with } or ends with newline */
				if(((insertStartsCloseCurly && beforeWhitespaces) || insertEndsWithNewLine) 
						&& !insertTabChar && !insertBeforeTick && !insertLowerThenTick){
					ArrayList<Indent> commands = indentInsertedText(beforeWhitespaces, afterStartsCloseCurly, indent, document, c.offset,insertDoc);

					if(partitioner != null) {
						// The temporary partitioner is only needed while the inserted text is
						// examined; the edits below change it as plain text.
						partitioner.disconnect();
					}
					if(commands != null && insertDoc != null) {
						// Indent edits are applied from the last line upward so the recorded
						// offsets of earlier lines stay valid while later lines change length.
						for(int i = commands.size() - 1; i >= 0; i--) {
							Indent command = commands.get(i);
							// Skips the Indent(0, 0, "") placeholder that marks a line to leave
							// unchanged.
							if(command.offset != 0 || command.length != 0 || command.indent.length() > 0) {
								insertDoc.replace(command.offset, command.length, command.indent);
							}
						}
					}
					if(insertDoc != null)
						c.text = insertDoc.get();
				}
				/* End of copied bloc when the insert document starts with } or ends with newline */
				

				if(insertEndsWithNewLine){
					int end = DVTDocumentCommon.findEndOfWhiteSpace(document, after.getOffset(), 
							Math.max(after.getOffset() + after.getLength(),0)); // the start offset for text after the one which was inserted
					// Whitespace after the caret on the current line is replaced too, so Enter
					// does not leave trailing blanks on the new line.
					c.length = end - after.getOffset();
				}

				if (((insertStartsCloseCurly || insertEndsWithNewLine) && beforeWhitespaces)) {
					int end = DVTDocumentCommon.findEndOfWhiteSpace(document, before.getOffset(), 
							Math.max(before.getOffset() + before.getLength(), 0)); // the start offset of the newly inserted text
					// When only whitespace precedes the caret, the replacement starts at the line
					// start and covers the old indent, which the computed indent replaces.
					c.offset = before.getOffset();
					c.length += end - before.getOffset();
				}
				
				if((insertTickGreaterThen || insertLowerThenTick) && beforeWhitespacesPrev &&
						(c.text.trim().length() != 0 || insertEndsWithNewLine)){
					int end = DVTDocumentCommon.findEndOfWhiteSpace(document, beforePrev.getOffset(), 
							Math.max(beforePrev.getOffset() + beforePrev.getLength(),0)) + c.offset - beforePrev.getOffset() - beforePrev.getLength();
					c.offset = beforePrev.getOffset(); 
					
					c.length += end - beforePrev.getOffset();
					
					if(beforeInsertDoc!=null)
						c.text = beforeInsertDoc.get();
					else
						c.length = c.text.length();

				}

				if (insertTabChar && beforeWhitespaces){
					int offset = line.getOffset();
					indent = "";
					if(afterStartsCloseCurly){
						indent = getIndentOfLine2(document, Math.max(offset - 1, 0));
					} else {
						indent = getIndentOfLine1(beforeWhitespaces, document, offset);
					}

					// Tab on a blank line jumps to the computed indent when that is deeper than
					// the current one. At column 0, fToggle alternates between jumping to the
					// indent and letting a plain tab through.
					if (TextUtils.visualLength(indent, TAB_SIZE) > TextUtils.visualLength(document.get(offset, c.offset - offset), TAB_SIZE) 
							|| (c.offset == line.getOffset() && fToggle) ) {
						fToggle = false;

						// The whole leading whitespace of the line, before and after the caret, is
						// replaced by the computed indent.
						int end = DVTDocumentCommon.findEndOfWhiteSpace(document, c.offset, offset + line.getLength());
						c.offset = offset;
						c.length = end - offset;
						c.text = indent;
					} else if(c.offset == line.getOffset() && !fToggle){
						fToggle = true;
					}
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				// On any failure the command is restored to its state before the indent pass, so a
				// partial rewrite is never applied.
				rc.saveIn(c);
			}
		}
	}

	/**
	 * Computes a re-indentation for a set of Strings which were copied / cut and then pasted. 
	 * The method has the smarts to make the topmost line to retain it's indentation, and all
	 * other line to be indentated the same amount as the first line. Thus, inserting whitespace
	 * in the front of the code if inserting into nested scopes. 
	 *
	 * @param c
	 * @param currentIndentationNr
	 * @return
	 */
	private String reindentateCopyPastedCode(DocumentCommand c, int currentIndentationNr) {
		// At column 0 the paste is inserted unchanged.
		if(currentIndentationNr == 0) {
			return c.text;
		}
		StringBuilder result = new StringBuilder();
		String indentation = StringUtils.repeat(" ", currentIndentationNr);
		// Every line, including the last, ends with "\n" in the result, so a paste without a
		// trailing newline gains one. "\r" before "\n" stays on each line.
		String[] lines = c.text.split("\n");
		// The first line's own leading whitespace is dropped because the caret column already
		// indents it. With caret column 4 and "  a\n    b\n  c", later lines lose 2 columns and
		// gain 4, giving "a\n      b\n    c\n".
		int firstLineNrWhitespaces = getNrWhitespaces(lines[0]); 
		result.append(lines[0].substring(firstLineNrWhitespaces)).append("\n");
		int nrWhitespaces = 0, minNrWhitespaces = firstLineNrWhitespaces;
		// Compute the other lines shift
		for (int i = 1; i < lines.length; i++) {
			nrWhitespaces = getNrWhitespaces(lines[i]);
			minNrWhitespaces = Math.min(minNrWhitespaces, nrWhitespaces);
			result.append(indentation)
				.append(lines[i].substring(Math.min(firstLineNrWhitespaces, nrWhitespaces))).append("\n");
		}
		// When no later line is shallower than the first, later lines keep their relative indent
		// and are shifted by the caret column.
		if(firstLineNrWhitespaces == minNrWhitespaces) {
			// all the code is already at the same level of indentation...
			return result.toString();
		}
		// See if the other lines have less whitespaces than the first one
		if(minNrWhitespaces > currentIndentationNr) {
			// Indent = the amount to adjust the code
			indentation = StringUtils.repeat(" ", currentIndentationNr);
			// Here the first line keeps its excess over the shallowest line. With caret column 2
			// and "      a\n    b" the minimum is 4, so the result is "  a\n  b\n".
			result = new StringBuilder(lines[0].substring(firstLineNrWhitespaces - (firstLineNrWhitespaces - minNrWhitespaces)))
									.append("\n");
		}
		// Adding them to the result
		else {
			// Indent = the amount to adjust the code
			indentation = StringUtils.repeat(" ", currentIndentationNr - (firstLineNrWhitespaces - minNrWhitespaces));
			// Later lines are shifted left by how much shallower they are than the first. With
			// caret column 4 and "    a\n  b" the shift is 2, giving "a\n  b\n".
			result = new StringBuilder(lines[0].substring(firstLineNrWhitespaces)).append("\n");
		}
		for (int i = 1; i < lines.length; i++) {
			result.append(indentation)
					.append(lines[i].substring(minNrWhitespaces)).append("\n");
		}
		return result.toString();
	}

	/**
	 * Returns the indentation i.e. whitespaces at the beginning of the "text" string
	 *
	 * @param text
	 * @return
	 */
	private int getNrWhitespaces(String text) {
		int i = 0;
		while(i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}

	/**
	 * Check if the inserted text is a copy-paste text or new document which is longer then 2
	 *
	 * @return
	 */
	private boolean isCopyPasteText(String text) {
		// Any text with a newline and more than two characters counts as pasted, so a plain Enter
		// ("\n" or "\r\n") goes through the typing path instead.
		return (text.contains("\n") && text.length() > 2);
	}

	/*
	 * When whitespace at the start of a line is deleted, extends the deletion
	 * back to the indentation of a previous code line
	 */
	private void autoDelete(IDocument document, DocumentCommand c) {
		if (document == null || c == null) {
			return;
		}

		//When the autoindent feature is disabled, then just call the default autoindent method:
		if(PSSPlugin.getDefault().getPreferenceStore().getBoolean("autoindent.disabled")){
			super.customizeDocumentCommand(document, c);
			return;
		}


		// only when the text is delete
		if (c.length != 0 && c.text != null && c.text.length() <=0) {
			if(isLiteralPartition(document, c.offset) && c.offset > 0 && isLiteralPartition(document, c.offset-1)){
				return;
			}
			DVTDocumentCommon.RecoveryCommand rc = new DVTDocumentCommon.RecoveryCommand();
			rc.loadFrom(c);

			try {
				IRegion line = document.getLineInformationOfOffset(c.offset);
				// The region starts one character past the line start and covers the deleted
				// character, so the test is whether everything up to the deletion is whitespace.
				IRegion current = new Region(line.getOffset() + 1, 
						Math.max(c.offset - line.getOffset(), 0)); // Region from the start of the line up to and including the deleted text
				// See if it only contains whitespaces
				boolean beforeWhitespaces = document.get(current.getOffset(), current.getLength()).trim().length() == 0;
				if (beforeWhitespaces) {
					int indentLength = getIndentOfLine3(document, Math.max(c.offset,0));
					// Example: on a line of 8 spaces before "x", under a code line indented 4,
					// Backspace deleting column 7 gets 7 + 1 - 4 = 4, so columns 4 to 7 are
					// removed in one step.
					c.length = indentLength;
					// The deletion is widened backwards so it ends at the original deleted
					// character; the line's indent shrinks to the previous deeper code line's
					// level.
					c.offset = c.offset - (c.length - 1);
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				rc.saveIn(c);
			}
			return;
		}
	}

	/**
	 * After an autoinsert of a character it places the cursor straight in the middle of the brakets
	 */
	private void commandShiftCaret(DocumentCommand command) {
		// The caret is placed explicitly one character past the command offset, between the
		// inserted pair or past a skipped closing character.
		command.shiftsCaret = false; 
		command.caretOffset = command.offset + 1;
	}
	
	/**
	 * Tells if it should insert the brackets automatically
	 * @param commandText
	 * @return
	 */
	private boolean getPreferenceForAutoInsert(String commandText) {
		if (commandText != null && commandText.length() > 0) {
			switch (commandText.charAt(0)) {
			case '[' :
				return PSSPlugin.getDefault().getPreferenceStore()
						.getBoolean("typing.brack_case");
			case '{' :
				return PSSPlugin.getDefault().getPreferenceStore()
						.getBoolean("typing.curly_case");
			case '(' :
				return PSSPlugin.getDefault().getPreferenceStore()
						.getBoolean("typing.paran_case");
			case '"' :
				return PSSPlugin.getDefault().getPreferenceStore()
						.getBoolean("typing.quote_case");
			// Other characters, including line delimiters, always count as enabled, which lets
			// autoAddNewLine proceed for Enter.
			default :
				return true;
			}
		}
		return false; 
	}
	
	/**
	 * Tells if it should enclose the brackets automatically
	 * @param commandText
	 * @return
	 */
	private boolean getPreferenceForAutoEnclose(String commandText) {
		if (commandText != null && commandText.length() > 0) {
			switch (commandText.charAt(0)) {
			case '[' :
				return PSSPlugin.getDefault().getPreferenceStore().getBoolean(
						"typing.enclose.brack_case");
			case '{' :
				return PSSPlugin.getDefault().getPreferenceStore().getBoolean(
						"typing.enclose.curly_case");
			case '(' :
				return PSSPlugin.getDefault().getPreferenceStore().getBoolean(
						"typing.enclose.paran_case");
			case '"' :
				return PSSPlugin.getDefault().getPreferenceStore().getBoolean(
						"typing.enclose.quote_case");
			default :
				return true;
			}
		} 
		return false ;
	}
	
	/**
	 * Check if the current offset is in the string partition
	 * @param d
	 * @param offset
	 * @return
	 */
	private boolean isLiteralPartition(IDocument d, int offset) {
		try {
			String currentContentType = ((IDocumentExtension3) d).getContentType("__pss_partitioning", offset, false);
			if(currentContentType == null){
				return false;
			}
			return currentContentType.equals("__pss_literal");
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return false;
	}

	/**
	 * Initializes the tracked offsets
	 */
	private void resetInsertedOffsets() {
		for (int i = 0; i < NR_AUTOINSERT_CHARACTERS; i++) {
			fLastInsertedOffsets[i] = -1;
			// -1 and MAX_VALUE form an empty span: no offset satisfies first <= offset <= last
			// until a pair is inserted.
			fFirstInsertedOffsets[i] = Integer.MAX_VALUE;
		}
	}

	/**
	 * Resets the counter for each character
	 */
	private void resetCountOpen() {
		for (int i = 0; i < NR_AUTOINSERT_CHARACTERS; i++) {
			fCountOpen[i] = 0;
		}
	}

	/**
	 * Reset the counter which keeps the auto insert brackets balanced
	 * @param offset
	 */
	private void smartResetCountOpen(int offset) {
		for (int i = 0; i < NR_AUTOINSERT_CHARACTERS; i++) {
			// The count survives only while the caret is between the first and last auto-inserted
			// offsets of that kind; an edit outside that span makes the pair untrackable.
			if (offset < fFirstInsertedOffsets[i] || offset > fLastInsertedOffsets[i]) {
				fCountOpen[i] = 0;
			}
		}
	}

	/**
	 * Return the token of the bracket parameter
	 */
	private int getBracketType(char bracket) {
		switch (bracket) {
			case '(' :
			case ')' :
				return PAREN_OFFSET;
			case '[' :
			case ']' :
				return BRACK_OFFSET;
			case '{' :
			case '}' :
				return CURLY_OFFSET;
			case '"' :
				return QUOTE_OFFSET;
			default :
				return -1;
		}
	}

	/**
	 * Check this if the bracket parameter is a close bracket
	 * @param bracket
	 * @param afterChar
	 * @param command
	 * @return
	 */
	private boolean conditionCloseAutoInsertBracket(char bracket, char afterChar, DocumentCommand command) {
		if (command == null || command.text == null) {
			return false;
		}
		int type = getBracketType(bracket);
		if (type == -1) return false;
		// A closing character is swallowed only when it is typed right before the same character,
		// that character was auto-inserted (tracked offset = offset + 1), and at least one
		// auto-inserted pair of that kind is still open.
		if (command.text.equals(Character.toString(bracket)) 
				&& fLastInsertedOffsets[type] == (command.offset + 1) 
				&& (afterChar == bracket) 
				&& (fCountOpen[type] > 0)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check this if the bracket parameter is an open bracket
	 * @param bracket
	 * @param d
	 * @param command
	 * @return
	 */
	private boolean conditionOpenAutoInsertBracket(char bracket, IDocument d, DocumentCommand command) {
		if (command == null || command.text == null || d == null) {
			return false;
		}
		// check if the cursor in a non void area:
		boolean isFollowedByWhitespace = DVTDocumentCommon.isNotFollowedByIdentifier(d, command.offset);
		// Pairs are only auto-inserted when no identifier follows the caret and the caret is
		// outside a string literal, so typing in front of a word stays literal.
		if (command.text.equals(Character.toString(bracket)) && isFollowedByWhitespace && !isLiteralPartition(d, command.offset)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This function count the number of escape '\' before character text[i] in the "text" string
	 * @param d
	 * @param command
	 * @param index
	 * @return
	 */
	private int countEscapeNumber(IDocument d, DocumentCommand command, 
			int index){
		int count = 0;
		// Counts the backslashes directly to the left of index inside the command range. For the
		// text a, two backslashes and a quote, calling with the quote's index returns 2.
		for(int i = index - 1; i >= 0; i--){
			if(TextUtils.getCharAt(d, command.offset + i)=='\\'){
				count++;
			}
			else{
				break;
			}
		}
		return count;
	}
	
	/**
	 * Enclose the string into quotes 
	 * @param d
	 * @param command
	 * @return
	 */
	private String encloseWithQuote(IDocument d, DocumentCommand command) {
		// result: the enclosed text
		// escapeNumber: the number of escape for a character
		StringBuilder enclosedTextResult = new StringBuilder();
		int escapeNumber = 0;
		String lineSeparator = DVTDocumentCommon.getLineSeparator(fConfiguration != null? fConfiguration.getEditor() : DVTFileUtils.getInstance().getActiveEditor());

		// if the first character is not quote
		if(isLiteralPartition(d, command.offset) && TextUtils.getCharAt(d,  command.offset)!= '\"'){
			enclosedTextResult.append("\"");
		} 
		for (int i = 0; i < command.length; i++) {
			char currentChar = TextUtils.getCharAt(d, command.offset + i);
			if (currentChar == '\"') {
				escapeNumber = countEscapeNumber(d, command, i);
				// An odd run of backslashes before a '"' means it is already escaped and is kept
				// as is. An even run, including zero, gets a new backslash.
				if(escapeNumber != 0 && escapeNumber % 2 != 0){
					enclosedTextResult.append(currentChar);
				} else {
					enclosedTextResult.append("\\\"");
				}
			} else if(Character.toString(currentChar).equals("\r") || Character.toString(currentChar).equals("\n")){
				char nextChar = TextUtils.getCharAt(d, command.offset + i + 1);
				// a "\r\n" delimiter is handled at its "\n"
				if(!Character.toString(currentChar).equals("\r") || !Character.toString(nextChar).equals("\n")){
					// Each line break inside the selection becomes a space, a backslash and the
					// editor's line separator, so the literal continues onto the next line.
					enclosedTextResult.append(" \\").append(lineSeparator);
				} 
			} else {
				enclosedTextResult.append(currentChar);
			}
		}
		// if the last character is not quote
		if(isLiteralPartition(d, command.offset + command.length - 1) && TextUtils.getCharAt(d, command.offset + command.length - 1)!='\"'){
			enclosedTextResult.append("\"");
		}  
		return enclosedTextResult.toString();
	}
	
	/**
	 * Compute the text after the brackets
	 * @param bracket
	 * @param d
	 * @param command
	 * @return
	 */
	private String computeEnclosedText(String bracket, IDocument d, DocumentCommand command) {
		// Example: selecting abc and typing '(' produces "(abc)"; for '"' the selection is escaped
		// by encloseWithQuote before the closing quote is added.
		StringBuilder enclosedTextResult = new StringBuilder(bracket);
		// when typing or paste text without enclose in quote
		if(!bracket.equals("\"")){
			for (int i = 0; i < command.length; i++) {
				enclosedTextResult.append(TextUtils.getCharAt(d,  command.offset + i));
			}
		} else {
			enclosedTextResult.append(encloseWithQuote(d, command));
		}
		return encloseWithBracket(bracket, enclosedTextResult.toString()) ;
	}
	

	/**
	 * Updates fLastInsertedOffsets
	 * @param beforeCh
	 * @param afterCh
	 * @param command
	 */
	private void initAutoInsert(char beforeCh, char afterCh, DocumentCommand command) {
		if (beforeCh == '(' && afterCh == ')') {
			fLastInsertedOffsets[PAREN_OFFSET] = command.offset;
		}
		if (beforeCh == '[' && afterCh == ']') {
			fLastInsertedOffsets[BRACK_OFFSET] = command.offset;
		} 
		if (beforeCh == '{' && afterCh == '}') {
			fLastInsertedOffsets[CURLY_OFFSET] = command.offset;
		}
		if (beforeCh == '"' && afterCh == '"') {
			fLastInsertedOffsets[QUOTE_OFFSET] = command.offset;
		}

		for (int i = 0; i < NR_AUTOINSERT_CHARACTERS; i++) {
			// Every kind is shifted, paired or not, because the inserted text pushes a closing
			// character to the right of the caret further right.
			fLastInsertedOffsets[i] +=command.text.length();
		}
	}
	
	/**
	 * Enclose text with brakets
	 * @param bracket
	 * @param text
	 * @return
	 */
	private String encloseWithBracket(String bracket, String text){
		if ("(".equals(bracket)) {
			text += ")";
		} else if ( "[".equals(bracket)) {
			text += "]";
		} else if ( "{".equals(bracket)) {
			text += "}";
		} else if("\"".equals(bracket)){
			text += "\"";
		}
		return text ;
	}

	/**
	 * Automatically encloses text with brakets
	 * @param document
	 * @param command
	 * @return
	 */
	private boolean autoEncloseWithBrackets(IDocument document, DocumentCommand command){
		boolean isEnabledEncloseText = getPreferenceForAutoEnclose(command.text);
		// encloseWithBracket returns "" only for text that is not one of the four openers, so the
		// empty-string test limits enclosing to '(', '[', '{' and '"'.
		if (isEnabledEncloseText && (!"".equals(encloseWithBracket(command.text, "")))){
			// The command length still covers the selection, so the selection is replaced by the
			// wrapped text.
			command.text = computeEnclosedText(command.text, document, command);
			return true;
		}
		return false;
	}
	
	/**
	 * Function takes care about adding a new line with indent and cursor 
	 * for charaters which stand for scopes like: {} [] ()
	 * and for splitting a literal when a new line is inserted inside it
	 * @param ch
	 * @param beforeCh
	 * @param afterCh
	 * @param document
	 * @param command
	 */
	private void autoAddNewLine(char ch, char beforeCh, char afterCh, IDocument document, DocumentCommand command) {
		boolean isEnabledAutoInsert=getPreferenceForAutoInsert(command.text);
		if(!isEnabledAutoInsert){
			return;
		}
		// when the text came throw enter and it is in the indentation scope
		if (DVTDocumentCommon.isLineDelimiter(document, command.text) && BRACKET_PAIR.values().contains(ch)
				&& BRACKET_PAIR.containsKey(beforeCh) && getPreferenceForAutoInsert(String.valueOf(beforeCh)) && (afterCh != ch)) {
			try {
				int commandLine = document.getLineOfOffset(command.offset);
				int offset = document.getLineOffset(commandLine);
				String text = document.get(offset, command.offset-offset); // text from the start of the line untill "command" start offset
				String indentText = TemplatesViewUtils.determineOffsetIndentExclusive(text);
				String tabOrSpace = TextUtils.makeIndent(fUseSpacesNotTabs, TAB_SIZE);
				
				String lineSeparator = DVTDocumentCommon.getLineSeparator(fConfiguration != null ? fConfiguration.getEditor() : DVTFileUtils.getInstance().getActiveEditor());
			
				
				// The replacement is a newline, one indent step plus the line's indent for the
				// caret line, then a newline, the line's indent and the closer that is being
				// replaced.
				String replaceString = lineSeparator + tabOrSpace + indentText + lineSeparator + (indentText) + ch;
				
				// The whitespace and identifier scans move startOffset forward, but its final
				// value is not read afterwards.
				int startOffset=command.offset+1;
				while(startOffset<document.getLength())
				{
					final char ch2=document.getChar(startOffset);
					if(Character.isWhitespace(ch2))
					{
						startOffset++;
					}
					else
					{
						break;
					} 
				}
				
				while(startOffset<document.getLength() )
				{
					final char ch2=document.getChar(startOffset);
					if (!Character.isJavaIdentifierPart(ch2))
					{
						break;
					}
					startOffset++;
				}
				  
				
				// The document is changed directly and command.text is emptied, so the viewer
				// applies no second insertion.
				document.replace(command.offset, 1, replaceString);
				// The caret lands on the middle line, after the first separator and its indent.
				command.caretOffset=command.offset+indentText.length()+tabOrSpace.length()+lineSeparator.length();
				command.text= "";				
			}catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		} else if (DVTDocumentCommon.isLineDelimiter(document, command.text)
				&& isLiteralPartition(document, command.offset) && command.offset > 0
				&& isLiteralPartition(document, command.offset - 1)) {

			// check for string content model:
			try {
				// Automatically insert \ when you hit enter inside a literal
				int commandLine = document.getLineOfOffset(command.offset);
				int offset = command.offset - document.getLineOffset(commandLine);
				String text = document.get(command.offset, document.getLineLength(commandLine) - offset);
				int length = text.length();
				int count = 0;
				// Counts the backslashes just before the caret. An even count means Enter is not
				// escaped, so the literal is closed, joined with " + \" and reopened on the next
				// line.
				while(beforeCh == '\\'){
					count++;
					beforeCh = TextUtils.getCharAt(document, command.offset - count - 1);
				}
				if(length >= 1 && count % 2 ==0){
					// The last character of the rest of the line is dropped before it is moved
					// after the reopened quote; the length >= 1 check guards the substring.
					text = text.substring(0, length - 1);
					String quote = "\"";
					String lineSeparator = DVTDocumentCommon.getLineSeparator(fConfiguration != null ? fConfiguration.getEditor() : DVTFileUtils.getInstance().getActiveEditor());
					String textSeparator = " + \\";

					int currentLineNr = document.getLineOfOffset(command.offset);
					IRegion line = document.getLineInformation(currentLineNr);
					int currentLineOffset = line.getOffset();

					int endOfLineOffset = DVTDocumentCommon.findEndOfWhiteSpace(document, currentLineOffset, currentLineOffset + line.getLength());
					String indent = document.get(currentLineOffset, endOfLineOffset - currentLineOffset); 

					// The continuation line gets one more indent step when the line before the
					// backslash line does not itself end in a backslash, that is, at the start of
					// a continuation run.
					if (shouldInsertTabAfterBackslash (document, currentLineOffset, document.getLineLength(commandLine))) {
						indent = indent + TextUtils.makeIndent(fUseSpacesNotTabs, TAB_SIZE);
					}

					// Example: in the line x = "abcd"; with the caret between b and c, Enter turns
					// it into x = "ab" + \ and, on the next line, "cd"; after the indent.
					document.replace(command.offset, text.length(), quote + textSeparator + lineSeparator + indent + quote + text);
					command.shiftsCaret = false; 
					command.caretOffset = command.offset + (quote + textSeparator + lineSeparator + indent + quote).length();
					command.text= "";
				}
			} catch (BadPartitioningException e) {
				DVTLogger.INSTANCE.logError(e); 
			} catch(BadLocationException e){
				DVTLogger.INSTANCE.logError(e); 
			}
		}
	}

	/**
	 * Insert brakets automatically taking care if the bracket was already inserted
	 * @param ch
	 * @param document
	 * @param command
	 * @return
	 */
	private boolean autoInsertPair(char ch, IDocument document, DocumentCommand command) {
		boolean isEnabledAutoInsert=getPreferenceForAutoInsert(command.text);
		if(!isEnabledAutoInsert){
			return false;
		}
		boolean result = true;
		// The checks alternate close-then-open per kind; a closing check must come first so a
		// typed ')' in front of an auto-inserted ')' is skipped, not paired again.
		if  (conditionCloseAutoInsertBracket(')', ch, command)) {
			commandShiftCaret(command);
			command.text = "";
			fCountOpen[PAREN_OFFSET] --;
		} else if (conditionOpenAutoInsertBracket('(', document, command)) {
			commandShiftCaret(command);
			// The typed opener becomes the pair with the caret between them, and the count and
			// first offset start the span in which a typed closer is skipped.
			command.text = "()";
			fCountOpen[PAREN_OFFSET]++;
			fFirstInsertedOffsets[PAREN_OFFSET] = command.offset;
		} else if (conditionCloseAutoInsertBracket(']', ch, command)) {
			commandShiftCaret(command);
			command.text = "";
			fCountOpen[BRACK_OFFSET] --;
		} else if (conditionOpenAutoInsertBracket('[', document, command) ){
			commandShiftCaret(command);
			command.text = "[]";
			fCountOpen[BRACK_OFFSET]++;
			fFirstInsertedOffsets[BRACK_OFFSET] = command.offset;
		} else if  (conditionCloseAutoInsertBracket('}', ch, command)) {
			commandShiftCaret(command);
			command.text = "";
			fCountOpen[CURLY_OFFSET] --;
		} else if (conditionOpenAutoInsertBracket('{', document, command)) {
			commandShiftCaret(command);
			command.text = "{}";
			fCountOpen[CURLY_OFFSET]++;
			fFirstInsertedOffsets[CURLY_OFFSET] = command.offset;
		} else if  (conditionCloseAutoInsertBracket('\"', ch, command)) {
			commandShiftCaret(command);
			command.text = "";
			fCountOpen[QUOTE_OFFSET] --;
		} else if (conditionOpenAutoInsertBracket('\"', document, command)) {
			commandShiftCaret(command);
			command.text = "\"\"";
			fCountOpen[QUOTE_OFFSET]++;
			fFirstInsertedOffsets[QUOTE_OFFSET] = command.offset;
		}else{
			result = false;
		}
		return result;
	}

	/**
	 *		Automatically closes brackets and quotes by inserting the
	 *		missing counterpart, keeping track of the ones already added.
	 *		Selected text is enclosed in the typed bracket or quote.
	 *	@param document
	 *	@param command 
	 */
	private void autoInsertAndEncloseBrackets(IDocument document, DocumentCommand command) {
		if (document == null || command == null) {
			return;
		}
		// char at current offset
		char ch = TextUtils.getCharAt(document, command.offset);
		// char before current offset
		char beforeCh = TextUtils.getCharAt(document, command.offset - 1);
		// char after current offset
		char afterCh = TextUtils.getCharAt(document, command.offset + 1);

		// Runs before the pair logic on every command, so all remembered closing offsets move by
		// the inserted text length. Open offsets move only when the character before and at the
		// caret form a matching pair.
		initAutoInsert(beforeCh, ch, command);
		// The labelled block lets the first handler that applies stop the rest: pair insert, then
		// enclosing the selection, then newline handling.
		This:
		{
			// insert pairs only when there is no selected text
			if (command.length == 0) {
				if (autoInsertPair(ch, document, command)) {
					break This;
				}						
			}
			// enclose texts; length means the value of selected text in the doc area
			if (command.length > 0) {
				if (autoEncloseWithBrackets(document, command)) {
					break This;
				}
			}
			// for the new line indent and the backslash insert for paste text 
			if (DVTDocumentCommon.isLineDelimiter(document, command.text)) {
				autoAddNewLine(ch, beforeCh, afterCh, document, command);
			} else {
				// Any other edit outside the span of auto-inserted pairs drops their open counts,
				// so a later closing character is typed normally instead of being skipped.
				smartResetCountOpen(command.offset);
			}
		}
	}

	/**
	 * Returns a Region which starts at the first nonspace character
	 * (counting from left to right) from the line from which the text was inserted and
	 * ends at the last character from the line which was inserted before the current line.
	 * When there is no line before the newly inserted character, null is returned.
	 * @param document
	 * @param c
	 * @return
	 */
	private IRegion getPreviousRegion(IDocument document, DocumentCommand c) {
		try {
			IRegion lineInfo = document.getLineInformationOfOffset(c.offset);
			String line = document.get(lineInfo.getOffset(), lineInfo.getLength());
			/*
			 * The string starting from the first nonspace character until the
			 * last chracter untill the new line
			 */
			String lineTrim = line.trim();
			/*
			 * The offset of the first nonspace character from the first
			 * character of the current line
			 */
			int lineTrimOffset = line.indexOf(lineTrim);
			IDocument d = null;
			/* 
			 * The offset of the current character which was newly inserted
			 * from the begining of the current line
			 */
			int offset = c.offset - lineInfo.getOffset();
			// A region is only returned for lines whose text before the caret begins with "<'" or
			// is exactly "'>". In other cases, or when the caret sits in the leading whitespace,
			// the result is null and the caller uses the current line.
			if (!(lineTrimOffset > offset || offset > line.length())) {
				d = new Document(line.substring(lineTrimOffset, offset) + c.text);
				String docContent = d.get();
				if (docContent.startsWith("<'")) {
					if (Character.isWhitespace(c.text.charAt(0))) {
						return new Region(lineInfo.getOffset(), Math.max(
								offset - docContent.length()
										- lineTrim.indexOf("<'") - 1, 0));
					} else {
						return new Region(lineInfo.getOffset(), Math.max(
								offset - docContent.length() + 1, 0));
					}
				}
				else if (docContent.equals("'>")) {
					/*
					 * the index before the starting of the string "'>" where
					 * the next line begin
					 */
					int indexOpen = line.indexOf("<'");
					if (indexOpen == -1) {
						return new Region(lineInfo.getOffset(), Math.max(
								offset - 1, 0));
					} else {
						return new Region(lineInfo.getOffset(), indexOpen);
					}
				}
			}
		} catch (BadLocationException e) {
			return null;
		}
		return null;
	}

	/**
	 * Transforms three quickly typed ';' characters into ":="
	 *
	 * @param document
	 * @param c
	 */
	private void transformText(IDocument document, DocumentCommand c) {
		if (document == null || c == null) {
			return;
		}
		// ch stays 0 for pasted or empty text, so only single typed characters can take part in
		// the transformation.
		char ch = 0;
		if (c.text.length() == 1) {
			ch = c.text.charAt(0);
		}
		long currentTimestamp = System.currentTimeMillis();

		boolean useWhitespace = PSSPlugin.getDefault().getPreferenceStore().getBoolean("typing.transform_whitespace");

		if (ch == ';'
				&& PSSPlugin.getDefault().getPreferenceStore().getBoolean("typing.transform_semicolon_to_assign")) {
			// Both stored timestamps must exist here: the list holds [last, previous] only after
			// two quick ';' in a row. The sum (now - last) + (last - previous) is the span of the
			// three presses, e.g. 100 ms + 150 ms = 250 ms, which is under the 500 ms limit.
			if (fPreviousChar == ';' && fPrePreviousChar == ';'
					&& currentTimestamp-fCharTimestampMap.get(String.valueOf(ch)).get(0) +
					(fCharTimestampMap.get(String.valueOf(ch)).get(0)-fCharTimestampMap.get(String.valueOf(ch)).get(1)) < TIME_THRESHOLD * 2) {
				// The two ';' already in the document sit just before the caret, so the
				// replacement starts two characters back and covers them (c.length = 2); the third
				// ';' is never inserted.
				c.offset = c.offset - 2;
				c.text = useWhitespace ? " := " : ":=";
				// replace the two previously typed ';'
				c.length = 2; 
				// Zeroed timestamps make the next check fail until new ';' presses refill the
				// list, so a fourth ';' does not chain onto the replaced pair.
				fCharTimestampMap.put(";", Arrays.asList(0L, 0L));
			} else if (fPreviousChar == ';'){
				// The previous press becomes the older entry, so the list holds [current,
				// previous] for the next check.
				Long previousTimestamp = fCharTimestampMap.get(String.valueOf(ch)).get(0);
				fCharTimestampMap.put(";", Arrays.asList(currentTimestamp, previousTimestamp));
			} else {
				// A single-element list is only read through get(0); the next branch extends it to
				// two elements before the three-press check reads get(1).
				fCharTimestampMap.put(";", Arrays.asList(currentTimestamp));
			}
		}
		
		// The character history shifts on every command, so any other key between the ';' presses
		// breaks the sequence. Multi-character commands record 0.
		fPrePreviousChar = fPreviousChar;
		fPreviousChar = ch;
	}

	/**
	 * Check if the document ends with new line
	 */
	private boolean checkEndsWithNewLine(IDocument d) {
		try {
			int lines = d.getNumberOfLines();
			IRegion last = d.getLineInformation(lines - 1);
			// A single-line document never counts as ending with a newline; otherwise the last
			// line must be blank.
			if(lines == 1)
				return false;
			if (d.get(last.getOffset(), last.getLength()).trim().length() == 0) {
				return true;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	return false;
	}
	
	/**
	 * Compute the indentation of the document which is newly inserted text on Ctrl-X Ctr-Y
	 * @param beforeWhiteSpaces
	 * @param afterStartsCloseCurley
	 * @param indent
	 * @param d
	 * @param offset
	 * @param d1
	 * @return
	 */
	private ArrayList<Indent> indentInsertedText(boolean beforeWhiteSpaces, boolean afterStartsCloseCurley, String indent, IDocument d, int offset, IDocument d1){
		try {
			ArrayList<Indent> list = new ArrayList<Indent>();
			int lines = d1.getNumberOfLines();

			// Builds one Indent per line of the inserted text, with offsets inside that text; the
			// caller applies them from the last line upward.
			for (int i=0; i<lines; i++){
				// get the line from the new inserted text
				IRegion line = d1.getLineInformation(i);
				// Indent is an object which contains offset, length and indent texts
				Indent command = new Indent(0, 0, "");

				if(i == 0){
					int end = DVTDocumentCommon.findEndOfWhiteSpace(d1,  line.getOffset(), 
							line.getOffset()+line.getLength());
					// The first line's leading whitespace is replaced by the computed indent. It
					// is blanked afterwards when text precedes the caret on the line.
					command = new Indent(0, end, indent);
				}
				// check the last line
				if((i == lines - 1) && afterStartsCloseCurley){
					int end = DVTDocumentCommon.findEndOfWhiteSpace(d1, line.getOffset(), line.getOffset() + line.getLength());
					// A last line followed by '}' in the document takes the indent of the brace
					// that the combined text closes.
					indent = getIndentOfCorrespondingOpenCurly(list, d, Math.max(offset - 1, 0), 
							d1, Math.min(line.getOffset() + line.getLength(), d1.getLength() - 1));
					// last line => indent = whitespaces
					command = new Indent(line.getOffset(), end - line.getOffset(), indent);
				}else if(i > 0){
					int end = DVTDocumentCommon.findEndOfWhiteSpace(d1, line.getOffset(), line.getOffset()+line.getLength());
					// A line starting with '}' takes the indent of its matching '{', which is then
					// carried to the following lines.
					if(checkStartCloseCurly(d1, line.getOffset(), line.getLength())){
						indent = getIndentOfCorrespondingOpenCurly(list, d, offset, d1, Math.max(line.getOffset()-1, 0));
					}
					command = new Indent(line.getOffset(), end - line.getOffset(), indent);
				}
				// if contains open curly then increase the indent
				if(containsOpenCurly(d1, line.getOffset(), line.getLength())){
					// Each line containing an unclosed '{' deepens the indent of the lines after
					// it by one step.
					indent = indent + TextUtils.makeIndent(fUseSpacesNotTabs, TAB_SIZE);
				}
				list.add(command);
			}
			if(!beforeWhiteSpaces){ 
				list.set(0, new Indent(0, 0, "")); // set the first line to blank 
			}
			return list;
		}catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Returns the indent of the line which starts with the corresponding open curly
	 *
	 * @param commands
	 * @param d1
	 * @param offset1
	 * @param d2
	 * @param offset2
	 * @return
	 */
	private String getIndentOfCorrespondingOpenCurly(ArrayList<Indent> commands, IDocument d1, int offset1, IDocument d2, int offset2) {
		try {
			// Scanning starts at offset2 in the inserted text and continues down through the
			// document from offset1; the first '{' not matched by a '}' found later brings nested
			// to 0.
			int nested = -1;
			// The search runs backwards over a virtual concatenation: document offsets 0..offset1,
			// then the inserted text. A match inside the inserted text takes the indent already
			// planned for that line.
			for (int i = offset1 + offset2 + 1; i >= 0; i--) {
				IDocument d = (i > offset1) ? d2 : d1;  // d = document
				int index = (i > offset1) ? (i - offset1 - 1) : i;
				char ch = d.getChar(index);
				if(ch == '{' && isCodePartition(d, index)) {
					nested++;
				}
				else if(ch == '}' && isCodePartition(d, index)) {
					nested--;
				}
				if(nested == 0 && i > offset1) {
					// The list is indexed by line of the inserted text, so the matching line must
					// be one whose Indent has already been added.
					return commands.get(d.getLineOfOffset(index)).indent;
				}
				else if(nested == 0) {
					IRegion info = d.getLineInformationOfOffset(index);
					int start = info.getOffset();
					int end = DVTDocumentCommon.findEndOfWhiteSpace(d, start, index);
					return d.get(start, end - start);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Returns the text of the index of when the "start" is added, e.g
	 * "before\nnow(start)\nafter" the result is the whitespaces before
	 *
	 * @param beforeWhitespaces
	 * @param d
	 * @param start
	 * @return
	 */
	private String getIndentOfLine1(boolean beforeWhitespaces, IDocument d, int start) {
		try {
			int number = d.getLineOfOffset(start);
			IRegion line = d.getLineInformation(number);
			int offset = line.getOffset(); // beginning of the line 
			// With only whitespace before the insert point, the search starts at the previous
			// line, so the current blank line does not give its own indent.
			if (beforeWhitespaces) { // check the previous line(no inserted characters are in the prevoius line, offset start at the begin of previous line
				number--;
			}
			// take the "previous" line which is not empty or comment
			for (int i = number; i >= 0; i--) {
				line = d.getLineInformation(i);
				offset = line.getOffset();
				String sLine = d.get(line.getOffset(), line.getLength());
				String sLineTrim = sLine.trim();
				int index = sLine.indexOf(sLineTrim); 
				// The partition is taken at the line's first non-blank character, so lines that
				// start with a comment are skipped.
				String contentType = ((IDocumentExtension3) d).getContentType("__pss_partitioning", offset + index, false);
				if (d.get(offset, line.getLength()).trim().length() > 0		
						&& !contentType.equals("__pss_sl_comment")
						&& !contentType.equals("__pss_ml_comment")) {
					// get the begin whitespaces of the current line
					int end = DVTDocumentCommon.findEndOfWhiteSpace(d, offset, offset + line.getLength());

					int close = -1;		
					// Only the part of the found line before the start offset is checked for '{',
					// a trailing ':' or a backslash continuation, each of which adds one indent
					// step.
					if (containsOpenCurly(d, offset, Math.max(Math.min(offset+ line.getLength(), start) - offset, 0))
							|| endsInColon(d, offset, Math.max(Math.min(offset + line.getLength(), start) - offset, 0))
							|| shouldInsertTabAfterBackslash (d, offset, Math.max(Math.min(offset + line.getLength(), start) - offset, 0))) {
						// need to increase the indent with a tab
						return d.get(offset, end - offset) + TextUtils.makeIndent(fUseSpacesNotTabs, TAB_SIZE);
					} else if ((close = containsCloseCurly(d, offset, Math.max(Math.min(offset + line.getLength(), start) - offset, 0))) > 0) {
						// After a '}' in the found line, the indent is that of the line holding
						// the '{' which that '}' closes.
						return getIndentOfLine2(d, Math.max(close-1, 0));
					} else {
						return d.get(offset, end - offset);
					}
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Returns the text of the corresponding  open curly when the indentation of
	 * xxx{\nasd\nasd\n} for "}" is deleted
	 *
	 * @param d
	 * @param offset
	 * @return
	 */
	private String getIndentOfLine2(IDocument d, int offset) {
		try {
			int nested = -1;
			// nested starts at -1, so the first unmatched '{' found scanning backwards brings it
			// to 0. Its line's leading whitespace is returned, or "" if none is found.
			for (int i = offset; i >= 0; i--) {
				char ch = d.getChar(i);
				if(ch == '{'  && isCodePartition(d, i)) {
					nested++;
				}
				else if(ch == '}'  && isCodePartition(d, i)) {
					nested--;
				}
				if(nested == 0) {
					IRegion info = d.getLineInformationOfOffset(i);
					int start = info.getOffset();
					int end = DVTDocumentCommon.findEndOfWhiteSpace(d, start, i);
					return d.get(start, end - start);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}
	
	/**
	 * Returns the length of the whitespace area for the the line which was deleted
	 *
	 * @param d
	 * @param offset
	 * @return
	 */
	private int getIndentOfLine3(IDocument d, int offset) {
		try {
			int number = d.getLineOfOffset(offset);
			IRegion line = d.getLineInformation(number);
			int lineOffset = line.getOffset();
			// +1 counts the character being deleted. The result is the gap to the nearest previous
			// non-empty code line with a smaller indent, or 1 (delete one character) when none
			// exists.
			int currentNrWhitespaces = offset - lineOffset + 1;
			for(int i = number - 1; i >= 0; i--) {
				line = d.getLineInformation(i);
				lineOffset = line.getOffset();
				// Lines whose first character is outside code are skipped entirely.
				if(!isCodePartition(d, lineOffset)) {
					continue;
				}
				String sLine = d.get(line.getOffset(), line.getLength());
				String sLineTrim = sLine.trim();
				int lineNrWhitespaces = sLine.indexOf(sLineTrim);
				String contentType = ((IDocumentExtension3) d).getContentType("__pss_partitioning", lineOffset + lineNrWhitespaces, false);
				if (d.get(lineOffset, line.getLength()).trim().length() > 0
						&& !contentType.equals("__pss_sl_comment")) {
					// Only a shallower line ends the search; lines at the same or a deeper indent
					// are passed over.
					if(currentNrWhitespaces > lineNrWhitespaces) {
						return currentNrWhitespaces - lineNrWhitespaces;
					}
				}
			}
			return 1;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return 1;
	}

	/**
	 * Check if the line starts with }
	 *
	 * @param d
	 * @param offset
	 * @param length
	 * @return
	 */
	private boolean checkStartCloseCurly(IDocument d, int offset, int length) {
		try {
			IRegion line = d.getLineInformationOfOffset(offset);
			// The range is cut to the line holding offset, so only the first line is examined.
			length = Math.min(length, line.getLength());

			char ch;
			int i = offset;
			for(i = offset; i < offset + length; i++) {
				ch = d.getChar(i);
				if(!Character.isWhitespace(ch)) {
					break;
				}
			}
			// only whitespaces
			if(i >= offset + length) {
				return false;
			}
			ch = d.getChar(i);
			if(ch == '}' && isCodePartition(d, i)) {
				return true;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
	
	private boolean isCodePartition(IDocument d, int offset)
			throws BadLocationException, BadPartitioningException {
		String currentContentType = ((IDocumentExtension3) d).getContentType("__pss_partitioning", offset, false);
		// Interpolated literal content counts as code for brace matching, alongside the default
		// partition.
		if (currentContentType.equals("__dftl_partition_content_type")
				|| currentContentType.equals("__pss_expansion")) {
			return true;
		}
		return false;
	}
	
	private boolean isCommentPartition(IDocument d, int offset)
			throws BadLocationException, BadPartitioningException {
		String currentContentType = ((IDocumentExtension3) d).getContentType("__pss_partitioning", offset, false);
		if (currentContentType.equals("__pss_sl_comment")
				|| currentContentType.equals("__pss_ml_comment")) {
			return true;
		}
		return false;
	}
	
	private boolean containsOpenCurly(IDocument d, int offset, int length)
			throws BadLocationException, BadPartitioningException {
		// Scanning right to left, each '}' cancels one later '{'. true means some '{' in the range
		// is not closed within it.
		int nested = 1;
		for (int i = offset + length; i > offset; i--) {
			if (d.getChar(i - 1) == '}' && isCodePartition(d, i - 1)) {
				nested--;
			} else if (d.getChar(i - 1) == '{' && isCodePartition(d, i - 1)) {
				if (nested > 0) {
					return true;
				}
				nested++;
			}
		}
		return false;
	}
	
	private boolean endsInColon(IDocument d, int offset, int length)
			throws BadLocationException, BadPartitioningException {
		// Comments and whitespace are skipped from the end; the last significant character must be
		// ':' in code.
		for (int i = offset + length; i > offset; i--) {
			if (d.getChar(i - 1) == ':' && isCodePartition(d, i - 1)) {
				return true;
			} else if (!Character.isWhitespace(d.getChar(i - 1))
					&& !isCommentPartition(d, i - 1)) {
				return false;
			}
		}
		return false;
	}

	private boolean shouldInsertTabAfterBackslash(IDocument d, int offset, int length)
			throws BadLocationException, BadPartitioningException {
		int lineNumber, lineOffset, lineNrWhitespaces ;
		String sLine, sLineTrim, contentType;
		IRegion line;
		for (int i = offset + length; i > offset; i--) {
			// The last significant character in the range must be a backslash in code. The nearest
			// earlier non-blank code line then decides: true unless that line also ends with a
			// backslash.
			if (d.getChar(i - 1) == '\\' && isCodePartition(d, i - 1)) {
				
				lineNumber = d.getLineOfOffset(i - 1);
				line = d.getLineInformation(lineNumber);
				lineOffset = line.getOffset();
				for (int j = lineNumber - 1; j >= 0; j--) {
					line = d.getLineInformation(j);
					lineOffset = line.getOffset();
					if(!isCodePartition(d, lineOffset)) {
						continue;
					}
					sLine = d.get(line.getOffset(), line.getLength());
					sLineTrim = sLine.trim();
					lineNrWhitespaces = sLine.indexOf(sLineTrim);
					contentType = ((IDocumentExtension3) d).getContentType("__pss_partitioning", lineOffset + lineNrWhitespaces, false);
					if (d.get(lineOffset, line.getLength()).trim().length() > 0) {
						if (!contentType.equals("__pss_sl_comment")
								&& !contentType.equals("__pss_ml_comment")) {
							for(int k = lineOffset + line.getLength(); k > lineOffset; k--) {
								if (d.getChar(k - 1) == '\\' && isCodePartition(d, k - 1)) {
									return false;
								} else if (!Character.isWhitespace(d.getChar(k - 1))
										&& !isCommentPartition(d, k - 1)) {
									return true;
								}
							}
						}
					}
				}
				// No earlier code line was found, which also counts as the start of a continuation
				// run.
				return true;
			} else if (!Character.isWhitespace(d.getChar(i - 1))
					&& !isCommentPartition(d, i - 1)) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Returns the position of the contained close curly in a document offset Index
	 */
	private int containsCloseCurly(IDocument d, int offset, int length)
			throws BadLocationException, BadPartitioningException { 
		// Returns the offset of the rightmost '}' in code within the range, or -1.
		for (int i = offset + length; i > offset; i--) {
			if (d.getChar(i - 1) == '}' && isCodePartition(d, i - 1)) {
				return i-1;
			}
		}
		return -1;
	}

	/**
	 * Returns true if "text" begins with a "}" character
	 */
	boolean startsCloseCurly(String text) {
		int start= 0;
		// Only space, tab and form feed are skipped, so a leading newline makes this false.
		while (start < text.length() && (text.charAt(start) == ' ' || text.charAt(start) == '\t' || text.charAt(start) == '\f')) {
			start++;
		}
		return (start < text.length())?(text.charAt(start) == '}'):false;
	}

	/**
	 * One replacement inside the inserted text: length characters at offset become indent.
	 * Indent(0, 0, "") marks a line to leave unchanged.
	 */
	static class Indent {
		int offset;
		int length;
		String indent;

		public Indent(int offset, int length, String indent) {
			this.offset = offset;
			this.length = length;
			this.indent = indent;
		}
	}
}
