/*
 * Flags subscriber classes whose write function shows no sign of copying the received sequence
 * item. runCheck resolves the library subscriber and sequence item base classes, then
 * checkSubscriber visits the write function of each non-waived subscriber subclass with a
 * LocalVisitor. checkSubscriber and the visitor share the cloneFound field: checkSubscriber clears
 * it before each traversal and reads it after, and the visitor sets it on the first accepted
 * pattern. Two patterns count: a clone or copy call on a sequence item, or an assignment between
 * two fields typed as sequence items.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.2.24")
@CheckID("R.1247")
@CheckName("R.1247")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.SEQUENCE_ITEM, RuleLabel.SUBSCRIBER, RuleLabel.VERIFICATION })
@CheckTitle("Locally clone the sequence item in the subscriber")
@CheckDescription(
		"Locally clone the sequence item in the subscriber in case it is needed for later purpose." +
		"\nWhen a write function is called by an analysis port, the sequence item is send." +
		"\nSo when a monitor modifies the sequence item, it could affect the sequence item in subscriber." +
		"\n\n" +
		"Example:" +
		"\n\n" +
		"class my_subscriber extends xvm_subscriber#(mem_seq_item);\n" +
		"\tmem_seq_item item1;\n" +
		"\n" +
		"\tvirtual function void write(mem_seq_item item0);\n" +
		"\t\titem1 = mem_seq_item::type_id::create(\"item1\");\n" +
		"\t\titem1.copy(item0);\n" + 
		"\tendfunction : write\n" +
		"\n" +
		"endclass\n" +
		"\n" +
		"Not allowed:\n\n" +
		"class my_subscriber2 extends xvm_subscriber#(mem_seq_item);\n" +
		"\tmem_seq_item item1;\n" +
		"\n" +
		"\tvirtual function void write(mem_seq_item item0);\n" +
		"\t\titem1 = mem_seq_item::type_id::create(\"item1\");\n" +
		"\tendfunction : write\n" +
		"\n" +
		"endclass\n" +
		"\n" +
		"Check supports pre-waiving."
)


public class Check_R_1247 extends OVMComplianceCheck {
	
	// Both set by runCheck before any subscriber is checked; LocalVisitor reads sequenceItemClass
	// for every ancestry test.
	RfClass sequenceItemClass ;
	RfClass subscriberClass ;
	
	// Per-class result shared with LocalVisitor; only meaningful between the reset and the read in
	// checkSubscriber.
	boolean cloneFound ;
	
	public Check_R_1247(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}
	
	@Override
	public void runCheck() {
		// Example: for a library prefix P the lookups are P_pkg::P_subscriber and
		// P_pkg::P_sequence_item. If either is missing the check reports nothing.
		String prefix = OVMUtils.getPrefixedName(project.getLibraryKind(), "");
		
		subscriberClass= project.getRfProject().getClass(prefix + "_pkg::" + prefix + "_subscriber",  true);
		sequenceItemClass= project.getRfProject().getClass(prefix + "_pkg::" + prefix + "_sequence_item",  true);
		
		if(subscriberClass== null || sequenceItemClass== null) {
			return;
		}
		
		// There is no checkTimeout in this loop; checkSubscriber calls it once per class.
		for(RfClass clazz : project.getAllXVMSubClasses(subscriberClass)) {
			if(isSkippedFile(clazz.getFile())) {
				continue;
			}
			
			checkSubscriber(clazz);
		}
	}
	
	public void checkSubscriber(RfNamedElement e) {
		if((e instanceof RfClass) == false) {
			return;
		}
		checkTimeout();
		
		// A subscriber for which getLocalFunction finds no write function is never reported.
		RfFunction func = ((RfClass)e).getLocalFunction("write");
		if(func == null) {
			return;
		}
		
		// Must be cleared before each traversal, otherwise a match in an earlier subscriber would
		// hide a missing copy in this one.
		cloneFound = false;
		func.visitHidObject(project.getRfProject(), new LocalVisitor());
		if(cloneFound == false) {
			addHit(func.getNamedElement(), "The sequence item should be locally cloned in the 'write' method of the subscriber for later use!");
		}

	}
	
// Receives every HID object, since getType returns IHidObject, and sorts them by instanceof.
// Returning false marks a match; every rejecting path returns true so the search goes on.
protected class LocalVisitor implements IHidVisitor<IHidObject> {		
		private RfNamedElement scope;
		
		public LocalVisitor() {
		}

		@Override
		public boolean visit(IHidObject obj) {
			// Code whose scope is predefined, has no file, or lies in a file that isOVMFile
			// accepts is ignored, so library code cannot satisfy the check.
			if(scope.isPredefined()) {
				return true;
			}
			RfFileDef file = scope.getFile();
			if(file == null) {
				return true;
			}
			
			if(project.isOVMFile(file.getName())) {
				return true;
			}
			checkTimeout();
			// First pattern: an access whose associated type descends from the sequence item class
			// and consists of a single HID that is a call to P_pkg::P_object.clone or .copy.
			// Example: in item1.copy(item0), item1 has type mem_seq_item, the one HID is the copy
			// call, and if it resolves to the object class's copy the full name matches.
			if(obj instanceof RfHidAccess) {
				RfHidAccess access = (RfHidAccess) obj;
				IRfNamedElement ret = access.getAssociatedType();
				
				if((ret instanceof RfClass) == false) {
					return true;
				}
				
				if(LintUtils.hasAncestor((RfClass)ret, sequenceItemClass) == false) {
					return true;
				}
				
				ListContainer hids = access.getHids();
				// Together these conditions accept only a list of exactly one element.
				if (hids == null || hids.isEmpty() || hids.size() != 1) {
					return true;
				}
				
				if((hids.get(0) instanceof RfHid) == false) {
					return true;
				}
				
				RfHid call = (RfHid) hids.get(0);
				
				if(call.isMethodCall(false) == false) {
					return true;
				}
				
				IRfNamedElement decl = call.getElement();
				
				if((decl instanceof RfFunction) == false) {
					return true;
				}
				
				String name = ((RfFunction)decl).getFullName();
				// The match uses the full names of the methodology package object methods, so
				// overrides declared in other classes do not count.
				String prefix = OVMUtils.getPrefixedName(project.getLibraryKind(), "");
				String objectName = prefix + "_pkg::" + prefix + "_object";
				if(name.equals(objectName + ".clone") || name.equals(objectName + ".copy"))  {
					cloneFound = true;
					return false;
				}
				
			} else if(obj instanceof RfHidOperator) {
				RfHidOperator operator = (RfHidOperator) obj;
				
				if(operator.isAssignment() == false) {
					return true;
				}

				Object val = operator.getLHValue();
				if((val instanceof RfHid) == false) {
					return true;
				}
				
				IRfNamedElement ret = ((RfHid)val).getElement();
				
				if((ret instanceof RfField) == false) {
					return true;
				}
				
				RfNamedElement fieldType = LintUtils.resolveAssociatedElement((RfField)ret);
				if(!(fieldType instanceof RfClass) || LintUtils.hasAncestor((RfClass)fieldType, sequenceItemClass) == false) {
					return true;
				}
							
				val = operator.getFirstRHValue();
				if((val instanceof RfHid) == false) {
					return true;
				}
				
				
				ret = ((RfHid)val).getElement();
				
				if((ret instanceof RfField) == false) {
					return true;
				}
				
				fieldType = LintUtils.resolveAssociatedElement((RfField)ret);
				if(!(fieldType instanceof RfClass) || LintUtils.hasAncestor((RfClass)fieldType, sequenceItemClass) == false) {
					return true;
				}
				
				cloneFound = true;
				return false;
				
			}
			return true;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			// Expects an RfHidHolder; the scope it yields drives the predefined, file and library
			// filters in visit.
			this.scope = (RfNamedElement)((RfHidHolder)holder).getScope();
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	}
	
	// A null file counts as not waived, so such a subscriber is still checked.
	private boolean isSkippedFile(RfFileDef file) {
		if(file == null) {
			return false;
		}
		
		if(project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
			return true;
		}
		
		return false;
	}
}
