/*
 * Gives a field type constraint layer a determinant taken from its parsed type, using def or, when
 * def is null, baseName. It merges that determinant with the constrained field's or variable's
 * determinant when their base types match.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.etools.eparser.ReparseElement;

public class RfFieldTCLayer extends RfFieldLayer {
	private Determinant determinant;

	protected RfFieldTCLayer(RfModule module,
			RfStructLayer parentStructLayer, WrapperType ti,
			ReparseElement[] rpElems) {
		super(module, parentStructLayer, ti.line, ti.comment, rpElems);
		determinant = new Determinant((ti.def == null ? ti.baseName : ti.def));
	}

	@Override
	public void deepClean() {
		if (determinant != null)
			determinant.deepClean();
		determinant = null;
		super.deepClean();
	}

	public Determinant getDeterminant() {
		// Requires the named element to be an RfFieldTypeConstraint. Base types are compared by
		// identity, and a mismatch or a missing field or variable returns the layer's own
		// determinant unmerged.
		RfNamedElement elem = getNamedElement();
		RfNamedElement fldVar = ((RfFieldTypeConstraint)elem).getFieldOrVariable();
		if (fldVar == null) {
			return determinant;
		}
		
		if(((IRfAssociatedType)elem).getAssociatedBaseType() != 
				((IRfAssociatedType)fldVar).getAssociatedBaseType()) {
			return determinant;
		}
		
		Determinant otherDet = ((IRfAssociatedType)fldVar).getAssociatedTypeDeterminant();
		
		return Determinant.merge(determinant.toArray(), otherDet.toArray());
	}
}
