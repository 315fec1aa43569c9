package ro.evvono.dvt.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.Annotation;

public class DVTFoldingPosition extends DVTPosition implements
		IDVTFoldingPosition {
	public static final Object MARKER = new Object();

	/**
	 * get never returns null. An unknown keyword maps to UNKNOWN, which has type NULL and subtype
	 * NULL.
	 */
	private static Map<String, TypeSubType> KEYWORD_TYPES = new HashMap<String, TypeSubType>() {
		@Override
		public TypeSubType get(Object key) {
			TypeSubType typesubtype = super.get(key);

			if (typesubtype == null) {
				return TypeSubType.UNKNOWN;
			} else {
				return typesubtype;
			}
		}
		{
			put("begin", new TypeSubType(Type.BEGIN, SubType.START));
			put("end", new TypeSubType(Type.BEGIN, SubType.END));

			put("module", new TypeSubType(Type.MODULE, SubType.START));
			put("macromodule", new TypeSubType(Type.MODULE, SubType.START));
			put("connectmodule", new TypeSubType(Type.MODULE, SubType.START));
			put("endmodule", new TypeSubType(Type.MODULE, SubType.END));
			put("endconnectmodule", new TypeSubType(Type.MODULE, SubType.END));

			put("checker", new TypeSubType(Type.CHECKER, SubType.START));
			put("endchecker", new TypeSubType(Type.CHECKER, SubType.END));

			put("primitive", new TypeSubType(Type.PRIMITIVE, SubType.START));
			put("endprimitive", new TypeSubType(Type.PRIMITIVE, SubType.END));

			put("package", new TypeSubType(Type.PACKAGE, SubType.START));
			put("endpackage", new TypeSubType(Type.PACKAGE, SubType.END));

			put("function", new TypeSubType(Type.FUNCTION, SubType.START));
			put("endfunction", new TypeSubType(Type.FUNCTION, SubType.END));

			put("task", new TypeSubType(Type.TASK, SubType.START));
			put("endtask", new TypeSubType(Type.TASK, SubType.END));

			put("class", new TypeSubType(Type.CLASS, SubType.START));
			put("endclass", new TypeSubType(Type.CLASS, SubType.END));

			put("property", new TypeSubType(Type.PROPERTY, SubType.START));
			put("endproperty", new TypeSubType(Type.PROPERTY, SubType.END));

			put("generate", new TypeSubType(Type.GENERATE, SubType.START));
			put("endgenerate", new TypeSubType(Type.GENERATE, SubType.END));

			put("specify", new TypeSubType(Type.SPECIFY, SubType.START));
			put("endspecify", new TypeSubType(Type.SPECIFY, SubType.END));

			put("clocking", new TypeSubType(Type.CLOCKING, SubType.START));
			put("endclocking", new TypeSubType(Type.CLOCKING, SubType.END));

			put("config", new TypeSubType(Type.CONFIG, SubType.START));
			put("endconfig", new TypeSubType(Type.CONFIG, SubType.END));

			put("table", new TypeSubType(Type.TABLE, SubType.START));
			put("endtable", new TypeSubType(Type.TABLE, SubType.END));

			put("program", new TypeSubType(Type.PROGRAM, SubType.START));
			put("endprogram", new TypeSubType(Type.PROGRAM, SubType.END));

			put("interface", new TypeSubType(Type.INTERFACE, SubType.START));
			put("endinterface", new TypeSubType(Type.INTERFACE, SubType.END));

			put("case", new TypeSubType(Type.CASE, SubType.START));
			put("casez", new TypeSubType(Type.CASE, SubType.START));
			put("casex", new TypeSubType(Type.CASE, SubType.START));
			put("randcase", new TypeSubType(Type.CASE, SubType.START));
			put("endcase", new TypeSubType(Type.CASE, SubType.END));

			put("covergroup", new TypeSubType(Type.GROUP, SubType.START));
			put("endgroup", new TypeSubType(Type.GROUP, SubType.END));

			put("sequence", new TypeSubType(Type.SEQUENCE, SubType.START));
			put("randsequence", new TypeSubType(Type.SEQUENCE, SubType.START));
			put("endsequence", new TypeSubType(Type.SEQUENCE, SubType.END));

			put("fork", new TypeSubType(Type.FORK, SubType.START));
			put("join_none", new TypeSubType(Type.FORK, SubType.END));
			put("join_any", new TypeSubType(Type.FORK, SubType.END));
			put("join", new TypeSubType(Type.FORK, SubType.END));

			// Keywords given a null subtype rely on the caller to pass the subtype, as the
			// keyword-and-subtype constructor does.
			put("component", new TypeSubType(Type.COMPONENT, null));
			put("if", new TypeSubType(Type.IF, null));
			put("loop", new TypeSubType(Type.LOOP, null));
			put("process", new TypeSubType(Type.PROCESS, null));
			put("architecture", new TypeSubType(Type.ARCHITECTURE, null));
			put("record", new TypeSubType(Type.RECORD, null));
			put("block", new TypeSubType(Type.BLOCK, null));
			put("configuration", new TypeSubType(Type.CONFIGURATION, null));
			put("protected", new TypeSubType(Type.PROTECTED, null));
			put("for", new TypeSubType(Type.FOR, null));
			put("procedure", new TypeSubType(Type.PROCEDURE, null));
			put("entity", new TypeSubType(Type.ENTITY, null));
			put("type", new TypeSubType(Type.TYPE, null));
			put("when", new TypeSubType(Type.WHEN, null));

		}
	};

	/**
	 * Only curly braces and parentheses are folding brackets. '[' or any other char maps to
	 * UNKNOWN.
	 */
	private static Map<Character, TypeSubType> BRACKET_TYPES = new HashMap<Character, TypeSubType>() {
		@Override
		public TypeSubType get(Object key) {
			TypeSubType typesubtype = super.get(key);

			if (typesubtype == null) {
				return TypeSubType.UNKNOWN;
			} else {
				return typesubtype;
			}
		}
		{
			put('{', new TypeSubType(Type.CURLY, SubType.START));
			put('}', new TypeSubType(Type.CURLY, SubType.END));
			put('(', new TypeSubType(Type.PAREN, SubType.START));
			put(')', new TypeSubType(Type.PAREN, SubType.END));
		}
	};

	private static class TypeSubType {
		public static final TypeSubType UNKNOWN = new TypeSubType(Type.NULL,
				SubType.NULL);
		Type type;
		SubType subType;

		public TypeSubType(Type aType, SubType aSubType) {
			this.type = aType;
			this.subType = aSubType;
		}
	}

	public static enum SubType {
		START, END, ORIGINAL, NULL
	}

	public static enum Type {
		USERDEF_BRACKET, USERDEF_REGION, AUTO, MACRO_EXPANSION, IFDEF,

		CURLY, PAREN, BEGIN, MODULE, CHECKER, PRIMITIVE, PACKAGE, FUNCTION, TASK, CLASS, PROPERTY, GENERATE, SPECIFY, CLOCKING, CONFIG, TABLE, PROGRAM, INTERFACE, CASE, GROUP, SEQUENCE, FORK,

		COMPONENT, IF, LOOP, PROCESS, ARCHITECTURE, RECORD, BLOCK, CONFIGURATION, PROTECTED, PROCEDURE, ENTITY, TYPE, FOR, WHEN,

		NULL
	}

	private Type type;
	private SubType subType;
	private Annotation annotation;
	private Object data;

	public DVTFoldingPosition(int offset, int length, Type type,
			SubType subType, Object data) {
		super(offset, length);
		this.type = type;
		this.subType = subType;
		this.data = data;
	}

	public DVTFoldingPosition(int offset, int length, Type type, SubType subType) {
		this(offset, length, type, subType, null);
	}

	/**
	 * An unmapped bracket gives type NULL and subtype NULL and no exception.
	 */
	public DVTFoldingPosition(int offset, int length, char bracket) {
		this(offset, length, BRACKET_TYPES.get(bracket).type, BRACKET_TYPES
				.get(bracket).subType, null);
	}

	public DVTFoldingPosition(int offset, int length, String keyword) {
		this(offset, length, KEYWORD_TYPES.get(keyword).type, KEYWORD_TYPES
				.get(keyword).subType, null);
	}

	/**
	 * The subtype argument replaces the one in the table, so keywords such as "if" that have a
	 * null subtype can be marked start or end.
	 */
	public DVTFoldingPosition(int offset, int length, String keyword,
			SubType subType) {
		this(offset, length, KEYWORD_TYPES.get(keyword).type, subType, null);
	}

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

	@Override
	public Annotation getAnnotation() {
		return this.annotation;
	}

	public Type getType() {
		return type;
	}

	public SubType getSubType() {
		return subType;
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

	@Override
	public String toString() {
		return new StringBuilder("[").append(this.subType).append(" ").append(type).append("] ").append(super.toString()).toString();
	}

	@Override
	public int compareTo(Object position) {
		return compareOffset((IDVTFoldingPosition) position);
	}

}
