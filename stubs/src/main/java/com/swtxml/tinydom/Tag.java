package com.swtxml.tinydom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): one element of a parsed document,
 * with its attributes, its text and the objects built for it (the widget), which adaptTo hands out
 * by type.
 */
public class Tag {

	private final String fNamespace;
	private final String fName;
	private final Tag fParent;
	private final Map<String, String> fAttributes;
	private final List<Tag> fChildren = new ArrayList<Tag>();
	private final List<Object> fAdapters = new ArrayList<Object>();
	private String fCharacters;

	/**
	 * A tag made with a parent is added to the parent's children.
	 */
	public Tag(String namespace, String name, Tag parent, Map<String, String> attributes) {
		fNamespace = namespace;
		fName = name;
		fParent = parent;
		fAttributes = new LinkedHashMap<String, String>(attributes);
		if (parent != null) {
			parent.fChildren.add(this);
		}
	}

	public String getNamespace() {
		return fNamespace;
	}

	public String getName() {
		return fName;
	}

	public Tag getParent() {
		return fParent;
	}

	public List<Tag> getChildren() {
		return Collections.unmodifiableList(fChildren);
	}

	public String getAttribute(String name) {
		return fAttributes.get(name);
	}

	public Map<String, String> getAttributes() {
		return Collections.unmodifiableMap(fAttributes);
	}

	/**
	 * The text directly inside the element, or null when it has none.
	 */
	public String getCharacters() {
		return fCharacters;
	}

	public void setCharacters(String characters) {
		fCharacters = characters;
	}

	public void addAdapter(Object adapter) {
		fAdapters.add(adapter);
	}

	/**
	 * The first object built for this tag that is of the given type, or null.
	 */
	public <T> T adaptTo(Class<T> type) {
		for (Object adapter : fAdapters) {
			if (type.isInstance(adapter)) {
				return type.cast(adapter);
			}
		}
		return null;
	}

	/**
	 * Visits this tag and then its children, in document order; each tag is given to every visitor.
	 */
	public void visitDepthFirst(ITagVisitor... visitors) {
		for (ITagVisitor visitor : visitors) {
			visitor.visit(this);
		}
		for (Tag child : new ArrayList<Tag>(fChildren)) {
			child.visitDepthFirst(visitors);
		}
	}

	@Override
	public String toString() {
		return (fNamespace == null || fNamespace.isEmpty() ? "" : "{" + fNamespace + "}") + fName;
	}
}
