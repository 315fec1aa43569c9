/*
 * Reports pipeline drivers whose request transaction has no event trigger call, or whose driver
 * never uses one. checkClass first runs PipelineDriverVisitor over the driver and stops unless
 * that visitor reports a single scope. It then climbs the driver's parents to the specialization
 * of project.driverClass and reads its REQ parameter as the transaction class.
 * TransactionClassVisitor then gathers every transaction function that calls a method named
 * trigger declared in eventClass or a subclass of it. That set is intersected with the functions
 * the driver visitor recorded, and an empty set at either stage gives one hit on the driver.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.1.10")
@CheckID("R.1322")
@CheckName("R.1322")
@CheckLabel(labels = { RuleLabel.RUN_PHASE,
		RuleLabel.SEQUENCE_ITEM,
		RuleLabel.DRIVER,
		RuleLabel.VERIFICATION,
		RuleLabel.EVENT
})
@CheckTitle("Event tracking mechanism should be implemented in the sequence item and triggered by the driver")
@CheckDescription(""
		+ "A pipeline driver is a driver that calls the get_next_item and item_done method in a single sub-task and not in the run_phase.\n"
		+ "In case of a pipeline driver, multiple items are in the pipeline for execution and they may get done in out of order. "
		+ "So to track the responses of the transaction which are done, a tracking mechanism is needed in the sequence item.\n"
		+ "This rule will fail either if the tracking mechanism is missing from the sequence item or if the driver doesn't call the the transaction trigger.\n"
		+ "\nExample:\n"
		+ "class transaction extends uvm_sequence_item;\n"
		+ "\tuvm_event evt;\n"
		+ "\n"
		+ "\ttask trigger_event();\n"
		+ "\t\tevt.trigger();     // FAIL IF MISSING\n"
		+ " endtask\n"
		+ "endclass\n"
		+ "\n"
		+ "class my_driver extends uvm_driver#(transaction);\n"
		+ "\n"
		+ "\tvirtual task run_phase(uvm_phase phase);\n"
		+ "\t\tsuper.run_phase(phase);\n"
		+ "\t\titem_task();\n"
		+ "\tendtask : run_phase\n"
		+ "\n"
		+ "\tvirtual task item_task();\n"
		+ "\t\tseq_item_port.get_next_item(req);\n"
		+ "\t\tseq_item_port.item_done(req);\n"
		+ "\tendtask\n"
		+ "\n"
		+ "\tvirtual task trigger();\n"
		+ "\t\treq.trigger_event();  // FAIL IF MISSSING\n"
		+ "\tendtask\n"
		+ "endclass\n"
		+ "\nCheck supports pre-waiving.")
public class Check_R_1322 extends AbstractPipelineDriverCheck {

	// Only a called function with exactly this name counts as a trigger; its declaring class is
	// checked separately in recordTriggerCall.
	private static final String triggerName = "trigger";

	public Check_R_1322(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	protected void checkClass(RfClass driverClass) {

		PipelineDriverVisitor pipelineVisitor = new PipelineDriverVisitor();
		// Passing null as the first argument starts the visit from the driver class itself; the
		// functions collected here are reused later for the intersection with the trigger callers.
		driverClass.visitHidObject(null, pipelineVisitor);

		if (!pipelineVisitor.isSingleScopeDriver()) {
			// only checks drivers that have a single scope
			return;
		}

		// get the transaction class of the driver
		// find the parent class specialized from the driver base class
		RfClass parent = driverClass.getParent();
		// Compares each parent, or its generic class when the parent is a specialization, with
		// project.driverClass. For example, my_driver extends uvm_driver#(transaction) stops at
		// the specialized uvm_driver#(transaction); when nothing matches, parent ends as null.
		while (parent != null) {
			RfClass testedClass = parent;
			if (testedClass instanceof RfSpecializedClass) {
				testedClass = ((RfSpecializedClass) testedClass).getGenericClass();
			}
			if (project.driverClass.equals(testedClass)) {
				break;
			}

			parent = parent.getParent();
		}

		// A null parent or an unparameterized match gives no transaction type, so nothing is
		// reported.
		if (!(parent instanceof RfSpecializedClass)) {
			return;
		}

		// get the transaction type
		final IELParamValue transactionParam = ((RfSpecializedClass) parent).getElabConstantValue("REQ");
		// A missing REQ value, or one that does not name a class, ends the check without a hit.
		if (transactionParam == null) {
			return;
		}

		if (!(transactionParam.getNamedElement() instanceof RfClass)) {
			return;
		}
		RfClass transactionClass = (RfClass) transactionParam.getNamedElement();
		TransactionClassVisitor trackingVisitor = new TransactionClassVisitor();
		transactionClass.visitHidObject(null, trackingVisitor);

		if (trackingVisitor.getTriggerCalls().isEmpty()) {
			// the transaction doesn't have the event tracking trigger
			addHit(driverClass,
					"The transaction '"
							+ transactionClass.getName()
							+ "' of pipeline driver '"
							+ driverClass.getName()
							+ "' doesn't have event tracking!");
			return;
		}

		Set<RfFunction> trackingFunctions = trackingVisitor.getTriggerCalls();
		// retainAll changes the visitor's own set in place, keeping only the callers also recorded
		// by the driver visitor. For example, {trigger_event} retained against {item_task,
		// trigger_event} leaves {trigger_event}, so no hit is added.
		trackingFunctions.retainAll(pipelineVisitor.getCalledFunctions());
		if (trackingFunctions.isEmpty()) {
			// the driver didn't call any trigger of the transaction
			addHit(driverClass,
					"Pipeline driver '"
							+ driverClass.getName()
							+ "' doesn't call the event tracking from the '"
							+ transactionClass.getName()
							+ "' transaction!"
			);
		}
	}

	/**
	 * Visitor that gets the functions of a pipeline driver that call the item
	 * done and get next item methods.
	 *
	 */
	private class PipelineDriverVisitor extends AbstractVisitor {

		/**
		 * Filled by onHid; being a set, it keeps a function reported several times only once.
		 */
		private Set<RfFunction> calledFunctions = new HashSet<>();

		@Override
		protected void onHid(RfHid h, RfFunction function, RfFunction otherFunction) {
			// Only the first function argument is recorded; otherFunction is not used here.
			calledFunctions.add(function);
		}

		public Set<RfFunction> getCalledFunctions() {
			return calledFunctions;
		}
	}

	/**
	 * Visitor that navigates the elements of a transaction class.
	 * The visitor collects all the functions that calls the trigger method.
	 */
	private class TransactionClassVisitor extends RfHidVisitor {

		/**
		 * Holds one entry per caller function, however many qualifying trigger calls that function
		 * makes.
		 */
		private Set<RfFunction> triggerCalls = new HashSet<>();

		/**
		 * Every path returns true, so the visit goes on past each hid. A call is dropped when it
		 * is not a method call, does not target a function, is not named trigger, has no enclosing
		 * class, sits outside eventClass's hierarchy, or has no enclosing caller function.
		 */
		public boolean recordTriggerCall(RfHid h) {
			if (!h.isMethodCall(false)) {
				return true;
			}

			if (!(h.getElement() instanceof RfFunction)) {
				return true;
			}

			// get the called function
			RfFunction function = (RfFunction) h.getElement();
			if (!triggerName.equals(function.getName())) {
				// the name is different
				return true;
			}

			// Searches outward for either a plain or a specialized class as the declaring scope of
			// the called function.
			RfNamedElement enclosingElement = function.getEnclosingScope(new HashSet<Class<? extends IRfNamedElement>>(
					Arrays.asList(RfClass.class, RfSpecializedClass.class)));
			if (!(enclosingElement instanceof RfClass)) {
				return true;
			}

			// get the parent class
			RfClass classOfFunction = (RfClass) enclosingElement;
			// eventClass itself or any class that has it as an ancestor qualifies.
			if (!eventClass.equals(classOfFunction) && !LintUtils.hasAncestor(classOfFunction, eventClass)) {
				// the class of the function is not the uvm_event and it is not a derived class
				return true;
			}

			// get the caller scope
			IRfNamedElement caller = ((HidHolder) holder).getScope();
			// holder gives the scope where the current hid sits; the caller function is then found
			// by searching outward from that scope.
			if (caller == null) {
				return true;
			}

			// get the caller function
			RfFunction callerFunction = caller.getEnclosingScope(RfFunction.class);
			if (callerFunction == null) {
				return true;
			}

			triggerCalls.add(callerFunction);
			return true;
		}

		public Set<RfFunction> getTriggerCalls() {
			return triggerCalls;
		}

		@Override
		public boolean visit(IHidObject obj) {
			// Each visited object is treated as an RfHid.
			return recordTriggerCall((RfHid) obj);
		}

	}
}
