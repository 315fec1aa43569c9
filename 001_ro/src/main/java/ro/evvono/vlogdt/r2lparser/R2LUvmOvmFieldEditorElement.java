package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * The OVM/UVM Field Editor R2LElement class.<br/>
 * Element that opens the OVM/UVM Field Editor for a class.<br/>
 * Pseudo-element placed among completion proposals to offer opening the OVM or UVM field editor
 * for a class.<br/>
 * 
 */
public class R2LUvmOvmFieldEditorElement extends RfNamedElement {

    private static final long serialVersionUID = 1L;

    /**
     * The methodology: 0 for OVM, otherwise UVM.
     */
    private int fMethodology = -1;

    /**
     * The associated rf project.
     */
    private RfProject fRfProject;

    /**
     * The Rf class affected by this action.
     */
    private RfClass fRfClass;

    /**
     * Constructor.
     * 
     * @param methodology
     *            the registration methodology for this object
     * @param rfProject
     *            the associated rf project
     * @param rfClass
     *            the class affected by this action.
     */
    public R2LUvmOvmFieldEditorElement(int methodology, RfProject rfProject, RfClass rfClass) {

        // The label uses the same 0-means-OVM rule as getSignature, e.g. 1 gives "Open UVM Field
        // Editor".
        super("Open " + (methodology == 0 ? "OVM" : "UVM") + " Field Editor", false);

        fMethodology = methodology;
        fRfProject = rfProject;
        fRfClass = rfClass;
    }

    @Override
    public String getSignature(RfTypesResolver typesResolver) {
        String methodology = fMethodology == 0 ? "OVM" : "UVM";
        return "The " + methodology + " Field Editor enables you to inspect and edit " + methodology
                + " field registrations. It allows you to quickly add, remove and edit the registration macros "
                + "and presents field statistics (total no. of fields, no. of registered fields, no. of warnings/errors).";
    }

    /**
     * @return the fMethodology
     */
    public int getMethodology() {
        return fMethodology;
    }

    /**
     * @return the fRfProject
     */
    @Override
    public RfProject getRfProject() {
        return fRfProject;
    }

    /**
     * @return the fRfClass
     */
    public RfClass getRfClass() {
        return fRfClass;
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.get(DVTImages.DESC_INFO_TIP);
    }

}
