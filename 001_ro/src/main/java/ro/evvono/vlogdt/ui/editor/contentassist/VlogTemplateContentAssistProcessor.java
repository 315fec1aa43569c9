package ro.evvono.vlogdt.ui.editor.contentassist;

/**
 * Vlog content assist template processor.
 */
public class VlogTemplateContentAssistProcessor {
	/** The path to the templates in the plugin.*/
	public static final String templatePath="/templates/vlog.xml";
}
