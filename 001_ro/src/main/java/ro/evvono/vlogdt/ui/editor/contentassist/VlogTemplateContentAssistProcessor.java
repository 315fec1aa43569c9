/*
 * Supplies the content assist templates loaded from the bundled vlog.xml, minus those the current
 * project defines under the same name and those listed as removed for the VLOG language kind.
 */
package ro.evvono.vlogdt.ui.editor.contentassist;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.text.templates.Template;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.codeTemplates.CodeTemplatesUtils;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtils;
import ro.evvono.dvt.ui.views.templates.TemplatesViewUtilsCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Vlog content assist template processor.
 */
public class VlogTemplateContentAssistProcessor extends VlogTemplateContentAssistProcessorCommon {
	/** The path to the templates in the plugin.*/
	public static final String templatePath="/templates/vlog.xml";

	public VlogTemplateContentAssistProcessor(VlogContentAssistProcessorManager manager) {
		super(manager);
	}

	/**
	 * The bundled templates, without those the project redefines (same name) and those the user
	 * removed (names listed in the VLOG file of the removed-templates folder).
	 */
	@Override
	public Template[] getTemplates(String contextTypeId) {
		// Names of the templates the project defines for the vlog nature; bundled templates with
		// these names are hidden.
		Set<String> projectTemplatesNames = TemplatesViewUtilsCommon.loadTemplates(
				LSManager.INSTANCE.getIProject(), "ro.evvono.vlogdt.VlogNature").stream()
			.map(template -> template.getName())
			.collect(Collectors.toSet());

		Set<String> removedTemplatesNames = new HashSet<String>();
		// The removed-templates file is named after the VLOG language kind and is split into names
		// on newlines; when it does not exist, nothing counts as removed.
		File removedTemplatesFile = new File(CodeTemplatesUtils.INSTANCE.getRemovedTemplatesDirectory(), LanguageKind.VLOG.name());
		if (removedTemplatesFile.exists()) {
			String content = DVTFileUtils.getInstance().readFile(removedTemplatesFile);
			removedTemplatesNames.addAll(Arrays.asList(DVTStringUtil.splitWithPattern(DVTStringUtil.newlinePattern, content)));
		}

		// contextTypeId is not used; every bundled template that passes both name filters is
		// returned, in loading order.
		final List<Template> result = TemplatesViewUtils.loadTemplates(templatePath, VlogTemplateContentAssistProcessor.class)
			.stream()
			.filter(template -> !projectTemplatesNames.contains(template.getName()) && !removedTemplatesNames.contains(template.getName()))
			.collect(Collectors.toList());

		return result.toArray(new Template[result.size()]);
	}
}
