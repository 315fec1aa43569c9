/*
 * Flags class methods whose first and last declarations differ in return type, and reports at the
 * last one. runCheck uses the same class and function walk as the other checks here. It obtains
 * each return type through getTypeInfoOrImplicit, passing "logic" as the implicit type name, and
 * compares the base type objects. Only when the base types agree does it compare signedness
 * through resolveSign.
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

@CheckID("SVTB.7.1.4.3")
@CheckName("SVTB.7.1.4.3")
@CheckVersion("3.1")
@CheckTitle("Declared method return value must exactly match the extern implementation")
@CheckDescription("An LRM requirement.\n" + 
		"Not Allowed:\n" + 
		"   class foo;\n" + 
		"      ...\n" + 
		"      extern function void moo (input int goo);\n" + 
		"      ...\n" + 
		"   endclass: foo\n" + 
		"   ...\n" + 
		"   function foo::moo(input int goo); // doesn't match! - return type missing"
		)
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.RETURN, RuleLabel.EXTERN, RuleLabel.VERIFICATION})
public class Check_SVTB_7_1_4_3 extends OVMComplianceCheck {
	
	public Check_SVTB_7_1_4_3(OVMProject ovmProject, OVMComplianceCategory rule) {
		super(ovmProject, rule);
	}

	// An explicit sign (non-zero) wins. Otherwise the sign is taken from RfBitVectorScalarType for
	// the base type, so writing "int" on one side and "int signed" on the other compares as equal
	// whenever the lookup for int gives the same value as the explicit signed.
	private static int resolveSign(DataType type) {
		return type.getSign() != 0 ? type.getSign() : RfBitVectorScalarType.getSign(type.getType());
	}
	
	@Override
	public void runCheck() {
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
				List<RfFunctionDef> funDecls = new ArrayList<>((List<RfFunctionDef>) (List<?>) fun.getDeclarations());
				if (funDecls.size() < 2) {
					continue;
				}
				// Both declarations are queried with the same fallback name and the same function,
				// so a missing return type is resolved the same way on both sides.
				final DataType dataType1 = funDecls.get(0).getTypeInfoOrImplicit("logic", fun);
				final DataType dataType2 = funDecls.get(funDecls.size() - 1).getTypeInfoOrImplicit("logic", fun);
				// No return type information on either side counts as agreement. Information on
				// only one side is reported.
				if (dataType1 == null && dataType2 == null) {
					continue;
				}
				if (dataType1 == null || dataType2 == null) {
					addHit(
							funDecls.get(funDecls.size() - 1).getParserPath(),
							funDecls.get(funDecls.size() - 1).getStartLine(),
							"Declared method return type does not match the extern implementation return type!",
							funDecls.get(funDecls.size() - 1).getReparseInfo()
							);
					continue;
				}
				// Neither side has a base type, so there is nothing left to compare and the
				// function passes.
				if (dataType1.getType() == null && dataType2.getType() == null) {
					continue;
				}
				// The test is run in both directions, so exactly one null base type also counts as
				// a mismatch, not just two different non-null types.
				if ((dataType1.getType() != null && !dataType1.getType().equals(dataType2.getType())) || 
						(dataType2.getType() != null && !dataType2.getType().equals(dataType1.getType()))) {
					addHit(
							funDecls.get(funDecls.size() - 1).getParserPath(),
							funDecls.get(funDecls.size() - 1).getStartLine(),
							"Declared method return type does not match the extern implementation return type!",
							funDecls.get(funDecls.size() - 1).getReparseInfo()
							);
					continue;
				}
				if (dataType1.getType() == null || dataType2.getType() == null) {
					continue;
				}
				// Signs are compared only after the base types are equal, so a difference in
				// signedness alone still produces a hit.
				final int sign1 = resolveSign(dataType1);
				final int sign2 = resolveSign(dataType2);
				if (sign2 != sign1) {
					addHit(
							funDecls.get(funDecls.size() - 1).getParserPath(),
							funDecls.get(funDecls.size() - 1).getStartLine(),
							"Declared method return type does not match the extern implementation return type!",
							funDecls.get(funDecls.size() - 1).getReparseInfo()
							);
					continue;
				}
			}
		}
	}
	
}
