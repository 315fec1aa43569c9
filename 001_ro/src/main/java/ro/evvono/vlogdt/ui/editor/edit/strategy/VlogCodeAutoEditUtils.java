/*
 * Provides a shared helper for the Verilog auto-indent strategies, answering questions about
 * tokens, document partitions and line delimiters. Token checks compare a token's type and text
 * against the bracket and ignore-rule sets inherited from the keyword-set interface. Partition
 * checks query the document's Verilog partitioning at one offset and compare the content type.
 * getPreviousLineForIndent combines these checks to find the nearest earlier line whose first
 * non-blank character lies in code.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * Contains utilities for Verilog autoindentation strategy.
 * 
 */
public class VlogCodeAutoEditUtils extends VlogAutoEditUtils implements VlogAutoEditBaseKeywordSets {
	/**
	 * Lazily created shared instance handed out by getInstance.
	 */
	private static VlogCodeAutoEditUtils INSTANCE;
	private static final Object LOCK = new Object();
	
	/**
	 * Creates the instance on the first call that finds it null, then returns that same object on
	 * later calls.
	 */
	public static VlogCodeAutoEditUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (LOCK) {
				INSTANCE = new VlogCodeAutoEditUtils();
			}
		}
		
		return INSTANCE;
	}
	
	/**
	 * Checks if autoindent should be run for current document
	 * 
	 * @return true if autoindent is disabled
	 */
	public boolean isAutoindentDisabled() {
		// Only the exact value "Disable" turns auto-indent off; any other or missing preference
		// value leaves it on.
		final String autoindentStrategy = VlogPlugin.getInstance().getPreferenceStore().getString("autoindent");
		
		if ("Disable".equals(autoindentStrategy)) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isOpenBracket(VlogCodeTokenProcessor.Token token) {
		if (token == null) {
			return false;
		}
		if (token.getType() != VlogCodeTokenProcessor.Token.TYPE_BRACKET) {
			return false;
		}
		
		final String value = token.getText();
		
		// A token counts as an opening bracket only if it is typed as a bracket and its text
		// equals one entry of openingBrackets.
		for (String bracket : openingBrackets) {
			if (bracket.equals(value)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike the bracket checks, this dereferences the token without a null check, so callers must
	 * pass a non-null token.
	 */
	public boolean isWordOrBracket(VlogCodeTokenProcessor.Token token) {
		if ((token.getType() != VlogCodeTokenProcessor.Token.TYPE_WORD) && (token.getType() != VlogCodeTokenProcessor.Token.TYPE_BRACKET)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Decides whether a token is excused by one of the ignore rules keyed by its text, scanning
	 * later tokens for the rule's first word within the configured lookback.
	 */
	public boolean isException(DocumentLineAccessor acc, VlogCodeTokenProcessor.Token token) {
		if (token == null) {
			return false;
		}
		
		IgnoreRule[] rules = VlogAutoEditBaseKeywordSets.ignoreRules.get(token.getText());
		
		if (rules == null) {
			return false;
		}
		
		// The lookback limit is set before cloning, so each rule's copy starts with the same line
		// bound.
		acc.setMaxLines(VlogPlugin.getInstance().getPreferenceStore().getInt("autoindent.lines.lookback"));
		
		for (IgnoreRule rule : rules) {
			// Each rule scans from a fresh copy, so one rule's reads do not move the position seen
			// by the next rule.
			DocumentLineAccessor clone = acc.clone();
			
			int nr_skips = 0;
			VlogCodeTokenProcessor.Token other;
			
			while ((other = clone.nextToken()) != null) {
				if (isWordOrBracket(other) || other.getType() == VlogCodeTokenProcessor.Token.TYPE_CHAR_GROUP) {
					if (rule.matchesFirstWord(other.getText())) {
						return true;
					} else if (rule.hasModifier(other.getText())) {
						// A modifier word is passed over without adding to nr_skips, so modifiers
						// never use up the rule's threshold.
						continue; // tolerant to that rule
					} else if (!rule.exceedsThreshold(nr_skips)) {
						// An unmatched word ends this rule's scan when exceedsThreshold is false
						// for the current skip count; otherwise it is counted and scanning goes
						// on.
						break;
					}
					
					nr_skips++;
				}
			}
			
		}
		
		return false;
	}
	
	public boolean isClosedBracket(VlogCodeTokenProcessor.Token token) {
		if (token == null) {
			return false;
		}
		if (token.getType() != VlogCodeTokenProcessor.Token.TYPE_BRACKET) {
			return false;
		}
		
		final String value = token.getText();
		
		for (String bracket : closingBrackets) {
			if (bracket.equals(value)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean isCodePartition(IDocument document, int offset) throws BadLocationException, BadPartitioningException {
		// An offset equal to the document length is rejected, so the end of the document never
		// counts as code.
		if (document == null || offset < 0 || offset >= document.getLength()) {
			return false;
		}
		
		final String currentContentType = ((IDocumentExtension3) document).getContentType("__vlog_partitioning", offset, false); //$NON-NLS-1$
		
		// Both the default content type and escaped identifiers count as code.
		if (!currentContentType.equals("__dftl_partition_content_type") && (!currentContentType.equals("__vlog_escaped_id"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		
		return true;
	}
	
	public boolean isLiteralPartition(IDocument document, int offset) {
		try {
			final String currentContentType = ((IDocumentExtension3) document).getContentType("__vlog_partitioning", offset, false); //$NON-NLS-1$
			
			if (currentContentType == null) {
				return false;
			} else {
				return currentContentType.equals("__vlog_literal"); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			// Any failure, such as a missing partitioning, is logged and treated as not a literal.
			DVTLogger.INSTANCE.logError(ex);
			return false;
		}
	}
	
	public boolean isSLCommentPartition(IDocument document, int offset) {
		try {
			final String currentContentType = ((IDocumentExtension3) document).getContentType("__vlog_partitioning", offset, false); //$NON-NLS-1$
			
			if (currentContentType == null) {
				return false;
			} else {
				return currentContentType.equals("__vlog_sl_comment"); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return false;
		}
	}
	
	public boolean isMLCommentPartition(IDocument document, int offset) {
		try {
			final String currentContentType = ((IDocumentExtension3) document).getContentType("__vlog_partitioning", offset, false); //$NON-NLS-1$
			
			if (currentContentType == null) {
				return false;
			} else {
				return currentContentType.equals("__vlog_ml_comment"); //$NON-NLS-1$
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return false;
		}
	}
	
	public boolean startsWithNewLine(IDocument document, String text) {
		// Tests each legal delimiter in turn, so text "\r\nx" matches through either "\r" or
		// "\r\n".
		String[] delimiters = document.getLegalLineDelimiters();
		
		for (int i = 0; i < delimiters.length; i++) {
			if (text.startsWith(delimiters[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean endsWithNewLine(IDocument document, String text) {
		String[] delimiters = document.getLegalLineDelimiters();
		
		for (int i = 0; i < delimiters.length; i++) {
			if (text.endsWith(delimiters[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean containsNewLine(IDocument document, String text) {
		String[] delimiters = document.getLegalLineDelimiters();
		
		for (int i = 0; i < delimiters.length; i++) {
			if (text.contains(delimiters[i])) {
				return true;
			}
		}
		
		return false;
	}
	
	protected int getPreviousLineForIndent(IDocument document, int currentLine) {
		int prevLine = currentLine;
		
		try {
			while (--prevLine >= 0) {
				final int startPrev = document.getLineOffset(prevLine);
				final int endIndentPrev = DVTDocumentCommon.findEndOfWhiteSpace(document, startPrev, startPrev + document.getLineLength(prevLine));
				
				if (TextUtils.isOnlyWhitespaceAfter(document, startPrev) || !isCodePartition(document, endIndentPrev)) {
					// Go up until it is code
				} else { //see if in comment or literal...
					break;
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		
		// When no such line exists, for instance when currentLine is 0, currentLine itself is
		// returned.
		return prevLine >= 0 ? prevLine : currentLine;
	}
}
