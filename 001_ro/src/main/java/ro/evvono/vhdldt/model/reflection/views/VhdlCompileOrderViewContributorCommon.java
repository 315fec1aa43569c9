/*
 * Builds the VHDL compile order view tree for a project and handles navigation from its file
 * nodes. getInput checks the project, gathers the reflection model's file instances through
 * addFileInstances, runs the search matcher, and, when only files with errors are wanted, uses
 * collectMatchingFiles to flatten the tree to those files sorted by index. The not-filtered count
 * then comes either from the total or from markMatches, after which the table label is built and
 * the nodes are placed into the input. One label provider instance serves filtering, search
 * matching and display, and subclasses supply the project node and build file navigation.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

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
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.util.RfUtils;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.utils.VhdlFileUtils;

public abstract class VhdlCompileOrderViewContributorCommon extends BaseCompileOrderViewContributor {	

	/**
	 * Shared by getLabelProvider, isSelectable and the search matching in getInput, so the text
	 * that is filtered and searched is the same text that is shown.
	 */
	private CompileOrderViewLabelProvider labelProvider;

	public VhdlCompileOrderViewContributorCommon() {
		super();
		this.labelProvider = new CompileOrderViewLabelProvider();
	}

	/**
	 * Collect the {@link VhdlFileInstance}s that pass the GUI and text filters
	 * 
	 * @param rootNode node receiving the file nodes
	 * @param fileList files of the project
	 * @param config view configuration
	 * @param input view input being filled
	 */
	private void addFileInstances(RfTreeElementWrapper rootNode, Collection<VhdlFileInstance> fileList,
			CompileOrderViewInputConfigurator config, CompileOrderViewInput input) {

		try {

			// A null argument or an already canceled job leaves the root node untouched and the
			// input counts unchanged.
			if (rootNode == null || fileList == null || input == null || config == null || config.isCanceled()) {
				return;
			}

			boolean ignoreFilters = config.isIgnoreFilters();

			for (VhdlFileInstance file : fileList) {
				if (config.isCanceled()) {
					return;
				}

				if (file == null) {
					continue;
				}

				final RfTreeElementWrapper fileNode = new RfTreeElementWrapper(file);
				fileNode.setProject(config.getProject());

				// The label is computed once per file and captured by the lambda, so the GUI
				// filter matches against the displayed text.
				String text = getLabelProvider(fileNode).getText(fileNode);

				DVTGUIFilterMatcher.ITextProvider textprovider = () -> {
					return text;
				};

				/* hide it if it doesn't respect a GUI filter */
				if (!ignoreFilters) {
					// Any result other than NOT_FILTERED hides the file; if the hidden node is the
					// element the tree accessor points at, the input records that the searched
					// element was filtered, and only the first such hit sets it.
					if (DVTCompileOrderGUIFilterMatcher.getFilterResult(ViewSet.ViewName.COMPILE_ORDER,
							config.getProject(), file, textprovider) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
						if (!input.hasSearchedElementFiltered()) {
							// check if the selected object is the same
							if (ViewsUtils.matchesAccessor(fileNode, config.getTreeAccessor())) {
								input.setHasSearchedElementFiltered(true);
							}
						}

						// Lets the view know that some files were hidden by a GUI filter.
						input.setHasFilteredElements(true);
						continue;
					}
				}

				// hide it if it doesn't respect the text filters
				if (!isAccepted(fileNode, config)) {
					continue;
				}

				// The count rises only for files actually added, so later counts reflect the
				// visible files.
				input.incrementElementCount();

				rootNode.addChild(fileNode);
			}
		} catch (Exception e) {
			// An exception ends the loop, but the nodes added before it stay under the root.
			DVTLogger.INSTANCE.logError(e);
		}

	}

	/**
	 * Count the file nodes marked as matches
	 * 
	 * @param node node to start from
	 * @param config view configuration
	 * @param input view input receiving the count
	 */
	private void markMatches(IDVTElementWrapper node, CompileOrderViewInputConfigurator config,
			CompileOrderViewInput input) {

		if (node == null) {
			return;
		}

		// Only file nodes carrying the MATCH attribute count, whether it was set by search
		// matching or by getInput for error files; the walk covers every descendant and stops
		// early on cancel.
		if (node.getRfElement() instanceof VhdlFileInstance
				&& node.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
			input.incrementNotFilteredElementCount();
		}

		if (!node.hasChildren()) {
			return;
		}

		for (IDVTElementWrapper child : node.getChildren()) {
			if (config.isCanceled()) {
				return;
			}

			markMatches(child, config, input);
		}
	}

	/**
	 * Move the matching file nodes of the tree, depth first, under a single node
	 * 
	 * @param parentNode node to start from
	 * @param matchingNode node receiving the matching files
	 * @param config view configuration
	 */
	@SuppressWarnings("unchecked")
	private void collectMatchingFiles(RfTreeElementWrapper parentNode, RfTreeElementWrapper matchingNode,
			CompileOrderViewInputConfigurator config) {

		List<RfTreeElementWrapper> children = parentNode.getChildren();
		boolean isMatching = false;

		// The node is expected to wrap a file instance or nothing; the root built without an
		// element gives null here, so it is never treated as matching.
		VhdlFileInstance element = (VhdlFileInstance) parentNode.getRfElement();

		if (element != null) {
			// A file matches when the project reports VHDL problems for its path string.
			isMatching = Utils.hasProblems(config.getProject(),
					DVTFileUtils.getInstance().getPathString(config.getProject(), element.getParserPath()),
					LanguageKind.VHDL);
		}

		// A leaf goes straight under the matching node if it matches.
		if (children == null || children.isEmpty()) {
			if (isMatching) {
				matchingNode.addChild(parentNode);
			}

			return;
		}

		Iterator<RfTreeElementWrapper> iter = children.iterator();

		while (iter.hasNext()) {
			if (config.isCanceled()) {
				return;
			}

			RfTreeElementWrapper child = iter.next();
			collectMatchingFiles(child, matchingNode, config);

			// Each child is detached after its subtree is handled, so matching files end up only
			// under matchingNode; for example, a root with A (has problems) and B (none) leaves A
			// under matchingNode, B dropped and the root empty.
			iter.remove();
		}

		// A matching inner node is added after its descendants, so they come before it.
		if (isMatching) {
			matchingNode.addChild(parentNode);
		}
	}

	@Override
	public void gotoElement(IProject project, Object selectedNode) {
		try {
			if (!(selectedNode instanceof RfTreeElementWrapper)) {
				return;
			}

			Object element = ((RfTreeElementWrapper) selectedNode).getRfElement();

			if (element == null || !(element instanceof VhdlFileInstance)) {
				return;
			}

			// The workspace file is preferred; without one, the parser path is opened as a plain
			// file, and with neither nothing opens.
			IFile file = RfUtils.getFile((VhdlFileInstance) element, project);

			if (file != null) {
				VhdlFileUtils.getInstance().openIFile(file, 0, null);
			} else if (((VhdlFileInstance) element).getParserPath() != null) {
				VhdlFileUtils.getInstance().openFileWithEditor(new java.io.File(
						((VhdlFileInstance) element).getParserPath().path), 0, null);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	protected abstract void addProjectNode(IProject project, RfTreeElementWrapper input);

	@SuppressWarnings("unchecked")
	@Override
	public CompileOrderViewInput getInput(CompileOrderViewInputConfigurator config) {
		try {
			CompileOrderViewInput input = CompileOrderViewInput.createEmpty();

			IProject project = config.getProject();

			// Missing, inaccessible or non-VHDL projects get the empty input.
			if (project == null || !project.isAccessible() || !project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				return input;
			}

			// The view also stays empty unless the feature manager reports this feature enabled
			// for the project.
			if (!DVTPlugin.getInstance().getFeatureManager().isFeatureEnabled(project, "F7668646C")) {
				return input;
			}

			RfProject rfProject = RfManager.getInstance().getRfProject(project);

			if (rfProject == null) {
				return input;
			}

			List<VhdlFileInstance> fileList = rfProject.getFiles();

			RfTreeElementWrapper rootNode = new RfTreeElementWrapper();

			// An empty or missing file list returns the input with no elements.
			if (fileList == null || fileList.isEmpty()) {
				return input;
			}

			addFileInstances(rootNode, fileList, config, input);

			// A fresh empty input is returned so that partial counts from the canceled pass are
			// dropped.
			if (config.isCanceled()) {
				return CompileOrderViewInput.createEmpty();
			}
			// Marks the nodes whose label text matches the search segments.
			ViewsUtils.matchesSegments(rootNode, labelProvider, config.getUpdateJob(), config.getSearchSegments(),
					config.getSearchStrictness());

			if (config.hasShowFilesWithErrors()) {
				// in this case, we sort (only if it is the search view) the file list and also
				// mark the found matches
				RfTreeElementWrapper matchingNode = new RfTreeElementWrapper();
				// The collected error files replace the original tree as the root.
				collectMatchingFiles(rootNode, matchingNode, config);

				List<RfTreeElementWrapper> children = matchingNode
						.getChildren();

				if (children != null) {
					// Each collected file is marked MATCH so that markMatches counts it.
					children.stream().forEach(f -> {
						f.setAdditionalInfo(IDVTElementWrapper.Attribute.MATCH, true);
					});

					// Ascending index order; for example, files with indexes 5 and 2 end up as 2
					// then 5.
					Collections.sort(children, (f1, f2) -> {
						return ((VhdlFileInstance) f1.getRfElement()).getIndex()
								- ((VhdlFileInstance) f2.getRfElement()).getIndex();
					});
				} else {
					// When nothing was collected, the subclass adds its project node to the
					// otherwise empty matching node.
					addProjectNode(project, matchingNode);
				}

				rootNode = matchingNode;
			}

			// With no error filter and no search segments nothing is narrowed further, so the
			// not-filtered count equals the total; otherwise markMatches counts the marked files.
			if (!config.hasShowFilesWithErrors() && (config.getSearchSegments() == null || config.getSearchSegments().length == 0)) {
				input.setNotFilteredElementCount(input.getTotal());
			} else {
				markMatches(rootNode, config, input);
			}

			int totalCount = input.getTotal();

			// Nothing to show when no files were counted or the root has no child list.
			if (totalCount == 0 || rootNode.getChildren() == null) {
				return CompileOrderViewInput.createEmpty();
			}

			int currentCount = input.getCount();

			// Equal counts show only the total; otherwise, for example, a count of 4 and a total
			// of 10 give "[4/10" followed by the formatted file label and "]".
			input.setTableInfo("["
					+ (totalCount == currentCount ? totalCount : (currentCount + "/" + totalCount))
					+ ViewsUtils.formatCountLabel("file", totalCount, " ", "") + "]");

			List children = input.getElements();

			// The language node is labeled with the VHDL view name plus the input summary, and the
			// file nodes become its children.
			if (config.isShowLanguageNameAsRootElement()) { // group the files under a language node
				RfTreeElementWrapper cattegoryWrapper = new RfTreeElementWrapper(
						new VhdlLanguageElement(LanguageKind.VHDL.VIEW_NAME + " " + input.getSummary()));
				children.add(cattegoryWrapper);

				if (rootNode.getChildren() != null) {
					cattegoryWrapper.addChildren(rootNode.getChildren());
				}
			} else {
				if (rootNode.getChildren() != null) {
					children.addAll(rootNode.getChildren());
				}
			}

			return input;
		} catch (Exception e) {
			// Any failure is logged and yields the empty input.
			DVTLogger.INSTANCE.logError(e);

			return CompileOrderViewInput.createEmpty();
		}
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public boolean adaptsTo(Object element) {
		if ((element instanceof RfTreeElementWrapper) || (element instanceof VhdlFileInstance)) {
			return true;
		}

		return false;
	}

	@Override
	public String getComment(Object object) {
		RfNamedElement rfElement = getNamedElement(object);

		return rfElement == null ? "" : rfElement.getComment();
	}

	/**
	 * Returns null for anything but a wrapper around a named element, which makes getComment and
	 * getShortFileName return an empty string.
	 */
	private RfNamedElement getNamedElement(Object object) {
		if (!(object instanceof RfTreeElementWrapper)) {
			return null;
		}

		if (!(((RfTreeElementWrapper) object).getRfElement() instanceof RfNamedElement)) {
			return null;
		}

		return (RfNamedElement) ((RfTreeElementWrapper) object).getRfElement();
	}

	protected abstract void gotoBuildFile(BuildFilePathLine buildFilePathLine);

	@Override
	public boolean canShowGotoIncludeMenu(IDVTElementWrapper treeElement) {
		return true;
	}

	@Override
	public void gotoInclude(IProject project, IDVTElementWrapper includeInfo) {
		// Only file elements go on to the build file lookup.
		Object element = ((RfTreeElementWrapper) includeInfo).getRfElement();

		if (!(element instanceof VhdlFileInstance)) {
			return;
		}

		// The build file line comes from the project's reflection model, and the subclass
		// navigates to it only when one exists.
		BuildFilePathLine buildFile = RfManager.getInstance().getRfProject(project)
				.getBuildFilePathLine((VhdlFileInstance) element);

		if (buildFile != null) {
			gotoBuildFile(buildFile);
		}
	}

	@Override
	public boolean canShowGotoImportMenu(IDVTElementWrapper treeElement) {
		return false;
	}

	@Override
	public void gotoImport(IProject project, IDVTElementWrapper treeElement) {
		// Import navigation does nothing here, since canShowGotoImportMenu returns false and hides
		// the menu.
		return;
	}

	@Override
	public boolean isSelectable(Object element, Object project, StringMatcher searchTextValue) {

		if (!(element instanceof RfTreeElementWrapper)) {
			return false;
		}

		Object libraryElement = ((IDVTElementWrapper) element).getRfElement();

		if (libraryElement == null) {
			return false;
		}

		// Language grouping nodes are never selectable, and when a search matcher is given the
		// label text must also match.
		if (libraryElement instanceof VhdlLanguageElement) {
			return false;
		}

		if (searchTextValue != null
				&& !ViewsUtils.matches(searchTextValue, labelProvider.getText(element))) {
			return false;
		}

		return true;
	}

	@Override
	public String getShortFileName(IDVTElementWrapper element) {
		RfNamedElement rfElement = getNamedElement(element);
		if (rfElement != null) {
			return rfElement.getName();
		}
		return "";
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object object) {
		return labelProvider;
	}

	/**
	 * Returns inspect input only for file nodes backed by a workspace file, and null otherwise,
	 * including when an exception is logged.
	 */
	protected InspectViewInput getInspectInput(IDVTElementWrapper element) {
		try {
			if (!(element instanceof RfTreeElementWrapper)) {
				return null;
			}

			Object rfObject = element.getRfElement();

			if (rfObject == null || !(rfObject instanceof VhdlFileInstance)) {
				return null;
			}

			IFile file = RfUtils.getFile((VhdlFileInstance) rfObject, element.getProject());

			if (file == null) {
				return null;
			}
			return DVTInspectViewUtils.getInstance().fileInfoInput(file);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
}
