/*
 * Pairs a row and column position with an elaboration parameter scope, and may also hold an
 * explicitly bound named reflection element. The array-element subclass adds an index that
 * getArrayIndex reports, while the base class always returns -1.
 */
package ro.evvono.vlogdt.interpreter.factory.systemc.vpi;

import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;

public class XVPIEntity {
	/**
	 * A sentinel entity with both positions set to -1 and a scope wrapping the undefined value.
	 */
	public final static XVPIEntity UNKNOWN = new XVPIEntity(-1, -1, ELParamValueScope.of(IELParamValue.UNDEFINED));
	public final int rowIndex;
	private final int columnIndex;
	/**
	 * This is the only mutable field; while it is null, resolveNamedElement derives the element
	 * from the scope through XUtils.
	 */
	private IRfNamedElement namedElement;
	private final ELParamValueScope scope;

	public XVPIEntity(int _rowIndex, int _columnIndex, ELParamValueScope _scope) {
		rowIndex = _rowIndex;
		columnIndex = _columnIndex;
		scope = _scope;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public ELParamValueScope getScope() {
		return scope;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public void setNamedElement(IRfNamedElement _namedElement) {
		namedElement = _namedElement;
	}

	public int getArrayIndex() {
		return -1;
	}

	public IRfNamedElement resolveNamedElement() {
		if (namedElement == null) {
			return XUtils.getScopeElement(scope);
		} else {
			return namedElement;
		}
	}

	@Override
	public String toString() {
		// Only an explicitly set element supplies the name, not the scope fallback, so an unbound
		// entity prints as unknown.
		return DVTStringUtil.concat(namedElement != null ? namedElement.getName() : "<unknown>", "@", rowIndex, "@", columnIndex);
	}

	public static class XVPIEntity_ArrayElement extends XVPIEntity {

		private final int index;

		public XVPIEntity_ArrayElement(int _rowIndex, int _columnIndex, ELParamValueScope _scope, int _index) {
			super(_rowIndex, _columnIndex, _scope);
			index = _index;
		}

		@Override
		public int getArrayIndex() {
			return index;
		}

	}
}
