/*
 * Offers completion for a breakpoint condition typed in a separate viewer by splicing the
 * condition text into the breakpoint's source file and running the normal proposal machinery on
 * the combined text. getProposals reads the file from disk, inserts the condition at the stored
 * breakpoint offset, partitions the copy, and asks an R2LProposalManager for candidates at the
 * caret position shifted by that offset. File candidates go to createFileProposals. Element
 * candidates are deduplicated and turned into debug proposals by the overridden
 * createElementProposals, which anchors them to the condition document rather than the copy.
 * Cancellation is checked between steps, and any exception is logged and yields null.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.r2lparser.R2LManager;
import ro.evvono.vlogdt.r2lparser.R2LProposalManager;
import ro.evvono.vlogdt.r2lparser.R2LResultContainer;
import ro.evvono.vlogdt.ui.editor.VlogPartitionScanner;

public class VlogDebugContentAssistProcessor extends RfContentAssistProcessor {
	
	/**
	 * Character offset in the breakpoint file where the condition text is inserted; the same value
	 * shifts the caret so positions in the condition map into the combined text.
	 */
	private int breakpointLineOffset;
	private IFile breakpointFile;
	
	public VlogDebugContentAssistProcessor(VlogContentAssistProcessorManager caProcessor, IFile breakpointFile,
		int breakpointLineOffset) {
		super(caProcessor);
		this.breakpointLineOffset = breakpointLineOffset;
		this.breakpointFile = breakpointFile;
	}
	
	/**
	 * Computes the proposals on a copy of the breakpoint file in which the condition text is inserted at the
	 * breakpoint line, and creates debug completion proposals for the condition document.
	 */
	@Override
	protected ICompletionProposal[] getProposals(final ITextViewer viewer, int offset) {
		try {
		    VlogContentAssistProcessorManager caProcessor = getManager();
			
			if (caProcessor.isCanceled())
				return null;
	
			IDocument conditionDocument = viewer.getDocument();
			if (conditionDocument == null)
				return null;
	
			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(caProcessor.getFile());
			if (parserPath == null)
				return null;
	
			Document auxDocument = new Document();
			
			IPath fileLocation = breakpointFile.getLocation();
			if (fileLocation == null)
				return null;
			
			// The content comes from disk with the platform default charset, so edits not yet
			// saved in an editor are not seen here.
			StringBuilder fileContent = new StringBuilder(new String(Files.readAllBytes(fileLocation.toFile().toPath())));
			// With an offset of 120 and the condition "a == b", the condition occupies characters
			// 120 to 125 of the copy; an offset beyond the file length throws, which the catch
			// below logs.
			fileContent.insert(breakpointLineOffset, conditionDocument.get());
			auxDocument.set(fileContent.toString());
			
			// A one-element array lets the lambda hand back the caret; a caret of 3 with an offset
			// of 120 makes the parser work at 123 in the copy.
			final int[] caretOffset = {-1};
			// The caret must be read on the UI thread; syncExec blocks until the value is filled,
			// and the cast requires the viewer to be a SourceViewer.
			Display.getDefault().syncExec(() -> caretOffset[0] = ((SourceViewer)viewer).getTextWidget().getCaretOffset());
			
	
			IDocumentPartitioner partitioner = new FastPartitioner(
				new VlogPartitionScanner(),
				new String[]{ "__vlog_sl_comment", "__vlog_ml_comment", "__vlog_literal",
					"__vlog_escaped_id", IDocument.DEFAULT_CONTENT_TYPE}
			);
	
			// The copy gets Vlog partitions under the named partitioning so comments and literals
			// can be told apart from code; connect must follow so the partitioner scans the
			// inserted text.
			auxDocument.setDocumentPartitioner("__vlog_partitioning", partitioner);
			partitioner.connect(auxDocument);
			auxDocument.setDocumentPartitioner(conditionDocument.getDocumentPartitioner());
	
			// the proposals are computed at the caret position inside the condition text inserted at the breakpoint line
			R2LManager manager = new R2LProposalManager(caProcessor.getEditor(), caProcessor.getProject(),
					caProcessor.getScope(), caProcessor.getInstance(), parserPath, auxDocument,
					breakpointLineOffset + caretOffset[0]);
	
			R2LResultContainer container = manager.getResultContainer();
	
			if (container == null)
				return null;
	
			if (caProcessor.isCanceled())
				return null;
	
			IRfNamedElement[] allCandidates = container.elements;
	
			File[] fileCandidates = container.files;
	
			// Inherited flag, true only when the parser reported no messages.
			inFileContext = container.hasNoMessages();
	
			if (caProcessor.isCanceled())
				return null;
	
			// File candidates take precedence: when present, element candidates are ignored.
			if (fileCandidates != null) {
	
				return createFileProposals(viewer, fileCandidates, offset, container.name,false, false);
	
			} else {
				if (allCandidates == null || allCandidates.length == 0) {
					return null;
				}
	
				/* filter out duplicates; they are adjacent since the candidates are sorted */
				
				ArrayList<IRfNamedElement> candidatesWithoutDuplicates = new ArrayList<IRfNamedElement>();
				candidatesWithoutDuplicates.add(allCandidates[0]);
				IRfNamedElement previousCandidate = allCandidates[0];
				for (int i = 1; i < allCandidates.length; i++) {
					if (caProcessor.isCanceled())
						return null;
	
					IRfNamedElement currentCandidate = allCandidates[i];
					// A candidate is dropped only when both name and signature match the last kept
					// one, so foo(int), foo(int), foo(bit) keeps the first and third.
					if (!currentCandidate.getName().equals(previousCandidate.getName())
							|| !currentCandidate.getSignature().equals(previousCandidate.getSignature())) {
						candidatesWithoutDuplicates.add(currentCandidate);
						previousCandidate = currentCandidate;
					}
				}
	
				/* create the proposals */
	
				if (caProcessor.isCanceled())
					return null;
	
				// Proposals target the condition document and the viewer's own offset, not the
				// copy, so replacements land in the condition text; omitArguments, uvmFieldEditor
				// and kind fill the isImport, isExtern and rule parameters.
				return createElementProposals(container.resolver, viewer, conditionDocument,
						candidatesWithoutDuplicates, container.name, offset, container.omitArguments, container.uvmFieldEditor,
						container.kind);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	/**
	 * Builds one RfDebugLazyCompletionProposal per candidate in list order, all sharing the two
	 * content assist preferences, the manager file's parser path and the line of the offset; a
	 * null list gives null.
	 */
	@Override
	protected ICompletionProposal[] createElementProposals(RfTypesResolver resolver, ITextViewer viewer, IDocument document,
			ArrayList<IRfNamedElement> candidates, String prefix, int offset, boolean isImport, boolean isExtern,
			int rule) {
	
		if (candidates == null)
			return null;
	
		boolean typeCompatibleArgument = VlogPlugin.getInstance().getPreferenceStore()
				.getBoolean("ca.type_compatible_argument");
	
		boolean insertOptionalArguments = VlogPlugin.getInstance().getPreferenceStore()
				.getBoolean("ca.insert_optional_arguments");
	
		RfDebugLazyCompletionProposal[] result = new RfDebugLazyCompletionProposal[candidates.size()];
		IFile file = getManager().getFile();
		
		ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
		
		// The line is taken from the document passed in, which for getProposals is the condition
		// document.
		int line = VlogContentAssistUtilCommon.getLineOfOffset(document, offset);
		for (int i = 0; i < candidates.size(); i++) {
	
			RfDebugLazyCompletionProposal completionProposal = new RfDebugLazyCompletionProposal(
					resolver, viewer, document, getManager().getScope(), candidates.get(i), prefix, offset, isImport,
					isExtern, rule, typeCompatibleArgument, insertOptionalArguments, null, line,
					parserPath);
			
			completionProposal.editor = null;
			
			result[i] = completionProposal;
		}
	
		return result;
	}

}
