/*
 * Base for checks that report parser-produced issues grouped by parser path. runCheck activates a
 * DocumentManager and asks onElement for the issue map. It skips waived paths, null paths and null
 * issue lists, then adds one hit per issue with the message from issueMessage. Hits are capped per
 * path through the hit-limit helpers, and the manager is deactivated at the end. Subclasses can
 * enable autofix through supportsAutofix and shape the autofix data through createAutofixInfo.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

public abstract class AbstractSVTBSimpleIssues extends AbstractMaxHitsPerFileCheck {

	/**
	 * Set at the start of each runCheck and deactivated at its end; it has package visibility so
	 * same-package subclasses can use it during the run.
	 */
	DocumentManager documentManager;

	protected AbstractSVTBSimpleIssues(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	protected String issueMessage(SVTBIssues issue, ParserPath path) {
		return messageFor(issue);
	}

	protected abstract String messageFor(SVTBIssues issue);

	/**
     * When this function is overwritten, a map of reparse info per parser path must be returned.
     *
     * @return map of parserpath <-> SVTBIssues
     */
	protected abstract Map<ParserPath, List<SVTBIssues>> onElement();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void runCheck() {
		// A fresh manager is created on every run; activation failure is swallowed, so the run
		// continues with an inactive manager.
		documentManager = reportTimeouts();

		Set<Entry<ParserPath, List<SVTBIssues>>> allSymbolSet = onElement().entrySet();
		for (Entry<ParserPath, List<SVTBIssues>> entry : allSymbolSet) {
			// The counter is reset for each path, so the hit limit applies per file rather than to
			// the whole run.
			int hits = 0;			
			ParserPath path = entry.getKey();
			
			if (isExcluded(path)) {
				continue;
			}
			
			List<SVTBIssues> list = entry.getValue();
			if (list == null) {
				continue;
			}		
			for (SVTBIssues issue : list) {
				// A hit counts only when addHit returns non-null. The current count is passed so
				// the hit can be marked once the limit is exceeded, and the path's loop stops as
				// soon as isHitLimitReached is true.
				if (addHit(path, issue.getLine(), issueMessage(issue, path),
						issue.getReparseInfo(), supportsAutofix(issue.getReparseInfo()), createAutofixInfo(issue), isHitLimitExceeded(hits)) != null) {
					hits += 1;
				}
				if (isHitLimitReached(hits)) {
					break;
				}
			}
		}
		
		documentManager.deactivate();		
	}
	
	/**
     * @param info the reparse info of the issue
     * @return false by default
     */
	protected boolean supportsAutofix(ReparseInfo info) {
		return false;
	}
	
	/**
     * Creates the additional autofix information for the given issue.
     *
     * @param issue the issue the hit is created for
     * @return check's VerissimoAutofixAdditionalInfo object
     */
	protected VerissimoAutofixAdditionalInfo createAutofixInfo(SVTBIssues issue) {
		return new VerissimoAutofixAdditionalInfo(issue);
	}

	private DocumentManager reportTimeouts() {
		DocumentManager dm = new DocumentManager();
		try {
			dm.activate();
		} catch (IllegalStateException e) {
		}
		return dm;
	}

	protected int getColumn(IDocument openDoc, SVTBIssues issue) {
		int offset = 0;
		int column = 0;

		try {
			// The column is the issue's absolute offset minus the start offset of its 1-based
			// line. For example, a line starting at offset 40 with an issue at offset 47 gives
			// column 7. If the lookup throws, the error is logged and 0 is returned.
			int lo = openDoc.getLineOffset(issue.getLine() - 1);
			offset = issue.getOffset();

			column = offset - lo;
		} catch (Exception ioex) {
			DVTLogger.INSTANCE.logError(ioex);
		}

		return column;
	}
	
	/**
	 * A null path counts as excluded, which makes runCheck skip entries with no path.
	 */
	public boolean isExcluded(ParserPath parserPath) {
		if (parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
