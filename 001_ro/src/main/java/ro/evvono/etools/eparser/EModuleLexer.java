/*
 * Carries the module state that the as_computed code of a macro reads and changes while it runs:
 * the module's name, package and current line, the enclosing struct, the texts its placeholders
 * matched (by group name) and a "unique" value. The parser link answers getRfManager, preprocess
 * and parseExpression. Without a parser, each of these answers null or returns the text unchanged.
 * An exception stored by the as_computed code is held in a single slot, which
 * readAsComputedInvocationException reads and empties.
 */
package ro.evvono.etools.eparser;

import java.util.HashMap;
import java.util.Map;

import antlr.collections.AST;
import ro.evvono.etools.eparser.ascomputed.IRfManager;

/**
 * State of the e module being read, as the as_computed code run from it sees it: the module's name,
 * package and current line, the enclosing struct, the groups matched by the macro being expanded, the
 * name given to its "&lt;?&gt;" marks and the exception its code stored.
 */
public class EModuleLexer
{
	private final EParser parser;
	private final String eModuleName;
	private String packageName;
	private String enclosingStructFullName;
	/**
	 * The line of the code being expanded; getGroup gives it to a default group.
	 */
	private int line;
	private String unique;
	/**
	 * Group texts keyed by name; EModuleParser stores the placeholders of a macro use under "1",
	 * "2", ... in pattern order.
	 */
	private final Map<String, EGroup> groups = new HashMap<>();
	private Exception asComputedInvocationException;

	public EModuleLexer(EParser parser, String eModuleName, String packageName)
	{
		this.parser = parser;
		this.eModuleName = eModuleName;
		this.packageName = packageName;
	}

	public String getEModuleName()
	{
		return eModuleName;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getEnclosingStructFullName()
	{
		return enclosingStructFullName;
	}

	public void setEnclosingStructFullName(String enclosingStructFullName)
	{
		this.enclosingStructFullName = enclosingStructFullName;
	}

	public int getLine()
	{
		return line;
	}

	public void setLine(int line)
	{
		this.line = line;
	}

	public String getUnique()
	{
		return unique;
	}

	public void setUnique(String unique)
	{
		this.unique = unique;
	}

	/**
	 * The text matched by the given group of the macro being expanded, or the default when it matched nothing.
	 */
	public EGroup getGroup(String name, String defaultText)
	{
		EGroup group = groups.get(name);
		// A missing group is built on the spot from defaultText, which therefore must not be null;
		// it is not stored, so the next call builds another.
		return group != null ? group : new EGroup(defaultText, line, 0, 1, defaultText.length(), false);
	}

	public void setGroup(String name, EGroup group)
	{
		groups.put(name, group);
	}

	public IRfManager getRfManager()
	{
		// Without a parser there is no manager.
		return parser == null ? null : parser.getRfManager();
	}

	public void setAsComputedInvocationException(Exception e)
	{
		asComputedInvocationException = e;
	}

	/**
	 * Returns the exception the as_computed code stored and clears it.
	 */
	public Exception readAsComputedInvocationException()
	{
		Exception result = asComputedInvocationException;
		// Cleared on read, so the same exception is reported only once.
		asComputedInvocationException = null;
		return result;
	}

	/**
	 * Expands the user defines of the parser in the given text.
	 */
	public String preprocess(String text) throws EToolsException
	{
		return parser == null ? text : parser.expandDefines(text);
	}

	/**
	 * Parses a piece of text of this module as the given rule ("exp": an expression).
	 */
	public AST parseExpression(EGroup group, String rule, boolean logging)
	{
		return parser == null ? null : parser.parseExpression(group, rule, logging);
	}
}
