/*
 * Evaluates a foreach loop by walking an iterator that the looped value builds from the index
 * arguments at construction. Each nextObject call advances the iterator and returns the body while
 * an element is available. It returns null once the iterator is exhausted or the scope has ended.
 * evalStatement counts body evaluations against the loop limit: in UVM runtime elaboration it
 * warns and ends the scope, otherwise it throws.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector;

public class XForeachEvalScope extends XEvalScope {
    private IXIterator iterator;

    private IHidObject body;
    private int iterations;

    public XForeachEvalScope(IRfNamedElement element, IHidOperator operator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian, IHidObject body, IELParamValue value,
                             List<IHidObject> args) {
        super(element, operator, evaluator, context, guardian);

        this.body = body;
        // The iterator is created once here, so the iterations are fixed when the scope is built.
        this.iterator = value.iterateHids(args, evaluator, guardian);
    }

    @Override
    protected ELParamValueScope evalStatement(IHidObject object) {
        // The count is compared before it is incremented, so with limit 3 the fourth body
        // evaluation trips the limit.
        if (iterations++ >= limit) {
            String error = "Foreach loop counter > " + limit;
            if (!isUvmRuntimeElab(guardian)) {
                guardian.logError(error);
                throw new MaxLoopCountEvaluationException(operator, limit);
            } else {
                guardian.logWarning(error);
                end();
            }
        }
        return super.evalStatement(object);
    }

    @Override
    protected IHidObject nextObject() {
        if (ended) {
            return null;
        }

        boolean result;
        // In linter mode the advance result becomes a one-bit value for the guardian: zero when
        // exhausted, unknown when the iterator is an XUnknownSizeIterator, and one otherwise. The
        // guardian's answer, not the iterator alone, then decides whether the body runs.
        if (guardian.isLinterStaticAnalysisMode()) {
            final VlogBitVector value;
            if (!iterator.advance()) {
                value = VlogBitVector.ZERO_BIT;
            } else {
                if (iterator instanceof XUnknownSizeIterator) {
                    value = VlogBitVector.UNKNOWN_BIT;
                } else {
                    value = VlogBitVector.ONE_BIT;
                }
            }
            result = guardian.guardControlFlowConditionTested(element, operator.getLHValue(), evaluator, value, iterations);
        } else {
            result = iterator.advance();
        }

        return result ? body : null;
    }

    @Override
    protected boolean isRepeating() {
        return true;
    }

    public void setBody(IHidObject body) {
        this.body = body;
    }

    @Override
    protected boolean isLoop() {
        return true;
    }
}
