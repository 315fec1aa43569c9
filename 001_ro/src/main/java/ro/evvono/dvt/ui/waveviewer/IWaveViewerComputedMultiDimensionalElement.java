/*
 * Declares how an element reports its bit size and builds WMultiDimensionalMetadata from a signal
 * value, either as one tree or as big- or little-endian member lists.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

public interface IWaveViewerComputedMultiDimensionalElement {
    public int getBitSize();

    public WMultiDimensionalMetadata getMultiDimensionalMetadata(String signalValue, boolean ascending, int bitSize);

    public List<WMultiDimensionalMetadata> getBigEndianMembersMetadata(String signalValue, int bitSize);

    public List<WMultiDimensionalMetadata> getLittleEndianMembersMetadata(String signalValue, int bitSize);
}
