/*
 * A proposal entry labelled Override Methods ... that belongs to a project and a struct layer. It
 * shows a fixed explanation of the override dialog and the info-tip image, and hands the layer
 * back from both sortLayers and getStructLayer.
 */
package ro.evvono.edt.base.r2lparser;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

public class R2LOverrideWizardElement extends RfNamedElement {
	/**
	 * Keeps the constructor's project; getRfProject_2 returns it, and getRfProject returns it
	 * through getRfProject_2.
	 */
	private RfProject project2;
	private RfStructLayer layer;

	public R2LOverrideWizardElement(RfProject project, RfStructLayer layer) {
		super(project, "Override Methods ...");
		project2 = project;
		this.layer = layer;
	}

	@Override
	public String getSignature() {
		return "The Override Methods Dialog allows you to override, implement or extend methods of this struct/unit and methods inherited via like or when inheritance";
	}

	@Override
	public RfProject getRfProject_2() {
		return project2;
	}

	public RfStructLayer sortLayers() {
		return layer;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP);
	}

	@Override
	public RfProject getRfProject() {
		return getRfProject_2();
	}

	private RfProject project;


	public RfStructLayer getStructLayer() {
		return layer;
	}

}
