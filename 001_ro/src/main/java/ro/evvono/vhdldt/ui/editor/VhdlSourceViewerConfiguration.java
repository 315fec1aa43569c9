/*
 * Configures the VHDL editor's content assist, formatting strategies, text hover, and an
 * information provider built on that hover. getAssistantForDocument builds a new ContentAssistant
 * on each call. It wires a processor manager that holds three processors, and registers that one
 * manager for three partition content types. Formatting goes through the inherited
 * getContentFormatter2, which calls back the four strategy factories here. Each factory passes
 * this configuration and the shared formatting preferences. The hover is created on first request
 * and then kept in the inherited textHover field.
 */
package ro.evvono.vhdldt.ui.editor;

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

import ro.evvono.vhdldt.ui.editor.contentassist.RfContentAssistProcessor;
import ro.evvono.vhdldt.ui.editor.contentassist.VhdlAutoInstanceContentAssistProcessor;
import ro.evvono.vhdldt.ui.editor.contentassist.VhdlContentAssistProcessorManager;
import ro.evvono.vhdldt.ui.editor.contentassist.VhdlKeywordContentAssistProcessor;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlCodeFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlFormattingPreferences;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlLiteralFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlMLCommentFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlSLCommentFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.hover.VhdlTextHover;
import ro.evvono.vhdldt.ui.editor.hover.VhdlTextHoverParticipant;

/**
 * This class is used to configure the {@link VhdlEditor}.
 */
public class VhdlSourceViewerConfiguration extends VhdlSourceViewerConfigurationCommon {

  //..........................................................................
  public VhdlSourceViewerConfiguration() 
  {    
  }

  //..........................................................................
  public VhdlSourceViewerConfiguration(VhdlEditor editor) 
  {
    super(editor);
  }

	@Override
	public IContentAssistant getAssistantForDocument(int operation, IDocument doc) {
	  // The no-argument constructor leaves editor null, and then no content assistant is offered.
	  if (editor == null) return null;
	
	  // Each call replaces the inherited contentAssistant and contentAssistProcessorManager
	  // fields, so getContentAssistProcessorManager returns the manager from the latest call.
	  contentAssistant = new ContentAssistant();
	  // Passing null works because getConfiguredDocumentPartitioning ignores the viewer and always
	  // returns "__vhdl_partitioning", the partitioning that setDocumentPartitioner installs.
	  contentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(null));
	
	  // Create the Content Assist Processor Manager
	  contentAssistProcessorManager = new VhdlContentAssistProcessorManager(this.editor, contentAssistant);
	  contentAssistProcessorManager.updateForViewer(null, operation);
	
	  // add more content assist processors here
	  contentAssistProcessorManager.addProcessor(new RfContentAssistProcessor(contentAssistProcessorManager));
	  contentAssistProcessorManager.addProcessor(new VhdlKeywordContentAssistProcessor(contentAssistProcessorManager));
	  // Processors are added in this order: the Rf processor, then the keyword processor, then the
	  // auto-instance processor.
	  contentAssistProcessorManager.addProcessor(new VhdlAutoInstanceContentAssistProcessor(contentAssistProcessorManager));
	  
	  // The manager is the only processor and is registered for the default, PSL code and literal
	  // partitions. The two comment partition types get no processor, so the assistant offers no
	  // proposals inside comments.
	  contentAssistant.setContentAssistProcessor(contentAssistProcessorManager, IDocument.DEFAULT_CONTENT_TYPE);
	  contentAssistant.setContentAssistProcessor(contentAssistProcessorManager, "__vhdl_psl_code");
	  contentAssistant.setContentAssistProcessor(contentAssistProcessorManager, "__vhdl_literal");
	  
		return contentAssistant;
	}

	@Override
  public IContentFormatter getContentFormatter(ISourceViewer viewer) 
  {
  	// The viewer is not used; every call rebuilds the formatter and its strategies through
  	// getContentFormatter2.
  	return getContentFormatter2();
  }
	
  //..........................................................................
  @Override
  protected VhdlLiteralFormattingStrategy createLiteralFormattingStrategy(final VhdlFormattingPreferences pref) 
  {
    // This factory and the three below are called by getContentFormatter2 each time it rebuilds.
    // Each one hands the strategy this configuration and the preferences it was given.
    return new VhdlLiteralFormattingStrategy(this, pref);
  }
  
  //..........................................................................
  @Override
  protected VhdlMLCommentFormattingStrategy createMLCommentFormattingStrategy(final VhdlFormattingPreferences pref) 
  {
    return new VhdlMLCommentFormattingStrategy(this, pref);
  }
  
  //..........................................................................
  @Override
  protected VhdlSLCommentFormattingStrategy createSLCommentFormattingStrategy(final VhdlFormattingPreferences pref) 
  {
    return new VhdlSLCommentFormattingStrategy(this, pref);
  }
  
  //..........................................................................
  @Override
  protected VhdlCodeFormattingStrategy createCodeFormattingStrategy(final VhdlFormattingPreferences pref) 
  {
    return new VhdlCodeFormattingStrategy(this, pref);
  }
  
  //..........................................................................
  @Override
  public void setDocumentCleaner(IDocument document) 
  {
    // intentionally empty: no document cleaner is installed
  }
  
  //..........................................................................
  @Override
	public ITextHover getTextHover(final ISourceViewer sourceViewer, final String contentType) 
	{
	  // With no editor there is no hover, and textHover stays unset.
	  if (editor == null) return null;
	
	  // The hover is built once per configuration, so the participant is added only on the first
	  // call and is never added twice.
	  if (textHover == null) 
	  {
	    textHover = new VhdlTextHover(editor);
	  	
	    // Add the VhdlTextHoverParticipant
	    ((VhdlTextHover) textHover).addParticipant(new VhdlTextHoverParticipant());
	  }
	
	  return textHover;
	}
	
  //..........................................................................

	/**
	 * Adapts the text hover to an information presenter: the subject at an offset is the
	 * one-character region there, and its information is what the hover shows for it.
	 */
	static final class InformationProvider implements IInformationProvider, IInformationProviderExtension {

		/**
		 * May be null; getInformation then returns null instead of calling the hover.
		 */
		private final ITextHover textHover;

		InformationProvider(ITextHover textHover) {
			this.textHover = textHover;
		}

		@Override
		public IRegion getSubject(ITextViewer textViewer, int offset) {
			return new InformationRegion(this, offset);
		}

		@Override
		public String getInformation(ITextViewer textViewer, IRegion subject) {
			return textHover == null ? null : textHover.getHoverInfo(textViewer, subject);
		}

		@Override
		public Object getInformation2(ITextViewer textViewer, IRegion subject) {
			// The extended call returns the same String as getInformation, so presenters using
			// either interface get identical content.
			return getInformation(textViewer, subject);
		}
	}
}
