/*
 * Runs two passes per call. First, a fresh NumericalLiteralVisitor walks the project's hid
 * objects, reading the parser path and scope that the walk sets through setParserPath and
 * setHolder. Second, each field and type alias declaration is visited, and any dimension range
 * that is itself an implicit is reported. Both passes send their findings to reportImplicit.
 * Subclasses choose which function calls and operators to skip through isExcludedFunction,
 * isOperatorExcluded and onElement. Waivers are checked through isPathExcluded, keyed on this
 * check.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Base class for checks that report numerical literals. The subclasses share
 * the hid visitor defined here.
 */
public abstract class AbstractLiteralCheck extends OVMComplianceCheck {

    /**
     * Recreated on every runCheck, so a path or scope from an earlier run never carries over.
     */
    protected NumericalLiteralVisitor literalVisitor;

    protected AbstractLiteralCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {

        literalVisitor = new NumericalLiteralVisitor();
        // First pass: the project's hid-object walk passes each hid object to the visitor's visit
        // method.
        project.getRfProject().visitHidObject(null, literalVisitor);

        // Second pass over the project's elements; the callback returns true on every path,
        // including each skip.
        project.getRfProject().accept(element -> {
            if (element instanceof RfField || element instanceof RfTypeAlias) {
                RfAssociatedType field = (RfAssociatedType) element;
                RfDefElement declElem = field.getDeclaration();

                // A declaration without a parser path cannot be checked against waivers, so it is
                // skipped.
                if (declElem == null || declElem.getParserPath() == null) {
                    return true;
                }

                if (field.isPredefined() || field instanceof RfModportPort) {
                    return true;
                }

                // Enum elements are fields, but they are excluded here.
                if (field instanceof RfField && ((RfField) field).isEnumElement()) {
                    return true;
                }

                // Elements in files the project reports as OVM files are skipped, matched by file
                // name.
                if (project.isOVMFile(field.getFile().getName())) {
                    return true;
                }

                if (isPathExcluded(declElem.getParserPath())) {
                    return true;
                }

                // The timeout is checked only for elements that passed every filter above.
                checkTimeout();
                /**
                 * Data types and type aliases
                 * 
                 * The following constructs can contain static literals in
                 * subfields: - data types
                 */
                DataType dataType = field.getDataType();

                if (dataType == null) {
                    return true;
                }

                // Packed dimensions are listed before unpacked ones, so reports come in that
                // order.
                List<IndexType> dimensions = collectDimensions(dataType);

                if (dimensions.isEmpty()) {
                    return true;
                }

                for (IndexType dim : dimensions) {
                    IHidObject dimRange = dim.getRangeObject();
                    // Only a range that is directly an RfHidImplicit is reported; ranges built
                    // from operators are not flattened in this pass.
                    if (dimRange != null && dimRange instanceof RfHidImplicit) {
                        // The path comes from the element's declaration, while the line and offset
                        // come from the element itself.
                        reportImplicit((RfHidImplicit) dimRange, element.getDeclaration().getParserPath(),
                                element.getLine(), element.getOffset());
                    }
                }
            }
            return true;
        });
    }

    /**
     * Returns a new list, which is empty when the type has neither packed nor unpacked dimensions.
     */
    private List<IndexType> collectDimensions(DataType dataType) {
        List<IndexType> dimensions = new ArrayList<>();

        if (dataType.hasPackedDimension()) {
            dimensions.addAll(dataType.getPackedDimension());
        }

        if (dataType.hasUnpackedDimension()) {
            dimensions.addAll(dataType.getUnpackedDimension());
        }

        return dimensions;
    }

    /**
     * parserPath and scopeElement hold the values from the latest setParserPath and setHolder
     * calls, and every visit reads them.
     */
    protected class NumericalLiteralVisitor implements IHidVisitor<IHidObject> {

        private ParserPath parserPath;
        private RfNamedElement scopeElement;

        @Override
        public boolean visit(IHidObject hidObject) {
            // Objects under a waived path are ignored, but the method still returns true.
            if (isPathExcluded(parserPath)) {
                return true;
            }

            checkTimeout();

            // The order of these instanceof tests decides which handler runs if an object matches
            // more than one type; every other kind is ignored.
            if (hidObject instanceof RfHidOperator) {
                return visitOperator((RfHidOperator) hidObject);
            } else if (hidObject instanceof RfHidAccess) {
                return visitAccess((RfHidAccess) hidObject);
            } else if (hidObject instanceof RfHid) {
                return visitHid((RfHid) hidObject);
            }

            return true;
        }

        private boolean visitHid(RfHid hid) {
            // Only hids that resolve to a function are treated as call sites.
            if (!(hid.getElement() instanceof RfFunction)) {
                return true;
            }

            RfFunction function = (RfFunction) hid.getElement();

            if (isExcludedFunction(function.getFullName())) {
                return true;
            }

            // Each call's raw argument map is scanned; every argument value is flattened into leaf
            // hids with IGNORE_HIDS, and each implicit leaf is reported at the call's occurrence.
            List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);

            if (methodCalls == null || methodCalls.isEmpty()) {
                return true;
            }

            for (MethodCall methodCall : methodCalls) {
                if (methodCall != null && methodCall.argumentValuesMapRaw != null
                        && !methodCall.argumentValuesMapRaw.isEmpty()) {
                    for (Map.Entry<?, ?> e : methodCall.argumentValuesMapRaw.entrySet()) {
                        // The cast assumes every argument value in the raw map is an IHidObject.
                        Set<IHid> allElements = HidUtils.flattenToHids((IHidObject) e.getValue(),
                                EnumSet.of(HidFlatteningOption.IGNORE_HIDS));

                        if (allElements == null || allElements.isEmpty()) {
                            continue;
                        }

                        for (IHid hidOperand : allElements) {
                            if (hidOperand instanceof RfHidImplicit) {
                                reportImplicit((RfHidImplicit) hidOperand, parserPath, hid.getOccurrence().getLine(),
                                        hid.getOccurrence().getOffset());
                            }
                        }
                    }
                }
            }

            return true;
        }

        private boolean visitAccess(RfHidAccess hidAccess) {
            // Only selects that are directly implicit are reported, at the access's occurrence.
            List<IHidObject> memberSelects = hidAccess.getSelects();
            if (memberSelects == null || memberSelects.isEmpty()) {
                return true;
            }

            for (IHidObject subIndex : memberSelects) {
                if (subIndex instanceof RfHidImplicit) {
                    reportImplicit((RfHidImplicit) subIndex, parserPath, hidAccess.getOccurrence().getLine(),
                            hidAccess.getOccurrence().getOffset());
                }
            }

            return true;
        }

        private boolean visitOperator(RfHidOperator hidOperator) {
            // Operators whose scope element is predefined are ignored.
            if (scopeElement != null && scopeElement.isPredefined()) {
                return true;
            }

            if (isOperatorExcluded(hidOperator, parserPath)) {
                return true;
            }

            // For a generic-value operator, a directly implicit left-hand value is reported at the
            // operator's line and offset, and processing then continues.
            if (hidOperator.hasQualifier(HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER)) {
                IHidObject index = hidOperator.getLHValue();
                if (index instanceof RfHidImplicit) {
                    reportImplicit((RfHidImplicit) index, parserPath, hidOperator.getLine(), hidOperator.getOffset());
                }
            }

            // When the subclass's onElement returns true and this is a declaration assignment
            // whose left-hand implicit names a local parameter or const field of the scope, the
            // whole operator is skipped.
            if (onElement() && hidOperator.hasQualifier(HidOperatorQualifier.IS_DECLARATION_ASSIGN.value())) {
                IHidObject index = hidOperator.getLHValue();
                if (index instanceof RfHidImplicit) {
                    RfField var = scopeElement.getLocalMember(RfField.class, ((RfHidImplicit) index).getName(), false);
                    if (var != null && (var.isParameter() || var.isConst())) {
                        return true;
                    }
                }
            }

            IHidObject lhValue = hidOperator.getLHValue();

            ListContainer<IHidObject> rhValues = hidOperator.getRHValues();
            // If either side holds a nested operator, only the plain operands here are flattened
            // and the operator values are skipped. For example, with an operand on the left and an
            // operator plus an operand on the right, the left operand and the plain right operand
            // are flattened.
            if (containsOperator(lhValue, rhValues)) {
                if (!(lhValue instanceof RfHidOperator)) {
                    /**
                     * left side of the operator is not a RfHidOperator but an
                     * operand
                     */
                    reportImplicitOperands(hidOperator, lhValue, parserPath);
                }
                // With no right-hand values, only the left side is checked.
                if (rhValues == null || rhValues.isEmpty()) {
                    return true;
                }
                for (IHidObject rhValue : rhValues) {
                    if (rhValue instanceof RfHidOperator) {
                        continue;
                    }
                    /**
                     * The rh values are not an operator but an operand
                     * (again, these can be separated so it is easier to form
                     * the warnings)
                     */
                    reportImplicitOperands(hidOperator, rhValue, parserPath);
                }
            } else {
                /**
                 * There is no other operator than <code>hidOperator</code> here
                 * so we should check the whole hid operator
                 */
                reportImplicitOperands(hidOperator, hidOperator, parserPath);
            }

            return true;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            // Assumes the holder is an RfHidHolder whose scope is an RfNamedElement; any other
            // type makes the casts throw ClassCastException.
            scopeElement = (RfNamedElement) ((RfHidHolder) holder).getScope();
        }

        @Override
        public void setParserPath(ParserPath parserPath) {
            this.parserPath = parserPath;
        }

        /**
         * The visitor receives every kind of hid object; the relevant kinds
         * are filtered in {@link #visit(IHidObject)}.
         */
        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }

    }

    /**
     * Returns true if the left value or any right value is an RfHidOperator; a null or empty right
     * list counts as containing none.
     */
    private boolean containsOperator(IHidObject left, ListContainer<IHidObject> right) {
        if (left instanceof RfHidOperator) {
            return true;
        }

        if (right == null || right.isEmpty()) {
            return false;
        }

        for (IHidObject rh : right) {
            if (rh instanceof RfHidOperator) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every implicit leaf of the flattened operand is reported at the enclosing operator's
     * occurrence, not at the leaf's own position.
     */
    private void reportImplicitOperands(RfHidOperator hid, IHidObject operand, ParserPath parserPath) {
        Set<IHid> allElements = HidUtils.flattenToHids(operand, EnumSet.of(HidFlatteningOption.IGNORE_HIDS));

        if (allElements == null || allElements.isEmpty()) {
            return;
        }

        for (IHid hidOperand : allElements) {
            if (hidOperand instanceof RfHidImplicit) {
                reportImplicit((RfHidImplicit) hidOperand, parserPath, hid.getOccurrence().getLine(),
                        hid.getOccurrence().getOffset());
            }
        }
    }

    /**
     * Receives each implicit found in either pass, with the parser path and the line and column of
     * the enclosing construct.
     */
    protected abstract void reportImplicit(RfHidImplicit hidImplicit, ParserPath parserPath, int line, int col);

    /**
     * When true, declaration assignments to local parameters or constants of the scope are exempt.
     */
    protected abstract boolean onElement();

    protected abstract boolean isExcludedFunction(String fullName);

    protected abstract boolean isOperatorExcluded(RfHidOperator hidOperator, ParserPath parserPath);

    /**
     * Public and shared by both passes; the waiver lookup is keyed on this check instance.
     */
    public boolean isPathExcluded(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }

}
