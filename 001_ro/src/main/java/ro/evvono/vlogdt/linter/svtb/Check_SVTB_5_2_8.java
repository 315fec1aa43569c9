/*
 * Reports SystemVerilog equality and inequality operators (selected by operator type) that compare
 * against a four-state operand. It also reports number literals that contain X or Z digits.
 * runCheck opens a DocumentManager and walks every hid object in the project with one operator
 * visitor, then deactivates the manager. For each operator, the visitor filters out waived files,
 * constraint and 'with' scopes, case items, hidden generate operators, multi-valued right sides
 * and, optionally, parameters. It then resolves each operand to its declared type and adds a hit
 * carrying autofix info. Hit messages include the operator's column, computed from the document's
 * line offsets.
 */
package ro.evvono.vlogdt.linter.svtb;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_5_2_8;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion(value = "3.1")
@CheckID(value = "SVTB.5.2.8")
@CheckName(value = "SVTB.5.2.8")
@CheckLabel(labels = {RuleLabel.SINGULAR_DATA_TYPE, RuleLabel._4_STATE, RuleLabel.COMPARISON})
@CheckTitle(value = "Comparison of 4 state types must use 4 state equivalence check")
@CheckDescription(value = "The behavior of a 2 state comparison is not what a typical user expects.\n"
        + "If comparing 4 state types with 4 state types / values (or comparing 4 state types with 2 state types / values)"
        + " it is recommended to use the 4 state case equality operators.\n"
        + "The use of the wildcard equality operators is also allowed - since the user is explicitly allowing for wildcards "
        + "in specified bit positions.\n\n"
        + "Example:\nNot Recommended:\nif (my_logic_bit == 1'b1)\n"
        + "Recommended:\nif (my_logic_bit === 1'b1)\n\n"
        + "Check supports pre-waiving.\n" + "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_5_2_8.class)
public class Check_SVTB_5_2_8 extends OVMComplianceCheck {

    
    public Check_SVTB_5_2_8(OVMProject pw, OVMComplianceCategory cat) {
        super(pw, cat);
    }
    
    // Assigned in runCheck before the visit starts and deactivated after it ends. The visitor
    // reads documents from it on every hit to compute column offsets, so it must be set before any
    // operator is visited.
    private DocumentManager documentManager;

    // Passed as the flag of every LintUtils.isFourStateType call in this check; it defaults to
    // false.
    @CheckParameter(name = "handleTimeAsFourState", type = CheckParameterType.BOOLEAN,
            description = "In SystemVerilog time is a 4 state 64 bit. To avoid useless failed hits, by default this rule handles time as a 2 state type.",
            defaultValue = "false", required = CheckParameterRequired.OPTIONAL)
    protected boolean handleTimeAsFourState;
    
    // Read only by buildMessage, which appends the scope chain of the reporting element when this
    // is true.
    @CheckParameter(name = "showScopeInfo", type = CheckParameterType.BOOLEAN,
            description = "Show scope information, useful for waiving.",
            defaultValue = "false", required = CheckParameterRequired.OPTIONAL)
    protected boolean showScopeInfo;
    
    // When true, an operator is skipped if either operand is a plain hid whose element is a
    // parameter field.
    @CheckParameter(name = "skipParameters", type = CheckParameterType.BOOLEAN,
            description = "Skip the comparison of parameter values.",
            defaultValue = "true", required = CheckParameterRequired.OPTIONAL)
    protected boolean skipParameters;
    
    // For offset 12 and label "x" the result is "2-state comparison operator used with 4-state
    // variable at line offset 12: 'x'!". The scope suffix is added only when showScopeInfo is set.
    protected String buildMessage(RfNamedElement elem, String label, int offset) {
        String message = "2-state comparison operator used with 4-state variable at line offset " + offset + ": '" + label + "'!";
        String scopeMessage = (showScopeInfo ? " Scope: [" + LintUtils.describeScopeChain(elem.getDeclaration()) + "]" : "");
        return new StringBuilder(message).append(scopeMessage).toString();
    }

    // Visits every operator in the project model. visit returns true on every path, so the
    // traversal continues after both skipped and reported operators.
    private final HidOperatorVisitor operatorVisitor = new HidOperatorVisitor(null, false) {
        @Override
        public boolean visit(HidOperator operator) {
            int operatorType = operator.getOperatorType();
            // only the 2-state equality / inequality operators are checked
            if (operatorType != 482 && operatorType != 483) {
                return true;
            }
            // Every later step casts scope to RfNamedElement, so operators outside a named scope
            // are ignored.
            if (scope == null || !(scope instanceof RfNamedElement)) {
                return true;
            }

            if (isFileWaived(parserPath)) {
                return true;
            }
            
            // Comparisons inside constraints or 'with' blocks are never reported, however deeply
            // nested in them.
            if (isInConstraintOrWithBlock((RfNamedElement) scope)) {
                return true;
            }

            checkTimeout();

            HidOperator op = operator;
            if (op.hasOccurrence(HidOperatorQualifier.IS_CASE_ITEM_EXPRESSION)) {
                return true;
            }
            // skip hidden operators inside generate blocks
            if (scope instanceof RfGenerateBlock && op.hasOccurrence(HidOperatorQualifier.IS_HIDDEN)) {
                return true;
            }

            // lhLeaf and rhLeaf are set only for plain RfHid operands; they feed the parameter
            // test alone, while type resolution works on the full hid objects.
            IHidObject lh_value = op.getLHValue();
            IRfNamedElement lhLeaf = null;
            if (lh_value instanceof RfHid) {
                lhLeaf = ((RfHid) lh_value).getElement();
            }

            IRfNamedElement rhLeaf = null;
            ListContainer<IHidObject> rhElets = op.getRHValues();
            // Operators whose right side is missing or holds more than one value are not checked.
            if (rhElets == null || rhElets.size() != 1) {
                return true;
            }

            final IHidObject rh_value = rhElets.get(0);
            if (rh_value == null) {
                return true;
            }
            if (rh_value instanceof RfHid) {
                rhLeaf = ((RfHid) rh_value).getElement();
            }

            if (skipParameters) {
                if ((lhLeaf != null && lhLeaf instanceof RfField 
                    && ((RfField) lhLeaf).isParameter()) 
                    || (rhLeaf != null && rhLeaf instanceof RfField 
                    && ((RfField) rhLeaf).isParameter())) {
                    return true;
                }
            }

            // The right operand is resolved first. If it is a number literal with X or Z,
            // resolveOperandType adds its own hit during this call and returns null.
            IRfNamedElement value = resolveOperandType(rh_value, operator, (RfNamedElement) scope);
            IRfNamedElement lh = resolveOperandType(lh_value, operator, (RfNamedElement) scope);

            // The right side takes priority: for a == b with b four-state, the hit names 'b' and
            // the left side is not examined. The left operand is reported only when the right one
            // does not resolve to a four-state type.
            if (value != null && LintUtils.isFourStateType(value, handleTimeAsFourState)) {
                IDocument document = documentManager.getDocument(parserPath, getEclipseProject());
                addHit(parserPath, operator.getOccurrence(),
                        buildMessage((RfNamedElement) scope, HidUtils.toNiceString(rh_value),
                        getColumnOffset(document, op.getOccurrence())), new VerissimoAutofixAdditionalInfo(operator));
            }

            else {
                if (lh != null && LintUtils.isFourStateType(lh, handleTimeAsFourState)) {
                    IDocument document = documentManager.getDocument(parserPath, getEclipseProject());
                    addHit(parserPath, operator.getOccurrence(),
                            buildMessage((RfNamedElement) scope, HidUtils.toNiceString(lh_value),
                            getColumnOffset(document, op.getOccurrence())), new VerissimoAutofixAdditionalInfo(operator));
                }
            }

            return true;
        }

        // Maps an operand to the element holding its data type, or null if none is found. Access
        // hids use their associated type, plain hids must name an RfAssociatedType, and number
        // literals only produce hits, never a type.
        private IRfNamedElement resolveOperandType(IHidObject rh_value, HidOperator operator, RfNamedElement scope) {

            IRfNamedElement rhDeclarator = null;

            // An access with arguments is replaced by its parent hid, so the type comes from the
            // accessed element.
            if (rh_value instanceof RfHidAccessArgs) {
                rh_value = ((RfHidAccessArgs) rh_value).getParentHid();
            }

            if (rh_value instanceof RfHidAccess) {
                IRfNamedElement leaf = ((RfHidAccess) rh_value).getAssociatedType();
                // Associated-type elements are resolved through a project types resolver built
                // from their enclosing scope; any other type element is used as it stands.
                if (leaf instanceof RfAssociatedType) {

                    rhDeclarator = LintUtils.resolveAssociatedType((RfAssociatedType) leaf,
                            RfTypesResolver.forProject(leaf.getEnclosingScope(), project.getRfProject(), 8));

                } else {
                    rhDeclarator = leaf;
                }
            }

            else if (rh_value instanceof RfHid) {
                IHid hid = (RfHid) rh_value;
                IRfNamedElement leaf = hid.getElement();
                
                // Plain hids whose element has no associated type cannot be classified, so they
                // yield null and no four-state hit.
                if (!(leaf instanceof RfAssociatedType)) {
                    return null;
                }
                
                // Without an enclosing scope there is no scope for a types resolver, so the
                // element is resolved directly instead.
                if (leaf.getEnclosingScope() == null) {
                    rhDeclarator = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) leaf);

                } else {
                    rhDeclarator = LintUtils.resolveAssociatedType((RfAssociatedType) leaf, 
                            RfTypesResolver.forProject(leaf.getEnclosingScope(), ((RfAssociatedType) leaf).getEnclosingScope().getRfProject(), 
                            8));
                }

            }

            else if (rh_value instanceof RfHidImplicit) {
                RfHidImplicit hid = (RfHidImplicit) rh_value;

                // Only number literals are inspected, and those of type 283 are excluded.
                if (!hid.isNumber() || hid.getType() == 283) {
                    return null;
                }

                String maybeHexa = hid.getName();

                // The test is case-insensitive: a literal whose name is 4'b1x0z or 8'hZZ contains
                // X or Z and is reported with its own text as the label.
                if (maybeHexa.toUpperCase().contains("X")
                        || maybeHexa.toUpperCase().contains("Z")) {

                    IDocument document = documentManager.getDocument(parserPath, getEclipseProject());
                    addHit(parserPath, operator.getOccurrence(),
                            buildMessage(scope, maybeHexa,
                            getColumnOffset(document, operator.getOccurrence())),
                            new VerissimoAutofixAdditionalInfo(operator));
                }
            }

            // Still null for number literals, so in visit they never pass the four-state type
            // test.
            return rhDeclarator;
        }
    };

    /** 
     * Returns true if the scope is, or is nested in, a constraint or a 'with' action block.
     */
    private boolean isInConstraintOrWithBlock(RfNamedElement scope) {
        // Walks outward through enclosing scopes until one matches or the chain ends; a null scope
        // returns false at once.
        while (scope != null) {
            if (scope instanceof RfConstraint) {
                return true;
            } else if (scope instanceof RfActionBlock && 
                    ((RfActionBlock) scope).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.WITH)) {
                return true;
            }
            scope = scope.getEnclosingScope();
        }
        return false;
    }

    @Override
    public void runCheck() {
        // The manager must exist before visiting, because the visitor calls it on each hit; it is
        // released once the whole project has been visited.
        documentManager = createDocumentManager();
        project.getRfProject().visitHidObject(null, operatorVisitor);
        documentManager.deactivate();
    }

    private DocumentManager createDocumentManager() {
        DocumentManager documentManager = new DocumentManager();
        // activate DocumentManager
        try {
            documentManager.activate();
        } catch (IllegalStateException ex) {
        }
        return documentManager;
    }

    // The occurrence line is 1-based and getLineOffset takes a 0-based index, hence the minus one.
    // For a line starting at document offset 40 and an occurrence at offset 47, the column is 7.
    // On any exception the error is logged and 0 is returned.
    private int getColumnOffset(IDocument document, HidOccurrence hidOccurrence) {
        int column = 0;
        try {
            int lineOffset = document.getLineOffset(hidOccurrence.getLine() - 1);
            int occurrenceOffset = hidOccurrence.getOffset();

            column = occurrenceOffset - lineOffset;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return column;
    }

    // A waived path makes the visitor skip every operator of that file before any type resolution.
    private boolean isFileWaived(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
