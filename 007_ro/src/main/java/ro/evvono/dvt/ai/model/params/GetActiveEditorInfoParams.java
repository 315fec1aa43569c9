package ro.evvono.dvt.ai.model.params;

/**
 * The request carries no data; the host answers from its active editor.
 */
public class GetActiveEditorInfoParams {

}
