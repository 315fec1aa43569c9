/*
 * Reports fork statements that are not wrapped in the expected protective form. It visits every
 * HID operator in the project. An operator is considered only when the subclass's isViolation
 * accepts it, its path is not waived, and its left-hand value is an implicit element named "fork".
 * The enclosing scopes are then walked outward to the nearest fork-join block. A hit carrying the
 * subclass's message is added unless that block holds exactly one statement and that statement is
 * a begin-end block. When allowed, variable declarations at the top of the block are not counted
 * as statements.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfWait;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

public abstract class AbstractProtectiveForkForMethodCallsCheck extends OVMComplianceCheck{

    /**
     * Read by checkOperator while it counts the fork's children.
     */
    @CheckParameter(name = "allowDeclarationsInsideProtectiveFork", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "When true, allow variable declarations at the beginning of the protective fork.")
    protected boolean allowDeclarationsInFork;
    protected AbstractProtectiveForkForMethodCallsCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // The anonymous visitor reads scope and parserPath, which the traversal supplies through
        // setHolder and setParserPath. Every branch returns true, so a hit never stops the
        // traversal.
        project.getRfProject().visitHidObject(null, new IHidVisitor() {
            RfNamedElement scope;
            ParserPath parserPath;

            /**
             * Checks if any assignment operator has violation:
             */
            public boolean checkOperator(RfHidOperator assignment) {
                // Waived paths are skipped before checkTimeout and before the subclass test.
                if (isSkippedPath(parserPath)) return true;
                AbstractProtectiveForkForMethodCallsCheck.this.checkTimeout();
                if (!isViolation(assignment)) return true;

                IHidObject target = assignment.getLHValue();
                if (!(target instanceof RfHidImplicit)) return true;
                if (!((RfHidImplicit) target).getName().equals("fork")) return true;

                HidOperatorOccurrence occurrence = assignment.getOccurrence();
                if (occurrence == null) {
                    return true;
                }

                // An operator nested directly in a wait statement is judged by the scope that
                // holds the wait.
                RfNamedElement nonWaitScope = scope;
                if (nonWaitScope instanceof RfWait) {
                    nonWaitScope = nonWaitScope.getEnclosingScope();
                }

                // Code outside any action block cannot be inside a fork, so it is reported at
                // once.
                if (!(nonWaitScope instanceof RfActionBlock)) {
                    addHit(parserPath, occurrence, getViolationMessage());
                    return true;
                }

                RfActionBlock scopeBlock = (RfActionBlock) nonWaitScope;
                // Climbs through nested action blocks until one carries a fork, join, join_any or
                // join_none qualifier. Reaching a scope that is not an action block means no such
                // block exists, and a hit is added.
                while (!scopeBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN) &&
                        !scopeBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_ANY) &&
                        !scopeBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FORK_JOIN_NONE)) {
                    RfNamedElement enclosingScope = scopeBlock.getEnclosingScope();
                    if (enclosingScope instanceof RfActionBlock) {
                        scopeBlock = (RfActionBlock) enclosingScope;
                    } else {
                        addHit(parserPath, occurrence, getViolationMessage());
                        return true;
                    }
                }

                // When the fork block has no declaration, nothing is reported.
                if (scopeBlock != null && scopeBlock.getDeclaration() != null) {
                    Collection<RfDefElement> elements = scopeBlock.getDeclaration().getChildren();
                    if (elements != null) {
                        int defElementCount = elements.size();
                        // By default the first child is the one tested.
                        RfDefElement childElement = elements.iterator().next();
                        // With declarations allowed, each RfFieldDef child is subtracted and the
                        // last other child is the one tested. For example, a fork holding two
                        // field declarations and one begin-end block starts with a count of 3,
                        // drops to 1, and passes. Without the option the count stays at 3 and a
                        // hit is added.
                        if (allowDeclarationsInFork && defElementCount>1) {
                            //variable declarations are not counted as statements of the fork
                            for(RfDefElement element:elements){
                                if(element instanceof RfFieldDef){
                                    defElementCount--;
                                }else {
                                    childElement = element;
                                }
                            }
                        }

                        // Only one shape passes: a single child that is an action block definition
                        // whose named element is a begin-end block. Every other shape reaches one
                        // of the addHit calls below.
                        if (defElementCount == 1) {
                            if (childElement instanceof RfActionBlockDef) {
                                RfNamedElement blockDeclaration = childElement.getNamedElement();
                                if (blockDeclaration instanceof RfActionBlock) {
                                    RfActionBlock actionBlock = (RfActionBlock) blockDeclaration;
                                    if (!actionBlock.hasBlockQualifier(IRfActionBlockElement.BlockQualifier.BEGIN_END)) {
                                        addHit(parserPath, occurrence, getViolationMessage());
                                    }
                                } else {
                                    addHit(parserPath, occurrence, getViolationMessage());
                                }
                            } else {
                                addHit(parserPath, occurrence, getViolationMessage());
                            }
                        } else {
                            addHit(parserPath, occurrence, getViolationMessage());
                        }
                    } else {
                        // A fork whose declaration has no child collection is reported.
                        addHit(parserPath, occurrence, getViolationMessage());
                    }
                }

                return true;
            }

            @Override
            public Class<RfHidOperator> getType() {
                return RfHidOperator.class;
            }

            @Override
            public void setHolder(IHidHolder iHidHolder) {
                // Assumes the holder is an RfHidHolder whose scope is an RfNamedElement.
                this.scope = (RfNamedElement) ((RfHidHolder) iHidHolder).getScope();
            }

            @Override
            public void setParserPath(ParserPath path) {
                this.parserPath = path;
            }

            @Override
            public boolean visit(IHidObject object) {
                return checkOperator((RfHidOperator) object);
            }
        });
    }

    /**
     * @param assignment the assignment to be checked
     * @return True when the assignment is in violation of current check.
     */
    protected abstract boolean isViolation(RfHidOperator assignment);

    /**
     * @return String description of the violation
     */
    protected abstract String getViolationMessage();
    /*** HELPER METHODS ***/
    private boolean isSkippedPath(ParserPath path) {
        // Waivers are looked up for this check and path.
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
