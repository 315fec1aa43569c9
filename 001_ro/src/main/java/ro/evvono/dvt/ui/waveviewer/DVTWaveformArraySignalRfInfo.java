/*
 * Signal info for an array signal, carrying two lists of inclusive index ranges; the setters
 * return this so calls can be chained. In EmptyWaveformViewerUtilsCommon the first ranges are
 * expanded into one signal name per index combination, while the second ranges only multiply each
 * signal's width.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

public class DVTWaveformArraySignalRfInfo extends AbstractDVTWaveformSignalRfInfo<DVTWaveformArraySignalRfInfo> {

  private List<ElementRange> firstRanges;
  private List<ElementRange> secondRanges;


  public List<ElementRange> getFirstRanges() {
    return firstRanges;
  }

  public List<ElementRange> getSecondRanges() {
    return secondRanges;
  }

  public DVTWaveformArraySignalRfInfo setFirstRanges(List<ElementRange> firstRanges) {
    this.firstRanges = firstRanges;
    return this;
  }

  public DVTWaveformArraySignalRfInfo setSecondRanges(List<ElementRange> secondRanges) {
    this.secondRanges = secondRanges;
    return this;
  }

  protected DVTWaveformArraySignalRfInfo arraySelf() {
    return this;
  }

  @Override
  protected DVTWaveformArraySignalRfInfo self() {
    return arraySelf();
  }
}
