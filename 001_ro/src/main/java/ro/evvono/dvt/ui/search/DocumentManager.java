/*
 * Hands out IDocument instances for parser paths, preferring a document already loaded by
 * DVTFileUtils and otherwise connecting a text file buffer through the Eclipse file buffer
 * manager. Loading a document that is not cached throws IllegalStateException unless the manager
 * is active, so callers activate it (or construct it active) first. They call deactivate when
 * done, which disconnects the buffers this instance connected and empties the cache. Results are
 * cached per path, and the partitioner is installed only when a document first enters that cache.
 * The getDocument pair and the getDocumentForPath/getDocumentWithPartitioner pair follow the same
 * cache-then-load steps.
 */
package ro.evvono.dvt.ui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.LRUCache;
import ro.evvono.dvt.utils.TextFileBufferInfo;

/**
 * Provides access to documents (from disk or from currently loaded documents). Connects/disconnects to ITextFileBuffer as necessary.
 * When done, use "deactivate".
 */
public class DocumentManager {
	/**
	 * Gates loading of uncached documents; activate and deactivate each require the opposite state
	 * before toggling it.
	 */
	private boolean active;
	/**
	 * Buffer paths this instance connected itself; deactivate disconnects them and empties the
	 * list.
	 */
	private Collection<IPath> connectedPaths = new ArrayList<IPath>();
	/**
	 * Per-path document cache wrapped in a synchronized map so single get and put calls can come
	 * from several threads; deactivate clears it.
	 */
	private Map<ParserPath, IDocument> documentCache = Collections.synchronizedMap(new LRUCache<ParserPath, IDocument>(10000));
	
	/**
	 * Passing true lets documents be loaded without a separate activate call; the no-argument form
	 * starts inactive.
	 */
	public DocumentManager(boolean active) {
		this.active = active;
	}
	
	public DocumentManager() {
		this(false);	
	}
	
	public void activate() {
		if (this.active) {
			throw new IllegalStateException("DocumentManager already activate!");
		}
		this.active = true;
	}
	
	/**
	 * The cache is cleared before the state check, so even a call on an inactive manager empties
	 * it; the IllegalStateException for an inactive manager is caught below and only logged, as is
	 * any disconnect failure.
	 */
	public void deactivate() {
		try {
			this.documentCache.clear();
			if (!this.active) {
				throw new IllegalStateException("DocumentManager already not active!");
			}		
			this.active = false;
			
			ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
			if (bufferManager == null) {
			 throw new IllegalStateException("FileBuffers plugin not active!");
			}
			
			// If one disconnect throws, the remaining paths are not disconnected and
			// connectedPaths is not cleared.
			for (IPath path: this.connectedPaths) {
				bufferManager.disconnect(path, LocationKind.NORMALIZE, null);
			}
			this.connectedPaths.clear();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return;
	}
	
	/**
	 * Returns null when DVTFileUtils has no document map or no entry for the path.
	 */
	private IDocument findLoadedDocument(ParserPath path) {
		// A document that is already loaded is preferred
		Map<ParserPath, IDocument> docs = DVTFileUtils.getInstance().getDocuments();
		if (docs == null) {
			return null;
		}
		return docs.get(path);
	}
	
	/**
	 * Returns a text document suitable for partitioning, even if the source editor is no longer there... 
	 * @param path	the path of the document to return
	 * @param currentProject	the project that the file is in
	 */
	public IDocument getDocument(ParserPath path, IProject currentProject) {
		return getDocument(path, true, currentProject);
	}
	
	
	/**
	 * Returns a text document suitable for partitioning, even if the source editor is no longer there...
	 * @param path	the path of the document to return
	 * @param installPartitioner whether a partitioner is installed on a newly obtained document
	 * @param currentProject	the project that the file is in
	 */
	public IDocument getDocument(ParserPath path, boolean installPartitioner, IProject currentProject) {
		// A cache hit is returned without checking whether the manager is active; only a miss
		// reaches connectDocument.
		IDocument doc = documentCache.get(path);
		if (doc == null) {
			// The lock serializes loads because connectDocument appends to connectedPaths, a plain
			// ArrayList; the cache put happens after the lock is released.
			synchronized (this) {
				doc = connectDocument(path, currentProject);			
			}
			// A null result is not cached, so a later call for the same path tries to load it
			// again.
			if (doc!= null) {
				documentCache.put(path, doc);
				
				// The partitioner is installed only on a cache miss, so a document first cached by
				// a call with installPartitioner false does not get it from a later call with
				// true.
				if (installPartitioner) {
					RfSearchUtils.installPartitionerForFile(currentProject, doc, path);
				}
			}
		}		
		return doc;
	}
	
	/**
	 * The inactive check sits outside the try, so its IllegalStateException reaches the caller;
	 * every other failure is logged and becomes null.
	 */
	private IDocument connectDocument(ParserPath path, IProject currentProject) {
		if (!active) {
			throw new IllegalStateException("No active DocManager session!");
		}
		
		try {
			IDocument currentDocument = findLoadedDocument(path);			
			if (currentDocument != null) {
				return currentDocument;
			}
	
			ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
			TextFileBufferInfo bufInfo = DVTFileUtils.getInstance().getBufferInfo(path, currentProject);
			IPath actualPath = bufInfo.getPath();
			LocationKind locationKind = bufInfo.getLocationKind();
			
			// A buffer that already exists is used without recording its path, so deactivate does
			// not disconnect it.
			ITextFileBuffer buffer = bufferManager.getTextFileBuffer(actualPath, locationKind);
			if (buffer == null) {		
				// Only buffers this manager connects itself are recorded, so deactivate can
				// disconnect them later.
				bufferManager.connect(actualPath, locationKind, null);
				connectedPaths.add(actualPath);
				buffer = bufferManager.getTextFileBuffer(actualPath, locationKind);
				if (buffer == null) {
					return null;
				}
			}
			return buffer.getDocument();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}		
	}

    /**
     * Same lookup as findLoadedDocument: null when there is no document map or no entry for the
     * path.
     */
    private IDocument getOpenDocument(ParserPath path) {
    	Map<ParserPath, IDocument> docs = DVTFileUtils.getInstance().getDocuments();
    	if (docs == null) {
    		return null;
    	}
    	return docs.get(path);
    }

    /**
     * Same as getDocumentWithPartitioner with the partitioner installed on a cache miss.
     */
    public IDocument getDocumentForPath(ParserPath path, IProject project) {
        return getDocumentWithPartitioner(path, true, project);
    }

    /**
     * Follows the same cache, lock, load and partitioner steps as getDocument with
     * installPartitioner.
     */
    public IDocument getDocumentWithPartitioner(ParserPath path, boolean withPartitioner, IProject project) {
        IDocument document = documentCache.get(path);

        if(document == null) {
            synchronized(this) {
                document = loadDocument(path, project);
            }

            if(document != null) {
                documentCache.put(path, document);
                if(withPartitioner) {
                	RfSearchUtils.installPartitionerForFile(project, document, path);
                }
            }
        }
        return document;
    }

    /**
     * Same sequence as connectDocument: an inactive manager throws, an open document is preferred,
     * otherwise an existing or newly connected buffer is used, and failures are logged and give
     * null.
     */
    private IDocument loadDocument(ParserPath path, IProject project) {
        if(!active) {
            throw new IllegalStateException("No active DocManager session!");
        }
        try {
        	IDocument doc = getOpenDocument(path);
        	if (doc != null) {
        		return doc;
        	}
        	
            ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
            
            
            TextFileBufferInfo textChacheInfo = DVTFileUtils.getInstance().getBufferInfo(path, project);
            
            IPath apath = textChacheInfo.getPath();
            LocationKind kind = textChacheInfo.getLocationKind();
            
            ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(apath, kind);
            if(textFileBuffer == null) {
                bufferManager.connect(apath, kind, null);
                connectedPaths.add(apath);
                textFileBuffer = bufferManager.getTextFileBuffer(apath, kind);
                if(textFileBuffer == null) {
                    return null;
                }
            }
            return textFileBuffer.getDocument();
        } catch (Exception ex) {
        	DVTLogger.INSTANCE.logError(ex);
        }
        return null;
    }
}
