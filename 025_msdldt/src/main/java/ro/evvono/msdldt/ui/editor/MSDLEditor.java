/*
 * Implements the text editor for MSDL files. It builds its viewer from an MSDL source viewer
 * configuration with a bracket matcher and an MSDL document provider, then adds folding summaries,
 * a lazily built outline page, a set of keyboard-bound actions and a context menu built from
 * scratch. Each time the input is set or focus comes back, the edited file's document is linked to
 * the project's RfProject model and semantic highlighting restarts; dispose undoes that link and
 * the other registrations. The text widget also gets a drop target that accepts
 * RfNamedElementTransfer data. After each save, a warning dialog appears when the file has grown
 * too long for incremental builds.
 */
package ro.evvono.msdldt.ui.editor;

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
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ILabelDecorator;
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
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.keys.IBindingService;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;
import org.eclipse.ui.texteditor.TextEditorAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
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
import ro.evvono.msdldt.core.MSDLPlugin;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfManager;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.util.RfUtils;
import ro.evvono.msdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.msdldt.model.reflection.views.MSDLQuickViewersUtil;
import ro.evvono.msdldt.templates.TemplateMessages;
import ro.evvono.msdldt.ui.actions.OpenDeclarationAction;
import ro.evvono.msdldt.ui.editor.actions.MSDLRenameRefactorAction;
import ro.evvono.msdldt.ui.editor.actions.ReferencesInFileAction;
import ro.evvono.msdldt.ui.editor.actions.ReferencesInProjectAction;
import ro.evvono.msdldt.ui.editor.actions.ReferencesInWorkingSetAction;
import ro.evvono.msdldt.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.msdldt.ui.editor.actions.ShowDiagramAction;
import ro.evvono.msdldt.ui.editor.actions.ShowInstancesAction;
import ro.evvono.msdldt.ui.editor.highlight.MSDLSemanticHighlighter;
import ro.evvono.msdldt.ui.editor.hover.MSDLHoverSourceInformationPresenter;
import ro.evvono.msdldt.ui.editor.hyperlink.RfHyperlinkDetector;
import ro.evvono.msdldt.ui.editor.lazy.outline.MSDLLazyOutlinePage;
import ro.evvono.msdldt.ui.editor.lazy.outline.MSDLQuickLazyOutlineView;

/**
 * MSDL Editor implementation.<br>
 *
 */
public class MSDLEditor extends MSDLEditorCommon {

	/**
	 * Arms the "Incremental Build Is Disabled" dialog. It is true at start, set false once the
	 * dialog has been shown, and set true again when a later save finds the file within the limit.
	 * So the dialog appears once for each time the file crosses the limit, not on every save.
	 * Tests can force it through setShowDisableIncrementalBuildNotification.
	 */
	private boolean fShowDisableIncrementalBuildNotification = true;

	/**
	 * Serves both as the name the template action is registered under and as part of its bundle
	 * key prefix, "Editor.template_proposals_action.", which is looked up in TemplateMessages
	 * rather than MSDLEditorMessages.
	 */
	private static final String TEMPLATE_PROPOSALS = "template_proposals_action";

	/**
	 * Command ids that createActions assigns as action definition ids; key bindings declared for
	 * these ids reach the matching editor action through that assignment.
	 */
	public static final String TOGGLE_COMMENT = "ro.evvono.msdldt.ui.editor.ToggleComment";
	public static final String FORMAT_SOURCE = "ro.evvono.msdldt.ui.editor.FormatSource";
	public static final String OPEN_HELP_SEARCH = "ro.evvono.msdldt.ui.editor.OpenHelpSearch";

	public static final String TOGGLE_MARK_OCCURRENCES = "ro.evvono.msdldt.ui.editor.ToggleMarkOccurrences";

	public static final String DEFINE_FOLDING_REGION = "ro.evvono.msdldt.ui.editor.DefineFoldingRegion";
	public static final String EXPAND_FIRST_LEVEL = "ro.evvono.msdldt.ui.editor.ExpandFirstLevel";
	public static final String EXPAND_ALL_LEVELS = "ro.evvono.msdldt.ui.editor.ExpandAllLevels";
	public static final String COLLAPSE_ALL_LEVELS = "ro.evvono.msdldt.ui.editor.CollapseAllLevels";


	public static final String FORWARD_END_OF_WORD = "ro.evvono.msdldt.ui.editor.ForwardEndOfWord";
	public static final String BACKWARD_START_OF_WORD = "ro.evvono.msdldt.ui.editor.BackwardStartOfWord";
	public static final String GOTO_PAIR_BRACKET = "ro.evvono.msdldt.ui.editor.GoToPairBracket";

	public static final String TOGGLE_COLLAPSE_LINE = "ro.evvono.msdldt.ui.editor.ToggleCollapseLine";
	public static final String TOGGLE_EXPAND_SCOPE = "ro.evvono.edt.ui.editor.ToggleExpandScope";

	/**
	 * Used both as the command id whose active key binding is shown in the Source submenu label
	 * and as the command that installSubmenuActions binds to a quick-menu handler.
	 */
	public static final String SOURCE_SUBMENU = "ro.evvono.msdldt.ui.editor.SourceSubMenu";

	public static final String SHOW_DIAGRAM = "ro.evvono.msdldt.ui.editor.ShowDiagram";

	public static final String QUICK_OUTLINE = "ro.evvono.msdldt.ui.editor.QuickOutline";
	public static final String OPEN_DECLARATION = "ro.evvono.msdldt.ui.editor.OpenDeclaration";
	public static final String REFERENCES_IN_WORKSPACE = "ro.evvono.msdldt.ui.editor.actions.ReferencesInWorkspace";
	public static final String REFERENCES_IN_PROJECT = "ro.evvono.msdldt.ui.editor.actions.ReferencesInProject";
	public static final String REFERENCES_IN_FILE = "ro.evvono.msdldt.ui.editor.actions.ReferencesInFile";
	public static final String REFERENCES_IN_WORKING_SET = "ro.evvono.msdldt.ui.editor.actions.ReferencesInWorkingSet";

	/**
	 * Plays the same double role as SOURCE_SUBMENU, for the References submenu label and its quick
	 * menu.
	 */
	public static final String REFERENCES_SUBMENU_COMMAND_ID = "ro.evvono.msdldt.ui.editor.ReferencesSubMenu";

	public static final String REFACTOR_RENAME = "ro.evvono.msdldt.ui.editor.actions.RefactorRename";
	public static final String REFACTOR_ADD_PORT = "ro.evvono.msdldt.ui.editor.actions.RefactorAddPort";
	public static final String REFACTOR_ADD_GENERIC = "ro.evvono.msdldt.ui.editor.actions.RefactorAddGeneric";

	/**
	 * Plays the same double role as SOURCE_SUBMENU, for the Refactor submenu label and its quick
	 * menu.
	 */
	public static final String REFACTOR_SUBMENU = "ro.evvono.msdldt.ui.editor.RefactorSubMenu";

	// Select enclosing element action (context menu) and its restore
	public static final String SELECT_ENCLOSING_ELEMENT = "ro.evvono.msdldt.ui.editor.SelectEnclosingElement";
	public static final String RESTORE_LAST_SELECTION = "ro.evvono.msdldt.ui.editor.RestoreLastSelection";

	public static final String COPY_FULL_PATH = "ro.evvono.msdldt.ui.editor.CopyFullPath";
	public static final String COPY_FILE_NAME = "ro.evvono.msdldt.ui.editor.CopyFileName";

	/**
	 * Definition id given to the ShowInstances action; it sits under a shared DVT views namespace
	 * rather than this editor's prefix.
	 */
	public static final String SHOW_INSTANCES = "ro.evvono.dvt.ui.views.commands.ShowInstances";

	/**
	 * Created on the first IContentOutlinePage request in getAdapter, then reused until dispose
	 * disposes it and sets it back to null; getOutlinePage returns whatever is held here, so it
	 * can be null.
	 */
	private MSDLLazyOutlinePage fOutlinePage;

	/**
	 * Runs before any widget exists, so it only prepares state. It installs the viewer
	 * configuration with an MSDL bracket matcher built from the inherited BRACKETS pairs,
	 * registers this editor as a decorator-manager listener and sets the help context.
	 */
	public MSDLEditor() {
		DVTSourceViewerConfiguration sconf;
		sconf = new MSDLSourceViewerConfiguration(this);
		// The matcher is attached to the configuration before the configuration is handed to the
		// editor, so the viewer is created with bracket matching already in place.
		sconf.setBracketMatcher(DVTPairMatcher.makePairMatcher(LanguageKind.MSDL, BRACKETS,
				new MSDLPairMatcherAccessor()));
		setSourceViewerConfiguration(sconf);
		// Lets label-decorator changes reach this editor. The matching removeListener is in
		// disposeListeners, which dispose calls.
		MSDLPlugin.getDefault().getWorkbench().getDecoratorManager().addListener(this);

		setHelpContextId("ro.evvono.msdldt.help.editor");
	}

	@Override
	protected void initializeEditor() {
		// doSetInput and dispose both cast getDocumentProvider() back to MSDLFileDocumentProvider
		// to reach its setup participant, so a provider of another type would make those casts
		// fail.
		setDocumentProvider(new MSDLFileDocumentProvider());
		super.initializeEditor();
	}

	@Override
	public void dispose() {
		try {
			MSDLSourceViewerConfiguration svconf = (MSDLSourceViewerConfiguration) getSourceViewerConfiguration();
			if (svconf != null) {
				svconf.dispose();
			}
			ProjectionViewer viewer = (ProjectionViewer) getSourceViewer();
			if (viewer != null) {
				// The viewer is unconfigured before its projection summary is dropped, and both
				// happen while the viewer still exists, before the superclass disposes the part.
				viewer.unconfigure();
				viewer.setProjectionSummary(null);
			}
			// Removes this document from the shared indentation-detection manager so that the
			// singleton stops holding the closed editor's document.
			DVTAutoIndentDetectionManager.INSTANCE.removeDetectedIndendationDocument(getDocument());

			// Runs ahead of the superclass teardown in finally, while the project, file and
			// document lookups used by disconnectFileFromDocument can still resolve this editor's
			// input.
			disconnectFileFromDocument();

			TextEditorAction tea;
			// These two actions keep a reference to this editor. Detaching them prevents a
			// disposed editor from being reached through them. getAction returns null for a name
			// that was never registered, hence the checks.
			tea = (TextEditorAction) getAction("ToggleMarkOccurrences");
			if (tea != null)
				tea.setEditor(null);

			tea = (TextEditorAction) getAction("ToggleComment");
			if (tea != null)
				tea.setEditor(null);

			// Setting the field to null makes getOutlinePage return null afterward, and a later
			// adapter request would build a fresh page.
			if (fOutlinePage != null) {
				fOutlinePage.dispose();
				fOutlinePage = null;
			}

			RfUtils.clearCaches();

			disposeListeners();

			// The cast chain relies on the provider installed in initializeEditor; this is the
			// counterpart of the setup call made in doSetInput.
			MSDLDocumentSetupParticipant setupParticipant = (MSDLDocumentSetupParticipant) ((MSDLFileDocumentProvider) getDocumentProvider()).getDocumentSetupParticipant();
			setupParticipant.disconnect();

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			super.dispose();
		}

	}

	@Override
	public void disposeListeners() {
		MSDLPlugin.getDefault().getWorkbench().getDecoratorManager().removeListener(this);
		super.disposeListeners();
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		setupEditorDropTarget();
	}

	/**
	 * SWT allows only one DropTarget per control, and its constructor fails when the control
	 * already has one. So an existing target, found under DND.DROP_TARGET_KEY, is reused, and a
	 * new one is created only when none exists. The transfer list is then widened by one: with two
	 * existing transfers the new array has length 3 and RfNamedElementTransfer goes at index 2.
	 * Each call appends one more entry, so this is meant to run once per widget.
	 */
	private void setupEditorDropTarget() {
		// editor's styled text widget
		StyledText styledText = getSourceViewer().getTextWidget();

		// find out if the styledtext widget already has a drop target
		DropTarget dropTarget = (DropTarget) styledText.getData(DND.DROP_TARGET_KEY);
		if (dropTarget == null) {
			// If the widget didn't have a drop target we
			// must create one
			dropTarget = new DropTarget(styledText, DND.DROP_COPY);
		}

		// Add RfNamedElementTransfer type to drop target's transfers.
		Transfer[] currentTransfers = dropTarget.getTransfer();
		int currentLength = currentTransfers.length;
		Transfer[] newTransfers = new Transfer[currentLength + 1];
		System.arraycopy(currentTransfers, 0, newTransfers, 0, currentLength);
		newTransfers[currentLength] = RfNamedElementTransfer.getInstance();
		dropTarget.setTransfer(newTransfers);

		// add a drop listener to the styled text widget
		dropTarget.addDropListener(new StyledTextDropTargetEffect(styledText) {

			// When supported data enters the widget, the operation is forced to DROP_COPY and
			// select plus scroll feedback is added. Then super.dragEnter shows the insertion caret
			// under the pointer.
			@Override
			public void dragEnter(DropTargetEvent event) {
				// if dragging items are not RfNamedElements, return.
				if (RfNamedElementTransfer.getInstance().isSupportedType(event.currentDataType) == false) return;

				event.detail = DND.DROP_COPY;
				event.feedback |= DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
				super.dragEnter(event);
			}

			// Fires when modifier keys change the requested operation. Resetting the detail to
			// DROP_COPY keeps RfNamedElement drags from turning into moves.
			@Override
			public void dragOperationChanged(DropTargetEvent event) {
				// if dragging items are not RfNamedElements, return.
				if (RfNamedElementTransfer.getInstance().isSupportedType(event.currentDataType) == false) return;

				event.detail = DND.DROP_COPY;
				event.feedback |= DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
				super.dragOperationChanged(event);
			}

			// Called repeatedly as the pointer moves. super.dragOver moves the caret to the
			// pointer and scrolls near the widget edges, using the feedback bits set just before.
			@Override
			public void dragOver(DropTargetEvent event) {
				// if dragging items are not RfNamedElements, return.
				if (RfNamedElementTransfer.getInstance().isSupportedType(event.currentDataType) == false) return;

				event.feedback |= DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
				event.detail = DND.DROP_COPY;
				super.dragOver(event);
			}

			// Left empty, so this listener inserts nothing itself; its only job is drag feedback.
			@Override
			public void drop(DropTargetEvent event) {
			}

		});

	}

	@Override
	public void configureProjectionSupport(ProjectionSupport support) {

		// Adds MSDL syntax problems, using the marker id from MSDLProblemCategories, to the
		// summarized types.
		support.addSummarizableAnnotationType(MSDLProblemCategories.MSDL_SYNTAX.getMarkerId());

		support.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.error");
		support.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.warning");
		support.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.bookmark");
		support.addSummarizableAnnotationType("org.eclipse.ui.workbench.texteditor.task");
		// Includes the DVT mark-occurrences annotations, so occurrences hidden inside a fold still
		// show in its summary.
		support.addSummarizableAnnotationType("ro.evvono.dvt.ui.occurrences");

		// Called whenever the projection support needs a hover control; each control gets its own
		// MSDL hover presenter inside a DVTInformationControl.
		support.setHoverControlCreator(parentShell -> {
			return new DVTInformationControl(parentShell, new MSDLHoverSourceInformationPresenter());
		});
	}

	/**
	 * Hands the viewer's projection annotation model to the MSDL configuration. The cast holds
	 * because the constructor installed an MSDLSourceViewerConfiguration.
	 */
	public void configureSourceViewerConfiguration(ProjectionAnnotationModel annoM) {
		MSDLSourceViewerConfiguration sourceViewConf = (MSDLSourceViewerConfiguration) getSourceViewerConfiguration();
		sourceViewConf.setProjectionAnnotationModel(annoM);
	}

	@Override
	protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support) {
		// Points the matching-bracket painter at MSDL-specific preference keys, one for the enable
		// flag and one for the highlight color, before the superclass completes the decoration
		// setup.
		support.setMatchingCharacterPainterPreferenceKeys("matchingBracketsMSDLEnable", "matchingBracketsMSDLColor");
		super.configureSourceViewerDecorationSupport(support);
	}

	@Override
	public Object getAdapter(Class required) {
		if (IContentOutlinePage.class.equals(required)) {
			if (fOutlinePage == null) {
				fOutlinePage = new MSDLLazyOutlinePage(this);
			}
			if (fOutlinePage.getEditor() == null) fOutlinePage.setEditor(this);
			return fOutlinePage;
		}
		return super.getAdapter(required);
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		try {
			super.doSave(progressMonitor);
			showIncrementalBuildNotification();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void doSaveAs() {
		try {
			super.doSaveAs();
			showIncrementalBuildNotification();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * checkLineCount tells whether this document still qualifies for incremental building in this
	 * project. Worked sequence: a save with the flag true and the result false opens a modal
	 * dialog and clears the flag. A second long save does nothing. A save after the file is
	 * shortened gives true and re-arms the flag. The next save that grows the file past the limit
	 * shows the dialog again.
	 */
	private void showIncrementalBuildNotification() {
		// check and show incremental build notification
		boolean shouldIncrementalBuild = DVTFileUtils.getInstance().checkLineCount(getDocument(), null, getProject());
		// if the incremental build option is false and the last notification was not displayed yet
		if (fShowDisableIncrementalBuildNotification && !shouldIncrementalBuild) {
			MessageDialog dialog = new MessageDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					"Incremental Build Is Disabled",
					null,
					"Incremental Build is disabled for this file because it has more than " + BuildConfigManager.getDisableIncrementalBuildNumberOfLines(getProject()) + " lines of code!",
					MessageDialog.WARNING, new String[] { IDialogConstants.OK_LABEL }, 0);
			dialog.open();
			fShowDisableIncrementalBuildNotification = false;
		}
		// if the incremental build option is true
		if ((!fShowDisableIncrementalBuildNotification) && shouldIncrementalBuild) {
			fShowDisableIncrementalBuildNotification = true;
		}
	}

	@Override
	public void doSetInput(IEditorInput input) throws CoreException {
		try {
			super.doSetInput(input);

			MSDLDocumentSetupParticipant setupParticipant = (MSDLDocumentSetupParticipant) ((MSDLFileDocumentProvider) getDocumentProvider()).getDocumentSetupParticipant();
			// Partitioners are looked up by partitioning name through IDocumentExtension3, which
			// the cast assumes the provider's document implements.
			IDocumentExtension3 doc = (IDocumentExtension3) getDocument();
			if (doc.getDocumentPartitioner("__msdl_partitioning") == null) {
				setupParticipant.setup(getDocument());
			}

			setPrefStore(MSDLPlugin.getDefault().getPreferenceStore());
			// Passes false here, whereas setFocus passes true. The flag is forwarded to
			// RfProject.connectFileToDocument to say whether positions are connected after editor
			// focus.
			connectFileToDocument(false);
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns null for input outside a project. Otherwise it returns whatever RfManager maps the
	 * project to, which can itself be null, as the null checks elsewhere in this editor show.
	 */
	public RfProject getRfProject() {
		IProject proj = getProject();
		if (proj == null) return null;

		return RfManager.getInstance().getRfProject(proj);
	}

	@Override
	public Image getTitleImage() {
		IFile file = (IFile) getEditorInput().getAdapter(IFile.class);

		Image titleImage = super.getTitleImage();
		try {
			if (file != null) {
				// Walks from the file's folder up to, but not including, the project. For
				// /p/a/b/x.msdl with folder a linked, b is checked first and is not linked, then a
				// matches, and the loop breaks. The project p is never tested.
				for (IContainer parent = file.getParent(); parent != null && !(parent instanceof IProject); parent = parent.getParent()) {
					if (parent.isLinked()) {
						// "blue" overlay should be set because it is a file built from linked folder
						titleImage = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE_LINKED);
						break;
					}
				}

				Image transformedImage = ProjectColorUtils.transformImage(DVTImages.DESC_SDL_MODULE_BLACK_TRANSPARENT, file.getProject().getName());
				titleImage = transformedImage == null ? titleImage : transformedImage;
			} else {
				titleImage = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE_GRAY);
			}

			// apply decorator
			ILabelDecorator decorator = MSDLPlugin.getDefault().getWorkbench().getDecoratorManager().getLabelDecorator();
			if (decorator == null) {
				return titleImage;
			}
			return decorator.decorateImage(titleImage, this);
		} catch (Exception e) {
		}
		return titleImage;
	}

	@Override
	protected void handleCursorPositionChanged() {
		super.handleCursorPositionChanged();
	}

	@Override
	protected void createActions() {

		super.createActions();

		// "Collapse all levels" action
		IAction action = new DVTEditor.CollapseAllLevelsAction(this, MSDLEditorMessages.getResourceBundle(), "CollapseAllLevels.", this);
		action.setActionDefinitionId(COLLAPSE_ALL_LEVELS);
		setAction("CollapseAllLevels", action);

		// "Expand all levels" action
		action = new DVTEditor.ExpandAllLevelsAction(this, MSDLEditorMessages.getResourceBundle(), "ExpandAllLevels.", this);
		action.setActionDefinitionId(EXPAND_ALL_LEVELS);
		setAction("ExpandAllLevels", action);

		// "Show first level" action
		action = new DVTEditor.ShowFirstLevelAction(this, MSDLEditorMessages.getResourceBundle(), "ExpandFirstLevel.", this);
		action.setActionDefinitionId(EXPAND_FIRST_LEVEL);
		setAction("ExpandFirstLevel", action);

		// "Define folding region" action
		action = new DVTEditor.DefineFoldingRegionAction(this, MSDLEditorMessages.getResourceBundle(), "DefineFoldingRegion.", this);
		action.setActionDefinitionId(DEFINE_FOLDING_REGION);
		setAction("DefineFoldingRegion", action);

		action = new DVTEditor.OpenHelpSearch(this);
		action.setActionDefinitionId(OPEN_HELP_SEARCH);
		setAction("OpenHelpSearch", action);

		// "Toggle mark occurrences" action
		action = new ro.evvono.dvt.ui.editor.actions.ToggleMarkOccurrencesAction(MSDLEditorMessages.getResourceBundle(), "ToggleMarkOccurrences.", this);
		action.setActionDefinitionId(TOGGLE_MARK_OCCURRENCES);
		setAction("ToggleMarkOccurrences", action);
		// Also registered as a global action handler under the command id, so the workbench-level
		// toggle command is routed to this editor's instance while the editor is active.
		getEditorSite().getActionBars().setGlobalActionHandler(TOGGLE_MARK_OCCURRENCES, action);

		// "Forward end of word" action
		action = new DVTEditor.ForwardEndOfWord(this, MSDLEditorMessages.getResourceBundle(), "", this);
		action.setActionDefinitionId(FORWARD_END_OF_WORD);
		setAction("ForwardEndOfWord", action);

		// "Backward start of word" action
		action = new DVTEditor.BackwardStartOfWord(this, MSDLEditorMessages.getResourceBundle(), "", this);
		action.setActionDefinitionId(BACKWARD_START_OF_WORD);
		setAction("BackwardStartOfWord", action);

		// "SelectEnclosingElement" action
		action = new DVTEditor.SelectEnclosingElement(this, MSDLEditorMessages.getResourceBundle(), "", this);
		action.setActionDefinitionId(SELECT_ENCLOSING_ELEMENT);
		setAction("SelectEnclosingElement", action);

		// "RestoreLastSelection" action
		action = new DVTEditor.RestoreLastSelection(this, MSDLEditorMessages.getResourceBundle(), "", this);
		action.setActionDefinitionId(RESTORE_LAST_SELECTION);
		setAction("RestoreLastSelection", action);

		// "Goto Pair Bracket" action
		action = new DVTEditor.GoToPairMatchingBeginEndBlockOrPairBracket(this, MSDLEditorMessages.getResourceBundle(), "GoToPairBracket.", this);
		action.setActionDefinitionId(GOTO_PAIR_BRACKET);
		setAction("GoToPairBracket", action);

		// "Toggle collapse line" action
		action = new DVTEditor.ToggleCollapseLineAction(this, MSDLEditorMessages.getResourceBundle(), "ToggleCollapseLine.", this);
		action.setActionDefinitionId(TOGGLE_COLLAPSE_LINE);
		setAction("ToggleCollapseLine", action);

		action = new DVTEditor.ToggleExpandScopeAction(this, MSDLEditorMessages.getResourceBundle(), "ToggleExpandScope.", this);
		action.setActionDefinitionId(TOGGLE_EXPAND_SCOPE);
		setAction("ToggleExpandScope", action);

		// "Content assist" action
		action = new DVTContentAssistAction(MSDLEditorMessages.getResourceBundle(), "ContentAssistProposal", this);
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction("ContentAssistProposal", action);
		// Marked state-dependent so that its enablement is recomputed when the editor's state
		// changes, for example between editable and read-only.
		markAsStateDependentAction("ContentAssistProposal", true);

		// Template proposals action
		action = new DVTTextOperationAction(TemplateMessages.getResourceBundle(), "Editor." + TEMPLATE_PROPOSALS + ".", this,
				ISourceViewer.CONTENTASSIST_PROPOSALS);
		action.setActionDefinitionId(ITextEditorActionDefinitionIds.CONTENT_ASSIST_PROPOSALS);
		setAction(TEMPLATE_PROPOSALS, action);
		markAsStateDependentAction(TEMPLATE_PROPOSALS, true);

		// "Format source" action
		action = new DVTEditor.FormatSourceAction(this, MSDLEditorMessages.getResourceBundle(), "FormatSource.", this);
		action.setActionDefinitionId(FORMAT_SOURCE);
		setAction("FormatSource", action);

		// "Toggle Comment" action
		action = new ToggleCommentAction(MSDLEditorMessages.getResourceBundle(), "ToggleComment.", this);
		action.setActionDefinitionId(TOGGLE_COMMENT);
		setAction("ToggleComment", action);
		markAsStateDependentAction("ToggleComment", true);

		configureToggleCommentAction();

		// "Open Declaration" action
		action = new OpenDeclarationAction(MSDLEditorMessages.getResourceBundle(), "OpenDeclaration.", this);
		action.setActionDefinitionId(OPEN_DECLARATION);
		setAction("OpenDeclaration", action);

		// "Show diagram" action
		action = new ShowDiagramAction(MSDLEditorMessages.getResourceBundle(), "ShowDiagram.", this);
		action.setActionDefinitionId(SHOW_DIAGRAM);
		setAction("ShowDiagram", action);

		// "ReferencesInWorkspace" action
		action = new ReferencesInWorkspaceAction(MSDLEditorMessages.getResourceBundle(), "ReferencesInWorkspace.", this);
		action.setActionDefinitionId(REFERENCES_IN_WORKSPACE);
		setAction("ReferencesInWorkspace", action);

		// "ReferencesInProject" action
		action = new ReferencesInProjectAction(MSDLEditorMessages.getResourceBundle(), "ReferencesInProject.", this);
		action.setActionDefinitionId(REFERENCES_IN_PROJECT);
		setAction("ReferencesInProject", action);

		// "ReferencesInFile" action
		action = new ReferencesInFileAction(MSDLEditorMessages.getResourceBundle(), "ReferencesInFile.", this);
		action.setActionDefinitionId(REFERENCES_IN_FILE);
		setAction("ReferencesInFile", action);

		// "Show instances" action
		action = new ShowInstancesAction(MSDLEditorMessages.getResourceBundle(), "ShowInstances.", this);
		action.setActionDefinitionId(SHOW_INSTANCES);
		setAction("ShowInstances", action);

		// "Usages" action
		action = new ReferencesInProjectAction(MSDLEditorMessages.getResourceBundle(), "Usages.", this);
		action.setActionDefinitionId(REFERENCES_IN_PROJECT);
		setAction("Usages", action);

		// "ReferencesInWorkingSet" action
		action = new ReferencesInWorkingSetAction(MSDLEditorMessages.getResourceBundle(), "ReferencesInWorkingSet.", this);
		action.setActionDefinitionId(REFERENCES_IN_WORKING_SET);
		setAction("ReferencesInWorkingSet", action);

		// "RefactorRename" action
		action = new MSDLRenameRefactorAction(MSDLEditorMessages.getResourceBundle(), "RefactorRename.", this);
		action.setActionDefinitionId(REFACTOR_RENAME);
		setAction("RefactorRename", action);

		// "Copy Full Path" action
		action = new CopyFileInfoAction(MSDLEditorMessages.getResourceBundle(), "CopyFullPath.", this, CopyFileInfoKind.COPY_FULL_PATH);
		action.setActionDefinitionId(COPY_FULL_PATH);
		setAction("CopyFullPath", action);

		// "Copy File Name" action
		action = new CopyFileInfoAction(MSDLEditorMessages.getResourceBundle(), "CopyFileName.", this, CopyFileInfoKind.COPY_FILE_NAME);
		action.setActionDefinitionId(COPY_FILE_NAME);
		setAction("CopyFileName", action);
	}

	/**
	 * Asks the binding service for the best active key sequence bound to SOURCE_SUBMENU, formatted
	 * for display, and uses an empty string when there is no service or no binding. NLS.bind then
	 * fills {0} in the bundle label. For example, a label "Source {0}" with the binding formatted
	 * as "Alt+Shift+S" yields "Source Alt+Shift+S".
	 */
	private String getSourceMenuLabel() {
		String binding = null;
		IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		if (bindingService != null) {
			binding = bindingService.getBestActiveBindingFormattedFor(SOURCE_SUBMENU);
		}

		if (binding == null) {
			binding = "";
		}

		String labelString = MSDLEditorMessages.getString("SourceSubmenu.label");
		return NLS.bind(labelString, binding);
	}

	/**
	 * Same lookup as getSourceMenuLabel, keyed on REFERENCES_SUBMENU_COMMAND_ID and the
	 * ReferencesSubmenu.label text.
	 */
	private String getReferencesMenuLabel() {
		String binding = null;
		IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		if (bindingService != null) {
			binding = bindingService.getBestActiveBindingFormattedFor(REFERENCES_SUBMENU_COMMAND_ID);
		}

		if (binding == null) {
			binding = "";
		}

		String labelString = MSDLEditorMessages.getString("ReferencesSubmenu.label");
		return NLS.bind(labelString, binding);
	}

	/**
	 * Same lookup again, keyed on REFACTOR_SUBMENU and the RefactorSubMenu.label text.
	 */
	private String getRefactorMenuLabel() {
		String binding = null;
		IBindingService bindingService = (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
		if (bindingService != null) {
			binding = bindingService.getBestActiveBindingFormattedFor(REFACTOR_SUBMENU);
		}

		if (binding == null) {
			binding = "";
		}

		String labelString = MSDLEditorMessages.getString("RefactorSubMenu.label");
		return NLS.bind(labelString, binding);
	}

	@Override
	protected void addSourceSubmenuItems(IMenuManager mgr) {
		addAction(mgr, ITextEditorActionConstants.QUICK_ASSIST);

		mgr.add(new Separator());

		addAction(mgr, "GoToPairBracket");

		mgr.add(new Separator());

		addAction(mgr, "FormatSource");
		addAction(mgr, "ToggleComment");
	}

	@Override
	protected void addReferencesSubmenuItems(IMenuManager mgr) {

		addAction(mgr, "ReferencesInWorkspace");
		addAction(mgr, "ReferencesInProject");
		addAction(mgr, "ReferencesInFile");

		mgr.add(new Separator());

		addAction(mgr, "ReferencesInWorkingSet");
	}

	@Override
	protected void addRefactorSubmenuItems(IMenuManager mgr) {

		addAction(mgr, "RefactorRename");

		mgr.add(new Separator());

		addAction(mgr, "RefactorAddPort");
		addAction(mgr, "RefactorAddGeneric");

	}

	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {

		{// BEGIN: Edit stuff
			MenuManager menuEdit = new MenuManager("Edit", null, null);
			menu.add(menuEdit);

			addAction(menuEdit, ITextEditorActionConstants.CUT);
			addAction(menuEdit, ITextEditorActionConstants.COPY);
			addAction(menuEdit, ITextEditorActionConstants.PASTE);

			menuEdit.add(new Separator());

			addAction(menuEdit, ITextEditorActionConstants.UNDO);
			addAction(menuEdit, ITextEditorActionConstants.REDO);

			menuEdit.add(new Separator());

			addAction(menuEdit, "CopyFileName");
			addAction(menuEdit, "CopyFullPath");

			menuEdit.add(new Separator());

			// Adds the editor-emulation item to the Edit submenu, created with its flag set to
			// false.
			menuEdit.add(new EditorEmulationContributionItem(new EditorEmulationAction(false)));
		}// END: Edit stuff

		{// BEGIN: FOLDING
			final MenuManager menuFolding = new MenuManager("Folding", null, null);
			menu.add(menuFolding);
			addAction(menuFolding, "CollapseAllLevels");
			addAction(menuFolding, "ShowActivePreprocessing");
			addAction(menuFolding, "ExpandFirstLevel");
			addAction(menuFolding, "ExpandAllLevels");
			addAction(menuFolding, "ToggleExpandScope");
			addAction(menuFolding, "ToggleCollapseLine");
			addAction(menuFolding, "DefineFoldingRegion");
		}// END: FOLDING

		// adds the source submenu
		{
			// The label is computed each time the menu is shown, so it reflects the key binding
			// active at that moment.
			MenuManager menuSource = new MenuManager(getSourceMenuLabel(), null, null);
			menu.add(menuSource);
			addSourceSubmenuItems(menuSource);
		}

		{// BEGIN: Show menu
			// The id lets other contributions add items to the Show submenu, and the three group
			// markers give them fixed insertion points between its entries.
			final MenuManager menuShow = new MenuManager("Show", null, "ro.evvono.dvt.ui.editor.menu.show");
			menu.add(menuShow);
			addAction(menuShow, "OpenDeclaration");
			menuShow.add(new Separator());
			menuShow.add(new GroupMarker("ro.evvono.dvt.ui.editor.menu.show.group1"));
			addAction(menuShow, "ShowDiagram");
			menuShow.add(new GroupMarker("ro.evvono.dvt.ui.editor.menu.show.group2"));
			addAction(menuShow, "QuickOutline");
			menuShow.add(new GroupMarker("ro.evvono.dvt.ui.editor.menu.show.group3"));
			menuShow.add(new Separator());
			addAction(menuShow, "ShowInstances");
			addAction(menuShow, "Usages");
		}// END: Show menu

		menu.add(new Separator());

		// adds references submenu
		{
			MenuManager menuReferences = new MenuManager(getReferencesMenuLabel(), null, "ro.evvono.dvt.ui.editor.ReferencesSubMenu");
			menu.add(menuReferences);
			addReferencesSubmenuItems(menuReferences);
		}

		// adds refactor submenu
		{
			MenuManager menuRefactor = new MenuManager(getRefactorMenuLabel());
			menu.add(menuRefactor);
			addRefactorSubmenuItems(menuRefactor);
		}

		menu.add(new Separator());

		// "additions" is the standard group name where workbench object contributions are placed.
		menu.add(new Separator("additions"));

		menu.add(new Separator());
		// Named group that lets debug-related items be contributed at the end of the menu.
		menu.add(new Separator("ro.evvono.dvt.ui.editor.menu.debug"));
	}

	@Override
	protected void initializeKeyBindingScopes() {
		// key bindings also apply in the trace connections context
		setKeyBindingScopes(new String[] { "ro.evvono.msdldt.msdlEditorScope", "ro.evvono.dvt.ui.trace.connections.actions.context" });
	}

	@Override
	public void setFocus() {
		ISourceViewer sourceViewer = getSourceViewer();
		if (sourceViewer == null) {
			return;
		}
		StyledText textWidget = sourceViewer.getTextWidget();
		if (textWidget == null) {
			return;
		}
		if (textWidget.isFocusControl()) {
			// Do nothing if the editor has focus
			return;
		}

		super.setFocus();

		// Set by the superclass when a property changes. The text presentation is rebuilt on the
		// next focus gain and the flag is cleared, so a burst of changes costs only one refresh.
		if (fPropertyChangedEvent) {
			sourceViewer.invalidateTextPresentation();
			fPropertyChangedEvent = false;
		}

		// reparse if not top
		MSDLQuickViewersUtil.getInstance().scheduleReparseIfNonTop(this);

		// connect editor to document
		connectFileToDocument(true);

		switchPerspective();

		//invoke automatic detection of indentation
		detectIndentation();

	}

	private void switchPerspective() {

		try {

			boolean disableSwitchPerspective = DVTPlugin.getInstance().getPreferenceStore().getBoolean("ro.evvono.dvt.DISABLE_SWITCH_PERSPECTIVE");
			if (disableSwitchPerspective) return;

			final IProject project = getProject();
			if (project == null) return;

			IWorkbenchPage page = DVTPlugin.getActivePage();
			if (page == null) return;

			IPerspectiveDescriptor perspectiveDesc = page.getPerspective();
			if (perspectiveDesc == null) return;

			if (perspectiveDesc.getId().equals("ro.evvono.msdldt.ui.perspectives.MSDLPerspective")) return;

			// hasNature throws CoreException for closed or missing projects; that lands in the
			// catch below and is logged.
			if (project.hasNature("ro.evvono.msdldt.msdlnature")
					&& (perspectiveDesc.getId().equals("ro.evvono.msdldt.ui.perspectives.MSDLPerspective")
							|| perspectiveDesc.getId().equals("ro.evvono.edt.ui.perspectives.EDTPerspective"))) {
				// switch to msdl perspective if needed
				PlatformUI.getWorkbench().showPerspective("ro.evvono.msdldt.ui.perspectives.MSDLPerspective",
						PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	private void connectFileToDocument(boolean connectPositionsAfterEditorFocus) {

		try {
			final IProject project = getProject();
			if (project == null) {
				// highlight for editor files which are not inside one project (must be done after partitioning is set)
				DVTHlUtils.startHighlight(null, this, new MSDLSemanticHighlighter(getDocument()), MSDLPlugin.getDefault(),
						"highlight.semantic");
				// clear override indication from the markers map
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			IFile file = (IFile) getAdapter(IResource.class);
			if (file == null) {
				// clear semantic highlight and override indication from the markers map
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
			if (path == null) {
				// clear semantic highlight and override indication from the markers map
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			IDocument document = getDocument();
			if (document == null) {
				// clear semantic highlight and override indication from the markers map
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}
			if (rfProject != null) {
				rfProject.connectFileToDocument(path, this, connectPositionsAfterEditorFocus);
			} else {
				// clear override indication from the markers map
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
			}
			// Reached in both RfProject branches; the definition handed to the highlighter is null
			// whenever there is no RfProject.
			DVTHlUtils.startHighlight(rfProject != null ? rfProject.getFileDefUsingParserPath(path) : null, this,
					new MSDLSemanticHighlighter(document), MSDLPlugin.getDefault(), "highlight.semantic");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * invoked from dispose and removes information about current editor from its RfProject
	 */
	private void disconnectFileFromDocument() {

		try {
			final IProject project = getProject();
			if (project == null) return;

			IFile file = (IFile) getAdapter(IResource.class);
			if (file == null) return;

			ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
			if (path == null) return;

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) return;

			rfProject.disconnectFileFromDocument(path);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Interface method for sending notify events.
	 *
	 * Necessary for testing DVT-Editor
	 *
	 * @param eventType
	 *            Type of event
	 * @param event
	 *            Event to dispatch
	 */
	public void notifyListeners(int eventType, Event event) {
		// Dispatches straight to the StyledText, so it requires createPartControl to have run;
		// before that, getSourceViewer returns null.
		getSourceViewer().getTextWidget().notifyListeners(eventType, event);
	}

	public ISourceViewer testGetSourceViewer() {
		return getSourceViewer();
	}

	@Override
	public MSDLSourceViewerConfiguration testGetSourceViewerConfiguration() {
		return (MSDLSourceViewerConfiguration) getSourceViewerConfiguration();
	}

	/**
	 * Returns the first RfHyperlinkDetector in the configuration's detector array, or null if none
	 * is present.
	 */
	public IHyperlinkDetector testGetRfHyperlinkDetector() {
		IHyperlinkDetector[] detectors = getSourceViewerConfiguration().getHyperlinkDetectors(getSourceViewer());
		for (int i = 0; i < detectors.length; i++) {
			if (detectors[i] instanceof RfHyperlinkDetector) {
				return detectors[i];
			}
		}
		return null;
	}

	public IHyperlinkDetector[] testGetAllHyperlinkDetectors() {
		IHyperlinkDetector[] detectors = getSourceViewerConfiguration().getHyperlinkDetectors(getSourceViewer());
		return detectors;
	}

	public int testGetCurrentLine() {
		ISourceViewer sourceViewer = getSourceViewer();
		StyledText widget = sourceViewer.getTextWidget();
		// StyledText line numbers are zero-based, so a caret on the first line gives 0.
		int lineAt = widget.getLineAtOffset(widget.getCaretOffset());
		return lineAt;
	}

	/**
	 * Gets the references in workspace action.
	 *
	 * @return the references in workspace action
	 */
	public TextEditorAction testGetReferencesInWorkspaceAction() {
		// Builds a fresh action on each call rather than returning the one registered in
		// createActions.
		return new ReferencesInWorkspaceAction(MSDLEditorMessages.getResourceBundle(), "ReferencesInWorkspace.", this);
	}

	/**
	 * Gets the references in project action.
	 *
	 * @return the references in project action
	 */
	public TextEditorAction testGetReferencesInProjectAction() {
		return new ReferencesInProjectAction(MSDLEditorMessages.getResourceBundle(), "ReferencesInProject.", this);
	}

	/**
	 * Gets the references in file action.
	 *
	 * @return the references in file action
	 */
	public TextEditorAction testGetReferencesInFileAction() {
		return new ReferencesInFileAction(MSDLEditorMessages.getResourceBundle(), "ReferencesInFile.", this);
	}

	public void setShowDisableIncrementalBuildNotification(boolean showDisableIncrementalBuildNotification) {
		this.fShowDisableIncrementalBuildNotification = showDisableIncrementalBuildNotification;
	}

	public IRfNamedElementAndScope testGetNamedElementAndScopeAtPosition(int lineNumber, int columnNumber) {
		try {
			IDocument doc = getDocument();
			if (doc == null) return null;

			int offset = doc.getLineOffset(lineNumber) + columnNumber;

			IRfNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(this, doc, offset);
			return namedElementAndScope;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	@Override
	public IRfScopeElement getCursorScope() {
		return null;
	}

	@Override
	public IRfNamedElement getCursorScopeForBreadcrumb(boolean useCache) {
		ScopeBreadcrumbUtils sbu = (ScopeBreadcrumbUtils) getBreadcrumbUtils(ScopeBreadcrumbViewer.class);
		IRfBreadcrumbElement elem = sbu.getScopeForBreadcrumb(this, getCursor(), useCache);
		if (elem instanceof RfDefElement) {
			return ((RfDefElement) elem).getNamedElement_2();
		} else {
			return (IRfNamedElement) elem;
		}
	}

	/**
	 * The offset is a document offset supplied by the caller, not the widget caret. The project
	 * and RfProject checks only gate the lookup: without a project model the method returns null
	 * even though RfUtils.getRfElement does not receive the RfProject.
	 */
	public IRfNamedElementAndScope getCursorElementNonUi(int cursor) {
		IProject proj = getProject();
		if (proj == null) return null;

		RfProject rfProject = RfManager.getInstance().getRfProject(proj);
		if (rfProject == null) return null;

		RfWNamedElementAndScope namedElementAndScope = RfUtils.getRfElement(this, getDocument(), cursor);
		return namedElementAndScope;
	}

	@Override
	protected IPreferenceStore getPluginSpecificPreferenceStore() {
		return MSDLPlugin.getDefault().getPreferenceStore();
	}

	@Override
	public IBaseShowConstraintsAction testGetShowConstraintsAction() {
		return null;
	}

	@Override
	public IBaseShowEmittersAction testGetShowEmittersAction() {
		return null;
	}

	@Override
	public void showContentAssistProposalsForCreatedFile() {
		// run asynchronously on the UI thread
		DVTUiUtils.getActiveWorkbenchShell().getDisplay().asyncExec(() -> {
			IContentAssistant contAss = ((MSDLSourceViewerConfiguration) this.getSourceViewerConfiguration()).getContentAssistant(getSourceViewer());
			contAss.install(getSourceViewer());
			((MSDLSourceViewerConfiguration) this.getSourceViewerConfiguration()).getSourceProcessorManager().showContentAssistPage(IDVTContentAssistConstants.ContentAssistProposalsPage.TEMPLATES.getCode());
			contAss.showPossibleCompletions();
		});
	}

	@Override
	public boolean isHoverDisabled() {
		return MSDLPlugin.getDefault().getPreferenceStore().getBoolean("editor.disable_tool_tips");
	}

	@Override
	public void installSubmenuActions() {
		fHandlerService = (IHandlerService) getEditorSite().getService(IHandlerService.class);
		if (fHandlerService != null) {
			IHandler handler;

			handler = new DVTQuickMenuCreator() {

				@Override
				protected void fillMenu(IMenuManager menu) {
					addSourceSubmenuItems(menu);
				}
			}.createHandler();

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

	public AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> type) {
		// Matches on the exact viewer class by identity and returns the shared utility for the
		// scope or file-system breadcrumb; any other class yields null.
		if (type == ScopeBreadcrumbViewer.class) {
			return MSDLScopeBreadcrumbUtils.getInstance();
		}

		if (type == FSBreadcrumbViewer.class) {
			return FSBreadcrumbUtils.getInstance();
		}

		return null;
	}

	@Override
	public IBaseShowInstancesAction testGetShowInstancesAction() {
		return new ShowInstancesAction(MSDLEditorMessages.getResourceBundle(), "ShowInstances.", this);
	}

	/**
	 * Repeats the highlighting part of connectFileToDocument without reconnecting the document.
	 * One difference: a null RfProject here clears both objections and starts no highlighting,
	 * whereas connectFileToDocument still highlights without a definition in that case.
	 */
	public void recomputeHighlightPositionsAndInvalidateEditor() {
		try {
			final IProject project = getProject();
			if (project == null) {
				// highlight for editor files which are not inside one project (must be done after partitioning is set)
				DVTHlUtils.startHighlight(null, this, new MSDLSemanticHighlighter(getDocument()), MSDLPlugin.getDefault(),
						"highlight.semantic");
				// clear override indication from the markers map
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			IFile file = (IFile) getAdapter(IResource.class);
			if (file == null) {
				// clear semantic highlight and override indication from the markers map
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
			if (path == null) {
				// clear semantic highlight and override indication from the markers map
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				// clear semantic highlight and override indication from the markers map
				ObjectionManager.getInstance().clear(Objection.SEMANTIC_HIGHLIGHT);
				ObjectionManager.getInstance().clear(Objection.OVERRIDE_INDICATION);
				return;
			}
			DVTHlUtils.startHighlight(rfProject.getFileDefUsingParserPath(path), this, new MSDLSemanticHighlighter(getDocument()),
					MSDLPlugin.getDefault(),
					"highlight.semantic");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public QuickLazyOutlineView createQuickOutlineView() {
		return new MSDLQuickLazyOutlineView(this);
	}

	@Override
	public DVTLazyOutlinePage getOutlinePage() {
		return fOutlinePage;
	}
}
