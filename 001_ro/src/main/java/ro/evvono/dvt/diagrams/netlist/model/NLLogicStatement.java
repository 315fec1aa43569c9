package ro.evvono.dvt.diagrams.netlist.model;

import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement;

/**
 * A pair of {@link LogicForm} and {@link TCStatement}, this class encapsulates the required data for {@link NLLogicGate} creation.
 */
public class NLLogicStatement {
	
	/**
	 * Public and mutable fields; equality and hashing depend only on statement.
	 */
	public LogicForm form;
	public TCStatement statement;
	
	/**
	 * Name prefix of the flow logic gate of an instance gate (followed by the instance gate's name).
	 */
	public static final String GATE_LABEL_PREFIX = "logic";
	
	//empty statement, for which a logic gate builds no ports; also the marker of a flow logic gate
	public static final NLLogicStatement EMPTY = create(LogicForm.empty(), 
			TCStatement.create(TCStatement.TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK));
	
	/**
	 * A null statement yields null instead of an instance, so every instance built here starts
	 * with a non-null statement.
	 */
	public static final NLLogicStatement create(LogicForm form, TCStatement statement) {
		if (statement == null) {
			return null;
		}
		return new NLLogicStatement(form, statement);
	}
	
	private NLLogicStatement(LogicForm form, TCStatement statement) {
		this.form = form;
		this.statement = statement;
	}
	
	public TCStatement.TCStatementKind getKind() {
		return statement != null ? statement.kind : null;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the statement only, matching equals; the form plays no part.
		result = prime * result + ((statement == null) ? 0 : statement.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NLLogicStatement other = (NLLogicStatement) obj;
		if (statement == null) {
			if (other.statement != null) {
				return false;
			}
		}
		else if (!statement.equals(other.statement)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return statement != null ? statement.toString() : "";
	}
}
