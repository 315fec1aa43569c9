/*
 * Reports accesses such as other.x where x is a local member of the class being visited and the
 * access goes through an object other than 'this'. runCheck gives each non-waived class a fresh
 * anonymous visitor, which compares the access's associated type against the captured cls.
 * getMemberKind and isCheckedKind decide which member kinds count. allowedMethods exempts accesses
 * made inside the listed methods, or inside virtual overrides of listed virtual ancestor methods.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("15.1.41")
@CheckID("SVTB.7.24")
@CheckName("SVTB.7.24")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.METHOD, RuleLabel.VERIFICATION })
@CheckTitle("Do not directly access local members of an object with the exception of 'this'")
@CheckDescription("Do not directly access local members of an object, only 'this' object access is allowed.\n"
				+ "Derived classes might not use those local members anymore leading to unexpected results.\n"
				+ "\n"
				+ "Example:\n"
				+ " class a;\n"
				+ "    local int x;\n"
				+ "\n"
				+ "    function foo(a other);\n"
				+ "        $display(\"%d\",other.x); // NOT allowed\n"
				+ "        $display(\"%d\",this.x);  // allowed\n"
				+ "    endfunction\n"
				+ "\n"
				+ " endclass\n\n"
				+ "Check supports pre-waiving."
		)
public class Check_SVTB_7_24 extends OVMComplianceCheck {

	public Check_SVTB_7_24(OVMProject project, OVMComplianceCategory ovmComplianceCategory) {
		super(project, ovmComplianceCategory);
	}

	// Values are compared exactly against "field", "function" and "task"; any other string never
	// matches, and an empty set reports nothing.
	@CheckParameter(name="memberKinds", defaultValue="field", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, description = "Comma separated list of field, function, task.")
	private Set<String> kindsToCheck = new HashSet<>();
	
	// Entries are method full names, matched exactly.
	@CheckParameter(name="allowAccessInMethods", defaultValue="", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING, description = "Comma separated list of method full names in which direct access of local members is allowed, for example: xvm_pkg::xvm_object.do_copy, xvm_pkg::xvm_object.do_compare.")
	private Set<String> allowedMethods = new HashSet<>();

	@Override
	public void runCheck() {
		
		for(RfClass cls: project.getAllClasses()) {
			if (isExcludedFile(cls.getFile())) {
				continue;
			}
			
			// A new visitor is created for each class, so that cls can be compared by identity
			// inside checkHid.
			cls.visitHidObject(null, new RfHidVisitor() {
				@Override
				public boolean visit(IHidObject hidObject) {
					return checkHid((RfHid)hidObject);
				}
			
				public boolean checkHid(RfHid rfHid) {
					Hid parentHid;
	
					HidAccess parentAccess = rfHid.getParentAccess();
					if (parentAccess == null) {
						return true;
					}
					
					// A 'this' prefix is exempt before the timeout check, so only non-this
					// accesses reach checkTimeout.
					if (((parentHid=parentAccess.getParentHid()) != null) && "this".equals(parentHid.getName())) {
						return true;
					}
					
					checkTimeout();				
					
					if (!(rfHid.getElement() instanceof RfNamedElement namedElement)) {
						return true;
					}
					
					// All three must hold. Because the type test uses ==, the access's associated
					// type must be exactly the visited class object. With the default kinds,
					// other.x of type a on a local int x inside class a is reported.
					if ( namedElement.isPrivate() 
						&& parentAccess.getAssociatedType() == cls
						&& isCheckedKind(namedElement)) {
						
						// The method whitelist is consulted only when it is non-empty and the
						// holder is a HidHolder; otherwise the access goes straight to a hit.
						if (allowedMethods != null && !allowedMethods.isEmpty() && holder instanceof HidHolder) {
							IRfNamedElement scope = ((HidHolder) holder).getScope();
							if (scope != null) {
								RfFunction rfFunction = scope.getEnclosingScope(RfFunction.class);
								if (rfFunction != null) {
									if (allowedMethods.contains(rfFunction.getFullName())) {
										return true;
									}
									
									// when processing virtual method - check if the parent method is whitelisted
									if (rfFunction.isVirtual()) {
										String methodName = rfFunction.getName();
										RfClass rfClass = rfFunction.getEnclosingScope(RfClass.class);
										while ( (rfClass=rfClass.getParent())!=null ) {
											RfFunction localMember = rfClass.getLocalMember(RfFunction.class, methodName, true);
											if (localMember != null) {
												// found parent method - check if whitelisted
												if(allowedMethods.contains(localMember.getFullName())
													&& localMember.isVirtual()) {
													return true;
												}
											}
										}
									}
								}
							}
						}
						
						// The message names the member kind through LintUtils.describeElementKind
						// and shows the accessed identifier's name.
						addHits(parserPath, rfHid, "Local " + LintUtils.describeElementKind(namedElement) + " '" + rfHid.getName() + "' is accessed from another object!");
						
					}
					
					return true;
				}
			});
		}
	}
	
	private boolean isCheckedKind(RfNamedElement element) {
		// Returns true only when the kind is known and present in kindsToCheck.
		String kind = getMemberKind(element);
		if (kind == null) {
			return false;
		} else if (kindsToCheck.contains(kind)) {
			return true;
		} else {
			return false;
		}
	}

	// Fields map to "field", task functions to "task", and other functions to "function" when
	// isFunction holds. Anything else yields null and is never checked.
	private String getMemberKind(RfNamedElement member) {
		if (member instanceof RfField) {
			return "field";
		} else if (member instanceof RfFunction && ((RfFunction)member).isTask()) {
			return "task";
		} else if (member instanceof RfFunction && ((RfFunction)member).isFunction()) {
			return "function";
		} else {
			return null;
		}
	}
	
	private boolean isExcludedFile(RfFileDef file) {
		
		// A class with no file is never excluded.
		if (file == null) {
			return false;
		}
		
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);	
	}
}
