/*
 * Signal info with no array ranges; self() returns this instance typed as this class.
 */
package ro.evvono.dvt.ui.waveviewer;

public class DVTWaveformSignalRfInfo extends AbstractDVTWaveformSignalRfInfo<DVTWaveformSignalRfInfo>{


	public DVTWaveformSignalRfInfo signalSelf() {
		return this;
	}
	@Override
	public DVTWaveformSignalRfInfo self()
	{
		return signalSelf();
	}


}
