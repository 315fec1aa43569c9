package ro.evvono.dvt.diagrams.netlist.model;

import java.util.List;

import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * NL gate that keeps information needed for a refactoring operation.
 * 
 */
public class NLRefactoringGate extends NLInstanceGate {
	
	/**
	 * List of operators 
	 */
	private List<HidOperator> operators;
	/**
	 * Flag which shows if this gate is the initial gate of the refactoring
	 */
	boolean initialGate;

	
	
	/**
	 * The second setFactoryInfo call runs after the element-specific one, so the default factory
	 * info is the one left set.
	 */
	protected NLRefactoringGate(String name, NLInstanceGate instance, NLGateKind gateKind, IRfBreadcrumbElement element) {
		super(name, instance);
		setGateKind(gateKind);
		setElement(element);
		IRfNamedElement namedElement = NLUtils.getNamedElement(element);
		setFactoryInfo(NLFactory.create(element, namedElement));
		setFactoryInfo(NLFactory.createDefault());
	}

	
	protected NLRefactoringGate(String name, NLInstanceGate instance) {
		super(name, instance);
	}
	
	
	public List<HidOperator> getOperators() {
		return operators;
	}
	
	
	public void setOperators(List<HidOperator> operators) {
		this.operators = operators;
	}
	
	
	/**
	 * Passing false clears the field but leaves the IS_REFACTORING_INITIAL_GATE flag if it was set
	 * before.
	 */
	public void setInitialGate(boolean set) {
		this.initialGate = set;
		if (set) {
			addFlag(NLParametersFlag.IS_REFACTORING_INITIAL_GATE);
		}
	}
	
	
	public boolean isInitialGate() {
		return initialGate;
	}
	
	
	/**
	 * Refactoring gates can never be edited.
	 */
	@Override
	public boolean canEdit() {
		return false;
	}

	
	/**
	 * Only design, instance and refactoring result gates qualify, and only for a non-predefined
	 * design element.
	 */
	@Override
	public boolean isRefactoringTarget() {
		if (gateKind != NLGateKind.DESIGN && gateKind != NLGateKind.INSTANCE && 
			gateKind != NLGateKind.REFACTORING_OK && gateKind != NLGateKind.REFACTORING_SIDE_EFFECT) {
			return false;
		}
		IRfNamedElement element = getDesign();
		if (element instanceof IRfDesignElement && !element.isPredefined()) {
			return true;
		}
		return false;
	}
	
	
	
}
