package ro.evvono.dvt.ls.extendedDataTypes;

/**
 * Contains the methods used as parameters for wave viewer commands.
 */
@SuppressWarnings("unused")
public interface IWaveViewerParams {

  /**
   * Gets the id of the wave viewer editor.
   *
   * @return the wave viewer editor id
   */
  String getEditorId();


}
