/*
 * Reports functions declared without an explicit return type by walking every named element of the
 * project with a visitor and flagging functions whose return data type has an empty type string.
 * Tasks, functions in pre-waived files, functions with no data type and functions declared in
 * covergroups are skipped. The optional allowIfNoReturn parameter, held in a field, relaxes the
 * rule. When it is set, a function is reported only if a nested operator visit finds either a
 * return statement or an assignment to the function itself. Hits on extern functions that have an
 * implementation are placed at the implementation.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Do not use the implicit syntax for function return type
 */
@CheckVersion("15.1.9")
@CheckID("SVTB.12.7")
@CheckName("SVTB.12.7")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.RETURN })
@CheckTitle("Do not use the implicit syntax for function return type")
@CheckDescription(""
        + "Explicitly specify the function return type or void. "
        + "Event if the standard allows using an implicit syntax, very few are aware about the logic implicit type.\n"
        + "\n"
        + "Examples:\n"
        + "   function f1(); // not allowed\n"
        + "   function [1:0] f2(); // not allowed\n"
        + "   function unsigned f3(); // not allowed\n"
        + "\n"
        + "Check supports pre-waiving.")
public class Check_SVTB_12_7 extends OVMComplianceCheck {

    /* Begin check parameters */
    @CheckParameter(defaultValue = "false", description = ""
            + "When true, allows the functions that do not possess a return statement, to use an implicit return type syntax.",
            name = "allowIfNoReturn", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
    boolean pAllowIfNoReturnValue;

    /* End check parameters */

    public Check_SVTB_12_7(OVMProject oVMProject, OVMComplianceCategory category) {
        super(oVMProject, category);
    }

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();

        // Every branch of this visitor returns true, so the traversal always continues to the next
        // element. The filters below only decide whether a hit is added.
        IRfNamedElementVisitor neVisitor = namedElement -> {
                            // Runs for each visited element before any filter, including elements
                            // that are later skipped.
                            checkTimeout();

                            // skip prewaived files
                            if (checkPreWaivers(namedElement.getFile())) {
                                return true;
                            }

                            if (!(namedElement instanceof RfFunction)) {
                                return true;
                            }
                            RfFunction functionElement = (RfFunction) namedElement;

                            // skip tasks
                            if (!functionElement.isFunction()) {
                                return true;
                            }

                            DataType returnDataType = functionElement.getDataType();
                            // A missing data type is not treated as an implicit return type, so
                            // such a function is skipped rather than reported.
                            if (returnDataType == null) {
                                return true;
                            }

                            // skip if it is a function with explicit return type
                            String returnTypeString = returnDataType.getType();
                            // Any non-empty type string counts as explicit, whatever it contains.
                            // Only a null or empty string lets the function go on to be checked.
                            if (returnTypeString != null && !returnTypeString.isEmpty()) {
                                return true;
                            }

                            // skip functions declared inside covergroups
                            if (functionElement.getEnclosingScope() instanceof RfCovergroup) {
                                return true;
                            }
                            // if we do not allow the function to not have a return
                            if (!pAllowIfNoReturnValue) {
                                addHitOnFunction(functionElement);
                                return true;
                            }

                            // When the parameter is true but there is no hid holder, the body
                            // cannot be inspected, so the function is left unreported.
                            if (functionElement.getHidHolder() == null) {
                                return true;
                            }
                            // A one-element array is used because the anonymous visitor below
                            // cannot assign to a captured local variable.
                            boolean[] hasReturn = new boolean[1];
                            // getType restricts the visit to IHidOperator objects, so the cast to
                            // RfHidOperator applies only to operators.
                            functionElement.visitHidObject(null, new IHidVisitor<IHidOperator>() {
                                @Override
                                public boolean visit(IHidOperator hidOperator) {
                                    RfHidOperator rfOperator = (RfHidOperator) hidOperator;
                                    if (rfOperator.isReturnStatement()) {
                                        hasReturn[0] = true;
                                    }

                                    // Non-assignment operators stop here, but the visitor still
                                    // returns true so the walk continues through the rest of the
                                    // body.
                                    if (!rfOperator.isAssignment()) {
                                        return true;
                                    }
                                    IHidObject lhValue = rfOperator.getLHValue();
                                    // An assignment whose left-hand side is the function element
                                    // itself also counts as returning a value. The cast to Object
                                    // makes equals compare the two unrelated types directly.
                                    if (((Object) lhValue).equals(functionElement)) {
                                        hasReturn[0] = true;
                                    }

                                    return true;
                                }

                                @Override
                                public void setHolder(IHidHolder holder) {
                                    IHidVisitor.super.setHolder(holder);
                                }

                                public Class<IHidOperator> getType() {
                                    return IHidOperator.class;
                                }
                            });
                            // The parameter is true and neither a return statement nor a
                            // self-assignment was found, so the implicit type is allowed.
                            if (!hasReturn[0]) {
                                return true;
                            }

                            addHitOnFunction(functionElement);

                            return true;
                        };

        rfProject.accept(neVisitor);
    }

    private void addHitOnFunction(RfFunction rfFunction) {
        // For an extern function whose implementation is known, the hit goes to the
        // implementation's parser path and start line. Any other function, including an extern one
        // with no implementation, is reported on its own declaration.
        if (rfFunction.isExtern() && rfFunction.getImplementation() != null) {
            RfDefElement implementation = rfFunction.getImplementation();
            addHit(implementation.getParserPath(), implementation.getStartLine(),
                    "Function '" + rfFunction.getFullName() + "()' has no explicit return type!", null);
        } else {
            addHit(rfFunction, "Function '" + rfFunction.getFullName() + "()' has no explicit return type!");
        }
    }

    // Returns true only for a non-null file whose parser path the project waivers mark as waived
    // for this check. A null file is never treated as waived.
    private boolean checkPreWaivers(RfFileDef fileDef) {

        if (fileDef == null) {
            return false;
        }

        return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);

    }
}
