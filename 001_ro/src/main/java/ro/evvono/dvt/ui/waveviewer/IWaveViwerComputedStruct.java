package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

/**
 * Interface for computed structures to be used in viewer.
 */
public interface IWaveViwerComputedStruct {

  /**
   * Returns the metadata for the named struct in the requested byte order.
   */
  public WMultiDimensionalMetadata getStructMetadata(String name, boolean isBigEndian);

  /**
   * Both member lists take the total size so offsets can be measured from the correct end of the
   * value.
   */
  public List<WMultiDimensionalMetadata> getBigEndianMembersMetadata(int totalSize);

  public List<WMultiDimensionalMetadata> getLittleEndianMembersMetadata(int totalSize);

}
