package ro.evvono.dvt.ui.editor.breadcrumb;

/**
 * A breadcrumb viewer bound to an editor, which follows the readiness of the model and the
 * read-only state of the editor.
 */
public class ThickBreadcrumbViewer implements AbstractBreadcrumbViewer {

	/**
	 * Starts ready, so the viewer is editable until it is told otherwise.
	 */
	private boolean modelReady = true;

	private boolean readOnly;

	public void setModelReady(boolean modelReady) {
		this.modelReady = modelReady;
	}

	public boolean isModelReady() {
		return modelReady;
	}

	/**
	 * Makes the viewer read-only while the model is not ready, and editable again once it is.
	 */
	public void changeReadOnlyState() {
		// Reads modelReady at the time of the call; setModelReady alone does not change the
		// read-only state.
		readOnly = !modelReady;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
