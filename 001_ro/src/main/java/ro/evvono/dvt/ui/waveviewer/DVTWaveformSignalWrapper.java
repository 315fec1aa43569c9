/*
 * Concrete signal wrapper that passes the scope, signal name, size string and element path
 * unchanged to the shared base.
 */
package ro.evvono.dvt.ui.waveviewer;

public class DVTWaveformSignalWrapper extends AbstractDVTWaveformSignalWrapper
{

  protected DVTWaveformSignalWrapper(String scopeName, String signalName, String signalSize, WSignalElementPath signalPath)
  {
    super(scopeName, signalName, signalSize, signalPath);

  }

}
