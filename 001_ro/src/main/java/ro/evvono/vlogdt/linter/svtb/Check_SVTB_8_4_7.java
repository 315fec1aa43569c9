/*
 * Reports calls to tasks made under a fork/join_none inside a function body. runCheck walks every
 * named element and, for each RfFunction that is a function rather than a task in a file that is
 * not waived, passes the shared LocalHidVisitor over its hid objects. The visitor keeps
 * method-call hids that resolve to a task. It reports each of their method-call occurrences when
 * the holder scope is a fork/join_none block, or when one is found walking outward before the
 * nearest enclosing function is reached.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.text.MessageFormat;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

@CheckVersion("17.1.37")
@CheckID("SVTB.8.4.7")
@CheckName("SVTB.8.4.7")
@CheckLabel(labels = {RuleLabel.PROCESS, RuleLabel.FORK, RuleLabel.METHOD})
@CheckTitle("Do not use fork/join_none to call tasks inside functions")
@CheckDescription("Calling a task inside a function can cause unwanted behaviour such as reseting while a main process is running without any obvious reason.\n"
		+ "\n"
		+ "Examples:\n"
		+ "\n"
		+ "class parent;\n"
		+ "\ttask t1;\n"
		+ "\tendtask;\n"
		+ "\n"
		+ "\tfunction void foo();\n"
		+ "\t\tfork\n"
		+ "\t\t\tt1(); // not allowed\n"
		+ "\t\tjoin_none\n"
		+ "\tendfunction\n"
		+ "endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_8_4_7 extends OVMComplianceCheck {

	public Check_SVTB_8_4_7(OVMProject rp, OVMComplianceCategory cp) {
		super(rp, cp);
	}

	@Override
	public void runCheck() {
		final RfProject rfProject = project.getRfProject();
		final LocalHidVisitor visitor = new LocalHidVisitor();
		rfProject.accept(new IRfNamedElementVisitor() {
			@Override
			public boolean visit(RfNamedElement element) {
				checkTimeout();

				if (isFileExcluded(element.getFile())) {
					return true;
				}

				// Tasks are not visited at all, so task calls made from within other tasks are
				// never reported.
				if (element instanceof RfFunction) {
					RfFunction fun = (RfFunction) element;

					// Only functions (not tasks) are searched for task calls
					if (fun.isFunction()) {

						fun.visitHidObject(rfProject, visitor);
					}
				}

				return true;
			}

		});
	}

	private final class LocalHidVisitor implements IHidVisitor<IHidObject> {
		private ParserPath parserPath;
		private RfNamedElement holderScope;
		/**
		 * MessageFormat placeholder {0} is replaced with the called task's name.
		 */
		private static final String taskCallMessage = "Task {0} called inside function using fork/join_none!";

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// The holder must be an RfHidHolder whose scope is an RfNamedElement; visit uses that
			// scope as the starting point of its search.
			holderScope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}

		@Override
		public boolean visit(IHidObject object) {
			if ((object instanceof RfHid) && (((RfHid) object).isMethodCall(false))) {
				RfHid hid = (RfHid) object;
				IRfNamedElement element = hid.getElement();
				// Calls that resolve to nothing, to a non-function element or to a function that
				// is not a task are ignored.
				if (element == null || !(element instanceof RfFunction) || !((RfFunction) element).isTask()) {
					return true;
				}
				// One hit is added per MethodCall entry, each at that call's own occurrence.
				List<MethodCall> methodcalls = MethodCallUtils.getMethodCalls(hid);
				// Fast path: the call sits directly in a fork/join_none block.
				if (holderScope instanceof RfActionBlock) {
					if (((RfActionBlock) holderScope).isForkJoinNone()) {
						for (MethodCall m : methodcalls) {
							addHit(parserPath, m.occurrence, MessageFormat.format(
									taskCallMessage,
									((RfNamedElement) element).getName()));
						}
						return true;
					}
				}


				// Look for an enclosing fork/join_none up to the enclosing function
				RfNamedElement localScope = holderScope.getEnclosingScope();
				while (localScope != null) {
					// Stops at the first enclosing function, so a fork/join_none outside the
					// function that contains the call is never considered.
					if (localScope instanceof RfFunction) {
						return true;
					}
					if ((localScope instanceof RfActionBlock)) {
						if (((RfActionBlock) localScope).isForkJoinNone()) {
							for (MethodCall m : methodcalls) {
								addHit(parserPath, m.occurrence, MessageFormat.format(
										taskCallMessage,
										((RfNamedElement) element).getName()));
							}
							return true;
						}
					}
					localScope = localScope.getEnclosingScope();
				}
			}
			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}

	// Null file definitions are not excluded; otherwise the waiver for this check on the file's
	// path decides.
	private boolean isFileExcluded(RfFileDef def) {
		if (def == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(def.getParserPath(), this);
	}
}
