package ro.evvono.vlogdt.model.reflection;

/**
 * Definition of a modport.
 */
public class RfModportDef extends RfDefElement {

	/**
	 * serial UID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param fileDef
	 * @param info
	 */
	public RfModportDef(RfFileDef fileDef, WrapperInfo info) {
		super(fileDef, info);
	}

	/**
	 * @return the name
	 */
	public String getInfo() {
		// The info shown for a modport definition is its name.
		return this.getName();
	}
	
	
}
