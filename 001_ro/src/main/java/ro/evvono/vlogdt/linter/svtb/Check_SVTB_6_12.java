/*
 * Walks every named element of the project's reflection model with a visitor and reports each
 * field whose type, after peeling away any chain of type aliases, is a bounded queue. Elements
 * with no file, or whose file path is missing or waived, are skipped before the timeout check
 * runs. The visitor returns true on every path, including the skips, and a hit never stops the
 * walk.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

/**
 * Do not declare bounded queues
 */
@CheckVersion("20.1.29")
@CheckID("SVTB.6.12")
@CheckName("SVTB.6.12")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.RANGE, RuleLabel.ARRAY})
@CheckTitle("Do not declare bounded queues")
@CheckDescription("This rule checks there are no bounded queues declared.\n" +
		"Adding elements to a bounded queue beyond the bound will result in the elements being discarded and a warning being issued.\n" +
		"If a bound is really necessary, it can be enforced by actually checking the size of the queue before adding to it.\n\n" +

		"Examples:\n" +
		"int my_unbounded_queue[$]; // allowed\n" +
		"int my_bounded_queue[$:10]; // not allowed\n" +
		"int my_bounded_queue_2[$:5]; // not allowed\n\n" +
		
		"Check supports pre-waiving.")
public class Check_SVTB_6_12 extends OVMComplianceCheck {

    public Check_SVTB_6_12(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
	public void runCheck() {
		// The same visitor instance is handed to accept below and is called once per element that
		// the traversal delivers.
		IRfNamedElementVisitor v = (el) -> {
			if (el == null)
				return true;
			if (el.getFile() == null)
				return true;
			
			// isWaived treats a null parser path as waived, so an element whose file has no parser
			// path is skipped rather than checked.
			if (isWaived(el.getFile().getParserPath()))
				return true;
		
			// Runs only for elements that passed all three filters, so skipped elements add no
			// timeout overhead.
			checkTimeout();
			
			if (el instanceof RfField) {
				RfField fd = (RfField) el;
				
				// resolve type aliases down to the underlying type
				IRfNamedElement t = fd.getAssociatedType();
				// Follows alias-of-alias chains to the end; for example, a field typed q2_t, where
				// q2_t aliases q_t and q_t aliases int[$:10], resolves to the queue type itself.
				while (t instanceof RfTypeAlias) {
					t = ((RfTypeAlias) t).getAssociatedType();
				}
				
				if (RfListType.isBoundQueue(t)) {
					addHit(el, "The " + LintUtils.describeElementKind(fd) + " '" + fd.getName() + "' should be an unbounded queue!");				
				}
				
				return true;
			}
			
			return true;
		};
		
		project.getRfProject().accept(v);
	}
    
    // A null path counts as waived here, which is the opposite of the isWaived methods in the
    // packed-struct checks.
    public boolean isWaived(ParserPath pp) {
    	if (pp == null)
    		return true;
    	
    	return project.getProjectWaivers().isPathWaived(pp, this);
    }
}
