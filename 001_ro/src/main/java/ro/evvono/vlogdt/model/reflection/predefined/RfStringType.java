/*
 * Describes the built-in string type as one shared object. Its constructor registers each string
 * method as a member, with a return type, an argument list and a description, so that calls on a
 * string value can be resolved. The type reports itself as an unpacked bit stream of unknown width
 * whose element type is BYTE. Its bit-vector evaluation uses the string context.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * The predefined data type string.
 */
public class RfStringType extends RfPredefinedScalarType implements IRfListType {
	
	/**
	 * Fixed serial version for serialized instances of this type.
	 */
	private static final long serialVersionUID = 1L;
	
	public static final String NAME = "string";
	
	/**
	 * Built once in the static block, and the constructor is private, so every caller gets this
	 * same object and its member list.
	 */
	public static final RfStringType INSTANCE;
	
	static {
		// The constructor runs while INSTANCE is still null, so code placed inside the constructor
		// must not read RfStringType.INSTANCE.
		INSTANCE = new RfStringType();
	}
	
	/**
	 * Private constructor to prevent instantiation from other code than from the static initializers.
	 */
	private RfStringType() {
		// Members are added in the order below, and each return and argument type is looked up by
		// name through RfProject.getSimpleDataType.
		super(NAME, "String data type");
		// A null argument list is passed for every method that takes no arguments: len, toupper,
		// tolower, the ato* conversions, prematch, postmatch and thismatch.
		addMember(new RfPredefinedFunction("len", RfProject.getSimpleDataType("int"), null, 0, "returns the length of the string"));
		// putc takes two arguments in call order: index i as int and value c as byte, matching the
		// byte that getc returns.
		List args = new ArrayList(2);
		args.add(new ArgInfo("i", RfProject.getSimpleDataType("int"), null));
		args.add(new ArgInfo("c", RfProject.getSimpleDataType("byte"), null));
		addMember(new RfPredefinedFunction("putc", RfProject.getSimpleDataType("void"), args, 0, "str.putc(i, c) replaces the ith character in str with the given integral value"));
		// Single-argument lists are built with OptimizedUtils.listAdd, starting from a null
		// collection.
		List getcArgs = OptimizedUtils.listAdd((Collection)null, new ArgInfo("i", RfProject.getSimpleDataType("int"), null));
		addMember(new RfPredefinedFunction("getc", RfProject.getSimpleDataType("byte"), getcArgs, 0, "str.getc(i) returns the ASCII code of the ith character in str"));
		addMember(new RfPredefinedFunction("toupper", RfProject.getSimpleDataType("string"), null, 0, "str.toupper() returns a string with characters in str converted to uppercase"));
		addMember(new RfPredefinedFunction("tolower", RfProject.getSimpleDataType("string"), null, 0, "str.tolower() returns a string with characters in str converted to lowercase"));
		// The same list object is passed to both compare and icompare, so both are declared with
		// one string argument s.
		List compareArgs = OptimizedUtils.listAdd((Collection)null, new ArgInfo("s", RfProject.getSimpleDataType("string"), null));
		addMember(new RfPredefinedFunction("compare", RfProject.getSimpleDataType("int"), compareArgs, 0, "str.compare(s) compares str and s as in the ANSI C strcmp function with regard to lexical ordering and return value"));
		addMember(new RfPredefinedFunction("icompare", RfProject.getSimpleDataType("int"), compareArgs, 0, "str.compare(s) compares str and s as in the ANSI C strcmp function with regard to lexical ordering and return value, but the comparison is case insensitive"));
		// substr takes the start and end positions i and j as ints.
		List substrArgs = new ArrayList(2);
		substrArgs.add(new ArgInfo("i", RfProject.getSimpleDataType("int"), null));
		substrArgs.add(new ArgInfo("j", RfProject.getSimpleDataType("int"), null));
		addMember(new RfPredefinedFunction("substr", RfProject.getSimpleDataType("string"), substrArgs, 0, "str.substr(i, j) returns a new string that is a substring formed by characters in position i through j of str"));
		// atoi, atohex, atooct and atobin share one signature: no arguments and an integer result.
		// Only their descriptions tell the number bases apart.
		addMember(new RfPredefinedFunction("atoi", RfProject.getSimpleDataType("integer"), null, 0, "str.atoi() returns the integer corresponding to the ASCII decimal representation in str"));
		addMember(new RfPredefinedFunction("atohex", RfProject.getSimpleDataType("integer"), null, 0, "interprets the string as hexadecimal"));
		addMember(new RfPredefinedFunction("atooct", RfProject.getSimpleDataType("integer"), null, 0, "interprets the string as octal"));
		addMember(new RfPredefinedFunction("atobin", RfProject.getSimpleDataType("integer"), null, 0, "interprets the string as binary"));
		addMember(new RfPredefinedFunction("atoreal", RfProject.getSimpleDataType("real"), null, 0, "str.atoreal() returns the real number corresponding to the ASCII decimal representation in str"));
		// intArgs is passed to itoa, hextoa, octtoa and bintoa. Each returns void because, per its
		// description, the text is stored into the string itself.
		List intArgs = OptimizedUtils.listAdd((Collection)null, new ArgInfo("i", RfProject.getSimpleDataType("integer"), null));
		addMember(new RfPredefinedFunction("itoa", RfProject.getSimpleDataType("void"), intArgs, 0, "str.itoa(i) stores the ASCII decimal representation of i into str (inverse of atoi)"));
		addMember(new RfPredefinedFunction("hextoa", RfProject.getSimpleDataType("void"), intArgs, 0, "str.hextoa(i) stores the ASCII hexadecimal representation of i into str (inverse of atohex)"));
		addMember(new RfPredefinedFunction("octtoa", RfProject.getSimpleDataType("void"), intArgs, 0, "str.octtoa(i) stores the ASCII octal representation of i into str (inverse of atooct)"));
		addMember(new RfPredefinedFunction("bintoa", RfProject.getSimpleDataType("void"), intArgs, 0, "str.bintoa(i) stores the ASCII binary representation of i into str (inverse of atobin)"));
		// realtoa is the only writer that takes a real argument, pairing with atoreal's real
		// result.
		List realArgs = OptimizedUtils.listAdd((Collection)null, new ArgInfo("r", RfProject.getSimpleDataType("real"), null));
		addMember(new RfPredefinedFunction("realtoa", RfProject.getSimpleDataType("void"), realArgs, 0, "str.realtoa(r) stores the ASCII real representation of r into str (inverse of atoreal)"));
		// From here on members are registered as RfNonStandardFunction rather than
		// RfPredefinedFunction. search returns logic rather than int.
		List searchArgs = OptimizedUtils.listAdd((Collection)null, new ArgInfo("text", RfProject.getSimpleDataType("string"), null));
		addMember(new RfNonStandardFunction("search", RfProject.getSimpleDataType("logic"), searchArgs, 0, "str.search(text) returns 0/1 if the text is not-found/found into str"));
		// The string type is looked up once and reused as the pattern argument's type.
		DataType st = RfProject.getSimpleDataType("string");
		List matchArgs = OptimizedUtils.listAdd((Collection) null, new ArgInfo("pattern", st, null));
		addMember(new RfNonStandardFunction("match", RfProject.getSimpleDataType("integer"), matchArgs, 0, "The match() method processes a regular expression pattern match. It returns 1 if the pattern is found else, it returns 0 if the pattern is not found."));
		// prematch, postmatch, thismatch and backref take no pattern. Per their descriptions they
		// read the result of the last match call, so they rely on match having run first.
		addMember(new RfNonStandardFunction("prematch", RfProject.getSimpleDataType("string"), null, 0, "The prematch() method returns the string that is located just before the string found by the last match() function call."));
		addMember(new RfNonStandardFunction("postmatch", RfProject.getSimpleDataType("string"), null, 0, "The postmatch() method returns the string that is located just after the string found by the last match() function call."));
		addMember(new RfNonStandardFunction("thismatch", RfProject.getSimpleDataType("string"), null, 0, "The thismatch() method returns the matched string, based on the" +
				"result of the last match() function call."));
		final List backrefArgs = OptimizedUtils.listAdd((Collection) null, new ArgInfo("index", new DataType("integer"), null, null));
		addMember(new RfNonStandardFunction("backref", RfProject.getSimpleDataType("string"), backrefArgs, 0, "The backref() method returns the matched patterns, based on the" +
				"last match() function call."));
		}

	/**
	 * The packed checks return false while isBitStream returns true, so the string counts as a bit
	 * stream but never as a packed one.
	 */
	@Override
	public boolean isPacked() {
		return false;
	}

	@Override
	public boolean isBitStream() {
		return true;
	}

	@Override
	public boolean isPackedBitStream() {
		return false;
	}

	/**
	 * Callers must treat -1 as "no fixed width", never as a size to compute with.
	 */
	@Override
	public int getBitSize() {
		// unknown bit size
		return -1;
	}

	/**
	 * All three associated-type methods name BYTE, giving the string a byte element type
	 * consistent with getc and putc.
	 */
	@Override
	public String getAssociatedTypeName() {
		return RfBitVectorScalarType.BYTE.getName();
	}

	@Override
	public IRfNamedElement getAssociatedBaseType() {
		return RfBitVectorScalarType.BYTE;
	}

	@Override
	public IRfNamedElement getAssociatedType() {
		return RfBitVectorScalarType.BYTE;
	}

	/**
	 * evaluator and nestedHids are not consulted. The context depends only on STRING_CONTEXT, this
	 * type and the associatedType passed in.
	 */
	@Override
	public BitVectorContext getBitVectorContext(final IHidEvaluator evaluator, final IHidEvaluationGuardian nestedHids, final IRfNamedElement associatedType) {
		return BitVectorContext.forNumberWithType(DataType.STRING_CONTEXT, this, associatedType);
	}
}
