package ro.evvono.edt.base.model.reflection;

import java.util.List;

import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * Type reference filled while walking a declaration: the type's name as written (def), the name of
 * its element type (baseName) and package, how many "list of" wrap it, the kind of base type and what
 * the declaration adds (instance, physical, port direction, default value, ranges, enum items ...).
 */
public class WrapperType
{
	public String name;
	public String def;
	public String baseName;
	public String packageName;
	public String elemTypeName;
	public int elemTypeKind;
	public int baseType;
	public int listDepth;
	public String keyName;
	public boolean typeFromName;
	public boolean isGenerated;
	public boolean isPhysical;
	public boolean isInstance;
	public boolean isNotSDLParam;
	public boolean isDollar;
	/** The type is that of one item of the named list (it, prev). */
	public boolean getItem;
	public int direction;
	public String argDefault;
	public LineInfo line;
	public LineInfo endLine;
	public CommentBlock comment;
	public AST typeAST;
	public List<Range> ranges;
	public List<RfEnum> enums;
	public ReparseElement[] reparseStack;

	public WrapperType()
	{
	}

	public WrapperType(String def, String baseName, LineInfo line, CommentBlock comment, ReparseElement[] reparseStack)
	{
		this.def = def;
		this.baseName = baseName;
		this.line = line;
		this.comment = comment;
		this.reparseStack = reparseStack;
	}

	/**
	 * Copies every field of the given type; the lists are shared.
	 */
	public WrapperType(WrapperType other)
	{
		name = other.name;
		def = other.def;
		baseName = other.baseName;
		packageName = other.packageName;
		elemTypeName = other.elemTypeName;
		elemTypeKind = other.elemTypeKind;
		baseType = other.baseType;
		listDepth = other.listDepth;
		keyName = other.keyName;
		typeFromName = other.typeFromName;
		isGenerated = other.isGenerated;
		isPhysical = other.isPhysical;
		isInstance = other.isInstance;
		isNotSDLParam = other.isNotSDLParam;
		isDollar = other.isDollar;
		getItem = other.getItem;
		direction = other.direction;
		argDefault = other.argDefault;
		line = other.line;
		endLine = other.endLine;
		comment = other.comment;
		typeAST = other.typeAST;
		ranges = other.ranges;
		enums = other.enums;
		reparseStack = other.reparseStack;
	}

	public WrapperType setBaseType(int baseType)
	{
		this.baseType = baseType;
		return this;
	}

	public WrapperType setBaseName(String baseName)
	{
		this.baseName = baseName;
		return this;
	}

	public WrapperType setDefName(String def)
	{
		this.def = def;
		return this;
	}

	/**
	 * Builds the type of a written type name: each leading "list of" (or "list (key: k) of") adds one list
	 * level, and the rest names the element type.
	 */
	public static WrapperType fromName(String typeName)
	{
		// A null name gives null names and a depth of 0. For example, "list of list of int" gives
		// a depth of 2 and "int", and "list (key: id) of packet" gives a depth of 1 and "packet".
		// keyName stays unset.
		WrapperType result = new WrapperType();
		String name = typeName == null ? null : typeName.trim();
		int k;
		while (name != null && (k = endIndexOfListOf(name)) > -1)
		{
			result.listDepth++;
			name = name.substring(k).trim();
		}
		result.def = name;
		result.baseName = name;
		result.elemTypeName = name;
		return result;
	}

	/**
	 * The index just after a leading "list of " or "list (key: ...) of " in the name, or -1 when it does
	 * not start with one.
	 */
	public static int endIndexOfListOf(String name)
	{
		// Case matters: "List of int" is not a list.
		if (name == null || !name.startsWith("list"))
		{
			return -1;
		}
		// 4 is the length of "list".
		int i = 4;
		while (i < name.length() && Character.isWhitespace(name.charAt(i)))
		{
			i++;
		}
		if (i < name.length() && name.charAt(i) == '(')
		{
			// The key part ends at the first ')'; without one, the name is not a list.
			int close = name.indexOf(')', i);
			if (close < 0)
			{
				return -1;
			}
			i = close + 1;
			while (i < name.length() && Character.isWhitespace(name.charAt(i)))
			{
				i++;
			}
		}
		else if (i == 4)
		{
			return -1;
		}
		// "of" must be followed by a space and at least one more character. Since fromName trims,
		// "list of" alone stays a plain name.
		if (!name.startsWith("of", i) || i + 2 >= name.length() || !Character.isWhitespace(name.charAt(i + 2)))
		{
			return -1;
		}
		i += 2;
		while (i < name.length() && Character.isWhitespace(name.charAt(i)))
		{
			i++;
		}
		return i;
	}
}
