/*
 * Configures the VHDL editor's source viewer on top of a common base configuration: it builds
 * content assist, picks the formatting strategy for each kind of partition and supplies a text
 * hover. Content assist and hover both need an editor and return null when none is set. All
 * proposals go through one processor manager that holds three processors. That manager is
 * registered for code, PSL and literal partitions, so other partition types, such as comments, get
 * no processor here.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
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
 * Source viewer configuration of the VHDL editor: content assist, formatting and text hover.
 */
public class VhdlSourceViewerConfiguration extends VhdlSourceViewerConfigurationCommon {

  public VhdlSourceViewerConfiguration() {
    super();
  }

  public VhdlSourceViewerConfiguration(VhdlEditor e) {
    super(e);
  }

  /**
   * Returns a configured content assistant.
   *
   * @param operation passed on to the content assist processor manager
   * @param document the edited document
   */
  @Override
  public IContentAssistant createContentAssistant(int operation, IDocument document) {

    if (editor == null) {
      /* Do nothing if no editor is set to the configuration */
      return null;
    }

    // Each call builds a new assistant and a new manager and stores them in the inherited fields,
    // replacing any earlier ones.
    contentAssistant = new ContentAssistant();
    // The assistant uses the partitioning this configuration reports, so the content type keys
    // registered below refer to the same partitions.
    contentAssistant.setDocumentPartitioning(getConfiguredDocumentPartitioning(null));

    processorManager = new VhdlContentAssistProcessorManager(editor, contentAssistant);
    processorManager.initialize(null, operation);

    // The manager is initialized before any processor is added, and the manager itself then acts
    // as the single processor for every registered content type.
    processorManager.addProcessor(new RfContentAssistProcessor(processorManager));
    processorManager.addProcessor(new VhdlKeywordContentAssistProcessor(processorManager));
    processorManager.addProcessor(new VhdlAutoInstanceContentAssistProcessor(processorManager));

    contentAssistant.setContentAssistProcessor(processorManager, IDocument.DEFAULT_CONTENT_TYPE);
    contentAssistant.setContentAssistProcessor(processorManager, "__vhdl_psl_code");
    contentAssistant.setContentAssistProcessor(processorManager, "__vhdl_literal");

    return contentAssistant;
  }

  @Override
  public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
    // The formatter comes from the base class. The overrides below return the literal, multi-line
    // comment, single-line comment and code strategies, each built with this configuration and the
    // given preferences.
    return createContentFormatter();
  }

  @Override
  protected VhdlLiteralFormattingStrategy createLiteralFormattingStrategy(VhdlFormattingPreferences vpf) {
    return new VhdlLiteralFormattingStrategy(this, vpf);
  }

  @Override
  protected VhdlMLCommentFormattingStrategy createMLCommentFormattingStrategy(VhdlFormattingPreferences vpf) {
    return new VhdlMLCommentFormattingStrategy(this, vpf);
  }

  @Override
  protected VhdlSLCommentFormattingStrategy createSLCommentFormattingStrategy(VhdlFormattingPreferences vpf) {
    return new VhdlSLCommentFormattingStrategy(this, vpf);
  }

  @Override
  protected VhdlCodeFormattingStrategy createCodeFormattingStrategy(VhdlFormattingPreferences vpf) {
    return new VhdlCodeFormattingStrategy(this, vpf);
  }

  @Override
  public void setupDocument(IDocument document) {
    // nothing to set up
  }

  @Override
  public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
    if (editor == null) {
      return null;
    }

    // The hover is built once and cached, so every content type and every later call share the
    // same instance and its one participant.
    if (textHover == null) {
      textHover = new VhdlTextHover(editor);
      ((VhdlTextHover) textHover).addParticipant(new VhdlTextHoverParticipant());
    }

    return textHover;

  }

}
