package ro.evvono.dvt.diagrams.ch.model;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;

/**
 * Reads a component hierarchy diagram (.chd) file: the {@code component-hierarchy} part of a UVM
 * elaboration model (see XVlogVHViewContributorCommon): the first {@code xvm-component} is the top
 * component, nested {@code xvm-component} elements its children and {@code xvm-port} elements its
 * ports; {@code connection} elements link two ports by their full names.
 */
public class CHXMLParser {

	private static final String COMPONENT_HIERARCHY = "component-hierarchy";
	private static final String COMPONENT = "xvm-component";
	private static final String PORT = "xvm-port";
	private static final String CONNECTION = "connection";

	private final IProject project;
	private final int treeDepth;
	private final DProgressMonitor mon;
	private final Map<String, CHPort> ports = new HashMap<>();
	private int maxLevel;

	private CHXMLParser(IProject project, int treeDepth, DProgressMonitor mon) {
		this.project = project;
		this.treeDepth = treeDepth;
		this.mon = mon;
	}

	/**
	 * @return the root of the diagram, or {@link CHRoot#EMPTY} when the file holds no component
	 */
	public static CHRoot parse(File file, CHDiagram diag, DProgressMonitor mon)
			throws IOException, ParserConfigurationException, SAXException, DCanceledException {
		Document doc = XVMBuildPhaseXMLParser.getDocument(file);
		NodeList hierarchies = doc.getElementsByTagName(COMPONENT_HIERARCHY);
		if (hierarchies.getLength() == 0) {
			return CHRoot.EMPTY;
		}
		// Only the first direct component child of the first hierarchy is read; any later top
		// components are ignored.
		Element top = firstChild((Element) hierarchies.item(0), COMPONENT);
		if (top == null) {
			return CHRoot.EMPTY;
		}

		CHXMLParser parser = new CHXMLParser(diag.getProject(), diag.getDepth(), mon);
		// The top component has level 0, no parent and an empty parent full name, so its full name
		// falls back to its own name.
		CHUVMComponent topComponent = parser.readComponent(top, null, "", 0);
		List<CHConnection> connections = parser.readConnections(doc);
		// maxLevel is final only after the whole tree has been read.
		CHRoot root = new CHRoot(topComponent, new CHDesign(), connections, parser.maxLevel, LanguageKind.VLOG);
		// as the models do: the index is the diagram's depth (clamped by the root to the levels read)
		root.setIndex(diag.getDepth());
		return root;
	}

	private CHUVMComponent readComponent(Element element, CHUVMComponent parent, String parentFullName, int level)
			throws DCanceledException {
		mon.checkCanceled();
		// Tracks the deepest level reached, which bounds the depth index of the root.
		maxLevel = Math.max(maxLevel, level);

		String name = element.getAttribute("name");
		String fullName = fullName(element, parentFullName, name);
		String typeName = typeName(element);

		CHUVMComponent component = new CHUVMComponent(fullName, name, typeName, typeName, parent, LanguageKind.VLOG, null,
				project, null);
		component.setSelected(true);
		component.setLevel(level);
		component.buildNameParts();
		component.buildQualifiedNames();
		// Components deeper than the diagram's depth are built but hidden and disabled.
		if (component.getDepth() > treeDepth) {
			component.setVisibleIf(false, true);
			component.setEnabled(false);
		}
		if (parent != null) {
			parent.addChild(component);
		} else {
			// The root is always disabled, so it cannot be collapsed away.
			component.setEnabled(false);
		}

		// Only direct children are visited; text and comment nodes are skipped, while nested
		// components recurse.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (!(child instanceof Element)) {
				continue;
			}
			Element childElement = (Element) child;
			if (COMPONENT.equals(childElement.getNodeName())) {
				readComponent(childElement, component, fullName, level + 1);
			} else if (PORT.equals(childElement.getNodeName())) {
				readPort(childElement, component, fullName);
			}
		}
		return component;
	}

	private void readPort(Element element, CHUVMComponent component, String componentFullName) {
		String name = element.getAttribute("name");
		String fullName = fullName(element, componentFullName, name);
		String typeName = typeName(element);
		String kind = element.getAttribute("kind");

		CHUVMPort port = new CHUVMPort(fullName, name, typeName, typeName,
				CHPort.Kind.fromString(kind.isEmpty() ? null : kind, typeName), CHPort.DirectionKind.fromString(typeName),
				component, project, LanguageKind.VLOG);
		port.setSelected(true);
		port.buildNameChain();
		port.buildLabelChain();
		component.addPort(port);
		// Ports are keyed by full name for connection lookup; a repeated full name replaces the
		// earlier port.
		ports.put(fullName, port);
	}

	/**
	 * Connections between ports that are not in the file are left out.
	 */
	private List<CHConnection> readConnections(Document doc) {
		List<CHConnection> connections = new ArrayList<>();
		// Connection elements are collected from the whole document, at any depth.
		NodeList nodes = doc.getElementsByTagName(CONNECTION);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			CHPort source = ports.get(element.getAttribute("source"));
			CHPort target = ports.get(element.getAttribute("destination"));
			// A connection is dropped when either end names a port that was not read.
			if (source == null || target == null) {
				continue;
			}
			CHConnection connection = new CHConnection(source, target, LanguageKind.VLOG, project);
			// Both ports get the connection, so each end can reach it.
			source.addConnection(connection);
			target.addConnection(connection);
			connections.add(connection);
		}
		return connections;
	}

	/**
	 * The full-name attribute, else the parent's full name and the element's name.
	 */
	private static String fullName(Element element, String parentFullName, String name) {
		String fullName = element.getAttribute("full-name");
		// An explicit full-name attribute wins.
		if (!fullName.isEmpty()) {
			return fullName;
		}
		// For example, parent "top.env" and name "agent" give "top.env.agent"; under an empty
		// parent the name stands alone.
		return parentFullName.isEmpty() ? name : parentFullName + "." + name;
	}

	/**
	 * The SystemVerilog type of the element, else its type.
	 */
	private static String typeName(Element element) {
		String svType = element.getAttribute("sv-type");
		// The DOM gives an empty string for an absent attribute, so an empty sv-type falls back to
		// type.
		return svType.isEmpty() ? element.getAttribute("type") : svType;
	}

	private static Element firstChild(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}
}
