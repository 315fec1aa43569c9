/*
 * Declares what a call hierarchy view needs from its contributor: building view input from a
 * configurator, expanding, copying and filtering element wrappers, applying caller and callee
 * filters, and going to declarations. enableAllLayers is the only method with a default, so an
 * implementer must supply every other one.
 */
package ro.evvono.dvt.ui.views.callhierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.CallHierarchyStateWrapper;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.IDVTViewContributor;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

public interface ICallHierarchyViewContributor extends IDVTViewContributor {
  public CallHierarchyViewInput getInput(CallHierarchyViewInputConfigurator configurator);

  /**
   * Expansion runs against a caller-supplied job, so a contributor can attach its work to the job
   * that is already running.
   */
  public void expandXLevels(IDVTElementWrapper element, int levelsToExpand, IDVTJob parentJob);

  public IDVTElementWrapper copyWrapperWithUpdatingNode(IDVTElementWrapper wrapper);

  public IDVTElementWrapper getRecurrenceWrapper(IDVTElementWrapper wrapper);

  public void goToWrapperDeclaration(IDVTElementWrapper elementWrapper, IProject project);

  public void updateFilterOptions();

  public void triggerRefresh(IDVTElementWrapper wrapper, boolean refreshTriggeredByRTEvent);

  /**
   * The matchers and the filter criteria arrive as arrays, and the update job to report through is
   * passed in alongside them.
   */
  public void filterByName(
    IDVTElementWrapper parent,
    StringMatcher[] matcher,
    boolean[] filterCriteria,
    UpdateJob job
  );

  public boolean canGoToDeclarationOnWrapper(IDVTElementWrapper getWrapperForSelection);

  public void setStateWrapper(CallHierarchyStateWrapper callHierarchyStateWrapper);
  
  public int getLine (IDVTElementWrapper elementWrapper);
  
  boolean filterNonTerminalLeafsAndApplyContentFilters(IDVTElementWrapper wrapper);
  
  void applyCalleeFilters(IDVTElementWrapper wrapper);
  
  void applyCallerFilters(IDVTElementWrapper wrapper);
  
  /**
   * Unless an implementer overrides it, every history item gets false.
   */
  default boolean enableAllLayers(HistoryItem item){return false;}
}
