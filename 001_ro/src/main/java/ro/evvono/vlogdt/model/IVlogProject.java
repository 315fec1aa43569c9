/*
 * Declares the Vlog project contract used by the model manager: access to the parsed VlogSVlog and
 * a snapshot of it, a map from parser paths to files, and build lifecycle calls.
 */
package ro.evvono.vlogdt.model;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.IDVTProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.parser.VlogSVlog;

@SuppressWarnings ({ "restriction" })
public interface IVlogProject extends IDVTProject {

    public List<VlogSVlog> getVlogFilesOfKind(int dbType);

    public void reset();
    
    public VlogSVlog getVlog();
    
    public VlogSVlog getVlogSnapshot();

    public void addFile(ParserPath path, IFile file);

    // VlogModelManager iterates this map and then clears it, so the returned map must allow
    // removal.
    public Map<ParserPath, IFile> getFileMap();

    public void prepareBuild();
    
    public void flushPending();
    
    public void dispose();

    // Whether the project's parsers recorded errors or warnings.
    public boolean hasProblems();
    
}
