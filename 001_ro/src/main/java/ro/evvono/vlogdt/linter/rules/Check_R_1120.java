/*
 * Reports variables referenced in covergroup coverpoints, most notably in their iff conditions,
 * when they are neither covergroup arguments nor exempt. runCheck walks every covergroup that has
 * a file and is not waived. It runs one shared CoverpointVisitor over that covergroup's
 * coverpoints and gets back a map from each referenced field to all its occurrences. Fields
 * declared locally in the covergroup are dropped from that map, and each remaining occurrence
 * becomes one hit. The visitor's map is cleared at the start of every collection, so a
 * covergroup's hits must be emitted before the next covergroup is collected.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("22.1.3")
@CheckID("R.1120")
@CheckName("R.1120")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.COVERGROUP, RuleLabel.COVERPOINT, RuleLabel.ARGUMENT, RuleLabel.VERIFICATION })
@CheckTitle("Variables used in conditional coverpoints or bins should be covergroup arguments")
@CheckDescription("This check flags variables used in conditional coverpoints or bins that are not covergroup arguments.\n"
		+ "Having such variables passed as arguments allows for a more robust control on the coverage report.\n\n"
		+ "Examples:\n"
		+ "int bad_variable;\n"
		+ "covergroup cg0(good_variable);\n"
		+ "  vec : coverpoint sample_vec {\n"
		+ "     bins h1 = { 4'b0001 } iff (bad_variable == 0); // not allowed\n"
		+ "     bins h2 = { 4'b0010 } iff (good_variable == 0); // allowed\n"
		+ "  }\n"
		+ "endgroup\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1120 extends OVMComplianceCheck {

	// Set from the check configuration. With the default false, arguments of a function named
	// sample are reported like any other variable; with true they are exempt, just as arguments of
	// every other function already are.
	@CheckParameter(name = "allowSampleArguments", defaultValue = "false", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, description = "When true, sample method arguments are allowed.")
	private boolean allowSampleArguments;

	public Check_R_1120(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// One visitor serves all covergroups, and collectVariableOccurrences resets it each time,
		// so its map only ever holds the current covergroup's fields.
		CoverpointVisitor visitor = new CoverpointVisitor();
		for (RfNamedElement covergroup : project.getAllCovergroups()) {
			if (covergroup.getFile() == null) {
				continue;
			}
			ParserPath parserPath = covergroup.getFile().getParserPath();
			if (isWaived(parserPath)) {
				continue;
			}
			// collect coverpoints declared in the covergroup
			List<RfCoverpoint> coverpoints = covergroup.getLocalMembers(RfCoverpoint.class);
			if (coverpoints == null || coverpoints.isEmpty()) {
				continue;
			}
			// collect all variables occureces
			Map<RfField, List<HidOccurrence>> varOccurrences = collectVariableOccurrences(visitor, coverpoints);
			if (varOccurrences == null || varOccurrences.isEmpty()) {
				continue;
			}
			// remove the covergroup argument declarations
			List<RfField> covergroupFields = covergroup.getLocalMembers(RfField.class);
			if (covergroupFields != null) {
				// varOccurrences is the visitor's own live map, so this removal edits visitor
				// state directly. That does no harm because the next collectVariableOccurrences
				// clears the map anyway.
				varOccurrences.entrySet().removeIf(entry -> entry.getKey() != null && covergroupFields.contains(entry.getKey()));
			}
			// generate hits
			for (Map.Entry<RfField, List<HidOccurrence>> entry : varOccurrences.entrySet()) {
				RfField variable = entry.getKey();
				List<HidOccurrence> occurrences = entry.getValue();
				if (variable == null || occurrences == null) {
					continue;
				}
				// Every recorded occurrence yields its own hit, so a variable referenced three
				// times gets three hits, all with the same message.
				for (HidOccurrence occurrence : occurrences) {
					addHit(parserPath, occurrence, "Variable '" + variable.getName() + "' should be a covergroup argument!", null);
				}
			}
		}
	}

	// Visits each coverpoint's hid tree with no holder, letting the visitor accumulate occurrences
	// across all coverpoints. The returned map is never null, because the visitor's field is
	// initialised once and never reassigned.
	private Map<RfField, List<HidOccurrence>> collectVariableOccurrences(CoverpointVisitor visitor, List<RfCoverpoint> coverpoints) {
		visitor.reset();
		for (RfCoverpoint cp : coverpoints) {
			cp.visitHidObject(null, visitor);
		}
		return visitor.getOccurrences();
	}

	// Hid visitor that maps each field referenced in the visited coverpoints to the occurrences of
	// those references, leaving out the kinds of field that recordHid exempts. visit returns true
	// in every branch.
	private class CoverpointVisitor implements IHidVisitor<IHidObject> {

		/** stores the fields used */
		private Map<RfField, List<HidOccurrence>> occurrences = new HashMap<>();

		public CoverpointVisitor() {
		}

		@Override
		public boolean visit(IHidObject object) {
			if (object instanceof RfHid) {
				return recordHid((RfHid) object);
			}
			// For a coverpoint expression the operator is replaced by its left-hand value, so that
			// an iff operator held there is caught by the next test.
			if (object instanceof RfHidOperator) {
				if (((RfHidOperator) object).isCoverpointExpression()) {
					object = ((RfHidOperator) object).getLHValue();
				}
			}
			if (object instanceof RfHidOperator) {
				// Only the right-hand side of an iff operator is flattened, using the
				// RANGE_CONSTANT_HIDS option, and each resulting hid is passed to recordHid.
				if (((RfHidOperator) object).isIffExpression()) {
					for (IHid hid : ((RfHidOperator) object).getRHHids(HidFlatteningOption.RANGE_CONSTANT_HIDS)) {
						recordHid((RfHid) hid);
					}
					return true;
				}
			}
			return true;
		}

		private boolean recordHid(RfHid rfHid) {
			if (rfHid == null) {
				return true;
			}
			if (rfHid.getReparseInfo() != null) {
				// ignore macros
				return true;
			}
			// Argument hids are handled before the access test below returns. So for obj.f(x), x
			// is passed to recordHid here, and then obj is passed by the parent-access branch.
			if (rfHid.isMethodCall(false)) {
				visitMethodCallArguments(rfHid);
			}
			// Recursion climbs one access level per call, so for a.b.c only a can be recorded: c
			// defers to b, and b defers to a.
			if (rfHid.getParentAccess() != null) {
				// for member accesses, record the accessed parent instead
				recordHid((RfHid) rfHid.getParentHid());
				return true;
			}
			if (rfHid.hasQualifier(HidQualifierCache.IS_IN_COVERGROUP_EXPRESSION)) {
				return true;
			}
			IRfNamedElement element = rfHid.getElement();
			if (!(element instanceof RfField)) {
				return true;
			}
			RfField field = (RfField) element;
			if (field instanceof RfCoverpoint) {
				return true;
			}
			if (field.isPredefined()) {
				return true;
			}
			if (field.isParameter()) {
				return true;
			}
			if (field.isEnumElement()) {
				return true;
			}
			// Arguments of any function other than sample are exempt. Arguments of sample are
			// exempt only when allowSampleArguments is true, so with the default they fall through
			// and are recorded.
			if (field.isArgument() && field.getEnclosingScope() instanceof RfFunction
					&& (!field.getEnclosingScope().getName().equals("sample") || allowSampleArguments)) {
				return true;
			}
			if (occurrences.get(field) == null) {
				occurrences.put(field, new ArrayList<>());
			}
			occurrences.get(field).add(rfHid.getOccurrence());
			return true;
		}

		/**
		 * For every method call resolved for the hid, flattens each argument value and feeds the
		 * resulting RfHids to recordHid. Calls with a null or empty argument map are skipped.
		 */
		private void visitMethodCallArguments(RfHid rfHid) {
			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(rfHid);
			for (MethodCall methodCall : methodCalls) {
				if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) {
					continue;
				}
				for (Map.Entry<?, ?> entry : methodCall.argumentValuesMapRaw.entrySet()) {
					Set<IHid> flattenHids = HidUtils.flattenToHids((IHidObject) entry.getValue(), HidFlatteningOption.RANGE_CONSTANT_HIDS);
					for (IHid hid : flattenHids) {
						if (!(hid instanceof RfHid)) {
							continue;
						}
						recordHid((RfHid) hid);
					}
				}

			}
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		/**
		 * @return the occurrences
		 */
		public Map<RfField, List<HidOccurrence>> getOccurrences() {
			return occurrences;
		}

		/**
		 * Clears the map in place rather than replacing it, so a map returned earlier by
		 * getOccurrences is emptied too.
		 */
		public void reset() {
			occurrences.clear();
		}

	}

	/**
	 * Checks if a parser path is waived
	 * 
	 * @param parserPath The parser path of the element
	 * 
	 * @return True if the parser path is waived
	 */
	private boolean isWaived(ParserPath parserPath) {
		if (parserPath != null && project.getProjectWaivers().isPathWaived(parserPath, this)) {
			return true;
		}
		return false;
	}

}
