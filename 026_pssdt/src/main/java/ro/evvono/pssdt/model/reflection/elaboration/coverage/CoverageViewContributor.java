/*
 * Supplies the coverage view for PSS projects: getInput checks that the source is an accessible
 * project with the required nature, an enabled feature and a reflection project, then builds a
 * two-level tree of coverpoints and their bins from the current coverage model. The tree is
 * counted before and after search matching, and the counts travel with the wrappers in a
 * CoverageViewInput. The five counter fields are shared state that getInput resets on each call,
 * so the counting helpers rely on getInput running first. Label text, selection matching, comments
 * and navigation all go through the shared label provider or the wrapped reflection element.
 */
package ro.evvono.pssdt.model.reflection.elaboration.coverage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageModel;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.pssdt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public class CoverageViewContributor implements ICoverageViewContributor {

	/**
	 * local object which provides info about elements to be shown on the tree
	 */
	private CoverageViewLabelProvider fLabelProvider = new CoverageViewLabelProvider();

	/**
	 * Total nr of cover groups
	 */
	private int fNrTotalCoverGroups;

	/**
	 * Nr of cover groups not filtered (by search)
	 */
	private int fNrNotFilteredCoverGroups;

	/**
	 * Total nr of cover items
	 */
	private int fNrTotalCoverItems;

	/**
	 * Nr of cover items not filtered (by search)
	 */
	private int fNrNotFilteredCoverItems;

	/**
	 * Specifies whether GUI filtered elements exist
	 */
	private boolean fHasGUIFilteredElements;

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
		// A null from getNamedElement, meaning a foreign wrapper or a non-named element, gives an
		// empty string; otherwise every line break in the element's comment becomes a single
		// space.
		RfNamedElement namedElement = getNamedElement(wrapper);
		return namedElement == null ? "" //$NON-NLS-1$
				: DVTStringUtil.replaceAll(DVTStringUtil.newlinePattern, namedElement.getComment(), " "); //$NON-NLS-1$
	}

	/**
	 * Returns the wrapped element only when both the wrapper type and the element type match, and
	 * null otherwise, so callers need only one null check.
	 */
	private RfNamedElement getNamedElement(Object wrapper) {
		if (!(wrapper instanceof RfTreeElementWrapper))
			return null;
		Object rfElement = ((RfTreeElementWrapper) wrapper).getRfElement();
		if (!(rfElement instanceof RfNamedElement))
			return null;
		return (RfNamedElement) rfElement;
	}

	@Override
	public void gotoElement(IProject project, Object wrapper) {
		// Any exception while resolving or opening the element is logged and swallowed, so a
		// failed navigation leaves the view unchanged.
		try {
			if (!(wrapper instanceof RfTreeElementWrapper))
				return;

			Object object = ((RfTreeElementWrapper) wrapper).getRfElement();
			if (object == null || !(object instanceof RfNamedElement))
				return;
			RfNamedElement element = (RfNamedElement) object;
			// The two trailing nulls are passed through to createOpenAction as they are; a null
			// action means there is nothing to open, and the method returns quietly.
			RfNamedElementActionHyperlink actionHyperlink = RfUtils.createOpenAction(element, project, null, null);
			if (actionHyperlink == null)
				return;
			actionHyperlink.open();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public CoverageViewInput getInput(CoverageViewInputConfigurator inputSourceConfigurator) {
		// init
		fNrTotalCoverGroups = 0;
		// The counters are reset here because countCoverGorupsAndItems adds the item counts with
		// +=; without the reset a second call would add onto the previous totals.
		fNrNotFilteredCoverGroups = 0;
		fNrTotalCoverItems = 0;
		fNrNotFilteredCoverItems = 0;
		fHasGUIFilteredElements = false;

		// Every early return before toWrappers reports zero counts with this empty list; an
		// exception keeps whatever counts were already taken but shows no rows, since the list is
		// filled only at the end.
		List<IDVTElementWrapper> elements = new ArrayList<IDVTElementWrapper>();

		try {
			if (!(inputSourceConfigurator.getSource() instanceof IProject))
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);

			IProject project = (IProject) inputSourceConfigurator.getSource();
			// The project must be open and carry the nature checked here; closed or other projects
			// yield an empty input.
			if (!project.isAccessible() || !project.hasNature("ro.evvono.pssdt.pssnature")) { //$NON-NLS-1$
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);
			}
			// A feature that is disabled for this project also yields an empty input, before any
			// reflection data is looked up.
			if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, "F707373")) { //$NON-NLS-1$
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);
			}
			RfProject rfProject = RfManager.getInstance().getRfProject(project);
			if (rfProject == null)
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);

			// toWrappers fills the four count fields as a side effect, so the values handed to
			// every constructor call below depend on this call.
			List<IDVTElementWrapper> wrappers = toWrappers(rfProject, inputSourceConfigurator.getSearchSegments(),
					inputSourceConfigurator.getSearchStrictness(), inputSourceConfigurator.getUpdateJob());
			if (wrappers == null || wrappers.isEmpty())
				return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups, fNrTotalCoverItems,
						fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);

			// sorting
			internalSort(wrappers, inputSourceConfigurator.isSortByType());

			// Wrappers are copied into elements only after internalSort has run, so the input
			// keeps whatever order that step leaves.
			elements.addAll(wrappers);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return new CoverageViewInput(fNrTotalCoverGroups, fNrNotFilteredCoverGroups,
				fNrTotalCoverItems, fNrNotFilteredCoverItems, elements, fHasGUIFilteredElements);
	}

	/**
	 * Builds the tree structure of {@link IDVTElementWrapper}
	 * @param rfProject
	 * @param searchSegments
	 * @param searchStrictness
	 * @param updateJob
	 */
	private List<IDVTElementWrapper> toWrappers(RfProject rfProject, StringMatcher[] searchSegments, boolean[] searchStrictness, UpdateJob updateJob) {
		// Without a coverage model the result is an empty list and all counts stay at zero.
		final CoverageModel coverageModel = ScenarioUtils.getCovergeModel();
		if (coverageModel == null) {
			return Collections.emptyList();
		}

		final List<IDVTElementWrapper> wrappers = new ArrayList<>();
		// Per-scope coverpoints come first and per-instance ones after, each as a top-level
		// wrapper whose children are its bins, so the tree is two levels deep under the root.
		for (CoverageModel.CoverpointInstance coverpointInstance : coverageModel.getPerScopeCoverpoints()) {
			IDVTElementWrapper wrapper = new DVTTreeElementWrapper(coverpointInstance);
			wrappers.add(wrapper);

			for (CoverageModel.BinInstance bin : coverpointInstance.getBins()) {
				IDVTElementWrapper childWrapper = new DVTTreeElementWrapper(bin);
				wrapper.addChild(childWrapper);
			}
		}

		for (CoverageModel.CoverpointInstance coverpointInstance : coverageModel.getPerInstanceCoverpoints()) {
			IDVTElementWrapper wrapper = new DVTTreeElementWrapper(coverpointInstance);
			wrappers.add(wrapper);

			for (CoverageModel.BinInstance bin : coverpointInstance.getBins()) {
				IDVTElementWrapper childWrapper = new DVTTreeElementWrapper(bin);
				wrapper.addChild(childWrapper);
			}
		}

		// A root with an empty-string element groups all coverpoints so the counting and matching
		// helpers can walk one tree; only its children are returned.
		final IDVTElementWrapper noLibsRoot = new DVTTreeElementWrapper(""); //$NON-NLS-1$
		noLibsRoot.addChildren(wrappers);
		// The first count, with total set, runs before matching, so it records the unfiltered
		// totals.
		countCoverGorupsAndItems(noLibsRoot, true);

		// filter elements
		ViewsUtils.matchesSegments(noLibsRoot, fLabelProvider, updateJob, searchSegments, searchStrictness);
		// The second count runs on the same root after matchesSegments and stores its results in
		// the not-filtered fields.
		countCoverGorupsAndItems(noLibsRoot, false);

		return noLibsRoot.getChildren();
	}

	/**
	 * Count the number of coveredgroups and the number of coveritems
	 * @param root
	 * @param total
	 */
	private void countCoverGorupsAndItems(IDVTElementWrapper root, boolean total) {
		// Recursion stops at null, childless or coverpoint nodes, so only the root's children are
		// counted and bins never count as items.
		if (root == null)
			return;
		if (!root.hasChildren())
			return;
		if (root.getRfElement() instanceof CoverageModel.CoverpointInstance)
			return;

		List<IDVTElementWrapper> children = root.getChildren();
		if (children == null)
			return;

		Set<String> covergroups = new HashSet<>();

		for (IDVTElementWrapper child : children) {
			// The cast assumes every child of the root wraps a CoverpointInstance, which holds for
			// trees built by toWrappers.
			CoverageModel.CoverpointInstance coverpoint = (CoverageModel.CoverpointInstance) child.getRfElement();
			// A covergroup is the coverpoint name up to its last dot, so the names a.cg.x, a.cg.y
			// and b.z give 2 distinct groups and 3 items; a name without a dot makes lastIndexOf
			// return -1 and substring throw, and getInput logs the exception.
			int coverpointNameIndex = coverpoint.getName().lastIndexOf('.');
			covergroups.add(coverpoint.getName().substring(0, coverpointNameIndex));
		}
		if (total) {
			// Group counts are assigned rather than added because only one level is counted, while
			// item counts are added onto the value reset in getInput.
			fNrTotalCoverGroups = covergroups.size();
			fNrTotalCoverItems += children.size();
		} else {
			fNrNotFilteredCoverGroups = covergroups.size();
			fNrNotFilteredCoverItems += children.size();
		}
		for (IDVTElementWrapper child : children)
			countCoverGorupsAndItems(child, total);

	}

	/**
	 * Sorting hook; currently leaves the order unchanged
	 * 
	 * @param wrappers
	 */
	private void internalSort(List<IDVTElementWrapper> wrappers, boolean sortByType) {
	}

	@Override
	public boolean isSelectable(Object element, Object referenceData, StringMatcher matcher) {
		// An element is selectable only if it wraps a covergroup or field reflection element and,
		// when a matcher is given, its label text or its column 1 text matches; a null matcher
		// accepts every such element.
		if (!(element instanceof RfTreeElementWrapper))
			return false;
		Object rfElement = ((IDVTElementWrapper) element).getRfElement();
		if (rfElement == null)
			return false;
		if (!(rfElement instanceof RfCovergroup || rfElement instanceof RfField))
			return false;
		if (matcher == null
				|| ViewsUtils.matches(matcher, fLabelProvider.getText(element))
				|| ViewsUtils.matches(matcher, fLabelProvider.getColumnText(element, 1))) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object wrapper) {
		// The same provider instance is returned for every wrapper.
		return fLabelProvider;
	}

}
