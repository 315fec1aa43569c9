/*
 * Resolves one fixed namespace URI to a namespace definition that registers the TestSelector and
 * StructSelector widget tags, so markup in that namespace can create those selectors; every other
 * URI resolves to null.
 */
package ro.evvono.dvt.customdialog.widgets.e;

import com.swtxml.definition.INamespaceDefinition;
import com.swtxml.definition.INamespaceResolver;
import com.swtxml.definition.impl.NamespaceDefinition;
import com.swtxml.swt.metadata.WidgetTag;

/**
 * Contains the widget definition for the DVT widgetset.
 */
public class ENamespaceResolver implements INamespaceResolver {

    class DVTNamespaceDefinition extends NamespaceDefinition {

        public static final String URI = "http://eda.amiq.com/xmlns/customdialog/e";

        public DVTNamespaceDefinition() {

            defineTag(new WidgetTag(TestSelector.class, ""));
            defineTag(new WidgetTag(StructSelector.class, ""));

        }

        @Override
        public WidgetTag getTag(String localName) {
            return (WidgetTag) super.getTag(localName);
        }

    };
    /**
     * Built once per resolver, so each matching call returns the same definition instance.
     */
    private NamespaceDefinition fNamespaceDefinition = new DVTNamespaceDefinition();

    public INamespaceDefinition resolveNamespace(String uri) {
        // Calling equals on the constant makes a null uri resolve to null instead of throwing.
        if (DVTNamespaceDefinition.URI.equals(uri)) {
            return fNamespaceDefinition;
        }
        return null;
    }

}
