/*
 * Wraps an existing field as a new field placed in a different enclosing scope. It copies the
 * name, escaping flag, data type, kind, qualifiers and initial value, and keeps the wrapped field
 * for declaration lookups. Bit-vector contexts come from the cached actual data type when one is
 * set, else from the declared type. A missing type, or one with neither base type nor packed
 * dimension, gives a constant context without range evaluation.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

public class RfParameterWrapper extends RfField {
	private static final long serialVersionUID = 1L;
	private RfField original;

	public RfParameterWrapper(RfField parameter, RfNamedElement enclosingScope) {
		this(parameter, parameter.getDataType(), enclosingScope);
	}

	/**
	 * The public constructor reads the data type once and passes it here, so the escaped flag and
	 * the stored type both come from the same DataType instance.
	 */
	private RfParameterWrapper(RfField parameter, DataType dataType, RfNamedElement enclosingScope) {
		super(parameter.getName(), dataType.fEscaped, dataType, parameter.getFieldKind(), parameter.getQualifiers(), parameter.getInitialValue(false));
		setEnclosingScope(enclosingScope);
		original = parameter;
	}

	public RfField getOriginal() {
		return original;
	}

	@Override
	public RfDefElement getDeclaration() {
		// Declaration lookups go to the wrapped field, so navigation lands on the parameter's own
		// declaration rather than on this copy.
		return original.getDeclaration();
	}

	@Override
	public String getSignature() {
		return "";
	}

	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator evaluator, boolean returnTypeParameterDefault, ElementPath hierarchyPath, ELManager manager) {
		DataType originalDataType = getDataType();
		// A cached actual data type, when present, takes precedence for the checks below and for
		// the final range evaluation.
		DataType dataType = fCachedActualDataType == null ? originalDataType : fCachedActualDataType;
		if (dataType == null) {
			return BitVectorContext.forConstant(this, false, 0);
		}
		// With no base type and no packed dimension there is no range to evaluate, so only the
		// type's sign field feeds the constant context.
		if (dataType.fType == null && dataType.fPackedDimension == null) {
			return BitVectorContext.forConstant(this, false, dataType.fSign);
		}
		// The range is evaluated under a guardian for the RANGE exception zone, tied to this field
		// and the given hierarchy path, so evaluation errors are attributed to this element.
		return dataType.getBitVectorContext(evaluator, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, this, hierarchyPath, false, manager), this);
	}

	@Override
	public BitVectorContext xGetDefaultDataTypeBitVectorContext() {
		DataType dataType = fCachedActualDataType == null ? getDataType() : fCachedActualDataType;
		if (dataType == null) {
			return BitVectorContext.forConstant(this, false, 0);
		}
		if (dataType.fType == null && dataType.fPackedDimension == null) {
			return BitVectorContext.forConstant(this, false, dataType.fSign);
		}
		// Same checks as the evaluator-based variant, but the result is computed by the type's
		// fast path, with no evaluator or guardian.
		return dataType.internalFastGetBitVectorContext(this);
	}

	
}
