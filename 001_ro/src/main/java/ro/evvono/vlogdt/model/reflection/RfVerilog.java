/*
 * Builds and holds the built-in part of a Verilog reflection model: registries of predefined
 * scalar types, classes, property and sequence kinds, and system functions and tasks, plus static
 * keyword sets and shared description strings. init() must run first, because it creates or clears
 * the five collections and refills them, and several lookups dereference those collections without
 * a null check. The lookups read the registries, tell tasks from functions with isTask(), hide
 * entries by access modifier, and match names with DVTStringUtil.matchesWithFlags, except that a
 * matchingType of exactly 1 does a direct get by name. Simulator-specific methods are built into a
 * separate list and reach the function registry only when addSimulatorSpecificSystemMethods()
 * copies them in. User-defined system functions and tasks can be added from name lists and later
 * removed as one group.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
import ro.evvono.vlogdt.model.reflection.predefined.RfNonStandardFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import java.util.ArrayList;
import java.util.Collections;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedEventType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfRealScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import java.util.Collection;
import java.util.Iterator;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.AccessModifier;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.predefined.RfUserDefinedSystemFunction;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

/**
 * Holds the registries of classes, scalars, functions and property sequences,
 * plus the predefined type name sets and the descriptive constants used across
 * the model.
 */
public class RfVerilog implements Serializable {

	/**
	 * One RfPredefinedPackage built when the class loads, from two empty strings, and shared by
	 * every RfVerilog instance. Because it is protected static, subclasses and same-package code
	 * can use this one object instead of each building their own.
	 */
	protected static final RfNamedElement DUMMY_VISIT = new RfPredefinedPackage(
			"", "");

	/**
	 * Explicit Java serialization version. The registry fields are not transient, so they are part
	 * of the serialized form. A change that breaks that stored layout needs a new value, because a
	 * version mismatch makes deserialization throw InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so instances come only from subclasses or from code in this package. A new object
	 * has every registry still null. Until init() runs, getAllClasses, getAllScalars, the four
	 * function and task prefix searches, and the add and clean methods throw NullPointerException
	 * when they reach the missing collection.
	 */
	protected RfVerilog() {
	}

	/**
	 * Predefined classes that getLocalMember fetches by name. init() puts a single entry here, the
	 * built-in interface class. It is read by the class prefix lookups, getAllClasses,
	 * getLocalMembers and getLocalMember.
	 */
	private DVTLinkedHashMap<String, RfClass> fClasses;
	/**
	 * Predefined scalar types registered by init(): nine bit-vector types, three real types, and
	 * the chandle, null, void, untyped, string, event and wire types. It is read by the scalar
	 * lookups, getLocalMembers and getLocalMember.
	 */
	private DVTLinkedHashMap<String, RfScalarType> fScalars;
	/**
	 * Holds every visible system function and task together in one map. The prefix lookups
	 * separate the two kinds with isTask(), while getLocalMember and getLocalMembers do not.
	 * Standard entries come from init(), and user-defined and simulator-specific entries are added
	 * later by the add methods.
	 */
	private DVTLinkedHashMap<String, RfFunction> fFunctions;
	/**
	 * Simulator-specific methods built by init() but kept out of fFunctions, so no name lookup
	 * sees them until addSimulatorSpecificSystemMethods() copies them in. It is a plain ArrayList,
	 * so entries keep their insertion order and are never merged by name.
	 */
	private List<RfNonStandardFunction> fExternalSpecificSystemMethods;
	/**
	 * The property and sequence kinds, one RfPropertySequence per keyword. Only
	 * getPropertySequenceTypeWithPrefix reads this map, so getLocalMembers and getLocalMember
	 * never return these entries.
	 */
	private DVTLinkedHashMap<String, RfPropertySequence> fPropertySequences;
	/**
	 * Keywords treated as built-in type names: data types, net types, and the property, sequence
	 * and untyped kinds. It is a static HashSet filled once by the static block, so membership
	 * tests are constant time, no order is kept, and every instance shares one set.
	 */
	public static final Set<String> PREDEFINED_TYPE_NAMES = new HashSet<String>();
	/**
	 * Every one of its seven names is also added to PREDEFINED_TYPE_NAMES, so a hit here implies a
	 * hit in that set.
	 */
	public static final Set<String> VERILOG_ONLY_PREDEFINED_TYPES = new HashSet<String>();
	/**
	 * Thirteen net keywords. Twelve of them also appear in PREDEFINED_TYPE_NAMES, but 'ground'
	 * does not, so a name found here is not always found there.
	 */
	public static final Set<String> VERILOG_ONLY_PREDEFINED_NET_TYPES = new HashSet<String>();

	static {
		// Runs once when the class is initialised, before any instance or static read can observe
		// the sets, so readers always see them full. Adding a name that is already present leaves
		// a HashSet unchanged.
		PREDEFINED_TYPE_NAMES.add("event");
		PREDEFINED_TYPE_NAMES.add("void");
		PREDEFINED_TYPE_NAMES.add("string");
		PREDEFINED_TYPE_NAMES.add("chandle");
		PREDEFINED_TYPE_NAMES.add("interconnect");
		// The integral and four-state vector keywords follow. Each one also has a scalar entry
		// that init() registers in fScalars.
		PREDEFINED_TYPE_NAMES.add("bit");
		PREDEFINED_TYPE_NAMES.add("byte");
		PREDEFINED_TYPE_NAMES.add("shortint");
		PREDEFINED_TYPE_NAMES.add("int");
		PREDEFINED_TYPE_NAMES.add("longint");
		PREDEFINED_TYPE_NAMES.add("integer");
		PREDEFINED_TYPE_NAMES.add("logic");
		PREDEFINED_TYPE_NAMES.add("reg");
		PREDEFINED_TYPE_NAMES.add("integer");
		// Time and the three real keywords. The real ones match the RfRealScalarType constants
		// registered by init().
		PREDEFINED_TYPE_NAMES.add("time");
		PREDEFINED_TYPE_NAMES.add("shortreal");
		PREDEFINED_TYPE_NAMES.add("real");
		PREDEFINED_TYPE_NAMES.add("realtime");
		// The net keywords begin here. These twelve are exactly the names in
		// VERILOG_ONLY_PREDEFINED_NET_TYPES apart from 'ground'.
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
		// Property, sequence and untyped are not data or net types, but membership in this set
		// still counts them as type names.
		PREDEFINED_TYPE_NAMES.add("property");
		PREDEFINED_TYPE_NAMES.add("sequence");
		PREDEFINED_TYPE_NAMES.add("untyped");

		// The seven Verilog-only type names, each a repeat of a name already added to
		// PREDEFINED_TYPE_NAMES above.
		VERILOG_ONLY_PREDEFINED_TYPES.add("event");
		VERILOG_ONLY_PREDEFINED_TYPES.add("void");
		VERILOG_ONLY_PREDEFINED_TYPES.add("integer");
		VERILOG_ONLY_PREDEFINED_TYPES.add("time");
		VERILOG_ONLY_PREDEFINED_TYPES.add("reg");
		VERILOG_ONLY_PREDEFINED_TYPES.add("real");
		VERILOG_ONLY_PREDEFINED_TYPES.add("realtime");

		// The net keyword set is filled in the same order as the net section of
		// PREDEFINED_TYPE_NAMES, with one extra name at the end.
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
		// The one name in this set with no counterpart in PREDEFINED_TYPE_NAMES.
		VERILOG_ONLY_PREDEFINED_NET_TYPES.add("ground");

	}
	/**
	 * Fixed description text for enumerated types. Like the four constants after it, it is a
	 * public static String literal, so other model code can attach the same wording without
	 * building it again.
	 */
	public static final String ENUM_TYPE = "An enumerated type declares a set of integral named constants";

	/**
	 * Description text for the implicit parent of a declared class.
	 */
	public static final String ANY_CLASS_COMMENT = "The default parent of a declared class";

	/**
	 * Description for the implicit 'this' variable. It is joined from two literals, which Java
	 * folds into one compile-time constant.
	 */
	public static final String IMPLICIT_VARIABLE_THIS_COMMENT = "The implicit variable 'this'"
			+ " refers to the current class and can be used anywhere in the class";

	/**
	 * Description for the implicit result variable of a method, folded from three literals into
	 * one constant.
	 */
	public static final String IMPLICIT_VARIABLE_RESULT_COMMENT = "The result variable"
			+ " which returns a value" + " of the method's return type";

	/**
	 * Description for the implicit 'super' variable, folded at compile time like the others.
	 */
	public static final String IMPLICIT_VARIABLE_SUPER_COMMENT = "The implicit variable 'super' "
			+ "is used from within a derived class to "
			+ "refer to members of the parent class";



	/**
	 * Fills the model with the predefined types, classes and system functions/tasks.
	 */
	public void init() {

		// Each registry is created on the first call and cleared on later calls, so the same map
		// objects are kept. A second init() therefore starts from empty registries instead of
		// keeping user-defined or simulator-specific entries added since the last one.
		if (fScalars == null)
			fScalars = new DVTLinkedHashMap<String, RfScalarType>();
		else
			fScalars.clear();

		// Cleared along with the others, so the interface class put below is the only class
		// present after init().
		if (fClasses == null)
			fClasses = new DVTLinkedHashMap<String, RfClass>();
		else
			fClasses.clear();

		// Clearing fFunctions also drops anything that addSimulatorSpecificSystemMethods or the
		// addUserDefined methods put in. Those calls must be repeated after every init() for their
		// entries to stay visible.
		if (fFunctions == null)
			fFunctions = new DVTLinkedHashMap<String, RfFunction>();
		else
			fFunctions.clear();

		// The property and sequence map is reset in the same way before its two entries are put
		// back.
		if (fPropertySequences == null)
			fPropertySequences = new DVTLinkedHashMap<String, RfPropertySequence>();
		else
			fPropertySequences.clear();

		// The simulator-specific list is an ArrayList whose add appends. Without this clear, a
		// second init() would append a second copy of every simulator-specific entry.
		if (fExternalSpecificSystemMethods == null)
			fExternalSpecificSystemMethods = new ArrayList<RfNonStandardFunction>();
		else
			fExternalSpecificSystemMethods.clear();

		// Verilog scalars

		fScalars.put(null, RfBitVectorScalarType.BIT);
		// The bit-vector scalars are static constants of RfBitVectorScalarType, so every init()
		// registers the same nine objects, bit through time, rather than new ones.
		fScalars.put(null, RfBitVectorScalarType.REG);
		fScalars.put(null, RfBitVectorScalarType.LOGIC);
		fScalars.put(null, RfBitVectorScalarType.BYTE);
		fScalars.put(null, RfBitVectorScalarType.SHORTINT);
		fScalars.put(null, RfBitVectorScalarType.INT);
		fScalars.put(null, RfBitVectorScalarType.LONGINT);
		fScalars.put(null, RfBitVectorScalarType.INTEGER);
		fScalars.put(null, RfBitVectorScalarType.TIME);

		// The three real scalars are likewise shared static constants.
		fScalars.put(null, RfRealScalarType.SHORTREAL);
		fScalars.put(null, RfRealScalarType.REAL);
		fScalars.put(null, RfRealScalarType.REALTIME);

		// CHANDLE, VOID, UNTYPED and RfStringType.INSTANCE are shared constants. The null, event
		// and wire types are constructed anew on every init(), so the objects from an earlier
		// init() are not the ones registered afterwards.
		fScalars.put(null, RfPredefinedScalarType.CHANDLE);
		// The null type is built from its name and description string only, with no width or other
		// setting.
		fScalars.put(null, new RfPredefinedScalarType("null", "Null data type"));
		fScalars.put(null, RfPredefinedScalarType.VOID);
		fScalars.put(null, RfPredefinedScalarType.UNTYPED);
		fScalars.put(null, RfStringType.INSTANCE);
		// The event scalar has its own class and takes no constructor arguments.
		fScalars.put(null, new RfPredefinedEventType());
		// wire is the only net keyword given a scalar entry here. The other net names appear only
		// in the static keyword sets.
		fScalars.put(null, new RfPredefinedScalarType("wire", "Wire data type"));

		// Verilog Property & Sequence

		fPropertySequences.put(null, new RfPropertySequence("property", false,
				1));
		// Each kind is built from its keyword, false, and a distinct number, 1 for property and 2
		// for sequence. The meaning of the flag and the number belongs to RfPropertySequence.
		fPropertySequences.put(null, new RfPropertySequence("sequence", false,
				2));

		// Declared once and reassigned before each registration. Every entry receives whatever
		// list args holds at the moment its constructor is called.
		List<ArgInfo> args = new ArrayList<ArgInfo>(2);

		// Verilog RfFunction
		args = OptimizedUtils.listAdd(null, new ArgInfo("message", 
				new DataType("string"), null, null));
		// print and fprint are RfNonStandardFunction entries put straight into fFunctions, so they
		// are visible right after init(), unlike the simulator-specific methods that wait in
		// fExternalSpecificSystemMethods. Both return void and pass 0.
		RfFunction fun = new RfNonStandardFunction("print", RfProject.getSimpleDataType("void"),
				args, 0, "Prints the specified mesage to the output stream");
		fFunctions.put(null, fun);

		// A new ArrayList, because the list handed to print must not be shared with fprint.
		// fprint's two string parameters each get a new DataType rather than the RfProject string
		// type used by most later entries.
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("format_string", 
				new DataType("string"), null, null));
		args.add(new ArgInfo("message", 
				new DataType("string"), null, null));

		// fprint takes its format string before the message, and otherwise has the same return
		// type, int and class as print.
		fun = new RfNonStandardFunction("fprint", RfProject.getSimpleDataType("void"),
				args, 0, "Prints the specified formatted mesage to the output stream");
		fFunctions.put(null, fun);

		// interface class

		RfPredefinedClass interfaceClass = new RfPredefinedClass("interface", null,
				"A built-in class that allows one interface to access " +
						"and control another interface once it has started.");
		// self returns the interface type, takes the immutable empty list, and is added as a
		// member of the class, not to fFunctions. Function lookups in this class therefore never
		// find it. The trailing number is passed as given.
		interfaceClass.addMember(new RfPredefinedFunction("self",
				RfProject.getSimpleDataType("interface"),
				Collections.<ArgInfo> emptyList(), 0,
				"Returns a handle to the current interface.", 32768));
		// This is the only entry init() puts into fClasses.
		fClasses.put(null, interfaceClass);

		// System tasks
		args = OptimizedUtils.listAdd(null, new ArgInfo("n", new DataType("int"), "1", null));
		// n defaults to the text "1". Defaults are stored as strings and are not parsed here.
		// $stop returns void and passes 1 before its description.
		fun = new RfPredefinedFunction("$stop", RfProject.getSimpleDataType("void"),
				args,
				1,
				"The $stop system task causes simulation to be suspended");
		fFunctions.put(null, fun);

		// $finish gets the same one-parameter shape as $stop, but from its own listAdd call, so
		// the two entries never share a list object.
		args = OptimizedUtils.listAdd(null, new ArgInfo("n", new DataType("int"), "1", null));
		fun = new RfPredefinedFunction("$finish", RfProject.getSimpleDataType("void"),
				args, 1,
				"The $finish system task causes the simulator to exit and pass control back to the host operating system");
		fFunctions.put(null, fun);

		// Collections.emptyList() is one immutable instance shared by every entry without
		// parameters. It cannot be added to, so no entry can change another entry's parameters
		// through it.
		args = Collections.<ArgInfo> emptyList();
		fun = new RfPredefinedFunction("$exit", RfProject.getSimpleDataType("void"), args, 1,
				"The $exit control task waits for all program blocks to complete, and then makes an implicit call to $finish");
		fFunctions.put(null, fun);

		// The plusarg test takes one string with no default, returns integer and passes 0, the
		// value most value-returning entries use.
		args = OptimizedUtils.listAdd(null, new ArgInfo("arg_name", new DataType("string"),
				null, null));
		fun = new RfPredefinedFunction("$test$plusargs",
				RfProject.getSimpleDataType("integer"), args, 0,
				"The $test$plusargs system function searches the list of plusargs for a user-specified plusarg_string");
		fFunctions.put(null, fun);

		// Two parameters are added in order, so the user string comes first and the receiving
		// variable second.
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("user_string", new DataType("string"), null, null));
		// The receiving variable gets a DataType with an empty name, and its own instance, so the
		// direction set next belongs to this parameter alone.
		DataType dataType = new DataType("");
		// The direction value 4 here is shared by the other parameters below that receive data:
		// the $fgets string, the scan arguments, and the memory of $fread and $readmem.
		dataType.fDirection = 4;
		args.add(new ArgInfo("variable", dataType, null, null));
		// Returns integer and passes 0, as $test$plusargs does.
		fun = new RfPredefinedFunction("$value$plusargs",
				RfProject.getSimpleDataType("integer"), args, 0,
				"The $value$plusargs system function searches the list of plusargs (like the $test$plusargs system function) for a user-specified plusarg_string");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $time returns the registered time scalar type and takes no parameters.
		fun = new RfPredefinedFunction("$time", RfProject.getSimpleDataType("time"), args,
				0,
				"Returns an integer that is a 64-bit time, scaled to the time unit of the module that invoked it");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $stime returns integer rather than time, which separates it from $time in any code that
		// checks return types.
		fun = new RfPredefinedFunction("$stime", RfProject.getSimpleDataType("integer"),
				args, 0,
				"Returns an unsigned integer that is a 32-bit time, scaled to the time unit of the module that invoked it");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $realtime returns the real type; otherwise it has the same shape as $time.
		fun = new RfPredefinedFunction("$realtime", RfProject.getSimpleDataType("real"),
				args, 0,
				"Returns a real number time that, like $time, is scaled to the time unit of the module that invoked it");
		fFunctions.put(null, fun);

		// verilog special methods

		args = new ArrayList<ArgInfo>(2);
		// $cast assigns its destination, which is an output of its own (as $sformat's is)
		dataType = new DataType("singular");
		dataType.fDirection = 3;
		args.add(new ArgInfo("dest_var", dataType, null));
		// its source is read only: a type of its own (implicit input, as the first argument's was),
		// not the shared singular type that would take the destination's direction
		dataType = new DataType("singular");
		dataType.fDirection = RfElement.getImplicitDirection(RfElement.INPUT);
		args.add(new ArgInfo("source_exp", dataType, null));

		// $cast returns int and passes 0 before its description, unlike the display and write
		// entries that follow, which pass 1.
		fun = new RfPredefinedFunction("$cast", RfProject.getSimpleDataType("int"), args,
				0,
				"Attempts to assign the source expression to the destination variable and returns 1 if the cast is legal. If the cast fails, the function does not make the assignment and returns 0");
		fFunctions.put(null, fun);

		// Display and write tasks

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		// The four $display variants differ only in name. Each has one string-typed parameter
		// named list_of_arguments, built by its own listAdd call, and passes 1.
		fun = new RfPredefinedFunction("$display", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information. Automatically adds a newline character to the end of its output");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		// $displayb repeats the $display shape and description text.
		fun = new RfPredefinedFunction("$displayb", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information. Automatically adds a newline character to the end of its output");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$displayo", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information. Automatically adds a newline character to the end of its output");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$displayh", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information. Automatically adds a newline character to the end of its output");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		// The $write group has the same shape as $display, but its description text omits the
		// newline sentence.
		fun = new RfPredefinedFunction("$write", RfProject.getSimpleDataType("void"), args,
				1,
				"System task routine for displaying information");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$writeb", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$writeo", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$writeh", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information");
		fFunctions.put(null, fun);

		// Formatting data to a string

		args = new ArrayList<ArgInfo>(2);
		// The $swrite group's output_var uses the RfProject string type with no direction set,
		// unlike $sformat's output_var below, which gets its own DataType with direction 3.
		args.add(new ArgInfo("output_var", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		// Two-parameter lists built with add rather than listAdd. All four $swrite variants return
		// void and pass 1.
		fun = new RfPredefinedFunction("$swrite", RfProject.getSimpleDataType("void"),
				args, 1,
				"Formats data to a string and places the result in the first argument");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		// Each $swrite variant gets a new two-element list, so editing one list would not affect
		// the others.
		args.add(new ArgInfo("output_var", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$swriteb", RfProject.getSimpleDataType("void"),
				args, 1,
				"Formats data to a string and places the result in the first argument");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("output_var", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$swriteh", RfProject.getSimpleDataType("void"),
				args, 1,
				"Formats data to a string and places the result in the first argument");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("output_var", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$swriteo", RfProject.getSimpleDataType("void"),
				args, 1,
				"Formats data to a string and places the result in the first argument");
		fFunctions.put(null, fun);

		// Strobed monitoring

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		// The strobe family reuses the display shape: one string list_of_arguments parameter, void
		// return, and 1.
		fun = new RfPredefinedFunction("$strobe", RfProject.getSimpleDataType("void"), args,
				1, "Provides the ability to display simulation data at a selected time");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$strobeb", RfProject.getSimpleDataType("void"),
				args, 1, "Provides the ability to display simulation data at a selected time");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$strobeo", RfProject.getSimpleDataType("void"),
				args, 1, "Provides the ability to display simulation data at a selected time");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$strobeh", RfProject.getSimpleDataType("void"),
				args, 1, "Provides the ability to display simulation data at a selected time");
		fFunctions.put(null, fun);

		// Continuous monitoring

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"), null));
		// The four $monitor variants repeat the single-parameter display shape. The description is
		// joined from two literals.
		fun = new RfPredefinedFunction("$monitor", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to monitor and display the values of any variables " +
						"or expressions specified as arguments to the task");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$monitorb", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to monitor and display the values of any variables " +
						"or expressions specified as arguments to the task");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$monitoro", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to monitor and display the values of any variables " +
						"or expressions specified as arguments to the task");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", 
				RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$monitorh", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to monitor and display the values of any variables " +
						"or expressions specified as arguments to the task");
		fFunctions.put(null, fun);

		// $monitoron and $monitoroff take no parameters and share the empty list.
		args = Collections.<ArgInfo> emptyList();
		fun = new RfPredefinedFunction("$monitoron",
				RfProject.getSimpleDataType("void"), args, 1,
				"Turns on the flag so that monitoring is enabled and the most recent call to $monitor can resume its display");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $monitoroff has the same shape as $monitoron; only the name and description differ.
		fun = new RfPredefinedFunction("$monitoroff",
				RfProject.getSimpleDataType("void"), args, 1,
				"Turns off the flag and disables monitoring");
		fFunctions.put(null, fun);

		// The $sformat task

		args = new ArrayList<ArgInfo>(3);
		// output_var gets a fresh string DataType with direction 3, the same value given to the
		// $cast destination. The other two parameters keep the shared RfProject string type.
		dataType = new DataType("string");
		dataType.fDirection = 3;
		args.add(new ArgInfo("output_var", dataType, null));
		// The format string sits between the output variable and the argument list. That order is
		// the one the signature records.
		args.add(new ArgInfo("format_string", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		// $sformat returns void and passes 1. $sformatf below returns its result as a string
		// instead.
		fun = new RfPredefinedFunction("$sformat", RfProject.getSimpleDataType("void"),
				args, 1,
				"Formats data to a string and places the result in the first argument");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		// $sformatf has the same parameters as $sformat minus output_var.
		args.add(new ArgInfo("format_string", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		// Returns string and passes 0.
		fun = new RfPredefinedFunction("$sformatf", RfProject.getSimpleDataType("string"),
				args, 0, "Formats data to a string and returns the result");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("format_string", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		// Same parameter shape and return type as $sformatf, but built as RfNonStandardFunction.
		fun = new RfNonStandardFunction("$psprintf", RfProject.getSimpleDataType("string"),
				args, 0, "Formats data to a string and returns the result");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// Registered here as an RfNonStandardFunction in fFunctions. A second object with the same
		// name is built later for fExternalSpecificSystemMethods, and only this one is visible to
		// lookups until addSimulatorSpecificSystemMethods() runs.
		fun = new RfNonStandardFunction("$get_initial_random_seed",
				RfProject.getSimpleDataType("int"), args, 0, "Returns the initial seed");
		fFunctions.put(null, fun);

		// Utility system tasks

		args = Collections.<ArgInfo> emptyList();
		// $stacktrace takes no parameters, returns void, and passes 0.
		fun = new RfPredefinedFunction("$stacktrace", RfProject.getSimpleDataType("void"),
				args, 0, "Prints the simulator stack trace");
		fFunctions.put(null, fun);

		// Sampled value system functions

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		// RfProject.getSimpleDataType("") gives the expression a type with an empty name, used
		// throughout this table for parameters with no fixed type. The sampled-value functions
		// return logic and pass 0.
		fun = new RfPredefinedFunction("$sampled", RfProject.getSimpleDataType("logic"),
				args, 0, "Returns the sampled value of an expression");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		// $rose, $fell, $stable and $changed share one two-parameter shape: an untyped expression
		// and an optional clocking event.
		args.add(new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		// "[optional]" fills the default slot for parameters that may be left out but have no
		// concrete default value.
		args.add(new ArgInfo("clocking_event", RfProject.getSimpleDataType(""), "[optional]", null));
		// $rose returns logic and passes 0, like the other three sampled-value functions.
		fun = new RfPredefinedFunction("$rose", RfProject.getSimpleDataType("logic"), args,
				0,
				"Returns true if the least significant bit of the expression changed to 1, otherwise, it returns false");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("clocking_event", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$fell", RfProject.getSimpleDataType("logic"), args,
				0,
				"Returns true if the least significant bit of the expression changed to 0, otherwise, it returns false");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("clocking_event", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$stable", RfProject.getSimpleDataType("logic"),
				args, 0,
				"Returns true if the value of the expression did not change, otherwise, it returns false");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("clocking_event", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$changed", RfProject.getSimpleDataType("logic"),
				args, 0,
				"Returns true if the value of the expression changed.  Otherwise, it returns false");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		// number_of_ticks defaults to the text "1". Both remaining parameters carry the optional
		// marker, so $past has one required and three omissible parameters.
		args.add(new ArgInfo("number_of_ticks", RfProject.getSimpleDataType(""), "1", null));
		// Four parameters are added to a list sized for four, so the ArrayList never grows.
		args.add(new ArgInfo("expression2", RfProject.getSimpleDataType(""), "[optional]", null));
		args.add(new ArgInfo("clocking_event", RfProject.getSimpleDataType(""), "[optional]", null));
		// $past returns int, while the rest of the sampled-value group returns logic.
		fun = new RfPredefinedFunction("$past", RfProject.getSimpleDataType("int"), args, 0,
				"Returns the value of expression1 that was sampled in the Preponed region of a particular time step strictly prior to the one in which $past is evaluated");
		fFunctions.put(null, fun);

		// Global clocking system functions

		args = Collections.<ArgInfo> emptyList();
		// $global_clock takes no parameters and returns logic.
		fun = new RfPredefinedFunction("$global_clock", RfProject.getSimpleDataType("logic"),
				args, 0,
				"The $global_clock system function shall be used to explicitly refer to the event expression in the effective global clocking declaration");
		fFunctions.put(null, fun);

		// The eleven _gclk functions each take one untyped expression, return logic, and pass 0,
		// each with its own listAdd list.
		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$past_gclk", RfProject.getSimpleDataType("logic"),
				args, 0,
				"Equivalent with $past(v, , , @$global_clock");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$rose_gclk", RfProject.getSimpleDataType("logic"),
				args, 0, "Equivalent with $rose(v, @$global_clock");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$fell_gclk", RfProject.getSimpleDataType("logic"),
				args, 0, "Equivalent with $fell(v, @$global_clock");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$stable_gclk", RfProject.getSimpleDataType("logic"),
				args, 0, "Equivalent with $stable(v, @$global_clock");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$changed_gclk",
				RfProject.getSimpleDataType("logic"), args, 0,
				"Equivalent with $changed(v, @$global_clock");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$future_gclk",
				RfProject.getSimpleDataType("logic"), args, 0,
				"Return the sampled value of an expression at the next global clock tick");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$rising_gclk",
				RfProject.getSimpleDataType("logic"), args, 0,
				"Returns true if the sampled value of the LSB of the expression is changing to 1 at the next global clocking tick. Otherwise, it returns false");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$falling_gclk",
				RfProject.getSimpleDataType("logic"), args, 0,
				"Returns true if the sampled value of the LSB of the expression is changing to 0 at the next global clocking tick. Otherwise, it returns false");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$steady_gclk", RfProject.getSimpleDataType("logic"),
				args, 0,
				"Returns true if the sampled value of the expression does not change at the next global clock tick. Otherwise, it returns false");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		// $changing_gclk is the last of the global-clock entries, with the same single-parameter
		// shape.
		fun = new RfPredefinedFunction("$changing_gclk",
				RfProject.getSimpleDataType("logic"), args, 0,
				"This is the complemented of $steady_gclk, i.e., !$steady_gclk(expression)");
		fFunctions.put(null, fun);

		// Random number system functions

		args = OptimizedUtils.listAdd(null, new ArgInfo("seed", RfProject.getSimpleDataType("int"),
				"[optional]", null));
		// seed is marked optional, so both $random and $urandom record a parameter that may be
		// left out.
		fun = new RfPredefinedFunction("$random", RfProject.getSimpleDataType("int"), args,
				0,
				"The system function $random provides a mechanism for generating random numbers (seed argument controls the numbers that $random returns so that different seeds generate different random streams)");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("seed", RfProject.getSimpleDataType("int"),
				"[optional]", null));
		// $urandom has the same shape as $random: an int return and an optional int seed.
		fun = new RfPredefinedFunction("$urandom", RfProject.getSimpleDataType("int"),
				args, 0, "Returns a new 32-bit random number each time it is called");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		// maxval comes first and has no default, so it is the only required parameter of
		// $urandom_range.
		args.add(new ArgInfo("maxval", RfProject.getSimpleDataType("int"), null));
		// minval defaults to the text "0", so a call with only maxval still has both values
		// recorded.
		args.add(new ArgInfo("minval", RfProject.getSimpleDataType("int"), "0", null));
		fun = new RfPredefinedFunction("$urandom_range", RfProject.getSimpleDataType("int"),
				args, 0, "Returns an unsigned integer whithin a specified range");
		fFunctions.put(null, fun);

		// File input/output functions

		args = new ArrayList<ArgInfo>(2);
		// filename is required and type is optional, matching the description's split between the
		// descriptor kinds by the presence of type.
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		// type uses the RfProject string type and the optional marker in the default slot.
		args.add(new ArgInfo("type", RfProject.getSimpleDataType("string"), "[optional]", null));
		fun = new RfPredefinedFunction("$fopen", RfProject.getSimpleDataType("int"), args,
				0,
				"Opens the file specified as the filename argument and returns either a 32-bit multichannel descriptor or a 32-bit file descriptor, determined by the absence or presence of the type argument");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		// $fclose asks RfProject for an empty-named return type, unlike the void used by most
		// tasks, and passes 1.
		fun = new RfPredefinedFunction("$fclose", RfProject.getSimpleDataType(""), args, 1,
				"Closes the file specified by fd or closes the file(s) specified by the multichannel descriptor mcd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		// The file output entries from here to $fmonitorh prepend an int fd to the display-style
		// string parameter.
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		// $fdisplay returns void and passes 1, exactly as $display does.
		fun = new RfPredefinedFunction("$fdisplay", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information to a file specified by fd. Automatically adds a newline character to the end of its output");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fdisplayb", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information to a file specified by fd. Automatically adds a newline character to the end of its output");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>();
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fdisplayo", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information to a file specified by fd. Automatically adds a newline character to the end of its output");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fdisplayh", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information to a file specified by fd. Automatically adds a newline character to the end of its output");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		// The $fwrite variants repeat the fd-plus-list shape with the write descriptions.
		fun = new RfPredefinedFunction("$fwrite", RfProject.getSimpleDataType("void"), args,
				1,
				"System task routine for displaying information to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fwriteb", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fwriteo", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fwriteh", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		// The $fstrobe variants follow the same two-parameter layout.
		fun = new RfPredefinedFunction("$fstrobe", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to display simulation data at a selected time to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fstrobeb", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to display simulation data at a selected time to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fstrobeo", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to display simulation data at a selected time to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fstrobeh", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to display simulation data at a selected time to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		// The $fmonitor variants close the fd-prefixed group; each builds its own two-element
		// list.
		fun = new RfPredefinedFunction("$fmonitor", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to monitor and display the values of any variables or expressions specified as arguments to the task, to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fmonitorb", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to monitor and display the values of any variables or expressions specified as arguments to the task, to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fmonitoro", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to monitor and display the values of any variables or expressions specified as arguments to the task, to a file specified by fd");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$fmonitorh", RfProject.getSimpleDataType("void"),
				args, 1,
				"Provides the ability to monitor and display the values of any variables or expressions specified as arguments to the task, to a file specified by fd");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		// $fgetc takes only fd and returns int with 0.
		fun = new RfPredefinedFunction("$fgetc", RfProject.getSimpleDataType("int"), args,
				0,
				"Reads a byte from the file specified by fd. If an error occurs reading from the file, then it returns EOF (-1).");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		// c is typed byte and comes before fd, so the recorded order is character first, then
		// descriptor.
		args.add(new ArgInfo("c", RfProject.getSimpleDataType("byte"), null));
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		fun = new RfPredefinedFunction("$ungetc", RfProject.getSimpleDataType("int"), args,
				0,
				"Inserts the character specified by c into the buffer specified by file descriptor fd. The character c shall be returned by the next $fgetc call on that file descriptor. The file itself is unchanged. If an error occurs while pushing a character onto a file descriptor, then EOF is returned. Otherwise, zero is returned.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		// A fresh string DataType is given direction 4 before the ArgInfo is built. argsDataType
		// is assigned a new object before each later use, so the earlier parameters keep their own
		// settings.
		DataType argsDataType = new DataType("string");
		// Setting the direction on this instance leaves the shared RfProject string type
		// untouched.
		argsDataType.fDirection = 4;
		args.add(new ArgInfo("str", argsDataType, null));
		// fd keeps the plain RfProject int type with no direction.
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		fun = new RfPredefinedFunction("$fgets", RfProject.getSimpleDataType("int"), args, 
				0,
				"Reads characters from the file specified by fd into the variable str until str is filled, " +
						"or a newline character is read and transferred to str, or an EOF condition is encountered. " +
						"If str is not an integral number of bytes in length, the most significant partial " +
						"byte is not used in order to determine the size. If an error occurs reading from the file, " +
						"then to zero is returned. Otherwise, the number of characters read is returned.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("format", RfProject.getSimpleDataType("string"), null));
		// The receiving parameter of $fscanf is a single ArgInfo with type name "any" and
		// direction 4; one entry stands for all trailing targets.
		argsDataType = new DataType("any");
		argsDataType.fDirection = 4;
		// This parameter uses the new argsDataType object, not the one built for $fgets, so each
		// scan function has its own direction-bearing type.
		args.add(new ArgInfo("args", argsDataType, null));
		fun = new RfPredefinedFunction("$fscanf", RfProject.getSimpleDataType("int"), args,
				0,
				"Reads formatted data from the file specified by the file descriptor fd. " +
						"It expects as arguments a control string, format, and a set of arguments specifying where to place the results. " +
						"If there are insufficient arguments for the format, the behavior is undefined. If the format is exhausted while " +
						"arguments remain, the excess arguments are ignored. If the format string contains unknown bits (x " +
						"or z), then the system function shall return EOF (-1)");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		// $sscanf reads from a plain string str, which has no direction, in place of $fscanf's fd.
		args.add(new ArgInfo("str", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("format", RfProject.getSimpleDataType("string"), null));
		// Another new "any" DataType with direction 4 is built for $sscanf, for the same reason as
		// in $fscanf.
		argsDataType = new DataType("any");
		argsDataType.fDirection = 4;
		args.add(new ArgInfo("args", argsDataType, null));
		fun = new RfPredefinedFunction("$sscanf", RfProject.getSimpleDataType("int"), args,
				0,
				"Reads formatted data from the string specified by the argument str. " +
						"It expects as arguments a control string, format, and a set of arguments specifying where to " +
						"place the results. If there are insufficient arguments for the format, the behavior is undefined. " +
						"If the format is exhausted while arguments remain, the excess arguments are ignored. " +
						"If the format string or the str argument to $sscanf contains unknown bits (x or z), then " +
						"the system function shall return EOF (-1)");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		// mem gets a new type named "any_packed_int" with direction 4.
		argsDataType = new DataType("any_packed_int");
		argsDataType.fDirection = 4;
		args.add(new ArgInfo("mem", argsDataType, null));
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		// start and count both carry the optional marker, so $fread requires only mem and fd.
		args.add(new ArgInfo("start", RfProject.getSimpleDataType("int"), "[optional]", null));
		args.add(new ArgInfo("count", RfProject.getSimpleDataType("int"), "[optional]", null));
		// $fread returns int and passes 0, like the other file reading functions.
		fun = new RfPredefinedFunction("$fread", RfProject.getSimpleDataType("int"), args, 0,
				"Reads binary data from the file specified by fd into the memory mem. " +
						"start is an optional argument. If present, start shall be used as the address of the first element " +
						"in the memory to be loaded. If not present, the lowest numbered location in the memory shall be used." +
						"count is an optional argument. If present, count shall be the maximum number " +
						"of locations in mem that shall be loaded. If not supplied, the memory shall be filled " +
						"with what data are available.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		// $ftell takes one int fd, returns int, and passes 0.
		fun = new RfPredefinedFunction("$ftell", RfProject.getSimpleDataType("int"), args,
				0,
				"Used to determine the current read or write position within a file. " +
						"Returns the offset from the beginning of the file of the current byte of the file fd, " +
						"which shall be read or written by a subsequent operation on that file descriptor.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("offset", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("operation", RfProject.getSimpleDataType("int"), null));
		// All three $fseek parameters are required ints with no default text.
		fun = new RfPredefinedFunction("$fseek", RfProject.getSimpleDataType("int"), args,
				0,
				"Sets the position of the next input or output operation on the file specified by fd. " +
						"The new position is at the signed distance offset bytes from the beginning, from the current position, " +
						"or from the end of the file, according to an operation value of 0, 1, and 2, as follows: " +
						"0 sets position equal to offset bytes, 1 sets position to current location plus offset, 2 " +
						"sets position to EOF plus offset If an error occurs repositioning the file, then -1 is returned. " +
						"Otherwise, 0 is returned.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		// $rewind has the $ftell shape: one int fd and an int return.
		fun = new RfPredefinedFunction("$rewind", RfProject.getSimpleDataType("int"), args,
				0,
				"Sets the position of the next input or output operation " +
						"to the beginning of the file specified by fd. It is equivalent to $fseek(fd,0,0). " +
						"If an error occurs repositioning the file, then -1 is returned. Otherwise, 0 is returned.");
		fFunctions.put(null, fun);

		// fd carries the optional marker here, so $fflush records a call without parameters as
		// allowed.
		args = OptimizedUtils.listAdd(null, new ArgInfo("fd", RfProject.getSimpleDataType("int"), "[optional]", null));
		fun = new RfPredefinedFunction("$fflush", RfProject.getSimpleDataType("void"), args,
				1,
				"Writes any buffered output to the file specified by fd, or if $fflush is invoked with no arguments, to all open files.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		// $feof takes only fd and returns int.
		fun = new RfPredefinedFunction("$feof", RfProject.getSimpleDataType("int"), args, 0,
				"Tests the end-of-file condition for the file specified by fd. " +
						"Returns a nonzero value when EOF has previously been detected reading the input file fd. " +
						"It returns zero otherwise.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fd", RfProject.getSimpleDataType("int"), null));
		// str uses the shared RfProject string type with no direction, unlike the str of $fgets,
		// which gets direction 4.
		args.add(new ArgInfo("str", RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$ferror", RfProject.getSimpleDataType("int"), args,
				0,
				"A string description of the type of error encountered by the most recent file I/O operation " +
						"is written into the variable str, which should be a packed array of at least 640 bits wide or a " +
						"string type. The integral value of the error code is returned. " +
						"If the most recent operation did not result in an error, then " +
						"the value returned shall be zero, and the str variable shall be cleared.");
		fFunctions.put(null, fun);

		// Reading and writing memory array data from and to files

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		// mem is a new DataType named "array_of_packed_int" with direction 4, built separately for
		// each $readmem entry.
		argsDataType = new DataType("array_of_packed_int");
		argsDataType.fDirection = 4;
		args.add(new ArgInfo("mem", argsDataType, null));
		args.add(new ArgInfo("start_addr", RfProject.getSimpleDataType("int"), "[optional]", null));
		args.add(new ArgInfo("end_addr", RfProject.getSimpleDataType("void"), "[optional]", null));
		// Both address parameters carry the optional marker. $readmemb returns void and passes 1.
		fun = new RfPredefinedFunction("$readmemb", RfProject.getSimpleDataType("void"), args,
				1,
				"System task that reads data in binary format from a specified text file into a specified memory array. " +
						"The filename is an expression that is a string literal, string data type, or an integral data " +
						"type containing a character string that names the file to be opened. " +
						"The memory_name can be an unpacked array or a partially indexed multidimensional unpacked " +
						"array that resolves to a lesser dimensioned unpacked array. " +
						"The start_addr and finish_addr arguments apply to the addresses of the unpacked array selected " +
						"by memory_name. This address range represents the highest dimension of data in the filename.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		argsDataType = new DataType("array_of_packed_int");
		argsDataType.fDirection = 4;
		args.add(new ArgInfo("mem", argsDataType, null));
		args.add(new ArgInfo("start_addr", RfProject.getSimpleDataType("int"), "[optional]", null));
		args.add(new ArgInfo("end_addr", RfProject.getSimpleDataType("void"), "[optional]", null));
		fun = new RfPredefinedFunction("$readmemh", RfProject.getSimpleDataType("void"), args,
				1,
				"System task that reads data in hexadecimal format from a specified text file into a specified memory array. " +
						"The filename is an expression that is a string literal, string data type, or an integral data " +
						"type containing a character string that names the file to be opened. " +
						"The memory_name can be an unpacked array or a partially indexed multidimensional unpacked " +
						"array that resolves to a lesser dimensioned unpacked array. " +
						"The start_addr and finish_addr arguments apply to the addresses of the unpacked array selected " +
						"by memory_name. This address range represents the highest dimension of data in the filename.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		// For $writememb, mem uses the RfProject "array_of_packed_int" type with no direction set,
		// unlike the fresh direction-4 type of the $readmem pair.
		args.add(new ArgInfo("mem", RfProject.getSimpleDataType("array_of_packed_int"), null));
		args.add(new ArgInfo("start_addr", RfProject.getSimpleDataType("int"), "[optional]", null));
		args.add(new ArgInfo("end_addr", RfProject.getSimpleDataType("void"), "[optional]", null));
		// $writememb passes 1 and returns void, as $readmemb does.
		fun = new RfPredefinedFunction("$writememb", RfProject.getSimpleDataType("void"), args,
				1,
				"System task that dumps memory array contents to files that are readable by $readmemb. " +
						"The filename is an expression that is a string literal, string data type, or an integral " +
						"data type containing a character string that names the file to be opened. " +
						"The memory_name can be an unpacked array or a partially indexed multidimensional unpacked " +
						"array that resolves to a lesser dimensioned unpacked array. " +
						"The start_addr and finish_addr arguments apply to the addresses of the unpacked array " +
						"selected by memory_name. This address range represents the highest dimension of data in the filename.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("mem", RfProject.getSimpleDataType("array_of_packed_int"), null));
		args.add(new ArgInfo("start_addr", RfProject.getSimpleDataType("int"), "[optional]", null));
		args.add(new ArgInfo("end_addr", RfProject.getSimpleDataType("void"), "[optional]", null));
		fun = new RfPredefinedFunction("$writememh", RfProject.getSimpleDataType("void"), args,
				1,
				"System task that dumps memory array contents to files that are readable by $readmemh. " +
						"The filename is an expression that is a string literal, string data type, or an integral data " +
						"type containing a character string that names the file to be opened. " +
						"The memory_name can be an unpacked array or a partially indexed multidimensional unpacked " +
						"array that resolves to a lesser dimensioned unpacked array. " +
						"The start_addr and finish_addr arguments apply to the addresses of the unpacked array selected " +
						"by memory_name. This address range represents the highest dimension of data in the filename.");
		fFunctions.put(null, fun);

		// System tasks for value change dump (VCD) files

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		// $dumpfile's filename has no default text even though the description names a default
		// file.
		fun = new RfPredefinedFunction("$dumpfile", RfProject.getSimpleDataType("void"), args, 1,
				"The $dumpfile task shall be used to specify the name of the VCD file. " +
						"The filename is an expression that is a string literal, " +
						"string data type, or an integral data type containing a character string that names the file " +
						"to be opened. The filename is optional and defaults to the string literal \"dump.vcd\" if not specified.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("int"), "[optional]", null));
		// The second parameter is typed by the name "list" through RfProject and is optional, like
		// levels.
		args.add(new ArgInfo("list_of_modules_or_variables", RfProject.getSimpleDataType("list"),
				"[optional]", null));
		// $dumpvars uses the constructor overload with an extra true before the int, as the
		// assertion-control, $countbits and severity entries do.
		fun = new RfPredefinedFunction("$dumpvars", RfProject.getSimpleDataType("void"), args, true,
				1,
				"The $dumpvars task shall be used to list which variables to dump into the file " +
						"specified by $dumpfile." +
						"When invoked with no arguments, $dumpvars dumps all the variables in the model to the VCD " +
						"file. " +
						"When the $dumpvars task is specified with arguments, the first argument indicates how many " +
						"levels of the hierarchy below each specified module instance to dump to the VCD file. " +
						"Subsequent arguments specify which scopes of the model to dump to the VCD file. " +
						"These arguments can specify entire modules or individual variables within a module. " +
						"Setting the first argument to 0 causes a dump of all variables in the specified module " +
						"and in all module instances below the specified module.");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $dumpoff, $dumpon, $dumpall and $dumpflush take no parameters and share the empty list.
		fun = new RfPredefinedFunction("$dumpoff", RfProject.getSimpleDataType("void"), args,
				1, "Stops the dumping of signal changes to the VCD file.");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		fun = new RfPredefinedFunction("$dumpon", RfProject.getSimpleDataType("void"), args,
				1, "Resumes the dumping of signal changes to the VCD file.");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		fun = new RfPredefinedFunction("$dumpall", RfProject.getSimpleDataType("void"), args,
				1,
				"The $dumpall task creates a checkpoint in the VCD file that shows the current value of all selected variables.");
		fFunctions.put(null, fun);

		// $dumplimit takes one required int filesize.
		args = OptimizedUtils.listAdd(null, new ArgInfo("filesize", RfProject.getSimpleDataType("int"),
				null));
		fun = new RfPredefinedFunction("$dumplimit", RfProject.getSimpleDataType("void"), args, 1,
				"The $dumplimit task can be used to set the size of the VCD file.");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		fun = new RfPredefinedFunction("$dumpflush", RfProject.getSimpleDataType("void"), args,
				1,
				"The $dumpflush task can be used to empty the VCD file buffer of the operating system to verify all the data in that buffer are stored in the VCD file.");
		fFunctions.put(null, fun);

		// Port value dump tasks

		args = new ArrayList<ArgInfo>(2);
		// scope_list is typed by the name "list_of_module_identifiers" through RfProject.
		args.add(new ArgInfo("scope_list", RfProject.getSimpleDataType("list_of_module_identifiers"),
				null));
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		// $dumpports records two parameters without default text and passes 1.
		fun = new RfPredefinedFunction("$dumpports", RfProject.getSimpleDataType("void"), args,
				1,
				"The $dumpports task shall be used to specify the name of the VCD file and the ports to be dumped. " +
						"The arguments are optional and are defined as follows: " +
						"The scope_list is one or more module_identifiers. Only modules are allowed (not variables). " +
						"If more than one module_identifier is specified, they shall be separated by a comma. " +
						"Path names to modules are allowed, using the period hierarchy separator. " +
						"String literals are not allowed for the module_identifier. " +
						"If no scope_list value is provided, the scope shall be the module from which $dumpports is called. " +
						"The filename is an expression that is a string literal, string data type, or an integral data " +
						"type containing a character string that denotes the file that shall contain the port VCD " +
						"information." +
						"If no filename is provided, the file shall be written to the current working directory " +
						"with the name dumpports.vcd. If that file already exists, it shall be silently overwritten.");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $dumpportsoff and $dumpportson take no parameters.
		fun = new RfPredefinedFunction("$dumpportsoff", RfProject.getSimpleDataType("void"),
				args, 1, "Stops the dumping of port values.");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		fun = new RfPredefinedFunction("$dumpportson", RfProject.getSimpleDataType("void"),
				args, 1, "Resumes the dumping of port values.");
		fFunctions.put(null, fun);

		// $dumpportsall takes a single string filename built by listAdd.
		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$dumpportsall", RfProject.getSimpleDataType("void"), args,
				1,
				"The $dumpportsall system task creates a checkpoint in the VCD file that shows the value of all selected ports at that time in the simulation, regardless of whether the port values have changed since the last time step.");
		fFunctions.put(null, fun);

		// $dumpportslimit puts filesize before filename, the reverse of the name-first order in
		// $dumpfile.
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("filesize", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$dumpportslimit", RfProject.getSimpleDataType("void"),
				args, 1,
				"The $dumpportslimit system task allows control of the VCD file size. " +
						"The filesize integer argument is required, and it specifies the maximum size in bytes for the associated " +
						"filename. When this filesize is reached, the dumping stops, and a comment is inserted into " +
						"filename indicating the size limit was attained.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$dumpportsflush",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $dumpportsflush system task writes all port values to the associated file, clearing a simulator’s VCD buffer.");
		fFunctions.put(null, fun);

		// Timescale system tasks

		args = OptimizedUtils.listAdd(null, new ArgInfo("hierarchical_identifier",
				RfProject.getSimpleDataType(""), "[optional]", null));
		// hierarchical_identifier has no fixed type and is optional. $printtimescale passes 1.
		fun = new RfPredefinedFunction("$printtimescale", RfProject.getSimpleDataType("void"),
				args, 1,
				"Displays the time unit and precision for a particular module.\nWhen no argument is specified, " +
						"$printtimescale displays the time unit and precision of the module that is the " +
						"current scope.\nWhen an argument is specified, $printtimescale displays the time unit and precision of the " +
						"module passed to it");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("units_number", RfProject.getSimpleDataType("integer"), "[optional]", null));
		// precision_number defaults to the text "0".
		args.add(new ArgInfo("precision_number", RfProject.getSimpleDataType("int"), "0", null));
		// The suffix default is a two-character string holding two quote marks, so it reads as an
		// empty string literal rather than as an empty Java string.
		args.add(new ArgInfo("suffix_string", RfProject.getSimpleDataType("string"), "\"\"", null));
		// minimum_field_width defaults to the text "20". All four $timeformat defaults are kept as
		// strings.
		args.add(new ArgInfo("minimum_field_width", RfProject.getSimpleDataType("int"), "20", null));
		// $timeformat returns void and passes 1, with the description built from three joined
		// literals.
		fun = new RfPredefinedFunction("$timeformat", RfProject.getSimpleDataType("void"), args,
				1,
				"Performs the following two functions:\n" +
						"— It specifies how the %t format specification reports time information for the $write, $display, $strobe, $monitor, $fwrite, $fdisplay, $fstrobe, and $fmonitor group of system tasks\n" +
						"— It specifies the time unit for delays entered interactively");
		fFunctions.put(null, fun);

		// Conversion, query and math functions

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"),
				null));
		// $rtoi converts one real parameter to an integer return and passes 0.
		fun = new RfPredefinedFunction("$rtoi", RfProject.getSimpleDataType("integer"), args, 0,
				"Converts real values to an integer type by truncating the real value.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("int_val", RfProject.getSimpleDataType("integer"),
				null));
		// $itor is the inverse shape: an integer in and a real out.
		fun = new RfPredefinedFunction("$itor", RfProject.getSimpleDataType("real"), args, 0,
				"Converts integer values to real values.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"),
				null));
		// Room for one dimension. The list holds a single IndexType.
		List<IndexType> returnPackedDimension = new ArrayList<IndexType>(1);
		// "63:0" spans 63 - 0 + 1 = 64 bits, the width used for the real-to-bits pair.
		returnPackedDimension.add(new IndexType("63:0"));
		// A new bit DataType, not the RfProject bit type, so attaching a packed dimension does not
		// change the plain bit used elsewhere.
		DataType returnDataType = new DataType("bit");
		// The dimension list is attached before the type is used, so $realtobits returns
		// bit[63:0].
		returnDataType.setPackedDimension(returnPackedDimension);
		fun = new RfPredefinedFunction("$realtobits", returnDataType, args, 0,
				"Converts values from a real type to a 64-bit vector representation of the real number.");
		fFunctions.put(null, fun);

		// $bitstoreal takes the same DataType object as its parameter type. The later reassignment
		// of returnDataType creates a new object, leaving both entries pointing at the 64-bit
		// type.
		args = OptimizedUtils.listAdd(null, new ArgInfo("bit_val", returnDataType, null));
		fun = new RfPredefinedFunction("$bitstoreal", RfProject.getSimpleDataType("real"), args, 0,
				"Converts a bit pattern created by $realtobits to a value of the real type.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("shortreal_val", RfProject.getSimpleDataType("shortreal"),
				null));
		// "31:0" gives 31 - 0 + 1 = 32 bits for the shortreal pair, built in a new list so the
		// 64-bit dimension list stays as it was.
		returnPackedDimension = new ArrayList<IndexType>(1);
		returnPackedDimension.add(new IndexType("31:0"));
		// A second new bit DataType, so the 32-bit dimension goes only on this object.
		returnDataType = new DataType("bit");
		returnDataType.setPackedDimension(returnPackedDimension);
		fun = new RfPredefinedFunction("$shortrealtobits", returnDataType, args, 0,
				"Converts values from a shortreal type to the 32-bit vector representation of the real number.");
		fFunctions.put(null, fun);

		// $bitstoshortreal shares the 32-bit DataType object with $shortrealtobits' return type,
		// mirroring the 64-bit pair.
		args = OptimizedUtils.listAdd(null, new ArgInfo("bit_val", returnDataType, null));
		fun = new RfPredefinedFunction("$bitstoshortreal", RfProject.getSimpleDataType("shortreal"), args, 0,
				"converts a bit pattern created by $shortrealtobits to a value of the shortreal type.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		// $unsigned takes and returns the empty-named type, so no width or type is fixed in the
		// signature.
		fun = new RfPredefinedFunction("$unsigned",
				RfProject.getSimpleDataType(""), args, 0, "Can be used to cast the signedness " +
						"(but not the type) of expressions. Returned value is unsigned");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		// $signed has the same empty-named parameter and return shape as $unsigned.
		fun = new RfPredefinedFunction("$signed",
				RfProject.getSimpleDataType(""), args, 0, "Can be used to cast the signedness " +
						"(but not the type) of expressions. Returned value is unsigned");
		fFunctions.put(null, fun);

		// The parameter is typed by the name "bitvector", and $isunknown returns bit.
		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType("bitvector"), null));
		fun = new RfPredefinedFunction("$isunknown", RfProject.getSimpleDataType("bit"), args, 0,
				"Returns true if $countbits(expression,'x,'z)!=0, otherwise it returns false.");
		fFunctions.put(null, fun);

		// $typename takes an expression or data type with no fixed type and returns string.
		args = OptimizedUtils.listAdd(null, new ArgInfo("expression_or_datatype", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$typename", RfProject.getSimpleDataType("string"), args, 0,
				"Returns a string that represents the resolved type of its argument.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression_or_datatype", RfProject.getSimpleDataType(""), null));
		// $bits has the same single untyped parameter but returns integer.
		fun = new RfPredefinedFunction("$bits", RfProject.getSimpleDataType("integer"), args, 0,
				"Returns the number of bits required to hold an expression as a bit stream.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("constant_expression", RfProject.getSimpleDataType(""), null));
		// $isunbounded returns int, while most query functions here return integer.
		fun = new RfPredefinedFunction("$isunbounded", RfProject.getSimpleDataType("int"), args, 0,
				"Returns true if the argument is $.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("array_identifier_or_data_type", RfProject.getSimpleDataType(""), null));
		// The six array query functions share this shape: an untyped array or data type, plus
		// dimension_expression defaulting to "1".
		args.add(new ArgInfo("dimension_expression", new DataType("int"), "1", null));
		// dimension_expression gets new DataType("int") rather than the RfProject int type. $left
		// returns integer and passes 0.
		fun = new RfPredefinedFunction("$left", RfProject.getSimpleDataType("integer"), args, 0,
				"Returns the left bound of the dimension. For a packed dimension, this is the " +
						"index of the most significant element. For a queue or dynamic array dimension, $left " +
						"shall return 0.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("array_identifier_or_data_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("dimension_expression", new DataType("int"), "1", null));
		fun = new RfPredefinedFunction("$right", RfProject.getSimpleDataType("integer"), args, 0,
				"Returns the right bound of the dimension. For a packed dimension, this is the " +
						"index of the least significant element. For a queue or dynamic array dimension " +
						"whose current size is zero, $right shall return –1.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("array_identifier_or_data_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("dimension_expression", new DataType("int"), "1", null));
		fun = new RfPredefinedFunction("$low", RfProject.getSimpleDataType("integer"), args, 0,
				"Returns the same value as $left if $increment returns –1, and the same value " +
						"as $right if $increment returns 1.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("array_identifier_or_data_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("dimension_expression", new DataType("int"), "1", null));
		fun = new RfPredefinedFunction("$high", RfProject.getSimpleDataType("integer"), args, 0,
				"Returns the same value as $right if $increment returns –1, and the same value " +
						"as $left if $increment returns 1.");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("array_identifier_or_data_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("dimension_expression", new DataType("int"), "1", null));
		fun = new RfPredefinedFunction("$increment", RfProject.getSimpleDataType("integer"), args, 0,
				"Returns 1 for a fixed-size dimension, if $left is greater than or equal to $right " +
						"and –1 if $left is less than $right. For a queue or dynamic array dimension, " +
						"$increment shall return –1");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("array_identifier_or_data_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("dimension_expression", new DataType("int"), "1", null));
		fun = new RfPredefinedFunction("$size", RfProject.getSimpleDataType("integer"), args, 0,
				"Returns the number of elements in the dimension, which is equivalent to $high – $low + 1.");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("array_identifier_or_data_type", RfProject.getSimpleDataType(""), null));
		// $dimensions takes only the array or data type, with no dimension parameter, and returns
		// int.
		fun = new RfPredefinedFunction("$dimensions", RfProject.getSimpleDataType("int"), args, 0,
				"Returns the following:\n — The total number of dimensions in the array " +
						"(packed and unpacked, static or dynamic)\n — 1 for the string data type or any " +
						"other nonarray type that is equivalent to a simple bit vector type\n — 0 for any other type");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("array_identifier_or_data_type", RfProject.getSimpleDataType(""), null));
		// $unpacked_dimensions has the same single parameter but returns integer instead of int.
		fun = new RfPredefinedFunction("$unpacked_dimensions", RfProject.getSimpleDataType("integer"), args, 0,
				"Returns the following:\n — The total number of unpacked dimensions for an array " +
						"(static or dynamic)\n — 0 for any other type");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		// The math functions from here to $atanh take real parameters, return real, and pass 0.
		fun = new RfPredefinedFunction("$abs",
				RfProject.getSimpleDataType("real"), args, 0, "Absolute");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("real_val1", RfProject.getSimpleDataType("real"), null));
		args.add(new ArgInfo("real_val2", RfProject.getSimpleDataType("real"), null));
		// $min and $max take two required real parameters, each in its own list.
		fun = new RfPredefinedFunction("$min",
				RfProject.getSimpleDataType("real"), args, 0, "Minimum");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("real_val1", RfProject.getSimpleDataType("real"), null));
		args.add(new ArgInfo("real_val2", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$max",
				RfProject.getSimpleDataType("real"), args, 0, "Maximum");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType("integer"), null));
		// $clog2 takes and returns integer, the only non-real entry in the math block.
		fun = new RfPredefinedFunction("$clog2",
				RfProject.getSimpleDataType("integer"), args, 0, "Returns the ceiling of the log base 2 of the argument(the log rounded up to an integer value).");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$ln",
				RfProject.getSimpleDataType("real"), args, 0, "Natural logarithm");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$log10",
				RfProject.getSimpleDataType("real"), args, 0, "Decimal logarithm");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$exp",
				RfProject.getSimpleDataType("real"), args, 0, "Exponential");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$sqrt",
				RfProject.getSimpleDataType("real"), args, 0, "Square root");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("real_val1", RfProject.getSimpleDataType("real"), null));
		args.add(new ArgInfo("real_val2", RfProject.getSimpleDataType("real"), null));
		// $pow takes two reals, and its description text states the operation directly.
		fun = new RfPredefinedFunction("$pow",
				RfProject.getSimpleDataType("real"), args, 0, "real_val1**real_val2");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$floor",
				RfProject.getSimpleDataType("real"), args, 0, "Floor");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$ceil",
				RfProject.getSimpleDataType("real"), args, 0, "Ceiling");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$sin",
				RfProject.getSimpleDataType("real"), args, 0, "Sine");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$cos",
				RfProject.getSimpleDataType("real"), args, 0, "Cosine");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$tan",
				RfProject.getSimpleDataType("real"), args, 0, "Tangent");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$asin",
				RfProject.getSimpleDataType("real"), args, 0, "Arc-sine");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$acos",
				RfProject.getSimpleDataType("real"), args, 0, "Arc-cosine");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$atan",
				RfProject.getSimpleDataType("real"), args, 0, "Arc-tangent");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("real_val1", RfProject.getSimpleDataType("real"), null));
		args.add(new ArgInfo("real_val2", RfProject.getSimpleDataType("real"), null));
		// $atan2 and $hypot are the other two-parameter real functions.
		fun = new RfPredefinedFunction("$atan2",
				RfProject.getSimpleDataType("real"), args, 0, "Arc-tangent of real_val1/real_val2");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("real_val1", RfProject.getSimpleDataType("real"), null));
		args.add(new ArgInfo("real_val2", RfProject.getSimpleDataType("real"), null));
		// $hypot is built like $atan2, with real_val1 and real_val2 in that order.
		fun = new RfPredefinedFunction("$hypot",
				RfProject.getSimpleDataType("real"), args, 0, "sqrt(real_val1*real_val1+real_val2*real_val2)");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$sinh",
				RfProject.getSimpleDataType("real"), args, 0, "Hyperbolic sine");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$cosh",
				RfProject.getSimpleDataType("real"), args, 0, "Hyperbolic cosine");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$tanh",
				RfProject.getSimpleDataType("real"), args, 0, "Hyperbolic tangent");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$asinh",
				RfProject.getSimpleDataType("real"), args, 0, "Arc-hyperbolic sine");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$acosh",
				RfProject.getSimpleDataType("real"), args, 0, "Arc-hyperbolic cosine");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("real_val", RfProject.getSimpleDataType("real"), null));
		fun = new RfPredefinedFunction("$atanh",
				RfProject.getSimpleDataType("real"), args, 0, "Arc-hyperbolic tangent");
		fFunctions.put(null, fun);

		// Assertion control system tasks

		args = new ArrayList<ArgInfo>(5);
		args.add(new ArgInfo("control_type", RfProject.getSimpleDataType("integer"), null));
		// assertion_type defaults to the text "255", stored as a string.
		args.add(new ArgInfo("assertion_type", RfProject.getSimpleDataType("integer"), "255", null));
		// directive_type defaults to the text "7".
		args.add(new ArgInfo("directive_type", RfProject.getSimpleDataType("integer"), "7", null));
		// levels defaults to "0", the same default used by every shorthand assertion task below.
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		// The scope list is optional and untyped, so $assertcontrol has one required parameter and
		// four with a default or an optional marker.
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""),
				"[optional]", null));
		// $assertcontrol uses the overload with the extra true flag, returns void, and passes 1.
		fun = new RfPredefinedFunction("$assertcontrol", RfProject.getSimpleDataType("void"),
				args, true, 1,
				"System task to control the evaluation of assertions and the execution of assertion action blocks associated with assertions and expect statements");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		// $asserton through $assertvacuousoff share one shape: levels defaulting to "0", an
		// optional untyped list, the true overload, and 1. Each entry builds its own two-element
		// list.
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""), "[optional]", null));
		// $asserton's description records its equivalent $assertcontrol call; only the name and
		// that text change across the group.
		fun = new RfPredefinedFunction("$asserton", RfProject.getSimpleDataType("void"),
				args, true, 1, "Equivalent to $assertcontrol (3, 15, 7, levels [,list_of_scopes_or_assertions])");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$assertoff",
				RfProject.getSimpleDataType("void"), args, true, 1,
				"Equivalent to $assertcontrol (4, 15, 7, levels [,list_of_scopes_or_assertions])");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$assertkill", RfProject.getSimpleDataType("void"),
				args, true, 1,
				"Equivalent to $assertcontrol (5, 15, 7, levels [,list_of_scopes_or_assertions])");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$assertpasson",
				RfProject.getSimpleDataType("void"), args, true, 1,
				"Equivalent to $assertcontrol (6, 31, 7, levels [,list_of_scopes_or_assertions])");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$assertpassoff",
				RfProject.getSimpleDataType("void"), args, true, 1,
				"Equivalent to $assertcontrol (7, 31, 7, levels [,list_of_scopes_or_assertions])");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$assertfailon",
				RfProject.getSimpleDataType("void"), args, true, 1,
				"Equivalent to $assertcontrol (8, 31, 7, levels [,list_of_scopes_or_assertions])");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$assertfailoff",
				RfProject.getSimpleDataType("void"), args, true, 1,
				"Equivalent to $assertcontrol (9, 31, 7, levels [,list_of_scopes_or_assertions])");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$assertnonvacuouson", RfProject.getSimpleDataType("void"),
				args, true, 1, "Equivalent to $assertcontrol (10, 31, 7, levels [,list_of_scopes_or_assertions])");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("integer"), "0", null));
		args.add(new ArgInfo("list_of_scopes_or_assertions", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$assertvacuousoff",
				RfProject.getSimpleDataType("void"), args, true, 1,
				"Equivalent to $assertcontrol (11, 31, 7, levels [,list_of_scopes_or_assertions])");
		fFunctions.put(null, fun);

		// PLA modeling system tasks

		args = new ArrayList<ArgInfo>(3);
		// The sixteen PLA entries that follow, the async and sync forms of and, nand, or and nor
		// over arrays and planes, share this shape: three untyped parameters, void, 1, and an
		// empty description.
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		// $async$and$array passes an empty description string, as every PLA entry does.
		fun = new RfPredefinedFunction("$async$and$array", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$sync$and$array", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$async$nand$array",
				RfProject.getSimpleDataType("void"), args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$sync$nand$array",
				RfProject.getSimpleDataType("void"), args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$async$or$array", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$sync$or$array", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$async$nor$array", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$sync$nor$array", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		// The plane variants begin here and repeat the array shape exactly.
		fun = new RfPredefinedFunction("$async$and$plane",
				RfProject.getSimpleDataType("void"), args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$sync$and$plane", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$async$nand$plane",
				RfProject.getSimpleDataType("void"), args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$sync$nand$plane",
				RfProject.getSimpleDataType("void"), args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$async$or$plane", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$sync$or$plane", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$async$nor$plane",
				RfProject.getSimpleDataType("void"), args, 1, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("memory_identifier", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("input_terms", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("output_terms", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$sync$nor$plane",
				RfProject.getSimpleDataType("void"), args, 1, "");
		fFunctions.put(null, fun);

		// Bit vector system functions

		args = new ArrayList<ArgInfo>(2);
		// expression is typed by the name "bitvector", while the control bits are typed bit.
		args.add(new ArgInfo("expression", RfProject.getSimpleDataType("bitvector"), null));
		args.add(new ArgInfo("list_of_control_bits", RfProject.getSimpleDataType("bit"),
				null));
		// $countbits uses the true overload, returns int, and passes 0.
		fun = new RfPredefinedFunction("$countbits", RfProject.getSimpleDataType("int"),
				args, true, 0,
				"Counts the number of bits that have a specific set of values (e.g., 0, 1, X, Z) " +
						"in a bit vector");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType("bitvector"),
				null));
		// $countones takes a single bitvector and returns int.
		fun = new RfPredefinedFunction("$countones", RfProject.getSimpleDataType("int"), args,
				0, "Equivalent to $countbits(expression,'1)");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType("bitvector"),
				null));
		// $onehot and $onehot0 return bit instead of int.
		fun = new RfPredefinedFunction("$onehot", RfProject.getSimpleDataType("bit"), args, 0,
				"Returns true if $countbits(expression,'1)==1 , otherwise it returns false");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("expression", RfProject.getSimpleDataType("bitvector"),
				null));
		fun = new RfPredefinedFunction("$onehot0", RfProject.getSimpleDataType("bit"), args, 0,
				"Returns true if $countbits(expression,'1)<=1 , otherwise it returns false");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(6);
		args.add(new ArgInfo("net", RfProject.getSimpleDataType(""), null));
		// This parameter and the four driver-count parameters after it pass true as the fourth
		// ArgInfo argument, where other entries pass null.
		args.add(new ArgInfo("net_is_forced", RfProject.getSimpleDataType("bit"), null, true));
		args.add(new ArgInfo("number_of_01x_drivers", RfProject.getSimpleDataType("integer"), null, true));
		args.add(new ArgInfo("number_of_0_drivers", RfProject.getSimpleDataType("integer"), null, true));
		args.add(new ArgInfo("number_of_1_drivers", RfProject.getSimpleDataType("integer"), null, true));
		args.add(new ArgInfo("number_of_x_drivers", RfProject.getSimpleDataType("integer"), null, true));
		// $countdrivers returns the empty-named type and passes 0.
		fun = new RfPredefinedFunction("$countdrivers", RfProject.getSimpleDataType(""), args,
				0,
				"Counts the number of drivers on a specified net so that bus contention can be identified");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("mem_element", RfProject.getSimpleDataType(""), null));
		// $getpattern takes one untyped memory element and returns the empty-named type.
		fun = new RfPredefinedFunction("$getpattern", RfProject.getSimpleDataType(""), args, 0,
				"Provides for fast processing of stimulus patterns that have to be " +
						"propagated to a large number of scalar inputs");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		// $input, $key, $list, $log, $save, $restart and $incsave each take one string parameter
		// and pass 1.
		fun = new RfPredefinedFunction("$input", RfProject.getSimpleDataType("void"), args, 1,
				"Allows command input text to come from a named file instead of from the terminal");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$key", RfProject.getSimpleDataType("void"), args, 1,
				"Used to reenable output to the key file. " +
						"If the \"filename\" argument is set, the old key file is closed, " +
						"a new file is create and the output is directed to the new file");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $nokey and $nolog take no parameters.
		fun = new RfPredefinedFunction("$nokey", RfProject.getSimpleDataType("void"), args, 1,
				"Used to disable output to the key file");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("hierarchical_name", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$list", RfProject.getSimpleDataType("void"), args, 1,
				"Produces a listing of the module, task, function, or named block that is defined " +
						"as the current scope setting. If an optional argument is supplied, it shall refer " +
						"to a specific module, task, function, or named block, in which case the specified " +
						"object is listed");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$log", RfProject.getSimpleDataType("void"), args, 1,
				"Used to reenable output to the log file. " +
						"If the \"filename\" argument is set, the old log file is closed, " +
						"a new file is create and the output is directed to the new file");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		fun = new RfPredefinedFunction("$nolog", RfProject.getSimpleDataType("void"), args, 1,
				"Disables output to the log file");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		// $reset takes three required integer parameters in the order stop, reset, diagnostics.
		args.add(new ArgInfo("stop_value", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("reset_value", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("diagnostics_value", RfProject.getSimpleDataType("integer"), null));
		fun = new RfPredefinedFunction("$reset", RfProject.getSimpleDataType("void"), args, 1,
				"Enables a tool to be reset to its “time 0” state so that processing " +
						"(e.g., simulation) can begin again");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $reset_count and $reset_value take no parameters, return integer, and pass 0.
		fun = new RfPredefinedFunction("$reset_count",
				RfProject.getSimpleDataType("integer"), args, 0,
				"Keeps track of the number of times the tool is reset");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		fun = new RfPredefinedFunction("$reset_value",
				RfProject.getSimpleDataType("integer"), args, 0,
				"Returns the value specified by the reset_value argument to the $reset system task");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		// $save and $restart share the single filename shape but each builds its own list.
		fun = new RfPredefinedFunction("$save", RfProject.getSimpleDataType("void"), args, 1,
				"Saves the complete state into the file specified as an argument");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$restart", RfProject.getSimpleDataType("void"), args, 1,
				"Restores a previously saved state from a specified file");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("incremental_filename", RfProject.getSimpleDataType("string"),
				null));
		// $incsave's single parameter is named incremental_filename but uses the same string type
		// as $save.
		fun = new RfPredefinedFunction("$incsave", RfProject.getSimpleDataType("void"), args, 1,
				"Saves only what has changed since the last invocation of $save . It is not possible " +
						"to do an incremental save on any file other than the one produced by the last $save");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("hierarchical_name", RfProject.getSimpleDataType(""), null));
		// $scale returns void yet passes 0, unlike the neighbouring void entries that pass 1.
		fun = new RfPredefinedFunction("$scale", RfProject.getSimpleDataType("void"), args, 0,
				"Takes a time value from a module with one time unit to be used in a module with " +
						"a different time unit." +
						"The time value is converted from the time unit of one module " +
						"to the time unit of the module that invokes $scale .");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("hierarchical_name", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$scope", RfProject.getSimpleDataType("void"), args, 1,
				"Allows a particular level of hierarchy to be specified as the scope for " +
						"identifying objects");
		fFunctions.put(null, fun);

		// n is integer with no default text.
		args = OptimizedUtils.listAdd(null, new ArgInfo("n", RfProject.getSimpleDataType("integer"), null));
		fun = new RfPredefinedFunction("$showscopes", RfProject.getSimpleDataType("void"), args, 1,
				"Produces a complete list of modules, tasks, functions, and named blocks that\n" +
						"are defined at the current scope level. An optional integer argument can be given to $showscopes . A\n" +
						"nonzero argument value causes all the modules, tasks, functions, and named blocks in or below the current\n" +
						"hierarchical scope to be listed. No argument or a zero value results in only objects at the current scope level\n" +
						"being listed");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_variables", RfProject.getSimpleDataType("integer"), null));
		// list_of_variables is typed integer.
		fun = new RfPredefinedFunction("$showvars", RfProject.getSimpleDataType("void"), args, 1,
				"Produces status information for reg and net variables, both scalar and vector.\n" +
						"When invoked without arguments, $showvars displays the status of all variables in the current scope.\n" +
						"When invoked with a list of variables, $showvars shows only the status of the specified variables");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(5);
		// $sreadmemb and $sreadmemh take five string parameters: mem_name, two addresses, and two
		// strings.
		args.add(new ArgInfo("mem_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("start_address", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("finish_address", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("string1", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("string2", RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$sreadmemb", RfProject.getSimpleDataType("void"), args,
				1, "Load data into memory mem_name from a character string");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(5);
		args.add(new ArgInfo("mem_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("start_address", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("finish_address", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("string1", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("string2", RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$sreadmemh", RfProject.getSimpleDataType("void"), args,
				1, "Load data into memory mem_name from a character string");
		fFunctions.put(null, fun);

		// Coverage control system functions

		args = new ArrayList<ArgInfo>(4);
		// The four coverage-control parameters all use the empty-named type.
		args.add(new ArgInfo("control_constant", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("coverage_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("scope_def", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("modules_or_instance", RfProject.getSimpleDataType(""), null));
		// $coverage_control returns the empty-named type and passes 0.
		fun = new RfPredefinedFunction("$coverage_control", RfProject.getSimpleDataType(""), args,
				0,
				"Used to control or query coverage availability in the specified portion of the hierarchy");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("coverage_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("scope_def", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("modules_or_instance", RfProject.getSimpleDataType(""), null));
		// $coverage_get_max and $coverage_get drop control_constant and return integer.
		fun = new RfPredefinedFunction("$coverage_get_max",
				RfProject.getSimpleDataType("integer"), args, 0,
				"Obtains the value representing 100% coverage for the specified coverage type over the\n" +
						"specified portion of the hierarchy. This value shall remain constant across the duration of the simulation");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("coverage_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("scope_def", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("modules_or_instance", RfProject.getSimpleDataType(""), null));
		fun = new RfPredefinedFunction("$coverage_get",
				RfProject.getSimpleDataType("integer"), args, 0,
				"Obtains the current coverage value for the given coverage type over the given portion of the hierarchy");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("coverage_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("name", RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$coverage_merge", RfProject.getSimpleDataType(""), args,
				0, "Loads and merges coverage data for the specified coverage into the simulator");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("coverage_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("name", RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$coverage_save", RfProject.getSimpleDataType(""), args,
				0,
				"Saves the current state of coverage to the tool’s coverage database and associates it with the given name");
		fFunctions.put(null, fun);

		// Coverage system tasks

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		// $set_coverage_db_name and $load_coverage_db each take one string filename and pass 1.
		fun = new RfPredefinedFunction("$set_coverage_db_name",
				RfProject.getSimpleDataType("void"), args, 1,
				"Sets the file name of the coverage database into which coverage information is saved at the end of a simulation run");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"),
				null));
		fun = new RfPredefinedFunction("$load_coverage_db",
				RfProject.getSimpleDataType("void"), args, 1,
				"Loads from the given file name the cumulative coverage information for all coverage group types");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $get_coverage takes no parameters and returns real.
		fun = new RfPredefinedFunction("$get_coverage",
				RfProject.getSimpleDataType("real"), args, 0,
				"Returns as a real number in the range of 0 to 100 the overall coverage of all coverage group types");
		fFunctions.put(null, fun);

		// Probabilistic distribution functions

		args = new ArrayList<ArgInfo>(3);
		// Each $dist_ entry builds its own integer DataType for seed, so the seven distribution
		// functions never share a type that carries a direction.
		dataType = new DataType("integer");
		// Direction 2 is set on this new instance only, leaving the RfProject integer type
		// unchanged.
		dataType.fDirection = 2;
		args.add(new ArgInfo("seed", dataType, null));
		args.add(new ArgInfo("start", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("end", RfProject.getSimpleDataType("integer"), null));
		// $dist_uniform returns real and passes 0. The other parameters use the RfProject integer
		// type.
		fun = new RfPredefinedFunction("$dist_uniform", RfProject.getSimpleDataType("real"), args,
				0,
				"Returns a pseudo-random number whose characteristics are described by the uniform distribution");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		dataType = new DataType("integer");
		dataType.fDirection = 2;
		args.add(new ArgInfo("seed", dataType, null));
		args.add(new ArgInfo("mean", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("standard_deviation", RfProject.getSimpleDataType("integer"), null));
		// $dist_normal repeats the seed pattern with mean and standard_deviation.
		fun = new RfPredefinedFunction("$dist_normal", RfProject.getSimpleDataType("real"), args,
				0,
				"Returns a pseudo-random number whose characteristics are described by the normal distribution");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		dataType = new DataType("integer");
		dataType.fDirection = 2;
		args.add(new ArgInfo("seed", dataType, null));
		args.add(new ArgInfo("mean", RfProject.getSimpleDataType("integer"), null));
		fun = new RfPredefinedFunction("$dist_exponential", RfProject.getSimpleDataType("real"),
				args, 0,
				"Returns a pseudo-random number whose characteristics are described by the exponential distribution");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		dataType = new DataType("integer");
		dataType.fDirection = 2;
		args.add(new ArgInfo("seed", dataType, null));
		args.add(new ArgInfo("mean", RfProject.getSimpleDataType("integer"), null));
		fun = new RfPredefinedFunction("$dist_poisson", RfProject.getSimpleDataType("real"),
				args, 0,
				"Returns a pseudo-random number whose characteristics are described by the Poisson distribution");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		dataType = new DataType("integer");
		dataType.fDirection = 2;
		args.add(new ArgInfo("seed", dataType, null));
		args.add(new ArgInfo("degree_of_freedom", RfProject.getSimpleDataType("integer"),
				null));
		fun = new RfPredefinedFunction("$dist_chi_square",
				RfProject.getSimpleDataType("real"), args, 0,
				"Returns a pseudo-random number whose characteristics are described by the chi-square distribution");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		dataType = new DataType("integer");
		dataType.fDirection = 2;
		args.add(new ArgInfo("seed", dataType, null));
		args.add(new ArgInfo("degree_of_freedom", RfProject.getSimpleDataType("integer"),
				null));
		fun = new RfPredefinedFunction("$dist_t", RfProject.getSimpleDataType("real"), args, 0,
				"Returns a pseudo-random number whose characteristics are described by the t distribution");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		dataType = new DataType("integer");
		dataType.fDirection = 2;
		args.add(new ArgInfo("seed", dataType, null));
		args.add(new ArgInfo("k_stage", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("mean", RfProject.getSimpleDataType("integer"), null));
		fun = new RfPredefinedFunction("$dist_erlang",
				RfProject.getSimpleDataType("real"), args, 0,
				"Returns a pseudo-random number whose characteristics are described by the erlang distribution");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		// The $q_ entries take integer parameters only, with no defaults or directions.
		args.add(new ArgInfo("q_id", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("q_type", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("max_length", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("status", RfProject.getSimpleDataType("integer"), null));
		// $q_initialize returns void and passes 1.
		fun = new RfPredefinedFunction("$q_initialize", RfProject.getSimpleDataType("void"),
				args, 1, "Creates new queues");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("q_id", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("job_id", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("inform_id", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("status", RfProject.getSimpleDataType("integer"), null));
		fun = new RfPredefinedFunction("$q_add", RfProject.getSimpleDataType("void"), args, 1,
				"Places an entry on a queue");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("q_id", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("job_id", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("inform_id", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("status", RfProject.getSimpleDataType("integer"), null));
		fun = new RfPredefinedFunction("$q_remove", RfProject.getSimpleDataType("void"), args,
				1, "Receives an entry from a queue");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("q_id", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("status", RfProject.getSimpleDataType("integer"), null));
		// $q_full returns integer and passes 0, the only value-returning $q_ entry.
		fun = new RfPredefinedFunction("$q_full", RfProject.getSimpleDataType("integer"), args,
				0, "Checks whether there is room for another entry on a queue");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("q_id", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("q_stat_code", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("q_stat_value", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("status", RfProject.getSimpleDataType("integer"), null));
		fun = new RfPredefinedFunction("$q_exam", RfProject.getSimpleDataType("void"), args, 1,
				"Provides statistical information about activity at the queue q_id");
		fFunctions.put(null, fun);

		// Severity system tasks

		args = new ArrayList<ArgInfo>(2);
		// finish_number is an optional integer, and list_of_arguments is optional and untyped.
		args.add(new ArgInfo("finish_number", RfProject.getSimpleDataType("integer"),
				"[optional]", null));
		args.add(new ArgInfo("list_of_arguments", RfProject.getSimpleDataType(""),
				"[optional]", null));
		// $fatal uses the true overload and passes 1.
		fun = new RfPredefinedFunction("$fatal", RfProject.getSimpleDataType("void"), args,
				true, 1,
				"Shall generate a run-time fatal error, which terminates the simulation with an error code");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", RfProject.getSimpleDataType(""),
				"[optional]", null));
		// $error, $warning and $info take only the optional untyped list and use the same true
		// overload.
		fun = new RfPredefinedFunction("$error", RfProject.getSimpleDataType("void"), args,
				true, 1, "Shall be a run-time error");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", RfProject.getSimpleDataType(""),
				"[optional]", null));
		fun = new RfPredefinedFunction("$warning", RfProject.getSimpleDataType("void"), args,
				true, 1, "Shall be a run-time warning");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", RfProject.getSimpleDataType(""),
				"[optional]", null));
		fun = new RfPredefinedFunction("$info", RfProject.getSimpleDataType("void"), args,
				true, 1, "Shall indicate that the message carries no specific severity");
		fFunctions.put(null, fun);

		// The default is a two-character string holding two quote marks, stored as text.
		args = OptimizedUtils.listAdd(null, new ArgInfo("terminal_command_line", RfProject.getSimpleDataType("string"), "\"\"", null));
		fun = new RfPredefinedFunction("$system", RfProject.getSimpleDataType("int"), args, 0,
				"Makes a call to the C function system(). The C function executes the argument passed to it " +
						"as if the\nargument was executed from the terminal. $system can be called as either a task or a function. When called\n" +
						"as a function, it returns the return value of the call to system() with data type int . If $system is called with\n" +
						"no string argument, the C function system() will be called with the NULL string");
		fFunctions.put(null, fun);

		// System tasks supported by simulators
		args = new ArrayList<ArgInfo>(2);
		// The next entry's result parameter gets a new string DataType with direction 3, as
		// $sformat's output_var does.
		dataType = new DataType("string");
		dataType.fDirection = 3;
		args.add(new ArgInfo("result", dataType, null));
		args.add(new ArgInfo("value", RfProject.getSimpleDataType(""), null));
		// Returns void, passes 1, and has an empty description.
		fun = new RfPredefinedFunction("$uvm_type_name", RfProject.getSimpleDataType("void"),
				args, 1, "");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $inferred_clock and $inferred_disable take no parameters, return the empty-named type,
		// and have empty descriptions.
		fun = new RfPredefinedFunction("$inferred_clock", RfProject.getSimpleDataType(""),
				args, 0, "");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		fun = new RfPredefinedFunction("$inferred_disable", RfProject.getSimpleDataType(""),
				args, 0, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(3);
		// $add_attribute takes an integer transaction, an untyped value, and a string name.
		args.add(new ArgInfo("transaction", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("value", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("attribute_name", RfProject.getSimpleDataType("string"), null));
		fun = new RfPredefinedFunction("$add_attribute", RfProject.getSimpleDataType("void"),
				args, 1, "The add_attribute system task adds an attribute to a transaction");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// $stack takes no parameters and passes 1.
		fun = new RfPredefinedFunction("$stack", RfProject.getSimpleDataType("void"), args, 1,
				"Displays stack information of lines in your code that trigger the " +
						"execution of an entry of this system task.\n" +
						"Multiple stacks are displayed for multiple entries of this system task");
		fFunctions.put(null, fun);

		// DVT specific system functions
		args = new ArrayList<ArgInfo>(1);
		// The object parameter is typed by the name "singular" through RfProject.
		args.add(new ArgInfo("object", RfProject.getSimpleDataType("singular"), null));
		// This and the next three entries are RfNonStandardFunction objects put straight into
		// fFunctions, so lookups see them right after init().
		fun = new RfNonStandardFunction("$dvt_chs_set_dpi_object", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("message", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("condition", RfProject.getSimpleDataType("integer"), null));
		// Two parameters, string then integer, with an empty description.
		fun = new RfNonStandardFunction("$dvtAssertTrue", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		args = Collections.<ArgInfo> emptyList();
		// Returns the time type and takes no parameters.
		fun = new RfNonStandardFunction("$dvtTime", RfProject.getSimpleDataType("time"), args, 0, "");
		fFunctions.put(null, fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_arguments", RfProject.getSimpleDataType("string"),
				null));
		// A display-shaped non-standard task: one string list_of_arguments parameter, void, and 1.
		fun = new RfNonStandardFunction("$dvtDisplay", RfProject.getSimpleDataType("void"),
				args, 1,
				"System task routine for displaying information. Automatically adds a newline character to the end of its output");
		fFunctions.put(null, fun);

		// External Specific System Methods: Questa
		RfNonStandardFunction questa_fun;
		// From here on, built entries go into fExternalSpecificSystemMethods instead of
		// fFunctions, through a holder variable reassigned for each entry. None of them is visible
		// to lookups until addSimulatorSpecificSystemMethods() runs.
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("src_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("dest_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("integer"), null));
		// Three parameters, two strings and an integer, no defaults, 0, and a multi-line
		// description.
		questa_fun = new RfNonStandardFunction("$disable_signal_spy", RfProject.getSimpleDataType("void"), args, 0,
				"The disable_signal_spy call disables the associated init_signal_spy. The association between the disable_signal_spy\n" +
						"call and the init_signal_spy call is based on specifying the same src_object and dest_object arguments to both.\n" +
						"The disable_signal_spy call can only affect init_signal_spy calls that had their control_state argument set to \"0\" or \"1\"");
		// add appends, so list order is construction order, which is the order
		// addSimulatorSpecificSystemMethods puts these entries.
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("src_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("dest_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("integer"), null));
		questa_fun = new RfNonStandardFunction("$enable_signal_spy", RfProject.getSimpleDataType("void"), args, 0,
				"The enable_signal_spy() call enables the associated init_signal_spy call. The association between the enable_signal_spy\n" +
						"call and the init_signal_spy call is based on specifying the same src_object and dest_object arguments to both.\n" +
						"The enable_signal_spy call can only affect init_signal_spy calls that had their control_state argument set to \"0\" or \"1\"");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(5);
		args.add(new ArgInfo("src_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("dest_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("delay", RfProject.getSimpleDataType("time"), null));
		args.add(new ArgInfo("delay_type", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("integer"), null));
		questa_fun = new RfNonStandardFunction("$init_signal_driver", RfProject.getSimpleDataType("void"), args, 0,
				"The init_signal_driver() call drives the value of a VHDL signal, Verilog net, or SystemC (called the src_object) onto\n" +
						"an existing VHDL signal or Verilog net (called the dest_object). This allows you to drive signals or nets at any level\n" +
						"of the design hierarchy from within a VHDL architecture or Verilog or SystemC module (for example, a test bench)");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("src_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("dest_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("control_state", RfProject.getSimpleDataType("integer"), null));
		questa_fun = new RfNonStandardFunction("$init_signal_spy", RfProject.getSimpleDataType("void"), args, 0,
				"The init_signal_spy() call mirrors the value of a VHDL signal, SystemVerilog or Verilog register/net, or SystemC signal\n" +
						"(called the src_object) onto an existing VHDL signal, Verilog register, or SystemC signal (called the dest_object).\n" +
						"This allows you to reference signals, registers, or nets at any level of hierarchy from within a VHDL architecture\n" +
						"or Verilog or SystemC module (for example, a test bench)");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(6);
		args.add(new ArgInfo("dest_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("value", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("rel_time", RfProject.getSimpleDataType("time"), null));
		args.add(new ArgInfo("force_type", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("cancel_period", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("integer"), null));
		questa_fun = new RfNonStandardFunction("$signal_force", RfProject.getSimpleDataType("void"), args, 0,
				"The signal_force() call forces the value specified onto an existing VHDL signal, Verilog register/register bit/net,\n" +
						"or SystemC signal (called the dest_object). This allows you to force signals, registers, bits of registers, or nets at any level\n" +
						"of the design hierarchy from within a VHDL architecture or Verilog or SystemC module (for example, a test bench)");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("dest_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("integer"), null));
		questa_fun = new RfNonStandardFunction("$signal_release", RfProject.getSimpleDataType("void"), args, 0,
				"The signal_release() call releases any force that was applied to an existing VHDL signal, SystemVerilog or\n" +
						"Verilog register/register bit/net, or SystemC signal (called the dest_object). This allows you to release signals, registers,\n" +
						"bits of registers, or nets at any level of the design hierarchy from within a VHDL architecture or Verilog or SystemC module (for example, a test bench)");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("instancepath", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("xml_output", RfProject.getSimpleDataType("integer"), null));
		// Returns int and passes 0, unlike the void entries around it.
		questa_fun = new RfNonStandardFunction("$coverage_save_mti", RfProject.getSimpleDataType("int"), args, 0,
				"The $coverage_save_mti() system function returns a \"0\" to indicate that the coverage information was saved successfully\n" +
						"or a \"-1\" to indicate an error (unable to open file, instance name not found, and so forth)");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = Collections.<ArgInfo> emptyList();
		// Same name and return type as the $get_initial_random_seed already in fFunctions, but a
		// different object with its own description.
		questa_fun = new RfNonStandardFunction("$get_initial_random_seed", RfProject.getSimpleDataType("int"), args, 0,
				"The $get_initial_random_seed system function returns the value of the initial random seed");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("message", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("value", RfProject.getSimpleDataType("string"), null));
		// $messagelog takes two strings and passes 1.
		questa_fun = new RfNonStandardFunction("$messagelog", RfProject.getSimpleDataType("void"), args, 1,
				"The $messagelog system task allows you to create a message using text and specifiers");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = Collections.<ArgInfo> emptyList();
		// $sdf_done takes no parameters and passes 1.
		questa_fun = new RfNonStandardFunction("$sdf_done", RfProject.getSimpleDataType("void"), args, 1,
				"This task is a \"cleanup\" function that removes internal buffers, called MIPDs, that have a delay value of zero");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("levels", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("scope", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("variable", RfProject.getSimpleDataType("string"), null));
		questa_fun = new RfNonStandardFunction("$wlfdumpvars", RfProject.getSimpleDataType("void"), args, 1,
				"This Verilog system task specifies variables to be logged in the current simulation's WLF file (default, vsim.wlf)\n" +
						"and is called from within a Verilog design. It is equivalent to the Verilog system task $dumpvars, except it dumps values\n" +
						"to the current simulation's WLF file instead of a VCD file");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("transaction", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("color", RfProject.getSimpleDataType("string"), null));
		questa_fun = new RfNonStandardFunction("$add_color", RfProject.getSimpleDataType("void"), args, 1,
				"The add_color system task is used to specify color on a per-transaction basis");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("source_transaction", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("target_transaction", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("relationship_name", RfProject.getSimpleDataType("string"), null));
		questa_fun = new RfNonStandardFunction("$add_relation", RfProject.getSimpleDataType("void"), args, 1,
				"The add_relation system task adds a relation from the source transaction to the target transaction");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("stream", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("transaction_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("begin_time", RfProject.getSimpleDataType("time"), null));
		args.add(new ArgInfo("parent_transaction", RfProject.getSimpleDataType("integer"), null));
		// Returns integer and passes 0. begin_time uses the RfProject time type.
		questa_fun = new RfNonStandardFunction("$begin_transaction", RfProject.getSimpleDataType("integer"), args, 0,
				"The begin_transaction system task begins a transaction on the specified stream");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("stream_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("stream_kind", RfProject.getSimpleDataType("string"), null));
		// $create_transaction_stream also returns integer and passes 0.
		questa_fun = new RfNonStandardFunction("$create_transaction_stream", RfProject.getSimpleDataType("integer"), args, 0,
				"The create_transaction_stream system task creates a transaction stream that you can use to record transactions");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("transaction", RfProject.getSimpleDataType("integer"), null));
		questa_fun = new RfNonStandardFunction("$delete_transaction", RfProject.getSimpleDataType("void"), args, 1,
				"The delete_transaction system task removes a transaction from the transaction database");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("transaction", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("end_time", RfProject.getSimpleDataType("time"), null));
		args.add(new ArgInfo("free", RfProject.getSimpleDataType("integer"), null));
		questa_fun = new RfNonStandardFunction("$end_transaction", RfProject.getSimpleDataType("void"), args, 1,
				"The end_transaction system task ends the specified transaction");
		fExternalSpecificSystemMethods.add(questa_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("transaction", RfProject.getSimpleDataType("integer"), null));
		questa_fun = new RfNonStandardFunction("$free_transaction", RfProject.getSimpleDataType("void"), args, 1,
				"The free_transaction system task frees a transaction and allows the memory allotted for this transaction to be freed");
		fExternalSpecificSystemMethods.add(questa_fun);

		// Synopsys specific system tasks
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("level", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("scope", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("signal", RfProject.getSimpleDataType("string"), null));
		// A second holder variable starts the next group. Its entries go into the same external
		// list, so group boundaries are not recorded anywhere.
		RfNonStandardFunction synopsys_fun = new RfNonStandardFunction("$vcdpluson", RfProject.getSimpleDataType("void"),
				args, 1, "The $vcdpluson task stops enables dumping the simulation history in VPD format");
		// Appended after the previous group's entries.
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("level", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("scope", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("signal", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplusoff", RfProject.getSimpleDataType("void"),
				args, 1, "The $vcdplusoff task stops recording the signal value changes for specified scopes or signals");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplusfile", RfProject.getSimpleDataType("void"),
				args, 1, "The $vcdplusfile overrides the file in which $vcdpluson writes the simulation history");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("MDA", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_dimensions_limits", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplusmemon", RfProject.getSimpleDataType("void"),
				args, 1, "The $vcdplusmemon system task enables recording each time an MDA has a data change");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("MDA", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_dimensions_limits", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplusmemoff", RfProject.getSimpleDataType("void"),
				args, 1, "The $vcdplusmemoff system task disables recording each time an MDA has a data change");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("MDA", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_dimensions_limits", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplusmemorydump", RfProject.getSimpleDataType("void"),
				args, 1, "The $vcdplusmemorydump system task stores MDA data only when the task is called");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplusdeltacycleon", RfProject.getSimpleDataType("void"),
				args, 1, "The $vcdplusdeltacycleon task enables reporting of delta cycle information from the Verilog source code");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$sdf_annotate", RfProject.getSimpleDataType("void"),
				args, 1, "Tells VCS MX to back-annotate delay values from an SDF file to your Verilog design");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("net_or_variable", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("value", RfProject.getSimpleDataType("int"), null));
		synopsys_fun = new RfNonStandardFunction("$deposit", RfProject.getSimpleDataType("void"),
				args, 1, "Deposits a value on a net or variable. This deposited value overrides the value from any other driver of the net or variable.\n" +
				"The value propagates to all loads of the net or variable");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("level_number", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("hierarchical_name", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$xzcheckon", RfProject.getSimpleDataType("void"),
				args, 1, "Displays a warning message every time VCS MX evaluates a conditional expression to have an X or Z value");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("level_number", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("hierarchical_name", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$xzcheckoff", RfProject.getSimpleDataType("void"),
				args, 1, "Suppress the warning message every time VCS MX evaluates a conditional expression to have an X or Z value");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		// $psstack takes no parameters, returns string, and passes 0.
		synopsys_fun = new RfNonStandardFunction("$psstack", RfProject.getSimpleDataType("string"),
				args, 0, "Returns a SystemVerilog string. The string provides hierarchical information of the scopes from where a system function is being called");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("destination_object", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("int"), null));
		synopsys_fun = new RfNonStandardFunction("$hdl_xmr_release", RfProject.getSimpleDataType("void"),
				args, 1, "The $hdl_xmr_release() system task releases the force applied to an existing Verilog destination");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("module_instance", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$lsi_dumpports", RfProject.getSimpleDataType("void"),
				args, 1, "The $lsi_dumpports system task specifies recording a simulation history file that contains the transition times and values of the ports in a module instance");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(6);
		args.add(new ArgInfo("destination_object", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("value", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("rel_time", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("force_type", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("cancel_time", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("int"), null));
		synopsys_fun = new RfNonStandardFunction("$hdl_xmr_force", RfProject.getSimpleDataType("void"),
				args, 1, "The $hdl_xmr_force system task forces a value on any existing Verilog node at any level of the design hierarchy");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplusautoflushoff", RfProject.getSimpleDataType("void"),
				args, 1, "Turns off the automatic \"flushing\" of simulation results to the VPD file whenever there is an interrupt");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplusautoflushon", RfProject.getSimpleDataType("void"),
				args, 1, "Tells VCS MX to \"flush\" or write all the simulation results in memory to the VPD file whenever there is an interrupt");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplusclose", RfProject.getSimpleDataType("void"),
				args, 1, "Tells VCS MX to mark the current VPD file as completed, and close the file");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("net_or_reg", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("event_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("severity_and_symbol_shape", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplusevent", RfProject.getSimpleDataType("void"),
				args, 1, "The $vcdplusevent task allows you to record a unique event for a signal at the current simulation time unit");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("level_number", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("module_instance", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplusdumpportsoff", RfProject.getSimpleDataType("void"),
				args, 1, "Tells VCS MX to suspend writing to VPD file the transition times and values of the module instance specified by $vcdplusdumpportson system task");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("level_number", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("module_instance", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplusdumpportson", RfProject.getSimpleDataType("void"),
				args, 1, "Records transition times and values of ports in a module instance. A level value of 0 tells VCS MX to dump all levels below the specified instance");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplusglitchon", RfProject.getSimpleDataType("void"),
				args, 1, "Turns on checking for zero delay glitches and other cases of multiple transitions for a signal at the same simulation time");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplusflush", RfProject.getSimpleDataType("void"),
				args, 1, "Tells VCS MX to \"flush\" or write all the simulation results in memory to the VPD file at the time VCS MX executes this system task");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplusflush", RfProject.getSimpleDataType("void"),
				args, 1, "Tells VCS MX to \"flush\" or write all the simulation results in memory to the VPD file at the time VCS MX executes this system task");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("report_specification", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("list_of_assertions", RfProject.getSimpleDataType("int"), null));
		synopsys_fun = new RfNonStandardFunction("$assert_monitor", RfProject.getSimpleDataType("void"),
				args, 1, "The $assert_monitor system task is analogous to the standard $monitor system task in that it continually monitors specified assertions\n" +
				"and displays what is happening with them");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$assert_monitor_off", RfProject.getSimpleDataType("void"),
				args, 1, "The $assert_monitor_off turn off the display from $assert_monitor");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$assert_monitor_on", RfProject.getSimpleDataType("void"),
				args, 1, "The $assert_monitor_on turn on the display from $assert_monitor");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$dumpchange", RfProject.getSimpleDataType("void"),
				args, 1, "Tells VCS to stop recording transition times and values in the current dump file and to start recording in the specified new file");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$fflushall", RfProject.getSimpleDataType("void"),
				args, 1, "If you are writing more than one VCD file and need VCS to write the latest information to all these files at a particular time,\n" +
				"use the $fflushall system task");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_labels_and_net_or_reg", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$gr_waves", RfProject.getSimpleDataType("void"),
				args, 1, "In this system task, you can specify a display label for a net or register whose transition times and values VCS MX records in the VCD file");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("type", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("include_hierarchy", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("module_or_instance", RfProject.getSimpleDataType("string"), null));
		// $cm_get_coverage and $cm_get_limit return int and pass 0, taking the same three
		// parameters.
		synopsys_fun = new RfNonStandardFunction("$cm_get_coverage", RfProject.getSimpleDataType("int"),
				args, 0, "The $cm_get_coverage system function returns a value that can be compared with the return value from the $cm_get_limit system function to\n" +
				"determine how close one is to gathering all the coverage data that can gathered in the current simulation, of a specified coverage type, and\n"
						+ "from a specified part of the design");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_module_instance", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$disable_warnings", RfProject.getSimpleDataType("void"),
				args, 1, "Disables the display of timing violations but does not disable the toggling of notifier registers");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_module_instance", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$enable_warnings", RfProject.getSimpleDataType("void"),
				args, 1, "Re-enables the display of timing violations after the execution of the $disable_warnings system task");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("type", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("include_hierarchy", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("module_or_instance", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$cm_get_limit", RfProject.getSimpleDataType("int"),
				args, 0, "The $cm_get_limit system function returns a value that can be compared with the return value from the $cm_get_coverage system function to\n" +
				"determine how close one is to gathering all the coverage data that can gathered in the current simulation, of a specified coverage type, and\n"
						+ "from a specified part of the design");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("assertion_full_hier_name", RfProject.getSimpleDataType("string"), null));
		// These are the only entries that ask RfProject for a type named "uint".
		args.add(new ArgInfo("severity", RfProject.getSimpleDataType("uint"), null));
		synopsys_fun = new RfNonStandardFunction("$assert_set_severity", RfProject.getSimpleDataType("void"),
				args, 1, "Sets the severity attribute of assertions");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("assertion_full_hier_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("category", RfProject.getSimpleDataType("uint"), null));
		synopsys_fun = new RfNonStandardFunction("$assert_set_category", RfProject.getSimpleDataType("void"),
				args, 1, "Sets the category attribute of assertions");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("assertion_full_hier_name", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$assert_get_severity", RfProject.getSimpleDataType("int"),
				args, 0, "Returns the severity attribute of assertions");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("assertion_full_hier_name", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$assert_get_category", RfProject.getSimpleDataType("int"),
				args, 0, "Returns the category attribute of assertions");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("categoryValue", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("maskValue", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("globalDirective", RfProject.getSimpleDataType("int"), null));
		synopsys_fun = new RfNonStandardFunction("$assert_category_stop", RfProject.getSimpleDataType("void"),
				args, 1, "Stops all assertions associated with the specified category");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("severityValue", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("maskValue", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("globalDirective", RfProject.getSimpleDataType("int"), null));
		synopsys_fun = new RfNonStandardFunction("$assert_severity_stop", RfProject.getSimpleDataType("void"),
				args, 1, "Stops all assertions associated with the specified severity level");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("categoryValue", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("maskValue", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("globalDirective", RfProject.getSimpleDataType("int"), null));
		synopsys_fun = new RfNonStandardFunction("$assert_category_start", RfProject.getSimpleDataType("void"),
				args, 1, "Stops all assertions associated with the specified severity level");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("severityValue", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("maskValue", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbosity", RfProject.getSimpleDataType("int"), null));
		synopsys_fun = new RfNonStandardFunction("$assert_severity_start", RfProject.getSimpleDataType("void"),
				args, 1, "Stops all assertions associated with the specified severity level");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("source_object", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("destination_object", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("globalDirective", RfProject.getSimpleDataType("int"), null));
		synopsys_fun = new RfNonStandardFunction("$hdl_xmr", RfProject.getSimpleDataType("void"),
				args, 1, "The $hdl_xmr system task creates a permanent bond between the two objects, called source and destination");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("instance", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("instance", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$set_toggle_region", RfProject.getSimpleDataType("void"),
				args, 1, "Specifies a module instance (or scope) for which VCS MX records switching activity in the generated SAIF file");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$toggle_start", RfProject.getSimpleDataType("void"),
				args, 1, "Instructs VCS MX to start monitoring switching activity");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$toggle_stop", RfProject.getSimpleDataType("void"),
				args, 1, "Instructs VCS MX to stop monitoring switching activity");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$toggle_reset", RfProject.getSimpleDataType("void"),
				args, 1, "Sets the toggle counter to 0 for all the nets in the current toggle region");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("outputFile", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("synthesisTimeUnit", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("mixedHdlScope", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$toggle_report", RfProject.getSimpleDataType("void"),
				args, 1, "Reports switching activity to an output file");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("inputFile", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$read_lib_saif", RfProject.getSimpleDataType("void"),
				args, 1, "Allows you to read in a state dependent and path dependent (SDPD) library forward SAIF file");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("policy", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$set_gate_level_monitoring", RfProject.getSimpleDataType("void"),
				args, 1, "Allows you to turn on or off the monitoring of nets in the design");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("frame_class_var_level", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("string", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_var", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplustblog", RfProject.getSimpleDataType("void"),
				args, 1, "The $vcdplustblog task when called during simulation dumps the variables it is sampling into the default VPD file");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplustblogoff", RfProject.getSimpleDataType("void"),
				args, 1, "Disables globally $vcdplustblog based dumping");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplustblogon", RfProject.getSimpleDataType("void"),
				args, 1, "Enables globally $vcdplustblog based dumping");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(8);
		args.add(new ArgInfo("frame_class_var_level", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("stream_spec", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("msg_type", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("msg_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("msg_severity", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("message", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("relation_spec", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("var", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$vcdplusmsglog", RfProject.getSimpleDataType("void"),
				args, 1, "Enables globally $vcdplustblog based dumping");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplusmsglogoff", RfProject.getSimpleDataType("void"),
				args, 1, "Disables globally $vcdplusmsglog based recording");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = Collections.<ArgInfo> emptyList();
		synopsys_fun = new RfNonStandardFunction("$vcdplusmsglogon", RfProject.getSimpleDataType("void"),
				args, 1, "Enables globally $vcdplusmsglog based recording");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("region_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("state", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$saif_region_monitor", RfProject.getSimpleDataType("void"),
				args, 1, "This system task allows you to monitor the specified scopes for the given region");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("assertion_type", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$xprop_assert_on", RfProject.getSimpleDataType("void"),
				args, 1, "Enable the specified assertion type");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("assertion_type", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$xprop_assert_off", RfProject.getSimpleDataType("void"),
				args, 1, "Disable the specified assertion type");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("assertion_type", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$xprop_assert_fatal", RfProject.getSimpleDataType("void"),
				args, 1, "Set the severity of the specified assertion type to fatal");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("assertion_type", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$xprop_assert_warn", RfProject.getSimpleDataType("void"),
				args, 1, "Set the severity of the specified assertion type to warning");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$saif_region_diag", RfProject.getSimpleDataType("void"),
				args, 1, "Reports the diagnostic information to the specified text file");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("instance", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("instance", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$saif_region_exclude", RfProject.getSimpleDataType("void"),
				args, 1, "This system task allows you to exclude the specified scopes for the given region");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("test_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("dir_name", RfProject.getSimpleDataType("string"), null));
		synopsys_fun = new RfNonStandardFunction("$coverage_set_test_database_name", RfProject.getSimpleDataType("void"),
				args, 1, "The $coverage_set_test_database_name is used to override the VCS default test name");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = OptimizedUtils.listAdd(null, new ArgInfo("flag", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$coverage_save_database", RfProject.getSimpleDataType("void"),
				args, 1, "The $coverage_save_database is used in oreder to not save the coverage data toa database file");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("region_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("depth", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("instance", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("instance", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$saif_region_create", RfProject.getSimpleDataType("void"),
				args, 1, "This system task allows associating a set of instances in the design with a tag name");
		fExternalSpecificSystemMethods.add(synopsys_fun);
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("region_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("report.saif", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("timescale", RfProject.getSimpleDataType(""), null));
		synopsys_fun = new RfNonStandardFunction("$saif_region_report", RfProject.getSimpleDataType("void"),
				args, 1, "This system task reports the switching activity for a given region name after issuing stop monitor command for that region");
		fExternalSpecificSystemMethods.add(synopsys_fun);

		// Cadence Specific System Tasks
		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("stimulus = <stimfile>", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("disable_last = yes|no", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("block_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("block_name", RfProject.getSimpleDataType("string"), null));
		RfNonStandardFunction cadence_fun;
		// A third holder variable is declared just above and used from here through the analog
		// entries. All of its entries still land in fExternalSpecificSystemMethods.
		cadence_fun = new RfNonStandardFunction("$fs_increment",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_increment system task lets you modify a stimulus interactively during fault simulation");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("id", RfProject.getSimpleDataType("integer"), null));
		// $dumpports_close takes a single integer id.
		cadence_fun = new RfNonStandardFunction("$dumpports_close",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $dumpports_close system task stops a running $dumpports task");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("GCF_filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("Pearl_command_filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("top_module_name", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$dlc",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $dlc system task invokes the delay calculator");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("tcl_commands", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$simvision",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $simvision launches a Simvision from the Verilog code");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("options", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$recordvars",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $recordvars system task is required to record data to a SHM (SST2) database");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("options", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$recordfile",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $recordfile task records basic design information and " +
						"sets up the recording options for variables recorded with $recordvars");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("options", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$recordsetup",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $recordsetup task records basic design and hierarchy information " +
						"and sets up the recording options for variables recorded with $recordvars");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		// $recordon, $recordoff, $recordclose and $recordabort take no parameters and pass 1.
		cadence_fun = new RfNonStandardFunction("$recordon",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $recordon system task turns recording on");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$recordoff",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $recordoff system task turns recording off");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$recordclose",
				RfProject.getSimpleDataType("void"), args, 1,
				"Use the $recordclose task to close an open database");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$recordabort",
				RfProject.getSimpleDataType("void"), args, 1,
				"Use the $recordabort task to abort recording to a database " +
						"that is no longer wanted. Any buffered information not yet written to the database\n" +
						"is discarded, and the database is deleted");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("option_settings", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_options",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_options system task is a general-purpose option-setting task. " +
						"This task can change the way other Verifault-XL system tasks operate");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("fault_tolerance_model", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_model",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_model system task defines the Verifault-XL fault selection model");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("module_instance", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("fault_descriptor", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_add",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_add system task introduces the initial fault set");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("option", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_statuses", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_read",
				RfProject.getSimpleDataType("void"), args, 1,
				"Use the $fs_read task to specify whether you want to add or delete all of the listed faults or only those faults that have\n" +
				"the specified fault statuses in the specified list file");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("module_instance", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("fault_descriptor", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_delete",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_delete system task lets you delete individual faults or an entire module of faults from the currently defined fault set");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("fault_descriptor", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_delete_equiv",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_delete_equiv system task lets you delete an entire fault equivalence class from the currently defined fault set");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("module_instance", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("fault_descriptor", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_drop_task",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_drop_task system task drops the specified faults from further simulation");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_module_instances", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_inject",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_inject system task tells Verifault-XL that you have defined your fault set, and that it can proceed with the collapse and\n" +
				"injection of all of the relevant faults. Only one call to this task is required");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_fault_table_items", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_detect_table",
				RfProject.getSimpleDataType("void"), args, 1,
				"Use the $fs_detect_table system task to specify fault detection criteria in a table");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("multichannel_descriptor", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_dictionary",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_dictionary system task creates the Verifault-XL fault dictionary");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_verilog_hierarchical_node_name", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_stimulus",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_stimulus system task outputs the values of user-identified stimulus pins to the fault dictionary file");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_verilog_hierarchical_node_name", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_strobe",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_strobe compares values of the good machine with all possible faulty machines");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_variables", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_list",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_list system task generates a list of fault descriptors and outputs the list to a file or screen display,\n" +
				"depending on the address specified by the multichannel descriptor");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_variables", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_status",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_status system task prints out a summary of detection statistics");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("fault_status", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("prime_only", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_faults",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_status system task prints out a summary of detection statistics");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("fault_descriptor", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_machine",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_machine system task enables you to use those same monitoring tasks to probe signals in the faulty machines as well");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("stim_register", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("flag", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("delay_mode", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_loadStimFile",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_loadStimFile system task lets you read your stimulus vectors from a file instead of making individual assignments to register\n" +
				"variables in the Verifault-XL file");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("fileId", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("use_mode", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_openPatFile",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_openPatFile system task lets you open a read-only file that contains vector data for use in stimulus or response comparisons");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("fileId", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("vector_register", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("EOF_flag", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("dict_mode", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_fapply",
				RfProject.getSimpleDataType("void"), args, 1,
				"Use $fs_fapply to read a single vector from the file and assign it to a specified vector register");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("fileId", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("list_of_nets", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("EOF_flag", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_fstrobe",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_fstrobe system task operates in the same way that the $fs_strobe system task does, but $fs_fstrobe uses a vector from a file opened\n" +
				"as resp by $fs_openPatFile to perform a comparison between the good machine response obtained from Verifault-XL and the response vector read from the file");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("fileId", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("list_of_nets", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("EOF_flag", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_fstrobe",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_fstrobe system task operates in the same way that the $fs_strobe system task does, but $fs_fstrobe uses a vector from a file opened\n" +
				"as resp by $fs_openPatFile to perform a comparison between the good machine response obtained from Verifault-XL and the response vector read from the file");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("hierarchical_module_name", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$fs_drop_active",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_drop_active system task drops faults from the current fault simulation if those faults are active when the task is called");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("option", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_drop_hyper",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_drop_hyper system task works in conjunction with the hyper_setting option to determine which faults are too computation-intensive and which faults take up too much memory");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$fs_abort",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_abort system task terminates a fault simulation run");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("faulty_input", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("faultfree_output", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$fs_faultfree",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $fs_faultfree system task prevents faults from propagating to the specified output");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("instance", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("argument_list", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$omiCommand",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $omiCommand system task gives access to emulator memory");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("input_port_name", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$post_int_delay",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $post_int_delay system task provides monitoring for a specified signal value after an interconnect delay");
		fExternalSpecificSystemMethods.add(cadence_fun);

		// Verilog-XL system tasks
		args = Collections.<ArgInfo> emptyList();
		// The tracing and listing tasks that follow take no parameters or a single one, return
		// void, and pass 1.
		cadence_fun = new RfNonStandardFunction("$settrace",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $settrace system task enables the tracing of simulation activity");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$cleartrace",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $cleartrace system task disables the tracing of simulation activity");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$showexpandednets",
				RfProject.getSimpleDataType("void"), args, 1,
				"This system task lists all of the vector nets that have been expanded during compilation");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$showportsnotcollapsed",
				RfProject.getSimpleDataType("void"), args, 1,
				"This system task lists all module ports that have not been collapsed during compilation");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("constant", RfProject.getSimpleDataType("int"), null));
		cadence_fun = new RfNonStandardFunction("$showmodes",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $showmodes system task displays the delay modes in effect for particular modules during simulation");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$keepcommands",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $keepcommands system tasks enables the save interactive commands in Verilog-XL history stack");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$nokeepcommands",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $nokeepcommands system tasks disables the save interactive commands in Verilog-XL history stack");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$showallinstances",
				RfProject.getSimpleDataType("void"), args, 1,
				"The system task $showallinstances displays the number of instances of each module, gate, and primitive in the entire design hierarchy");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("control", RfProject.getSimpleDataType("int"), null));
		cadence_fun = new RfNonStandardFunction("$showvariables",
				RfProject.getSimpleDataType("void"), args, 1,
				"The system task $showvariables displays information similar to that of $showvars, but allows more control over the information displayed");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$list_forces",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $list_forces system task lists the currently active force statements");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("variable", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("value", RfProject.getSimpleDataType("int"), null));
		cadence_fun = new RfNonStandardFunction("$deposit",
				RfProject.getSimpleDataType("void"), args, 1,
				"Deposits a value on a net or variable. This deposited value overrides the value from any other driver of the net or variable.\n" +
						"The value propagates to all loads of the net or variable");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("list_of_variables", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$incpattern_write",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $incpattern_write system task writes an incremental pattern file that records the value changes of specified nets or registers during simulation");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("filename", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("eof", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("list_of_variables", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$incpattern_read",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $incpattern_read task reads an incremental pattern file and places values in that file on expanded or accelerated nets");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("enable", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("list_of_expected_and_simulated_values", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$compare",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $compare system task issues a discrepancy message if an expected value and a simulated value differ during the time window in which the task runs");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("list_of_expected_and_simulated_values", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$strobe_compare",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $strobe_compare system task issues a discrepancy message if a value produced by a simulation and a corresponding expected value differ at the end\n" +
				"of the single time unit in which the task runs");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("sampling_factor", RfProject.getSimpleDataType("int"), null));
		// $startprofile and $reportprofile take one int sampling_factor; $stopprofile takes none.
		cadence_fun = new RfNonStandardFunction("$startprofile",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $startprofile system task invokes the behavior profiler. It tells the behavior profiler to begin or to continue to take samples of the simulation");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("sampling_factor", RfProject.getSimpleDataType("int"), null));
		cadence_fun = new RfNonStandardFunction("$reportprofile",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $reportprofile system tasks tells the behavior profiles to produce the following data report before the end of the simulation:\n" +
						"- Profile ranking by statement" +
						"- Profile ranking by module instance" +
						"- Profile ranking by statement class" +
						"- Profile ranking by statement type");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$stopprofile",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $stopprofile system task tells the behavior profiler to stop taking samples before the end of the simulation");
		fExternalSpecificSystemMethods.add(cadence_fun);

		// RecordVars System Tasks
		args = Collections.<ArgInfo> emptyList();
		// These record-file tasks take no parameters.
		cadence_fun = new RfNonStandardFunction("$recordfilecopy",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $recordfilecopy task is used to create a complete static copy of the currently open SST2 transition file in its current state.\n" +
						"This system task is available only in the DAI version of RecordVars");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$recordfilechange",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $recordfilechange task can be used when the incremental file options of $recordsetup have been used.\n" +
						"This system task is available only in the DAI version of RecordVars");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("command", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("option", RfProject.getSimpleDataType("int"), null));
		cadence_fun = new RfNonStandardFunction("$signalscancommand",
				RfProject.getSimpleDataType("void"), args, 1,
				"The $signalscancommand task allows you to send Signalscan commands from Verilog code to Signalscan.\nThis system task is available only in the DAI version of RecordVars");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$signalscanconnect",	RfProject.getSimpleDataType("void"), args, 1,
				"Use the $signalscanconnect task to connect to a running Signalscan.\nThis system task is available only in the DAI version of RecordVars");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$signalscanabort", RfProject.getSimpleDataType("void"), args, 1,
				"Use the $signalscanabort task to abort any current interactive connection with Signalscan that was initiated with the $signalscan or $signalscanconnect task" +
				"This system task is available only in the DAI version of RecordVars");
		fExternalSpecificSystemMethods.add(cadence_fun);


		// Simvision System Tasks

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("destination", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("source", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("string"), null));
		// The four tasks here type every parameter as string, including time and verbosity values.
		cadence_fun = new RfNonStandardFunction("$nc_mirror", RfProject.getSimpleDataType("void"), args, 1,
				"Use the $nc_mirror() system task to trace the value of any Verilog variable/wire lying anywhere in the design from a Verilog module");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(5);
		args.add(new ArgInfo("source", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("value", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("time", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("delay_type", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$nc_deposit", RfProject.getSimpleDataType("void"), args, 1,
				"Use the $nc_deposit() system task to deposit a value on a Verilog variable/wire");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(7);
		args.add(new ArgInfo("source", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("value", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("after_time", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("rel_time", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("repeat_time", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("cancel_time", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$nc_force", RfProject.getSimpleDataType("void"), args, 1,
				"Use the $nc_force() system task to force a value on a Verilog signal/port/variable/wire");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("source", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("keepvalue", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("verbose", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$nc_release", RfProject.getSimpleDataType("void"), args, 1,
				"Use the $nc_release() system task to release a force on an object");
		fExternalSpecificSystemMethods.add(cadence_fun);

		// Simpower System Tasks

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("power_domain_register", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("instance", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_get_power_domain", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_get_power_domain system task gets the power domain of interest and places its full path name in the power_domain_register");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_register", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_powerdown", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_powerdown system task links the link_register to the power-down state of the power domain of interest");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_register", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_standby", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_standby system task links the link_register to the standby state of the power domain of interest");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_register", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_state", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_state system task links the link_register to the current state of the power domain of interest");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_variable", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_voltage", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_voltage system task links the link_variable to the voltage of the power domain of interest");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_variable", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_gnd_voltage", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_gnd_voltage system task links the link_variable to the ground voltage of the power domain of interest");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_variable", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_nmos_voltage", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_nmos_voltage system task links the link_variable to the nmos bias voltage of the power domain of interest");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_variable", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_pmos_voltage", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_pmos_voltage system task links the link_variable to the pmos bias voltage of the power domain of interest");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_variable", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_nominal_condition", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_nominal_condition system task links the link_register to the current nominal condition of the power domain of interest");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_variable", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_power_mode", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_power_mode system task links the link_register to the current power mode of the power domain of interest");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_variable", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_trans_latency", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_trans_latency system task links the link_variable to the time it will take the power domain of interest to finish its transition to a different nominal condition");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("link_variable", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("power_domain", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$lps_link_power_domain_trans_voltage", RfProject.getSimpleDataType("void"), args, 1,
				"The $lps_link_power_domain_trans_voltage system task links the link_variable to the value of the voltage of the power domain of interest when the transition to a new nominal condition has completed");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		// $lps_enabled takes no parameters, returns integer, and passes 0.
		cadence_fun = new RfNonStandardFunction("$lps_enabled", RfProject.getSimpleDataType("integer"), args, 0,
				"This function returns 1 if low-power simulation has been enabled in the design with the elaborator -lps_cpf option, and if the simulation option -lps_off is not used");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		// $lps_get_stime returns the time type.
		cadence_fun = new RfNonStandardFunction("$lps_get_stime", RfProject.getSimpleDataType("time"), args, 0,
				"This function returns the simulation time (a time variable) for the start of low-power simulation");
		fExternalSpecificSystemMethods.add(cadence_fun);

		// Spectre System Functions

		args = OptimizedUtils.listAdd(null, new ArgInfo("timescale", RfProject.getSimpleDataType(""), null));
		// $abstime and $temperature return the empty-named type and pass 0.
		cadence_fun = new RfNonStandardFunction("$abstime", RfProject.getSimpleDataType(""), args, 0,
				"Use the $abstime function to obtain the current simulation time in seconds");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = Collections.<ArgInfo> emptyList();
		cadence_fun = new RfNonStandardFunction("$temperature", RfProject.getSimpleDataType(""), args, 0,
				"Use the $temperature function to obtain the ambient temperature of a circuit in degrees Kelvin");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("param", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("expression", RfProject.getSimpleDataType(""), null));
		// $simparam, $cds_get_analog_value and $cgav return real.
		cadence_fun = new RfNonStandardFunction("$simparam", RfProject.getSimpleDataType("real"), args, 0,
				"Use the $simparam function to query the value of the scale, gmin, or iteration simulation parameters");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = OptimizedUtils.listAdd(null, new ArgInfo("temp", RfProject.getSimpleDataType(""), null));
		cadence_fun = new RfNonStandardFunction("$vt", RfProject.getSimpleDataType(""), args, 0,
				"Use the $vt function to obtain the thermal voltage, (kT/q), of a circuit");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("hierarchical_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("index", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("quantity_qualifier", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$cds_get_analog_value", RfProject.getSimpleDataType("real"), args, 0,
				"Use the $cds_get_analog_value function to obtain the analog voltage at the moment where the function is triggered");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("hierarchical_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("index", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("quantity_qualifier", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$cgav", RfProject.getSimpleDataType("real"), args, 0,
				"The $cgav function, if the hierarchy being probed exists, returns a real value that is used in assertions to check the current voltage value at the node");
		fExternalSpecificSystemMethods.add(cadence_fun);

		// Spectre analog computation system calls

		args = new ArrayList<ArgInfo>(2);
		args.add(new ArgInfo("hierarchical_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("index", RfProject.getSimpleDataType("integer"), null));
		// The three analog query entries return int and carry empty descriptions.
		cadence_fun = new RfNonStandardFunction("$cds_analog_exists", RfProject.getSimpleDataType("int"), args, 0, "");
		fExternalSpecificSystemMethods.add(cadence_fun);

		args = new ArrayList<ArgInfo>(1);
		args.add(new ArgInfo("hierarchical_name", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$cds_analog_get_width", RfProject.getSimpleDataType("int"), args, 0, "");
		fExternalSpecificSystemMethods.add(cadence_fun);


		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("hierarchical_name", RfProject.getSimpleDataType("string"), null));
		args.add(new ArgInfo("index", RfProject.getSimpleDataType("integer"), null));
		args.add(new ArgInfo("quantity_qualifier", RfProject.getSimpleDataType("string"), null));
		cadence_fun = new RfNonStandardFunction("$cds_analog_is_valid", RfProject.getSimpleDataType("int"), args, 0, "");
		fExternalSpecificSystemMethods.add(cadence_fun);

		// Timing check system tasks

		args = new ArrayList<ArgInfo>(4);
		// Back to fFunctions: the timing checks are standard RfPredefinedFunction entries, visible
		// to lookups right after init(). The events use the event type, the limits use int, and
		// the notifier is an optional bit.
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		// $setup returns void, passes 0, and has an empty description, as does every timing check
		// here.
		fun = new RfPredefinedFunction("$setup", RfProject.getSimpleDataType("void"), args, 0, "");
		// The last block of init() writes to fFunctions again, after the external list is
		// complete.
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		fun = new RfPredefinedFunction("$hold", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		// $setuphold records nine parameters: four required, then five marked optional.
		args = new ArrayList<ArgInfo>(9);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("setup_limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("hold_limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		args.add(new ArgInfo("timestamp_condition", RfProject.getSimpleDataType("logic"), "[optional]", null));
		args.add(new ArgInfo("timecheck_condition", RfProject.getSimpleDataType("logic"), "[optional]", null));
		args.add(new ArgInfo("delayed_reference", RfProject.getSimpleDataType(""), "[optional]", null));
		args.add(new ArgInfo("delayed_data", RfProject.getSimpleDataType(""), "[optional]", null));
		// $setuphold has the same void, 0, empty-description form as $setup.
		fun = new RfPredefinedFunction("$setuphold", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		fun = new RfPredefinedFunction("$removal", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		fun = new RfPredefinedFunction("$recovery", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(9);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("recover_limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("removal_limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		args.add(new ArgInfo("timestamp_condition", RfProject.getSimpleDataType("logic"), "[optional]", null));
		args.add(new ArgInfo("timecheck_condition", RfProject.getSimpleDataType("logic"), "[optional]", null));
		args.add(new ArgInfo("delayed_reference", RfProject.getSimpleDataType(""), "[optional]", null));
		args.add(new ArgInfo("delayed_data", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$recrem", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		// $skew has the four-parameter layout of $hold.
		fun = new RfPredefinedFunction("$skew", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		args = new ArrayList<ArgInfo>(6);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		args.add(new ArgInfo("event_based_flag", RfProject.getSimpleDataType(""), "[optional]", null));
		args.add(new ArgInfo("remain_active_flag", RfProject.getSimpleDataType(""), "[optional]", null));
		// $timeskew adds two optional untyped flags after the notifier.
		fun = new RfPredefinedFunction("$timeskew", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		// The two limits are named "limit 1" and "limit 2", with a space, since ArgInfo takes any
		// string as a name.
		args = new ArrayList<ArgInfo>(7);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("limit 1", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("limit 2", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		args.add(new ArgInfo("event_based_flag", RfProject.getSimpleDataType(""), "[optional]", null));
		args.add(new ArgInfo("remain_active_flag", RfProject.getSimpleDataType(""), "[optional]", null));
		fun = new RfPredefinedFunction("$fullskew", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		// threshold is an untyped optional parameter between limit and notifier.
		args = new ArrayList<ArgInfo>(4);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("threshold", RfProject.getSimpleDataType(""), "[optional]", null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		// $width takes a reference event but no data event.
		fun = new RfPredefinedFunction("$width", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		// $period records only a reference event, a limit and an optional notifier.
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("limit", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		fun = new RfPredefinedFunction("$period", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

		// The initial capacity of 3 is only a sizing hint; the ArrayList grows to hold all five
		// parameters added below.
		args = new ArrayList<ArgInfo>(3);
		args.add(new ArgInfo("reference_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("data_event", RfProject.getSimpleDataType("event"), null));
		args.add(new ArgInfo("start_edge_offset", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("end_edge_offset", RfProject.getSimpleDataType(""), null));
		args.add(new ArgInfo("notifier", RfProject.getSimpleDataType("bit"), "[optional]", null));
		// $nochange takes the two edge offsets untyped and closes init().
		fun = new RfPredefinedFunction("$nochange", RfProject.getSimpleDataType("void"), args, 0, "");
		fFunctions.put(null, fun);

	}


  /**
   * Find all classes with a specified prefix name.
   * @param prefixName The prefix to search for
   * @param matchingType The matching type for search
   * @return a collection of all items.
   */
  public List<RfClass> getClassesWithPrefix(String prefixName, int matchingType, int mcdLevel) {
    // Delegates to internalGetResultList over fClasses. A matchingType of exactly 1 does a direct
    // get by prefixName; other values scan, stopping after the first match when bit 0 is set. The
    // returned list is newly built on each call.
    return internalGetResultList(fClasses, prefixName, matchingType);
  }

  /**
   * Find a class with specified prefix name.
   * @param prefixName The prefix to search for
   * @param matchingType The matching type for search
   * @return the first found class
   */
  public RfClass getClassWithPrefix(String prefixName, int matchingType, int mcdLevel) {
    // Delegates to internalGetResultElem, which returns one class or null. For any matchingType
    // other than 1, the first match met while iterating values() wins.
    return internalGetResultElem(fClasses, prefixName, matchingType);
  }

  /**
   * Get all classes from the project's scope.
   *
   * @return a collection with all classes
   */
  public Collection<RfClass> getAllClasses() {
    // Returns values() of fClasses as is, without a copy or a null check, so it needs a prior
    // init().
    return fClasses.values();
  }

  /**
   * Find all scalar types with specified prefix name.
   *
   * @param prefixName  The prefix to search for.
   * @param matchingType The matching type for search
   * @return Returns a list with all found items.
   */
  public List<RfScalarType> getScalarTypesWithPrefix(String prefixName, int matchingType) {
    // Same delegation as the class list lookup, applied to the scalar registry.
    return internalGetResultList(fScalars, prefixName, matchingType);
  }

  /**
   * Find a property sequence with specified prefix name.
   *
   * @param prefixName  The prefix to search for.
   * @param matchingType The matching type for search
   * @return Returns a property sequence found.
   */
  public RfPropertySequence getPropertySequenceTypeWithPrefix(String prefixName, int matchingType) {
    // The only reader of fPropertySequences. With matchingType 1 this is a direct get of
    // "property" or "sequence".
    return internalGetResultElem(fPropertySequences, prefixName, matchingType);
  }

  /**
   * Find a scalar type with one specified prefix name.
   *
   * @param prefixName The prefix to search for.
   * @param matchingType The matching type for search
   * @return Returns a type, if found.
   */
  public RfScalarType getScalarTypeWithPrefix(String prefixName, int matchingType) {
    // Single-result scalar lookup, null when nothing matches.
    return internalGetResultElem(fScalars, prefixName, matchingType);
  }

  /**
   * Get a collection with all scalars found.
   *
   * @return Returns a collection with all scalars.
   */
  public Collection<RfScalarType> getAllScalars() {
    // Returns values() of fScalars without a copy or a null check.
    return fScalars.values();
  }

  /**
   * Find a function by its prefix name.
   *
   * @param prefixName  The prefix to search for.
   * @param matchingType The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private). If given, will search
   *                       only for functions with that visibility.
   * @return Returns the first function found, if any.
   */
  public RfFunction getFunctionWithPrefix(String prefixName, int matchingType, int mcdLevel,
      AccessModifier accessModifier) {
    // Only the exact value 1 takes the direct map lookup. A value such as 3, which also has bit 0
    // set, goes to the scan below.
    boolean returnFirst = matchingType == 1;
    if (returnFirst) {
      // fast search using the map (meaning === matching type only)
      RfFunction fun = fFunctions.get(prefixName);
      // No entry is filed under this exact name.
      if (fun == null) {
        return null;
      }
      // An exact name match that is a task still yields null, because this method returns only
      // entries for which isTask() is false.
      if (fun.isTask()) {
        return null;
      }
      // Private entries are hidden unless the caller passes SHOW_PRIVATE. A null modifier also
      // hides them, since null is not SHOW_PRIVATE.
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (fun.isPrivate()) {
          return null;
        }
      }
      // SHOW_PUBLIC also hides protected entries. Any other modifier lets protected entries
      // through.
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (fun.isProtected()) {
          return null;
        }
      }
      // The entry passed the kind and visibility checks.
      return fun;
    } else {
      // The scan applies the same checks in the same order (kind, privacy, protection) and only
      // then compares names.
      for (RfFunction element : fFunctions.values()) {
        if (element.isTask()) {
          continue;
        }
        if (accessModifier != AccessModifier.SHOW_PRIVATE) {
          if (element.isPrivate()) {
            continue;
          }
        }
        if (accessModifier == AccessModifier.SHOW_PUBLIC) {
          if (element.isProtected()) {
            continue;
          }
        }
        // The first entry met while iterating values() that passes every check is returned; later
        // matches are never examined.
        if (DVTStringUtil.matchesWithFlags(element.getName(), prefixName, matchingType)) {
          return element;
        }
      }
      // No entry passed every check.
      return null;
    }
  }

  /**
   * Find a task by its prefix name.
   *
   * @param prefixName  The prefix to search for.
   * @param matchingType The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private). If given, will search
   *                       only for tasks with that visibility.
   * @return Returns the first task found, if any.
   */
  public RfFunction getTaskWithPrefix(String prefixName, int matchingType, int mcdLevel,
      AccessModifier accessModifier) {
    // Mirrors getFunctionWithPrefix with the kind test inverted, so only entries for which
    // isTask() is true can be returned.
    boolean returnFirst = matchingType == 1;
    if (returnFirst) {
      // fast search using the map (meaning === matching type only)
      RfFunction fun = fFunctions.get(prefixName);
      if (fun == null) {
        return null;
      }
      // A matching name that is not a task yields null here.
      if (!fun.isTask()) {
        return null;
      }
      // Same visibility rule as for functions: private entries are shown only under SHOW_PRIVATE.
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (fun.isPrivate()) {
          return null;
        }
      }
      // Protected entries are hidden only under SHOW_PUBLIC.
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (fun.isProtected()) {
          return null;
        }
      }
      return fun;
    } else {
      // The scan returns the first task in iteration order whose name matches.
      for (RfFunction element : fFunctions.values()) {

        if (!element.isTask()) {
          continue;
        }
        if (accessModifier != AccessModifier.SHOW_PRIVATE) {
          if (element.isPrivate()) {
            continue;
          }
        }
        if (accessModifier == AccessModifier.SHOW_PUBLIC) {
          if (element.isProtected()) {
            continue;
          }
        }
        if (DVTStringUtil.matchesWithFlags(element.getName(), prefixName, matchingType)) {
          return element;
        }
      }
      return null;
    }
  }

  /**
   * Get all functions with a specified prefix name, from this scope.
   *
   * @param prefixName  The prefix name to search for.
   * @param matchingType The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private). If given, will search
   *                       only for functions with that visibility.
   * @return Returns a list with all functions found.
   */
  public List<RfFunction> getFunctionsWithPrefix(String prefixName, int matchingType, int mcdLevel,
      AccessModifier accessModifier) {
    // Always returns a new list, never null. An empty list means no match.
    List<RfFunction> result = new ArrayList<>();
    // When bit 0 of matchingType is set, the scan stops at the first match. For example, 2
    // collects every matching function, 3 returns at most one, and 1 never reaches the scan.
    boolean regardLess = ((matchingType & 1) != 0);
    boolean returnFirst = matchingType == 1;
    // Exact value 1 takes the direct get and yields at most one element.
    if (returnFirst) {
      RfFunction fun = fFunctions.get(prefixName);
      if (fun == null) {
        return result;
      }
      // A task filed under the name gives an empty result rather than null.
      if (fun.isTask()) {
        return result;
      }
      // Private entries are left out unless SHOW_PRIVATE is passed.
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (fun.isPrivate()) {
          return result;
        }
      }
      // SHOW_PUBLIC also leaves out protected entries.
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (fun.isProtected()) {
          return result;
        }
      }
      result.add(fun);
      return result;
    }
    // Scans every entry in iteration order and applies the kind and visibility filters before the
    // name test.
    for (RfFunction element : fFunctions.values()) {
      if (element.isTask()) {
        continue;
      }
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (element.isPrivate()) {
          continue;
        }
      }
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (element.isProtected()) {
          continue;
        }
      }
      if (DVTStringUtil.matchesWithFlags(element.getName(), prefixName, matchingType)) {
        result.add(element);
        // Bit 0 set means one match is enough.
        if (regardLess) {
          return result;
        }
      }
    }
    // All matches, in the order values() yields them.
    return result;
  }

  /**
   * Find all functions and tasks; do not check their visibility.
   *
   * @return Returns list with all functions.
   */

  public List<RfFunction> getAllFunctionsAndTasks() {
    // A new ArrayList is filled with references, so callers can add to or remove from it without
    // changing fFunctions. Before init() the result is simply empty.
    List<RfFunction> result = new ArrayList<>();
    if (fFunctions != null) {
      result.addAll(fFunctions.values());
    }
    return result;
  }

  /**
   * Find all tasks with a specified prefix name, from this scope.
   *
   * @param prefixName  The prefix name to search for.
   * @param matchingType The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private). If given, will search
   *                       only for tasks with that visibility.
   * @return Returns a list with all tasks found.
   */
  public List<RfFunction> getTasksWithPrefix(String prefixName, int matchingType, int mcdLevel,
      AccessModifier accessModifier) {
    // Same structure as getFunctionsWithPrefix, but keeping only entries for which isTask() is
    // true.
    List<RfFunction> result = new ArrayList<>();
    // Bit 0 stops the scan after one match; for example, 3 returns at most one task.
    boolean regardLess = ((matchingType & 1) != 0);
    boolean returnFirst = matchingType == 1;
    // Exact value 1 does a direct get by name.
    if (returnFirst) {
      RfFunction fun = fFunctions.get(prefixName);
      if (fun == null) {
        return result;
      }
      // A function filed under the name gives an empty result.
      if (!fun.isTask()) {
        return result;
      }
      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (fun.isPrivate()) {
          return result;
        }
      }
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (fun.isProtected()) {
          return result;
        }
      }
      result.add(fun);
      return result;
    }
    // The scan keeps tasks that pass the visibility rules and match the name.
    for (RfFunction element : fFunctions.values()) {
      if (!element.isTask()) {
        continue;
      }

      if (accessModifier != AccessModifier.SHOW_PRIVATE) {
        if (element.isPrivate()) {
          continue;
        }
      }
      if (accessModifier == AccessModifier.SHOW_PUBLIC) {
        if (element.isProtected()) {
          continue;
        }
      }
      if (DVTStringUtil.matchesWithFlags(element.getName(), prefixName, matchingType)) {
        result.add(element);
        if (regardLess) {
          return result;
        }
      }
    }
    return result;
  }

  /**
   * Find all members (declared locally) that are of some specified type. If none is specified, this method
   * will return all members that are declared locally : functions, classes and scalar types.
   *
   * The prefix may not be specified (if null). Use matching types for search purposes.
   *
   * @param result The list where we collect results into
   * @param searchTypes The type of elements to search for. If none is specified, it returns all members;
   * @param prefixName  The prefix name to search for.
   * @param matchingType  The matching type for search
   * @param accessModifier The specified access modifier (public, protected, private).
   * @param elemFilter Pass null or a filter that must return true in order to add the element in the result list
   * @throws MaxSizeReachedException when the filter's maximum result size is reached
   */
  public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> searchTypes,
      String prefixName, int matchingType, int mcdLevel, AccessModifier accessModifier,
      IRfElementFilter elemFilter)
      throws MaxSizeReachedException {
    // An empty prefix returns at once, leaving result untouched, while a null prefix applies no
    // name filter at all. So "" adds nothing and null adds everything that passes the type and
    // filter checks.
    if ((prefixName != null) && (prefixName.length() == 0)) {
      return;
    }
    // A null searchTypes searches all three registries. Otherwise only the registry whose class is
    // identical to searchTypes is searched, so passing a supertype such as IRfNamedElement.class
    // searches none.
    if ((searchTypes == null) || (searchTypes == RfFunction.class)) {
      if (fFunctions != null) {
        internalGetLocalMembers(result, searchTypes, fFunctions.values(), prefixName, matchingType, mcdLevel,
            accessModifier, elemFilter);
      }
    }
    // Classes are appended to the same result after functions, so the result lists functions
    // first.
    if ((searchTypes == null) || (searchTypes == RfClass.class)) {
      if (fClasses != null) {
        internalGetLocalMembers(result, searchTypes, fClasses.values(), prefixName, matchingType, mcdLevel,
            accessModifier, elemFilter);
      }
    }
    // Scalars come last. Property sequences are never part of this search.
    if ((searchTypes == null) || (searchTypes == RfScalarType.class)) {
      if (fScalars != null) {
        internalGetLocalMembers(result, searchTypes, fScalars.values(), prefixName, matchingType, mcdLevel,
            accessModifier, elemFilter);
      }
    }
  }

  /**
   * Adds to the result the candidates that match the type, the filter and the prefix.
   */
  private <T extends IRfNamedElement> void internalGetLocalMembers(Collection<T> result,
      Class<T> searchTypes, Collection<? extends IRfNamedElement> moreData,
      String prefixName, int matchingType, int mcdLevel, AccessModifier accessModifier,
      IRfElementFilter elemFilter) throws MaxSizeReachedException {

    // Walks one registry's values, filtering each element by type, then by the caller's filter,
    // then by name.
    for (IRfNamedElement element : moreData) {
      if (searchTypes != null) {
        // Elements that are not instances of searchTypes are skipped. With a null searchTypes this
        // check is bypassed.
        if (!searchTypes.isInstance(element)) {
          continue;
        }
      }
      // The caller's filter runs before the name test, and a rejected element is never counted.
      if ((elemFilter != null) && !elemFilter.validElement(element)) {
        continue;
      }
      // With a null prefix every element passes this step.
      if ((prefixName != null)
          && !DVTStringUtil.matchesWithFlags(element.getName(), prefixName, matchingType)) {
        continue;
      }
      // The unchecked cast rests on the isInstance test when searchTypes is given. With a null
      // searchTypes, T must accept any IRfNamedElement, or callers reading result get a
      // ClassCastException.
      result.add((T) element);

      // stop at max size
      if (elemFilter != null) {
        // The size check runs after each add, against the whole result collection, which may
        // already hold the caller's entries or those from an earlier registry. For example, with
        // resultMaxSize 5 and a result already holding 3, the exception comes after the second new
        // match, and the elements added so far stay in result.
        if (elemFilter.resultMaxSize() == result.size()) {
          throw new MaxSizeReachedException();
        }
      }

    }
  }

  /** Find the local member that has exactly this name. */
  public RfNamedElement getLocalMember(String name, Set<Class<? extends IRfNamedElement>> searchTypes,
      boolean goesUp, boolean referredLibraries) {
    // Exact-name lookups in a fixed order (functions, classes, scalars), where the first registry
    // that yields an entry wins, so a function and a scalar sharing a name resolve to the
    // function. searchTypes is tested with contains, so only the exact class objects select a
    // registry, and null selects all three.
    RfNamedElement result = null;
    if ((searchTypes == null) || (searchTypes.contains(RfFunction.class))) {
      if (fFunctions != null) {
        result = fFunctions.get(name);
      }
    }
    // Classes are consulted only when the function lookup found nothing or was not selected.
    if (result == null) {
      if ((searchTypes == null) || searchTypes.contains(RfClass.class)) {
        if (fClasses != null) {
          result = fClasses.get(name);
        }
      }
    }
    // Scalars are the last resort, and the result stays null if none of the selected registries
    // holds the name.
    if (result == null) {
      if ((searchTypes == null) || searchTypes.contains(RfScalarType.class)) {
        if (fScalars != null) {
          result = fScalars.get(name);
        }
      }
    }
    return result;
  }

  /**
   * Internal method for getting the results into a list.
   *
   * @param list        The list with all elements to search in
   * @param prefixName  The prefix name to search for.
   * @param matchingType The matching type for search
   */

  private <T extends RfNamedElement> List<T> internalGetResultList(DVTLinkedHashMap<String, T> list, String prefixName,
      int matchingType) {

    // A NullProtectedList is returned even when the map is null, so callers always get a list
    // object.
    NullProtectedList<T> result = new NullProtectedList<>();
    if (list == null) {
      return result;
    }

    // for search elements with this name EXACTLY
    boolean returnMany = (matchingType & 1) != 0;
    // matchingType 1 takes the get below. 3 scans and stops after the first match because bit 0 is
    // set. 2 scans and collects every match.
    boolean returnFirst = matchingType == 1;
    if (returnFirst) {
      // fast search using the map (meaning === matching type only)
      T fun = list.get(prefixName);
      // The get result is added even when it is null. Whether a null element stays in the list is
      // decided by NullProtectedList.
      result.add(fun);
      return result;
    }

    // Scans in iteration order of values() and tests each name with the same matcher the other
    // lookups use.
    for (T element : list.values()) {
      if (DVTStringUtil.matchesWithFlags(element.getName(), prefixName, matchingType)) {
        result.add(element);
        // With bit 0 set, a single element is enough.
        if (returnMany) {
          return result;
        }
      }
    }
    // Every match, or an empty list.
    return result;
  }

  /**
   * @param list The list to searh in
   * @param prefixName The prefix name/name to search for
   * @param matchingType The type of matching
   * @return The first element found, or null;
   */
  private <T extends RfNamedElement> T internalGetResultElem(DVTLinkedHashMap<String, T> list,
      String prefixName, int matchingType) {

    // A registry that was never created gives null, matching the not-found result.
    if (list == null) {
      return null;
    }

    // for search elements with this name EXACTLY
    boolean returnFirst = matchingType == 1;
    // Exact value 1 returns the map's get result as is, null when absent.
    if (returnFirst) {
      // fast search using the map (meaning === matching type only)
      T fun = list.get(prefixName);
      return fun;
    }

    for (T element : list.values()) {
      // The first match in map order is returned, whatever bit 0 of matchingType holds.
      if (DVTStringUtil.matchesWithFlags(element.getName(), prefixName, matchingType)) {
        return element;
      }
    }
    // No name matched.
    return null;
  }

  /**
   * Removes the User Defined System Methods from the project functions.
   */
  public void cleanUserDefinedSystemMethods() {
    // Walks fFunctions with its own iterator and removes through that iterator rather than calling
    // a map method mid-walk. fFunctions is not null-checked, so init() must have run.
    Iterator<RfFunction> it = fFunctions.iterator();
    while (it.hasNext()) {
      RfFunction function = it.next();
      // Only RfUserDefinedSystemFunction instances are removed. Standard entries and the
      // RfNonStandardFunction entries copied in from the simulator list stay.
      if (function instanceof RfUserDefinedSystemFunction) {
        it.remove();
      }
    }
  }

  /**
   * Method for adding user defined functions.
   *
   * @param userDefinedFunctions a list with user defined functions
   */
  public void addUserDefinedFunctions(List<String> userDefinedFunctions) {
    // A null list is a no-op, and an empty list adds nothing.
    if (userDefinedFunctions == null) {
      return;
    }

    for (String function : userDefinedFunctions) {
      // Each name becomes an RfUserDefinedSystemFunction with an empty-named return type and 0.
      // The task counterpart passes a void return and 1 instead. These are the entries
      // cleanUserDefinedSystemMethods removes. A repeated name still produces a new object for
      // each occurrence.
      fFunctions.put(null, new RfUserDefinedSystemFunction(function, RfProject.getSimpleDataType(""),
          0));
    }

  }

  /**
   * Method for adding user defined tasks.
   *
   * @param userDefinedFunctions a list with user defined tasks
   */
  public void addUserDefinedTasks(List<String> userDefinedFunctions) {
    // Null-tolerant in the same way as addUserDefinedFunctions.
    if (userDefinedFunctions == null) {
      return;
    }

    for (String function : userDefinedFunctions) {
      // The same construction as the function case, with void and 1 in place of the empty type and
      // 0.
      fFunctions.put(null, new RfUserDefinedSystemFunction(function, RfProject.getSimpleDataType("void"),
          1));
    }
  }

  /**
   * Copies every simulator-specific entry into fFunctions, which makes them visible to every
   * lookup. Because init() clears fFunctions, this call must be repeated after each init() for the
   * entries to stay visible. The source list itself is left unchanged.
   */
  public void addSimulatorSpecificSystemMethods() {
    for (RfNonStandardFunction function : fExternalSpecificSystemMethods) {
      // Unlike the other puts in this class, which pass null as the key, this put passes the
      // entry's own name.
      fFunctions.put(function.getName(), function);
    }
  }
}
