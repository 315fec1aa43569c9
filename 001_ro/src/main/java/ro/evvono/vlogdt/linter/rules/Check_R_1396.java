/*
 * Reports each input or inout port of a module instance, found inside a top module, that has no
 * port connection. Top modules come from LintUtils.findRunTestClasses, and each one whose path is
 * not waived is walked node by node. For every instance that resolves to a module, getInputPorts
 * gathers the candidate ports. The instance's hid objects stored under the top module's parser
 * path are then scanned: a .* connection clears the whole list, and each port-connection operator
 * whose left side names a port removes that port. Each port still left yields one hit on the
 * instance.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

/**
 * The description's example is flagged because u_dut binds only pif2, so its input pif1 stays in
 * the list and is reported.
 */
@CheckVersion("25.1.9")
@CheckID("R.1396")
@CheckName("R.1396")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.DESIGN_INSTANTIATION})
@CheckTitle("Do not leave DUT input ports unconnected")
@CheckDescription("For all DUT instances from the top modules, all input/inout ports must be properly connected in the top module.\n" +
        "Modules that call run_test are considered top modules.\n\n" +
        "Example:\n\n" +
        "module dut(\n" +
        "    input pif1,\n" +
        "    output reg pif2\n  " +
        ");\n...\nendmodule\n\n" +
        "module top;\n  reg r;\n\n" +
        "  dut u_dut (   // NOT ALLOWED: input port 'pif1' is not connected\n" +
        "\t  .pif2(r)\n  );\nendmodule\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1396 extends OVMComplianceCheck {

    public Check_R_1396(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // Only modules that call run_test are used as roots; instances outside them are never
        // examined by this check.
        Set<RfNamedElement> topModules = LintUtils.findRunTestClasses(project);

        if (topModules == null || topModules.isEmpty()) {
            return; //nothing to run
        }
        for (RfNamedElement topModule : topModules) {
            //run the check on the top modules called from run_test()
            ParserPath dutPath = topModule.getDeclaration().getParserPath();

            //if module is waived, won't run the check
            if (project.getProjectWaivers().isPathWaived(dutPath, this)) {
                continue;
            }

            // The visitor returns true for every node, including non-instances, so the walk goes
            // on through the whole top module; checkTimeout is called once per visited node.
            topModule.accept(null, node -> {
                checkTimeout();

                if (!(node instanceof RfInstance)) {
                    return true;
                }

                //ignoring all instances of interface type
                if (!(LintUtils.resolveAssociatedElement((RfInstance) node) instanceof RfModule)) {
                    return true;
                }

                RfInstance instance = (RfInstance) node;

                // A new list is built for each instance, so the clear and remove calls below only
                // change this working copy, never the module's own port list.
                List<RfPort> inputPorts = getInputPorts(instance);
                if (inputPorts == null || inputPorts.isEmpty()) {
                    return true; //there are no input ports to check
                }

                RfHidHolder hidHolder = instance.getHidHolder();
                if (hidHolder != null && hidHolder.getHidObjectsMap() != null) {
                    // Connections are looked up under the top module's parser path; if nothing is
                    // stored there, no port is removed and every input or inout port is reported.
                    ListContainer<IHidObject> objsOfType = hidHolder.getHidObjectsMap().get(dutPath);
                    if (objsOfType != null) {
                        for (IHidObject hidObject : objsOfType) {
                            if (!(hidObject instanceof IHidOperator)) {
                                continue;
                            }
                            IHidOperator hidOperator = (IHidOperator) hidObject;
                            // A .* connection empties the list and stops the scan, so an instance
                            // that uses it never produces hits.
                            if (PortConnectionUtils.isDotStarConnected(hidOperator)) {
                                //if dot star connection is in place, no need to continue with this instance
                                inputPorts.clear();
                                break;
                            }
                            // An operator with a null occurrence is not filtered out here; only
                            // one whose occurrence lacks the port-connection qualifier is skipped.
                            if (hidOperator.getOccurrence() != null &&
                                    !hidOperator.getOccurrence().hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER)) {
                                continue;
                            }
                            if (!(hidOperator.getLHValue() instanceof RfHid)) {
                                continue;
                            }
                            RfHid lhHid = (RfHid) hidOperator.getLHValue();
                            if (!(lhHid.getElement() instanceof RfPort)) {
                                continue;
                            }
                            RfPort port = (RfPort) lhHid.getElement();
                            // Removal uses the port's equals; for example, ports a, b and c with
                            // only .a(x) and .c(y) found leave [b], giving one hit for b.
                            inputPorts.remove(port);
                        }

                    }
                }

                for (RfPort inputPort : inputPorts) {
                    addHit(instance,
                            "DUT input port '" + inputPort.getFullName() + "' is not properly connected!");
                }
                return true;
            });
        }
    }

    // Resolution is not null-checked here because the caller has already confirmed it yields an
    // RfModule before calling; Collectors.toList builds a new list on each call.
    private List<RfPort> getInputPorts(RfInstance instance) {
        return LintUtils.resolveAssociatedElement(instance).getPortsWithPrefix("", 2).stream().
                filter(port -> (port.isInput() || port.isInout())).
                collect(Collectors.toList());
    }

}
