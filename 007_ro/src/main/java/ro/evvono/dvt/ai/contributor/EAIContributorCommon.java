/*
 * Serves the E language to the AI contributor interface by reading the reflection model. It builds
 * outline trees of wrappers and expands a named element's definition layers into code snippets. It
 * finds references and field constraints through search queries, lists the containers and compiled
 * files of a project, and gathers the types a struct layer depends on, each with its nearest
 * distance to the cursor. Project-based methods resolve the E RfProject through RfMixedLangManager
 * and return null when that or a later lookup yields nothing. The two static container-type sets
 * are handed to callers as they are.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.search.constraints.ConstraintsSearchQuery;
import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfArgLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.RfVarLayer;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.base.ui.editor.actions.ReferencesInWorkspaceActionCommon;
import ro.evvono.edt.base.ui.editor.lazy.outline.EOutlineUtil;
import ro.evvono.edt.base.ui.search.ReferenceSearchQuery;
import ro.evvono.edt.base.ui.search.text.FileSearchResult;
import ro.evvono.edt.core.EPluginConfig;

public abstract class EAIContributorCommon implements IAILangContributor {

	/**
	 * Container classes for the CONTAINER selection and for getAllContainers; unlike the next set
	 * it includes RfMethodLayer.
	 */
	private static final Set<Class<?>> E_CONTAINER_TYPES = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {
			RfStructLayer.class, RfModule.class, RfMethodLayer.class, RfStruct.class }));
	/**
	 * Same classes without RfMethodLayer, returned by getAllContainersExceptMethods.
	 */
	private static final Set<Class<?>> E_CONTAINER_TYPES_WITHOUT_METHODS = new HashSet<Class<?>>(
			Arrays.asList(new Class<?>[] { RfStructLayer.class, RfModule.class, RfStruct.class }));

	@Override
	public IDVTElementWrapper getOutlineWrapper(IRfDefContainer rootDef) {
		// The root wraps the container itself, and addElements then fills it with its
		// outline-visible descendants.
		RfTreeElementWrapper root = new RfTreeElementWrapper(rootDef, true);
		Collection<RfDefElement> children = rootDef.getChildren();
		addElements(root, children);
		return root;
	}

	/**
	 * Adds a wrapper only for children that EOutlineUtil accepts as outline elements, and recurses
	 * only into those it also accepts as possible parents. A child that is not accepted is dropped
	 * along with its whole subtree.
	 */
	private void addElements(IDVTElementWrapper root, Collection<RfDefElement> childrenDef) {
		if (childrenDef == null) { // module were not compiled or it has errors
			return;
		}
		for (RfDefElement elementDef : childrenDef) {
			// The test compares by identity: a child that shares its parent's very collection
			// would make the recursion walk the same children again without end, so it is skipped.
			if (elementDef.getChildren() == childrenDef) { // this is the unnamed layer from methods
				continue;
			}
			if (EOutlineUtil.INSTANCE.isOutlineElement(elementDef)) {
				RfTreeElementWrapper wrapper = new RfTreeElementWrapper(elementDef, true);
				root.addChild(wrapper);
				if (EOutlineUtil.INSTANCE.isPossibleOutlineParent(elementDef)) {
					addElements(wrapper, elementDef.getChildren());
				}
			}
		}
	}

	@Override
	public LanguageKind getLanguage() {
		return LanguageKind.E;
	}

	@Override
	public boolean isSymbolFiltered(IDVTElementWrapper elementWrapper) {
		// Package elements count as filtered symbols; the false flag is passed as it stands.
		return RfStruct.isPackageElement(elementWrapper.getRfElement(), false);
	}

	@Override
	public List<CodeSnippet> expandNamedElement(IRfNamedElement element) {
		// Callers must pass an RfNamedElement, since the cast fails on any other type.
		RfNamedElement namedElement = (RfNamedElement) element;
		List<CodeSnippet> results = new ArrayList<>();
		// Deduplicates layers by DefinitionLocation equality, so two layers both spanning offsets
		// 10 to 50 in the same ParserPath produce one snippet, taken from the first layer.
		Set<DefinitionLocation> expandedDefinitionLocations = new HashSet<>();
		IRfSingleLangProject rfProject = element.getRfProject();
		// Without a project the protection check cannot run, so an empty list is returned, not
		// null.
		if(rfProject == null) {
			return results;
		}
		for (RfDefElement layer : namedElement.getLayers()) {
			int startOffset = layer.getStartOffset();
			int endOffset = layer.getEndOffset();
			ParserPath parserPath = layer.getParserPath();
			if (parserPath == null || parserPath.path == null) { // if is a predefined element has no definition
				continue;
			}
			// Asks about a one-element list of paths and reads index 0, which is the answer for
			// this layer's file.
			if (AIProtectManager.INSTANCE
					.areFilesProtected(Collections.singletonList(parserPath.path), rfProject.getProject()).get(0)) {
				continue; // this file should not be expanded because it's found on the protected paths list
			}
			DefinitionLocation defLocation = new DefinitionLocation(startOffset, endOffset, parserPath);
			// add returns false when an equal location was already seen.
			if (!expandedDefinitionLocations.add(defLocation)) {
				continue; // it was already expanded
			}
			// The null and true arguments are passed as they stand; a null result means no snippet
			// for this layer, which is then skipped.
			CodeSnippet layerExpansion = AIExpansionUtils.INSTANCE.expandDefElement(layer, null, true);
			if (layerExpansion == null) {
				continue;
			}
			results.add(layerExpansion);
		}
		return results;
	}

	@Override
	public Set<Class<?>> getAcceptedContainers(SnippetSelectionType selectionType) {
		// Null for a null selection type and for any type not listed below. CONTAINER hands back
		// the shared static set, and each other case builds a new set per call.
		if (selectionType == null) {
			return null;
		}

		switch (selectionType) {
		case CONTAINER:
			return E_CONTAINER_TYPES;
		case ELEMENT:
			return new HashSet<>(Arrays.asList(new Class<?>[] { RfDefElement.class }));
		case ACTION_BLOCK:
			return new HashSet<>(Arrays.asList(new Class<?>[] { RfActionBlockLayer.class }));
		case METHOD:
			return new HashSet<>(Arrays.asList(new Class<?>[] { RfMethodLayer.class }));
		// All four kinds map to the same struct-layer and struct classes.
		case CLASS:
		case INTERFACE:
		case UNIT:
		case STRUCT:
			return new HashSet<>(Arrays.asList(new Class<?>[] { RfStructLayer.class, RfStruct.class }));
		default:
			return null;
		}
	}

	@Override
	public Set<Class<?>> getAllContainersExceptMethods() {
		return E_CONTAINER_TYPES_WITHOUT_METHODS;
	}

	@Override
	public Set<Class<?>> getAllContainers() {
		return E_CONTAINER_TYPES;
	}

	@Override
	public List<GetFieldConstraintsAITool.ConstraintLocation> computeConstraints(IRfNamedElement iNamedElement) {
		// Only fields have constraints; any other element gives null rather than an empty list.
		RfNamedElement namedElement = findNamedElement(iNamedElement);
		if (namedElement == null) {
			return null;
		}
		ConstraintsSearchQuery query = new ConstraintsSearchQuery(namedElement);
		return query.run();
	}
	
	/**
	 * A def element is first replaced by its named element, and the result is kept only if it is
	 * an RfField. For example, a method layer resolves to a non-field named element and yields
	 * null.
	 */
	private RfNamedElement findNamedElement(IRfNamedElement namedElement) {
		if (namedElement == null) {
			return null;
		}
		if (namedElement instanceof RfDefElement) {
			namedElement = ((RfDefElement) namedElement).getNamedElement();
		}

		if (!(namedElement instanceof RfField)) {
			return null;
		}
		return (RfNamedElement) namedElement;
	}

	/**
	 * Adds every match to the caller's usages set and returns nothing. A null project or a
	 * non-RfNamedElement leaves the set unchanged. Exceptions are logged rather than thrown, so
	 * ranges added before a failure stay in the set.
	 */
	@Override
	public void computeReferences(Set<EditorRange> usages, IRfNamedElement namedElement, IProject project) {
		if (project == null) {
			return;
		}
		if (!(namedElement instanceof RfNamedElement)) {
			return;
		}
		try {
			RfNamedElement rfNamedElement = (RfNamedElement) namedElement;
			String[] fileExtensions = BaseReferencesInWorkspaceAction.getFileExtensions(project);
			String kindName = rfNamedElement.getKindName();
			if (kindName == null) {
				return;
			}
			// Capitalizes the first letter of the kind name to form the search type, e.g. "field"
			// becomes "Field".
			String searchType = new StringBuilder(String.valueOf(kindName.substring(0, 1).toUpperCase()))
					.append(kindName.substring(1)).toString();
			EPluginConfig pluginConfig = EPluginConfig.getInstance();
			String fullNameLabel = rfNamedElement.getFullNameLabel();
			// Searches the whole project, limited to the project's file extensions.
			FileTextSearchScope searchScope = FileTextSearchScope.newSearchScope(new IResource[] { project },
					fileExtensions, false);
			int searchTypeConstant = ReferencesInWorkspaceActionCommon.getSearchTypeConstant(rfNamedElement);
			ReferenceSearchQuery searchQuery = new ReferenceSearchQuery(pluginConfig, project, searchType,
					rfNamedElement, fullNameLabel, false, true, true, searchScope, 1, false, searchTypeConstant);
			// The query runs synchronously with a no-op monitor, so the result is complete when
			// read next.
			searchQuery.run(new NullProgressMonitor());

			ISearchResult searchResult = searchQuery.getSearchResult();
			// Only file-based results carry per-file matches, so any other result kind adds
			// nothing.
			if (!(searchResult instanceof FileSearchResult)) {
				return;
			}
			FileSearchResult fileSearchResult = (FileSearchResult) searchResult;
			for (Object element : fileSearchResult.getElements()) {
				if (element instanceof IFile) {
					IFile file = (IFile) element;
					Match[] matches;
					for (Match match : matches = fileSearchResult.getMatches(file)) {
						// Each range ends at offset plus length, e.g. a match at offset 120 with
						// length 7 gives 120 to 127.
						usages.add(new EditorRange(file, match.getOffset(), match.getOffset() + match.getLength()));
					}

				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}

	@Override
	public List<IRfDefElement> getContainersInFile(String fullPath, IProject iProject, boolean allowExternFunctions) {
		if (iProject == null) {
			return null;
		}
		IRfSingleLangProject iRfProject = RfMixedLangManager.getInstance().getRfSingleLangProject(iProject,
				LanguageKind.E.NATURE_ID, false);
		if (!(iRfProject instanceof RfProject)) {
			return null;
		}
		RfModule module = ((RfProject) iRfProject).getModule(new ParserPath(fullPath));
		if (module == null) {
			return null;
		}
		return new ArrayList<IRfDefElement>(module.getChildren());
	}

	/**
	 * Only struct layers are handled; anything else gives null. Member types, method argument
	 * types, method local variable types and types of variables declared directly in action blocks
	 * are recorded, each at its declaration, with the smallest distance to the cursor.
	 * Cancellation is polled before each member, argument, method child and result entry.
	 */
	@Override
	public List<DependencySource> getContainerDependencySources(IRfDefElement container,
			EditorPosition cursorPosition, BooleanSupplier isCanceled) {
		if (!(container instanceof RfStructLayer)) {
			return null;
		}
		Map<IRfDefElement, Integer> dependencyToDistance = new HashMap<>();
		RfStructLayer structLayer = (RfStructLayer) container;
		for (RfDefElement memberLayer : structLayer.getChildren()) {
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
			RfNamedElement member = memberLayer.getNamedElement();
			if (member == null) {
				continue;
			}
			// Struct members contribute their own associated type.
			if (member instanceof RfStructMember) {
				addRfTypeAsDependency(((RfStructMember) member).getAssociatedType(), dependencyToDistance,
						AIUtils.getInstance().getNamedElementDistanceToCursor(member, cursorPosition));
			}
			// Methods contribute argument types first, then the types of their local variables.
			if (memberLayer instanceof RfMethodLayer) {
				RfMethodLayer methodLayer = (RfMethodLayer) memberLayer;
				List<RfArgLayer> arguments = methodLayer.getArgs();
				for (RfArgLayer argLayer : arguments) {
					AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
					RfArg argument = argLayer.getArgument();
					if (argument == null) {
						continue;
					}
					addRfTypeAsDependency(argument.getAssociatedType(), dependencyToDistance,
							AIUtils.getInstance().getNamedElementDistanceToCursor(argument, cursorPosition));
				}
				List<RfDefElement> methodChildren = methodLayer.getChildren();
				for (RfDefElement methodChild : methodChildren) {
					AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
					if(methodChild instanceof RfVarLayer) {
						RfVar localVar = ((RfVarLayer) methodChild).getVariable();
						addRfTypeAsDependency(localVar.getAssociatedType(), dependencyToDistance,
								AIUtils.getInstance().getNamedElementDistanceToCursor(localVar, cursorPosition));
					}
					if(methodChild instanceof RfActionBlockLayer) {
						// Only direct children of an action block are scanned; variables nested
						// deeper are not reached.
						for(RfDefElement actionBlockChild : methodChild.getChildren()) {
							if(actionBlockChild instanceof RfVarLayer) {
								RfVar localVar = ((RfVarLayer) actionBlockChild).getVariable();
								addRfTypeAsDependency(localVar.getAssociatedType(), dependencyToDistance,
										AIUtils.getInstance().getNamedElementDistanceToCursor(localVar, cursorPosition));
							}
						}
					}
				}
			}
		}
		// Each distinct declaration becomes one DependencySource carrying its minimum distance,
		// and the list is then ordered by sortDependencySources.
		List<DependencySource> results = new ArrayList<>();
		for (Map.Entry<IRfDefElement, Integer> entry : dependencyToDistance.entrySet()) {
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
			IRfDefElement defElement = entry.getKey();
			results.add(new DependencySource(false, false, null, defElement, entry.getValue()));
		}
		sortDependencySources(results);
		return results;
	}

	/**
	 * Null types, predefined types and types without a declaration are ignored. A list type is
	 * replaced by its element type only once, so the element of a list of lists is itself a list
	 * type.
	 */
	private void addRfTypeAsDependency(RfType rfType, Map<IRfDefElement, Integer> dependencyToDistance, int distance) {
		if (rfType == null) {
			return;
		}
		if (rfType instanceof RfListType) {
			rfType = ((RfListType) rfType).get_element_type();
		}
		if (rfType == null || rfType.isPredefined()) {
			return;
		}
		RfDefElement declaration = rfType.getDeclaration();
		if (declaration == null) {
			return;
		}

		// Keeps the nearest distance for each declaration: a stored 12 and a new 5 give 5, and an
		// absent entry defaults to Integer.MAX_VALUE, so the first distance always wins.
		int prevDistance = dependencyToDistance.getOrDefault(declaration, Integer.MAX_VALUE);
		int newDistance = Integer.min(distance, prevDistance);
		dependencyToDistance.put(declaration, newDistance);
	}

	@Override
	public boolean isSymbolFile(IDVTElementWrapper elementWrapper) {
		if (elementWrapper == null) {
			return false;
		}
		// Only a module element counts as a file symbol.
		return elementWrapper.getRfElement() instanceof RfModule;
	}

	@Override
	public ParserPath getFileSymbolParserPath(IDVTElementWrapper elementWrapper) {
		if (elementWrapper == null) {
			return null;
		}
		// Asks the wrapper for its element as an RfModule; without one there is no file path.
		RfModule rfModule = (RfModule) elementWrapper.getRfElement(RfModule.class);
		if (rfModule == null) {
			return null;
		}
		return rfModule.getParserPath();
	}

	@Override
	public boolean areDefElementsEqual(IRfDefElement defElement1, IRfDefElement defElement2) {
		// Two struct layers are equal when their infos are equal and their like, extend, unit,
		// when and is flags all match. Every other pair falls back to the interface's default.
		if (defElement1 instanceof RfStructLayer && defElement2 instanceof RfStructLayer) {
			RfStructLayer layer1 = (RfStructLayer) defElement1;
			RfStructLayer layer2 = (RfStructLayer) defElement2;
			if (layer1.getInfo().equals(layer2.getInfo()) && layer1.isLike() == layer2.isLike()
					&& layer1.isExtend() == layer2.isExtend() && layer1.isUnit() == layer2.isUnit()
					&& layer1.isWhen() == layer2.isWhen() && layer1.isIs() == layer2.isIs()) {
				return true;
			}
			return false;
		}
		return IAILangContributor.super.areDefElementsEqual(defElement1, defElement2);
	}

	@Override
	public List<TreeElement> getCompiledFilesTree(IProject iProject) {
		// Lists the paths of the project's imported modules as flat tree elements with null
		// children. It returns null for a null or non-E project or when there are no modules, and
		// an empty list when every module is skipped.
		if (iProject == null) {
			return null;
		}
		IRfSingleLangProject iRfProject = RfMixedLangManager.getInstance().getRfSingleLangProject(iProject,
				LanguageKind.E.NATURE_ID, false);
		if (!(iRfProject instanceof RfProject)) {
			return null;
		}
		RfProject rfProject = (RfProject) iRfProject;
		List<RfModule> files = Arrays.asList(rfProject.getImportedModules());
		if (files.isEmpty()) {
			return null;
		}
		List<TreeElement> result = new ArrayList<>();
		for (RfModule file : files) {
			ParserPath parserPath = file.getParserPath();
			if (parserPath == null || parserPath.path == null) {
				continue;
			}
			
			DVTGUIFilterMatcher.GUIFilterResult filterElement = DVTCompileOrderGUIFilterMatcher
					.filterElement(ViewSet.ViewName.COMPILE_ORDER, iProject, file, null);
			// Only modules the compile-order view filter leaves unfiltered are listed.
			if(filterElement != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				continue;
			}
			
			result.add(new TreeElement(parserPath.path, null));
		}
		return result;
	}

	@Override
	public IRfKind getDefElementKind(IRfDefElement element) {
		RfKind of = RfKind.of(element.getNamedElement());
		// UNKNOWN is reported as null, the same as having no kind.
		if(of == null || of.equals(RfKind.UNKNOWN)) {
			return null;
		}
		return of;
	}
	
	/**
	 * Value key for one definition span: two instances are equal when both offsets and the parser
	 * path are equal, and hashCode uses the same three fields, so it works as a HashSet element.
	 */
	private static class DefinitionLocation {
		public int startOffset;
		public int endOffset;
		public ParserPath parserPath;

		DefinitionLocation(int startOffset, int endOffset, ParserPath parserPath) {
			super();
			this.startOffset = startOffset;
			this.endOffset = endOffset;
			this.parserPath = parserPath;
		}

		@Override
		public int hashCode() {
			return Objects.hash(startOffset, endOffset, parserPath);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			// Requires the exact same class rather than instanceof, so an instance of a subclass
			// never equals one of this class.
			if (getClass() != obj.getClass()) {
				return false;
			}
			DefinitionLocation other = (DefinitionLocation) obj;
			if (startOffset != other.startOffset || endOffset != other.endOffset
					|| !Objects.equals(parserPath, other.parserPath)) {
				return false;
			}
			return true;
		}

	}

}
