package ro.evvono.edt.base.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

/**
 * Proposal entry that opens the Override Methods dialog for the given struct layer. The project is
 * kept in a field so that getRfProject can return it.
 */
public class R2LOverrideWizardElement extends RfNamedElement {
	private RfProject project;
	private RfStructLayer structLayer;

	public R2LOverrideWizardElement(RfProject project, RfStructLayer structLayer) {
		super(project, "Override Methods ...");
		this.project = project;
		this.structLayer = structLayer;
	}

	@Override
	public String getSignature() {
		return "The Override Methods Dialog allows you to override, implement or extend methods of this struct/unit" +
			" and methods inherited via like or when inheritance";
	}

	@Override
	public RfProject getRfProject() {
		return project;
	}

	public RfStructLayer getStructLayer() {
		return structLayer;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP);
	}

}
