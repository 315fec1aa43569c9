/*
 * Reports rand dynamic arrays or queues of class objects whose size() is constrained in their own
 * class but which are not both allocated and given a constructed element in the constructor or
 * pre_randomize. For each class that is not waived and has constraints, a visitor over the
 * constraint bodies collects qualifying fields into a map, each with two flags.
 * markInitializedArrays then scans the constructor and pre_randomize for assignments from new,
 * setting the element flag or the array flag and removing a field once both are set. Every field
 * still in the map is reported at its declaration. The map is rebuilt for each class.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("26.1.3")
@CheckID("R.1416")
@CheckName("R.1416")
@CheckLabel(labels = { RuleLabel.CONSTRAINT, RuleLabel.INITIALIZATION, RuleLabel.ARRAY, RuleLabel.RANDOMIZATION })
@CheckTitle("Object arrays must be initialized prior to randomization")
@CheckDescription("""
If constrained, the array may be resized with existing elements preserved (up to the new size).
In order to allow randomization of objects in arrays, the objects will need to be constructed up to the maximum possible size in the array before randomization.
This should be done in the constructor or pre_randomize().
It does not apply to associative arrays.

Example:
rand my_class data[];
constraint db { data.size() <= 16; }
function new();
  data = new[ 16 ];
  foreach( data[ndx] ) begin
    data[ndx] = new();
  end
endfunction: new
Example (when a separate length member is present):
rand bit [7:0] len;
rand my_class data[];
constraint db {
  data.size() == len; // constrains the array size to 0 to 255
}
function void pre_randomize();
  data = new[ 255 ]; // due to 8 bit length
  foreach( data[ndx] ) begin
    data[ndx] = new();
  end
endfunction: pre_randomize

Implementation Notes:
This rule only checks that classes which declare an object array and constrain that array size also construct array and at least one element of the array is initialized.

Check supports pre-waiving.""")
public class Check_R_1416 extends OVMComplianceCheck {

	public Check_R_1416(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement objRfClass : project.getAllNonXVMClasses()) {

			// Classes without a declaration, or whose declaration path is waived, are skipped
			// entirely.
			if (objRfClass.getDeclaration() == null
					|| project.getProjectWaivers().isPathWaived(objRfClass.getDeclaration().getParserPath(), this)) {
				continue;
			}

			List<RfConstraint> constraints = objRfClass.getConstraintsWithPrefix("", 2, 1);
			// A class with no constraints cannot constrain an array size, so the rest of the work
			// is skipped.
			if (constraints == null || constraints.isEmpty()) {
				continue;
			}

			checkTimeout();

			// Each value list keeps flag 0 for an element constructed and flag 1 for the array
			// itself assigned from new. The map is final so the anonymous visitors can use it.
			final Map<RfField, List<Boolean>> constrainedArrays = new HashMap<>();

			// search for object array size constraints
			for (RfConstraint constraint : constraints) {
				// getType limits this visitor to argument accesses, which is where the size() call
				// shows up in the tree.
				constraint.visitHidObject(null, new IHidVisitor() {
					@Override
					public Class<RfHidAccessArgs> getType() {
						return RfHidAccessArgs.class;
					}

					@Override
					public boolean visit(IHidObject object) {
						return visitAccessArgs((RfHidAccessArgs) object);
					}

					// fill constrainedArrays with found RfFields if they are
					// size() constrained.
					public boolean visitAccessArgs(RfHidAccessArgs args) {
						// Walks up the tree: the args belong to a hid that must be the predefined
						// size function. That hid's parent access leads to a hid that must resolve
						// to a field. For data.size() <= 16 the chain ends at the field data.
						Hid parentHid = args.getParentHid();
						if (!(parentHid instanceof RfHid)) {
							return true;
						}
						RfHid rfHid = (RfHid) parentHid;
						IRfNamedElement element = rfHid.getElement();
						if (!(element instanceof RfPredefinedFunction)) {
							return true;
						}

						RfPredefinedFunction rfPreFunc = (RfPredefinedFunction) element;

						if (!"size".equals(rfPreFunc.getName())) {
							return true;
						}

						HidAccess fieldAccess = rfHid.getParentAccess();
						if (!(fieldAccess instanceof RfHidAccess)) {
							return true;
						}

						Hid parentObject = fieldAccess.getParentHid();
						if (!(parentObject instanceof RfHid)) {
							return true;
						}

						RfHid fieldHid = (RfHid) parentObject;
						if (!(fieldHid.getElement() instanceof RfField)) {
							return true;
						}

						RfField rfField = (RfField) fieldHid.getElement();

						// Only fields declared directly in this class count; an inherited array
						// constrained here is not recorded.
						if (!rfField.getEnclosingScope().equals(objRfClass)) {
							return true;
						}

						// Arrays without rand are not randomized, so their size constraints are
						// not relevant here.
						if (!rfField.isRand()) {
							return true;
						}

						IRfNamedElement testType = rfField.getAssociatedType();
						if (testType == null || !(testType instanceof RfListType)) {
							return true;
						}

						// Only dynamic arrays and queues pass, so associative and fixed arrays are
						// dropped as the description requires.
						if (!(testType instanceof RfListType && ((RfListType) testType).isDynamicArray())
								&& !(testType instanceof RfListType && ((RfListType) testType).isQueue())) {
							return true;
						}

						testType = ((RfListType) testType).getAssociatedType();
						// The element type must be a class, so a constrained rand bit [7:0] vals[]
						// is not recorded.
						if (testType == null || !(testType instanceof RfClass)) {
							return true;
						}

						// Arrays.asList gives a fixed-size list that still supports set. A field
						// constrained twice is simply re-put with both flags false, which is
						// harmless because marking happens only after all constraints are
						// collected.
						constrainedArrays.put(rfField, Arrays.asList(false, false));
						return true;
					}
				});

			}

			if (!constrainedArrays.isEmpty()) {
				// search constructor & pre_randomize functions for array
				// initializations

				RfFunction construct = objRfClass.getConstructorWithPrefix("new", 1, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				if (construct != null) {
					markInitializedArrays(construct, constrainedArrays);
				}

				// Both functions update the same map, so allocating in new and constructing
				// elements in pre_randomize together clear a field.
				RfFunction preRnd = objRfClass.getFunctionWithPrefix("pre_randomize", 1, 1,
						IRfNamedElement.AccessModifier.SHOW_PRIVATE);
				if (preRnd != null) {
					markInitializedArrays(preRnd, constrainedArrays);
				}

				// if there are still some uninitialized arrays then add
				// createMessage
				for (RfField field : constrainedArrays.keySet()) {
					addHit(field,
							"Object array '" + field.getName() + "' is constrained but not initialized!");
				}
			}

		}
	}

	/**
	 * Search for function that initialize elements of arrays. Iterate through
	 * all assignments and mark arrays which are initialized. When array is
	 * initialized then it is removed from constrainedArrays.
	 * 
	 * @param function
	 *            - function that will be searched
	 * @param constrainedArrays
	 *            - map with arrar that are tested for initialization.
	 */
	private void markInitializedArrays(RfFunction function, final Map<RfField, List<Boolean>> constrainedArrays) {
		// Visits every operator in the function body. Only assignments whose first right-hand
		// value is a call to a function named new are considered, and the left side decides which
		// flag is set.
		function.visitHidObject(null, new IHidVisitor() {
			@Override
			public Class<RfHidOperator> getType() {
				return RfHidOperator.class;
			}

			@Override
			public boolean visit(IHidObject object) {
				return visitAssignmentOperator((RfHidOperator) object);
			}

			public boolean visitAssignmentOperator(RfHidOperator operator) {
				// Non-assignment operators such as comparisons are ignored.
				if (!operator.isAssignment()) {
					return true;
				}
				// check is array assignment
				IHidObject rh = operator.getFirstRHValue();
				// The right side must be an argument access whose parent resolves to a function
				// named new; other right-hand values are ignored.
				if (!(rh instanceof RfHidAccessArgs)) {
					return true;
				}
				RfHidAccessArgs rhAccessArg = (RfHidAccessArgs) rh;
				Hid parentHid = rhAccessArg.getParentHid();
				if (!(parentHid instanceof RfHid)) {
					return true;
				}
				IRfNamedElement element = parentHid.getElement();
				if (!(element instanceof RfFunction)) {
					return true;
				}
				RfFunction rhFunction = (RfFunction) element;
				if (!"new".equals(rhFunction.getName())) {
					return true;
				}

				// Element is array if after left side assignment there is no
				// other left side.
				RfField field;
				// A plain field reference on the left counts as the array being assigned. An
				// access with selects, such as the left side of data[ndx] = new(), counts as an
				// element being constructed.
				boolean isArrayElement = false;
				IHidObject lh = operator.getLHValue();
				if (lh instanceof RfHid) {
					RfHid rfHid = (RfHid) lh;
					if (!(rfHid.getElement() instanceof RfField)) {
						return true;
					}

					field = (RfField) rfHid.getElement();
				} else if (lh instanceof RfHidAccess) {
					RfHidAccess access = (RfHidAccess) lh;

					if (!(access.getParentHid().getElement() instanceof RfField)) {
						return true;
					}

					field = (RfField) access.getParentHid().getElement();

					// An access with null selects is treated the same as a whole-array assignment
					// and sets flag 1.
					isArrayElement = ((RfHidAccess) lh).getSelects() == null ? false : true;

				} else {
					return true;
				}

				// Fields not in the map, including ones already removed, are ignored.
				if (constrainedArrays.containsKey(field)) {
					if (isArrayElement) {
						// array element is initialized
						constrainedArrays.get(field).set(0, true);
					} else {
						// array is initialized.
						constrainedArrays.get(field).set(1, true);
					}

					// The field is cleared only once both flags are set, in either order. In the
					// description's constructor, data = new[16] followed by data[ndx] = new()
					// inside foreach would set both flags; allocation alone leaves the field to be
					// reported.
					if (constrainedArrays.get(field).get(0) && constrainedArrays.get(field).get(1)) {
						constrainedArrays.remove(field);
					}
				}

				return true;
			}
		});
	}

}
