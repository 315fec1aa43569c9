package ro.evvono.dvt.diagrams.uml.rendering;

/**
 * Main class for the default rendering settings for classes/nested members and
 * edges
 */
public class UMLRendering extends UMLDefaultRendering {

	private static UMLRendering instance;

	/**
	 * Creation is synchronized, so only one instance is ever built.
	 */
	public static UMLRendering getInstance() {
		synchronized (UMLRendering.class){
			if(instance == null){
				instance = new UMLRendering();
			}
		}
		return instance;
	}

}
