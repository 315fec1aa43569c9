/*
 * Reports wire nets declared as fields of modules and programs, with an option to spare module
 * wires that connect instances. runCheck first walks the reflection model, and each wire field
 * becomes a hit at once. The exception is when the option is on and the field sits directly in a
 * module, in which case it is parked in wireFields instead. With the option on, a second pass
 * visits the elaborated instances through ElabMemoryVisitor, which shares that set and removes
 * each field it can tie to an instance port connection. Whatever is left in the set after that
 * pass is reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * This check is flagging all uses of wire nets. <br />
 * 
 * The wire net should not be used outside interfaces. <br />
 * 
 * Optionally, wires in modules that connect module instances are not flagged.
 */

@CheckVersion("3.1")
@CheckID("SVTB.5.1.1")
@CheckName("SVTB.5.1.1")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.INTERFACE, RuleLabel.DESIGN })
@CheckTitle("Use wire only in interfaces for multiple drivers")
@CheckDescription("Do not use type wire in anything other than an interface.\n" +
		"Wire is a 4 state bit. Use it in interfaces only when the logic type does not work, that is in the case of multiple drivers within an interface a wire must be used (inout ports cannot be of type ''logic'').\n" +
		"\n" +
		"Examples:\n" +
		"module my_module;\n" +
		"\twire a; // not allowed\n" +
		"endmodule\n" +
		"\n" +
		"interface my_interface;\n" +
		"\twire b; // allowed\n" +
		"endinterface\n" +
		"\n" +
		"Check supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_5_1_1 extends OVMComplianceCheck {

	/**
	 * The net type name identifying wire nets.
	 */
	private static final String WIRE_NET_TYPE = "wire";

	/**
	 * The wire fields of modules that may be waived as instance connections.
	 */
	private Set<RfField> wireFields = new HashSet<RfField>();

	// When false, runCheck stops after the first pass, so the elaboration memory is never read and
	// no wire is deferred.
	@CheckParameter(name = "allowModuleWireConnections", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false", description = "When true, wire connections in modules that connect instances are not flagged."
	)
	private boolean allowModuleWireConnections;

	public Check_SVTB_5_1_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// The message mentions instance connections only when the option is on, since only then could
	// a wire have been spared by one.
	protected String buildMessage(String elementName) {
		return allowModuleWireConnections ? "Wire '" + elementName + "' used outside an interface or module instance connection!" :
				"Wire '" + elementName + "' used outside an interface!";
	}

	@Override
	public void runCheck() {
		// Every branch of this lambda returns true, and checkTimeout runs on each visited element
		// before any filtering.
		project.getRfProject().accept(element -> {
			checkTimeout();

			RfDefElement declaration = element.getDeclaration();
			// Elements without a declaration have no parser path to test against waivers, so they
			// are skipped.
			if (declaration == null) {
				return true;
			}

			// A null parser path also counts as excluded, so such elements are never flagged.
			if (isExcludedPath(declaration.getParserPath())) {
				return true;
			}

			// isModule is kept because programs are checked too, but only module wires may be
			// deferred to the second pass.
			boolean isModule = element instanceof RfModule;
			if (!isModule && !(element instanceof RfProgram)) {
				return true;
			}

			Collection<RfNamedElement> members = element.getMembers();
			if (members == null) {
				return true;
			}
			for (RfNamedElement member : members) {
				if (!(member instanceof RfField)) {
					continue;
				}

				RfField wireField = (RfField) member;
				DataType dataType = wireField.getDataType();
				// Only fields whose data type reports the net type wire are considered; other
				// nets, variables and fields with no data type pass.
				if (dataType == null || !WIRE_NET_TYPE.equals(dataType.getNetType())) {
					continue;
				}

				// Deferral also needs the field's enclosing scope to be a module; otherwise the
				// wire is flagged immediately even though the visited element is a module.
				if (isModule && allowModuleWireConnections && wireField.getEnclosingScope() instanceof RfModule) {
					wireFields.add(wireField);
					continue;
				}

				addHit(wireField, buildMessage(wireField.getName()));
			}

			return true;
		});

		// With the option off every wire has already been reported here, and wireFields stays
		// empty.
		if (!allowModuleWireConnections) {
			return;
		}

		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(project.getProject());

		// The visitor receives the same set object, so its removals shrink wireFields itself.
		ElabMemoryVisitor elabVisitor = new ElabMemoryVisitor(wireFields, this);
		elMemory.visitAll(elabVisitor);

		// Only wires that no instance connection claimed remain; e.g. wire a in module top passed
		// as u1(.a(a)) is removed, while an unused wire b is reported.
		for (RfField wireExtraField : elabVisitor.getFields()) {
			addHit(wireExtraField, buildMessage(wireExtraField.getName()));
		}
	}

	/**
	 * Checks if the given parser path is to be excluded, based on waivers.
	 * 
	 * @param parserPath
	 * @return true if the path is null or waived, false otherwise
	 */
	public boolean isExcludedPath(ParserPath parserPath) {
		if (parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	/**
	 * A visitor for the evaluation of a ELMemory instance.
	 *
	 */
	private final static class ElabMemoryVisitor implements IELMemory.IELMemoryVisitor {

		/**
		 * The empty set created here is replaced by the constructor's argument, so fields is the
		 * check's own wireFields.
		 */
		private Set<RfField> fields = new HashSet<RfField>();
		private OVMComplianceCheck check;

		public ElabMemoryVisitor(Set<RfField> fields, OVMComplianceCheck check) {
			this.fields = fields;
			this.check = check;
		}

		@Override
		public boolean visitInstance(ElementPath path, ELInstance instance) {
			IRfInstanceElement element = instance.getElement();

			// Elaborated entries whose element is not an RfInstance are passed over with all
			// pending fields left in place.
			if (!(element instanceof RfInstance)) {
				return true;
			}

			// An explicit iterator is used because matched fields are removed during the loop;
			// removing through the set itself would break iteration.
			Iterator<RfField> field_iter = fields.iterator();
			while (field_iter.hasNext()) {
				RfField field = field_iter.next();
				check.checkTimeout();

				// A wire port of a module counts as connected as soon as that module is seen as an
				// instance, whatever is attached to the port.
				if (field instanceof RfPort) {
					RfNamedElement fieldElem = field.getEnclosingScope();
					if (fieldElem instanceof RfModule &&
							instance.getNamedElement(false).equals(fieldElem)) {
						field_iter.remove();
					}
					continue;
				}

				// When the instance has no RfHidHolder the visit of this instance ends, leaving
				// the remaining fields for later instances.
				Object hidHolder = element.getHidHolder();
				if (!(hidHolder instanceof RfHidHolder)) {
					return true;
				}

				Map<ParserPath, ListContainer<IHidObject>> hidMap = ((RfHidHolder) hidHolder).getHidObjectsMap();

				// wireConnOK lets the outer loop over hid lists stop once the inner loop has
				// matched and removed the field, so it is removed at most once.
				boolean wireConnOK = false;
				for (ListContainer<IHidObject> hidObjectsList : hidMap.values()) {
					for (IHidObject hidObject : hidObjectsList) {
						if (!(hidObject instanceof RfHidOperator)) {
							continue;
						}
						RfHidOperator hid_op = (RfHidOperator) hidObject;
						if (isWireConnected(instance, hid_op, field)) {
							field_iter.remove();
							wireConnOK = true;
							break;
						}
					}
					if (wireConnOK) {
						break;
					}
				}
			}
			return true;
		}

		private boolean isWireConnected(ELInstance instance, RfHidOperator hidOp, RfNamedElement wireField) {
			// Only operators marked as port connections count; other references to the wire are
			// ignored.
			if (!hidOp.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION)) {
				return false;
			}

			// explicit wire connections
			for (IHidObject rhs_hid : hidOp.getRHValues()) {
				// This compares the referenced element itself, so a different wire with the same
				// name does not match here.
				if ((rhs_hid instanceof RfHid) &&
						wireField.equals(((RfHid) rhs_hid).getElement())) {
					return true;
				}
			}

			// implicit .* connections to a port of the same name
			if (hidOp.getLHValue() instanceof RfHidImplicit &&
					((RfHidImplicit) hidOp.getLHValue()).isDotStarAssociation()) {
				// For .* the instantiated module's port names are gathered and compared by name
				// with the wire, because .* ties ports to same-named signals.
				RfNamedElement module_instance = (RfNamedElement) instance.getNamedElement(false);
				Set<String> ports = module_instance.getPortsWithPrefix("", 2)
						.stream().map(p -> p.getName()).collect(Collectors.toSet());

				if (ports.contains(wireField.getName())) {
					return true;
				}
			}

			// Otherwise the left-hand name is compared with the wire name, e.g. .clk(x) matches a
			// wire called clk.
			if (hidOp.getLHValue() instanceof RfHid) {
				return ((RfHid) hidOp.getLHValue()).getName().equals(wireField.getName());
			}

			return false;
		}

		/**
		 * After visitAll this is the shared set holding the fields that no instance claimed.
		 */
		public Set<RfField> getFields() {
			return fields;
		}
	}
}
