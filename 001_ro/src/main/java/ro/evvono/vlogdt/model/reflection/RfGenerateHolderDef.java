/*
 * Abstract definition element for code that holds generate blocks. It carries two flags about
 * generate blocks written without begin...end, reports its name as its info, and gives a fixed
 * member template context type.
 */
package ro.evvono.vlogdt.model.reflection;

public abstract class RfGenerateHolderDef extends RfDefElement {
	
    private static final long serialVersionUID = 1L;

	// true if a generate block has generate blocks inside without begin... end 
	private transient boolean hasImplicitGenerateBlocks;
	/**
	 * Kept apart from the flag above so that included generate blocks are tracked separately;
	 * being transient, it is not serialized and reads false after deserialization.
	 */
	private transient boolean hasImplicitIncludedGenerateBlocks;

	protected RfGenerateHolderDef(RfFileDef f,WrapperInfo info) {
		super(f,info);
	}
	
	public String getInfo() {
		return getName();
	}
	
	public boolean hasImplicitGenerateBlocks() {
		return hasImplicitGenerateBlocks;
	}
	
	public void setHasImplicitGenerateBlocks(boolean b) {
		hasImplicitGenerateBlocks = b;
	}

	public boolean hasImplicitIncludedGenerateBlocks() {
		return hasImplicitIncludedGenerateBlocks;
	}
	
	public void setHasImplicitIncludedGenerateBlocks(boolean b) {
		hasImplicitIncludedGenerateBlocks = b;
	}
	
	/**
	 * The same context type id is returned for every instance, whatever its name.
	 */
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.member"; //$NON-NLS-1$
	}
	
}
