/*
 * Reports variables, nets, functions, tasks, classes, covergroups, type aliases and parameters
 * declared directly in a library scope. runCheck walks each library of the RfProject and feeds
 * every category to checkDeclarations. That method adds one hit per element that is neither waived
 * nor an OVM element, and tells whether it reported any. If no such hit arises across all
 * libraries, one hit with a null element and a confirming message is added instead.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion("3.1")
@CheckID("SVTB.28.1")
@CheckName("SVTB.28.1")
@CheckLabel(labels = {RuleLabel.GLOBAL, RuleLabel.PACKAGE})
@CheckTitle("Nothing should be declared in the global namespace")
@CheckDescription("All classes, methods, types, variables must be declared within a package. This ensures that there are no namespace collisions.\n" +
                  "\n" +
                  "Examples:\n" +
                  "\n" +
                  "package my_pkg;\n" +
                  "\tfunction void foo(); // allowed\n" +
                  "\tendfunction\n" +
                  "endpackage\n" +
                  "\n" +
                  "function void bar() // not allowed;\n" +
                  "endfunction\n" +
                  "\n" +
                  "Check supports pre-waiving.")
public class Check_SVTB_28_1 extends OVMComplianceCheck {
	
	public Check_SVTB_28_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		// Without an RfProject the run ends with no hits at all, not even the summary hit.
		RfProject p = project.getRfProject();
		
		if(p == null) {
			return;
		}
		
		Collection<RfLibrary> libs = p.getAllLibraries();
		
		boolean hasGlobals = false;
		
		if(libs != null) {
			for(RfLibrary lib: libs) {
				// Using |= still evaluates each call after a hit, so every category of every
				// library is reported. Writing hasGlobals || call would skip the remaining calls
				// once hasGlobals is true.
				hasGlobals |= checkDeclarations(lib.getLocalFields(),"variable");
				hasGlobals |= checkDeclarations(lib.getLocalFunctions(),"function");
				hasGlobals |= checkDeclarations(lib.getLocalTasks(),"task");
				hasGlobals |= checkDeclarations(lib.getLocalMembers(RfClass.class), "class");
				hasGlobals |= checkDeclarations(lib.getLocalMembers(RfCovergroup.class),"covergroup");
				hasGlobals |= checkDeclarations(lib.getTypeAliases(),"type");
				// These two calls differ only in their second argument, and their results are
				// labelled as "parameter" and "type parameter" respectively.
				hasGlobals |= checkDeclarations(lib.getParametersWithPrefix("", 128, 2, 1),"parameter");
				hasGlobals |= checkDeclarations(lib.getParametersWithPrefix("", 256, 2, 1),"type parameter");
			}
		}
		
		if(!hasGlobals) {
			// Reached when libs is null, all categories are empty, or every element was skipped as
			// waived or OVM.
			addHit((RfNamedElement)null, "All classes, methods, types and variables are declared inside a package.");
		}
	}
	
	
	private boolean checkDeclarations(Collection<? extends RfNamedElement> elements,String elementType) {
		boolean hasPreviouslyViolated = false;
		if(elements == null) {
			return hasPreviouslyViolated;
		}else {
			if(elements.isEmpty()) {
				return hasPreviouslyViolated;
			}
		}
		
		//here we know that collection with objects is available
		for(RfNamedElement e: elements) {
			// Skipped elements do not set the result. A project whose only global declarations sit
			// in waived files therefore still gets the summary hit.
			if(isExcludedFile(e.getFile())) {
				continue;
			}
			if(project.isOVMElement(e)) {
				continue;
			}
			
			// Only elements that pass both filters trigger the timeout check.
			checkTimeout();
			String kind = elementType;
			// Fields that are nets are relabelled, for example "'clk' net is declared outside a
			// package".
			if(e instanceof RfField){
				if(((RfField)e).isNet()){
					kind = "net";
				}
			}
			addHit(e, "'" + e.getName() + "' " + kind + " is declared outside a package");
			hasPreviouslyViolated = true;
		}
		return hasPreviouslyViolated;
	}
	
	private boolean isExcludedFile(RfFileDef file) {
		if (file == null) {
			return false;
		} else {
			return project.getProjectWaivers().isPathWaived(file.getParserPath(),this);
		}
	}
}
