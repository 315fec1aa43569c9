package ro.evvono.dvt.ls.codeTemplates;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.extendedDataTypes.CodeTemplateData;
import ro.evvono.dvt.ls.extendedDataTypes.CodeTemplatesResponse;

/**
 * The language server's code templates requests on a SystemVerilog project, called as the language
 * server's requests call their managers, behind its licence condition.
 */
class CodeTemplatesRequestsTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void openProject() {
		LSManager.INSTANCE.defaultInit(dir.toString(), "default", EnumSet.of(LanguageKind.VLOG));
		// The .dvt folder is made before any template is saved.
		LSManager.INSTANCE.getIProject().getLocation().append(".dvt").toFile().mkdirs();
	}

	@Test
	void aTemplateSavedTwiceComesBackOnceAmongTheProjectTemplatesOfItsLanguage() {
		CodeTemplateData template = new CodeTemplateData("clocked", null, "clocked block",
				"always_ff @(posedge clk) begin\n  ${cursor}\nend", "ro.evvono.vlogdt.templates.contextType.statement", true);

		// Saving the same name and context twice must update the stored template, not add a second
		// one.
		CodeTemplatesManager.INSTANCE.editCodeTemplate(() -> false, template);
		CodeTemplatesManager.INSTANCE.editCodeTemplate(() -> false, template);
		CodeTemplatesResponse response = CodeTemplatesManager.INSTANCE.getCodeTemplates(() -> false);

		List<CodeTemplateData> custom = response.getCustomTemplates().stream()
				.filter(t -> t.getContextTypeId().equals(template.getContextTypeId())).toList();
		System.out.println("custom: " + custom.stream().map(t -> t.getName() + " / " + t.getGroup()).toList()
				+ ", built-in: " + response.getDefaultTemplates().size());
		assertEquals(1, custom.size());
		assertEquals("clocked", custom.get(0).getName());
		// The group is named after the template's language, not taken from the request.
		assertEquals("SystemVerilog Custom Code Template", custom.get(0).getGroup());
		assertEquals(template.getPattern(), custom.get(0).getPattern());
	}

	@Test
	void aRenamedTemplateReplacesTheOneStoredUnderItsPreviousName() {
		String context = "ro.evvono.vlogdt.templates.contextType.member";
		CodeTemplatesManager.INSTANCE.editCodeTemplate(() -> false,
				new CodeTemplateData("reset_block", null, "", "if (rst) ${cursor}", context, true));
		// This is read from JSON as the client sends it, so previousName reaches the model through
		// the converter.
		CodeTemplateData renamed = JSONConverter.INSTANCE.toModel(JsonParser.parseString("{\"name\":\"sync_reset\","
				+ "\"previousName\":\"reset_block\",\"description\":\"\",\"pattern\":\"if (rst) ${cursor}\","
				+ "\"contextTypeId\":\"" + context + "\",\"custom\":true}"), CodeTemplateData.class);

		CodeTemplatesManager.INSTANCE.editCodeTemplate(() -> false, renamed);

		// Only the new name is left in this context, so the entry under the previous name was
		// replaced.
		assertEquals(List.of("sync_reset"), CodeTemplatesManager.INSTANCE.getCodeTemplates(() -> false).getCustomTemplates()
				.stream().filter(t -> t.getContextTypeId().equals(context)).map(CodeTemplateData::getName).toList());
	}
}
