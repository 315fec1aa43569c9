/*
 * Enforces a naming rule on one configured kind of SystemVerilog element: names must match a regex
 * or end with a suffix, and in exclusive mode other elements must not use them. initParameters
 * checks the kind and fixes the suffix, and runCheck hands all traversal and filtering to
 * CITElementsVisitor. That visitor calls visitCITElement back for each candidate, passing a
 * message prefix and an exclusivity flag. visitCITElement reads only the configured fields and the
 * cached effectiveSuffix, so initParameters has to run before runCheck.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * 
 * Checks that the <elementKind>s match the <namePattern> or have a <suffix> suffix.
 *
 */
@CheckID("SVTB.27.1.0")
@CheckName("SVTB.27.1.0")

@CheckVersion("3.1")
@CheckLabel(labels= {RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Element suffix")
@CheckDescription(
"All <elementKind>s should match the <namePattern> or have a <suffix> suffix."
			+"\n\nExamples for elementKind='class' and suffix='_class':"
			+"\nclass a; // not allowed"
			+"\nendclass"
			+"\nclass my_class; // allowed"
			+"\nendclass"
			+"\nclass test_class; // allowed"
			+"\nendclass"
			+"\n\nExamples for elementKind='typedef', suffix='_t', skipIfTypedefTo='union,struct,enum' and skipNestedTypedefsOfStructs='true':"
			+"\ntypedef enum {a, b} c; // allowed"
			+"\ntypedef c d; // not allowed"
			+"\ntypedef c e_t; // allowed"
)
public class Check_SVTB_27_1_0 extends OVMComplianceCheck implements ICITElementsVisitorImpl {
	// Must be one of the strings in validKinds, spelled exactly the same; any other value is
	// reported as a config error by initParameters.
	@CheckParameter(defaultValue = "class", description="One of the following: package, class, interface class, non-interface class, module, interface, struct, union, enum, function, task, typedef, clocking, modport, covergroup, parameter, enum item, assert, property, constraint, sequence, assume, cover. class includes both interface class and non-interface class, typedef enum is enum, similar for struct, union.", name = "elementKind", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String elementKind;

	// Only forwarded to the visitor, which decides whether typedefs to the chosen kind become
	// candidates.
	@CheckParameter(defaultValue = "false", description="If type aliases (typedefs) to elementKind should follow the elementKind naming conventions. Applicable only for targets class, interface, modport.", name = "checkTypedefs", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean checkTypedefs;

	@CheckParameter(defaultValue = "", description="Relevant when checking typedefs. Comma separated list of enum, struct, union, class, interface, modport.", name = "skipIfTypedefTo", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> skipIfTypedefTo;

	// An explicit value overrides every built-in default in defaultSuffix, for all kinds alike.
	@CheckParameter(defaultValue = "", description="The suffix. When empty, these are the predefined values for suffix: _pkg - package, _c - class, _if - interface, _s - struct, _u - union, _e - enum, _t - typedef, _cb - clocking, _mp - modport, _cg - covergroup, _cs - constraint, _a - assert, _p - property, _sq - sequence, _m - assume, _c - cover.", name = "suffix", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.STRING)
	private String suffix;

	// A non-empty pattern switches visitCITElement to regex mode, and the suffix is then ignored
	// even if it is set; the empty default means suffix mode.
	@CheckParameter(defaultValue = "", description="The element name pattern. If specified the suffix is not checked.", name = "namePattern", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.REGEX)
	private Pattern namePattern;

	// Names listed here return before any pattern or suffix test, so they never produce a hit in
	// either direction.
	@CheckParameter(defaultValue = "", description="Comma separated list of legal name exceptions. For example ''type_id'' aliases to self inside a class or short names like ''cg'' for a covergroup.", name = "elementNameExceptions", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> elementNameExceptions;

	@CheckParameter(defaultValue = "", description="Comma separated list of macro prefixes, for example uvm_.", name = "skipElementsDeclaredInsideMacrosWithPrefixes", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> skipElementsDeclaredInsideMacrosWithPrefixes;

	// Only handed to the visitor; the per-element flag it passes back to visitCITElement decides
	// which direction of the test applies.
	@CheckParameter(defaultValue = "false", description="If true, only <elementKind>s should match the <namePattern> or have a <suffix> suffix.", name = "exclusive", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean exclusive;

	@CheckParameter(defaultValue = "false", description="When <skipIfTypedefTo> contains struct, enum or union and parameter is set to true nested typedefs over struct, enum and union are considered typedef, not struct, union or enum.", name = "skipNestedTypedefsOfStructs", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN)
	private boolean skipNestedTypedefsOfStructs;

	@CheckParameter(defaultValue = "", description="Type of fields that should not be checked. Comma separated list of enum, struct, union, class, interface, typedef.", name = "skipFieldsOfType", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private HashSet<String> skipFieldsOfType;



	// Returns the configured suffix when one is set, otherwise the built-in suffix for the kind.
	// Kinds with no built-in entry, such as module, function, task, parameter, enum item,
	// interface class and non-interface class, yield null, which initParameters treats as an error
	// unless a namePattern is given. Both class and cover map to _c.
	protected String defaultSuffix(final String kind) {
		if (suffix != null && !suffix.isEmpty()) {
			return suffix;
		}

		if ("class".equals(kind)) {
			return "_c";
		}

		if ("interface".equals(kind)) {
			return "_if";
		}

		if ("package".equals(kind)) {
			return "_pkg";
		}

		if ("struct".equals(kind)) {
			return "_s";
		}

		if ("union".equals(kind)) {
			return "_u";
		}

		if ("enum".equals(kind)) {
			return "_e";
		}

		if ("constraint".equals(kind)) {
			return "_cs";
		}

		if ("clocking".equals(kind)) {
			return "_cb";
		}

		if ("modport".equals(kind)) {
			return "_mp";
		}

		if ("covergroup".equals(kind)) {
			return "_cg";
		}

		if ("typedef".equals(kind)) {
			return "_t";
		}

		if ("assert".equals(kind)) {
			return "_a";
		}

		if ("property".equals(kind)) {
			return "_p";
		}

		if ("sequence".equals(kind)) {
			return "_sq";
		}

		if ("assume".equals(kind)) {
			return "_m";
		}

		if ("cover".equals(kind)) {
			return "_c";
		}


		return null;
	}



	public Check_SVTB_27_1_0(final OVMProject project, final OVMComplianceCategory category) {
		super(project, category);
	}

	// Set once in initParameters; it may be null when the kind has no default, which is accepted
	// only alongside a non-empty namePattern.
	private String effectiveSuffix;
	// Accepted elementKind values; compound kinds such as interface class are single entries
	// containing a space.
	private Set<String> validKinds = new HashSet<String>(
				Arrays.asList("package", "class", "interface class", "non-interface class", "module", "interface", "struct", "union", "enum", "function", "task", "typedef", "clocking", "modport", "covergroup", "parameter", "enum item", "assert", "property", "constraint", "sequence", "assume", "cover"));

	@Override
	public void initParameters() {
		super.initParameters();

		// The lookup is exact, so a value like Class or one with extra spaces fails here, and so
		// does a null elementKind.
		if (!validKinds.contains(elementKind)) {
			addConfigError("Invalid value: " + elementKind + " for 'elementKind'!", true);
		}

		// Caches the suffix once per configuration, so visitCITElement never recomputes it per
		// element.
		effectiveSuffix = defaultSuffix(elementKind);
		// At least one of the two rules is needed; for example, elementKind module with both
		// parameters empty gives a null suffix and an empty pattern, so this error fires.
		if (effectiveSuffix == null && namePattern.pattern().isEmpty()) {
			addConfigError("No value for 'suffix' or 'namePattern' parameters!", true);
		}
	}

	@Override
	public void runCheck() {
		// Traversal, typedef resolution and the skip rules live in the visitor. It calls back
		// visitCITElement for each candidate element.
		new CITElementsVisitor(project, this, elementKind, checkTypedefs, exclusive, skipIfTypedefTo, skipElementsDeclaredInsideMacrosWithPrefixes, skipNestedTypedefsOfStructs, skipFieldsOfType).run();
	}

	@Override
	public void visitCITElement(final RfNamedElement element, final String prefix, final boolean isExclusive) {
		checkTimeout();

		final String name = element.getName();
		if (elementNameExceptions != null && elementNameExceptions.contains(name)) {
			return;
		}

		// Regex mode uses Matcher.matches, so the whole name must match, not just a part of it.
		if (!namePattern.pattern().isEmpty()) {
			final Matcher matcher = namePattern.matcher(name);

			// A false flag inverts the test: the element is reported because its name does fit the
			// pattern, which the message calls exclusive to elementKind.
			if (!isExclusive) {
				if (matcher.matches()) {
					addHit(element, prefix + "matches the " + elementKind + "-exclusive pattern '" + namePattern.pattern() + "'!");
				}
			} else {
				if (!matcher.matches()) {
					addHit(element, prefix + "does not match the pattern '" + namePattern.pattern() + "'!");
				}
			}
		} else {
			if (!isExclusive) {
				// Example with elementKind class and no suffix set: effectiveSuffix is _c. With
				// the flag false, a name like item_c is reported for using the class-exclusive
				// suffix; with the flag true, a name like a is reported for not ending with _c.
				if (name.endsWith(effectiveSuffix)) {
					addHit(element, prefix + "ends with the " + elementKind + "-exclusive suffix '" + effectiveSuffix + "'!");
				}
			} else {
				if (!name.endsWith(effectiveSuffix)) {
					addHit(element, prefix + "does not end with '" + effectiveSuffix + "'!");
				}
			}
		}
	}





}
