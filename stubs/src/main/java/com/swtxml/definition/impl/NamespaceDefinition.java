package com.swtxml.definition.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.swtxml.definition.INamespaceDefinition;
import com.swtxml.definition.ITagDefinition;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): a namespace whose tags are defined
 * one by one, looked up by name.
 */
public class NamespaceDefinition implements INamespaceDefinition {

	private final Map<String, ITagDefinition> fTags = new LinkedHashMap<String, ITagDefinition>();

	protected void defineTag(ITagDefinition tag) {
		fTags.put(tag.getName(), tag);
	}

	@Override
	public ITagDefinition getTag(String name) {
		return fTags.get(name);
	}
}
