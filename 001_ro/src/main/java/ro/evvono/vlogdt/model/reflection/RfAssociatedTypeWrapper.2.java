package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Use this class around a data type, which is not already associated with a type, it will promote this to a named
 * element, having as enclosing scope the argument second. You may create a wrapper around a wrapper.
 */
public class RfAssociatedTypeWrapper extends RfAssociatedType {
	/**
	 * When origin is set, declarations resolve through it; otherwise they resolve through the
	 * enclosing scope.
	 */
	private static final long serialVersionUID = 1L;

	private RfNamedElement origin;

	private boolean hasNewDataType;

	/**
	 * @param a_dataType the data type from which this wrapper is created
	 * @param a_scope the scope where the wrapper will be injected
	 */
	public RfAssociatedTypeWrapper(DataType a_dataType, RfNamedElement a_scope) {
		super(a_dataType.fType, a_dataType.fEscaped, a_dataType);
		hasNewDataType = false;
		setEnclosingScope(a_scope);
	}

	/**
	 * @param a_dataType the data type from which this wrapper is created
	 * @param a_origin the element from which this wrapper originates
	 * @param a_scope the scope where the wrapper will be injected, it may be different from the origin's enclosing
	 *            scope
	 */
	public RfAssociatedTypeWrapper(DataType a_dataType, RfNamedElement a_origin, RfNamedElement a_scope) {
		super(a_dataType.fType, a_dataType.fEscaped, a_dataType);
		origin = a_origin;
		hasNewDataType = false;
		setEnclosingScope(a_scope);
		// a_origin must be non-null here, since its macro zone is read.
		setMacroZone(a_origin.getMacroZone());
	}

	/**
	 * @param a_target - the source of this wrapper
	 * @param a_dataType replacement type of the target
	 */
	public RfAssociatedTypeWrapper(RfAssociatedType a_target, DataType a_dataType) {
		this(a_dataType, a_target.getEnclosingScope());
		// Origin is set after this(...), which leaves it null; the name is copied so the wrapper
		// stands in for the target.
		origin = a_target;
		hasNewDataType = true;
		setName(a_target.getName(), a_target.isEscaped());
		setMacroZone(a_target.getMacroZone());
	}

	/**
	 * @param a_target - the source of this wrapper, whose data type is kept
	 */
	public RfAssociatedTypeWrapper(RfAssociatedType a_target) {
		this(a_target, a_target.getDataType());
		// The data type is the target's own, so the flag is reset to let the associated type keep
		// going back to the target.
		hasNewDataType = false;
	}

	/**
	 * @return the element from which this wrapper is originated
	 */
	public RfNamedElement getOrigin() {
		return origin;
	}

	@Override
	public String getSignature(RfTypesResolver a_tp) {
		return "";
	}

	@Override
	public RfDefElement getDeclaration() {
		// Throws if both origin and enclosing scope are null.
		return ((origin != null) ? origin : getEnclosingScope()).getDeclaration();
	}

	@Override
	public List<RfDefElement> getDeclarations() {
		return ((origin != null) ? origin : getEnclosingScope()).getDeclarations();
	}

	@Override
	public IRfNamedElement getAssociatedType(RfTypesResolver a_tp) {
		IRfNamedElement mElabType = super.getAssociatedType(a_tp);
		// For a local type parameter, its initial value's parametric dependency is updated from
		// the last level data type each time it is resolved.
		if ((origin instanceof RfField) && ((RfField) origin).isTypeParameter()
				&& ((RfField) origin).isEffectiveLocalParameter()) {
			((RfField) origin).updateInitialValueParametricDependencyValue(getLastLevelDataType()
					.getParametricDependencyValue());
		}

		return mElabType;
	}

	@Override
	protected String implicitTypeName() {
		return ((origin instanceof RfAssociatedType) ? ((RfAssociatedType) origin).implicitTypeName() : null);
	}

	@Override
	public void internalSetTransientAssociatedType(IRfNamedElement a_t) {
		// Forwarded to the origin only when the data type is unchanged; with a replacement type
		// the origin's type would differ.
		if (!hasNewDataType && (origin instanceof RfAssociatedType)) {
			((RfAssociatedType) origin).internalSetTransientAssociatedType(a_t);
		}
	}
}
