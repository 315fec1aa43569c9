/*
 * Presents a reflected macro's kind and literal value as strings, with defaults so that neither
 * getter returns null.
 */
package ro.evvono.edt.specador;

import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfMacro;

public class MacroWrapper extends Wrapper{

	private RfMacro macro;

	public MacroWrapper(SpecadorModel model, RfMacro macro) {
		super(model, macro);
		this.macro = macro;
	}

	public String getType() {
		String type = "";
		// A missing macro type is reported as "preprocessing", and any other type is lower-cased.
		if (macro.getMacroType() == null) {
			type = "preprocessing";
		}else{
			type = macro.getMacroType().toLowerCase();
		}
		return type;
	}
	
	public String getValue() {
		String value = macro.getStringLiteral();
		value = value != null ? value : "";
		return value;
	}

}
