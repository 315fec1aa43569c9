/*
 * Shared base for VHDL viewer configurations, backed by the plug-in's preference store.
 * setDocumentPartitioner splits documents into five content types under "__vhdl_partitioning". The
 * presentation reconciler, formatter and content assist are then keyed to those types.
 * getPresentationReconciler builds its reconciler only once, with folding limits taken from
 * preferences. getContentFormatter2 rebuilds the formatter on every call, using strategies from
 * the subclass's abstract factories. configureDocument attaches a second partitioner under
 * "__cf_partitioning", and configureReconciler disconnects it. The code and comment scanners are
 * created lazily and then reused.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTPresentationReconciler;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.contentasisst.DVTContentAssistProcessorManager;
import ro.evvono.dvt.ui.editor.formatter.DVTContentFormatter;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.vhdldt.core.VhdlPlugin;
import ro.evvono.vhdldt.ui.editor.contentassist.VhdlContentAssistProcessorManager;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlCodeFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlContentFormatter;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlFormattingPreferences;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlLiteralFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlMLCommentFormattingStrategy;
import ro.evvono.vhdldt.ui.editor.formatter.VhdlSLCommentFormattingStrategy;
import ro.evvono.vhdldt.ui.preferences.PrefConst;

/**
 * Common base of {@link VhdlSourceViewerConfiguration}.
 */
public abstract class VhdlSourceViewerConfigurationCommon extends DVTSourceViewerConfiguration 
{

  /**
   * Scanners that scan the VHDL code displayed in the editor.
   */
  protected VhdlCodeScanner codeScanner;
  protected VhdlPslCodeScanner pslCodeScanner;
  /**
   * A single comment scanner instance serves both the single-line and the multi-line comment
   * reconcilers.
   */
  protected VhdlCommentScanner commentScanner;

  /**
   * The containing editor.
   */
  protected VhdlEditor editor;

  /**
   * The preference change listener
   */
  protected IPropertyChangeListener preferenceListener;

  /**
   * The text hover displayed in the source viewer.
   */
  protected ITextHover textHover;
  
  /**
   * Constructor with the containing editor
   * @param editor
   */
  protected VhdlSourceViewerConfigurationCommon(VhdlEditor editor) 
  {
    // Both constructors hand the superclass the plug-in's getLsStore store.
    super(VhdlPlugin.getInstance().getLsStore());
    this.editor = editor;
  }
  
  /**
   * Constructor without an editor
   */
  protected VhdlSourceViewerConfigurationCommon()
  {
    // editor stays null here, so the comment scanner gets no project and initLineSeparator passes
    // null.
    super(VhdlPlugin.getInstance().getLsStore());
  }
  
  //..........................................................................
  @Override
  public IContentFormatter getContentFormatter2() {
    // The previous formatter's preference listener is unregistered before the formatter is
    // replaced, so formatters that are thrown away stop reacting to preference changes.
    if (contentFormatter != null) {
      contentFormatter.unregisterPreferenceListener();
    }

    contentFormatter = new VhdlContentFormatter(this);
    // Must match the partitioning name used by setDocumentPartitioner, or the strategies below
    // would never be matched to partitions.
    contentFormatter.setPartitioningName("__vhdl_partitioning");

    // The four strategies share this one preferences instance.
    final VhdlFormattingPreferences pref = VhdlFormattingPreferences.getInstance();

    // The strategies are stored in fields so that getCodeFormattingStrategy and
    // getFormattingStrategy return the ones from the latest rebuild.
    codeFormattingStrategy = createCodeFormattingStrategy(pref);
    slCommentFormattingStrategy = createSLCommentFormattingStrategy(pref);
    mlCommentFormattingStrategy = createMLCommentFormattingStrategy(pref);
    literalFormattingStrategy = createLiteralFormattingStrategy(pref);

    contentFormatter.setStrategy(codeFormattingStrategy, IDocument.DEFAULT_CONTENT_TYPE);
    // PSL code partitions use the single-line comment strategy, not the code strategy.
    contentFormatter.setStrategy(slCommentFormattingStrategy, "__vhdl_psl_code");
    contentFormatter.setStrategy(slCommentFormattingStrategy, "__vhdl_sl_comment");
    contentFormatter.setStrategy(mlCommentFormattingStrategy, "__vhdl_ml_comment");
    contentFormatter.setStrategy(literalFormattingStrategy, "__vhdl_literal");

    return contentFormatter;
  }

  //..........................................................................
  @Override
  public IPresentationReconciler getPresentationReconciler(final ISourceViewer sv) 
  {
    // The reconciler and its scanners are built only once; the folding preferences are read on
    // the first call and kept afterwards.
    if (reconciler == null) 
    {      
      reconciler = new DVTPresentationReconciler();
      reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sv));
      
      // Example: with 50 lines, code folding on and manual folding off, codeIndentSize is 50 and
      // commentIndentSize is 0. With code folding off, both are 0 whatever the manual setting.
      int foldingLines = PrefConst.getNumberOfLinesLimit();
      boolean codeFolding = PrefConst.isCodeFoldingEnabled();
      boolean manualFolding = PrefConst.isManualCodeFolding();
      
      // Code folding line limit: the number-of-lines preference when code folding is on, else 0.
      final int codeIndentSize = codeFolding ? foldingLines : 0;
      // Comment (user) folding also needs manual folding on; otherwise it is 0.
      final int commentIndentSize = manualFolding ? (codeFolding ? foldingLines : 0) : 0;
      
      // The folding line limit of the reconciler, 0 when code folding is off.
      reconciler.setMaxLines(codeIndentSize);

      // add code scanner:
      final VhdlReconciler dr = 
        new VhdlReconciler(createCodeScanner(codeIndentSize), sv); 
      // One VhdlReconciler object acts as both the damager and the repairer for its content type.
      reconciler.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
      reconciler.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

      // add SL comments scanner:
      final VhdlReconciler slr = 
        new VhdlReconciler(createCommentScanner(commentIndentSize), sv);
      // createCommentScanner returns its cached scanner on later calls, so the multi-line
      // reconciler below wraps the same scanner and the same size.
      reconciler.setDamager(slr, "__vhdl_sl_comment");
      reconciler.setRepairer(slr, "__vhdl_sl_comment");
      
      //add ML comments scanner:
      final VhdlReconciler mlr = 
        new VhdlReconciler(createCommentScanner(commentIndentSize), sv);
      reconciler.setDamager(mlr, "__vhdl_ml_comment");
      reconciler.setRepairer(mlr, "__vhdl_ml_comment");
      
      // add PSL Code scanner
      final VhdlReconciler pslreconciler = 
        new VhdlReconciler(createPslCodeScanner(codeIndentSize), sv);
      // PSL code is scanned with the code folding limit, not the comment limit.
      reconciler.setDamager(pslreconciler, "__vhdl_psl_code");
      reconciler.setRepairer(pslreconciler, "__vhdl_psl_code");
      
      // add Literal scanner
      final IToken token = VhdlStyle.getInstance().getToken("highlight.string");
      // Literals are coloured with a single string-style token; updatePresentationReconciler later
      // swaps this token in place.
      final VhdlNonRuleBasedDamagerRepairer ndr = new VhdlNonRuleBasedDamagerRepairer(token);
      reconciler.setDamager(ndr, "__vhdl_literal");
      reconciler.setRepairer(ndr, "__vhdl_literal");
      
      // The folding listener watches the codeFolding, manualCodeFolding and numberOfLines
      // preferences. It is created only together with the reconciler and kept in
      // preferenceListener.
      preferenceListener = Utils.createFoldingListener(
          VhdlPlugin.getInstance().getLsPreferenceStore(), 
          "editor.codeFolding", 
          "editor.manualCodeFolding", 
          "editor.numberOfLines", 
          reconciler, 
          codeScanner, 
          commentScanner, 
          null);
    }
    return reconciler;
  }

  //..........................................................................
  @Override
  public void initLineSeparator() 
  {
    // Depends on editor, which is null for configurations built without one.
    this.lineSeparator = DVTDocumentCommon.getLineSeparator(editor);
  }

  //..........................................................................

  /**
   * Created in {@link #getPresentationReconciler(ISourceViewer)}
   */
  protected DVTPresentationReconciler reconciler;

  /**
   * Created in {@link #getContentFormatter2()}
   */
  protected VhdlCodeFormattingStrategy codeFormattingStrategy;
  /**
   * Besides formatting single-line comments and PSL code, this strategy is what
   * getFormattingStrategy returns.
   */
  protected VhdlSLCommentFormattingStrategy slCommentFormattingStrategy;
  protected VhdlMLCommentFormattingStrategy mlCommentFormattingStrategy;
  protected VhdlLiteralFormattingStrategy literalFormattingStrategy;

  /**
   * Content assist processor manager
   */
  protected VhdlContentAssistProcessorManager contentAssistProcessorManager;

  /**
   * {@link #getAssistantForDocument(int, IDocument)}
   */
  protected ContentAssistant contentAssistant;

  /**
   * Created in {@link #getContentFormatter2()}
   */
  protected DVTContentFormatter contentFormatter;

  /**
   * Content type used in the DVTSourceViewerConfiguration. Must contain
   * all types used in the partitioning scanner.
   */
  protected String[] contentTypes = new String[] {
      IDocument.DEFAULT_CONTENT_TYPE,
      "__vhdl_psl_code",
      "__vhdl_literal",
      "__vhdl_sl_comment",
      "__vhdl_ml_comment"};
  
  /**
   * Replaces the whole array. The partitioners installed below use their own fixed type lists, not
   * this field.
   */
  public void setContentTypes(String[] contentTypes)
  {
  	this.contentTypes = contentTypes;
  }

  /**
   * Lazy: indentSize counts only on the first call; later calls return the existing scanner
   * unchanged.
   */
  protected VhdlCodeScanner createCodeScanner(final int indentSize)
  {
    if (codeScanner == null) {
      codeScanner = new VhdlCodeScanner(VhdlStyle.getInstance(), indentSize);
      codeScanner.setDefaultReturnToken(VhdlStyle.getInstance().getToken("highlight.default")); 
    }
    return codeScanner;
  }
  
  protected VhdlPslCodeScanner createPslCodeScanner(final int indentSize)
  {
    if (pslCodeScanner == null) {
      pslCodeScanner = new VhdlPslCodeScanner(VhdlStyle.getInstance(), indentSize);
      pslCodeScanner.setDefaultReturnToken(VhdlStyle.getInstance().getToken("highlight.default")); 
    }
    return pslCodeScanner;
  }

  /**
   * The comment scanner also receives isCustomFormatting and the editor's project, or null when
   * there is no editor.
   */
  protected VhdlCommentScanner createCommentScanner(final int indentSize)
  {
    if (commentScanner == null) {
      commentScanner = new VhdlCommentScanner(
          VhdlStyle.getInstance(), true, 
          indentSize, 
          isCustomFormatting(), 
          this.editor != null ? this.editor.getProject(): null);
      commentScanner.setDefaultReturnToken(VhdlStyle.getInstance().getToken("highlight.comment"));
    }
    return commentScanner;
  }
  
  @Override
  public String getConfiguredDocumentPartitioning(final ISourceViewer sourceViewer)
  {
    // The viewer is ignored; every caller gets the same partitioning name.
    return "__vhdl_partitioning";
  }

  /**
   * Re-reads the literal token into a reconciler built by getPresentationReconciler, so colour
   * changes show without rebuilding it.
   */
  public static void updatePresentationReconciler(IPresentationReconciler reconciler) {
    // Requires a reconciler built by getPresentationReconciler, whose literal damager and repairer
    // are VhdlNonRuleBasedDamagerRepairer instances; any other type fails the casts below.
    final IToken token = VhdlStyle.getInstance().getToken("highlight.string");
    ((VhdlNonRuleBasedDamagerRepairer) reconciler.getDamager("__vhdl_literal")).setToken(token);
    ((VhdlNonRuleBasedDamagerRepairer) reconciler.getRepairer("__vhdl_literal")).setToken(token);
  }

  /**
   * Forwards to the shared VhdlStyle instance, which updates its cached tokens in place, so
   * existing scanners pick up the changes.
   */
  public void handlePropertyChange(PropertyChangeEvent event) {
    // forward the change to the highlighting styles
    VhdlStyle.getInstance().handlePropertyChange(event);
  }

  @Override
  public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy()
  {
    return codeFormattingStrategy;
  }
  
  @Override
  public DVTBaseFormattingStrategy getFormattingStrategy()
  {
    // Both strategy getters return null until getContentFormatter2 has run at least once.
    return slCommentFormattingStrategy;
  }

  //..........................................................................
  
  /**
   * Attaches the VHDL partitioner to the document.
   * 
   * @param document
   */
  @Override
  public void setDocumentPartitioner(IDocument document) {
    // Null documents are ignored, and documents without IDocumentExtension3 get no partitioner at
    // all.
    if (document == null)
      return;
    if (document instanceof IDocumentExtension3) {
      IDocumentExtension3 extension3 = (IDocumentExtension3) document;
      // Same five content types as contentTypes, listed in a different order. The scanner is built
      // with its no-argument constructor.
      IDocumentPartitioner partitioner = new FastPartitioner(new VhdlPartitionScanner(), new String[] {
          "__vhdl_sl_comment", "__vhdl_ml_comment", 
          "__vhdl_literal", "__vhdl_psl_code",
          IDocument.DEFAULT_CONTENT_TYPE});
      extension3.setDocumentPartitioner("__vhdl_partitioning", partitioner);
      partitioner.connect(document);
    }
  }

  /**
   * Attaches a document partitioner to the document for the code formatting
   * partitioning.
   * 
   * @param document
   */
  @Override
  public void configureDocument(IDocument document) {
    if (document == null)
      return;
    if (document instanceof IDocumentExtension3) {
      IDocumentExtension3 extension3 = (IDocumentExtension3) document;
      // The scanner is built with a false argument and registered under a separate partitioning
      // name, so this partitioner coexists with the editor's one on the same document.
      IDocumentPartitioner partitioner = new FastPartitioner(new VhdlPartitionScanner(false), new String[] {
          "__vhdl_sl_comment", "__vhdl_ml_comment", 
          "__vhdl_literal", "__vhdl_psl_code",
          IDocument.DEFAULT_CONTENT_TYPE});
      extension3.setDocumentPartitioner("__cf_partitioning", partitioner);
      partitioner.connect(document);
    }
  }

  /**
   * Disconnects the partitioner attached for the code formatting
   * partitioning, if any.
   * 
   * @param document
   */
  @Override
  public void configureReconciler(IDocument document) {
    if (document == null)
      return;
    if (document instanceof IDocumentExtension3) {
      IDocumentExtension3 extension3 = (IDocumentExtension3) document;
      // Only the "__cf_partitioning" partitioner is affected; it is disconnected but stays set on
      // the document.
      IDocumentPartitioner partitioner = extension3.getDocumentPartitioner("__cf_partitioning");
      if (partitioner != null) {
        partitioner.disconnect();
      }
    }
  }
  
  
  @Override
  public DVTContentAssistProcessorManager getContentAssistProcessorManager()
  {
    // Null until getAssistantForDocument runs; each later call to it replaces the manager.
    return contentAssistProcessorManager;
  }
  
  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VHDL;
  }
  
  //..........................................................................
  protected abstract VhdlLiteralFormattingStrategy createLiteralFormattingStrategy(VhdlFormattingPreferences pref);
  /**
   * Subclasses supply these factories; getContentFormatter2 calls all four on each rebuild with
   * the same preferences instance.
   */
  protected abstract VhdlMLCommentFormattingStrategy createMLCommentFormattingStrategy(VhdlFormattingPreferences pref);
  protected abstract VhdlSLCommentFormattingStrategy createSLCommentFormattingStrategy(VhdlFormattingPreferences pref);
  protected abstract VhdlCodeFormattingStrategy createCodeFormattingStrategy(VhdlFormattingPreferences pref);
}
