/*
 * Records a prioritize-call rule between two role names together with an invocation kind; all
 * three strings are stored unchanged.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;

public class RfSDLToolEditorPrioritizeCallLayer extends RfDefElement {

	private String role1;
	private String role2;
	private String invocationKind;

	public RfSDLToolEditorPrioritizeCallLayer(RfModule pModule,
			IRfLayersParent pLayersParent, LineInfo pLiStart, String pRole1,
			String pRole2, String pInvocationKind) {
		// This layer has no comment block and no children, and it starts and ends on the same
		// line.
		super(pModule, pLayersParent, 0, pLiStart, pLiStart, null, null);
		role1 = pRole1;
		role2 = pRole2;
		invocationKind = pInvocationKind;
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

	public String getScenarioInvocationKind() {
		return invocationKind;
	}

}
