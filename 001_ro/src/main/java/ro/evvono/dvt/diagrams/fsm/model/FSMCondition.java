/*
 * Wraps a logic formula as a transition condition that can be selected in the diagram and followed
 * back to its source. The location is read from the formula on every call, so the location set
 * holds one entry or none and nothing can be added to it from outside.
 */
package ro.evvono.dvt.diagrams.fsm.model;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import ro.evvono.dvt.fsm.debug.FSMDebugUtils;
import ro.evvono.dvt.fsm.model.IFSMCondition;
import ro.evvono.dvt.logic.form.model.LFFormula;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * A transition condition wrapping a logic formula; its source location comes only from the
 * formula.
 * <p>
 * Diagram-selectable wrapper around a logic formula, used as a transition condition.
 */
public class FSMCondition implements IFSMViewSelectable, IFSMCondition {


  private LFFormula formula;

  protected FSMCondition(LFFormula condition) {
    this.formula = condition;
  }

  /**
   * Does nothing, because locations come from the formula and are never stored here.
   */
  @Override
  public void addSourceInfo(GoToInfo goToInfo) {
  }
  
  @NotNull
  public Set<GoToInfo> getGoToInfos() {
    GoToInfo info = formula.getGoToInfo();
    return info != null ? Collections.singleton(info) : Collections.<GoToInfo> emptySet();
  }

  @Override
  public void openSource(IProject project, boolean activate) {
    GoToInfo info = formula.getGoToInfo();
    if (info != null) {
      info.open(project, activate);
    } else {
      // Without a location the request is only logged and no editor opens.
      FSMDebugUtils.log("Go to source null for condition '" + toString() + "'");
    }
  }

  public LFFormula getFormula() {
    return formula;
  }

  public boolean isConstant() {
    // Compared by identity, so only the two shared formula instances count as constant; a
    // different formula with the same content does not.
    return formula == LFFormula.EMPTY_FORMULA || formula == LFFormula.FILTERED_FORMULA;
  }
  
  @Override
  public String toString() {
    return formula.toString();
  }

  @Override
  public Collection getSourceLocations() {
    return getGoToInfos();
  }


  

}
