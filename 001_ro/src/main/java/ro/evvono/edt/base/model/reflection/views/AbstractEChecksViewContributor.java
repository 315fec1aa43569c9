package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTEPackageGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.checks.ChecksViewInput;
import ro.evvono.dvt.ui.views.checks.ChecksViewInputConfigurator;
import ro.evvono.dvt.ui.views.checks.IChecksViewContributor;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfAssert;
import ro.evvono.edt.base.model.reflection.RfCheckThat;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfExpect;
import ro.evvono.edt.base.model.reflection.RfExpectLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * EDT base implementation for Checks view contributor
 */
public abstract class AbstractEChecksViewContributor implements IChecksViewContributor {

	/**
	 * Get the plugin configuration
	 * 
	 * @return IEPluginConfig
	 */
	public abstract IEPluginConfig getPluginConfig();

	@Override
	public String getComment(Object wrapper) {
		// Line breaks in the comment are turned into spaces so it shows on a single line.
		// Non-named elements give an empty string.
		RfNamedElement namedElem = getNamedElement(wrapper);
		return namedElem == null ? ""
				: DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, namedElem.getComment(), " ");
	}

	private RfNamedElement getNamedElement(Object wrapper) {
		if (!(wrapper instanceof AbstractRfTreeElementWrapper))
			return null;

		if (!(((AbstractRfTreeElementWrapper) wrapper).getRfElement() instanceof RfNamedElement))
			return null;

		return (RfNamedElement) ((AbstractRfTreeElementWrapper) wrapper).getRfElement();
	}

	public void gotoElement(IProject project, Object wrapper) {
		if (!(wrapper instanceof AbstractRfTreeElementWrapper))
			return;

		Object element = ((AbstractRfTreeElementWrapper) wrapper).getRfElement();
		if (element == null)
			return;
		RfNamedElementActionHyperlink openAction = null;
		// RfExpectLayer, RfCheckThat and RfAssert are tested before the general RfNamedElement.
		// That order picks their specific open action, so it must be kept.
		if (element instanceof RfExpectLayer)
			openAction = RfUtils.createOpenAction(getPluginConfig(), (RfExpectLayer) element, project, null, false);
		else if (element instanceof RfCheckThat)
			openAction = RfUtils.createOpenAction(getPluginConfig(), (RfCheckThat) element, project, null);
		else if (element instanceof RfAssert)
			openAction = RfUtils.createOpenAction(getPluginConfig(), (RfAssert) element, project, null);
		else if (element instanceof RfNamedElement)
			openAction = RfUtils.createOpenAction(getPluginConfig(), (RfNamedElement) element, project, null);

		if (openAction == null)
			return;

		openAction.open();
	}

	/**
	 * My label provider.
	 */
	private ChecksViewLabelProvider fLabelProvider = new ChecksViewLabelProvider((getPluginConfig()));

	/**
	 * Counter for the number of all checks.
	 */
	private int fNrTotalChecks = 0;

	/**
	 * Counter for the number of not filtered checks.
	 */
	private int fNrNotFilteredChecks = 0;

	/**
	 * Counter for the number of check-that actions.
	 */
	private int fNrOfEChecks = 0;

	/**
	 * Counter for the number of Expects.
	 */
	private int fNrOfEExpects = 0;

	/**
	 * Counter for the number of asserts.
	 */
	private int fNrOfEAsserts = 0;

	/**
	 * Counter for the number of assumptions.
	 */
	private int fNrOfEAssumption = 0;

	/**
	 * Flag that is true if there are any elements GUI filtered.
	 */
	private boolean fHasGUIFilteredElements;

	public ChecksViewInput getInput(ChecksViewInputConfigurator inputConfigurator) {
		// The counters and the flag are instance state filled in by toWrappers. They must be reset
		// on every call, or totals would build up across refreshes.
		fNrTotalChecks = 0;
		fNrNotFilteredChecks = 0;
		fNrOfEChecks = 0;
		fNrOfEExpects = 0;
		fNrOfEAsserts = 0;
		fNrOfEAssumption = 0;
		fHasGUIFilteredElements = false;

		List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();

		try {
			// Every early return still yields an empty input with zeroed counters, never null.
			if (!(inputConfigurator.getSource() instanceof IProject))
				return new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements, fHasGUIFilteredElements);
			IProject project = (IProject) inputConfigurator.getSource();

			if (!project.isAccessible() || !project.hasNature(getPluginConfig().getNatureId()))
				return new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements, fHasGUIFilteredElements);

			// if collector is not done return empty
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, getPluginConfig().getNatureId()))
				return new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements, fHasGUIFilteredElements);

			// take the current project model
			RfProject projectModel = getPluginConfig().getRfManager().getRfProject(project);

			// don't to anything if the collector is not ready
			if (projectModel == null)
				return new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements, fHasGUIFilteredElements);

			// get the checks view preferences and hide/show respective entries
			boolean addExpectT = !PrefConst.getChecksViewEdtHideExpects();
			boolean addAssertT = !PrefConst.getChecksViewEdtHideAssertions();
			boolean addAssumptT = !PrefConst.getChecksViewEdtHideAssumptions();
			boolean addCheckThatT = !PrefConst.getChecksViewEdtHideChecks();

			// call the main function creating all check tree wrappers
			List<IDVTElementWrapper> wrappers = toWrappers(projectModel, inputConfigurator.getSearchSegments(),
					inputConfigurator.getSearchStrictness(), addExpectT, addAssumptT, addCheckThatT, addAssertT,
					inputConfigurator.getUpdateJob());

			// do some work like sorting over the checks tree
			// iterate over checks packages and build sorted list
			if (wrappers != null && !wrappers.isEmpty()) {

				// do sorting when requested
				internalSort(wrappers, inputConfigurator.isSortByType());

				// add view root
				if (inputConfigurator.isShowLanguageNameAsRootElement()) {
					// The total covers every check that passed the GUI filters, including hidden
					// kinds. The filtered figure counts only checks left after hiding and search,
					// e.g. "[3/10 checks]". When both match, only one number is shown.
					int nrTotalAssertions = fNrTotalChecks;
					int nrFilteredAssertions = fNrNotFilteredChecks;

					StringBuilder infoText = new StringBuilder("[");
					if (nrTotalAssertions == nrFilteredAssertions)
						infoText.append(nrTotalAssertions);
					else
						infoText.append(nrFilteredAssertions).append("/").append(nrTotalAssertions);
					infoText.append(ViewsUtils.formatCountLabel("check", nrTotalAssertions, " ", "")).append("]");

					AbstractRfTreeElementWrapper rootWrapper = getPluginConfig().createRfTreeElementWrapper(
							new ELanguageElement(new StringBuilder(String.valueOf(getLanguageKind().VIEW_NAME))
									.append(" ").append(infoText.toString()).toString()));

					elements.add(rootWrapper);
					rootWrapper.addChildren(wrappers);
				} else {
					elements.addAll(wrappers);
				}
			}

		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		ChecksViewInput input = new ChecksViewInput(fNrTotalChecks, fNrNotFilteredChecks, elements,
				fHasGUIFilteredElements);
		input.setNrOfEAsserts(fNrOfEAsserts);
		input.setNrOfEAssumption(fNrOfEAssumption);
		input.setNrOfEChecks(fNrOfEChecks);
		input.setNrOfEExpects(fNrOfEExpects);
		return input;
	}

	/**
	 * Main function preparing tree structure from model. The separate types of
	 * checks can be individually hidden by the collect parameters.
	 */
	private List<IDVTElementWrapper> toWrappers(RfProject projectModel, StringMatcher[] searchSegments,
			boolean[] searchStrictness, boolean collectExpect, boolean collectAssumptions, boolean collectChecks,
			boolean collectAssertions, UpdateJob updateJob) {
		// check tree wrappers holders
		fStructTreeMap.clear();
		fPkgTreeMap.clear();
		// final list with top elements of the built checks tree
		List<IDVTElementWrapper> result = new ArrayList<IDVTElementWrapper>();

		try {
			// check packages that are GUI filtered out
			HashSet<RfStruct> filteredPackages = new HashSet<RfStruct>();

			Collection<RfStruct> packages = projectModel.getAllPackages();
			for (RfStruct pkg : packages) {

				// skip it are GUI filtered
				if (DVTEPackageGUIFilterMatcher.filterElement(ViewSet.ViewName.CHECKS, projectModel.getProject(),
						pkg.getPackageName()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					filteredPackages.add(pkg);
					continue;
				}

			}

			// structs that are GUI filtered out
			HashSet<RfStruct> filteredStructs = new HashSet<RfStruct>();

			Collection<RfStruct> structs = projectModel.getAllStructs();
			for (RfStruct struct : structs) {

				// skip if GUI filtered
				if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.CHECKS, struct,
						() -> fLabelProvider.getText(getPluginConfig().createRfTreeElementWrapper(struct))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
					filteredStructs.add(struct);
					continue;
				}

			}

			// fill the tree structure from the tree model
			// obtain every check and add it to the tree holder
			List<RfStruct> allStructs = projectModel.getAllStructs();
			for (RfStruct struct : allStructs) {

				// cancel working in separate thread
				if (ViewsUtils.isCanceled(updateJob))
					return result;

				// get every struct expect and assume
				List<RfStructMember> checkCandidate = struct.getExpects();
				String pkgname = struct.getPackageName();
				// This can be null for a struct with no matching package. addToFullTree then keys
				// a package wrapper on null.
				RfStruct pkg = projectModel.getPackage(pkgname);

				for (RfStructMember e : checkCandidate) {

					// cancel working in separate thread as soon as possible
					if (ViewsUtils.isCanceled(updateJob))
						return result;

					// skip if GUI filtered
					if (filteredPackages.contains(pkg)) {
						fHasGUIFilteredElements = true;
						continue;
					}
					if (filteredStructs.contains(struct)) {
						fHasGUIFilteredElements = true;
						continue;
					}

					// skip if GUI filtered
					if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.CHECKS, e,
							() -> fLabelProvider
									.getText(getPluginConfig().createRfTreeElementWrapper(e))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
						fHasGUIFilteredElements = true;
						continue;
					}

					// add it to the tree structure
					if (((RfExpect) e).isExpect()) {
						fNrOfEExpects++;
						// The total counts the check even when its kind is hidden by preferences.
						// Only the tree insertion depends on the collect flag.
						fNrTotalChecks++;
						// count an expect related check
						if (collectExpect)
							addToFullTree(pkg, struct, e, updateJob);
					} else {
						// Any expect whose isExpect() is false is counted as an assumption.
						fNrOfEAssumption++;
						fNrTotalChecks++;
						if (collectAssumptions)
							addToFullTree(pkg, struct, e, updateJob);
					}
				}
			}

			// e' standalone testbench checkthats
			Collection<RfModule> allModules = projectModel.getAllModules();
			for (RfModule mod : allModules) {
				// cancel thread as soon as possible
				if (ViewsUtils.isCanceled(updateJob))
					return result;

				// process the checkthats
				List<RfCheckThat> checks = mod.getCheckThatActions();
				if (checks == null || checks.isEmpty())
					continue;

				// find corresponding package if any
				RfStruct pkg = projectModel.getPackage(mod.getPackageName());
				// Module checks whose package is not in the model are skipped without being
				// counted.
				if (pkg == null)
					continue;

				for (RfCheckThat c : checks) {

					// cancel thread as soon as possible
					if (ViewsUtils.isCanceled(updateJob))
						return result;

					// skip if GUI filtered
					if (filteredPackages.contains(pkg)) {
						fHasGUIFilteredElements = true;
						continue;
					}

					// find respective struct
					RfType tmpType = pkg.getType(c.getStructName());
					RfStruct struct = null;
					if (tmpType instanceof RfStruct)
						struct = (RfStruct) tmpType;
					if (struct == null)
						continue;

					// skip if GUI filtered
					if (filteredStructs.contains(struct)) {
						fHasGUIFilteredElements = true;
						continue;
					}

					// skip if GUI filtered
					if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.CHECKS, c,
							() -> fLabelProvider.getText(wrapNamedElement(c))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
						fHasGUIFilteredElements = true;
						continue;
					}

					// add it to the tree structure
					fNrOfEChecks++;
					fNrTotalChecks++;
					if (collectChecks)
						addToFullTree(pkg, struct, c, updateJob);
				}
			}

			// e' standalone testbench asserts
			for (RfModule mod : allModules) {

				// cancel thread as soon as possible
				if (ViewsUtils.isCanceled(updateJob))
					return result;

				// process the asserts
				List<RfAssert> asserts = mod.getAssertActions();
				if (asserts == null || asserts.isEmpty())
					continue;

				// find corresponding package if any
				RfStruct pkg = projectModel.getPackage(mod.getPackageName());
				if (pkg == null)
					continue;

				for (RfAssert a : asserts) {

					// cancel thread as soon as possible
					if (ViewsUtils.isCanceled(updateJob))
						return result;

					// skip if GUI filtered
					if (filteredPackages.contains(pkg)) {
						fHasGUIFilteredElements = true;
						continue;
					}

					// find respective struct
					RfType tmpType = pkg.getType(a.getStructName());
					RfStruct struct = null;
					if (tmpType instanceof RfStruct)
						struct = (RfStruct) tmpType;
					if (struct == null)
						continue;

					// skip if GUI filtered
					if (filteredStructs.contains(struct)) {
						fHasGUIFilteredElements = true;
						continue;
					}

					// skip if GUI filtered
					if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.CHECKS, a,
							() -> fLabelProvider.getText(wrapNamedElement(a))) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
						fHasGUIFilteredElements = true;
						continue;
					}

					// add it to the tree structure
					fNrOfEAsserts++;
					fNrTotalChecks++;
					if (collectAssertions)
						addToFullTree(pkg, struct, a, updateJob);
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		// filter again the final tree based on the associated search data
		// obtain the final list containing the filtered tree
		// and after return the result
		Collection<AbstractRfTreeElementWrapper> allWrappedPackages = fPkgTreeMap.values();
		List<IDVTElementWrapper> newPackages = new ArrayList<IDVTElementWrapper>();
		for (IDVTElementWrapper wPackage : allWrappedPackages) {
			// This prunes each package subtree in place against the search segments. A package
			// left with no children is dropped from the result.
			ViewsUtils.matchesSegments(wPackage, fLabelProvider, updateJob, searchSegments, searchStrictness);
			if (wPackage.hasChildren()) {
				// Count only after the search prunes the tree, so the not-filtered total reflects
				// what the view actually shows. It adds to the counter, so it relies on the reset
				// in getInput.
				fNrNotFilteredChecks += countAssertions(wPackage);
				newPackages.add(wPackage);
			}
		}

		// The maps only serve one build. Clearing them drops references to the model and wrappers
		// once the list is returned.
		fStructTreeMap.clear();
		fPkgTreeMap.clear();
		return newPackages;
	}

	/**
	 * Maps project model struct to tree structured wrapper.
	 */
	private Map<RfStruct, AbstractRfTreeElementWrapper> fPkgTreeMap = new HashMap<RfStruct, AbstractRfTreeElementWrapper>();

	private Map<RfStruct, AbstractRfTreeElementWrapper> fStructTreeMap = new HashMap<RfStruct, AbstractRfTreeElementWrapper>();

	/**
	 * Helper method that adds some named element to the final checks structure.
	 */
	private void addToFullTree(RfStruct pkg, RfStruct struct, RfNamedElement e, UpdateJob updateJob) {
		if (e == null)
			return;
		// obtain pkg parent wrapper

		AbstractRfTreeElementWrapper pkgWrapper = fPkgTreeMap.get(pkg);
		// Package wrappers are created lazily, so a package appears only if at least one check was
		// actually added under it.
		if (pkgWrapper == null) {
			pkgWrapper = getPluginConfig().createRfTreeElementWrapper(pkg);
			fPkgTreeMap.put(pkg, pkgWrapper);
		}

		// obtain struct parent wrapper
		AbstractRfTreeElementWrapper structWrapper = fStructTreeMap.get(struct);
		// Struct wrappers are created once per struct and attached to the package wrapper at
		// creation. This assumes a struct always arrives with the same package.
		if (structWrapper == null) {
			structWrapper = getPluginConfig().createRfTreeElementWrapper(struct);
			pkgWrapper.addChild(structWrapper);
			fStructTreeMap.put(struct, structWrapper);
		}

		// add current check
		AbstractRfTreeElementWrapper wrappedElement = wrapNamedElement(e);
		// An expect with no relevant layer yields no wrapper. Its struct and package wrappers may
		// already exist and stay without this child.
		if (wrappedElement == null)
			return;

		structWrapper.addChild(wrappedElement);
	}

	private static final Pattern WORD_PATTERN = Pattern.compile("\\w*");

	private AbstractRfTreeElementWrapper wrapNamedElement(RfNamedElement e) {
		AbstractRfTreeElementWrapper wrapped = null;
		Object temp = null;
		String elemName = null;

		String literal = null;
		String exp = null;
		String theName = null;
		Matcher mat = null;
		if (e instanceof RfAssert) {
			temp = e;
			literal = ((RfAssert) e).getLiteral();
			// expression is shown after the name
			exp = ((RfAssert) e).getExpression();
		} else if (e instanceof RfCheckThat) {
			temp = e;
			theName = ((RfCheckThat) e).getName();
			// The "[anonymous]" placeholder name is discarded, so the literal or expression is
			// used for the label instead.
			if (theName.equals("[anonymous]"))
				theName = null; // anonymous checks
			literal = ((RfCheckThat) e).getLiteral();
			// expression is shown after the name
			exp = ((RfCheckThat) e).getExpression();
		} else if (e instanceof RfExpect) {
			// For expects, the wrapper is built around the selected layer, not the expect member
			// itself. So the tree element, navigation and comment all refer to the layer.
			temp = getRelevantLayer((RfStructMember) e);
			if (temp == null)
				return null;

			theName = ((RfExpectLayer) temp).getName();
			if (((RfExpect) e).isAnonymous()) {
				theName = null; // anonymous expect
			}
			literal = ((RfExpectLayer) temp).getLiteral();
			// expression is shown after the name
			exp = ((RfExpectLayer) temp).getExpression();
		}

		// create wrapper
		if (temp != null) {
			// obtain the name:
			if (theName != null && theName.length() > 0) {
				elemName = theName;
			} else if (literal != null && literal.length() > 0 && !literal.trim().equals("...")) {
				// "\w*" can match empty, so find() succeeds at index 0. A literal starting with a
				// non-word character yields an empty name, which is then ignored.
				mat = WORD_PATTERN.matcher(literal);
				mat.find();
				elemName = mat.group();
			}
			if (elemName != null && elemName.length() > 0)
				elemName = elemName + " : ";
			if (exp != null && exp.length() > 0)
				elemName = (elemName == null ? "" : elemName) + exp;
			if (elemName == null) {
				elemName = "[anonymous]";
			}

			wrapped = getPluginConfig().createRfTreeElementWrapper(temp);
			wrapped.setTreeName(elemName);
		}
		return wrapped;
	}

	private RfDefElement getRelevantLayer(RfStructMember expect) {
		List<RfDefElement> methods = expect.getLayers();
		if (methods == null)
			return null;
		RfDefElement result = null;

		// layer kind 377 wins immediately, otherwise the last layer of kind 378
		for (RfDefElement t : methods) {
			if (t.getLayerKind() == 378) {
				result = t;
			} else if (t.getLayerKind() == 377) {
				return t;
			}
		}
		return result;
	}

	private int countAssertions(IDVTElementWrapper root) {
		if (root == null)
			return 0;
		Object rootElem = root.getRfElement();
		// Below package level, the count is the direct child count, meaning the checks under a
		// struct. Package nodes recurse so that nested structs are summed.
		if (!RfStruct.isPackageElement(rootElem, false))
			return root.getChildren().size();
		int result = 0;
		if (!root.hasChildren())
			return result;
		List<IDVTElementWrapper> children = root.getChildren();
		for (IDVTElementWrapper child : children) {
			result += countAssertions(child);
		}
		return result;

	}

	/**
	 * This sorts the given list in place and then recurses into each node's children list. It
	 * relies on getChildren returning the live list.
	 */
	private void internalSort(List<IDVTElementWrapper> filteredWrappers, boolean sortByType) {
		if (filteredWrappers == null || filteredWrappers.isEmpty())
			return;

		if (sortByType) {
			Collections.sort(filteredWrappers, EQuickViewersUtil.getInstance().getSortByTypeComparator(fLabelProvider));
		} else {
			Collections.sort(filteredWrappers, EQuickViewersUtil.getInstance().getSortByNameComparator(fLabelProvider));
		}

		// Recursion stops at leaves because an empty or null child list returns at the top.
		for (IDVTElementWrapper childWrapper : filteredWrappers) {
			internalSort(childWrapper.getChildren(), sortByType);
		}
	}

	@Override
	public boolean isSelectable(Object wrapper, Object refObj, StringMatcher matcher) {
		if (!(wrapper instanceof AbstractRfTreeElementWrapper))
			return false;
		Object rfElement = ((IDVTElementWrapper) wrapper).getRfElement();
		if (rfElement == null)
			return false;
		// Only events and cover items are selectable here. Other check elements return false
		// regardless of the matcher.
		if (!(rfElement instanceof RfEvent || rfElement instanceof RfCoverItem))
			return false;
		if (matcher != null) {
			// A match on either the label text or the second column is enough.
			if (!(ViewsUtils.matches(matcher, fLabelProvider.getText(wrapper))
					|| ViewsUtils.matches(matcher, fLabelProvider.getColumnText(wrapper, 1))))
				return false;
		}
		return true;
	}

	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
		return fLabelProvider;
	}
}
