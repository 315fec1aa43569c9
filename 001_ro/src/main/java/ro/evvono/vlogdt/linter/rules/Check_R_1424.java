package ro.evvono.vlogdt.linter.rules;

import java.util.Set;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SContext;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SDataType;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SOperation;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;

/**
 * Do not use banned enum items
 * 
 * This rule checks usages of enum items of the enum types matching the
 * includePatterns and excludePatterns parameters. The rule does not flag usages
 * of enum types, only usages of enum items. Anonymous enum types are not
 * flagged.<br>
 * <br>
 * Examples:<br>
 * <br>
 * typedef enum {RED, GREEN, BLUE} color_t;<br>
 * <br>
 * color_t my_color;<br>
 * if (my_color == RED) // not allowed<br>
 * $display("Red");<br>
 * <br>
 * Check supports pre-waiving.
 * 
 */
@CheckVersion("26.1.12")
@CheckID("R.1424")
@CheckName("R.1424")
@CheckLabel(labels = { RuleLabel.BANNED_API, RuleLabel.ENUM })
@CheckTitle("Do not use banned enum items")
@CheckDescription("This rule checks usages of enum items of the enum types matching the includePatterns and excludePatterns parameters.\n"
        + "The rule does not flag usages of enum types, only usages of enum items. Anonymous enum types are not flagged.\n\n"
        + "Examples:\n\n"
        + "typedef enum {RED, GREEN, BLUE} color_t;\n\n"
        + "color_t my_color;\n"
        + "if (my_color == RED) \t\t// not allowed\n\t$display(\"Red\");\n\n"
        + "Check supports pre-waiving.")
public class Check_R_1424 extends OVMComplianceCheck {
	@CheckParameter(name = "includePatterns", type = CheckParameterType.CSL_REGEX, description = "Comma separated list of full name patterns of enum types to be checked. "
	        + "If empty, all enum types will be flagged.", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private HashSet<Pattern> includePatterns;

	@CheckParameter(name = "excludePatterns", type = CheckParameterType.CSL_REGEX, description = "Comma separated list of full name patterns of enum types to be excluded from checking.", required = CheckParameterRequired.OPTIONAL, defaultValue = "")
	private HashSet<Pattern> excludePatterns;

	// The message sent by this check
	private static final String bannedItemMessage = "Banned enum item ''{0}'' of type ''{1}'' used!";

	// Caches the verdict computed for each enum item
	private HashMap<RfField, Boolean> enumItemVerdicts;

	/**
	 * Constructor
	 * @param project the {@link OVMProject} the check belongs to
	 * @param category the category
	 */
	public Check_R_1424(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * Main method, starting point of the check
	 */
	@Override
	public void runCheck() {
		// Recreated on every run so verdicts from a previous run, with possibly different
		// patterns, are never reused.
		enumItemVerdicts = new HashMap<>();

		// Passing null as the root visits every hid object of the project; the visitor calls
		// setScope and setParserPath before visit, so both fields reflect the element being
		// visited.
		project.getRfProject().visitHidObject(null, new IHidVisitor<IHidObject>() {

			private IRfNamedElement scope;
			protected ParserPath parserPath;

			@Override
			public boolean visit(IHidObject hid) {
				// A null parser path also counts as a skip, so hids without a known location are
				// never reported.
				if (shouldSkip(parserPath)) {
					return true;
				}

				// Called once per visited object, before any work, to let the framework track
				// progress or cancellation.
				checkTimeout();
				if (hid instanceof RfHid) {
					checkEnumItem((RfHid) hid);
				} else if (hid instanceof RfHidOperator) {
					RfHidOperator operator = (RfHidOperator) hid;
					if (operator.isAssignment()) {
						IHidObject rValue = operator.getFirstRHValue();
						if (rValue instanceof RfHidOperator) {
							RfHidOperator patternOp = (RfHidOperator) rValue;
							if (patternOp.isAssignmentPattern()) {
								IRfNamedElement element = null;
								Supplier<RfHid> lhHidSupplier = null;
								IHidObject lhValue = operator.getLHValue();

								if (lhValue instanceof RfHid) {
									RfHid lhHid = (RfHid) lhValue;
									IRfNamedElement lhElement = lhHid.getElement();
									if (lhElement instanceof RfAssociatedType) {
										element = ((RfAssociatedType) lhElement).getAssociatedType();
									}
									// Typedef names are unwrapped so the transformer sees the
									// underlying struct or enum rather than the alias.
									if (element instanceof RfTypeAlias) {
										element = ((RfTypeAlias) element).getTranslatedType();
									}

									// The supplier stays null for an access left-hand side; the
									// context then has no hid to resolve against.
									lhHidSupplier = () -> lhHid;
								} else if (lhValue instanceof RfHidAccess) {
									RfHidAccess access = (RfHidAccess) lhValue;
									element = access.getAssociatedType();
								}

								final IRfNamedElement finalElement = element;
								// The data type is supplied lazily, and finalElement may be null
								// when the left-hand side is neither an RfHid nor an RfHidAccess.
								SContext context = new SContext(() -> SDataType.of(finalElement),
								        SOperation.assignmentPattern);
								context.setAssignPatternSupplier(lhHidSupplier);

								// transform the assignment pattern
								IHidObject flat_pattern = STransformer.INSTANCE.transformAssignmentPattern(patternOp, context,
								        scope);

								// flatten in order to get all hids nested in the pattern
								Set<IHid> allToBeVisited = HidUtils.flattenToHids(flat_pattern, HidFlatteningOption.NONE_EXCLUDED);
								// Only RfHid entries can name an enum item; operators and other
								// hids in the flattened list are ignored.
								for (IHid hid_from_pattern : allToBeVisited) {
									if (hid_from_pattern instanceof RfHid) {
										RfHid hid_from_pattern_hid = (RfHid) hid_from_pattern;
										checkEnumItem(hid_from_pattern_hid);
									}
								}
								// Returning here skips the fallthrough, but the pattern's hids
								// were already checked, so each item in it is reported once.
								return true;
							}
						}
					}
				}
				return true;
			}

			// Reports hid if it names an item of a named enum whose full type name passes the
			// include and exclude patterns.
			private void checkEnumItem(RfHid hid) {
				IRfNamedElement element = hid.getElement();
				if (element instanceof RfField) {
					RfField field = (RfField) element;
					// Enum items are fields whose associated type is the enum struct; anything
					// resolving to a non-struct is ignored.
					RfNamedElement scope = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) field);
					if (scope instanceof RfStruct) {
						RfStruct struct = (RfStruct) scope;

						if (!struct.isEnum()) {
							return;
						}

						// consider only types with alias names declared
						String aliasName = struct.getAliasName();
						// Anonymous enums have no alias name and are never flagged, whatever the
						// patterns say.
						if (aliasName == null) {
							return;
						}

						if (!field.isEnumElement()) {
							return;
						}

						// compute the type name
						String typeName = struct.printScope();
						// printScope ends with a scope separator, for example "pkg::color_t."
						// becomes "pkg::color_t", so patterns match the bare full name.
						if (typeName.endsWith(".")) {
							typeName = typeName.substring(0, typeName.length() - 1);
						}

						// The cache key is the field, so every usage of the same item after the
						// first reuses the verdict but still raises its own hit.
						if (enumItemVerdicts.containsKey(field)) {
							// verdict found in the cache, not calculating again
							if (enumItemVerdicts.get(field)) {
								addHits(parserPath, hid,
								        MessageFormat.format(bannedItemMessage, field.getName(), typeName));
							}
							return;
						}

						// decide whether usages of the items of this type should be
						// reported
						boolean isBanned;
						// An empty include list means every named enum is a candidate; exclude
						// patterns always win over include patterns.
						if (!includePatterns.isEmpty()) {
							isBanned = false;
							for (Pattern p : includePatterns) {
								// matches() requires the whole type name to match, not just a
								// substring.
								if (p.matcher(typeName).matches()) {
									isBanned = true;
									break;
								}
							}
						} else {
							isBanned = true;
						}

						if (!excludePatterns.isEmpty()) {
							for (Pattern p : excludePatterns) {
								if (p.matcher(typeName).matches()) {
									isBanned = false;
									break;
								}
							}
						}

						if (isBanned) {

							addHits(parserPath, hid,
							        MessageFormat.format(bannedItemMessage, field.getName(), typeName));

							// save the verdict to cache for future encounters
							enumItemVerdicts.put(field, true);
						} else {
							// save the verdict to cache for future encounters
							enumItemVerdicts.put(field, false);
						}
					}
				}
			}

			@Override
			public void setScope(IRfNamedElement scope) {
				this.scope = scope;
			}

			@Override
			public void setParserPath(ParserPath path) {
				parserPath = path;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

		});
	}

	/**
	 * Checks whether to exclude the reporting on current enclosing type
	 * Checks will be skipped if the current enclosing type has @check_off waivers
	 * @param path the path to the enclosing type
	 * @return {@code true} if checking must be skipped for the current enclosing type
	 */
	private boolean shouldSkip(ParserPath path) {
		// Treated as waived so the visitor does nothing when no location is known.
		if (path == null) {
			return true;
		}

		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
