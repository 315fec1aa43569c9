/*
 * The concrete wrapper-based component-hierarchy diagram. The constructor fills the fields shared
 * through CHDiagram2Common and then calls setWrapper, which needs model already set to derive the
 * title and component name. Its generator comes from the builder declared in the base class.
 * Equality uses config, depth, uvmComponent and title only.
 */
package ro.evvono.dvt.diagrams.ch;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class CHDiagram2 extends CHDiagram2Common {

	public CHDiagram2(IDVTElementWrapper wrapper, IProject project,
			ICHModel model, CHConfig config, int depth, boolean activeView) {
		super();

		this.project = project;
		this.model = model;
		this.config = config;
		this.depth = depth;
		this.activeView = activeView;

		// Must come after model is assigned, since setWrapper calls model to build the labels.
		setWrapper(wrapper);
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getGenerator() {
		return generatorBuilder.build(this);
	}

	/**
	 * hashCode and equals use the same four fields, so two diagrams with the same title, config,
	 * depth and UVM component are equal even when their project or model differ.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((config == null) ? 0 : config.hashCode());
		result = prime * result + depth;
		result = prime * result
				+ ((uvmComponent == null) ? 0 : uvmComponent.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CHDiagram2 other = (CHDiagram2) obj;
		if (config == null) {
			if (other.config != null)
				return false;
		} else if (!config.equals(other.config))
			return false;
		if (depth != other.depth)
			return false;
		if (uvmComponent == null) {
			if (other.uvmComponent != null)
				return false;
		} else if (!uvmComponent.equals(other.uvmComponent))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		return true;
	}
}
