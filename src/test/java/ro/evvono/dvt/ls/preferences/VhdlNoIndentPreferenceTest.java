package ro.evvono.dvt.ls.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import ro.evvono.dvt.LanguageKind;

/**
 * A VHDL "no indent" formatter setting received from the client reaches the VHDL formatter
 * preferences, whose keyword list is the VHDL block keywords (not the SystemVerilog ones).
 */
class VhdlNoIndentPreferenceTest
{
	@Test
	void vhdlNoIndentSettingEnablesOnlyVhdlBlockKeywords()
	{
		JsonObject setting = new JsonObject();
		setting.addProperty("architecture", true);
		setting.addProperty("process", true);
		// All three flags are true, but only keywords defined for VHDL are kept.
		setting.addProperty("module", true); // a SystemVerilog keyword: no VHDL definition takes it
		Object stored = PreferenceValuesMapper.INSTANCE.getDVTPreferenceValue("format.indent.no_indent_keywords", setting,
				LanguageKind.VHDL);
		// The stored value lists the enabled VHDL keywords joined by commas with no spaces;
		// "module" is dropped.
		assertEquals("architecture,process", stored);
	}
}
