package ro.evvono.dvt.ui.editor;

import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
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
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.ls.editorDecorations.MarkersManager;
import ro.evvono.dvt.ls.highlight.ElaborationHighlightManager;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetectionManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.edt.base.model.reflection.RfProject;

/**
 * Base class for the DVT editors.
 */
public abstract class DVTEditor extends DVTEditorCommon {

	protected IProject project;

	protected IDocument document;

	protected ParserPath parserPath;

	/*
	 * Indentation properties
	 */
	private Integer cachedTabSize;

	private Boolean cachedInsertSpaces;

	private String lineDelimiter;

	private boolean connected;

	private boolean visible;

	/*
	 * Label
	 */
	private String label;


	private int lastOffset;

	protected DVTEditor() {
	}

	/**
	 * Creates a new instance of this class
	 */
	protected DVTEditor(IDocument document) {
		this.document = document;

		// The document must be assigned first; getFilePath reads it and returns null for anything
		// that is not an LSDocument.
		file = new File(getFilePath(), LSManager.INSTANCE.getIProject());
		this.parserPath = new ParserPath(getFilePath());
		// Each editor starts with the batch project; getProject, however, always returns the
		// language server's project.
		this.project = RfMixedLangManager.BATCH_PROJECT;

		this.connected = false;

		// -1 means no offset recorded yet; getCursor returns this value.
		this.lastOffset = -1;

		registerWithDesignPaths();
	}

	private void registerWithDesignPaths() {
		DesignPathManager.getInstance().registerHost(this);
	}

	@Override
	public IDocument getDocument() {
		return this.document;
	}

	/**
	 * Sends the given folding annotations through the markers manager.
	 *
	 * @param folding
	 * @param editor
	 */
	public static void sendAnnotations(Map<Annotation, Position> folding, DVTEditor editor) {
		MarkersManager.INSTANCE.sendAnnotations(editor, folding);
	}

	public ProjectionAnnotationModel getProjectionModel() {
		return ((LSDocument) this.document).getAnnotationModel();
	}

	protected abstract boolean isEnabled();

	@Override
	public void setUpdateEnabled(boolean enabled) {
		// Only the first enable connects the document to the parser; later toggles just update the
		// flag. The flag is set before the parser lookup, so a null parser still counts as
		// connected and no retry happens.
		if (!this.connected && enabled) {
			// Register the document for updates with the parser
			this.connected = true;
			final LanguageKind languageKind = this.getLanguage();
			final IRfSingleLangProject projectParser = LSManager.INSTANCE.getIRfProject(languageKind);
			if (projectParser == null) {
				return;
			}
			// Language E connects by module name; other languages connect by file path, with
			// elaboration highlighting started first.
			if (LanguageKind.E == languageKind) {
				((RfProject) projectParser).connectModuleToDocument(getModuleName(), getParserPath(), this, false);
			} else {
				ElaborationHighlightManager.INSTANCE.highlightCodeInEditor(this, true);
				projectParser.connectFileToDocument(getParserPath(), this, false);
			}
		} else {
			this.connected = enabled;
		}
	}

	public abstract String getEditorKind();

	/**
	 * Connects the given file with its document.
	 *
	 * @param document
	 * @param iFile
	 */
	protected abstract void connectFile(IDocument document, IFile iFile);

	/**
	 * Replaces the annotations with the ones from map.
	 *
	 * @param model
	 * @param deletions
	 * @param map
	 */
	protected static void replaceAnnotations(final ProjectionAnnotationModel model, Collection<Annotation> deletions, final Map<ProjectionAnnotation, Position> map) {
		if (model == null)
			return;
		// deletions must not be null; only a null model is tolerated.
		model.replaceAnnotations(deletions.toArray(new Annotation[deletions.size()]), map);
	}

	public int getTabSize() {
		// A cached value is reused only when positive; zero or a negative value triggers a new
		// lookup.
		if (cachedTabSize != null && cachedTabSize > 0) {
			return cachedTabSize;
		}
		// The local preference is the fallback; a client answer replaces it, and with no answer
		// the preference is returned.
		cachedTabSize = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsInt("editor.tabSize");
		final ConfigurationItem configurationItem = new ConfigurationItem();
		configurationItem.setScopeUri(LSUtils.INSTANCE.convertFilePathToFileURI(((LSDocument) this.document).getFilePath()));
		configurationItem.setSection("editor.tabSize");
		final ConfigurationParams configurationParams = new ConfigurationParams(Arrays.asList(configurationItem));
		List<Object> results = new ArrayList<>();
		// Blocks until the client answers the configuration request; an interrupt or failure is
		// logged and leaves the fallback in place.
		LClient.INSTANCE.run((LanguageClientExtension aLanguageServerExtended) -> {
			try {
				List<Object> result = aLanguageServerExtended.configuration(configurationParams).get();
				if (result != null) {
					results.addAll(result);
				}
			} catch (InterruptedException | ExecutionException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
		if (results.isEmpty()) {
			return this.cachedTabSize;
		} else {
			// The first result is assumed to be a JSON primitive integer for editor.tabSize.
			this.cachedTabSize = ((JsonPrimitive) results.get(0)).getAsInt();
		}
		return this.cachedTabSize;
	}

	/**
	 * @see #getTabSize().
	 */
	@Override
	public boolean applyPreferences(IPreferenceStore preferenceStore) {
		// Unlike the tab size, any cached value, including false, is reused without asking again.
		if (cachedInsertSpaces != null) {
			return cachedInsertSpaces;
		}
		cachedInsertSpaces = LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("editor.insertSpaces");
		final ConfigurationItem configurationItem = new ConfigurationItem();
		configurationItem.setScopeUri(LSUtils.INSTANCE.convertFilePathToFileURI(((LSDocument) this.document).getFilePath()));
		configurationItem.setSection("editor.insertSpaces");
		final ConfigurationParams configurationParams = new ConfigurationParams(Arrays.asList(configurationItem));
		List<Object> results = new ArrayList<>();
		LClient.INSTANCE.run((LanguageClientExtension aLanguageServerExtended) -> {
			try {
				List<Object> result = aLanguageServerExtended.configuration(configurationParams).get();
				if (result != null) {
					results.addAll(result);
				}
			} catch (InterruptedException | ExecutionException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
		if (results.isEmpty()) {
			return this.cachedInsertSpaces;
		} else {
			// The first result is assumed to be a JSON primitive boolean for editor.insertSpaces.
			this.cachedInsertSpaces = ((JsonPrimitive) results.get(0)).getAsBoolean();
		}

		return this.cachedInsertSpaces;
	}

	public String getFilePath() {
		if (!(this.document instanceof LSDocument)) {
			return null;
		}
		return ((LSDocument) this.document).getFilePath();
	}

	/**
	 * @return the cursor offset last reported by the client, -1 when none was.
	 */
	@Override
	public int getCursor() {
		return this.lastOffset;
	}

	public void setLastOffset(int lastOffset) {
		this.lastOffset = lastOffset;
	}

	public ITextViewer getTextViewer() {
		return null;
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}


	public void reset() {
	}

	@Override
	public void close(boolean save) {
		// Removes the editor from the design path manager, matching its registration in the
		// constructor.
		DesignPathManager.getInstance().removeRegionTree(this);
	}

	public boolean isConnected() {
		return this.connected;
	}

	/**
	 * @return whether the client shows the editor
	 */
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Marks the editor as shown or hidden by the client.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public List<String> getPathSegments() {
		return null;
	}

	public ParserPath getParserPath() {
		return this.parserPath;
	}

	/**
	 * Records a document event for the given change.
	 */
	public void recordDocumentEvent(int offset, int length, String insertedText) {
		final DocumentEvent documentEvent = new DocumentEvent(this.document, offset, length, insertedText);
		// The event list is created on first use, so it may be null before any change is recorded.
		if (documentEvents == null) {
			documentEvents = new ArrayList<DocumentEvent>();
		}

		this.documentEvents.add(documentEvent);
	}

	public void setTabSize(int tabSize) {
		this.cachedTabSize = tabSize;
	}

	public void setInsertSpaces(boolean insertSpaces) {
		this.cachedInsertSpaces = insertSpaces;
	}

	/** The client's files.eol for this editor, or null when it has not been told. */
	public void setLineDelimiter(String lineDelimiter) {
		this.lineDelimiter = lineDelimiter;
	}

	public String getLineDelimiter() {
		return this.lineDelimiter;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	/**
	 * @return the defaultOffset
	 */
	public int getDefaultOffset() {
		return -1;
	}

	/**
	 * @return the breadcrumb element of this editor.
	 */
	public abstract IRfBreadcrumbElement getBreadcrumb(boolean withScope);

	/**
	 * @return the module for this DVT file.
	 */
	public abstract String getModuleName();

	/**
	 * @see DVTWordFinder
	 * @return the word finder for this DVT file.
	 */
	public abstract DVTWordFinder getWordFinder();
	
	/**
	 * @see DVTSourceViewerConfiguration
	 * @return the source viewer configuration for this DVT file
	 */
	public abstract DVTSourceViewerConfiguration getSourceViewerConfiguration2();

  /**
   * Whether the editor has been initialized
   */
  private boolean initialized;

  /**
   * Used by LS server. The editor revision (for delta updates).
   * 
   */
  private int revision;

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

  public int getRevision(){
    return revision;
  }

  public void setRevision(int revision){
    this.revision = revision;
  }

  /**
   * Currently does nothing.
   */
  public void refresh() {
  }

  /**
   * Opens the content assist proposals of the editor, the list the AI Assistant's code
   * completions join.
   */
  public void showAIAssistantProposals() {
    new DVTContentAssistAction(null, null, this).run();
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



  public int getDefaultRevision(){
    return -1;
  }

  /**
   * @return the language of this editor's file.
   */
  public abstract LanguageKind getLanguageKind();

  @Override
  public LanguageKind getLanguage() {
    return getLanguageKind();
  }

  /**
   * Removes the listeners the editor registered; the base editor registers none (it leaves the
   * design paths on close).
   */
  public void disposeListeners() {
  }

  /**
   * Detects the indentation of the editor's document (once per document).
   */
  protected void detectIndentation() {
    DVTAutoIndentDetectionManager.INSTANCE.detectIndentation(getDocument());
  }

  /**
   * Nothing is shown, so the toggle comment action has no viewer to configure; its comment
   * prefixes are the viewer configuration's.
   */
  protected void configureToggleCommentAction() {
  }

  /*
   * The editor actions the editors register (folding, caret moves, selection, bracket jump,
   * formatting, comment toggling, help search). Nothing is shown headless, so there is no viewer to
   * fold, move the caret in or select in: they are registered and run as the base action does.
   */

  public static class CollapseAllLevelsAction extends TextEditorAction {
    public CollapseAllLevelsAction(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class ExpandAllLevelsAction extends TextEditorAction {
    public ExpandAllLevelsAction(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class ShowFirstLevelAction extends TextEditorAction {
    public ShowFirstLevelAction(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class DefineFoldingRegionAction extends TextEditorAction {
    public DefineFoldingRegionAction(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class ToggleCollapseLineAction extends TextEditorAction {
    public ToggleCollapseLineAction(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class ToggleExpandScopeAction extends TextEditorAction {
    public ToggleExpandScopeAction(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class ForwardEndOfWord extends TextEditorAction {
    public ForwardEndOfWord(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class BackwardStartOfWord extends TextEditorAction {
    public BackwardStartOfWord(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class SelectEnclosingElement extends TextEditorAction {
    public SelectEnclosingElement(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class RestoreLastSelection extends TextEditorAction {
    public RestoreLastSelection(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class GoToPairMatchingBeginEndBlockOrPairBracket extends TextEditorAction {
    public GoToPairMatchingBeginEndBlockOrPairBracket(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class FormatSourceAction extends TextEditorAction {
    public FormatSourceAction(DVTEditor editor, ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class ToggleCommentAction extends TextEditorAction {
    public ToggleCommentAction(ResourceBundle bundle, String prefix, ITextEditor textEditor) {
      super(bundle, prefix, textEditor);
    }
  }

  public static class OpenHelpSearch extends TextEditorAction {
    public OpenHelpSearch(DVTEditor editor) {
      super(null, null, editor);
    }
  }
}
