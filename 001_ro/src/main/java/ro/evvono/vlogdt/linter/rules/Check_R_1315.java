/*
 * Flags super.new calls that pass a field initialized upon declaration, whether the field is
 * declared in the class itself or inherited. runCheck goes over every project class that is
 * outside a waived file and has a parent, fetches its constructor and walks the constructor's hids
 * with a ConstructorVisitor bound to that class. checkSuperNewCall recognises the super.new call,
 * flattens each argument value to the hids it contains, reduces each to a field, and reports
 * fields that carry an initial value.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * <h2>Description:</h2>
 * <ul>
 * <li>This check flags local or inherited fields that are initialized upon
 * declaration
 * <li>These fields have an undefined value when they are passed to
 * the super.new method call
 * <li>Passing them as arguments to the super.new method call is not allowed
 * </ul>
 *
 * <h2>Examples:</h2>
 *
 * <pre>
 * class b extends a;
 *   int foo = 10;
 *   
 *   function new;
 *     super.new(foo); // not allowed
 *   endfunction    
 * endclass
 * </pre>
 */
@CheckVersion("24.1.3")
@CheckID("R.1315")
@CheckName("R.1315")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.FIELD, RuleLabel.SUPER, RuleLabel.DECLARATION_ASSIGN})
@CheckTitle("Do not call super.new with fields initialized upon declaration")
@CheckDescription("This check flags local or inherited fields that are initialized upon declaration and passed as arguments to the super.new call.\n" +
		"These fields have an undefined value when they are passed to the super.new method call which can lead to unexpected behavior.\n\n" +
		"Examples:\n\n" +
		"class b extends a;\n" +
		"  int foo = 10;\n" +
		"  function new;\n" +
		"    super.new(foo); // not allowed\n" +
		"  endfunction\n" +
		"endclass\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1315 extends OVMComplianceCheck {

	public Check_R_1315(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {

		for (RfClass rc : project.getAllClasses()) {

			if (isExcluded(rc.getFile())) {
				continue;
			}

			// A class without a parent has no base constructor to call, so it is skipped.
			if(rc.getParent() == null){
				continue;
			}

			checkTimeout();

			// Private members are included in the lookup, so a constructor with restricted access
			// is still found.
			RfFunction ctor = rc.getConstructorWithPrefix("new", 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			// A fresh visitor per class fixes the class against which inheritance and the local or
			// inherited wording are judged.
			ctor.visitHidObject(null, new ConstructorVisitor(rc));

		}

	}

	// A class with no file is never excluded; otherwise its file's parser path is checked against
	// the project waivers for this check.
	private boolean isExcluded(RfFileDef file) {

		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

	private final class ConstructorVisitor extends RfHidVisitor {

		private RfClass checkedClass;

		public ConstructorVisitor(RfClass rfClass) {
			checkedClass = rfClass;
		}

		/**
		 * Only a hid resolving to a function named new whose parent hid is named super is
		 * examined, as in super.new(foo).
		 */
		public boolean checkSuperNewCall(RfHid hid) {
			if (!(hid.getElement() instanceof RfFunction)) {
				return true;
			}
			if (!hid.getName().equals("new")) {
				return true;
			}
			if (hid.getParentHid() == null) {
				return true;
			}
			if (!hid.getParentHid().getName().equals("super")) {
				return true;
			}

			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
			if(methodCalls == null || methodCalls.isEmpty()){
				return true;
			}
			
			for (MethodCall call : methodCalls) {
				if(call.argumentValuesMapRaw == null || call.argumentValuesMapRaw.isEmpty()){
					continue;
				}

				for (Map.Entry<IRfFieldElement, IHidObject> entry : call.argumentValuesMapRaw.entrySet()) {

					IHidObject value = entry.getValue();

					// Each argument expression is flattened to the hids it contains, and each of
					// those is then reduced to a field.
					for (IHid item : HidUtils.flattenToHids(value, HidFlatteningOption.FSM_ONLY_HIDS)) {
						// for an access, continue with the parent hid of the argument value
						if (item instanceof RfHidAccess)
							item = ((RfHidAccess) item).getParentHid();
						// An access hid is replaced by its parent hid, and below, a hid with an
						// RfHid ancestor is replaced by that ancestor, before its element is
						// checked.
						if (!(item instanceof RfHid)) {
							continue;
						}
						RfHid itemHid = (RfHid) item;

						// use the ancestor hid when there is one
						if (itemHid.getAncestorHid() instanceof RfHid) {
							itemHid = (RfHid) itemHid.getAncestorHid();
						}

						if (!(itemHid.getElement() instanceof RfField)) {
							continue;
						}
						RfField argumentField = (RfField) itemHid.getElement();
						RfClass enclosingClass = argumentField.getEnclosingScope(RfClass.class);

						if (!argumentField.isField()) {
							continue;
						}
						// If the field's enclosing class is neither the checked class nor one of
						// its bases, the method returns at once, so remaining arguments and calls
						// of this super.new are not examined.
						if (!LintUtils.inheritsFromOrSame(checkedClass, enclosingClass)) {
							return true;
						}

						// Any non-null initial value gives a hit. In class b extends a with int
						// foo = 10, super.new(foo) resolves to foo, whose enclosing class b equals
						// the checked class, so the message says local; had foo been declared in
						// a, it would say inherited.
						if (argumentField.getInitialValue(false) != null) {
							addHits(parserPath, hid,
									"Super.new called with " + (checkedClass.equals(enclosingClass) ? "local" : "inherited") + " field initialized upon declaration: '" + ((RfNamedElement) argumentField).getName() + "'!");
						}

					}
				}
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject hid) {
			return checkSuperNewCall((RfHid) hid);
		}

	}
}
