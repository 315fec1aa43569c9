/*
 * Integer codes for the symbol kinds a search targets, 0 to 7. Callers compare them by equality
 * and in switches, so each value must stay distinct.
 */
package ro.evvono.vlogdt.ui.search;

import ro.evvono.dvt.ui.search.ISearchConstantsBase;

public interface ISearchConstants extends ISearchConstantsBase{
	
	public static final int TYPE = 0;
	public static final int FUNCTION = 1;
	public static final int FIELD = 2;
	public static final int EVENT = 3;
	public static final int COVERGROUP = 4;
	public static final int TASK = 5;
	public static final int TEXT = 6;
	public static final int MACRO = 7;
}
