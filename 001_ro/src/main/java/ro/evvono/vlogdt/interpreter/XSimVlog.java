package ro.evvono.vlogdt.interpreter;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveformViewerParams;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

/**
 * Simulator implementation for Verilog projects.
 */
public class XSimVlog extends XSimVlogCommon {

  public XSimVlog(RfMixedLangProject project, IXSim.XSimMode simMode, ELManager manager, boolean interactiveMode, IProgressMonitor monitor) {
    // The superclass takes the manager before simMode, which is the reverse of this constructor's
    // parameter order.
    super(project, manager, simMode, interactiveMode, monitor);
  }

  @Override
  protected void initRun() {
  }

  @Override
  protected void afterSample() {
  }

  /**
   * Opens the wave viewer for the given sample.
   * @param sample the sample to be opened
   */
  @Override
  public void logDebug(String sample) {
    LClient lClient = LClient.INSTANCE;
    // The open request is handed to the language server client, and the boolean false is passed
    // with the sample.
    lClient.run((server) -> {
      server.openWaveformViewer(new OpenWaveformViewerParams(sample, false));
    });
  }
}
