package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;

import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;

public interface IHidAccessArgs {
    /**
     * Shared empty marker; hasEmptyParentheses matches it by reference, not by contents.
     */
    public static final ArrayListContainer<IHidOperator> EMPTY_PARENTHESES = ArrayListContainer.empty();
    
    MethodCall getMethodCall(IHidEvaluationGuardian guardian);    
    
    /**
     * Evaluates with DUMMY_EVAL_GUARDIAN, which reports no errors, enforces no step limit and
     * skips nothing.
     */
    default MethodCall getMethodCall() {
        return getMethodCall(IHidEvaluationGuardian.DUMMY_EVAL_GUARDIAN);
    }
    
    List<MethodCall> getMethodCalls(IHidEvaluationGuardian guardian);
    
    IHidOperator getWithClause();
    
    List<? extends IHidObject> getArgumentValues();

    default boolean hasEmptyParentheses() {
        final List<?> arguments = getArgumentValues();
        // Identity comparison: only the shared EMPTY_PARENTHESES instance counts, so an empty list
        // built elsewhere reports false.
        return (arguments == EMPTY_PARENTHESES) ? true : false;
    }

}
