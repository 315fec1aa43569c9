/*
 * Captures the current values of a widget tree built from Tag objects into a DVTSnapshot, writes
 * snapshots as XML text, and restores values from a snapshot back onto the tree. Each widget is
 * identified by an XPath-like path of simple class names with 1-based sibling indexes. addChildren
 * builds these paths when capturing, and loadFromSnapshot and loadChildren build them the same way
 * when restoring, so the paths match. Before restoring, each stored path is checked against the
 * dialog's XML file with javax.xml XPath, and a path that finds no node cancels the load with a
 * warning.
 */
package ro.evvono.dvt.customdialog;

import com.swtxml.tinydom.ITagVisitor;
import com.swtxml.tinydom.Tag;
import com.swtxml.util.types.SimpleTypes;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ro.evvono.dvt.customdialog.core.DVTDialogElement;
import ro.evvono.dvt.customdialog.core.DVTSnapshot;
import ro.evvono.dvt.customdialog.widgets.Container;
import ro.evvono.dvt.customdialog.widgets.DVTWidget;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XMLErrorHandler;

public class DVTCustomDialogSnapshotUtils {

	/**
	 * Placeholder 0 is the escaped snapshot name and 1 the timestamp text; each formatted tag ends
	 * with a newline.
	 */
	public static final String SNAPSHOT_TAG_FORMAT = "<snapshot name=\"{0}\" timestamp=\"{1}\">\n";

	public static final String ELEMENT_TAG_FORMAT = "<element path=\"{0}\" value=\"{1}\"/>\n";

	public static final String SNAPSHOT_END_TAG = "</snapshot>";

	public static final String TAB = "    ";
	
	private static final String ELEMENT_NOT_FOUND_TITLE = "Element Not Found";

	private static final String ELEMENT_NOT_FOUND_MESSAGE_FORMAT = 
			"The element with the following XPath: {0} could not be found. " +
			"The {1} snapshot will not be loaded";

	/**
	 * The leading space lets a formatted date be appended straight to a name; DATE_FORMAT_REGEX
	 * matches exactly this shape of space plus bracketed date and time.
	 */
	public static final String DATE_FORMAT_STRING = " [yyyy-MM-dd HH:mm:ss]";
	
	public static final String DATE_FORMAT_REGEX = " \\[\\d+-\\d+-\\d+ \\d+:\\d+:\\d+\\]";

	/**
	 * A new instance is made on each call because SimpleDateFormat holds mutable state and is not
	 * thread-safe.
	 */
	public static SimpleDateFormat getDateFormat() {
		return new SimpleDateFormat(DATE_FORMAT_STRING);
	}
	
	/**
	 * Returns an empty snapshot when root is null or does not adapt to a Widget; otherwise every
	 * path starts with the root's simple class name, e.g. "/Composite".
	 */
	public static DVTSnapshot getSnapshotFromRoot(Tag root) {
		DVTSnapshot snapshot = new DVTSnapshot();
		if (root == null)
			return snapshot;
		Widget w = root.adaptTo(Widget.class);
		if (w == null)
			return snapshot;
		String path = "/" + w.getClass().getSimpleName();
		addChildren(snapshot, root, path);
		return snapshot;
	}

	/**
	 * For each child that adapts to a Widget, the path gets its class name and an index counted
	 * per class among siblings. For example, children Button, Text, Button under "/Composite" get
	 * "/Composite/Button[1]", "/Composite/Text[1]" and "/Composite/Button[2]". Children that do
	 * not adapt are skipped, take no index, and their descendants are not visited.
	 */
	private static void addChildren(DVTSnapshot snapshot, Tag root, String path) {
		Map<String, Integer> previousNumberMap = new HashMap<String, Integer>();
		//select all children that adapt to a Widget
		for (Tag tag : root.getChildren()) {
			Widget widget = tag.adaptTo(Widget.class);
			if (widget == null)
				continue;
			
			DVTDialogElement element = new DVTDialogElement();
			String widgetClassName = widget.getClass().getSimpleName();
			int n = 1;
			if (previousNumberMap.keySet().contains(widgetClassName)) {
				n = previousNumberMap.get(widgetClassName);
			}
			element.setPath(path + "/" + widgetClassName + "[" + n + "]");
			// Widget types that getWidgetValue does not handle yield null, which is stored as ""
			// so every element carries a value.
			String widgetValue = getWidgetValue(widget);
			if (widgetValue != null) {
				element.setValue(widgetValue);
			} else {
				element.setValue("");
			}
			// The recursion runs before addElement, so a widget's descendants come before the
			// widget itself in the snapshot's element list.
			addChildren(snapshot, tag, path + "/" + widget.getClass().getSimpleName() + "[" + n + "]");
			n++;
			previousNumberMap.put(widgetClassName, n);
			snapshot.addElement(element);
		}
	}

	/**
	 * Button selection becomes "true" or "false", a List selection is joined with ";", and Spinner
	 * or Slider selection becomes a decimal number. DVTWidget is tested before Combo and List, so
	 * an object matching several types takes the first branch. Any other type gives null.
	 */
	private static String getWidgetValue(Widget w) {
		String widgetValue = null;
		if (w instanceof Button) {
			widgetValue = Boolean.toString(((Button) w).getSelection());
		} else if (w instanceof Text) {
			widgetValue = ((Text) w).getText();
		}  else if (w instanceof DVTWidget) {
			widgetValue = ((DVTWidget) w).getStringRepresentation();
		} else if (w instanceof Combo) {
			widgetValue = ((Combo) w).getText();
		} else if (w instanceof List) {
			widgetValue = DVTStringUtil.joinIterable(Arrays.asList(((List)w).getSelection()), ";");
		} else if (w instanceof Spinner) {
			widgetValue = String.valueOf(((Spinner) w).getSelection());
		} else if (w instanceof Slider) {
			widgetValue = String.valueOf(((Slider) w).getSelection());
		}
		return widgetValue;
	}

	/**
	 * Returns false without touching widgets when root or snapshot is null, the snapshot has no
	 * elements, or a stored path finds no node in dialogFile; with a null dialogFile that check is
	 * skipped. It also returns false if root does not adapt to a Widget; otherwise it applies the
	 * values, notifies containers and returns true.
	 */
	public static boolean loadFromSnapshot(Tag root, File dialogFile, DVTSnapshot snapshot) {
		if (root == null || snapshot == null) {
			return false;
		}
		java.util.List<DVTDialogElement> elements = snapshot.getElements();
		if (elements == null || elements.isEmpty()) {
			return false;
		}
		if (dialogFile != null) {
			try {
				DocumentBuilder db = getDocumentBuilder();
				db.setErrorHandler(XMLErrorHandler.INSTANCE);
				Document doc = db.parse(dialogFile);
				doc.getDocumentElement().normalize();
				XPath xPath = XPathFactory.newInstance().newXPath();
				for (DVTDialogElement dialogElement : snapshot.getElements()) {
					String xPathString = dialogElement.getPath();
					XPathExpression xPathExpression = xPath.compile(xPathString);
					
					Node node = (Node) xPathExpression.evaluate(doc,
							XPathConstants.NODE);
					if (node == null) {
						// The first path that is not found shows a warning and aborts before any
						// widget value is set.
						reportElementNotFound(dialogElement.getPath(), snapshot.getName());
						return false;
					} else {
						xPath.reset();
					}
				}
			} catch (Exception e1) {
				// Parse or XPath errors are only logged, and the load goes on to apply values
				// without the check.
				DVTLogger.INSTANCE.logError(e1);
			}
		}
		Widget w = root.adaptTo(Widget.class);
		if (w == null)
			return false;
		String path = "/" + w.getClass().getSimpleName();
		Map<String, Integer> previousNumberMap = new HashMap<String, Integer>();
		//select all children that adapt to a Widget
		for (Tag tag : root.getChildren()) {
			Widget widget = tag.adaptTo(Widget.class);
			if (widget == null)
				continue;
			String widgetClassName = widget.getClass().getSimpleName();
			int n = 1;
			if (previousNumberMap.keySet().contains(widgetClassName)) {
				n = previousNumberMap.get(widgetClassName);
			}
			// Every element is scanned for each widget; the first one with a non-null value and an
			// equal path is applied.
			for (DVTDialogElement dialogElement : snapshot.getElements()) {
				String path2 = path + "/" + widgetClassName + "[" + n + "]";
				if (dialogElement.getValue() == null) continue;
				if (path2.equals(dialogElement.getPath())) {
					setWidgetValue(widget, dialogElement);
					break;
				}
			}
			// Built the same way as in addChildren, so captured and restored paths agree.
			loadChildren(dialogFile, snapshot, tag, path + "/" + widget.getClass().getSimpleName() + "[" + n + "]");
			n++;
			previousNumberMap.put(widgetClassName, n);
		}
		// Runs only after all values are set, so each Container's snapshotLoaded sees the restored
		// state of its widgets.
		root.visitDepthFirst(new ITagVisitor() {
			
			@Override
			public void visit(Tag tag) {
				Widget w = tag.adaptTo(Widget.class);
				if (w instanceof Container) {
					((Container)w).snapshotLoaded();
					return;
				}
			}
		});
		return true;
	}

	/**
	 * Mirrors addChildren's traversal and numbering one level down, setting each widget whose path
	 * matches an element.
	 */
	private static void loadChildren(File dialogFile, DVTSnapshot snapshot, Tag root,
			String path) {
		Map<String, Integer> previousNumberMap = new HashMap<String, Integer>();
		//select all children that adapt to a Widget
		for (Tag tag : root.getChildren()) {
			Widget widget = tag.adaptTo(Widget.class);
			if (widget == null)
				continue;
			String widgetClassName = widget.getClass().getSimpleName();
			int n = 1;
			if (previousNumberMap.keySet().contains(widgetClassName)) {
				n = previousNumberMap.get(widgetClassName);
			}
			for (DVTDialogElement dialogElement : snapshot.getElements()) {
				String path2 = path + "/" + widgetClassName + "[" + n + "]";
				if (dialogElement.getValue() == null) continue;
				if (path2.equals(dialogElement.getPath())) {
					setWidgetValue(widget, dialogElement);
					break;
				}
			}
			loadChildren(dialogFile, snapshot, tag, path + "/" + widget.getClass().getSimpleName() + "[" + n + "]");
			n++;
			previousNumberMap.put(widgetClassName, n);
		}
	}

	/**
	 * For a Button, new Boolean gives true only for "true" in any letter case, so any other text
	 * clears the selection. Widget types not listed here are left unchanged.
	 */
	private static void setWidgetValue(Widget w, DVTDialogElement dialogElement) {
		if (w instanceof Button) {
			((Button) w).setSelection(new Boolean(dialogElement.getValue()));
		} else if (w instanceof Text) {
			((Text) w).setText(dialogElement.getValue());
		} else if (w instanceof DVTWidget) {
			((DVTWidget) w).setStringRepresentation(dialogElement.getValue());
		} else if (w instanceof Combo) {
			((Combo)w).setText(dialogElement.getValue());
		} else if (w instanceof List) {
			((List)w).setSelection(SimpleTypes.STRING_ARRAY.convert(dialogElement.getValue()));
		} else if (w instanceof Spinner) {
			// A value that is not an integer leaves the current selection as it is.
			try {
				((Spinner) w).setSelection(Integer.parseInt(dialogElement.getValue()));
			} catch (NumberFormatException e) {
			}
		} else if (w instanceof Slider) {
			try {
				((Slider) w).setSelection(Integer.parseInt(dialogElement.getValue()));
			} catch (NumberFormatException e) {
			}
		}
	}
	/**
	 * Parses the file anew on each call and returns true only when both paths resolve to nodes
	 * that equals considers equal, e.g. one element reached by two different paths. A null file,
	 * parse failure or unresolved path gives false.
	 */
	public static boolean checkXPathsAreEqual(File dialogFile, String xPathString1,
			String xPathString2) {
		try {
			if (dialogFile == null) {
				return false;
			}
			Document doc = getDocument(dialogFile);
			if (doc == null) {
				return false;
			}
			Node node1 = getXPathNode(xPathString1, doc);
			if (node1 == null) {
				return false;
			}
			Node node2 = getXPathNode(xPathString2, doc);
			if (node2 == null) {
				return false;
			}
			if (node1.equals(node2)) 
				return true;
			return false;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Returns null after logging when the file cannot be read or parsed; normalize merges adjacent
	 * text nodes before any XPath runs.
	 */
	public static Document getDocument(File dialogFile) {
		try {
			DocumentBuilder db = getDocumentBuilder();
			db.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document doc = db.parse(dialogFile);
			doc.getDocumentElement().normalize();
			return doc;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * With the Xerces factory, features turn off loading of the external DTD and of external
	 * general and parameter entities. Other factories get empty access lists for external DTDs and
	 * schemas, so parsing does not fetch external resources.
	 */
	private static DocumentBuilder getDocumentBuilder() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		if (dbf instanceof DocumentBuilderFactoryImpl) {
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} else {
			dbf.setAttribute("http://javax.xml.XMLConstants/property/accessExternalDTD", "");
			dbf.setAttribute("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
		}
		return dbf.newDocumentBuilder();
	}
	
	/**
	 * Returns the first matching node in document order, or null for a null path, a compile or
	 * evaluation error (logged), or no match.
	 */
	public static Node getXPathNode(String xPathString, Document doc) {
		try {
			if (xPathString == null) {
				return null;
			}
			XPath xPath1 = XPathFactory.newInstance().newXPath();
			XPathExpression xPathExpression1 = xPath1.compile(xPathString);
			xPath1.reset();
			if (xPathExpression1 == null) {
				return null;
			}
			return (Node) xPathExpression1.evaluate(doc, XPathConstants.NODE);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * The dialog is modal and needs an active workbench window for its shell; it blocks until OK
	 * is pressed.
	 */
	private static void reportElementNotFound(String elementPath, String snapshotName) {
		new MessageDialog(
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
			ELEMENT_NOT_FOUND_TITLE, 
			null,
			MessageFormat.format(ELEMENT_NOT_FOUND_MESSAGE_FORMAT, elementPath, snapshotName),
			MessageDialog.WARNING,
			new String[] {IDialogConstants.OK_LABEL},
			0)
			.open();
	}

	/**
	 * Adds one TAB before the first line so the whole element lines up inside an enclosing file
	 * element.
	 */
	public static String getSnapshotString(DVTSnapshot snapshot, String snapshotName, boolean addTimestampToName) {
		return TAB + getSnapshotElementString(snapshot, snapshotName, addTimestampToName);
	}

	/**
	 * @return the snapshot element as written in a snapshot file, without the indent of its first
	 *         line and without a trailing newline
	 */
	public static String getSnapshotElementString(DVTSnapshot snapshot, String snapshotName, boolean addTimestampToName) {
		// The name is XML-escaped, while the timestamp attribute receives the flag as "true" or
		// "false".
		String elem = MessageFormat.format(SNAPSHOT_TAG_FORMAT, DVTStringUtil.escapeXml(snapshotName, true), Boolean.toString(addTimestampToName));
		for (DVTDialogElement e : snapshot.getElements()) {
			String translatedValue = translateValue(e);
			// Each element line is indented by two TABs; the path is written as is and the value
			// goes through translateValue.
			elem += TAB + TAB + MessageFormat.format(ELEMENT_TAG_FORMAT, e.getPath(), translatedValue);
		}
		elem += TAB + SNAPSHOT_END_TAG;
		return elem;
	}
	
	/**
	 * A null value becomes "" so the value attribute is always present and well-formed.
	 */
	public static String translateValue(DVTDialogElement e) {
		return e.getValue() == null ? "" : DVTStringUtil.escapeXml(e.getValue(), true);
	}
	
	/**
	 * Returns the name of the first snapshot whose name plus one date suffix equals the given
	 * name, or "" when none matches or the collection is empty.
	 */
	public static String getUserDefinedSnapshotName(String timestamptSnapshotName, Collection<DVTSnapshot> availableSnapshots) {
		for (DVTSnapshot snapshot : availableSnapshots) {
			if (isTimestampSnapshotNameFor(snapshot.getName(), timestamptSnapshotName)) {
				return snapshot.getName();
			}
		}
		return "";
	}

	public static boolean isTimestampSnapshotNameFor(String userDefinedSnapshotName, String snapshotName) {
		// The match needs the whole name to be the quoted base name followed by exactly one date
		// suffix, as DVTDialogSerdes2.handleOk builds it; a base name ending in "[USER]" or "[COMMON]"
		// is no exception.
		return snapshotName.matches(Pattern.quote(userDefinedSnapshotName) + DVTCustomDialogSnapshotUtils.DATE_FORMAT_REGEX);
	}

}
