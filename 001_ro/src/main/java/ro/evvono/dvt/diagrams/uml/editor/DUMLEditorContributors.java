/*
 * Gives out a shared DUMLEditorContributors object through a static accessor, creating it under a
 * lock when a call finds none stored yet.
 */
package ro.evvono.dvt.diagrams.uml.editor;

public class DUMLEditorContributors extends DUMLEditorContributorsCommon  {

	private static DUMLEditorContributors instance;
	private static final Object lock = new Object();
	
	/**
	 * Returns the instance of this class
	 */
	public static DUMLEditorContributors getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new DUMLEditorContributors();
			}
		}
		return instance;
	}
	
}
