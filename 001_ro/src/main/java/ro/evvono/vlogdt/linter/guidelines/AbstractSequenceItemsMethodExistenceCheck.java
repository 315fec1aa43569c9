/*
 * Walks the project's sequence item classes and reports, for each one, whether it implements a
 * method whose name starts with a given prefix. Before that, items derived from another sequence
 * item must declare member variables of their own.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class AbstractSequenceItemsMethodExistenceCheck
		extends OVMComplianceCheck {
	
	protected AbstractSequenceItemsMethodExistenceCheck(
			OVMProject project,
			OVMComplianceCategory lintChkCat) {
		super(project, lintChkCat);
	}
	
	protected void checkSequenceItems(String methodPrefix, boolean reportOnBaseClass) {
		if (project.sequenceItemClasses.isEmpty()) {
			return;
		}

		for (RfClass cls : project.sequenceItemClasses.values()) {
			checkTimeout();
			
			// Member variables are only checked on items derived from another sequence item
			boolean derivedItem = true;
			RfClass parent = cls.getParent();
			// A class counts as derived only when its parent is itself keyed in
			// sequenceItemClasses by full name. Base items are skipped entirely unless
			// reportOnBaseClass is true, and in that case they skip the field test.
			if (parent == null || !project.sequenceItemClasses.containsKey(parent.getFullName())) {
				if (!reportOnBaseClass) {
					continue;
				}
				derivedItem = false;
			}
			
			if (derivedItem) {
				List<?> extraFields = cls.getFieldsWithPrefix("", 
	                    2,
	                    1,
	                    IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				// Counts the fields that do not come from excluded files; zero such fields gives a
				// hit, and the method lookup is skipped.
				int doNotReport = 0;
				if (extraFields != null) {
					for (RfField field : (List<RfField>) extraFields) {
						boolean skip = XVMLintUtils.isFromExcludedFile(project, field);
						if(!skip){
							doNotReport++;
						}
					}
				}
				
				if (doNotReport == 0) {
					addHit(
							cls,
							"Sequence item '" + cls.getName() + "' does not have additional member variables");
					continue;
				}
			}
			
			List<?> methods = cls
					.getFunctionsWithPrefix(
							methodPrefix, 
							1, 
							1, 
							IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			
			if (methods == null || methods.isEmpty()) {
				addHit(
						cls,
						"Sequence item '" + cls.getName() + "' does not implement " + methodPrefix + "!");
			} else {
				// Only the first matching function is reported, through reportHit rather than
				// addHit.
				reportHit(
						(RfNamedElement) methods.get(0),
						"Sequence item '" + cls.getName() + "' implements " + methodPrefix);
			}
		}
	}
}
