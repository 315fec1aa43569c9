package ro.evvono.vlogdt.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Represents an Override Wizard common proposal element. 
 * 
 */
public abstract class R2LOverrideWizardElementCommon extends RfNamedElement {
	
	/**
	 * auto-generated serial UID
	 */
	private static final long serialVersionUID = 1L;
	private RfProject rfProject;
	private RfClass rfClass;
	
	/**
	 * Creates an instance of the class.
	 * 
	 * @param rfProject 	the RfProject that contains this Override Wizard element
	 * @param rfClass		the RfClass that contains this Override Wizard element
	 * @param name			the name of this Override Wizard element
	 * @param escaped 		whether the name is escaped
	 */
	protected R2LOverrideWizardElementCommon(RfProject rfProject, RfClass rfClass, String name, boolean escaped) {
		// Delegates naming to the two-argument constructor, then records the owning project and
		// class.
		this(name, escaped);
		this.rfClass = rfClass;
		this.rfProject = rfProject;
	}
	
	/**
	 * Creates an instance of the class.
	 * 
	 * @param name			the name of this Override Wizard element
	 * @param escaped 		whether the name is escaped
	 */
	protected R2LOverrideWizardElementCommon(String name, boolean escaped) {
		super(name, escaped);
	}
	
	@Override
	public RfProject getRfProject() {
		return rfProject;
	}

	/**
	 * @return the rfClass
	 */
	public RfClass getRfClass() {
		return rfClass;
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.vlogdt.model.reflection.RfNamedElement#getImage()
	 */
	@Override
	public Image getImage() {
		// Every wizard entry shares the info tip icon, marking it as an action rather than a code
		// element.
		return DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP);
	}
}
