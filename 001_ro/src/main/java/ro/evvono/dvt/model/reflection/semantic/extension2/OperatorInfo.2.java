package ro.evvono.dvt.model.reflection.semantic.extension2;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * Options carried with an operator while its operands are checked. Only the assignment-pattern
 * kind and the replicated concatenation condition can change after construction.
 */
public class OperatorInfo {
	private HidOperator operator;
	private ParserPath parserPath;
	private IRfNamedElement scope;
	private boolean outputDirection;
	private boolean replicatedConcatenationCondition;

	public enum AssignmentPatternElementCheckKind {
		KEY, VALUE, DEFAULT
	}

	/**
	 * Null until set; there is no default kind.
	 */
	private AssignmentPatternElementCheckKind assignmentPatternElementCheckKind;

	public AssignmentPatternElementCheckKind getAssignmentPatternElementCheckKind() {
		return assignmentPatternElementCheckKind;
	}

	public void setAssignmentPatternElementCheckKind(AssignmentPatternElementCheckKind assignmentGeneratePahtContext) {
		this.assignmentPatternElementCheckKind = assignmentGeneratePahtContext;
	}

    private boolean ignoreAssignmentLHSide;
	private boolean strictClassMatching;
	private boolean matchingTypes;

	/**
	 * Short form: ignoreAssignmentLHSide, strict class matching and matchingTypes are all false,
	 * and element becomes the scope.
	 */
	public OperatorInfo(HidOperator operator, ParserPath parserPath, IRfNamedElement element, boolean outputDirection) {
		this(operator, parserPath, element, false, outputDirection, false, false);
	}
	
	public OperatorInfo(HidOperator operator, ParserPath parserPath, IRfNamedElement scope, 
	        boolean ignoreAssignmentLHSide, boolean outputDirection, boolean strict, boolean matchingTypes) {
		this.operator = operator;
		this.parserPath = parserPath;
		this.scope = scope;
		this.ignoreAssignmentLHSide = ignoreAssignmentLHSide;
		this.outputDirection = outputDirection;
		this.strictClassMatching = strict;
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
	 * Null when no scope is set. Otherwise it returns the scope's enclosing element of class c,
	 * which may also be null.
	 */
	public <T extends IRfScopeElement> T getScope(Class<T> c) {
		if (scope == null) {
			return null;
		}
		return scope.getEnclosingScope(c);
	}

	public boolean hasOutputDirection() {
		return outputDirection;
	}
	
	/* Strict class matching means that classes must match exactly, without allowing derived matching  */
	public boolean isStrictClassMatching() {
		return strictClassMatching;
	}
	
	public boolean ignoreAssignmentLHSide() {
		return ignoreAssignmentLHSide;
	}

	public boolean isMatchingTypes() {
		return matchingTypes;
	}
	
	public void setReplicatedConcatenationCondition(boolean replicatedConcatenationCondition) {
		this.replicatedConcatenationCondition = replicatedConcatenationCondition;
	}
	
	public boolean isReplicatedConcatenationCondition() {
		return replicatedConcatenationCondition;
	}
	
}
