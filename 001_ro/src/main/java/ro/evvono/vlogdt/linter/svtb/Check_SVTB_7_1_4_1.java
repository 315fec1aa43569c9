/*
 * Flags class methods whose first and last declarations disagree on argument types or names,
 * reporting the mismatch at the last declaration. runCheck walks every non-XVM class and its local
 * functions, skipping predefined ones and functions with fewer than two declarations. It reports
 * argument lists where only one side is missing or whose lengths differ. Otherwise it compares
 * each argument position by wrapping both data types in DataTypeWrapper, whose equals decides type
 * equality, and then comparing names as plain strings. The wrapper holds no state shared between
 * calls.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

@CheckID("SVTB.7.1.4.1")
@CheckName("SVTB.7.1.4.1")
@CheckVersion("3.1")
@CheckTitle("Declared method signatures must exactly match the extern implementation signatures")
@CheckDescription("Not Allowed:\n" + 
	"   class foo;\n" + 
	"     ...\n" + 
	"     extern function void moo (input int goo);\n" + 
	"     extern function void doo (int unsigned goo);\n" + 
	"      ...\n" + 
	"   endclass\n" + 
	"   ...\n" + 
	"   function void foo::moo(int goo); // keyword 'input' missing\n" + 
	"   function void foo::doo(int goo); // keyword 'unsigned' missing" )
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.EXTERN, RuleLabel.VERIFICATION})
public class Check_SVTB_7_1_4_1 extends OVMComplianceCheck {

	// DataType copy whose equals and hashCode define what counts as the same argument type for
	// this check. Both sides must be wrappers, because equals rejects any object of another class.
	private static class DataTypeWrapper extends DataType {

		private static final long serialVersionUID = 1L;

		/**
		 * Copies the given type through init and then normalizes it, so two declarations of the
		 * same argument compare alike even when only one is written with an explicit scope.
		 */
		public DataTypeWrapper(final DataType dataType, final RfNamedElement type) {
			init(dataType);
			// A type with no package scope is given a scope named after the enclosing class. An
			// unqualified type in the prototype then equals the same type in the implementation,
			// since both end up scoped to that class.
			if (getPackageScope() == null) {
				fPackageScope = new DataType(type.getName());
			}
			// When the type resolves through the class to a type alias, the alias's own parameter
			// assignments are taken over. Two spellings that reach the same alias then compare
			// with the same parameters.
			IRfNamedElement underlyingType = new RfAssociatedTypeWrapper(dataType, type).getAssociatedType();
			if (underlyingType instanceof RfTypeAlias) {
				setParamAssignments(((RfTypeAlias) underlyingType).getDataType());
			}
		}

		/* (non-Javadoc)
		 * @see ro.evvono.vlogdt.model.reflection.DataType#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class match, so a plain DataType is never equal to a wrapper even when all its
			// fields agree.
			if (getClass() != obj.getClass())
				return false;
			DataType other = (DataType) obj;
			if (fDirection != other.getRawDirection())
				return false;
			if (fSign != other.getSign())
				return false;
			if (fVirtualInterface != other.getVirtualInterface())
				return false;
			if (fType == null) {
				if (other.getType() != null)
					return false;
			} else if (!fType.equals(other.getType()))
				return false;
			if (fNetType == null) {
				if (other.getNetType() != null)
					return false;
			} else if (!fNetType.equals(other.getNetType()))
				return false;
			if (fPackageScope == null) {
				if (other.getPackageScope() != null)
					return false;
			} else if (!fPackageScope.equals(other.getPackageScope()))
				return false;
			// A null unpacked dimension on this side also matches an empty one on the other side,
			// so having no dimension and having an empty dimension list count as equal here.
			if (fUnpackedDimension == null) {
				if (other.getUnpackedDimension() != null && !other.getUnpackedDimension().isEmpty())
					return false;
			} else if (!fUnpackedDimension.equals(other.getUnpackedDimension()))
				return false;
			if (fEnumRange == null) {
				if (other.getEnumRange() != null)
					return false;
			} else if (!fEnumRange.equals(other.getEnumRange()))
				return false;
			if (fPackedDimension == null) {
				if (other.getPackedDimension() != null && !other.getPackedDimension().isEmpty())
					return false;
			} else if (!fPackedDimension.equals(other.getPackedDimension()))
				return false;
			// Ordered parameter assignments use plain null-or-equals matching, with no allowance
			// for empty lists.
			if (fOrderedParamAssignments == null) {
				if (other.getOrderedParamAssignments() != null)
					return false;
			} else if (!fOrderedParamAssignments.equals(other.getOrderedParamAssignments()))
				return false;
			// a further check of the named param assignments must consider the same ordering within the maps
			if (fNamedParamAssignments == null) {
				if (other.getNamedParamAssignments() != null)
					return false;
			} else if (!fNamedParamAssignments.equals(other.getNamedParamAssignments()))
				return false;
			else if (!new ArrayList<>(fNamedParamAssignments.keySet())
					.equals(new ArrayList<>(other.getNamedParamAssignments().keySet())))
				return false;
			return true;
		}

		/* (non-Javadoc)
		 * @see ro.evvono.vlogdt.model.reflection.DataType#hashCode()
		 */
		@Override
		public int hashCode() {
			// Combines the same fields that equals compares, in the usual 31-multiplier scheme, so
			// wrappers that are equal hash alike. A null field adds 0.
			final int prime = 31;
			int result = 1;
			result = prime * result + Byte.hashCode(fDirection);
			result = prime * result + Byte.hashCode(fSign);
			result = prime * result + Byte.hashCode(fVirtualInterface);
			result = prime * result + ((fType == null) ? 0 : fType.hashCode());
			result = prime * result + ((fNetType == null) ? 0 : fNetType.hashCode());
			result = prime * result + ((fPackageScope == null) ? 0 : fPackageScope.hashCode());
			result = prime * result + ((fUnpackedDimension == null) ? 0 : fUnpackedDimension.hashCode());
			result = prime * result + ((fEnumRange == null) ? 0 : fEnumRange.hashCode());
			result = prime * result + ((fPackedDimension == null) ? 0 : fPackedDimension.hashCode());
			result = prime * result + ((fOrderedParamAssignments == null) ? 0 : fOrderedParamAssignments.hashCode());
			result = prime * result + ((fNamedParamAssignments == null) ? 0 : fNamedParamAssignments.hashCode());
			return result;
		}

	}

	public Check_SVTB_7_1_4_1(OVMProject ovmProject, OVMComplianceCategory rule) {
		super(ovmProject, rule);
	}

	@Override
	public void runCheck() {
		// Every element from getAllNonXVMClasses is cast to RfClass, so that method must yield
		// classes only.
		for (RfNamedElement rfNamedElement : project.getAllNonXVMClasses()) {
			final Collection<RfFunction> functions = ((RfClass) rfNamedElement).getLocalMembers(RfFunction.class);
			if (functions == null) {
				continue;
			}

			// Polled once per class, so the run can stop between classes but not in the middle of
			// one.
			checkTimeout();

			for (RfFunction fun : functions) {
				// skip predefined functions
				if (fun instanceof RfPredefinedFunction) {
					continue;
				}
				// The unchecked double cast views the declarations as RfFunctionDef. Copying them
				// into a new list leaves the function's own list untouched.
				List<RfFunctionDef> funDecls = new ArrayList<>((List<RfFunctionDef>) (List<?>) fun.getDeclarations());
				// With a single declaration there is no prototype and implementation pair to
				// compare.
				if (funDecls.size() < 2) {
					continue;
				}
				// Only the first and the last declaration are compared; any declarations in
				// between are ignored.
				List<ArgInfo> argInfoList1 = funDecls.get(0).getArgumentInfos();
				List<ArgInfo> argInfoList2 = funDecls.get(funDecls.size() - 1).getArgumentInfos();
				// Both lists null is taken as agreement. Exactly one null is reported as an
				// argument-count mismatch.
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
				DataType type1 = null;
				DataType type2 = null;
				String argName1 = null;
				String argName2 = null;
				// Stops at the first differing position, so a function gets at most one hit
				// however many arguments differ.
				for (int i = 0; i < argInfoList1.size(); i++) {
					type1 = argInfoList1.get(i).getDataType();
					type2 = argInfoList2.get(i).getDataType();
					// Types are compared first, through fresh wrappers built against the current
					// class. One null type against one non-null type also counts as a mismatch.
					if (type1 != null && type2 != null) {
						type1 = new DataTypeWrapper(type1, rfNamedElement);
						type2 = new DataTypeWrapper(type2, rfNamedElement);
						if (!type1.equals(type2)) {
							appendError = true;
							break;
						}
					} else if (type1 != null || type2 != null) {
						appendError = true;
						break;
					}
					// Names must match as strings, so foo::moo(int g) against a prototype moo(int
					// goo) is flagged even when the types agree. A null name matches only another
					// null name.
					argName1 = argInfoList1.get(i).getName();
					argName2 = argInfoList2.get(i).getName();
					if (argName1 != null && argName2 != null) {
						if (!argName1.equals(argName2)) {
							appendError = true;
							break;
						}
					} else if (argName1 != null || argName2 != null) {
						appendError = true;
						break;
					}
				}
				// The hit is placed at the path, line and reparse info of the last declaration.
				if (appendError) {
					addHit(funDecls.get(funDecls.size() - 1).getParserPath(),
							funDecls.get(funDecls.size() - 1).getStartLine(),
							"Declared method signature does not match the extern implementation signature!",
							funDecls.get(funDecls.size() - 1).getReparseInfo());
				}
			}
		}
	}
}
