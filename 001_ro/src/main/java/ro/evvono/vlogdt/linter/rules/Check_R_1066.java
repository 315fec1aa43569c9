/*
 * Reports plusarg strings that begin with another, shorter plusarg string. A visitor walks the
 * whole project and stores each string literal argument of $test$plusargs and $value$plusargs in
 * plusargStrings, keyed by file path and call occurrence. runCheck then sorts the collected
 * strings and compares each one with every other one. It reports on the longer string's call all
 * the distinct shorter strings it starts with; unregisterCache empties the map.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

// Rule R.1066 : Check for plusarg aliasing
//
// If the prefix of one of the supplied command line arguments matches all characters in the given arguments of
// $value$plusargs / $test$plusargs, the function will return a non-zero value.
//
// This behavior may lead to unwanted plusarg setting through aliasing.
//
// Example:
//
// bit disable_err_msg_1 =  ($test$plusargs("disable_err_msg_1") != 0);
// bit disable_err_msg_1234 = ($test$plusargs("disable_err_msg_1234") != 0);
//
// If a simulation is launched with +disable_err_msg_1234, both the flags above will get set, as
// disable_err_msg_1234 is aliasing disable_err_msg1.

@CheckVersion("21.1.42")
@CheckID("R.1066") @CheckName("R.1066")
@CheckLabel(labels = {RuleLabel.PREDEFINED_METHOD, RuleLabel.FUNCTIONAL})
@CheckTitle("Check for plusarg aliasing")
@CheckDescription("If the prefix of one of the supplied command line arguments matches all characters in the given arguments of $value$plusargs or $test$plusargs, the function will return a non-zero value.\n\n"
		+ "This behaviour may lead to the unintentional setting of some flags by aliasing them.\n\n" + "Example:\n\n"
		+ "bit disable_err_msg_1 = ($test$plusargs(\"disable_err_msg_1\") != 0);\n"
		+ "bit disable_err_msg_1234 = ($test$plusargs(\"disable_err_msg_1234\") != 0);\n\n"
		+ "If a simulation is launched with \"+disable_err_msg_1234\", both the flags above will get set, as disable_err_msg_1234 is aliasing disable_err_msg1.\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1066 extends OVMComplianceCheck {
	// Call names are matched with startsWith against these constants, and only when the call
	// resolves to an RfPredefinedFunction.
	private static final String valuePlusargs = "$value$plusargs";
	private static final String testPlusargs = "$test$plusargs";

	private class PlusArgsMethodsVisitor implements IHidVisitor {
		/**
		 * Set through setParserPath and used both for the waiver test and as part of each stored
		 * key.
		 */
		ParserPath parserPath;

		/**
		 * Casts without a type test; getType below returns RfHid.class.
		 */
		@Override
		public boolean visit(IHidObject hidObj) {
			return visitPlusArgsCall((RfHid) hidObj);
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		public boolean visitPlusArgsCall(RfHid hid) {
			checkTimeout();
			// A null path counts as ignored, so calls with no known file are never collected.
			if (isPathIgnored(parserPath)) {
				return true;
			}
			// process only hids that are calls
			if (!hid.isMethodCall(false)) {
				return true;
			}

			// ignore other methods than $test$plusargs and $value$plusargs
			if (hid.getElement() instanceof RfPredefinedFunction
					&& (hid.getName().startsWith(testPlusargs) || hid.getName().startsWith(valuePlusargs))) {
				HidAccess access = hid.getFirstAccess();
				// The call must carry an argument list as its first access.
				if (access == null || !(access instanceof RfHidAccessArgs)) {
					return true;
				}
				HidOccurrence occur = hid.getOccurrence();
				RfHidAccessArgs argsAccess = (RfHidAccessArgs) access;
				// Every argument is collected, not only the first; a $value$plusargs format such
				// as "name=%d" is dropped later because it contains %.
				for (IHidObject value : argsAccess.getArgumentValues()) {
					collectPlusArgStrings(value, occur);
				}
			}

			return true;
		}

		/**
		 * Recurses through association operators so each operand literal is collected, passing the
		 * operator's occurrence down instead of the call's; other expressions are ignored.
		 */
		private void collectPlusArgStrings(IHidObject value, HidOccurrence occur) {
			// if the expression is an association, its value is
			// determined by all composing operands, so they all need to be checked
			if (value instanceof HidOperator && ((HidOperator) value).isAssociation()) {
				HidOperator op = (HidOperator) value;
				ListContainer<IHidObject> allValues = op.getRHValues();
				if (allValues == null) {
					return;
				}
				for (IHidObject object : allValues) {
					collectPlusArgStrings(object, op.getOccurrence());
				}
			} else if (value instanceof RfHidImplicit) {
				RfHidImplicit implicit = (RfHidImplicit) value;
				// substring below drops the first and last characters of the literal's text, so
				// the quoted text "abc" is stored as abc.
				String stringValue = implicit.toString();
				if (stringValue == null || stringValue.length() <= 0) {
					return;
				}
				// Only string literals without a % are kept, so formatted $value$plusargs patterns
				// never take part in the comparison.
				if (implicit.isStringLiteral() && !stringValue.contains("%")) {
					plusargStrings.put(new DVTPair<>(parserPath, occur), stringValue.substring(1, stringValue.length() - 1));
				}
			}
		}
	}

	// Keyed by parser path and occurrence, so two calls with the same string stay separate
	// entries.
	private Map<DVTPair<ParserPath, HidOccurrence>, String> plusargStrings;

	public Check_R_1066(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
		plusargStrings = new HashMap<DVTPair<ParserPath, HidOccurrence>, String>();
	}

	@Override
	public void runCheck() {
		RfProject mru = project.getRfProject();
		PlusArgsMethodsVisitor visitor = new PlusArgsMethodsVisitor();
		// The visit fills plusargStrings before anything is compared.
		mru.visitHidObject(project.getRfProject(), visitor);

		List<Entry<DVTPair<ParserPath, HidOccurrence>, String>> list = new ArrayList<>();
		list.addAll(plusargStrings.entrySet());

		// Sorted by string, then by path, so hits and the links inside each message come out in a
		// stable order; a null string compares equal to anything.
		Collections.sort(list, (o1, o2) -> {
			String valueFile1 = o1.getValue();
			String valueFile2 = o2.getValue();
			if (valueFile1 == null || valueFile2 == null) {
				return 0;
			}
			if (!valueFile1.equals(valueFile2)) {
				return valueFile1.compareTo(valueFile2);
			}
			return o1.getKey().getKey().path.compareTo(o2.getKey().getKey().path);
		});

		for (int i = 0; i < list.size(); i++) {
			Entry<DVTPair<ParserPath, HidOccurrence>, String> entry = list.get(i);
			String value = entry.getValue();

			// ignore string value when is empty
			if ("".equals(value)) {
				continue;
			}

			StringBuilder messageBuilder = new StringBuilder();
			String hitMessage = "";

			// Ignore empty strings and identical strings
			for (int j = 0; j < list.size(); j++) {
				// Each entry is compared with every other, O(n²) in the number of strings; equal
				// strings are skipped, so the same plusarg used twice does not count as aliasing.
				if (i == j) {
					continue;
				}
				Entry<DVTPair<ParserPath, HidOccurrence>, String> entry2 = list.get(j);
				String value2 = entry2.getValue();
				String path = entry2.getKey().getKey().path;
				int line = entry2.getKey().getValue().getLine();

				if ("".equals(value2) || value.equals(value2)) {
					continue;
				}

				// A strict prefix means value aliases value2: with value disable_err_msg_1234 and
				// value2 disable_err_msg_1, a link to the disable_err_msg_1 call is added.
				if (value.startsWith(value2)) {
					// The path is normalized only for display; the link keeps the raw path.
					String displayStr = "\"" + value2 + "\" at line " + line + " in file " + LintUtils.normalizePath(path);
					messageBuilder.append("\n" + createLink(displayStr, path, line));
				}
			}

			hitMessage = messageBuilder.toString();
			// One hit per aliasing string, placed at its own call and listing every shorter string
			// it starts with; strings with no prefix match get no hit.
			if (!hitMessage.isEmpty()) {
				String message = "Plusarg specified string \"" + value + "\" is aliasing plusarg strings:" + hitMessage;
				addHit(entry.getKey().getKey(), entry.getKey().getValue(), message);
			}
		}
	}

	// A null path is treated as ignored, so the visitor needs no separate null check.
	public boolean isPathIgnored(ParserPath parserPath) {
		if (parserPath == null) {
			return true;
		}
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	// Clearing plusargStrings keeps strings from one run out of the next run's comparison.
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		plusargStrings.clear();
	}

}
