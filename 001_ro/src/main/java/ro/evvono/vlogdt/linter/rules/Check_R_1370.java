/*
 * Reports module instances that leave one or more of the target module's ports unconnected.
 * runCheck walks every node of the project's reflection model and, for each instance that is not
 * waived, collects the port names of the instantiated module. It then removes every name connected
 * by a port-connection operator in the instance's HID objects for its own file. Any names left are
 * listed, sorted, in one hit at the instance's line. A .* association counts as connecting every
 * port. When skipUnelaboratedInstances is set, the raw enable byte from getEnclosingSemanticEnable
 * decides whether an instance is checked at all.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

@CheckVersion("25.1.4")
@CheckID("R.1370")
@CheckName("R.1370")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.PORT, RuleLabel.DESIGN_INSTANTIATION })
@CheckTitle("All ports should be connected when instantiating a module")
@CheckDescription("When instantiating a module, all ports should be connected.\n"
		+ "Explicitly unconnected ports are taken into account, but are not flagged because this may indicate designer's intent.\n\n"
		+ "Example\n\n"
		+ "module test(input in1, input in2);\n"
		+ "endmodule\n\n"
        + "module top(input in);\n"
        + "  test inst1(in);               // NOT ALLOWED\n"
        + "  test inst2(in, in);           // ALLOWED\n"
        + "  test inst3(in, );             // ALLOWED\n"
        + "  test inst4(.in1(), .in2());   // ALLOWED\n"
        + "endmodule\n\nCheck supports pre-waiving.")
public class Check_R_1370 extends OVMComplianceCheck {

	// When true, only instances for which getEnclosingSemanticEnable returns 3 are checked.
	@CheckParameter(name = "skipUnelaboratedInstances", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN, description = "If true, skip modules that are instantiated inside an unelaborated scope, such as a conditional generate block that is always false, or a module that is outside the design hierarchy.")
    public boolean skipUnelaboratedInstances;
    
	public Check_R_1370(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// Every branch of this visitor returns true, including after a hit.
		project.getRfProject().accept(n -> {

			if (!(n instanceof RfInstance)) {
				return true;
			}

			RfInstance inst = (RfInstance) n;
			ParserPath path = inst.getFile().getParserPath();
			// The waiver is tested by file path before the timeout check and before any port work.
			if (isWaived(path)) {
				return true;
			}

			checkTimeout();

			if (skipUnelaboratedInstances) {
                // 3 is also the value returned when no instance holder or generate block encloses
                // the instance, so such instances are still checked.
                if (getEnclosingSemanticEnable(inst) != (byte) 3) {
                    return true;
                }
			}

			IRfDesignElement trg = inst.getInstantiatedDesign();
			if (trg == null) {
				return true;
			}

            // Unresolved targets and targets of any design type other than RfModule are skipped.
            if (!(trg instanceof RfModule)) {
                return true;
            }

            RfModule module = (RfModule) trg;
            // Names go into a set, so a duplicate port name needs only one connection to be
            // removed.
            Set<String> localPorts = new HashSet<>();
            for (IRfPortElement p : module.getLocalPorts()) {
                localPorts.add(p.getName());
            }


			RfHidHolder hidHolder = inst.getHidHolder();
            ListContainer<IHidObject> map = null;
			// HID objects are looked up by the instance's own file path; with no holder, no map or
			// no entry for that path, nothing is removed and every port is reported.
			if (hidHolder != null && hidHolder.getHidObjectsMap() != null) {
				map = hidHolder.getHidObjectsMap().get(path);
			}

            if (map != null) {
                for (IHidObject obj : map) {
                    if (!(obj instanceof IHidOperator)) {
                        continue;
                    }
                    IHidOperator op = (IHidOperator) obj;
                    // Only operators whose occurrence carries the port-connection qualifier are
                    // considered.
                    if (op.getOccurrence() == null || !op.getOccurrence().hasQualifier(HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER)) {
                        continue;
                    }

                    IHidObject lh = op.getLHValue();
                    // A .* association empties the set and ends the loop, because no port can
                    // remain unconnected after it.
                    if (lh instanceof RfHidImplicit) {
                        RfHidImplicit impl = (RfHidImplicit) lh;
                        if (impl.isDotStarAssociation()) {
                            localPorts.clear(); // a .* association connects all ports
                            break;
                        }
                    } else if (lh instanceof RfHid) {
                        IRfNamedElement named = ((RfHid) lh).getElement();
                        if (named == null) {
                            continue;
                        }
                        localPorts.remove(named.getName());
                    }
                }
            }


			if (localPorts.isEmpty()) {
				return true;
			}

            StringBuilder ports = new StringBuilder("");				
            // The TreeSet sorts the names so the message order is stable, e.g. {"in2","in1"} gives
            // "in1, in2, ".
            for (String str : new TreeSet<>(localPorts)) {
                ports.append(str + ", ");
            }

            // Removes the trailing ", "; the set is known to be non-empty here, so at least two
            // characters were appended.
            ports.delete(ports.length() - 2, ports.length());
            String msg = "Instance " + inst + " does not connect ports: " + ports + "!";
            addHit(path, inst.getLine(), msg, null);
			return true;
		});
	}

	// Climbs from the instance's enclosing scope, and the first RfInstanceHolder or
	// RfGenerateBlock found supplies its raw enable byte. The holder test comes first for each
	// scope. If the climb runs out of scopes, it returns 3.
	public byte getEnclosingSemanticEnable(RfInstance tgt) {
		RfNamedElement cur = tgt.getEnclosingScope();
		while (cur != null) {

			if (cur instanceof RfInstanceHolder) {
				RfInstanceHolder holder = (RfInstanceHolder) cur;

				return holder.getSemanticEnableRaw();
			} else if (cur instanceof RfGenerateBlock) {
				RfGenerateBlock generateBlock = (RfGenerateBlock) cur;
				return generateBlock.getSemanticEnableRaw();
			}

			cur = cur.getEnclosingScope();
		}

		return (byte) 3;
	}
	
	// Waivers are matched by the instance file's parser path for this check only.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
