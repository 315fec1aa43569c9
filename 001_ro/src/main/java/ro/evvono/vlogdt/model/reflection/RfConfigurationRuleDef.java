/*
 * Declaration record for a configuration rule that starts and ends at the same line info; its info
 * text is the rule name and it uses the member template context.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

public class RfConfigurationRuleDef extends RfDefElement {

	private static final long serialVersionUID = 1L;

	public RfConfigurationRuleDef(RfFileDef fileDef, String name, LineInfo start, boolean invalidated) {
		super(fileDef, name, start, start, null, null, invalidated);
	}

	@Override
	public String getInfo() {
		return getName();
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.member";
	}
}
