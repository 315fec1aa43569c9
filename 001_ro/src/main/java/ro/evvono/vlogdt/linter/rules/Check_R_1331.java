/*
 * Flags uvm_config_db get calls in test classes that fetch a virtual interface under the same
 * field name and instance name as an earlier get, but into a different variable. runCheck takes
 * every subclass of the library's test base class and, for each, collects its get calls through
 * getUvmConfigDbCalls. Each collected call becomes a CustomMethodCall holding the field_name and
 * inst_name argument HIDs and the receiving field. Calls are grouped by that argument pair within
 * one test class, and a later call is reported when its field differs from the first call's.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.16")
@CheckID("R.1331")
@CheckName("R.1331")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.VIRTUAL_INTERFACE, RuleLabel.AGENT, RuleLabel.CONFIG_DB, RuleLabel.VERIFICATION})
@CheckTitle("Do not collect the same virtual interface in different variables")
@CheckDescription("There should be a single connection between the agent and the interface.\n\n" +
			"Implementation Notes:\n" +
			"This rule checks the uvm_config_db::get calls in test classes. Get calls for the same instance are flagged.\n\n" +
			"Example:\n\n" +
			"uvm_config_db::get(this, \"\", \"vif\", outputvar1);\n" +
			"uvm_config_db::get(this, \"\", \"vif\", outputvar2);  // not allowed\n\n"+
			"Check supports pre-waiving.")
public class Check_R_1331 extends OVMComplianceCheck {
	
	public Check_R_1331(OVMProject project, OVMComplianceCategory parent) {
		super(project, parent);
	}

	@Override
	public void runCheck() {
		
		// The base test class name is built from the library prefix as prefix + "_pkg::" + prefix
		// + "_test".
		String packageClassName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg") + "::" + OVMUtils.getPrefixedName(project.getLibraryKind(), "_test");
		RfClass rfClass = project.getRfProject().getClass(packageClassName, true);
		Collection<RfClass> baseTestClasses =  project.getAllXVMSubClasses(rfClass);
		for (RfClass baseTestClass : baseTestClasses) {
			List<CustomMethodCall> calls = getUvmConfigDbCalls(baseTestClass);
			// The map is rebuilt for each test class, so matching gets in two different test
			// classes are never compared.
			Map<DVTPair<RfHidImplicit, RfHidImplicit>, CustomMethodCall> hits = new HashMap<>();
			for (CustomMethodCall c : calls) {
				DVTPair<RfHidImplicit, RfHidImplicit> p = new DVTPair<RfHidImplicit, RfHidImplicit>(c.fieldNameArg, c.instNameArg);
				// Only the first call per pair is stored, and later calls are compared with it.
				// Example: gets into a, then b, then a again under the same pair report only the
				// call into b, naming 'a'.
				if (hits.containsKey(p)) {
					if (!hits.get(p).valueField.equals(c.valueField)) {
						CustomMethodCall previousCall = hits.get(p);
						
						// The hit points at the later call's file and line.
						addHit(c.path, c.methodCall.getOccurrence().getLine(), "Same instance " + c.instNameArg +" and field name " + c.fieldNameArg + " were used for value '" + previousCall.valueField.getName()+"'!", null);
					}
				} else {
					hits.put(p, c);
				}
				
			}
		}
	}
	// Collects the uvm_config_db get calls found in rc; the visitor never asks to stop the
	// traversal. Calls lacking a usable field name, a non-wildcard instance name or a virtual
	// interface value are dropped.
	private List<CustomMethodCall> getUvmConfigDbCalls(RfClass rc) {
		List<CustomMethodCall> res = new LinkedList<CustomMethodCall>();
		rc.visitHidObject(null, new RfHidVisitor() {

			public boolean checkHid(RfHid availableHid) {
				if (availableHid == null) {
					return true;
				}
				// Non-calls, calls not resolving to a function, waived paths and library files are
				// skipped before the timeout check.
				if (!availableHid.isMethodCall(false)) {
					return true;
				}
				IRfNamedElement element = availableHid.getElement();
				if (!(element instanceof RfFunction)) {
					return true;
				}
				if (isFiltered(parserPath)) {
					return true;
				}
				
				checkTimeout();
				String pathS = LintUtils.normalizePath(parserPath.toString());
				if (project.isOVMFile(pathS)) {
					return true;
				}
				// The call must go through an access whose associated type has exactly the full
				// name uvm_pkg::uvm_config_db.
				if (isAccessOfClass(availableHid, "uvm_pkg::uvm_config_db")) {
					List<MethodCall> calls = MethodCallUtils.getMethodCalls(availableHid);
					if (calls.isEmpty()) {
						return true;
					}
					for (MethodCall call : calls) {
						// Only get is collected; set and the other config_db methods are ignored.
						String methodName = call.getMethodHid().getName();
						if (!methodName.equals("get")) {
							continue;
						}
						CustomMethodCall methodCall = buildCustomMethodCall(call);
						if (methodCall == null) {
							continue;
						}
						if (methodName.equals("get")) {
							res.add(methodCall);
						}
					}
				}
				return true;
			}
			
			private CustomMethodCall buildCustomMethodCall(MethodCall call) {
				// Arguments are matched by formal name through the raw map; without it no argument
				// can be found.
				if (call.argumentValuesMapRaw == null) {
					return null;
				}
				RfHidImplicit fieldNameArg = null;
				RfHidImplicit instNameArg = null;
				RfField valueField = null;
				for (IRfNamedElement arg : call.argumentValuesMapRaw.keySet()) {
					IHidObject value = call.argumentValuesMapRaw.get(arg);
					if (arg.getName().equals("field_name")) {
						if (value instanceof RfHidImplicit) {
							fieldNameArg = (RfHidImplicit) value;
							continue;
						}
					}
					if (arg.getName().equals("inst_name")) {
						if (value instanceof RfHidImplicit) {
							// An inst_name containing '*' is not stored, which leaves instNameArg
							// null and drops the whole call.
							if (!(((RfHidImplicit)value).getName().contains("*"))) {
								instNameArg = (RfHidImplicit) value;
								continue;
							}
						}
					}
					if (arg.getName().equals("value")) {
						if (value instanceof RfHid) {
							if (((RfHid)value).getElement() instanceof RfField) {
								valueField = (RfField) ((RfHid)value).getElement();
							}
							
							// We only consider the virtual interface case
							if (!LintUtils.isVirtualInterfaceField(valueField)) {
								return null;
							}
						}
					}
				}
				// All three arguments must have been found; a call missing any of them is not
				// collected.
				if (fieldNameArg != null && instNameArg != null && valueField != null) {
					return new CustomMethodCall(parserPath, call, valueField, instNameArg, fieldNameArg);
				}
				return null;
			}

			// True only when the HID's parent access has a class type whose full name equals
			// className; an access with no class type yields false.
			private boolean isAccessOfClass(RfHid hid, String className) {
				HidAccess access = hid.getParentAccess();
				if (access == null) {
					return false;
				}

				IRfNamedElement resolvedType = access.getAssociatedType();
				if (resolvedType == null || !(resolvedType instanceof RfClass)) {
					return false;
				}
				String resolvedTypeFullName = ((RfClass) resolvedType).getFullName();
				if (resolvedTypeFullName != null && resolvedTypeFullName.equals(className)) {
					return true;
				}
				return false;
			}

			@Override
			public boolean visit(IHidObject obj) {
				return checkHid((RfHid) obj);
			}
		});
		return res;
	}
	
	// One collected get call: path and methodCall locate the report, while the other fields form
	// the grouping key and the compared value.
	private static class CustomMethodCall {
		public RfHidImplicit fieldNameArg;
		public RfHidImplicit instNameArg;
		public RfField valueField;
		public MethodCall methodCall;
		public ParserPath path;

		public CustomMethodCall(ParserPath path, MethodCall methodCall,
				RfField valueField, RfHidImplicit instNameArg, RfHidImplicit fieldNameArg) {

			this.path = path;
			this.methodCall = methodCall;
			this.valueField = valueField;
			this.instNameArg = instNameArg;
			this.fieldNameArg = fieldNameArg;
		}

	}
	
	// True when the project's waivers cover the file at p for this check.
	private boolean isFiltered(ParserPath p) {
		return project.getProjectWaivers().isPathWaived(p, this);
	}
}
