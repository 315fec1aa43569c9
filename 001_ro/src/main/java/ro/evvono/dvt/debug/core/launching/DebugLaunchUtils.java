package ro.evvono.dvt.debug.core.launching;

/**
 * Holder for a debug initialization hook whose initialize call has no effect.
 */
public class DebugLaunchUtils {
	public static void initialize(){
		
	}
}
