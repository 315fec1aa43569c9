package com.swtxml.swt.metadata;

import com.swtxml.definition.ITagDefinition;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): a tag that builds a widget of the
 * given class. An empty name names the tag after the class (FileChooser for FileChooser.class).
 */
public class WidgetTag implements ITagDefinition {

	private final Class<?> fWidgetClass;
	private final String fName;

	public WidgetTag(Class<?> widgetClass, String name) {
		fWidgetClass = widgetClass;
		fName = (name == null || name.isEmpty()) ? widgetClass.getSimpleName() : name;
	}

	@Override
	public String getName() {
		return fName;
	}

	public Class<?> getWidgetClass() {
		return fWidgetClass;
	}
}
