/*
 * Builds a state that waits on an event. The factory asks the assertion model's HID builders to
 * turn the operator into a trigger statement and a statement, and hands the trigger to the model.
 * The statement becomes the state's operator, and the trigger is kept for later lookup.
 */
package ro.evvono.dvt.model.reflection.assertion;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.Pair;

public class AssertTMWaitingEventState extends AssertTMState {
  private final HidOperator triggerStatement;

  public static AssertTMWaitingEventState createWaitingEventState(HidOperator operator, AssertTM tm, IHidEvaluator eval) {

    Pair<HidOperator, HidOperator> events = tm.hidBuilders.xBuildEvents(tm.getAssertElement().getName(), operator, eval);
    // A null pair stops building the state with an unchecked exception.
    if (events == null) {
      throw new IllegalStateException();
    }
    HidOperator triggerStatement = events.first();
    HidOperator statement = events.second();

    tm.consumeTriggerEvent(operator, triggerStatement, eval);

    return new AssertTMWaitingEventState(statement, triggerStatement, tm);

  }

  private AssertTMWaitingEventState(HidOperator operator, HidOperator triggerStatement, AssertTM tm) {
    super(AssertStateKind.WAITING_EVENT, operator, tm);
    this.triggerStatement = triggerStatement;
  }

  public HidOperator getTriggerStatement() {
    return triggerStatement;
  }
  
}// end class
