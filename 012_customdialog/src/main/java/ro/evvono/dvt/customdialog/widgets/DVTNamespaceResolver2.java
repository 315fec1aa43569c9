package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.definition.INamespaceDefinition;
import com.swtxml.definition.INamespaceResolver;
import com.swtxml.definition.impl.NamespaceDefinition;
import com.swtxml.swt.metadata.WidgetTag;

/**
 * A namespace resolver to resolve namespaces for the controls specified inside
 * the custom dialog descriptor XML
 *
 */
public class DVTNamespaceResolver2 implements INamespaceResolver {

	/**
	 * Namespace definition
	 *
	 */
	class DVTNamespaceDefinition extends NamespaceDefinition {
		/**
		 * Second namespace URI with the same widget set, minus the debug-only Ra widgets.
		 */
		public static final String URI = "http://www.dvteclipse.com/xmlns/customdialog";

		public DVTNamespaceDefinition() {
			// Keep this list in step with the other resolver so descriptors behave the same under
			// either URI.
			defineTag(new WidgetTag(DirectoryChooser.class, ""));
			defineTag(new WidgetTag(FileChooser.class, ""));
			defineTag(new WidgetTag(Container.class, ""));
			defineTag(new WidgetTag(DirectoryFilesListing.class, ""));
			defineTag(new WidgetTag(AutocompleteText.class, ""));
			defineTag(new WidgetTag(FilteredList.class, ""));
		}

		/**
		 * Method used by SWTXML extension
		 *
		 * @return the widget tag with the given name
		 */
		@Override
		public WidgetTag getTag(final String name) {
			// Narrowed to WidgetTag because only widget tags are defined.
			return (WidgetTag) super.getTag(name);
		}
	}

	private NamespaceDefinition fNamespaceDefinition;

	/**
	 * Create the Namespace resolver
	 */
	public DVTNamespaceResolver2() {
		fNamespaceDefinition = new DVTNamespaceDefinition();
	}

	@Override
	public INamespaceDefinition resolveNamespace(final String uri) {
		// Only this exact URI is resolved; others return null.
		if (DVTNamespaceDefinition.URI.equals(uri)) {
			return fNamespaceDefinition;
		} else {
			return null;
		}
	}
}
