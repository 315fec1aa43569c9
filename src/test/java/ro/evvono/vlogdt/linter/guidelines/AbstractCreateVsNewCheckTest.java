package ro.evvono.vlogdt.linter.guidelines;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.vlogdt.linter.LintRunLicenceTest;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * The type of a field assigned with new() is read in the specialization of the class that assigns
 * it, so an inherited field of type parameter T gives the type that the subclass passes for T.
 */
class AbstractCreateVsNewCheckTest {

	@Test
	void inheritedFieldOfTypeParameterResolvesToTheSubclassArgument(@TempDir Path dir) throws Exception {
		OVMProject project = LintRunLicenceTest.lintProject(dir, "class item; endclass\nclass other; endclass\nclass holder #(type T = item);\n  T f;\nendclass\n"
				+ "class child extends holder #(other);\n  function void build();\n    f = new();\n  endfunction\nendclass\n");
		RfProject rfProject = project.getRfProject();
		AbstractCreateVsNewCheck check = new Check_7_2(project, new OVMComplianceCategory("c", "", null));
		RfNamedElement[] type = new RfNamedElement[1];
		rfProject.visitHidObject(null, new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator operator) {
				if (operator instanceof RfHidOperator && ((RfHidOperator) operator).isAssignment()) {
					type[0] = check.resolveFieldType(((RfHidOperator) operator).getLHValue(), scope);
				}
				return true;
			}
		});

		assertNotNull(type[0]);
		assertEquals("other", type[0].getName());
	}
}
