/*
 * Flags class methods whose first and last declarations give different default values for the same
 * argument position. runCheck follows the same per-class, per-function walk as the signature
 * check: it skips predefined functions and single-declaration functions, and reports missing or
 * differently sized argument lists. Default values are compared as text at each position. The
 * ignoreDefaultArgumentValues parameter relaxes only the case where the default appears on the
 * first declaration alone.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

@CheckID("SVTB.7.1.4.2")
@CheckName("SVTB.7.1.4.2")
@CheckVersion("3.1")
@CheckTitle("Declared method arguments default values must exactly match the extern implementation default values")
@CheckDescription("This is an LRM requirement.\n" + 
		"Not Allowed:\n" + 
		"   class foo;\n" + 
		"      ...\n" + 
		"      extern function void moo (input int goo = 3);\n" + 
		"      extern function void hoo (int voo = 10);\n" + 
		"      ...\n" + 
		"   endclass\n" + 
		"   ...\n" + 
		"   function void foo::moo(input int goo); // doesn't match! default missing\n" + 
		"   function void foo::hoo(int goo = 4); // doesn't match! default mismatch"
		)
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.ARGUMENT, RuleLabel.EXTERN, RuleLabel.VERIFICATION})
public class Check_SVTB_7_1_4_2 extends OVMComplianceCheck {

	// Parameter set through the check configuration and read in runCheck. It defaults to false,
	// under which any difference in default values is reported.
	@CheckParameter(
			name = "ignoreDefaultArgumentValues",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false",
			description = "When true, ignore missing default arguments but still show errors when the values are different."
			)
	private boolean ignoreDefaultArgumentValues;

	public Check_SVTB_7_1_4_2(OVMProject ovmProject, OVMComplianceCategory rule) {
		super(ovmProject, rule);
	}

	@Override
	public void runCheck() {
		// Each element is cast to RfClass, and the timeout is polled once per class before its
		// functions are scanned.
		for (RfNamedElement rfNamedElement : project.getAllNonXVMClasses()) {
			final Collection<RfFunction> functions = ((RfClass) rfNamedElement).getLocalMembers(RfFunction.class);
			if (functions == null) {
				continue;
			}

			checkTimeout();

			for (RfFunction fun : functions) {
				// skip predefined functions
				if (fun instanceof RfPredefinedFunction) {
					continue;
				}
				// Works on a copy of the declarations; the first entry is compared with the last,
				// and fewer than two means there is nothing to compare.
				List<RfFunctionDef> funDecls = new ArrayList<>((List<RfFunctionDef>) (List<?>) fun.getDeclarations());
				if (funDecls.size() < 2) {
					continue;
				}
				List<ArgInfo> argInfoList1 = funDecls.get(0).getArgumentInfos();
				List<ArgInfo> argInfoList2 = funDecls.get(funDecls.size() - 1).getArgumentInfos();
				// Both argument lists null counts as agreement. Exactly one null, or lists of
				// different lengths, is reported as an argument-count mismatch.
				if (argInfoList1 == null || argInfoList2 == null) {
					if (argInfoList1 == null && argInfoList2 == null) {
						continue;
					}
					addHit(funDecls.get(funDecls.size() - 1).getParserPath(),
							funDecls.get(funDecls.size() - 1).getStartLine(),
							"Method declaration and implementation have different number of arguments",
							funDecls.get(funDecls.size() - 1).getReparseInfo());
					continue;
				}
				if (argInfoList1.size() != argInfoList2.size()) {
					addHit(funDecls.get(funDecls.size() - 1).getParserPath(),
							funDecls.get(funDecls.size() - 1).getStartLine(),
							"Method declaration and implementation have different number of arguments",
							funDecls.get(funDecls.size() - 1).getReparseInfo());
					continue;
				}
				boolean appendError = false;
				String initValue1 = null;
				String initValue2 = null;
				// Stops at the first offending position, so each function yields at most one hit.
				for (int i = 0; i < argInfoList1.size(); i++) {
					initValue1 = argInfoList1.get(i).getInitialValue();
					initValue2 = argInfoList2.get(i).getInitialValue();
					// The comparison is textual, so the defaults "4" and "10" mismatch no matter
					// what the flag says.
					if (initValue1 != null && initValue2 != null) {
						if (!initValue1.equals(initValue2)) {
							appendError = true;
							break;
						}
					} else if (initValue1 != null || initValue2 != null) {
						// A default present only on the last declaration is always an error. For
						// example, moo(int goo) followed by foo::moo(int goo = 4) is reported even
						// with the flag set.
						if (initValue1 == null && initValue2 != null) {
							appendError = true;
							break;
						}
						// The remaining case is a default present only on the first declaration,
						// such as goo = 3 in the prototype and none in the implementation. It is
						// reported unless ignoreDefaultArgumentValues is true.
						if(!ignoreDefaultArgumentValues) {
							appendError = true;
							break;
						}
					}
				}
				// The hit is placed at the last declaration.
				if (appendError) {
					addHit(funDecls.get(funDecls.size() - 1).getParserPath(),
							funDecls.get(funDecls.size() - 1).getStartLine(),
							"Declared method argument default values don't match the extern implementation default values!",
							funDecls.get(funDecls.size() - 1).getReparseInfo());
				}
			}
		}
	}
}
