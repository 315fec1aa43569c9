/*
 * Flags report macro uses that are not backed by an allowed call such as get_name or a %m/%l
 * $sformatf, in two passes over the project that share the hitsByPath map. The first pass walks
 * hierarchical-identifier objects inside begin/end action blocks. For occurrences expanded from a
 * single report macro level, it records the line per parser path: positive when an allowed call is
 * used directly, negative when an allowed call sits inside a concatenation or another call's
 * arguments, or when $sformatf gets a non-literal first argument. The second pass walks
 * action-block definitions produced by report macros and raises a hit unless their start line was
 * recorded positive and never negative, so it depends on the first pass having finished.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.linter.utils.XVMMacros;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * First argument (ID) of XVM report macros must be a call of xvm_object.get_name(), xvm_object.get_full_name(),
 * xvm_object.get_type_name() or a module hierarchical by using $sformatf("%m") or $sformatf("%l"). This rule
 * keeps all the reporting macros IDs uniform and prevents from using generic strings.
 */
@CheckVersion(value = "18.1.37")
@CheckID(value = "XVM.5.1.5")
@CheckName(value = "XVM.5.1.5")
@CheckLabel(labels = { RuleLabel.MESSAGING, RuleLabel.REPORTING_MACRO, RuleLabel.ARGUMENT, RuleLabel.NAME,
		RuleLabel.VERIFICATION })
@CheckTitle(value = "First argument of XVM report macros must contain an object's name, full name, type name or a module hierarchical name")
@CheckDescription(value = "First argument (ID) of XVM report macros must be a call of xvm_object.get_name(), xvm_object.get_full_name(), xvm_object.get_type_name() or a module hierarchical by using $sformatf(\"%m\") or $sformatf(\"%l\").\n"
		+ "This rule keeps all the reporting macros IDs uniform and prevents from using generic strings.\n" + "\n"
		+ "Check supports pre-waiving.")
public class Check_5_1_5 extends OVMComplianceCheck {
	// Configured list of accepted function names. validateParameters rejects any entry outside
	// ALLOWED_CALLS, and both passes consult this set rather than the static one, so narrowing it
	// narrows what counts as an accepted argument.
	@CheckParameter(name = "allowedCalls", defaultValue = "get_type_name, get_full_name, get_name, $sformatf", description = "Comma separated list of function calls that can be used as the first argument when calling a report macro: get_type_name, get_full_name, get_name and $sformatf.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	protected Set<String> allowedCalls;

	// Fixed set of the four names that describeCall can word; it is used only to validate the
	// configured allowedCalls.
	private static HashSet<String> ALLOWED_CALLS;
	// Holds both OVM and UVM report macro names, so either library is handled by one lookup.
	// Lookups prepend a backtick to the last reparse macro name, so entries only match in that
	// backtick-prefixed form.
	private HashSet<String> macroNames;

	static {
		ALLOWED_CALLS = new HashSet<String>();
		ALLOWED_CALLS.add("get_type_name");
		ALLOWED_CALLS.add("get_full_name");
		ALLOWED_CALLS.add("get_name");
		ALLOWED_CALLS.add("$sformatf");
	}

	public Check_5_1_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		macroNames = new HashSet<String>();
		macroNames.addAll(XVMMacros.OVM_REPORT_MACRO_NAMES);
		macroNames.addAll(XVMMacros.UVM_REPORT_MACRO_NAMES);
	}

	// Each configured name that is not one of the four known calls produces its own configuration
	// error. An empty list passes validation and later yields the generic " an allowed function
	// call!" wording.
	@Override
	public void validateParameters() {
		super.validateParameters();
		for (String method : allowedCalls) {
			if (!ALLOWED_CALLS.contains(method)) {
				addConfigError("'" + method + "' is not an allowed call!", true);
			}
		}
	}

	@Override
	public void runCheck() {
		final HashMap<String, HashSet<Integer>> hitsByPath = new HashMap<>();

		project.getRfProject().visitHidObject(null, new IHidVisitor<IHidObject>() {
			// scope and parserPath are updated through setHolder and setParserPath. builder is
			// reused for composing macro names, and options make flattening drop implicit objects.
			RfNamedElement scope;
			ParserPath parserPath;
			StringBuilder builder = new StringBuilder();
			Set<HidFlatteningOption> options = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS);
			// Matched against the whole implicit name including its quotes, so string literals
			// holding exactly %m, %l, %M or %L match, while a literal such as %m.%s does not.
			String macroPattern = "\"%[mlML]\"";

			@Override
			public boolean visit(IHidObject hidObject) {
				// Only objects inside begin/end action blocks in non-waived files are examined;
				// anything else returns early without touching hitsByPath.
				if (!(scope instanceof RfActionBlock)) {
					return true;
				}
				if (!((RfActionBlock) scope).hasBeginEnd()) {
					return true;
				}
				if (isExcludedPath(parserPath)) {
					return true;
				}
				// A concatenation is judged as a whole by addOperatorHits, which marks allowed
				// calls inside it as misuses; the operator itself never yields a positive line.
				if (hidObject instanceof RfHidOperator) {
					// Consider strings concatenation, to extract method calls
					RfHidOperator op = (RfHidOperator) hidObject;
					if (op.isVLOGConcatenation(true)) {
						addOperatorHits(op, hitsByPath, options, parserPath, builder);
					}
					return true;
				}
				if (!(hidObject instanceof RfHid)) {
					return true;
				}
				RfHid hid = (RfHid) hidObject;
				IRfNamedElement el = hid.getElement();
				if (!(el instanceof RfFunction)) {
					return true;
				}
				checkTimeout();
				// A call to a function outside allowedCalls may still carry allowed calls among
				// its arguments, for example a helper wrapping get_name(). addMethodCallHits
				// records those as negative lines.
				if (!allowedCalls.contains(el.getName())) {
					// Capture method calls (to inspect arguments later)
					List<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);
					addMethodCallHits(calls, hitsByPath, options, parserPath, builder);
				} else {
					// It's a call of an allowed function
					HidOccurrence occurrence = hid.getOccurrence();
					if (occurrence == null) {
						return true;
					}
					ReparseInfo rpi = occurrence.getReparseInfo(ReparseInfo.class);
					if (rpi == null || rpi.getReparseStackSize() > 1) {
						return true;
					}
					builder.setLength(0);
					builder.append("`").append(rpi.getLastReparseMacroName());
					String reportMacro = builder.toString();
					if (!macroNames.contains(reportMacro)) {
						return true;
					}
					HashSet<Integer> pathHits = hitsByPath.get(parserPath.path);
					if (pathHits == null) {
						pathHits = new HashSet<>();
						hitsByPath.put(parserPath.path, pathHits);
					}
					// $sformatf counts only when its format argument is a %m or %l style literal.
					// For each call found, the loop records a positive line on a pattern match,
					// records a negative line and stops when the argument is not an implicit
					// value, and returns without recording when the first parameter is not a
					// predefined field. A non-matching literal records nothing, so the macro is
					// reported unless another allowed call marks the line.
					if (((RfFunction) el).getName().equals("$sformatf")) {
						if (allowedCalls.contains("$sformatf")) {
							// special case, we must check its argument to only allow $sformatf with %m or %l
							List<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);
							if (calls != null && !calls.isEmpty()) {
								for (MethodCall mc : calls) {
									Map.Entry<?, ?> firstArg = mc.argumentValuesMapRaw.entrySet().iterator()
											.next();
									if (!(firstArg.getKey() instanceof RfPredefinedField)) {
										return true;
									}
									IHidObject hidObj = (IHidObject) firstArg.getValue();
									if (!(hidObj instanceof RfHidImplicit)) {
										pathHits.add(-occurrence.getLine());
										break;
									}
									if (((RfHidImplicit) hidObj).getName().matches(macroPattern)) {
										// A hierarchical name format
										pathHits.add(occurrence.getLine());
									}
								}
							}
							return true;
						}
					}
					// An allowed call is used as the first argument
					pathHits.add(occurrence.getLine());
					return true;
				}
				return true;
			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}

			// The holder's scope becomes the element tested by the begin/end filter for the
			// objects visited under that holder.
			@Override
			public void setHolder(IHidHolder hidHolder) {
				scope = (RfNamedElement) ((RfHidHolder) hidHolder).getScope();
			}

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

		});
		try {
			// Second pass. Exceptions thrown while visiting are reported to the project and logged
			// instead of propagating; the first pass above runs outside this handler.
			project.getRfProject().accept(new IRfDefElementVisitor() {

				StringBuilder builder = new StringBuilder();

				// Computed once when the visitor is created, so the wording reflects allowedCalls
				// as they stand when runCheck runs.
				String macroName = allowedCallsDescription();

				@Override
				public void postVisit(RfDefElement defElement) throws Exception {
					// Nothing to do at closing
				}

				@Override
				public boolean preVisit(RfDefElement defElement) throws Exception {
					return false;
				}

				@Override
				public void visit(RfDefElement defElement) throws Exception {
					// Cleared before any early return, so the hit message shows only the current
					// element's macro name.
					builder.setLength(0);
					if (!(defElement instanceof RfActionBlockDef)) {
						return;
					}
					if (isExcludedPath(defElement.getDefFile().getParserPath())) {
						return;
					}
					// Only begin/end action-block definitions expanded through at most one report
					// macro level are candidates. This mirrors the first pass's filter, so the
					// same lines are compared.
					if (!(defElement.getNamedElement() instanceof RfActionBlock)) {
						return;
					}
					ReparseInfo rpi = defElement.getReparseInfo();
					if (rpi == null || rpi.getReparseStackSize() > 1) {
						return;
					}
					checkTimeout();
					builder.append("`").append(rpi.getLastReparseMacroName());
					String reportMacro = builder.toString();

					if (!macroNames.contains(reportMacro)) {
						return;
					}
					// A normal report call macro
					HashSet<Integer> pathHits = hitsByPath.get(defElement.getParserPath().path);
					if (pathHits != null) {
						if (pathHits.contains(defElement.getStartLine()) && !pathHits
								.contains(-defElement.getStartLine())) {
							// Waived
							return;
						}
						// We have an argument problem
					}
					// The message quotes the backtick-prefixed macro name. For example, it reads
					// "First argument of macro '`uvm_info' is not an object name!" when get_name
					// is the only allowed call.
					addHit(defElement.getDefFile().getParserPath(), defElement.getStartLine(),
							"First argument of macro '" + builder + "' is not " + macroName, null);
					return;
				}
			});
		} catch (Exception e) {
			project.notifyCheckException(this, e);
			DVTLogger.INSTANCE.logError(e);
		}
	}

	// Joins the wording of each allowed call in the set's iteration order. One entry ends with
	// "!", two become "A or B!", and four become "A, B, C or D!", with commas before all but the
	// last two; an empty set returns a fixed phrase.
	private String allowedCallsDescription() {
		StringBuilder builder = new StringBuilder();
		List<String> list = new ArrayList<>(allowedCalls);
		int size = list.size();
		if (size == 0) {
			return " an allowed function call!";
		}
		if (size == 1) {
			builder.append(describeCall(list.get(0))).append("!");
		} else {
			for (int i = 0; i < size - 2; i++) {
				builder.append(describeCall(list.get(i))).append(", ");
			}
			builder.append(describeCall(list.get(size - 2))).append(" or ");
			builder.append(describeCall(list.get(size - 1))).append("!");
		}
		return builder.toString();
	}

	// Names outside the four known calls yield an empty string; validateParameters flags such
	// names.
	private String describeCall(String call) {
		if (call.equals("get_type_name")) {
			return "a type name";
		}
		if (call.equals("get_full_name")) {
			return "an object full name";
		}
		if (call.equals("get_name")) {
			return "an object name";
		}
		if (call.equals("$sformatf")) {
			return "a module hierarchical name";
		}
		return "";
	}

	// Only concatenations expanded through at most one report macro level are inspected. Every
	// allowed call among the operator's flattened operand objects marks the occurrence line
	// negative, so a concatenation such as {get_name(), ":sub"} inside a report macro leads to a
	// hit.
	private void addOperatorHits(RfHidOperator hidObject, HashMap<String, HashSet<Integer>> hitsByPath,
			Set<HidFlatteningOption> options, ParserPath parserPath, StringBuilder builder) {
		RfHidOperator op = hidObject;
		HidOperatorOccurrence occurrence = op.getOccurrence();
		ReparseInfo rpi = occurrence.getReparseInfo(ReparseInfo.class);
		if (rpi == null || rpi.getReparseStackSize() > 1) {
			return;
		}
		builder.setLength(0);
		builder.append("`").append(rpi.getLastReparseMacroName());
		String reportMacro = builder.toString();
		if (!macroNames.contains(reportMacro)) {
			return;
		}
		addHidHits(op.getRHHids(options), occurrence, hitsByPath, parserPath);
	}

	// For each call reached through at most one report macro level, skips the methodology-prefixed
	// _report_enabled method. It then flattens every argument bound to a field and marks allowed
	// calls found there as negative lines; null or empty call lists do nothing.
	private void addMethodCallHits(List<MethodCall> calls, HashMap<String, HashSet<Integer>> hitsByPath,
			Set<HidFlatteningOption> options, ParserPath parserPath, StringBuilder builder) {
		if (calls == null || calls.isEmpty()) {
			return;
		}
		for (MethodCall mc : calls) {
			ReparseInfo rpi = mc.occurrence.getReparseInfo(ReparseInfo.class);
			if (rpi == null || rpi.getReparseStackSize() > 1) {
				continue;
			}
			builder.setLength(0);
			builder.append("`").append(rpi.getLastReparseMacroName());
			String reportMacro = builder.toString();
			if (!macroNames.contains(reportMacro)) {
				continue;
			}
			// Ignore report_enabled
			if (mc.method.getName().equals(OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_report_enabled"))) {
				continue;
			}
			if (mc.argumentValuesMapRaw != null) {
				for (Map.Entry<?, ?> e : mc.argumentValuesMapRaw.entrySet()) {
					if (!(e.getKey() instanceof RfField)) {
						continue;
					}
					Set<IHid> hids = HidUtils.flattenToHids((IHidObject) e.getValue(), options);
					addHidHits(hids, mc.occurrence, hitsByPath, parserPath);
				}
			}
		}
	}

	// Adds the negated line of the given occurrence for each allowed function found. Because the
	// set deduplicates, several finds on one line leave one negative entry. Non-function objects
	// and names outside allowedCalls are skipped.
	private void addHidHits(Set<IHid> hids, HidOccurrence occurrence, HashMap<String, HashSet<Integer>> hitsByPath,
			ParserPath parserPath) {
		if (hids == null || hids.isEmpty()) {
			return;
		}
		for (IHid hid : hids) {
			if (!(hid instanceof RfHid)) {
				continue;
			}
			IRfNamedElement el = ((RfHid) hid).getElement();
			if (!(el instanceof RfFunction)) {
				continue;
			}
			if (!allowedCalls.contains(el.getName())) {
				continue;
			}
			HashSet<Integer> pathHits = hitsByPath.get(parserPath.path);
			if (pathHits == null) {
				pathHits = new HashSet<>();
				hitsByPath.put(parserPath.path, pathHits);
			}
			pathHits.add(-occurrence.getLine());
		}
	}

	// Delegates to the project waivers, so a path waived for this check is skipped by both passes.
	private boolean isExcludedPath(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

}
