/*
 * For each module that calls run_test, finds module instances (the DUTs) inside it and reports a
 * DUT that is wired to two or more distinct instances of the same interface type declared in that
 * module. Each DUT's port connections are mapped to signals, and each signal is resolved in the
 * scope that encloses the DUT. A hierarchical reference is reduced to its first segment, and only
 * interface instances declared directly in the top module are kept. These are grouped by interface
 * type. One raw map per top module is passed to every DesignUtils call for that module, as shared
 * state.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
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
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("23.2.28")
@CheckID("R.1258")
@CheckName("R.1258")
@CheckLabel(labels = {RuleLabel.MODULE, RuleLabel.INTERFACE, RuleLabel.TOP_MODULE, RuleLabel.PORT})
@CheckTitle("Use one SystemVerilog interface instance per DUT interface")
@CheckDescription("This rule checks if there are more than one interface instance of the same type declared in the top module that is connected to the same DUT instance.\n"
		+ "Modules that call run_test are considered top modules.\n\n"
		+ "Example:\n\n" + 
				 "module top;\n" +
				 "  if1 vif1();\n" +
				 "  if1 diff_vif1();\n" +
				 "  if2 vif2();\n\n" +
				 
				 "  dut u_dut (\n" +
				 "\t  .pif1             (vif1),\n" +
				 "\t  .pif1_2           (diff_vif1)      // not allowed\n" +
				 "  );\n\n" +
				 
				 "  dut u_dut_fixed (\n" +
				 "\t  .pif1             (vif1),\n" +
				 "\t  .pif1_2           (vif1),          // allowed\n" +
				 "\t  .pif2             (vif2)           // also allowed\n" +
				 "  );\n" +
				 "endmodule\n\n" +
				 "Check supports pre-waiving.")
public class Check_R_1258 extends OVMComplianceCheck {

	public Check_R_1258(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
		
	// A fixed set of flattening options, shared by all runs, that is passed when mapping each
	// DUT's port connections.
	private static final EnumSet<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
			HidFlatteningOption.IGNORE_SELECTS,
			HidFlatteningOption.IGNORE_METHOD_CALLS,
			HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS);

	
	@Override
	public void runCheck() {
		
		Set<RfNamedElement> topModules = LintUtils.findRunTestClasses(project);
		if(topModules == null || topModules.isEmpty())
			return;
		
		for(RfNamedElement top : topModules) {
			// Waivers apply to whole top modules, judged by the path of the module's declaration.
			ParserPath parserPath = top.getDeclaration().getParserPath();
			if(project.getProjectWaivers().isPathWaived(parserPath, this))
				continue;

			// Created anew for each top module and reused for every DUT and signal resolution
			// inside it.
			Map map = new HashMap<>();

			// The callback returns true in every case, so the walk never stops early; checkTimeout
			// runs once per visited element.
			top.accept(null, element -> {
				
				checkTimeout();
				
				if(!(element instanceof RfInstance))
					return true;
				
				RfInstance i = (RfInstance)element;	
				// Only instances whose type resolves to a module count as DUTs, so interface
				// instances in the top module are not themselves checked.
				if (!(LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)i) instanceof RfModule))
					return true;
				

				// interface type -> interface instances of the top module connected to this DUT
				Map<RfInterface, Set<RfInstance>> vifConns = new HashMap<>();
				
				Map<?, Set<TCConnSignal>> portsToSignals = DesignUtils
						.mapInstancePortConnections(DesignUtils.DesignRequest.of(i), map, flatteningOptions);
		
				if(portsToSignals == null || portsToSignals.isEmpty())
					return true;

				for(Map.Entry<?, Set<TCConnSignal>> conns : portsToSignals.entrySet()) {
				
					for(TCConnSignal tcConn : conns.getValue()) {
						
						// The signal is resolved in the DUT instance's enclosing scope, so names
						// refer to what is visible where the instance is written.
						IRfNamedElement rf =  DesignUtils.resolveSignal(tcConn.subject, DesignUtils.DesignRequest.of(i.getEnclosingScope()), 
								null, map);
						
						// A reference such as vif1.sig becomes vif1, so a port wired to a member
						// of an interface still counts toward that interface instance.
						if(rf instanceof HierarchicalElement)
							rf = ((HierarchicalElement)rf).getFirstSegment();
						
						if(!(rf instanceof RfInstance))
							continue;
						
						RfInstance rfi = (RfInstance)rf;
						// Interface instances declared outside this top module are ignored.
						if(rfi == null || !top.equals(rfi.getEnclosingScope()))
							continue;
						
						RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)rfi);
						if(!(type instanceof RfInterface))
							continue;
					
						// Each interface type maps to a set, so one instance on several ports
						// counts once: .pif1(vif1) with .pif1_2(vif1) gives {vif1}, size 1, no
						// hit, while .pif1_2(diff_vif1) gives size 2 and a hit.
						Set<RfInstance> instances = vifConns.get(type);
						if(instances == null)
							instances = new HashSet<>();
						
						instances.add(rfi);
						vifConns.put((RfInterface)type, instances);
				
					}
				}
				
				
				if(vifConns.isEmpty())
					return true;
				
				for(Map.Entry<RfInterface, Set<RfInstance>> entry: vifConns.entrySet()) {
					// A DUT gets one hit for each interface type with two or more instances, so it
					// can receive several hits.
					if(entry.getValue().size() <= 1)
						continue;
					
					addHit(i, "DUT '" +i.getName()+"' is connected to more than one instance of interface type '"+entry.getKey().getName()+"'!");
				}
				
				return true;				
					
			});
						
		}
	}	

}
