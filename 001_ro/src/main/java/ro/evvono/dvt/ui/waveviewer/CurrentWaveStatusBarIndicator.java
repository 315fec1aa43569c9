package ro.evvono.dvt.ui.waveviewer;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;

/**
 * Listens to changes in the current wave editor and notifies the language client about it
 */
public class CurrentWaveStatusBarIndicator implements ICurrentWaveListener {

  @Override
  public void onCurrentWaveChanged(WaveDiagramEditor waveDiagramEditor) {
    WaveDiagramEditor projectEditor = DVTWaveViewIDEFactory
        .getInstance()
        .getEditor(LSManager.INSTANCE.getIProject());
    // A null editor with an editor still open for the project does not clear the client input.
    if (waveDiagramEditor == null && projectEditor != null) {
      //keep the current input while the project still has a wave editor
      return;
    }

    // The input is cleared only when no wave editor remains for the project.
    if (waveDiagramEditor == null) {
      LClient.INSTANCE.run(s -> s.waveSetInput(null));
      return;
    }

    LClient.INSTANCE.run(s -> s.waveSetInput(waveDiagramEditor.getClientId()));
  }
}
