/*
 * Adds five search-target codes, 0 through 4, to the base constants; WORD selects plain text
 * search.
 */
package ro.evvono.msdldt.ui.search;

import ro.evvono.dvt.ui.search.ISearchConstantsBase;

public interface ISearchConstants extends ISearchConstantsBase {
	public static final int TYPE = 0; 
	public static final int FIELD = 1; 
	public static final int FUNCTION = 2; 
	public static final int POOL = 3; 
	public static final int WORD = 4; 
}
