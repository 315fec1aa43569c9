/*
 * A mutable holder pairing an enabled flag and a forced flag with a list of IHidOperator entries.
 * The constructor sets all three, and the list is stored by reference and may be null.
 */
package ro.evvono.vlogdt.ui.refactor.designelement;

import java.util.List;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

public class ParametersInfo {

	private boolean enabled = false;
	private boolean forced = false;
	private List<IHidOperator> operators = null;

	public ParametersInfo(boolean enabled, boolean forced, List<IHidOperator> operators) {
		this.enabled = enabled;
		this.forced = forced;
		this.operators = operators;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isForced() {
		return forced;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}

	public List<IHidOperator> getOperators() {
		return operators;
	}

	public void setOperators(List<IHidOperator> operators) {
		this.operators = operators;
	}
}
