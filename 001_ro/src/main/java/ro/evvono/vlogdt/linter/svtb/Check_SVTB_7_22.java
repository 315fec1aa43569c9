/*
 * Reports dotted accesses such as obj.field, written inside user classes, where the field is a
 * plain class variable, unless one of several exemptions applies. runCheck walks every element of
 * the reflection project and hands one shared LocalHidVisitor to the identifier traversal of each
 * class not marked predefined. setHolder records the holder's scope so that checkHid can tell
 * which class the access is written in. checkHid tries the exemptions in a fixed order and records
 * a hit only when none of them matches; every path returns true, so the traversal is never
 * stopped.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("3.5.39")
@CheckID("SVTB.7.22")
@CheckName("SVTB.7.22")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.FIELD,
		RuleLabel.VERIFICATION })
@CheckTitle("Do not use hierarchical access to class member variables")
@CheckDescription(
    "Class member variables are implementation details and should not be visible outside the class.\n"+
    "Use functions like getter/setter to access class member variables.\n"+
    "\n"+
    "Example:\n"+
    " class a;\n"+
    "    rand int x;\n"+
    "    int y;\n"+
    "\n"+
    "    function int compare(a other);\n"+
    "       if(this.x == other.y) // other.y NOT allowed, unless allowAccessToSameClassMembers\n"+
    "       ...\n"+
    "    endfunction\n"+
    "\n"+
    " endclass\n"+
    "\n"+
    " class b;\n"+
    "    function void foo(a pa);\n"+
    "       pa.x = 1; // pa.x NOT allowed, unless allowAccessToRandMembers\n"+
    "       pa.y = 1; // pa.y NOT allowed\n"+
    "    endfunction\n"+
    " endclass\n"+
    "\n"+
    "\n"+
    "Implementation Notes:\n"+
    "This rule loops over all classes and checks the hierarchical access.")
public class Check_SVTB_7_22 extends OVMComplianceCheck {

	@CheckParameter(name = "allowAccessToRandMembers", defaultValue = "true", type = CheckParameterType.BOOLEAN, required=CheckParameterRequired.OPTIONAL, description = "When true, hierarchical access to random class variables is allowed.")
	private boolean allowRandMemberAccess;

	@CheckParameter(name = "allowAccessToSameClassMembers", defaultValue = "true", type = CheckParameterType.BOOLEAN, required=CheckParameterRequired.OPTIONAL, description = "When true, hierarchical access to same class (including parent) variables is allowed.")
	private boolean allowSameClassAccess;

	@CheckParameter(name = "allowAccessToClassMembersByType", defaultValue = "", type = CheckParameterType.CSL_STRING, required=CheckParameterRequired.OPTIONAL, description = "Comma separated list of class variable types to allow hierarchical access to, for example: uvm_pkg::uvm_port_base.")
	private HashSet<String> allowedClassTypes;

	@CheckParameter(name = "allowAccessToClassMembersByFullName", defaultValue = "", type = CheckParameterType.CSL_STRING, required=CheckParameterRequired.OPTIONAL, description = "Comma separated list of class variables to allow hierarchical access to, for example: uvm_pkg::uvm_sequence.rsp.")
	private HashSet<String> allowedMemberFullNames;

	// One instance is reused for all classes. scope is assigned only in setHolder; while it is
	// null, the same-class exemption is skipped.
	class LocalHidVisitor extends RfHidVisitor {
		private IRfNamedElement scope;

		@Override
		public boolean visit(IHidObject hid) {
	
			return checkHid((RfHid) hid);
		}

		public boolean checkHid(RfHid rfHid) {
			// Runs on every visited identifier, including those that return early below.
			checkTimeout();
			
			if (rfHid == null) {
				return true;
			}

			// Without a parent access there is no prefix object to judge, so the identifier
			// passes.
			HidAccess hidAccess = rfHid.getParentAccess();
			if (hidAccess == null) {
				return true;
			}
			
			// Only access kind 0 is examined; any other kind returns without a hit.
			if (hidAccess.getAccessKind() != 0) {
				return true;
			}

			// Only identifiers that resolve to an RfField go on, and the pattern binds rfField for
			// the steps below.
			if (!(rfHid.getElement() instanceof RfField rfField)) {
				return true;
			}
			
			if (!rfField.isField()) {
				return true;
			}
			
			if (rfField.isFromEmbeddedCovergroupDef()) {
				return true;
			}
			
			// Whitelist the specific class members if it is the case
			String fullName = rfField.getFullName();
			// An exact, case-sensitive full-name match, e.g. uvm_pkg::uvm_sequence.rsp. It is
			// tested before the predefined and rand exemptions.
			if (allowedMemberFullNames.contains(fullName)) {
				return true;
			}
			
			if (rfField.isPredefined()) {
				return true;
			}
			
			// With the default true, every rand or randc field is exempt whichever class accesses
			// it.
			if (allowRandMemberAccess && (rfField.isRand() || rfField.isRandc())) {
				return true;
			}
			
			Hid parentHid = hidAccess.getParentHid();
			// An explicit this. prefix is always allowed.
			if (parentHid != null && "this".equals(parentHid.getName())) {
				return true;
			}
			
			// Lookup the type of the accessed object
			if (parentHid != null) {
				RfNamedElement type;
	
				if (!(hidAccess.getAssociatedType() instanceof RfNamedElement)) {
					return true;
				}
	
				type = (RfNamedElement) hidAccess.getAssociatedType();
				// A type parameter is replaced by the type it resolves to; if that is not a class,
				// the else branch below exempts the access.
				if (type instanceof RfField) {
					RfField typeField = (RfField) type;
					// resolve the type parameter to its actual type
					if(typeField.isTypeParameter()) {
						type = LintUtils.resolveAssociatedElement(typeField);
					}
				}
	
				// Only class or specialized-class prefixes can lead to a hit. For example, with
				// class b extends a, an access other.y inside b, where other is of type a, is
				// exempt through isChildOfClass when allowSameClassAccess is true.
				if ((type instanceof RfClass || type instanceof RfSpecializedClass)) {
					// check if we have access to same class members
					if(allowSameClassAccess && scope != null) {
						RfClass thisClass = scope.getEnclosingScope(RfClass.class);
						if(thisClass != null) {
							if(type.getFullName() != null && type.getFullName().equals(thisClass.getFullName())) {
								return true;
							}
	
							if (thisClass.isChildOfClass(type)) {
								return true;
							}
						}
					}
				} else {
					return true;
				}
			}

			// check custom type whitelist
			if ( !allowedClassTypes.isEmpty()) {
				RfNamedElement type = LintUtils.resolveAssociatedElement(rfField);
				if (type != null) {
					String typeFullName = type.getFullName();
	
					if (allowedClassTypes.contains(typeFullName)) {
						return true;
					}
					
					if ( type instanceof RfClass ) {
						RfClass rfClass = (RfClass)type;
						while ( (rfClass=rfClass.getParent())!=null ) {
							if ( allowedClassTypes.contains(rfClass.getFullName())) {
								return true;
							}
						}
					}
				}
			}
			
			//allowed field/type does not match: warn
			addHits(parserPath, rfHid, "Avoid hierarchical access '" + LintUtils.getHidPath((Hid) rfHid) + "'!");
			return true;
		}


		@Override
		public void setHolder(IHidHolder holder) {
			// The cast throws ClassCastException for any holder that is not an RfHidHolder.
			this.scope = ((RfHidHolder) holder).getScope();
		}

	}

	public Check_SVTB_7_22(OVMProject project, OVMComplianceCategory ovmComplianceCategory) {
		super(project, ovmComplianceCategory);

	}

	@Override
	public void runCheck() {
		RfProject project = this.project.getRfProject();
		// invalid input, do nothing
		if (project == null) {
			// Without a reflection project the check reports nothing.
			return;
		}
		
		LocalHidVisitor visitor = new LocalHidVisitor();
		
		// The lambda returns true for every element, so the walk covers the whole project, and
		// predefined classes are skipped.
		project.accept(element -> {
			checkTimeout();
			
			if ((element instanceof RfClass) && !((RfClass) element).isPredefined()) {
				element.visitHidObject(project, visitor);
			}
	
			return true;
		});
	}
}
