package ro.evvono.dvt.ls.codeTemplates;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.templates.Template;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.extendedDataTypes.CodeTemplateData;
import ro.evvono.dvt.ui.editor.contentasisst.DVTTemplateContentAssistProcessorManager;
import ro.evvono.vhdldt.ui.editor.contentassist.VhdlTemplateContentAssistProcessor;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogTemplateContentAssistProcessor;

/**
 * The class with static utility methods for the "code templates" feature
 *
 */
public enum CodeTemplatesUtils {

	INSTANCE;

	/**
	 * Keys are project nature ids; each value is the group label sent to the client for that
	 * nature's custom templates.
	 */
	private static final Map<String, String> customTemplateNames = new HashMap<String, String>() {
		{
			put("ro.evvono.vlogdt.VlogNature", "SystemVerilog Custom Code Template");
			put("ro.evvono.vhdldt.VhdlNature", "VHDL Custom Code Template");
		}
		private static final long serialVersionUID = 1L;
	};

	private static final Map<String, String> defaultTemplateNames = new HashMap<String, String>() {
		{
			put("ro.evvono.vlogdt.VlogNature", "SystemVerilog Default Code Template");
			put("ro.evvono.vhdldt.VhdlNature", "VHDL Default Code Template");
		}
		private static final long serialVersionUID = 1L;
	};

	/**
	 * Get the folder where the removed templates are saved
	 * 
	 * @return the removed templates folder
	 */
	public File getRemovedTemplatesDirectory() {
		// If DVT_USER_DIR is not set, the path starts with "null", because StringBuilder appends a
		// null String as that text.
		String dvtUserDir = System.getenv("DVT_USER_DIR");
		StringBuilder pathBuilder = new StringBuilder().append(dvtUserDir).append(File.separator).append("ls")
				.append(File.separator).append("removed_templates");

		return new File(pathBuilder.toString());
	}

	/**
	 * Get the project nature corresponding to the given template
	 * 
	 * @param contextId
	 *            the id of the template context
	 * @return the corresponding target nature
	 */
	public LanguageKind getProjectNatureFromTemplateContext(String contextId) {

		if (contextId == null) {
			return null;
		}

		// The match is case-insensitive and uses contains, so "vlog.statement" and "VLOG" both
		// give VLOG.
		contextId = contextId.toUpperCase();

		// VLOG is tested first, so an id containing both names maps to VLOG.
		if (contextId.contains(LanguageKind.VLOG.name())) {
			return LanguageKind.VLOG;
		}
		if (contextId.contains(LanguageKind.VHDL.name())) {
			return LanguageKind.VHDL;
		}

		return null;
	}

	/**
	 * Achieve the corresponding object for handling the given project nature
	 * 
	 * @param nature
	 *            the target project nature
	 * @return the corresponding object for handling the nature
	 */
	public DVTTemplateContentAssistProcessorManager getTemplateProcessor(String nature) {

		DVTTemplateContentAssistProcessorManager processor = null;
		if ("ro.evvono.vlogdt.VlogNature".equals(nature)) {
			// A new processor is created on each call; an unknown nature gives null.
			processor = new VlogTemplateContentAssistProcessor(null);
		} else if ("ro.evvono.vhdldt.VhdlNature".equals(nature)) {
			processor = new VhdlTemplateContentAssistProcessor(null, null);
		}

		return processor;
	}

	/**
	 * Returns the client form of a template; the group is null for a nature that is not in the
	 * maps.
	 */
	public CodeTemplateData convertTemplate(Template template, String nature, boolean isCustom) {
		return new CodeTemplateData(
				template.getName(),
				isCustom ? customTemplateNames.get(nature) : defaultTemplateNames.get(nature),
				template.getDescription(),
				template.getPattern(), template.getContextTypeId(), isCustom);
	}
}
