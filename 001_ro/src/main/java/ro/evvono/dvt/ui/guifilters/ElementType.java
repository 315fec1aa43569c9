package ro.evvono.dvt.ui.guifilters;

import java.util.Objects;

/**
 * The kind of an element as GUI filters see it: a kind name and the language it belongs to. A
 * <code>null</code> language stands for any language.
 */
public class ElementType
{
	public enum ElementTypeName
	{
		ACTION, ACTIVITY, ALIAS, ARCHITECTURE, ASSERT, BLOCK, CHECK, CHECKER, CHECKER_INSTANCE, CLASS, CLOCKING_BLOCK,
		COMPONENT, CONFIGURATION, CONSTRAINT, COVER_CROSS, COVER_GROUP, COVER_POINT, COVER_TRANSITION, ENTITY, EVENT,
		EXEC_BLOCK, EXPECT, FIELD, FUNCTION, GENERATE_BLOCK, INSTANCE, INTERFACE, INTERFACE_INSTANCE, LIBRARY, LINKAGE,
		MACRO, METHOD, METHOD_TYPE, MODPORT, MODULE, MODULE_INSTANCE, MSDL_ACTOR, MSDL_MODIFIER, MSDL_SCENARIO,
		NAMESPACE, ONEVENT, PACKAGE, PACKAGE_BODY, PACKAGE_INSTANCE, PARAMETER, PORT, PRIMITIVE, PROCESS, PROGRAM,
		PROGRAM_INSTANCE, PROPERTY_SEQUENCE, SIGNAL, STRUCT, SUBPROGRAM_INSTANCE, TASK, TOKEN, TYPE, TYPEDEF,
		TYPE_BODY, TYPE_PARAMETER, UNION, VARIABLE, VUNIT
	}

	public enum ElementTypeLanguage
	{
		CPP, E, MSDL, PSS, SLN, SV, VHDL
	}

	private final ElementTypeName name;
	private final ElementTypeLanguage language;

	public ElementType(ElementTypeName name, ElementTypeLanguage language)
	{
		this.name = name;
		this.language = language;
	}

	public ElementTypeName getName()
	{
		return name;
	}

	public ElementTypeLanguage getLanguage()
	{
		return language;
	}

	/**
	 * @return true when the other type has the same name and, unless either language is unset, the
	 *         same language
	 */
	public boolean covers(ElementType other)
	{
		if (other == null || name != other.name)
		{
			return false;
		}
		return language == null || other.language == null || language == other.language;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ElementType))
		{
			return false;
		}
		ElementType other = (ElementType) obj;
		return name == other.name && language == other.language;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(name, language);
	}

	@Override
	public String toString()
	{
		return language == null ? String.valueOf(name) : language + ":" + name;
	}
}
