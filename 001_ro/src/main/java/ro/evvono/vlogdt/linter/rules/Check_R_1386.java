/*
 * Collects the ports that a type-and-direction check inspects: every declaration of every module
 * and interface in the project, then the ports of each such declaration. The overridden hooks give
 * the parent type three things: the list of elements to visit, the port fields of one element, and
 * a label for one port. Three more overrides pass the check's boolean parameters up to the parent
 * unchanged. The constructor sets the inherited expectedDirection before any hook is called.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.svtb.AbstractTypeAndDirectionCheck;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPort;

/**
 * Metadata annotations give the check its id, labels, title and description; the examples in the
 * description show which port lists the rule accepts.
 */
@CheckVersion(value = "25.1.9")
@CheckID(value = "R.1386")
@CheckName(value = "R.1386")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.INTERFACE, RuleLabel.PORT})
@CheckTitle(value = "Specify type and direction for all module and interface ports")
@CheckDescription(value = "Port types are sticky - and hold until the next type / direction change. Additionally, ports have a default type.\n"
        + "This applies to any construct with a port list. Because this is confusing and leads to some common mistakes it is not allowed.\n"
        + "This check verifies that modules and interfaces with at least one non-inout port, must declare the direction for every port.\n"
        + "\n"
        + "Examples:\n"
        + "module foo(a, b, output bit [15:0] u, v, ref byte c[]); // not allowed\n"
        + "module foo(input logic a, input logic b, output bit [15:0] u, output bit [15:0]v, ref byte c[]); // allowed\n"
        + "module foo(logic a, logic b, output bit [15:0] u, inout bit [15:0] v, ref byte c[]); // allowed IFF skipInoutsDeclaredFirst\n"
        + "\n" + "Check supports pre-waiving.")
public class Check_R_1386 extends AbstractTypeAndDirectionCheck {

    public Check_R_1386(OVMProject ovmProject, OVMComplianceCategory category) {
        super(ovmProject, category);
        // Set after the super call, so this value replaces whatever the inherited field held when
        // the parent constructor returned.
        expectedDirection = 2;
    }

    // Optional and true by default; isImplicitTypeChecked returns it.
    @CheckParameter(name = "checkPortDataType", type = CheckParameterType.BOOLEAN, description = "When true, it checks the port data type.", required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
    private boolean checkPortDataType;

    // Optional and true by default; reportMemoryLimit returns it.
    @CheckParameter(name = "checkPortDirection", type = CheckParameterType.BOOLEAN, description = "When true, it checks the port direction.", required = CheckParameterRequired.OPTIONAL, defaultValue = "true")
    private boolean checkPortDirection;

    // Optional and false by default; unlike the other two parameters it is protected, and
    // reportTimeouts returns it.
    @CheckParameter(name = "skipInoutsDeclaredFirst", type = CheckParameterType.BOOLEAN, description = "When true, it is possible to have implicit defined inouts first, followed by any explicit non-inout direction.", required = CheckParameterRequired.OPTIONAL, defaultValue = "false")
    protected boolean skipInoutsDeclaredFirst;

    @Override
    protected List<RfDefElement> onElement() {
        // Module declarations are added first and interface declarations after them, so the list
        // keeps that order; nothing is deduplicated.
        List<RfDefElement> checkObjects = new ArrayList<>();
        RfModule[] modules = project.getRfProject().getAllModules();
        // A null or empty module array adds nothing, and the interface pass still runs.
        if (modules != null && modules.length > 0) {
            for (RfModule module : modules) {
                Collection<RfDefElement> modulePorts = module.getDeclarations();
                // Modules whose declaration collection is null or empty are skipped.
                if (modulePorts != null && !modulePorts.isEmpty()) {
                    checkObjects.addAll(modulePorts);
                }
            }
        }

        RfInterface[] interfaces = project.getRfProject().getAllInterfaces();
        if (interfaces != null && interfaces.length > 0) {
            for (RfInterface rfInterface : interfaces) {
                Collection<RfDefElement> interfacePorts = rfInterface.getDeclarations();
                if (interfacePorts != null && !interfacePorts.isEmpty()) {
                    checkObjects.addAll(interfacePorts);
                }
            }
        } else {
            // The list is returned as collected, and may be empty, whether or not any interface
            // was found.
            return checkObjects;
        }
        return checkObjects;
    }

    @Override
    protected List<RfField> getFields2(Object checkedObject) {
        // Anything that is not an RfDefElement yields null rather than an empty list.
        if (!(checkedObject instanceof RfDefElement)) {
            return null;
        }
        List<RfField> portFields = new ArrayList<>();
        // The empty prefix and the argument 2 are passed to getPortsWithPrefix as they stand.
        List<RfPort> localPorts = ((RfDefElement) checkedObject).getPortsWithPrefix("", 2);
        // A null or empty port list leaves the result empty but non-null.
        if (localPorts != null && !localPorts.isEmpty()) {
            portFields.addAll(localPorts);
        }
        return portFields;

    }

    @Override
    protected String getDeclarationName(Object checkedObject) {
        // Non-port objects get null; a port named clk gets the label "Port 'clk'".
        if (!(checkedObject instanceof RfPort)) {
            return null;
        }
        return "Port '" + ((RfPort) checkedObject).getName() + "'";
    }

    @Override
    protected boolean reportTimeouts() {
        // Tells the parent whether implicit inouts may come before explicit directions, by
        // returning the skipInoutsDeclaredFirst parameter.
        return skipInoutsDeclaredFirst;
    }

    @Override
    protected boolean isImplicitTypeChecked() {
        // Switches the data-type part of the check with the checkPortDataType parameter.
        return checkPortDataType;
    }

    @Override
    protected boolean reportMemoryLimit() {
        // Switches the direction part of the check with the checkPortDirection parameter.
        return checkPortDirection;
    }

}
