/*
 * Supplies the C/C++ compile-order view. getInput walks the project's compile root of
 * CDTFileInstance nodes and wraps the ones that pass the GUI filters in an RfTreeElementWrapper
 * tree. It then runs search matching, optionally reduces the tree to a flat, compile-ordered list
 * of files with problems, counts the matched nodes and builds the table summary. The navigation
 * methods open the C editor on a file, or on its parent file with the include directive selected,
 * using the CDT index. The one shared label provider supplies the text for display, search
 * matching, selectability and GUI filtering, so all four agree.
 */
package ro.evvono.dvt.cdt.model.reflection.views;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.cdt.core.index.IIndexFile;
import org.eclipse.cdt.core.index.IIndexFileLocation;
import org.eclipse.cdt.core.index.IIndexInclude;
import org.eclipse.cdt.core.index.IndexLocationFactory;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.cdt.model.reflection.CDTFileInstance;
import ro.evvono.dvt.cdt.model.reflection.RfDummyElement;
import ro.evvono.dvt.cdt.model.reflection.RfManager;
import ro.evvono.dvt.cdt.model.reflection.RfProject;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.problems.DVTProblemDecorator;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.compileorder.BaseCompileOrderViewContributor;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class CDTCompileOrderViewContributor extends BaseCompileOrderViewContributor {

	/**
	 * A single instance shared by every wrapper; getLabelProvider returns it, and isSelectable and
	 * getInput match against its text.
	 */
	private CompileOrderLabelProvider fLabelProvider = new CompileOrderLabelProvider();

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.CPP;
	}

	@Override
	public boolean adaptsTo(Object adapted) {
		return adapted instanceof RfTreeElementWrapper;
	}

	@Override
	public void gotoElement(IProject project, Object wrapper) {
		try {
			// Only CDTFileInstance elements reach the editor; dummy message rows and the language
			// root row return early, and any workbench or editor exception is logged rather than
			// thrown.
			if (!(wrapper instanceof RfTreeElementWrapper))
				return;
			Object rfElement = ((RfTreeElementWrapper) wrapper).getRfElement();
			if (rfElement instanceof RfDummyElement)
				return;
			// do not open editor on language element - it's not a file
			if (rfElement instanceof CDTLanguageElement)
				return;
			if (!(rfElement instanceof CDTFileInstance))
				return;
			IFile iFile = ((CDTFileInstance) rfElement).getFile(project);
			// A file that is not accessible is skipped silently, with no editor and no message.
			if (iFile.isAccessible()) {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IDE.openEditor(page, iFile, "org.eclipse.cdt.ui.editor.CEditor");
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
		if (!(element instanceof RfTreeElementWrapper))
			return false;
		// Null elements, language rows and, when a matcher is given, elements whose label text
		// does not match are all reported as not selectable.
		Object rfElement = ((IDVTElementWrapper) element).getRfElement();
		if (rfElement == null)
			return false;
		// do not select language element
		if (rfElement instanceof CDTLanguageElement)
			return false;
		// FIXME LABEL: label is string matched from labelprovider
		if (matcher != null) {
			// match label
			if (!ViewsUtils.matches(matcher, fLabelProvider.getText(element))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void gotoInclude(IProject project, IDVTElementWrapper wrapper) {
		try {
			// check if selected element is not an actual file instance
			if (!(wrapper.getRfElement() instanceof CDTFileInstance))
				return;
			// get parent
			IDVTElementWrapper parentWrapper = wrapper.getParent();
			if (!(parentWrapper.getRfElement() instanceof CDTFileInstance))
				return;
			CDTFileInstance parentFileInstance = (CDTFileInstance) parentWrapper.getRfElement();
			IFile parentIFile = parentFileInstance.getFile(project);
			// The parent is located in the CDT index of this project's C model, which is found by
			// the project name.
			IIndexFileLocation indexParentLocation = IndexLocationFactory.getWorkspaceIFL(parentIFile);
			// parent index file
			IIndex projectIndex = CCorePlugin.getIndexManager().getIndex(CoreModel.getDefault().getCModel().getCProject(project.getName()));
			IIndexFile[] indexFilesForLocation = projectIndex.getFiles(indexParentLocation);
			if (indexFilesForLocation == null || indexFilesForLocation.length == 0) {
				return;
			}
			// getFiles may return several index files; keep the one matching the parent's full path
			IIndexFile indexParentFile = null;
			IPath parentFullPath = parentIFile.getFullPath();
			if (parentFullPath == null)
				return;
			String parentFileFullPath = parentFullPath.toOSString();
			// There is no break, so if several index files share the parent's full path, the last
			// one found is used.
			for (IIndexFile indexFile : indexFilesForLocation) {
				IIndexFileLocation indexFileLocation = indexFile.getLocation();
				if (indexFileLocation != null && parentFileFullPath.equals(indexFileLocation.getFullPath())) {
					indexParentFile = indexFile;
				}
			}
			if (indexParentFile == null)
				return;

			IIndexInclude includeDirective = null;
			CDTFileInstance fileInstance = (CDTFileInstance) wrapper.getRfElement();
			String fileFullPath = fileInstance.getFile(project).getFullPath().toOSString();
			for (IIndexInclude include : indexParentFile.getIncludes()) {
				String includeFullName = include.getFullName();
				// The include is matched by suffix, so an include named a.h matches a file whose
				// full path ends in a.h, and the first such include wins. Empty names are skipped
				// because every path ends with an empty string.
				if (includeFullName != null && !includeFullName.isEmpty() && fileFullPath.endsWith(includeFullName)) {
					includeDirective = include;
					break;
				}
			}
			if (includeDirective == null)
				return;
			// open editor on the parent file if it's really existing on the FileSystem
			if (parentIFile.isAccessible()) {
				ITextEditor editor = (ITextEditor) IDE.openEditor(DVTUiUtils.getActiveWorkbenchWindow().getActivePage(), parentIFile, "org.eclipse.cdt.ui.editor.CEditor");
				if (editor == null)
					return;
				// Selects only the file name text of the directive, using the offsets stored in
				// the index.
				editor.selectAndReveal(includeDirective.getNameOffset(), includeDirective.getNameLength());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void gotoImport(IProject project, IDVTElementWrapper wrapper) {
		// Not available for C/C++ projects
	}

	@Override
	public String getComment(Object wrapper) {
		// Not available for C/C++ projects
		return null;
	}

	@Override
	public String getShortFileName(IDVTElementWrapper element) {
		Object rfElement = element.getRfElement();
		if (rfElement instanceof CDTFileInstance) {
			return ((CDTFileInstance) rfElement).getShortName();
		}
		return "";
	}

	@Override
	public boolean canShowGotoIncludeMenu(IDVTElementWrapper element) {
		// The goto-include action needs a file node whose parent is also a file, so it is hidden
		// for the language row and for the direct children of that row.
		if (!(element instanceof RfTreeElementWrapper) || (element.getRfElement() instanceof CDTLanguageElement)
				|| (element.getParent().getRfElement() instanceof CDTLanguageElement))
			return false;
		return true;
	}

	@Override
	public boolean canShowGotoImportMenu(IDVTElementWrapper element) {
		return false;
	}

	@Override
	public CompileOrderViewInput getInput(CompileOrderViewInputConfigurator configurator) {
		try {
			// create the initial result
			CompileOrderViewInput input = CompileOrderViewInput.createEmpty();
			IProject project = configurator.getProject();
			// project is not accessible
			if (project == null || !project.isAccessible())
				return input;
			// project doesn't have the C/C++ extension nature
			if (!DVTNature.hasNature(project, "ro.evvono.dvt.cdt.cppextnature"))
				return input;
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F6370705F657874"))
				return input;

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null || rfProject.getCompileRoot() == null)
				return input;

			// This root holds no element; it only collects the top-level rows, and its children
			// become the view's elements.
			RfTreeElementWrapper rootWrapper = new RfTreeElementWrapper();
			wrapFileInstances(rfProject.getCompileRoot(), rootWrapper, configurator, input);
			// A fresh empty input is returned here, which also drops the filter flags that
			// wrapping set on the current input.
			if (!rootWrapper.hasChildren()) {
				return CompileOrderViewInput.createEmpty();
			}
			StringMatcher[] searchSegments = configurator.getSearchSegments();
			// Search matching uses the same label provider as the display, so what the user sees
			// is what gets matched.
			ViewsUtils.matchesSegments(rootWrapper, fLabelProvider, configurator.getUpdateJob(), searchSegments,
					configurator.getSearchStrictness());

			// TODO make into a method !
			if (configurator.hasShowFilesWithErrors()) {
				// The tree becomes a flat list of the files with problems. Each one is marked as a
				// match so that countElements counts it, and the list is sorted by compile index,
				// so indexes 7, 2, 5 become 2, 5, 7.
				RfTreeElementWrapper newRoot = new RfTreeElementWrapper();
				filterOutElementsWithoutErrors(rootWrapper, newRoot, configurator);
				// mark each child as a match and sort files in compile order
				List<RfTreeElementWrapper> children = newRoot.getChildren();
				if (children != null) {
					children.stream().forEach(elementWrapper -> {
						elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);
					});
					Collections.sort(children, (o1, o2) ->
							((CDTFileInstance)o1.getRfElement()).getIndex() - ((CDTFileInstance)o2.getRfElement()).getIndex());
				} else {
					// When no file has problems, three dummy rows spell out a message instead of
					// leaving the view blank.
					newRoot.addChild(new RfTreeElementWrapper(new RfDummyElement(project.getName())));
					newRoot.addChild(new RfTreeElementWrapper(new RfDummyElement("does not contain")));
					newRoot.addChild(new RfTreeElementWrapper(new RfDummyElement("any C/C++ files with errors!")));
				}
				rootWrapper = newRoot;
			}

			// count the number of non-filtered elements
			if ((!configurator.hasShowFilesWithErrors()) && (searchSegments == null || searchSegments.length == 0)) {
				input.setNotFilteredElementCount(input.getTotal());
				input.setTableInfo("[" + input.getTotal() + " total" + "]");
			} else {
				countElements(rootWrapper, configurator, input);
				input.setTableInfo("[" + input.getCount() + "/" + input.getTotal() + " total" + "]");
			}
			// empty placeholder
			if (input.getTotal() == 0 || rootWrapper.getChildren() == null) {
				return CompileOrderViewInput.createEmpty();
			}

			// now add the elements
			List<IDVTElementWrapper> elements = input.getElements();
			// An optional root row carries the language view name and the input summary, and the
			// top-level rows become its children.
			if (configurator.isShowLanguageNameAsRootElement()) {
				RfTreeElementWrapper languageWrapper = new RfTreeElementWrapper(new CDTLanguageElement(LanguageKind.CPP.VIEW_NAME + " "
						+ input.getSummary()));
				languageWrapper.addChildren(rootWrapper.getChildren());
				elements.add(languageWrapper);
			} else {
				elements.addAll(rootWrapper.getChildren());
			}

			return input;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return CompileOrderViewInput.createEmpty();
		}
	}

	/**
	 * Moves the files that have problems from the <code>root</code> tree into <code>newRoot</code>.
	 *
	 * @param root
	 * @param newRoot
	 * @param configurator
	 */
	private void filterOutElementsWithoutErrors(RfTreeElementWrapper root, RfTreeElementWrapper newRoot, CompileOrderViewInputConfigurator configurator) {
		// Works in post-order: each child is recursed into and then removed from root, and root is
		// added to newRoot afterwards if it has problems. newRoot therefore ends up flat, with
		// each file added after its descendants and with its children detached. The element-less
		// top root is never added. On cancel the method returns early, which leaves the remaining
		// children attached and the current node unadded.
		List<RfTreeElementWrapper> children = root.getChildren();
		CDTFileInstance rfElement = (CDTFileInstance) root.getRfElement();
		// has errors, if the file has a entry inside the problems view (with any severity)
        boolean hasErrors = false;
        if (rfElement != null) {
            // A severity of -1 means the file has no entry in the problems view; any other value
            // counts as an error here.
            hasErrors = DVTProblemDecorator.getHighestProblemSeverity(DVTFileUtils.getInstance().getFile(configurator.getProject(),
                    rfElement.getParserPath().path)) != -1;
        }

        if (children == null || children.isEmpty()) {
			if (hasErrors)
				newRoot.addChild(root);
			return;
		}

		for (Iterator<RfTreeElementWrapper> iterator = children.iterator(); iterator.hasNext();) {
			if (configurator.isCanceled()) {
				return;
			}

			RfTreeElementWrapper child = iterator.next();
			filterOutElementsWithoutErrors(child, newRoot, configurator);
			iterator.remove();
		}

		if (hasErrors)
			newRoot.addChild(root);
	}

	/**
	 * Builds wrappers depth-first. A child that passes the GUI filters is added, counted in the
	 * total and recursed into. A filtered child is dropped together with its whole subtree, and
	 * only input flags record that something was hidden.
	 */
	private void wrapFileInstances(CDTFileInstance rootInstance, RfTreeElementWrapper rootWrapper, CompileOrderViewInputConfigurator configurator,
			CompileOrderViewInput input) {
		if (rootInstance.getChildren() == null)
			return;
		for (CDTFileInstance childInstance : rootInstance.getChildren()) {
			RfTreeElementWrapper childWrapper = new RfTreeElementWrapper(childInstance);
			childWrapper.setProject(configurator.getProject());
			// The label is computed once and captured by the text provider, so the filter sees the
			// same text the view displays.
			String text = this.getLabelProvider(childWrapper).getText(childWrapper);
			DVTGUIFilterMatcher.ITextProvider textProvider = () -> {
				return text;
			};
			if (DVTCompileOrderGUIFilterMatcher.getFilterResult(ViewSet.ViewName.COMPILE_ORDER, configurator.getProject(), childInstance,
					textProvider) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {

				// searched element has not filtered yet
				if (!input.hasSearchedElementFiltered()) {
					// check if current element is filtered
					if (ViewsUtils.matchesAccessor(childWrapper, configurator.getTreeAccessor())) {
						input.setHasSearchedElementFiltered(true);
					} else // has local member
					if (childInstance.hasChildren()) {
						input.setHasSearchedElementFiltered(hasFilteredSearchedLocalMember(childInstance, configurator.getTreeAccessor()));
					}
				}

				input.setHasFilteredElements(true);
			} else {
				// not filtered
				rootWrapper.addChild(childWrapper);
				input.incrementElementCount();
				// recurse through the children of the current actual element instance
				wrapFileInstances(childInstance, childWrapper, configurator, input);
			}
		}
	}

	/**
	 * Searches every descendant depth-first and returns true at the first one the accessor
	 * matches; a node with no children yields false.
	 */
	private boolean hasFilteredSearchedLocalMember(CDTFileInstance parentInstance, IRfFilterableTreeAccessor view) {
		List<CDTFileInstance> childInstances = parentInstance.getChildren();
		if (childInstances == null || childInstances.isEmpty()) {
			return false;
		}
		for (CDTFileInstance instance : childInstances) {
			if (ViewsUtilsCommon.matchesAccessor(new RfTreeElementWrapper(instance), view)) {
				return true;
			}
			if (hasFilteredSearchedLocalMember(instance, view)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
		return fLabelProvider;
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator) {
		// No prerequisites
		return null;
	}

	/**
	 * Calculates non-file filtered elements of a tree.
	 *
	 * @param root         the tree root
	 * @param configurator Compile order view configurator
	 * @param input        Compile order view input
	 */
	private void countElements(IDVTElementWrapper root, CompileOrderViewInputConfigurator configurator, CompileOrderViewInput input) {
		if (root == null)
			return;
		// count matched file instances
		if ((root.getRfElement() instanceof CDTFileInstance) && root.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			input.incrementNotFilteredElementCount();
		}
		if (!root.hasChildren())
			return;
		List<IDVTElementWrapper> children = root.getChildren();
		// descend if necessary
		for (IDVTElementWrapper child : children) {
			if (configurator.isCanceled()) {
				return;
			}
			countElements(child, configurator, input);
		}
	}
}
