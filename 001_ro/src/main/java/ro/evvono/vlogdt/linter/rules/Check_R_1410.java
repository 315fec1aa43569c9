/*
 * Flags report-method calls whose arguments contain a banned name-getter call or a $sformatf whose
 * format string holds %m. beforeExecute fills reportMethods with package-qualified report method
 * names chosen by the project's library kind, and runCheck relies on that set being filled first.
 * runCheck walks the project's hid objects with an anonymous visitor. visitHid keeps only unwaived
 * function calls outside library files whose full name is in reportMethods. It then passes each
 * call's argument values to reportArguments, which flattens them and adds a hit for each offending
 * nested call.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * <h1>R.1410 - Do not use get_name() methods or %m with XVM report methods</h1>
 * <h2>Waiving</h2>
 * <p>
 * Check supports pre-waiving.
 * </p>
 */
@CheckVersion("25.3.22")
@CheckID("R.1410")
@CheckName("R.1410")
@CheckLabel(labels = { RuleLabel.MESSAGING, RuleLabel.METHOD, RuleLabel.FORMAT_SPECIFIER })
@CheckTitle("Do not use get_name() methods or %m with XVM report methods")
@CheckDescription("Do not use the XVM get_name() methods or $sformatf with a format string containing %m with XVM report methods as the report methods automatically print the full hierarchy.\n" +
		"\n" +
		"Examples:\n" +
		"uvm_report_info(get_full_name(), \"some info message\", UVM_LOW) \t\t// not allowed\n" +
		"uvm_report_info(\"ID\", $sformatf(\"some message %m\", obj), UVM_LOW) // not allowed\n" +
		"uvm_report_info(\"ID\", $sformatf(\"some message \"), UVM_LOW) \t\t// allowed\n" +
		"\n" +
		"Check supports pre-waiving." +
		"")
public class Check_R_1410 extends OVMComplianceCheck {

	// Compared exactly with the called function's name in reportArguments to pick out format
	// calls.
	private static final String sformatfName = "$sformatf";
	
	// Filled from the optional comma separated parameter; names are compared exactly with the
	// called function's name, so the prefix before the call does not affect the match.
	@CheckParameter(name = "bannedMethods", description = "Comma separated list of banned methods names.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, defaultValue = "get_full_name, get_name, get_type_name")
	protected Set<String> bannedMethods;
	
	// Holds names such as uvm_pkg::uvm_report_object.uvm_report_info, compared with
	// LintUtils.getElementFullName of each visited hid; for library kinds other than 1 and 2 it
	// stays empty and nothing is flagged.
	private HashSet<String> reportMethods;
	// String.matches must cover the whole name, hence the leading and trailing .*; the % must
	// follow a character other than %, so "msg %m" and "x %M" match while the escaped "100%%m"
	// does not.
	private static String flagPattern = ".*[^%]%[mM].*";

	/**
	 * Constructor.
	 * 
	 * @param project - the OVM project
	 * @param category - the compliance category
	 */
	public Check_R_1410(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void beforeExecute() {
		// Base setup runs first; the set is then rebuilt on every run so entries from an earlier
		// library kind do not linger.
		super.beforeExecute();
		reportMethods = new HashSet<>();
		// Kind 1 selects the ovm_pkg global report methods and their ovm_report_object members;
		// kind 2 selects the uvm_pkg globals plus member forms on three classes.
		if (project.getLibraryKind() == 1) {
			reportMethods.add("ovm_pkg::ovm_report_object.ovm_report_info");
		    reportMethods.add("ovm_pkg::ovm_report_object.ovm_report_warning");
		    reportMethods.add("ovm_pkg::ovm_report_object.ovm_report_error");
		    reportMethods.add("ovm_pkg::ovm_report_object.ovm_report_fatal");
		    reportMethods.add("ovm_pkg::ovm_report_info");
		    reportMethods.add("ovm_pkg::ovm_report_warning");
		    reportMethods.add("ovm_pkg::ovm_report_error");
		    reportMethods.add("ovm_pkg::ovm_report_fatal");
		}
		else if (project.getLibraryKind() == 2) {
			reportMethods.add("uvm_pkg::uvm_report_info");
			reportMethods.add("uvm_pkg::uvm_report_warning");
			reportMethods.add("uvm_pkg::uvm_report_error");
			reportMethods.add("uvm_pkg::uvm_report_fatal");
			reportMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_info");
			reportMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_warning");
			reportMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_error");
			reportMethods.add("uvm_pkg::uvm_report_catcher.uvm_report_fatal");
			reportMethods.add("uvm_pkg::uvm_report_object.uvm_report_info");
			reportMethods.add("uvm_pkg::uvm_report_object.uvm_report_warning");
			reportMethods.add("uvm_pkg::uvm_report_object.uvm_report_error");
			reportMethods.add("uvm_pkg::uvm_report_object.uvm_report_fatal");
			reportMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_info");
			reportMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_warning");
			reportMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_error");
			reportMethods.add("uvm_pkg::uvm_sequence_item.uvm_report_fatal");
			// set_report_message is listed too, so its arguments get the same scan as the report
			// calls.
			reportMethods.add("uvm_pkg::uvm_report_message.set_report_message");
		}
	}

	@Override
	public void runCheck() {
		RfHidVisitor visitor = new RfHidVisitor() {
			
			// Each early return is true and reports nothing; the file and waiver checks come
			// before the element is looked up.
			public boolean visitHid(RfHid hid) {
				String filePath = LintUtils.getFileName(parserPath.path);
				// Calls inside the library's own files are not reported.
				if (project.isOVMFile(filePath)) {
					return true;
				}
				if (isWaived(parserPath)) {
					return true;
				}
				
				IRfNamedElement rfElement = hid.getElement();
				// Only references to functions can be report calls; variables and other elements
				// end here.
				if (rfElement == null || !(rfElement instanceof RfFunction)) {
					return true;
				}
				// The timeout is checked once per function hid, before the name lookup and
				// argument extraction.
				checkTimeout();
				
				// Exact match on the qualified name; a function named uvm_report_info in another
				// scope is skipped.
				if (!reportMethods.contains(LintUtils.getElementFullName(hid))) {
					return true;
				}
				
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
				if (methodCalls == null || methodCalls.isEmpty()) {
					return true;
				}
				
				// A hid may carry several call records; each one's raw argument map is scanned,
				// and calls with no mapped arguments are skipped.
				for (MethodCall methodCall : methodCalls) {
					Map<IRfFieldElement, IHidObject> wrapperMap = methodCall.argumentValuesMapRaw;
					if (wrapperMap == null || wrapperMap.isEmpty()) {
						continue;
					}
					List<IHidObject> additionalValues = new ArrayList<>(wrapperMap.values());
					// The report method's short name, such as uvm_report_info, goes into the hit
					// messages.
					reportArguments(additionalValues, ((RfNamedElement) rfElement).getName());
				}
				return true;
			}
			
			private void reportArguments(List<IHidObject> valueList, String methodName) {
				// Implicit values and select objects are left out of the flattening, so literals
				// are not seen here; the format literal is read from the raw argument map further
				// down instead.
				Set<IHid> hidObjects = HidUtils.flattenToHids(valueList, HidFlatteningOption.IMPLICITS_AND_SELECT_OBJECTS_EXCLUDED);
				for (IHid hid : hidObjects) {
					if(!(hid instanceof RfHid)) {
						continue;
					}
					
					RfHid rfHid = (RfHid) hid;
					
					IRfNamedElement hidElement = rfHid.getElement();
					if (hidElement == null || !(hidElement instanceof RfFunction)) {
						continue;
					}
					
					RfFunction function = (RfFunction) hidElement;
					
			        // With the default parameter, a call such as get_full_name() inside the
			        // arguments of uvm_report_info reaches the parent test below.
			        if (bannedMethods.contains(function.getName())) {
			        	
			        	Hid parentHid = rfHid.getParentHid();
			        	// Calls through another object pass: this.get_name() is flagged, but
			        	// cfg.get_name() is skipped because its parent hid is named cfg.
			        	if (parentHid != null && !"this".equals(parentHid.getName())) {
			        		continue;
			        	}
			        	
			        	addHits(parserPath, rfHid, "Do not use '" +  function.getName() + "()' in the arguments of " + methodName + "!");
			        	// A banned function is never also examined as $sformatf.
			        	continue;
			        }

					if (!function.getName().equals(sformatfName)) {
						continue;
					}
					List<MethodCall> formatCalls = MethodCallUtils.getMethodCalls(rfHid);
					if (formatCalls == null || formatCalls.isEmpty()) {
						continue;
					}
					for (MethodCall methodCall : formatCalls) {
						Map<IRfFieldElement, IHidObject> wrapperMap = methodCall.argumentValuesMapRaw;
						if (wrapperMap == null || wrapperMap.isEmpty()) {
							continue;
						}
						// Only the first entry of the map is examined; it must be the predefined
						// format_string field holding an implicit literal value, otherwise the
						// call record is skipped.
						Map.Entry<IRfFieldElement, IHidObject> next = wrapperMap.entrySet().iterator().next();
						if (!(next.getKey() instanceof RfPredefinedField) || !(((RfPredefinedField) next.getKey()).getName().equals("format_string"))) {
							continue;
						}
						if (!(next.getValue() instanceof RfHidImplicit)) {
							continue;
						}
						RfHidImplicit implicitHid = (RfHidImplicit) next.getValue();
						// For $sformatf("some message %m", obj) the literal matches flagPattern,
						// and one hit is added for each matching call record.
						if (implicitHid.getName().matches(flagPattern)) {
							addHits(parserPath, rfHid, "Do not use '$sformatf(\"%m\")' in the arguments of " + methodName + "!");
						}
					}
					
				}
			}
			
			@Override
			public boolean visit(IHidObject _hid) {
				// Every visited object goes through visitHid, which returns true on all of its
				// paths.
				return visitHid((RfHid) _hid);
			}
		};
		
		// Starts the walk over the project's hid objects; each one reaches visit above.
		project.getRfProject().visitHidObject(null, visitor);
	}
	
    private boolean isWaived(ParserPath parserPath) {
        // Waivers are looked up for this check against the given parser path.
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }

}
