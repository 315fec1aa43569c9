/*
 * Groups the elements given by onElement by the parser path of the file that holds them, then
 * hands the resulting map to the inherited reportMultipleEntities, which does the reporting.
 * Elements in files waived for this check are dropped before grouping, so a waived file never
 * reaches the report step. The map is built fresh on each run and kept only for that run.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

// Class: Check_SVTB_2_6
// Labels: FILE, CLASS, INTERFACE, PACKAGE, MODULE
// Title:  Only One class, interface, package, or module per File
// Description:
//     All files shall contain one and only one class, interface, package, or module.
//     Extern implementations are not checked.
//     
//     Check supports pre-waiving.
//     
@CheckVersion("3.1")
@CheckID("SVTB.2.6")
@CheckName("SVTB.2.6")
@CheckLabel(labels={RuleLabel.FILE, RuleLabel.CLASS, RuleLabel.INTERFACE, RuleLabel.PACKAGE, RuleLabel.MODULE})
@CheckTitle("Only One class, interface, package, or module per File")
@CheckDescription("All files shall contain one and only one class, interface, package, or module.\nExtern implementations are not checked.\n\n" +
				  "Check supports pre-waiving.")
public class Check_SVTB_2_6 extends AbstractOneEntityPerFileCheck {

	public Check_SVTB_2_6(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	/*********************************************************************************************************
	 *	EVALUATE
	 *********************************************************************************************************/
	
	@Override
	public void runCheck() {		
		HashMap<ParserPath, ArrayList<RfNamedElement>> knownEntitiesPerFile = new HashMap<ParserPath, ArrayList<RfNamedElement>>();
		for(RfNamedElement e : onElement()) {
			// Elements whose file paths are equal share one map entry, so two entities in one file
			// end up in one list.
			ParserPath elementFileTag = e.getFile().getParserPath();			
			if(project.getProjectWaivers().isPathWaived(elementFileTag, this)) continue;
			
			ArrayList<RfNamedElement> currentFileEntities = knownEntitiesPerFile.get(elementFileTag);
			// The first element seen for a path gets a new list and later ones append to the
			// stored list; the put after the add is what stores a new list.
			if(currentFileEntities == null) {
				currentFileEntities = new ArrayList<RfNamedElement>();
			}
			currentFileEntities.add(e);
			knownEntitiesPerFile.put(elementFileTag, currentFileEntities);
		}
		
		// The timeout is checked once, after the grouping loop, not for each element.
		this.checkTimeout();		
		this.reportMultipleEntities(knownEntitiesPerFile);	
	}
	
	
	
}
