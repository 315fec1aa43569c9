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
 * Diagram-selectable wrapper around a logic formula, used as a transition condition.
 */
public class FSMCondition implements IFSMViewSelectable, IFSMCondition {
  
  private LFFormula formula;
  
  protected FSMCondition(LFFormula formula) {
    this.formula = formula;
  }

  /**
   * The formula is the only source of location information for a condition.
   */
  @Override
  public void setGoToInfo(GoToInfo goToInfo) {
    // Ignored: the go-to info is taken from the formula
  }

  /**
   * Returns at most one location, the formula's, and never null.
   */
  @NotNull
  public Set<GoToInfo> getGoToInfos2() {
    GoToInfo goToInfo = formula.getGoToInfo();
    return goToInfo != null ? Collections.singleton(goToInfo) : Collections.emptySet();
  }

  @Override
  public void openSource(IProject project, boolean jumpToBracket) {
    GoToInfo goToInfo = formula.getGoToInfo();
    if (goToInfo != null) {
      goToInfo.open(project, jumpToBracket);
    } else {
      FSMDebugUtils.debug("Go to source null for condition '" + toString() + "'");
    }
  }
  
  public LFFormula getFormula() {
    return formula;
  }
  
  /**
   * Identity comparison, so this is true only for the shared TRUE and FALSE instances, not for
   * formulas that are merely equivalent to them.
   */
  public boolean isConstantFormula() {
    return formula == LFFormula.TRUE || formula == LFFormula.FALSE;
  }
  
  @Override
  public String toString() {
    return formula.toString();
  }

  @Override
  public Collection getGoToInfos() {
      return getGoToInfos2();
    }

}
