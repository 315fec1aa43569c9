package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.comparators.LabelProviderWrapperComparator;
import ro.evvono.dvt.ui.views.comparators.PromoteComparator;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.CompositeComparator;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * View for verification instance ports.
 * 
 */
public abstract class VerificationHierarchyPortsViewCommon extends
		AbstractFilteredView {

	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.VerificationHierarchyPortsView"; //$NON-NLS-1$

	/** the view kinds */
	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet
			.of(ViewKind.NO_INFORMATION);

	protected IMembersLabelProvider defaultLabelProvider = new DVTRfLabelProvider();

	protected IMembersLabelProvider labelProvider;

	protected StringMatcher matcher;

	protected TreePath treePath;

	protected final VerificationHierarchyView hierarchyView;

	/**
	 * Creates the view object.
	 * 
	 * @param hierarchyView
	 *            the view instance hierarchy view
	 */
	protected VerificationHierarchyPortsViewCommon(
			VerificationHierarchyView hierarchyView) {
		super();
		// Fail here rather than with a later NullPointerException in getMembersInput or
		// getMembersLabelProvider.
		if (hierarchyView == null) {
			throw new IllegalArgumentException(
					VerificationHierarchyPortsView.class.getName()
							+ " requires non-null " //$NON-NLS-1$
							+ VerificationHierarchyView.class.getName());
		}
		this.hierarchyView = hierarchyView;
	}

	@Override
	public String getViewId() {
		return VIEW_ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return VIEW_KINDS;
	}

	/**
	 * The input is keyed by the last segment of the path, using the subclass's default matcher.
	 */
	public MembersViewInput getMembersInput(TreePath rootNodePath) {
		IVHViewContributor contributor = hierarchyView
				.getContributor();
		return contributor.getMembersInput(
				rootNodePath.getLastSegment(), createDefaultMatcher());
	}

	/**
	 * Comparators apply in order: matcher promotion first, then the optional alphabetical order.
	 * With neither, the composite adds no ordering. labelProvider is the one last set by
	 * getMembersLabelProvider, so call that first.
	 */
	public void sortElements(List<IDVTElementWrapper> memberWrappers) {
		CompositeComparator composite = new CompositeComparator<>();
		if (matcher != null) {
			composite.add(new PromoteComparator(matcher, labelProvider));
		}
		if (PrefConst.isVerificationHierarchySortAlphabetically()) {
			composite
					.add(new LabelProviderWrapperComparator(labelProvider, true));
		}
		Collections.sort(memberWrappers, composite);
	}

	public IMembersLabelProvider getMembersLabelProvider() {
		IVHViewContributor contributor = hierarchyView
				.getContributor();
		if (contributor == null) {
			return null;
		}

		// Refreshed from the contributor on every call, so a later contributor change takes
		// effect.
		labelProvider = contributor.getMembersViewLabelProvider();

		// Use the default label provider when one is not provided by the contributor
		if (labelProvider == null) {
			labelProvider = defaultLabelProvider;
		}

		return labelProvider;
	}

	protected abstract StringMatcher createDefaultMatcher();

	/**
	 * Sets the path in the tree under which the members are to be displayed.
	 * 
	 * @param tp
	 *            an {@code TreePath} object
	 */
	public void setTreePath(TreePath tp) {
		treePath = tp;
	}

	/**
	 * Sets the matcher used to promote matching elements when sorting.
	 * 
	 * @param matcher
	 *            the StringMatcher object to be set to the local field
	 */
	public void setMatcher(StringMatcher matcher) {
		this.matcher = matcher;
	}
}
