/*
 * Reports a class when the pipeline-driver visitor marks it as a single-scope driver and no
 * semaphore, mailbox or event turns up. checkClass runs a fresh PipelineDriverVisitor over the
 * class. The visitor's onField sets a flag for each field whose resolved type is one of those
 * primitives. Only when that flag stays false are the class's own local fields scanned the same
 * way before a hit is added.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;

/**
 * Class for the R.1281 rule
 * 
 */
@CheckVersion("23.2.28")
@CheckID("R.1281")
@CheckName("R.1281")
@CheckLabel(labels = { RuleLabel.RUN_PHASE, RuleLabel.DRIVER, RuleLabel.VERIFICATION })
@CheckTitle("Always use the semaphore/mailbox/event for pipeline drivers")
@CheckDescription("A pipeline driver is a driver that calls the get_next_item and item_done method in a single sub-task and not in the run_phase.\n" + 
		"This rule will fail if a pipeline drivers doesn't declare or use an sempahore, mailbox or event.\n\n" +
		"Example:\n" +
		"class my_driver extends xvm_driver#();  // not allowed\n\n" + 
		"	virtual task get_and_drive();\n" + 
		"		seq_item_port.get_next_item(req);\n" + 
		"		seq_item_port.item_done(req);\n" + 
		"	endtask\n" +
		"endclass\n\n" +
		"class my_driver extends xvm_driver#();  // allowed\n" + 
		" semaphore semaph;\n\n" + 
		"	virtual task get_and_drive();\n" + 
		"		seq_item_port.get_next_item(req);\n" + 
		"		seq_item_port.item_done(req);\n" + 
		"	endtask\n" +
		"endclass\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1281 extends AbstractPipelineDriverCheck {

	/////////////////////////////////////////////////////////////////////////////
	// class constructor

	/**
	 * Creates a new check
	 * 
	 * @param project	OVM root project
	 * @param cat		Compliance category this check belongs to
	 */
	public Check_R_1281(OVMProject project, OVMComplianceCategory cat) {
		super(project, cat);
	}

	/////////////////////////////////////////////////////////////////////////////
	// overridden methods - checkClass

	@Override
	protected void checkClass(RfClass cls) {
		// A new visitor per class, so the flag set for one class never carries into the next.
		PipelineDriverVisitor drvVisitor = new PipelineDriverVisitor();
		
		// run the visitor
		cls.visitHidObject(null, drvVisitor);
		
		// Classes the visitor does not mark as single-scope drivers produce no hit, whatever
		// fields they declare.
		if (!drvVisitor.isSingleScopeDriver()) {
			return;
		}
		
		// check if a synchronization primitive was found in class methods
		if (drvVisitor.hasSyncPrimitive()) {
			return;
		}
		
		// check if a synchronization primitive was defined in the class	
		List<RfField> fields = cls.getLocalMembers(RfField.class);
		// The class's own declared fields are scanned separately from what the visitor found; the
		// loop stops at the first match.
		boolean syncPrimitiveFound = false;
		if (fields != null) {
			for (RfField field : fields) {
				// For example "mailbox #(item) mb;" resolves to a specialized class. It is
				// replaced by its generic mailbox class before the name test.
				RfNamedElement fieldTypeEl = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field);
				// An event type counts at once, with no name test.
				if (fieldTypeEl instanceof RfPredefinedEventType) {
					syncPrimitiveFound = true;
					break;
				}
				if (fieldTypeEl instanceof RfSpecializedClass) {
					fieldTypeEl = ((RfSpecializedClass) fieldTypeEl).getGenericClass();
				}
				// Only predefined classes are name-checked, so a user class named semaphore is not
				// accepted.
				if (fieldTypeEl instanceof RfPredefinedClass) {
					RfPredefinedClass fieldClass = (RfPredefinedClass) fieldTypeEl;
					if ("semaphore".equals(fieldClass.getName()) || "mailbox".equals(fieldClass.getName())) {
						syncPrimitiveFound = true;
						break;
					}
				}
			}
		}
		
		if (syncPrimitiveFound) {
			return;
		}

		// The hit is placed on the class itself, not on the task that drives items.
		addHit(cls,
				"Pipeline driver '" + cls.getName() + "' is not using a semaphore/mailbox/event!");
	}

	/////////////////////////////////////////////////////////////////////////////
	// pipeline driver visitor

	/**
	 * Visitor to check for semaphore/mailbox/event in the class
	 *
	 */
	private class PipelineDriverVisitor extends AbstractVisitor {

		/**
		 * Starts false and only ever becomes true; hasSyncPrimitive reads it after the traversal.
		 */
		private boolean syncPrimitiveFound;
		
		private PipelineDriverVisitor() {
			super();
		}

		@Override
		protected void onField(RfField field) {
			// Same resolution and tests as the local field scan in checkClass, applied to each
			// field passed to onField.
			RfNamedElement fieldTypeEl = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field);
			if (fieldTypeEl instanceof RfPredefinedEventType) {
				syncPrimitiveFound = true;
				return;
			}
			// use the generic class of a specialized type
			if (fieldTypeEl instanceof RfSpecializedClass) {
				fieldTypeEl = ((RfSpecializedClass) fieldTypeEl).getGenericClass();
			}
			if (!(fieldTypeEl instanceof RfPredefinedClass)) {
				return;
			}
			RfPredefinedClass fieldClass = (RfPredefinedClass) fieldTypeEl;
			// Any other predefined class leaves the flag unchanged, so an earlier match is never
			// cleared.
			if (!"semaphore".equals(fieldClass.getName()) && !"mailbox".equals(fieldClass.getName())) {
				return;
			}
			
			syncPrimitiveFound = true;
		}
		
		/**
		 * 
		 * @return	True if a semaphore or a mailbox or an event was found inside a pipeline driver
		 */
		public boolean hasSyncPrimitive() {
			// Meaningful only after visitHidObject has returned.
			return syncPrimitiveFound;
		}
	}
}
