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

/**
 * Equality, hashing and ordering use only the normalized path string; md5, size and lastModified
 * are ignored.
 */
public class ParserPath implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    public String path; 
    
    @Override
    public boolean equals(Object other)
    {
        if (this == other) 
            return true; 
        
        if (!(other instanceof ParserPath))    
            return false;     
        
        return path.equals(((ParserPath) other).path);
    }
    
    @Override
    public int hashCode()
    {
        return path.hashCode();
    }
    
    public ParserPath(String path)
    {
        // The path is normalized before interning, so equal spellings of one file share a single
        // string.
        this.path = DVTStringUtil.intern(Utils.normalizePath(path));
    }
    
    /**
     * Reuses the already normalized path as is; the file metadata and the canonical cache are not
     * copied.
     */
    public ParserPath(ParserPath parserPath)
    {
        this.path = parserPath.path;
        
    }
    
    private byte[] md5;
    private long lastModified;
    private long size;
    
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
    
    @Override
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
    
    /**
     * Snapshot of a path whose canonical form is fixed at creation; metadata reads and writes go
     * through to the wrapped ParserPath.
     */
    public static class ParserPathCanonical extends ParserPath
    {
        private static final long serialVersionUID = 1L;
        
        private ParserPath parserPath; 
        
        public ParserPathCanonical(ParserPath parserPath)
        {
            super(parserPath);
            this.parserPath = parserPath;
        }
        
        @Override
        public String getCanonicalPath()
        {
            // the canonical path was already computed
            return canonical;
        }
        
        @Override
        public ParserPathCanonical toCanonical()
        {
            return this;
        }

        /**
         * Hashes and compares by the canonical string, so two different spellings of one file are
         * equal here, unlike in the base class.
         */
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
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ParserPathCanonical other = (ParserPathCanonical) obj;
            if (canonical == null)
            {
                if (other.canonical != null)
                    return false;
            }
            else if (!canonical.equals(other.canonical))
                return false;
            return true;
        }
    }
    
    protected String canonical;

    /**
     * Computes the canonical path first, so the wrapper never recomputes it.
     */
    public ParserPathCanonical toCanonical()
    {
        ParserPathCanonical result = new ParserPathCanonical(this);
        result.canonical = getCanonicalPath();
        return result;
    }
    
    /**
     * Lazily resolves and caches the canonical path. A symbolic link target that is relative is
     * resolved against the link's parent directory; if there is no link target, or an IOException
     * occurs, the raw path is used.
     */
    public String getCanonicalPath()
    {
        try
        {
            if (canonical == null)
            {
                IPath absToPath = Path.fromOSString(path);
                IFileInfo fFileInfo = DVTAutoLinkManager.getInstance().fetchFileInfo(absToPath);
                if (fFileInfo != null)
                {
                    // 64: the symbolic link target attribute
                    canonical = fFileInfo.getStringAttribute(64);
                    
                    if (canonical == null)
                    {
                        canonical = path;
                    }
                    else
                    {
                        IPath canoPath = Path.fromOSString(canonical);
                        if (!canoPath.isAbsolute())
                            canonical = absToPath.removeLastSegments(1).append(canonical).toOSString();
                    }
                }
                else
                {
                    File file = new File(path);
                    canonical = file.getCanonicalPath();
                }
            }
        }
        catch (IOException e)
        {
            canonical = path;
        }
        
        return canonical;
    }

    /**
     * Clears the cache so the next getCanonicalPath resolves again, for example after links have
     * changed.
     */
    public void resetCanonical()
    {
        canonical = null;
    }
    
    /**
     * When loading a precompiled database, relocates the path and fixes the canonical path to it.
     * A missing target is logged, but the path is still replaced.
     */
    private void readObject(ObjectInputStream in)
	    throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		if (!(in instanceof PersistenceInputStream))
			return;

		PersistenceBase base = ((PersistenceInputStream)in).getBase();
		
		if (((PersistenceInputStream)in).getModeWrapper().mode != BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_LOAD)
			return;

		IProject project = base.getProject();

		String newPath = PrecompiledDBUtilsCommon.getRelocatedPath(
				project, this);
		
		if (newPath == null)
			return;
		
		IPath absNewPath = Path.fromOSString(newPath);
		boolean found = DVTAutoLinkManager.getInstance().fetchFileInfo(absNewPath).exists();

		if (!found) {
			// Paths containing these markers are not expected to exist on disk, so they are never
			// reported as missing.
			if (path.contains("__vlog__") || path.contains("<predefined>"))
				found = true;
		}
		
		if (!found)
			DVTBuildConsoleRegistry.getConsole(project).logMessage(
					"Missing source for precompiled file: " + newPath, DVTBuildConsoleCommon.MessageSink.CONSOLE);

		path = newPath;
		canonical = path;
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
