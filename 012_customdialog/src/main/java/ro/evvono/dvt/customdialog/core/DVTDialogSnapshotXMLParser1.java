/*
 * Reads and writes the version 1 snapshots file. The file has a root element whose last-snapshot
 * attribute names the snapshot saved last. The root holds snapshot elements with name and
 * timestamp attributes, and each snapshot holds one empty element per dialog entry, with path and
 * value attributes. load walks the DOM into a DVTDialogSnapshots and leaves out, after a message
 * through addMessage, the entries it cannot read. save loads the file again, puts the given
 * snapshot in place and rewrites the whole file as text, while loadFromString reads one snapshot
 * element through the same toSnapshot conversion. The file, the read-only switch, the element
 * names and addMessage come from the superclass.
 */
package ro.evvono.dvt.customdialog.core;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.ListIterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import ro.evvono.dvt.customdialog.DVTCustomDialogSnapshotUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XMLErrorHandler;

/**
 * Version 1 of the snapshots file (see {@link DVTDialogSnapshotXMLParser}).
 */
public class DVTDialogSnapshotXMLParser1 extends DVTDialogSnapshotXMLParser {

	/**
	 * Indent unit for the nested elements that save writes.
	 */
	private static final String TAB = DVTCustomDialogSnapshotUtils.TAB;

	/**
	 * A parser of the given file; with a null file only {@link #loadFromString(String)} is of use.
	 */
	public DVTDialogSnapshotXMLParser1(File file) {
		// Snapshots read through the public constructor are always marked read-only when their
		// file cannot be written.
		this(file, true);
	}

	DVTDialogSnapshotXMLParser1(File file, boolean markReadOnly) {
		super(file, markReadOnly);
	}

	@Override
	public DVTDialogSnapshots load() throws Exception {
		DVTDialogSnapshots snapshots = new DVTDialogSnapshots();
		// A missing file gives an empty set rather than an error, so the first save can create the
		// file.
		if (fFile == null || !fFile.exists()) {
			return snapshots;
		}
		// The file is passed as a URI so that the parser opens it itself.
		Element root = parse(new InputSource(fFile.toURI().toString())).getDocumentElement();
		// A root of another name gives an empty set, and none of its children are read.
		if (!ROOT_ELEMENT.equals(root.getNodeName())) {
			addMessage("Expected <" + ROOT_ELEMENT + "> but found <" + root.getNodeName() + "> in " + fFile.getPath());
			return snapshots;
		}
		snapshots.setLastSnapshot(root.getAttribute("last-snapshot"));
		// Worked out once per load and given to every snapshot read from this file.
		boolean readOnly = fMarkReadOnly && !fFile.canWrite();
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Whitespace text and comments between the snapshot elements are skipped.
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			// toSnapshot gives null for a foreign or unnamed element, and that element is then
			// left out of the set.
			DVTSnapshot snapshot = toSnapshot((Element) node);
			if (snapshot != null) {
				snapshot.setReadOnly(readOnly);
				snapshot.setFilePath(fFile.getPath());
				snapshots.getSnapshots().add(snapshot);
			}
		}
		return snapshots;
	}

	/**
	 * Reads one snapshot element, as copied to the clipboard; null when the text holds none.
	 */
	public DVTSnapshot loadFromString(String text) throws Exception {
		// The text is trimmed so that blank lines copied along with it do not stand before the XML
		// declaration, where the parser rejects them. A root that is not a snapshot element gives
		// null, with a message.
		return toSnapshot(parse(new InputSource(new StringReader(text.trim()))).getDocumentElement());
	}

	@Override
	public void save(DVTSnapshot snapshot, String snapshotName) throws Exception {
		// The file is read again so that the snapshots already in it are written back; when there
		// is no file, the list starts empty.
		DVTDialogSnapshots snapshots = load();
		List<DVTSnapshot> list = snapshots.getSnapshots();
		boolean replaced = false;
		// Every entry whose name equals snapshotName is replaced, not just the first one.
		for (ListIterator<DVTSnapshot> iterator = list.listIterator(); iterator.hasNext();) {
			if (snapshotName.equals(iterator.next().getName())) {
				iterator.set(snapshot);
				replaced = true;
			}
		}
		// A new name is appended, so it is written after all the existing snapshots.
		if (!replaced) {
			list.add(snapshot);
		}
		// The XML is built as text. Names and paths go through escape, while values are written
		// exactly as translateValue gives them.
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n");
		sb.append("<").append(ROOT_ELEMENT).append(" last-snapshot=\"").append(escape(snapshotName))
				.append("\" version=\"1\">\n");
		for (DVTSnapshot each : list) {
			// This is an identity check: the saved snapshot is written under snapshotName whatever
			// its own name is, and every other entry is written under its loaded name.
			String name = each == snapshot ? snapshotName : each.getName();
			sb.append(TAB).append("<").append(SNAPSHOT_ELEMENT).append(" name=\"").append(escape(name))
					.append("\" timestamp=\"").append(each.isTimestamp()).append("\">\n");
			for (DVTDialogElement element : each.getElements()) {
				sb.append(TAB).append(TAB).append("<").append(ELEMENT_ELEMENT).append(" path=\"")
						.append(escape(element.getPath())).append("\" value=\"")
						.append(DVTCustomDialogSnapshotUtils.translateValue(element)).append("\"/>\n");
			}
			sb.append(TAB).append("</").append(SNAPSHOT_ELEMENT).append(">\n");
		}
		sb.append("</").append(ROOT_ELEMENT).append(">\n");
		// getAbsoluteFile gives a relative path a parent as well, and mkdirs creates any missing
		// directories before the write.
		File parent = fFile.getAbsoluteFile().getParentFile();
		if (parent != null) {
			parent.mkdirs();
		}
		// Files.write replaces the whole content of a file that already exists.
		Files.write(fFile.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private DVTSnapshot toSnapshot(Element element) {
		if (!SNAPSHOT_ELEMENT.equals(element.getNodeName())) {
			addMessage("Unexpected element <" + element.getNodeName() + ">, expected <" + SNAPSHOT_ELEMENT + ">");
			return null;
		}
		// An empty name is treated the same as a missing one.
		if (!element.hasAttribute("name") || element.getAttribute("name").isEmpty()) {
			addMessage("A <" + SNAPSHOT_ELEMENT + "> without a name was skipped");
			return null;
		}
		DVTSnapshot snapshot = new DVTSnapshot();
		snapshot.setName(element.getAttribute("name"));
		// DOM gives an empty string for a missing attribute, so a snapshot without a timestamp
		// reads as false.
		snapshot.setIsTimestamp(Boolean.parseBoolean(element.getAttribute("timestamp")));
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element child = (Element) node;
			// Children that are not entries carrying a path are skipped with a message naming the
			// snapshot. A missing value attribute becomes an empty string.
			if (!ELEMENT_ELEMENT.equals(child.getNodeName()) || !child.hasAttribute("path")) {
				addMessage("Snapshot '" + snapshot.getName() + "': skipped <" + child.getNodeName()
						+ ">, expected <" + ELEMENT_ELEMENT + "> with a path");
				continue;
			}
			DVTDialogElement dialogElement = new DVTDialogElement();
			dialogElement.setPath(child.getAttribute("path"));
			dialogElement.setValue(child.getAttribute("value"));
			snapshot.addElement(dialogElement);
		}
		return snapshot;
	}

	private static Document parse(InputSource source) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entity references stay unexpanded, and neither external entities nor an external DTD are
		// loaded, so parsing does not read other files or URLs that the document names.
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Warnings and errors from the parse go to the shared XMLErrorHandler.
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		return builder.parse(source);
	}

	private static String escape(String text) {
		return DVTStringUtil.escapeXml(text, true);
	}
}
