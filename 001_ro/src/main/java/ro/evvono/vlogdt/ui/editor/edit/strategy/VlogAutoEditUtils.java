/*
 * Wraps Eclipse IDocument lookups for the Vlog auto edit strategies and works out the indentation
 * a new line should get. Each lookup helper logs a BadLocationException and returns -1 or null
 * instead of throwing. computeIndent reads the editor's formatter and document through a
 * DVTProjectionViewer. It formats a scratch copy of the current line up to the edit point and
 * returns the indentation the last line ends up with.
 */
package ro.evvono.vlogdt.ui.editor.edit.strategy;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.utils.DVTDocumentCommon;

/**
 * 
 * Document access helpers used by the Vlog auto edit strategies.
 * 
 */
public class VlogAutoEditUtils {

	private static VlogAutoEditUtils INSTANCE;
	private static final Object LOCK = new Object();

	/**
	 * Creates the shared instance on first call, under LOCK, and returns it after that.
	 */
	public static VlogAutoEditUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (LOCK) {
				INSTANCE = new VlogAutoEditUtils();
			}
		}
		return INSTANCE;
	}


	/**
	 * Returns -1 when the offset is outside the document, so callers must check for -1 before
	 * using the result as a line.
	 */
	public int getLineOfOffset(IDocument document, int offset) {
		try {
			return document.getLineOfOffset(offset);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}
	
	/**
	 * Gives the start offset of the line that holds the offset, or -1 if the offset is out of
	 * range.
	 */
	public int getLineOffsetOfOffset(IDocument document, int offset) {
		try {
			int documentLine = document.getLineOfOffset(offset);
			return document.getLineOffset(documentLine);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}
	
	public int getLineOffset(IDocument document, int line) {
		try {
			return document.getLineOffset(line);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}
	
	public int getLineLength(IDocument document, int line) {
		try {
			return document.getLineLength(line);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}
	
	/**
	 * Returns null, not an empty string, for a bad range, including a negative length.
	 */
	public String getDocumentSubstring(IDocument document, int offset, int length) {
		try {
			return document.get(offset, length);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	public IRegion getLineInformation(IDocument document, int line) {
		try {
			return document.getLineInformation(line);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	public IRegion getLineInformationOfOffset(IDocument document, int offset) {
		try {
			return document.getLineInformationOfOffset(offset);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	/**
	 * Returns an empty string whenever a step is missing, so callers always get a usable indent.
	 * For example, if the line "  begin" starts at 10 and documentOffset is 17 with insertedText
	 * "\n", the scratch document has two lines. The indent of the second line after formatting is
	 * the result.
	 */
	public String computeIndent(IRegion lineRegion, int documentOffset, String insertedText, ISourceViewer textViewer) {
		if (lineRegion == null) {
			return "";
		}
		if (!(textViewer instanceof DVTProjectionViewer)) {
			return "";
		}                        
                  
		DVTEditor editor = ((DVTProjectionViewer) textViewer).getEditor();
		if (editor == null) {
			return "";
		}
		SourceViewerConfiguration configuration = editor.getSourceViewerConfiguration();
		if (!(configuration instanceof DVTSourceViewerConfiguration)) {
			return "";
		}
		DVTSourceViewerConfiguration dvtSVC = (DVTSourceViewerConfiguration) configuration;
		
		// The formatter is cast with no type check, so the configuration must return a
		// DVTContentFormatter.
		DVTContentFormatter cf = (DVTContentFormatter) dvtSVC.getContentFormatter(null);
		if (cf == null) {
			return "";
		}
		
		cf.setShowErrors(true);
		cf.setMaxFormatLines(0);
		
		IDocument d = editor.getDocument();
		if (d == null) {
			return "";
		}
		
		int offset = lineRegion.getOffset();
		// A documentOffset before the line start gives a negative length, which makes the
		// substring null and the result "".
		int totalLength = documentOffset - offset;
		
		String documentFragment = VlogAutoEditUtils.getInstance().getDocumentSubstring(d, offset, totalLength);
		if (documentFragment == null) {
			return "";
		}

		IDocument temporaryDoc = Utils.createDocument(dvtSVC, documentFragment + insertedText);
		if (temporaryDoc == null) {
			return "";
		}

		// The first line's existing indentation, with tabs expanded to columns, is the base indent
		// the formatter works from.
		String indent = DVTDocumentCommon.getLineIndentation(temporaryDoc, 0, -1);
		indent = TextUtils.expandTabsToColumns(indent, dvtSVC.getTabSize());
		cf.formatDocumentRegion(temporaryDoc, new Region(0, temporaryDoc.getLength()), indent, false, dvtSVC.getLanguageKind(), true);

		// The last line is the one that follows the inserted text, so its formatted indentation is
		// what the caller inserts.
		return DVTDocumentCommon.getLineIndentation(temporaryDoc, temporaryDoc.getNumberOfLines() - 1, -1);
	}

}
