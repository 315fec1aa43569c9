/*
 * Builds the hyperlink proposals shown for the cursor position in an E-language editor, together
 * with the actions each proposal runs when chosen. detectHyperlinksInternal first asks RfUtils for
 * direct declaration actions at the offset. If there are none, it falls back to resolving a
 * predefined element under the cursor. It then asks for implementation actions to fill in anything
 * still missing. Related "show" links (usages, readers, writers, layers, constraints, emitters,
 * instances) are derived from the first action found, or from the predefined element, by private
 * factories that return null when a link does not apply. Each factory returns an anonymous
 * IDVTHyperlink whose updateGuiPart starts a workspace search or opens a view.
 * setDataForBreadcrumb extends a unit's breadcrumb input and stores it on the declaration file,
 * keyed by the label passed in. The editor stored in the inherited fTextEditor and fPluginConfig
 * are read by every path.
 */
package ro.evvono.edt.base.ui.editor.hyperlink;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IDVTHyperlink;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTWordFinder;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkDetector;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkMessages;
import ro.evvono.dvt.ui.editor.hyperlink.DVTHyperlinkUtils;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfTableDefine;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.model.reflection.views.EQuickViewersUtil;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.AbstractEVHBreadcrumbUtils;
import ro.evvono.edt.base.ui.editor.EWordFinder;
import ro.evvono.edt.base.ui.editor.actions.ReferencesInWorkspaceAction;
import ro.evvono.edt.base.ui.editor.actions.ShowConstraintsAction;
import ro.evvono.edt.base.ui.editor.actions.ShowEmittersAction;
import ro.evvono.edt.base.ui.editor.actions.ShowInstancesAction;
import ro.evvono.edt.base.utils.Utils;

/**
 * Helper class for resolving hyperlink proposals for E language.
 * 
 */
public class RfHyperlinkDetector extends DVTHyperlinkDetector {
	/**
	 * Compared with equals against the label handed to setDataForBreadcrumb. Only these three
	 * values let a followed link update the breadcrumb; any other label returns early.
	 */
	private static final Object OPEN_WHEN_SUBTYPE = "Open When Subtype";	//$NON-NLS-1$
	private static final Object OPEN_UNIT_INSTANCE_TYPE = "Open Unit Instance Type";	//$NON-NLS-1$
	private static final Object OPEN_DECLARATION = "Open Declaration";	//$NON-NLS-1$
	/**
	 * Source of the RfManager, the preference store and the plugin context that is passed to every
	 * search and view call below.
	 */
	private IEPluginConfig fPluginConfig;

	/**
	 * Stores the editor in the inherited fTextEditor. Detection later yields nothing unless this
	 * editor is an AbstractEEditor backed by a FileEditorInput.
	 */
	public RfHyperlinkDetector(IEPluginConfig pluginConfig, ITextEditor editor) {
		fTextEditor = editor;
		this.fPluginConfig = pluginConfig;
	}

	/**
	 * Returns null when a precondition fails or no named element can be resolved. Otherwise the
	 * order is: the first-implementation link if the preference puts it first, the deduplicated
	 * open-declaration links, then bind/subtype/determinant/implementation links, the
	 * first-implementation link if placed last, the associated type link, and finally constraints,
	 * emitters, layers, instances, readers, writers and usages.
	 */
	public IDVTHyperlink[] detectHyperlinksInternal(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		// A missing region or an editor of another language ends detection before the document is
		// touched.
		if (region == null || !(fTextEditor instanceof AbstractEEditor))
			return null;

		IDocument document = textViewer.getDocument();
		if (document == null)
			return null;

		// Only editors on workspace files qualify, because the IFile is needed to reach the
		// project that all lookups are scoped to.
		if (!(fTextEditor.getEditorInput() instanceof FileEditorInput))
			return null;

		IFile file = ((FileEditorInput) fTextEditor.getEditorInput()).getFile();
		if (file == null)
			return null;

		IProject project = file.getProject();
		if (project == null)
			return null;

		// get current region
		int offset = Math.min(region.getOffset() + 1, document.getLength() - 1);

		// obtain a list of hyperlinks
		List<IDVTHyperlink> hyperlinks = new LinkedList<IDVTHyperlink>();

		// "global" variables
		RfNamedElement namedElement = null;
		IDVTHyperlink usagesHyperlink = null;
		IDVTHyperlink readersHyperlink = null;
		IDVTHyperlink writersHyperlink = null;
		IDVTHyperlink layersHyperlink = null;
		IDVTHyperlink showConstraintsHyperlink = null;
		IDVTHyperlink showEmittersHyperlink = null;
		IDVTHyperlink showInstancesHyperlink = null;

		// When this project-level debug flag is on, two timings are reported: the element lookup
		// at the cursor, and the assembly of the proposals.
		boolean isHyperlinkRunTimeInfoEnabled = BuildConfigManager.isDebugHyperlinkRunTimeInfo(project);
		long start = System.currentTimeMillis();

		// first, we check the result of the direct hyperlink proposals
		List<RfNamedElementActionHyperlink> hyperlinkActions = RfUtils.getRfNamedElementActionHyperlink(fPluginConfig, fTextEditor, project, document, offset, true, false);

		if (isHyperlinkRunTimeInfoEnabled) {
			// Covers only the first RfUtils call above.
			DVTHyperlinkUtils.getInstance().reportHyperlinkElementFromCursorBenchmark(System.currentTimeMillis() - start);
		}

		// Restarted so that the second benchmark measures proposal assembly alone.
		start = System.currentTimeMillis();

		// The finally block reports the second benchmark on every exit, including the early
		// returns of null inside the try.
		try {
			if (!hyperlinkActions.isEmpty()) { // we have direct hyperlinks

				// for the related hyperlinks, we use the first hyperlink only
				RfNamedElementActionHyperlink firstHyperlinkAction = hyperlinkActions.get(0);
				// This element decides which related links apply later and enables the
				// RfTableDefine filter at the end. Only the first action is used for it.
				namedElement = firstHyperlinkAction.getElement2();

				// Each of these factories may return null when its link does not fit the element,
				// for example readers and writers for a non-variable element.
				usagesHyperlink = createUsagesHyperlink(firstHyperlinkAction);
				readersHyperlink = createReadersHyperlink(firstHyperlinkAction);
				writersHyperlink = createWritersHyperlink(firstHyperlinkAction);
				layersHyperlink = createLayersHyperlink(firstHyperlinkAction);
				showConstraintsHyperlink = createShowConstraintsHyperlink(firstHyperlinkAction, namedElement);
				showEmittersHyperlink = createShowEmittersHyperlink(firstHyperlinkAction, namedElement);
				showInstancesHyperlink = createShowInstancesHyperlink(firstHyperlinkAction, namedElement);

				// add open declaration hyperlinks first

				// duplicates (same full name) are filtered out

				// add the hyperlink only if it has no bind, subtype, determinant or implementation label
				Map<String, RfNamedElementActionHyperlink> uniqueOpenDeclarations = new LinkedHashMap<String, RfNamedElementActionHyperlink>();
				// Keeps only plain declaration actions, one per full-name string, and
				// LinkedHashMap keeps the first-seen order. Example: actions A (x.f), B (x.f with
				// a bind label) and C (y.f) give two entries, x.f→A and y.f→C; B is handled by the
				// second loop.
				for (RfNamedElementActionHyperlink hyperlinkAction : hyperlinkActions) {

					if (!hyperlinkAction.hasBindLabel() && !hyperlinkAction.hasSubtypeLabel() && !hyperlinkAction.hasDeterminantLabel() && !hyperlinkAction.hasImplementationLabel()) {

						RfNamedElement element = hyperlinkAction.getElement2();

						// Elements without a usable full name never get an open-declaration link,
						// since the full name is the deduplication key.
						if ((element != null) && (element.getFullName() != null) && (element.getFullName().toString() != null)) {

							// add the open declaration action only for the fully-qualified names
							if (!uniqueOpenDeclarations.containsKey(element.getFullName().toString())) {
								// When several actions share a full name, the earliest one in
								// hyperlinkActions wins.
								uniqueOpenDeclarations.put(element.getFullName().toString(), hyperlinkAction);
							}
						}
					}
				}

				// when there are several declarations, the label gets details to distinguish them
				int nofOpenDeclaration = uniqueOpenDeclarations.size();

				for (RfNamedElementActionHyperlink hyperlinkAction : uniqueOpenDeclarations.values()) {
					// The base label is used unchanged when only one unique declaration exists.
					String hyperlinkLabel = DVTHyperlinkMessages.openDeclaration;
					RfNamedElement element = hyperlinkAction.getElement2();

					// additional details are added only when we have several actions
					if (nofOpenDeclaration > 1) {

						// show details about the element
						if (element instanceof RfMacro) {
							// Macros are told apart by their short name in angle brackets, other
							// elements by their full name in square brackets. With entries x.f and
							// y.f the labels become "<openDeclaration> [x.f]" and
							// "<openDeclaration> [y.f]".
							hyperlinkLabel += " <" + element.getName() + ">";	//$NON-NLS-1$ //$NON-NLS-2$
						} else {
							hyperlinkLabel += " [" + element.getFullName().toString() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
						}
					}

					// createHyperlink is inherited. The label chosen here is what later reaches
					// setDataForBreadcrumb.
					hyperlinks.add(createHyperlink(hyperlinkAction, hyperlinkLabel));
				}

				// add the bind, subtype, determinant and implementation hyperlinks
				for (RfNamedElementActionHyperlink hyperlinkAction : hyperlinkActions) {
					// This default is always replaced or skipped below, because plain actions were
					// already added by the previous loop.
					String hyperlinkLabel = DVTHyperlinkMessages.openDeclaration;

					// Checked in priority order bind, subtype, determinant, implementation. An
					// action carrying several flags gets only the first matching label and is
					// added once.
					if (hyperlinkAction.hasBindLabel()) {
						hyperlinkLabel = DVTHyperlinkMessages.jumpToBinding;
					} else if (hyperlinkAction.hasSubtypeLabel()) {
						hyperlinkLabel = DVTHyperlinkMessages.openWhenSubtype;
					} else if (hyperlinkAction.hasDeterminantLabel()) {
						hyperlinkLabel = DVTHyperlinkMessages.openDeterminant;
					} else if (hyperlinkAction.hasImplementationLabel()) {
						hyperlinkLabel = DVTHyperlinkMessages.openImplementation;
					} else {
						continue;
					}

					// Unlike the open-declaration links, these are not deduplicated by full name.
					hyperlinks.add(createHyperlink(hyperlinkAction, hyperlinkLabel));
				}

			} else { // we do not have direct proposals => maybe this is a pre-defined type ?

				// get current e project
				RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);
				// Without a resolved E project there is nothing to look up. The finally block
				// still reports the benchmark.
				if (rfProject == null)
					return null;

				// No action region exists in this branch, so the word around the offset becomes
				// the region of every link created here.
				IRegion wordAtOffset = EWordFinder.getInstance().findWordRegion(document, offset);

				// Resolves the element at the offset directly. A non-predefined result still sets
				// namedElement, which keeps the method from returning null later.
				RfWNamedElementAndScope elementAndScope = RfUtils.getRfElement(rfProject, fTextEditor, document, offset, true);

				if (elementAndScope != null) {
					namedElement = elementAndScope.getNamedElement();

					// we show a hyperlink marking the type as predefined
					if (namedElement != null) {
						// Only predefined elements get links in this branch. The cursor word is
						// marked as predefined, and no constraints or instances links are created
						// here.
						if (namedElement.isPredefined()) {
							hyperlinks.add(createPredefinedHyperlink(wordAtOffset));

							usagesHyperlink = createUsagesHyperlink(project, namedElement, wordAtOffset);
							readersHyperlink = createReadersHyperlink(project, namedElement, wordAtOffset);
							writersHyperlink = createWritersHyperlink(project, namedElement, wordAtOffset);
							layersHyperlink = createLayersHyperlink(project, namedElement, wordAtOffset);
							showEmittersHyperlink = createShowEmittersHyperlink(project, namedElement, wordAtOffset);
						}
					}
				}
			}

			// then, we check the result of implementation hyperlink proposals
			List<RfNamedElementActionHyperlink> firstImplHyperlinkActions = RfUtils.getRfNamedElementActionHyperlink(fPluginConfig, fTextEditor, project, document, offset, true, true);
			// Same lookup as above but with the last flag set. Its first action only fills related
			// links that are still null, so direct results take precedence.
			if (!firstImplHyperlinkActions.isEmpty()) {
				// for the related hyperlinks, we use the first hyperlink only
				RfNamedElementActionHyperlink firstHyperlinkAction = firstImplHyperlinkActions.get(0);

				// try to set a valid named element
				if (namedElement == null) {
					// Reached when neither the direct lookup nor the predefined lookup produced an
					// element.
					namedElement = firstHyperlinkAction.getElement2();
				}

				// only the related hyperlinks that are still missing are created here
				if (usagesHyperlink == null) {
					// Each of these checks leaves a link created earlier in place, so only missing
					// kinds come from the implementation action.
					usagesHyperlink = createUsagesHyperlink(firstHyperlinkAction);
				}

				if (readersHyperlink == null) {
					readersHyperlink = createReadersHyperlink(firstHyperlinkAction);
				}

				if (writersHyperlink == null) {
					writersHyperlink = createWritersHyperlink(firstHyperlinkAction);
				}

				if (layersHyperlink == null) {
					layersHyperlink = createLayersHyperlink(firstHyperlinkAction);
				}

				if (showConstraintsHyperlink == null) {
					showConstraintsHyperlink = createShowConstraintsHyperlink(firstHyperlinkAction, namedElement);
				}

				if (showEmittersHyperlink == null) {
					showEmittersHyperlink = createShowEmittersHyperlink(firstHyperlinkAction, namedElement);
				}

				if (showInstancesHyperlink == null) {
					showInstancesHyperlink = createShowInstancesHyperlink(firstHyperlinkAction, namedElement);
				}

				// The first-implementation link applies only to methods and events.
				if ((namedElement instanceof RfMethod) || (namedElement instanceof RfEvent)) {

					// preference deciding where the first implementation hyperlink is placed
					boolean firstImplementation = fPluginConfig.getPlugin().getPreferenceStore().getBoolean("editor.jump_to_defined_method_layer"); //$NON-NLS-1$

					// navigate to the first implementation
					if (!isDuplicate(hyperlinkActions, firstHyperlinkAction)) {
						// The link is skipped when a direct action already points to the same file
						// and line, which would duplicate an open-declaration entry. The
						// preference read above chooses front or back of the list.
						if (firstImplementation) {
							// put the hyperlink as the FIRST one
							hyperlinks.add(0, createHyperlink(firstHyperlinkAction, DVTHyperlinkMessages.openFirstImplementation));
						} else {
							// put the hyperlink as the LAST one
							hyperlinks.add(createHyperlink(firstHyperlinkAction, DVTHyperlinkMessages.openFirstImplementation));
						}
					}
				}
			}

			// Without a named element from the direct proposals, the predefined lookup or the
			// implementation lookup, no hyperlinks are returned, including any open declaration
			// links already collected.
			if (namedElement == null) {
				// Links collected so far, including any open-declaration links, are discarded
				// here.
				return null;
			}

			// add the associated type hyperlink
			if (canShowMultipleHyperlinks) {
				// Requested only when the viewer can show several hyperlinks. It is dropped when a
				// direct action already targets the same path and line.
				RfNamedElementActionHyperlink associatedTypeLink = RfUtils.getAssociatedTypeHyperlink(fPluginConfig, fTextEditor, project, document, offset, true, false);
				if ((associatedTypeLink != null) && !isDuplicate(hyperlinkActions, associatedTypeLink)) {
					String labelType = RfUtils.getAssociatedTypeHyperlinkLabelPart(namedElement);
					// An empty label part selects the generic message; otherwise the part is
					// formatted into openTypeDeclaration.
					String hyperlinkLabel = labelType.isEmpty() ? DVTHyperlinkMessages.openEmptyTypeDeclaration : DVTHyperlinkMessages.getMessage(DVTHyperlinkMessages.openTypeDeclaration, labelType);
					hyperlinks.add(createHyperlink(associatedTypeLink, hyperlinkLabel));
				}
			}

			// we add the related hyperlinks

			if (showConstraintsHyperlink != null) {
				// The related links are appended in a fixed order: constraints, emitters, layers,
				// instances, readers, writers, usages.
				hyperlinks.add(showConstraintsHyperlink);
			}

			if (showEmittersHyperlink != null) {
				hyperlinks.add(showEmittersHyperlink);
			}

			// Table defines get no layers, readers, writers or usages links, even when the
			// factories produced them.
			if ((layersHyperlink != null) && !(namedElement instanceof RfTableDefine)) {
				hyperlinks.add(layersHyperlink);
			}

			if (showInstancesHyperlink != null) {
				hyperlinks.add(showInstancesHyperlink);
			}

			if ((readersHyperlink != null) && !(namedElement instanceof RfTableDefine)) {
				hyperlinks.add(readersHyperlink);
			}

			if ((writersHyperlink != null) && !(namedElement instanceof RfTableDefine)) {
				hyperlinks.add(writersHyperlink);
			}

			if ((usagesHyperlink != null) && !(namedElement instanceof RfTableDefine)) {
				hyperlinks.add(usagesHyperlink);
			}

			// The array is never empty on this path for a found element only if some link was
			// created. An element with no applicable links yields an empty array rather than null.
			return hyperlinks.toArray(new IDVTHyperlink[hyperlinks.size()]);
		} finally {
			if (isHyperlinkRunTimeInfoEnabled) {
				DVTHyperlinkUtils.getInstance().reportHyperlinkProposalsBenchmark(System.currentTimeMillis() - start);
			}
		}
	}

	/**
	 * Applies only to RfField elements whose isGenerated() is true. All others yield null.
	 */
	private IDVTHyperlink createShowConstraintsHyperlink(RfNamedElementActionHyperlink hyperlink, IRfNamedElement namedElement) {
		// check if we need to create show constraints
		// show constraints available for generated fields only
		if (!(namedElement instanceof RfField)) {
			return null;
		}

		if (!((RfField) namedElement).isGenerated()) {
			return null;
		}

		return createConstraintsHyperlink(hyperlink, namedElement);
	}

	/**
	 * Accepts an event or an event method. A method is mapped to its event, and the emitters link
	 * is built for that event. If no event is found, no link is created.
	 */
	private IDVTHyperlink createShowEmittersHyperlink(RfNamedElementActionHyperlink hyperlink, IRfNamedElement namedElement) {
		// check if we need to create show emitters
		if (!Utils.isEventOrEventMethod(namedElement)) {
			return null;
		}

		// check if we have an event associated element
		namedElement = Utils.findEventOfMethod((RfNamedElement) namedElement);

		if (namedElement == null) {
			return null;
		}

		return createEmittersHyperlink(hyperlink, namedElement);
	}

	// creates the hyperlink to show direct usages
	private IDVTHyperlink createUsagesHyperlink(final RfNamedElementActionHyperlink hyperlinkAction) {
		// Region and type label come from the action. On click, the project and element are read
		// from the action, the search is scoped to the project's E source extensions, and a USAGES
		// reference search runs. A CoreException is logged and not rethrown.
		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showUsages;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// obtain all the references
				try {
					IProject project = hyperlinkAction.getProject();
					RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);

					String[] fileExtensions = ReferencesInWorkspaceAction.getSourceFiles(rfProject);
					// Searches only the action's project, using the file name patterns from
					// getSourceFiles. The false flag excludes derived resources.
					FileTextSearchScope searchScope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);

					RfNamedElement namedElement = hyperlinkAction.getElement2();

					ReferencesInWorkspaceAction.searchReferencesHelper(fPluginConfig, project, namedElement, searchScope, RWSearchTypeEnum.USAGES);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};
	}

	// creates the hyperlink to show read usages
	private IDVTHyperlink createReadersHyperlink(final RfNamedElementActionHyperlink hyperlinkAction) {
		// checks if we show the 'show readers usages` option
		if (!Utils.isVariableLike(hyperlinkAction.getElement2())) {
			return null;
		}

		// Identical to the usages link except for its text and the READERS search kind.
		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showReadersUsages;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// obtain all the references
				try {
					IProject project = hyperlinkAction.getProject();
					RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);

					String[] fileExtensions = ReferencesInWorkspaceAction.getSourceFiles(rfProject);
					FileTextSearchScope searchScope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);

					RfNamedElement namedElement = hyperlinkAction.getElement2();

					ReferencesInWorkspaceAction.searchReferencesHelper(fPluginConfig, project, namedElement, searchScope, RWSearchTypeEnum.READERS);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};
	}

	// creates the hyperlink to show write usages
	private IDVTHyperlink createWritersHyperlink(final RfNamedElementActionHyperlink hyperlinkAction) {
		// checks if we show the 'show writers usages` option
		if (!Utils.isVariableLike(hyperlinkAction.getElement2())) {
			return null;
		}

		// Identical to the usages link except for its text and the WRITERS search kind.
		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showWritersUsages;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// obtain all the references
				try {
					IProject project = hyperlinkAction.getProject();
					RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);

					String[] fileExtensions = ReferencesInWorkspaceAction.getSourceFiles(rfProject);
					FileTextSearchScope searchScope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);

					RfNamedElement namedElement = hyperlinkAction.getElement2();

					ReferencesInWorkspaceAction.searchReferencesHelper(fPluginConfig, project, namedElement, searchScope, RWSearchTypeEnum.WRITERS);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};
	}

	// creates the hyperlink to show direct usages
	private IDVTHyperlink createUsagesHyperlink(final IProject project, final RfNamedElement namedElement, final IRegion region) {
		// Variant for predefined elements, which have no action. The region is the cursor word and
		// the type label is null.
		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return region;
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showUsages;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// obtain all the references
				try {
					// The RfProject is resolved when the link is clicked, not when it is created.
					RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);

					String[] fileExtensions = ReferencesInWorkspaceAction.getSourceFiles(rfProject);
					FileTextSearchScope searchScope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);

					ReferencesInWorkspaceAction.searchReferencesHelper(fPluginConfig, project, namedElement, searchScope, RWSearchTypeEnum.USAGES);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};
	}

	// creates the hyperlink to show read usages
	private IDVTHyperlink createReadersHyperlink(final IProject project, final RfNamedElement namedElement, final IRegion region) {
		// checks if we show the 'show readers usages` option
		if (!Utils.isVariableLike(namedElement)) {
			return null;
		}

		// Predefined counterpart of the readers link, searching with READERS over the same project
		// scope.
		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return region;
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showReadersUsages;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// obtain all the references
				try {
					RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);

					String[] fileExtensions = ReferencesInWorkspaceAction.getSourceFiles(rfProject);
					FileTextSearchScope searchScope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);

					ReferencesInWorkspaceAction.searchReferencesHelper(fPluginConfig, project, namedElement, searchScope, RWSearchTypeEnum.READERS);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};
	}

	// creates the hyperlink to show write usages
	private IDVTHyperlink createWritersHyperlink(final IProject project, final RfNamedElement namedElement, final IRegion region) {
		// checks if we show the 'show writers usages` option
		if (!Utils.isVariableLike(namedElement)) {
			return null;
		}

		// Predefined counterpart of the writers link, searching with WRITERS.
		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return region;
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showWritersUsages;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// obtain all the references
				try {
					RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);

					String[] fileExtensions = ReferencesInWorkspaceAction.getSourceFiles(rfProject);
					FileTextSearchScope searchScope = FileTextSearchScope.newSearchScope(new IResource[] { project }, fileExtensions, false);

					ReferencesInWorkspaceAction.searchReferencesHelper(fPluginConfig, project, namedElement, searchScope, RWSearchTypeEnum.WRITERS);
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};
	}

	// creates the hyperlink to show emitters
	private IDVTHyperlink createShowEmittersHyperlink(final IProject project, final RfNamedElement namedElement, final IRegion region) {
		// check if we need to create show emitters
		if (!Utils.isEventOrEventMethod(namedElement)) {
			// Unlike the action-based variant, the element is passed to showEmitters as is,
			// without first mapping a method to its event.
			return null;
		}

		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return region;
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showEmitters;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// Runs directly on click, with no search scope or exception handling.
				ShowEmittersAction.showEmitters(namedElement, fPluginConfig);
			}
		};
	}

	// creates the hyperlink for pre-defined elements
	private IDVTHyperlink createPredefinedHyperlink(final IRegion region) {
		// Marks the cursor word as a predefined element. Clicking it does nothing.
		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return region;
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.predefined;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// nothing to open for pre-defined elements
			}
		};
	}

	// creates the hyperlink to show layers
	private IDVTHyperlink createLayersHyperlink(final RfNamedElementActionHyperlink hyperlinkAction) {
		// checks if we show the 'show layers' option
		final RfNamedElement namedElement = hyperlinkAction.getElement2();
		// Checked when the link is created. The element is read again from the action when the
		// link is clicked.
		if (!canShowLayers(namedElement)) {
			return null;
		}

		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showLayers;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// Re-read when the link is clicked rather than captured from the creation-time
				// variable above.
				final IProject project = hyperlinkAction.getProject();
				final RfNamedElement namedElement = hyperlinkAction.getElement2();

				// compute the layer & struct
				RfDefElement declaration = namedElement.getDeclaration();

				RfStructLayer structLayer = null;
				// When the element has no declaration or no struct layer, struct stays null and is
				// passed to the layers view as null.
				if (declaration != null) {
					structLayer = declaration.getStructLayer();
				}

				RfStruct struct = null;
				if (structLayer != null) {
					struct = structLayer.getStruct();
				}

				// Opens the layers view for the element, with the owning struct if one was found.
				// The fixed string tags the request as coming from the context menu.
				EQuickViewersUtil.getInstance().updateLayersView(fPluginConfig, namedElement, project, struct,
						true, DVTViewEvent.EventKind.TRIGGER, "context_menu", true);	//$NON-NLS-1$
			}
		};
	}

	// creates the hyperlink to show layers
	private IDVTHyperlink createLayersHyperlink(final IProject project, final RfNamedElement namedElement, final IRegion region) {
		// checks if we show the 'show layers' option
		if (!canShowLayers(namedElement)) {
			return null;
		}

		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return region;
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showLayers;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// compute the layer & struct
				RfDefElement declaration = namedElement.getDeclaration();

				RfStructLayer structLayer = null;
				if (declaration != null) {
					structLayer = declaration.getStructLayer();
				}

				RfStruct struct = null;
				if (structLayer != null) {
					struct = structLayer.getStruct();
				}

				// Same layers-view call as the action-based variant, but for the predefined
				// element and its project.
				EQuickViewersUtil.getInstance().updateLayersView(fPluginConfig, namedElement, project, struct,
						true, DVTViewEvent.EventKind.TRIGGER, "context_menu", true);	//$NON-NLS-1$
			}
		};
	}

	// helper method that checks if we show the 'show layers` command based on the current named element
	private boolean canShowLayers(RfNamedElement namedElement) {
		// Rejects null elements, modules, package structs, check-that items, cover items, and any
		// element without a first layer. Every other element can show layers.
		if (namedElement == null) {
			return false;
		}

		// no layers for modules
		if (namedElement instanceof RfModule) {
			return false;
		}

		// no layers for packages
		if ((namedElement instanceof RfStruct) && ((RfStruct) namedElement).isPackage()) {
			return false;
		}

		// no layers for checks & coverage
		if (namedElement instanceof RfCheckThat) {
			return false;
		}

		if (namedElement instanceof RfCoverItem) {
			return false;
		}

		// check if we do not have a first layer
		if (namedElement.getFirstLayer() == null) {
			return false;
		}

		return true;
	}

	// creates the hyperlink to show constraints
	private IDVTHyperlink createConstraintsHyperlink(final RfNamedElementActionHyperlink hyperlinkAction, final IRfNamedElement element) {
		// The click handler casts to RfField. This holds only because
		// createShowConstraintsHyperlink admits RfField elements alone.
		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showConstraints;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				// show constraints action
				ShowConstraintsAction.showConstraints((RfField) element);
			}
		};
	}

	// creates the hyperlink to show emitters
	private IDVTHyperlink createEmittersHyperlink(final RfNamedElementActionHyperlink hyperlinkAction, final IRfNamedElement element) {
		// The element passed in is the event already resolved by createShowEmittersHyperlink, not
		// necessarily the element under the cursor.
		return new IDVTHyperlink() {

			@Override
			public IRegion getHyperlinkRegion() {
				return hyperlinkAction.getHyperlinkRegion();
			}

			@Override
			public String getTypeLabel() {
				return hyperlinkAction.getTypeLabel();
			}

			@Override
			public String getHyperlinkText() {
				return DVTHyperlinkMessages.showEmitters;
			}

			@Override
			public boolean updateNonGuiPart() {
				return true;
			}

			@Override
			public void updateGuiPart() {
				ShowEmittersAction.showEmitters((RfNamedElement) element, fPluginConfig);
			}
		};
	}

	// helper method that checks if an element is duplicated in a list of elements
	// (same full path, ignoring case, and same line)
	private boolean isDuplicate(List<RfNamedElementActionHyperlink> list, RfNamedElementActionHyperlink element) {
		// A null list or a null candidate is never treated as a duplicate.
		if ((list == null) || (element == null))
			return false;

		for (RfNamedElementActionHyperlink actionHyperlink : list) {
			if (actionHyperlink.getFullPath().equalsIgnoreCase(element.getFullPath())) {
				if (actionHyperlink.getLine() == element.getLine())
					return true;
			}
		}

		return false;
	}

	@Override
	protected void openShowInstances(final IRfNamedElement namedElement) {
		// Delegates the inherited show-instances request to ShowInstancesAction.
		ShowInstancesAction.showInstances(namedElement);
	}

	@Override
	protected void openShowInstancesInDH(final IRfNamedElement namedElement) {
		// nothing to do
	}

	/**
	 * Never supplies an open action, so the base class gets null from here.
	 */
	@Override
	protected IActionHyperlink createOpenAction(IRfInstanceElement targetNamedElement, IProject project, IRegion region) {
		// nothing to do
		return null;
	}

	@Override
	protected void openShowReadersUsages(IActionHyperlink hyperlink) {
		// nothing to do
	}

	@Override
	protected void openShowWritersUsages(IActionHyperlink hyperlink) {
		// nothing to do
	}

	/**
	 * Only DVTEditor instances carry breadcrumb viewers; any other editor leaves the breadcrumb
	 * untouched.
	 */
	@Override
	protected void setDataForBreadcrumb(IActionHyperlink hyperlink, String label) {
		// only DVT editors have breadcrumbs
		if (!(fTextEditor instanceof DVTEditor)) {
			return;
		}

		setDataForVHBreadcrumb((DVTEditor) fTextEditor, label, hyperlink);
	}

	/**
	 * Runs a chain of guards, and any failing guard returns silently. On success, the unit's
	 * breadcrumb input is extended by one segment and stored as a session property on the file
	 * that declares the target. A CoreException from setting that property is logged.
	 */
	protected void setDataForVHBreadcrumb(DVTEditor activeEditor, String label, IActionHyperlink hyperlink) {
		try {
			// check if we have an e-unit hyperlink action
			if (!(hyperlink instanceof RfNamedElementActionHyperlink)) {
				return;
			}

			// check if we have an E-Unit breadcrumb opened in the editor
			if (!activeEditor.hasBreadcrumbViewer(VHBreadcrumbViewer.class)) {
				return;
			}

			// The label must equal one of the three constants exactly. Links labelled otherwise,
			// such as bind or implementation links, are ignored.
			if (!(OPEN_WHEN_SUBTYPE.equals(label) || OPEN_UNIT_INSTANCE_TYPE.equals(label) || OPEN_DECLARATION.equals(label))) {
				return;
			}

			final RfNamedElementActionHyperlink hyperlinkAction = (RfNamedElementActionHyperlink) hyperlink;

			// we need an E unit
			final IRfNamedElement hyperlinkNamedElement = hyperlinkAction.getElement2();
			// Only struct elements that are units can extend the breadcrumb.
			final boolean isEntity = ((hyperlinkNamedElement instanceof RfStruct) && ((RfStruct) hyperlinkNamedElement).isUnit());
			if (!isEntity) {
				return;
			}

			AbstractBreadcrumbViewer breadcrumbViewer = activeEditor.getBreadcrumbViewer(VHBreadcrumbViewer.class);
			if (!(breadcrumbViewer instanceof VHBreadcrumbViewer)) {
				return;
			}

			// The new input is built on top of the current one, so an empty viewer cannot be
			// extended.
			BreadcrumbInput oldInput = breadcrumbViewer.getInput();
			if (oldInput == null) {
				return;
			}

			Determinant assocDeterminant = null;
			Object meta = hyperlinkAction.getMeta("ASSOC_TYPE_OF"); //$NON-NLS-1$
			if (meta instanceof Determinant) {
				// Once cleared, later calls with the same action find no determinant and stop at
				// the next check.
				assocDeterminant = (Determinant) meta;
				// consume the meta so it is used only once
				hyperlinkAction.setMeta("ASSOC_TYPE_OF", null); //$NON-NLS-1$
			}

			if (assocDeterminant == null) {
				return;
			}

			// we take the breadcrumb utils from the viewer
			AbstractBreadcrumbUtils utils = activeEditor.getUtils(VHBreadcrumbViewer.class);
			if (!(utils instanceof AbstractEVHBreadcrumbUtils)) {
				return;
			}

			// The utils derive the segment from the determinant, the current input and the
			// editor's project. A null segment means nothing is appended.
			RfDefElement toAppend = ((AbstractEVHBreadcrumbUtils) utils).getSegmentToAppend(assocDeterminant, oldInput, activeEditor.getProject());
			if (toAppend == null) {
				return;
			}

			// build the new input for the viewer
			BreadcrumbInput newInput = new BreadcrumbInput(activeEditor.getProject(), oldInput, utils.getBreadcrumbSerializer());
			// The new input wraps the old one and adds the computed segment.
			newInput.append((RfDefElement) toAppend);

			// store the new input on the declaration file
			RfDefElement defElement = hyperlinkAction.getDefElement();
			// Prefers the action's own definition element, falling back to the declaration of its
			// named element.
			if (defElement == null) {
				final RfNamedElement rfNamedElement = hyperlinkAction.getElement2();
				if (rfNamedElement == null) {
					return;
				}

				defElement = rfNamedElement.getDeclaration();
				if (defElement == null) {
					return;
				}
			}

			IRfFileDef defFile = defElement.getDefFile();
			if (defFile == null) {
				return;
			}

			// The definition file must adapt to a workspace resource, because session properties
			// live on IResource.
			IResource file = defFile.getAdapter(IResource.class);
			if (file == null) {
				return;
			}

			// Eclipse session properties are kept in memory only, so the stored input does not
			// survive a workspace restart.
			file.setSessionProperty(IDVTConstants.VH_BREADCRUMB_QN, newInput);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	protected LanguageKind getSourceLanguageKind() {
		// Identifies E as the source language to the base detector.
		return LanguageKind.E;
	}

	@Override
	public DVTWordFinder getWordFinder() {
		// Same word finder singleton that the predefined lookup uses to compute the cursor word
		// region.
		return EWordFinder.getInstance();
	}

	@Override
	public List<String> getDefaultHyperlinks() {
		// Supplies the default E-language hyperlink labels from DVTHyperlinkMessages.
		return DVTHyperlinkMessages.getELANGDefaultHyperlinks();
	}
}
