package ro.evvono.dvt.ls.extendedDataTypes;

/**
 * Contains the methods used as parameters for wave viewer commands.
 */
@SuppressWarnings("unused")
public interface IWaveViewerParams {

  /**
   * Gets the wave viewer path.
   *
   * @return the wave viewer path
   */
  String getWaveViewerPath();


}
