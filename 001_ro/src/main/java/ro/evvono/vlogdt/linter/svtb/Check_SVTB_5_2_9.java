/*
 * Reports declarations whose type name is in the configurable fourStateTypes set. runCheck visits
 * every element of the project model. For fields it first resolves the associated type; if that
 * fails, it compares the declared type text with packed dimensions removed. For functions it
 * compares the return type, and for associated types it also checks associative array index types.
 * A resolved four-state type is unwrapped from enum and list wrappers before its name is compared.
 * reportIssue drops hits on UVM method overrides and on their arguments.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

@CheckVersion(value = "20.1.23")
@CheckID(value = "SVTB.5.2.9")
@CheckName(value = "SVTB.5.2.9")
@CheckLabel(labels = {RuleLabel.SINGULAR_DATA_TYPE, RuleLabel._4_STATE})
@CheckTitle(value = "Do not use 4-state types")
@CheckDescription(value = "Do not use 4-state types in SystemVerilog.\n\n"
        + "Examples:\n"
        + "logic a; // not allowed\n"
        + "reg b; // not allowed\n"
        + "integer c; // not allowed\n"
        + "time d; // not allowed\n\n"
        + "Note: Arguments and return types of UVM overidden methods are not checked.\n\n"
        + "Check supports pre-waiving.")
public class Check_SVTB_5_2_9 extends OVMComplianceCheck {

    // Matched by exact string equality against type names taken from data types, resolved types
    // and index types; defaults to logic, reg, integer and time.
    @CheckParameter(name = "fourStateTypes", type = CheckParameterType.CSL_STRING,
            description = "Comma separeted list of SystemVerilog 4-state types",
            defaultValue = "logic, reg, integer, time",
            required = CheckParameterRequired.OPTIONAL)
    protected HashSet<String> fourStateTypes;

    public Check_SVTB_5_2_9(OVMProject pw, OVMComplianceCategory cat) {
        super(pw, cat);
    }

    @Override
    public void runCheck() {

        // With no project model there is nothing to visit, and no hit is added.
        final RfProject projectModel = project.getRfProject();
        if (projectModel == null) {
            return;
        }

        // Every path of the visitor returns true, so all elements are visited. A check that
        // reports returns at once, so each element gets at most one hit.
        projectModel.accept(null, (element) -> {

            if (isFileSkipped(element.getFile())) {
                return true;
            }

            // The timeout is checked for every element outside waived files.
            checkTimeout();
            String elementKind = LintUtils.describeElementKind(element);
            // Appended to function names in messages, so a function f is shown as 'f()'.
            String fctTag = element instanceof RfFunction ? "()" : "";

            IRfNamedElement assocType = null;
            if (element instanceof RfField) {
                RfField rfField = (RfField) element;

                // Genvars, type parameters, coverpoints and parameters without a data type are not
                // checked at all.
                if (rfField.isGenvar() || rfField.isTypeParameter() || rfField instanceof RfCoverpoint || rfField.isParameterNoDataType()) {
                    return true;
                }

                assocType = LintUtils.resolveAssociatedType((IRfAssociatedTypeElement) rfField, RfTypesResolver.forProject(element.getEnclosingScope(), projectModel, 6));
                // For declared text "logic [7:0]" and a packed dimension whose type text is "7:0",
                // the quoted "[7:0]" is removed and the result trimmed to "logic", which then
                // matches the set.
                if (assocType == null) {
                    // fall back to the declared data type with its packed dimensions removed
                    DataType dataType = rfField.getDataType();
                    String typeName = dataType.toString();
                    List<IndexType> packedDimension = dataType.getPackedDimension();
                    if (packedDimension != null) {
                        for (IndexType dimension : packedDimension) {
                            if (dimension.getType() != null) {
                                // Pattern.quote makes brackets and colons match literally;
                                // replaceFirst removes one occurrence per dimension.
                                typeName = typeName.replaceFirst(Pattern.quote("[" + dimension.getType() + "]"), "").trim();
                            }
                        }
                    }
                    if (fourStateTypes.contains(typeName)) {
                        reportIssue(element, "Illegal " + typeName + " " + elementKind + " '" + element.getFullName() + fctTag + "'!");
                        return true;
                    }
                }

            } else if (element instanceof RfFunction) {
                // A function is judged by its return type name alone; functions without a data
                // type fall through to the later checks.
                DataType retType = ((RfFunction) element).getDataType();
                if (retType != null) {
                    if (fourStateTypes.contains(retType.getType())) {
                        reportIssue(element, "Illegal " + retType.getType() + " " + elementKind + " '" + element.getFullName() + fctTag + "'!");
                        return true;
                    }
                }
            }

            // Applies to any associated-type element, including fields whose type resolved above,
            // so an associative array index like [integer] is reported even when the element type
            // is two-state.
            if (element instanceof RfAssociatedType) {
                IRfNamedElement associatedType = ((RfAssociatedType) element).getAssociatedType();
                // check associative array index types
                if (associatedType != null && associatedType instanceof RfListType && ((RfListType) associatedType).isAssociativeArray()) {
                    DataType arrayIndexType = ((RfListType) associatedType).getIndexTypeRaw();
                    if (arrayIndexType != null && arrayIndexType.getType() != null) {
                        if (fourStateTypes.contains(arrayIndexType.getType())) {
                            reportIssue(element, "Illegal " + arrayIndexType.getType() + " associative array index for " + elementKind + " '" + element.getFullName() + fctTag + "'!");
                            return true;
                        }
                    }
                }
            }

            // Only fields with a resolved type reach the four-state test; functions and unresolved
            // fields end here.
            if (assocType == null) {
                return true;
            }

            // check for 4 state basic data types like reg or logic
            if (LintUtils.isFourStateType(assocType, true)) {

                IRfNamedElement dataTypeResolved = assocType;

                // Enum and list wrappers are peeled so the compared name belongs to the base type,
                // e.g. the element type of a queue of logic.
                if (dataTypeResolved instanceof RfStruct
                        && ((RfStruct) dataTypeResolved).isEnum()) {
                    // if it's an enumeration (maybe 2 states) , then resolve the base type
                    dataTypeResolved = ((RfStruct) dataTypeResolved).getEnumBaseType();
                }

                if (dataTypeResolved instanceof RfListType) {
                    // [] or [$]
                    dataTypeResolved = ((RfListType) dataTypeResolved).getAssociatedBaseType();
                }

                String name = dataTypeResolved.getName();
                // Bit-vector scalar types are compared by the name of their default-sign scalar,
                // while the message still uses the unwrapped type's own name.
                if (dataTypeResolved instanceof RfBitVectorScalarType) {
                    name = ((RfBitVectorScalarType) dataTypeResolved).getScalarWithDefaultSign().getName();
                }

                if (fourStateTypes.contains(name)) {
                    reportIssue(element, "Illegal " + dataTypeResolved.getName() + " " + elementKind + " '" + element.getFullName() + fctTag + "'!");
                    return true;
                }
            }

            return true;
        });
    }

    // Every hit in this check passes through here. Function overrides are dropped, and so are
    // arguments whose enclosing function is an override.
    private void reportIssue(RfNamedElement element, String message) {

        // skip if this is a UVM override
        if (element instanceof RfFunction) {
            if (project.isOVMFunctionOverride((RfFunction) element)) {
                return;
            }
        }

        if (element instanceof RfField
                && ((RfField) element).isArgument()) {
            if (project.isOVMFunctionOverride(element.getEnclosingScope(RfFunction.class))) {
                // skip arguments of overridden UVM functions
                return;
            }
        }

        addHit(element, message);
    }

    // Elements without a file are never treated as waived, so they are still checked.
    protected boolean isFileSkipped(RfFileDef file) {
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }
}
