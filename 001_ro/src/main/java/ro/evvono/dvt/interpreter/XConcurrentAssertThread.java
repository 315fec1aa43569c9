/*
 * Runs one concurrent assertion on an interpreter thread and keeps the block scope that steps it.
 * When evaluation hits an internal error, the error hooks log a message naming the assertion and
 * its instance scope. They then report an ERROR result through the guardian's value-holder
 * factory.
 */
package ro.evvono.dvt.interpreter;

import java.util.Set;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.assertion.AssertTM;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A thread that runs one concurrent assertion through its block scope. On an internal error it
 * marks the assertion result as ERROR.
 * <p>
 * Thread that drives one concurrent assertion through its block scope.
 */
public class XConcurrentAssertThread extends XThread {


   /**
    * Source of the assertion element for error reports and of the state machine returned by
    * getAssertTM.
    */
   private XConcurrentAssertBlockEvalScope evalScope;

   public XConcurrentAssertThread(XConcurrentAssertBlockEvalScope evalScope, XThreadDefinition threadDefinition, int startingStatementCount, int threadKind, 
	Set<String> threadQualifiers, IXThreadScheduler threadScheduler,
	XInstValueHolder instValueHolder) {
      super(threadDefinition, startingStatementCount, threadKind, threadQualifiers, threadScheduler, instValueHolder);
      this.evalScope = evalScope;
   }

   /**
    * Does nothing outside interpreter mode or when no factory exists. Any exception raised while
    * reporting is only logged, so error handling never throws out of the thread.
    */
   @Override protected void onEvalError() {
      try {
	 IHidEvaluationGuardian guardian = getGuardian();
	 if (!guardian.isInterpreter()) {
	    return;
	 }
	 XValueHolderFactory xValueHolderFactory = guardian.getFactory();
	 if (xValueHolderFactory == null) {
	    return;
	 }
	 // The scope's element must be an IRfAssertExpectElement; otherwise the cast fails and the
	 // exception is logged.
	 IRfAssertExpectElement model = (IRfAssertExpectElement) evalScope.getElement();
	 XInstValueHolder scope = getInstValues();
	 String errorMessage = DVTStringUtil.concat("Internal exception encountered when evaluating '", 
	     model.getName(), "' in scope '", scope, "'");
	 guardian.logError(errorMessage);
	 // The result is filed under the instance holder's element path.
	 xValueHolderFactory.reportAssertResult(scope.getElementPath(), model, AssertTM.AssertResult.ERROR);
      } catch (Exception e) {
	 DVTLogger.INSTANCE.logError(e);
      }
   }
   
   @Override
   public String toString() {
      return "xConcurrentThread@" + this.getThreadNumber();
   }

   public AssertTM getAssertTM() {
      return this.evalScope.getAssertTM();
   }



	private XConcurrentAssertBlockEvalScope blockScope;

	/**
	 * Reports in the same way as onEvalError, but takes the element from getNamedElement and files
	 * the result under the path of the holder's elaborated instance.
	 */
	protected void runAssertion() {
		try {
		IHidEvaluationGuardian guardian = getGuardian();

		if (!guardian.isInterpreter())
			return;

		XValueHolderFactory factory = guardian.getFactory();
		if (factory == null)
			return;

			IRfAssertExpectElement assertExpect = (IRfAssertExpectElement) evalScope.getNamedElement();
			XInstValueHolder parentHolder = getInstValues();
			guardian.logError(DVTStringUtil.concat("Internal exception encountered when evaluating '",
					assertExpect.getName(), "' in scope '", parentHolder, "'"));
			factory.reportAssertResult(parentHolder.getELInstance().getPath(), assertExpect,
							AssertTM.AssertResult.ERROR);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
