/*
 * Flags blocking assignments, and increment or decrement operators, whose target resolves to a
 * member of a SystemVerilog interface. runCheck passes an anonymous visitor that asks for
 * IHidOperator objects to the project's visitHidObject. The visitor keeps the scope and parser
 * path from its most recent setHolder and setParserPath calls in fields, and checkBlockingOperator
 * reads them for waivers and scope exemptions. The assignment target is reduced to its root HID
 * and tested with isInterfaceHid. isStringOrUnsized and resolveBaseType then drop string and
 * non-fixed-array targets, and the three boolean parameters narrow what is reported.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("3.1")
@CheckID("SVTB.20.15")
@CheckName("SVTB.20.15")
@CheckLabel(labels = {RuleLabel.INTERFACE, RuleLabel.ASSIGNMENT, RuleLabel.DESIGN})
@CheckTitle("Assignments to interface members must be non-blocking")
@CheckDescription("An assignment to an interface member must be a non-blocking assignment.\n" +
	"This check skips dynamic type interface members as they cannot be on the left side of a non-blocking assignment.\n" +
	"This avoids any race conditions that occur when non-blocking and blocking assignments are used.\n" +
	"Examples:\n" +
	" - Not Allowed: m_my_bus_bfm_mp.a_signal = 1'b1;\n" +
	" - Allowed: m_my_bus_bfm_mp.a_signal <= 1'b1;\n" +
	"\n" +
	"Check supports pre-waiving.")
public class Check_SVTB_20_15 extends OVMComplianceCheck {

	public Check_SVTB_20_15(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// With this set, a hit needs the target's element to be an RfField that is also an RfModport
	// or RfPort; when false, every interface-member target that passes the earlier filters is
	// reported.
	@CheckParameter(name = "checkOnlyInterfacePorts", 
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
			defaultValue = "false", description = "When true, only blocking assignments to interface ports are flagged.")
	private boolean onlyInterfacePorts;
	
	@CheckParameter(name = "skipInitialBlocks", 
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
			defaultValue = "false", description = "When true, blocking assignments within initial blocks are skipped.")
	private boolean skipInitialBlocks;
	
	@CheckParameter(name = "skipCombinationalBlocks", 
			required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN,
			defaultValue = "false", description = "When true, blocking assignments within combinational blocks are skipped.")
	private boolean skipCombinationalBlocks;
	

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new IHidVisitor() {
			
			// Scope of the current HID holder, stored by setHolder; the enclosing-scope walk in
			// checkBlockingOperator starts here.
			private RfNamedElement scope;
			// Parser path last given to setParserPath; used for the waiver lookup and as the
			// location passed to addHit.
			private ParserPath parserPath;

			// reports blocking assignments whose left-hand side is an interface member
			public boolean checkBlockingOperator(IHidOperator operator) {
				// Waived paths are dropped before any model traversal. Every return in this method
				// is true, so the result never signals whether a hit was found.
				if(isWaived(parserPath)) {
					return true;
				}
				
				// Walks outward from the holder scope to the top. An assignment nested anywhere
				// inside an RfFunction whose isFunction() is true is exempt. When the skip
				// parameters are set, the same holds at any depth inside an initial or
				// combinational action block.
				for (RfNamedElement e = scope; e != null; e = e.getEnclosingScope()) {
					if (e instanceof RfFunction && ((RfFunction)e).isFunction()) {
						return true;
					}
					
					if (skipInitialBlocks && e instanceof RfActionBlock 
							&& ((RfActionBlock)e).isInitial()) {
						return true;
					}
					
					if (skipCombinationalBlocks && e instanceof RfActionBlock 
							&& ((RfActionBlock)e).isCombinational()) {
						return true;
					}
				}
				
				// Only blocking assignments and ++/-- go on. For example, 'mp.sig <= 1' lacks
				// IS_BLOCKING_ASSIGN and is not an increment, so it returns here, while 'mp.cnt++'
				// continues.
				if (!operator.getOccurrence().hasQualifier(HidOperatorQualifier.IS_BLOCKING_ASSIGN) 
						&& !operator.isIncrementOrDecrement()) {
					return true;
				}
				
				// The timeout is polled only for operators that survived the filters above.
				checkTimeout();
				
				IHidObject lhValue = ((RfHidOperator)operator).getLHValue();

				// Access nodes wrapping the target are peeled off through getParentHid until a
				// non-access object remains; that root is what the interface and type tests
				// examine.
				while (lhValue instanceof RfHidAccess) {
					lhValue = ((RfHidAccess) lhValue).getParentHid();
				}
				
				// isInterfaceHid takes an RfHid, so any other kind of root is skipped.
				if (!(lhValue instanceof RfHid)) {
					return true;
				}
				
				if (!isInterfaceHid((RfHid)lhValue)) {
					return true;
				}
				
				// String targets and targets whose type is not a fixed array are skipped, since
				// they cannot appear on the left of a non-blocking assignment.
				if (isStringOrUnsized(lhValue)) {
					return true;
				}
				
				// Without the port restriction, every remaining target is a hit, reported at the
				// operator's occurrence.
				if (!onlyInterfacePorts) {
					addHit(parserPath, ((RfHidOperator) operator).getOccurrence(),
							"Blocking assignment to an interface member!");
					return true;
				}
				
				IRfNamedElement el = ((RfHid)lhValue).getElement();
				if (!(el instanceof RfField)) {
					return true;
				}
				
				if (!(el instanceof RfModport || el instanceof RfPort)) {
					return true;
				}
				
				addHit(parserPath, ((RfHidOperator) operator).getOccurrence(),
						"Blocking assignment to an interface member!");
				return true;
			}
			
			
			// Returns true when the target resolves to an element whose alias-free type is a
			// non-fixed array or the predefined 'string' scalar. A target that does not resolve
			// returns false and so stays reportable.
			private boolean isStringOrUnsized(IHidObject lhValue) {			
				IRfNamedElement rlhValue = HidUtils.getResolvedElement(lhValue);
				if (rlhValue == null) {
					return false;
				}
				
				IRfNamedElement resolvedLHValue = resolveBaseType(rlhValue);
				
				if(RfListType.isNotFixedArray(resolvedLHValue)) {
					return true;
				}
				
				if(resolvedLHValue instanceof RfPredefinedScalarType) {
					if("string".equals(resolvedLHValue.getName())) {
						return true;
					}
				}
				
				return false;
			}

			@Override
			public void setHolder(IHidHolder holder) {
				// Both casts require the holder to be an RfHidHolder whose scope is an
				// RfNamedElement.
				this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;				
			}

			@Override
			public Class<IHidOperator> getType() {
				// visit casts each object it receives to this type.
				return IHidOperator.class;
			}

			@Override
			public boolean visit(IHidObject obj) {
				return checkBlockingOperator((IHidOperator) obj);
			}
		});
	}
	
	
	// True when the HID's element is an interface or is declared directly inside one. Failing
	// both, it recurses on the parent HID, e.g. for m_mp.a_signal, if a_signal's enclosing scope
	// is not an interface, the test moves on to m_mp. An element that is not an RfNamedElement, or
	// a parent that is not an RfHid, ends the search with false.
	private boolean isInterfaceHid(RfHid hid) {
		if (hid == null) {
			return false;
		}
		
		IRfNamedElement el = hid.getElement();
		if (el instanceof RfInterface) {
			return true;
		}
		if (!(el instanceof RfNamedElement)) {
			return false;
		}
		if (((RfNamedElement)el).getEnclosingScope() instanceof RfInterface) {
			return true;
		}
		if (!(hid.getParentHid() instanceof RfHid)) {
			return false;
		}
		return isInterfaceHid((RfHid)hid.getParentHid());
	}
	
	// Returns the type behind a field or type alias with every alias layer removed, and null for
	// any other element. Example: field x of typedef t2, where t2 aliases t1 and t1 aliases
	// string, takes t2 and then loops through t1 to the string type.
	protected IRfNamedElement resolveBaseType(IRfNamedElement rlhValue) {
		if(rlhValue == null) {
			return null;
		}

		IRfNamedElement resolvedBaseType = null;
		// take the associated type, then follow the trail of alias types
		if(rlhValue instanceof RfField) {
			resolvedBaseType = ((RfField) rlhValue).getAssociatedType();
		} else if(rlhValue instanceof RfTypeAlias) {
			resolvedBaseType = ((RfTypeAlias) rlhValue).getAssociatedType();
		}
		
		while(resolvedBaseType instanceof RfTypeAlias) {
			resolvedBaseType = ((RfTypeAlias) resolvedBaseType).getAssociatedType();
		}

		return resolvedBaseType;
	}
	
	private boolean isWaived(ParserPath parserPath) {
		// Waivers are looked up per parser path and per this check.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
