/*
 * Reports TLM port fields that are constructed somewhere in the project but never take part in a
 * connect call. runCheck first collects every field whose type resolves to a subclass of the
 * library's port base class. It then walks all HIDs with TLMConnectionVisitor, which adds ports
 * whose constructor is called to initialized and removes from the ports set any port that calls
 * connect or is passed to it. Ports still in ports that are also in initialized become hits, so a
 * port that is never constructed is not reported. runCheck owns both sets and the visitor changes
 * them in place.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("20.1.27")
@CheckID("XVM71")
@CheckName("XVM71")
@CheckLabel(labels = {RuleLabel.TLM_PORT, RuleLabel.VERIFICATION})
@CheckTitle("All TLM ports must be connected")
@CheckDescription("This check verifies all TLM ports declared inside the project, and flags the ones that are initialized but never connected.\n\nCheck supports pre-waiving.")
@CheckReapplyDisable()
/**
 * @category TLM Ports
 *
 */
public class CheckOVM71 extends OVMComplianceCheck {

	public CheckOVM71(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}

	@Override
	public void runCheck() {
		// The vendor prefix becomes the visitor's prefix, where it is joined as
		// prefix_pkg::prefix_port_base.connect to recognise the base connect method.
		String baseName = OVMUtils.buildVendorPrefix(project.getLibraryKind(), "");
		HashSet<RfNamedElement> ports = onElement();
		HashSet<RfNamedElement> initialized = new HashSet<RfNamedElement>();
		TLMConnectionVisitor visitor = new TLMConnectionVisitor(ports, initialized, baseName);
		project.getRfProject().visitHidObject(null, visitor);

		// Only ports that are still unconnected and were seen constructed are reported; hit order
		// follows HashSet iteration and is not fixed.
		for (RfNamedElement port : ports) {
			if (initialized.contains(port)) {
				addHit(port, "Port " + port.getFullName() + " is never connected!");
			}
		}

	}

	// Its state comes from the walk: setHolder sets scope and setParserPath sets parserPath, and
	// visitHid reads both for each HID it receives.
	private class TLMConnectionVisitor implements IHidVisitor {
		private RfNamedElement scope;
		private ParserPath parserPath;
		public HashSet<RfNamedElement> ports;
		public HashSet<RfNamedElement> initialized;
		public String prefix;

		public TLMConnectionVisitor(HashSet<RfNamedElement> ports, HashSet<RfNamedElement> initialized, String prefix) {
			this.ports = ports;
			this.initialized = initialized;
			this.prefix = prefix;
		}

		public boolean visitHid(RfHid hidObject) {
			// HIDs whose holder scope has no file are skipped before the timeout poll and the
			// waiver lookup.
			if (scope.getFile() == null)
				return true;

			checkTimeout();

			if (isExcluded(parserPath))
				return true;

			if (!hidObject.isMethodCall(false))
				return true;

			IRfNamedElement resolved = hidObject.getElement();
			if (!(resolved instanceof RfFunction))
				return true;
			// The qualifier is the HID before the method, e.g. port in port.connect(x); the call
			// is considered only when that qualifier resolves to a port field.
			RfHid qualifier = (RfHid) hidObject.getParentHid();
			if (qualifier == null || !(qualifier.getElement() instanceof RfField) || !isPort(qualifier.getElement()))
				return true;

			// A constructor resolved through a port qualifier marks that port as initialized but
			// leaves it in ports.
			if (((RfFunction) resolved).isConstructor()) {
				initialized.add((RfNamedElement) qualifier.getElement());
				return true;
			}

			// Any other method resolved through a port, including one whose full name differs from
			// the base connect, ends the visit here.
			if (!((RfFunction) resolved).getFullName().equals(prefix + "_pkg::" + prefix + "_port_base.connect"))
				return true;

			// it's a call to connect
			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hidObject);
			for (MethodCall call : methodCalls) {
				if (call.argumentValuesMapRaw == null)
					continue;
				// Every argument counts as connected; an access expression is first replaced by
				// its parent HID, so the removed element is the one being accessed.
				for (Map.Entry entry : call.argumentValuesMapRaw.entrySet()) {
					IHidObject value = (IHidObject) entry.getValue();
					if (value instanceof RfHidAccess && ((RfHidAccess) value).getParentHid() != null) {
						value = ((RfHidAccess) value).getParentHid();
					}
					if (value instanceof RfHid && ((RfHid) value).getElement() != null) {
						// remove port from list
						ports.remove(((RfHid) value).getElement());
					}
				}
			}
			// The port on which connect is called is also treated as connected, so both ends of
			// port.connect(other) leave the set.
			ports.remove(qualifier.getElement());
			return true;
		}

		/**
		 * Same type test as onElement, applied here to a call's qualifier.
		 */
		private boolean isPort(IRfNamedElement element) {
			if (!(element instanceof RfField))
				return false;
			RfNamedElement resolvedType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfField) element);
			if (!(resolvedType instanceof RfClass))
				return false;
			// Library kind 1 selects the OVM base class name; every other value uses the UVM name.
			String packageName = (project.getLibraryKind() == 1 ? "ovm_port_base" : "uvm_port_base");
			return ((RfClass) resolvedType).isSubClass(packageName, true);
		}

		@Override
		public boolean visit(IHidObject object) {
			// The cast matches getType, which reports RfHid.class as the visited type.
			return visitHid((RfHid) object);
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}
	}

	// Scans all project fields and keeps those whose resolved type is a class derived from the
	// port base class for the library kind; the returned set is the one the visitor shrinks.
	public HashSet<RfNamedElement> onElement() {
		HashSet<RfNamedElement> ports = new HashSet<>();
		for (RfNamedElement element : project.getAllFields()) {
			if (!(element instanceof RfField)) {
				continue;
			}
			RfNamedElement resolvedType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfField) element);
			if (!(resolvedType instanceof RfClass)) {
				continue;
			}
			String packageName = (project.getLibraryKind() == 1 ? "ovm_port_base" : "uvm_port_base");
			if (((RfClass) resolvedType).isSubClass(packageName, true)) {
				ports.add(element);
			}
		}
		return ports;
	}

	protected boolean isExcluded(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
