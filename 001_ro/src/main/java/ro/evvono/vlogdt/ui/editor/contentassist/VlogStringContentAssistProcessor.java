/*
 * Content assist inside string literals of the vlog editor: a '%' right before the cursor is
 * handed to the inherited createProposals, and on a line holding `include file names are proposed.
 * File proposals find the literal's bounds from the document partitioning, take the text from
 * after the opening quote up to the cursor as prefix, ask an R2LProposalManager for matching
 * source files, and forward them to the RfContentAssistProcessor registered in the editor's
 * processor manager. The methods shown log exceptions and return null on any failure or
 * cancellation. createDisplayValues maps single letters to descriptions of output formats.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.contentasisst.DVTStringContentAssistProcessor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;
import ro.evvono.vlogdt.ui.editor.VlogEditor;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public class VlogStringContentAssistProcessor extends DVTStringContentAssistProcessor {
	/** The content assist processor manager for vlog editor*/
	private VlogContentAssistProcessorManager manager;
	/**
	 * Creates the processor.
	 * 
	 * @param manager
	 *            the content assist processor manager
	 */
	public VlogStringContentAssistProcessor(
			VlogContentAssistProcessorManager manager) {
		super(manager);
		this.manager = manager;
	}

	/**
	 * Returns null when there is no document or editor, and when the line has no `include; the
	 * editor's configuration must be a VlogSourceViewerConfiguration since it is cast unchecked.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(final ITextViewer viewer, final int offset) {
		if (viewer == null || viewer.getDocument() == null) {
			return null;
		}
		
		VlogEditor editor = manager.getEditor();
		if(editor == null) {
			return null;
		}
		VlogSourceViewerConfiguration configuration = (VlogSourceViewerConfiguration) editor.getSourceViewerConfig();
		IDocument document = viewer.getDocument(); 
		if (document == null) {
			return null;
		}
		try
		{
			//init result
			ICompletionProposal[] result = null;
			
			// A '%' just before the cursor is answered by the inherited createProposals, and file
			// proposals are not tried.
			if(document.getChar(offset - 1) == '%') 
			{
				return createProposals(viewer, offset);
			}
			
			// File names are proposed only when the search for the `include token between line
			// start and line end returns an index before the line end.
			IRegion line = document.getLineInformationOfOffset(offset);
			int lineEnd=line.getOffset() + line.getLength();
			int liblistKeywordIndex = VlogQuickFixUtil.getInstance().indexOfTokenSimple(
					document, "`include", line.getOffset(), lineEnd, false);
			if (liblistKeywordIndex < lineEnd) {
				result = computeFileProposals(configuration, viewer, document, offset);
			}
			return result;
		}catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/** The quote that delimits a literal.
	 */
	private static final String quote = "\"";

	/**
	 * Computes file proposals for string elements.
	 * 
	 * @param configuration
	 * @param viewer
	 * @param document
	 * @param offset
	 * @return
	 */
	private ICompletionProposal[] computeFileProposals(SourceViewerConfiguration configuration,
			ITextViewer viewer, IDocument document, int offset) {
		// Cancellation is checked again before each costly step; any lookup that yields nothing
		// ends in null.
		try
		{
			// user pressed cancel
			if(manager.isCanceled())
			{
				return null;
			}
			
			if(document == null) {
				return null;
			}
			
			// first find start and end of literal
			int start = findLiteralStart(document, offset);
			// start is the first character of the literal's content, after the opening quote.
			if(start < 0)
			{
				return null;
			}
			int end = findLiteralEnd(document, offset);
			// With no end found, end falls back to start so the delimiter read below still has a
			// readable offset.
			if(end < 0)
			{
				// something went wrong so we try to get a result
				end = start;
			}
			
			// The prefix is the trimmed literal text from its start up to the cursor; for "src/a
			// with the cursor after a, it is src/a.
			String prefix = document.get(start, offset - start).trim();
			// delim is the character at end; when it is not a quote, true is passed as the last
			// argument of getFileProposals.
			String delim = document.get(end, 1);
			
			if(manager.isCanceled())
			{
				return null;
			}
			// The current file's parser path goes, with the editor, project, scope and instance,
			// to R2LProposalManager, whose findSourceFiles lists the candidates for the prefix.
			ParserPath startPath = DVTFileUtils.getInstance().toParserPath(manager.getFile());
			if(startPath == null)
			{
				return null;
			}
			// find possible list of files
			File[] files = new R2LProposalManager(manager.getEditor(), manager.getProject(), manager.getScope(), manager.getInstance(), startPath, document, offset).findSourceFiles(prefix);
			if(files == null)
			{
				return null;
			}
			
			if(manager.isCanceled())
			{
				return null;
			}
			
			if(configuration == null)
			{
				return null;
			}
			// The configuration must be a VlogSourceViewerConfiguration whose manager is a
			// VlogContentAssistProcessorManager; both casts are unchecked.
			VlogContentAssistProcessorManager processorManager = (VlogContentAssistProcessorManager)((VlogSourceViewerConfiguration)configuration) .getContentAssistProcessorManager();
			if(processorManager == null) {
				return null;
			}

			ArrayList<IContentAssistProcessor> processors = processorManager.getProcessors();
			if(processors == null || processors.isEmpty()) {
				return null;
			}

			// Only the first RfContentAssistProcessor in the list builds the proposals; if none is
			// registered, the result is null.
			for(IContentAssistProcessor processor : processors) {
				if(processor instanceof RfContentAssistProcessor) {
					// we have found the source file content assist processor
					// find proposals
					return ((RfContentAssistProcessor) processor).getFileProposals(viewer, files, offset, prefix, !quote.equals(delim));
				}
			}
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Finds the first character of the literal string.
	 * 
	 * @param document
	 * @param offset
	 * @return
	 */
	private int findLiteralStart(IDocument document, int offset) {
		try {
			// Steps back while the character before offset is in the literal partition, then skips
			// one opening quote. Example: for x = "ab with the quote at 4 and the cursor at 7, the
			// result is 5 whether or not the quote itself is in the literal partition.
			while(offset > 1 && "__vlog_literal".equals(((IDocumentExtension3)document).getContentType("__vlog_partitioning", offset - 1, false))) {
				--offset;
			}
			String s = document.get(offset, 1);
			if(quote.equals(s)) {
				++offset;
			}
			return offset;
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return -1;
	}

	/**
	 * Finds the last character of the literal string.
	 * 
	 * @param document
	 * @param offset
	 * @return
	 */
	private int findLiteralEnd(IDocument document, int offset) {
		try {
			// Steps forward while the character at offset is in the literal partition, then steps
			// back one if the last character passed is a quote or equals the line delimiter.
			// Example: in x = "ab"; with the quote at 7 and ';' at 8, the loop stops at 8 and the
			// result is 7, so the caller reads the quote as delim.
			while(offset < document.getLength() && "__vlog_literal".equals(((IDocumentExtension3)document).getContentType("__vlog_partitioning", offset, false))) {
				++offset;
			}
			String delim = document.getLineDelimiter(document.getLineOfOffset(offset));
			if(quote.equals(document.get(offset - 1, 1)) || (delim != null && delim.equals(document.get(offset - 1, 1)))) {
				--offset;
			}
			return offset;
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

	@Override
	protected Map<String, String> createDisplayValues() {
		// ImmutableMap.Builder's build rejects duplicate keys, so each letter may appear only
		// once; "h" and "x" share the same description.
		Map<String, String> result = new ImmutableMap.Builder<String, String>()
		.put("b","in binary format")
		.put("c","in ASCII character format")
		.put("d","in decimal format")
		.put("e","real numbers in an exponential format")
		.put("f","real numbers in a decimal format")
		.put("g","real numbers in exponential or decimal format, whichever format results in the shorter printed output")
		.put("h","in hexadecimal format")
		.put("l","library binding information")
		.put("m","hierarchical name")
		.put("o","in octal format")
		.put("p","as an assignment pattern")
		.put("s","as a string")
		.put("t","in current time format")
		.put("u","unformatted 2 value data")
		.put("v","net signal strength")
		.put("x","in hexadecimal format")
		.put("z","unformatted 4 value data")
		.build();
		return result;
	}

}
