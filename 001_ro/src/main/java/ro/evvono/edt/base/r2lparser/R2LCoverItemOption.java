/*
 * Describes one predefined cover item option for proposals: a name, a signature suffix and an
 * optional HTML description. getName and getSignature are built from the stored name, and both
 * predefined flags return true. getComment labels the text as predefined and substitutes a
 * placeholder when no description was given. The *_HELP constants hold HTML help texts that use
 * <br> for line breaks.
 */
package ro.evvono.edt.base.r2lparser;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

public class R2LCoverItemOption extends RfNamedElement {
	/**
	 * The same value also goes to the superclass constructor, but getName returns this copy
	 * directly.
	 */
	private String itemName;
	/**
	 * May be null, in which case getComment shows a placeholder instead.
	 */
	private String description;
	/**
	 * Appended verbatim to the name in getSignature; a null suffix would append the text null
	 * through string concatenation.
	 */
	private String signatureSuffix;
	/**
	 * Each help constant is a compile-time constant, so the pieces split across lines with + are
	 * joined into one string when compiled.
	 */
	public static final String SAMPLE_HELP = "The item is sampled only when bool-exp is TRUE. The bool-exp is evaluated in the context of the parent struct.<br>"
			+ "The sampling is done at run time.";
	public static final String WEIGHT_HELP = "Specifies the weight of the current item relative to other items in the same cover group.<br>"
			+ "It is a non-negative integer with a default of 1.";
	public static final String TEXT_DESCRIPTION_HELP = "A text description for this cover item. This can only be a quoted string, not a variable or expression.<br>";
	public static final String BUCKETS_HELP = "Create buckets for this item’s values or ranges of values. <br>"
			+ "This option cannot be used for string items. The range() has up to four parameters that specify how the values are separated into buckets.<br> "
			+ "The syntax is: range( range : range, name : string, every-count : int, at_least-num : int)<br>"
			+ "The first parameter, range , is required. The other three are optional.";

	public static final String RADIX_HELP = "Legal values are DEC (decimal), HEX (hexadecimal), and BIN (binary). The value must be in upper case letters.<br>"
			+ "If the radix is not used, int or uint bucket names are displayed in decimal.";
	public static final String PER_INSTANCE_HELP = "When per_instance[=TRUE], coverage data is collected and graded for all the other items in a separate sub-group for each bucket of this item.<br>"
			+ "This option can only be used for gradeable items.";
	public static final String NUM_BUCKETS_HELP = "Specifies how many buckets are to be created for the cover item. This option overrides the max_int_buckets coverage configuration option for this cover item. <br>"
			+ "It cannot be used for string items or items that have ranges specified with the ranges cover item option. <br>"
			+ "It can be set to any value, including greater than max_int_buckets. For items greater than 32 bits, size of each bucket can exceed the 2^32 limit.";
	public static final String NO_TRACE_HELP = "When no_trace[=TRUE], this item is not traced by the simulator. Use this option to collect data for trace event.";
	public static final String NO_COLLECT_HELP = "The boolean expression can be a constant (FALSE/TRUE), or a global scope expression – a reference to a field under sys. <br>"
			+ "When no_collect[=TRUE], this cover item is not displayed in coverage reports and is not saved in the coverage files.";
	public static final String CONTEXT_BUCKETS_HELP = "Create context-dependent buckets for this item's values or ranges of values.<br>"
			+ "Can contain constants and global values.";
	public static final String CONTEXT_NO_COLLECT_HELP = "Define a context-dependent no_collect expression on items in per_unit_instance groups. The expr argument can include an inst field.<br>"
			+ "In the context of an explicit per-unit instance or for cover groups defined under a struct or unit, the inst field contains a pointer to the unit defined by the per_unit_instance option.<br>"
			+ "In the case of an implicit per-unit instance collection of cover groups defined under units, the inst field refers to the enclosing unit.";
	public static final String CONTEXT_ILLEGAL_HELP = "Define a context-dependent illegal expression on items in per_unit_instance groups.<br>"
			+ "This option lets you set illegal expressions for an instance, depending on the scope. An illegal value causes a DUT error.";
	public static final String CONTEXT_IGNORE_HELP = "Define a context-dependent ignore expression on items in per_unit_instance groups.";
	public static final String ILLEGAL_HELP = "Define values that are illegal. An illegal value causes a DUT error.<br>"
			+ "The Boolean expression is evaluated in a global context, not in instances of the struct.";
	public static final String MIN_SAMPLES_HELP = "A non-negative integer specifying the minimum number of samples for each bucket of each of the transition items.<br>"
			+ "Anything less than num is considered a hole. The default is 1.<br>This option cannot be used with string items or for unconstrained integers (items that have no specified ranges).";
	public static final String POWER_OF_TWO_HELP = "Collect power-of-two coverage. The sampled value is the location of the most significant bit, which is set to 1";
	public static final String IGNORE_HELP = "Define values that are to be completely ignored. They do not appear in the statistics at all.<br> "
			+ "The expression is a Boolean expression that can contain a cover item name and constants.<br>"
			+ "The Boolean expression is evaluated in a global context, not in instances of the struct.";
	public static final String LABEL_HELP = "Specifies a name for a cross or transition cover item. No white spaces are allowed in the label.";

	public R2LCoverItemOption(String itemName, String signatureSuffix,
			String description) {
		// Passes null as the first superclass argument, as the other proposal elements in this
		// package do, except R2LOverrideWizardElement.
		super(null, itemName);
		this.itemName = itemName;
		this.description = description;
		this.signatureSuffix = signatureSuffix;
	}

	@Override
	public String getName() {
		return itemName;
	}

	@Override
	public String getSignature() {
		// Example: name weight with suffix " : int" gives "weight : int".
		return itemName + signatureSuffix;
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public boolean isEPredefined() {
		return true;
	}

	@Override
	public String getComment(boolean dontWrapChars) {
		String desc = "<i>PREDEFINED: </i>"
				+ (description == null ? "[Description not available]"
						: description);
		// This runs after the prefix is added, so the prefix's own <i> tags go through the same
		// replacement as the description.
		if (dontWrapChars) {
			return DVTStringUtil.replaceAll2(RfUtils.HTML_TAGS_PATTERN, (CharSequence) desc,
					"");
		}
		return desc;
	}
}
