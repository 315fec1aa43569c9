/*
 * Wraps a data type as an associated type that can point back to an origin element. Declarations
 * come from the origin when one is set, and from the enclosing scope otherwise. Resolving the
 * associated type can push a parametric dependency value into a type-parameter origin. A transient
 * associated type is forwarded to the origin only when the wrapper reuses the origin's own data
 * type.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class RfAssociatedTypeWrapper extends RfAssociatedType {

  private static final long serialVersionUID = 1L;
	
	private RfNamedElement origin;
	private boolean hasNewDataType = false;

	public RfAssociatedTypeWrapper( DataType pDataType, RfNamedElement pEnclosingScope ) {
		super( pDataType.fType, pDataType.fEscaped, pDataType );
		setEnclosingScope( pEnclosingScope );
	}
	
	/**
	 * pOrigin must be non-null, because its macro zone is copied.
	 */
	public RfAssociatedTypeWrapper( DataType pDataType, RfNamedElement pOrigin, RfNamedElement pEnclosingScope ) {
		super( pDataType.fType, pDataType.fEscaped, pDataType );
		origin = pOrigin;
		setEnclosingScope( pEnclosingScope );
		setMacroZone( pOrigin.getMacroZone() );
	}
	
	/**
	 * Chains to the two-argument constructor for the data type and scope, then copies the origin's
	 * name, escape flag and macro zone.
	 */
	public RfAssociatedTypeWrapper( RfAssociatedType pOrigin, DataType pNewDataType ) {
		this( pNewDataType, pOrigin.getEnclosingScope() );
		origin = pOrigin;
		hasNewDataType = true;
		setName( pOrigin.getName(), pOrigin.isEscaped() );
		setMacroZone( pOrigin.getMacroZone() );
	}
	
	public RfAssociatedTypeWrapper( RfAssociatedType pOrigin ) {
		// Wraps the origin's own data type, so hasNewDataType is set back to false after the
		// chained constructor set it to true.
		this( pOrigin, pOrigin.getDataType() );
		hasNewDataType = false;
	}
	
	public RfNamedElement getOrigin() {
		return origin;
	}

	@Override
	public String getSignature(RfTypesResolver pTypesResolver) {
		return "";
	}
	
	@Override
	public RfDefElement getDeclaration() {
		// With no origin, the enclosing scope must be set, or this call fails.
		return ( origin != null ? origin : getEnclosingScope() ).getDeclaration();
	}
	
	@Override
	public List<RfDefElement> getDeclarations() {
		return ( origin != null ? origin : getEnclosingScope() ).getDeclarations();
	}
	
	@Override
	public IRfNamedElement getAssociatedType( RfTypesResolver pTypesResolver ) {
		IRfNamedElement associatedType = super.getAssociatedType( pTypesResolver );
		// The super result is returned unchanged; this block only updates the origin field when it
		// is an effective local type parameter.
		if ( origin instanceof RfField &&
				((RfField)origin).isTypeParameter() &&
								((RfField)origin).isEffectiveLocalParameter() ) {
			// update the parametric dependency map for the origin field
			((RfField)origin).updateInitialValueParametricDependencyValue( 
				getLastLevelDataType().getParametricDependencyValue() );
		}
		return associatedType;
	}
	
	@Override
	protected String implicitTypeName() {
		return origin instanceof RfAssociatedType ? ((RfAssociatedType)origin).implicitTypeName() : null ;
	}
	
	@Override
	public void internalSetTransientAssociatedType( IRfNamedElement transientType ) {
		if (hasNewDataType == false) {
			if( origin instanceof RfAssociatedType ) {
				((RfAssociatedType)origin).internalSetTransientAssociatedType( transientType );
			}
		}
	}
}
