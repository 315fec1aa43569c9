package ro.evvono.vhdldt.model;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.IDVTConstants;

/**
 * Base class for rebuild jobs: a system job with priority 20 that holds the workspace build rule,
 * so it does not run at the same time as other builds.
 */
public abstract class RebuildTriggerJobCommon extends Job {

	protected IDocument document;
	protected VhdlModule module;

	protected RebuildTriggerJobCommon(VhdlModule module) {
		// A null module gives the name "Incremental Build: " with an empty file part.
		super(new StringBuilder("Incremental Build: ").append((module != null ? module.getFile().getName() : "")).toString());
		this.module = module;
		setPriority(20);
		setSystem(true);
		setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
	}

	@Override
	public boolean belongsTo(Object family) {
		// The job answers to both the manual-build family and the DVT build family, so waiting on
		// or cancelling either one covers it.
		if (family == ResourcesPlugin.FAMILY_MANUAL_BUILD || family == IDVTConstants.VHDL_FAMILY_REPARSE) {
			return true;
		}
		return false;
	}

	public void setDocument(IDocument document) {
		this.document = document;
	}

}
