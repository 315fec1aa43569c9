/*
 * Base for trace diagrams built around a TCNode. The constructor works out the project and a
 * one-line title from the node's element, and keeps the caption, node and config. Subclasses
 * supply the generator, and equality and hashing cover project, title, caption and node, but not
 * config.
 */
package ro.evvono.dvt.diagrams.design;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.netlist.utils.NLUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;

public abstract class DTraceDiagram implements DDiagram {

	private final IProject project;

	private final String title;
	private final String caption;

	private final TCNode node;

	private final NLConfig config;

	/**
	 * node must not be null, since its element field is read at once. The title comes from NLUtils
	 * using the element and its resolved design element.
	 */
	protected DTraceDiagram(String caption, TCNode node, NLConfig config) {
		// The project is null when the node has no element or the element has no RfProject.
		project = node.element == null || node.element.getRfProject() == null ? null : node.element.getRfProject().getProject();
		// Newlines from the description are replaced with spaces, so a two-line description
		// becomes a single-line name.
		title = NLUtils.describeElement(node.element, NLUtils.resolveDesignElement(node), null).replace("\n", " ");

		this.caption = caption;

		this.node = node;
		this.config = config;
	}

	@Override
	public IProject getProject2() {
		return project;
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public String getLabel() {
		return caption;
	}

	public TCNode getNode() {
		return node;
	}

	public NLConfig getConfig() {
		return config;
	}

	/**
	 * Config is left out, so diagrams that differ only in config hash alike and compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (project == null ? 0 : project.hashCode());
		result = prime * result + (title == null ? 0 : title.hashCode());
		result = prime * result + (caption == null ? 0 : caption.hashCode());
		result = prime * result + (node == null ? 0 : node.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact runtime class is compared, so instances of different subclasses are never
		// equal even when all four fields match.
		if (getClass() != obj.getClass())
			return false;
		DTraceDiagram other = (DTraceDiagram) obj;
		if (project == null) {
			if (other.project != null)
				return false;
		} else if (!project.equals(other.project))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (caption == null) {
			if (other.caption != null)
				return false;
		} else if (!caption.equals(other.caption))
			return false;
		if (node == null) {
			if (other.node != null)
				return false;
		} else if (!node.equals(other.node))
			return false;
		return true;
	}
}
