/*
 * Each covergroup in the project is checked, skipping any whose file is missing, lacks a parser
 * path or is waived. The functions, tasks and constructors of the covergroup's enclosing scope are
 * then scanned for sample() calls on that covergroup and for triggers of its event. Any call or
 * trigger found outside a conditional block is reported as a hit against the covergroup's file
 * path.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("3.1")
@CheckID("CVED")
@CheckName("CVED")
@CheckLabel(labels={RuleLabel.COVERAGE, RuleLabel.COVERGROUP, RuleLabel.CONDITIONAL, RuleLabel.VERIFICATION})
@CheckTitle("Disabling Coverage")
@CheckDescription("This check verifies that coverage collection by calling the sample method of the covergroup or by trigerring the covergroup event is done in a conditional block.\n\nCheck supports pre-waiving.")
public class CheckCVED extends OVMComplianceCheck {

	public CheckCVED(OVMProject project,
			OVMComplianceCategory category) {
		super(project, category);
	}

	// Pairs a matched sample() hid with the element enclosing it, which is later tested for being
	// inside conditional code.
	public record HidAndScope(RfHid hid, RfNamedElement scope) {
	}

	@Override
	public void runCheck() {
		for (RfNamedElement elem : project.getAllCovergroups()) {
			RfNamedElement element = elem;
			RfCovergroup covergroup;
			// Once instanceof passes, the identity comparison is always true, so the condition
			// only binds covergroup.
			if (element instanceof RfCovergroup
					&& (covergroup = (RfCovergroup) element) == (RfCovergroup) element) {
				RfFileDef elemFile = elem.getFile();
				if (elemFile == null)
					continue;
				ParserPath elemParserPath = elemFile.getParserPath();
				if (elemParserPath == null
						|| project.getProjectWaivers().isPathWaived(
								elemParserPath, this))
					continue;
				// Reached once per covergroup that has passed the file and waiver filters.
				checkTimeout();
				RfNamedElement cvgScope = covergroup.getEnclosingScope();
				if (cvgScope == null)
					continue;
				List<RfFunction> localFunctionsAndTasks = cvgScope
						.getLocalFunctions();
				// A null function list becomes an empty list so that tasks and constructors can
				// still be appended to it.
				if (localFunctionsAndTasks == null) {
					localFunctionsAndTasks = new ArrayList<>();
				}
				List<RfFunction> localTasks = cvgScope.getLocalTasks();
				if (localTasks != null && !localTasks.isEmpty()) {
					localFunctionsAndTasks.addAll(localTasks);
				}
				// Constructors of the scope, private ones included, are scanned along with its
				// functions and tasks.
				localFunctionsAndTasks.addAll(cvgScope.getConstructorsWithPrefix("",
						2,
						1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE));
				// A null event name means only sample() calls are checked; the trigger visitor
				// below is skipped.
				String covergroupEvent = covergroup.getEventName();
				for (RfFunction functionOrTask : localFunctionsAndTasks) {
					// checkFunctionCallName returns null for every non-matching hid, so the
					// collection can hold null entries.
					Collection<HidAndScope> sampleCalls = LintUtils
							.collectHids(
									functionOrTask, context -> checkFunctionCallName(
											context.getHid(), context.getElement(), covergroup.getName()),
									this);
					// Check enable environment of each sample call
					if (sampleCalls != null && !sampleCalls.isEmpty() && !(sampleCalls.size() == 1 && sampleCalls.contains(null)))
						for (HidAndScope sampleCall : sampleCalls) {
							if (sampleCall == null || sampleCall.scope() == null || sampleCall.hid() == null) {
								continue;
							}
							else if (!LintUtils.isInConditionalBlock(sampleCall.scope())) {
								// The hit is reported against the covergroup's file path, even
								// when the function being scanned belongs to the enclosing scope.
								addHits(elemParserPath, sampleCall.hid(), "sample() call cannot be disabled as not being in a conditional code!");
								
							}
						}
					if (covergroupEvent == null) {
						continue;
					} else {
						// Check enable environment of each trigger of the event
						functionOrTask.visitHidObject(null, new IHidVisitor<RfHidOperator>() {
							private IRfNamedElement scope;
							
							@Override
							public boolean visit(RfHidOperator hidOperator) {
								// visit returns true on every path, including for operators that
								// are not event triggers.
								if (!hidOperator.isEventTrigger())
									return true;
								IHidObject lhValue = hidOperator.getLHValue();
								RfHid hidValue;
								if (lhValue instanceof RfHid
										&& (hidValue = (RfHid) lhValue) == (RfHid) lhValue) {
									// Only the event name is compared, so a trigger of any event
									// with the same name matches. For example, with event e, both
									// "-> e" and a trigger of another object's e qualify.
									if (!covergroupEvent.equals(hidValue.getName()))
										return true;
								} else {
									return true;
								}
								IRfNamedElement scope = this.scope;
								IRfScope eventScope;
								if (scope instanceof IRfScope
										&& (eventScope = (IRfScope) scope) == (IRfScope) scope) {
									if (!LintUtils.isInConditionalBlock(eventScope))
										addHits(elemParserPath, hidValue, "covergroup's event trigger cannot be disabled as not being in a conditional code!");
								}
								return true;
							}
							
							@Override
							public void setScope(IRfNamedElement scope) {
								this.scope = scope;
							}
							
							public Class<RfHidOperator> getType() {
								return RfHidOperator.class;
							}
						});
					}
				}
			}
		}
	}

	// Matches only a hid named "sample" whose parent access has an RfHid parent named exactly
	// covergroupName. For example, cg.sample() with covergroup cg returns a pair, while
	// other.sample() or cg.start() returns null. Only the immediate parent's name is compared.
	private HidAndScope checkFunctionCallName(RfHid hid, RfNamedElement scope, String covergroupName) {
		HidAccess parentAccess = hid.getParentAccess();
		RfHidAccess potentialCovergroupAccess;
		if (parentAccess instanceof RfHidAccess
				&& (potentialCovergroupAccess = (RfHidAccess) parentAccess) == (RfHidAccess) parentAccess)
		{
			Hid parentHid = potentialCovergroupAccess.getParentHid();
			RfHid potentialCovergroupHid;
			if (parentHid instanceof RfHid
					&& (potentialCovergroupHid = (RfHid) parentHid) == (RfHid) parentHid)
			{
				if (hid.getName().equals("sample"))
				{
					if (potentialCovergroupHid.getName().equals(covergroupName))
					{
						return new HidAndScope(hid, scope);
					}
				}	
			} else {
				return null;
			}
		} else {
			return null;
		}
		// Reached when the parent is an RfHid but the name checks fail.
		return null;
	}

}
