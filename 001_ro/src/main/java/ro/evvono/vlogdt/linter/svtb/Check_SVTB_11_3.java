/*
 * Reports each plain case statement that has no default item, with two opt-in exemptions for cases
 * whose items already cover every possible value. runCheck walks every action block in the
 * project, skips non-case, priority, unique, unique0 and randcase blocks and blocks in waived
 * files, and looks for a member case item whose expression is "default". When none is found, the
 * enum visitor and then the variable visitor run, each only if its parameter is on, over the
 * case's operators. Either visitor sets the shared defaultFound flag once the listed items cover
 * the whole enum or value range. A hit is added only if that flag is still false after both
 * passes.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.41")
@CheckID("SVTB.11.3")
@CheckName("SVTB.11.3")
@CheckLabel(
        labels = {RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.CASE}
)
@CheckTitle("Case statements must have a default case item")
@CheckDescription("" +
        "This ensures that if the case expression or items are changed, there's always a default branch to catch the unexpected values.\n" +
        "\n" +
        "Examples:\n" +
        "\n" +
        "int a;\n" +
        "reg [1:0] address;\n" +
        "\n" +
        "case (address) // allowed\n" +
        "\t2'b00 : a = 1;\n" +
        "\t2'b01, 2'b10 : a = 2;\n" +
        "\tdefault : a = 3;\n" +
        "endcase\n" +
        "\n" +
        "case (address) // not allowed\n" +
        "\t2'b00 : a = 4;\n" +
        "\t2'b01, 2'b10 : a = 5;\n" +
        "endcase\n" +
        "\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_11_3 extends OVMComplianceCheck {
    // When true, a case on an enum-typed field whose items name every enum member is treated as if
    // it had a default; the first visitor below checks this.
    @CheckParameter(
            name = "allowFullySpecifiedEnums",
            description = "Allow missing default case item for fully specified enum case statements.",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false"
    )
    private boolean allowFullySpecifiedEnums;
    // When true, a case on a bit, byte, logic or reg variable, or a packed vector of those, whose
    // items list every value is treated as if it had a default; the second visitor below checks
    // this.
    @CheckParameter(
            name = "allowFullySpecifiedVariables",
            description = "Allow missing default case item for fully specified variables.",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false"
    )
    private boolean allowFullySpecifiedVariables;

    public Check_SVTB_11_3(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Two-state type names: for these only the integer values must be covered, 2 to the vector
    // width of them, or 256 for byte.
    private final Set<String> twoStateTypes = new HashSet<>(Arrays.asList("bit", "byte"));
    // Four-state type names: for these, full coverage also needs the literal items containing x or
    // z, counted separately from the integer items.
    private final Set<String> fourStateTypes = new HashSet<>(Arrays.asList("logic", "reg"));

    @Override
    public void runCheck() {
        // Every action block in the project is scanned, and a null list means there is nothing to
        // check.
        List<RfActionBlock> cases = project.getRfProject().getAllActionBlocks();
        if (cases == null) {
            return;
        }

        for (RfActionBlock actionBlock : cases) {
            checkTimeout();

            // Only plain case statements are checked: priority, unique, unique0 and randcase
            // blocks are skipped, as are blocks in files the project waives for this check.
            if (!actionBlock.isCase() || actionBlock.isPriority() || actionBlock.isUnique() || actionBlock.isUnique0() ||
                    actionBlock.isRandCase() || isFileWaived(actionBlock.getFile())) {
                continue;
            }

            Collection<RfNamedElement> members = actionBlock.getMembers();
            // A case with no members cannot hold a default item, so it is reported at once and
            // neither visitor runs.
            if (members == null || members.isEmpty()) {
                addHit(actionBlock, "Case statement is missing the default case item!");
                continue;
            }
            // A one-element array is used so the anonymous visitors below can set the flag, since
            // Java does not let them assign a captured local boolean.
            final boolean[] defaultFound = new boolean[1];
            defaultFound[0] = false;

            // try to find the default case item
            for (RfNamedElement member : members) {
                // A default item is a case-item action block whose expression is exactly the text
                // "default"; a second one just sets the flag again.
                if (member instanceof RfActionBlock && ((RfActionBlock) member).isCaseItem() &&
                        "default".equals(((RfActionBlock) member).getExpression())) {
                    defaultFound[0] = true;
                }
            }

            if (defaultFound[0]) {
                continue;
            }

            if (allowFullySpecifiedEnums) {
                // Visits only RfHidOperator objects, as getType declares, and a visit returning
                // false ends the traversal. caseElement is the enum field the case switches on,
                // and enumNamesLeft holds enum member names not yet seen in any item.
                actionBlock.visitHidObject(null, new IHidVisitor() {
                    IRfNamedElement caseElement;
                    Set<String> enumNamesLeft;

                    @Override
                    public Class<RfHidOperator> getType() {
                        return RfHidOperator.class;
                    }

                    @Override
                    public boolean visit(IHidObject hidObject) {
                        return checkEnumCase((RfHidOperator) hidObject);
                    }

                    public boolean checkEnumCase(RfHidOperator operator) {
                        // Completion is tested on entry and again after each name is removed.
                        // Returning false stops the traversal.
                        if (enumNamesLeft != null && enumNamesLeft.isEmpty()) {
                            defaultFound[0] = true;
                            return false;
                        }

                        // Once a case field has been chosen, later case conditions, such as those
                        // of nested case statements, are ignored so they cannot replace the
                        // tracked field.
                        if (operator.isCaseCondition() && caseElement != null) {
                            return true;
                        }

                        // The case expression must be a plain identifier naming a field whose
                        // declared type is an alias that resolves to an enum struct. Any other
                        // shape leaves caseElement null, so no item can match and this visitor
                        // never sets the flag.
                        if (operator.isCaseCondition()) {
                            IHidObject lHValue = operator.getLHValue();
                            if (!(lHValue instanceof RfHid)) {
                                return true;
                            }
                            IRfNamedElement lhElement = ((RfHid) lHValue).getElement();
                            if (!(lhElement instanceof RfField)) {
                                return true;
                            }
                            if (!(((RfField) lhElement).getAssociatedType() instanceof RfTypeAlias)) {
                                return true;
                            }
                            RfNamedElement realType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfTypeAlias) ((RfField) lhElement).getAssociatedType());
                            if (!(realType instanceof RfStruct)) {
                                return true;
                            }
                            if (!((RfStruct) realType).isEnum()) {
                                return true;
                            }
                            List<RfField> enums = ((RfStruct) realType).getEnumValues(false);
                            // A null enum value list stops the traversal without setting the flag.
                            if (enums == null) {
                                return false;
                            }
                            // Seeds the names still to cover. For example, enum {RED, GREEN, BLUE}
                            // gives {RED, GREEN, BLUE}, and repeated names collapse into one
                            // entry.
                            enumNamesLeft = new HashSet<>();
                            enums.stream().forEach(rfField -> enumNamesLeft.add(rfField.getName()));
                            caseElement = lhElement;
                            return true;
                        } else if (operator.isCaseItemCondition()) {
                            IHidObject lHValue = operator.getLHValue();
                            if (!(lHValue instanceof RfHid)) {
                                return true;
                            }
                            IRfNamedElement lhElement = ((RfHid) lHValue).getElement();
                            if (!(lhElement instanceof RfField)) {
                                return true;
                            }
                            if (!lhElement.equals(caseElement)) {
                                return true;
                            }
                            ListContainer<IHidObject> rhValues = operator.getRHValues();
                            if (rhValues == null || rhValues.isEmpty()) {
                                return true;
                            }
                            // Only the first right-hand value of the item condition is read.
                            IHidObject enumElement = rhValues.get(0);
                            if (!(enumElement instanceof RfHid)) {
                                return true;
                            }
                            IRfNamedElement enumElem = ((RfHid) enumElement).getElement();
                            if (!(enumElem instanceof RfField)) {
                                return true;
                            }
                            if (!((RfField) enumElem).isEnumElement()) {
                                return true;
                            }
                            // Removing a name that is already gone changes nothing. With {RED,
                            // GREEN, BLUE}, the items RED, GREEN and BLUE empty the set on the
                            // third item, which sets the flag and stops the traversal.
                            if (enumNamesLeft != null) {
                                enumNamesLeft.remove(enumElem.getName());
                                if (enumNamesLeft.isEmpty()) {
                                    defaultFound[0] = true;
                                    return false;
                                }
                            }
                            return true;
                        }
                        return true;
                    }
                });
            }

            if (allowFullySpecifiedVariables) {
                // Visits the same operators to test whether the items list every value of a
                // two-state or four-state variable. The expected counts start at -1 and are filled
                // in from the case expression's type, and maxItemValue caps which integer items
                // are counted.
                actionBlock.visitHidObject(null, new IHidVisitor() {
                    IRfNamedElement caseElement;
                    Set<String> stringItemValues;
                    Set<Integer> intItemValues;
                    int expectedStringCount = -1;
                    int expectedItemCount = -1;
                    int maxItemValue = -1;

                    @Override
                    public Class<RfHidOperator> getType() {
                        return RfHidOperator.class;
                    }

                    @Override
                    public boolean visit(IHidObject hidObject) {
                        return checkVariableCase((RfHidOperator) hidObject);
                    }

                    // Coverage holds when the distinct integer items reach a positive
                    // expectedItemCount and, if expectedStringCount was set, the distinct x/z
                    // strings reach it as well. Then the flag is set and false stops the
                    // traversal. For example, a scalar reg needs {0, 1} plus two x/z strings,
                    // while a bit needs only {0, 1}.
                    private boolean continueUnlessCovered() {
                        if (intItemValues != null && expectedItemCount > 0 &&
                                intItemValues.size() == expectedItemCount &&
                                (expectedStringCount == -1 || (stringItemValues != null &&
                                        stringItemValues.size() == expectedStringCount))) {
                            defaultFound[0] = true;
                            return false;
                        }
                        return true;
                    }

                    public boolean checkVariableCase(RfHidOperator operator) {
                        // Completion is tested on entry and again after each counted item.
                        // Four-state types need both the integer and the x/z counts met, and
                        // two-state types need only the integer count.
                        if (!continueUnlessCovered()) {
                            return false;
                        }

                        // As in the enum visitor, only the first case condition picks the tracked
                        // field.
                        if (operator.isCaseCondition() && caseElement != null) {
                            return true;
                        }

                        // The case expression may be a plain identifier or an access such as a
                        // select. For an access, the parent identifier's field is tracked, but the
                        // access expression's own type is used.
                        if (operator.isCaseCondition()) {
                            IHidObject lHValue = operator.getLHValue();
                            if (!(lHValue instanceof RfHid) && !(lHValue instanceof RfHidAccess)) {
                                return true;
                            }
                            IRfNamedElement lhElement = null;
                            IRfNamedElement caseType = null;
                            if (lHValue instanceof RfHid) {
                                lhElement = ((RfHid) lHValue).getElement();
                                if (!(lhElement instanceof RfField)) {
                                    return true;
                                }
                                caseType = ((RfField) lhElement).getAssociatedType();
                            } else {
                                if (((RfHidAccess) lHValue).getParentHid() == null ||
                                        ((RfHidAccess) lHValue).getParentHid().getElement() == null) {
                                    return true;
                                }
                                lhElement = ((RfHidAccess) lHValue).getParentHid().getElement();
                                if (!(lhElement instanceof RfField)) {
                                    return true;
                                }
                                caseType = ((RfHidAccess) lHValue).getAssociatedType();
                            }
                            // Only packed list types and scalar bit-vector types are handled; any
                            // other type leaves caseElement null.
                            if(!(caseType instanceof RfListType) && !(caseType instanceof RfBitVectorScalarType)) {
                                return true;
                            }
                            // For a packed list, the element type must resolve to one of the four
                            // type names, and the width comes from the field's declared packed
                            // dimensions.
                            if (caseType instanceof RfListType) {
                                RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfListType) caseType);
                                if (!(type instanceof RfBitVectorScalarType)) {
                                    return true;
                                }
                                if (!twoStateTypes.contains(((RfBitVectorScalarType) type).getName()) &&
                                        !fourStateTypes.contains(((RfBitVectorScalarType) type).getName())) {
                                    return true;
                                }

                                //range definition for list (reg [7:0] ar_list)

                                DataType dataType = ((RfField) lhElement).getDataType();
                                if (dataType == null) return true;
                                List<IndexType> packDim = dataType.getPackedDimension();
                                if (packDim == null) return true;
                                // Each dimension written as msb:lsb with plain integer bounds sets
                                // the counts. Dimensions that do not parse are skipped, and a
                                // later parsed dimension overwrites the values set by an earlier
                                // one.
                                for (IndexType dim: packDim) {
                                    IHidObject rng = dim.getRangeObject();
                                    if (!(rng instanceof RfHidOperator) ||
                                            !((RfHidOperator)rng).getOperatorText().equals(":")) {
                                        continue;
                                    }
                                    RfHidOperator rngOp = (RfHidOperator)rng;
                                    if (rngOp.getLHValue() == null || rngOp.getRHValues() == null || rngOp.getRHValues().isEmpty() ||
                                            rngOp.getRHValues().size() > 1) {
                                        continue;
                                    }
                                    int firstRng;
                                    int lastRng;
                                    try {
                                        firstRng = Integer.valueOf(rngOp.getLHValue().toString());
                                        lastRng = Integer.valueOf(rngOp.getRHValues().get(0).toString());
                                    } catch (NumberFormatException nfe) {
                                        continue;
                                    }
                                    // The width is the absolute span plus one, so both [7:0] and
                                    // [0:7] give 8.
                                    int vectorLen = 0;
                                    if (firstRng >= lastRng) {
                                        vectorLen = firstRng - lastRng + 1;
                                    } else {
                                        vectorLen = lastRng - firstRng + 1;
                                    }
                                    // Four-state example: reg [1:0] gives width 2, so
                                    // expectedItemCount is 4, maxItemValue is 3 and
                                    // expectedStringCount is 16 - 4 = 12, the patterns over
                                    // {0,1,x,z} that contain x or z. A width of 32 or more sets
                                    // expectedItemCount to -1, so coverage can never be reached.
                                    if (fourStateTypes.contains(((RfBitVectorScalarType) type).getName())) {
                                        expectedItemCount = vectorLen < Integer.SIZE ? 1 << vectorLen : -1;
                                        maxItemValue = (1 << vectorLen) - 1;
                                        expectedStringCount = (1 << 2 * vectorLen) - expectedItemCount;
                                    } else {
                                        // Two-state example: bit [2:0] gives 8 integer items with
                                        // maxItemValue 7, and expectedStringCount stays -1, so no
                                        // x/z items are needed.
                                        expectedItemCount = vectorLen < Integer.SIZE ? 1 << vectorLen : -1;
                                        maxItemValue = (1 << vectorLen) - 1;
                                    }
                                }
                            } else {
                                // Scalar types: logic and reg need 0, 1 and two x/z items, byte
                                // needs 0 to 255, and bit needs 0 and 1. Any other type name is
                                // not tracked.
                                if (!twoStateTypes.contains(caseType.getName()) &&
                                        !fourStateTypes.contains(caseType.getName())) {
                                    return true;
                                }
                                if (fourStateTypes.contains(caseType.getName())) {
                                    expectedItemCount = 2;
                                    expectedStringCount = 2;
                                    maxItemValue = 1;
                                } else if (caseType.getName().equals("byte")) {
                                    expectedItemCount = 256;
                                    maxItemValue = expectedItemCount - 1;
                                } else {
                                    expectedItemCount = 2;
                                    maxItemValue = 1;
                                }
                            }
                            // caseElement is set only after every type check passes, so an
                            // unsupported case expression leaves it null and no later item is
                            // counted.
                            caseElement = lhElement;
                            return true;
                        } else if (operator.isCaseItemCondition()) {
                            // An item whose left side is an access is matched through its parent
                            // identifier, in the same way the case field was chosen.
                            IHidObject lHValue = operator.getLHValue();
                            if (lHValue instanceof RfHidAccess) {
                                lHValue = ((RfHidAccess) lHValue).getParentHid();
                            }
                            if (!(lHValue instanceof RfHid)) {
                                return true;
                            }
                            IRfNamedElement lhElement = ((RfHid) lHValue).getElement();
                            if (!(lhElement instanceof RfField)) {
                                return true;
                            }
                            if (!lhElement.equals(caseElement)) {
                                return true;
                            }
                            ListContainer<IHidObject> rhValues = operator.getRHValues();
                            if (rhValues == null || rhValues.isEmpty()) {
                                return true;
                            }
                            // Only the first right-hand value is read, and it must be an implicit
                            // literal.
                            IHidObject encodingElem = rhValues.get(0);
                            if (!(encodingElem instanceof RfHidImplicit)) {
                                return true;
                            }
                            // Literals containing x or z are stored as lowercase text after the
                            // first apostrophe, so 2'bX0 is stored as bx0. Literals written
                            // differently for the same pattern count as distinct strings.
                            String value = encodingElem.toString().toLowerCase();
                            if (value.contains("x") || value.contains("z")) {
                                if (stringItemValues == null) {
                                    stringItemValues = new HashSet<>();
                                }
                                if (value.contains("\'")) {
                                    value = value.substring(value.indexOf("\'") + 1);
                                }
                                stringItemValues.add(value);
                                return continueUnlessCovered();
                            }
                            // All other literals must parse to a BigInteger. Values above
                            // maxItemValue are ignored and repeats collapse in the set; for bit
                            // [1:0], the items 0, 1, 2 and 3 fill the set to 4 and set the flag.
                            Number enumValue =
                                    ((RfHidImplicit) encodingElem).parseNumberValue();
                            if (!(enumValue instanceof BigInteger)) {
                                return true;
                            }
                            if (enumValue.intValue() > maxItemValue) {
                                return true;
                            }
                            if (intItemValues == null) {
                                intItemValues = new HashSet<>();
                            }
                            intItemValues.add(enumValue.intValue());
                            return continueUnlessCovered();
                        }
                        return true;
                    }
                });
            }
            // The flag is still false here only when no default item exists and neither enabled
            // visitor proved full coverage.
            if (!defaultFound[0]) {
                addHit(actionBlock, "Case statement is missing the default case item!");
            }
        }
    }

    // A block with no file is never treated as waived.
    private boolean isFileWaived(RfFileDef file) {
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }
}
