package ro.evvono.dvt.ui.waveviewer;

import org.eclipse.core.resources.IProject;

/**
 * Base wrapper for a waveform signal. Metadata is loaded lazily, once per instance.
 */
public abstract class AbstractDVTWaveformSignalWrapper {
  
  private WMultiDimensionalMetadata metadata;
  /**
   * Kept separately from metadata so that a null load result is not fetched again.
   */
  private boolean metadataLoaded;

  protected boolean selected;
  protected String name;
  protected String type;
  protected String width;
  protected WSignalElementPath path;

  protected AbstractDVTWaveformSignalWrapper(String name, String type, String width, 
      WSignalElementPath path) {
    super();
    
    this.name = name;
    this.type = type;
    this.path = path;
    this.width = width;
    // type must not be null, or this call throws a NullPointerException. For "real" the width
    // given is replaced by "64".
    if(type.equals("real")) {
      //For real, force width to 64.
      this.width = "64";
    }
  }

  public String getName() {
    return this.name;
  }
  
  /**
   * Retrieves the multidimensional metadata associated with the signal, loading it on the first
   * call.
   * @param project the project of the signal
   * @return {@link WMultiDimensionalMetadata} of the signal
  */
  public WMultiDimensionalMetadata getMetadata(IProject project) {
    // Only the first call loads anything. The project passed on later calls is ignored, even if it
    // differs.
    if (!metadataLoaded) {
      metadata = DVTVCDUtils.getMultiDimensionalMetadata(project, this.path);
      metadataLoaded = true;
    }
    return metadata;
  }

  /**
   * Retrieves the already set multidimensional metadata, or null if loading was not previously
   * triggered using {@link #getMetadata(IProject)}.
   *
   * @return {@link WMultiDimensionalMetadata} that is already set or null
   */
  public WMultiDimensionalMetadata getCachedMetadata() {
    return metadata;
  }
  
  public WSignalElementPath getPath() {
    return this.path;
  }
  
  public String getType() {
    return this.type;
  }
  
  public String getWidth() {
    return this.width;
  }
  
  public boolean isSelected() {
    return this.selected;
  }
  
  public void setSelected(boolean selected) {
    this.selected = selected;
  }
}
