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
 * Shared state and title logic for the registers views.
 */
public abstract class RegistersViewCommon extends DVTLazyView implements IInterpreterViews, IDVTModelStateListener {

   public static final String VIEW_ID = "ro.evvono.dvt.ui.views.RegistersView";
   public static final EnumSet<ViewKind> VIEW_KINDS = EnumSet.of(
      ViewKind.PROJECT_INFORMATION,
      ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
      ViewKind.CAN_HANDLE_GUI_FILTERS
   );

   /**
    * By default the Verilog contributor is used; setContributor can replace it.
    */
   protected IRegistersViewContributor contributor = DVTViewContributors.getInstance().getContributor(LanguageKind.VLOG, IRegistersViewContributor.class);
   protected DVTXRegistersLabelProvider labelProvider = new DVTXRegistersLabelProvider();

   protected ViewDataContainer dataContainer;
   protected boolean loading;
   protected IRegistersViewModel model;

   @Override
   public String getViewId() {
      return VIEW_ID;
   }

   @Override
   public EnumSet<ViewKind> getViewKinds() {
      return VIEW_KINDS;
   }

   /**
    * With a filter active the count is left out, since the total would not match the rows shown.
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

            // Only XViews contributors supply a title from the history item; an empty or null
            // title falls back to the project name.
            count = contributor.getTitle(getTopHistoryItem());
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

   public String getCountLabel() {
      // Without a model no count is shown, even if the contributor could give one.
      if (model == null) {
         return ""; //$NON-NLS-1$
      }
      long count = contributor.getRegisterCount();
      // Singular for exactly one, e.g. "[1 register]" and "[3 registers]".
      return "[" + count + (count == 1 ? " register]" : " registers]");
   }

   public IRegistersViewContributor getContributor() {
      return contributor;
   }
   
   @Override
   public boolean isLoading() {
      return loading;
   }

   @Override
   public void setDataContainer(ViewDataContainer dataContainer) {
      this.dataContainer = dataContainer;
   }

   @Override
   public void setLoading(boolean loading) {
      this.loading = loading;
   }

   @Override
   public void onIterate(AbstractTreeIterator iterator) {

   }

   @Override
   public boolean isSearchable() {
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

   public void setContributor(IRegistersViewContributor contributor) {
      this.contributor = contributor;
   }

   protected abstract HistoryItem getTopHistoryItem();
}
