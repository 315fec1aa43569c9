package ro.evvono.dvt.ls.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.LanguageKind;

/**
 * Default settings of a language-server preference store: a SystemVerilog store adopts the
 * shared defaults plus the Verilog table, whose preprocessor list is built from the directive
 * enum (the enum names RfLibrary as the scope of library-level directives).
 */
class LSPreferenceStoreTest
{
	/**
	 * The preprocessor default is a single string of directives separated by ';', so it is split
	 * before checking for individual directives.
	 */
	@Test
	void verilogStoreListsPreprocessorDirectivesOthersDoNot()
	{
		LSPreferenceStore vlog = new LSPreferenceStore(LanguageKind.VLOG, null);
		List<String> directives = Arrays.asList(vlog.getString("verilog.language.preproc").split(";"));
		assertTrue(directives.contains("`include"));
		assertTrue(directives.contains("`timescale"));
		assertTrue(directives.contains("`begin_keywords"));
		// shared defaults are there too
		assertEquals(4, vlog.getInt("tabWidth"));

		LSPreferenceStore vhdl = new LSPreferenceStore(LanguageKind.VHDL, null);
		// A VHDL store gets the shared defaults but not the Verilog table, so the Verilog key is
		// absent from it.
		assertFalse(vhdl.contains("verilog.language.preproc"));
	}
}
