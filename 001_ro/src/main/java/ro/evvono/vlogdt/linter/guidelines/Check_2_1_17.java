/*
 * Walks every class in the project model and visits each hierarchical identifier (HID) in it with
 * one shared visitor. Classes that are predefined, that the project marks as OVM elements or,
 * optionally, that sit inside a module are skipped. The visitor fills two maps keyed by HidHit:
 * one for module-rooted accesses and, when allowInterfaceConfig is set, one for module-rooted
 * arguments of uvm_config_db set calls. After the walk, config_db arguments that are not
 * interfaces, modports or instances of them are reported, and every module access left in the
 * other map is reported. Both maps live on the check and are only emptied by unregisterCache.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.HidHit;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Check 2_1_17.
 */
@CheckVersion("3.4")
@CheckID("XVM.2.1.17")
@CheckName("XVM.2.1.17")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.MODULE,
		RuleLabel.CLASS, RuleLabel.ENVIRONMENT, RuleLabel.VERIFICATION })
@CheckTitle("Do not access directly modules from classes")
@CheckDescription("Verification environment classes should use only virtual interfaces to access testbench and RTL.\n\n"
		+ "Examples:\n"
		+ "    int value = top.module1_u.inout_port; // not allowed\n"
		+ "    uvm_config_db#(logic)::set(this, \"instance_name\", \"field_name\", top.module1_u.inout_port); // not allowed\n"
		+ "    uvm_config_db#(virtual interface1)::set(this, \"instance_name\", \"field_name\", top.module1_u.interface1_u); // allowed if allowInterfaceConfig is true\n"
		+ "    uvm_config_db#(virtual interface1.mp)::set(this, \"instance_name\", \"field_name\", top.module1_u.interface1_u.mp); // allowed if allowInterfaceConfig is true\n\n"
		+ "Check supports pre-waiving.")
public class Check_2_1_17 extends OVMComplianceCheck {

	/** The Class LocalHidVisitor. */
	class LocalHidVisitor extends RfHidVisitor {

		/** The current class. */
		private RfClass currentClass;

		/**
		 * Sets the current class.
		 * 
		 * @param cl
		 */
		public void setCurrentClass(RfClass cl) {
			// This must be called before each class is visited, because every HidHit recorded
			// afterwards stores this class; runCheck does this once per class.
			currentClass = cl;
		}

		/**
		 * Records the module accesses and the xvm_config_db#(type T)::set()
		 * arguments of a HID.
		 * 
		 * @param hid
		 */
		public boolean checkHid(RfHid hid) {
			// The timeout is checked for each HID, so a single large class can still be
			// interrupted partway through its visit.
			checkTimeout();

			if (hid == null)
				return true;

			// A waived path returns before either recording step, so nothing from it reaches
			// either map and it can never be reported.
			if (isWaived(parserPath))
				return true;

			// The xvm_config_db calls are stored because they can be legal
			// conditionally.
			if (allowInterfaceConfig) {
				// Config_db arguments are recorded first. recordModuleAccess can also store the
				// same module-rooted access under an equal key, and runCheck later removes that
				// duplicate from moduleAccessHits.
				checkConfigDbSet(hid);
			}
			recordModuleAccess(hid);

			return true;
		}

		/**
		 * Records module accesses 
		 *
		 * @param hid 
		 */
		private void recordModuleAccess(RfHid hid) {
			// A HID is recorded only when it has a parent access of kind 0 and its ancestor HID
			// resolves to an RfModule. Anything else returns silently.
			HidAccess access = hid.getParentAccess();
			if (access == null)
				return;
			if (access.getAccessKind() != 0)
				return;

			Hid ancestorHid = hid.getAncestorHid();
			if (ancestorHid == null)
				return;
			if (ancestorHid.getElement() instanceof RfModule) {
				HidOccurrence occ = ancestorHid.getOccurrence();
				if (occ != null) {
					// The key is built from the module-level ancestor, but the value is the full
					// HID, which is what gets printed later. A HashMap put with an equal key
					// replaces the earlier HID.
					moduleAccessHits.put(
							new HidHit(parserPath, ancestorHid, occ, currentClass),
							hid);
				}
			}

		}

		/**
		 * Check if xvm_config_db#(type T)::set() has as parameter
		 * modules/classes/non-interface-instances.
		 * 
		 * @param hid
		 */
		private void checkConfigDbSet(RfHid hid) {
			if (hid == null)
				return;

			IRfNamedElement element = hid.getElement();
			if (element == null)
				return;
			// function call
			if (!hid.isMethodCall(false)) {
				return;
			}

			// function call -> uvm_config_db::set()
			if (element.getName() != null && element.getName().equals("set")) {
				// A match needs a call named "set" whose parent access is of kind 2 and whose
				// parent HID is a class named exactly configDbName. For example,
				// uvm_config_db#(logic)::set(this, "inst", "field", top.m_u.p) passes here.
				HidAccess parentAccess = hid.getParentAccess();
				if (parentAccess == null
						|| parentAccess.getAccessKind() != 2) {
					return;
				}

				if (parentAccess.getParentHid() == null)
					return;

				Hid parentHid = parentAccess.getParentHid();
				if (parentHid.getElement() == null
						|| !(parentHid.getElement() instanceof RfClass)) {
					return;
				}
				element = parentHid.getElement();

				if (element.getName() != null
						&& element.getName().equals(configDbName)) {
					// Each argument value that is an RfHid with a kind-0 parent access and a
					// module ancestor is recorded. Argument values that are null or not RfHid, and
					// calls without a raw argument map, are skipped.
					List<?> methodCalls = MethodCallUtils.getMethodCalls(hid);
					if (methodCalls == null)
						return;

					for (Object callObj : methodCalls) {
						MethodCall call = (MethodCall) callObj;
						if (call == null || call.argumentValuesMapRaw == null)
							continue;
						for (Object obj : call.argumentValuesMapRaw.entrySet()) {
							Map.Entry<?, ?> entry = (Map.Entry<?, ?>) obj;
							IHidObject hidObj = (IHidObject) entry.getValue();
							if (hidObj != null && hidObj instanceof RfHid) {
								RfHid rhid = (RfHid) hidObj;
								HidAccess access = rhid.getParentAccess();
								if (access == null
										|| access.getAccessKind() != 0)
									continue;

								Hid ancestorHid = rhid.getAncestorHid();
								if (ancestorHid == null)
									continue;

								if (ancestorHid.getElement() instanceof RfModule) {
									HidOccurrence occ = ancestorHid
											.getOccurrence();
									if (occ != null) {
										configDbHits.put(new HidHit(parserPath,
												ancestorHid, occ, currentClass),
												rhid);
									}
								}

							}
						}
					}
				}
			}

		}

		@Override
		public boolean visit(IHidObject hidObj) {
			// The cast assumes the visitor is only ever handed RfHid objects; any other IHidObject
			// would throw ClassCastException.
			return checkHid((RfHid) hidObj);
		}

	}

	/** The issue categorization message. */
	private static final String illegalAccessMessage = "Illegal module access ''{0}'' in class ''{1}''!";
	// {0} is the argument's hierarchical name, {1} the class full name, and {2} the first
	// library-kind prefix from the project.
	private static final String illegalConfigAccessMessage = "Illegal module access ''{0}'' in class ''{1}'', only accesses to interface instances or modports are allowed in {2}_config_db#(type T)::set() function!";
	
	private final static String configDbName = "uvm_config_db";

	/**
	 * Allow interface module accesses in xvm_config_db#(type T)::set()
	 * functions.
	 */
	@CheckParameter(defaultValue = "false", name = "allowInterfaceConfig", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, description = "Allows module access to an interface instance or modport to be passed as argument to xvm_config_db#(type T)::set() function.")
	private boolean allowInterfaceConfig;
	// When true, classes that have an enclosing RfModule scope are not visited at all.
	@CheckParameter(defaultValue = "false", name = "skipClassesInModules", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, description = "Skips checking for module accesses from classes that are defined inside modules.")
	private boolean skipClassesInModules;
	
	/**
	 * Cache for all module accesses passed to xvm_config_db#(type T)::set().
	 * Map : HidHit (hierarchical access) -> related node (rf)
	 */
	private Map<HidHit, RfHid> configDbHits = new HashMap<HidHit, RfHid>();

	/**
	 * Cache for all module accesses. Map : HidHit (hierarchical access) -> related node (rf)
	 */
	private Map<HidHit, RfHid> moduleAccessHits = new HashMap<HidHit, RfHid>();


	/**
	 * Constructor.
	 * 
	 * @param ovmProject
	 * @param category
	 */
	public Check_2_1_17(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	@Override
	public void runCheck() {
		// This local shadows the inherited project field, which is why the lambda below reaches
		// the field through Check_2_1_17.this.project.
		RfProject project = this.project.getRfProject();
		if( project == null ){
			return;
		}
		
		final LocalHidVisitor hidVisitor = new LocalHidVisitor();
		// The callback returns true for every node. Only RfClass nodes are visited, and each one
		// resets the shared visitor's current class before its HIDs are walked.
		project.accept( rfNode -> {
			checkTimeout();
			
			if (rfNode instanceof RfClass) {
				RfClass rfClass = (RfClass) rfNode;

				if (rfClass.isPredefined()
						|| Check_2_1_17.this.project.isOVMElement(rfClass))
					return true;
				
				if( skipClassesInModules && (rfClass.getEnclosingScope(RfModule.class) != null)){
					return true;
				}

				hidVisitor.setCurrentClass(rfClass);
				rfClass.visitHidObject(project, hidVisitor);
			}
			return true;
		});

		// Both steps depend on allowInterfaceConfig, because configDbHits is only filled when it
		// is set. Removing the shared keys first keeps a config_db argument from also being
		// reported as a plain access.
		if(allowInterfaceConfig){
			// remove all the moduleAccessHits which have a correspondent in configDbHits
			moduleAccessHits.keySet().removeIf(key -> configDbHits.containsKey(key));

			// report the remaining configDbHits whose rf is not an interface
			// instance, interface or modport
			for (Map.Entry<HidHit, RfHid> entry : configDbHits.entrySet()) {
				if (entry.getValue() == null)
					continue;

				RfHid rhid = entry.getValue();
				IRfNamedElement element = rhid.getElement();
				// A hit is reported when the element is null or is none of these: an RfInstance
				// whose associated type is an interface or modport, an RfInterface, or an
				// RfModport. For example, top.m_u.intf_u with intf_u typed as an interface passes,
				// while top.m_u.inout_port is reported.
				if (element == null
						|| (!(element instanceof RfInstance && (((RfInstance) element)
								.getAssociatedType() instanceof RfInterface || ((RfInstance) element)
								.getAssociatedType() instanceof RfModport)) && !(element instanceof RfInterface || element instanceof RfModport))) {
					addHits(entry.getKey().getPath(), entry.getValue(), MessageFormat
							.format(illegalConfigAccessMessage, entry.getValue()
									.getHierarchicalName(), entry.getKey().getRfClass()
									.getFullName(), this.project.getLibraryKindPrefixes()[0]));
				}
			}
		}
		
		//report all remaining moduleAccessHits
		for (Map.Entry<HidHit, RfHid> entry : moduleAccessHits
				.entrySet()) {
			// Entries without a class or an occurrence are skipped, because the message needs the
			// class full name and the report needs the occurrence's reparse info.
			if (entry.getKey() == null || entry.getValue() == null
					|| entry.getKey().getRfClass() == null
					|| entry.getValue().getOccurrence() == null)
					continue;
			addHit( entry.getKey().getPath(), entry.getValue().getLine(),
					MessageFormat.format(illegalAccessMessage,
					 HidUtils.toString( entry.getValue(), true, true),
					 entry.getKey().getRfClass().getFullName()),
					entry.getValue().getOccurrence().getReparseInfo(
					 ReparseInfo.class), true);
		}
	}
	
	/**
	 * Check if the module access is waived.
	 * 
	 * @param path the parser path of the module access
	 * @return <code>true</code> if it is waived, <code>false</code> otherwise.
	 */
	private boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	@Override
	public void unregisterCache() {
		// Clearing both maps here is what keeps hits from one run from being reported again in the
		// next, since runCheck only ever adds to them.
		super.unregisterCache();
		configDbHits.clear();
		moduleAccessHits.clear();
	}
}
