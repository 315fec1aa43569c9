package ro.evvono.vlogdt.linter.svtb;

import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * The AbstractSVTBSimpleParamIssues is the base class for the static compliance checks that
 * simply report some issues and need to extract messages based on 
 * svtb_issues info.
 *
 */
public abstract class AbstractSVTBSimpleParamIssues extends AbstractSVTBSimpleIssues {

	protected AbstractSVTBSimpleParamIssues(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	/**
	 * Creates a hit message for one SVTB issue
	 * 
	 * @param info
	 *            the svtb_issue info
	 * @return the message used for creating the hit
	 */
	protected abstract String formatInfo(String info);

	@Override
	protected String messageFor(SVTBIssues issue) {
		// The message is built from the issue's info only in runCheck. This path passes an empty
		// string.
		return formatInfo("");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void runCheck() {
		// This replaces the parent's runCheck. Exclusions, the per-file hit limit and the autofix
		// support flag are not applied here, and every issue in a non-null list creates a hit.
		Set<Entry<ParserPath, List<SVTBIssues>>> allSymbolSet = onElement().entrySet();
		for (Entry<ParserPath, List<SVTBIssues>> entry : allSymbolSet) {			
			List<SVTBIssues> list = entry.getValue();
			if (list == null) {
				continue;
			}
			
			for (Iterator<SVTBIssues> iter = list.iterator(); iter.hasNext();) {
				SVTBIssues svtbi = iter.next();
				String info = svtbi.getInfo();
				
				addHit(entry.getKey(), svtbi.getLine(), formatInfo(info),
						svtbi.getReparseInfo(), new VerissimoAutofixAdditionalInfo(svtbi));
			}
		}
	}
}
