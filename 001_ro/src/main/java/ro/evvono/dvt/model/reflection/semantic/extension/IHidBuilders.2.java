package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.Pair;

/**
 * Factory for hid, operator, access and statement nodes; builds an element from its parts without
 * evaluating it.
 */
public interface IHidBuilders {
    
    Hid buildHid(String name, IRfNamedElement owner, HidOccurrence occurrence, long flags);

    HidOperator buildOperator(IHidObject owner, List<IHidObject> parts, int accessType,
            IHidOperatorConstants.OperatorKind kind, String concatRepTxt, HidOperatorOccurrence occurrence, long flags);
    
    HidOperator buildNotOperator(
            IHidObject part,
            HidOperatorOccurrence eOccurrence);
    
    HidOperator buildCycleDelayRangeOperator(
            IHidObject part,
            List<IHidObject> parts,
            IHidOperatorConstants.OperatorKind cycleDelayRange,
            HidOperatorOccurrence eOccurrence);

    HidOperator buildCycleDelayConstOperator(
            IHidObject part,
            List<IHidObject> parts,
            IHidOperatorConstants.OperatorKind kind,
            HidOperatorOccurrence eOccurrence);
    
    HidOperator buildDefparamOperator(
            ElementPath owner,
            IRfScopeElement scopeElement,
            String value,
            int index);

    /**
     * The parts list variant carries arguments between prev and next; the three-argument form has
     * none.
     */
    HidAccess buildAccess(Hid prev, Hid next, List<IHidObject> parts, int accessType);
    HidAccess buildAccess(Hid prevHid, Hid hid, int accessType);
    
    HidImplicit buildImplicit(String name, int accessType);

    HidEvalCenter.SeqBlockStatement buildSeqBlockStatement(String blockName, ListContainer<IHidObject> parts,
            IRfNamedElement eostmts, HidOperatorOccurrence occurrence);
    
    /**
     * Returns two operators as a pair built from the event text and its source operator and
     * evaluator.
     */
    Pair<HidOperator, HidOperator> xBuildEvents(String s, IHidOperator ehSrc, IHidEvaluator eSrc);
    
    /*
     * Statement building
     */
    HidOperator xBuildWaitTriggeredStatement(IRfNamedElement ehSrc);
    HidOperator xBuildTriggerEvent(IRfNamedElement ehSrc);
    
    HidOperator xBuildSamplingExpressionEvent(IHidObject srcOperator, IHidEvaluator eSrc, boolean sampledValue);
    HidOperator xBuildSamplingOccurenceEvent(String vlogSystemFunction, IHidEvaluator eSrc);
    
    /**
     * Builds a property or sequence call from the called symbol, an ampersand operator and the
     * remaining operators.
     */
    HidOperator propertySequenceCallOperator(
            IHidObject symSrc,
            HidOperator dnrAmpersand,
            List<HidOperator> dnrOperator
        );
}
