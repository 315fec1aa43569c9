/*
 * Debug identifier strings, added to those inherited from IDVTDebugConstants.
 */
package ro.evvono.dvt.debug.core.model;

import ro.evvono.dvt.launch.IDVTDebugConstants;

public interface DebugConstants extends IDVTDebugConstants {
	final static public String DVT_DEBUG_ID = "ro.evvono.dvt.debug"; 
	final static public String PSSDT_DEBUG_ID = "ro.evvono.pssdt.debug"; 

}
