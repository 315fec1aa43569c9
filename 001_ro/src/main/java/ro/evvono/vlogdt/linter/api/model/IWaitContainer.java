package ro.evvono.vlogdt.linter.api.model;

import java.util.Set;

/**
 * Interface that models elements containing wait statements.
 * 
 */
public interface IWaitContainer extends IContainer {
	/**
	 * Gets the wait statements from this code element.
	 * 
	 * @return a {@link Set} of {@link IWait}.
	 */
	public Set<IWait> getWaits();
}
