/*
 * Holds a read-only flag, a check-only flag and a list of operators together as one mutable value;
 * the constructor sets all three and each setter replaces one field with no checks.
 */
package ro.evvono.vhdldt.ui.refactor.designelement;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class ParametersInfo {
	
	private boolean           readOnly = false;
	private boolean           checkOnly = false;
	private List<IHidOperator> operators = null;

	public ParametersInfo(boolean readonly, boolean checkonly, List<IHidOperator> operators) {
		this.readOnly = readonly;
		this.checkOnly = checkonly;
		this.operators = operators;
	}


	public boolean getReadOnly() {
		return this.readOnly;
	}

	public void setReadOnly(boolean readonly) {
		this.readOnly = readonly;
	}

	public boolean getCheckOnly() {
		return this.checkOnly;
	}

	public void setCheckOnly(boolean checkonly) {
		this.checkOnly = checkonly;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it are seen here; it is
	 * null if null was passed in.
	 */
	public List<IHidOperator> getOperators() {
		return (this.operators);
	}

	public void setOperators(List<IHidOperator> operators) {
		this.operators = operators;
	}

}
