package ro.evvono.dvt.ai.contributor;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIConstants;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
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

public interface IAIContributor {

	/**
	 * Returns the kind of language handled by this contributor
	 */
	LanguageKind getLanguageKind();

	/**
	 * Checks if a wrapper can be handled
	 */
	default boolean canHandleWrapper(IDVTElementWrapper treeElement) {
		return false;
	}

	/**
	 * Expands a macro provided the IMacroInfo to a CodeSnippet
	 * 
	 * @param macroInfo
	 */
	default CodeSnippet expandMacro(IMacroInfo macroInfo) {
		return null;
	}

	/**
	 * Returns the language elements that match the specified name
	 */
	default List<IRfDefElement> findElementsByName(String name) {
		return null;
	}

	/**
	 * Returns multiple snippets for the specified declaration
	 */
	default List<CodeSnippet> getSnippetsForElement(IRfDefElement definition, DVTEditor editor, boolean embedded) {
		return null;
	}

	/**
	 * Returns the dependency sources of the element
	 */
	default List<DependencySource> getDependencySources(IRfDefElement element, EditorPosition editorPosition,
			BooleanSupplier iterationBreaker) {
		return null;
	}

	/**
	 * Checks if the wrapper is a file wrapper
	 */
	default boolean isFileWrapper(IDVTElementWrapper treeElement) {
		if (treeElement == null) {
			return false;
		}
		return treeElement.getRfElement() instanceof IDVTFileInstance;
	}

	default ParserPath getFileParserPath(IDVTElementWrapper treeElement) {
		if (treeElement == null) {
			return null;
		}
		IDVTFileInstance fileInstance = treeElement.getRfElement(IDVTFileInstance.class);
		if (fileInstance == null) {
			return null;
		}
		return fileInstance.getParserPath();
	}

	/**
	 * Creates a wrapper for the specified {@link IRfDefContainer}
	 */
	IDVTElementWrapper wrapContainer(IRfDefContainer container);

	/**
	 * Returns a default label provider for the specified editor
	 * 
	 * @param editor
	 */
	default ILabelProvider createLabelProvider(DVTEditor editor) {
		return new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == null) {
					return "";
				}
				return element.toString();
			}
		};
	}

	/**
	 * Returns the kind of the IRfDefElement
	 * 
	 * @param defElement
	 */
	default IRfKind getKind(IRfDefElement defElement) {
		return null;
	}

	/**
	 * Returns the smart navigator tree elements for the declaration
	 * 
	 * @param defElement
	 */
	default List<TreeElement> getTreeElements(IRfDefElement defElement) {
		return null;
	}

	/**
	 * Returns the container types, excluding methods
	 */
	default Set<Class<?>> getContainerTypesWithoutMethods() {
		return IAILangContributor.typeClasses;
	}

	/**
	 * Returns the expanded snippet for the element, following its associated
	 * type
	 * 
	 * @param baseElement
	 */
	default CodeSnippet getExpandedSnippet(IRfNamedElement baseElement) {

		// Architectures and configurations also carry an associated type, but they are excluded so
		// they expand as themselves rather than as their entity.
		if (baseElement instanceof IRfAssociatedTypeElement && !(baseElement instanceof IRfEntityComplement)) {

			IRfNamedElement targetDeclaration = ((IRfAssociatedTypeElement) baseElement).getAssociatedType();
			if (targetDeclaration instanceof IRfListType) {
				// if array, return the typedef
				return AIExpansionUtils.INSTANCE.expandArrayTypedef((IRfAssociatedTypeElement) baseElement);
			} else if (targetDeclaration != null) {
				// recursion
				return getExpandedSnippet(targetDeclaration);
			}
		}

		// Throws NullPointerException when baseElement is null.
		return AIExpansionUtils.INSTANCE
				.getImplementationOrDeclarationExpandedForElement(baseElement.getDeclaration(), null, true);
	}

	/**
	 * Returns the container types for the {@link SnippetSelectionType}
	 * 
	 * @param snippetSelectionType
	 */
	default Set<Class<?>> getContainerTypesFor(SnippetSelectionType snippetSelectionType) {
		// A null selection type throws NullPointerException in the switch; a constant not listed
		// here returns null.
		switch (snippetSelectionType) {
		case CONTAINER:
			// Returns the shared constant set, while the other cases return a new set the caller
			// may modify.
			return IAILangContributor.elementClasses;
		case ELEMENT:
			return new HashSet<>(Arrays.asList(IRfNamedElement.class));
		case ACTION_BLOCK:
			return new HashSet<>(Arrays.asList(IRfActionBlockElement.class));
		case METHOD:
			return new HashSet<>(Arrays.asList(IRfMethodElement.class));
		case CLASS:
			return new HashSet<>(Arrays.asList(IRfClassElement.class));
		case MODULE:
		// Modules and entities both map to design elements.
		case ENTITY:
			return new HashSet<>(Arrays.asList(IRfDesignElement.class));
		case INTERFACE:
			return new HashSet<>(Arrays.asList(IRfInterface.class));
		case PACKAGE:
			return new HashSet<>(Arrays.asList(IRfPackageElement.class));
		case ARCHITECTURE:
		case CONFIGURATION:
			return new HashSet<>(Arrays.asList(IRfEntityComplement.class));
		}
		return null;
	}

	/**
	 * Collects the ranges of the references to the element
	 * 
	 * @param referenceRanges
	 * @param element
	 * @param initialProject
	 */
	default void collectReferenceRanges(final Set<EditorRange> referenceRanges, final IRfNamedElement element,
			IProject initialProject) {

		// Never used; the search below is driven by element and targetName.
		final Object targetElement = null;

		final String targetName = element.getName();

		final IProgressMonitor progressMonitor = new NullProgressMonitor();
		final Set<SearchHit> hitsSet = new HashSet<>();
		final HashMap searchedFiles = new HashMap<>();
		FileSynchedAndAvailableManager searchHitsList = new FileSynchedAndAvailableManager(
				RfReferencesUtils.getSearchedFiles(searchedFiles), progressMonitor);
		IReportHitsListener hitsList = new IReportHitsListener() {
			/**
			 * Adds each hit once, skipping filtered hits and hits without a
			 * workspace file
			 * 
			 * @param hit
			 */
			public void addHit(SearchHit hit) {
				// The set is checked before the filters but filled only after all of them pass, so
				// a rejected hit is checked again if it is reported again.
				if (hitsSet.contains(hit)) {
					return;
				}

				IProject project = hit.getProject();
				if (project == null) {
					return;
				}

				ParserPath path = hit.getPath();
				if (path == null) {
					return;
				}

				// Only hits the search view shows unfiltered are kept.
				if (DVTSearchGUIFilterMatcher.getFilterResult(ViewSet.ViewName.SEARCH, path.path, hit.getSearchText(),
						project) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					return;
				}

				IFile refFile = DVTFileUtils.getInstance().resolveRelativeFile(project, path.path);
				if (refFile == null) {
					return;
				}

				hitsSet.add(hit);
				// The range runs from the hit's start offset to its end offset.
				EditorRange editorRange = new EditorRange(refFile, hit.getStartOffset(), hit.getEndOffset());
				referenceRanges.add(editorRange);
			}

			public void addMatch(final Object hit) {
				addHit((SearchHit) hit);
			}

			// Hits are written straight into referenceRanges, so this listener holds no set of
			// matches to return.
			public Set<SearchHit> getMatches() {
				return null;
			}
		};
		RfSearchUtils.computeReferences(hitsList, initialProject, element, null, targetName, progressMonitor,
				searchedFiles, searchHitsList, false, false, false, false, false);
	}

	default void sortDependencySources(List<DependencySource> dependencySourceModels) {
		// Orders by ascending depth; on equal depth, element sources come before snippet
		// sources, snippet sources by file path and element sources by element name.
		Collections.sort(dependencySourceModels, (OS, OD) -> {
			int PS = OS.getDepth();
			int PD = OD.getDepth();
			if (PS != PD) {
				return Integer.compare(PS, PD);
			}
			boolean dS = OS.getElement() == null;
			boolean dD = OD.getElement() == null;
			if (dS && dD) {
				return OS.getSnippet().getFilePath().compareTo(OD.getSnippet().getFilePath());
			} else if (dS) {
				return 1;
			} else if (dD) {
				return -1;
			} else {
				IRfDefElement DES = OS.getElement();
				IRfDefElement DED = OD.getElement();

				// A missing element or name counts as equal, so such entries keep their relative
				// order because the sort is stable.
				if (DES == null || DED == null) {
					return 0;
				}

				String NS = DES.getName();
				String ND = DED.getName();
				if (NS == null || ND == null) {
					return 0;
				}
				return NS.compareTo(ND);
			}
		});
	}
}
