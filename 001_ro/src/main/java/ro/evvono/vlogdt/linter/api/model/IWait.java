package ro.evvono.vlogdt.linter.api.model;

/**
 * Kind separates plain wait, wait fork and wait order statements.
 */
public interface IWait extends IActionBlockContainer, ISourceElement{
	/**
	 * Enum representing the kind of the {@link IWait}.
	 */
	
		public static enum Kind{
		WAIT,
		WAIT_FORK,
		WAIT_ORDER;
				
	}
	public IWait.Kind getKind();

}
