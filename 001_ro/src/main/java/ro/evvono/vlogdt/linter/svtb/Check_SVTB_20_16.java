/*
 * Reports interface ports whose resolved type is not logic, unless the port is inout or a
 * parameter exemption applies. runCheck goes through the project's interfaces and calls
 * checkSignals for three groups in each one: its signals, the RfModportPort members of each
 * modport, and the RfModportPort members of each clocking block. Each group carries a suffix
 * naming where the port sits. checkSignals resolves each port's type, applies the exemptions in a
 * fixed order, and builds the message with describeType.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModportPort;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;

@CheckVersion("17.1.2")
@CheckID("SVTB.20.16")
@CheckName("SVTB.20.16")
@CheckLabel(labels = {RuleLabel.INTERFACE, RuleLabel.SIGNAL, RuleLabel.DESIGN})
@CheckTitle("Define all interface signals as logic except bidirectional buses")
@CheckDescription("Define all interface signals as logic except bidirectional buses\n\n" +
		"Examples:\n\n" +
		"interface my_int (\n\tinput a, // allowed\n" +
		"\tinput logic b, // allowed\n\t" +
		"input bit c, // not allowed\n\t" +
		"output bit d, // not allowed\n\t" +
		"inout bit e // allowed\n " +
		");\nendinterface")
public class Check_SVTB_20_16 extends OVMComplianceCheck {

	// Affects only input ports whose resolved scalar name is 'bit'; an output of type bit is still
	// reported.
	@CheckParameter(defaultValue = "false", 
			description = "When true input ports of type bit are not reported.", name = "allowInputBitPorts", 
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowInputBitPorts;
	
	// Compared against the resolved port type, so a port typed by a modport is skipped. Unlike the
	// other two parameters, it defaults to true.
	@CheckParameter(defaultValue = "true", 
			description = "When true modports are allowed in interfaces.", name = "allowModports", 
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowModports;
	
	// Tested after the list unwrapping in checkSignals, so a list whose base type is a struct is
	// exempt too.
	@CheckParameter(defaultValue = "false", 
			description = "When true ports of type struct are not reported.", name = "allowStructPorts", 
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean allowStructPorts;
	

	
	public Check_SVTB_20_16(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement element : project.getAllInterfaces()) {
			if ((element != null) && element instanceof RfInterface) {
				checkTimeout();
				
				RfInterface currentInterface = (RfInterface)element;
				
				// Top-level signals get an empty suffix, so their message ends right after the
				// type.
				List<? extends IRfNamedElement> ports = currentInterface.getAllSignals();
				checkSignals(ports, "");
				
				// A null result becomes an empty list, so the loop below simply does nothing.
				List<RfModport> modports = currentInterface.getModportsWithPrefix("", 2, 1);
				if (modports == null) {
					modports = new ArrayList<>();
				}
				
				for (RfModport currentModport : modports) {
					
					if (currentModport == null) {
						continue;
					}
					
					Collection<RfNamedElement> modportsMembers = currentModport.getMembers();
					
					if (modportsMembers == null) {
						continue;
					}
					
					// Only RfModportPort members are collected; checkSignals then keeps only those
					// that are also RfPort.
					List<RfModportPort> modportPorts = new ArrayList<>();
					for (RfNamedElement memberElement : modportsMembers) {
						if (memberElement instanceof RfModportPort) {
							modportPorts.add((RfModportPort)memberElement);
						}
					}
					
					checkSignals(modportPorts, " in modport '" + currentModport.getName() + "'");
					
				}
				
				// With no clocking blocks, the interface is finished, and continue moves on to the
				// next interface.
				List<RfClockingBlock> cbs = currentInterface.getClockingBlocksWithPrefix("", 2, 1);
				if (cbs == null || cbs.isEmpty()) {
					continue;
				}
				
				for (RfClockingBlock currentCB : cbs) {
					
					if (currentCB == null) {
						continue;
					}
					
					Collection<RfNamedElement> modportsMembers = currentCB.getMembers();
					
					if (modportsMembers == null) {
						continue;
					}
					
					List<RfModportPort> modportPorts = new ArrayList<>();
					for (RfNamedElement memberElement : modportsMembers) {
						if (memberElement instanceof RfModportPort) {
							modportPorts.add((RfModportPort)memberElement);
						}
					}
					
					checkSignals(modportPorts, " in clocking block '" + currentCB.getName() + "'");
					
				}

			}
		}	
	}
		
	// Checks one group; modportString is appended to every message from that group and is empty
	// for top-level signals.
	private void checkSignals(List<? extends IRfNamedElement> signals, String modportString) {
		if (signals == null || signals.isEmpty()){
			return;
		}
		
		for (IRfNamedElement signal : signals) {
			if (signal == null || !(signal instanceof RfPort)) {
				continue;
			}
			
			RfPort currentPort = (RfPort)signal;
			IRfNamedElement portType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)signal);
			
			// Enum ports are judged by their base type, e.g. an enum declared over bit is checked
			// as bit.
			if (portType instanceof RfStruct && ((RfStruct)portType).isEnum()) {
				portType = ((RfStruct)portType).getEnumBaseType();
			}
			
			// For a list type, the associated base type is judged rather than the list itself.
			if (portType instanceof RfListType) {
				portType = ((RfListType)portType).getAssociatedBaseType();
			}
						
			// if the port has no type or its type has no name, we ignore it
			if (portType == null || (portType.getName() == null)) {
				continue;
			}
			
			// current port is type of a modport and we allow them 
			if (allowModports && portType instanceof RfModport) {
				continue;
			}
			
			if (allowStructPorts && portType instanceof RfStruct) {
				continue;
			}

			
			// Bit-vector types are replaced by their scalar with default sign, so the name
			// comparisons below see the scalar's name.
			if (portType instanceof RfBitVectorScalarType) {
				portType = ((RfBitVectorScalarType)portType).getScalarWithDefaultSign();
			}
			
			// detect if violation
			if (allowInputBitPorts && currentPort.isInput() && portType.getName().equals("bit")) {
				continue;
			}
			
			if (portType.getName().equals("logic")) {
				continue;
			}
			
			if (currentPort.isInout()) {
				continue;
			}
			
			addHit(currentPort,
					"Interface signal '" + ((RfNamedElement) currentPort).getName() + "'"
					+ " is '" + currentPort.getDirectionString() + " " + describeType(portType) + "' instead of 'logic'" + modportString + "!");
		}		
	}
	
	// Structs are shown by alias name when they have one, otherwise by their particular type; any
	// other type uses its plain name.
	private String describeType(IRfNamedElement typeRfNamedElement) {
		if (typeRfNamedElement instanceof RfStruct) {
			return ((RfStruct) typeRfNamedElement).getAliasName() == null ? ((RfStruct) typeRfNamedElement).getParticularType()
					: ((RfStruct) typeRfNamedElement).getAliasName();
		}
		
		return typeRfNamedElement.getName();
	}
}
