package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.specador.api.annotations.PreferenceKind;
import ro.evvono.dvt.specador.api.annotations.PreferenceTag;
import ro.evvono.dvt.specador.api.annotations.PreferenceTagAnnotation;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLErrorHandler;

/**
 * Version 7 layout: a spechtml root with a version attribute and one element per preference,
 * named by its PreferenceTag and holding the value as text. List preferences repeat the element
 * once per value; filter-comments holds a comma separated list and a strategy attribute. Model
 * fields are found through their PreferenceTagAnnotation.
 */
public class SpecadorXMLParser7 extends SpecadorXMLParser {

	/**
	 * Written into the version attribute by merge and writePreferences, whatever the file held.
	 */
	public static final String version = "7";

	private static final String strategyAttribute = "strategy";

	public SpecadorXMLParser7(File file) {
		super(file);
	}

	/**
	 * Tags found in the file replace the model values; a global (non project) file marks its tags
	 * read-only.
	 */
	@Override
	public void read(SpecadorModel model, boolean isProjectSerial) throws Exception {
		Element root = parseRoot();
		if (root == null) {
			return;
		}
		// getFields gives the public fields only.
		for (Field field : SpecadorModel.class.getFields()) {
			PreferenceTagAnnotation annotation = field.getAnnotation(PreferenceTagAnnotation.class);
			// Heading tags (isEmpty) hold no value and map to no element.
			if (annotation == null || annotation.tag().isEmpty()) {
				continue;
			}
			PreferenceTag tag = annotation.tag();
			List<Element> elements = getChildren(root, tag.getTagName());
			// A tag absent from the file leaves the model value as it is.
			if (elements.isEmpty()) {
				continue;
			}
			readField(model, field, tag, elements);
			// The flag is set on the tag, not on this model, so it holds for every model that uses
			// the tag.
			if (!isProjectSerial) {
				tag.setReadOnly(true);
			}
		}
	}

	/**
	 * Writes the preferences of dest into the file. With a src model, only the values that differ
	 * from it are written; elements of other tags already in the file are kept.
	 */
	@Override
	public void merge(SpecadorModel dest, SpecadorModel src) throws Exception {
		Document doc = null;
		Element root = null;
		// An empty file is treated as missing, since parsing zero bytes fails.
		if (getFile().exists() && getFile().length() > 0) {
			doc = newBuilder().parse(getFile());
			root = getRootElement(doc);
		}
		// A file without a spechtml root is replaced whole, and its other content is lost on
		// write.
		if (root == null) {
			doc = newBuilder().newDocument();
			root = doc.createElement(rootTagName);
			doc.appendChild(root);
		}
		root.setAttribute(versionAttribute, version);

		for (Field field : SpecadorModel.class.getFields()) {
			PreferenceTagAnnotation annotation = field.getAnnotation(PreferenceTagAnnotation.class);
			if (annotation == null || annotation.tag().isEmpty()) {
				continue;
			}
			PreferenceTag tag = annotation.tag();
			// Old elements go before the comparison, so a value equal to src is left out of the
			// file altogether.
			for (Element old : getChildren(root, tag.getTagName())) {
				root.removeChild(old);
			}
			List<String> values = getValues(dest, field, tag);
			if (src != null && values.equals(getValues(src, field, tag))) {
				continue;
			}
			if (PreferenceTag.FILTER_COMMENTS.equals(tag)) {
				Element e = doc.createElement(tag.getTagName());
				// For this tag getValues always returns the sorted joined list and then the
				// strategy, so index 0 exists. For example, comments b and a are written as "a,b".
				e.setTextContent(values.get(0));
				if (dest.getCommentFilterStrategy() != null) {
					e.setAttribute(strategyAttribute, dest.getCommentFilterStrategy().toString().toLowerCase());
				}
				root.appendChild(e);
				continue;
			}
			// An empty collection writes no element; a map writes its keys.
			for (String value : values) {
				Element e = doc.createElement(tag.getTagName());
				e.setTextContent(value);
				root.appendChild(e);
			}
		}
		write(doc);
	}

	/**
	 * True if an element with the given tag name holds the value, case aside.
	 */
	public boolean hasTagValue(String tagName, String value) throws Exception {
		Element root = parseRoot();
		if (root == null) {
			return false;
		}
		for (Element e : getChildren(root, tagName)) {
			// Only the file text is trimmed, not the value given.
			if (e.getTextContent().trim().equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes every supported batch preference with its default value, each preceded by its
	 * description; heading tags become section comments. Deprecated and GUI-only tags are left out.
	 */
	public void writePreferences() throws Exception {
		Document doc = newBuilder().newDocument();
		Element root = doc.createElement(rootTagName);
		root.setAttribute(versionAttribute, version);
		doc.appendChild(root);
		for (PreferenceTag tag : PreferenceTag.values()) {
			if (tag.isDeprecated() || tag.getPrefKind() == PreferenceKind.GUI) {
				continue;
			}
			if (tag.isEmpty()) {
				// A heading becomes a section comment with no element.
				root.appendChild(doc.createComment(" " + tag.getDescription() + " "));
				continue;
			}
			if (!tag.getDescription().isEmpty()) {
				// "--" is not allowed inside an XML comment, so "a--b" is written as "a- -b".
				root.appendChild(doc.createComment(" " + tag.getDescription().replace("--", "- -") + " "));
			}
			Element e = doc.createElement(tag.getTagName());
			e.setTextContent(tag.getDefaultValue().trim());
			root.appendChild(e);
		}
		write(doc);
	}

	@SuppressWarnings("unchecked")
	private void readField(SpecadorModel model, Field field, PreferenceTag tag, List<Element> elements)
	        throws Exception {
		// For single-value fields the last element of the tag wins.
		String text = elements.get(elements.size() - 1).getTextContent().trim();
		Class<?> type = field.getType();
		if (PreferenceTag.FILTER_COMMENTS.equals(tag)) {
			model.clearFilterComments();
			// For example, "a, ,b" gives a and b; blank entries are dropped.
			for (String comment : text.split(",")) {
				if (!comment.trim().isEmpty()) {
					model.addFilterComment(comment.trim());
				}
			}
			// A missing attribute reads as "", which matches no strategy and leaves the model's
			// strategy as it is.
			String strategy = elements.get(elements.size() - 1).getAttribute(strategyAttribute);
			for (SpecadorModel.CommentFilterStrategy s : SpecadorModel.CommentFilterStrategy.values()) {
				if (s.toString().equalsIgnoreCase(strategy.trim())) {
					model.setCommentFilterStrategy(s);
				}
			}
		} else if (PreferenceTag.PROJECT_NATURE.equals(tag)) {
			Set<String> natures = new LinkedHashSet<String>();
			for (Element e : elements) {
				String value = e.getTextContent().trim();
				// Language names are turned back into natures; values not in the map are kept as
				// written.
				natures.add(natureByLanguage.containsKey(value) ? natureByLanguage.get(value) : value);
			}
			model.setSelectedNatures(natures);
		} else if (Map.class.isAssignableFrom(type)) {
			// Cleared first, so only the values in the file remain.
			model.clearPreference(tag);
			for (Element e : elements) {
				model.setPreference(e.getTextContent().trim(), tag);
			}
		} else if (Collection.class.isAssignableFrom(type)) {
			Collection<String> values = (Collection<String>) field.get(model);
			// A null field gets an ArrayList for list types and a LinkedHashSet for others.
			if (values == null) {
				values = List.class.isAssignableFrom(type) ? new ArrayList<String>() : new LinkedHashSet<String>();
				field.set(model, values);
			}
			values.clear();
			for (Element e : elements) {
				String value = e.getTextContent().trim();
				// Blank elements add no value.
				if (!value.isEmpty()) {
					values.add(value);
				}
			}
		} else if (type == boolean.class) {
			// Any text but "true", case aside, reads as false.
			field.setBoolean(model, Boolean.parseBoolean(text));
		} else if (type == int.class) {
			try {
				field.setInt(model, Integer.parseInt(text));
			} catch (NumberFormatException e) {
				// A bad number is logged and the field keeps its value.
				DVTLogger.INSTANCE.logError(e);
			}
		} else if (type == SpecadorModel.OutputFormat.class) {
			field.set(model, SpecadorModel.OutputFormat.parse(text));
		} else if (type == String.class) {
			field.set(model, text);
		}
	}

	/**
	 * The values of a field as written in the file.
	 */
	private List<String> getValues(SpecadorModel model, Field field, PreferenceTag tag) throws Exception {
		Object value = field.get(model);
		List<String> result = new ArrayList<String>();
		if (PreferenceTag.FILTER_COMMENTS.equals(tag)) {
			// The joined list is the element text; the strategy only takes part in the comparison.
			List<String> comments = new ArrayList<String>();
			if (value != null) {
				comments.addAll(model.filterComments);
			}
			// Sorted so that the order of the comments does not count as a change.
			Collections.sort(comments);
			result.add(String.join(",", comments));
			// Kept in the list so that a change of strategy alone counts as a difference.
			result.add(String.valueOf(model.getCommentFilterStrategy()));
			return result;
		}
		if (value == null) {
			return result;
		}
		Collection<?> values;
		if (value instanceof Map) {
			values = ((Map<?, ?>) value).keySet();
		} else if (value instanceof Collection) {
			values = (Collection<?>) value;
		} else {
			values = Collections.singletonList(value);
		}
		for (Object v : values) {
			String s = String.valueOf(v);
			// Natures are written as language names when the map holds them.
			if (PreferenceTag.PROJECT_NATURE.equals(tag) && languageByNature.containsKey(s)) {
				s = languageByNature.get(s);
			}
			result.add(s);
		}
		// Sets and map keys are sorted so that comparison and output do not depend on iteration
		// order. Lists keep their order.
		if (value instanceof Set || value instanceof Map) {
			Collections.sort(result);
		}
		return result;
	}

	private Element parseRoot() throws Exception {
		// A missing file reads as nothing: read changes nothing, and hasTagValue returns false.
		if (getFile() == null || !getFile().exists()) {
			return null;
		}
		return getRootElement(newBuilder().parse(getFile()));
	}

	private static Element getRootElement(Document doc) {
		// Searches the whole tree and takes the first match in document order.
		NodeList roots = doc.getElementsByTagName(rootTagName);
		if (roots.getLength() < 1) {
			return null;
		}
		return (Element) roots.item(0);
	}

	/**
	 * Only direct children of the root count; nested elements of the same name are ignored.
	 */
	private static List<Element> getChildren(Element root, String tagName) {
		List<Element> result = new ArrayList<Element>();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tagName)) {
				result.add((Element) child);
			}
		}
		return result;
	}

	private static DocumentBuilder newBuilder() throws Exception {
		DocumentBuilderFactory fact = DocumentBuilderFactory.newInstance();
		// Parsed files load no external DTD or entities.
		fact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		fact.setFeature("http://xml.org/sax/features/external-general-entities", false);
		fact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = fact.newDocumentBuilder();
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		return builder;
	}

	private void write(Document doc) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Indents nested elements by 4 spaces with the JDK's default transformer.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		// The file is overwritten whole.
		try (OutputStream out = new FileOutputStream(getFile())) {
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		}
	}
}
