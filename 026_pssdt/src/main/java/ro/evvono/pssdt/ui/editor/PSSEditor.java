/*
 * Provides the Eclipse text editor for PSS source files on top of the shared DVT editor base. The
 * constructor installs a PSS source viewer configuration with a bracket matcher, and
 * initializeEditor installs the PSS document provider. doSetInput then makes sure the document has
 * the "__pss_partitioning" partitioner and links the file to its reflection project, which drives
 * semantic highlighting. setFocus repeats that link and may also trigger a reparse, a perspective
 * switch and indentation detection. Actions are registered under string keys in createActions, and
 * the context menu, the quick menus and dispose look them up by the same keys. The outline page
 * and the submenu handler activations are the editor's own state; dispose releases most of what
 * setup created, and each step is guarded.
 */
package ro.evvono.pssdt.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyledTextDropTargetEffect;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.CopyFileInfoAction;
import ro.evvono.dvt.ui.actions.CopyFileInfoKind;
import ro.evvono.dvt.ui.actions.DVTQuickMenuCreator;
import ro.evvono.dvt.ui.dnd.RfNamedElementTransfer;
import ro.evvono.dvt.ui.editor.DVTContentAssistAction;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPairMatcher;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.DVTTextOperationAction;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTContentAssistConstants;
import ro.evvono.dvt.ui.editor.emulation.EditorEmulationAction;
import ro.evvono.dvt.ui.editor.emulation.EditorEmulationContributionItem;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetectionManager;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.ui.editor.hover.DVTInformationControl;
import ro.evvono.dvt.ui.editor.lazy.outline.DVTLazyOutlinePage;
import ro.evvono.dvt.ui.editor.lazy.outline.QuickLazyOutlineView;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;
import ro.evvono.dvt.ui.search.ui.IBaseShowConstraintsAction;
import ro.evvono.dvt.ui.search.ui.IBaseShowEmittersAction;
import ro.evvono.dvt.ui.search.ui.IBaseShowInstancesAction;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.pssdt.core.PSSPlugin;
import ro.evvono.pssdt.model.IPSSModule;
import ro.evvono.pssdt.model.PSSModelManager;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.pssdt.model.reflection.views.PSSQuickViewersUtil;
import ro.evvono.pssdt.templates.TemplateMessages;
import ro.evvono.pssdt.ui.actions.OpenDeclarationAction;
import ro.evvono.pssdt.ui.editor.actions.PSSRenameRefactorAction;
import ro.evvono.pssdt.ui.editor.actions.ReferencesInFileAction;
import ro.evvono.pssdt.ui.editor.actions.ReferencesInProjectAction;
import ro.evvono.pssdt.ui.editor.actions.ReferencesInWorkingSetAction;
import ro.evvono.pssdt.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.pssdt.ui.editor.actions.ShowActivityDiagramAction;
import ro.evvono.pssdt.ui.editor.actions.ShowInstancesAction;
import ro.evvono.pssdt.ui.editor.actions.ShowScenarioDiagramAction;
import ro.evvono.pssdt.ui.editor.highlight.PSSSemanticHighlighter;
import ro.evvono.pssdt.ui.editor.hover.PSSHoverSourceInformationPresenter;
import ro.evvono.pssdt.ui.editor.hyperlink.RfHyperlinkDetector;
import ro.evvono.pssdt.ui.editor.lazy.outline.PSSLazyOutlinePage;
import ro.evvono.pssdt.ui.editor.lazy.outline.PSSQuickLazyOutlineView;

/**
 * The PSS editor.
 *
 */
public class PSSEditor extends DVTEditor implements ILabelProviderListener {

	/** The ID of the editor as specified by the extension. */
	public static final String ID = "ro.evvono.pssdt.ui.editor.PSSEditor"; //$NON-NLS-1$

	/**
	 * Serves as the key under which the template action is stored and also as part of its resource
	 * prefix, which becomes "Editor.template_proposals_action.".
	 */
	private static final String TEMPLATE_PROPOSALS = "template_proposals_action"; //$NON-NLS-1$

	/**
	 * These command ids are given to actions through setActionDefinitionId in createActions, so a
	 * key binding for a command reaches the action stored for it; each string must match the
	 * declared command id exactly.
	 */
	public static final String	TOGGLE_COMMENT	= "ro.evvono.pssdt.ui.editor.ToggleComment";	//$NON-NLS-1$
	public static final String	FORMAT_SOURCE	= "ro.evvono.pssdt.ui.editor.FormatSource";	//$NON-NLS-1$

	public static final String	OPEN_HELP_SEARCH	= "ro.evvono.pssdt.ui.editor.OpenHelpSearch";	//$NON-NLS-1$

	public static final String	TOGGLE_MARK_OCCURRENCES	= "ro.evvono.pssdt.ui.editor.ToggleMarkOccurrences";

	public static final String	DEFINE_FOLDING_REGION	= "ro.evvono.pssdt.ui.editor.DefineFoldingRegion";

	public static final String	EXPAND_FIRST_LEVEL		= "ro.evvono.pssdt.ui.editor.ExpandFirstLevel";
	public static final String	EXPAND_ALL_LEVELS		= "ro.evvono.pssdt.ui.editor.ExpandAllLevels";
	public static final String	COLLAPSE_ALL_LEVELS		= "ro.evvono.pssdt.ui.editor.CollapseAllLevels";

	public static final String	FORWARD_END_OF_WORD		= "ro.evvono.pssdt.ui.editor.ForwardEndOfWord";
	public static final String	BACKWARD_START_OF_WORD	= "ro.evvono.pssdt.ui.editor.BackwardStartOfWord";

	public static final String	GOTO_PAIR_BRACKET			= "ro.evvono.pssdt.ui.editor.GoToPairBracket";
	public static final String	TOGGLE_COLLAPSE_LINE		= "ro.evvono.pssdt.ui.editor.ToggleCollapseLine";
	/**
	 * This id sits under the ro.evvono.edt namespace rather than ro.evvono.pssdt, and bindings are
	 * matched against this exact string.
	 */
	public static final String	TOGGLE_EXPAND_SCOPE			= "ro.evvono.edt.ui.editor.ToggleExpandScope";

	/**
	 * Has two uses: installSubmenuActions activates the quick-menu handler under this id, and
	 * getSourceMenuLabel looks up its key binding to show in the menu label.
	 */
	public static final String	SOURCE_SUBMENU				= "ro.evvono.pssdt.ui.editor.SourceSubMenu";			//$NON-NLS-1$
	public static final String	SHOW_ACTIVITY_DIAGRAM		= "ro.evvono.pssdt.ui.editor.ShowActivityDiagram";		//$NON-NLS-1$
	public static final String	SHOW_SCENARIO_DIAGRAM		= "ro.evvono.pssdt.ui.editor.ShowScenarioDiagram";		//$NON-NLS-1$
	public static final String	QUICK_OUTLINE				= "ro.evvono.pssdt.ui.editor.QuickOutline";					//$NON-NLS-1$

	public static final String	OPEN_DECLARATION			= "ro.evvono.pssdt.ui.editor.OpenDeclaration";			//$NON-NLS-1$
	/**
	 * REFERENCES_IN_PROJECT is the definition id of two actions, the one stored as
	 * "ReferencesInProject" and the one stored as "Usages".
	 */
	public static final String	REFERENCES_IN_WORKSPACE	= "ro.evvono.pssdt.ui.editor.actions.ReferencesInWorkspace";
	public static final String	REFERENCES_IN_PROJECT		= "ro.evvono.pssdt.ui.editor.actions.ReferencesInProject";
	public static final String	REFERENCES_IN_FILE			= "ro.evvono.pssdt.ui.editor.actions.ReferencesInFile";
	public static final String	REFERENCES_IN_WORKING_SET	= "ro.evvono.pssdt.ui.editor.actions.ReferencesInWorkingSet";
	/**
	 * Has two uses: installSubmenuActions registers the References quick-menu handler under this
	 * id, and getReferencesMenuLabel uses it to find the shortcut text.
	 */
	public static final String	REFERENCES_SUBMENU_COMMAND_ID	= "ro.evvono.pssdt.ui.editor.ReferencesSubMenu";//$NON-NLS-1$
	public static final String	REFACTOR_RENAME				= "ro.evvono.pssdt.ui.editor.actions.RefactorRename";
	public static final String	REFACTOR_ADD_PORT			= "ro.evvono.pssdt.ui.editor.actions.RefactorAddPort";
	public static final String	REFACTOR_ADD_GENERIC		= "ro.evvono.pssdt.ui.editor.actions.RefactorAddGeneric";
	public static final String	REFACTOR_SUBMENU			= "ro.evvono.pssdt.ui.editor.RefactorSubMenu";		//$NON-NLS-1$

	public static final String SELECT_ENCLOSING_ELEMENT = "ro.evvono.pssdt.ui.editor.SelectEnclosingElement";
	public static final String RESTORE_LAST_SELECTION   = "ro.evvono.pssdt.ui.editor.RestoreLastSelection";

	public static final String COPY_FULL_PATH = "ro.evvono.pssdt.ui.editor.CopyFullPath";
	public static final String COPY_FILE_NAME = "ro.evvono.pssdt.ui.editor.CopyFileName";

	/**
	 * Belongs to the shared DVT command namespace, not the PSS one, so a binding declared for that
	 * shared command also triggers this editor's ShowInstances action.
	 */
	public static final String SHOW_INSTANCES = "ro.evvono.dvt.ui.views.commands.ShowInstances";
	/**
	 * Default constructor.
	 */
	public PSSEditor() {
		// The configuration is fully set up, with the PSS pair matcher, before
		// setSourceViewerConfiguration, because the viewer is built from it later. dispose casts
		// it back to PSSSourceViewerConfiguration to release the matcher.
		super ();
		DVTSourceViewerConfiguration conf = new PSSSourceViewerConfiguration(this);
		conf.setCharacterPairMatcher(DVTPairMatcher.forLanguage(LanguageKind.PSS, BRACKETS, new PSSPairMatcherAccessor()));

		setSourceViewerConfiguration(conf);

		// The editor registers itself as a decorator-manager listener here. disposeListeners
		// removes it again, so dispose must keep calling disposeListeners, or the workbench keeps
		// a reference to a closed editor.
		PSSPlugin.getDefault().getWorkbench().getDecoratorManager().addListener(this);

		setHelpContextId("ro.evvono.pssdt.help.editor");
	}


	@Override
	protected void initializeEditor() {
		// The PSS provider is installed before the base initialisation runs. dispose and
		// doSetInput both cast getDocumentProvider() to PSSFileDocumentProvider, so a different
		// provider would make those casts fail.
		setDocumentProvider(new PSSFileDocumentProvider());
		super.initializeEditor();
	}

	@Override
	public void dispose() {
		// Each cleanup step runs inside one try. The first exception is logged and skips the
		// remaining steps, while super.dispose in the finally block still runs.
		try {
			PSSSourceViewerConfiguration conf = (PSSSourceViewerConfiguration) getSourceViewerConfiguration();
			if (conf != null)
				conf.disposeCharacterPairMatcher();

			// unconfigure detaches the configuration's components from the viewer, and clearing
			// the projection summary drops the summary set up for collapsed regions. Both are
			// skipped when no viewer was ever created.
			ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();

			if (viewer != null) {
				viewer.unconfigure();
				viewer.setProjectionSummary(null);
			}


			// This runs before super.dispose, while getDocument still returns the editor's
			// document, so the indentation manager can find and drop its entry for it.
			DVTAutoIndentDetectionManager.INSTANCE.removeDetectedIndendationDocument(getDocument());

			// This undoes connectFileToDocument, and it must also run while the project, file and
			// document are still reachable from the editor.
			disconnectFileFromDocument();

			/* Remove the source view as a listener for the toggle mark occurrences action */
			TextEditorAction action = (TextEditorAction) getAction("ToggleMarkOccurrences");
			// The keys "ToggleMarkOccurrences" and "ToggleComment" are the ones used in
			// createActions. Setting the editor to null detaches each action from this editor, so
			// it no longer refers to a disposed editor.
			if (action != null)
				action.setEditor(null);

			/* Remove the source view as a listener for the toggle comment action */
			action = (TextEditorAction) getAction("ToggleComment");
			if (action != null)
				action.setEditor(null);

			// The outline page is created lazily by getAdapter. It is disposed and the field
			// cleared, so getOutlinePage returns null afterwards.
			if (fOutlinePage != null) {
				fOutlinePage.dispose();
				fOutlinePage = null;
			}

			// Clear the reflection caches.
			RfUtils.clearCaches();

			// Remove any listeners of the editor.
			disposeListeners();

			// disconnect the document setup
			PSSDocumentSetupParticipant participant = (PSSDocumentSetupParticipant)
					((PSSFileDocumentProvider) getDocumentProvider()).getDocumentSetupParticipant();
			// This pairs with participant.setup in doSetInput, which runs only when the document
			// had no PSS partitioner yet.
			participant.release();

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// super.dispose sits in finally, so the base editor releases its provider connection
			// and widgets even if a step above threw.
			super.dispose();
		}
	}

	/**
	 * Removes the decorator listener added in the constructor, then lets the base class remove its
	 * own listeners; dispose calls this.
	 */
	public void disposeListeners() {
		PSSPlugin.getDefault().getWorkbench().getDecoratorManager().removeListener(this);
		super.disposeListeners();
	}

	@Override
	public void createPartControl(Composite parent) {
		// The drop target can only be set up after the base part control exists, because it needs
		// the source viewer's text widget.
		super.createPartControl(parent);

		setupEditorDropTarget();
	}

	/**
	 * Adds the reflection named-element transfer to the text widget's drop target, so elements
	 * dragged from model views are accepted over the editor.
	 */
	private void setupEditorDropTarget() {
		StyledText textWidget = getSourceViewer().getTextWidget();

		// <-----------------------------------------------------------------------------
		// Register the drop target for named elements
		// ----------------------------------------------------------------------------->
		DropTarget target = (DropTarget) textWidget.getData(DND.DROP_TARGET_KEY);
		// SWT allows only one DropTarget per control and stores it under DROP_TARGET_KEY. An
		// existing target, such as the text editor's own, is reused, and a new copy-only target is
		// created only when none exists.
		if (target == null) {
			target = new DropTarget(textWidget, DND.DROP_COPY);
		}
		// Save old transfer types
		Transfer[] oldTransfers = target.getTransfer();
		// Add a new transfer type
		int l = oldTransfers.length;
		// The transfer list is extended rather than replaced, so drops the widget already accepted
		// keep working. For example, two existing transfers give an array of three, with
		// RfNamedElementTransfer at index 2.
		Transfer[] transfers = new Transfer[l + 1];
		System.arraycopy(oldTransfers, 0, transfers, 0, l);
		transfers[l] = RfNamedElementTransfer.getInstance();
		target.setTransfer(transfers);

		// For any data type other than the named-element transfer, each callback returns without
		// touching the event or calling super, leaving those drags to the target's other
		// listeners.
		target.addDropListener(new StyledTextDropTargetEffect(textWidget) {
			@Override
			public void dragEnter(DropTargetEvent event) {
				if (!RfNamedElementTransfer.getInstance().isSupportedType(event.currentDataType))
					return;

				// The operation is forced to copy, and selection and scroll feedback are added, so
				// the caret tracks the pointer and the view scrolls near its edges while a named
				// element is dragged.
				event.detail = DND.DROP_COPY;
				event.feedback |= DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
				super.dragEnter(event);
			}

			@Override
			public void dragOperationChanged(DropTargetEvent event) {
				if (!RfNamedElementTransfer.getInstance().isSupportedType(event.currentDataType))
					return;

				event.detail = DND.DROP_COPY;
				event.feedback |= DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
				super.dragOperationChanged(event);
			}

			@Override
			public void dragOver(DropTargetEvent event) {
				if (!RfNamedElementTransfer.getInstance().isSupportedType(event.currentDataType))
					return;

				event.feedback |= DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
				event.detail = DND.DROP_COPY;

				super.dragOver(event);
			}

			@Override
			public void drop(DropTargetEvent event) {
				// dropped elements are not inserted into the text
			}
		});

	}

	/**
	 * Annotations of the listed types inside a collapsed folding region are summarised on that
	 * region: the PSS syntax marker type, the standard error, warning, bookmark and task types,
	 * and the DVT occurrences type. Hovering a collapsed region shows its text in a
	 * DVTInformationControl with the PSS presenter.
	 */
	public void configureProjectionSupport(ProjectionSupport projectionSupport) {

		projectionSupport.addSummarizableAnnotationType(PSSProblemCategories.pssSyntaxCategory.getMarkerId());

		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error");
		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning");
		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.bookmark");
		projectionSupport.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.task");
		projectionSupport.addSummarizableAnnotationType("ro.evvono.dvt.ui.occurrences");

		projectionSupport.setHoverControlCreator(new IInformationControlCreator() {
			@Override
			public IInformationControl createInformationControl(Shell parent) {
				return new DVTInformationControl(parent, new PSSHoverSourceInformationPresenter());
			}
		});
	}

	/**
	 * Passes the viewer's projection annotation model to the configuration. This assumes the
	 * configuration is still the PSSSourceViewerConfiguration installed by the constructor.
	 */
	public void configureSourceViewerConfiguration(ProjectionAnnotationModel model) {
		PSSSourceViewerConfiguration conf = (PSSSourceViewerConfiguration) getSourceViewerConfiguration();
		conf.setProjectionAnnotationModel(model);
	}

	/**
	 * The PSS-specific preference keys for matching-bracket highlighting are given before the base
	 * configuration runs, so the bracket painter reads the PSS enable flag and colour.
	 */
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
		support.setMatchingCharacterPainterPreferenceKeys(
				"matchingBracketsPSSEnable", "matchingBracketsPSSColor");
		super.configureSourceViewerDecorationSupport(support);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class required) {
		// Only one outline page exists per editor. It is created on the first request, re-attached
		// if its editor reference was cleared, and returned on every later request until dispose.
		if (IContentOutlinePage.class.equals(required)) {
			if (fOutlinePage == null) {
				fOutlinePage = new PSSLazyOutlinePage(this);
			}
			if (fOutlinePage.getEditor() == null) {
				fOutlinePage.setEditor(this);
			}
			return fOutlinePage;
		}
		return super.getAdapter(required);
	}

	/**
	 * Any exception from saving is logged and not rethrown, so callers of doSave and doSaveAs
	 * never see a save failure.
	 */
	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		try {
			super.doSave(progressMonitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void doSaveAs() {
		try {
			super.doSaveAs();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
    public void doSetInput(IEditorInput input) throws CoreException {
		try {
			// The base class connects the input first, so getDocument returns the new document in
			// the steps below.
			super.doSetInput(input);

			PSSDocumentSetupParticipant participant = (PSSDocumentSetupParticipant)
					((PSSFileDocumentProvider) getDocumentProvider()).getDocumentSetupParticipant();

			IDocumentExtension3 extension3Document = (IDocumentExtension3) getDocument();
			// The participant is set up only when the document lacks the "__pss_partitioning"
			// partitioner, so a document that already has one is not partitioned a second time.
			// getEditorKind returns the same name.
			IDocumentPartitioner documentPartitioner = extension3Document.getDocumentPartitioner("__pss_partitioning");
			if (documentPartitioner == null) {
				participant.setup(getDocument());
			}

			// Set the PSS preference store.
			setPreferenceStore(PSSPlugin.getDefault().getPreferenceStore());

			// Passes false, while setFocus passes true; the flag is handed on unchanged to
			// RfProject.connectFileToDocument.
			connectFileToDocument(false);
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
    }

	/**
	 * Returns null when the editor input has no project; otherwise it asks the reflection manager,
	 * which may also return null.
	 */
	public RfProject getRfProject() {
		IProject proj = getProject();
		if (proj == null)
			return null;

		return RfManager.getInstance().getRfProject(proj);
	}

	@Override
	public Image getTitleImage() {
		// Starts from the base title image. If any folder between the file and its project is
		// linked, it switches to the linked-module icon; the project itself is not checked,
		// because the loop stops there.
		IFile ifile = getEditorInput().getAdapter(IFile.class);
		Image baseImage = super.getTitleImage();
		try {
			if (ifile != null) {
				IContainer icon = ifile.getParent();
				while (icon != null && !(icon instanceof IProject)) {
					if (icon.isLinked()) {
						baseImage = DVTImages.imageCache.getImage(DVTImages.DESC_PSS_MODULE_LINKED);
						break;
					}
					icon = icon.getParent();
				}

				// A non-null project-colour image replaces the base image, including the linked
				// icon. For a file under a linked folder in a project with a colour, the colour
				// image is shown.
				Image colorBasedImage = ProjectColorUtils.transformImage(DVTImages.DESC_PSS_MODULE_BLACK_TRANSPARENT, ifile.getProject().getName());

				baseImage = (colorBasedImage == null) ? baseImage : colorBasedImage;
			} else {
				// An input that does not adapt to a workspace file, such as a file outside the
				// workspace, gets the gray module icon.
				baseImage = DVTImages.imageCache.getImage(DVTImages.DESC_PSS_MODULE_GRAY);
			}

			ILabelDecorator labelDecorator = PSSPlugin.getDefault().getWorkbench().getDecoratorManager().getLabelDecorator();
			if (labelDecorator == null) {
				return baseImage;
			} else {
				// The workbench decorators are applied with the editor itself as the element. If
				// anything throws, the image chosen so far is returned undecorated.
				return labelDecorator.decorateImage(baseImage, this);
			}
		} catch (Exception expt) {
			return baseImage;
		}
	}

	@Override
	protected void handleCursorPositionChanged() {
		super.handleCursorPositionChanged();
	}

	@Override
	protected void createActions() {
		// The base actions are created first. Any key reused below replaces the base action stored
		// under that key.
		super.createActions();

		IAction action;

		action = new CollapseAllLevelsAction(this, PSSEditorMessages.getResourceBundle(), "CollapseAllLevels.", this);
		action.setActionDefinitionId(COLLAPSE_ALL_LEVELS);
		setAction("CollapseAllLevels", action);

		action = new ExpandAllLevelsAction(this, PSSEditorMessages.getResourceBundle(), "ExpandAllLevels.", this);
		action.setActionDefinitionId(EXPAND_ALL_LEVELS);
		setAction("ExpandAllLevels", action);

		action = new ShowFirstLevelAction(this, PSSEditorMessages.getResourceBundle(), "ExpandFirstLevel.", this);
		action.setActionDefinitionId(EXPAND_FIRST_LEVEL);
		setAction("ExpandFirstLevel", action);

		action = new DefineFoldingRegionAction(this, PSSEditorMessages.getResourceBundle(), "DefineFoldingRegion.", this);
		action.setActionDefinitionId(DEFINE_FOLDING_REGION);
		setAction("DefineFoldingRegion", action);

		action = new OpenHelpSearch(this);
		action.setActionDefinitionId(OPEN_HELP_SEARCH);
		setAction("OpenHelpSearch", action);

		action = new ToggleMarkOccurrencesAction(PSSEditorMessages.getResourceBundle(), "ToggleMarkOccurrences.", this);
		action.setActionDefinitionId(TOGGLE_MARK_OCCURRENCES);
		setAction("ToggleMarkOccurrences", action);

		// Registers the action as the global handler for this id, so the workbench's retargetable
		// action of the same id runs it while this editor is active.
		getEditorSite().getActionBars().setGlobalActionHandler(TOGGLE_MARK_OCCURRENCES, action);

		action = new ForwardEndOfWord(this, PSSEditorMessages.getResourceBundle(), "", this);
		action.setActionDefinitionId(FORWARD_END_OF_WORD);
		setAction("ForwardEndOfWord", action);

		action = new BackwardStartOfWord(this, PSSEditorMessages.getResourceBundle(), "", this);
		action.setActionDefinitionId(BACKWARD_START_OF_WORD);
		setAction("BackwardStartOfWord", action);

		action = new SelectEnclosingElement(this, PSSEditorMessages.getResourceBundle(), "", this);
		action.setActionDefinitionId(SELECT_ENCLOSING_ELEMENT);
		setAction("SelectEnclosingElement", action);

		action = new RestoreLastSelection(this, PSSEditorMessages.getResourceBundle(), "", this);
		action.setActionDefinitionId(RESTORE_LAST_SELECTION);
		setAction("RestoreLastSelection", action);

		action = new GoToPairMatchingBeginEndBlockOrPairBracket(this, PSSEditorMessages.getResourceBundle(), "GoToPairBracket.", this);
		action.setActionDefinitionId(GOTO_PAIR_BRACKET);
		setAction("GoToPairBracket", action);

		action = new ToggleCollapseLineAction(this, PSSEditorMessages.getResourceBundle(), "ToggleCollapseLine.", this);
		action.setActionDefinitionId(TOGGLE_COLLAPSE_LINE);
		setAction("ToggleCollapseLine", action);

		action = new ToggleExpandScopeAction(this, PSSEditorMessages.getResourceBundle(), "ToggleExpandScope.", this);
		action.setActionDefinitionId(TOGGLE_EXPAND_SCOPE);
		setAction("ToggleExpandScope", action);

		action = new DVTContentAssistAction(PSSEditorMessages.getResourceBundle(), "ContentAssistProposal", this);
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", action);
		// Marked state-dependent, so its enablement is updated whenever the editor's state
		// changes, for example when it becomes read-only.
		markAsStateDependentAction("ContentAssistProposal", true);

		// add templates
		action = new DVTTextOperationAction(TemplateMessages.getResourceBundle(),
				"Editor." + TEMPLATE_PROPOSALS + ".", this, ISourceViewer.CONTENTASSIST_PROPOSALS);
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction(TEMPLATE_PROPOSALS, action);
		markAsStateDependentAction(TEMPLATE_PROPOSALS, true);

		action = new FormatSourceAction(this, PSSEditorMessages.getResourceBundle(), "FormatSource.", this);
		action.setActionDefinitionId(FORMAT_SOURCE);
		setAction("FormatSource", action);

		// toggle comment action
		action = new ToggleCommentAction(PSSEditorMessages.getResourceBundle(), "ToggleComment.", this);
		action.setActionDefinitionId(TOGGLE_COMMENT);
		setAction("ToggleComment", action);

		markAsStateDependentAction("ToggleComment", true);
		// This runs after the action is stored under "ToggleComment", so the configuration step
		// can find it by that key.
		configureToggleCommentAction();

		action = new OpenDeclarationAction(PSSEditorMessages.getResourceBundle(), "OpenDeclaration.", this);
		action.setActionDefinitionId(OPEN_DECLARATION);
		setAction("OpenDeclaration", action);


		action = new ShowActivityDiagramAction(PSSEditorMessages.getResourceBundle(), "ShowActivityDiagram.", this);
		action.setActionDefinitionId(SHOW_ACTIVITY_DIAGRAM);
		setAction("ShowActivityDiagram", action);

		action = new ShowScenarioDiagramAction(PSSEditorMessages.getResourceBundle(), "ShowScenarioDiagram.", this);
		action.setActionDefinitionId(SHOW_SCENARIO_DIAGRAM);
		setAction("ShowScenarioDiagram", action);

		action = new ReferencesInWorkspaceAction(PSSEditorMessages.getResourceBundle(), "ReferencesInWorkspace.", this);
		action.setActionDefinitionId(REFERENCES_IN_WORKSPACE);
		setAction("ReferencesInWorkspace", action);

		action = new ReferencesInProjectAction(PSSEditorMessages.getResourceBundle(), "ReferencesInProject.", this);
		action.setActionDefinitionId(REFERENCES_IN_PROJECT);
		setAction("ReferencesInProject", action);

		action = new ReferencesInFileAction(PSSEditorMessages.getResourceBundle(), "ReferencesInFile.", this);
		action.setActionDefinitionId(REFERENCES_IN_FILE);
		setAction("ReferencesInFile", action);

		action = new ShowInstancesAction(PSSEditorMessages.getResourceBundle(), "ShowInstances.", this);
		action.setActionDefinitionId(SHOW_INSTANCES);
		setAction("ShowInstances", action);

		// A second project-references action, stored under "Usages" with its own label prefix,
		// supplies the Usages entry in the Show menu. It shares the REFERENCES_IN_PROJECT
		// definition id.
		action = new ReferencesInProjectAction(PSSEditorMessages.getResourceBundle(), "Usages.", this);
		action.setActionDefinitionId(REFERENCES_IN_PROJECT);
		setAction("Usages", action);

		action = new ReferencesInWorkingSetAction(PSSEditorMessages.getResourceBundle(), "ReferencesInWorkingSet.", this);
		action.setActionDefinitionId(REFERENCES_IN_WORKING_SET);
		setAction("ReferencesInWorkingSet", action);

		action = new PSSRenameRefactorAction(PSSEditorMessages.getResourceBundle(), "RefactorRename.", this);
		action.setActionDefinitionId(REFACTOR_RENAME);
		setAction("RefactorRename", action);

		action = new CopyFileInfoAction(PSSEditorMessages.getResourceBundle(), "CopyFullPath.", this, CopyFileInfoKind.COPY_FULL_PATH);
		action.setActionDefinitionId(COPY_FULL_PATH);
		setAction("CopyFullPath", action);

		action = new CopyFileInfoAction(PSSEditorMessages.getResourceBundle(), "CopyFileName.", this, CopyFileInfoKind.COPY_FILE_NAME);
		action.setActionDefinitionId(COPY_FILE_NAME);
		setAction("CopyFileName", action);
	}

	/*
	 * Returns the label for the Source menu.
	 */
	private String getSourceMenuLabel() {
		// The three label methods follow the same pattern. They ask the binding service for the
		// best active shortcut of the submenu command and bind it into the message's {0} slot.
		final IWorkbench workbench = PlatformUI.getWorkbench();
		String binding = null;

		final IBindingService bindingService = workbench.getAdapter(IBindingService.class);
		if (bindingService != null) {
			binding = bindingService.getBestActiveBindingFormattedFor(SOURCE_SUBMENU);
		}

		// NLS.bind would turn a null argument into the text "null", so a missing binding is
		// replaced by an empty string and the label shows no shortcut.
		if (binding == null)
			binding = ""; //$NON-NLS-1$

		return NLS.bind(PSSEditorMessages.getString("SourceSubmenu.label"), binding); //$NON-NLS-1$
	}


	/*
	 * Returns the label for the References menu.
	 */
	private String getReferencesMenuLabel() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		String binding = null;

		final IBindingService bindingService = workbench.getAdapter(IBindingService.class);
		if (bindingService != null) {
			binding = bindingService.getBestActiveBindingFormattedFor(REFERENCES_SUBMENU_COMMAND_ID);
		}

		if (binding == null)
			binding = ""; //$NON-NLS-1$

		return NLS.bind(PSSEditorMessages.getString("ReferencesSubmenu.label"), binding); //$NON-NLS-1$
	}

	/*
	 * Returns the label for the Refactor menu.
	 */
	private String getRefactorMenuLabel() {
		final IWorkbench workbench = PlatformUI.getWorkbench();
		String binding = null;

		final IBindingService bindingService = workbench.getAdapter(IBindingService.class);
		if (bindingService != null) {
			binding = bindingService.getBestActiveBindingFormattedFor(REFACTOR_SUBMENU);
		}

		if (binding == null)
			binding = ""; //$NON-NLS-1$

		return NLS.bind(PSSEditorMessages.getString("RefactorSubMenu.label"), binding); //$NON-NLS-1$
	}


	/**
	 * Adds the items to the <code>Source</code> menu.
	 *
	 * @param menu	the <code>Source</code> menu
	 */
	protected void addSourceSubmenuItems(final IMenuManager menu) {
		// Both the editor context menu and the Source quick menu from installSubmenuActions call
		// this, so the two always list the same entries in the same order.
		addAction(menu, "QuickAssist");

		menu.add(new Separator());
		addAction(menu, "GoToPairBracket");

		menu.add(new Separator());
		addAction(menu, "FormatSource");
		addAction(menu, "ToggleComment");
	}


	/**
	 * Adds the items to the <code>References</code> menu.
	 *
	 * @param menu	the <code>References</code> menu
	 */
	protected void addReferencesSubmenuItems(final IMenuManager menu) {
		// Shared with the References quick menu. The working-set search is set apart from the
		// workspace, project and file scopes by a separator.
		addAction(menu, "ReferencesInWorkspace");
		addAction(menu, "ReferencesInProject");
		addAction(menu, "ReferencesInFile");
		menu.add(new Separator());
		addAction(menu, "ReferencesInWorkingSet");
	}


	/**
	 * Adds the items to the <code>Refactor</code> menu.
	 *
	 * @param menu	the <code>Refactor</code> menu
	 */
	protected void addRefactorSubmenuItems(final IMenuManager menu) {
		// Shared with the Refactor quick menu. Rename sits alone, above the add-port and
		// add-generic entries.
		addAction(menu, "RefactorRename");

		menu.add(new Separator());
		addAction(menu, "RefactorAddPort");
		addAction(menu, "RefactorAddGeneric");
	}
	
	/*
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#editorContextMenuAboutToShow(org.eclipse.jface.action.IMenuManager)
	 */
	protected void editorContextMenuAboutToShow(final IMenuManager menu) {
		// Builds the whole context menu each time it opens, without calling the base
		// implementation. The menu therefore holds only the submenus built here plus contributions
		// to its named groups.
		MenuManager manager;

		manager = new MenuManager("Edit", null, null); //$NON-NLS-1$
		menu.add(manager);

		addAction(manager, ITextEditorActionConstants.CUT);
		addAction(manager, ITextEditorActionConstants.COPY);
		addAction(manager, ITextEditorActionConstants.PASTE);

		manager.add(new Separator());
		addAction(manager, ITextEditorActionConstants.UNDO);
		addAction(manager, ITextEditorActionConstants.REDO);

		manager.add(new Separator());
		addAction(manager, "CopyFileName");
		addAction(manager, "CopyFullPath");

		manager.add(new Separator());
		manager.add(new EditorEmulationContributionItem(new EditorEmulationAction(false)));

		manager = new MenuManager("Folding", null, null); //$NON-NLS-1$
		menu.add(manager);

		addAction(manager, "CollapseAllLevels");
		addAction(manager, "ShowActivePreprocessing");
		addAction(manager, "ExpandFirstLevel");
		addAction(manager, "ExpandAllLevels");
		addAction(manager, "ToggleExpandScope");
		addAction(manager, "ToggleCollapseLine");
		addAction(manager, "DefineFoldingRegion");

		manager = new MenuManager(getSourceMenuLabel(), null, null);
		menu.add(manager);
		addSourceSubmenuItems(manager);

		// The Show submenu has an id, and its three group markers give other plug-ins fixed
		// insertion points by id. For example, an item placed in group2 appears just before Quick
		// Outline.
		manager = new MenuManager("Show", null, "ro.evvono.dvt.ui.editor.menu.show");
		menu.add(manager);

		// Code Navigation submenu.
		addAction(manager, "OpenDeclaration");

		manager.add(new Separator());
		manager.add(new GroupMarker("ro.evvono.dvt.ui.editor.menu.show.group1"));

		addAction(manager, "ShowActivityDiagram");
		addAction(manager, "ShowScenarioDiagram");

		manager.add(new GroupMarker("ro.evvono.dvt.ui.editor.menu.show.group2"));
		addAction(manager, "QuickOutline");

		manager.add(new GroupMarker("ro.evvono.dvt.ui.editor.menu.show.group3"));

		manager.add(new Separator());
		addAction(manager, "ShowInstances");
		addAction(manager, "Usages");

		menu.add(new Separator());

		// The References submenu has an id so contributions can target it. The Refactor submenu
		// below is created from a label only and has no id.
		manager = new MenuManager(getReferencesMenuLabel(), null, "ro.evvono.dvt.ui.editor.ReferencesSubMenu");
		menu.add(manager);
		addReferencesSubmenuItems(manager);

		manager = new MenuManager(getRefactorMenuLabel());
		menu.add(manager);
		addRefactorSubmenuItems(manager);

		menu.add(new Separator());

		// Other plug-ins can contribute their actions here
		menu.add(new Separator("additions")); //$NON-NLS-1$

		menu.add(new Separator());


		// A named separator that gives debug-related contributions their own group at the bottom
		// of the menu.
		menu.add(new Separator("ro.evvono.dvt.ui.editor.menu.debug"));

	}

	protected void initializeKeyBindingScopes() {
		// These contexts become active while this editor is active, so commands bound in the
		// shared DVT editor contexts work here as well as the PSS ones.
		setKeyBindingScopes(new String[] {
				"ro.evvono.pssdt.pssEditorScope",
				"ro.evvono.dvt.ui.vlogVhdlEditorScope",
				"ro.evvono.dvt.ui.trace.connections.actions.context",
				});  //$NON-NLS-1$
	}


	@Override
    public void setFocus() {
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer == null)
			return;

		StyledText text = sourceViewer.getTextWidget();
		if (text == null)
			return;

		// Returns early when the widget already has focus, so the steps below run only when focus
		// actually moves into the editor and not on repeated focus requests.
		if (text.isFocusControl())
			return;

		super.setFocus();

		// The flag is cleared after one invalidation, so the text presentation is recomputed once
		// per pending change rather than on every focus gain.
		if (fPropertyChangedEvent) {
			sourceViewer.invalidateTextPresentation();
			fPropertyChangedEvent = false;
		}

		PSSQuickViewersUtil.getInstance().scheduleReparseIfNonTop(this);

		// Reconnects on every focus gain with connectPositionsAfterEditorFocus set to true, which
		// also restarts semantic highlighting against the current reflection data.
		connectFileToDocument(true);

		switchPerspective();

		detectIndentation();
	}

	/**
	 * Switches to the PSS perspective when a PSS project's file gets focus, unless a preference
	 * turns this off. Any failure is only logged.
	 */
	private void switchPerspective() {
		try {
			boolean disableSwitchPerspective = DVTPlugin.getInstance().getPreferenceStore().getBoolean("ro.evvono.dvt.DISABLE_SWITCH_PERSPECTIVE");
			if (disableSwitchPerspective) {
				return;
			}

			IProject proj = getProject();
			if (proj == null) {
				return;
			}

			IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();
			IWorkbenchPage activePage = window == null ? null : window.getActivePage();
			if (activePage == null)
				return;
			IPerspectiveDescriptor perspective = activePage.getPerspective();
			if (perspective == null)
				return;

			if (perspective.getId().equals("ro.evvono.pssdt.ui.perspectives.PSSPerspective"))
				return;

			// The PSS perspective has already returned above, so the switch happens only when the
			// active perspective is the EDT one and the project has the PSS nature. From any other
			// perspective nothing changes.
			if (proj.hasNature("ro.evvono.pssdt.pssnature") && (perspective.getId().equals("ro.evvono.pssdt.ui.perspectives.PSSPerspective") ||
				perspective.getId().equals("ro.evvono.edt.ui.perspectives.EDTPerspective")) ) {
				PlatformUI.getWorkbench().showPerspective("ro.evvono.pssdt.ui.perspectives.PSSPerspective",
						PlatformUI.getWorkbench().getActiveWorkbenchWindow()); // switch to PSS perspective
			}

		} catch (Exception expt) {
			DVTLogger.INSTANCE.logError(expt);
		}

	}

	/**
	 * Connects the file to the document if we have a RF project open and starts the semantic highlighting.
	 */
	private void connectFileToDocument(boolean connectPositionsAfterEditorFocus) {
		// Handles several cases. With no project, highlighting starts without a file definition.
		// With no workspace file, parser path or document, no highlighting is started and both
		// objections are cleared. With a project that has no reflection project, highlighting
		// starts with a null definition. Otherwise the file is connected and highlighting uses its
		// file definition.
		try {
			IProject proj = getProject();
			if (proj == null) {
				DVTHlUtils.startHighlight(null, this, new PSSSemanticHighlighter(getDocument()), PSSPlugin.getDefault(), "highlight.semantic");
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			IFile file = (IFile) getAdapter (IResource.class);
			if (file == null) {
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
			if (parserPath == null) {
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(proj);

			IDocument document = getDocument();
			if (document == null) {
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			if (rfProject != null) {
				// The positions flag passes straight through; doSetInput gives false and setFocus
				// gives true.
				rfProject.connectFileToDocument(parserPath, this, connectPositionsAfterEditorFocus);
			} else {
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
			}
			// The file definition is looked up by parser path only when a reflection project
			// exists; with none, the highlighter receives null.
			RfFileDef fileDefElem = (rfProject == null) ? null : rfProject.getFileDefUsingParserPath(parserPath);
			DVTHlUtils.startHighlight(fileDefElem, this, new PSSSemanticHighlighter(document), PSSPlugin.getDefault(), "highlight.semantic");
		} catch (Exception expt) {
			DVTLogger.INSTANCE.logError(expt);
		}
	}

	/**
	 * Disconnects the file from the document if we have a RF project open.
	 */
	private void disconnectFileFromDocument() {
		// Disconnects only when a project, workspace file, parser path and reflection project all
		// exist; in every other case it does nothing.
		try {
			IProject proj = getProject();
			if (proj == null)
				return;

			IFile file = (IFile) getAdapter (IResource.class);
			if (file == null)
				return;

			ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
			if (parserPath == null)
				return;

			RfProject rfProject = RfManager.getInstance().getRfProject(proj);
			if (rfProject == null) {
				return;
			}

			rfProject.disconnectFileFromDocument(parserPath);

		} catch (Exception expt) {
			DVTLogger.INSTANCE.logError(expt);
		}
	}

	/**
	 * Forwards the event to the listeners of the text widget.
	 *
	 * @param type
	 * @param event
	 */
	public void notifyListeners(final int type, final Event event) {
		(getSourceViewer().getTextWidget()).notifyListeners(type, event);
	}

	@Override
	public void connectFile(IDocument document, IFile file) {
		// The PSS model entry for the file is fetched or created. Without one, no reparse is
		// scheduled.
		IPSSModule pssFile = PSSModelManager.getInstance().getPSSModel().getOrCreatePSSFile(file);
		if (pssFile == null) {
			return;
		}

		// A reparse is requested only when the line-count check allows it. The preference value is
		// multiplied by 1000 as a long, so 5 becomes 5000L and large values cannot overflow int
		// arithmetic.
		boolean shouldIncrementalBuild = DVTFileUtils.getInstance().checkLineCount(getDocument(), null, getProject());
		if (shouldIncrementalBuild) {
			int secondsBuildAuto = DVTPlugin.getInstance().getPreferenceStore().getInt("ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE");
			pssFile.reparseDocument(false, false, secondsBuildAuto * 1000L, document, false);
		}
	}

	public DVTWordFinder getWordFinder() {
		return PSSWordFinder.getDefault();
	}

	public ISourceViewer testGetSourceViewer() {
		return getSourceViewer();
	}

	public PSSSourceViewerConfiguration testGetSourceViewerConfiguration() {
		return (PSSSourceViewerConfiguration) getSourceViewerConfiguration();
	}

	/**
	 * Returns the first hyperlink detector in the configuration that is a RfHyperlinkDetector, or
	 * null when none is.
	 */
	public IHyperlinkDetector testGetRfHyperlinkDetector() {
		IHyperlinkDetector[] idetectors = getSourceViewerConfiguration().getHyperlinkDetectors(getSourceViewer());
		for (int i=0; i<idetectors.length; i++) {
			if (idetectors[i] instanceof RfHyperlinkDetector) {
				return idetectors[i];
			}
		}
		return null;
	}

	public IHyperlinkDetector[] testGetAllHyperlinkDetectors() {
		return getSourceViewerConfiguration().getHyperlinkDetectors(getSourceViewer());
	}

	/**
	 * Both the offset and the line are zero-based, as StyledText counts them, so a caret on the
	 * first line gives 0.
	 */
	public int testGetCurrentLine() {
		StyledText widget = getSourceViewer().getTextWidget();
		return widget.getLineAtOffset(widget.getCaretOffset());
	}

	/**
	 * Each call builds a new action bound to this editor; it is not the one stored in
	 * createActions.
	 */
	public TextEditorAction testGetReferencesInWorkspaceAction() {
		return new ReferencesInWorkspaceAction(PSSEditorMessages.getResourceBundle(), "ReferencesInWorkspace.", this);
	}

	public TextEditorAction testGetReferencesInProjectAction() {
		return new ReferencesInProjectAction(PSSEditorMessages.getResourceBundle(), "ReferencesInProject.", this);
	}

	public TextEditorAction testGetReferencesInFileAction() {
		return new ReferencesInFileAction(PSSEditorMessages.getResourceBundle(), "ReferencesInFile.", this);
	}

	public IRfNamedElementAndScope testGetNamedElementAndScopeAtPosition(int lineno, int characterno) {
		try {
			IDocument document = getDocument();
			if (document == null) {
				return null;
			}

			int pos = document.getLineOffset(lineno) + characterno;

			return RfUtils.getRfElement(this, document, pos);
		} catch (Exception expt) {
			DVTLogger.INSTANCE.logError(expt);
			return null;
		}
	}


	@Override
	protected boolean isEnabled() {
		// The editor counts as enabled only when the feature check for its project succeeds.
		return DVTPlugin.getInstance().collect().isFeatureEnabled(getProject(), "F707373");
	}

	public IRfScopeElement getCursorScope() {
		return null;
	}

	@Override
	public IRfNamedElement getBreadcrumb(boolean isCacheAvailable) {
		// Asks the scope breadcrumb utilities, which getUtils maps to PSSScopeBreadcrumbUtils. A
		// definition element is unwrapped to its named element; any other result is cast directly,
		// so null stays null.
		IRfBreadcrumbElement scopeForBreadcrumb = ((ScopeBreadcrumbUtils) getUtils(ScopeBreadcrumbViewer.class)).findElementAt(this, this.getCursor(), isCacheAvailable);
		if (scopeForBreadcrumb instanceof RfDefElement) {
			return ((RfDefElement) scopeForBreadcrumb).getNamedElement();
		} else {
			return (IRfNamedElement) scopeForBreadcrumb;
		}
	}

	@Override
	public IRfNamedElementAndScope getCurrentElement() {
		return getElementAndScopeAt(getCursor());
	}

	@Override
	public IRfNamedElementAndScope getElementAndScopeAt(int cursorPos) {
		// Returns null without a project or reflection project; otherwise the element is resolved
		// at the given document offset.
		IProject proj = getProject();
		if (proj == null)
			return null;
		RfProject rfProject = RfManager.getInstance().getRfProject(proj);
		if (rfProject == null) {
			return null;
		}

		RfWNamedElementAndScope element = RfUtils.getRfElement(this, getDocument(), cursorPos);
		return element;
	}

	@Override
	public String getModuleName() {
		// getModuleName and getEditorID both return the editor's extension id.
		return ID;
	}

	/**
	 * The title image is not shown headless, so a change of the decorations needs nothing.
	 */
	@Override
	public void labelProviderChanged(LabelProviderChangedEvent event) {
	}

	/**
	 * Whether the occurrences of the element at the cursor are marked (the toggle mark occurrences
	 * action follows the markOccurrences preference).
	 */
	public void enableOccurrenceAnnotations(boolean enabled) {
		fMarkOccurrenceAnnotations = enabled;
	}

	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

	/**
	 * This is the same store that doSetInput installs as the editor's preference store.
	 */
	protected IPreferenceStore getPluginSpecificPreferenceStore() {
		return PSSPlugin.getDefault().getPreferenceStore();
	}

	public IBaseShowConstraintsAction testGetShowConstraintsAction() {
		return null;
	}

	public IBaseShowEmittersAction testGetShowEmittersAction() {
		return null;
	}

	@Override
    public DVTSourceViewerConfiguration getSourceViewerConfiguration2() {
	            // Each call returns a new configuration created with no editor. It is not the
	            // configuration the viewer uses.
	            return new PSSSourceViewerConfiguration(null);
	        }

	public void showContentAssistProposalsForCreatedFile() {
		// asyncExec runs the block later on the UI thread, after the current event has finished.
		// The content assistant is installed on the viewer first, switched to the templates page,
		// and only then asked to show completions.
		DVTUiUtils.getActiveWorkbenchShell().getDisplay().asyncExec(() -> {
			IContentAssistant contAss = ((PSSSourceViewerConfiguration)getSourceViewerConfiguration()).getContentAssistant(getSourceViewer());
			contAss.install(getSourceViewer());
			((PSSSourceViewerConfiguration) getSourceViewerConfiguration()).getContentAssistProcessorManager().showContentAssistPage(IDVTContentAssistConstants.ContentAssistProposalsPage.TEMPLATES.getCode());
			// trigger showing of proposals as if user pressed Ctrl+Space
			contAss.showPossibleCompletions();
		});
	}

	
	public boolean isHoverDisabled() {
		// When this preference is true, hovers are reported as disabled.
		return PSSPlugin.getDefault().getPreferenceStore().getBoolean("editor.disable_tool_tips");
	}

	public void installSubmenuActions() {
		// Runs only when the editor site provides a handler service. Each of the three quick-menu
		// handlers fills its menu through the same method as the matching context submenu.
		fHandlerService= getEditorSite().getService(IHandlerService.class);
		IHandler handler;
		if (fHandlerService != null) {
			handler = new DVTQuickMenuCreator() {
				@Override
				protected void fillMenu(IMenuManager menu) {
					addSourceSubmenuItems(menu);
				}
			}.createHandler();
			// Activations are kept in a map keyed by command id. A second call replaces each
			// stored activation with a new one for the same key.
			fSubmenuHandlerActivations.put(SOURCE_SUBMENU, fHandlerService.activateHandler(SOURCE_SUBMENU, handler));

			handler = new DVTQuickMenuCreator() {
				@Override
				protected void fillMenu(IMenuManager menu) {
					addReferencesSubmenuItems(menu);
				}
			}.createHandler();
			fSubmenuHandlerActivations.put(REFERENCES_SUBMENU_COMMAND_ID, fHandlerService.activateHandler(REFERENCES_SUBMENU_COMMAND_ID, handler));

			handler = new DVTQuickMenuCreator() {
				@Override
				protected void fillMenu(IMenuManager menu) {
					addRefactorSubmenuItems(menu);
				}
			}.createHandler();
			fSubmenuHandlerActivations.put(REFACTOR_SUBMENU, fHandlerService.activateHandler(REFACTOR_SUBMENU, handler));
		}
	}

	@Override
	public AbstractBreadcrumbUtils getUtils(Class<?> breadcrumbViewerClass) {
		// Only the scope and file-system breadcrumb viewers are mapped; any other class gets null.
		// getBreadcrumb depends on the scope case.
		if (breadcrumbViewerClass == ScopeBreadcrumbViewer.class) {
			return PSSScopeBreadcrumbUtils.getInstance();
		} else if (breadcrumbViewerClass == FSBreadcrumbViewer.class) {
			return FSBreadcrumbUtils.getInstance();
		}

		return null;
	}

	public String getEditorID() {
		return ID;
	}

	public IBaseShowInstancesAction testGetShowInstancesAction() {
		return new ShowInstancesAction(PSSEditorMessages.getResourceBundle(), "ShowInstances.", this);
	}

	public void recomputeHighlightPositionsAndInvalidateEditor() {
		// Restarts semantic highlighting without connecting the file to the reflection project.
		// Unlike connectFileToDocument, a missing reflection project clears both objections and
		// starts no highlighting at all.
		try {
			// recompute
			IProject proj = getProject();
            if (proj == null) {
            	DVTHlUtils.startHighlight(null, this, new PSSSemanticHighlighter(getDocument()), PSSPlugin.getDefault(), "highlight.semantic");
    			ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
                    return;
            }

            IFile file = (IFile)getAdapter(IResource.class);
            if (file == null) {
                ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
                ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
                return;
            }

            ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(file);
            if (parserPath == null) {
            	ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
            	ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
                return;
            }

            RfProject rfProject = RfManager.getInstance().getRfProject(proj);
            if (rfProject == null) {
            	ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
            	ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
                return;
            }
			DVTHlUtils.startHighlight(rfProject.getFileDefUsingParserPath(parserPath), this, new PSSSemanticHighlighter(getDocument()), PSSPlugin.getDefault(), "highlight.semantic");
		} catch (Exception expt) {
			DVTLogger.INSTANCE.logError(expt);
		}
	}

	@Override
	public String getEditorKind() {
		// This partitioning name is the one doSetInput checks for before setting up the document.
		return "__pss_partitioning";
	}

	/**
	 * Null until getAdapter first asks for an outline page, and null again after dispose.
	 */
	private PSSLazyOutlinePage fOutlinePage;

	/**
	 * Set by installSubmenuActions from the editor site.
	 */
	private IHandlerService fHandlerService;

	/**
	 * Maps each submenu command id to the handler activation that installSubmenuActions made for
	 * it.
	 */
	private final Map<String, IHandlerActivation> fSubmenuHandlerActivations = new HashMap<>();

	/** Set when a preference changes while the editor has no focus; setFocus repaints once. */
	private boolean fPropertyChangedEvent;

	/**
	 * Written by enableOccurrenceAnnotations.
	 */
	private boolean fMarkOccurrenceAnnotations;
	/**
	 * Builds a new PSS quick outline view for this editor on each call.
	 */
	public QuickLazyOutlineView createQuickOutlineView() {
		return new PSSQuickLazyOutlineView(this);
	}

	/**
	 * Returns null before any outline adapter request and after dispose.
	 */
	public DVTLazyOutlinePage getOutlinePage() {
		return fOutlinePage;
	}
}
