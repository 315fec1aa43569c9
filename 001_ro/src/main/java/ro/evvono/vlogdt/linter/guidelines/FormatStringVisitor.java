/*
 * Visitor that is fed the hierarchical-identifier objects of each holder and records
 * assignment-related facts per parser path. It files assignment operators whose first right-hand
 * value calls a method named new or create under the current parser path. For any operator whose
 * left side is an implicit name of a field of the holder's scope, it also records that field.
 * setHolder must be called before visit, because visit dereferences holderScope. The maps keep
 * growing across holders and paths and are read through the getters after the walk. Objects with
 * no file, on waived paths, in predefined scopes, or in OVM files or elements are skipped.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Collects, per parser path, the assignments whose right side calls new or create,
 * and the fields assigned through implicit references.
 */
class FormatStringVisitor implements IHidVisitor<IHidObject> {
    /**
     * Scope of the current holder, replaced by each setHolder call; visit needs it to be non-null.
     */
    RfNamedElement holderScope;
    /**
     * Maps every operator with an implicit field on its left side to that field, whatever its
     * right side is.
     */
    private Map<RfHidOperator,RfField> fieldByOperator;
    /**
     * Creating operators grouped by the parser path that was current when they were visited; a
     * path's list is made on its first hit.
     */
    private Map<ParserPath, List<RfHidOperator>> operatorsByPath = new HashMap<>();
    private Map<ParserPath, Set<RfField>> fieldsByPath;
    OVMProject project;
    /**
     * Key under which visit files new/create operators; it is also the path checked against
     * project waivers.
     */
    ParserPath parserPath;
    OVMComplianceCheck check;

    public FormatStringVisitor(OVMProject project, OVMComplianceCheck check) {

        fieldByOperator = new HashMap<>();
        fieldsByPath = new HashMap<>();
        this.project = project;
        this.check = check;
    }

    @Override
    public void setParserPath(ParserPath parserPath) {
        this.parserPath = parserPath;
    }


    @Override
    public void setHolder(IHidHolder holder) {
        holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
    }

    public Map<ParserPath, List<RfHidOperator>> getOperatorsByPath() {
        return operatorsByPath;
    }

    public Map<ParserPath, Set<RfField>> getFieldsByPath() {
        return fieldsByPath;
    }

    public Map<RfHidOperator,RfField> getFieldByOperator() {
        return fieldByOperator;
    }

    /**
     * The checks before the switch are exits that return true without recording anything: a
     * missing file, a waived path, a predefined scope, an OVM file name or an OVM type container.
     * After them, only OPERATOR objects are examined, and every path ends by returning true.
     */
    @Override
    public boolean visit(IHidObject iHidObject) {
        RfFileDef file = holderScope.getFile();
        if (file == null)
            return true;

        if (project.getProjectWaivers().isPathWaived(parserPath, check))
            return true;

        if(holderScope.isPredefined())
            return true;

        if (project.isOVMFile(file.getName()))
            return true;

        RfNamedElement closestTypeContainer = holderScope.getClosestTypeContainer();
        if (project.isOVMElement(closestTypeContainer))
            return true;

        switch (iHidObject.getHidKind()) {
            case OPERATOR:
                RfHidOperator operator = (RfHidOperator) iHidObject;
                // For an implicit left side such as obj in obj = new(), the name is looked up
                // among the holder scope's local fields. A hit is recorded even when the right
                // side is not a constructor call.
                if (operator.getLHValue() instanceof RfHidImplicit) {
                    RfField localMember = holderScope.getLocalMember(RfField.class, ((RfHidImplicit) operator.getLHValue()).getName(), true);
                    if (localMember != null) {
                        fieldByOperator.put(operator, localMember);
                    }
                }

                // Only the first right-hand value is inspected; a null or empty list records
                // nothing further.
                ListContainer rhValues = operator.getRHValues();
                if (rhValues != null && !rhValues.isEmpty()) {
                    IHidObject rHValue = (IHidObject) rhValues.get(0);

                    // A plain reference counts only when it resolves to a function.
                    // MethodCallUtils then rebuilds the call, and the operator is kept if the
                    // called method is named new or create. Any other element leaves the switch.
                    if (rHValue instanceof RfHid) {
                        IRfNamedElement callEelement = ((RfHid) rHValue).getElement();
                        if (callEelement instanceof RfFunction) {
                            MethodCall methodCall = MethodCallUtils.getMethodCall(rHValue, callEelement, null, null, false, null);
                            if (methodCall != null && methodCall.method != null) {
                                if(methodCall.method.getName().equals("new") || methodCall.method.getName().equals("create")){

                                    if (operatorsByPath.containsKey(parserPath)) {
                                        operatorsByPath.get(parserPath).add(operator);
                                    } else {
                                        operatorsByPath.put(parserPath, new ArrayList<>());
                                        operatorsByPath.get(parserPath).add(operator);
                                    }
                                }
                            }

                        } else {
                            break;
                        }
                    } else if (rHValue instanceof RfHidAccessArgs) {
                        // A reference with arguments already carries its resolved call, so its
                        // method name is switched on directly. Both new and create append the
                        // operator to the current path's list, and other names are ignored.
                        MethodCall methodCall = ((RfHidAccessArgs) rHValue).getMethodCall();
                        if (methodCall != null && methodCall.method != null) {
                            switch (methodCall.method.getName()){
                                case "new" :{
                                    if (operatorsByPath.containsKey(parserPath)) {
                                        operatorsByPath.get(parserPath).add(operator);
                                    } else {
                                        operatorsByPath.put(parserPath, new ArrayList<>());
                                        operatorsByPath.get(parserPath).add(operator);
                                    }
                                    break;
                                }
                                case "create" :{
                                    if (operatorsByPath.containsKey(parserPath)) {
                                        operatorsByPath.get(parserPath).add(operator);
                                    } else {
                                        operatorsByPath.put(parserPath, new ArrayList<>());
                                        operatorsByPath.get(parserPath).add(operator);
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public Class<IHidObject> getType() {
        return IHidObject.class;
    }
}
