/*
 * Singleton variant of the shared viewer helpers: resolveEditor always yields null, and
 * updateSignalsTable attaches the signals and then tells the language-server client how to expand
 * the table.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformViewerUpdateSignalsPanelParams;

public class EmptyWaveformViewerUtils extends EmptyWaveformViewerUtilsCommon {


  private static EmptyWaveformViewerUtils instance;

  /**
   * Synchronized so that concurrent first calls cannot create two instances.
   */
  public static synchronized EmptyWaveformViewerUtils getInstance() {
    if (instance == null) {
      instance = new EmptyWaveformViewerUtils();
    }
    return instance;
  }


  @Override
  public WaveDiagramEditor resolveEditor(WaveDiagramEditor wdedCommon, String groupName, IProject project)
  {
    return null;
  }


  @Override
  public WSignalsTableGroup updateSignalsTable(WaveDiagramEditor wded, String groupName, List<AbstractDVTWaveformSignalWrapper> sigInfos)
  {
    WSignalsTableGroup group = attachSignals(wded, groupName, sigInfos);
    // True only when the target is the "default" group and attachSignals returned null. The group,
    // possibly null, is still returned to the caller.
    boolean defaultExpanded = "default".equals(groupName) && group == null;
    LClient.INSTANCE.run(s -> s.updateSignalsTable(new WaveformViewerUpdateSignalsPanelParams(wded.getClientId(),
        0, "customExpandStateInfo", defaultExpanded)));
    return group;
  }

}
