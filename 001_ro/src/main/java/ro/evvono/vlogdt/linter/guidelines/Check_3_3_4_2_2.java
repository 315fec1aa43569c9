/*
 * Reports time spent between start_item() and finish_item() in the body task of each sequence
 * class that is neither waived nor an OVM element. Task calls in body are collected, sorted by
 * line and paired into start/finish line intervals. Time-consuming statements and task calls lying
 * strictly inside an interval each produce a hit. If the calls do not pair up (a second start
 * before a finish, a finish with no start, or a start left open), only one hit is placed on the
 * body task. The allowSystemTasks parameter lets '$' calls inside an interval pass.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.TimeConsumingStatement;

/**
 * XVM.3.3.4.2.2 - Do not consume time between start_item() and finish_item()
 */
@CheckVersion("3.1")
@CheckID("XVM.3.3.4.2.2")
@CheckName("XVM.3.3.4.2.2")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.METHOD, RuleLabel.DELAY, RuleLabel.WAIT, RuleLabel.VERIFICATION})
@CheckTitle("Do not consume time between start_item() and finish_item()")
@CheckDescription("In a sequence body() no time can pass between the start_item() and finish_item() calls.\n"
		+ "Delays, waits or tasks cannot be used between start_item() and finish_item().\n\n"
		+ "Implementation Notes:\n"
		+ "The rand_mode and constraint_mode tasks are ignored as they don't consume time.\n\n"
		+ "Check supports pre-waiving."
)
public class Check_3_3_4_2_2 extends OVMComplianceCheck {

	public Check_3_3_4_2_2(OVMProject p, OVMComplianceCategory c) {
		super(p, c);
	}

	// Start and end lines of one start_item()/finish_item() pair. Both bounds are exclusive, so
	// the pairing calls themselves and anything on their lines never count as inside.
	private static class LinePair{
		private final int start;
		private final int end;
		public LinePair(int start, int end){
			this.start = start;
			this.end = end;
		} 
		
		public boolean contains(int line) {
			if(start < line && end > line){
				return true;
			}
			return false;
		}
	}

	// Defaults to true; when set, task calls whose name starts with '$' are not reported even
	// inside an interval.
	@CheckParameter(name = "allowSystemTasks", description = "Allow system task calls.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "true")
	private boolean allowSystemTasks;

	@Override
	public void runCheck() {
		Collection<RfClass> sequenceClasses = project.sequenceClasses.values();
		if (sequenceClasses.isEmpty()) {
			return;
		}
		for (RfClass rfClass : sequenceClasses) {
			if (isFileWaived(rfClass.getFile()) || project.isOVMElement(rfClass)) {
				continue;
			}
			// Classes with no body task found by getLocalTask are skipped without any hit.
			final RfFunction bodyTask = rfClass.getLocalTask("body");
			if (bodyTask == null) {
				continue;
			}
			checkTimeout();
			List<DVTPair<ParserPath, MethodCall>> taskCalls = new LinkedList<>();
			// Only calls that resolve to tasks reach taskCalls, so start_item and finish_item must
			// resolve to tasks to be paired.
			LintUtils.forEachHid(bodyTask, visitorContext -> collectTaskCalls(visitorContext, taskCalls), this);

			// Ensure start and end calls match and build the item intervals
			taskCalls.sort(Comparator.nullsFirst(Comparator.comparingInt(e -> e.getValue().getMethodHid().getLine())));

			boolean ok = true;
			DVTPair<ParserPath, MethodCall> openItemPair = null;
			LinkedList<LinePair> itemIntervals = new LinkedList<>();
			for (DVTPair<ParserPath, MethodCall> pair : taskCalls) {
				MethodCall methodCall = pair.getValue();
				String methodName = methodCall.getMethodName();
				if (methodName.equals("start_item")) {
					if (openItemPair == null) {
						openItemPair = pair;
					} else {
						ok = false;
						break;
					}
				} else
					if (methodName.equals("finish_item")) {
						if (openItemPair != null) {
							itemIntervals.add(
									new LinePair(openItemPair.getValue().getMethodHid().getLine(), 
											methodCall.getMethodHid().getLine())
							);
							openItemPair = null;
						} else {
							ok = false;
							break;
						}
					}
			}
			// A start_item still open after the last call counts as a mismatch.
			if (openItemPair != null) {
				ok = false;
			}
			if (ok) {
				// A body with no start/finish pair has nothing to check.
				if (itemIntervals.isEmpty()) {
					continue;
				}
printTimeConsumingStatement(bodyTask, itemIntervals);
				
				// Each task call is tested against every interval. Intervals built this way do not
				// overlap, so a call gets at most one hit here.
				for (DVTPair<ParserPath, MethodCall> pair : taskCalls) {
					IRfNamedElement task = pair.getValue().getMethodHid().getElement();
					if (task instanceof RfFunction) {
						RfFunction calledTask = (RfFunction) task;
						for(LinePair pair1 : itemIntervals){
							RfFunction resolvedMethod = calledTask;
							if (resolvedMethod != null) {
								int line = pair.getValue().getMethodHid().getLine();
								if(pair1.contains(line)) {
									// This continue moves on to the next interval, so the call is
									// only skipped while the parameter is true.
									if (allowSystemTasks && pair.getValue().getMethodName().startsWith("$")) {
										continue;
									}
	
									// Predefined rand_mode and constraint_mode calls are let
									// through; user functions with those names are still reported.
									if((resolvedMethod instanceof RfPredefinedFunction) && (resolvedMethod.getName().equals("rand_mode") || resolvedMethod.getName().equals("constraint_mode"))) {
										//we ignore rand_mode and constraint_mode tasks as they don't consume time
									}else {
										addHit(pair.getKey(), pair.getValue().getOccurrence(), "Task found between start_intem() and finish_item()!");
									}
								}
							}
						}
					}
				}
			} else {
				// On a mismatch no per-call hits are made, only this one on the body task.
				addHit(bodyTask, "start_item() and finish_item() calls don't match");
			}
		}
	}

	// Reports each statement from getTimeConsumingStatements whose line lies strictly inside an
	// interval, once for each interval that contains it; a null list reports nothing.
	private void printTimeConsumingStatement(RfFunction bodyTask, LinkedList<LinePair> itemIntervals) {
		List<TimeConsumingStatement> timeConsumingStatements = bodyTask.getTimeConsumingStatements();
		if(timeConsumingStatements != null) {
			for(TimeConsumingStatement tcs : timeConsumingStatements) {
				for(LinePair pair : itemIntervals){
					if (pair.contains(tcs.getLine())) {
						addHit(tcs.getParserPath(), tcs.getLine(),"Time consuming statement found between start_intem() and finish_item()!",null);
					}
				}
			}
		}
		
	}

	// Called for each hid of the visited body. Each call in a method-call hid that resolves to a
	// task is added with the hid's parser path, which later locates the hit; function calls are
	// dropped.
	private void collectTaskCalls(LintUtils.HidVisitorContext visitorContext, List<DVTPair<ParserPath, MethodCall>> calls) {
		RfHid hid = visitorContext.getHid();
		if ((hid == null) || !hid.isMethodCall(false)) {
			return;
		}
		List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
		if (methodCalls.isEmpty()) {
			return;
		}
		for (MethodCall call : methodCalls) {
			RfHid methodHid = (RfHid) call.getMethodHid();
			IRfNamedElement element = methodHid.getElement();
			if (element instanceof RfFunction) {
				RfFunction calledTask = (RfFunction) element;
				if (calledTask != null && calledTask.isTask()) {
					calls.add(new DVTPair<>(visitorContext.getParserPath(), call));
				}
			}
		}
	}

	// A class with no file is never treated as waived; otherwise the project waivers decide by the
	// file's parser path.
	private boolean isFileWaived(RfFileDef fileDef) {
		if (fileDef == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this);
	}

}
