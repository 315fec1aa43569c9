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
 * Loads documents for search, reusing editor documents when they are open and otherwise connecting
 * file buffers, which deactivate then releases. Loading is allowed only between activate and
 * deactivate.
 */
@SuppressWarnings("javadoc")
public class DocumentManager {

    private boolean active;
    private Collection<IPath> connectedPaths = new ArrayList<IPath>();
    /**
     * Holds up to 10000 documents, dropping the least recently used; the wrapper makes single map
     * calls thread-safe.
     */
    private Map<ParserPath, IDocument> documentCache = Collections.synchronizedMap(new LRUCache<ParserPath, IDocument>(
            10000));

    public DocumentManager(boolean active) {
        this.active = active;
    }

    public DocumentManager() {
        this(false);
    }

    public void activate() {
        if(active) {
            throw new IllegalStateException("DocumentManager already activate!");
        }
        active = true;
    }

    public void deactivate() {
        try {
            // The cache is cleared before the active check, so even a call that throws for an
            // inactive manager empties it.
            documentCache.clear();
            if(!active) {
                throw new IllegalStateException("DocumentManager already not active!");
            }
            active = false;

            ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();
            if(bufferManager == null) {
                throw new IllegalStateException("FileBuffers plugin not active!");
            }

            // Only buffers this manager connected are disconnected; open editor documents and
            // buffers that were already present are left alone.
            for(IPath path : connectedPaths) {
                bufferManager.disconnect(path, LocationKind.NORMALIZE, null);
            }
            connectedPaths.clear();
        } catch (Exception ex) {
        	DVTLogger.INSTANCE.logError(ex);
        }
    }
 
    private IDocument getOpenDocument(ParserPath path) {
    	Map<ParserPath, IDocument> docs = DVTFileUtils.getInstance().getOpenDocuments();
    	if (docs == null) {
    		return null;
    	}
    	return docs.get(path);
    }
    
    public IDocument getDocumentForPath(ParserPath path, IProject project) {
        return getDocumentWithPartitioner(path, true, project);
    }

    public IDocument getDocumentWithPartitioner(ParserPath path, boolean withPartitioner, IProject project) {
        IDocument document = documentCache.get(path);

        // Two threads can both miss the cache and both load; only loadDocument runs under the
        // lock, so the later put wins and the partitioner may be installed twice.
        if(document == null) {
            synchronized(this) {
                document = loadDocument(path, project);
            }

            if(document != null) {
                documentCache.put(path, document);
                // The partitioner is installed only on a fresh load, so a cached document keeps
                // whatever it was loaded with, whatever this call asks for.
                if(withPartitioner) {
                	RfSearchUtils.installPartitionerForFile(project, document, path);
                }
            }
        }
        return document;
    }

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
            
            
            // Assumes the returned info is not null; any exception here is logged and gives null.
            TextFileBufferInfo textChacheInfo = DVTFileUtils.getInstance().getTextFileBufferInfo(path, project);
            
            IPath apath = textChacheInfo.getPath();
            LocationKind kind = textChacheInfo.getLocationKind();
            
            ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(apath, kind);
            // The buffer is connected only when none exists, and its path is recorded so that
            // deactivate disconnects it exactly once.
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
