package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that holds the result of computing the instance paths of a VH unit.
 *
 */
public class VHBreadcrumbInstancePathsResult {
	/** 
	 * Actual paths found for the unit 
	 */
	public List<VHBreadcrumbInstancePath> paths = new ArrayList<>(0);
	
	/**
	 * Whether path collection stopped before every path was found.
	 */
	public boolean truncated = false;
	
	public boolean isEmpty() {
		return paths.isEmpty();
	}
}
