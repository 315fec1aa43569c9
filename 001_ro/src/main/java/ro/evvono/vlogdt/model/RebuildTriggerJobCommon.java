/*
 * Base for incremental-build jobs: a short-priority system job named after the module's file that
 * holds the module and a document and uses the workspace build rule as its scheduling rule.
 */
package ro.evvono.vlogdt.model;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.IDVTConstants;

public abstract class RebuildTriggerJobCommon extends Job {

    protected VlogModule module;
    
    protected IDocument document;
    
    protected RebuildTriggerJobCommon(VlogModule module) {
        // A null module, or a module with no file, gives a job name with no file part.
        super("Incremental Build: " + (module != null && module.getFile() != null ? module.getFile().getName() : ""));
        this.module = module;
        setPriority(Job.SHORT);
        setSystem(true);
        setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
    }
    
    @Override
    public boolean belongsTo (Object family) {
        // The job counts as both a manual build and a Vlog reparse job, so joining or cancelling
        // either family reaches it.
        if (family == ResourcesPlugin.FAMILY_MANUAL_BUILD) {
            return true;
        } else if (family == IDVTConstants.VLOG_FAMILY_REPARSE) {
            return true;
        } else
            return false;
    }
    
    public void setDocument(IDocument doc) {
        this.document = doc;
    }
    
}
