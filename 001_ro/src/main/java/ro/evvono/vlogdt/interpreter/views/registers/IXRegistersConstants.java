/*
 * Gathers the string constants and the one precompiled regex used by the register view code: name
 * suffixes, an access-rights value, field names and method names. Interface fields are implicitly
 * public, static and final, so all users share these single values.
 */
package ro.evvono.vlogdt.interpreter.views.registers;

import java.util.regex.Pattern;

public interface IXRegistersConstants {
	static final String regBlockSuffix = "_reg_block";
	static final String regSuffix = "_reg";

	static final String rightsReadWrite = "RW";
	/**
	 * Matches a run of zero or more '0' characters, so it also matches the empty string; it is
	 * compiled once because the field is static.
	 */
	static final Pattern leadingZerosPattern = Pattern.compile("0*");

	static final String addrField = "addr";
	static final String rightsField = "rights";
	static final String nameField = "m_name";
	static final String regsInfoField = "m_regs_info";
	static final String rootsField = "m_roots";
	static final String leafNameField = "m_leaf_name";
	static final String submapsField = "m_submaps";

	static final String getSequencerName = "get_sequencer";
	static final String getParentName = "get_parent";
	static final String getFullNameName = "get_full_name";
	static final String getDefaultMapName = "get_default_map";

}
