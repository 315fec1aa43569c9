/*
 * Turns editor positions and name queries into context for an assistant: display language names,
 * element names and kinds, outline trees, usage, example and recent code snippets, design and
 * verification hierarchy trees, and size-bounded dependency lists. The position-based methods
 * share one pipeline: refuse a protected file, resolve the scope at the position, pick the
 * language contributor, resolve the declaration, prefer a type-alias target, and require that
 * declaration to sit in the position's own file. The name-based methods query AISymbolSolver, and
 * file queries take a path-based branch. Subclasses supply the active editor path and element
 * wrappers, and loops call runWhen with the caller's isCancelled supplier and a label.
 */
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
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyElDesignHierarchyModel;

public abstract class AISnippetSolverCommon {
	/**
	 * Keyed by the names DVTNature reports for a project, valued by the names handed back to
	 * callers. getLanguageNames drops any project language missing from this map, so a language
	 * only appears in results once an entry is added here. The Guava builder yields an immutable
	 * map and rejects duplicate keys when build runs.
	 */
	protected static final Map<String, String> languageDisplayNames = new ImmutableMap.Builder<String, String>()
			.put("Verilog/SystemVerilog Language", "SystemVerilog")
            .put("VHDL Language", "VHDL")
            .put("e Language", "e Language")
            .put("PSS Language", "PSS")
            .put("Build Config", "DVT Build Configuration File")
            .build();

    /**
     * Pairs a candidate with its CodeMatchPriority so a list can be sorted by priority and the
     * candidate read back. The match field is untyped and each user casts it back to what it
     * stored: getExamplesForKey stores IRfNamedElement, getSnippetsForRanges stores EditorRange,
     * and getEnclosingSnippets stores IRfDefElement.
     */
    private static class MatchAndPriority {
		public Object match;
		public CodeMatchPriority priority;
		
		public MatchAndPriority(Object match, CodeMatchPriority priority) {
			this.match = match;
			this.priority = priority;
		}
	}
	
	/**
	 * Returns null, not an empty list, when project is null. Otherwise it maps each DVTNature
	 * language name through languageDisplayNames in the nature's order and skips unmapped names.
	 * For example, a project reporting VHDL Language and an unmapped language yields just VHDL.
	 */
	public List<String> getLanguageNames(final IProject project, BooleanSupplier isCancelled) {
		if (project == null) {
			return null;
		}

		List<String> languageNames = DVTNature.getLanguageNames(project);
		List<String> displayLanguageNames = new ArrayList<>();
		for (String languageName : languageNames) {
			// runWhen is called once per language name, before the lookup, with the label used for
			// this query.
			AIUtils.getInstance().runWhen(isCancelled, "language");
			String langDisplayName = languageDisplayNames.get(languageName);
			if (langDisplayName != null) {
				displayLanguageNames.add(langDisplayName);
			}
		}
		return displayLanguageNames;
	}
	
	/**
	 * Resolves the scope at position, asks AIExpansionUtils for the snippet that matches
	 * selectionType, and can mark the cursor inside it. A null from the scope resolution or from
	 * the expansion is passed back as null.
	 */
	public CodeSnippet getExpandedSnippet(EditorPosition position, SnippetSelectionType selectionType, boolean markCursor,
										  DVTEditor editor, BooleanSupplier isCancelled) {
		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().resolveScopeAt(position);
		if (namedElementAndScope == null) {
			return null;
		}

		AIUtils.getInstance().runWhen(isCancelled, "selected");

		CodeSnippet expandedSnippet = AIExpansionUtils.INSTANCE.getNamedElementExpansionForSelectionType(
				namedElementAndScope, selectionType, editor);
		if (expandedSnippet == null) {
			return null;
		}
		AIUtils.getInstance().runWhen(isCancelled, "selected");
		
		// The marker goes into the already expanded snippet, so it needs both the snippet and the
		// original position. With markCursor false, the snippet is returned as expanded.
		if (markCursor) {
			AIUtils.getInstance().insertCursorMarker(expandedSnippet, editor, position);
		}
		
		return expandedSnippet;
	}
	
	/**
	 * Finds the name of the type declaration that encloses sp. It rejects a protected file,
	 * resolves the scope, picks the contributor for its language, and resolves a declaration
	 * restricted to the contributor's type classes. It then swaps in the type-alias target if one
	 * resolves and requires the definition to lie in sp's own file. Any null along the way, or a
	 * definition in another file, gives null.
	 */
	public String getElementName(EditorPosition sp, BooleanSupplier isCancelled) {
		if (sp == null) {
			return null;
		}
		
		IFile file = sp.getFile();
		if (file == null) {
			return null;
		}

		// A protect line number above zero is passed to throwProtectedFileAccess together with the
		// path. Zero or less lets the lookup continue. The check runs before any scope resolution.
		int firstLine = AIProtectManager.INSTANCE.getProtectLineNumber(sp.getFilePath(), file.getProject());
		if (firstLine > 0) {
			AIUtils.getInstance().throwProtectedFileAccess(sp.getFilePath(), firstLine);
		}

		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().resolveScopeAt(sp);
		if (namedElementAndScope == null) {
			return null;
		}
		LanguageKind languageKind = namedElementAndScope.getLanguageKind();
		IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiLangContributor == null) {
			return null;
		}
		
		AIUtils.getInstance().runWhen(isCancelled, "name of selected container");

		// Only declarations of the contributor's type classes qualify here. A cursor that sits
		// inside something of another class resolves to null, and the method returns null.
		IRfDefElement defElement = AIUtils.getInstance().resolveDeclaration(namedElementAndScope, aiLangContributor.getTypeClasses());
		if (defElement == null) {
			return null;
		}

        // Prefer the definition resolved through a type alias, if any.
        IRfDefElement resultingDefElement = AISnippetSolverUtils.INSTANCE.resolveTypeAliasDefElement(namedElementAndScope);
        if (resultingDefElement != null) {
            defElement = resultingDefElement;
        }

        String defElementFilePath = AIUtils.getInstance().getDefinitionFilePath(defElement, false);
		// The definition's project is needed for the path comparison below. Without it, the method
		// gives up with null.
		IRfSingleLangProject rfSingleLangProject = defElement.getRfProject();
        	
		if (rfSingleLangProject == null) {
			return null;
		}

		// A definition whose path is unknown skips the file check and is accepted. Otherwise
		// pathsAreEqual compares the definition path in its own project with sp's path in the
		// file's project, so a declaration resolved from a different file yields null rather than
		// a name.
		if (defElementFilePath != null) {
			if (AIPathUtils.INSTANCE.pathsAreEqual(defElementFilePath, rfSingleLangProject.getProject(), sp.getFilePath(),
					file.getProject()) == false) {
				return null;
			}
		}

		// The name is taken from the definition after any alias substitution, so an alias at the
		// cursor reports the aliased type's name.
		return AIUtils.getInstance().getElementName(defElement);
	}

	/**
	 * Runs the same checks as getElementName, then asks the same contributor for the IRfKind of
	 * the resolved definition and returns its name. A null at any step, including a null kind,
	 * gives null.
	 */
	public String getElementKindName(EditorPosition sp, BooleanSupplier isCancelled) {
		if (sp == null) {
			return null;
		}
		
		IFile file = sp.getFile();
		if (file == null) {
			return null;
		}
		
		int firstLine = AIProtectManager.INSTANCE.getProtectLineNumber(sp.getFilePath(), file.getProject());
		if (firstLine > 0) {
			AIUtils.getInstance().throwProtectedFileAccess(sp.getFilePath(), firstLine);
		}

		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().resolveScopeAt(sp);
		if (namedElementAndScope == null) {
			return null;
		}
		LanguageKind languageKind = namedElementAndScope.getLanguageKind();
		IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiLangContributor == null) {
			return null;
		}
		
		AIUtils.getInstance().runWhen(isCancelled, "kind of selected container");

		IRfDefElement defElement = AIUtils.getInstance().resolveDeclaration(namedElementAndScope, aiLangContributor.getTypeClasses());
		
		if (defElement == null) {
			return null;
		}

        // Prefer the definition resolved through a type alias, if any.
        IRfDefElement resultingDefElement = AISnippetSolverUtils.INSTANCE.resolveTypeAliasDefElement(namedElementAndScope);
        if (resultingDefElement != null) {
            defElement = resultingDefElement;
        }

        String defElementFilePath = AIUtils.getInstance().getDefinitionFilePath(defElement, false);
		IRfSingleLangProject rfSingleLangProject = defElement.getRfProject();
        	
		if (rfSingleLangProject == null) {
			return null;
		}

		if (defElementFilePath != null) {
			if (AIPathUtils.INSTANCE.pathsAreEqual(defElementFilePath, rfSingleLangProject.getProject(), sp.getFilePath(),
					file.getProject()) == false) {
				return null;
			}
		}
	
		// The kind comes from the contributor, not from the element, so each language decides
		// which kind a definition reports.
		IRfKind rfKind = aiLangContributor.getKind(defElement);
		if (rfKind == null) {
			return null;
		}
		return rfKind.getName();
	}
	
	/**
	 * Builds an outline either for the file at sp or for the container declaration at sp,
	 * depending on selType. For a container, the first tree comes from the subclass's element
	 * wrapper, and the contributor's extra trees follow in their returned order. The same
	 * protection and same-file checks as getElementName apply, and any failure gives null.
	 */
	public OutlineResult getOutline(SnippetOutlineOfSelectedType selType, EditorPosition sp, BooleanSupplier isCancelled) {
		if (sp == null) {
			return null;
		}
		
		IFile file = sp.getFile();
		if (file == null) {
			return null;
		}
		
		IProject project = file.getProject();
		
		int firstLine = AIProtectManager.INSTANCE.getProtectLineNumber(sp.getFilePath(), project);
		if (firstLine > 0) {
			AIUtils.getInstance().throwProtectedFileAccess(sp.getFilePath(), firstLine);
		}
		
		// FILE selection needs no scope resolution, so it returns right after the protection check
		// and uses only the file path.
		if (SnippetOutlineOfSelectedType.FILE.equals(selType)) {
			return getFileOutline(sp.getFilePath(), project);
		}
		
		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().resolveScopeAt(sp);
		if (namedElementAndScope == null) {
			return null;
		}
		LanguageKind languageKind = namedElementAndScope.getLanguageKind();
		IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiLangContributor == null) {
			return null;
		}
		
		AIUtils.getInstance().runWhen(isCancelled, "outline of");
		// Containers are resolved with the contributor's CONTAINER selection classes rather than
		// getTypeClasses. The set of qualifying declarations can therefore differ from the one
		// used by getElementName and getElementKindName.
		IRfDefElement defElement = AIUtils.getInstance().resolveDeclaration(namedElementAndScope,
                aiLangContributor.getClassesForSelection(SnippetSelectionType.CONTAINER));
		if (defElement == null) {
			return null;
		}

        IRfDefElement resultingDefElement = AISnippetSolverUtils.INSTANCE.resolveTypeAliasDefElement(namedElementAndScope);
        if (resultingDefElement != null) {
            defElement = resultingDefElement;
        }

        String defElementFilePath = AIUtils.getInstance().getDefinitionFilePath(defElement, false);
		IRfSingleLangProject rfSingleLangProject = defElement.getRfProject();
        	
		if (rfSingleLangProject == null) {
			return null;
		}

		if (defElementFilePath != null) {
			if (AIPathUtils.INSTANCE.pathsAreEqual(defElementFilePath, rfSingleLangProject.getProject(), sp.getFilePath(),
					project) == false) {
				return null;
			}
		}
		
		// build outline
		
		String kindName = AIUtils.getInstance().getKindName(defElement);
		
		AIUtils.getInstance().runWhen(isCancelled, "outline of");

		// getElementWrapper is supplied by the subclass. Without a wrapper no tree can be built,
		// so the outline is null.
		IDVTElementWrapper elementWrapper = getElementWrapper(defElement);
		if (elementWrapper == null) {
			return null;
		}
		AIUtils.getInstance().runWhen(isCancelled, "outline of");
		List<TreeElement> treeElements = new ArrayList<>();
		// The declaration's own tree is always the first root, and contributor trees are appended
		// after it.
		treeElements.add(buildTreeElement(elementWrapper));
		List<TreeElement> additionalElements = aiLangContributor.createTreeElements(defElement);
		if (additionalElements != null) {
			treeElements.addAll(additionalElements);
		}
		// The name and kind come from the definition, and the path comes from
		// getDefinitionFilePath with true; the same-file check above used false. Both numeric
		// fields are -1, as in every OutlineResult built in this class.
		return new OutlineResult(AIUtils.getInstance().getElementName(defElement), kindName, AIUtils.getInstance().getDefinitionFilePath(defElement, true), -1, -1, new MultiRootTree(treeElements));
	}
	
	/**
	 * File queries outline each matching file. Other queries outline the declaration of each named
	 * element found, skipping macros and elements without a declaration, wrapper or tree. Results
	 * keep the solver's order, and an empty list, never null, is returned when nothing matches.
	 */
	public List<OutlineResult> getOutlinesByName(String query, IProject project, BooleanSupplier isCancelled) {
		List<OutlineResult> ret = new ArrayList<>();
		if (isFileQuery(query)) {
            List<String> filePaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(query, project, true, isCancelled);
            for (String filePath : filePaths) {
            	AIUtils.getInstance().runWhen(isCancelled, "outline of");
				OutlineResult outline = getFileOutline(filePath, project);
				if (outline != null) {
                    ret.add(outline);
				}
            }
			return ret;
		}
		List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(query, project, isCancelled);
		for (IRfNamedElement element : namedElements) {
			AIUtils.getInstance().runWhen(isCancelled, "outline of");

			if (element instanceof IMacroInfo) {
				// macros are not outlined
				continue;
			}

			// An alias is replaced by its translated type before its declaration is taken, so both
			// the outline and the reported name describe the aliased type.
			if (element instanceof IRfTypeAliasElement) {
				IRfTypeAliasElement alias = (IRfTypeAliasElement) element;
				element = alias.getTranslatedType();
			}
			
			IRfDefElement defElement = element.getDeclaration();
			if (defElement == null) {
				continue;
			}
			IDVTElementWrapper elementWrapper = getElementWrapper(defElement);
			if (elementWrapper == null) {
				continue;
			}
			TreeElement declarationTreeElement = buildTreeElement(elementWrapper);
			if (declarationTreeElement == null) {
				continue;
			}
			List<TreeElement> treeElements = new ArrayList<>(Arrays.asList(declarationTreeElement));
			// The contributor is chosen by the element's language. A missing contributor leaves
			// the outline with only the declaration tree.
			IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(element.getLanguageKind());
			if (aiLangContributor != null) {
				List<TreeElement> additionalElements = aiLangContributor.createTreeElements(defElement);
				if (additionalElements != null) {
					treeElements.addAll(additionalElements);
				}
			}
			ret.add(new OutlineResult(AIUtils.getInstance().getElementName(element), AIUtils.getInstance().getKindName(defElement),
					AIUtils.getInstance().getElementFilePath(element, true), -1, -1, new MultiRootTree(treeElements)));
		}
		return ret;
	}
	
	/**
	 * Returns base file names only, without directories. For file queries the names come straight
	 * from the matching paths, in order and with repeats, so a/x.sv and b/x.sv both give x.sv.
	 * Otherwise the names go into a HashSet, so each appears once and the order is unspecified.
	 */
	public List<String> getFileNamesByName(String query, IProject project, BooleanSupplier isCancelled) {
		if (isFileQuery(query)) {
			List<String> filePaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(query, project, true, isCancelled);
			AIUtils.getInstance().runWhen(isCancelled, "filename of");
			List<String> fileNames = filePaths.stream().map(path -> Paths.get(path).getFileName().toString()).collect(Collectors.toList());
            return fileNames;
		}
		List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(query, project, isCancelled);
		Set<String> fileNames = new HashSet<>();
		for (IRfNamedElement element : namedElements) {
			AIUtils.getInstance().runWhen(isCancelled, "filename of");
			if (element instanceof IMacroInfo) {
				// Macros are located through their macro parser path instead of
				// getElementFilePath, and a macro without that path adds nothing.
				ParserPath macroParserPath = element.getMacroParserPath();
				if (macroParserPath != null && macroParserPath.path != null) {
					fileNames.add(Paths.get(macroParserPath.path).getFileName().toString());
				}
				continue;
			}
			
			// Elements with no file path are skipped before Paths.get is called.
			String path = AIUtils.getInstance().getElementFilePath(element, false);
			if (path == null) {
				continue;
			}
			fileNames.add(Paths.get(path).getFileName().toString());
		}
		return new ArrayList<>(fileNames);
	}
	
	/**
	 * Collects definition snippets for the elements matching symbolQueryKey, taking elements in
	 * the priority order of their ranges. maxResults counts elements that contributed, not
	 * snippets. For example, maxResults 2 with elements of 3 and 1 declarations yields 4 snippets.
	 * A null map from the solver gives an empty list.
	 */
	public List<CodeSnippet> getExamplesForKey(SymbolQueryKey symbolQueryKey, int maxResults, IProject project, BooleanSupplier isCancelled) {

		List<CodeSnippet> ret = new ArrayList<>();
		Map<IRfNamedElement, EditorRange> elementsAndEditorRanges = AISymbolSolver.INSTANCE.getNamedElementsMatchingType(symbolQueryKey, project, isCancelled);
		if (elementsAndEditorRanges == null) {
			return ret;
		}
		
		AIUtils.getInstance().runWhen(isCancelled, "examples of");

		List<MatchAndPriority> elementsAndPriority = new ArrayList<>();
		for (Map.Entry<IRfNamedElement, EditorRange> entry : elementsAndEditorRanges.entrySet()) {
			elementsAndPriority.add(new MatchAndPriority(entry.getKey(), getMatchPriority(entry.getValue())));
		}
		// List.sort is stable, so elements of equal priority keep the map's iteration order. Lower
		// getPriority values come first.
		elementsAndPriority.sort((e1, e2) -> Integer.compare(e1.priority.getPriority(), e2.priority.getPriority()));

		int nrAdded = 0;
		for (int i = 0; i < elementsAndPriority.size(); i++) {
            AIUtils.getInstance().runWhen(isCancelled, "examples of");

			// The match was stored as IRfNamedElement above, so this cast holds. All declarations
			// of the element are expanded, and null declarations and failed expansions are
			// skipped.
			Collection<? extends IRfDefElement> declarations = ((IRfNamedElement)elementsAndPriority.get(i).match).getDeclarations();
			
			boolean added = false;
			for (IRfDefElement defElement : declarations) {
				if (defElement == null) {
					continue;
				}
				CodeSnippet snipet = AIExpansionUtils.INSTANCE.expandDefElement(defElement, null, true);
				if (snipet == null) {
					continue;
				}
				added = true;
				ret.add(snipet);
			}
			
			if (added) {
				nrAdded++;
				// The check follows the increment, so a maxResults of zero or less still stops
				// after the first element that added a snippet.
				if (nrAdded >= maxResults) {
					break;
				}
			}
		}
		
		return ret;
	}

	/**
	 * File queries return whole files that include the matched files. Otherwise the targets come
	 * from resolveNamedElements and their references from findUsageRanges, and null is returned
	 * when no element resolves. A negative maxLines returns the declarations enclosing each usage.
	 * Zero or more widens each usage range instead, passing maxLines on as the maxClasses
	 * argument.
	 */
	public List<CodeSnippet> getUsageSnippets(final String query, final EditorPosition sp, int maxFiles, int maxLines,
											  IProject project, BooleanSupplier isCancelled) {
		if (isFileQuery(query)) {
			return getIncludingFileSnippets(query, maxFiles, project, isCancelled);
		}

		List<IRfNamedElement> namedElements = resolveNamedElements(query, sp, project, isCancelled);

		List<EditorRange> usageEditorRanges = findUsageRanges(namedElements, isCancelled);

		if (usageEditorRanges == null) {
			return null;
		}
		AIUtils.getInstance().runWhen(isCancelled, "usages of");

        if (maxLines < 0) {
            return getEnclosingSnippets(usageEditorRanges, maxFiles, isCancelled);
        } else {
            return getSnippetsForRanges(usageEditorRanges, maxLines, maxFiles, isCancelled);
        }
	}

	/**
	 * Expands the container declarations around the positions HotspotManager tracks into at most
	 * maxResults snippets. fromOpen picks the positions for allowed paths; otherwise the
	 * unprotected positions are used. The count is checked after each add, so a maxResults of zero
	 * or less still yields the first successful snippet.
	 */
	public List<CodeSnippet> getRecentSnippets(int maxResults, boolean fromOpen, String exclude,
											   BooleanSupplier isCancelled) {
		List<CodeSnippet> result = new ArrayList<>();
		int numberOfResultsApproved = 0;

		AIUtils.getInstance().runWhen(isCancelled, fromOpen
                ? "recent code sections from open editors"
                : "recent code sections");
		
		List<EditorPosition> positions = fromOpen
                ? HotspotManager.getInstance().getPositionsForAllowedPaths()
                : HotspotManager.getInstance().getUnprotectedPositions();
		
		List<IRfDefElement> defElements = new ArrayList<>();
		
		for (EditorPosition pos : positions) {
			IRfDefElement containerDefElement = AIUtils.getInstance().findContainerElement(pos);
			if (containerDefElement != null) {
				defElements.add(containerDefElement);
			}
		}
		
		// The containers pass through removeDuplicateElements before expansion, and the resulting
		// order decides which snippets fall within the cap.
		List<IRfDefElement> mergedDefElements = resolveDefElements(defElements);
		for (IRfDefElement el : mergedDefElements) {
			AIUtils.getInstance().runWhen(isCancelled, fromOpen
                    ? "recent code sections from open editors"
                    : "recent code sections");
			
			if (exclude != null) {
				// The exclude path is normalized, but the element path is compared exactly as
				// getDefinitionFilePath returns it.
				if (AIPathUtils.INSTANCE.normalizePath(exclude).equals(AIUtils.getInstance().getDefinitionFilePath(el, false))) {
					continue;
				}
			}
			
			CodeSnippet snip = AIExpansionUtils.INSTANCE.expandDefElement(el, null, true);
			if (snip == null) {
				continue;
			}
			result.add(snip);
			numberOfResultsApproved++;
			if (numberOfResultsApproved >= maxResults) {
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Checks that the editor shows the required breadcrumb, then builds the design tree when
	 * isDesign is true and the verification tree otherwise. Callers never get null. Both an
	 * inactive breadcrumb and a null tree raise the matching AINoDHAvailableException or
	 * AINoVHAvailableException, built from the same exception data.
	 */
	public List<TreeElement> getHierarchy(DVTEditor editor, boolean isDesign, int maxParents, int extraLevels,
										  BooleanSupplier isCancelled) {
		if (isDesign && AbstractBreadcrumbUtilsCommon.isDesignPathActive(editor) == false) {
			throw new AINoDHAvailableException(
					new AIExceptionData(AIExceptionKind.DH_NOT_AVAILABLE.KIND, AIExceptionKind.DH_NOT_AVAILABLE.MESSAGE, 1));
		}
		if (isDesign == false && AbstractBreadcrumbUtilsCommon.isVhBreadcrumbActive(editor) == false) {
			throw new AINoVHAvailableException(
					new AIExceptionData(AIExceptionKind.VH_NOT_AVAILABLE.KIND, AIExceptionKind.VH_NOT_AVAILABLE.MESSAGE, 1));
		}
		
		List<TreeElement> ret = isDesign
                ? getDesignHierarchy(editor, maxParents, extraLevels, isCancelled)
                : getVerificationHierarchy(editor, maxParents, extraLevels, isCancelled);
		
		AIUtils.getInstance().runWhen(isCancelled, isDesign
                ? "design hierarchy"
                : "verification hierarchy");
		if (ret == null) {
			throw isDesign
                    ? new AINoDHAvailableException(
					new AIExceptionData(AIExceptionKind.DH_NOT_AVAILABLE.KIND, AIExceptionKind.DH_NOT_AVAILABLE.MESSAGE, 1))
                    : new AINoVHAvailableException(
					new AIExceptionData(AIExceptionKind.VH_NOT_AVAILABLE.KIND, AIExceptionKind.VH_NOT_AVAILABLE.MESSAGE, 1));
		}
		return ret;
	}
	
	/**
	 * Passes the query straight to AISymbolSolver.solveSymbol. A maxResults of zero or less means
	 * no cap, so 0 becomes Integer.MAX_VALUE while 5 stays 5.
	 */
	public List<CodeSnippet> getSymbolSnippets(String query, int maxResults, IProject project, BooleanSupplier isCancelled) {
        AIUtils.getInstance().runWhen(isCancelled, "symbol");
        int maxSymbols = maxResults > 0 ? maxResults : Integer.MAX_VALUE;
		return AISymbolSolver.INSTANCE.solveSymbol(query, maxSymbols, project, true, isCancelled);
	}
	
	/**
	 * Returns null when sp, the selection type or the strategy is null, or when the shared
	 * resolution checks fail. FILE selection gathers sources for every definition in sp's file.
	 * Other selections use the declaration at sp, after type-class resolution, alias substitution
	 * and the same-file check. Either way, the sources go through limitDependencies with the given
	 * strategy and size limits.
	 */
	public List<Dependency> getDependencies(EditorPosition sp, SnippetDependenciesOfSelectedType snippetDependenciesOfSelectedType, DependenciesExpansionStrategy strategy,
			int maxSize, int maxTotalSize, int maxTotalSizeLimit, BooleanSupplier isCancelled) {
		
		if (sp == null || snippetDependenciesOfSelectedType == null || strategy == null) {
			return null;
		}
		
		IFile file = sp.getFile();
		if (file == null) {
			return null;
		}
		
		IProject project = file.getProject();
		
		int firstLine = AIProtectManager.INSTANCE.getProtectLineNumber(sp.getFilePath(), project);
		if (firstLine > 0) {
			AIUtils.getInstance().throwProtectedFileAccess(sp.getFilePath(), firstLine);
		}
		
		if (SnippetDependenciesOfSelectedType.FILE.equals(snippetDependenciesOfSelectedType)) {
			List<DependencySource> fileDependencySources = getFileDependencySources(sp.getFilePath(), project, isCancelled);
			return limitDependencies(fileDependencySources, strategy, maxSize, maxTotalSize, maxTotalSizeLimit, isCancelled);
		}
		
		IRfNamedElementAndScope resolvedElements = AIUtils.getInstance().resolveScopeAt(sp);
		if (resolvedElements == null) {
			return null;
		}

		LanguageKind languageKind = resolvedElements.getLanguageKind();
		IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiLangContributor == null) {
			return null;
		}
		
		IRfDefElement resolvedDefElement = AIUtils.getInstance().resolveDeclaration(resolvedElements, aiLangContributor.getTypeClasses());		
		if (resolvedDefElement == null) {
			return null;
		}

		// Prefer the definition resolved through a type alias, if any.
        IRfDefElement resultingDefElement = AISnippetSolverUtils.INSTANCE.resolveTypeAliasDefElement(resolvedElements);
        if (resultingDefElement != null) {
            resolvedDefElement = resultingDefElement;
        }

        String defElementFilePath = AIUtils.getInstance().getDefinitionFilePath(resolvedDefElement, false);
		IRfSingleLangProject rfSingleLangProject = resolvedDefElement.getRfProject();
        	
		if (rfSingleLangProject == null) {
			return null;
		}

		if (defElementFilePath != null) {
			if (AIPathUtils.INSTANCE.pathsAreEqual(defElementFilePath, rfSingleLangProject.getProject(), sp.getFilePath(),
					project) == false) {
				return null;
			}
		}
		
		AIUtils.getInstance().runWhen(isCancelled, "dependencies of");
		// The sources are found by the contributor for the resolved scope's language, and sp is
		// passed as the position.
		List<DependencySource> dependencySources = getDependencySources(resolvedDefElement, sp, languageKind, isCancelled);
		if (dependencySources == null) {
			return null;
		}
		return limitDependencies(dependencySources, strategy, maxSize, maxTotalSize, maxTotalSizeLimit, isCancelled);
	}
	
	/**
	 * Gathers sources for every file or element matching query and limits them once over the whole
	 * set. A LinkedHashSet drops sources that are equal by equals while keeping first-seen order,
	 * so a source shared by two matches is listed and budgeted once. Macros are skipped, and
	 * aliases are replaced by their translated type.
	 */
	public List<Dependency> getDependenciesByName(String query, DependenciesExpansionStrategy strategy, int maxSize,
			int maxTotalSize, int maxTotalSizeLimit, IProject project, BooleanSupplier isCancelled) {
		
		Set<DependencySource> dependencySources = new LinkedHashSet<>();
		if (isFileQuery(query)) {
			List<String> filePaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(query, project, true, isCancelled);
			for (String filePath : filePaths) {
				AIUtils.getInstance().runWhen(isCancelled, "dependencies of");
				List<DependencySource> fileDependencySources = getFileDependencySources(filePath, project, isCancelled);
				dependencySources.addAll(fileDependencySources);
			}
			return limitDependencies(new ArrayList<>(dependencySources), strategy, maxSize, maxTotalSize, maxTotalSizeLimit, isCancelled);
		}
		
		List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(query, project, isCancelled);
		for (IRfNamedElement namedElement : namedElements) {
			AIUtils.getInstance().runWhen(isCancelled, "dependencies of");
			if (namedElement instanceof IMacroInfo) {
				continue;
			}

			if (namedElement instanceof IRfTypeAliasElement) {
				namedElement = ((IRfTypeAliasElement)namedElement).getTranslatedType(); 
			}
			
			// A name query has no cursor, so each element's declaration is passed with its own
			// editor position. A null result from getDependencySources is skipped.
			List<DependencySource> dependencySourcesByNamedElement = getDependencySources(namedElement.getDeclaration(),
					AIUtils.getInstance().getEditorPosition(namedElement.getDeclaration()), namedElement.getLanguageKind(),
					isCancelled);
			if (dependencySourcesByNamedElement != null) {
				dependencySources.addAll(dependencySourcesByNamedElement);
			}
		}
		return limitDependencies(new ArrayList<>(dependencySources), strategy, maxSize, maxTotalSize, maxTotalSizeLimit, isCancelled);
	}
	
	/**
	 * Collects sources for every definition in filePath and keeps those that point outside the
	 * file. Sources flagged as outlines are always kept, and so are sources whose definition path
	 * is null. Both paths are normalized before comparison. Duplicates across definitions are
	 * dropped while first-seen order is kept, and a null definition list gives an empty list.
	 */
	private List<DependencySource> getFileDependencySources(String filePath, IProject project, BooleanSupplier isCancelled) {
		List<IRfDefElement> defElements = AIUtils.getInstance().findSortedDefinitions(filePath, project, false);
		if (defElements == null) {
			return new ArrayList<>();
		}
		Set<DependencySource> fileDependencySources = new LinkedHashSet<>();
		for (IRfDefElement defElement : defElements) {
			AIUtils.getInstance().runWhen(isCancelled, "dependencies of");
			List<DependencySource> dependencySources = getDependencySources(defElement,
					AIUtils.getInstance().getEditorPosition(defElement), defElement.getLanguageKind(), isCancelled);
			if (dependencySources == null) {
				continue;
			}
			List<DependencySource> filteredSources = new ArrayList<>();
			for (DependencySource source : dependencySources) {
				if (source.isOutline()) {
					// keep suggested outlines even for the target file
					filteredSources.add(source);
					continue;
				}
				String sourceFilePath = AIUtils.getInstance().getDefinitionFilePath(source.getElement(), false);
				if (sourceFilePath == null || AIPathUtils.INSTANCE.normalizePath(sourceFilePath).equals(AIPathUtils.INSTANCE.normalizePath(filePath)) == false) {
					// don't add dependencies from the target file
					filteredSources.add(source);
				}
			}
			fileDependencySources.addAll(filteredSources);
		}
		return new ArrayList<>(fileDependencySources);
	}
	
	/**
	 * Delegates to the contributor of languageKind. A null languageKind, a null defElement or a
	 * missing contributor gives null, which every caller in this class treats as no sources.
	 */
	public List<DependencySource> getDependencySources(IRfDefElement defElement, EditorPosition sp,
			LanguageKind languageKind, BooleanSupplier isCancelled) {

		if (languageKind == null || defElement == null) {
			return null;
		}

		IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiLangContributor == null) {
			return null;
		}
		
		return aiLangContributor.findDependencies(defElement, sp, isCancelled);

	}
	
	/**
	 * Widens each usage range into a snippet, taking ranges in ascending getPriority order. Ranges
	 * without a file, in protected files, or that fail to expand are skipped. The counter counts
	 * snippets, so maxFiles caps the number of snippets returned. A cap of zero or less still
	 * returns the first one.
	 */
	public List<CodeSnippet> getSnippetsForRanges(List<EditorRange> usageEditorRanges, int maxClasses, int maxFiles,
												  BooleanSupplier isCancelled) {
		List<MatchAndPriority> elementsAndPriority = usageEditorRanges.stream()
                .map(e -> new MatchAndPriority(e, getMatchPriority(e)))
                .sorted((ep1, ep2) -> Integer.compare(ep1.priority.getPriority(), ep2.priority.getPriority()))
                .collect(Collectors.toList());


        AIUtils.getInstance().runWhen(isCancelled, "usages of");

        List<CodeSnippet> usageSnippets = new ArrayList<>();
		int uniqueFilesNr = 0;
		for (int i = 0; i < elementsAndPriority.size(); i++) {
			AIUtils.getInstance().runWhen(isCancelled, "usages of");
			
			EditorRange editorRange = (EditorRange)elementsAndPriority.get(i).match;
			IFile snippetFile = editorRange.getFile();
			
			if (snippetFile == null) {
				continue;
			}
			// skip files protected in the snippet's project
			IProject project = snippetFile.getProject();
			// areFilesProtected takes a list and returns one flag per path, so a single-element
			// list is built and its first flag read. The project is the usage file's project, not
			// the caller's.
			if (AIProtectManager.INSTANCE
					.areFilesProtected(Collections.singletonList(editorRange.getFilePath()), project).get(0)) {
				continue;
			}
			// maxClasses, which getUsageSnippets fills with maxLines, is handed to
			// increaseEditorRange. A null snippet skips the range without counting it.
			CodeSnippet snippet = AIExpansionUtils.INSTANCE.increaseEditorRange(editorRange, maxClasses);
			if (snippet == null) {
				continue;
			}
			
			usageSnippets.add(snippet);
			uniqueFilesNr++;
			if (uniqueFilesNr >= maxFiles) {
				break;
			}
		}
		
		return usageSnippets;
	}
	
	/**
	 * Maps each usage range to the container declaration that encloses its start offset. It keeps
	 * only containers in the usage's own file that are not protected, removes duplicates, and
	 * orders them by the priority of each container's own range. It then expands up to maxFiles of
	 * them. Returns null, not an empty list, when no container survives.
	 */
	private List<CodeSnippet> getEnclosingSnippets(List<EditorRange> usageEditorRanges, int maxFiles, BooleanSupplier isCancelled) {
		List<IRfDefElement> usageContainers = new ArrayList<>();
		
		for (EditorRange usageRange : usageEditorRanges) {
			AIUtils.getInstance().runWhen(isCancelled, "usages of");
			
			IFile file = usageRange.getFile();
			if (file == null) {
				continue;
			}
			
			// The range start is used as the position, so a usage that spans two containers is
			// attributed to the one where it starts.
			IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().resolveScopeAt(new EditorPosition(file, usageRange.getStartOffset()));
			if (namedElementAndScope == null) {
				continue;
			}

			LanguageKind languageKind = namedElementAndScope.getLanguageKind();
			IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
			if (aiLangContributor == null) {
				continue;
			}
			
			IRfDefElement defElement = AIUtils.getInstance().resolveDeclaration(namedElementAndScope,
                    aiLangContributor.getClassesForSelection(SnippetSelectionType.CONTAINER));
			if (defElement == null) {
				continue;
			}
			
	        String defElementFilePath = AIUtils.getInstance().getDefinitionFilePath(defElement, false);
			IRfSingleLangProject rfSingleLangProject = defElement.getRfProject();
	        	
			if (rfSingleLangProject == null) {
				continue;
			}

			if (defElementFilePath != null) {
				if (AIPathUtils.INSTANCE.pathsAreEqual(defElementFilePath, rfSingleLangProject.getProject(), usageRange.getFilePath(),
						file.getProject()) == false) {
					continue;
				}
			}

			// Protection is checked on the container definition itself, after the file checks have
			// passed.
			if (AIProtectManager.INSTANCE.isDefElementProtected(defElement)) {
				continue;
			}

			usageContainers.add(defElement);
		}
		
		List<IRfDefElement> mergedDefElements = AIUtils.getInstance().removeDuplicateElements(usageContainers, false);
		
		if (mergedDefElements == null || mergedDefElements.isEmpty()) {
			return null;
		}

		AIUtils.getInstance().runWhen(isCancelled, "usages of");

		// Priority is recomputed from each container's own range through getEditorRange, not from
		// the usage range that led to it.
		List<MatchAndPriority> elementsAndPriority = mergedDefElements.stream()
                .map(e -> new MatchAndPriority(e, getMatchPriority(AIUtils.getInstance().getEditorRange(e))))
                .sorted((ep1, ep2) -> Integer.compare(ep1.priority.getPriority(), ep2.priority.getPriority()))
                .collect(Collectors.toList());

		int uniqueFilesNr = 0;
        List<CodeSnippet> usageSnippets = new ArrayList<>();
		for (int i = 0; i < elementsAndPriority.size(); i++) {
			AIUtils.getInstance().runWhen(isCancelled, "usages of");
			
			CodeSnippet snippet = AIExpansionUtils.INSTANCE
					.expandDefElement((IRfDefElement) elementsAndPriority.get(i).match, null, true);
			if (snippet == null) {
				continue;
			}
			
			usageSnippets.add(snippet);
			uniqueFilesNr++;
			if (uniqueFilesNr >= maxFiles) {
				break;
			}
		}
		
		return usageSnippets;
	}
	
	/**
	 * Builds the design hierarchy from the editor's design breadcrumb: the ancestor chain down to
	 * the selected instance, its subtree up to extraLevels deep, and the other children of the
	 * nearest maxParents ancestors. Returns null when the editor, project, breadcrumb input or
	 * segments are missing, when there are fewer than two segments, or when the last segment is
	 * not an ElementPath.
	 */
	private List<TreeElement> getDesignHierarchy(DVTEditor editor, int maxParents, int extraLevels, BooleanSupplier isCancelled) {
		if (editor == null) {
			return null;
		}

		IProject project = editor.getProject();

		if (project == null) {
			return null;
		}

		BreadcrumbInput dhInput = editor.getInput(DHBreadcrumbViewer.class);
		if (dhInput == null) {
			return null;
		}

		List<BreadcrumbSegment> dhSegments = dhInput.getSegments2();
		if (dhSegments == null || dhSegments.size() < 2) {
			return null;
		}
		AIUtils.getInstance().runWhen(isCancelled, "design hierarchy");

		// The first breadcrumb segment is dropped. selectedElementDhPath is later read with the
		// same index as the elaboration path segments, so entry i supplies the type name shown for
		// segments.get(i).
		dhSegments = dhSegments.subList(1, dhSegments.size());

		List<IRfDesignElement> selectedElementDhPath = dhSegments.stream().map(seg -> seg.getDesign(project)).collect(Collectors.toList());

		IRfBreadcrumbElement selectedElement = dhSegments.get(dhSegments.size() - 1).getElement();
		if (selectedElement instanceof ElementPath == false) {
			return null;
		}
		ElementPath elementPath = (ElementPath)selectedElement;
		elementPath = elementPath.toElaborationForm();
		
		List<String> segments = AIUtils.getInstance().getPathSegments(elementPath);
		if (segments == null) {
			return null;
		}

		AIUtils.getInstance().runWhen(isCancelled, "design hierarchy");
		
		// The selected element's level equals its path length. Segments top, u_a, u_b give level
		// 3, and with extraLevels 2 maxDepth is 5.
		int selectedElementLevelRelativeToRoot = segments.size();
		
		int maxDepth = selectedElementLevelRelativeToRoot + extraLevels;
		
		LazyElDesignHierarchyModel dhModel = new LazyElDesignHierarchyModel(project);
		LinkedList <String> path = new LinkedList<>(segments);
		// The selected subtree is built first with an untyped root label. The root is relabelled
		// with its type below, once it has been placed under its ancestors.
		TreeElement rootElement = buildDesignTree(path, selectedElementLevelRelativeToRoot, maxDepth, dhModel, null, isCancelled);
		
		// A one-segment path has no ancestors, so the subtree alone is returned. Its root keeps
		// the untyped label because the relabelling happens later.
		if (selectedElementLevelRelativeToRoot == 1) {
			return Arrays.asList(rootElement);
		}
		
		AIUtils.getInstance().runWhen(isCancelled, "design hierarchy");
		
		// One placeholder node is created per ancestor. The next loop links them into a chain
		// whose last link points at the selected subtree.
		List<TreeElement> trees = new ArrayList<>();
		for (int i = 0; i < selectedElementLevelRelativeToRoot - 1; i++) {
			trees.add(new TreeElement());
		}

		for (int i = 0; i < selectedElementLevelRelativeToRoot - 1; i++) {
			TreeElement curTreeElement = trees.get(i);
			TreeElement nextTreeElement = i == selectedElementLevelRelativeToRoot - 2 ? rootElement : trees.get(i + 1);
			curTreeElement.addChild(nextTreeElement);
			// For top, u_a, u_b the chain reads top, then u_a: T, then u_b: T2. Only the topmost
			// label has no type suffix.
			curTreeElement.setLabel(i > 0 ? withTypeSuffix(segments.get(i), AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(selectedElementDhPath.get(i))) : segments.get(i));
		}
		rootElement.setLabel(withTypeSuffix(segments.get(selectedElementLevelRelativeToRoot - 1), AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(selectedElementDhPath.get(selectedElementLevelRelativeToRoot - 1))));
		
		// maxParents 0 returns the plain chain with no sibling nodes.
		if (maxParents == 0) {
			return Arrays.asList(trees.get(0));
		}
		
		// Only the nearest maxParents ancestors get their other children. Level 3 with maxParents
		// 1 gives 1, so only u_a receives the siblings of u_b. maxParents 5 gives -3, which is
		// clamped to 0, so every ancestor gets its siblings.
		int firstParentLevel = selectedElementLevelRelativeToRoot - maxParents - 1;
		if (firstParentLevel < 0) {
			firstParentLevel = 0;
		}

		for (int i = firstParentLevel; i < selectedElementLevelRelativeToRoot - 1; i++) {
            AIUtils.getInstance().runWhen(isCancelled, "design hierarchy");

			TreeElement parentNode = trees.get(i);

			// from the children of the parentNode exclude the child associated with the next level
			String[] parentPath = segments.subList(0, i + 1).toArray(new String[0]);
			String childPathToExclude = segments.get(i + 1);

			// Children come from the lazy design model using the ancestor's path prefix, for
			// example top, u_a for i = 1. The child named like the next path segment is already in
			// the chain and is skipped.
			List<TreePath> children = dhModel.getChildPaths(TreePath.createPath(null, parentPath, null));
			if (children != null && children.isEmpty() == false) {
				for (TreePath child : children) {
					if (childPathToExclude.equals(child.getLastSegment())) {
						continue;
					}
			        TreeElement childTreeElement = new TreeElement();
					childTreeElement.setLabel(withTypeSuffix(child.getLastSegment(), AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(child.getElement())));
					parentNode.addChild(childTreeElement);
				}
			}
		}

		return Arrays.asList(trees.get(0));
	}
	
	/**
	 * Recursively builds the subtree under path, labelling each node with its last segment plus
	 * its type. Nodes at maxLevels or deeper get no children. With currentLevel 3 and maxLevels 5,
	 * two levels below are listed, and extraLevels 0 lists none. Children are fetched before the
	 * depth test, so every node costs one model query.
	 */
	private TreeElement buildDesignTree(LinkedList<String> path, int currentLevel, int maxLevels, LazyElDesignHierarchyModel dhModel, String type, BooleanSupplier isCancelled) {
		TreeElement treeElement = new TreeElement(withTypeSuffix(path.getLast(), type), null);
		
		AIUtils.getInstance().runWhen(isCancelled, "design hierarchy");

		List<TreePath> children = dhModel.getChildPaths(TreePath.createPath(null, path.toArray(new String[0]), null));
		if (children == null || children.isEmpty()) {
			return treeElement;
		}
		
		if (currentLevel >= maxLevels) {
			return treeElement;
		}
		
		for (TreePath child : children) {
            AIUtils.getInstance().runWhen(isCancelled, "design hierarchy");

			// path is a single shared LinkedList. Each child's segment is appended for the
			// recursive call and removed right after, so the caller's path is unchanged when the
			// loop ends. Without removeLast, sibling paths would nest under one another.
			path.addLast(child.getLastSegment());
			TreeElement childTreeElement = buildDesignTree(path, currentLevel + 1, maxLevels, dhModel, AISnippetSolverUtils.INSTANCE.getAssociatedTypeName(child.getElement()), isCancelled);
			treeElement.addChild(childTreeElement);
			path.removeLast();
		}
		return treeElement;
	}
	
	/**
	 * Builds the same shape as getDesignHierarchy, but from the verification breadcrumb and the
	 * contributor's label provider for the editor's language. Every segment must be an
	 * IRfVHBreadcrumbElement, otherwise the method returns null. No segment is dropped, and
	 * children come from getAllVHChildren rather than from a model query.
	 */
	private List<TreeElement> getVerificationHierarchy(DVTEditor editor, int maxParents, int extraLevels, BooleanSupplier isCancelled) {
		BreadcrumbInput vhInput = editor.getInput(VHBreadcrumbViewer.class);
		if (vhInput == null) {
			return null;
		}

		LanguageKind language = editor.getLanguageKind();
		IAILangContributor contributor = AILangContributorManager.INSTANCE.getContributor(language);
		if (contributor == null) {
			return null;
		}

		ILabelProvider labelProvider = contributor.createLabelProvider(editor);
		if (labelProvider == null) {
			return null;
		}
		
		List<BreadcrumbSegment> vhSegments = vhInput.getSegments2();
		if (vhSegments == null || vhSegments.isEmpty()) {
			return null;
		}

        AIUtils.getInstance().runWhen(isCancelled, "verification hierarchy");

		List<IRfVHBreadcrumbElement> vhElements = new ArrayList<>();
		for (BreadcrumbSegment seg : vhSegments) {
			IRfBreadcrumbElement element = seg.getElement();
			if (element instanceof IRfVHBreadcrumbElement == false) {
				return null;
			}
			vhElements.add((IRfVHBreadcrumbElement)element);
		}
		
		int selectedElementLevelRelativeToRoot = vhElements.size();
		
		int depth = selectedElementLevelRelativeToRoot - 1;
		// The selected subtree stops at the selected level plus extraLevels. Level 2 with
		// extraLevels 1 lists only the selected element's direct children.
		int firstDownChildLevel = selectedElementLevelRelativeToRoot + extraLevels;
		IRfVHBreadcrumbElement selectedElement = vhElements.get(depth);

		// build the selected element subtree
		TreeElement rootTreeElement = buildVerificationTree(selectedElement, labelProvider, selectedElementLevelRelativeToRoot, firstDownChildLevel, isCancelled);		
		
		if (selectedElementLevelRelativeToRoot == 1) {
			return Arrays.asList(rootTreeElement);
		}

        AIUtils.getInstance().runWhen(isCancelled, "verification hierarchy");

		List<TreeElement> trees = new ArrayList<>();
		for (int i = 0; i < selectedElementLevelRelativeToRoot - 1; i++) {
			trees.add(new TreeElement());
		}

		// build the parents tree
		for (int i = 0; i < selectedElementLevelRelativeToRoot - 1; i++) {
			TreeElement curTreeElement = trees.get(i);
			TreeElement nextTreeElement = i == selectedElementLevelRelativeToRoot - 2 ? rootTreeElement : trees.get(i + 1);
			curTreeElement.addChild(nextTreeElement);
			// Every ancestor, including the topmost, is labelled by the label provider. The
			// selected root keeps the label set in buildVerificationTree.
			curTreeElement.setLabel(labelProvider.getText(vhElements.get(i)));
		}
		
		if (maxParents == 0) {
			return Arrays.asList(trees.get(0));
		}
		
		int firstParentLevel = selectedElementLevelRelativeToRoot - maxParents - 1;
		if (firstParentLevel < 0) {
			firstParentLevel = 0;
		}
		
		for (int i = firstParentLevel; i < selectedElementLevelRelativeToRoot - 1; i++) {
			AIUtils.getInstance().runWhen(isCancelled, "verification hierarchy");

			TreeElement parentNode = trees.get(i);
			List<? extends IRfVHBreadcrumbElement> children = vhElements.get(i).getAllVHChildren();
			if (children == null || children.isEmpty()) {
				continue;
			}
			
			// Siblings are told apart from the element on the path by their label text alone.
			String nextLevelPath = labelProvider.getText(vhElements.get(i + 1));
			for (IRfVHBreadcrumbElement child : children) {
				String childPath = labelProvider.getText(child);
				if (childPath.equals(nextLevelPath)) {
					continue;
				}		        
	            TreeElement childTreeElement = new TreeElement(childPath, null);
				parentNode.addChild(childTreeElement);
			}
		}

		return Arrays.asList(trees.get(0));
	}
	
	/**
	 * Labels the node through labelProvider, then adds a recursive subtree for each VH child while
	 * currentLevel is below maxLevels. A leaf, or a node at maxLevels, is returned with no
	 * children.
	 */
	public TreeElement buildVerificationTree(IRfVHBreadcrumbElement element, ILabelProvider labelProvider, int currentLevel, int maxLevels, BooleanSupplier isCancelled) {
		TreeElement treeElement = new TreeElement(labelProvider.getText(element), null);

		AIUtils.getInstance().runWhen(isCancelled, "verification hierarchy");

		List<? extends IRfVHBreadcrumbElement> children = element.getAllVHChildren();
		if (children == null || children.isEmpty()) {
			return treeElement;
		}
		
		if (currentLevel >= maxLevels) {
			return treeElement;
		}
		
		for (IRfVHBreadcrumbElement child : children) {
			AIUtils.getInstance().runWhen(isCancelled, "verification hierarchy");

			TreeElement childTreeElement = buildVerificationTree(child, labelProvider, currentLevel + 1, maxLevels, isCancelled);
			treeElement.addChild(childTreeElement);
		}
		return treeElement;
	}
	
	/**
	 * Exactly one of query or sp must be given: a non-empty query together with a position gives
	 * null, and so does neither. With a position, the named element at the cursor is used
	 * directly; failing that, the enclosing container's named element is used after the same-file
	 * check. With only a query, the solver's name lookup supplies the list.
	 */
	public List<IRfNamedElement> resolveNamedElements(String query, EditorPosition sp, IProject project, BooleanSupplier isCancelled) {
		if ((query == null || query.isEmpty()) && sp == null) {
			return null;
		}
		if (query != null && query.isEmpty() == false && sp != null) {
			return null;
		}
		
		List<IRfNamedElement> namedElements = new ArrayList<>();
		
		AIUtils.getInstance().runWhen(isCancelled, "usages of");

		if (sp != null) {
			IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().resolveScopeAt(sp);
			if (namedElementAndScope == null) {
				return null;
			}
			IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
			if (namedElement != null) {
				namedElements.add(namedElement);
			}
			else {
				LanguageKind languageKind = namedElementAndScope.getLanguageKind();
				IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
				if (aiLangContributor == null) {
					return null;
				}
				
				IRfDefElement defElement = AIUtils.getInstance().resolveDeclaration(namedElementAndScope,
                        aiLangContributor.getClassesForSelection(SnippetSelectionType.CONTAINER));
				if (defElement == null) {
					return null;
				}

		        String defElementFilePath = AIUtils.getInstance().getDefinitionFilePath(defElement, false);
				IRfSingleLangProject rfSingleLangProject = defElement.getRfProject();
		        	
				if (rfSingleLangProject == null) {
					return null;
				}

				if (defElementFilePath != null) {
					// Here pathsAreEqual is given the caller's project for sp, not the project of
					// sp's file.
					if (AIPathUtils.INSTANCE.pathsAreEqual(defElementFilePath, rfSingleLangProject.getProject(),
							sp.getFilePath(), project) == false) {
						return null;
					}
				}
				
				namedElement = defElement.getNamedElement();
				if (namedElement == null) {
					return null;
				}
				namedElements.add(namedElement);
			}
		}
		else {
			namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(query, project, isCancelled);
		}
		
		return namedElements;
	}
	
	/**
	 * Asks each element's contributor to add its reference ranges into one LinkedHashSet, so a
	 * range found for two elements appears once and collection order is kept. Elements without a
	 * project or contributor are skipped. A null or empty input gives null, while elements with no
	 * references give an empty list.
	 */
	public List<EditorRange> findUsageRanges(List<IRfNamedElement> namedElements, BooleanSupplier isCancelled) {
		if (namedElements == null || namedElements.isEmpty()) {
			return null;
		}

		Set<EditorRange> usageEditorRanges = new LinkedHashSet<>();
		for (IRfNamedElement namedElement : namedElements) {
			AIUtils.getInstance().runWhen(isCancelled, "usages of");
			
			IRfSingleLangProject rfProject = namedElement.getRfProject();
			if (rfProject == null) {
				continue;
			}
			LanguageKind languageKind = namedElement.getLanguageKind();
			IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
			if (aiLangContributor == null) {
				continue;
			}
			
			aiLangContributor.collectReferences(usageEditorRanges, namedElement, rfProject.getProject());
		}
		return new ArrayList<EditorRange>(usageEditorRanges);
	}
	
	/**
	 * Returns whole-file snippets of the files that include any file matching globalFileName,
	 * using the include data of the language model fetched under the fixed nature id. Protected
	 * includers and paths already added are skipped. The size check follows each add, so a
	 * maxResults of zero or less returns after the first snippet.
	 */
	private List<CodeSnippet> getIncludingFileSnippets(String globalFileName, int maxResults, IProject project, BooleanSupplier isCancelled) {
		if (project == null) {
			return null;
		}
		
		IRfSingleLangProject rfSingleLangProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, "ro.evvono.vlogdt.VlogNature", false);
		if (rfSingleLangProject == null) {
			return null;
		}

		List<CodeSnippet> usageFileSnippets = new ArrayList<>();
		
		Set<String> addedPaths = new HashSet<>();
		List<String> filePaths = AISymbolSolver.INSTANCE.getAbsolutePathsFromFileQuery(globalFileName, project, true, isCancelled);
		for (String filePath : filePaths) {
			AIUtils.getInstance().runWhen(isCancelled, "usages of");
			
			Set<String> includingFiles = rfSingleLangProject.getIncludingFilesForFilePath(filePath);
			if (includingFiles == null || includingFiles.isEmpty()) {
				continue;
			}
			for (String includingFile : includingFiles) {
				if (AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(includingFile), project).get(0)) {
					continue;
				}
				if (addedPaths.contains(includingFile)) {
					continue;
				}
	            CodeSnippet snippet = AIExpansionUtils.INSTANCE.getFileContentAsCodeSnippet(includingFile, project);
	            if (snippet == null) {
	                continue;
	            }
	            addedPaths.add(includingFile);
	            usageFileSnippets.add(snippet);
	            if (usageFileSnippets.size() >= maxResults) {
	                return usageFileSnippets;
	            }
			}
		}
		
		return usageFileSnippets;
	}
	
	/**
	 * Outlines a file as one tree per top-level child of its wrapper. Name and kind stay null and
	 * the path is made relative to the project. A missing wrapper, or a file with no children,
	 * gives null.
	 */
	private OutlineResult getFileOutline(String filePath, IProject project) {
		IDVTElementWrapper elementWrapper = getWrapperForPath(filePath, project);
		if (elementWrapper == null) {
			return null;
		}
		List<IDVTElementWrapper> children = elementWrapper.getChildren();
		if (children == null || children.isEmpty()) {
			return null;
		}
		List<TreeElement> treeElements = new ArrayList<>();
		for (IDVTElementWrapper child : children) {
			treeElements.add(buildTreeElement(child));
		}
		return new OutlineResult(null, null, AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, project), -1, -1, new MultiRootTree(treeElements));
	}
	
	/**
	 * Recursively labels each node with the definition signature of its wrapped element. Returns
	 * null when the wrapper is null, wraps something other than an IRfDefElement, or has no
	 * signature. A null child list ends the recursion at this node.
	 */
	public TreeElement buildTreeElement(IDVTElementWrapper elementWrapper) {
		if (elementWrapper == null) {
			return null;
		}
		Object rfElement = elementWrapper.getRfElement();
		if (rfElement instanceof IRfDefElement == false) {
			return null;
		}
		IRfDefElement defElement = (IRfDefElement)rfElement;
		TreeElement ret = new TreeElement();
		String defSignature = AIUtils.getInstance().getDefinitionSignature(defElement);
		if (defSignature == null) {
			return null;
		}
		ret.setLabel(defSignature);
		List<IDVTElementWrapper> children = elementWrapper.getChildren();
		if (children == null) {
			return ret;
		}
		for (IDVTElementWrapper child : children) {
			ret.addChild(buildTreeElement(child));
		}
		return ret;
	}
	
	/**
	 * Ranks a range by where its file is: the active editor is checked first, then the allowed
	 * open paths, then recent paths, and anything else is a generic match. Only the range path is
	 * normalized; getActiveEditorPath and the HotspotManager paths are compared as they are
	 * returned.
	 */
	private CodeMatchPriority getMatchPriority(EditorRange editorRange) {
		String path = AIPathUtils.INSTANCE.normalizePath(editorRange.getFilePath());
		String activeEditorPath = getActiveEditorPath();
		if (path.equals(activeEditorPath)) {
			return CodeMatchPriority.ACTIVE_EDITOR;
		}
		
		Set<String> openFilesPaths = HotspotManager.getInstance().getAllowedPaths();
		if (openFilesPaths != null && openFilesPaths.contains(path)) {
			return CodeMatchPriority.OPEN_FILES;
		}
		if (HotspotManager.getInstance().isRecentPath(path)) {
			return CodeMatchPriority.RECENT_FILES;
		}
		
		return CodeMatchPriority.GENERIC_MATCH;
	}
	
	/**
	 * Appends a type after a colon when one is known, so u_a and T give u_a: T. A null type leaves
	 * the base unchanged.
	 */
	private String withTypeSuffix(String base, String typeSuffix) {
		if (typeSuffix == null) {
			return base;
		}
		return base + ": " + typeSuffix;
	}
	
	/**
	 * Turns dependency sources into dependencies that fit maxTotalSizeLimit, after dropping
	 * protected sources. FORCE_CODE_SNIPPET and FORCE_OUTLINE hand off to their expanders. Any
	 * other strategy outlines resolved sources and expands the rest as snippets. If the total is
	 * over budget, it swaps snippets for outlines from the end, then keeps the longest prefix that
	 * fits. Each item costs maxSize extra and each gap maxTotalSize extra.
	 */
	public List<Dependency> limitDependencies(List<DependencySource> dependencySources,
			DependenciesExpansionStrategy strategy, int maxSize, int maxTotalSize, int maxTotalSizeLimit,
			BooleanSupplier isCancelled)
	{
		// Filter out protected elements from dependency sources to avoid suggesting
		// outlines or snippets for files that contain protected regions.
		dependencySources = dependencySources.stream().filter(ds -> AIProtectManager.INSTANCE.isDefElementProtected(ds.getElement()) == false).collect(Collectors.toList());
		
		if (strategy == DependenciesExpansionStrategy.FORCE_CODE_SNIPPET) {
			return expandCodeSnippets(dependencySources, maxSize, maxTotalSize, maxTotalSizeLimit, isCancelled);
		}
		if (strategy == DependenciesExpansionStrategy.FORCE_OUTLINE) {
			return expandMixedDependencies(dependencySources, maxSize, maxTotalSize, maxTotalSizeLimit, isCancelled);
		}
		
		// AUTO

		int currentSize = 0;
		// dependencies and keptSources grow together for each source that yields something, so
		// index i names the same entry in both lists. A skipped source is added to neither list.
		List<Dependency> dependencies = new ArrayList<>();
		List<DependencySource> keptSources = new ArrayList<>();
		for (DependencySource dependencySource : dependencySources) {
			AIUtils.getInstance().runWhen(isCancelled, "dependencies of");
			// Raw outline sources are already snippets from the contributor, so they are used as
			// they are and counted by code length.
			if (dependencySource.isOutline()) {
				// keep suggested outlines raw, as returned by the language contributor
				keptSources.add(dependencySource);
				CodeSnippet codeSnippet = dependencySource.getSnippet();
				dependencies.add(new Dependency(false, null, codeSnippet));
				currentSize += codeSnippet.getCode().length();
				continue;
			}
			// Resolved declarations are outlined right away, and their size comes from
			// Dependency.getSize.
			if (dependencySource.isResolved()) {
				// always use outline for resolved declarations in auto mode
				IRfDefElement defElement = dependencySource.getElement();
				TreeElement outlineTreeElement = buildTreeElement(getElementWrapper(defElement));
				List<TreeElement> treeElements = new ArrayList<>(Arrays.asList(outlineTreeElement));
				IRfNamedElement namedElement = defElement.getNamedElement();
				if (namedElement != null) {
					IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(namedElement.getLanguageKind());
					if (aiLangContributor != null) {
						List<TreeElement> additionalElements = aiLangContributor.createTreeElements(defElement);
						if (additionalElements != null) {
                            treeElements.addAll(additionalElements);
						}
					}
				}
				OutlineResult outline = new OutlineResult(AIUtils.getInstance().getElementName(defElement),
						AIUtils.getInstance().getKindName(defElement), AIUtils.getInstance().getDefinitionFilePath(defElement, true), -1, -1, new MultiRootTree(treeElements));
				Dependency dependency = new Dependency(true, outline, null);
				dependencies.add(dependency);
				keptSources.add(dependencySource);
				currentSize += dependency.getSize();
				continue;
			}
			// otherwise fall back to the full definition snippet
			CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE.expandDefElement(dependencySource.getElement(), null, true);
			// A source that is neither an outline nor resolved becomes a full definition snippet.
			// A failed expansion leaves it out of both lists.
			if (codeSnippet == null) {
				continue;
			}
			dependencies.add(new Dependency(false, null, codeSnippet));
			keptSources.add(dependencySource);
			currentSize += codeSnippet.getCode().length();
		}

		// The overhead is maxSize per dependency plus maxTotalSize per gap. Three dependencies
		// with maxSize 10 and maxTotalSize 5 give 30 + 10 = 40, so with 900 characters of content
		// and a limit of 1000, 940 fits and the list is returned untouched. With no dependencies
		// the gap term is negative, so an empty list passes for any non-negative limit and
		// maxTotalSize.
		int separatorsCount = dependencies.size() * maxSize + (dependencies.size() - 1) * maxTotalSize;

		if (currentSize + separatorsCount <= maxTotalSizeLimit) {
			return dependencies;
		}

		// try to substitute the last dependencies with outlines, starting from the end of list

		for (int i = dependencies.size() - 1; i >= 0; i--) {
            // Working backwards, each pass swaps one snippet for its outline and returns as soon
            // as the new total fits. Raw outlines, entries already outlined, composite types and
            // enums, elements without a wrapper or tree, and outlines larger than the snippet are
            // left alone.
            AIUtils.getInstance().runWhen(isCancelled, "dependencies of");

            // Index i is used in both keptSources and dependencies, so the two lists must
            // stay aligned one to one. The AUTO loop above adds to both lists together.
            DependencySource dependencySource = keptSources.get(i);
			if (dependencySource.isOutline()) {
				continue;
			}
			if (dependencies.get(i).isOutline()) {
				continue;
			}
			// composite types and enums keep the snippet
			IRfDefElement defElement = dependencySource.getElement();
			// namedElement may be null here, in which case no contributor is consulted.
			IRfNamedElement namedElement = defElement.getNamedElement();
			if (namedElement instanceof IRfCompositeTypeElement || namedElement instanceof IRfEnumElement) {
				continue;
			}
			
			IDVTElementWrapper elementWrapper = getElementWrapper(defElement);
			if (elementWrapper == null) {
				continue;
			}
			TreeElement outlineTreeElement = buildTreeElement(elementWrapper);
			if (outlineTreeElement == null) {
				continue;				
			}

			List<TreeElement> treeElements = new ArrayList<>(Arrays.asList(outlineTreeElement));
			IAILangContributor aiLangContributor = namedElement != null
					? AILangContributorManager.INSTANCE.getContributor(namedElement.getLanguageKind()) : null;
			if (aiLangContributor != null) {
				List<TreeElement> additionalElements = aiLangContributor.createTreeElements(defElement);
				if (additionalElements != null) {
                    treeElements.addAll(additionalElements);
				}
			}
				
			// The outline size is the sum of measureTreeElement over the declaration tree and
			// every contributor tree.
			Integer outlineSize = treeElements.stream().map(AIUtils.getInstance()::measureTreeElement).reduce(0, Integer::sum);
			int replacedSize = dependencies.get(i).getCodeSnippet().getCode().length();
			
			if (outlineSize > replacedSize) {
				// disallow outlines that are larger than the snippet
				continue;
			}
			
			OutlineResult outline = new OutlineResult(namedElement != null
					? AIUtils.getInstance().getElementName(namedElement) : AIUtils.getInstance().getElementName(defElement),
					AIUtils.getInstance().getKindName(defElement), AIUtils.getInstance().getDefinitionFilePath(defElement, true), -1, -1, new MultiRootTree(treeElements));
			
			dependencies.set(i, new Dependency(true, outline, null));
			// The total drops by the amount saved. 1200 with a 300-character snippet replaced by
			// an 80-unit outline becomes 980; with 40 of overhead and a limit of 1000, 1020 still
			// does not fit, so the loop moves to the previous entry.
			currentSize = currentSize + outlineSize - replacedSize;

			if (currentSize + separatorsCount <= maxTotalSizeLimit) {
				return dependencies;
			}
		}

		// When the total is still over budget after all swaps, dependencies are kept in order
		// until one does not fit, and the loop stops there. With limit 100, maxSize 10,
		// maxTotalSize 5 and sizes 40, 30, 20, the first costs 50 and the second 45 for 95. The
		// third would need 35, so two are returned, and no later, smaller item is tried.
		int usedSize = 0;
		List<Dependency> resultList = new ArrayList<>();

		for (int i = 0; i < dependencies.size(); i++) {
			AIUtils.getInstance().runWhen(isCancelled, "dependencies of");

			int bestCaseIncrement = dependencies.get(i).getSize() + maxSize;
			if (i != 0) {
				bestCaseIncrement += maxTotalSize;
			}

			if (usedSize + bestCaseIncrement > maxTotalSizeLimit) {
				break;
			}

			usedSize += bestCaseIncrement;
			resultList.add(dependencies.get(i));
		}
		
		return resultList;
	}
	
	/**
	 * Every source becomes a snippet, raw outlines with their own snippet and the others by
	 * expanding the definition, under the same prefix budget. The gap charge depends on the source
	 * index, so if the first source fails to expand, the first snippet actually added still pays
	 * maxTotalSize.
	 */
	private List<Dependency> expandCodeSnippets(List<DependencySource> dependencySources,
			int maxSize, int maxTotalSize, int maxTotalSizeLimit, BooleanSupplier isCancelled)
	{
		List<Dependency> resultList = new ArrayList<>();

		int usedDepSize = 0;
		for (int i = 0; i < dependencySources.size(); i++) {
			AIUtils.getInstance().runWhen(isCancelled, "dependencies of");
			
			DependencySource dependencySource = dependencySources.get(i);
			
			CodeSnippet snippet = dependencySource.isOutline()
                    ? dependencySource.getSnippet()
					: AIExpansionUtils.INSTANCE.expandDefElement(dependencySource.getElement(), null, true);
			
			if (snippet == null) {
				continue;
			}
			
			int bestCaseIncrement = snippet.getCode().length() + maxSize;
			if (i != 0) {
				bestCaseIncrement += maxTotalSize;
			}

			if (usedDepSize + bestCaseIncrement > maxTotalSizeLimit) {
				break;
			}

			usedDepSize += bestCaseIncrement;
			resultList.add(new Dependency(false, null, snippet));
		}
		
		return resultList;
	}
	
	/**
	 * Raw outline sources keep their snippet, and every other source becomes an outline of its
	 * definition tree plus the contributor's trees. Items are added until the next one would
	 * exceed maxTotalSizeLimit. Sources with no wrapper or tree are skipped without ending the
	 * loop, while a budget overrun ends it.
	 */
	private List<Dependency> expandMixedDependencies(List<DependencySource> dependencySources,
			int maxSize, int maxTotalSize, int maxTotalSizeLimit, BooleanSupplier isCancelled) {
		List<Dependency> allDependencies = new ArrayList<>();
		int usedSize = 0;

		for (int i = 0; i < dependencySources.size(); i++) {
			AIUtils.getInstance().runWhen(isCancelled, "dependencies of");

			DependencySource dependencySource = dependencySources.get(i);
			
			if (dependencySource.isOutline()) {
				CodeSnippet codeSnippet = dependencySource.getSnippet();
				if (codeSnippet == null) {
					continue;
				}

				int bestCaseIncrement = codeSnippet.getCode().length() + maxSize;
				if (i != 0) {
					bestCaseIncrement += maxTotalSize;
				}

				if (usedSize + bestCaseIncrement > maxTotalSizeLimit) {
					break;
				}

				usedSize += bestCaseIncrement;
				allDependencies.add(new Dependency(false, null, codeSnippet));
				continue;
			}

			IRfDefElement defElement = dependencySource.getElement();
			IDVTElementWrapper elementWrapper = getElementWrapper(defElement);
			if (elementWrapper == null) {
				continue;
			}
			TreeElement outlineTreeElement = buildTreeElement(elementWrapper);
			if (outlineTreeElement == null) {
				continue;
			}

			List<TreeElement> treeElements = new ArrayList<>(Arrays.asList(outlineTreeElement));
			IRfNamedElement namedElement = defElement.getNamedElement();
			if (namedElement != null) {
				IAILangContributor aiLangContributor = AILangContributorManager.INSTANCE.getContributor(namedElement.getLanguageKind());
				if (aiLangContributor != null) {
					List<TreeElement> additionalElements = aiLangContributor.createTreeElements(defElement);
					if (additionalElements != null) {
						treeElements.addAll(additionalElements);
					}
				}
			}

			OutlineResult outline = new OutlineResult(AIUtils.getInstance().getElementName(defElement),
					AIUtils.getInstance().getKindName(defElement), AIUtils.getInstance().getDefinitionFilePath(defElement, true),
					-1, -1, new MultiRootTree(treeElements));

			Dependency dependency = new Dependency(true, outline, null);

			int bestCaseIncrement = dependency.getSize() + maxSize;
			if (i != 0) {
				bestCaseIncrement += maxTotalSize;
			}

			if (usedSize + bestCaseIncrement > maxTotalSizeLimit) {
				break;
			}

			usedSize += bestCaseIncrement;
			allDependencies.add(dependency);
		}

		return allDependencies;
	}
	
	/**
	 * Calls removeDuplicateElements with the flag set to true for recent snippets, whereas
	 * getEnclosingSnippets calls it with false.
	 */
	private List<IRfDefElement> resolveDefElements(List<IRfDefElement> defElements) {		
		return AIUtils.getInstance().removeDuplicateElements(defElements, true);
	}
	
	/**
	 * A query is a file query when its key, as extracted by SymbolQueryUtils, equals
	 * SymbolQueryKey.FILE. getOutlinesByName, getFileNamesByName, getUsageSnippets and
	 * getDependenciesByName branch on this first.
	 */
	private boolean isFileQuery(String query) {
		String queryKey = SymbolQueryUtils.getQueryKey(query);
		return SymbolQueryKey.FILE.isEqualTo(queryKey);
	}
	
	/**
	 * Compared in getMatchPriority with a normalized range path to give ranges in the active
	 * editor their own priority.
	 */
	protected abstract String getActiveEditorPath();
	
	/**
	 * Supplies the wrapper whose children form a file outline in getFileOutline. A null wrapper
	 * means no outline.
	 */
	protected abstract IDVTElementWrapper getWrapperForPath(String filePath, IProject project);
	
	/**
	 * Supplies the wrapper that outlines and dependency trees are built from through
	 * buildTreeElement, which returns null for a null wrapper.
	 */
	public abstract IDVTElementWrapper getElementWrapper(IRfDefElement defElement);
}
