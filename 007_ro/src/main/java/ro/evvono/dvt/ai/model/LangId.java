package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * Language ids sent by the core; each constant is named as the LanguageKind it stands for, and
 * getValue gives the id written out.
 */
public enum LangId implements IStringRepresentableEnum {

	/**
	 * The id string differs from the constant name: VLOG's id is "systemverilog".
	 */
	VLOG("systemverilog"),
	VHDL("vhdl"),
	E("e"),
	PSS("pss"),
	SLN("sln"),
	MSDL("msdl");

	private String value;

	private LangId(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}
}
