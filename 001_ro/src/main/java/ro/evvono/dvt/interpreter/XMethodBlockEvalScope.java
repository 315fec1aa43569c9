/*
 * Runs one method body as an evaluation scope and turns its return exceptions into the call's
 * result. The constructor reads the method's declaration for the parser path and start line,
 * passes the line to the guardian, and keeps a label for tasks only. runScope lets the superclass
 * run the body, catches the return exceptions, and hands the result and the saved call context to
 * the operator's post-call step.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalJumpStatementException;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Scope holding calling information
 * 
 */
public class XMethodBlockEvalScope extends XEvalScopeWithParserPath {

    /**
     * This is the context of the calling site, kept apart from the scope's own context and passed
     * to xPostMethodExecute after the body ends.
     */
    protected BitVectorContext callContext;
    private String taskName;

    public XMethodBlockEvalScope(IHidOperator operator, IHidEvaluator evaluator, BitVectorContext context, BitVectorContext callContext,
            IHidEvaluationGuardian guardian, ListContainer<IHidObject> nextValues) {
        super(operator, evaluator, context, guardian, nextValues);
        this.callContext = callContext;

        IRfNamedElement next = evaluator.getNamedElement();

        if (next instanceof IRfMethodElement) {
            IRfMethodElement method = (IRfMethodElement) next;

            IRfDefElement e = next.xGetDeclaration();

            // Without a declaration, the path is null and the line is -1. For non-method elements
            // neither is set here.
            this.parserPath = e == null ? null : e.getParserPath();
            this.lineNumber = e == null ? -1 : e.getStartLine();
            // Only tasks get a label; functions leave it null, so getLabel returns null for them.
            this.taskName = method.isTask() ? next.getName() : null;

            guardian.setLineNumber(this.lineNumber);
        }
    }

    @Override
    public String getLabel() {
        return taskName;
    }

    @Override
    public ELParamValueScope runScope(XThread trace) {
        ELParamValueScope r = null;
        try {
            // A plain return ends the body with a null result, while a return with a result
            // carries the value out of the exception.
            super.runScope(trace);
        } catch (HidEvalJumpStatementException.HidEvalReturnException e) {
        } catch (HidEvalJumpStatementException.HidEvalReturnResultException e) {
            r = e.getReturnValue();
        }

        // The post step runs after normal completion and after both return kinds. A null value
        // after that step becomes ILLEGAL.
        r = operator.xPostMethodExecute(XUtils.getScopeValue(r), callContext, guardian);

        if (XUtils.getScopeValue(r) == null) {
            return ELParamValueScope.ILLEGAL;
        }

        return r;
    }

    @Override
    public String getElementLabel() {
        String optionalParams = "";
        String name = "[unknown]";

        // Falls back to "[unknown]" when there is no evaluator or named element, and hides the
        // names of encrypted elements.
        if (evaluator == null) {
            return name;
        }

        IRfNamedElement namedElement = evaluator.getNamedElement();

        if (namedElement == null) {
            return name;
        } else if (namedElement.isInsideEncrypted()) {
            return "<encrypted element>";
        }

        if (evaluator instanceof XValueHolder) {

            XNamedElement ref = ((XValueHolder) evaluator).getXElement();

            if (ref.isInsideEncrypted()) {
                return "<encrypted element>";
            }
            int flag = 7;

            // A holder is shown by its qualified name from getQualifiedNameFlags, followed by
            // empty parentheses because optionalParams stays empty.
            name = ref.getQualifiedNameFlags(flag) + "(" + optionalParams + ")";
        } else {
            name = namedElement.getFullNameLabel();
        }

        return name;
    }

    public IRfNamedElement nextValue() {
        return this.evaluator.getNamedElement();
    }

    @Override
    public void refreshValues(ListContainer<IHidObject> nextValues) {
        super.refreshValues(nextValues);
    }

    @Override
    public void bindContainer(ListContainer<IHidObject> nextValues) {
        super.bindContainer(nextValues);
    }
}
