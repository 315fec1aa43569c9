/*
 * Reports a field when its own data type, or the data type of any type alias it resolves through,
 * satisfies the subclass's checkDataType test. The hit text is the quoted field name followed by
 * getMessage().
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

public abstract class AbstractSimpleArrayCheck extends AbstractGeneralArrayCheck {

	public AbstractSimpleArrayCheck(OVMProject oVMProject, OVMComplianceCategory category, String pArrayName) {
		super(oVMProject, category, pArrayName);
	}

	abstract protected boolean checkDataType(DataType type);

	abstract public String getMessage();

	@Override
	protected void checkArrayField(RfField field) {
		RfAssociatedType toCheck = field;
		// Walks from the field down its chain of type aliases, for example a field of typedef t2
		// where t2 aliases t1. The walk stops at the first match, so a field gets at most one hit,
		// or when the associated type is not an alias.
		while (toCheck != null) {
			if (checkDataType(toCheck.getDataType())) {
				addHit(field, "'" + field.getName() + "' " + getMessage());
				return;
			}
			// check if this element stays for a type which might be an array:
			IRfNamedElement assocType = toCheck.getAssociatedType();
			if (assocType != null && assocType instanceof RfTypeAlias)
				toCheck = (RfTypeAlias) assocType;
			else
				toCheck = null;
		}
	}
}
