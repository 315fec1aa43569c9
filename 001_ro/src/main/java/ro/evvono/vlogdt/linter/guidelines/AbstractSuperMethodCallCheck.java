/*
 * Base for lint checks that an overriding method calls its parent implementation.
 * checkSuperMethodCall, called by subclasses with a method name, walks every project function of
 * that name, skips functions in waived files, and looks only at those declared in classes derived
 * from the library's object base class. For each of these it either reports the function as
 * missing the super call or reports the first super call it finds.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

public abstract class AbstractSuperMethodCallCheck extends OVMComplianceCheck{

	public AbstractSuperMethodCallCheck(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	protected void checkSuperMethodCall(String pMethodName) {
		
		// Base class name built from the project's library kind plus "_object", so the same check
		// serves either library.
		final String ovm_uvm_object = OVMUtils.prependLibraryPrefixTo(project.getLibraryKind(), "_object");
		
		NullProtectedList<RfNamedElement> allFunctions = project.getAllFunctions();
		
		for(RfNamedElement item : allFunctions) {
			if(!pMethodName.equals(item.getName())) {
				continue;
			}
			
			// Timeout is checked only for name matches, so the scan of unrelated functions stays
			// cheap.
			checkTimeout();
			
			if(checkPreWaivers(item.getFile())) {
				continue;
			}
			
			RfNamedElement typeContainer = item.getClosestTypeContainer();
			
			// Free functions and methods of classes outside the object hierarchy are skipped
			// without any report.
			if(typeContainer != null && typeContainer instanceof RfClass) {
				if(((RfClass)typeContainer).isSubClass(ovm_uvm_object, true)) {
					List<RfFunctionCall> superCalls = item.getFunctionCallsWithPrefix("super." + pMethodName, 1);
					
					// A missing call is attached to the function itself; a present call is
					// attached to the first matching call site only.
					if(superCalls == null || superCalls.isEmpty()) {
						addHit((RfFunction) item, pMethodName + " method does not call super." + pMethodName + "()");
					} else {					
						reportHit(superCalls.get(0), pMethodName + " method calls super." + pMethodName + "()");
					}
				}
			}
		}
	}
	
	/**
	 * Functions with no file are never treated as waived.
	 */
	private boolean checkPreWaivers(RfFileDef pFile) {
		if(pFile == null) {
			return false;
		}
		
		return project.getProjectWaivers().isPathWaived(pFile.getParserPath(), this);
	}
}
