/*
 * Hands every field declared in the project's function-call containers to an
 * IDataDeclarationCheck. checkAll calls onElement before each top-level container. checkElement
 * then checks that container's fields and recurses into its local action blocks, so fields of
 * nested blocks are checked too. Predefined containers and blocks are skipped.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public class DataDeclarationChecker {

	OVMProject project;
	IDataDeclarationCheck checker;

	DataDeclarationChecker(OVMProject project, IDataDeclarationCheck checker) {
		this.project = project;
		this.checker = checker;
	}

	/**
	 * Check all call containers of the project for data declarations 
	 */
	public void checkAll() {
		for (RfNamedElement c : project.getAllFunctionCallContainers()) {
			this.checker.onElement();
			checkElement(c);
		}
	}

	private void checkElement(RfNamedElement c) {
		if (c.isPredefined())
			return;

		List<RfField> fields = c.getLocalMembers(RfField.class);
		checkFields(fields);

		Collection<RfActionBlock> blocks = c.getLocalMembers(RfActionBlock.class);
		// Recursion stops at a block with no local action blocks, after its own fields have been
		// checked.
		if (blocks == null || blocks.isEmpty())
			return;
		for (RfActionBlock ac : blocks) {
			checkElement(ac);
		}
	}

	private void checkFields(List<RfField> fields) {
		if (fields == null || fields.isEmpty())
			return;
		
		for (RfField field : fields) {
			checker.checkField(field);
		}
	}

}
