package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;

/**
 * Holds the registries of classes, scalars, functions and property sequences,
 * plus the predefined type name sets and the descriptive constants used across
 * the model.
 */
public class RfVerilog implements Serializable {

	/**
	 * One shared instance built when the class loads, with an empty name and empty second
	 * argument; every subclass sees the same object.
	 */
	protected static final RfNamedElement DUMMY_VISIT = new RfPredefinedPackage(
			"", "");

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Protected so that only subclasses and classes in this package can create instances.
	 */
	protected RfVerilog() {
	}

	/**
	 * The registries are keyed by name and are never assigned here, so each stays null until
	 * something outside this declaration sets it.
	 */
	private DVTLinkedHashMap<String, RfClass> fClasses;
	private DVTLinkedHashMap<String, RfScalarType> fScalars;
	private DVTLinkedHashMap<String, RfFunction> fFunctions;
	private List<RfNonStandardFunction> fExternalSpecificSystemMethods;
	private DVTLinkedHashMap<String, RfPropertySequence> fPropertySequences;
	/**
	 * These sets are public, mutable HashSets filled once in the static block below. Any later
	 * change is seen by every user, and iteration order is not defined.
	 */
	public static final Set<String> PREDEFINED_TYPE_NAMES = new HashSet<String>();
	public static final Set<String> VERILOG_ONLY_PREDEFINED_TYPES = new HashSet<String>();
	public static final Set<String> VERILOG_ONLY_PREDEFINED_NET_TYPES = new HashSet<String>();

	static {
		PREDEFINED_TYPE_NAMES.add("event");
		PREDEFINED_TYPE_NAMES.add("void");
		PREDEFINED_TYPE_NAMES.add("string");
		PREDEFINED_TYPE_NAMES.add("chandle");
		PREDEFINED_TYPE_NAMES.add("interconnect");
		PREDEFINED_TYPE_NAMES.add("bit");
		PREDEFINED_TYPE_NAMES.add("byte");
		PREDEFINED_TYPE_NAMES.add("shortint");
		PREDEFINED_TYPE_NAMES.add("int");
		PREDEFINED_TYPE_NAMES.add("longint");
		PREDEFINED_TYPE_NAMES.add("integer");
		PREDEFINED_TYPE_NAMES.add("logic");
		PREDEFINED_TYPE_NAMES.add("reg");
		PREDEFINED_TYPE_NAMES.add("integer");
		PREDEFINED_TYPE_NAMES.add("time");
		PREDEFINED_TYPE_NAMES.add("shortreal");
		PREDEFINED_TYPE_NAMES.add("real");
		PREDEFINED_TYPE_NAMES.add("realtime");
		PREDEFINED_TYPE_NAMES.add("supply0");
		PREDEFINED_TYPE_NAMES.add("supply1");
		PREDEFINED_TYPE_NAMES.add("tri");
		PREDEFINED_TYPE_NAMES.add("triand");
		PREDEFINED_TYPE_NAMES.add("trior");
		PREDEFINED_TYPE_NAMES.add("trireg");
		PREDEFINED_TYPE_NAMES.add("tri0");
		PREDEFINED_TYPE_NAMES.add("tri1");
		PREDEFINED_TYPE_NAMES.add("uwire");
		PREDEFINED_TYPE_NAMES.add("wire");
		PREDEFINED_TYPE_NAMES.add("wand");
		PREDEFINED_TYPE_NAMES.add("wor");
		PREDEFINED_TYPE_NAMES.add("property");
		PREDEFINED_TYPE_NAMES.add("sequence");
		PREDEFINED_TYPE_NAMES.add("untyped");

		// Every name here also appears in PREDEFINED_TYPE_NAMES, so this set is a subset of it.
		VERILOG_ONLY_PREDEFINED_TYPES.add("event");
		VERILOG_ONLY_PREDEFINED_TYPES.add("void");
		VERILOG_ONLY_PREDEFINED_TYPES.add("integer");
		VERILOG_ONLY_PREDEFINED_TYPES.add("time");
		VERILOG_ONLY_PREDEFINED_TYPES.add("reg");
		VERILOG_ONLY_PREDEFINED_TYPES.add("real");
		VERILOG_ONLY_PREDEFINED_TYPES.add("realtime");

		// Every name here except "ground" also appears in PREDEFINED_TYPE_NAMES.
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("supply0");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("supply1");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("tri");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("triand");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("trior");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("trireg");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("tri0");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("tri1");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("uwire");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("wire");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("wand");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("wor");
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("ground");

	}
	/**
	 * Descriptive texts for implicit or predefined elements. They are plain strings, so editing
	 * them only changes the displayed wording.
	 */
	public static final String ENUM_TYPE = "An enumerated type declares a set of integral named constants";

	public static final String ANY_CLASS_COMMENT = "The default parent of a declared class";

	public static final String IMPLICIT_VARIABLE_THIS_COMMENT = "The implicit variable 'this'"
			+ " refers to the current class and can be used anywhere in the class";

	public static final String IMPLICIT_VARIABLE_RESULT_COMMENT = "The result variable"
			+ " which returns a value" + " of the method's return type";

	public static final String IMPLICIT_VARIABLE_SUPER_COMMENT = "The implicit variable 'super' "
			+ "is used from within a derived class to "
			+ "refer to members of the parent class";

}
