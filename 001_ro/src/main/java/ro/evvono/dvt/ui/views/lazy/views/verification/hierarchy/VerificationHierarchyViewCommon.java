/*
 * Base for the verification hierarchy view. It keeps the data container, the filter flag, the
 * model and the current language contributor, and derives ports, top items and history text from
 * them. The contributor is chosen when each instance is built, preferring E and falling back to
 * VLOG, and it can later be replaced through setContributor or by a subclass. getAllTops asks
 * every contributor returned by the abstract getViewContributors. getPorts asks only the
 * contributor for the current language kind.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.actions.history.IVHHistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTViewWithMembersContributor;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IVHViewModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * This is the Verification Hierarchy view implementation. It is meant to show
 * the hierarchy of verification elements IF it can.
 * 
 * 
 */
public abstract class VerificationHierarchyViewCommon extends DVTLazyView {

	/** the view id */
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.VerificationHierarchyView"; //$NON-NLS-1$

	/** the view kinds */
	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(
			ViewKind.DYNAMIC_ELEMENT_INFORMATION,
			ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_GUI_FILTERS);

	/** the data container **/
	protected ViewDataContainer dataContainer;

	/**
	 * Stays null until a subclass assigns it, as VerificationHierarchyView.setModel does.
	 */
	protected IVHViewModel viewModel;
	
	protected boolean filtered;

	/** a view contributor for the plugin handling this view **/
	protected IVHViewContributor contributor = null;
	{
		// Runs for every instance before the constructor body. If neither E nor VLOG has a
		// contributor, the field ends up null.
		if (VHViewUtils.contributorFor(LanguageKind.E) != null) {
			this.contributor = VHViewUtils.contributorFor(LanguageKind.E);
		} else {
			this.contributor = VHViewUtils.contributorFor(LanguageKind.VLOG);
		}
	}

	/**
	 * Creates a new View object.
	 */
	public VerificationHierarchyViewCommon() {
		super();
	}

	@Override
	public void setDataContainer(ViewDataContainer dataContainer) {
		this.dataContainer = dataContainer;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	@Override
	public void setFiltered(boolean filtered) {
		this.filtered = filtered;
	}

	@Override
	public boolean isFiltered() {
		return this.filtered;
	}

	@Override
	public String getViewId() {
		return VIEW_ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return VIEW_KINDS;
	}

	public IVHViewContributor getContributor() {
		return contributor;
	}

	/**
	 * Requires a contributor and reads the language from whichever contributor is current, which
	 * may have been replaced through setContributor.
	 */
	public LanguageKind getLanguageKind() {
		return contributor.getLanguageKind();
	}


	/**
	 * Joins each contributor's tops for the project in list order; an item returned by more than
	 * one contributor appears more than once.
	 */
	public List<HistoryItem> getAllTops() {
		List<HistoryItem> result = new ArrayList<>();
		List<IVHViewContributor> viewContributors = getViewContributors();
		for (IVHViewContributor contributor : viewContributors) {
			result.addAll(contributor.getTops(getProject()));
		}
		return result;
	}

	/**
	 * Returns null for a null path or when the contributor gives no input. A null wrapper list is
	 * treated as empty, and wrappers that have no named element are skipped. The contributor is
	 * looked up again by language kind instead of reading the field, and a matcher built from "*"
	 * is passed in.
	 */
	@Override
	public List<? extends IRfNamedElement> getPorts(TreePath path) {
		if (path == null) {
			return null;
		}
		Object pathObject = path.getLastSegment();
		List<IRfNamedElement> result = new ArrayList<IRfNamedElement>();
		IDVTViewWithMembersContributor contributor = VHViewUtils
				.contributorFor(getLanguageKind());
		MembersViewInput input = contributor.getMembersInput(
				path.getLastSegment(),
				new StringMatcher("*", true, false));
		if (input == null) {
			return null;
		}
		List<IDVTElementWrapper> theResult = input.getWrappers();
		if (theResult == null) {
			theResult = Collections.emptyList();
		}
		for (IDVTElementWrapper iDVTElementWrapper : theResult) {
			IRfNamedElement namedElement = contributor
					.getMemberNamedElement(iDVTElementWrapper);
			if (namedElement == null) {
				continue;
			}
			result.add(namedElement);
		}
		if (pathObject == null) {
			return null;
		}
		return result;
	}

	public void setContributor(IVHViewContributor contributor) {
		this.contributor = contributor;
	}

	public boolean usesTrimModel() {
		return false;
	}

	@Override
	public void setIterator(AbstractTreeIterator iterator) {

	}

	public abstract List<IVHViewContributor> getViewContributors();

	/**
	 * Returns an empty string when no text filter is set; otherwise returns the member name held
	 * by the filter.
	 */
	@Override
	public String getTreeSearchPort() {
		TextFilterObject filterByKey = getTextFilter();
		if (filterByKey == null) {
			return "";
		}
		return filterByKey.getMemberName();
	}

	/**
	 * Returns null when there is no data container or when its item is not an IVHHistoryItem.
	 * XVHViewModel passes this text on when it builds the root path.
	 */
	public String getHistoryDisplayText() {
		if (dataContainer == null) {
			return null;
		}
		HistoryItem item = dataContainer.getItem();
		if (!(item instanceof IVHHistoryItem)) {
			return null;
		}
		return ((IVHHistoryItem) item).getDisplayText();
	}

}
