/*
 * Supplies the Vlog-specific parts that the shared base configuration asks for: code and comment
 * scanners, one formatting strategy per partition type, a content assistant and a text hover. The
 * scanners and the hover are built on the first request and kept in base-class fields, so later
 * calls return the same objects. The content assistant is rebuilt on every request. Hover and
 * content assist both need the editor to be a VlogEditor, which only the two-argument constructor
 * supplies. The nested provider lets an information presenter reuse whatever hover it is given.
 */
package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.information.IInformationProvider;
import org.eclipse.jface.text.information.IInformationProviderExtension;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.ls.LSManager;
import ro.evvono.vlogdt.debug.ui.editor.hover.VlogDebugTextHoverParticipant;
import ro.evvono.vlogdt.ui.editor.contentassist.RfContentAssistProcessor;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogAutoInstanceContentAssistProcessor;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogContentAssistProcessorManager;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogKeywordContentAssistProcessor;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogStringContentAssistProcessor;
import ro.evvono.vlogdt.ui.editor.formatter.VlogCodeFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.formatter.VlogEscapedIDFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.formatter.VlogFormattingPreferences;
import ro.evvono.vlogdt.ui.editor.formatter.VlogLiteralFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.formatter.VlogMLCommentFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.formatter.VlogSLCommentFormattingStrategy;
import ro.evvono.vlogdt.ui.editor.hover.VlogTextHover;
import ro.evvono.vlogdt.ui.editor.hover.VlogTextHoverParticipant;

public class VlogSourceViewerConfiguration extends VlogSourceViewerConfigurationCommon {

	/**
	 * Leaves editor null, so getAssistantForDocument and getTextHover return null for a
	 * configuration built this way.
	 */
	public VlogSourceViewerConfiguration() {
		super();
	}

	public VlogSourceViewerConfiguration(VlogEditor vlogEditor,
			boolean semanticEnabled) {
		super(vlogEditor, semanticEnabled);
	}

	@Override
	public IContentFormatter getContentFormatter2() {
		// Passes a null viewer. The base class uses the viewer only to look up the partitioning
		// name, which ignores it, so the result matches a formatter built for a real viewer. It
		// also replaces the previous formatter and strategies.
		return super.getContentFormatter(null);
	}

	/**
	 * Builds the content assistant with processors for code and literal partitions.
	 */
	@Override
	public IContentAssistant getAssistantForDocument(int offset, IDocument document) {
		if (!(editor instanceof VlogEditor)) {
			return null;
		}
		// A new assistant and new processor managers are built on every call and overwrite the
		// fields, so getContentAssistProcessorManager returns the code manager from the latest
		// call.
		contentAssistant = new ContentAssistant();
		codeAssistManager = new VlogContentAssistProcessorManager((VlogEditor) editor, contentAssistant);
		// Each manager is prepared for the offset before any processor is added; no viewer is at
		// hand here, so null is passed.
		codeAssistManager.prepareForViewer(null, offset);
		// Must match the name the base class returns from getConfiguredDocumentPartitioning and
		// installs in setDocumentPartitioner, so that offsets resolve to the content types
		// registered below.
		contentAssistant.setDocumentPartitioning("__vlog_partitioning");
		codeAssistManager.addProcessor(new RfContentAssistProcessor(codeAssistManager));
		codeAssistManager.addProcessor(new VlogKeywordContentAssistProcessor(codeAssistManager));
		VlogAutoInstanceContentAssistProcessor autoInstanceProcessor = new VlogAutoInstanceContentAssistProcessor(codeAssistManager);
		// The code manager ends up with three processors and the literal manager with one, each
		// built with a back-reference to its own manager.
		codeAssistManager.addProcessor(autoInstanceProcessor);

		literalAssistManager = new VlogContentAssistProcessorManager((VlogEditor) editor, contentAssistant);
		literalAssistManager.prepareForViewer(null, offset);
		literalAssistManager.addProcessor(new VlogStringContentAssistProcessor(literalAssistManager));
		// Only the literal and default code content types get a processor; offsets inside comments
		// or escaped identifiers have none registered here.
		contentAssistant.setContentAssistProcessor(literalAssistManager, "__vlog_literal");

		contentAssistant.setContentAssistProcessor(codeAssistManager, "__dftl_partition_content_type");

		return contentAssistant;
	}

	/**
	 * @see ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfigurationCommon#createCodeScanner(int)
	 */
	@Override
	protected VlogCodeScanner createCodeScanner(int lineCount) {
		// Built once, so lineCount counts only on the first call; later calls with another count
		// return the same scanner unchanged.
		if (codeScanner == null) {
			codeScanner = new VlogCodeScanner(VlogStyle.getInstance(), lineCount, false, false);
			codeScanner.setDefaultReturnToken(VlogStyle.getInstance().getToken("highlight.default"));			
		}
		return codeScanner;
	}

	/**
	 * @see ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfigurationCommon#createCommentScanner(int)
	 */
	@Override
	protected VlogCommentScanner createCommentScanner(int lineCount) {
		if (commentScanner == null) {
			// The base reconciler asks for a comment scanner twice, once for each comment
			// partition. Caching here makes both partitions share this one instance and the
			// lineCount of the first call.
			commentScanner = new VlogCommentScanner(VlogStyle.getInstance(), true, lineCount, false, LSManager.INSTANCE.getIProject());
			commentScanner.setDefaultReturnToken(VlogStyle.getInstance().getToken("highlight.comment"));
		}
		return commentScanner;
	}

	@Override
	protected VlogCodeFormattingStrategy createCodeFormattingStrategy(VlogFormattingPreferences formattingOptions) {
		return new VlogCodeFormattingStrategy(this, formattingOptions);
	}

	@Override
	protected VlogSLCommentFormattingStrategy createSLCommentFormattingStrategy(
			VlogFormattingPreferences formattingOptions) {
		return new VlogSLCommentFormattingStrategy(this, formattingOptions);
	}

	@Override
	protected VlogMLCommentFormattingStrategy createMLCommentFormattingStrategy(
			VlogFormattingPreferences formattingOptions) {
		return new VlogMLCommentFormattingStrategy(this, formattingOptions);
	}

	@Override
	protected VlogLiteralFormattingStrategy createLiteralFormattingStrategy(VlogFormattingPreferences formattingOptions) {
		return new VlogLiteralFormattingStrategy(this, formattingOptions);
	}

	@Override
	protected VlogEscapedIDFormattingStrategy createEscapedIDFormattingStrategy(VlogFormattingPreferences formattingOptions) {
		return new VlogEscapedIDFormattingStrategy(this, formattingOptions);
	}

	/**
	 * Intentionally does nothing.
	 * 
	 * @see ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration#setDocumentCleaner(org.eclipse.jface.text.IDocument)
	 */
	@Override
	public void setDocumentCleaner(IDocument doc) {		
	}

	
	/**
	 * @see org.eclipse.jface.text.source.SourceViewerConfiguration#getTextHover(org.eclipse.jface.text.source.ISourceViewer,
	 *      java.lang.String)
	 */
	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		if (!(editor instanceof VlogEditor)) {
			return null;
		}
		// Created once, so the two participants are added a single time and every content type
		// shares the same hover.
		if (textHover == null) {
			textHover = new VlogTextHover(editor);
			((VlogTextHover) textHover).addParticipant(new VlogTextHoverParticipant());
			((VlogTextHover) textHover).addParticipant(new VlogDebugTextHoverParticipant());
		}
		return textHover;
	}

	/**
	 * Adapts the text hover to an information presenter: the subject at an offset is the
	 * one-character region there, and its information is what the hover shows for it.
	 */
	static final class InformationProvider implements IInformationProvider, IInformationProviderExtension {

		/**
		 * May be null; getInformation then returns null without consulting a hover.
		 */
		private final ITextHover textHover;

		InformationProvider(ITextHover textHover) {
			this.textHover = textHover;
		}

		@Override
		public IRegion getSubject(ITextViewer textViewer, int offset) {
			return new OffsetRegion(this, offset);
		}

		@Override
		public String getInformation(ITextViewer textViewer, IRegion subject) {
			return textHover == null ? null : textHover.getHoverInfo(textViewer, subject);
		}

		@Override
		public Object getInformation2(ITextViewer textViewer, IRegion subject) {
			// Returns the same string as getInformation, for presenters that ask through the
			// extension interface.
			return getInformation(textViewer, subject);
		}
	}
}
