package ro.evvono.dvt.ui.views;

import java.util.List;

/**
 * Input parameters of the members view
 *
 */
public class MembersViewInput{

	/**
	 * List of element wrappers.
	 */
	private List<IDVTElementWrapper> wrappers;
	/**
	 * Whether all elements are shown.
	 */
	private boolean showAll;
	
	/**
	 * Return list of element wrappers
	 * @return
	 */
	public List<IDVTElementWrapper> getWrappers(){
		return this.wrappers;
	}
	
	public boolean getShowAll(){
		return this.showAll;
	}
	
	/**
	 * The list is stored as given, not copied, and may be null.
	 */
	public MembersViewInput(List<IDVTElementWrapper> wrappers, boolean showAll){
		this.wrappers = wrappers;
		this.showAll = showAll;
	}
}
