/*
 * Flags analysis-port fields declared in subscriber subclasses that are never used as the receiver
 * of a connect call. It also checks that each port they connect to is an implementation port whose
 * declaring class has a matching write method. runCheck resolves the library's subscriber and
 * port-base classes and gathers candidate ports from every non-waived subscriber subclass into one
 * set. A project-wide visitor then takes each port that receives a connect call binding a
 * 'provider' field out of that set and into a map from port to connect targets. Ports left in the
 * set get a "not connected" hit, every recorded target goes through checkWriteMethod, and the
 * three fields set by runCheck are read by the helpers.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.3")
@CheckID("R.1299")
@CheckName("R.1299")
@CheckLabel(labels = {RuleLabel.ANALYSIS_PORT, RuleLabel.SUBSCRIBER, RuleLabel.VERIFICATION})
@CheckTitle(value = "Analysis ports of subscribers must be connected and must have the corresponding write method implemented")
@CheckDescription(value = "All analysis ports of subscribers must be connected to another imp port and the corresponding "
		+ "connected port must have the write method implemented.\n\n" +

		"Examples:\n" +
		"class my_subscriber extends xvm_subscriber#();\n" +
		"\txvm_analysis_imp_ahb#() ap_ahb;  // not allowed, not connected\n" +
		"\txvm_analysis_imp_rhb#() ap_rhb;  // not allowed, connected port 'ap_req' doesn't implement write method\n" +
		"\txvm_analysis_imp_bus#() ap_bus;  // allowed, connected port 'ap_hub' implements write method\n" +
		"  my_scoreboard scoreboard;\n" +

		"\n  virtual function void connect_phase(uvm_phase phase);\n" +
		"\t  super.connect_phase(phase);\n" +
		"\t  ap_rhb.connect(scoreboard.ap_req);\n" +
		"\t  ap_bus.connect(scoreboard.ap_hub);\n" +
		"\tendfunction : connect_phase\n" +

		"\nendclass\n\n" +

		"class my_scoreboard extends xvm_scoreboard#();\n" +
		"  uvm_analysis_imp_req#() ap_req;\n" +
		"  uvm_analysis_imp_hub#() ap_hub;\n\n" +

		"  virtual function void write_hub(int t);\n" +
		"  endfunction : write_hub\n" +
		"endclass\n" +

		"\nCheck supports pre-waiving.")
@CheckReapplyDisable
public class Check_R_1299 extends OVMComplianceCheck {

	// Substring that a field's class name must contain for collectImplPorts to treat the field as
	// an analysis port; set in runCheck.
	private String analysisInfix;
	// Class-name prefix of an analysis implementation port: the library-kind prefix followed by
	// "_analysis_imp". checkWriteMethod compares the connected port's class name with it.
	private String implPortPrefix;
	// Library port base class that every accepted port must have as an ancestor; runCheck returns
	// before any helper runs if it cannot be resolved.
	private RfClass portBaseClass;

	public Check_R_1299(OVMProject controller, OVMComplianceCategory category) {
		super(controller, category);
	}

	@Override
	public void runCheck() {

		// Both the package part and the class part get the library-kind prefix, so the lookup has
		// the form "<prefix>_pkg::<prefix>_subscriber".
		String subscriberName = OVMUtils.addPrefix(project.getLibraryKind(), "_pkg::") +
		                                  OVMUtils.addPrefix(project.getLibraryKind(), "_subscriber");
		RfClass subscriberClass = project.getRfProject().getClass(subscriberName, true);

		String portBaseName = OVMUtils.addPrefix(project.getLibraryKind(), "_pkg::") +
		                                 OVMUtils.addPrefix(project.getLibraryKind(), "_port_base");
		analysisInfix = "_analysis_";
		implPortPrefix = OVMUtils.addPrefix(project.getLibraryKind(), "_analysis_imp");
		portBaseClass = project.getRfProject().getClass(portBaseName, true);

		// Without either library class there is nothing to match fields against, so the check
		// reports nothing.
		if (subscriberClass == null || portBaseClass == null) {
			return;
		}

		Set<RfClass> subscribers = project.getAllXVMSubClasses(subscriberClass);
		if (subscribers.isEmpty()) {
			return;
		}

		// Starts as every candidate port across all subscribers; the visitor removes each
		// connected one, so whatever is left at the end is unconnected.
		Set<RfField> notConnectedPorts = new HashSet<>();
		for (RfClass subscriberCl : subscribers) {

			ParserPath path = subscriberCl.getDeclaration().getParserPath();
			// A waived subscriber declaration contributes no ports, so none of its ports can be
			// reported.
			if (isFiltered(path)) {
				continue;
			}

			checkTimeout();

			List<RfField> ports = subscriberCl.getLocalFields();
			if (ports.isEmpty()) {
				continue;
			}

			Set<RfField> collectedPorts = collectImplPorts(ports);
			if (collectedPorts.isEmpty()) {
				continue;
			}

			notConnectedPorts.addAll(collectedPorts);
		}

		if (notConnectedPorts.isEmpty()) {
			return;
		}

		// Maps each connected subscriber port to every field it was connected to; a port connected
		// in several places collects several targets.
		Map<RfField, List<RfField>> toBeChecked = new HashMap<>();

		//find unconnected ports
		project.getRfProject().visitHidObject(null, new RfHidVisitor() {
			@Override
			public boolean visit(IHidObject obj) {
				return visitHid((RfHid) obj);
			}

			public boolean visitHid(RfHid hid) {

				// Accepted shape: a call 'port.connect(x)' where port is a field and the single
				// argument is an operator whose left side is the 'provider' field and whose first
				// right-hand value is a field. Any other shape returns true, so the walk continues
				// into children.
				if (!hid.isMethodCall(false)) {
					return true;
				}

				if (isFiltered(parserPath)) {
					return true;
				}

				checkTimeout();

				if (!(hid.getElement() instanceof RfFunction)) {
					return true;
				}

				RfFunction function = (RfFunction) hid.getElement();
				if (!"connect".equals(function.getName())) {
					return true;
				}

				// The parent hid is the object the connect call is made on, such as ap_rhb in
				// 'ap_rhb.connect(scoreboard.ap_req)'; it must resolve to a field.
				Hid hidAncestor = hid.getParentHid();
				if (hidAncestor == null) {
					return true;
				}

				if (!(hidAncestor.getElement() instanceof RfField)) {
					return true;
				}

				RfField subPort = (RfField) hidAncestor.getElement();
				if (!(hid.getFirstAccess() instanceof RfHidAccessArgs)) {
					return true;
				}

				RfHidAccessArgs args = (RfHidAccessArgs) hid.getFirstAccess();
				List<IHidObject> objList = args.getArgumentValues();
				if (objList == null || objList.size() != 1) {
					return true;
				}

				IHidObject firstArg = objList.get(0);
				if (!(firstArg instanceof RfHidOperator)) {
					return true;
				}

				RfHidOperator op = (RfHidOperator) firstArg;
				if (!(op.getLHValue() instanceof RfHid)) {
					return true;
				}

				RfHid lhid = (RfHid) op.getLHValue();
				if (!(lhid.getElement() instanceof RfField)) {
					return true;
				}

				// Only an argument bound to the formal named 'provider' counts; its right-hand
				// value is the port actually passed in.
				if (!(lhid.getElement().getName().equals("provider"))) {
					return true;
				}

				if (!(op.getFirstRHValue() instanceof RfHid)) {
					return true;
				}

				RfHid rShid = (RfHid) ((RfHidOperator) firstArg).getFirstRHValue();
				if (!(rShid.getElement() instanceof RfField)) {
					return true;
				}

				// remove is true only the first time a candidate port is seen, and containsKey
				// catches later calls on the same port, so non-candidate ports are never recorded.
				// Example: two connect calls on ap_bus give one map entry holding two targets.
				if (notConnectedPorts.remove(subPort) || toBeChecked.containsKey(subPort)) {

					toBeChecked.putIfAbsent(subPort, new ArrayList<>());

					toBeChecked.get(subPort).add((RfField) rShid.getElement());
				}
				return true;
			}
		});

		// Reported only after the whole walk, because a connect call anywhere in the project can
		// take a port out of the set.
		for (RfField port : notConnectedPorts) {
			addHit(port, "Subscriber analysis port '" +
			               port.getName() + "' is not connected!");
		}

		// Each target is checked separately, so a port connected to two targets can get two hits.
		for (Map.Entry<RfField, List<RfField>> entry : toBeChecked.entrySet()) {
			for (RfField imp : entry.getValue())	{
				checkWriteMethod(entry.getKey(), imp);
			}
		}
	}

	/*
	 * Check if the corresponding implementation port has the write method
	 * implemented in the parent scope
	 */
	private void checkWriteMethod(RfField field, RfField impPort) {
		// The class that declares the implementation port is where the write method is searched
		// for.
		RfClass scope = impPort.getEnclosingScope(RfClass.class);
		if (scope == null) {
			return;
		}

		RfClass clazz = LintUtils.getClassOfField(impPort);
		if (clazz == null) {
			return;
		}

		// The target must derive from the port base and its class name must start with
		// implPortPrefix; any other target gets the "not to a port of type" hit instead.
		if (LintUtils.hasAncestor(clazz, portBaseClass)
		    && clazz.getName().startsWith(implPortPrefix)) {

			// Candidates come from getFunctionsWithPrefix on the declaring class, with arguments 2
			// and 1 and private members included; a null list is reported as a missing write
			// method.
			List<RfFunction> lst = scope.getFunctionsWithPrefix("write", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			if (lst == null) {
				addHit(field, "Subscriber analysis port '" +
				               field.getName() + "' is connected to implementation port '"
				               + impPort.getName() + "' but doesn't have a write method "
				               + "implemented in class '" + scope.getName() + "'!");
				return;
			}

			// Matching is by suffix. For a target class "<prefix>_analysis_imp_hub", a function
			// "write_hub" yields "_hub", which the class name ends with, so nothing is reported. A
			// plain "write" leaves an empty suffix and is skipped.
			for (RfFunction f : lst) {
				String s = f.getName().substring("write".length());
				if (s.isEmpty()) {
					continue;
				}

				if (clazz.getName().endsWith(s)) {
					return;
				}
			}

			addHit(field, "Subscriber analysis port '" +
			               field.getName() + "' is connected to implementation port '"
			               + impPort.getName() + "' but doesn't have a write method "
			               + "implemented in class '" + scope.getName() + "'!");
		}
		else {
			addHit(field, "Subscriber analysis port '" +
			               field.getName()
			               + "' is connected but not to a port of type '" + implPortPrefix + "'!");

		}
	}

	/*
	 * Collect analysis ports declared in subscriber scope
	 */
	private Set<RfField> collectImplPorts(List<RfField> ports) {
		// Keeps a field only if its class name contains analysisInfix and that class derives from
		// portBaseClass; fields whose class cannot be resolved are dropped.
		Set<RfField> temp = new HashSet<>();

		for (RfField port : ports) {
			RfClass clazz = LintUtils.getClassOfField(port);
			if (clazz == null) {
				continue;
			}

			if (!clazz.getName().contains(analysisInfix)) {
				continue;
			}

			if (!LintUtils.hasAncestor(clazz, portBaseClass)) {
				continue;
			}

			temp.add(port);
		}

		return temp;
	}

	// Shared by the subscriber loop and the visitor; waivers are matched against the path and this
	// check.
	private boolean isFiltered(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
