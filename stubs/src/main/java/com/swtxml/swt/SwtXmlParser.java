package com.swtxml.swt;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.swtxml.definition.INamespaceDefinition;
import com.swtxml.definition.INamespaceResolver;
import com.swtxml.definition.ITagDefinition;
import com.swtxml.resources.IDocumentResource;
import com.swtxml.swt.metadata.WidgetTag;
import com.swtxml.tinydom.Tag;
import com.swtxml.util.parser.KeyValueParser;
import com.swtxml.util.parser.Strictness;
import com.swtxml.util.types.SimpleTypes;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): parses an XML descriptor into a tag
 * tree and builds a widget for every element below the root. The root element stands for the
 * parent composite given to the parser.
 * <ul>
 * <li>Elements without a namespace or in {@link #SWT_NAMESPACE} name SWT widget classes
 * (Button, Text, Group ...); other namespaces are looked up in the registered
 * {@link INamespaceResolver}s, whose {@link WidgetTag}s name the class.</li>
 * <li>A widget is built through its (parent, style) constructor; "style" holds SWT constant names
 * joined by '|' (style="BORDER|READ_ONLY").</li>
 * <li>"layout" (layout:grid;numColumns:2) and "layoutData" (horizontalAlignment:FILL;widthHint:80)
 * build a Grid, Fill or Row layout and a GridData; every other attribute but "id" goes to the
 * widget's setter of that name, converted to the setter's simple type.</li>
 * </ul>
 */
public class SwtXmlParser {

	public static final String SWT_NAMESPACE = "http://www.swtxml.com/swt";

	private static final String SWT_WIDGETS_PACKAGE = "org.eclipse.swt.widgets.";

	private final Composite fParent;
	private final IDocumentResource fResource;
	/** The object the descriptor belongs to; this stand-in binds no widget or event to it. */
	@SuppressWarnings("unused")
	private final Object fController;

	public SwtXmlParser(Composite parent, IDocumentResource resource, Object controller) {
		fParent = parent;
		fResource = resource;
		fController = controller;
	}

	/**
	 * Parses the document and builds its widgets; a descriptor error fails with an
	 * IllegalArgumentException naming the document.
	 */
	public Tag parse() {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(fResource.getInputSource());
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot parse " + fResource.getDocumentName() + ": " + e.getMessage(), e);
		}
		List<INamespaceResolver> resolvers = loadResolvers();
		Element rootElement = document.getDocumentElement();
		Tag root = newTag(rootElement, null);
		root.addAdapter(fParent);
		applyAttributes(fParent, root);
		buildChildren(rootElement, root, resolvers);
		return root;
	}

	private void buildChildren(Element element, Tag tag, List<INamespaceResolver> resolvers) {
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element childElement = (Element) node;
			Tag child = newTag(childElement, tag);
			Object widget = createWidget(widgetClass(child, resolvers), parentObject(tag), style(child));
			child.addAdapter(widget);
			applyAttributes(widget, child);
			buildChildren(childElement, child, resolvers);
		}
	}

	private static Tag newTag(Element element, Tag parent) {
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		NamedNodeMap attributeNodes = element.getAttributes();
		for (int i = 0; i < attributeNodes.getLength(); i++) {
			Attr attribute = (Attr) attributeNodes.item(i);
			if ("xmlns".equals(attribute.getPrefix()) || "xmlns".equals(attribute.getName())) {
				continue;
			}
			attributes.put(attribute.getLocalName() != null ? attribute.getLocalName() : attribute.getName(),
					attribute.getValue());
		}
		String name = element.getLocalName() != null ? element.getLocalName() : element.getTagName();
		Tag tag = new Tag(element.getNamespaceURI(), name, parent, attributes);
		StringBuilder text = new StringBuilder();
		boolean hasText = false;
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(node.getNodeValue());
				hasText = true;
			}
		}
		tag.setCharacters(hasText ? text.toString() : null);
		return tag;
	}

	private static List<INamespaceResolver> loadResolvers() {
		List<INamespaceResolver> resolvers = new ArrayList<INamespaceResolver>();
		Iterator<INamespaceResolver> iterator = ServiceLoader.load(INamespaceResolver.class).iterator();
		while (true) {
			try {
				if (!iterator.hasNext()) {
					break;
				}
				resolvers.add(iterator.next());
			} catch (ServiceConfigurationError | LinkageError e) {
				// a resolver whose classes cannot be loaded leaves its namespace unknown
			}
		}
		return resolvers;
	}

	private Class<?> widgetClass(Tag tag, List<INamespaceResolver> resolvers) {
		String namespace = tag.getNamespace();
		if (namespace == null || namespace.isEmpty() || SWT_NAMESPACE.equals(namespace)) {
			try {
				return Class.forName(SWT_WIDGETS_PACKAGE + tag.getName());
			} catch (ClassNotFoundException e) {
				throw descriptorError(tag, "no SWT widget called " + tag.getName());
			}
		}
		for (INamespaceResolver resolver : resolvers) {
			INamespaceDefinition definition = resolver.resolveNamespace(namespace);
			if (definition == null) {
				continue;
			}
			ITagDefinition tagDefinition = definition.getTag(tag.getName());
			if (tagDefinition instanceof WidgetTag) {
				return ((WidgetTag) tagDefinition).getWidgetClass();
			}
			throw descriptorError(tag, "namespace " + namespace + " has no tag " + tag.getName());
		}
		throw descriptorError(tag, "unknown namespace " + namespace);
	}

	private static Object parentObject(Tag parentTag) {
		return parentTag.adaptTo(Object.class);
	}

	private Object createWidget(Class<?> widgetClass, Object parent, int style) {
		for (Constructor<?> constructor : widgetClass.getConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			if (types.length == 2 && types[1] == int.class && types[0].isInstance(parent)) {
				try {
					return constructor.newInstance(parent, style);
				} catch (InvocationTargetException e) {
					throw new IllegalArgumentException("Cannot create " + widgetClass.getSimpleName() + " in "
							+ fResource.getDocumentName() + ": " + e.getCause(), e.getCause());
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException("Cannot create " + widgetClass.getSimpleName(), e);
				}
			}
		}
		throw new IllegalArgumentException(widgetClass.getSimpleName() + " cannot be placed in "
				+ parent.getClass().getSimpleName() + " (" + fResource.getDocumentName() + ")");
	}

	private int style(Tag tag) {
		String style = tag.getAttribute("style");
		int bits = SWT.NONE;
		if (style == null) {
			return bits;
		}
		for (String name : style.split("\\|")) {
			if (!name.trim().isEmpty()) {
				bits |= swtConstant(tag, name.trim());
			}
		}
		return bits;
	}

	private int swtConstant(Tag tag, String name) {
		try {
			return SWT.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			throw descriptorError(tag, "no SWT constant called " + name);
		}
	}

	private void applyAttributes(Object widget, Tag tag) {
		for (Map.Entry<String, String> attribute : tag.getAttributes().entrySet()) {
			String name = attribute.getKey();
			String value = attribute.getValue();
			if (name.equals("id") || name.equals("style")) {
				continue;
			}
			if (name.equals("layout")) {
				invoke(widget, tag, "setLayout", createLayout(tag, value));
			} else if (name.equals("layoutData")) {
				invoke(widget, tag, "setLayoutData", fillFields(tag, new GridData(), value));
			} else {
				setProperty(widget, tag, name, value);
			}
		}
	}

	private Object createLayout(Tag tag, String value) {
		Map<String, String> settings = KeyValueParser.parse(value, Strictness.STRICT, false);
		String kind = settings.remove("layout");
		Object layout;
		if (kind == null || kind.equals("grid")) {
			layout = new GridLayout();
		} else if (kind.equals("fill")) {
			layout = new FillLayout();
		} else if (kind.equals("row")) {
			layout = new RowLayout();
		} else {
			throw descriptorError(tag, "unknown layout " + kind);
		}
		return fillFields(tag, layout, settings);
	}

	private Object fillFields(Tag tag, Object target, String value) {
		return fillFields(tag, target, KeyValueParser.parse(value, Strictness.STRICT, false));
	}

	private Object fillFields(Tag tag, Object target, Map<String, String> settings) {
		for (Map.Entry<String, String> setting : settings.entrySet()) {
			try {
				Field field = target.getClass().getField(setting.getKey());
				String text = setting.getValue();
				if (field.getType() == int.class) {
					field.setInt(target, text.matches("-?\\d+") ? Integer.parseInt(text) : swtConstant(tag, text));
				} else if (field.getType() == boolean.class) {
					field.setBoolean(target, SimpleTypes.BOOLEAN.convert(text));
				} else {
					throw descriptorError(tag, setting.getKey() + " of " + target.getClass().getSimpleName()
							+ " cannot be set from text");
				}
			} catch (NoSuchFieldException | IllegalAccessException e) {
				throw descriptorError(tag, target.getClass().getSimpleName() + " has no " + setting.getKey());
			}
		}
		return target;
	}

	private void setProperty(Object widget, Tag tag, String name, String value) {
		String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : widget.getClass().getMethods()) {
			if (!method.getName().equals(setter) || method.getParameterCount() != 1) {
				continue;
			}
			SimpleTypes.ISimpleType<?> type = SimpleTypes.forType(method.getParameterTypes()[0]);
			if (type != null) {
				invoke(widget, tag, setter, type.convert(value));
				return;
			}
		}
		throw descriptorError(tag, widget.getClass().getSimpleName() + " has no property " + name);
	}

	private void invoke(Object widget, Tag tag, String methodName, Object argument) {
		for (Method method : widget.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == 1
					&& wrap(method.getParameterTypes()[0]).isInstance(argument)) {
				try {
					method.invoke(widget, argument);
					return;
				} catch (InvocationTargetException e) {
					throw new IllegalArgumentException(methodName + " failed on " + tag + " in "
							+ fResource.getDocumentName() + ": " + e.getCause(), e.getCause());
				} catch (IllegalAccessException e) {
					throw descriptorError(tag, methodName + " cannot be called");
				}
			}
		}
		throw descriptorError(tag, widget.getClass().getSimpleName() + " has no " + methodName);
	}

	private static Class<?> wrap(Class<?> type) {
		if (type == int.class) {
			return Integer.class;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		return type;
	}

	private IllegalArgumentException descriptorError(Tag tag, String message) {
		return new IllegalArgumentException(fResource.getDocumentName() + ", <" + tag.getName() + ">: " + message);
	}
}
