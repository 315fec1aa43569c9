/*
 * Builds the tree shown in the compile order view for PSS projects and answers the view's
 * per-element queries. getInput checks the project and takes its reflection files. It wraps each
 * file into a tree node through toWrappers, marks search matches and can reduce the tree to files
 * with errors. It then counts shown versus total files and fills the view input, optionally under
 * one language root node. The label provider in fLabelProvider is used for building, search
 * matching and selection tests, so files are filtered and searched on the same text they display.
 * Navigation and inspect actions work on the file behind a node, and navigation prefers the file's
 * workspace resource.
 */
package ro.evvono.pssdt.model.reflection.views;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.compileorder.BaseCompileOrderViewContributor;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfFileDef;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.utils.PSSFileUtils;

/**
 * The main contributor for a PSS file compile order view
 */
public class PSSCompileOrderViewContributor extends BaseCompileOrderViewContributor {

	/**
	 * One shared label provider instance; getLabelProvider returns it whatever element is passed.
	 */
	private CompileOrderViewLabelProvider fLabelProvider = new PSSCompileOrderViewLabelProvider();

	/**
	 * Appends one wrapper per file to root, in the collection's order, and increments the input's
	 * element count for each. Skips names starting with "__pss__", files rejected by the compile
	 * order GUI filter rules (unless the configurator ignores content filters) and files that
	 * shouldAddFile rejects. Stops early on cancel or when the configurator asks to stop
	 * collecting; an exception is logged and leaves root with whatever was added so far.
	 */
	private void toWrappers(final RfTreeElementWrapper root, final Collection<RfFileDef> files,
			final CompileOrderViewInputConfigurator configurator, final CompileOrderViewInput input) {
		try {
			if (root == null || files == null || configurator == null || configurator.isCanceled()) {
				return;
			}

			boolean ignoreContentFilters = configurator.ignoreContentFilters();

			for (RfFileDef fileDef : files) {
				if (configurator.isCanceled() || configurator.shouldStopCollecting()) {
					return;
				}

				String name = fileDef.getName();
				if (name.startsWith("__pss__")) {
					continue;
				}

				RfTreeElementWrapper child = new RfTreeElementWrapper(fileDef);
				child.setProject(configurator.getProject());
				// The label is computed once and captured by the text provider, so the filter
				// rules match against the text the view shows.
				String text = getLabelProvider(child).getText(child);
				DVTGUIFilterMatcher.ITextProvider textProvider = () -> text;
				if (!ignoreContentFilters
						&& DVTCompileOrderGUIFilterMatcher.filterElement(ViewSet.ViewName.COMPILE_ORDER,
						configurator.getProject(), fileDef, textProvider) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					// if the element was GUI filtered, but its path is the same
					// as the path of the searched element in the Project
					// Explorer
					// then we consider the element was not filtered even if
					// it's filtered by the rules set
					if (!input.hasSearchedElementFiltered()
							&& ViewsUtils.matchesAccessor(child, configurator.getView())) {
						input.setHasSearchedElementFiltered(true);
					}
					// Records that something was hidden so the view can report GUI-filtered
					// elements.
					input.setHasGUIFilteredElements(true);
					continue;
				}
				
				if (shouldAddFile(child, configurator)) {
					root.addChild(child);
					input.incrementElementCount();
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	/** Counts the number of elements in the view (also computes the number of non-filtered elements). 
	 * This is useful in case of simple search on a particular file. */
	private void countElements(IDVTElementWrapper root, CompileOrderViewInputConfigurator configurator, CompileOrderViewInput input) {
		if (root == null) {
			return;
		}
		// Depth-first walk: a node counts as not filtered only if it wraps a file and carries the
		// MATCH attribute. A cancel stops the walk and leaves a partial count.
		Object rfElement = root.getRfElement();
		if (rfElement instanceof RfFileDef
				&& root.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			input.incrementNotFilteredElementCount();
		}
		if (!root.hasChildren()) {
			return;
		}
		List<IDVTElementWrapper> children = root.getChildren();
		for (IDVTElementWrapper child : children) {
			if (configurator.isCanceled()) {
				return;
			}
			countElements(child, configurator, input);
		}
	}

	/**
	 * Filters out the elements without errors leaving only the files with
	 * errors in the result root.
	 * <p>
	 * If an element has at least one descendant that had errors, then it is not
	 * filtered
	 */
	private void filterOutElementsWithoutErrors(RfTreeElementWrapper root,
			RfTreeElementWrapper newRoot, CompileOrderViewInputConfigurator configurator) {
		// Post-order walk that flattens the tree: each child is processed and then detached. Every
		// file whose resolved parser path has PSS errors is added directly under newRoot.
		// Descendants are therefore added before their parent, which is why getInput sorts the
		// result by index afterwards.
		List<RfTreeElementWrapper> children = root.getChildren();
		RfFileDef rfElement = (RfFileDef)root.getRfElement();
		boolean hasErrors = false;
		// For a wrapper with no element, hasErrors stays false and the wrapper itself is never
		// added to newRoot.
		if (rfElement != null) {
			
			hasErrors = Utils.hasErrors(configurator.getProject(), 
					DVTFileUtils.getInstance().resolveAbsoluteFile(configurator.getProject(), rfElement.getParserPath().path), 
					LanguageKind.PSS);
		}

		if (children == null || children.isEmpty()) {
			if (hasErrors) {
				newRoot.addChild(root);
			}
			return;
		}

		Iterator<RfTreeElementWrapper> iterator = children.iterator();
		while (iterator.hasNext()) {
			if (configurator.isCanceled()) {
				return;
			}

			RfTreeElementWrapper child = iterator.next();
			filterOutElementsWithoutErrors(child, newRoot, configurator);
			// Detaching each child after its recursion empties root's child list, so a wrapper
			// added to newRoot brings no children with it.
			iterator.remove();
		}
		if (hasErrors) {
			newRoot.addChild(root);
		}
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PSS;
	}

	@Override
	public boolean adaptsTo(Object adapted) {
		return adapted instanceof RfTreeElementWrapper;
	}

	@Override
	public String getComment(Object wrapper) {
		RfNamedElement namedElement = getNamedElement(wrapper);
		return namedElement == null ? "" : namedElement.getComment();
	}

	private RfNamedElement getNamedElement(Object wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return null;
		}
		Object rfElement = ((RfTreeElementWrapper)wrapper).getRfElement();
		if (!(rfElement instanceof RfNamedElement)) {
			return null;
		}
		return (RfNamedElement)rfElement;
	}

	@Override
	public void gotoElement(IProject project, Object wrapper) {
		try {
			if (!(wrapper instanceof RfTreeElementWrapper)) {
				return;
			}
			
			Object element = ((RfTreeElementWrapper)wrapper).getRfElement();
			if (element == null || !(element instanceof RfFileDef)) {
				return;
			}
			RfFileDef fileDef = (RfFileDef)element;
			// A file inside the workspace is opened through its resource; otherwise the code falls
			// back to opening its parser path within the project, if it has one.
			IFile file = (IFile) fileDef.getAdapter(IResource.class);
			if(file != null) {
				PSSFileUtils.getInstance().openEditor(file, 0, null);
			} else {
				if(fileDef.getParserPath() != null) {
					PSSFileUtils.getInstance().openFile(project, fileDef.getParserPath().path, 0, null);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public CompileOrderViewInput getInput(CompileOrderViewInputConfigurator configurator) {
		try {
			// Every early exit returns this empty input: no accessible project with the PSS
			// nature, the feature check failing, no reflection project, or too few files.
			CompileOrderViewInput input = CompileOrderViewInput.emptyInput();
			IProject project = configurator.getProject();
			if (project == null || !project.isAccessible() 
					|| !project.hasNature("ro.evvono.pssdt.pssnature")) {
				return input;
			}

			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373")) {
				return input;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null) {
				return input;
			}
			Collection<RfFileDef> files = rfProject.getFiles();
			RfTreeElementWrapper root = new RfTreeElementWrapper();
			// size() - 1 <= 0 holds for zero or one file, so a project with a single file also
			// yields the empty input.
			if (files == null || files.size() - 1 <= 0) {
				return input;
			}
			
			toWrappers(root, files, configurator, input);
			// Search matching runs on the collected tree with the same label provider used for
			// display.
			ViewsUtils.matchesSegments(root, fLabelProvider, configurator.getUpdateJob(), 
					configurator.getSearchSegments(), configurator.getSearchStrictness());
			
			if(configurator.hasShowFilesWithErrors()) {
				RfTreeElementWrapper newRoot = new RfTreeElementWrapper();
				filterOutElementsWithoutErrors(root, newRoot, configurator);
				
				List<RfTreeElementWrapper> children = newRoot.getChildren();
				if (children != null) {
					// Every file kept in errors-only mode is marked as a match, so countElements
					// counts each of them and the label provider shows them in bold.
					children.stream().forEach(e -> {
						e.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);			
					});
					
					// Sorting by index restores compile order, since the post-order walk can add
					// files out of that order.
					Collections.sort(children, (o1, o2) -> {
						RfFileDef fileDef1 = (RfFileDef)o1.getRfElement();
						RfFileDef fileDef2 = (RfFileDef)o2.getRfElement();
						return fileDef1.getIndex() - fileDef2.getIndex();
					});
				} else {
					// When newRoot has no child list, three placeholder rows form a message that
					// names the project.
					newRoot.addChild(new RfTreeElementWrapper(new RfDummyElement(project.getName())));
					newRoot.addChild(new RfTreeElementWrapper(new RfDummyElement("does not contain")));
					newRoot.addChild(new RfTreeElementWrapper(new RfDummyElement("any PSS files with errors!")));
				}
				// From here on, root is the flattened errors-only tree.
				root = newRoot;
			}
			
			// With no errors-only mode and no search segments, nothing is hidden, so the
			// not-filtered count equals the element count and no walk is needed.
			if(!configurator.hasShowFilesWithErrors() && 
					(configurator.getSearchSegments() == null || configurator.getSearchSegments().length == 0)) {
				input.setNotFilteredElementCount(input.getElementCount());
			} else {
				countElements(root, configurator, input);
			}
			
			int elementCount = input.getElementCount();
			int notFilteredElementCount = input.getNotFilteredElementCount();
			// Example: 3 of 10 files not filtered gives "[3/10" followed by the count label for 10
			// and "]"; when both counts are equal only the single count is shown.
			input.setTableInfo(new StringBuilder("[").
					append(elementCount != notFilteredElementCount ? (new StringBuilder(String.valueOf(notFilteredElementCount)).append("/").append(elementCount).toString()) : elementCount).
							append(ViewsUtils.formatCountLabel("file", elementCount, " ", "")).
							append("]").toString());
			
			// The elements list stays empty when no file was collected or the final root has an
			// empty child list.
			if (elementCount == 0 || (root.getChildren() != null && root.getChildren().isEmpty())) {
				return input;
			}
			List<IDVTElementWrapper> elements = input.getElements();
			// In this mode the single top-level element is a language node whose text is the PSS
			// view name followed by the table info, and all root children move under it.
			if (configurator.isShowLanguageNameAsRootElement()) {
				RfTreeElementWrapper languageWrapper = new RfTreeElementWrapper(new PSSLanguageElement(
						new StringBuilder(String.valueOf(LanguageKind.PSS.VIEW_NAME)).append(" ").append(input.getTableInfo()).toString()));
				elements.add(languageWrapper);
				if (root.getChildren() != null) {
					languageWrapper.addChildren(root.getChildren());
				}
			} else {
				if (root.getChildren() != null) {
					elements.addAll(root.getChildren());
				}
			}
			
			return input;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return CompileOrderViewInput.emptyInput();
	}

	@Override
	public void gotoInclude(IProject project, IDVTElementWrapper element) {
	}

	@Override
	public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
		if (element == null || !(element instanceof RfTreeElementWrapper)) {
			return false;
		}
		Object rfElement = ((IDVTElementWrapper)element).getRfElement();
		if(rfElement == null) {
			return false;
		}
		// The language root node is never selectable; when a matcher is given, the element's label
		// text must also match it.
		if(rfElement instanceof PSSLanguageElement) {
			return false;
		}
		if (matcher != null && !ViewsUtils.matches(matcher, fLabelProvider.getText(element))) {
			return false;
		}
		return true;
	}
	
	@Override
	public String getShortFileName(IDVTElementWrapper element) {
		RfNamedElement namedElement = getNamedElement(element);
		if (namedElement != null) {
			return namedElement.getName();
		}
		return "";
	}

	@Override
	public boolean canShowGotoIncludeMenu(IDVTElementWrapper element) {
		return false;
	}
	
	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return fLabelProvider;
	}
	
	@Override
	public InspectViewInput getInspectContent(IDVTElementWrapper element) {
		try {
			if (!(element instanceof RfTreeElementWrapper)) {
				return null;
			}
			
			Object e = element.getRfElement();
			if (e == null || !(e instanceof RfFileDef)) {
				return null;
			}
			RfFileDef elem = (RfFileDef)e;
			// Only files backed by a workspace resource can be inspected; others give null, as do
			// exceptions, which are logged.
			IFile file = (IFile) elem.getAdapter(IResource.class);
			if(file == null) {
				return null;
			}
			return DVTInspectViewUtils.getInstance().processFile(file);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
			
		return null;
	}

	@Override
	public void gotoImport(IProject project, IDVTElementWrapper element) {
	}

	@Override
	public boolean canShowGotoImportMenu(IDVTElementWrapper element) {
		return false;
	}
}
