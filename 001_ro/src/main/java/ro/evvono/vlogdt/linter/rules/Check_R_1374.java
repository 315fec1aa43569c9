package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * The rule checks that inout ports are connected in every instance and used within the module they are declared in.
 */
@CheckVersion("25.1.6")
@CheckID("R.1374")
@CheckName("R.1374")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.DESIGN_INSTANTIATION })
@CheckTitle("Inout ports should always be connected")
@CheckDescription("This rule checks that module instances always connect their inout ports. Additionally, the rule flags the inout ports that are never used inside the module they are declared in.\n"
		+ "While such constructs are allowed by the LRM, they hide design flaws and may result in unwanted behavior.\n\n"
		+ "Examples:\n\n"
		+ "module foo(input i1);\n"
		+ "  test t1(i1);        // NOT ALLOWED: Unconnected and unused port 'io2'\n"
		+ "  test t2(.io2(i1));  // NOT ALLOWED: Unconnected port 'io1' and unused port 'io2'\n"
		+ "endmodule\n\n"
		+ "module test(inout io1, inout io2);\n"
		+ "  logic a;\n"
		+ "  task t1();\n"
		+ "    a += io1;\n"
		+ "  endtask\n"
		+ "endmodule\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1374 extends OVMComplianceCheck {

	public Check_R_1374(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	// Rule cache to store, for a given module, each declared inout port and
	// whether it is used in some place in the module
	Map<RfModule, Map<RfPort, Boolean>> portUsageCache = new HashMap<>();

	
	
	@Override
	public void runCheck() {

		// Get the entire model and visit every element
		project.getRfProject().accept(rfElem -> {
				// Only instances are inspected. Returning true keeps the model traversal going
				// into other elements.
				if (!(rfElem instanceof RfInstance))
					return true;
				RfInstance instanceElement = (RfInstance) rfElem;

				ParserPath parserPath = instanceElement.getFile().getParserPath();
				// Waivers apply to the file holding the instance, not to the file of the
				// instantiated module.
				if (isExcludedPath(parserPath)) {
					return true;
				}

				// Register rule check
				checkTimeout();

				// Check if the instantiated design is a module
				IRfDesignElement instantiatedCompilationUnit = instanceElement.getInstantiatedDesign();
				// Instances of anything other than a module, or instances whose design is
				// unresolved, are skipped.
				if (instantiatedCompilationUnit == null || !(instantiatedCompilationUnit instanceof RfModule)) {
					return true;
				}
				RfModule module = (RfModule) instantiatedCompilationUnit;

				// Cache variables for current instance
				boolean hasDotStar = false;
				Set<IRfNamedElement> binded = new HashSet<>();

				// Get instance's HID holder with all its assignment operators
				RfHidHolder hidHolder = instanceElement.getHidHolder();
				if (hidHolder != null && hidHolder.getHidObjectsMap() != null) {
					@SuppressWarnings("unchecked")
					// Extract a list with all the operators in the current parser path
					ListContainer<IHidObject> operators = hidHolder.getHidObjectsMap().get(parserPath);

					// If such operators exist 
					if (operators != null) {
						// Check each one if it is a port assignment operator
						for (IHidObject operator : operators) {
							if (!(operator instanceof IHidOperator))
								continue;
							IHidOperator hidOperator = (IHidOperator) operator;

							// Not a port assignment operator or an unconnected one
							if (hidOperator.getOccurrence() == null
									|| !hidOperator.getOccurrence()
											.hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER)
									|| PortConnectionUtils.isUnconnected(hidOperator))
								continue;

							// Check if it is a module port that is binded
							IHidObject lhValue = hidOperator.getLHValue();
							if (lhValue instanceof RfHidImplicit) {
								RfHidImplicit lhImplicit = (RfHidImplicit) lhValue;
								// If it is a '.*' connection then it does not have to be checked
								if (lhImplicit.isDotStarAssociation()) {
									// A .* connection counts as connecting every port. The scan
									// stops here, and no unconnected-port hits are raised for this
									// instance.
									hasDotStar = true;
									break;
								}
							} else if (lhValue instanceof RfHid) {
								// If it was explicitly binded, then it has to be stored in the cache
								RfHid lhHid = (RfHid) lhValue;
								IRfNamedElement element = lhHid.getElement();
								// Ignore unresolved elements
								if (element == null) {
									continue;
								}
								// Binding is recorded by resolved element, which is then compared
								// with the module's port objects.
								binded.add(element);
							}
						}
					}
				}

				// Get the module declaration ports and analyze which ports were not binded
				for (IRfPortElement declPortElement : module.getLocalPorts()) {
					if (!(declPortElement instanceof RfPort)) {
						continue;
					}
					RfPort port = (RfPort) declPortElement;

					if (!port.isInout()) {
						continue;
					}

					// Check if it was either implicitly binded or explicitly
					if (!hasDotStar)
						if (!binded.contains(port)) {
							// Create and send a rule hit to the linter
							addHit(parserPath, instanceElement.getLine(),
									"Instance " + instanceElement + " does not connect inout port "
											+ declPortElement.getName() + " !",
									null);
						}

					// In order to check the same module only once, the check results for the
					// module's ports are saved in a cache
					portUsageCache.putIfAbsent(module, new HashMap<>());
					if (!portUsageCache.get(module).containsKey(port)) {

						// Visitor to search in the module if given port was at least used once
						LocalHidVisitor visitor = new LocalHidVisitor(port);
						module.visitHidObject(null, visitor);

						portUsageCache.get(module).put(port, visitor.getFound());
					}

					// If it was not used inside of the module, create and send a rule hit
					if (!portUsageCache.get(module).get(port))
						addHit(parserPath, instanceElement.getLine(), "Instantiated module "
								+ getElementLink(module) + " is not using inout port " + port.getName() + "!", null);
				}
				return true;
		});
	}

	/**
	 * This method checks if the ParserPath received is waived for this check.
	 *
	 * @param parserPath The path to be checked;
	 * @return true if the path is excluded, false otherwise.
	 */
	public boolean isExcludedPath(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
	
	private static class LocalHidVisitor extends RfHidVisitor {

		RfPort port;
		boolean found;

		public LocalHidVisitor(RfPort moduleSignal) {
			this.port = moduleSignal;
			this.found = false;
		}

		/**
		 * Returning false stops the module visit once the port is found. HIDs that resolve to
		 * something other than a port are skipped and the visit continues.
		 */
		public boolean checkHid(RfHid hid) {
			if (!(hid.getElement() instanceof RfPort)) {
				return true;
			}
			if (hid.getElement().equals(port)) {
				found = true;
				return false;
			}
			return true;
		}

		public boolean getFound() {
			return found;
		}

		@Override
		public boolean visit(IHidObject hid) {
			// The cast assumes that RfHidVisitor passes only RfHid objects to this method.
			return checkHid((RfHid) hid);
		}
	}

	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// The cache is cleared so that results from one model are never reused for modules of a
		// new one.
		portUsageCache.clear();
	}
}
