package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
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

/**
 * Per-language hooks for AI snippet expansion, dependency search and tree building. Most defaults
 * return null, which callers take as "nothing contributed for this language".
 */
public interface IAILangContributor {
	/**
	 * Creates a wrapper for the specified element.
	 * @param element the wrapped element
	 * @return the created wrapper
	 */
	IDVTElementWrapper createWrapper(IRfDefContainer element);
	
	/**
	 * @return the language kind handled by this contributor.
	 */
	LanguageKind getLanguageKind();
	
	/**
	 * Determines whether this contributor handles the specified wrapper's kind.
	 * @param wrapper the tested wrapper
	 * @return true for accepted wrappers
	 */
	default boolean acceptsWrapper(IDVTElementWrapper wrapper) {
		return false;
	}
	
	/**
	 * Expands a macro contained in the specified macro info.
	 * @param info the macro info
	 * @return the macro's code snippet
	 */
	default CodeSnippet expandMacro(IMacroInfo info) {
		return null;
	}
	
	/**
	 * Retrieves the definition elements for the specified file.
	 * @param parserPath the file's parser path
	 * @param project the file's project
	 * @param partial the partial retrieval flag
	 * @return the elements in the specified file, or <code>null</code> if no definition elements are available
	 */
	default List<IRfDefElement> getFileChildren(String parserPath, IProject project, boolean partial) {
		return null;
	}
	
	/**
	 * Expands the specified element's declaration.
	 * @param element the definition element
	 * @param editor the context editor
	 * @return the expansion result
	 */
	default List<CodeSnippet> expandElement(IRfDefElement element, DVTEditor editor) {
		return null;
	}
	
	/**
	 * Expands a named element into one or more code snippets.
	 * @param element the named element
	 * @return the result snippets
	 */
	default List<CodeSnippet> expandNamedElement(IRfNamedElement element) {
		// Associated-type elements are resolved to their type before expansion. Entity complements
		// are excluded so that they expand as their own declaration.
		if(element instanceof IRfAssociatedTypeElement && !(element instanceof IRfEntityComplement)) {
			IRfNamedElement type = ((IRfAssociatedTypeElement)element).getAssociatedType();
			// A list type expands as one array typedef snippet rather than by recursing into the
			// list type.
			if(type instanceof IRfListType) {
				CodeSnippet snippet = AIExpansionUtils.INSTANCE.expandArrayTypedef((IRfAssociatedTypeElement)element);
				return snippet == null ? 
						null : 
						new ArrayList<>(Arrays.asList(snippet));
			}
			// This recursion stops once the resolved type is not itself an associated-type
			// element. A chain of associated types that loops back on itself would not terminate.
			if(type != null) {
				return expandNamedElement(type);
			}
		}
		
		// Falls back to the element's own declaration. The result is null when no snippet is
		// produced, never an empty list.
		CodeSnippet snippet = AIExpansionUtils.INSTANCE.getImplementationOrDeclarationExpandedForElement(element.getDeclaration(), null, true);
		// The list is mutable, so callers may append further snippets.
		return snippet == null ? null : new ArrayList<>(Arrays.asList(snippet));
	}
	
	/**
	 * Returns the list of snippet types corresponding to the specified selection type.
	 * @param type the selection type
	 * @return the snippet types for the selection type
	 */
	default Set<Class<?>> getClassesForSelection(SnippetSelectionType type) {
		// A null selection, and any selection mapped to null (CODE, FILE, PORT_LIST, unlisted
		// values), means no class filter applies.
		if(type == null) {
			return null;
		}
		
		switch(type) {
		case CODE:
			return null;
		case FILE:
			return null;
		case CONTAINER:
			// This returns the shared static set, not a copy. A caller that mutates it changes it
			// for every contributor.
			return elementClasses;
		case ELEMENT: 
			return new HashSet<>(Arrays.asList(IRfNamedElement.class));
		case ACTION_BLOCK:
			return new HashSet<>(Arrays.asList(IRfActionBlockElement.class));
		case METHOD:
			return new HashSet<>(Arrays.asList(IRfMethodElement.class));
		case PORT_LIST:
			return null;
		case CLASS:
			return new HashSet<>(Arrays.asList(IRfClassElement.class));
		case MODULE:
			return new HashSet<>(Arrays.asList(IRfDesignElement.class));
		case INTERFACE:
			return new HashSet<>(Arrays.asList(IRfInterface.class));
		case PACKAGE:
			return new HashSet<>(Arrays.asList(IRfPackageElement.class));
		case ENTITY:
			return new HashSet<>(Arrays.asList(IRfDesignElement.class));
		case ARCHITECTURE:
			return new HashSet<>(Arrays.asList(IRfEntityComplement.class));
		case CONFIGURATION:
			return new HashSet<>(Arrays.asList(IRfEntityComplement.class, IRfConfiguration.class));
		case STRUCT:
			return new HashSet<>(Arrays.asList(IRfCompositeTypeElement.class));
		default:
			break;
		}
		
		return null;
	}
	
	/**
	 * Retrieves the locations in this tree that constraint the specified field. A location is defined by {@link ConstraintLocation}.
	 * @param field the definition element for which constraints might exist.
	 * @return the list of locations
	 */
	default List<GetFieldConstraintsAITool.ConstraintLocation> findConstraintLocations(IRfNamedElement field) {
		return null;
	}
	
	/**
	 * Collects all the references of the specified element then adds them to the specified target.
	 * @param target the target where references should be added
	 * @param element the referenced element
	 * @param project the project for which the search is performed
	 */
	default void collectReferences(Set<EditorRange> target, IRfNamedElement element, IProject project) {
		// Reference hits go into target as ranges. Each distinct hit is added once, and only if it
		// passes the search-view filter and resolves to a workspace file.
		String elementName = element.getName();
		
		NullProgressMonitor monitor = new NullProgressMonitor();
		Set<SearchHit> seenHits = new HashSet<>();
		// One map is shared by the file-list lookup and computeReferences, so both see the same
		// search state.
		HashMap sharedSearchData = new HashMap<>();
		
		FileSynchedAndAvailableManager streamsManager = new FileSynchedAndAvailableManager(
				RfReferencesUtils.getSearchedFiles(sharedSearchData), monitor);
		
		RfSearchUtils.computeReferences(new IReportHitsListener() {
			public void onHit(SearchHit hit) {
				// A hit is recorded as seen only after all checks pass, so a rejected hit is
				// re-checked if reported again.
				if(seenHits.contains(hit)) {
					return;
				}
				
				IProject hitProject = hit.getProject();
				if(hitProject == null) {
					return;
				}
				
				ParserPath parserPath = hit.getPath();
				if(parserPath == null) {
					return;
				}
				
				// Hits hidden by the user's search-view filters are dropped, matching what the
				// search view would show.
				if(DVTSearchGUIFilterMatcher.getFilterResult(ViewSet.ViewName.SEARCH, parserPath.path, hit.getSearchText(), hitProject) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					return;
				}
				
				IFile file = DVTFileUtils.getInstance().resolveRelativeFile(hitProject, parserPath.path);
				if(file == null) {
					return;
				}
				
				seenHits.add(hit);
				// The range runs from the hit's start offset to its end offset.
				target.add(new EditorRange(file, hit.getStartOffset(), hit.getEndOffset()));
			}

			@Override
			public void addMatch(Object searchHit) {
				onHit((SearchHit)searchHit);
			}
			
			// Matches are pushed straight into target, so the listener keeps no collection of its
			// own.
			@Override public Set<SearchHit> getMatches() {
				return null;
			}
		}, project,
			element, 
			null, elementName, 
			monitor, 
			sharedSearchData, 
			streamsManager, false,
			false, false, false, false);
	}
	
	/**
	 * Finds the dependency list for the specified element.
	 * @param element the element for which dependencies should be searched
	 * @param selectionPosition the position from were the element is accessed
	 * @param continueCondition the condition supplier for searching
	 * @return the dependency sources
	 */
	default List<DependencySource> findDependencies(IRfDefElement element, EditorPosition selectionPosition, BooleanSupplier continueCondition) {
		return null;
	}
	
	/**
	 * @param element the searched element
	 * @return the kind of the specified element or <code>null</code> if not available
	 */
	default IRfKind getKind(IRfDefElement element) {
		return null;
	}
	
	/**
	 * Creates a tree element for the specified definition element.
	 * @param element the definition element used to initialize the constructed tree
	 * @return the generated trees
	 */
	default List<TreeElement> createTreeElements(IRfDefElement element) {
		return null;
	}

	/**
	 * Sorts the dependencies in order of their nearness to the current location.
	 * @param dependencies the source dependencies
	 */
	default void sortDependencies(List<DependencySource> dependencies) {
		// Sort order: lower depth first; then non-outline before outline; outline sources ordered
		// by snippet code; the rest ordered by element name.
		dependencies.sort((a, b) -> {
			int depthA = a.getDepth();
			int depthB = b.getDepth();
			if(depthA != depthB) {
				return Integer.compare(depthA, depthB);
			}
			
			// outline sources are placed after the other sources
			boolean outlineA = a.isOutline();
			boolean outlineB = b.isOutline();
			// Two outline sources are compared by snippet code, so both must have a non-null
			// snippet with non-null code.
			if(outlineA && outlineB) {
				String codeA = a.getSnippet().getCode();
				String codeB = b.getSnippet().getCode();
				return codeA.compareTo(codeB);
			}
			if(outlineA) {
				return 1;
			}
			if(outlineB) {
				return -1;
			}
			
			IRfDefElement defA = a.getElement();
			IRfDefElement defB = b.getElement();
			// A missing element or name compares equal, so such entries keep their relative order
			// (List.sort is stable).
			if(defA == null || defB == null) {
				return 0;
			}
			
			String nameA = defA.getName();
			String nameB = defB.getName();
			if(nameA == null || nameB == null) {
				return 0;
			}
			
			return nameA.compareTo(nameB);
		});
	}
	
	/**
	 * Determines if the two elements belong to the same named element
	 * @param a the first element
	 * @param b the second element
	 * @return true for named elements equal
	 */
	default boolean isSameNamedElement(IRfDefElement a, IRfDefElement b) {
		IRfNamedElement namedA = a.getNamedElement();
		IRfNamedElement namedB = b.getNamedElement();
		// A null named element on the first side never matches, even when both sides are null.
		if(namedA == null || !namedA.equals(namedB)) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Determines if the specified wrapper corresponds to a file.
	 * @param wrapper the tested wrapper
	 * @return <code>false</code> if the wrapper is <code>null</code> or it does not represent a file.
	 */
	default boolean isFileWrapper(IDVTElementWrapper wrapper) {
		if(wrapper == null) {
			return false;
		}
		
		return wrapper.getRfElement() instanceof IDVTFileInstance;
	}
	
	/**
	 * @param wrapper the tested wrapper
	 * @return the file parser path of the wrapper or <code>null</code> if not available
	 */
	default ParserPath getParserPath(IDVTElementWrapper wrapper) {
		if(wrapper == null) {
			return null;
		}
		
		IDVTFileInstance file = wrapper.getRfElement(IDVTFileInstance.class);
		if(file == null) {
			return null;
		}
		
		return file.getParserPath(); 
	}
	
	/**
	 * @param editor the editor for which the viewer will be set.
	 * @return the instantiated label provider
	 */
	default ILabelProvider createLabelProvider(DVTEditor editor) {
		return new LabelProvider() {

			@Override
			public String getText(Object element) {
				if(element == null) {
					// A null element gets an empty label instead of throwing.
					return "";
				}
				
				return element.toString();
			}
			
		};
	}
	
	/**
	 * @return the list of element types that will be collected from expansion
	 * @see AIExpansionUtils
	 */
	default Set<Class<?>> getTypeClasses() {
		return typeClasses;
	}
	
	/**
	 * @return the list of element classes for which expansion is performed
	 * @see AIExpansionUtils
	 */
	default Set<Class<?>> getElementClasses() {
		return elementClasses;
	}
	
	/**
	 * @param project the project for which tree elements will be created
	 * @return the tree elements of the specified project
	 */
	default List<TreeElement> getProjectTreeElements(IProject project) {
		return null;
	}

	/**
	 * These sets are implicitly public static final and are shared by every contributor. They hold
	 * the interfaces whose instances are expanded or collected as types.
	 */
	Set<Class<?>> elementClasses = new HashSet<>(Arrays.asList(
			IRfDesignElement.class,
			IRfEntityComplement.class,
			IRfClassElement.class,
			IRfPackageElement.class, 
			IRfMethodElement.class, 
			IRfTypeAliasElement.class,
			IRfCompositeTypeElement.class,
			IRfEnumElement.class));
	/**
	 * The same as elementClasses minus IRfMethodElement, so methods are expanded but never
	 * collected as types.
	 */
	Set<Class<?>> typeClasses = new HashSet<>(Arrays.asList(
			IRfDesignElement.class,
			IRfEntityComplement.class,
			IRfClassElement.class, 
			IRfTypeAliasElement.class,
			IRfPackageElement.class, 
			IRfCompositeTypeElement.class,
			IRfEnumElement.class));
}
