/*
 * Minimal IFileInfo filled in through setters by the auto-link manager: it keeps existence,
 * directory flag and length, and drops the name and modification time it is given.
 */
package ro.evvono.dvt.builders;

import org.eclipse.core.filesystem.IFileInfo;

/**
 * Placeholder class for DVTAutoLinkManager
 *
 */
@SuppressWarnings("restriction")
public class FileInfo implements IFileInfo {
  
  /**
   * All three stay false or 0 until a setter runs.
   */
  private boolean exists;
  private boolean directory;
  private long length;
  /**
   * Last modified time is ignored for placeholders. 
   */
  public FileInfo(String name) {
    
  }
  
  // State setters for DVTAutoLinkManager
  public void setExists(boolean exists) {
    this.exists = exists;
  }
  
  public void setLastModified(long lastModified) {
    // Last modified ignored for placeholders
  }
  
  public void setDirectory(boolean directory) {
   this.directory = directory;
  }
  
  public void setLength(long length) {
    this.length = length;
  }
  
  @Override
  public boolean exists() {
    return exists;
  }
  
  @Override
  public boolean isDirectory() {
    return directory;
  }
  
  @Override
  public long getLength() {
    return length;
  }
  
  @Override
  public String getStringAttribute(int attribute) {
    // No attribute is stored: every string query gives null and every flag query false.
    return null;
  }
  
  @Override
  public boolean getAttribute(int attribute) {
    return false;
  }
}
