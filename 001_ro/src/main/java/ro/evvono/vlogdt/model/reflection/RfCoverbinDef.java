/*
 * Declaration record for a coverbin, built from wrapper info; it supplies no info text and returns
 * null.
 */
package ro.evvono.vlogdt.model.reflection;

public class RfCoverbinDef extends RfDefElement {

	private static final long serialVersionUID = 1L;

	public RfCoverbinDef(RfFileDef fileDef, WrapperInfo info) {
		super(fileDef, info);
	}

	@Override
	public String getInfo() {
		return null;
	}
	
}
