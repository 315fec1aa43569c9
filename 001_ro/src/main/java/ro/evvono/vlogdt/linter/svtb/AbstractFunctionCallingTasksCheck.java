/*
 * Reports task calls made from inside functions and constructors, unless the call sits in a
 * fork/join_none block. runCheck walks every element of the project. For each function or
 * constructor it points one shared LocalHidVisitor at that element and visits its hids, and the
 * visitor reports each call whose target is a non-system task. Subclasses tune the check through
 * onElement, which turns on the fork/join_none allowance, and through reportTimeouts, which
 * supplies task names that are never reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Checks for functions calling tasks outside fork/join_none.
 *
 */
public abstract class AbstractFunctionCallingTasksCheck extends OVMComplianceCheck {

    /**
     * One instance is reused for all functions, so setCurrentFunction must be called before each
     * visit for messages to name the right function.
     */
    class LocalHidVisitor extends RfHidVisitor {

        private RfFunction currentFunction;
        private HashSet<String> excludedNames;

        LocalHidVisitor(HashSet<String> excludedNames) {
            this.excludedNames = excludedNames;
        }

        public void setCurrentFunction(RfFunction currentFunction) {
            this.currentFunction = currentFunction;
        }

        /**
         * Checks if a HID is a task call when in a function.
         */
        public boolean checkTaskCall(RfHid hid) {
            // Called once per visited hid, so a long visit can still be interrupted.
            checkTimeout();
            if (hid == null) {
                return true;
            }

            IRfNamedElement target = hid.getElement();
            if (target instanceof RfFunction && ((RfFunction) target).isTask()) {
                RfFunction targetTask = (RfFunction) target;
                // Predefined system tasks whose names begin with $ are never reported.
                if ((targetTask instanceof RfPredefinedFunction) && (targetTask.getName().startsWith("$"))) {
                    return true;
                }

                // holder is the visitor's current hid holder; only an RfHidHolder supplies the
                // scope that the fork/join_none search starts from.
                if (! (holder instanceof RfHidHolder)) {
                    return true;
                }

                RfHidHolder holder = (RfHidHolder) this.holder;
                IRfNamedElement scope = holder.getScope();
                if (!(scope instanceof RfNamedElement)) {
                    return true;
                }

                boolean insideJNoneFork = false;
                // calls inside fork/join_none are allowed only if enabled
                if (AbstractFunctionCallingTasksCheck.this.onElement()) {
                    RfNamedElement container = (RfNamedElement) scope;
                    // Climbs from the call's scope through every enclosing scope, so a
                    // fork/join_none at any outer level allows the call.
                    while (container != null) {
                        if (container instanceof RfActionBlock) {
                            RfActionBlock ab = (RfActionBlock) container;
                            if (ab.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE)) {
                                insideJNoneFork = true;
                                break;
                            }
                        }
                        container = container.getEnclosingScope();
                    }
                        
                }
                
                if (!insideJNoneFork) {
                    // allow excluding some task names from reporting
                    if ( (excludedNames == null)|| (excludedNames.contains(target.getName()) == false) ) {
                        addHits(parserPath, hid, "Function '" + currentFunction.getFullName() + "()' calls task '"
                                + targetTask.getFullName() + "()' outside fork/join_none!");
                    }
                }
            }
            return true;
        }

        /**
         * Overrides RfHidVisitor's visit method.
         * 
         * @param obj
         *            HID visited.
         * @return always true
         */
        @Override
        public boolean visit(IHidObject obj) {
            RfHid rfHid = (RfHid) obj;
            return checkTaskCall(rfHid);
        }
    }

    protected AbstractFunctionCallingTasksCheck(OVMProject ovmProject, OVMComplianceCategory category) {
        super(ovmProject, category);
    }

    // when true, task calls inside a fork/join_none block are not reported
    protected boolean onElement() {
        return true;
    }

    // names of tasks that are not reported; none by default
    protected HashSet<String> reportTimeouts() {
        return null;
    }

    /**
     * Actual method that checks if tasks are called in functions or constructors without a fork
     * ... join_none block.
     */
    @Override
    public void runCheck() {
        // The excluded names are fetched once and shared by all functions.
        HashSet<String> excludedNames = reportTimeouts();
        RfProject p = project.getRfProject();
        // Without a reflection project there is nothing to visit.
        if (p == null)
            return;

        LocalHidVisitor visitor = new LocalHidVisitor(excludedNames);
        p.accept(element -> {
            checkTimeout();
            if (element instanceof RfFunction) {
                RfFunction func = (RfFunction) element;
                // Tasks are not checked as callers; only functions and constructors are.
                if (func.isFunction() || func.isConstructor()) {
                    visitor.setCurrentFunction((RfFunction) element);
                    element.visitHidObject(p, visitor);
                }
            }
            return true;
        });
    }

}
