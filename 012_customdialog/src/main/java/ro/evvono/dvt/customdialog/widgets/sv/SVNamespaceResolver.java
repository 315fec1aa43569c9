/*
 * Maps one XML namespace name to a namespace definition whose only tag is the ClassSelector
 * widget. The constructor builds that definition once, and resolveNamespace returns this same
 * instance for every matching name and null for any other.
 */
package ro.evvono.dvt.customdialog.widgets.sv;

import com.swtxml.definition.INamespaceDefinition;
import com.swtxml.definition.INamespaceResolver;
import com.swtxml.definition.impl.NamespaceDefinition;
import com.swtxml.swt.metadata.WidgetTag;

/**
 * SystemVerilog widgets namespace resolver
 *
 */
public class SVNamespaceResolver implements INamespaceResolver {

	/**
	 * DVT Class widgets URI
	 *
	 */
	class DVTNamespaceDefinition extends NamespaceDefinition {
		
		public final static String URI = "http://eda.amiq.com/xmlns/customdialog/sv";
	
		/**
		 * Constructor - define the tags
		 */
		public DVTNamespaceDefinition() {
			// Registers ClassSelector as the only widget tag this definition declares.
			defineTag(new WidgetTag(ClassSelector.class, ""));
		}
	
		/**
		 * Return the appropriate tag
		 * @see com.swtxml.definition.ITagDefinitionNamespace#getTag(java.lang.String)
		 */
		@Override
		public WidgetTag getTag(String tagName) {
			// The cast holds because the constructor defines only a WidgetTag.
			return (WidgetTag) super.getTag(tagName);
		}
	}

	private NamespaceDefinition fNamespaceDefinition = null;
	
	public SVNamespaceResolver() {
		fNamespaceDefinition = new DVTNamespaceDefinition();
	}

	/** Retrieve the corresponding NS
	 * @see com.swtxml.definition.INamespaceResolver#resolveNamespace(java.lang.String)
	 */
	@Override
	public INamespaceDefinition resolveNamespace(String namespaceName) {
		// Calling equals on the constant means a null namespace name returns null instead of
		// throwing.
		if (DVTNamespaceDefinition.URI.equals(namespaceName)) {
			return fNamespaceDefinition;
		}
		
		// Null tells the caller that this resolver does not handle the name.
		return null;
	}

}
