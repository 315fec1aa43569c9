package ro.evvono.vlogdt.interpreter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.GoToInfo;

class IXSerializedModelUtilsTest {

	@Test
	void createCallWithTextReadsBackFromItsSerializedForm() {
		// The text holds quotes, a tab, '<', '&' and '@', so each of them goes through the
		// serialized form.
		GoToInfo call = GoToInfo.of("/tmp/env.sv", -1, -1, 42, "m_agent = agent#(8)::type_id::create(\"a@b\", this);\t// <x & y>", LanguageKind.VLOG);

		String serialized = IXSerializedModelUtils.formatGoToInfoWithText(call, true);
		GoToInfo back = IXSerializedModelUtils.parseGoToInfo(serialized);

		assertEquals(42, back.line);
		assertEquals("/tmp/env.sv", back.filePath);
		// '@' would split the record, so it is written as a space; the other characters come back as they were
		assertEquals("m_agent = agent#(8)::type_id::create(\"a b\", this);\t// <x & y>", back.text);
	}

	@Test
	void notAvailableMarkerReadsAsNoLocation() {
		assertNull(IXSerializedModelUtils.parseGoToInfo("N/A"));
	}
}
