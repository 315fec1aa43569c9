package ro.evvono.dvt.ui.views.registers;

import java.util.List;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;

/**
 * Model of the registers tree as seen by the registers view.
 */
public interface IRegistersViewModel extends IModel {

   public boolean isReady();

   public void setRefreshing(boolean b);

   public List<Object> getChildren(Object element);

   public boolean isFlatView();
}
