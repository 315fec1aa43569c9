package ro.evvono.dvt.ui.editor;

import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.lsp4j.ConfigurationItem;
import org.eclipse.lsp4j.ConfigurationParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.editorDecorations.MarkersManager;
import ro.evvono.dvt.ls.highlight.ElaborationHighlightManager;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.edt.base.model.reflection.RfProject;

/**
 * Abstract class from which all the editors derive. A DVTEditor is a regular editor, plus has, related to it, 
 * an instance of ParserPath, which encloses the information relevant for parsing this file. 
 * Provides methods to raise or set different properties of the editor
 */
public abstract class DVTEditor extends DVTEditorCommon{
  
  /**
   * Attached document.
   */
  protected IDocument document;
  
  /**
   * Current parser path object
   */
  protected ParserPath parserPath;  
  
  /**
   * {@link IProject} containing this file.
   */
  protected IProject project;
  
  /**
   * Used by LS server
   */
  private Integer tabSize;
  
  /**
   * Used by LS server
   */
  private Boolean insertSpaces;
  
  /**
   * Whether the editor has been initialized
   */
  private boolean initialized;
  
  /**
   * Used by LS server. The file language.
   * 
   */
  private String language;
  
  /**
   * Used by LS server. The editor revision (for delta updates).
   * 
   */
  private int revision;
  
  protected DVTEditor(){
    super();
  }
  
  protected DVTEditor(IDocument doc) {
    super();
    document = doc;
    // The file is bound to the language server project, not to a workspace resource.
    file = new File(getFilePath(), LSManager.INSTANCE.getIProject());
    parserPath = new ParserPath(getFilePath());
    project = RfMixedLangManager.BATCH_PROJECT;
    initialized = false;
    // -1 means no revision has been received yet; it matches getDefaultRevision.
    revision = -1;
    // Registration must be undone in close, or the design path manager keeps a reference to this
    // editor.
    registerWithDesignPaths();
  }
  
  /**
   * <p>Registers the editor with the design paths.</p>
   */
  private void registerWithDesignPaths() {
    DesignPathManager.getInstance().addEditor(this);
  }
  
  /**
   * Provides access to attached document. Not valid while editor is closed.
   * @return instance of attached document
   */
  @Override
  public IDocument getDocument() {
    return document;
  }
  
  /**
   * Send the annotations of this editor to the markers manager.
   * 
   * @param annotations Map of annotations to be sent to LS
   * @param editor Reference to current editor
   */
  public static void sendAnnotations(final Map<Annotation, Position> annotations, final DVTEditor editor) {
    MarkersManager.INSTANCE.sendAnnotations(editor, annotations);
  }
  
  /**
   * Returns the projection annotation model of the attached document.
   */
  public ProjectionAnnotationModel getProjectionModel() {
  	// Assumes the attached document is an LSDocument; any other type throws ClassCastException.
  	return ((LSDocument)document).getProjectionModel();
  }
  
  @Override
  public void setFoldingEnabled(boolean isFoldingEnabled) {
    // The document is connected only on the first enable; later calls just record the flag.
    if(!initialized && isFoldingEnabled){
      initialized = true;
      final LanguageKind lang = getLanguageKind();
      final IRfSingleLangProject project = LSManager.INSTANCE.getIRfProject(lang);
      // Leaves initialized set even when no project exists, so a later enable will not retry.
      if(project == null){
        return;
      }
      
      // E-language files connect by module name; other languages connect by parser path after
      // highlighting.
      if(LanguageKind.E == lang) {
        ((RfProject)project).connectModuleToDocument(getModuleName(), getParserPath(), this, false);
      } else {
        ElaborationHighlightManager.INSTANCE.highlightCodeInEditor(this, true);
        project.connectFileToDocument(getParserPath(), this, false);
      }
    } else {
      initialized = isFoldingEnabled;
    }
  }
  
  /**
   * Replaces the received annotations in the model with the new set of folding annotations
   * @param model - the model whose annotations are replaced; nothing is done if null
   * @param dvtAnnotations - annotations to be removed
   * @param foldingAnnotationsMap - folding annotations to be added, with their positions
   */
  protected static void replaceAnnotations(ProjectionAnnotationModel model, Collection<Annotation> dvtAnnotations, Map<ProjectionAnnotation, Position> foldingAnnotationsMap) 
  {
    if (model == null)
      return;
    
    // Removal and addition happen in one model call, so folding never shows a half-updated state.
    model.replaceAnnotations(dvtAnnotations.toArray(new Annotation[dvtAnnotations.size()]), foldingAnnotationsMap);
  }

  public int getTabSize() {
    // A cached positive value skips the round trip to the server; zero or less triggers a fresh
    // query.
    if(this.tabSize != null && this.tabSize > 0){
      return this.tabSize;
    }
    
    // The local preference is the fallback when the server returns nothing or the call fails.
    this.tabSize = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("editor.tabSize");
    
    // send configuration request
    ConfigurationItem item = new ConfigurationItem();
    item.setScopeUri(LSUtils.INSTANCE.convertFilePathToFileURI(((LSDocument)document).getFilePath()));
    item.setSection("editor.tabSize");
    ConfigurationParams params = new ConfigurationParams(Arrays.asList(item));
    
    // here we request synchronously the preference value
    final List<Object> list = new ArrayList<>(); 
    // Blocks until the server answers, so this must not be called where waiting is not allowed.
    LClient.INSTANCE.run(lc -> {
      try {
        List<Object> res = lc.configuration(params).get();
        
        if(res != null){
          list.addAll(res);
        }
        
      } catch (InterruptedException | ExecutionException e) {
        DVTLogger.INSTANCE.logError(e);
      }
    });
    
    if(list.isEmpty()){
      return this.tabSize;
    }
    
    // Assumes the server answers with a JSON number; any other form throws.
    this.tabSize = ((JsonPrimitive)list.get(0)).getAsInt();
    
    return this.tabSize;
  }
  
  /**
   * Call language server preferences to see how white spaces are inserted
   */
  @Override
  public boolean applyPreferences(IPreferenceStore store){
    // Cached after the first query, even when the value came from the local fallback.
    if(this.insertSpaces != null){
      return this.insertSpaces;
    }
        
        
    // Local preference value, used if the server request yields nothing.
    this.insertSpaces = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("editor.insertSpaces");
    
    // send configuration request
    ConfigurationItem item = new ConfigurationItem();
    item.setScopeUri(LSUtils.INSTANCE.convertFilePathToFileURI(((LSDocument)document).getFilePath()));
    item.setSection("editor.insertSpaces");
    ConfigurationParams params = new ConfigurationParams(Arrays.asList(item));
    
    // here we request synchronously the preference value
    final List<Object> list = new ArrayList<>(); 
    LClient.INSTANCE.run(lc -> {
      try {
        List<Object> res = lc.configuration(params).get();
        
        if(res != null){
          list.addAll(res);
        }
        
      } catch (InterruptedException | ExecutionException e) {
        DVTLogger.INSTANCE.logError(e);
      }
    });
    
    if(list.isEmpty()){
      return this.insertSpaces;
    }
    
    // Assumes the server answers with a JSON boolean.
    this.insertSpaces = ((JsonPrimitive)list.get(0)).getAsBoolean();
    
    return this.insertSpaces;
  }
  
  @Override
  public String getFilePath(){
    // Null when the document is not a language-server document, for example while closed.
    if(!(document instanceof LSDocument)){
      return null;
    }
    return ((LSDocument)document).getFilePath();
  }
  
  @Override
  public int getRevision(){
    return revision;
  }
  
  public void setRevision(int revision){
    this.revision = revision;
  }
  
  public abstract String getEditorId();
  
  public ITextViewer getTextViewer(){
    return null;
  }
  
  /***
   * Compute the module name, depending on language.
   * Will be implemented by the language editors.
   * @return the current module name
   */
  public abstract String getModuleName();
  
  /**
   * Collect the project
   * @return the language server project
   */
  @Override
  public IProject getProject(){
    return LSManager.INSTANCE.getIProject();
  }

  /**
   * Currently does nothing.
   */
  public void refresh() {
  }

  @Override
  public void close(boolean save) {
    // Undoes the registration done in the constructor; saving is not handled here.
    DesignPathManager.getInstance().removeEditor(this);
  }
  
  /**
   * Return true if editor initialisated
   * @return true if editor initialisated
   */
  public boolean isInitialized(){
    return this.initialized;
  }

  /**
   * Returns the file extensions handled by this editor
   * @return null
   */
  public List<String> getSupportedExtensions() {
    return null;
  }

  public ParserPath getParserPath() {
    return parserPath;
  }

  /**
   * Attaches instance of document for which parser is configured.
   * @param doc the document
   * @param fl the file of the document
   */
  protected abstract void bindDocument(IDocument doc, IFile fl);
  
  /**
   * Not-editable editor is REGARDED AS a lister or outline view. A listener or outline view cannot
   * catch document events.
   */
  protected abstract boolean isEditable();
  
  /**
   * Records a document event
   */
  public void recordDocumentEvent(int offset, int length, String text){
    DocumentEvent event = new DocumentEvent(document, offset,length, text);
    
    // The list is created lazily on the first recorded event.
    if(documentEvents == null){
      documentEvents = new ArrayList<DocumentEvent>();
    }
    documentEvents.add(event);
  }
  
  /**
   * Create IRfBreadcrumbElement
   * @return newly created instance of this type
   */
  public abstract IRfBreadcrumbElement getBreadcrumb(boolean invalidatePathCache);

  /**
   * Providers accessor.
   * @return the wordFinder
   */
  public abstract DVTWordFinder getWordFinder();

  /**
   * Returns the source viewer configuration of current editor.
   * @return the sourceViewerConfiguration
   */
  public abstract DVTSourceViewerConfiguration getSourceViewerConfiguration();

  public int getDefaultRevision(){
    return -1;
  }
  
  public void setTabSize(int size){
    tabSize = size;
  }
  
  public void setInsertSpaces(boolean value){
    insertSpaces = value;
  }
  
  public void setLanguage(String language) {
    this.language = language;
  }
  
  public String getLanguage() {
    return this.language;
  }
}
