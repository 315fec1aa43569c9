/*
 * Records an avoid-call rule between two role names, stored as given, together with an inside or
 * outside position.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

public class RfSDLToolEditorAvoidCallLayer extends RfDefElement {

	private String role1;
	private String role2;
	private boolean inside;

	public RfSDLToolEditorAvoidCallLayer(RfModule pModule,
			IRfLayersParent pLayersParent, LineInfo pLiStart, String pRole1,
			String pRole2, String pPosition) {
		super(pModule, pLayersParent, 0, pLiStart, pLiStart, null, null);
		role1 = pRole1;
		role2 = pRole2;
		// Only the exact text "in" means inside; any other value, null included, means outside.
		inside = "in".equals(pPosition);
	}

	@Override
	public String getInfo() {
		// Has no info text to show.
		return null;
	}

	public String getRole1() {
		return role1;
	}

	public String getRole2() {
		return role2;
	}

	public boolean inside() {
		return inside;
	}

	public boolean outside() {
		return !inside;
	}

}
