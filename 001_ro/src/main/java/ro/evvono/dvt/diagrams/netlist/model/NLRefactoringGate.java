/*
 * Instance gate built for refactoring views. The four-argument constructor fully sets kind, user
 * data, label and parameters, while the two-argument one leaves them to the caller. The expansion
 * and refactoring-target checks both require a DESIGN, INSTANCE or refactoring kind and a design
 * element that is not predefined. The gate also reports no instances and no editing.
 */
package ro.evvono.dvt.diagrams.netlist.model;

import java.util.List;
import ro.evvono.dvt.diagrams.netlist.model.NLParameters.NLParametersFlag;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;

/**
 * Used to hold information about a refactoring gate.
 * <p>
 * NL gate that keeps information needed for a refactoring operation.
 */
public class NLRefactoringGate extends NLInstanceGate {

	private List<HidOperator> hidOperators;

	/*
	 * Indicates that this refactoring gate is the main one resulted from the
	 * refactoring operation
	 */
	boolean initialGate;

	protected NLRefactoringGate(final String viewLabel, final NLInstanceGate parent, final NLGateKind kind, final IRfBreadcrumbElement elem) {
		super(viewLabel, parent);
		setKind(kind);
		setUserData(elem);
		final IRfNamedElement namedElem = NLUtils.resolveDesignElement(elem);
		// The label computed from the element replaces the viewLabel argument passed to super.
		setViewLabel(NLFactory.createLabel(elem, namedElem));
		setParameters(NLFactory.createParameters());
	}

	protected NLRefactoringGate(final String viewLabel, final NLInstanceGate parent) {
		super(viewLabel, parent);
	}

	public List<HidOperator> getHidOperators() {
		return hidOperators;
	}

	public void setHidOperators(final List<HidOperator> hidOperators) {
		this.hidOperators = hidOperators;
	}

	@Override
	public boolean isExpandable() {
		// Reads the kind field directly, whereas isRefactoringTarget goes through getKind2. For
		// example, an INSTANCE gate whose design is predefined is not expandable.
		if(kind == NLGateKind.DESIGN || kind == NLGateKind.INSTANCE || kind == NLGateKind.REFACTORING_OK ||
				kind == NLGateKind.REFACTORING_SIDE_EFFECT) {
			final IRfNamedElement element = getDesign();
			if(element instanceof IRfDesignElement) {
				if(!element.isPredefined()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean hasInstances() {
		return false;
	}

	public void setInitialGate(final boolean initialGate) {
		this.initialGate = initialGate;
		if(this.initialGate) {
			// Passing false only resets the field; a flag set by an earlier true call stays set.
			setFlag(NLParametersFlag.IS_REFACTORING_INITIAL_GATE);
		}
	}

	public boolean isInitialGate() {
		return initialGate;
	}

	
	/**
	 * List of operators 
	 */
	private List<HidOperator> operators;
	
	
	/**
	 * Kept apart from hidOperators: setting one list does not affect the other.
	 */
	public List<HidOperator> getOperators() {
		return operators;
	}
	
	
	public void setOperators(List<HidOperator> operators) {
		this.operators = operators;
	}
	
	
	public boolean canEdit() {
		return false;
	}

	
	public boolean isRefactoringTarget() {
		NLGateKind gateKind = getKind2();
		if (gateKind != NLGateKind.DESIGN && gateKind != NLGateKind.INSTANCE && 
			gateKind != NLGateKind.REFACTORING_OK && gateKind != NLGateKind.REFACTORING_SIDE_EFFECT) {
			return false;
		}
		IRfNamedElement element = getDesign();
		// Gives the same outcome as isExpandable for the same kind and design.
		if (element instanceof IRfDesignElement && !element.isPredefined()) {
			return true;
		}
		return false;
	}
	
	
	
}
