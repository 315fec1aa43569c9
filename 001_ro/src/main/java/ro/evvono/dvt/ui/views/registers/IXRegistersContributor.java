package ro.evvono.dvt.ui.views.registers;

import ro.evvono.dvt.interpreter.IXContributor;

/**
 * Interface for replacements with XViews data provider.
 */
public interface IXRegistersContributor extends IXContributor {

   /**
    * set whether it is refreshing
    *
    */
   public void setRefreshing(boolean b);

   /**
    * Forces a refresh.
    */
   public void refresh();

}
