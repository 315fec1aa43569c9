package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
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
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

/**
 * Do not initialize variables with their type's default value on declaration.
 * 
 * For variable declarations, do not explicitly assign its language-defined
 * default value. They are automatically initialized with the default values
 * based on their type.<br>
 * <br>
 * Examples:<br>
 * <br>
 * 
 * module ExampleCheck; <br>
 * 
 * int counter = 0; // not allowed<br>
 * logic data_bus = 'x; // not allowed<br>
 * string name = \"\"; // not allowed<br>
 * <br>
 * int counter; // allowed<br>
 * int width = 8; // allowed<br>
 * <br>
 * endmodule<br>
 * <br>
 * <br>
 * Check supports pre-waiving.
 * 
 *
 */
@CheckVersion("26.1.15")
@CheckID("R.1425")
@CheckName("R.1425")
@CheckLabel(labels = { RuleLabel.DECLARATION_ASSIGN, RuleLabel.INITIALIZATION, RuleLabel.FIELD, RuleLabel.DEAD_CODE })
@CheckTitle("Do not initialize variables with their type's default value on declaration")
@CheckDescription("For variable declarations, do not explicitly assign its language-defined default value.\n"
		+ "They are automatically initialized with the default values based on their type.\n\n"
		+ "module ExampleCheck;\n"
		+ "    int counter = 0;                 // not allowed\n"
		+ "    logic data_bus = 'x;             // not allowed\n"
		+ "    string name = \"\";                // not allowed\n\n"
		+ "    int counter;                     // allowed\n"
		+ "    int width = 8;                   // allowed\n"
		+ "endmodule\n\n" + "Check supports pre-waiving.")
public class Check_R_1425 extends OVMComplianceCheck {
	// Zero literal, with optional size, sign and base, for example "0", "'0", "8'h00" or "4'sb0".
	private static final Pattern zeroPattern = Pattern.compile("^([0-9]*')?[sS]?[bBoOhHdD]?[0]+$");
	// All-unknown literal in the same shapes, for example "'x" or "4'bXXXX"; mixed values such as
	// "4'bx0" do not match.
	private static final Pattern unknownPattern = Pattern.compile("^([0-9]*')?[sS]?[bBoOhHdD]?[xX]+$");
	private static final Pattern digitsPattern = Pattern.compile("^[0-9]+$");

	// Hits are collected first and raised after the visit, because the for-loop exclusions below
	// are only complete once the whole tree has been visited.
	private HashMap<ParserPath, Set<HidOperator>> flaggedOperators = new HashMap<>();
	private Set<ExclusionEntry> exclusions = new HashSet<>();

	/**
	 * Constructor
	 * @param project the {@link OVMProject} the check belongs to
	 * @param category the category
	 */
	public Check_R_1425(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Main method, starting point of the check
	 */
	@Override
	public void runCheck() {

		// The null scope and false flag are passed through to HidOperatorVisitor unchanged;
		// parserPath is maintained by that base class.
		project.getRfProject().visitHidObject(project.getRfProject(), new HidOperatorVisitor(null, false) {

			@Override
			public boolean visit(HidOperator operator) {
				if (isExcluded(parserPath)) {
					return true;
				}

				checkTimeout();

				// Declarations inside for headers, such as for (int i = 0; ...), must keep their
				// initializer; every operator nested in them is remembered so it is not flagged
				// later.
				if (operator.isForInit() || operator.isForCondition() || operator.isForStep()) {
					for (IHidOperator op : HidUtils.flattenToOperators(operator)) {
						if (op instanceof HidOperator) {
							// The key is path plus occurrence, so the same declaration is excluded
							// even if it is reached again through another visit.
							exclusions.add(new ExclusionEntry(parserPath, ((HidOperator) op).getOccurrence()));
						}
					}
					return true;
				}

				if (operator.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
					IHidObject rh = operator.getFirstRHValue();
					if (rh == null) {
						return true;
					}

					// Only implicit right-hand values are literals; expressions and references are
					// never flagged.
					if (rh instanceof RfHidImplicit) {
						ISDataAbstract dt = operator.getOperatorResolvedType();
						if (dt == null) {
							return true;
						}
						if (dt instanceof SDataVariable) {
							SDataVariable varT = (SDataVariable) dt;

							// don't report for function parameters
							IRfNamedElement var = varT.getVariable();
							if (var == null) {
								return true;
							}

							if (var instanceof RfField) {
								RfField field = (RfField) var;
								// Default values of function arguments are meaningful and are not
								// reported.
								if (field.isArgument()) {
									return true;
								}
							}

							ISDataType sdt = SDataUtils.getDataType(dt);
							if (sdt == null) {
								return true;
							}
							// When part of the type is undefined the type becomes null, which
							// makes isDefaultValue return false.
							IRfNamedElement type = SDataUtils.getUndefinedDataType(sdt) != null ? null
									: sdt.getType();

							RfHidImplicit imp = (RfHidImplicit) rh;
							if (isDefaultValue(type, imp.getName())) {
								// A set per path keeps an operator visited twice from producing
								// two hits.
								flaggedOperators.computeIfAbsent(parserPath, p -> new HashSet<>()).add(operator);
							}
						}
					}
				}

				return true;
			}
		});

		// raise hits
		for (Map.Entry<ParserPath, Set<HidOperator>> entry : flaggedOperators.entrySet()) {
			ParserPath path = entry.getKey();
			for (HidOperator operator : entry.getValue()) {
				// A new entry with the same path and occurrence is equal to the stored one, so
				// lookups work without keeping references.
				if (!exclusions.contains(new ExclusionEntry(path, operator.getOccurrence()))) {
					addHit(path, operator.getOccurrence(),
							"Default value initialization for '" + operator + "'!");
				}
			}
		}
	}

	// Returns true when value is the literal that a declaration of the given type would get
	// anyway; null types or blank values always give false.
	private boolean isDefaultValue(IRfNamedElement type, String value) {
		if (value == null || value.trim().isEmpty()) {
			return false;
		}

		value = value.trim();

		boolean has4Values = false;
		if (type != null && value != null) {
			if (type instanceof RfStruct) {
				RfStruct struct = (RfStruct) type;
				if (struct.isPacked() && !struct.isEnum()) {
					if (struct.isPacked()) {
						for (RfNamedElement e : struct.getMembers()) {
							if (e instanceof RfField) {
								RfField field = (RfField) e;
								IRfNamedElement baseType = field.getAssociatedType();
								if (baseType == null) {
									continue;
								}
								// A packed struct with any four-state member starts as all x,
								// otherwise as all zeros.
								if (LintUtils.isFourStateType(baseType, true)) {
									has4Values = true;
									break;
								}
							}
						}
					}

					// For example, a packed struct of bit fields with value "'0" is flagged, but
					// the same value on a struct holding a logic member is not.
					return has4Values ? isAllXLiteral(value) : isZeroLiteral(value);
				} else {
					// unpacked structs and enums are not checked
					return false;
				}
			} else if (type instanceof RfComputedListType) {
				// verify if value is of form size'value

				// the size part can be separated by spaces from the ' symbol
				// find the symbol
				int last = value.indexOf('\'');

				if (last < 0) {
					// symbol not found
					return false;
				} else {
					String size = value.substring(0, last).trim();
					String finalValue = value.substring(last + 1);

					RfComputedListType listType = (RfComputedListType) type;

					// verify the size against the type size
					int calculatedSize = listType.getBitSize() / listType.getUnpackedSize();

					// An unsized literal such as "'0" skips the size comparison.
					if (!size.isEmpty()) {
						if (!digitsPattern.matcher(size).matches()) {
							// not digits, cannot compare
							return false;
						} else {
							if (Integer.parseInt(size) != calculatedSize) {
								// size different than calculated
								return false;
							}
						}
					}

					// When the base type is neither two- nor four-state, control falls to the
					// generic checks below using the full value.
					IRfNamedElement baseType = listType.getAssociatedType();

					if (baseType == null) {
						return false;
					} else {
						if (LintUtils.isFourStateType(baseType, true)) {
							return isAllXLiteral(finalValue);
						} else if (LintUtils.isTwoStateType(baseType)) {
							return isZeroLiteral(finalValue);
						}
					}
				}
			}

			if (LintUtils.isFourStateType(type, true)) {
				return isAllXLiteral(value);
			} else if (LintUtils.isTwoStateType(type)) {
				return isZeroLiteral(value);
			} else if (type instanceof RfStringType) {
				// Only the empty string literal is a string default.
				return value.equals("\"\"");
			} else if (type instanceof RfClass || type instanceof RfInterface) {
				return value.equalsIgnoreCase("null");
			} else if (type instanceof RfRealScalarType) {
				// Reals accept integer zero forms and "0.0"; other spellings such as "0.00" are
				// not matched.
				return isZeroLiteral(value) || value.equals("0.0");
			} else if (type instanceof RfPredefinedScalarType) {
				// other predefined scalar types default to null
				return value.equalsIgnoreCase("null");
			} else {
				// other types are not checked
				return false;
			}

		} else {
			return false;
		}
	}

	private boolean isZeroLiteral(String value) {
		Matcher matcher = zeroPattern.matcher(value);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isAllXLiteral(String value) {
		Matcher matcher = unknownPattern.matcher(value);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether to exclude the reporting on current enclosing type Checks will
	 * be skipped if the current enclosing type has @check_off waivers
	 * @param path the path to the enclosing type
	 * @return {@code true} if checking must be skipped for the current enclosing
	 *         type
	 */
	public boolean isExcluded(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	// Identifies one operator occurrence in one file; equality and hash both use path and
	// occurrence so instances can be rebuilt for lookups.
	private static class ExclusionEntry {
		private final ParserPath path;
		private final Object occurrence;

		public ExclusionEntry(ParserPath path, Object occurrence) {
			super();
			this.path = path;
			this.occurrence = occurrence;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof ExclusionEntry)) {
				return false;
			}

			ExclusionEntry other = (ExclusionEntry) obj;

			// Both fields are assumed non-null here.
			if (path.equals(other.path) && occurrence.equals(other.occurrence)) {
				return true;
			}

			return false;
		}

		@Override
		public int hashCode() {
			return Objects.hash(path, occurrence);
		}
	}

	/**
	 * OVM method. 
	 * Unregisters the cache of the check
	 */
	@Override
	public void unregisterCache() {
		// Both collections persist across runs, so they must be cleared with the cache or old hits
		// and exclusions would leak into the next run.
		super.unregisterCache();
		flaggedOperators.clear();
		exclusions.clear();
	}
}
