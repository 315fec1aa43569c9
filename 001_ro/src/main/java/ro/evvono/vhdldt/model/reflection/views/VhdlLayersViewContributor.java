/*
 * Supplies the VHDL side of a layers view: from an update event naming an entity, architecture,
 * function, package or package body, it gathers every related declaration in the project's
 * reflection model, wraps each one and returns them with layer and file counts. getInput and
 * getQuickViewInput run the same guard chain and then call getLayersData, which dispatches on the
 * element type, collects definitions through the getFunctions helpers, and records counts before
 * and after filterElements in instance fields that the callers read back. The quick variant also
 * folds each result into a scope tree via toQuickViewWrappers and addToFullTreeHelper.
 * createHistoryItemForElementAtCursor builds the event from an editor cursor, and isSelectable and
 * gotoElement act on the resulting wrappers. Each input call resets and then overwrites the shared
 * counters and the label provider's mode, so overlapping calls on one instance would mix their
 * results.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.layers.ILayersViewContributor;
import ro.evvono.dvt.ui.views.layers.LayersViewInput;
import ro.evvono.dvt.ui.views.layers.LayersViewInputConfigurator;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfLibrary;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfScopeUtil;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.RfTypeBody;
import ro.evvono.vhdldt.model.reflection.util.NullProtectedList;
import ro.evvono.vhdldt.model.reflection.util.RfNameTypeScopeHelper;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * The reflection view knowledge for VHDL language
 */
public class VhdlLayersViewContributor implements ILayersViewContributor {

	/**
	 * Shared label provider. Its quick-view flag is switched by getInput, getQuickViewInput and
	 * filterElements, and its column texts drive matching, tree merging and selection.
	 */
	private VhdlLayersViewLabelProvider fLabelProvider = new VhdlLayersViewLabelProvider();

	/**
	 * Number of wrapped definitions before matcher filtering; set in getLayersData and reset to
	 * zero at the start of each input call.
	 */
	private int fNrTotalLayers;

	/**
	 * Number of distinct parser paths among the unfiltered definitions, as counted by getFilesNo.
	 */
	private int fNrTotalFiles;

	/**
	 * Number of definitions left after filterElements; equals the total when no matcher is given.
	 */
	private int fNrNotFilteredLayers;

	/**
	 * Number of distinct parser paths among the definitions left after filtering.
	 */
	private int fNrNotFilteredFiles;

	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	/**
	 * Only wrappers of the RfTreeElementWrapper type built in this class are claimed by this
	 * contributor.
	 */
	public boolean adaptsTo(Object adapted) {
		return adapted instanceof RfTreeElementWrapper;
	}

	/**
	 * Newlines are replaced by spaces so the comment fits on one line; a wrapper without a named
	 * element gives an empty string.
	 */
	public String getComment(Object wrapper) {
		RfNamedElement namedElement = getNamedElement(wrapper);

		return namedElement == null ? ""
				: DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, namedElement.getComment(), " ");
	}

	/**
	 * Returns null instead of throwing, both for foreign wrappers and for wrapped objects that are
	 * not named elements, so callers need a single null check.
	 */
	private RfNamedElement getNamedElement(Object wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper))
			return null;

		if (!(((RfTreeElementWrapper) wrapper).getRfElement() instanceof RfNamedElement))
			return null;

		return (RfNamedElement) ((RfTreeElementWrapper) wrapper).getRfElement();
	}

	/**
	 * Only definition elements get an open action; a foreign wrapper, a null element, another
	 * element kind or a null action leaves the editor untouched.
	 */
	public void gotoElement(IProject project, Object wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper))
			return;

		Object element = ((RfTreeElementWrapper) wrapper).getRfElement();
		if (element == null)
			return;

		RfNamedElementActionHyperlink actionHyperlink = null;
		if (element instanceof RfDefElement)
			actionHyperlink = RfUtils.createOpenAction((RfDefElement) element, project, null);

		if (actionHyperlink == null)
			return;

		actionHyperlink.open();
	}

	/**
	 * Quick-view variant: it runs the same guards as getInput but asks getLayersData for
	 * quick-view filtering and turns the flat list into a tree. namedElement, showScopeColumn and
	 * bulkDataInfo are never assigned here, so only the elements and the counters carry data.
	 */
	public LayersViewInput getQuickViewInput(LayersViewInputConfigurator inputConfig) {
		// Set first so that any column text computed during filtering uses the quick-view layout.
		fLabelProvider.setUsedByQuickLayersView(true);
		// Counters are reset so that an early return reports zeros rather than the previous call's
		// numbers.
		fNrTotalLayers = 0;
		fNrTotalFiles = 0;
		fNrNotFilteredLayers = 0;
		fNrNotFilteredFiles = 0;
		String bulkDataInfo = "";
		RfNamedElement namedElement = null;

		boolean showScopeColumn = false;

		List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();

		// Each guard below returns an empty input. An exception is logged and falls through to the
		// final return with whatever was built before it.
		try {
			if (!inputConfig.getHistoryItem().getLanguage().equals(LanguageKind.VHDL))
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			if (!(inputConfig.getHistoryItem() instanceof UpdateViewEvent))
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			UpdateViewEvent ev = (UpdateViewEvent) inputConfig.getHistoryItem();

			String projectName = ev.getProjectName();

			// The project must be accessible, carry the VHDL nature and pass the feature check
			// before the reflection model is consulted.
			IProject project = Utils.getBatchProjectFor(projectName);
			if (!project.isAccessible())
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			if (!project.hasNature("ro.evvono.vhdldt.VhdlNature"))
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7668646C"))
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			// The true argument marks the call as coming from the quick view, which makes
			// filterElements ignore the comment column.
			RfElementPair elementPair = getLayersData(rfProject, ev.getElementName(), ev.getVhdlEntityName(), ev.getElementType(),
					(List) ev.getElementScope(), inputConfig.getStringMather(), true, ev.getOffset(), ev.getFileName(),
					inputConfig.getUpdateJob());
			// A null list yields an empty input with no named element.
			if (elementPair.fElements == null)
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, null, elements,
						showScopeColumn, bulkDataInfo);
			// generate full tree
			elements = toQuickViewWrappers(elementPair.fElements, inputConfig);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
				showScopeColumn, bulkDataInfo);

	}

	/*
	 * Generate a full tree before the actual selectable element. Related to Layers Quick View
	 */
	private List<IDVTElementWrapper> toQuickViewWrappers(List<IDVTElementWrapper> elements, LayersViewInputConfigurator inputConfig) {
		// Result holds the merged root nodes, one per distinct outermost scope label.
		List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
		UpdateJob updateJob = inputConfig.getUpdateJob();
		try {

			// For each definition a chain is built from its outermost enclosing scope below the
			// project down to its declaration. Example: a declaration d inside scope S1, which
			// lies inside S2, gives S2 > S1 > d.
			for (IDVTElementWrapper wrapper : elements) {
				// check if was canceled
				if (ViewsUtils.isCanceled(updateJob))
					return result;

				Object tmpElment = wrapper.getRfElement();
				// Wrappers that do not hold a definition element contribute nothing.
				if (!(tmpElment instanceof RfDefElement))
					continue;

				// get exact element
				RfDefElement rfDefElem = (RfDefElement) tmpElment;
				RfNamedElement namedElement = rfDefElem.getNamedElement();

				// create the wrapper for the specified element
				RfTreeElementWrapper lastWrapper = new RfTreeElementWrapper(namedElement.getDeclaration());

				// navigate through enclosing scopes
				RfNamedElement encScope = namedElement.getEnclosingScope();
				// Stops at the project, which never becomes a tree node, or when the enclosing
				// chain ends.
				while (encScope != null && !(encScope instanceof RfProject)) {
					// special case when the element is function
					// skip functions holder to be present the actual function declaration
					if (encScope instanceof RfFunctionsHolder)
						encScope = encScope.getEnclosingScope();

					RfTreeElementWrapper tmpWrapper = new RfTreeElementWrapper(encScope);
					// Scope nodes hide line numbers; only the leaf shows them.
					tmpWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS, "false");
					tmpWrapper.addChild(lastWrapper);
					lastWrapper = tmpWrapper;
					encScope = encScope.getEnclosingScope();
				}

				// Merged rather than appended, so chains sharing outer scopes share nodes.
				addToFullTreeHelper(result, lastWrapper, updateJob);
			}

			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/*
	 * Depending on the current wrapper may modify the list Related to Layers Quick View
	 */
	private void addToFullTreeHelper(List<IDVTElementWrapper> allWrappers, IDVTElementWrapper currentWrapper, UpdateJob updateJob) {
		// Matching is by label text, case-insensitive, at the current tree level only.
		boolean found = false;
		IDVTElementWrapper foundWrapper = null;
		// Example: the list holds S2 with child S1a. Adding S2 > S1b puts S1b under the existing
		// S2, while adding S2 > S1a > d recurses into S1a. A cancel returns at once and leaves the
		// list partly merged.
		for (IDVTElementWrapper tmpWrapper : allWrappers) {
			// check if canceled
			if (ViewsUtils.isCanceled(updateJob))
				return;

			// check if already exists the current wrapper
			if (fLabelProvider.getText(tmpWrapper).equalsIgnoreCase(fLabelProvider.getText(currentWrapper))) {
				found = true;
				foundWrapper = tmpWrapper;
				break;
			}
		}

		// add the current wrapper to the list allWrappers
		if (!found) {
			// An unmatched wrapper is appended with its whole subtree.
			allWrappers.add(currentWrapper);
			return;
		}

		// foundWrapper is set exactly when found is true.
		if (foundWrapper != null) { // found an element similar to the current wrapper inside the
									// given list

			// get children of current and found wrapper
			List<IDVTElementWrapper> currentChildren = currentWrapper.getChildren();
			// A matching wrapper without children adds nothing, so duplicate leaves are dropped.
			if (currentChildren == null || currentChildren.isEmpty())
				return;

			List<IDVTElementWrapper> foundChildren = foundWrapper.getChildren();
			if (foundChildren == null || foundChildren.isEmpty()) {
				// The existing node is a leaf, so the whole incoming subtree hangs under it
				// without further merging.
				foundWrapper.addChildren(currentChildren);
				return;
			}

			// the two wrappers have children => continue iteration through layers
			// => identify all similar elements of parent and found wrapper and add them in to the
			// parent
			for (IDVTElementWrapper currentChild : currentChildren) {
				// try to add the current child wrapper to the list of found wrapper children
				addToFullTreeHelper(foundChildren, currentChild, updateJob);
			}
		}
	}

	/**
	 * Full-view variant: the same guards and lookup as the quick view, but it passes false for
	 * quick view and also reports the focused named element, its signature text and whether the
	 * scope column is shown.
	 */
	public LayersViewInput getInput(LayersViewInputConfigurator inputConfig) {
		// Cleared before filtering so that filterElements and later label requests use the
		// full-view column layout.
		fLabelProvider.setUsedByQuickLayersView(false);
		fNrTotalLayers = 0;
		fNrTotalFiles = 0;
		fNrNotFilteredFiles = 0;
		fNrNotFilteredLayers = 0;
		String bulkDataInfo = "";
		RfNamedElement namedElement = null;
		boolean showScopeColumn = false;
		List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();

		try {
			if (!inputConfig.getHistoryItem().getLanguage().equals(LanguageKind.VHDL))
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			if (!(inputConfig.getHistoryItem() instanceof UpdateViewEvent))
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			UpdateViewEvent ev = (UpdateViewEvent) inputConfig.getHistoryItem();

			String projectName = ev.getProjectName();
			IProject project = Utils.getBatchProjectFor(projectName);
			if (!project.isAccessible())
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			if (!project.hasNature("ro.evvono.vhdldt.VhdlNature"))
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F7668646C"))
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
						showScopeColumn, bulkDataInfo);

			RfElementPair elementPair = getLayersData(rfProject, ev.getElementName(), ev.getVhdlEntityName(), ev.getElementType(),
					(List) ev.getElementScope(), inputConfig.getStringMather(), false, ev.getOffset(), ev.getFileName(),
					inputConfig.getUpdateJob());
			List<IDVTElementWrapper> wrappers = elementPair.fElements;
			// May stay null, for example for package lookups or when no function declaration lies
			// at the event's file and line.
			namedElement = elementPair.fNamedElement;

			if (wrappers == null)
				return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, null, elements,
						showScopeColumn, bulkDataInfo);

			// These are the same two element types that getLayersData routes to function lookup,
			// and filterElements reads the scope column only for them.
			if (ev.getElementType() == 8 || ev.getElementType() == 16)
				showScopeColumn = true;

			elements.addAll(wrappers);
			// A function shows its signature with return type, any other element its plain
			// signature, and no element an empty string.
			if (namedElement == null)
				bulkDataInfo = "";
			else if (namedElement instanceof RfFunction)
				bulkDataInfo = ((RfFunction) namedElement).getFunctionSignatureWithReturnType(false);
			else
				bulkDataInfo = namedElement.getSignature();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return new LayersViewInput(fNrTotalLayers, fNrTotalFiles, fNrNotFilteredLayers, fNrNotFilteredFiles, namedElement, elements,
				showScopeColumn, bulkDataInfo);
	}

	/**
	 * Counts distinct parser paths of the definition files. Example: definitions in files a, a and
	 * b give 2. Every wrapper must hold an RfDefElement; getLayersData builds only such wrappers.
	 */
	private int getFilesNo(List<IDVTElementWrapper> wrappedElements) {
		HashSet<ParserPath> set = new HashSet<ParserPath>();
		for (int i = 0; i < wrappedElements.size(); i++) {
			RfDefElement element = (RfDefElement) wrappedElements.get(i).getRfElement();
			set.add(element.getDefFile().getParserPath());
		}
		return set.size();
	}

	/**
	 * Carries the focused named element, which may be null, together with the wrapped definitions
	 * back from getLayersData.
	 */
	static class RfElementPair {

		RfNamedElement fNamedElement;

		List<IDVTElementWrapper> fElements;

		public RfElementPair(RfNamedElement namedElement, List<IDVTElementWrapper> elementDefs) {
			fNamedElement = namedElement;
			fElements = elementDefs;
		}

	}

	/**
	 * Resolves elementScope to a scope element of the project, collects definitions according to
	 * elementType, wraps them, then records counts before and after filtering. Every early return
	 * yields a non-null list, empty unless the return comes after the wrapping step.
	 */
	private RfElementPair getLayersData(RfProject project, String elementName, String entityName, int elementType,
			List<RfNameTypeScopeHelper> elementScope, StringMatcher matcher, boolean triggeredFromQuickView, int lineOffset, String fileName,
			UpdateJob updateJob) {

		RfNamedElement namedElement = null;
		NullProtectedList<RfDefElement> elementDefs = new NullProtectedList<RfDefElement>();
		List<IDVTElementWrapper> wrappers = new ArrayList<IDVTElementWrapper>();

		try {
			if (project == null)
				return new RfElementPair(namedElement, wrappers);

			// The resolved scope must exist and be an IRfScope, or nothing is collected.
			IRfScopeElement scope = RfScopeUtil.getScopeElementOfDef(project, elementScope);
			if (scope == null)
				return new RfElementPair(namedElement, wrappers);
			if (!(scope instanceof IRfScope))
				return new RfElementPair(namedElement, wrappers);

			Collection<RfLibrary> allLibraries = project.getLibraries();
			if (allLibraries == null)
				return new RfElementPair(namedElement, wrappers);

			// entity (2) or architecture (256)
			if (elementType == 2 || elementType == 256) {
				RfEntity entity = null;
				// The element type must agree with the scope's class; a mismatch leaves entity
				// null and returns an empty list.
				if (elementType == 256 && scope instanceof RfArchitecture) {
					namedElement = (RfArchitecture) scope;
					// An architecture is focused, but its layers come from its entity, so the
					// entity and each of its architectures produce the same set.
					entity = ((RfArchitecture) scope).getEntity();
				} else if (elementType == 2 && scope instanceof RfEntity) {
					namedElement = (RfEntity) scope;
					entity = (RfEntity) scope;
				}

				if (entity == null)
					return new RfElementPair(namedElement, wrappers);

				// Entity declarations come first, followed by those of every local architecture.
				elementDefs.addAll(entity.getDeclarations());

				List<RfArchitecture> architectures = entity.getLocalMembers(RfArchitecture.class);
				if (architectures != null)
					for (RfArchitecture rfArchitecture : architectures)
						elementDefs.addAll(rfArchitecture.getDeclarations());

			} else if (elementType == 8 || elementType == 16) {
				List<RfFunction> allFunc = new ArrayList<RfFunction>();

				// A function scope is swapped for its container, so every same-named function in
				// that container and its related scopes is collected.
				if (scope instanceof RfFunction)
					scope = ((RfFunction) scope).getEnclosingScope();

				// A package and a package body both resolve to the package and its bodies, and an
				// entity and an architecture both resolve to the entity and its architectures.
				if (scope instanceof RfPackage) {
					allFunc = getFunctionsFromPackageAndPackageBody((RfPackage) scope, elementName, updateJob);
				} else if (scope instanceof RfPackageBody) {
					allFunc = getFunctionsFromPackageAndPackageBody((RfPackageBody) scope, elementName, updateJob);
				} else if (scope instanceof RfEntity) {
					allFunc = getFunctionsFromEntityAndArchs((RfEntity) scope, elementName, updateJob);
				} else if (scope instanceof RfArchitecture) {
					allFunc = getFunctionsFromEntityAndArchs((RfArchitecture) scope, elementName, updateJob);
				} else if (scope instanceof RfType) {
					// For a type, its own functions come first, then those of the same-named type
					// body in its package, then those of the type body in the counterpart body,
					// which is found by the package's name in the package's enclosing scope.
					// Example: type T in package P collects from T, type body T in P and type body
					// T in package body P.
					allFunc = getFunctions((RfNamedElement) scope, elementName);

					RfNamedElement enclosing = ((RfType) scope).getEnclosingScope();

					if (enclosing instanceof RfPackage) {
						RfTypeBody typeBody = enclosing.getLocalMember(RfTypeBody.class, scope.getName());

						if (typeBody != null)
							allFunc.addAll(getFunctions(typeBody, elementName));

						String packageName = enclosing.getName();
						enclosing = enclosing.getEnclosingScope().getLocalMember(RfPackageBody.class, packageName);

						if (enclosing instanceof RfPackageBody) {
							typeBody = enclosing.getLocalMember(RfTypeBody.class, scope.getName());
							if (typeBody != null)
								allFunc.addAll(getFunctions(typeBody, elementName));
						}

					} else if (enclosing instanceof RfPackageBody) {
						// Mirror case for a type declared in a package body: its own type body
						// first, then the type body in the same-named package.
						RfTypeBody typeBody = enclosing.getLocalMember(RfTypeBody.class, scope.getName());
						if (typeBody != null)
							allFunc.addAll(getFunctions(typeBody, elementName));

						String packageName = enclosing.getName();
						enclosing = enclosing.getEnclosingScope().getLocalMember(RfPackage.class, packageName);

						if (enclosing instanceof RfPackage) {
							typeBody = enclosing.getLocalMember(RfTypeBody.class, scope.getName());

							if (typeBody != null)
								allFunc.addAll(getFunctions(typeBody, elementName));
						}
					}

				} else if (scope instanceof RfTypeBody) {
					// For a type body, the same-named type is looked up in its package and in the
					// counterpart package or body, and the body's own functions are added last.
					RfNamedElement enclosing = ((RfTypeBody) scope).getEnclosingScope();

					if (enclosing instanceof RfPackage) {
						RfType type = enclosing.getLocalMember(RfType.class, scope.getName());

						if (type != null)
							allFunc.addAll(getFunctions(type, elementName));

						String packageName = enclosing.getName();
						enclosing = enclosing.getEnclosingScope().getLocalMember(RfPackageBody.class, packageName);

						if (enclosing instanceof RfPackageBody) {
							type = enclosing.getLocalMember(RfType.class, scope.getName());

							if (type != null)
								allFunc.addAll(getFunctions(type, elementName));
						}

					} else if (enclosing instanceof RfPackageBody) {
						RfType type = enclosing.getLocalMember(RfType.class, scope.getName());

						if (type != null)
							allFunc.addAll(getFunctions(type, elementName));

						String packageName = enclosing.getName();
						enclosing = enclosing.getEnclosingScope().getLocalMember(RfPackage.class, packageName);

						if (enclosing instanceof RfPackage) {
							type = enclosing.getLocalMember(RfType.class, scope.getName());

							if (type != null)
								allFunc.addAll(getFunctions(type, elementName));
						}
					}

					allFunc.addAll(getFunctions((RfNamedElement) scope, elementName));

				} else if (scope instanceof RfNamedElement)
					allFunc = getFunctions((RfNamedElement) scope, elementName);

				// A declaration in fileName whose start line equals lineOffset becomes the focused
				// element; when several match, the last one wins. Every declaration of every
				// collected function is added.
				for (RfFunction rfFunction : allFunc) {

					// The cancel check precedes wrapping, so a cancel returns an empty list and
					// leaves the counters at zero.
					if (ViewsUtils.isCanceled(updateJob))
						return new RfElementPair(namedElement, wrappers);

					RfDefElement declaration = rfFunction.getDeclaration();
					if (declaration != null && declaration.getDefFile().getName().equals(fileName) && declaration.getStartLine() == lineOffset)
						namedElement = rfFunction;

					elementDefs.addAll(rfFunction.getDeclarations());
				}

			} else if (elementType == 512 || elementType == 1024) {

				// The package types collect the package declaration and its bodies, or from a body
				// its packages and then the body. namedElement stays null here, so no signature is
				// shown.
				if (scope instanceof RfPackage) {
					RfDefElement packageDef = ((RfPackage) scope).getDeclaration();
					elementDefs.add(packageDef);
					List<RfPackageBody> packageBodies = ((RfPackage) scope).getPackageBodiesWithPrefix(scope.getName(), 9);
					if (packageBodies != null)
						for (RfPackageBody packageBody : packageBodies)
							elementDefs.add(packageBody.getDeclaration());

				} else if (scope instanceof RfPackageBody) {

					List<RfPackage> packages = ((RfPackageBody) scope).getPackagesWithPrefix(scope.getName(), 9);
					if (packages != null)
						for (RfPackage rfPackage : packages)
							elementDefs.add(rfPackage.getDeclaration());

					RfDefElement packageDef = ((RfPackageBody) scope).getDeclaration();
					elementDefs.add(packageDef);

				}
			}

			for (RfDefElement rfDefElement : elementDefs)
				wrappers.add(new RfTreeElementWrapper(rfDefElement));

			// Example: 5 definitions across 3 files, of which the matcher keeps 2 in one file,
			// give totals 5 and 3 and filtered counts 2 and 1.
			fNrTotalLayers = wrappers.size();
			fNrTotalFiles = getFilesNo(wrappers);
			if (matcher != null)
				wrappers = filterElements(wrappers, matcher, triggeredFromQuickView, elementType);
			fNrNotFilteredLayers = wrappers.size();
			fNrNotFilteredFiles = getFilesNo(wrappers);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return new RfElementPair(namedElement, wrappers);
	}

	/**
	 * Collects functions named funcName, compared case-insensitively, from each functions holder
	 * directly inside namedElement, skipping predefined ones. Example: "foo" matches "FOO". It
	 * returns an empty list, never null.
	 */
	private List<RfFunction> getFunctions(RfNamedElement namedElement, String funcName) {
		List<RfFunction> functions = new ArrayList<RfFunction>();

		Collection<RfFunctionsHolder> fh = namedElement.getLocalMembers(RfFunctionsHolder.class);
		if (fh == null)
			return functions;

		for (RfFunctionsHolder rfFunctionsHolder : fh) {
			Collection<RfFunction> localFunctions = rfFunctionsHolder.getLocalMembers(RfFunction.class);
			if (localFunctions == null)
				continue;

			for (RfFunction rfFunction : localFunctions) {
				if (!rfFunction.isPredefined()) { // skip predefined functions
					if (rfFunction.getName().equalsIgnoreCase(funcName))
						functions.add(rfFunction);
				}
			}
		}

		return functions;
	}

	/**
	 * Entity functions come first, then those of each architecture returned by the prefix lookup;
	 * a cancel returns what was gathered so far.
	 */
	private List<RfFunction> getFunctionsFromEntityAndArchs(RfEntity entity, String functionName, UpdateJob updateJob) {
		List<RfFunction> result = new ArrayList<RfFunction>();

		// get functions from entity declarations
		List<RfFunction> tmp = getFunctions(entity, functionName);
		if (tmp != null)
			result.addAll(tmp);

		// get functions from architecture declarations
		List<RfArchitecture> archs = entity.getArchitecturesWithPrefix("", 2);

		for (RfArchitecture architecture : archs) {

			if (ViewsUtils.isCanceled(updateJob))
				return result;

			tmp = getFunctions(architecture, functionName);
			if (tmp != null)
				result.addAll(tmp);
		}

		return result;
	}

	/**
	 * Delegates to the entity, so an architecture yields the same list as its entity.
	 */
	private List<RfFunction> getFunctionsFromEntityAndArchs(RfArchitecture architecture, String functionName, UpdateJob updateJob) {

		return getFunctionsFromEntityAndArchs(architecture.getEntity(), functionName, updateJob);
	}

	/**
	 * A predefined package yields nothing. Otherwise the package's functions come first, then
	 * those of each body found by the package's name; a cancel returns the partial list.
	 */
	private List<RfFunction> getFunctionsFromPackageAndPackageBody(RfPackage pkg, String functionName, UpdateJob updateJob) {
		List<RfFunction> result = new ArrayList<RfFunction>();
		if (pkg.isPredefined())
			return result;

		// get functions from package declaration
		List<RfFunction> tmp = getFunctions(pkg, functionName);
		if (tmp != null)
			result.addAll(tmp);

		// get functions from package body declaration(s)
		List<RfPackageBody> pbodies = pkg.getPackageBodiesWithPrefix(pkg.getName(), 9);

		for (RfPackageBody body : pbodies) {

			if (ViewsUtils.isCanceled(updateJob))
				return result;

			tmp = getFunctions(body, functionName);
			if (tmp != null)
				result.addAll(tmp);
		}

		return result;
	}

	/**
	 * Delegates to the body's package, so a body yields the same list as its package.
	 */
	private List<RfFunction> getFunctionsFromPackageAndPackageBody(RfPackageBody packageBody, String functionName, UpdateJob updateJob) {

		return getFunctionsFromPackageAndPackageBody(packageBody.getPackage(), functionName, updateJob);
	}

	/**
	 * Keeps a wrapper when the matcher hits any of its name, scope, comment, file or line column.
	 * Scope is read only for the function types and comment only in the full view; the others are
	 * checked as empty strings.
	 */
	private List<IDVTElementWrapper> filterElements(List<IDVTElementWrapper> elements, StringMatcher matcher, boolean triggeredFromQuickView,
			int elementType) {
		if (matcher == null)
			return elements;

		List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();
		String scope;

		for (IDVTElementWrapper wrapper : elements) {

			// Set on each pass so the column texts follow the requested mode; the provider stays
			// in that mode afterwards.
			fLabelProvider.setUsedByQuickLayersView(triggeredFromQuickView);
			String name = fLabelProvider.getColumnText(wrapper, 0);
			scope = elementType == 8 || elementType == 16 ? //
					fLabelProvider.getColumnText(wrapper, 1) : "";
			String comment = triggeredFromQuickView ? "" : fLabelProvider.getColumnText(wrapper, 2);
			String fileName = fLabelProvider.getColumnText(wrapper, 3);
			String linenr = fLabelProvider.getColumnText(wrapper, 4);

			if (ViewsUtils.matches(matcher, name) || ViewsUtils.matches(matcher, scope)
					|| ViewsUtils.matches(matcher, comment) || ViewsUtils.matches(matcher, fileName)
					|| ViewsUtils.matches(matcher, linenr))
				result.add(wrapper);
		}
		return result;
	}

	/**
	 * Decides whether a wrapper is selected. Against an update event or another wrapper it
	 * compares file-name and line-number text, trying two column pairs in turn. Otherwise a
	 * definition is selectable when there is no matcher or its label matches. File definitions are
	 * never selectable.
	 */
	public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
		if (!(element instanceof RfTreeElementWrapper))
			return false;

		Object rfElement = ((IDVTElementWrapper) element).getRfElement();
		if (rfElement == null)
			return false;

		if (rfElement instanceof RfFileDef)
			return false;

		if (referenceData instanceof UpdateViewEvent) {
			UpdateViewEvent updateEvent = ((UpdateViewEvent) referenceData);
			// Without a file name in the event, no column comparison can succeed.
			if (updateEvent.getFileName() == null)
				return false;

			// The line number is compared as text. Example: an event offset of 42 must equal the
			// column text "42".
			if (//
			fLabelProvider.getColumnText(element, 4).equals(updateEvent.getFileName()) && //
					fLabelProvider.getColumnText(element, 5)
							.equals((new StringBuilder(String.valueOf(updateEvent.getOffset())).toString())))
				return true;

			else if (//
			fLabelProvider.getColumnText(element, 3).equals(updateEvent.getFileName()) && //
					fLabelProvider.getColumnText(element, 4)
							.equals((new StringBuilder(String.valueOf(updateEvent.getOffset())).toString())))
				return true;

			return false;

		} else if (referenceData instanceof RfTreeElementWrapper) {
			if (fLabelProvider.getColumnText(element, 4).equals(fLabelProvider.getColumnText(referenceData, 4))
					&& fLabelProvider.getColumnText(element, 5).equals(fLabelProvider.getColumnText(referenceData, 5)))
				return true;

			if (fLabelProvider.getColumnText(element, 3).equals(fLabelProvider.getColumnText(referenceData, 3))
					&& fLabelProvider.getColumnText(element, 4).equals(fLabelProvider.getColumnText(referenceData, 4)))
				return true;

			return false;
		} else if (rfElement instanceof RfDefElement) {
			if (matcher == null)
				return true;

			// simulate the matching filter, if the matching is OK then return true
			if (ViewsUtils.matches(matcher, fLabelProvider.getText(element)))
				return true;

			return false;
		}

		return false;
	}

	/**
	 * VHDL adds no extra layers, so the list passed in is left unchanged.
	 */
	public void collectEMethodLayers(List<IDVTElementWrapper> allLayers) {
		// no custom layers are added for VHDL
	}

	/**
	 * Walks editor, input, file, project, reflection project, document and finally the element at
	 * the cursor, returning null at the first missing link or on any exception.
	 */
	public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int cursor) {

		try {
			if (!(editor instanceof VhdlEditor))
				return null;

			VhdlEditor vhdlEditor = (VhdlEditor) editor;

			IEditorInput editorInput = vhdlEditor.getEditorInput();
			if (editorInput == null)
				return null;

			IFile file = (IFile) editorInput.getAdapter(IFile.class);
			if (file == null)
				return null;

			IProject project = file.getProject();
			if (project == null)
				return null;

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return null;

			IDocumentProvider documentProvider = vhdlEditor.getDocumentProvider();
			if (documentProvider == null)
				return null;

			IDocument document = documentProvider.getDocument(editorInput);
			if (document == null)
				return null;

			RfWNamedElementAndScope elementAndScope = RfUtils.getRfElement(vhdlEditor, document, cursor);
			if (elementAndScope == null)
				return null;

			RfNamedElement namedElement = elementAndScope.getNamedElement();
			if (namedElement == null)
				return null;

			// check for legitimate element types
			if (namedElement instanceof RfFunctionsHolder)
				namedElement = ((RfFunctionsHolder) namedElement).getLastDefinedFunction();

			// Only entities, architectures, functions, packages and package bodies produce an
			// event; these are the kinds getLayersData knows how to expand.
			if (!(namedElement instanceof RfEntity) && !(namedElement instanceof RfArchitecture) && !(namedElement instanceof RfFunction)
					&& !(namedElement instanceof RfPackage) && !(namedElement instanceof RfPackageBody))
				return null;

			UpdateViewEvent updateEvent = VhdlQuickViewersUtil.createViewUpdateEvent(namedElement, project, elementAndScope.getScope(), 1);

			// set the 1-based line number of the cursor
			updateEvent.setOffset(document.getLineOfOffset(cursor) + 1);

			// set the file name
			updateEvent.setFileName(file.getName());

			return updateEvent;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * The same provider serves every wrapper, whatever its kind.
	 */
	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {

		return fLabelProvider;
	}

}
