/*
 * Supplies the bundled VHDL templates for content assist, leaving out any a project defines itself
 * and any listed as removed. getTemplates builds two sets of names. The first comes from the
 * project's templates for the VHDL nature; the second is read line by line from a per-language
 * file in the removed-templates directory. It then loads the bundled file at TEMPLATES_PATH and
 * keeps only templates whose name is in neither set. The base class merges this result with its
 * core templates.
 */
package ro.evvono.vhdldt.ui.editor.contentassist;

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
import ro.evvono.vhdldt.ui.editor.VhdlEditor;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogTemplateContentAssistProcessor;

/**
 * Computes templates proposals for VHDL files.
 */
public class VhdlTemplateContentAssistProcessor extends VhdlTemplateContentAssistProcessorCommon {

	public VhdlTemplateContentAssistProcessor(VhdlEditor editor, VhdlContentAssistProcessorManager manager) {
		super(editor, manager);
	}
	
	@Override
	public Template[] getTemplates(String contextTypeId) {
		// A project template with the same name hides the bundled one.
		Set<String> projectTemplatesNames = TemplatesViewUtilsCommon.loadTemplates(
				LSManager.INSTANCE.getIProject(),
				"ro.evvono.vhdldt.VhdlNature").stream()
			.map(template -> template.getName())
			.collect(Collectors.toSet());
		
		Set<String> removedTemplatesNames = new HashSet<String>();
		File removedTemplatesFile = new File(CodeTemplatesUtils.INSTANCE.getRemovedTemplatesDirectory(), LanguageKind.VHDL.name());
		// If the file is absent, the set stays empty and no bundled template is dropped by it.
		if(removedTemplatesFile.exists()) {
			String content = DVTFileUtils.getInstance().readFile(removedTemplatesFile);
			// Each line is one removed name; content "a" newline "b" gives the set {"a", "b"}.
			removedTemplatesNames.addAll(Arrays.asList(DVTStringUtil.splitWithPattern(DVTStringUtil.newlinePattern, content)));
		}
				
		// The bundled file is loaded with VlogTemplateContentAssistProcessor as the class
		// argument, and is filtered by exact, case-sensitive name.
		final List<Template> result = TemplatesViewUtils.loadTemplates(TEMPLATES_PATH, 
				VlogTemplateContentAssistProcessor.class)
			.stream()
			.filter(template -> !projectTemplatesNames.contains(template.getName()) && !removedTemplatesNames.contains(template.getName()))
			.collect(Collectors.toList());
		
		return result.toArray(new Template[result.size()]);
	}

}
