/*
 * Collects the project's object classes, leaving out those whose ancestor is exempt under the
 * active library kind, and passes the rest to the inherited constructor check. The exemption
 * depends on two things: the library kind, and the class that findAncestorClass returns for each
 * object. The same project can therefore yield different sets under kind 1 and kind 2.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.guidelines.AbstractConstructorCheck;
import ro.evvono.vlogdt.model.reflection.RfClass;

@CheckVersion("17.1.24")
@CheckID("XVM64")
@CheckName("XVM64")
@CheckLabel(labels = { RuleLabel.OBJECT, RuleLabel.CONSTRUCTOR,
		RuleLabel.VERIFICATION })
@CheckTitle("Object constructor")
@CheckDescription("The constructor for an xvm_object must look as follows (except for xvm_object derivatives that are also a xvm_component):\n"
		+ "\n" + "function new(string name);\n" + "  super.new(name);\n"
		+ "endfunction\n" + "\n"
		+ "The constructor cannot pass additional arguments.\n"
		+ "The constructor cannot contain additional lines or member initialization.\n"
		+ "\n" + "Check supports pre-waiving.")
public class CheckOVM64 extends AbstractConstructorCheck {

	// Ancestor names exempt when the library kind is 2. They are matched by exact short name
	// against the class that findAncestorClass returns, not against the object itself.
	private static final Set<String> uvmClassNames = new HashSet<String>(Arrays.asList(
			"uvm_barrier", 
			"uvm_heartbeat_callback",
			"uvm_class_pair",
			"uvm_heartbeat",
			"uvm_mem",
			"uvm_phase",
			"uvm_reg",
			"uvm_reg_fifo",
			"uvm_reg_indirect_data",
			"uvm_reg_block",
			"uvm_resource_base",
			"uvm_resource",
			"uvm_bit_rsrc",
			"uvm_byte_rsrc",
			"uvm_int_rsrc",
			"uvm_obj_rsrc",
			"uvm_string_rsrc",
			"uvm_sequence_library_cfg",
			"uvm_transaction",
			"uvm_reg_indirect_ftdr_seq",
			"uvm_vreg"));
	
	// Ancestor names exempt when the library kind is 1. Under that kind, any subclass of
	// ovm_port_base is exempt as well, even when its found ancestor is not in this set.
	private static final Set<String> ovmClassNames = new HashSet<String>(Arrays.asList(
			"ovm_barrier",
			"ovm_port_base",
			"ovm_transaction",
			"ovm_built_in_pair",
			"avm_built_in_pair",
			"ovm_class_pair",
			"avm_class_pair",
			"ovm_sequence_item",
			"ovm_sequence_base",
			"ovm_sequence",
			"ovm_urm_override_request"
			));
	
	public CheckOVM64(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Map<String, RfClass> toCheck = new HashMap<>();
		for (RfClass rc : project.getAllObjects().values()) {
			// A null ancestor never exempts an object. A library kind other than 1 or 2 exempts
			// nothing, so all of those objects reach the constructor check.
			RfClass ancestorClass = findAncestorClass(rc);

			// methodology 2 is UVM, 1 is OVM
			if (ancestorClass != null
					&& ((project.getLibraryKind()==2
					&& uvmClassNames.contains(ancestorClass.getName())) || 
					(project.getLibraryKind()==1
					&& (ovmClassNames.contains(ancestorClass.getName()) || rc.isSubClass("ovm_port_base", true))))) {
				continue;
			}

			// The map is keyed by full name, so two objects sharing a full name collapse into one
			// entry and the later one is kept.
			toCheck.put(rc.getFullName(), rc);
		}

		// An empty map skips checkConstructors entirely.
		if (toCheck.isEmpty())
			return;

		checkConstructors(toCheck, false, true);
	}
}
