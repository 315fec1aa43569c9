/*
 * Holds the context of one operator check: the operator, its parser path, the type scope of the
 * expression and a set of flags read by the checking code. The constructors fix the operator,
 * path, scope and most flags. The replicated-concatenation mark and the assignment-pattern kind
 * are set afterwards through setters, and until then they read false and null.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

public class OperatorInfo {
    /** Kind of assignment pattern element being checked */
    public static enum AssignmentPatternElementCheckKind {
        /**Pattern keys*/
        KEY,
        /**Elements of a pattern that has keys*/
        VALUE,
        /**Elements of a pattern that uses the 'default' key*/
        DEFAULT
    }
    
    private HidOperator operator;
    private ParserPath parserPath;
    
    /**
     * The type context of the expression or null
     */
    private IRfNamedElement scope;
    
    /**
     * is semantic direction of variable
     */
    private boolean outputDirection;
    
    /**
     * Marks a replicated concatenation condition.
     */
    private boolean replicatedConcatenationCondition;
    private boolean ignoreAssignmentLhs;
    private boolean strictClassMatching;
    private boolean matchingTypes;
    /**
     * Stays null unless the setter is called, so getAssignmentPatternElementCheckKind can return
     * null.
     */
    private AssignmentPatternElementCheckKind assignmentPatternElementCheckKind;
    
    public AssignmentPatternElementCheckKind getAssignmentPatternElementCheckKind() {
        return assignmentPatternElementCheckKind;
    }
    
    public void setAssignmentPatternElementCheckKind(AssignmentPatternElementCheckKind assignmentPatternElementCheckKind) {
        this.assignmentPatternElementCheckKind = assignmentPatternElementCheckKind;
    }

    /**
     * Short form for the common case: ignoreAssignmentLhs, strictClassMatching and matchingTypes
     * are all false.
     */
    public OperatorInfo(HidOperator operator, ParserPath parserPath, IRfNamedElement scope, boolean outputDirection) {
        this(operator, parserPath, scope, false, outputDirection, false, false);
    }
    
    /**
     * ignoreAssignmentLhs comes before outputDirection here, the reverse of the short form's
     * order, so the adjacent booleans must be passed with care.
     */
    public OperatorInfo(HidOperator operator, ParserPath parserPath, IRfNamedElement scope, boolean ignoreAssignmentLhs, boolean outputDirection, boolean strictClassMatching,
            boolean matchingTypes) {
        this.operator = operator;
        this.parserPath = parserPath;
        this.scope = scope;
        this.ignoreAssignmentLhs = ignoreAssignmentLhs;
        this.outputDirection = outputDirection;
        this.strictClassMatching = strictClassMatching;
        this.matchingTypes = matchingTypes;
    }
    
    public HidOperator getOperator() {
        return operator;
    }
    
    public ParserPath getParserPath() {
        return parserPath;
    }

    public IRfNamedElement getScope() {
        return scope;
    }
    
    /**
     * Returns null when there is no scope; otherwise the scope's own getEnclosingScope(kind)
     * decides, so a DummyElement scope also gives null.
     */
    public <T extends IRfScopeElement> T getScope(Class<T> kind) {
        if (scope == null) {
            return null;
        }
        else {
            return scope.getEnclosingScope(kind);
        }
    }
    
    public boolean hasOutputDirection() {
        return outputDirection;
    }
    
    public boolean isStrictClassMatching() {
        return strictClassMatching;
    }
    
    public boolean ignoreAssignmentLHSide() {
        return ignoreAssignmentLhs;
    }
    
    public boolean isMatchingTypes() {
        return matchingTypes;
    }

    /**
     * @param replicatedConcatenationCondition
     */
    public void setReplicatedConcatenationCondition(boolean replicatedConcatenationCondition) {
        this.replicatedConcatenationCondition = replicatedConcatenationCondition;
    }
    
    public boolean isReplicatedConcatenationCondition() {
        return replicatedConcatenationCondition;
    }


    private boolean ignoreAssignmentLHSide;
}
