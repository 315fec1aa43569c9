package ro.evvono.vhdldt.model;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.IDVTConstants;

/**
 * Base for incremental build jobs: a hidden system job that holds the workspace build rule so it
 * does not overlap with builds.
 */
public abstract class RebuildTriggerJobCommon extends Job {

	protected VhdlModule module;
	protected IDocument document;

	protected RebuildTriggerJobCommon(VhdlModule vhdlModule) {
		// A null module, or a module with no file, gives the name "Incremental Build: " with nothing after it.
		super(new StringBuilder("Incremental Build: ").append(vhdlModule != null && vhdlModule.getFile() != null ? vhdlModule.getFile().getName() : "").toString());
		module = vhdlModule;
		// mark it as system - not visible to the user
		setPriority(20);
		setSystem(true);
		setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
	}

	@Override
	public boolean belongsTo(Object family) {
		// Joins the manual-build family and the VHDL reparse family, so waiting on or cancelling
		// either one also affects this job.
		if (family == ResourcesPlugin.FAMILY_MANUAL_BUILD || family == IDVTConstants.VHDL_FAMILY_REPARSE) {
			return true;
		}
		return false;
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

}
