/*
 * Definition record for a default constructor, built on the field-definition base; both
 * constructors just forward to the base, and getInfo reports only the name.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vlogdt.parser.ReparseInfo;

public class RfDefaultConstructorDef extends RfFieldDef {
	private static final long serialVersionUID = 1L;

	public RfDefaultConstructorDef(RfFileDef fileDef, WrapperInfo declModifiers) {
		super(fileDef, declModifiers, false);
	}

	public RfDefaultConstructorDef(RfFileDef fileDef, String name, LineInfo nameStart, LineInfo nameEnd, CommentBlock commentBlock, ReparseInfo reparseInfo, boolean retainName) {
		super(fileDef, name, nameStart, nameEnd, commentBlock, reparseInfo, retainName);
	}

	@Override
	public String getInfo() {
		// Returns the bare name, with no type or signature text added.
		return getName();
	}
}
