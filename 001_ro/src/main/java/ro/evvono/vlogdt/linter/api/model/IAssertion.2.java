package ro.evvono.vlogdt.linter.api.model;

/**
 * Purpose is to represent Assertion's (immediate or concurrent)
 */
public interface IAssertion extends IActionBlockContainer, ISourceElement{
	/**
	 * Enum representing the kind of the {@link IAssertion}.
	 */
	public static enum Kind{
    /**
     * Kind gives the assertion keyword; Execution separately says whether it is immediate or
     * concurrent, so any kind pairs with either.
     */
    ASSERT,
    ASSUME,
    COVER,
    EXPECT,
    RESTRICT;
	}
	/**
	 * Enum representing the type of the {@link IAssertion}.
	 */
	public static enum Execution{
	  CONCURRENT,
	  IMMEDIATE;
	}

  public Kind getKind();
  public Execution getExecution();
}
