/*
 * Supplies the per-language hooks that the AI features call to outline, expand, search and order
 * code elements. Most hooks default to null, to false or to a shared constant, and a language
 * overrides only the ones it supports. Callers must treat null as "nothing supplied".
 * computeReferences adds its results to the caller's usages set. sortDependencySources sorts the
 * caller's list in place.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTSearchGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public interface IAILangContributor {

	/**
	 * Set returned by getAllContainers and by getAcceptedContainers for CONTAINER. It is the same
	 * HashSet instance each time, not a copy.
	 */
	public static final Set<Class<?>> CONTAINER_TYPES = new HashSet<>(
			Arrays.asList(
					IRfDesignElement.class,
					IRfEntityComplement.class,
					IRfClassElement.class,
					IRfPackageElement.class,
					IRfMethodElement.class,
					IRfTypeAliasElement.class,
					IRfCompositeTypeElement.class,
					IRfEnumElement.class));

	/**
	 * Same as CONTAINER_TYPES but without IRfMethodElement. getAllContainersExceptMethods returns
	 * this instance directly.
	 */
	public static final Set<Class<?>> CONTAINER_TYPES_WITHOUT_METHODS = new HashSet<>(
			Arrays.asList(
					IRfDesignElement.class,
					IRfEntityComplement.class,
					IRfClassElement.class,
					IRfTypeAliasElement.class,
					IRfPackageElement.class, IRfCompositeTypeElement.class,
					IRfEnumElement.class));

	IDVTElementWrapper getOutlineWrapper(IRfDefContainer rootDef);

	LanguageKind getLanguage();

	/**
	 * By default no symbol is filtered out.
	 */
	default boolean isSymbolFiltered(IDVTElementWrapper element) {
		return false;
	}

	default CodeSnippet expandMacro(IMacroInfo macroInfo) {
		return null;
	}

	/**
	 * Null here means the language lists no containers for the file.
	 */
	default List<IRfDefElement> getContainersInFile(String parserPath,
			IProject curr, boolean allowExternFunctions) {
		return null;
	}

	default List<CodeSnippet> getAdditionalExpansionsForDefElement(
			IRfDefElement defElement, DVTEditor cursor) {
		return null;
	}

	/**
	 * Get the source(s) of the code
	 *
	 * @param cursor
	 * @return (null or empty list) if no dependency is used
	 */
	default List<DependencySource> getContainerDependencySources(
			IRfDefElement container, EditorPosition cursor,
			BooleanSupplier isCanceled) {
		return null;
	}

	/**
	 * A wrapper counts as a file symbol only when its rf element is an IDVTFileInstance; a null
	 * wrapper gives false.
	 */
	default boolean isSymbolFile(IDVTElementWrapper element) {
		if (element == null) {
			return false;
		}
		return element.getRfElement() instanceof IDVTFileInstance;
	}

	/**
	 * Uses the typed lookup getRfElement(Class) and casts the result, so null comes back for a
	 * null wrapper or when no file instance is found.
	 */
	default ParserPath getFileSymbolParserPath(IDVTElementWrapper element) {
		if (element == null) {
			return null;
		}
		IDVTFileInstance fInstance = (IDVTFileInstance) element
				.getRfElement(IDVTFileInstance.class);
		if (fInstance == null) {
			return null;
		}
		return fInstance.getParserPath();
	}

	default ILabelProvider getVhElementLabelProvider(DVTEditor editor) {
		return new LabelProvider() {
			// Shows the element's toString and an empty string for null, so no label is ever null.
			public String getText(Object element) {
				if (element == null) {
					return "";
				}
				return element.toString();
			}
		};
	}

	default IRfKind getDefElementKind(IRfDefElement defElement) {
		return null;
	}

	default List<TreeElement> getAdditionalOutlinesForDefElement(
			IRfDefElement defElement) {
		return null;
	}

	default Set<Class<?>> getAllContainersExceptMethods() {
		return CONTAINER_TYPES_WITHOUT_METHODS;
	}

	default Set<Class<?>> getAllContainers() {
		return CONTAINER_TYPES;
	}

	default List<TreeElement> getCompiledFilesTree(IProject project) {
		return null;
	}

	/**
	 * Associated-type elements, except entity complements, are resolved first. A list-typed one
	 * becomes one array-typedef snippet. Any other non-null associated type is expanded
	 * recursively, so a chain of aliases is followed to its end. With a null associated type, or
	 * for any other element, the declaration of namedEl itself is expanded. The result is a
	 * mutable one-item list, or null when no snippet is produced.
	 */
	default List<CodeSnippet> expandNamedElement(IRfNamedElement namedEl) {
		if (namedEl instanceof IRfAssociatedTypeElement && !(namedEl instanceof IRfEntityComplement)) {
			IRfAssociatedTypeElement assoc = (IRfAssociatedTypeElement) namedEl;
			IRfNamedElement associatedType = assoc.getAssociatedType();
			if (associatedType instanceof IRfListType) {
				CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE
						.expandArrayTypedef(assoc);
				if (codeSnippet == null) {
					return null;
				}
				return new ArrayList<>(Arrays.asList(codeSnippet));
			} else {
				if(associatedType != null) {
					return expandNamedElement(associatedType);
				}
			}
		}

		CodeSnippet codeSnippet = AIExpansionUtils.INSTANCE
				.getImplementationOrDeclarationExpandedForElement(
						namedEl.getDeclaration(), null, true);
		if (codeSnippet == null) {
			return null;
		}
		return new ArrayList<>(Arrays.asList(codeSnippet));
	}

	default Set<Class<?>> getAcceptedContainers(
			SnippetSelectionType selectionType) {
		// A null selection type, or a constant with no case below, returns null.
		if (selectionType == null) {
			return null;
		}
		switch (selectionType) {
		case CONTAINER:
			// Only CONTAINER returns the shared constant; every other case builds a new set.
			return CONTAINER_TYPES;
		case ELEMENT:
			return new HashSet<>(Arrays.asList(IRfNamedElement.class));
		case ACTION_BLOCK:
			return new HashSet<>(Arrays.asList(IRfActionBlockElement.class));
		case METHOD:
			return new HashSet<>(Arrays.asList(IRfMethodElement.class));
		case CLASS:
			return new HashSet<>(Arrays.asList(IRfClassElement.class));
		case MODULE:
		// MODULE and ENTITY fall through to the same design-element set.
		case ENTITY:
			return new HashSet<>(Arrays.asList(IRfDesignElement.class));
		case INTERFACE:
			return new HashSet<>(Arrays.asList(IRfInterface.class));
		case PACKAGE:
			return new HashSet<>(Arrays.asList(IRfPackageElement.class));
		case ARCHITECTURE:
			return new HashSet<>(Arrays.asList(IRfEntityComplement.class));
		case CONFIGURATION:
			// A configuration selection accepts either an entity complement or a configuration.
			return new HashSet<>(
					Arrays.asList(IRfEntityComplement.class, IRfConfiguration.class));
		// STRUCT is answered with the composite type.
		case STRUCT:
			return new HashSet<>(Arrays.asList(IRfCompositeTypeElement.class));
		}
		return null;
	}

	default List<GetFieldConstraintsAITool.ConstraintLocation> computeConstraints(IRfNamedElement namedEl) {
		return null;
	}

	default void computeReferences(Set<EditorRange> usages,
			IRfNamedElement namedEl, IProject curr) {
		// Searches by the element's simple name. The NullProgressMonitor means the search has no
		// working cancel hook. searchedFiles starts empty and is shared by the file manager and
		// the search call.
		String searchedString = null;

		searchedString = namedEl.getName();
		
		IProgressMonitor monitor = new NullProgressMonitor();
		Set<SearchHit> alreadyReportedMatches = new HashSet<>();
		Map<IProject, Set<ParserPath>> searchedFiles = new HashMap<>();
		// the manager of the project files who get modified
		FileSynchedAndAvailableManager fileManager = new FileSynchedAndAvailableManager(
				RfReferencesUtils.getSearchedFiles(searchedFiles), monitor);
		
		IReportHitsListener<SearchHit> reportHitsListener = new IReportHitsListener<SearchHit>() {

			@Override
			public void addMatch(SearchHit match) {

				// check if this match was already reported
				if (alreadyReportedMatches.contains(match))
					return;

				// Hits without a project, a parser path, a passing search-view filter result or a
				// resolvable workspace file are dropped.
				IProject project = match.getProject();
				if (project == null) {
					return;
				}
				ParserPath parserPath = match.getParserPath();
				if (parserPath == null) {
					return;
				}
				// check if the match.getContents is in the Search filter
				DVTGUIFilterMatcher.GUIFilterResult isFiltered = DVTSearchGUIFilterMatcher
						.filterElement(ViewSet.ViewName.SEARCH,
								parserPath.path, match.getContents(), project);

				// use only non filtered elements
				if (isFiltered != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					return;
				}

				IFile file = DVTFileUtils.getInstance()
						.getFile(project, parserPath.path);
				if (file == null) {
					return;
				}
				// A hit is recorded only after every check passes, so a rejected hit is checked
				// again if it is reported again.
				alreadyReportedMatches.add(match);
				// The range spans offset to offset plus length. For example, offset 120 with
				// length 8 gives 120 to 128.
				usages.add(new EditorRange(file, match.getOffset(),
						match.getOffset() + match.getMatchLength()));
			}

			// Returns null; results reach the caller only through usages.
			public Set<SearchHit> getMatches() {
				return null;
			}

		};
		
		RfSearchUtils.computeReferences(reportHitsListener, curr, namedEl,
				null, searchedString, monitor, searchedFiles, fileManager, false, false, false, false, false);
	}

	/**
	 * Orders the list in place. Smaller distance to the cursor comes first. On equal distances,
	 * non-macro sources come before macros, two macros compare by their macro definition code, and
	 * two non-macros compare by def element name. For example, distances 1 and 3 order by distance
	 * alone. At distance 2, a plain source comes before a macro. A missing def element or name
	 * makes the two equal, and List.sort, being stable, keeps them in their input order.
	 */
	default void sortDependencySources(List<DependencySource> diStatements) {
		diStatements.sort((s1, s2) -> {
			int d1 = s1.getDistanceToCursor();
			int d2 = s2.getDistanceToCursor();
			if (d1 != d2) {
				return Integer.compare(d1, d2);
			}
			boolean m1 = s1.isMacro();
			boolean m2 = s2.isMacro();
			if (m1 && m2) {
				return s1.getMacroDefinition().getCode()
						.compareTo(s2.getMacroDefinition().getCode());
			}
			if (m1) {
				return 1;
			}
			if (m2) {
				return -1;
			}

			IRfDefElement d1El = s1.getDefElement();
			IRfDefElement d2El = s2.getDefElement();
			if (d1El == null || d2El == null) {
				return 0;
			}

			String n1 = d1El.getName();
			String n2 = d2El.getName();
			if (n1 != null && n2 != null) {
				return n1.compareTo(n2);
			}
			return 0;
		});
	}

	/**
	 * Both arguments must be non-null. Two elements whose named elements are both null are not
	 * equal, because only a non-null named element on last can match.
	 */
	default boolean areDefElementsEqual(IRfDefElement last, IRfDefElement curr) {
		IRfNamedElement lastNamed = last.getNamedElement();
		IRfNamedElement currNamed = curr.getNamedElement();
		if (lastNamed != null && lastNamed.equals(currNamed)) {
			return true;
		}
		return false;
	}
}
