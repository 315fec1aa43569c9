package ro.evvono.edt.base.model;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.IDVTConstants;

/**
 * Superclass for Job used to trigger a rebuild of the module that was modified
 * and all of its dependants.
 *
 */

abstract public class RebuildTriggerJobCommon extends Job {

	protected AbstractEModuleCommon module;
	protected IDocument document;
	protected boolean forceRebuild;
	
    /**
     * Constructor
     *
     * @param module   Updated module
     */
	protected RebuildTriggerJobCommon(AbstractEModuleCommon module) {
    	// A module-less job, made through the map-based constructor, gets the name "Incremental
    	// Build: ".
    	super("Incremental Build: "+(module != null && module.getFile() != null ? module.getFile().getName() : ""));
    	this.module = module;
        setPriority(Job.SHORT);
        setSystem(true);
        // The workspace build rule keeps this job from running alongside other workspace builds.
        setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
    }
    
    @Override
    public boolean belongsTo(Object family) {
        // Joining the manual-build and E reparse families lets code that waits on or cancels those
        // families include this job.
        if (   family == ResourcesPlugin.FAMILY_MANUAL_BUILD
            || family == IDVTConstants.E_FAMILY_REPARSE) {
            return true;
        }
        return false;
    }

	/**
	 * Set the document used in the Job
	 */
    public void setDocument(IDocument document, boolean forceRebuild) {
        this.document = document;
        this.forceRebuild = forceRebuild;
    }
      
    
}
