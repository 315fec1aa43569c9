package ro.evvono.edt.base.model.reflection;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Represents a field type member constraint, for exemple:
 * x is (p1.pkt).p2 ...;
 */
public class RfFieldTypeConstraint extends RfField {

	private RfNamedElement fieldOrVariable;

	public RfFieldTypeConstraint(RfProject project, RfStruct parentStruct,
			FullName fullName) {
		super(project, parentStruct, fullName);
	}

	@Override
	public void deepClean() {
		try {
			fieldOrVariable = null;
			super.deepClean();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	/**
	 * Compares equal to whatever the constrained field or variable compares equal to. Before that
	 * element is set, only identity matches.
	 */
	@Override
	public boolean checkEquals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (fieldOrVariable == null) {
			return false;
		}

		return fieldOrVariable.checkEquals(obj);
	}

	public List<Determinant> getDeterminants() {
		List<RfDefElement> layers = getLayers();
		// Null, not an empty list, when there are no layers. Every layer is assumed to be an
		// RfFieldTCLayer.
		if(layers == null || layers.isEmpty()){
			return null;
		}
		
		List<Determinant> dets = new ArrayList<Determinant>();
		for(RfDefElement layer : layers){
			dets.add(((RfFieldTCLayer)layer).getDeterminant());
		}
		
		return dets;
	}

	public void setFieldOrVariable(RfNamedElement fieldOrVariable) {
		this.fieldOrVariable = fieldOrVariable;
	}

	public RfNamedElement getFieldOrVariable() {
		return fieldOrVariable;
	}

	/**
	 * Merges the own determinant with the one of the constrained field or
	 * variable when both have the same base type.
	 */
	@Override
	public Determinant getAssociatedTypeDeterminant() {
		Determinant det = super.getAssociatedTypeDeterminant() ;
		
		if(fieldOrVariable == null ){
			return det;
		}
		
		// Base types are compared by reference.
		if(this.getAssociatedBaseType() != ((IRfAssociatedType)fieldOrVariable).getAssociatedBaseType()) {
			return det;
		}
		
		Determinant otherDet = ((IRfAssociatedType)fieldOrVariable).getAssociatedTypeDeterminant();
		
		return Determinant.merge(det.toArray(), otherDet.toArray());
	}

	/**
	 * Returns the full type name built from the associated type determinant.
	 */
	@Override
	public String getAssociatedFullTypeName() {
		Determinant det = getAssociatedTypeDeterminant();
		
		if(det != null){
			return det.toString();
		}
		
		return super.getAssociatedFullTypeName();
	}
}
