package ro.evvono.dvt.ai;

import com.google.common.collect.ImmutableMap;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.CodeMatchPriority;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.Dependency;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.SnippetDependenciesOfSelectedType;
import ro.evvono.dvt.ai.model.SnippetOutlineOfSelectedType;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AINoDHAvailableException;
import ro.evvono.dvt.ai.model.exceptions.AINoVHAvailableException;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.symbolcollector.SymbolQueryUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyElDesignHierarchyModel;

public abstract class AISnippetSolverCommon {
	/**
	 * Maps project nature names to the language labels reported; unknown natures are ignored.
	 */
	protected static final Map<String, String> NATURE_TO_LANGUAGE = new ImmutableMap.Builder<String, String>()

			.put("Verilog/SystemVerilog Language", "SystemVerilog")
			.put("VHDL Language", "VHDL")
			.put("e Language", "e Language")
			.put("PSS Language", "PSS")
			.put("Build Config", "DVT Build Configuration File")
			.build();

	public List<String> solveSnippetLanguage(IProject iProject, BooleanSupplier isCanceled) {
		if (iProject == null)
			return null;

		List<String> natures = DVTNature.getProjectNatures(iProject);
		List<String> languages = new ArrayList<String>();

		for (String nature : natures) {
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "language");

			String language = NATURE_TO_LANGUAGE.get(nature);
			if (language != null)
				languages.add(language);
		}

		return languages;
	}

	public CodeSnippet solveSnippetSelected(EditorPosition editorPosition, SnippetSelectionType selectionType,
			boolean indicateCursorPosition, DVTEditor editor, BooleanSupplier isCanceled) {
		// get the named element and scope at the editorPosition
		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance()
				.getNamedElementAndScopeAtEditorPosition(editorPosition);

		if (namedElementAndScope == null)
			return null;

		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "selected");

		// get the expansion
		CodeSnippet result = AIExpansionUtils.INSTANCE.getNamedElementExpansionForSelectionType(namedElementAndScope,
				selectionType, editor);

		if (result == null) {
			return null;
		}

		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "selected");

		// add cursor indicator
		if (indicateCursorPosition)
			AIUtils.getInstance().addCursorPositionIndicatorToCodeSnippet(result, editor, editorPosition);

		return result;
	}

	/**
	 * Returns the name of another element's container at a given position. The name
	 * will be non-null only if the named element belongs to a def element and the
	 * def element is not optional (for example you cannot compute the name of the
	 * class of a local variable with this method).
	 *
	 * If the container is associated with a type alias, the name of the alias
	 * container is returned.
	 * 
	 * @param editorPosition
	 *            the position in the editor
	 * @param isCanceled
	 *            the supplier for canceled state (if returns true here, the
	 *            operation will be canceled)
	 * @return the name of the container (for nested containers it will return only
	 *         the name of the container on top of the hierarchy)
	 */
	public String solveSnippetNameOfSelectedContainer(EditorPosition editorPosition, BooleanSupplier isCanceled) {
		if (editorPosition == null)
			return null;

		IFile file = editorPosition.getFile();
		if (file == null)
			return null;

		// verify if accessed file is protected
		int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(editorPosition.getFullPath(),
				file.getProject());
		// A positive line number marks the file as protected; the access is reported but
		// processing continues.
		if (protectFileLine > 0)
			AIUtils.getInstance().onDidAccessProtectedFile(editorPosition.getFullPath(), protectFileLine);

		// get named element and scope at editor position
		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance()
				.getNamedElementAndScopeAtEditorPosition(editorPosition);
		if (namedElementAndScope == null)
			return null;

		LanguageKind languageKind = namedElementAndScope.getLanguageKind();
		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiContributor == null)
			return null;

		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "name of selected container");

		// get the container of the named element
		IRfDefElement namedElementContainer = AIUtils.getInstance()
				.getNamedElementContainer(namedElementAndScope, aiContributor.getAllContainersExceptMethods());
		if (namedElementContainer == null)
			return null;

		// if container is associated with a typedef/type alias, use the alias
		// container otherwise use the container
		IRfDefElement typeAliasContainer = AISnippetSolverUtils.INSTANCE.resolveTypeAliasDefElement(namedElementAndScope);
		if (typeAliasContainer != null)
			namedElementContainer = typeAliasContainer;

		// verify if container path matches editor path
		String containerPath = AIUtils.getInstance().getFilePathFromDefElement(namedElementContainer, false);
		IRfSingleLangProject rfProject = namedElementContainer.getRfProject();
		
		if (rfProject == null)
			return null;
		
		// A null container path skips the same-file check and the container is accepted.
		if (containerPath != null) {
			if (!AIPathUtils.INSTANCE.pathsAreEqual(containerPath, rfProject.getProject(),
					editorPosition.getFullPath(), file.getProject()))
				return null;
		}

		// get the name of the container
		return AIUtils.getInstance().getElementName(namedElementContainer);
	}

	/**
	 * Returns the kind of another element's container at a given position. The kind
	 * will be non-null only if the named element belongs to a def element and the
	 * def element is not optional (for example you cannot compute the kind of the
	 * class of a local variable with this method).
	 *
	 * If the container is associated with a type alias, the kind of the alias
	 * container is returned.
	 * 
	 * @param editorPosition
	 *            the position in the editor
	 * @param isCanceled
	 *            the supplier for canceled state (if returns true here, the
	 *            operation will be canceled)
	 * @return the kind of the container (for nested containers it will return the
	 *         kind of the container on top of the hierarchy)
	 */
	public String solveSnippetKindOfSelectedContainer(EditorPosition editorPosition, BooleanSupplier isCanceled) {
		/**
		 * same implementation as of
		 * solveSnippetNameOfSelectedContainer
		 */
		if (editorPosition == null)
			return null;

		IFile file = editorPosition.getFile();
		if (file == null)
			return null;

		// verify if accessed file is protected
		int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(editorPosition.getFullPath(),
				file.getProject());
		if (protectFileLine > 0)
			AIUtils.getInstance().onDidAccessProtectedFile(editorPosition.getFullPath(), protectFileLine);

		// get named element and scope at editor position
		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance()
				.getNamedElementAndScopeAtEditorPosition(editorPosition);
		if (namedElementAndScope == null)
			return null;

		LanguageKind languageKind = namedElementAndScope.getLanguageKind();
		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiContributor == null)
			return null;

		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "kind of selected container");

		// get the container of the named element
		IRfDefElement namedElementContainer = AIUtils.getInstance()
				.getNamedElementContainer(namedElementAndScope, aiContributor.getAllContainersExceptMethods());
		if (namedElementContainer == null)
			return null;

		// if container is associated with a typedef/type alias, use the alias
		// container otherwise use the container
		IRfDefElement typeAliasContainer = AISnippetSolverUtils.INSTANCE.resolveTypeAliasDefElement(namedElementAndScope);
		if (typeAliasContainer != null)
			namedElementContainer = typeAliasContainer;

		// verify if container path matches editor path
		String containerPath = AIUtils.getInstance().getFilePathFromDefElement(namedElementContainer, false);
		IRfSingleLangProject rfProject = namedElementContainer.getRfProject();
		
		if (rfProject == null)
			return null;
		
		if (containerPath != null) {
			if (!AIPathUtils.INSTANCE.pathsAreEqual(containerPath, rfProject.getProject(),
					editorPosition.getFullPath(), file.getProject()))
				return null;
		}

		// get the kind of the container
		IRfKind defElementKind = aiContributor.getDefElementKind(namedElementContainer);
		if (defElementKind == null)
			return null;

		return defElementKind.getName();
	}

	public OutlineResult solveSnippetOutlineOfSelected(SnippetOutlineOfSelectedType selectedType,
			EditorPosition editorPosition, BooleanSupplier isCanceled) {
		if (editorPosition == null)
			return null;

		IFile file = editorPosition.getFile();
		if (file == null)
			return null;
		IProject project = file.getProject();

		// verify if accessed file is protected
		int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(editorPosition.getFullPath(), project);
		if (protectFileLine > 0)
			AIUtils.getInstance().onDidAccessProtectedFile(editorPosition.getFullPath(), protectFileLine);

		// A FILE outline ignores the element at the position and outlines the whole file.
		if (SnippetOutlineOfSelectedType.FILE.equals(selectedType)) {
			// outline of file
			return getOutlineOfFile(editorPosition.getFullPath(), project);

		} else {
			// get named element and scope at editor position
			IRfNamedElementAndScope namedElementAndScopeAtEditorPosition = AIUtils.getInstance()
					.getNamedElementAndScopeAtEditorPosition(editorPosition);

			if (namedElementAndScopeAtEditorPosition == null)
				return null;

			LanguageKind languageKind = namedElementAndScopeAtEditorPosition.getLanguageKind();
			IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
			if (aiContributor == null)
				return null;

			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

			// get the container of the named element
			IRfDefElement defElement = AIUtils.getInstance().getNamedElementContainer(
					namedElementAndScopeAtEditorPosition, aiContributor.getAcceptedContainers(SnippetSelectionType.CONTAINER));
			if (defElement == null)
				return null;

			// if container is associated with a typedef/type alias, use the alias
			// container otherwise use the container
			IRfDefElement typeAliasContainer = AISnippetSolverUtils.INSTANCE
					.resolveTypeAliasDefElement(namedElementAndScopeAtEditorPosition);
			if (typeAliasContainer != null)
				defElement = typeAliasContainer;

			// verify if container path matches editor path
			String defElementPath = AIUtils.getInstance().getFilePathFromDefElement(defElement, false);
			IRfSingleLangProject rfProject = defElement.getRfProject();
			
			if (rfProject == null)
				return null;
			
			if (defElementPath != null) {
				if (!AIPathUtils.INSTANCE.pathsAreEqual(defElementPath, rfProject.getProject(),
						editorPosition.getFullPath(), project))
					return null;
			}

			String elementKind = AIUtils.getInstance().getDefElementKind(defElement);

			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

			// get the outline for the container
			IDVTElementWrapper elementOutline = getOutlineDataForDefElement(defElement);
			if (elementOutline == null)
				return null;

			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

			List<TreeElement> roots = new ArrayList<TreeElement>();
			roots.add(convertToOutlineTreeElement(elementOutline));

			// get additional outlines
            List<TreeElement> additionalOutlines = aiContributor.getAdditionalOutlinesForDefElement(defElement);
            if (additionalOutlines != null)
                    roots.addAll(additionalOutlines);

			return new OutlineResult(AIUtils.getInstance().getElementName(defElement), elementKind,
					AIUtils.getInstance().getFilePathFromDefElement(defElement, true), -1, -1, new MultiRootTree(roots));
		}
	}

	public List<OutlineResult> solveSnippetSymbolOutline(String symbolQuery, IProject iProject,
			BooleanSupplier isCanceled) {
		List<OutlineResult> results = new ArrayList<OutlineResult>();

		if (isFileQuery(symbolQuery)) {
			List<String> fullPaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(symbolQuery, iProject, true,
					isCanceled);

			for (String fullPath : fullPaths) {
				// check cancellation
				AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

				// get the outline of file
				OutlineResult fileOutline = getOutlineOfFile(fullPath, iProject);
				if (fileOutline != null)
					results.add(fileOutline);
			}

			return results;
		}

		List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolQuery, iProject,
				isCanceled);

		for (IRfNamedElement namedElement : namedElements) {
			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "outline of");

			// TODO skip the named element if file is protected

			// skip macros for the moment
			if (namedElement instanceof IMacroInfo)
				continue;

			// if the named element is a type alias, use the translated type for
			// the outline
			if (namedElement instanceof IRfTypeAliasElement)
				namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();

			// get the declaration of the named element (might return null)
			IRfDefElement defElement = namedElement.getDeclaration();
			if (defElement == null)
				continue;

			// get the outline of the def element
			IDVTElementWrapper symbolOutline = getOutlineDataForDefElement(defElement);
			if (symbolOutline == null)
				continue;

			TreeElement root = convertToOutlineTreeElement(symbolOutline);
			if (root == null)
				continue;

			List<TreeElement> roots = new ArrayList<TreeElement>(Arrays.asList(root));

			// get the ai contributor for the language kind
			IAILangContributor aiContributor = AILangContributorManager.INSTANCE
					.getContributor(namedElement.getLanguageKind());
			if (aiContributor != null) {
				// get additional outlines
				List<TreeElement> additionalOutlines = aiContributor.getAdditionalOutlinesForDefElement(defElement);
				if (additionalOutlines != null)
					roots.addAll(additionalOutlines);
			}

			results.add(new OutlineResult(AIUtils.getInstance().getElementName(namedElement),
					AIUtils.getInstance().getDefElementKind(defElement),
					AIUtils.getInstance().getFilePathFromNamedElement(namedElement, true), -1, -1,
					new MultiRootTree(roots)));
		}

		return results;
	}

	/**
	 * Returns the names of the files where a named element is declared. The result
	 * is a list of filenames (without paths).
	 *
	 * If a file query is received, the names of the files to which the query can be
	 * resolved will be returned.
	 * 
	 * @param symbolQuery
	 *            a query with the format #type:element (check querying syntax)
	 * @param iProject
	 *            the current DVT project (needed to compute relative to project
	 *            paths)
	 * @param isCanceled
	 *            a supplier that returns true if the operation should be canceled
	 * @return a list with the names of the files where the named element is
	 *         declared
	 */
	public List<String> solveSnippetSymbolFilename(String symbolQuery, IProject iProject, BooleanSupplier isCanceled) {
		if (isFileQuery(symbolQuery)) {
			// symbol query is a file query ie. von.bottom
			// get the full paths for the file query
			List<String> fullPaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(symbolQuery, iProject, true,
					isCanceled);

			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "filename of");

			// keep only the file names
			// TODO if the name is the same as a macro which ends .svh, then both
			// will be returned as a result (duplicates will be filtered by mcp)
			return fullPaths.stream().map(fullPath -> Paths.get(fullPath).getFileName().toString())
					.collect(Collectors.toList());
		}

		// get all named elements matching the symbol query
		List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolQuery, iProject,
				isCanceled);

		// A set removes file names shared by several matches; the returned order is not defined.
		Set<String> uniqueFileNames = new HashSet<String>();

		// get the filenames of the named elements
		for (IRfNamedElement namedElement : namedElements) {
			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "filename of");

			if (namedElement instanceof IMacroInfo) {
				// named element is a macro, get the file from the macro parser
				// path associated with the macro
				ParserPath macroParserPath = namedElement.getMacroParserPath();

				if (macroParserPath != null && macroParserPath.path != null) {
					uniqueFileNames.add(Paths.get(macroParserPath.path).getFileName().toString());
				}
				continue;
			}

			// get the path of the file containing the named element
			String path = AIUtils.getInstance().getFilePathFromNamedElement(namedElement, false);

			if (path == null)
				continue;

			uniqueFileNames.add(Paths.get(path).getFileName().toString());
		}

		// return the filenames from the set
		return new ArrayList<String>(uniqueFileNames);
	}

	public List<CodeSnippet> solveSnippetExamplesOf(SymbolQueryKey queryKey, int maxNumberOfResults, IProject iProject, BooleanSupplier isCanceled) {
		List<CodeSnippet> result = new ArrayList<>();

		// get the examples matching the provided symbol query
		Map<IRfNamedElement, EditorRange> elementsAndLocations = AISymbolSolver.INSTANCE
				.getNamedElementsMatchingType(queryKey, iProject, isCanceled);

		if (elementsAndLocations == null)
			return result;

		// check cancellation
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "examples of");

		// get the priorities of occurrences
		List<MatchAndPriority> elementsAndPriorities = new ArrayList<>();
		for (Map.Entry<IRfNamedElement, EditorRange> entry : elementsAndLocations.entrySet())
			elementsAndPriorities.add(new MatchAndPriority(entry.getKey(), getEditorRangePriority(entry.getValue())));

		// sort the examples by priority
		elementsAndPriorities.sort(
				(map1, map2) -> Integer.compare(map1.priority.getPriority(), map2.priority.getPriority()));

		int currentNumberOfResults = 0;

		// for the sorted list of example expand each def element associated
		// with the named element
		for (int i = 0; i < elementsAndPriorities.size(); i++) {
			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "examples of");

			// flag that is set when an expansion associated with the
			// named element is found
			boolean foundValidElement = false;

			// get the def elements associated with the named element
			Collection<? extends IRfDefElement> defElements = ((IRfNamedElement) elementsAndPriorities.get(i).match)
					.getDeclarations();

			for (IRfDefElement defElement : defElements) {
				if (defElement == null)
					continue;

				// expand the def element optimally
				CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.expandDefElement(defElement, null, true);

				if (codeSnippet == null)
					continue;

				// an example was found for the current named element
				foundValidElement = true;

				// add the example to the result array
				result.add(codeSnippet);
			}

			// The limit counts named elements, not snippets, so one element with several
			// declarations can add more snippets than the limit.
			if (foundValidElement) {

				// if the expansion for the current object was found
				// increase the result counter
				currentNumberOfResults++;

				// if the number of results has exceed the <max_count>
				// return
				if (currentNumberOfResults >= maxNumberOfResults)
					return result;
			}
		}

		return result;
	}

	public List<CodeSnippet> solveSnippetUsagesOf(String symbolQuery, EditorPosition cursorPosition,
			int maxNumberOfResults, int surroundingLines, IProject iProject, BooleanSupplier isCanceled) {
		if (isFileQuery(symbolQuery)) {
			// if the symbolQuery is a file query, return the contents of the
			// files including it
			return getUsagesOfFile(symbolQuery, maxNumberOfResults, iProject, isCanceled);
		}

		// get the named elements for which the usages should be searched by the
		// given symbol query or cursor position
		List<IRfNamedElement> namedElements = getSymbolsFromQueryOrCursorPosition(symbolQuery, cursorPosition,
				iProject, isCanceled);

		List<EditorRange> usagesRanges = getUsagesForNamedElements(namedElements, isCanceled);

		if (usagesRanges == null)
			return null;

		// check cancellation
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

		// A negative surroundingLines selects whole enclosing containers; zero or more expands
		// each usage by that many lines.
		return surroundingLines < 0 ? getSurroundingContainersFromUsagesRanges(usagesRanges, maxNumberOfResults, isCanceled)
				: getUsagesWithSurroundingLinesFromRanges(usagesRanges, surroundingLines, maxNumberOfResults, isCanceled);
	}

	public List<CodeSnippet> solveSnippetEditorsHotspots(int maxNumberOfResults, boolean onlyOpenEditors,
			String excludedFilePath, BooleanSupplier isCanceled) {
		List<CodeSnippet> result = new ArrayList<>();

		int currentNumberOfResults = 0;

		// check cancellation
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, onlyOpenEditors
				? "recent code sections from open editors"
				: "recent code sections");

		// get the recent hotspots positions (filtering is done in the expansion
		// phase)
		List<EditorPosition> hotspotsPositions = onlyOpenEditors
				? HotspotManager.getInstance().getRecentHotspotsFromOpenEditors()
				: HotspotManager.getInstance().getRecentHotspots();

		// get the def elements associated with the hotspot position
		List<IRfDefElement> hotspots = new ArrayList<>();
		for (EditorPosition hotspotPosition : hotspotsPositions) {
			IRfDefElement hotspot = AIUtils.getInstance().getDefElementHotspotFromEditorPosition(hotspotPosition);
			if (hotspot != null)
				hotspots.add(hotspot);
		}

		// remove duplicate hotspots
		hotspots = removeDuplicateHotspots(hotspots);

		for (IRfDefElement hotspot : hotspots) {
			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, onlyOpenEditors
					? "recent code sections from open editors"
					: "recent code sections");

			// skip hotspots from the excluded file
			if (excludedFilePath != null && AIPathUtils.INSTANCE.normalizePath(excludedFilePath)
					.equals(AIUtils.getInstance().getFilePathFromDefElement(hotspot, false)))
				continue;

			// expand the def element of the hotspot optimally
			CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.expandDefElement(hotspot, null, true);

			if (codeSnippet == null)
				continue;

			result.add(codeSnippet);
			currentNumberOfResults++;

			// if the number of results has exceed the <max_count> return
			if (currentNumberOfResults >= maxNumberOfResults)
				break;
		}

		return result;
	}

	/**
	 * Returns the snippet from DH and VH views (alternatively called DH/VH Context
	 * Snippet).
	 * 
	 * @param editor
	 *            the editor for which the context is computed
	 * @param dhContext
	 *            true to return the DH context snippet (the tree obtained from
	 *            the design hierarchy), false to return the VH context snippet
	 *            (the tree obtained from the verification hierarchy)
	 * @param topExpand
	 *            the number of levels up to which the tree will be expanded
	 * @param bottomExpand
	 *            the number of levels down to which the tree will be expanded
	 * @param isCanceled
	 *            the supplier for canceled state (if returns true here, the
	 *            operation will be canceled)
	 * @return the top element of the tree expanded. The tree is not a real tree
	 *         from DH/VH treeview, but a tree with the same structure as the tree
	 *         from the DH/VH views.
	 */
	public List<TreeElement> solveSnippetDhVhContext(DVTEditor editor, boolean dhContext, int topExpand, int bottomExpand,
			BooleanSupplier isCanceled) {
		// DH and VH availability is checked before building; a null tree afterwards is reported as
		// the same unavailable error.
		if (dhContext && !AbstractBreadcrumbUtilsCommon.editorHasDesignContext(editor))
			throw new AINoDHAvailableException(
					new AIExceptionData(AIExceptionKind.DH_NOT_AVAILABLE.KIND, AIExceptionKind.DH_NOT_AVAILABLE.MESSAGE, 1));

		if (!dhContext && !AbstractBreadcrumbUtilsCommon.editorHasVerificationContext(editor))
			throw new AINoVHAvailableException(
					new AIExceptionData(AIExceptionKind.VH_NOT_AVAILABLE.KIND, AIExceptionKind.VH_NOT_AVAILABLE.MESSAGE, 1));

		List<TreeElement> result = dhContext ? getDhTree(editor, topExpand, bottomExpand, isCanceled)
				: getVhTree(editor, topExpand, bottomExpand, isCanceled);

		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled,
				dhContext ? "design hierarchy" : "verification hierarchy");

		if (result == null)
			throw dhContext
					? new AINoDHAvailableException(
							new AIExceptionData(AIExceptionKind.DH_NOT_AVAILABLE.KIND, AIExceptionKind.DH_NOT_AVAILABLE.MESSAGE, 1))
					: new AINoVHAvailableException(
							new AIExceptionData(AIExceptionKind.VH_NOT_AVAILABLE.KIND, AIExceptionKind.VH_NOT_AVAILABLE.MESSAGE, 1));

		return result;
	}

	/**
	 * Solves the symbol resolve utility.
	 * 
	 * @param symbolQuery
	 *            The symbol's name of file queried.
	 * @param maxNumberOfSymbols
	 *            The maximum number of symbol(s)/file(s) from the query that will be
	 *            returned (no limit if not positive)
	 * @param project
	 *            The current project.
	 * @param isCanceled
	 *            the supplier for canceled state (if returns true here, the
	 *            operation will be canceled)
	 * @return the code snippets resolved for the provided symbol query
	 */
	public List<CodeSnippet> solveSnippetSymbol(String symbolQuery, int maxNumberOfSymbols, IProject project,
			BooleanSupplier isCanceled) {
		// checks if the operation is canceled
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "symbol");

		// A non-positive limit means no limit and is passed on as Integer.MAX_VALUE.
		return AISymbolSolver.INSTANCE.solveSymbol(symbolQuery,
				maxNumberOfSymbols > 0 ? maxNumberOfSymbols : Integer.MAX_VALUE, project, true, isCanceled);
	}

	public List<Dependency> solveSnippetDependenciesOfSelected(EditorPosition editorPosition,
			SnippetDependenciesOfSelectedType selectedType, DependenciesExpansionStrategy expansionStrategy,
			int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled) {
		if (editorPosition == null || selectedType == null || expansionStrategy == null)
			return null;

		// check the file for the dependencies
		IFile file = editorPosition.getFile();
		if (file == null)
			return null;

		// check if accessed file is protected
		IProject project = file.getProject();
		int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(editorPosition.getFullPath(), project);
		if (protectFileLine > 0)
			AIUtils.getInstance().onDidAccessProtectedFile(editorPosition.getFullPath(), protectFileLine);

		if (selectedType == SnippetDependenciesOfSelectedType.FILE) {
			// get the dependencies for file

			// get the dependency sources for the top level containers in file
			List<DependencySource> dependencySources = getDependencySourcesForFile(editorPosition.getFullPath(), project,
					isCanceled);

			// convert the dependency sources into expansions or outlines
			// (depending on the expansion strategy)
			return getDependenciesFromSources(dependencySources, expansionStrategy, wrappingCharCount,
					separatorCharCount, charCountLimit, isCanceled);
		}

		// get the dependencies for a container in file
		// get the named element and scope at editor position
		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance()
				.getNamedElementAndScopeAtEditorPosition(editorPosition);
		if (namedElementAndScope == null)
			return null;
		LanguageKind languageKind = namedElementAndScope.getLanguageKind();

		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiContributor == null)
			return null;

		// get the container of the named element
		IRfDefElement container = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope,
				aiContributor.getAllContainersExceptMethods());
		if (container == null)
			return null;

		// if container is associated with a typedef/type alias, use the alias
		// container otherwise use the container
		IRfDefElement typeAliasContainer = AISnippetSolverUtils.INSTANCE.resolveTypeAliasDefElement(namedElementAndScope);
		if (typeAliasContainer != null)
			container = typeAliasContainer;

		// verify if container path matches editor path
		String containerPath = AIUtils.getInstance().getFilePathFromDefElement(container, false);
		IRfSingleLangProject rfProject = container.getRfProject();
		
		if (rfProject == null)
			return null;
		
		if (containerPath != null) {
			if (!AIPathUtils.INSTANCE.pathsAreEqual(containerPath, rfProject.getProject(),
					editorPosition.getFullPath(), project))
				return null;
		}

		// check cancellation
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

		// get the dependency sources for the container
		List<DependencySource> dependencySources = getDependencySourcesForContainer(container, editorPosition,
				languageKind, isCanceled);

		if (dependencySources == null)
			return null;

		// get the dependencies from the dependency sources
		return getDependenciesFromSources(dependencySources, expansionStrategy, wrappingCharCount, separatorCharCount,
				charCountLimit, isCanceled);
	}

	public List<Dependency> solveSnippetDependenciesOfSymbol(String symbolQuery,
			DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount,
			int charCountLimit, IProject iProject, BooleanSupplier isCanceled) {
		// get the dependency sources for the symbol query
		// use a linked hashset so the order of insertion is kept
		Set<DependencySource> dependencySources = new LinkedHashSet<>();

		if (isFileQuery(symbolQuery)) {
			// symbol query is a file query ie. von.bottom
			// get the full paths for the file query
			List<String> fullPaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(symbolQuery, iProject, true,
					isCanceled);

			for (String fullPath : fullPaths) {
				// check cancellation
				AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

				List<DependencySource> fullPathOccurrences = getDependencySourcesForFile(fullPath, iProject, isCanceled);
				dependencySources.addAll(fullPathOccurrences);
			}

			return getDependenciesFromSources(new ArrayList<DependencySource>(dependencySources), expansionStrategy,
					wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);
		}

		// get all named elements matching the symbol query
		List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolQuery, iProject,
				isCanceled);

		for (IRfNamedElement namedElement : namedElements) {
			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

			// skip macros
			if (namedElement instanceof IMacroInfo)
				continue;

			// if the named element is a type alias, use the translated element
			// for the dependencies query
			if (namedElement instanceof IRfTypeAliasElement)
				namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();

			// getDeclaration may be null; getDependencySourcesForContainer then returns null and
			// the element adds nothing.
			List<DependencySource> namedElementDependencySources = getDependencySourcesForContainer(
					namedElement.getDeclaration(),
					AIUtils.getInstance().getEditorPositionFromDefElement(namedElement.getDeclaration()),
					namedElement.getLanguageKind(), isCanceled);

			if (namedElementDependencySources != null)
				dependencySources.addAll(namedElementDependencySources);
		}

		// get the dependencies from the dependency sources
		return getDependenciesFromSources(new ArrayList<DependencySource>(dependencySources), expansionStrategy,
				wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);
	}

	private List<DependencySource> getDependencySourcesForFile(String fullPath, IProject iProject,
			BooleanSupplier isCanceled) {
		List<IRfDefElement> containersInFile = AIUtils.getInstance().getContainersInFile(fullPath, iProject, false);

		if (containersInFile == null)
			return new ArrayList<DependencySource>();

		// use a linked hash set so the order of added elements to be preserved
		Set<DependencySource> dependencySources = new LinkedHashSet<DependencySource>();

		for (IRfDefElement container : containersInFile) {
			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

			// get the dependency sources for the container
			List<DependencySource> containerDependencies = getDependencySourcesForContainer(container,
					AIUtils.getInstance().getEditorPositionFromDefElement(container), container.getLanguageKind(),
					isCanceled);

			if (containerDependencies == null)
				continue;

			// filter out non-macro dependencies declared in the current file
			List<DependencySource> dependenciesFiltered = new ArrayList<DependencySource>();
			for (DependencySource containerDependency : containerDependencies) {
				if (!containerDependency.isMacro()) {
					String dependencyFilePath = AIUtils.getInstance()
							.getFilePathFromDefElement(containerDependency.getDefElement(), false);

					// TODO this should use the macro filter function
					if (dependencyFilePath == null
							|| !AIPathUtils.INSTANCE.normalizePath(dependencyFilePath)
									.equals(AIPathUtils.INSTANCE.normalizePath(fullPath))) {
						dependenciesFiltered.add(containerDependency);
					}
				} else
					dependenciesFiltered.add(containerDependency);
			}

			dependencySources.addAll(dependenciesFiltered);
		}

		return new ArrayList<DependencySource>(dependencySources);
	}

	public List<DependencySource> getDependencySourcesForContainer(IRfDefElement container,
			EditorPosition cursorPosition, LanguageKind languageKind, BooleanSupplier isCanceled) {
		if (languageKind == null || container == null)
			return null;

		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiContributor == null)
			return null;

		return aiContributor.getContainerDependencySources(container, cursorPosition, isCanceled);
	}

	private OutlineResult getOutlineOfFile(String filePath, IProject iProject) {
		IDVTElementWrapper outlineData = getOutlineDataForFilePath(filePath, iProject);

		// A file with no outline children yields null rather than an empty outline.
		if (outlineData == null || outlineData.getChildren() == null || outlineData.getChildren().isEmpty())
			return null;

		// the top level elements of the outline
		List<? extends IDVTElementWrapper> topElements = outlineData.getChildren();
		List<TreeElement> roots = new ArrayList<TreeElement>();

		for (IDVTElementWrapper topElement : topElements)
			roots.add(convertToOutlineTreeElement(topElement));

		return new OutlineResult(null, null, AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, iProject), -1, -1,
				new MultiRootTree(roots));
	}

	public List<CodeSnippet> getUsagesWithSurroundingLinesFromRanges(List<EditorRange> usagesRanges, int surroundingLines, int maxNumberOfResults, BooleanSupplier isCanceled) {
		List<MatchAndPriority> rangesAndPrioritiesSorted = usagesRanges.stream().map(
				range -> new MatchAndPriority(range, getEditorRangePriority(range))).sorted(
						(map1, map2) -> Integer.compare(map1.priority.getPriority(),
								map2.priority.getPriority()))
				.collect(Collectors.toList());

		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

		int currentNumberOfResults = 0;
		List<CodeSnippet> results = new ArrayList<>();

		for (int i = 0; i < rangesAndPrioritiesSorted.size(); i++) {
			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

			// get the usage range (skip if file is protected)
			EditorRange usageRange = (EditorRange) rangesAndPrioritiesSorted.get(i).match;
			IFile file = usageRange.getFile();

			if (file == null)
				continue;

			IProject iProject = file.getProject();

			if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(usageRange.getFullPath()), iProject)
					.get(0))
				continue;

			// expand the usage with the required number of surrounding lines
			CodeSnippet usageExpanded = AIExpansionUtils.INSTANCE.increaseEditorRange(usageRange, surroundingLines);

			if (usageExpanded == null)
				continue;

			results.add(usageExpanded);
			if (++currentNumberOfResults >= maxNumberOfResults)
				break;
		}

		return results;
	}

	private List<CodeSnippet> getSurroundingContainersFromUsagesRanges(List<EditorRange> usagesRanges, int maxNumberOfResults, BooleanSupplier isCanceled) {
		List<IRfDefElement> containers = new ArrayList<IRfDefElement>();

		for (EditorRange usageRange : usagesRanges) {
			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

			IFile file = usageRange.getFile();

			if (file == null)
				continue;

			// get named element and scope at editor position
			IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance()
					.getNamedElementAndScopeAtEditorPosition(
							new EditorPosition(file, usageRange.getStartOffset()));
			if (namedElementAndScope == null)
				continue;

			LanguageKind languageKind = namedElementAndScope.getLanguageKind();
			IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
			if (aiContributor == null)
				continue;

			// get the container of the named element
			IRfDefElement container = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope,
					aiContributor.getAcceptedContainers(SnippetSelectionType.CONTAINER));
			if (container == null)
				continue;

			// verify if container path matches editor path
			String containerPath = AIUtils.getInstance().getFilePathFromDefElement(container, false);
			IRfSingleLangProject rfProject = container.getRfProject();
			
			if (rfProject == null)
				continue;
			
			if (containerPath != null) {
				if (!AIPathUtils.INSTANCE.pathsAreEqual(containerPath, rfProject.getProject(),
						usageRange.getFullPath(), file.getProject()))
					continue;
			}

			// verify if container is protected
			if (AIProtectManager.INSTANCE.isDefElementProtected(container))
				continue;

			containers.add(container);
		}

		containers = AIUtils.getInstance().removeDuplicateDefElements(containers, false);

		if (containers == null || containers.isEmpty())
			return null;

		// check cancellation
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

		List<MatchAndPriority> containersAndPrioritiesSorted = containers.stream().map(
				container -> new MatchAndPriority(container, getEditorRangePriority(AIUtils.getInstance().getEditorRangeFromDefElement(container)))).
				sorted((map1, map2) -> Integer.compare(map1.priority.getPriority(),
						map2.priority.getPriority()))
				.collect(Collectors.toList());

		int currentNumberOfResults = 0;
		List<CodeSnippet> results = new ArrayList<>();

		for (int i = 0; i < containersAndPrioritiesSorted.size(); i++) {
			// check cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

			// expand the container optimally
			CodeSnippet containerExpanded = AIExpansionUtils.INSTANCE
					.expandDefElement((IRfDefElement) containersAndPrioritiesSorted.get(i).match, null, true);

			if (containerExpanded == null)
				continue;

			results.add(containerExpanded);
			if (++currentNumberOfResults >= maxNumberOfResults)
				break;
		}

		return results;
	}

	/**
	 * Builds the DH tree and returns its top level element. See
	 * solveSnippetDhVhContext for additional details about the method.
	 */
	private List<TreeElement> getDhTree(DVTEditor editor, int topExpand, int bottomExpand, BooleanSupplier isCanceled) {
		if (editor == null)
			return null;

		IProject iProject = editor.getProject();

		if (iProject == null)
			return null;

		// get the breadcrumb input for DH breadcrumb
		BreadcrumbInput bcInput = DHBreadcrumbUtils.getBreadcrumbInput(DHBreadcrumbViewer.class, editor);

		if (bcInput == null)
			return null;

		List<BreadcrumbSegment> segments = bcInput.getInputSegments();

		// the top segment is a hint segment; the second one is the actual
		// starting element
		if (segments == null || segments.size() < 2)
			return null;

		// check cancellation
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

		// extract the segments (without the top/hint segment)
		List<BreadcrumbSegment> segmentsFiltered = segments.subList(1, segments.size());

		// extract the design elements for each segment
		List<IRfDesignElement> upwardsDesignElements = segmentsFiltered.stream()
				.map(segment -> segment.getDesignElement(iProject)).collect(Collectors.toList());

		// extract the last breadcrumb segment (it contains the path from
		// project root to the bottom element)
		IRfBreadcrumbElement lastElement = segmentsFiltered.get(segmentsFiltered.size() - 1).getElement();

		if (!(lastElement instanceof ElementPath))
			return null;

		// transform the path into elaboration form
		ElementPath elementPath = ((ElementPath) lastElement).toElaborationForm();

		// extract the segments
		List<String> upwardsBcSegmentsNames = AIUtils.getInstance().getSegmentsFromElementPath(elementPath);

		if (upwardsBcSegmentsNames == null)
			return null;

		// check the cancellation state
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

		// build the expanded tree using the LazyElDesignHierarchyModel

		// level represents the current level in the tree
		int currentLevel = upwardsBcSegmentsNames.size();

		// the maximum level that will be built when descending the tree
		int maxLevel = currentLevel + bottomExpand;

		// the DH model
		LazyElDesignHierarchyModel model = new LazyElDesignHierarchyModel(iProject);

		// build the subtree below the current element
		TreeElement downwardsSubtree = getSubtreeForDHPath(new LinkedList<>(upwardsBcSegmentsNames), currentLevel,
				maxLevel, model, null, isCanceled);

		// if the path doesn't have elements above, return the tree
		// before the cancellation checks (it doesn't matter if we
		// cancel the operation at this step)
		if (currentLevel == 1)
			return Arrays.asList(downwardsSubtree);

		// check the cancellation state
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

		// build the tree obtained by traversing the elements above the
		// current DH element
		List<TreeElement> upwardsTreeElements = new ArrayList<>();
		// One placeholder node per ancestor level; each links to the next and the last links to
		// the active subtree.
		for (int i = 0; i < currentLevel - 1; i++)
			upwardsTreeElements.add(new TreeElement());

		// add the children elements
		for (int i = 0; i < currentLevel - 1; i++) {
			upwardsTreeElements.get(i)
					.addChild(i == currentLevel - 2 ? downwardsSubtree : upwardsTreeElements.get(i + 1));
			// The root node at index 0 is labeled with its bare name; deeper ancestors also show
			// their associated type.
			upwardsTreeElements.get(i).setElement(i > 0 ? computeDHTreeElementLabel(upwardsBcSegmentsNames.get(i),
					AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(upwardsDesignElements.get(i))) : upwardsBcSegmentsNames.get(i));
		}

		// set the label of the active element
		downwardsSubtree.setElement(computeDHTreeElementLabel(upwardsBcSegmentsNames.get(currentLevel - 1),
				AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(upwardsDesignElements.get(currentLevel - 1))));

		// if top expand is 0, return only the path to the active element
		if (topExpand == 0)
			return Arrays.asList(upwardsTreeElements.get(0));

		// traverse the tree upwards and build the siblings of each element
		// in the path (to be done only if the top expand is non-zero)
		for (int i = Math.max(currentLevel - topExpand - 1, 0); i < currentLevel - 1; i++) {
			// check the cancellation state
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

			TreeElement element = upwardsTreeElements.get(i);

			// list of the segment names up to and including the currently
			// processed level
			String[] pathSegments = upwardsBcSegmentsNames.subList(0, i + 1).toArray(new String[] {});
			String nextSegment = upwardsBcSegmentsNames.get(i + 1);

			// build the TreePath object required by the call to
			// model.getAllChildrenOfPath
			TreePath treePath = TreePath.of(null, pathSegments, null);
			List<TreePath> children = model.getAllChildrenOfPath(treePath);

			if (children == null || children.isEmpty())
				continue;

			for (TreePath child : children) {
				// if the current child matches the next segment of the
				// path jump over it
				if (nextSegment.equals(child.getLastSegment()))
					continue;

				// build the tree entry
				TreeElement childTreeElement = new TreeElement();
				childTreeElement.setElement(computeDHTreeElementLabel(child.getLastSegment(),
						AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(child.getElement())));

				element.addChild(childTreeElement);
			}
		}

		return Arrays.asList(upwardsTreeElements.get(0));
	}

	/**
	 * Recursively builds the expanded TreeElement corresponding to a provided path
	 * constructed from breadcrumb elements from the DH bar. See
	 * solveSnippetDhVhContext for additional details about the method.
	 * 
	 * @param pathSegments              the list containing the segments (names) of
	 *                                  the path traversed by upwards expansion
	 * @param level                     the current level in the expanded tree
	 * @param maxLevel                  the maximum level used for downwards
	 *                                  expansion
	 * @param model                     the DH model
	 * @param currentAssociatedTypeName the type name associated with the current
	 *                                  element (may be null)
	 * @param isCanceled                the supplier for canceled state (if returns
	 *                                  true here, the operation will be canceled)
	 * @return an object of TreeElement for the expanded DH context
	 */
	private TreeElement getSubtreeForDHPath(LinkedList<String> pathSegments, int level, int maxLevel, LazyElDesignHierarchyModel model, String currentAssociatedTypeName, BooleanSupplier isCanceled) {
		TreeElement treeElement = new TreeElement(
				computeDHTreeElementLabel(pathSegments.getLast(), currentAssociatedTypeName), null);

		// check the cancellation state
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

		// build the treePath object
		TreePath treePath = TreePath.of(null, pathSegments.toArray(new String[] {}), null);

		List<TreePath> children = model.getAllChildrenOfPath(treePath);

		// The node is built before the depth check, so a node at maxLevel is kept as a leaf.
		if (children == null || children.isEmpty() || level >= maxLevel)
			return treeElement;

		for (TreePath child : children) {
			// check the cancellation state
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "design hierarchy");

			// The shared path is extended for the recursive call and restored afterwards, so
			// siblings see the same prefix.
			pathSegments.addLast(child.getLastSegment());

			// compute the associated type name
			String childAssociatedTypeName = AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(child.getElement());
			
			TreeElement childElement = getSubtreeForDHPath(pathSegments, level + 1, maxLevel, model, childAssociatedTypeName, isCanceled);
			treeElement.addChild(childElement);
			pathSegments.removeLast();
		}

		return treeElement;
	}

	/**
	 * Builds the VH tree and returns its top level element. See
	 * solveSnippetDhVhContext for additional details about the method.
	 */
	private List<TreeElement> getVhTree(DVTEditor editor, int topExpand, int bottomExpand, BooleanSupplier isCanceled) {
		// extract the vh breadcrumb
		BreadcrumbInput bcInput = VHBreadcrumbUtils.getBreadcrumbInput(VHBreadcrumbViewer.class, editor);

		if (bcInput == null)
			return null;

		// get the ai contributor for the active language
		LanguageKind languageKind = editor.getLanguageKind();
		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);

		if (aiContributor == null)
			return null;

		// get the label provider from the ai contributor
		ILabelProvider labelProvider = aiContributor.getVhElementLabelProvider(editor);
		if (labelProvider == null)
			return null;

		List<BreadcrumbSegment> vhSegments = bcInput.getInputSegments();
		if (vhSegments == null || vhSegments.isEmpty())
			return null;

		// if the cancellation is detected, the tree snippet is canceled
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

		// list of VH breadcrumb elements
		List<IRfVHBreadcrumbElement> upwardsBcElements = new ArrayList<>();

		for (BreadcrumbSegment vhSegment : vhSegments) {
			IRfBreadcrumbElement element = vhSegment.getElement();
			// all elements from VH should be of type IRfVHBreadcrumbElement
			if (!(element instanceof IRfVHBreadcrumbElement))
				return null;
			upwardsBcElements.add((IRfVHBreadcrumbElement) element);
		}

		// level represents the current level in the tree
		int currentLevel = upwardsBcElements.size();
		int maxLevel = currentLevel + bottomExpand;

		TreeElement downwardsSubtree = getSubtreeForVHElement(upwardsBcElements.get(currentLevel - 1), labelProvider, currentLevel, maxLevel, isCanceled);

		// if the path doesn't have elements above, return the tree before
		// the cancellation checks
		if (currentLevel == 1)
			return Arrays.asList(downwardsSubtree);

		// check if cancellation occurred
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

		// build the tree obtained by traversing the elements above the
		// current VH element
		List<TreeElement> upwardsTreeElements = new ArrayList<>();
		for (int i = 0; i < currentLevel - 1; i++)
			upwardsTreeElements.add(new TreeElement());

		// add the children elements
		for (int i = 0; i < currentLevel - 1; i++) {
			upwardsTreeElements.get(i)
					.addChild(i == currentLevel - 2 ? downwardsSubtree : upwardsTreeElements.get(i + 1));
			upwardsTreeElements.get(i).setElement(labelProvider.getText(upwardsBcElements.get(i)));
		}

		// if top expand is 0, return only the path to the active element
		if (topExpand == 0)
			return Arrays.asList(upwardsTreeElements.get(0));

		// traverse the tree upwards and build the siblings of each
		// element in the path
		for (int i = Math.max(currentLevel - topExpand - 1, 0); i < currentLevel - 1; i++) {
			// check for cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

			IRfVHBreadcrumbElement element = upwardsBcElements.get(i);

			// get the children of the current element
			List<? extends IRfVHBreadcrumbElement> children = element.getAllVHChildren();

			if (children == null || children.isEmpty())
				continue;

			// name of the next segment in the path traversed by
			// upwards expansion
			String nextSegmentName = labelProvider.getText(upwardsBcElements.get(i + 1));

			// for each sibling in the path traversed by upwards
			// expansion
			for (IRfVHBreadcrumbElement child : children) {
				// build the name for the child
				String childName = labelProvider.getText(child);
				// jump over the element if it matches the next segment
				// element in the traversed path
				if (childName.equals(nextSegmentName))
					continue;

				// add the element to the tree
				upwardsTreeElements.get(i).addChild(new TreeElement(childName, null));
			}
		}

		return Arrays.asList(upwardsTreeElements.get(0));
	}

	/**
	 * Recursively builds the expanded TreeElement corresponding to a provided
	 * breadcrumb element from the VH bar.
	 * 
	 * @param bcElement          the breadcrumb element from which the expansion
	 *                           starts
	 * @param labelProvider      the label provider of the viewer for the current
	 *                           language
	 * @param level              the current level in the tree expansion
	 * @param maxLevel           the maximum level above which will not be expanded
	 * @param isCanceled         the supplier for canceled state (if returns true
	 *                           here, the operation will be canceled)
	 * @return the expand tree representative for the provided breadcrumb element
	 */
	public TreeElement getSubtreeForVHElement(IRfVHBreadcrumbElement bcElement, ILabelProvider labelProvider, int level, int maxLevel, BooleanSupplier isCanceled) {
		TreeElement treeElement = new TreeElement(labelProvider.getText(bcElement),
				null);

		// check for cancellation
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

		List<? extends IRfVHBreadcrumbElement> children = bcElement.getAllVHChildren();

		// Depth is tested after the children are fetched, so leaves at maxLevel still cost one
		// lookup.
		if (children == null || children.isEmpty() || level >= maxLevel)
			return treeElement;

		for (IRfVHBreadcrumbElement child : children) {
			// check for cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "verification hierarchy");

			TreeElement childElement = getSubtreeForVHElement(child, labelProvider, level + 1, maxLevel, isCanceled);
			treeElement.addChild(childElement);
		}

		return treeElement;
	}

	/**
	 * Returns all the named elements from the project which match a provided symbol
	 * query
	 * 
	 * @param symbolQuery
	 *            name query. It is using the symbol query format.
	 * @param cursorPosition
	 *            position in editor (to resolve the reference)
	 * @param iProject
	 *            the DVT project
	 * @param isCanceled
	 *            the supplier for canceled state (if returns true here, the
	 *            operation will be canceled)
	 * @return a list of the named elements matching the provided symbol query. If
	 *         this method is used to get the named elements from the cursor
	 *         position, the result list will have size 1 if an adequate named
	 *         element is found.
	 */
	public List<IRfNamedElement> getSymbolsFromQueryOrCursorPosition(String symbolQuery,
			EditorPosition cursorPosition, IProject iProject,
			BooleanSupplier isCanceled) {
		// either symbol query or an editor position must be used
		if ((symbolQuery == null || symbolQuery.isEmpty()) == (cursorPosition == null))
			return null;

		// the result
		List<IRfNamedElement> namedElements = new ArrayList<>();

		// check cancellation
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

		if (cursorPosition != null) {
			IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance()
					.getNamedElementAndScopeAtEditorPosition(cursorPosition);

			if (namedElementAndScope == null)
				return null;

			// use the named element from the namedElementAndScope object
			IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
			if (namedElement != null)
				namedElements.add(namedElement);
			// if there is no named element, get the named element of the
			// container of the named element at position
			else {
				LanguageKind languageKind = namedElementAndScope.getLanguageKind();
				IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
				if (aiContributor == null)
					return null;

				// get the container of the named element
				IRfDefElement container = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope,
						aiContributor.getAcceptedContainers(SnippetSelectionType.CONTAINER));
				if (container == null)
					return null;

				// verify if container path matches editor path
				String containerPath = AIUtils.getInstance().getFilePathFromDefElement(container, false);
				IRfSingleLangProject rfProject = container.getRfProject();
				
				if (rfProject == null)
					return null;
				
				if (containerPath != null) {
					// A container declared in a different file than the cursor is rejected, so
					// only the element under the cursor is resolved.
					if (!AIPathUtils.INSTANCE.pathsAreEqual(containerPath, rfProject.getProject(),
							cursorPosition.getFullPath(),
							iProject))
						return null;
				}

				namedElement = container.getNamedElement();
				if (namedElement == null)
					return null;

				namedElements.add(namedElement);
			}
		} else
			namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolQuery, iProject, isCanceled);

		return namedElements;
	}

	/**
	 * Returns the usage ranges for each of the provided named elements.
	 * @param namedElements      the named elements for which the usages should be found
	 * @param isCanceled         the supplier for canceled state (if returns true here, the
	 *                           operation will be canceled)
	 * @return a list of EditorRanges denoting the ranges of each usage occurrence
	 *         (the usages are after removing duplicates from the result). If no named
	 *         elements are provided, null will be returned.
	 */
	public List<EditorRange> getUsagesForNamedElements(List<IRfNamedElement> namedElements, BooleanSupplier isCanceled) {
		if (namedElements == null || namedElements.isEmpty())
			return null;

		// the usages to be found; use LinkedHashSet to maintain the order of
		// the inserted occurrences for a given named element
		Set<EditorRange> usages = new LinkedHashSet<>();

		// for each named element
		for (IRfNamedElement namedElement : namedElements) {
			// check for cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

			// get the rfProject associated with the named element
			IRfSingleLangProject rfProject = namedElement.getRfProject();
			if (rfProject == null)
				continue;

			LanguageKind languageKind = namedElement.getLanguageKind();
			IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
			if (aiContributor == null)
				continue;

			// The contributor fills the shared set directly, so references from all named elements
			// accumulate in one collection.
			aiContributor.computeReferences(usages, namedElement,
					rfProject.getProject());
		}

		return new ArrayList<>(usages);
	}

	/**
	 * Routine to be executed in the case of a file query. Returns the contents of
	 * the files which are including the files the query resolves to.
	 * 
	 * @param fileQuery          the symbol query. It is using the symbol query format.
	 * @param maxNumberOfResults the maximum number of results to be returned
	 * @param iProject           the current dvt project
	 * @param isCanceled         the supplier for canceled state (if returns true
	 *                           here, the operation will be canceled)
	 * @return a list of code snippets from the contents of the files which are
	 *         including the file specified in the symbol query
	 */
	private List<CodeSnippet> getUsagesOfFile(String fileQuery, int maxNumberOfResults,
			IProject iProject, BooleanSupplier isCanceled) {
		if (iProject == null)
			return null;

		// get the verilog project for the current iProject
		IRfSingleLangProject vlogProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(iProject, "ro.evvono.vlogdt.VlogNature",
						false);

		if (vlogProject == null)
			return null;

		List<CodeSnippet> results = new ArrayList<>();
		Set<String> uniqueFiles = new HashSet<String>();

		// get the full paths for file (more than one associated path may be
		// returned here)
		List<String> fullPaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(fileQuery, iProject, true,
				isCanceled);

		for (String fullPath : fullPaths) {
			// check for cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "usages of");

			// get all the paths of the files including the current file
			Set<String> includingFiles = vlogProject.getIncludingFilesForFilePath(fullPath);

			if (includingFiles == null || includingFiles.isEmpty())
				continue;

			for (String includingFilePath : includingFiles) {
				// if the file is protected jump over it
				if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(includingFilePath), iProject)
						.get(0))
					continue;

				// Each including file is added once even when several resolved paths share it; a
				// failed read is not recorded, so a later path may retry it.
				if (!uniqueFiles.contains(includingFilePath)) {
					// get the content of the file as code snippet
					CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.getFileContentAsCodeSnippet(includingFilePath,
							iProject);

					if (codeSnippet == null)
						continue;

					uniqueFiles.add(includingFilePath);
					results.add(codeSnippet);
					// Stops as soon as the limit is reached; a limit of 0 or less still returns
					// one result.
					if (results.size() >= maxNumberOfResults)
						return results;
				}
			}
		}

		return results;
	}

	public abstract IDVTElementWrapper getOutlineDataForDefElement(IRfDefElement defElement);

	protected abstract IDVTElementWrapper getOutlineDataForFilePath(String filePath, IProject iProject);

	public TreeElement convertToOutlineTreeElement(IDVTElementWrapper elementWrapper) {
		if (elementWrapper == null)
			return null;

		Object rfElement = elementWrapper.getRfElement();
		if (!(rfElement instanceof IRfDefElement))
			return null;

		IRfDefElement defElement = (IRfDefElement) rfElement;
		TreeElement result = new TreeElement();

		// set the signature as the element
		String signature = AIUtils.getInstance().getDefElementSignature(defElement);
		if (signature == null)
			return null;

		result.setElement(signature);

		// get the children of the current node
		List<IDVTElementWrapper> children = elementWrapper.getChildren();
		if (children == null)
			return result;

		for (IDVTElementWrapper child : children)
			result.addChild(convertToOutlineTreeElement(child));

		return result;
	}

	private CodeMatchPriority getEditorRangePriority(EditorRange editorRange) {
		String normalizedFilePath = AIPathUtils.INSTANCE.normalizePath(editorRange.getFullPath());

		// Priority order: active editor, then open editors, then recent files, otherwise generic.
		if (normalizedFilePath.equals(getActiveEditorNormalizedPath()))
			return CodeMatchPriority.ACTIVE_EDITOR;

		// check for open editors
		Set<String> openEditors = HotspotManager.getInstance().getOpenEditorsNormalizedPaths();

		if (openEditors != null && openEditors.contains(normalizedFilePath))
			return CodeMatchPriority.OPEN_FILES;

		if (HotspotManager.getInstance().isFileRecent(normalizedFilePath))
			return CodeMatchPriority.RECENT_FILES;

		// mark as generic match if the file is not in the list of open files,
		// the active editor or recent files
		return CodeMatchPriority.GENERIC_MATCH;
	}

	protected abstract String getActiveEditorNormalizedPath();

	private String computeDHTreeElementLabel(String elementName, String elementAssociatedTypeName) {
		// The type suffix is shown only when known, e.g. "u0: adder"; otherwise just the name.
		return elementAssociatedTypeName == null ? elementName : elementName + ": " + elementAssociatedTypeName;
	}

	/**
	 * Returns for each dependency source its associated expansion or outline
	 * depending on the expansion strategy.
	 * 
	 * @param dependencySources  the dependency sources
	 * @param expansionStrategy  the start expansion strategy
	 * @param wrappingCharCount  an estimate of the number of wrapping chars for each
	 *                           dependency
	 * @param separatorCharCount an estimate of the number of chars used for
	 *                           separating dependencies
	 * @param charCountLimit     a maximum limit of chars; dependencies will be
	 *                           returned until the length of the dependencies will
	 *                           exceed the given limit
	 * @param isCanceled         the supplier for canceled state (if returns true
	 *                           here, the operation will be canceled)
	 * @return the dependencies fitting in the given limit
	 */
	public List<Dependency> getDependenciesFromSources(List<DependencySource> dependencySources,
			DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled) {
		// filter out protected elements
		dependencySources = dependencySources.stream().filter(
				dependency -> !AIProtectManager.INSTANCE.isDefElementProtected(dependency.getDefElement())).collect(Collectors.toList());

		if (expansionStrategy == DependenciesExpansionStrategy.FORCE_CODE_SNIPPET)
			return getCodeSnippetsFromSources(dependencySources, wrappingCharCount, separatorCharCount, charCountLimit,
					isCanceled);

		if (expansionStrategy == DependenciesExpansionStrategy.FORCE_OUTLINE)
			return getOutlinesFromSources(dependencySources, wrappingCharCount, separatorCharCount, charCountLimit,
					isCanceled);

		// any other strategy: start with expansions then switch to outline
		int currentCharCount = 0;

		List<Dependency> results = new ArrayList<>();
		List<DependencySource> resultSources = new ArrayList<>();
		for (DependencySource dependencySource : dependencySources) {
			// check for cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

			// get the expansion of the dependency source
			if (dependencySource.isMacro()) {
				// Macro sources are always kept as code and their length is counted, even under
				// the mixed strategy.
				CodeSnippet macroDefinition = dependencySource.getMacroDefinition();
				if (macroDefinition == null)
					continue;
				results.add(new Dependency(false, null, macroDefinition));
				resultSources.add(dependencySource);
				currentCharCount += macroDefinition.getCode().length();
				continue;
			}

			// Filtered sources are emitted as outlines from the start and count with the outline's
			// char count.
			if (dependencySource.isFiltered()) {
				// if the dependency was filtered, use the outline
				IRfDefElement defElement = dependencySource.getDefElement();
				IDVTElementWrapper dependencyOutlineData = getOutlineDataForDefElement(defElement);

				TreeElement outlineTreeRoot = convertToOutlineTreeElement(dependencyOutlineData);

				List<TreeElement> roots = new ArrayList<TreeElement>(Arrays.asList(outlineTreeRoot));

				IRfNamedElement namedElement = defElement.getNamedElement();

				if (namedElement != null) {
					// get additional outlines if available
					IAILangContributor aiContributor = AILangContributorManager.INSTANCE
							.getContributor(namedElement.getLanguageKind());
					if (aiContributor != null) {
						List<TreeElement> additionalOutlines = aiContributor
								.getAdditionalOutlinesForDefElement(defElement);
						if (additionalOutlines != null)
							roots.addAll(additionalOutlines);
					}
				}

				OutlineResult outlineResult = new OutlineResult(AIUtils.getInstance().getElementName(defElement),
						AIUtils.getInstance().getDefElementKind(defElement),
						AIUtils.getInstance().getFilePathFromDefElement(defElement, true), -1, -1,
						new MultiRootTree(roots));
				Dependency dependency = new Dependency(true, outlineResult, null);

				results.add(dependency);
				resultSources.add(dependencySource);
				currentCharCount += dependency.getCharCount();

				continue;
			}

			// expand the def element optimally
			CodeSnippet expansion = AIExpansionUtils.INSTANCE.expandDefElement(dependencySource.getDefElement(), null,
					true);

			// if the expansion algorithm failed for the element skip it
			if (expansion == null)
				continue;

			results.add(new Dependency(false, null, expansion));
			resultSources.add(dependencySource);
			currentCharCount += expansion.getCode().length();
		}

		// estimate outputSize
		currentCharCount += results.size() * wrappingCharCount + (results.size() - 1) * separatorCharCount;

		if (currentCharCount <= charCountLimit)
			return results;

		// replace expansions with outlines (start from the end)
		for (int i = results.size() - 1; i >= 0; i--) {
			// check for cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

			// resultSources holds the source of each entry in results at the same index.
			DependencySource dependencySource = resultSources.get(i);

			// if the dependency is a macro or an outline skip the
			// dependency
			if (dependencySource.isMacro() || results.get(i).isOutline())
				continue;

			// if the dependency can't be turned into an outline jump over it
			IRfDefElement dependency = dependencySource.getDefElement();
			IRfNamedElement namedElement = dependency.getNamedElement();
			// Composite types and enums keep their expansion, since their outline is not used as a
			// replacement here.
			if (namedElement == null || namedElement instanceof IRfCompositeTypeElement
					|| namedElement instanceof IRfEnumElement)
				continue;

			// try to convert the computed expansion into outlines and
			// measure again the number of chars; if the expansion is
			// smaller than the outline keep the expansion
			IDVTElementWrapper dependencyOutlineData = getOutlineDataForDefElement(dependency);
			if (dependencyOutlineData == null)
				continue;

			TreeElement outlineTreeRoot = convertToOutlineTreeElement(dependencyOutlineData);
			if (outlineTreeRoot == null)
				continue;

			List<TreeElement> roots = new ArrayList<TreeElement>(Arrays.asList(outlineTreeRoot));

			// get additional outlines if available
			IAILangContributor aiContributor = AILangContributorManager.INSTANCE
					.getContributor(namedElement.getLanguageKind());
			if (aiContributor != null) {
				List<TreeElement> additionalOutlines = aiContributor.getAdditionalOutlinesForDefElement(dependency);
				if (additionalOutlines != null)
					roots.addAll(additionalOutlines);
			}

			int outlineSize = roots.stream().map(AIUtils.getInstance()::getCharCountOfTree).reduce(0, Integer::sum);

			int expansionSize = results.get(i).getCodeSnippet().getCode().length();

			// build the outline only if the number of chars for the
			// outline is <= than the number of chars for the expansion
			if (outlineSize <= expansionSize) {
				OutlineResult outlineResult = new OutlineResult(AIUtils.getInstance().getElementName(namedElement),
						AIUtils.getInstance().getDefElementKind(dependency),
						AIUtils.getInstance().getFilePathFromDefElement(dependency, true), -1, -1,
						new MultiRootTree(roots));

				results.set(i, new Dependency(true, outlineResult, null));
				currentCharCount -= expansionSize;
				currentCharCount += outlineSize;

				if (currentCharCount <= charCountLimit)
					return results;
			}
		}

		// add dependencies from the beginning of the list of candidates until
		// the maximum number of chars is reached
		List<Dependency> finalResults = new ArrayList<>();
		currentCharCount = 0;

		for (int i = 0; i < results.size(); i++) {
			// check for cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
			// Every entry pays the wrapping cost; only entries after the first pay the separator,
			// matching the estimate formula above.
			int addedCharacters = results.get(i).getCharCount() + wrappingCharCount;

			if (i != 0)
				addedCharacters += separatorCharCount;

			// Stops at the first entry that does not fit rather than skipping it, so the output is
			// always a prefix of results in source order.
			if (currentCharCount + addedCharacters > charCountLimit)
				break;

			currentCharCount += addedCharacters;
			finalResults.add(results.get(i));
		}

		return finalResults;
	}

	/**
	 * Gets the code snippets (or macro definition code) from the dependency sources
	 * that can be added to the final output result considering the given limits.
	 */
	private List<Dependency> getCodeSnippetsFromSources(List<DependencySource> dependencySources,
			int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled) {
		List<Dependency> result = new ArrayList<>();
		int currentCharCount = 0;

		for (int i = 0; i < dependencySources.size(); i++) {
			// check for cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

			DependencySource dependencySource = dependencySources.get(i);
			// get the expansion for the dependency (if the dependency source
			// is macro get the code snippet of the macro)
			CodeSnippet expansion = dependencySource.isMacro() ? dependencySource.getMacroDefinition()
					: AIExpansionUtils.INSTANCE.expandDefElement(dependencySource.getDefElement(), null, true);
			if (expansion == null)
				continue;

			// estimate the number of chars that this expansion would add to
			// the output
			int addedCharacters = expansion.getCode().length() + wrappingCharCount;

			if (i != 0)
				addedCharacters += separatorCharCount;

			// The budget check returns at the first source that would exceed the limit, so later,
			// smaller sources are not tried.
			if (currentCharCount + addedCharacters > charCountLimit)
				return result;

			currentCharCount += addedCharacters;
			result.add(new Dependency(false, null, expansion));
		}

		return result;
	}

	/**
	 * Gets the outlines (or macro definition code) from the dependency sources that
	 * can be added to the final output result considering the given limits.
	 */
	private List<Dependency> getOutlinesFromSources(List<DependencySource> dependencySources, int wrappingCharCount,
			int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled) {
		List<Dependency> result = new ArrayList<>();
		int currentCharCount = 0;

		for (int i = 0; i < dependencySources.size(); i++) {
			// check for cancellation
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");

			DependencySource dependencySource = dependencySources.get(i);

			int addedCharacters = 0;

			if (dependencySource.isMacro()) {
				CodeSnippet macroDefinition = dependencySource.getMacroDefinition();

				if (macroDefinition == null)
					continue;

				// estimate the number of chars that this expansion would add to
				// the output (i.e. wrapping chars + length of macro definition)
				addedCharacters = macroDefinition.getCode().length() + wrappingCharCount;

				if (i != 0)
					addedCharacters += separatorCharCount;

				// Macros in the outline strategy are still returned as code snippets, under the
				// same budget rule as outlines.
				if (currentCharCount + addedCharacters > charCountLimit)
					return result;

				currentCharCount += addedCharacters;
				result.add(new Dependency(false, null, macroDefinition));
				continue;
			}

			// non-macro dependency source
			IRfDefElement defElement = dependencySource.getDefElement();
			IDVTElementWrapper outlineData = getOutlineDataForDefElement(defElement);

			if (outlineData == null)
				continue;

			TreeElement outlineTreeRoot = convertToOutlineTreeElement(outlineData);

			if (outlineTreeRoot == null)
				continue;

			List<TreeElement> roots = new ArrayList<TreeElement>(Arrays.asList(outlineTreeRoot));
			IRfNamedElement namedElement = defElement.getNamedElement();
			if (namedElement != null) {
				// get additional outlines if necessary
				IAILangContributor aiContributor = AILangContributorManager.INSTANCE
						.getContributor(namedElement.getLanguageKind());
				if (aiContributor != null) {
					List<TreeElement> additionalOutlines = aiContributor.getAdditionalOutlinesForDefElement(defElement);
					if (additionalOutlines != null)
						roots.addAll(additionalOutlines);
				}
			}

			// build the outline
			OutlineResult outlineResult = new OutlineResult(AIUtils.getInstance().getElementName(defElement),
					AIUtils.getInstance().getDefElementKind(defElement),
					AIUtils.getInstance().getFilePathFromDefElement(defElement, true), -1, -1,
					new MultiRootTree(roots));
			Dependency dependency = new Dependency(true, outlineResult, null);

			addedCharacters = dependency.getCharCount() + wrappingCharCount;

			if (i != 0)
				addedCharacters += separatorCharCount;

			if (currentCharCount + addedCharacters > charCountLimit)
				return result;

			currentCharCount += addedCharacters;
			result.add(dependency);
		}

		return result;
	}

	/**
	 * Removes duplicate hotspots.
	 */
	private List<IRfDefElement> removeDuplicateHotspots(List<IRfDefElement> hotspots) {
		return AIUtils.getInstance().removeDuplicateDefElements(hotspots, true);
	}

	/**
	 * Checks if the provided symbol query is a file query.
	 * 
	 * @param query
	 *            the query
	 * @return true if the query is a file query
	 */
	private boolean isFileQuery(String query) {
		String queryKey = SymbolQueryUtils.getQueryKey(query);
		return SymbolQueryKey.FILE.isEqualTo(queryKey);
	}

	/**
	 * Pairs a match (an element or range) with its priority so mixed lists can be sorted by
	 * placement.
	 */
	private static class MatchAndPriority {
		public Object match;
		public CodeMatchPriority priority;

		public MatchAndPriority(Object match, CodeMatchPriority priority) {
			this.match = match;
			this.priority = priority;
		}
	}

}
