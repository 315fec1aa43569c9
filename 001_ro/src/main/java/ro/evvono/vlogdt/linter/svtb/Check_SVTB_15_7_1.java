/*
 * Flags code that calls a class constructor through new() for the random-stability rule.
 * computeReason scans the hid contexts it is given for an element and returns the first one that
 * isFlaggedNewCall accepts. isFlaggedNewCall is a chain of early exits. A hid passes only if it is
 * named new, has a resolved owner that is not an RfSuperImplicitVariable, and resolves to a
 * constructor function of a class. When skipXVMMethods is set, the file holding the call and the
 * macro file of any reparse must also not be OVM files. describeCall turns a stored hid reason
 * into location text, and isCheckedElement admits elements only when no block set is given.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_15_7_1;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

@CheckVersion("3.5.35")
@CheckID("SVTB.15.7.1")
@CheckName("SVTB.15.7.1")
@CheckLabel(labels = { RuleLabel.RANDOMIZATION, RuleLabel.CLASS_INSTANTIATION, RuleLabel.RANDOM_STABILITY })
@CheckTitle("Do not use new() without get_randstate()")
@CheckDescription("All functions that allocate new() objects should not break random stability as it may lead to unexpected behavior or inconsistencies.\n"
		+ "\n"
		+ "To preserve random stability use 'randstate' guards:\n"
		+ "   process p = process::self();\n"
		+ "   string p_rand;\n"
		+ "   if(p!=null) p_rand = p.get_randstate();\n"
		+ "   // new here ...\n"
		+ "   if(p!=null) p.set_randstate(p_rand);\n"
		+ "\n"
		+ "Implementation Notes:\n"
		+ "This rule flags all functions that call new(), but don't call get_randstate(). It doesn't fully check the above guard.\n"
		+ "It goes recursively, foo() calling moo() that calls new() without randstate() is also flagged.\n"
		+ "base.boo() calling virtual derived.foo() overridden with new() call does not flag the derived.boo() -> derived.foo() stack:\n"
		+ " class base;\n"
		+ "    function void boo();\n"
		+ "    endfunction\n"
		+ "\n"
		+ "    virtual function void foo();\n"
		+ "    endfunction\n"
		+ " endclass\n"
		+ "\n"
		+ " class derived;\n"
		+ "    virtual function void foo(); // this is flagged if random unstable, but the derived.boo() side effect is not signaled\n"
		+ "    // new here...\n"
		+ "    endfunction\n"
		+ " endclass\n"
		+ "\n"
		+ "Check supports pre-waiving\n"
		+ "Check supports auto-correcting.")
@CheckAutofix(Autofix_SVTB_15_7_1.class)
@CheckReapplyDisable
public class Check_SVTB_15_7_1 extends AbstractRandomStabilityCheck {

	// Declared as an optional boolean check parameter that defaults to true. computeReason passes
	// it to isFlaggedNewCall, where true drops new() calls located in files the project reports as
	// OVM files.
	@CheckParameter(name = "skipXVMMethods", description = "When true, calls to XVM library methods will be skipped.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "true")
	protected boolean skipXVMMethods;

	public Check_SVTB_15_7_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		
		super.runCheck();
	}
	
	@Override
	protected Object computeReason(RfNamedElement node, Collection<LintUtils.HidVisitorContext> hids, RfNamedElement nroot) {
		for (LintUtils.HidVisitorContext ctx : hids) {
			if (isFlaggedNewCall(project, skipXVMMethods, ctx.getHid(), ctx.getElement())) {
				return ctx.getHid(); // flag reason
			}
		}
		return null;
	}

	// Static and depends only on its arguments. Every test below is a guard that returns false, so
	// only a hid that passes all of them yields true.
	public static boolean isFlaggedNewCall(OVMProject project, boolean skipXVMMethods, RfHid hid, RfNamedElement hidElement) {
		String name = hid.getName();
		if (!"new".equals(name)) {
			return false;
		}

		// A new with no resolved parent hid, or whose owner resolves to an
		// RfSuperImplicitVariable, is not counted as an allocation.
		Hid owner = hid.getParentHid();
		if (owner==null || owner.getElement()==null || owner.getElement() instanceof RfSuperImplicitVariable) {
			return false;
		}
		
		IRfNamedElement targetElement = hid.getElement();
		if (targetElement==null) {
			return false;
		}
		// A hid named new that resolves to anything other than a function is ignored.
		if (!(targetElement instanceof RfFunction)) {
			return false;
		}
		
		RfFunction ctor = (RfFunction)targetElement;
		// Only a constructor declared directly in a class scope counts; constructors in other
		// scopes are not flagged.
		if (!ctor.isConstructor()|| !(ctor.getEnclosingScope() instanceof RfClass)	) {			
			return false;
		}
		
		// this is a class constructor!
		if (hidElement==null) {
			return false;
		}
		
		// The file name of the element containing the call is needed for the OVM test below.
		// Without a file the call cannot be classified, so it is not flagged.
		RfFileDef filedef = hidElement.getFile();
		if (filedef == null) {
			// skip because we cannot get the path
			return false;
		}
		
		if (skipXVMMethods && project.isOVMFile(filedef.getName())) {
			// skip because the file is OVM or UVM
			return false;
		}
		// Code produced by macro expansion carries reparse info, and the file of the last reparse
		// macro is tested too. A new() that comes from an OVM macro is therefore skipped even when
		// the calling element's own file is not an OVM file.
		IReparseInfo reparseInfo = hid.getReparseInfo();
		if (reparseInfo != null) {
			if (skipXVMMethods) {
				String path = LintUtils.getFileName(reparseInfo.getLastReparseMacroFile().path);
				if (path != null && project.isOVMFile(path)) {
					// skip because the file is OVM or UVM
					return false;
				}
			}
		}
		return true;
	}

	@Override
	protected String describeCall(RfNamedElement element, boolean shortPath) {
		// An empty string means no description, both for a null element and for any reason that is
		// not an RfHid.
		if (element==null) return "";

		// Reasons are looked up by full name, so elements with the same full name share one
		// reason.
		Object reason = unstableReasons.get(element.getFullName());
		if (reason instanceof RfHid) {
			RfHid hid = (RfHid)reason;
			int line = hid.getLine();
			// The location combines the hid's line with the element's file path. With shortPath
			// the text also names the call: a hid named new gives "calls new() ".
			return appendLocation(line, element.getFile().getParserPath().path, (shortPath?"calls "+hid.getName()+"() ":""));
		} 

		return "";
	}
	
	@Override
	protected boolean isCheckedElement(RfNamedElement node, Set<RfActionBlock> blocks) {
		// Only a null or empty block set lets an element through. Once any blocks are present this
		// check admits nothing, and block-based selection is left to subclasses such as
		// Check_SVTB_15_7_1_1.
		if (blocks==null || blocks.isEmpty()) return true;
		return false;
	}
	
}
