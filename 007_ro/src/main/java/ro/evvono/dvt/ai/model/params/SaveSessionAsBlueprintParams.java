package ro.evvono.dvt.ai.model.params;

/**
 * The request carries no data; the core saves its current session.
 */
public class SaveSessionAsBlueprintParams {

	/**
	 * With no fields, the request serializes to an empty JSON object.
	 */
	public SaveSessionAsBlueprintParams() {
	}

}
