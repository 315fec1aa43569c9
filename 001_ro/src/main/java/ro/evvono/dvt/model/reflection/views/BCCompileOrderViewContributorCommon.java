/*
 * Builds the BC compile-order tree for the compile-order view and supplies its navigation and
 * inspect actions. getInput checks the view, project and feature, then walks the file-instance
 * hierarchy from the "default" root. Each file the GUI filters accept is wrapped, with its nested
 * files, its dvt_init invocations and, under each invocation, one node per language range. Files
 * the GUI filters reject are left out and only flag the input. Counts gathered on the way feed the
 * table summary. Subclasses decide how a found include is reported through resolveFile and
 * selectRange, which gotoInclude calls in that order.
 */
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

public abstract class BCCompileOrderViewContributorCommon extends BaseCompileOrderViewContributor {

	/**
	 * One label provider per contributor, used both for filter texts while building the tree and
	 * for search matching afterwards.
	 */
	private BCLabelProvider labelProvider;

	public BCCompileOrderViewContributorCommon() {
		labelProvider = new BCLabelProvider();
	}

	/**
	 * Per-build counters: fileCount is the number of files that survived the GUI filters,
	 * matchCount is the count reported by the input after search marking, and invocationCount is
	 * the number of dvt_init entries seen.
	 */
	private static class BCCompileOrderInfo {

		private int fileCount;
		private int matchCount;
		private int invocationCount;

		@Override
		public String toString() {
			// The shown-of-total form appears only when the counts differ. For example, 3 files, 2
			// matches and 1 invocation give "[2/3 files, 1 invocation]", while 1 file, 1 match and
			// 0 invocations give "[1 file, 0 invocation]", since the plural is used only for
			// counts above one.
			if (fileCount != matchCount)
				return "[" + matchCount + "/" + fileCount + " file" + (fileCount > 1 ? "s" : "") + ", "
				        + invocationCount + " invocation" + (invocationCount > 1 ? "s" : "") + "]";
			else
				return "[" + fileCount + " file" + (fileCount > 1 ? "s" : "") + ", " + invocationCount
				        + " invocation" + (invocationCount > 1 ? "s" : "") + "]";
		}

		private int selectedFileCount;

	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.BC;
	}

	@Override
	public boolean adaptsTo(Object o) {
		// Both raw file instances and their tree wrappers are claimed by this contributor.
		if (!(o instanceof BCTreeElementWrapper) && !(o instanceof BCFileInstance))
			return false;

		return true;
	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object element) {
		return labelProvider;
	}

	@Override
	public String getComment(Object element) {
		return null;
	}

	@Override
	public boolean isSelectable(Object selectedObject, Object defaultSelectedObject, StringMatcher filterMatch) {
		if (!(selectedObject instanceof BCTreeElementWrapper))
			return false;

		IDVTElementWrapper wrapper = (IDVTElementWrapper) selectedObject;

		Object entry = wrapper.getRfElement();
		if (entry == null)
			return false;

		// Language-range nodes under an invocation exist only to show what the invocation covers,
		// so they are never offered for selection.
		if (entry instanceof BCLanguageElement)
			return false;

		// With an active text filter, only nodes whose label matches it are selectable; without
		// one, file and invocation nodes are always selectable.
		if (filterMatch != null && !ViewsUtils.matches(filterMatch, labelProvider.getText(selectedObject)))
			return false;

		return true;
	}

	/**
	 * Starts a fresh counter set for one tree build and fills it through collectChildren.
	 */
	private BCCompileOrderInfo buildCompileOrderInfo(BCTreeElementWrapper wrapper, Collection<BCFileInstance> children,
	        ArrayList<BCDvtInit> inits, CompileOrderViewInputConfigurator configurator, CompileOrderViewInput input) {
		BCCompileOrderInfo info = new BCCompileOrderInfo();
		collectChildren(wrapper, children, inits, info, configurator, input);

		return info;
	}
	

    /**
     * Recursively adds wrappers for the given files under the wrapper, each followed by its own
     * subtree, then adds one node per invocation. Cancellation stops the walk where it is, leaving
     * a partial tree, and any exception is logged and also ends the walk.
     */
    private void collectChildren(BCTreeElementWrapper wrapper, Collection<BCFileInstance> children, ArrayList<BCDvtInit> inits,
	        BCCompileOrderInfo info, CompileOrderViewInputConfigurator configurator, CompileOrderViewInput input) {
		try {

			if (children == null)
				return;

			// getting the children of the BC file instances
			for (BCFileInstance element : children) {
				if (element == null)
					continue;

				// Counted before the filter check so that every non-null file is tallied once.
				// Filtered files are taken back out below, which leaves fileCount equal to the
				// number of files added to the tree.
				info.fileCount++;
				if (configurator.isCanceled())
					return;

				BCTreeElementWrapper newElement = new BCTreeElementWrapper(element);
				newElement.setProject(configurator.getProject());

				String text = getLabelProvider(newElement).getText(newElement);
                DVTGUIFilterMatcher.ITextProvider tp = () -> text;
				DVTGUIFilterMatcher.GUIFilterResult res = DVTCompileOrderGUIFilterMatcher.getFilterResult(ViewSet.ViewName.COMPILE_ORDER,
						configurator.getProject(), element, tp);
				// A filtered file is dropped together with its whole subtree. The input remembers
				// whether the element being searched for through the tree accessor was hidden,
				// either itself or somewhere below it, and only the first such finding is
				// evaluated.
				if (res != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					if (!input.hasSearchedElementFiltered()) {
						input.setHasSearchedElementFiltered(ViewsUtils.matchesAccessor(newElement, configurator.getTreeAccessor())
								|| hasMatchingDescendant(element, configurator.getTreeAccessor()));
					}
					input.setHasFilteredElements(true);
					info.fileCount--;
					continue;
				}

				wrapper.addChild(newElement);
				// Nested files and the invocations of this file are placed under its wrapper, so
				// the tree mirrors the include structure.
				collectChildren(newElement, element.getChildren(), element.getDvtInits(), info, configurator, input);
			}

			if (inits == null)
				return;

			// for dvt_inits, add the language element ranges on which the initialization is done
			info.invocationCount += inits.size();
			for (BCDvtInit element : inits) {
				if (element == null)
					continue;

				if (configurator.isCanceled())
					return;

				BCTreeElementWrapper newElement = new BCTreeElementWrapper(element);
				newElement.setProject(configurator.getProject());
				wrapper.addChild(newElement);

				// Each map entry is a language kind with a pair of integers. Each entry becomes a
				// child of the invocation node as a language-element file instance built from that
				// kind and pair.
				Map<LanguageKind, Pair<Integer, Integer>> initialised = element.getKindRanges();
				if (initialised == null)
					continue;

				for (Map.Entry<LanguageKind, Pair<Integer, Integer>> entry : initialised.entrySet()) {
					LanguageKind lang = entry.getKey();
					Pair<Integer, Integer> value = entry.getValue();
					LanguageElementFileInstance fi = new LanguageElementFileInstance(lang, value.getFirst(),
					        value.getSecond());
					BCTreeElementWrapper wi = new BCTreeElementWrapper(fi);
					newElement.addChild(wi);
				}

			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Depth-first search through the raw file hierarchy, wrapping each descendant only to test it
	 * against the accessor. It returns true at the first match.
	 */
	private boolean hasMatchingDescendant(BCFileInstance root, IRfFilterableTreeAccessor f) {
		List<BCFileInstance> children = root.getChildren();
		if (children.isEmpty())
			return false;

		for (BCFileInstance child : children) {
			BCTreeElementWrapper wrapper = new BCTreeElementWrapper(child);
			if (ViewsUtilsCommon.matchesAccessor(wrapper, f))
				return true;

			if (hasMatchingDescendant(child, f))
				return true;
		}
		return false;
	}
	
	
	/**
	 * Builds the view input. An empty input is returned when the accessor is not the compile-order
	 * view, the view's filter is inactive, the project is missing or inaccessible, the feature is
	 * off, or there is no "default" root. Any exception is logged and also yields an empty input.
	 */
	@Override
    public CompileOrderViewInput getInput(CompileOrderViewInputConfigurator configurator) {
		try {
			CompileOrderViewInput result = CompileOrderViewInput.createEmpty();

			IRfFilterableTreeAccessor f = configurator.getTreeAccessor();
			if(!(f instanceof CompileOrderView))
				return result;
			
			// verify if the view's filter is active
			CompileOrderView manager = (CompileOrderView) f;
			if (!manager.isFilterActive())
				return result;

			IProject project = configurator.getProject();
			if (project == null || !project.isAccessible())
				return result;

			// The BC tree is built only when this feature is enabled for the project.
			if (!DVTPlugin.getInstance().getSplash().isFeatureEnabled(project, "F636F7265"))
				return result;

			// ensure the mixed-language project is created
			RfMixedLangManager.getInstance().getRfMixedLangProject(project, true);

			Map<String, BCFileInstance> roots = (Map<String, BCFileInstance>) configurator.getRootInstances();
			if (roots == null)
				return result;

			// Only the build configuration stored under the key "default" is shown.
			BCFileInstance root = roots.get("default");
			
			if(root == null)
				return result;
			
			// The root wrapper has no element of its own. Only its children are handed to the view
			// at the end.
			BCTreeElementWrapper rootElementWrapper = new BCTreeElementWrapper();
			// The root starts with no invocation list; invocations enter the tree only through the
			// files that own them.
			BCCompileOrderInfo info = buildCompileOrderInfo(rootElementWrapper, Arrays.asList(root), null, configurator,
			        result);

			// A build where every file was filtered out or none were found gives a fresh empty
			// input, discarding the filter flags already set on result.
			if (info.fileCount == 0)
				return CompileOrderViewInput.createEmpty();

			result.setTotalCount(info.fileCount);
			

			// Marks the wrappers that match the search segments; markMatches below counts those
			// marks.
			ViewsUtils.matchesSegments(rootElementWrapper, labelProvider, configurator.getUpdateJob(),
					configurator.getSearchSegments(), configurator.getSearchStrictness());

			// With a search, only matched file nodes are counted as not filtered. Without one,
			// every counted file is.
			if (configurator.getSearchSegments() != null && configurator.getSearchSegments().length != 0)
				markMatches(rootElementWrapper, configurator, result);
			else
				result.setNotFilteredElementCount(result.getTotal());

			// Taken from the input after counting, so the summary shows the matched-of-total form
			// whenever the two numbers differ.
			info.matchCount = result.getCount();
			result.setTableInfo(info.toString());

			if (rootElementWrapper.getChildren() != null)
				result.getElements().addAll(rootElementWrapper.getChildren());

			return result;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return CompileOrderViewInput.createEmpty();
	}
	
	/**
	 * Walks the wrapper tree and increments the input's not-filtered count once for each file node
	 * carrying a MATCH attribute. Invocation and language-range nodes are never counted, and
	 * cancellation stops the walk early.
	 */
	private void markMatches(IDVTElementWrapper element, CompileOrderViewInputConfigurator configurator,
	        CompileOrderViewInput result) {
		if (element == null)
			return;

		if (element.getRfElement() instanceof BCFileInstance)
			if (element.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null) {
				result.incrementNotFilteredElementCount();
			}

		if (element.hasChildren() == false)
			return;

		for (IDVTElementWrapper child : element.getChildren()) {

			if (configurator.isCanceled())
				return;

			markMatches(child, configurator, result);
		}
	}

	@Override
	public List<ISymbolCollectorPrerequisite> getSymbolsPrerequisites(SymbolCollectorConfigurator configurator) {
		return null;
	}

	@Override
	public void gotoImport(IProject project, IDVTElementWrapper elementWrapper) {
	}

	@Override
	public boolean canShowGotoImportMenu(IDVTElementWrapper elementWrapper) {
		return false;
	}

	/**
	 * The include menu is offered only for file nodes.
	 */
	@Override
	public boolean canShowGotoIncludeMenu(IDVTElementWrapper elementWrapper) {
		if (!(elementWrapper instanceof BCTreeElementWrapper))
			return false;

		Object o = elementWrapper.getRfElement();

		if (!(o instanceof BCFileInstance))
			return false;

		return true;
	}

	/**
	 * Finds the place where this file is included from its parent file. It takes the search-path
	 * properties whose value, in OS form, equals the file's path, then picks the first one whose
	 * token comes from the parent's file. That token's file is resolved and its offset and length
	 * are passed to selectRange. Top-level files without a file parent, or with no matching
	 * property or token, do nothing.
	 */
	@Override
	public void gotoInclude(IProject project, IDVTElementWrapper elementWrapper) {
		if (!(elementWrapper instanceof BCTreeElementWrapper))
			return;

		Object o = elementWrapper.getRfElement();
		if (!(o instanceof BCFileInstance))
			return;

		BCFileInstance instance = (BCFileInstance) o;

		BCTreeElementWrapper parentWrapper = ((BCTreeElementWrapper) elementWrapper).getParent();
		if (parentWrapper == null)
			return;

		Object parentO = parentWrapper.getRfElement();
		if (!(parentO instanceof BCFileInstance))
			return;

		BCFileInstance parentInstance = (BCFileInstance) parentO;
		if (parentInstance == null)
			return;

		// Both sides go through Path.fromOSString and toOSString, so separators are compared in
		// the same form as in the token loop below.
		List<BuildConfigProperty> props = BuildConfigManager.getSearchPathProperties(project).stream().filter(
		        os -> Path.fromOSString(os.getValue()).toOSString().equals(instance.getFilePath()))
		        .collect(Collectors.toList());

		if (props == null || props.isEmpty())
			return;

		BuildConfigToken token = null;
		for (BuildConfigProperty prop : props) {
			BuildConfigToken tempToken = (BuildConfigToken) prop.getAttributes().get("ATTRIBUTE_TOKEN");
			if (tempToken == null)
				continue;

			String parentOSString = Path.fromOSString(parentInstance.getFilePath()).toOSString();
			if (parentOSString == null)
				continue;

			String tempOSString = Path.fromOSString(tempToken.getFilename()).toOSString();
			if (tempOSString == null)
				continue;

			if (parentOSString.equals(tempOSString)) {
				token = tempToken;
				break;
			}
		}

		if (token == null)
			return;

		// resolveFile is called before selectRange; subclasses may record the file there and then
		// use it while handling the range.
		IFile file = resolveFile(project, token.getFilename());
		if (file == null)
			return;

		selectRange(file, token.getOffset(), token.getLength());
	}

	/**
	 * Returns file information for the inspect view when the wrapper holds a file instance that
	 * resolves to a workspace file, or null otherwise. Exceptions are logged and give null.
	 */
	public InspectViewInput getInspectContent(IDVTElementWrapper selectedWrapper) {
		try {
			if (!(selectedWrapper instanceof BCTreeElementWrapper))
				return null;

			Object o = selectedWrapper.getRfElement();
			if (!(o instanceof BCFileInstance))
				return null;

			BCFileInstance instance = (BCFileInstance) o;

			IFile file = DVTFileUtils.getInstance().resolveAbsoluteFile(selectedWrapper.getProject(), instance.getFilePath());

			if (file == null)
				return null;

			return DVTInspectViewUtils.getInstance().fileInfoInput(file);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Maps a path taken from a build-configuration token to a workspace file; a null result stops
	 * gotoInclude.
	 */
	protected abstract IFile resolveFile(IProject project, String path);

	/**
	 * Receives the token's offset and length once the including file has been resolved.
	 */
	protected abstract void selectRange(IFile file, int offset, int length);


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
					if (input.hasSearchedElementFiltered() == false) {
						if (ViewsUtils.matchesAccessor((Object) elementWrapper, configurator.getTreeAccessor()))
							input.setHasSearchedElementFiltered(true);
						else
							input.setHasSearchedElementFiltered(hasMatchingDescendant(file, configurator.getTreeAccessor()));
					}

					// mark the input as 'filtered' and do not add anything to the currently built hierarchy
					input.setHasFilteredElements(true);

					// decrease by one since we've erroneously incremented once, above, and we don't need this
					// in our data (we're filtering this element)
					info.fileCount--;
					continue;
				}

				wrapper.addChild(elementWrapper);
				// Like collectChildren, each accepted file carries its nested files and its own
				// dvt_init list into the recursive call.
				fillInfo(elementWrapper, file.getChildren(), file.getDvtInits(), info, configurator, input);
			}

			if (initInstances == null)
				return;

			// Added before the loop, so invocations skipped by a cancellation are still counted.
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
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Lets subclasses derive the including line from an offset and length in the given file.
	 */
	protected abstract void updateIncludingLine(IFile includingFile, int offset, int length);
}
