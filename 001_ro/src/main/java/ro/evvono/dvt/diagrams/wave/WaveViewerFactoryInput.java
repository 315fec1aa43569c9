/*
 * Makes the editor's wave the input of a project, reporting through the language-server client
 * popup. The pinned and checked flags live in plain fields and start false. activate and
 * setAsInput refuse when the wave-view factory already holds an editor for the project. Otherwise
 * they set their flags and call run; because the flag is now true, the base class takes its
 * register branch. isCurrentWaveInput and isCurrentInput reload the inherited project field from
 * the language-server manager and compare the registered editor with this one.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.MessageType;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;

/**
 * Action for setting the current wave viewer as input for the selected
 * project.
 * <p>
 * Pin action for the language-server client: messages go to the client popup, and the checked
 * state is kept locally.
 */
public class WaveViewerFactoryInput extends WaveViewerFactoryInputCommon
{


    /**
     * Read by the base run through isPinned: true registers the editor for the project, false
     * removes it.
     */
    private boolean pinned;

    public WaveViewerFactoryInput(WaveDiagramEditor editor)
    {
        super(editor);
    }

    @Override
    protected IProject getProject()
    {
        return DVTVCDUtils.getInstance().getProject();
    }

    @Override
    protected void showMessage(String msg)
    {
        LClient.INSTANCE.showPopupMessage(MessageType.Info, msg);
    }

    @Override
    public boolean isPinned()
    {
        return pinned;
    }

    @Override
    public boolean activate()
    {
        // The project is read fresh here, while run later uses the inherited project field.
        IProject iProject = DVTVCDUtils.getInstance().getProject();
        // nothing to do if the project already has an input editor
        if (DVTWaveViewIDEFactory.getInstance().hasEditor(iProject))
        {
            return false;
        }

        // Must be set before run, or run would take the removal branch.
        setPinned(true);
        this.run();
        return true;
    }

    public boolean isCurrentWaveInput()
    {
        // Reassigns the shared field, so a later run acts on this project, not the one read at
        // construction.
        project = LSManager.INSTANCE.getIProject();
        WaveDiagramEditor iEditor = DVTWaveViewIDEFactory.getInstance()
                .getEditor(project);
        // Null when no editor is registered; the match is by client id, not by identity.
        if (iEditor != null
                && iEditor.getClientId().equals(editor.getClientId()))
        {
            return true;
        }
        return false;
    }

    @Override
    protected void afterRun()
    {
        return;
    }

    public void setPinned(boolean pinned)
    {
        this.pinned = pinned;
    }



	private boolean checked;

	@Override
	public boolean isInputChecked() {
		return checked;
	}

	@Override
	public boolean setAsInput() {
		// Same guard as activate, but this method also sets the checked flag before running.
		IProject destinationProject = DVTVCDUtils.getInstance().getProject();
		if (DVTWaveViewIDEFactory.getInstance().hasEditor(destinationProject)) {
			return false;
		}
		setInputChecked(true);
		setPinned(true);
		run();
		return true;
	}

	public boolean isCurrentInput() {
		project = LSManager.INSTANCE.getIProject();
		WaveDiagramEditor currentInput = DVTWaveViewIDEFactory.getInstance().getEditor(project);
		// Unlike isCurrentWaveInput, this matches by source name.
		if (currentInput != null && currentInput.getSourceName().equals(editor.getSourceName())) {
			return true;
		}
		return false;
	}

	public void setInputChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	protected void afterToggle() {

	}

}
