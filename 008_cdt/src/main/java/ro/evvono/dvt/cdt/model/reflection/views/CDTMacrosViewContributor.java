/*
 * Builds the C/C++ part of the macros view from the CDT index and opens a macro's definition when
 * it is chosen in the view. getLanguageMacrosWrapper checks, in order, that the project has the
 * C/C++ nature, that the collect feature is enabled and that the indexer is idle, and returns an
 * empty wrapper if any check fails. Otherwise computeMacrosWrapper reads macro bindings under the
 * index read lock and pairs each with one declaration. After releasing the lock, it passes each
 * pair to wrap, which applies the GUI filters and adds the survivors to a name-sorted set. That
 * set becomes the single category of the result.
 */
package ro.evvono.dvt.cdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.browser.ITypeReference;
import org.eclipse.cdt.core.browser.IndexTypeInfo;
import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexBinding;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexManager;
import org.eclipse.cdt.core.index.IIndexName;
import org.eclipse.cdt.core.index.IndexFilter;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.internal.core.CCoreInternals;
import org.eclipse.cdt.internal.core.index.IIndexFragmentBinding;
import org.eclipse.cdt.internal.core.index.IIndexFragmentName;
import org.eclipse.cdt.internal.core.pdom.dom.PDOMMacro;
import org.eclipse.cdt.internal.ui.util.EditorUtility;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.cdt.ui.guifilters.CDTGUIFilterMatcher;
import ro.evvono.dvt.cdt.utils.CDTUtils;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTViewManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.macros.CDTMacroWrapper;
import ro.evvono.dvt.ui.views.lazy.views.macros.IMacrosViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.macros.MacrosWrapper;
import ro.evvono.dvt.utils.StringMatcher;

public class CDTMacrosViewContributor implements IMacrosViewContributor {

	/**
	 * Matches every macro name, so findMacroContainers returns all macro bindings in the index.
	 */
	private static final Pattern ANY_MATCH = Pattern.compile(".*");

	/**
	 * Orders macro wrappers by the name of their IndexTypeInfo. In a TreeSet a compare result of 0
	 * counts as a duplicate, so a second macro named FOO from another header is not added after
	 * the first.
	 */
	private static final Comparator<Object> MACROS_COMPARATOR = new Comparator<Object>() {

		public int compare(Object o1, Object o2) {

			if (o1 instanceof CDTMacroWrapper && o2 instanceof CDTMacroWrapper) {
				return ((IndexTypeInfo) ((CDTMacroWrapper) o1).getRfElement()).getName()
						.compareTo(((IndexTypeInfo) ((CDTMacroWrapper) o2).getRfElement()).getName());
			} else {
				return -1;
			}
		}
	};

	/**
	 * Upper bound on how many characters of a macro body are kept for display.
	 */
	private static final int MAX_CHARS_IN_MACRO_EXPANSION = 100;

	/**
	 * A single label provider is shared by every wrapper and is also used by wrap to get the text
	 * the GUI filters match against.
	 */
	MacroViewLabelProvider labelProvider = new MacroViewLabelProvider();

	public LanguageKind getLanguageKind() {
		return LanguageKind.CPP;
	}

	public boolean adaptsTo(Object adapted) {
		if (adapted instanceof CDTMacroWrapper || adapted instanceof CDTLanguageElement<?>) {
			return true;
		}

		return false;
	}

	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
		return labelProvider;
	}

	public String getComment(Object wrapper) {
		return null;
	}

	/**
	 * Works only on tree wrappers whose element is an IndexTypeInfo and returns quietly otherwise.
	 * Each lookup step that yields null also ends the call without opening anything.
	 */
	public void gotoElement(IProject project, Object selectedObject) {

		if (!(selectedObject instanceof RfTreeElementWrapper)) {
			return;
		}

		Object rfElement = ((RfTreeElementWrapper) selectedObject).getRfElement();

		if (!(rfElement instanceof IndexTypeInfo)) {
			return;
		}

		try {

			ITypeReference location = ((IndexTypeInfo) rfElement).getResolvedReference();
			if (location == null) {
				return;
			}

			// The resolved reference can hold several C elements, and the helper picks the macro
			// definition among them.
			ICElement macroDef = CDTUtils.getMacroFromCElements(location.getCElements());
			if (macroDef == null) {
				return;
			}

			IEditorPart editor = EditorUtility.openInEditor(macroDef);
			EditorUtility.revealInEditor(editor, macroDef);

		} catch (Exception ex) {
			// Editor failures are only logged, so a failed jump leaves the view unchanged.
			DVTLogger.INSTANCE.logError(ex);
		}

	}

	/**
	 * Always false, so no CDT macro is preselected in the view whatever the matcher holds.
	 */
	public boolean isSelectable(Object wrapper, Object referenceData, StringMatcher matcher) {
		return false;
	}

	public MacrosWrapper getLanguageMacrosWrapper(IProject project, IRfFilterableTreeAccessor view,
			IProgressMonitor monitor) {
		try {

			// check for C++ project
			boolean isCandCppProject = DVTNature.hasNature(project, "ro.evvono.dvt.cdt.cppextnature");
			if (!isCandCppProject) {
				return newEmptyMacrosWrapper();
			}

			// The enablement check is per project, keyed by the string passed here.
			boolean collectAllowed = DVTPlugin.getInstance().collect().isFeatureEnabled(project,
					"F6370705F657874");
			if (!collectAllowed) {
				return newEmptyMacrosWrapper();
			}

			// check if indexer is idle
			IIndexManager indexManager = CCorePlugin.getIndexManager();
			// Reading the index while the indexer is still running could give a partial list, so
			// the view stays empty until indexing finishes.
			if (!indexManager.isIndexerIdle()) {
				// index is not ready - cancel
				return newEmptyMacrosWrapper();
			}

			return computeMacrosWrapper(project, view);

		} catch (Exception e) {

			DVTLogger.INSTANCE.logError(e);
			return newEmptyMacrosWrapper();
		}
	}

	/**
	 * Holds only the root element named after the language's view, with no categories or counts.
	 */
	private MacrosWrapper newEmptyMacrosWrapper() {
		return new MacrosWrapper(new CDTLanguageElement<String>(getLanguageKind().VIEW_NAME));
	}

	private MacrosWrapper computeMacrosWrapper(IProject project, IRfFilterableTreeAccessor view) throws CoreException {

		ICProject iCProject = CoreModel.getDefault().getCModel().getCProject(project.getName());
		if (iCProject == null)
			return newEmptyMacrosWrapper();
		// The index comes from the project's PDOM manager, which is why PDOMMacro bindings can
		// appear in the results.
		IIndex index = CCoreInternals.getPDOMManager().getIndex(iCProject);

		try {
			index.acquireReadLock();

			IIndexBinding[] macroIndexBindings = index.findMacroContainers(ANY_MATCH,
					IndexFilter.ALL_DECLARED_OR_IMPLICIT, null);

			// now, for each binding, get all declarations

			HashSet<IBinding> handled = new HashSet<IBinding>();
			Map<IndexTypeInfo, IIndexFragmentName> macrosToDeclarations = new LinkedHashMap<IndexTypeInfo, IIndexFragmentName>();

			for (IBinding binding : macroIndexBindings) {
				if (binding != null && handled.add(binding)) {

					IIndexName[] bindingDeclarations = index.findDeclarations(binding);

					if ((bindingDeclarations == null) || (bindingDeclarations.length == 0)) {
						continue;
					}

					for (IIndexName declaration : bindingDeclarations) {

						if (declaration instanceof IIndexFragmentName) {
							IIndexFragmentBinding macroBinding = ((IIndexFragmentName) declaration).getBinding();
							if (macroBinding instanceof PDOMMacro) {
								IndexTypeInfo macroTypeInfo = IndexTypeInfo.create(index, (PDOMMacro) macroBinding);
								// Only the first declaration found for an equal type info is kept,
								// and the LinkedHashMap keeps the order in which entries were
								// first seen.
								if (macrosToDeclarations.get(macroTypeInfo) == null) {
									macrosToDeclarations.put(macroTypeInfo, (IIndexFragmentName) declaration);
								}
							}
						}
					}

				}
			}
			index.releaseReadLock();
			// the lock is released, so the error path must not release it again
			index = null;

			// Element counts and filter flags are set on this result as wrap runs, before the
			// category list is attached.
			MacrosWrapper result = newEmptyMacrosWrapper();
			TreeSet<Object> cdtMacros = new TreeSet<Object>(MACROS_COMPARATOR);

			for (Map.Entry<IndexTypeInfo, IIndexFragmentName> macroEntry : macrosToDeclarations.entrySet()) {
				wrap(project, cdtMacros, macroEntry.getKey(), macroEntry.getValue(), view, result);
			}

			// All surviving macros go into one category, copied into a list in the comparator's
			// name order.
			result.getCategories().put(new DummyElement("CDT_DEFAULT"),
					new ArrayList<Object>(cdtMacros));
			cdtMacros.clear();

			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		if (index != null) {
			index.releaseReadLock();
		}

		return newEmptyMacrosWrapper();
	}

	private void wrap(IProject project, TreeSet<Object> cdtMacros, IndexTypeInfo macroTypeInfo,
			IIndexFragmentName macroDeclarationName, IRfFilterableTreeAccessor view, MacrosWrapper macrosWrapper) {
		try {

			// The binding is read again from the declaration name, because the expansion comes
			// from the PDOMMacro and not from the type info.
			IIndexFragmentBinding binding = macroDeclarationName.getBinding();
			if (!(binding instanceof PDOMMacro))
				return;

			PDOMMacro macro = (PDOMMacro) binding;
			char[] macroExpansion = macro.getExpansion();

			CDTMacroWrapper rfElementWrapper = new CDTMacroWrapper(macroTypeInfo);
			rfElementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.CDT_MACRO_EXPANSION,
					getWrappedMacroExpansion(macroExpansion));

			// If the declaration has no workspace path, the filters are skipped and the macro is
			// always shown.
			String fullPath = getFullPathFromIndexName(macroDeclarationName);
			if (fullPath != null) {
				String pathToElem = null;
				// The workspace-relative path is turned into a file-system location, because the
				// filter matcher compares against OS paths. A resource with no location also skips
				// filtering.
				IFile fileResource = ResourcesPlugin.getWorkspace().getRoot()
						.getFile(Path.fromOSString(fullPath));
				IPath location = fileResource.getLocation();
				if (location != null) {
					pathToElem = location.toOSString();
				}

				// apply the gui filters
				List<GUIFilter> GUIFilters = DVTViewManager.getFilters(project);
				if (pathToElem != null && CDTGUIFilterMatcher.filterElement(macro, pathToElem,
						GUIFilters, labelProvider.getText(macro), ViewSet.ViewName.MACRO,
						project) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					// element is filtered
					if (macrosWrapper.hasFilteredSelection() == false
							&& ViewsUtils.matchesAccessor(rfElementWrapper, view)) {
						macrosWrapper.setHasFilteredSelection(true);
					}
					macrosWrapper.setHasFilteredElements(true);
					return;
				}
			}

			// The count goes up before the add, so a name the comparator treats as a duplicate is
			// still counted.
			macrosWrapper.incrementElementCount();
			cdtMacros.add(rfElementWrapper);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Returns at most the first 100 characters of the body: a 250-character expansion shows its
	 * first 100, and a 40-character one is kept whole. A null or empty body gives an empty string.
	 */
	private String getWrappedMacroExpansion(char[] expansion) {

		if (expansion == null || expansion.length == 0) {
			return "";
		}

		char[] expansionChars = Arrays.copyOfRange(expansion, 0,
				Math.min(MAX_CHARS_IN_MACRO_EXPANSION, expansion.length));

		return new String(expansionChars);
	}

	/**
	 * Follows the chain from name to file to location and returns null as soon as any link is
	 * null.
	 */
	private String getFullPathFromIndexName(IIndexFragmentName indexName) throws CoreException {

		if (indexName == null) {
			return null;
		}

		IIndexFile indexFile = indexName.getFile();
		if (indexFile == null) {
			return null;
		}

		IIndexFileLocation indexFilelocation = indexFile.getLocation();
		if (indexFilelocation == null) {
			return null;
		}

		return indexFilelocation.getFullPath();

	}

	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(
			SymbolCollectorConfigurator symbolCollectorConfigurator) {
		// Returns null, so this contributor adds no symbol collector prerequisites.
		return null;
	}
}
