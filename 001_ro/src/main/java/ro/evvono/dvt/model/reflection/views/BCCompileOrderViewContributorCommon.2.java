package ro.evvono.dvt.model.reflection.views;

import de.cau.cs.kieler.core.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCDvtInit;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.BuildConfigToken;
import ro.evvono.dvt.buildconfig.LanguageElementFileInstance;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.symbolcollector.ISymbolCollectorPrerequisite;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.BCLabelProvider;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.ui.views.compileorder.BaseCompileOrderViewContributor;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInput;
import ro.evvono.dvt.ui.views.compileorder.CompileOrderViewInputConfigurator;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.views.compileorder.CompileOrderView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Build config compile order view contributor.
 */
public abstract class BCCompileOrderViewContributorCommon extends BaseCompileOrderViewContributor {

	/**
	 * One label provider is shared by all elements, and isSelectable filters on its text.
	 */
	private BCLabelProvider labelProvider = new BCLabelProvider();

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.BC;
	}

	@Override
	public boolean adaptsTo(Object o) {
		if ((o instanceof BCTreeElementWrapper) || (o instanceof BCFileInstance))
			return true;

		return false;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return labelProvider;
	}

	@Override
	public String getComment(Object element) {
		// nothing to do here
		return null;
	}

	@Override
	public boolean isSelectable(Object o, Object rfTree, StringMatcher matcher) {
		// check if the current selection is correct
		if ((o instanceof BCTreeElementWrapper) == false)
			return false;

		IDVTElementWrapper wrapper = (IDVTElementWrapper) o;
		Object rfElement = wrapper.getRfElement();
		if (rfElement == null)
			return false;

		// Language-range leaves under an invocation are never selectable.
		if (rfElement instanceof BCLanguageElement<?>)
			return false;

		if (matcher != null) {
			if (!ViewsUtils.matches(matcher, labelProvider.getText(o)))
				return false;
		}

		return true;
	}

	@Override
	public void gotoImport(IProject project, IDVTElementWrapper o) {

	}

	@Override
	public boolean canShowGotoImportMenu(IDVTElementWrapper wrapper) {
		return false;
	}

	@Override
	public boolean canShowGotoIncludeMenu(IDVTElementWrapper wrapper) {
		if ((wrapper instanceof BCTreeElementWrapper) == false)
			return false;

		BCTreeElementWrapper bctreeWrapper = (BCTreeElementWrapper) wrapper;
		if ((bctreeWrapper.getRfElement() instanceof BCFileInstance) == false)
			return false;

		return true;
	}

	@Override
	public void gotoInclude(IProject project, IDVTElementWrapper wrapper) {

		if ((wrapper instanceof BCTreeElementWrapper) == false)
			return;

		BCTreeElementWrapper bctreeWrapper = (BCTreeElementWrapper) wrapper;
		if ((bctreeWrapper.getRfElement() instanceof BCFileInstance) == false)
			return;

		BCFileInstance fileInstance = (BCFileInstance) bctreeWrapper.getRfElement();

		BCTreeElementWrapper parent = bctreeWrapper.getParent();
		if (parent == null)
			return;

		if ((parent.getRfElement() instanceof BCFileInstance) == false)
			return;

		BCFileInstance parentFileInstance = (BCFileInstance) parent.getRfElement();
		if (parentFileInstance == null)
			return;

		Collection<BuildConfigProperty> properties = BuildConfigManager.getProperties(project);
		// Keeps only properties whose value, normalized to the OS path form, names the selected
		// file.
		List<BuildConfigProperty> filteredProperties = properties.stream().filter(
						p -> Path.fromOSString(p.getValue()).toOSString().equals(fileInstance.getFilePath()))
				.collect(Collectors.toList());

		if (filteredProperties == null || filteredProperties.isEmpty())
			return;

		BuildConfigToken matchingToken = null;
		for (BuildConfigProperty prop : filteredProperties) {
			BuildConfigToken propToken = (BuildConfigToken) prop.getAttributes().get("ATTRIBUTE_TOKEN");
			if (propToken == null)
				continue;

			// The includer is the file instance of the parent node; a property counts only when
			// its token was read from that file.
			String fileInstancePath = Path.fromOSString(parentFileInstance.getFilePath()).toOSString();
			if (fileInstancePath == null)
				continue;

			String tokenFilePath = Path.fromOSString(propToken.getFilename()).toOSString();
			if (tokenFilePath == null)
				continue;

			if (fileInstancePath.equals(tokenFilePath)) {
				// The first matching token wins, even if the same file is included more than once
				// from the parent.
				matchingToken = propToken;
				break;
			}
		}

		if (matchingToken == null)
			return;

		IFile includingFile = resolveFile(project, matchingToken.getFilename());
		if (includingFile == null)
			return;

		// The abstract hooks record the including file and line in the subclass instead of opening
		// an editor here.
		updateIncludingLine(includingFile, matchingToken.getOffset(), matchingToken.getLength());
	}

	/**
	 * Used internally to count the number of files and invocations in a compile order tree.
	 */
	private static class BCCompileOrderInfo {
		private int fileCount;
		private int selectedFileCount;
		private int invocationCount;

		@Override
		public String toString() {
			if (this.fileCount != this.selectedFileCount) {
				return "[" + this.selectedFileCount + "/" + this.fileCount + " file" + ((this.fileCount > 1) ? "s" : "")
						+ ", " + this.invocationCount + " invocation" + ((this.invocationCount > 1) ? "s" : "") + "]";
			} else
				return "[" + this.fileCount + " file" + ((this.fileCount > 1) ? "s" : "") + ", " + this.invocationCount
						+ " invocation" + ((this.invocationCount > 1) ? "s" : "") + "]";
		}
	}

	/**
	 * Collects file and invocation statistics by calling {@link #fillInfo(BCTreeElementWrapper, Collection, ArrayList, BCCompileOrderInfo, CompileOrderViewInputConfigurator, CompileOrderViewInput)}.
	 */
	private BCCompileOrderInfo collectInfo(BCTreeElementWrapper wrapper, Collection<BCFileInstance> files,
			ArrayList<BCDvtInit> initInstances, CompileOrderViewInputConfigurator configurator,
			CompileOrderViewInput input) {
		BCCompileOrderInfo info = new BCCompileOrderInfo();
		fillInfo(wrapper, files, initInstances, info, configurator, input);
		return info;
	}

	/**
	 * Recursively fills the hierarchy of wrappers starting from the given root wrapper. The wrappers are populated
	 * based on the given collection of files and their children, with the invocations (dvt_init instances) added
	 * under each file.
	 *
	 * @param wrapper
	 *            - the root wrapper under which the wrapper hierarchy is constructed
	 * @param files
	 *            - the collection of 'file' descriptions that are used in building the wrapper hierarchy
	 * @param initInstances
	 *            - the invocation (DVT_INIT) descriptions
	 * @param info
	 *            - out parameter containing statistics about how many files/invocations were found
	 * @param configurator
	 *            - the configuration of the view input, also used to check for cancellation
	 * @param input
	 *            - input object that will be used by the CO view
	 */
	private void fillInfo(final BCTreeElementWrapper wrapper, final Collection<BCFileInstance> files,
			final ArrayList<BCDvtInit> initInstances, final BCCompileOrderInfo info, CompileOrderViewInputConfigurator configurator,
			CompileOrderViewInput input) {
		try {
			if (files == null)
				return;

			for (BCFileInstance file : files) {
				if (file == null)
					continue;

				// Counted before the filter check, so a filtered file must be uncounted again
				// below.
				info.fileCount++;

				// stop collecting data if canceled
				if (configurator.isCanceled())
					return;

				BCTreeElementWrapper elementWrapper = new BCTreeElementWrapper(file);
				elementWrapper.setProject(configurator.getProject());

				String text = this.getLabelProvider(elementWrapper).getText(elementWrapper);

				DVTGUIFilterMatcher.ITextProvider textProvider = () -> text;

				DVTGUIFilterMatcher.GUIFilterResult filterResult = DVTCompileOrderGUIFilterMatcher.getFilterResult(
						ViewSet.ViewName.COMPILE_ORDER, configurator.getProject(), file, textProvider);

				if (filterResult != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					if (input.hasFilteredMatch() == false) {
						// Records whether a filtered file, or one of its descendants, would have
						// matched the current tree filter; this is checked only until the first
						// hit.
						if (ViewsUtils.isMatching((Object) elementWrapper, configurator.getTreeAccessor()))
							input.setFilteredMatch(true);
						else
							input.setFilteredMatch(hasMatchingDescendant(file, configurator.getTreeAccessor()));
					}

					// mark the input as 'filtered' and do not add anything to the currently built hierarchy
					input.setFiltered(true);

					// decrease by one since we've erroneously incremented once, above, and we don't need this
					// in our data (we're filtering this element)
					info.fileCount--;
					// A filtered file is skipped together with its whole subtree, so its children
					// and invocations are not counted.
					continue;
				}

				wrapper.addChild(elementWrapper);
				// Depth first: a file's children are added first, then its own dvt_init
				// invocations.
				fillInfo(elementWrapper, file.getChildren(), file.getDvtInits(), info, configurator, input);
			}

			if (initInstances == null)
				return;

			// Counts every list entry, including nulls and those left unvisited after
			// cancellation.
			info.invocationCount += initInstances.size();
			for (BCDvtInit init : initInstances) {
				if (init == null)
					continue;

				// stop collecting data if canceled
				if (configurator.isCanceled())
					return;

				BCTreeElementWrapper rfElementWrapper = new BCTreeElementWrapper(init);
				rfElementWrapper.setProject(configurator.getProject());

				wrapper.addChild(rfElementWrapper);

				// Each invocation gets one leaf per language kind, built from the two integers of
				// its range pair.
				Map<LanguageKind, Pair<Integer, Integer>> ranges = init.getKindRanges();
				if (ranges == null)
					continue;

				for (Map.Entry<LanguageKind, Pair<Integer, Integer>> range : ranges.entrySet()) {
					LanguageKind kind = range.getKey();
					Pair<Integer, Integer> pair = range.getValue();
					rfElementWrapper.addChild(new BCTreeElementWrapper(new LanguageElementFileInstance(kind,
							pair.getFirst(),
							pair.getSecond())));
				}
			}
		} catch (Exception e) {
			// Any failure stops the walk quietly, so the tree and counts may be partial.
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private boolean hasMatchingDescendant(BCFileInstance instance, IRfFilterableTreeAccessor filtered) {
		List<BCFileInstance> children = instance.getChildren();

		// Expects getChildren to return a non-null list.
		if (children.isEmpty())
			return false;

		for (BCFileInstance child : children) {
			if (ViewsUtilsCommon.isMatching((Object) new BCTreeElementWrapper(child), filtered))
				return true;
			else if (hasMatchingDescendant(child, filtered))
				return true;
		}

		return false;
	}

	@Override
	public CompileOrderViewInput getInput(final CompileOrderViewInputConfigurator configurator) {
		try {
			CompileOrderViewInput input = CompileOrderViewInput.create();

			IRfFilterableTreeAccessor viewTree = configurator.getTreeAccessor();

			if ((viewTree instanceof CompileOrderView) == false)
				return input;

			CompileOrderView coView = (CompileOrderView) viewTree;
			if (coView.isActive() == false)
				return input;

			IProject project = configurator.getProject();
			if (project == null || project.isAccessible() == false)
				return input;

			// The view stays empty unless this feature is enabled for the project.
			if (DVTPlugin.getDefault().getFeatureManager().isEnabled(project, "F636F7265") == false)
				return input;

			// The returned project is not used; the call is made only for its side effects.
			RfMixedLangManager.getInstance().getRfMixedLangProject(project, true);

			Map<String, BCFileInstance> bcFileInstances = configurator.getFileInstances();
			if (bcFileInstances == null)
				return input;

			// Building starts at the instance stored under the "default" key; no other key is
			// read.
			BCFileInstance rootInstance = bcFileInstances.get("default");

			if (rootInstance == null)
				return input;

			BCTreeElementWrapper treeRoot = new BCTreeElementWrapper();

			// The root is passed with a null invocation list, so only file instances supply
			// invocations.
			BCCompileOrderInfo info = collectInfo(treeRoot, Arrays.asList(rootInstance), null, configurator,
					input);

			// A fresh input is returned so that filter flags set during collection are dropped
			// when nothing is shown.
			if (info.fileCount == 0)
				return CompileOrderViewInput.create();

			input.setFileCount(info.fileCount);

			ViewsUtils.applyFilter(treeRoot, labelProvider, configurator.getMatchMode(),
					configurator.getFilterPatterns(),
					configurator.getMatchOptions());

			// Without filter patterns every collected file counts as a match.
			if (configurator.getFilterPatterns() == null || configurator.getFilterPatterns().length == 0) {
				input.setMatchCount(input.getFileCount());
			} else {
				markMatches(treeRoot, configurator, input);
			}

			// The match count becomes the selected count, which the summary compares with the file
			// count.
			info.selectedFileCount = input.getMatchCount();
			input.setSummary(info.toString());

			if (treeRoot.getChildren() != null)
				input.getElements().addAll(treeRoot.getChildren());

			return input;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return CompileOrderViewInput.create();
	}

	private void markMatches(IDVTElementWrapper rootWrapper, CompileOrderViewInputConfigurator configurator,
			CompileOrderViewInput input) {
		if (rootWrapper == null)
			return;

		// Only file nodes carrying a MATCH attribute are counted; invocation nodes never add to
		// the count.
		if ((rootWrapper.getRfElement() instanceof BCFileInstance)
				&& rootWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null)
			input.incrementMatchCount();

		if (rootWrapper.hasChildren() == false)
			return;

		for (IDVTElementWrapper child : rootWrapper.getChildren()) {
			// stop collecting data if canceled
			if (configurator.isCanceled())
				return;

			markMatches(child, configurator, input);
		}
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator) {
		return null;
	}

	protected abstract IFile resolveFile(IProject containingProject, String filePath);

	protected abstract void updateIncludingLine(IFile includingFile, int offset, int length);

	public InspectViewInput getInspectContent(IDVTElementWrapper wrapper) {
		try {
			if ((wrapper instanceof BCTreeElementWrapper) == false)
				return null;

			Object rfElement = wrapper.getRfElement();
			if ((rfElement instanceof BCFileInstance) == false)
				return null;

			BCFileInstance fileInstance = (BCFileInstance) rfElement;

			// The path is resolved against the project of the wrapper, so a wrapper without a
			// project may yield null.
			IFile file = DVTFileUtils.getInstance().getFile(wrapper.getProject(), fileInstance.getFilePath());
			if (file == null)
				return null;

			return DVTInspectViewUtils.getInstance().getInspectInput(file);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
}
