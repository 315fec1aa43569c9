package ro.evvono.dvt.ui.guifilters;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeLanguage;
import ro.evvono.dvt.ui.guifilters.ElementType.ElementTypeName;

/**
 * Reads the custom GUI filters of a project's content filters file:
 *
 * <pre>
 * &lt;filters&gt;
 *   &lt;filter name="..." kind="hide|show"&gt;
 *     &lt;views match="true"&gt;&lt;view name="TYPES"/&gt;&lt;/views&gt;
 *     &lt;paths match="true" include_content="false"&gt;&lt;path pattern="*&#47;lib/*"/&gt;&lt;file pattern="*&#47;top.sv"/&gt;&lt;/paths&gt;
 *     &lt;elements match="true"&gt;&lt;element type="CLASS" lang="SV"/&gt;&lt;/elements&gt;
 *     &lt;texts match="true"&gt;&lt;text pattern="tmp_*"/&gt;&lt;/texts&gt;
 *     &lt;precompiled match="true"/&gt;
 *   &lt;/filter&gt;
 * &lt;/filters&gt;
 * </pre>
 *
 * Names of views, element types and languages are the constants of {@link ViewSet.ViewName},
 * {@link ElementTypeName} and {@link ElementTypeLanguage}, in any case; a missing match attribute
 * means true.
 */
public class DVTGUIFiltersXMLParser
{
	/**
	 * Kept in file order; since the first hiding filter decides a match, that order matters.
	 */
	private final List<GUIFilter> filters = new ArrayList<GUIFilter>();
	private final List<String> errorMessages = new ArrayList<String>();

	private DVTGUIFiltersXMLParser()
	{
	}

	public List<GUIFilter> getFilters()
	{
		return filters;
	}

	/**
	 * One message per filter that was skipped because it names an unknown view, type or language.
	 */
	public List<String> getErrorMessages()
	{
		return errorMessages;
	}

	/**
	 * @throws SAXException when the file is not well formed; a filter naming an unknown view, type or
	 *             language is skipped and its error kept in getErrorMessages
	 */
	public static DVTGUIFiltersXMLParser parse(IProject project, File file) throws IOException, SAXException, ParserConfigurationException
	{
		DVTGUIFiltersXMLParser parser = new DVTGUIFiltersXMLParser();
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		// Only direct "filter" children of the root are read; the root's own name is not checked
		// and other elements are ignored.
		for (Element filterElement : children(document.getDocumentElement(), "filter"))
		{
			// An unknown name skips only this filter; the others are kept and the message names
			// the file and the filter.
			try
			{
				parser.filters.add(parseFilter(filterElement));
			}
			catch (SAXException e)
			{
				parser.errorMessages.add("In " + file.getPath() + ", filter '" + filterElement.getAttribute("name") + "': " + e.getMessage());
			}
		}
		return parser;
	}

	private static GUIFilter parseFilter(Element filterElement) throws SAXException
	{
		{
			GUIFilter filter = new GUIFilter();
			// Every filter read here is CUSTOM, so when it hides an element the result is
			// FILTERED.
			filter.setType(GUIFilter.FilterType.CUSTOM);
			filter.setName(filterElement.getAttribute("name"));
			// Without a kind attribute the filter keeps GUIFilter's own default kind.
			if (!filterElement.getAttribute("kind").isEmpty())
			{
				filter.setKind(valueOf(GUIFilter.FilterKind.class, filterElement.getAttribute("kind")));
			}
			// A repeated views element replaces the earlier one, so the last wins; the same holds
			// for paths, elements, texts and precompiled.
			for (Element views : children(filterElement, "views"))
			{
				ViewSet viewSet = new ViewSet();
				viewSet.setMatch(isMatch(views));
				for (Element view : children(views, "view"))
				{
					viewSet.addView(valueOf(ViewSet.ViewName.class, view.getAttribute("name")));
				}
				filter.setViewSet(viewSet);
			}
			for (Element paths : children(filterElement, "paths"))
			{
				PathSet pathSet = new PathSet();
				pathSet.setMatch(isMatch(paths));
				// Only "true", in any case, includes content; a missing or other value gives
				// false.
				pathSet.setIncludeContent(Boolean.parseBoolean(paths.getAttribute("include_content")));
				for (Element path : children(paths, "path"))
				{
					// Patterns are stored as written; a missing pattern attribute gives an empty
					// pattern.
					pathSet.addPathPattern(path.getAttribute("pattern"));
				}
				for (Element path : children(paths, "file"))
				{
					pathSet.addFilePattern(path.getAttribute("pattern"));
				}
				filter.setPathSet(pathSet);
			}
			for (Element elements : children(filterElement, "elements"))
			{
				ElementTypeSet typeSet = new ElementTypeSet();
				typeSet.setMatch(isMatch(elements));
				for (Element element : children(elements, "element"))
				{
					// A missing lang attribute gives a null language.
					String lang = element.getAttribute("lang");
					typeSet.addElementType(new ElementType(valueOf(ElementTypeName.class, element.getAttribute("type")),
							lang.isEmpty() ? null : valueOf(ElementTypeLanguage.class, lang)));
				}
				filter.setElementTypeSet(typeSet);
			}
			for (Element texts : children(filterElement, "texts"))
			{
				ElementTextSet textSet = new ElementTextSet();
				textSet.setMatch(isMatch(texts));
				for (Element text : children(texts, "text"))
				{
					textSet.addText(text.getAttribute("pattern"));
				}
				filter.setElementTextSet(textSet);
			}
			// The element has no children; its presence adds the filter, and its match attribute
			// decides whether precompiled or other elements are selected.
			for (Element precompiled : children(filterElement, "precompiled"))
			{
				PrecompiledFilter precompiledFilter = new PrecompiledFilter();
				precompiledFilter.setMatch(isMatch(precompiled));
				filter.setPrecompiledFilter(precompiledFilter);
			}
			return filter;
		}
	}

	private static boolean isMatch(Element element)
	{
		// Only "false", in any case, gives false; a missing, empty or other value gives true.
		return !"false".equalsIgnoreCase(element.getAttribute("match"));
	}

	private static <E extends Enum<E>> E valueOf(Class<E> type, String name) throws SAXException
	{
		try
		{
			// Trimmed and upper-cased with the root locale so " types " finds TYPES whatever the
			// default locale; an empty name fits no constant.
			return Enum.valueOf(type, name.trim().toUpperCase(Locale.ROOT));
		}
		catch (IllegalArgumentException e)
		{
			// Raised as a SAXException so parse records the message and skips only this filter.
			throw new SAXException("Unknown " + type.getSimpleName() + " '" + name + "'");
		}
	}

	private static List<Element> children(Element parent, String tag)
	{
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			// Only direct element children are taken; text nodes and deeper elements of the same
			// name are ignored.
			Node node = nodes.item(i);
			if (node instanceof Element && tag.equals(node.getNodeName()))
			{
				result.add((Element) node);
			}
		}
		return result;
	}
}
