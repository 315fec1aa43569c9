package org.eclipse.core.internal.resources;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A project description held in memory: name, location, nature ids and build spec. read() takes
 * the name and natures of a .project file, and the folder holding the file as the location.
 */
public class ProjectDescription implements IProjectDescription {

	private String name;
	private IPath location;
	/**
	 * Empty rather than null, so the getters can clone without a null check.
	 */
	private String[] natureIds = new String[0];
	private ICommand[] buildSpec = new ICommand[0];

	public ProjectDescription(String name) {
		this.name = name;
	}

	/**
	 * Reads the description file at the given location.
	 */
	public static ProjectDescription read(IPath descriptionFile) throws CoreException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptionFile.toFile());
			Element root = document.getDocumentElement();
			// Only a direct child of the root counts, so a name nested deeper, as in a build
			// command, is not taken; with none the name is null.
			ProjectDescription description = new ProjectDescription(childText(root, "name"));
			// getElementsByTagName searches all depths, in document order.
			NodeList natures = root.getElementsByTagName("nature");
			String[] ids = new String[natures.getLength()];
			for (int i = 0; i < ids.length; i++)
				ids[i] = natures.item(i).getTextContent().trim();
			description.setNatureIds(ids);
			// The folder holding the file, e.g. /work/proj/.project gives /work/proj.
			description.setLocation(descriptionFile.removeLastSegments(1));
			return description;
		} catch (Exception e) {
			// Any failure (missing file, bad XML, parser setup) becomes one ERROR status with the
			// cause kept.
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", "Cannot read project description " + descriptionFile.toOSString(), e)); //$NON-NLS-1$
		}
	}

	/**
	 * Text of the first direct child of that name, or null.
	 */
	private static String childText(Element parent, String tag) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i) instanceof Element && tag.equals(children.item(i).getNodeName()))
				return children.item(i).getTextContent().trim();
		}
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Null for a project in the default location.
	 */
	@Override
	public IPath getLocation() {
		return location;
	}

	@Override
	public void setLocation(IPath location) {
		this.location = location;
	}

	@Override
	public String[] getNatureIds() {
		return natureIds.clone();
	}

	@Override
	public void setNatureIds(String[] natures) {
		// The array is copied in and out, so a caller's later changes do not reach the
		// description; it must not be null.
		this.natureIds = natures.clone();
	}

	@Override
	public ICommand[] getBuildSpec() {
		return buildSpec.clone();
	}

	@Override
	public void setBuildSpec(ICommand[] buildSpec) {
		this.buildSpec = buildSpec.clone();
	}

	/**
	 * Project variables are not kept here; callers get null, as for a project that defines none.
	 */
	public HashMap<String, VariableDescription> getVariables() {
		return null;
	}
}
