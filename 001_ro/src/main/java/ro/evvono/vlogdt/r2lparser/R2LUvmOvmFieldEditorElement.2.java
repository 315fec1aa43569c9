package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;

/**
 * Pseudo-element placed among completion proposals to offer opening the OVM or UVM field editor
 * for a class.
 */
public class R2LUvmOvmFieldEditorElement extends RfNamedElement {

	private static final long serialVersionUID = 1L;

	/**
	 * Methodology 0 means OVM; any other value, including the -1 default, is treated as UVM.
	 */
	private int fMethodology = -1;
	private RfProject fRfProject;
	private RfClass fRfClass;
	
	public R2LUvmOvmFieldEditorElement(int methodology, RfProject rfProject, RfClass rfClass) {
		// The element name is the text shown in the proposal list, e.g. "Open UVM Field Editor"
		// for methodology 1.
		super("Open " + (methodology == 0 ? "OVM" : "UVM") + " Field Editor", false);
		fMethodology = methodology;
		fRfProject = rfProject;
		fRfClass = rfClass;
	}
	
	@Override
	public String getSignature(RfTypesResolver r) {
		// Returns descriptive help text instead of a code signature, shown alongside the proposal.
		String methodology = fMethodology == 0 ? "OVM" : "UVM";
		return "The " + methodology + " Field Editor enables you to inspect and edit " + 
			methodology + " field registrations. It allows you to quickly add, remove " +
			"and edit the registration macros and presents field statistics (total no. " +
			"of fields, no. of registered fields, no. of warnings/errors).";
	}
	
	public int getMethodology() {
		return fMethodology;
	}

	@Override
	public RfProject getRfProject() {
		return fRfProject;
	}

	public RfClass getRfClass() {
		return fRfClass;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.get(DVTImages.DESC_INFO_TIP);
	}
	
}
