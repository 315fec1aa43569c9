/*
 * Gives checks about casting four-state values a shared way to find the if-condition that guards a
 * statement and to collect the hierarchical identifiers that condition covers. findGuardExpression
 * climbs from a scope to the nearest conditional block and returns that block's condition. For an
 * else block it instead uses the last conditional sibling before it. collectHids flattens such a
 * context into RfHid objects and caches the set per enclosing element in hidsByElement, which
 * unregisterCache empties.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

public abstract class AbstractFourStateCastCheck extends OVMComplianceCheck {
    @CheckParameter(name = "handleTimeAsFourState", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
            defaultValue = "false",
            description = "In SystemVerilog time is a 4 state 64 bit. To avoid useless failed hits, by default this rule handles time as a 2 state type.")
    protected boolean handleTimeAsFourState;

    /**
     * Read by collectHids: when set, only the arguments of $isunknown calls count as guarded;
     * otherwise every identifier in the guard context does.
     */
    @CheckParameter(name = "useIsUnknownGuard", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
            defaultValue = "false",
            description =
            "When true only the following guard pattern is allowed:\n" +
            " function void bit_func(bit bit_var);\n" +
            " endfunction\n" +
            "\n" +
            " if($isunknown(logic_var)) // there must be an if action block with the $isunknown(name) condition before the assignment oe the method call\n" +
            "  ... \n" +
            " bit_var = logic_var;\n"+
            " bit_func(logic_var);")
    protected boolean useIsUnknownGuard;

    protected AbstractFourStateCastCheck(OVMProject ovmProject, OVMComplianceCategory category) {
        super(ovmProject, category);
    }

    /**
     * Cache of guarded hids per enclosing element, filled once per key by collectHids and emptied
     * in unregisterCache.
     */
    protected Map<IRfNamedElement, Set<RfHid>> hidsByElement = new HashMap<IRfNamedElement, Set<RfHid>>();

    /**
     * Returns null when no enclosing action block carries a condition, for example for a statement
     * that is not nested in any if.
     */
    protected IHidObject findGuardExpression(IRfScope element) {
        IRfScopeElement currentElement = element;
        while (currentElement != null) {
            if (currentElement instanceof RfActionBlock) {
                RfActionBlock actionBlock = (RfActionBlock) currentElement;
                // The innermost conditional block wins, so for an if nested inside another if the
                // inner condition is returned.
                if (actionBlock.isConditionalWithExpression()) {
                    return actionBlock.getConditionalBlockExpression();
                } else if (actionBlock.isElse()) {
                    // An else branch has no condition of its own, so the search turns to the
                    // conditional block before it and stops climbing, even if that search yields
                    // null.
                    return findPrecedingGuard(currentElement);
                }
            }
            currentElement = currentElement.getEnclosingScope();
        }
        return null;
    }

    /**
     * Only siblings listed before currentElement in the parent's members are considered; a parent
     * that is not an RfNamedElement gives null.
     */
    private IHidObject findPrecedingGuard(IRfScopeElement currentElement) {
        IRfScopeElement enclosingElement = currentElement.getEnclosingScope();
        if (!(enclosingElement instanceof RfNamedElement)) {
            return null;
        }

        RfActionBlock lastActionBlock = null;
        for (RfNamedElement child : ((RfNamedElement) enclosingElement).getMembers()) {
            if (!(child instanceof RfActionBlock)) {
                continue;
            }

            if (child.equals(currentElement)) {
                break;
            }

            RfActionBlock actionBlock = ((RfActionBlock) child);
            // Among preceding conditional blocks, the one with the greatest start offset is kept,
            // and the virtual offset breaks ties; for blocks starting at offsets 100 and 140, the
            // one at 140 is chosen.
            if (actionBlock.isConditionalWithExpression()) {
                if (lastActionBlock == null) {
                    lastActionBlock = actionBlock;
                } else if (lastActionBlock.getDeclaration().getStartOffset() < actionBlock.getDeclaration().getStartOffset() ||
                        (lastActionBlock.getDeclaration().getStartOffset() == actionBlock.getDeclaration().getStartOffset() &&
                        lastActionBlock.getDeclaration().getStartVirtualOffset() < actionBlock.getDeclaration().getStartVirtualOffset())) {
                    lastActionBlock = actionBlock;
                }
            }
        }

        return lastActionBlock == null ? null : lastActionBlock.getConditionalBlockExpression();
    }

    protected void collectHids(IRfNamedElement enclosingFunction, IHidObject context) {
        // Only the first call for a given element computes the set; later calls for the same
        // element with a different context change nothing.
        if (!hidsByElement.containsKey(enclosingFunction)) {
            Set<RfHid> hidSet = new HashSet<RfHid>();
            // Flattening with no exclusions yields every identifier in the context, nested ones
            // included.
            Set<IHid> innerHids = HidUtils.flattenToHids(context, HidFlatteningOption.NONE_EXCLUDED);
            if (useIsUnknownGuard) {
                for (IHid innerHid : innerHids) {
                    if (innerHid instanceof RfHid) {
                        RfHid rfInnerHid = (RfHid) innerHid;
                        IRfNamedElement target = rfInnerHid.getElement();
                        // The call is recognized by its resolved element being the predefined
                        // $isunknown function, not by the text of the call.
                        if (target instanceof RfPredefinedFunction && "$isunknown".equals(target.getName())) {
                            // this is a $isunknown expression, need to find the variable used inside as argument
                            for (MethodCall methodCall : MethodCallUtils.getMethodCalls(rfInnerHid)) {
                                if (methodCall.argumentValuesMap == null) {
                                    continue;
                                }

                                for (Map.Entry<IRfFieldElement, IHidObject> argument : methodCall.argumentValuesMapRaw.entrySet()) {
                                    IRfNamedElement param = argument.getKey();
                                    // Only the argument bound to the parameter named expression is
                                    // taken. Its value may be a plain hid, or an access whose
                                    // parent hid is the variable.
                                    if (param != null && param.getName().equals("expression")) {
                                        IHidObject paramValue = argument.getValue();
                                        // paramValue can be different subclass...
                                        if (paramValue instanceof RfHid) {
                                            hidSet.add((RfHid) paramValue);
                                        } else if (paramValue instanceof RfHidAccess) {
                                            RfHidAccess accessValue = (RfHidAccess) paramValue;
                                            Hid valueObject = accessValue.getParentHid();
                                            if (valueObject instanceof RfHid) {
                                                hidSet.add((RfHid) valueObject);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Without the guard mode, every RfHid in the context is treated as guarded, and
                // other IHid kinds are dropped.
                for (IHid innerHid : innerHids) {
                    if (innerHid instanceof RfHid) {
                        hidSet.add((RfHid) innerHid);
                    }
                }
            }

            // The set is stored even when empty, so an element with nothing guarded is not
            // computed again.
            hidsByElement.put(enclosingFunction, hidSet);
        }
    }

    /**
     * True when the project's waivers waive this check for parserPath.
     */
    protected boolean matchesPath(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }

    @Override
    public void unregisterCache() {
        super.unregisterCache();
        // Clearing the cache here keeps hids from a previous run out of the next one.
        hidsByElement.clear();
    }
}
