/*
 * Reports a class in a file holding two or more classes when the class has no forward typedef, or
 * when its typedef is not among the typedefs that open the file. runCheck goes through the
 * project's classes and calls collectFileInfo for each class's file. That method scans the file's
 * children once and caches the class count and the leading typedefs per RfFileDef. The caches
 * persist across calls until unregisterCache clears them.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Header typedef statements are required when a file contains multiple classes.
 * These statements should be placed at the beginning of the file.
 */

@CheckVersion("20.1.1")
@CheckID("SVTB.2.19")
@CheckName("SVTB.2.19")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.FORWARD_TYPEDEF, RuleLabel.CLASS})
@CheckTitle("Add header typedefs for files with multiple classes ")
@CheckDescription("Files containing multiple classes should start by declaring forward typedefs for all the classes.\n\nCheck supports pre-waiving.")
public class Check_SVTB_2_19 extends OVMComplianceCheck {

	public Check_SVTB_2_19(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Both maps are filled only by collectFileInfo and must be read only after it has run for the
	// file.
	private Map<RfFileDef, Set<RfForwardTypedef>> typedefsByFile = new HashMap<>();
	private Map<RfFileDef, Integer> classCountByFile = new HashMap<>();
	
	@CheckParameter(defaultValue = "false",
			description = "When true, the classes declared inside macros are skipped.",
			name = "skipClassesDeclaredInMacros",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.BOOLEAN)
	private boolean skipClassesDeclaredInMacros;
	
	@Override
	public void runCheck() {
		for (RfNamedElement el : project.getAllNonXVMClasses()) {
			if(!(el instanceof RfClass)) {
				continue;
			}
			
			RfClass rfClass = (RfClass) el;
			
			RfFileDef fileDef = rfClass.getFile();
			if (fileDef == null) {
				continue;
			}
			
			ParserPath path = fileDef.getParserPath();
			if (path == null) {
				continue;
			}
			
		

			if (project.getProjectWaivers().isPathWaived(path, this)) {
				continue;
			}
			
			checkTimeout();
			
			// Must run before the lookups below, which read the values it stores for fileDef.
			collectFileInfo(fileDef);
			
			if(classCountByFile.get(fileDef) < 2) {
				continue;
			}
			
			// A class with no typedef at all is reported with its own message and skips the
			// position test.
			RfForwardTypedef typedef = rfClass.getTypedefDeclaration();
			if(typedef == null) {
				String err = "Class '" + ((RfNamedElement) rfClass).getName() 
				+ "' does not have a corresponding typedef in the file!";
				
				addHit(el, err);
				continue;
			}
			
			Set<RfForwardTypedef> typedefs = typedefsByFile.get(fileDef);
			// Only typedefs in the leading run count. Example: children typedef A, class A,
			// typedef B, class B give a count of 2 and a leading set {A}, so B is reported as not
			// declared at the beginning.
			if(!typedefs.contains(typedef)) {
				String err = "Class '" + ((RfNamedElement) rfClass).getName() 
				+ "' should be declared at the beginning of the file using a forward typedef!";
				
				addHit(el, err);	
			}
		}

	}
	
	
	private void collectFileInfo(RfFileDef fileDef) {
		//if already computed, return
		if(classCountByFile.containsKey(fileDef)
		&& typedefsByFile.containsKey(fileDef)) {
			return;
		}
		
		int classCount = 0;
		
		Collection<RfDefElement> childs = fileDef.getChildren();
		if(childs == null || childs.isEmpty()) {
			return;
		}
		boolean isOnTypedefSegment = true;
		Set<RfForwardTypedef> typedefs = new HashSet<>();
		for(RfDefElement child : childs) {
			// A child with reparse info is dropped entirely when skipClassesDeclaredInMacros is
			// set or project.isOVMElement accepts its element. Such a child neither counts as a
			// class nor ends the typedef run.
			if(child.getReparseInfo() != null) {
							
				RfNamedElement el = child.getNamedElement();
				if(skipClassesDeclaredInMacros || project.isOVMElement(el)) {
					continue;
				}
				
			}
			
			// The leading run lasts until the first child that is not a forward typedef; typedefs
			// after that are not collected.
			if(isOnTypedefSegment) {
				RfNamedElement el = child.getNamedElement();
				if(el instanceof RfForwardTypedef) {
					typedefs.add((RfForwardTypedef) el);
				}
				else {
					isOnTypedefSegment = false;
				}
			}
			
			// Classes are counted by their definition node, whether or not they fall inside the
			// typedef run.
			if(child instanceof RfClassDef) {
				classCount++;
			}
		}
		
		classCountByFile.put(fileDef, classCount);
		typedefsByFile.put(fileDef, typedefs);
		

	}

	@Override
	public void unregisterCache() {
		// Clears the per-file caches after the parent's cleanup, so the next run rescans files.
		super.unregisterCache();
		
		typedefsByFile.clear();
		classCountByFile.clear();
	}
	
}
