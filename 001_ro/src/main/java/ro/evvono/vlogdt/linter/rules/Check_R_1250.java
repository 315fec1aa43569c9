/*
 * Reports interface instances in top modules that are never passed to a configuration-database set
 * call parameterized with an interface. runCheck collects the interface instances of each unwaived
 * top module into two pending sets, one for single instances and one for arrays. It then walks the
 * module with LocalHidVisitor, whose checkConfigDbSet removes each instance it finds as the value
 * argument of a qualifying set call. Array instances are removed only when the call sits inside a
 * loop. Whatever remains after all tops are visited is reported, and unregisterCache empties the
 * sets.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

@CheckVersion("23.2.23")
@CheckID("R.1250")
@CheckName("R.1250")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.VIRTUAL_INTERFACE, RuleLabel.CONFIG_DB, RuleLabel.TOP_MODULE,
		RuleLabel.VERIFICATION })
@CheckTitle("Put virtual interfaces into the configuration database")
@CheckDescription("In the top module, check that all interface instances have "
		+ "uvm_config_db::set parameterized with virtual interface called.\n"
		+ "Arrays of interfaces should always be set inside a loop, to ensure that all the interfaces of said array "
		+ "are properly set.\n" + "\n" + "Examples:\n" + "module top_module;\n"
		+ "  test_interface a_interface();              // not allowed\n"
		+ "  test_interface b_interface();              // allowed\n" + "\n"
		+ "  test_interface c_array_interface[0 : 2](); // not allowed\n"
		+ "  test_interface d_array_interface[0 : 2](); // allowed\n" + "\n" + "  initial begin\n"
		+ "    uvm_pkg::uvm_config_db#(virtual test_interface)::set(null, \"uvm_test_top\", \"vif\", b_interface);\n"
		+ "    uvm_pkg::uvm_config_db#(virtual test_interface)::set(null, \"uvm_test_top\", \"vif\", c_array_interface[0]);\n"
		+ "\n" + "\t  foreach (array_interface[i]) begin\n"
		+ "  \tuvm_pkg::uvm_config_db#(virtual test_interface)::set(null, \"uvm_test_top\", \"vif\", d_array_interface[i]);\n"
		+ "\t  end\n" + "  end\n" + "endmodule\n" + "\n" + "Check supports pre-waiving.")
public class Check_R_1250 extends OVMComplianceCheck {

	// Pending interface instances not yet seen in a qualifying set call. Entries persist across
	// tops within a run and are cleared only in unregisterCache.
	Set<RfInstance> singleInterfaces = new HashSet<RfInstance>();
	Set<RfInstance> arrayInterfaces = new HashSet<RfInstance>();

	public Check_R_1250(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		Set<RfNamedElement> tops = LintUtils.findRunTestClasses(project);
		if (tops == null || tops.isEmpty()) {
			// With no top at all, a single hit is raised without a macro location and the check
			// ends.
			addMacroHit((VlogMacroInfo) null, "There is no top module!");
			return;
		}
		for (RfNamedElement top : tops) {
			// Elements that are not modules, and tops whose declaration path is waived, are
			// skipped.
			if (top == null || !(top instanceof RfModule) || isWaived(top.getDeclaration().getParserPath()))
				continue;
			List<RfInstance> instances = top.getInstancesWithPrefix("", 2, 1);
			if (instances == null || instances.isEmpty())
				continue;
			// get all the interface instances from the top module
			for (RfInstance instance : instances) {
				if (instance == null)
					continue;
				// the type of the instance is interface
				if (LintUtils.resolveAssociatedElement(instance) instanceof RfInterface) {
					// Arrays are kept separate because only a set inside a loop clears them.
					if (instance.isArray())
						arrayInterfaces.add(instance);
					else
						singleInterfaces.add(instance);
				}
			}
			// The sets are shared across tops, so this skip applies only when no interface
			// instance has been collected from any top so far.
			if (singleInterfaces.isEmpty() && arrayInterfaces.isEmpty())
				continue;
			// now visit the module
			top.visitHidObject(null, new LocalHidVisitor());
		}
		// Any instance still pending after all tops were visited had no matching set call.
		for (RfInstance singleInterface : singleInterfaces) {
			addHit(singleInterface,
					"Interface '" + singleInterface.getName() + "' must be put into the configuration database!");
		}
		for (RfInstance arrayInterface : arrayInterfaces) {
			addHit(arrayInterface, "Interface array '" + arrayInterface.getName()
					+ "' must be put into the configuration database inside a loop!");
		}
	}

	// Walks the HID objects of a top module, keeping the scope and parser path given to its
	// setters, and passes method calls on functions to checkConfigDbSet.
	private final class LocalHidVisitor implements IHidVisitor<IHidObject> {
		private ParserPath parserPath;
		private IRfNamedElement scope;

		@Override
		public void setScope(IRfNamedElement scope) {
			this.scope = scope;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public boolean visit(IHidObject hidPart) {
			checkTimeout();
			// parserPath is dereferenced without a null check, so setParserPath must have been
			// called before any visit.
			String currentFilePath = LintUtils.normalizePath(parserPath.path);
			// HIDs in files the project classifies as OVM files are ignored.
			if (project.isOVMFile(currentFilePath)) {
				return true;
			}
			if (!(hidPart instanceof RfHid))
				return true;
			RfHid hid = (RfHid) hidPart;
			if (!hid.isMethodCall(false))
				return true;

			if (!(hid.getElement() instanceof RfFunction))
				return true;

			// we have a method call, get it
			checkConfigDbSet(hid);
			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		private void checkConfigDbSet(RfHid hid) {
			// get the HID string for the current method call
			String hidPath = LintUtils.getHidPath(hid);
			// A call qualifies only when its HID path is exactly uvm_pkg::uvm_config_db.set; every
			// other call is ignored.
			if (!"uvm_pkg::uvm_config_db.set".equals(hidPath))
				return;
			// hid is a config db set method call; look for the parameter

			// get the parameter from the HID part
			HidAccess access = hid.getParentAccess();
			if (access == null)
				return;
			// The type of the access in front of set must be a specialized class, and its locally
			// elaborated parameter values are checked for an interface.
			IRfNamedElement e = access.getAssociatedType();
			if (e == null || !(e instanceof RfSpecializedClass))
				return;
			RfSpecializedClass cls = (RfSpecializedClass) e;
			Map<String, IELParamValue> paramMap = cls.getLocalElabConstantValues();
			if (paramMap == null || paramMap.isEmpty())
				return;
			// look for the interface parameter
			boolean foundInterfaceParameter = false;
			// At least one parameter value must resolve to an interface. The loop keeps scanning
			// after a match, but the outcome is the same.
			for (IELParamValue value : paramMap.values()) {
				if (value == null)
					continue;
				IRfNamedElement named = value.getNamedElement();
				if (named != null && named instanceof RfInterface) {
					foundInterfaceParameter = true;
				}
			}
			if (!foundInterfaceParameter)
				return;
			List<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);
			// Every resolved call is scanned for the formal argument named value, which carries
			// the interface handle.
			for (MethodCall call : calls) {
				if (call.argumentValuesMapRaw == null || call.argumentValuesMapRaw.isEmpty())
					continue;
				IRfNamedElement name;
				IHidObject ihid;
				Set<Map.Entry<IRfFieldElement, IHidObject>> entries = call.argumentValuesMapRaw.entrySet();
				for (Iterator<Entry<IRfFieldElement, IHidObject>> it = entries.iterator(); it.hasNext();) {
					Entry<IRfFieldElement, IHidObject> entry = it.next();
					name = entry.getKey();
					if (!(name instanceof RfField))
						continue;
					RfField field = (RfField) name;
					if (!field.getName().equals("value"))
						continue;
					ihid = entry.getValue();
					if (ihid == null)
						continue;
					boolean reAssign = false;
					// An access that has a parent HID is treated as an array element reference.
					// reAssign then makes a match remove from the array set instead of the single
					// set.
					if (ihid instanceof RfHidAccess && ((RfHidAccess) ihid).getParentHid() != null) {
						// not a RfHid
						reAssign = true;
						// Only inside a loop is the value swapped for its parent HID, so that the
						// element resolved below is the array named in the call.
						if (isInsideLoop())
							ihid = ((RfHidAccess) ihid).getParentHid();
					}
					if (!(ihid instanceof RfHid))
						continue;
					e = ((RfHid) ihid).getElement();
					if (e == null || !(e instanceof RfField))
						continue;
					// get the interface instance
					if (reAssign)
						arrayInterfaces.remove(e);
					else
						singleInterfaces.remove(e);
				}
			}
		}

		/**
		 * Walks outward from the current scope through its enclosing scopes. It returns true at
		 * the first action block reporting isLoop or generate block reporting isLoopGenerate. It
		 * returns false on reaching a module or a null scope.
		 */
		private boolean isInsideLoop() {
			IRfNamedElement scope = this.scope;
			while (scope != null && !(scope instanceof RfModule)) {
				if (scope instanceof RfActionBlock && ((RfActionBlock) scope).isLoop())
					return true;
				if (scope instanceof RfGenerateBlock && ((RfGenerateBlock) scope).isLoopGenerate())
					return true;
				scope = (IRfNamedElement) scope.getEnclosingScope();
			}
			return false;
		}
	}

	// Asks the project waivers whether the given path is waived for this check; it takes a parser
	// path directly rather than a file.
	public boolean isWaived(ParserPath item) {
		return project.getProjectWaivers().isPathWaived(item, this);
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		singleInterfaces.clear();
		arrayInterfaces.clear();
	}

}
