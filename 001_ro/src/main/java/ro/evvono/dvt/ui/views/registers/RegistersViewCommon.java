/*
 * Holds the state shared by register views: the view id and kinds, the label provider, the VLOG
 * registers contributor, the data container, the view model, and the ready and loading flags. It
 * also builds the view title from the current project, an optional history description and an
 * element count. The title is the project name in brackets, or the contributor's description of
 * the history item when the contributor is an IXRegistersContributor and gives a non-empty one.
 * The register count follows unless tree search segments are active. Subclasses supply the history
 * items.
 */
package ro.evvono.dvt.ui.views.registers;

import java.util.EnumSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViews;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModelStateListener;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.registers.IRegistersViewContributor;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Common base of the registers view: view id, view kinds, contributor and title.
 *
 */
public abstract class RegistersViewCommon extends DVTLazyView implements IInterpreterViews, IDVTModelStateListener {
	/** The view ID */
	public static final String VIEW_ID = "ro.evvono.dvt.ui.views.RegistersView";

	/** The view kinds */
	public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(ViewKind.PROJECT_INFORMATION, ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
			ViewKind.CAN_HANDLE_GUI_FILTERS);

	/** Label provider */
	protected DVTXRegistersLabelProvider labelProvider = new DVTXRegistersLabelProvider();

	/** View data contributor instance **/
	protected IRegistersViewContributor contributor = DVTViewContributors.getInstance().findContributorByLanguage(LanguageKind.VLOG,
			IRegistersViewContributor.class);

	/** View data container **/
	protected ViewDataContainer dataContainer;

	/** Ready flag **/
	protected boolean ready;
	
	/**
	 * View model instance
	 */
	protected IRegistersViewModel viewModel;

	public String getId() {
		return VIEW_ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		// Returns the shared static set itself, so every caller sees the same instance.
		return VIEW_KINDS;
	}

	public IRegistersViewContributor getContributor() {
		return contributor;
	}

	public boolean isReady() {
		return ready;
	}

	@Override
	public void setDataContainer(ViewDataContainer dataContainer) {
		this.dataContainer = dataContainer;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	@Override
	public void setIterator(AbstractTreeIterator iterator) {
	}

	public boolean isSearchEnabled() {
		return false;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return dataContainer;
	}

	/**
	 * Sets the contributor.
	 *
	 * @param contributor
	 *            the new contributor
	 */
	public void setContributor(IRegistersViewContributor contributor) {
		this.contributor = contributor;
	}

	public String getTitle() {
		IProject project = getProject();

		// A missing or inaccessible project short-circuits to a fixed placeholder title before any
		// count is computed.
		if (project == null || !project.isAccessible())
			return "[no DVT Project or file selected]";

		boolean hasSearch = false;
		StringMatcher[] sm = getTreeSearchSegments();
		if (sm != null && sm.length != 0) {
			hasSearch = true;
		}

		String projectName = "";
		// The history item description is used only for an IXRegistersContributor; otherwise the
		// bracketed project name is used. The project name is also the fallback when the
		// description is null or empty.
		if (getHistoryItem() != null && contributor instanceof IXRegistersContributor) {
			projectName = contributor.describeHistoryItem(getHistoryItem());

			if (projectName == null || projectName.isEmpty())
				projectName = "[" + project.getName() + "]";

			// While a search is active the count is left out, giving for example "[proj]" instead
			// of "[proj] [12 registers]".
			if (!hasSearch)
				projectName = projectName + " " + getCountLabel();
			return projectName;
		}

		projectName = "[" + project.getName() + "]";

		if (!hasSearch)
			projectName = projectName + " " + getCountLabel();
		return projectName;
	}

	/** @return the element count label */
	public String getCountLabel() {

		// No count is shown until a view model is set; the count itself comes from the
		// contributor, not from the model.
		if (viewModel == null)
			return "";
		long elementCount = contributor.getElementCount();
		// Singular only for exactly one: 1 gives "[1 register]" and 0 gives "[0 registers]".
		return "[" + elementCount + (elementCount == 1 ? " register]" : " registers]");
	}

	/** @return the history item used for the view title */
	protected abstract HistoryItem getHistoryItem();
	

   /**
    * Reported and set through isLoading and setLoading; this class never changes it on its own.
    */
   protected boolean loading;

   @Override
   public String getViewId() {
      return VIEW_ID;
   }

   /**
    * Same title rules as getTitle, but based on getTopHistoryItem instead of getHistoryItem.
    */
   public String getViewTitle() {

      IProject p = getProject();
      if (p == null || !p.isAccessible()) {
         return "[no DVT Project or file selected]";
      }
      boolean hasFilter = false;
      StringMatcher[] paths = getTreeSearchSegments();
      if (paths != null && paths.length != 0) {
         hasFilter = true;
      }
      String count = "";
      if (getTopHistoryItem() == null) {
         count = "[" + p.getName() + "]";
         if (hasFilter) {
            return count;
         }
         return count + " " + getCountLabel();
      } else {
         if (contributor instanceof IXRegistersContributor) {

            count = contributor.describeHistoryItem(getTopHistoryItem());
            if (count == null || count.isEmpty()) {
               count = "[" + p.getName() + "]";
            }
            if (hasFilter) {
               return count;
            }
            return count + " " + getCountLabel();
         } else {
            count = "[" + p.getName() + "]";
            if (hasFilter) {
               return count;
            }
            return count + " " + getCountLabel();
         }
      }
   }

   @Override
   public boolean isLoading() {
      return loading;
   }

   @Override
   public void setLoading(boolean loading) {
      this.loading = loading;
   }

   public void onIterate(AbstractTreeIterator iterator) {

   }

   public boolean isSearchable() {
      return false;
   }

   /**
    * Supplies the history item that getViewTitle describes.
    */
   protected abstract HistoryItem getTopHistoryItem();
}
