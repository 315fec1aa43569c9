package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Base for array checks: walks every function-call container, struct and covergroup, collects the
 * declared fields, variables, arguments and events of each, and hands every declared one to
 * checkArrayField.
 */
public abstract class AbstractGeneralArrayCheck extends OVMComplianceCheck {

	protected String fArrayName = "";

	public AbstractGeneralArrayCheck(OVMProject project, OVMComplianceCategory category, String arrayName) {
		super(project, category);
		this.fArrayName = arrayName;
	}

	@Override
	public void runCheck() {
		// Each source is visited separately, so an element returned by more than one of these
		// collections is checked, and can be hit, more than once.
		checkContainers(project.getAllNonXVMFunctionCallContainers());
		checkContainers(project.getAllStructs());
		checkContainers(project.getAllCovergroups());
	}

	private void checkContainers(Collection<? extends RfNamedElement> pList) {
		// checking possible arrays in each container
		if (pList == null)
			return;

		// Action blocks found inside an element are visited by recursion, so nested blocks are
		// covered down to any depth.
		for (RfNamedElement element : pList) {
			checkTimeout();

			// first check in all containers' fields
			List<RfField> fields = element.getFieldsWithPrefix("", 2, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			checkFields(fields);

			// now check in all field members different than fields:
			if (element instanceof RfActionBlock) {
				// check block's var local members:
				fields = ((RfActionBlock) element).getLocalVarsWithPrefix(Integer.MAX_VALUE, "", 2);
				checkFields(fields);
			} else {
				// for other containers
				// check container's var member:
				fields = element.getVarsWithPrefix(Integer.MAX_VALUE, "", 2);
				checkFields(fields);
				// check methods arguments
				fields = element.getArgumentsWithPrefix("", 2);
				checkFields(fields);				
			}
			// check container's event member:
			fields = element.getEventsWithPrefix("", 2, 1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			checkFields(fields);

			// recurse into local action blocks
			checkContainers(element.getLocalMembers(RfActionBlock.class));
		}

	}

	private void checkFields(List<RfField> pFields) {
		if (pFields == null)
			return;
		for (RfField field : pFields) {
			checkTimeout();
			// only check arrays which are declared within declarations :
			if (field.getDeclaration() != null) {
				checkArrayField(field);
			}
		}
	}
	
	/**
	 * Checks array
	 */
	protected abstract void checkArrayField(RfField pField);
}
