/*
 * Reports fields that have at least one unpacked dimension and pass the subclass's checkArrayKind
 * test, reached through the field traversal inherited from AbstractGeneralArrayCheck. The reported
 * text uses fArrayName, which this class prefixes.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * Use Simple, 2D, 3D or more arrays
 */
public abstract class AbstractNDimensionalArraysCheck extends AbstractGeneralArrayCheck {

	public AbstractNDimensionalArraysCheck(OVMProject oVMProject, OVMComplianceCategory category, String pArrayName) {
		// For example, passing "Queue" makes hits read "'q' is a N Dimensional Queue".
		super(oVMProject, category, "N Dimensional " + pArrayName);
	}

	@Override
	protected void checkArrayField(RfField field) {		
		DataType typeInfo = field.getDataType();
		// A field without a data type cannot be classified, so it is skipped silently.
		if (typeInfo == null)
			return;
		List<IndexType> dimension = field.getDataType().getUnpackedDimension();
		// check if N dimensional array
		if ((dimension != null && !dimension.isEmpty())) {
			// check array kind is valid 
			if (checkArrayKind(field))
				addHit(field, "'" + field.getName() + "' is a " + fArrayName);
		}
	}
	
	/**
	 * Returns true when the field's array kind should be reported; it is only consulted for fields
	 * with unpacked dimensions.
	 */
	protected abstract boolean checkArrayKind(RfField pField);
}
