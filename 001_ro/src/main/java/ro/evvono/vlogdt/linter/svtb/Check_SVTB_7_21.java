/*
 * Reports uses of static class fields, and calls of static class functions, that sit inside
 * non-static, non-predefined functions and do not use access kind 2. runCheck walks every element
 * of the project. For each non-predefined class whose file is not waived, it runs one shared
 * LocalHidVisitor over that class's hids. checkHid filters each hid through early exits and builds
 * a message naming the member and the enclosing constructor, function or task.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("3.5.36")
@CheckID("SVTB.7.21")
@CheckName("SVTB.7.21")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.FIELD, RuleLabel.METHOD,
		RuleLabel.VERIFICATION })
@CheckTitle("Use the explicit static access syntax (::) when using static variables or static functions from non-static functions")
@CheckDescription("Makes it clear when using static access.\n"
		+ "\n"
		+ "Example:\n"
		+ " class a;\n"
		+ "   static int x;\n"
		+ " endclass\n"
		+ "\n"
		+ " class b;\n"
		+ "   static int y;\n"
		+ "\n"
		+ "   function void foo(a pa);\n"
		+ "      int v1;\n"
		+ "\n"
		+ "      v1 = pa.x; // static access is not clear\n"
		+ "      v1 = a::x; // OK\n"
		+ "\n"
		+ "      v1 = y; // static access is not clear\n"
		+ "      v1 = b::y; // OK\n"
		+ "   endfunction\n"
		+ " endclass\n"
		+ "\n"
		+ "Check supports pre-waiving.")
public class Check_SVTB_7_21 extends OVMComplianceCheck {

	// A single instance is shared across every class visited in runCheck.
	class LocalHidVisitor extends RfHidVisitor {

		/**
		 * Returns true on every path; it adds a hit only for a hid in a non-static, non-predefined
		 * function whose element is a non-predefined static field or function of a class and whose
		 * access kind is not 2.
		 */
		public boolean checkHid(RfHid hid) {

			checkTimeout();

			// Without a HidHolder there is no scope to tie the hid to a function.
			if(hid == null || !(holder instanceof HidHolder)) {
				return true;
			}

			// is it in a function?
			if(!(((HidHolder) holder).getScope() instanceof RfFunction)) {
				return true;
			}

			RfFunction function = (RfFunction) ((HidHolder) holder).getScope();

			// ignore predefined and static methods
			if(function.isPredefined() || function.isObjectStatic()) {
				return true;
			}

			HidAccess access = hid.getParentAccess();
			String operator = null;

			if(access != null) {
				int kind = access.getAccessKind();

				// if using :: syntax, it is all clear
				if(kind == 2) {
					return true;
				}

				// Kind 0 gives '.', kind 1 gives ':' and any other kind gives null; the separator
				// only shapes the message, and a hid with no parent access is shown by its bare
				// name.
				operator = (kind == 0) ? "." : ((kind == 1) ? ":" : null);
			}

			IRfNamedElement element = hid.getElement();

			// is it really pointing to an element (field/function/etc)

			if(!(element instanceof RfField) && !(element instanceof RfFunction)) {
				return true;
			}

			// is it in a class?
			if(!(element.getEnclosingScope() instanceof RfClass)) {
				return true;
			}

			if(element instanceof RfField) {
				RfField field = (RfField) element;

				// ignore predefined members
				if(field.isPredefined()) {
					return true;
				}

				// check if it is a static variable
				if(!field.isField() || !field.isStorageStatic()) {
					return true;
				}

				// The enclosing method is named as a constructor first, otherwise as a function,
				// and as a task when it is neither.
				addHits(parserPath, hid, "Use static syntax (::) to access" + " '" + (operator != null ? hid.getHierarchicalName() + operator : "")
						+ "" + hid.getName() + "'" + " in non-static " + (function.isConstructor() ? "constructor" : (function.isFunction()
								? "function" : "task")) + " '" + function.getFullName() + "()'!");
			} else if(element instanceof RfFunction) {
				RfFunction element2 = (RfFunction) element;

				// ignore predefined members
				if(element2.isPredefined()) {
					return true;
				}

				// Only static functions are reported; calls to instance methods end here.
				if(!element2.isObjectStatic()) {
					return true;
				}

				addHits(parserPath, hid,
						"Use static syntax (::) to call" + " '" + (operator != null ? hid.getHierarchicalName() + operator : "") + ""
								+ hid.getName() + "()'" + " in non-static " + (function.isConstructor() ? "constructor"
										: (function.isFunction() ? "function" : "task"))
						+ " '" + function.getFullName() + "()'!");
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject hid) { // look for <a-class>.<c-function-call> and <a-class>.<c-var>
			// Each visited hid is cast to RfHid and checked.
			return checkHid((RfHid) hid);
		}
	}

	public Check_SVTB_7_21(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		if(rfProject == null) {
			return;
		}

		LocalHidVisitor localHidVisitor = new LocalHidVisitor();
		// checkTimeout is called for every element visited, whether it is a class or not.
		rfProject.accept(x -> {
			this.checkTimeout();
			if((x instanceof RfClass) && !((RfClass) x).isPredefined()) {
				if(isFileExcluded(((RfClass) x).getFile())) {
					return true;
				}
				x.visitHidObject(rfProject, localHidVisitor);
			}
			return true;
		});
	}

	// A class with no file is never treated as waived, so it is still checked.
	private boolean isFileExcluded(RfFileDef file) {
		if(file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}

}
