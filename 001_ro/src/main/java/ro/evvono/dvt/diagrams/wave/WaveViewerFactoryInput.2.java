package ro.evvono.dvt.diagrams.wave;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Pin action for the language-server client: messages go to the client popup, and the checked
 * state is kept locally.
 */
public class WaveViewerFactoryInput extends WaveViewerFactoryInputCommon {

	private boolean checked;

	public WaveViewerFactoryInput(WaveDiagramEditor editor) {
		super(editor);
	}

	@Override
	protected void showMessage(String message) {
		LClient.INSTANCE.showPopupMessage(MessageType.Info, message);
	}

	@Override
	public boolean isInputChecked() {
		return checked;
	}

	/**
	 * Refuses, returning false, if the selected project already has a wave input. Otherwise it
	 * checks the action and runs the pin flow.
	 */
	@Override
	public boolean setAsInput() {
		IProject destinationProject = DVTVCDUtils.getInstance().getSelectedProject();
		if (DVTWaveViewIDEFactory.getInstance().hasInput(destinationProject)) {
			return false;
		}
		setInputChecked(true);
		run();
		return true;
	}

	/**
	 * Also refreshes the cached project from the language-server manager as a side effect.
	 */
	public boolean isCurrentInput() {
		project = LSManager.INSTANCE.getIProject();
		WaveDiagramEditor currentInput = DVTWaveViewIDEFactory.getInstance().getInput(project);
		// Two editors are treated as the same input when their file paths are equal.
		if (currentInput != null && currentInput.getFilePath().equals(editor.getFilePath())) {
			return true;
		}
		return false;
	}

	public void setInputChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	protected IProject getProject() {
		return DVTVCDUtils.getInstance().getSelectedProject();
	}

	@Override
	protected void afterToggle() {

	}

}
