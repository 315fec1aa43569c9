package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * This is an abstract LINT check that iterates through all Hids and
 * analyses their semantics. For each Hid that is an access to a RfField a call 
 * to onFieldAccess is generated with all the parameters that need to be checked.
 */
public abstract class AbstractFieldAccessCheck extends OVMComplianceCheck {
    protected AbstractFieldAccessCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }


    @Override
    public void onProjectLoaded(RfProject project) {
        // Asks the project to track the two info kinds numbered here before the check runs.
        project.lintTrackP2LInfo(33);
        project.lintTrackP2LInfo(77);
    }

    protected void onElement() {
        RfProject rfProject = project.getRfProject();
        if (rfProject == null) {
            return;
        }

        rfProject.visitHidObject(rfProject, new RfHidVisitor(){
            public boolean handleHid(RfHid hid) {
                // Called for every reference, including those later skipped.
                checkTimeout();
                
                // get resolved element
                IRfNamedElement element  = hid.getElement();

                // skip it we cannot handle it
                if (element instanceof RfField == false) {
                    // Only references resolving to an RfField whose isField is true reach
                    // onFieldAccess.
                    return true;
                }

                // check if this is not a field
                if (((RfField) element).isField() == false) {
                    return true;
                }

                // The parserPath passed here is the path the visitor holds for the current file.
                onFieldAccess(parserPath, hid, (RfField) element);
                return true;
            }

            @Override
            public boolean visit(IHidObject objectValue) {
                return handleHid((RfHid) objectValue);
            }

        });
    }
    
    /**
     * Called for each field access that is found.
     * 
     * @param parserPath parser path of the visited file
     * @param hid        Hid with field access
     * @param field      field resolved in the field access
     */
    public abstract void onFieldAccess(ParserPath parserPath, RfHid hid, RfField field);
}
