package ro.evvono.dvt.ui.waveviewer;

/**
 * Indicates the set of signal to be added in waveform view.
 */
public enum AddToWaveMode {
  /**
   * All signals available in waveform select view.
   */
  ALL_SIGNALS,
  /**
   * Only I/O signals in module under test.
   */
  PORTS,
  /**
   * Selected signals in waveform select view.
   */
  SELECTED_SIGNALS;
}
