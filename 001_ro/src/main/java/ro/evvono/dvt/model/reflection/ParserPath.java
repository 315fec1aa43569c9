/*
 * A file path key for the parser. The path is normalized and interned, and equality and hashing
 * use only that string, while the MD5, size and modification time travel alongside as metadata.
 * The canonical path is resolved lazily, through the auto-link manager's file info when available
 * or the filesystem otherwise, and then cached. ParserPathCanonical wraps an instance so that it
 * compares by canonical path while forwarding metadata to the wrapped object. On deserialization
 * during a precompiled DB load, both paths are rewritten to the project's local location.
 */
package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.precompiled.PrecompiledDBUtilsCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class ParserPath implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Hashing depends on this field, so changing it on an instance already stored in a hash set or
   * map breaks later lookups.
   */
  public String path;

  /**
   * These metadata fields take no part in equals or hashCode.
   */
  private byte[] md5;
  private long lastModified;
  private long size;

  /**
   * Lazily computed canonical path.
   */
  protected String canonical;

  public static class ParserPathCanonical extends ParserPath
  {
    private static final long serialVersionUID = 1L;

    /**
     * Metadata getters and setters read and write through this reference, so updates made via the
     * canonical view show up on the original.
     */
    private ParserPath parserPath;

    public ParserPathCanonical(ParserPath _parserPath)
    {
      // canonical stays null after this constructor; toCanonical fills it right away, and hashCode
      // relies on that.
      super(_parserPath);
      parserPath = _parserPath;
    }

    @Override
    public String getCanonicalPath()
    {
      return canonical;
    }

    @Override
    public ParserPathCanonical toCanonical()
    {
      return this;
    }

    @Override
    public int hashCode()
    {
      return canonical.hashCode();
    }

    @Override
    public byte[] getMd5()
    {
      return parserPath.md5;
    }

    @Override
    public long getSize()
    {
      return parserPath.size;
    }

    @Override
    public void setMd5(byte[] md5)
    {
      parserPath.md5 = md5;
    }

    @Override
    public long getLastModified()
    {
      return parserPath.lastModified;
    }

    @Override
    public void setLastModified(long lastModified)
    {
      parserPath.lastModified = lastModified;
    }

    @Override
    public void setSize(long size)
    {
      parserPath.size = size;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj) {
        return true;
      }
      if (obj == null) {
        return false;
      }
      // Only canonical strings are compared, and both sides must be exactly ParserPathCanonical.
      if (getClass() != obj.getClass()) {
        return false;
      }
      ParserPathCanonical other = (ParserPathCanonical) obj;
      if (canonical == null) {
        if (other.canonical != null) {
          return false;
        }
      } else if (!canonical.equals(other.canonical)) {
        return false;
      }
      return true;
    }
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj) {
      return true;
    }
    // The instanceof test lets any subclass be compared by its raw path string.
    if (!(obj instanceof ParserPath)) {
      return false;
    }
    ParserPath otherParserPath = (ParserPath) obj;
    return path.equals(otherParserPath.path);
  }

  @Override
  public int hashCode()
  {
    return path.hashCode();
  }

  public ParserPath(String path)
  {
    // Interning makes equal normalized paths share one String instance across many ParserPath
    // objects.
    this.path = DVTStringUtil.intern(Utils.normalizePath(path));
  }

  public ParserPath(ParserPath other)
  {
    // Only the path string is copied; md5, size, lastModified and canonical start out unset.
    this.path = other.path;
  }

  public byte[] getMd5()
  {
    return md5;
  }

  public long getSize()
  {
    return size;
  }

  public void setMd5(byte[] md5)
  {
    this.md5 = md5;
  }

  public void setSize(long size)
  {
    this.size = size;
  }

  public String toString()
  {
    return path;
  }

  public boolean isEmpty()
  {
    return path.isEmpty();
  }

  public int compareTo(ParserPath other)
  {
    return this.path.compareTo(other.path);
  }

  public ParserPathCanonical toCanonical()
  {
    ParserPathCanonical result = new ParserPathCanonical(this);
    // getCanonicalPath also caches the result on this instance before it is copied into the
    // wrapper.
    result.canonical = getCanonicalPath();
    return result;
  }

  public String getCanonicalPath()
  {
    /*
     * If the file is known to the auto-link manager, determine the canonical path from its file info.
     */
    try {
      // The result is cached until resetCanonical clears it, and that includes the fallback
      // values.
      if (canonical == null) {
        final IPath pathPath = Path.fromOSString(path);
        IFileInfo info = DVTAutoLinkManager.getInstance().fetchFileInfo(pathPath);
        if (info != null) {
          // If the file info lacks this string attribute, the raw path is used instead.
          canonical = info.getStringAttribute(64);
          if (canonical == null) {
            canonical = path;
          } else if (!Path.fromOSString(canonical).isAbsolute()) {
            // A relative attribute value is resolved against the original file's directory: a path
            // of /a/b/link.v with value x.v becomes /a/b/x.v.
            canonical = pathPath.removeLastSegments(1).append(canonical).toOSString();
          }
        } else {
          // Files unknown to the auto-link manager are resolved by java.io.File against the real
          // filesystem.
          canonical = new File(path).getCanonicalPath(); 
        }
      }
    } catch (IOException e) {
      // On an I/O failure the raw path is cached, so no retry happens until resetCanonical is
      // called.
      canonical = path;
    }
    return canonical;
  }
  
  public void resetCanonical(){
    canonical = null;
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();

    // Paths are rewritten only when read through a PersistenceInputStream in PRECOMPILED_DB_LOAD
    // mode; otherwise the stored fields stay as they are.
    if (!(in instanceof PersistenceInputStream)) {
      return;
    }
    PersistenceBase persistence = ((PersistenceInputStream) in).getPersistence();
    if (((PersistenceInputStream) in).getModeWrapper().mode != BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_LOAD) {
      return;
    }

    IProject project = persistence.getProject();
    String resolvedPath = PrecompiledDBUtilsCommon.resolveSubstitutedPath(project, this);
    // If the substituted path cannot be resolved, the stored path is kept.
    if (resolvedPath == null) {
      return;
    }

    // A missing source file is only reported to the build console, and loading continues; paths
    // containing the two marker strings are not reported.
    if (!DVTAutoLinkManager.getInstance().fetchFileInfo(Path.fromOSString(resolvedPath)).exists()) {
      if (!path.contains("__vlog__") && !path.contains("<predefined>")) {  // Disable known path expansions.
        DVTBuildConsoleRegistry.getConsole(project).printMessage("Missing source for precompiled file: " + resolvedPath, DVTBuildConsoleCommon.MessageSink.CONSOLE);
      }
    }

    // Update paths to reflect the local precompiled DB configuration of the project.
    path = resolvedPath;
    // Setting canonical here stops getCanonicalPath from resolving the rewritten path again.
    canonical = resolvedPath;
  }

  public long getLastModified()
  {
    return lastModified;
  }

  public void setLastModified(long lastModified)
  {
    this.lastModified = lastModified;
  }

}
