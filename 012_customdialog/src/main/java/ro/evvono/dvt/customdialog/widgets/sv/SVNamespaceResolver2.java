/*
 * Resolves a second namespace name to its own definition whose only tag is ClassSelector, so
 * documents using either name get the same widget. The definition is built once in the constructor
 * and shared across calls.
 */
package ro.evvono.dvt.customdialog.widgets.sv;

import com.swtxml.definition.INamespaceDefinition;
import com.swtxml.definition.INamespaceResolver;
import com.swtxml.definition.impl.NamespaceDefinition;
import com.swtxml.swt.metadata.WidgetTag;

public class SVNamespaceResolver2 implements INamespaceResolver {

	class DVTNamespaceDefinition extends NamespaceDefinition {
		
		public final static String URI = "http://www.dvteclipse.com/xmlns/customdialog/sv";
		
		/**
		 * Constructor - define the tags
		 */
		public DVTNamespaceDefinition() {
			// ClassSelector is the only tag defined here, the same as in the other resolver.
			defineTag(new WidgetTag(ClassSelector.class, ""));
		}
		
		/**
		 * Return the appropriate tag
		 * @see com.swtxml.definition.ITagDefinitionNamespace#getTag(java.lang.String)
		 */
		@Override
		public WidgetTag getTag(String tagName) {
			// Casting is valid since only WidgetTag instances are defined.
			return (WidgetTag) super.getTag(tagName);
		}
	}
	
	private NamespaceDefinition fNamespaceDefinition = null;
	
	/**
	 * Constructor
	 */
	public SVNamespaceResolver2() {
		fNamespaceDefinition = new DVTNamespaceDefinition();
	}
	
	/** Retrieve the corresponding NS
	 * @see com.swtxml.definition.INamespaceResolver#resolveNamespace(java.lang.String)
	 */
	@Override
	public INamespaceDefinition resolveNamespace(String namespaceName) {
		// Comparing from the constant side keeps a null argument from throwing.
		if (DVTNamespaceDefinition.URI.equals(namespaceName)) {
			return fNamespaceDefinition;
		}
		
		// Any other namespace name is left to other resolvers.
		return null;
	}

}
