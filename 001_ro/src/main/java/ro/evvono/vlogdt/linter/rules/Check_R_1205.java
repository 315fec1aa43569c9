/*
 * Reports numeric literals that contain an x digit, checking one operator expression at a time. A
 * visitor is handed to the project's hid walk: it gets each file's path through setParserPath,
 * skips waived files, then gathers the hids on both sides of each operator. Every implicit number
 * hid whose text holds an x, in either case, is reported against that operator's location.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/** 
* Do not use literal X
*
*/
@CheckVersion("23.1.8")
@CheckID("R.1205")
@CheckName("R.1205")
@CheckLabel(labels = { RuleLabel.LITERAL_VALUE, RuleLabel.DESIGN, RuleLabel._4_STATE })
@CheckTitle("Do not use literal X")
@CheckDescription("Using X literals in RTL code is not allowed to ignore invalid states.\n"
        + "\n"
        + "Examples:\n"
        + "  signal_AB <= 1'bx; // NOT ALLOWED\n"
        + "  signal_AB <= 1'b1;  // ALLOWED\n"
        + "\n"
        + "Check supports pre-waiving.")
public class Check_R_1205 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	
	/**
     * Creates the check for the given project and category.
     */
    public Check_R_1205(OVMProject prj, OVMComplianceCategory cat) {
    	super(prj,cat);
    }
    
    @Override 
    public void runCheck() {
    	
    	project.getRfProject().visitHidObject(null, new IHidVisitor() {
    		
    		// path of the file being visited, set before the visit calls
    		ParserPath currentPath;
    		
    		@Override
    		public void setParserPath(ParserPath path){
    			currentPath = path;
    		}
    		
    		@Override
    		public Class<IHidOperator> getType() {
    			// Names IHidOperator as the type to visit; visit casts each object to it on that
    			// basis.
    			return IHidOperator.class;
    		}
    		
    		@Override
    		public boolean visit(IHidObject object) {
    			// checkOperator returns true on every path, so no operator makes the visitor
    			// report a stop.
    			return checkOperator((IHidOperator) object);
    		}

    		public boolean checkOperator(IHidOperator operator) {
    			
    			if(!(operator instanceof RfHidOperator)) {
    				// not processing this type
    				return true;
    			}
    			
    			// currentPath is the last path given to setParserPath, so a waived file skips all
    			// the operators visited under it.
    			if (isWaived(currentPath)) {
    				return true;
    			}
    			
    			checkTimeout();
    			
    			// The left-hand set is extended in place with the right-hand hids, so a hid that
    			// is equal on both sides is checked only once.
    			Set<IHid> hids = operator.getLHHids(EnumSet.of(HidFlatteningOption.IGNORE_HIDS));
    			hids.addAll(operator.getRHHids(EnumSet.of(HidFlatteningOption.IGNORE_HIDS)));

    			for(IHid hid : hids) {
    				// Lower-casing makes both cases match, so 1'bx and 4'hX are reported, as is a
    				// mixed value such as 8'b1x0z.
    				if ( (hid instanceof RfHidImplicit) 
                			&& ((RfHidImplicit) hid).isNumber() 
                			&& ((RfHidImplicit) hid).getName().toLowerCase().contains("x") ) {

    					// Each matching literal gives its own hit at the operator's occurrence, so
    					// two x literals in one operator give two hits at the same place.
    					addHit(currentPath, operator.getOccurrence(), "Forbiden use of x state in literal '" + ((RfHidImplicit) hid).getName() +"'!");
    				}
    			}

    			return true;
    		}

    	});

    }

    private boolean isWaived(ParserPath path) {
        return project.getProjectWaivers().isPathWaived(path, this);
    }

}
