package ro.evvono.dvt.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.Annotation;

/**
 * A folding region tagged with a construct type and a start/end subtype; ordering is by offset
 * only.
 */
public class DVTFoldingPosition extends DVTPosition implements IDVTFoldingPosition {
	
	/**
	 * Data of the positions that close one branch and open the next (else/elif): a backward
	 * match from an END skips them to reach the position that opened the construct.
	 */
	public static final Object ELSEIF = new Object();
	
	/** Possible DVTFoldingPosition types */
	public enum Type {
		USERDEF_BRACKET, USERDEF_REGION, AUTO, MACRO_EXPANSION, IFDEF,
		CURLY, PAREN,
		BEGIN, MODULE, CHECKER, PRIMITIVE, PACKAGE, FUNCTION, TASK, CLASS, PROPERTY, GENERATE, SPECIFY, 
		CLOCKING, CONFIG, TABLE, PROGRAM, INTERFACE, CASE, GROUP, SEQUENCE, FORK,
		
		//VHDL
		COMPONENT, IF, LOOP, PROCESS, ARCHITECTURE, RECORD, BLOCK, CONFIGURATION, PROTECTED,
		PROCEDURE, ENTITY, TYPE, FOR, WHEN,
		
		NULL
	}

	/** Possible DVTFoldingPosition subtypes */
	public enum SubType {
		START, END, ORIGINAL, NULL
	}

	private static class TypeSubType {
		/**
		 * Returned for unknown keywords and brackets so the constructors never dereference a null
		 * mapping.
		 */
		public static final TypeSubType NULL_VALUE = new TypeSubType(Type.NULL, SubType.NULL);
		Type type;
		SubType subType;
		public TypeSubType(Type type, SubType subType) {
			super();
			this.type = type;
			this.subType = subType;
		}
	}
	
	/** Initialize map between keywords and folding ranges */
	private static Map<String, TypeSubType> KEYWORD_TYPES = new HashMap<String, TypeSubType>(){
		{
			// Common
			put("begin",     new TypeSubType(Type.BEGIN,     SubType.START));
			// Shared by every construct closed with plain "end", so the type is BEGIN regardless
			// of what opened it.
			put("end",       new TypeSubType(Type.BEGIN,     SubType.END));
			put("module",    new TypeSubType(Type.MODULE,    SubType.START));
			put("macromodule",    new TypeSubType(Type.MODULE,    SubType.START));
			put("connectmodule",    new TypeSubType(Type.MODULE,    SubType.START));
			put("endmodule", new TypeSubType(Type.MODULE,    SubType.END));
			put("endconnectmodule", new TypeSubType(Type.MODULE,    SubType.END));
			put("checker",   new TypeSubType(Type.CHECKER,   SubType.START));
			put("endchecker",new TypeSubType(Type.CHECKER,   SubType.END));
			put("primitive", new TypeSubType(Type.PRIMITIVE, SubType.START));
			put("endprimitive", new TypeSubType(Type.PRIMITIVE, SubType.END));
			put("package",   new TypeSubType(Type.PACKAGE,   SubType.START));
			put("endpackage",new TypeSubType(Type.PACKAGE,   SubType.END));
			put("function",  new TypeSubType(Type.FUNCTION,  SubType.START));
			put("endfunction",new TypeSubType(Type.FUNCTION, SubType.END));
			put("task",      new TypeSubType(Type.TASK,      SubType.START));
			put("endtask",   new TypeSubType(Type.TASK,      SubType.END));
			put("class",     new TypeSubType(Type.CLASS,     SubType.START));
			put("endclass",  new TypeSubType(Type.CLASS,     SubType.END));
			put("property",  new TypeSubType(Type.PROPERTY,  SubType.START));
			put("endproperty",new TypeSubType(Type.PROPERTY,  SubType.END));
			put("generate",  new TypeSubType(Type.GENERATE,  SubType.START));
			put("endgenerate",new TypeSubType(Type.GENERATE,  SubType.END));
			put("specify",   new TypeSubType(Type.SPECIFY,   SubType.START));
			put("endspecify",new TypeSubType(Type.SPECIFY,   SubType.END));
			put("clocking",  new TypeSubType(Type.CLOCKING,  SubType.START));
			put("endclocking",new TypeSubType(Type.CLOCKING,  SubType.END));
			put("config",    new TypeSubType(Type.CONFIG,    SubType.START));
			put("endconfig", new TypeSubType(Type.CONFIG,    SubType.END));
			put("table",     new TypeSubType(Type.TABLE,     SubType.START));
			put("endtable",  new TypeSubType(Type.TABLE,     SubType.END));
			put("program",   new TypeSubType(Type.PROGRAM,   SubType.START));
			put("endprogram",new TypeSubType(Type.PROGRAM,   SubType.END));
			// The doubled semicolon is just an empty statement.
			put("interface", new TypeSubType(Type.INTERFACE, SubType.START));;
			put("endinterface",new TypeSubType(Type.INTERFACE,SubType.END));
			
			// Case statements
			put("case",      new TypeSubType(Type.CASE,      SubType.START));
			put("casez",     new TypeSubType(Type.CASE,      SubType.START));
			put("casex",     new TypeSubType(Type.CASE,      SubType.START));
			put("randcase",  new TypeSubType(Type.CASE,      SubType.START));
			put("endcase",   new TypeSubType(Type.CASE,      SubType.END));
						
			// e and SystemVerilog functional coverage
			put("covergroup",new TypeSubType(Type.GROUP, SubType.START));
			put("endgroup",  new TypeSubType(Type.GROUP, SubType.END));
			
			// SystemVerilog sequences
			put("sequence",   new TypeSubType(Type.SEQUENCE, SubType.START));
			put("randsequence",new TypeSubType(Type.SEQUENCE, SubType.START));
			put("endsequence",new TypeSubType(Type.SEQUENCE, SubType.END));
			
			// SystemVerilog fork/join blocks
			put("fork",       new TypeSubType(Type.FORK, SubType.START));
			// All three join forms close a fork block.
			put("join_none",  new TypeSubType(Type.FORK, SubType.END));
			put("join_any",   new TypeSubType(Type.FORK, SubType.END));
			put("join",       new TypeSubType(Type.FORK, SubType.END));
			
			//VHDL
			put("component",     new TypeSubType(Type.COMPONENT, null));
			put("if",            new TypeSubType(Type.IF, null));
			put("loop",          new TypeSubType(Type.LOOP, null));
			put("process",       new TypeSubType(Type.PROCESS, null));
			put("architecture",  new TypeSubType(Type.ARCHITECTURE, null));
			put("record",        new TypeSubType(Type.RECORD, null));
			put("block",         new TypeSubType(Type.BLOCK, null));
			put("configuration", new TypeSubType(Type.CONFIGURATION, null));
			put("protected",     new TypeSubType(Type.PROTECTED, null));
			put("for",           new TypeSubType(Type.FOR, null));
			put("procedure",     new TypeSubType(Type.PROCEDURE, null));
			put("entity",        new TypeSubType(Type.ENTITY, null));
			put("type",          new TypeSubType(Type.TYPE, null));
			put("when",          new TypeSubType(Type.WHEN, null));
		}
		// Overriding get makes a missing key give NULL_VALUE instead of null; containsKey still
		// reports a miss.
		@Override
		public TypeSubType get(Object key) {
			TypeSubType value = super.get(key);
			if (value == null) {
				value = TypeSubType.NULL_VALUE;
			}
			return value;
		}
	};
	
	/** Initialize map between brackets and folding ranges */
	private static Map<Character, TypeSubType> BRACKET_TYPES = new HashMap<Character, TypeSubType>(){
		{
			put('{',          new TypeSubType(Type.CURLY,      SubType.START));
			put('}',          new TypeSubType(Type.CURLY,      SubType.END));
			put('(',          new TypeSubType(Type.PAREN,      SubType.START));
			put(')',          new TypeSubType(Type.PAREN,      SubType.END));
		}
		@Override
		public TypeSubType get(Object key) {
			TypeSubType value = super.get(key);
			if (value == null) {
				value = TypeSubType.NULL_VALUE;
			}
			return value;
		}
	};
	
	/** Folding position type, useful for sorting folding positions */
	private Type type;
	
	/** Folding position subtype, useful for setting the same type of folding for positions of different types */
	private SubType subType;
	
	/** An Annotation representing a folded position */
	private Annotation annotation;
	
	/** extra data attached to a folding position */
	private Object data;
	
	/**
	 * Constructor for DVTFoldingPosition 
	 * @param offset Offset of folding position
	 * @param length Length of folding position
	 * @param type Type of folding position
	 * @param subType Subtype of folding position
	 * @param data Extra data attached to the folding position
	 */
	public DVTFoldingPosition(int offset, int length,
			Type type, SubType subType, Object data) {
		super(offset, length);
		this.type = type;
		this.subType = subType;
		this.data = data;
	}

	/**
	 * Constructor for DVTFoldingPosition 
	 * @param offset Offset of folding position
	 * @param length Length of folding position
	 * @param type Type of folding position
	 * @param subType Subtype of folding position
	 */
	public DVTFoldingPosition(int offset, int length,
			Type type, SubType subType) {
		this(offset, length, type, subType, null);
	}
	
	/**
	 * Constructor for DVTFoldingPosition 
	 * @param offset Offset of folding position
	 * @param length Length of folding position
	 * @param bracket Type of bracket { (, }, etc.
	 */
	public DVTFoldingPosition(int offset, int length, char bracket) {
		// A character with no mapping, such as '[', yields type NULL and subtype NULL.
		this(offset, length, BRACKET_TYPES.get(bracket).type, BRACKET_TYPES.get(bracket).subType, null);
	}
	
	/**
	 * Constructor for DVTFoldingPosition 
	 * @param offset Offset of folding position
	 * @param length Length of folding position
	 * @param keyword Keyword (begin, fork, class, etc)
	 */
	public DVTFoldingPosition(int offset, int length, String keyword) {
		// An unknown or null keyword yields type NULL and subtype NULL instead of throwing.
		this(offset, length, KEYWORD_TYPES.get(keyword).type, KEYWORD_TYPES.get(keyword).subType, null);
	}
	
	/**
	 * Constructor for DVTFoldingPosition 
	 * @param offset Offset of folding position
	 * @param length Length of folding position
	 * @param keyword Keyword (begin, fork, class, etc)
	 * @param subType Subtype of folding position {START, END}
	 */
	public DVTFoldingPosition(int offset, int length, String keyword,
			SubType subType) {
		// The caller's subtype wins over the table's; this is how VHDL keywords get a START or
		// END.
		this(offset, length, KEYWORD_TYPES.get(keyword).type, subType, null);
	}

	/**
	 * Set a folding annotation to the folding position
	 * @param annotation some annotation 
	 */
	@Override
	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}
	
	public void setData(Object data) {
		this.data = data;
	}
	
	public Object getData() {
		return data;
	}
	
	/**
	 * @return the assigned DVTFoldingPosition folding annotation
	 */
	@Override
	public Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * @return the DVTFoldingPosition type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @return the DVTFoldingPosition subtype
	 */
	public SubType getSubType() {
		return subType;
	}

	/**
	 * @param other Folding position
	 * @return -1 if other's offset is higher, 1 if other's offset is smaller, 0 if the offsets are equal 
	 */
	public int compareByOffset(IDVTFoldingPosition other) {
		// Sorts by offset alone: two positions with equal offsets but different lengths compare as
		// 0.
		if (other.getOffset() > offset)
			return -1;
		else if (other.getOffset() < offset)
			return 1;
		else
			return 0;
	}
	
	/**
	 * 
	 * @param offset Folding position offset
	 * @param length Folding position length
	 * @return true if the given range is contained within this folding position
	 */
	public boolean overlaps(int offset, int length) {
		// Despite its name this is a containment test: true only when the given range lies fully
		// inside this one, including shared boundaries. For example, 10..30 with offset 15 and
		// length 5 gives true.
		if ((this.offset <= offset) && (this.offset + this.length >= offset + length))
			return true;
		else
			return false;
	}
	
	/**
	 * 
	 * @param offset Folding position offset
	 * @param length Folding position length
	 * @return true if this folding position is contained within the given range
	 */
	public boolean contains(int offset, int length) {
		// The inverse of overlaps: true when this position lies fully inside the given range.
		if ((offset <= this.offset) && (offset + length >= this.offset + this.length))
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		return "[" + subType + " " + type + "] " + super.toString();
	}

	@Override
	public int compareTo(Object o) {
		// Throws ClassCastException if the argument is not an IDVTFoldingPosition.
		return compareByOffset((IDVTFoldingPosition)o);
	}
	
	

	/**
	 * Only the start offsets are compared, so two positions that start together compare as equal
	 * whatever their lengths are.
	 */
	public int compareOffset(IDVTFoldingPosition other) {
		if (other.getOffset() > offset) {
			return -1;
		} else if (other.getOffset() < offset) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * The bounds are inclusive. Offset 10 with length 5 contains (12,3), which ends at 15, but not
	 * (12,4).
	 */
	public boolean containsRange(int offset, int length) {
		if ((this.offset <= offset) && ((this.offset + this.length) >= (offset + length))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This is the reverse of containsRange, and a range equal to this position counts as
	 * containing it.
	 */
	public boolean isContainedIn(int offset, int length) {
		if ((offset <= this.offset) && ((offset + length) >= (this.offset + this.length))) {
			return true;
		} else {
			return false;
		}
	}
}
