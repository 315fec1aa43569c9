/*
 * Defines the common contract for HID objects: list containers of their own kind that report one
 * of five HidKind values. Only getHidKind and visitHidObject lack a body; every other member has a
 * default of null, 0, -1, false, a no-op or the receiver itself. The two evaluate methods instead
 * throw UnknownHidObjectEvaluationException, so a variant that can be evaluated must override them
 * before callers get the non-null ELParamValueScope they promise.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IHidObject extends ListContainer<IHidObject> {
    
    /**
     * Each object reports exactly one of these through getHidKind.
     */
    public enum HidKind {
        HID, IMPLICIT, ACCESS, OPERATOR,HOLDER
    }
    
    public HidKind getHidKind();
    
    default public ElementPath getHierarchicalPath(IRfNamedElement scope, ElementPath extension, ELManager evaluator) {
        return null;
    }

    default int getParametricDependencyValue() {
        return 0;
    }

    default int getInducedParametricDependencyValue() {
        return 0;
    }

    default boolean hasHierarchyPathReferences() {
        return false;
    }

    /**
     * Falls back on equals, which is identity unless the implementing class overrides it.
     */
    default boolean checkEquals(Object obj) {
        return this.equals(obj);
    }

    boolean visitHidObject(IRfSingleLangProject project,IHidVisitor<?> visitor);

    /**
     * Returns the receiver as the container's element type; no cast is needed because the
     * interface binds ListContainer to IHidObject.
     */
    @Override
    default IHidObject internalThis(){
        return this;
    }

    default void deepClean(){}
    
    default  @NotNull ELParamValueScope evaluate(IHidEvaluator xtor, BitVectorContext attributes, IHidEvaluationGuardian guard){
            throw new UnknownHidObjectEvaluationException(this);
    }
    
    default @NotNull ELParamValueScope evaluateForSize(IHidEvaluator xtor, IRfNamedElement scope, IHidEvaluationGuardian guard){
        throw new UnknownHidObjectEvaluationException(this);
    }
    
    default void resolveInContext(IHidEvaluator evaluator, IHidEvaluationGuardian guard, ParserPath path,IHidObject parent, boolean isInterfaceDecl) { }

    /**
     * Null means this object produced no constraint value.
     */
    default XCValue collectConstraints(XCModel model, XCModel.VariableName name,IHidEvaluator xtor, BitVectorContext attributes,IHidEvaluationGuardian guard){
        return null;
    }
    
    default HidOperatorWrapper xGetWithClause() {
        return null;
    }
    
    default int xGetLine() {return -1;}

    /**
     * CHANGE is the event kind reported unless a subtype overrides it.
     */
    default IHidOperator.XEventControlKind xEventKind() {
        return IHidOperator.XEventControlKind.CHANGE;
    }

    default String toConstraintString() {
        return this.toString();
    }

    default int getUsageIndex() {
        return -1;
    }

    default int getInvocNumber() {
        return -1;
    }

    default void markElaborated() {}

    /**
     * Returns the same instance, not a copy, so changes made through the result reach the original
     * unless a subtype overrides this.
     */
    default IHidObject hidObjectCopy() {
        return this;
    }
    
    /**
     * Every object shares HidUtils.DEFAULT_BUILDERS unless it overrides this.
     */
    default IHidBuilders getHidBuilders() {
        return HidUtils.DEFAULT_BUILDERS;
    }

}
