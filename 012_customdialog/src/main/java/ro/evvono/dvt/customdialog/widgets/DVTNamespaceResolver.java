package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.definition.INamespaceDefinition;
import com.swtxml.definition.INamespaceResolver;
import com.swtxml.definition.impl.NamespaceDefinition;
import com.swtxml.swt.metadata.WidgetTag;

import ro.evvono.dvt.interpreter.XUtils;

/**
 * A namespace resolver to resolve namespaces for the controls specified inside
 * the custom dialog descriptor XML
 *
 */
public class DVTNamespaceResolver implements INamespaceResolver {

	/**
	 * Namespace definition
	 *
	 */
	class DVTNamespaceDefinition extends NamespaceDefinition {
		/**
		 * Descriptors must declare exactly this URI; any other URI resolves to null.
		 */
		public static final String URI = "http://eda.amiq.com/xmlns/customdialog";

		public DVTNamespaceDefinition() {
			// Each tag is registered under its widget class with an empty name argument.
			defineTag(new WidgetTag(DirectoryChooser.class, ""));
			defineTag(new WidgetTag(FileChooser.class, ""));
			defineTag(new WidgetTag(Container.class, ""));
			defineTag(new WidgetTag(DirectoryFilesListing.class, ""));
			defineTag(new WidgetTag(AutocompleteText.class, ""));
			defineTag(new WidgetTag(FilteredList.class, ""));

			// The Ra widgets exist in this namespace only when interpreter debugging is enabled,
			// so descriptors using them fail to resolve otherwise.
			if (XUtils.debugEnabled) {
				defineTag(new WidgetTag(RaAdditionalArgsText.class, ""));
				defineTag(
						new WidgetTag(RaWaveViewerArgumentsGroup.class, ""));
				defineTag(new WidgetTag(RaRunModeCheckBox.class, ""));
			}
		}

		/**
		 * Method used by SWTXML extension
		 *
		 * @return the widget tag with the given name
		 */
		@Override
		public WidgetTag getTag(final String name) {
			// Narrowed to WidgetTag; every tag defined here is one.
			return (WidgetTag) super.getTag(name);
		}
	}

	private NamespaceDefinition fNamespaceDefinition;

	/**
	 * Create the Namespace resolver
	 */
	public DVTNamespaceResolver() {
		fNamespaceDefinition = new DVTNamespaceDefinition();
	}

	@Override
	public INamespaceDefinition resolveNamespace(final String uri) {
		// Unknown URIs return null so that another resolver can handle them.
		if (DVTNamespaceDefinition.URI.equals(uri)) {
			return fNamespaceDefinition;
		} else {
			return null;
		}
	}
}
