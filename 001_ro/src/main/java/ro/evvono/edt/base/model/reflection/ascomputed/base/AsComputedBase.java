package ro.evvono.edt.base.model.reflection.ascomputed.base;

import com.google.re2j.Matcher;
import com.google.re2j.Pattern;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.etools.eparser.EGroup;
import ro.evvono.etools.eparser.EModuleLexer;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.ascomputed.AsComputedException;
import ro.evvono.etools.eparser.ascomputed.RejectMatchException;

/**
 * Base class of the as_computed code translated to java; holds the
 * built-in functions available to that code.
 * Objects of type AsComputedBase implement the java.io.Serializable 
 * interface
 */
public class AsComputedBase implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	// constants (macros)
	public static final _Int UNDEF = _Int.MINUS_ONE;
	/**
	 * 2^31 - 1 = 2147483647. The other limits follow the same pattern for 32- and 64-bit signed
	 * and unsigned ranges.
	 */
	public static final _Int MAX_INT = new _Int( "2", 10 ).pow( 31 ).subtract( _Int.ONE );
	public static final _Int MIN_INT = new _Int( "2", 10 ).pow( 31 ).negate();
	public static final _Int MAX_UINT = new _Int( "2", 10 ).pow( 32 ).subtract( _Int.ONE );
	public static final _Int MAX_LONGINT = new _Int("2",10).pow(63).subtract( _Int.ONE );
	public static final _Int MIN_LONGINT = new _Int("2",10).pow(63).negate();
	public static final _Int MAX_LONGUINT = new _Int("2",10).pow(64).subtract(_Int.ONE);
	public static final _Int STRENGTH_NONE = _Int.ZERO;
	public static final _Int STRENGTH_HIZ = _Int.ONE;
	public static final _Int STRENGTH_SMALLCHARGE = _Int.TWO;
	public static final _Int STRENGTH_MEDIUMCHARGE = new _Int( "4", 10 );
	public static final _Int STRENGTH_LARGECHARGE = new _Int( "16", 10 );
	public static final _Int STRENGTH_WEAKDRIVE = new _Int( "8", 10 );
	public static final _Int STRENGTH_PULLDRIVE = new _Int( "32", 10 );
	public static final _Int STRENGTH_STRONGDRIVE = new _Int( "64", 10 );
	public static final _Int STRENGTH_SUPPLYDRIVE = new _Int( "128", 10 );
	public static RfProject __etools_rf_manager = null;
	public static EModuleLexer __etools_e_module = null;
	/**
	 * These static fields are shared by all instances and must be set by the host before code that
	 * uses them runs.
	 */
	public static boolean __etools_return_from_is_first_method_layer = false;
	
	// message levels passed to the execution console
	private static final int LEVEL_NORMAL = 0;
	private static final int LEVEL_ERROR = 1;
	
	public static final String MATCHER_VARIABLE = "__etools_matcher";
	public static final String COMPUTE_DUMMY_OBJ = "__etools_compute_dummy"; 
	// static storage for the regexp matcher groups
	private static String[] matcherGroups;
	
	/**
	 * Clone used by deep_copy(); reports an error and aborts
	 * when the object cannot be cloned.
	 */
	public Object clone_deep() throws Exception
	{
		try {
			return super.clone();
		}
		catch ( CloneNotSupportedException	cloneException ) {
			// The generated package prefix is removed so the message shows the as_computed type
			// name. The thrown exception then aborts the running code.
			EParser.getAsComputedExecutionConsole().println(LEVEL_ERROR,
				"Unsupporrted deep_copy() opperation on '" +
				getClass().getName().replace( "ro.evvono.edt.base.debug.ascomputed.__etools_", "" ) + "'" ); 
			throw new AsComputedReturnException(); 
		} 
	} 
	
	/**
	 * Clone used by copy(); reports an error and aborts
	 * when the object cannot be cloned.
	 */
	public Object clone_copy() throws Exception
	{
		try {
			return super.clone();
		}
		catch ( CloneNotSupportedException	cloneException ) {
			EParser.getAsComputedExecutionConsole().println(LEVEL_ERROR,
				"Unsupporrted copy() opperation on '" +
				getClass().getName().replace( "ro.evvono.edt.base.debug.ascomputed.__etools_", "" ) + "'" ); 
			throw new AsComputedReturnException(); 
		} 
	} 
	
	/**helper method - used by some __etools methods in order to convert 
	 * an variable to System-e String.
	 *
	 * @param arg - the variable that is converted
	 * @return the string that represents the object
	 */
	public __etools_string toEString( Object arg )
	{
		if ( arg == null ) {
			return new __etools_string( "" );
		}
		else if ( arg instanceof EGroup ) {
			return new __etools_string( ((EGroup) arg).text, arg);
		}
		else if ( arg instanceof Double ) {
			return new __etools_string( String.valueOf( ((Double) arg).doubleValue() ));
		}
		else if ( arg instanceof _Int ) {
			return new __etools_string( arg.toString() );
		}
		else if ( arg instanceof Boolean ) {
			// outputed as true/false in uppercase
			return new __etools_string( String.valueOf( arg ).toUpperCase() );
		}
		else if ( arg instanceof String ) {
			// normal java string
			return new __etools_string( (String) arg );
		}
		else if ( arg instanceof __etools_string ) {
			// e string
			return (__etools_string) arg;
		}
		else if ( arg instanceof EList ) {
			// ejoin with "\n"
			return str_join( (EList) arg, new __etools_string("\n") );
		}
		
		// use default to string
		String	name = arg.toString();
		// Generated class names carry ".__etools_". Everything up to the next underscore after
		// that marker is removed. For example, "p.__etools_x_foo@1a" becomes "foo-@1a".
		int	pos = name.indexOf( ".__etools_" );
		
		if ( pos > 0 ) {
			// extract only the object instance name
			int	underline = name.indexOf( '_', pos + 10 ); // next underscore after ".__etools_"
			
			if ( underline > 0 ) {
				name = name.substring( underline + 1 );
			} 
			
			int	hyphen_pos = name.indexOf( '@' );
			
			if ( hyphen_pos > 0 ) {
				name = name.substring( 0, hyphen_pos ) + "-" + name.substring( hyphen_pos );
			} 
			
		} 
		return new __etools_string( name );
	} 
	
	/** helper method - used by some __etools methods in order to convert 
	 * an variable to System-e String.
	 *
	 * @param args - the variables that are converted
	 * @return the string that represents the object
	 */
	public EList<__etools_string> toEString( Object[] args )
	{
		EList<__etools_string>	result = new EList<__etools_string>();
		
		if ( args == null ) {
			return result; // empty list
		} 
		
		for ( Object obj : args ) {
			// Null entries and entries whose toString is empty are skipped before and after
			// conversion, so the result has no empty strings.
			if ( (obj == null) || (obj.toString().length() == 0) ) {
				// empty result
				continue;
			} 
			
			__etools_string	objString = toEString( obj );
			
			if ( objString.toString().length() == 0 ) {
				// empty result
				continue;
			} 
			result.add( objString );
		} 
		return result;
	} 
	
	/** helper method - used by some __etools methods in order to convert 
	 * an object to a System-E list
	 *
	 * @return String list
	 */
	public EList<__etools_string> toEString( Object obj, String delim )
	{
		EList<__etools_string>	result = new EList<__etools_string>();
		
		if ( obj == null ) {
			return result; // return empty list not null
		} 
		
		String	contents = toEString( obj ).toString();
		int	len = contents.length();
		
		if ( len == 0 ) {
			return result;
		} 
		
		final int	INSIDE_STRING = 1;
		final int	OUTSIDE_STRING = 0;
		int	state = OUTSIDE_STRING;
		int	braces_count = 0;
		int	prev_ch_was_backslash = 0;
		int	last_empty_at = -1;
		int	i, token_begin = 0;
		
		// Splits on delim only at nesting depth zero and outside double quotes, so "a(b,c),d"
		// split on "," gives "a(b,c)" and "d". Brackets of all three kinds share one counter and
		// are not checked for matching pairs.
		for ( i = 0; i < len; i++ ) {
			char	ch = contents.charAt( i ); // curent char
			
			switch ( state ) {
			case OUTSIDE_STRING:
				// A quote preceded by an unpaired backslash does not open a string.
				// prev_ch_was_backslash is updated at the end of each iteration, so here it still
				// describes the previous character.
				if ( (prev_ch_was_backslash == 0) && (ch == '\"') ) {
					state = INSIDE_STRING;
				}
				else if ( (ch == '(') || (ch == '[') || (ch == '{') ) {
					braces_count++;
				}
				else if ( (ch == ')') || (ch == ']') || (ch == '}') ) {
					braces_count--;
				} 
				
				// The delimiter is tested at every position outside a string, including the
				// position of the quote that just opened one. A delimiter inside parentheses,
				// brackets or braces never splits.
				if ( (braces_count == 0) && (contents.substring( i ).startsWith( delim )) ) {
					// we found the delimiter !!!
					if ( i - token_begin >= 0 ) {
						String	token = contents.substring( token_begin, i ).trim();
						
						if ( token.isEmpty() ) {
							// last_empty_at keeps the list size at the first empty token in the
							// current run of empty tokens. The next non-empty token moves it past
							// the end, so only a trailing run of empty tokens stays marked for
							// removal.
							if ( last_empty_at == -1 ) {
								last_empty_at = result.list.size();
							}
							// else keep the last empty at
						}
						else {
							// reset the last empty position
							last_empty_at = result.list.size() + 1;
						} 
						
						// Empty tokens before the first non-empty one are dropped here. Empty
						// tokens in the middle are kept as empty strings.
						if ( result.is_empty() && token.isEmpty() ) {
							// skip empty tokens at the front of the list
						}
						else {
							result.add( new __etools_string( token, obj ) );
						}
					} 
					// skip over the delimiter
					i = i + (delim.length() - 1);
					token_begin = i + 1;
				} 
				break;
				
			case INSIDE_STRING:
				if ( (prev_ch_was_backslash == 0) && (ch == '"') ) {
					// read a " not preceded by '\\'
					state = OUTSIDE_STRING;
				} 
				break;
			} 
			
			if ( ch == '\\' ) {
				// Toggling means a pair of backslashes cancels out. In "\\\"" the quote is
				// escaped, but in "\\\\\"" it is not.
				prev_ch_was_backslash = (prev_ch_was_backslash != 0) ? 0 : 1;
			}
			else {
				prev_ch_was_backslash = 0;
			} 
			
		}
		
		// Handles the text after the last delimiter. A trailing empty token is never added, but it
		// can still set last_empty_at.
		if ( len - token_begin > 0 ) {
			// we are after the delimiter
			String	token = contents.substring( token_begin ).trim();
			
			if ( token.isEmpty() ) {
				if ( last_empty_at == -1 ) {
					last_empty_at = result.list.size();
				}
			}
			else {
				// reset the last empty at
				last_empty_at = result.list.size() + 1;
			} 
			
			if ( !token.isEmpty() ) {
				result.add( new __etools_string( token, obj ) );
			} 
		} 
		
		// remove the last empty elements
		if ( (last_empty_at >= 0) && (last_empty_at < result.list.size()) ) {
			result = result.subList( 0, last_empty_at );
		}
		
		return result;
	} 
	
	public static final Object NULL = null;
	public static final MatcherWrapper __etools_matcher = new MatcherWrapper();
	public static Object __etools_compute_dummy = null;
	
	// <editor-fold defaultstate="collapsed" desc="Base Functions (str_*, match etc)">
	/** helper method - convert an E excpression to regex
	 * 
	 * @param str - the e string compatibe expression
	 * @param anchored - if TRUE the result will be anchored like ^$
	 * @return the alternative regex expression
	 */
	private static String toRegexPattern( String str, boolean anchored )
	{
		String	newRegex = "";
		StringBuilder sb = new StringBuilder(newRegex);
		
		// Only a pattern enclosed in slashes is treated as a regular expression. Any other text is
		// a literal pattern with wildcards.
		if ( str.startsWith( "/" ) && str.endsWith( "/" ) ) {
			// true while the previous char is an unpaired backslash
			boolean	escaped = false;
			// openPareNr is the depth of character classes. It stays 0 outside a class, and a '['
			// inside a class is escaped, so in practice it never goes above 1.
			int	openPareNr = 0; // count the opened PARE [ - stay 0 if it is outside a class
			
			for ( int i = 1; i < str.length() - 1; i++ ) {
				char	ch = str.charAt( i );
				
				switch ( ch ) {
				
				// A backtick makes the preceding item lazy, so "a`" becomes "a*?".
				case '`':
				{
					// lazy match
					sb.append( "*?" );
					break;
				}
				
				case ' ':
				{
					// drop the backslash of an escaped space
					if ( escaped ) {
						// Removes the backslash already appended for an escaped space, so "\ " and
						// " " are translated the same way.
						sb.delete( sb.length() - 1, sb.length() );
					} 
					
					// check if we are inside a PAREN
					if ( openPareNr > 0 ) {
						sb.append( ' ' ); // white space
					}
					else {
						// replace by space separator ( (?:space)+ )
						sb.append( "(?:\\s+)" );
					}
					escaped = false;
					break;
				} 
				
				case ':':
				{
					sb.append( "\\:" );
					escaped = false;
					break;
				} 
				
				case 'w': // match ascii chars [a-z0-9_]
				case 'W': // match non acsii (negation) [^a-z0-9_]
				{
					// Inside a class a backslash before w or W is removed, so "[\w]" becomes "[w]"
					// and matches the letter itself.
					if ( escaped && (openPareNr > 0) ) {
						// if it is a \w inside the brackets remove the slash
						sb.delete( sb.length() - 1, sb.length() );
					} 
					sb.append( ch );
					escaped = false;
					break;
				} 
				
				case 'y': // match word boundary
				case 'B': // match non word boundary
				{
					// Outside a class an existing backslash stays, so "\B" keeps its regex meaning
					// and "\y" becomes the word boundary "\b".
					if ( openPareNr > 0 ) {
						// inside a class the backslash is removed
						if ( escaped ) {
							sb.delete( sb.length() - 1, sb.length() ); // remove the '\\'
						}
						sb.append( ch );
					}
					else {
						sb.append( (escaped && (ch == 'y')) ? 'b' : ch );
					} 
					escaped = false;
					break;
				} 
				
				case '[':
				{
					if ( !escaped ) {
						if ( openPareNr > 0 ) {
							// if inside an [ add the backslash in order to not to break the java class
							sb.append( '\\' );
						}
						else {
							// this is a start of a new class [...]
							++openPareNr;
						}
					}
					sb.append( ch );
					
					// an empty class "[]" gets its ']' escaped
					if ( (openPareNr == 1) && (str.length() > i + 1) && (str.charAt( i + 1 ) == ']') ) {
						sb.append( '\\' ).append( ']' );
						++i;
					} 
					escaped = false;
					break;
				} 
				
				case '\\':
				{
					// escaped is true only after an odd number of consecutive backslashes.
					escaped = !escaped;
					sb.append( ch );
					break;
				} 
				
				case ']':
				{
					// check if the [ was translated
					if ( !escaped && (openPareNr > 0) ) {
						--openPareNr;
					}
					else if ( !escaped && (openPareNr == 0) ) {
						// a ']' outside a class gets an extra '\\'
						sb.append( '\\' );
					} 
					
					sb.append( ch );
					escaped = false;
					break;
				} 
				
				case '{':
				case '}':
				{
					// Unescaped braces are escaped, so repetition counts such as {2,3} are not
					// available in slash patterns. Only "\{" keeps its regex meaning. escaped is
					// not reset in this branch.
					if ( !escaped ) {
						sb.append( '\\' );
					}
					sb.append( ch );
					break;
				} 
				
				default:
					
					sb.append( ch );
					escaped = false;
					break;
				} 
			} 
			
		}
		else {
			// it is a string
			// just escape any regex sub string
			if ( anchored ) {
				// Anchoring applies only to literal patterns. A slash pattern is matched as
				// written, without ^ and $.
				sb.append( '^' );
			} 
			
			for ( int i = 0; i < str.length(); i++ ) {
				char	ch = str.charAt( i );
				
				switch ( ch ) {
				case '(':
				case ')':
				case '+':
				case '[':
				case '^':
				case '{':
				case '}':
				case ']':
				case '\\':
				case '?':
				case '$':
				{
					sb.append( "\\" ).append( ch );
					break;
				} 
				
				case '*':
				{
					// In literal patterns '*' matches any run of non-whitespace characters and
					// captures it as a group. For example, "a*" matches "abc" with group 1 set to
					// "bc".
					sb.append( "([^\\s]*)" );
					break;
				} 
				
				case ' ':
				{
					sb.append( "(?:\\s+)" );
					break;
				} 
				
				case '.':
				{
					// check for a sequence of 3 dots (...) which means 0+ chars
					if ( (i + 3) <= str.length() ) {
						// check if the next 3 chars are .
						if ( (str.charAt( i + 1 ) == '.') && (str.charAt( i + 2 ) == '.') ) {
							ch = '.';
							sb.append( "(" ).append( ch ).append( "*)" );
							// jump over the 3 dots
							i = i + 2;
							break; // exit from the switch
						} 
					} 
					sb.append( "\\." );
					break;
				} 
				
				default:
					
					// '|', '.' inside "..." and other characters not listed above are passed to
					// the regex unchanged.
					sb.append( ch );
					break;
				} 
			} 
			
			if ( anchored ) {
				sb.append( '$' );
			} 
		} 
		return sb.toString();
	} 
	
	public __etools_string append( Object... args )
	{
		if ( args == null ) {
			return null;
		} 
		
		StringBuilder	result = new StringBuilder( "" );
		
		// An EList argument contributes each of its elements. Null elements add nothing, and enums
		// add their name.
		for ( Object obj : flattenArgs( args ) ) {
			if ( obj == null ) {
				continue;
			} 
			
			if ( obj instanceof AsComputedEnum ) {
				result.append( ((AsComputedEnum) obj).fName );
			}
			else if ( obj instanceof Boolean ) {
				result.append( obj.toString().toUpperCase() );
			}
			else {
				result.append( obj.toString() );
			}
		} 
		return new __etools_string( result.toString(), args );
	}
	
	public __etools_string appendf( Object... args )
	{
		if ( args == null ) {
			return null;
		} 
		
		String	result = "";
		List<Object>	list = flattenArgs( args );
		// The first flattened argument is the format pattern. An empty argument list makes get(0)
		// throw.
		String	pattern = list.get( 0 ).toString();
		List<Object>	options = list.subList( 1, list.size() );
		
		try {
			result = new EFormatter().format( pattern, options.toArray() ).toString();
		}
		catch ( Exception ex ) {
			EParser.getAsComputedExecutionConsole().println(LEVEL_ERROR,
				"*** Error: Unsupporrted format flag in string '" + pattern + "'" );
			// If the format fails, the raw pattern is returned unchanged after an error is logged.
			result = pattern;
		} 
		return new __etools_string( result, args );
	} 
	
	public static _Int pow( _Int x, _Int y )
	{
		return x.pow( y.intValue() );
	}
	
	/**
	 * Displays the values given to this method on the
	 * as_computed execution console.
	 * Allows any number of arguments, of different types.
	 *
	 * @param args the objects that should be converted to string
	 */
	public static void out( Object... args )
	{
		logMessage( LEVEL_NORMAL, args );
	}
	
	private static void logMessage( int logLevel, Object... args )
	{
		if ( args == null ) {
			return;
		} 
		
		StringBuilder	result = null;
		
		if ( logLevel == LEVEL_ERROR ) {
			// Level 1 is reported as an error and level 2 as a warning. Any other level gets no
			// prefix.
			result = new StringBuilder( "*** Error: " );
		}
		else if ( logLevel == 2 ) {
			result = new StringBuilder( "*** Warning: " );
		}
		else {
			result = new StringBuilder( "" );
		} 
		final String	PREFIX = "ro.evvono.edt.base.debug.ascomputed.__etools_";
		
		for ( Object obj : Arrays.asList( args ) ) {
			// An argument whose text equals "null" in any letter case prints as NULL, just like a
			// real null.
			if ( obj == null || obj.toString().equalsIgnoreCase( "NULL" ) ) {
				// print just NULL
				result.append( "NULL" );
			}
			else if ( obj instanceof AsComputedEnum || obj instanceof AsComputedBase ) {
				// Enum and object values print as the quoted class name with the generated package
				// prefix removed.
				String	enumName = obj.getClass().getName().replace( PREFIX, "" );
				
				result.append( '\'' ).append( enumName ).append( '\'' );
			}
			else if ( obj instanceof Boolean ) {
				result.append( obj.toString().toUpperCase() );
			}
			else {
				result.append( obj.toString() );
			}
		} 
		
		EParser.getAsComputedExecutionConsole().println(logLevel, result.toString());
	}
	
	/**
	 * Behaves exactly like the print function, except the
	 * formatter field is analyzed and the arguments list is
	 * displayed accordingly.
	 *
	 * @param args Can be: the formatter field, followed by comma separated list.
	 */
	public void outf( Object... args )
	{
		if ( args == null ) {
			return;
		} 
		
		List<Object>	list = flattenArgs( args );
		String	pattern = list.get( 0 ).toString();
		List<Object>	options = list.subList( 1, list.size() );
		String	result = new EFormatter().format( pattern, options.toArray() ).toString();
		
		EParser.getAsComputedExecutionConsole().println(LEVEL_NORMAL, result);
	}
	
	/**
	 * Prints the arguments that follow the first one.
	 */
	public void writef( Object... args )
	{
		if ( args == null ) {
			return;
		} 
		
		List<Object>	list = flattenArgs( args );
		List<Object>	subList = list.subList( 1, list.size() );
		
		// Passes the sub list as one argument, so it is printed through its own toString rather
		// than element by element.
		AsComputedBase.out( subList );
	}
	
	public static void error( Object... args ) throws Exception
	{
		logMessage( LEVEL_ERROR, args );
		// Stops the running as_computed code after the error is logged. Callers that catch this
		// exception continue after the message.
		throw new AsComputedReturnException();
	}
	
	public static void warning( Object... args ) throws Exception
	{
		logMessage( 2, args );
	}
	
	public void print( Object... args )
	{
		out( args );
	}
	
	public void reject_match() throws RejectMatchException
	{
		throw new RejectMatchException();
	}
	
	public <T> T deep_copy( T source ) throws Exception
	{
		// A new _Int is built for each copy. Double and Boolean are returned as they are, and any
		// other type that does not implement IRfCloneable yields null.
		if ( source instanceof _Int ) {
			return (T) new _Int( (_Int) source );
		}
		else if ( source instanceof Double ) {
			return source;
		}
		else if ( source instanceof Boolean ) {
			return source;
		}
		else if ( source instanceof IRfCloneable ) {
			return (T) ((IRfCloneable) source).clone_deep();
		}
		else {
			return null;
		} 
	} 
	
	public <T> T copy( T source ) throws Exception
	{
		// Same type rules as deep_copy, but this calls clone_copy.
		if ( source instanceof _Int ) {
			return (T) new _Int( (_Int) source );
		}
		else if ( source instanceof Double ) {
			return source;
		}
		else if ( source instanceof Boolean ) {
			return source;
		}
		else if ( source instanceof IRfCloneable ) {
			return (T) ((IRfCloneable) source).clone_copy();
		}
		else {
			return null;
		} 
	} 
	
	private static <T> List<T> flattenArgs( Object... args )
	{
		List<T>	result = new ArrayList<T>();
		
		for ( Object arg : args ) {
			if ( arg instanceof EList ) {
				List<T>	list = ((EList<T>) arg).list;
				
				result.addAll( list );
			}
			else {
				result.add( (T) arg );
			} 
		} 
		
		return result;
	} 
	
	private List<String[]>	fMatcherStack = new ArrayList<String[]>();
	
	public void __etools_push_matcher()
	{
		// Saves the current group array and starts a fresh one of 28 empty strings, so group(n)
		// returns "" until a match fills it. Each push must be paired with __etools_pop_matcher.
		fMatcherStack.add( matcherGroups );
		matcherGroups = new String[ 28 ]; // create a new array of strings
		
		for ( int i = 0; i < matcherGroups.length; i++ ) {
			matcherGroups[ i ] = "";
		} 
	} 
	
	public void __etools_pop_matcher()
	{
		// Restores the array that was saved by the matching push. Calling pop with no earlier push
		// throws.
		matcherGroups = fMatcherStack.remove( fMatcherStack.size() - 1 );
	} 
	
	public static class MatcherWrapper implements Serializable
	{
		private static final long	serialVersionUID	= 1L;
		private Matcher	fMatcher;
		
		public void setMatcher( Matcher matcher )
		{
			fMatcher = matcher;
		} 
		
		public boolean find()
		{
			if ( fMatcher == null ) {
				return false;
			}
			else if ( fMatcher.find() == false ) {
				return false;
			} 
			
			// At most 28 groups are stored: group 0 for the whole match and groups 1 to 27. Groups
			// beyond that are not recorded.
			for ( int i = 0; i < Math.min( fMatcher.groupCount() + 1, 28 ); i++ ) {
				matcherGroups[ i ] = fMatcher.group( i ); // the group with index 0 is the whole match
			}
			
			return true;
		} 
		
		public String group( int idx )
		{
			// Returns "" when str_match has not yet set a matcher or idx is outside 0..27.
			// Otherwise it returns the value stored by the last successful find().
			if ( (fMatcher == null) || (idx < 0) || (idx > 27) ) {
				return "";
			} 
			else {
				return matcherGroups[ idx ];
			} 
		} 
	} 
	
	public Boolean str_match( __etools_string chain, __etools_string _expr )
	{
		// check for null popinter exception
		if ( chain == null ) {
			return false;
		} 
		
		// transform the paterm to java regexp
		String	result = toRegexPattern( _expr.toString(), true );
		// Flags come from the pattern string, for example CASE_INSENSITIVE set by str_insensitive.
		final int	flags = _expr.getFlags();
		
		final Pattern	pattern = com.google.re2j.Pattern.compile( result, flags );
		
		// The result is kept in the shared __etools_matcher, so group values stay readable after
		// the call returns.
		__etools_matcher.setMatcher( pattern.matcher( chain.toString() ) );
		return __etools_matcher.find();
	} 
	
	public Boolean empty( EList<?> list )
	{
		return list.is_empty();
	}
	
	public __etools_string str_join( EList list, __etools_string delimiter )
	{
		StringBuilder	result = new StringBuilder( "" );
		
		for ( int i = 0; i < list.list.size(); i++ ) {
			if ( i == 0 ) {
				result.append( list.get( i ).toString() );
			}
			else {
				result.append( delimiter.toString() ).append( list.get( i ).toString() );
			} 
		} 
		
		// Each element uses its own toString, with the delimiter only between elements. An empty
		// list yields "".
		return new __etools_string( result.toString(), list, delimiter );
	} 
	
	public boolean str_empty( __etools_string chain )
	{
		return (chain == null || chain.toString().length() == 0);
	} 
	
	public _Int str_len( __etools_string chain )
	{
		return new _Int( Integer.toString( chain.toString().length() ), 10 );
	} 
	
	/**
	 * Splits the input string into list of substrings (tokens), using as separator
	 * the regular expression obtained from 'delimiter'. The tokens are trimmed.
	 *
	 * @param chain The string to split.
	 * @param delimiter The string used to match the separator.
	 * @return A list of substrings found and delimited by separators.
	 */
	public EList<__etools_string> str_split( __etools_string chain, __etools_string delimiter )
	{
		// Here a literal delimiter is not anchored, so it can match anywhere in the string.
		final Pattern	pattern = com.google.re2j.Pattern.compile( toRegexPattern( delimiter.toString(), false ), delimiter.getFlags() );
		final String	target = chain.toString();
		final Matcher	matcher = pattern.matcher( target );
		int	begin = 0; // start at the begining of the input string
		final EList<__etools_string>	splitList = new EList<__etools_string>();
		
		while ( matcher.find() ) {
			// Each token is the trimmed text before a separator. Two separators next to each other
			// give an empty token.
			final String	token = target.substring( begin, matcher.start() ).trim();
			
			splitList.add( new __etools_string( token ) );
			// update the remaining string
			begin = matcher.end();
		} 
		
		// add the contents of the end of the string
		splitList.add( new __etools_string( target.substring( begin, target.length() ).trim(), chain ) );
		return splitList;
	} 
	
	/**
	 * Similar to str_split, but keeps in the result list all separators that were found.
	 *
	 * @param chain The string to split.
	 * @param delimiter The string used to match the separator.
	 * @return A list of substrings found and delimited by separators adding the separators as well.
	 */
	public EList<__etools_string> str_split_all( __etools_string chain, __etools_string delimiter )
	{
		// the separator pattern is not anchored
		final String	result = toRegexPattern( delimiter.toString(), false );
		final Matcher	matcher = com.google.re2j.Pattern.compile( result, delimiter.getFlags() ).matcher( chain.toString() );
		
		final EList<__etools_string>	splitList = new EList<__etools_string>();
		int	begin = 0; // start at the begining of the input string
		
		while ( matcher.find() ) {
			final String	token = chain.toString().substring( begin, matcher.start() ).trim();
			
			splitList.add( new __etools_string( token, chain ) );
			// Each separator is added right after the token before it. For example, "a,b" split on
			// "," gives "a", ",", "b".
			splitList.add( new __etools_string( matcher.group(), chain ) );
			
			// update the remaining string
			begin = matcher.end();
		} 
		
		// add the contents of the end of the string
		splitList.add( new __etools_string( chain.toString().substring( begin, chain.toString().length() ).trim(), chain ) );
		
		return splitList;
	} 
	
	public __etools_string str_lower( __etools_string val )
	{
		return new __etools_string( val.toString().toLowerCase(), val );
	}
	
	public __etools_string str_upper( __etools_string val )
	{
		return new __etools_string( val.toString().toUpperCase(), val );
	}
	
	public __etools_string str_pad( __etools_string chain, _Int len )
	{
		String	value = chain.toString();
		int	s_len = value.length();
		
		// If the string is already at least len characters long, it is returned unchanged and
		// never cut.
		if ( s_len >= len.intValue() ) {
			return chain;
		} 
		
		//Padding shall always add spaces
		StringBuilder	result = new StringBuilder( value );
		
		for ( int i = s_len; i < len.intValue(); i++ ) {
			result.append( ' ' );
		} 
		return new __etools_string( result.toString(), chain );
	} 
	
	public __etools_string str_exactly( __etools_string chain, _Int len )
	{
		String	str = chain.toString();
		int	s_len = str.length();
		
		if ( s_len == len.intValue() ) {
			return new __etools_string( str, chain );
		}
		else if ( s_len > len.intValue() ) {
			//Remove chars from the end of the string, replace last char with '*'
			return new __etools_string( str.substring( 0, len.intValue() - 1 ) + "*", chain );
		} 
		
		//Padding shall always add spaces
		StringBuilder	result = new StringBuilder( str );
		
		for ( int i = s_len; i < len.intValue(); i++ ) {
			result.append( ' ' );
		} 
		return new __etools_string( result.toString(), chain );
	} 
	
	public __etools_string str_chop( __etools_string chain, _Int len )
	{
		String	str = chain.toString();
		int	s_len = str.length();
		int intLen = len.intValue();
		
		// A string no longer than len is returned as the same object.
		if ( s_len <= intLen ) {
			return chain;
		} 
		
		return new __etools_string( str.substring( 0, intLen ), chain );
	} 
	
	public __etools_string str_sub( __etools_string chain, _Int from, _Int len )
	{
		String	s = chain.toString();
		int	slen = s.length();
		
		try {
			// An out-of-range request logs an error. error() then throws, and that exception is
			// caught here, so the call returns an empty string instead of aborting. For example,
			// "abc" from 1 len 5 gives "".
			if ( (slen < from.intValue()) || (slen < (from.intValue() + len.intValue())) ) {
				error ("Index out of bounds in substring call str_sub(\"" , chain.to_string(), "\", " + from.intValue() + ", " + len.intValue() + ")");
			} 
		} catch (Exception ex) {
			return new __etools_string();
		}
		return new __etools_string( s.substring( from.intValue(), Math.min( slen, from.intValue() + len.intValue() ) ), chain );
	} 
	
	/**
	 * pattern to match java backreferences which are of the
	 * form \\d* but excluding \\0 since we dont have an $0 allowed
	 */
	private static final Pattern	BACKREF_PATTERN	= Pattern.compile("\\\\([1-9][0-9]*)");
	
	public __etools_string str_replace( __etools_string chain, __etools_string old_substring, __etools_string new_substring )
	{
		final Pattern	pattern = com.google.re2j.Pattern.compile( toRegexPattern( old_substring.toString(), false ), old_substring.getFlags() );
		// replace the \d backreferences with java $d ones
		final String	replacement = BACKREF_PATTERN.matcher( new_substring.toString() ).replaceAll( "\\$$1" );
		
		final Matcher	newMatcher = pattern.matcher( chain.toString() );
		final String	p = newMatcher.replaceAll( replacement );
		
		return new __etools_string( p, chain );
	} 
	
	public __etools_string str_insensitive( __etools_string chain )
	{
		final __etools_string	toRet = new __etools_string( chain.toString() );
		
		// Only the flags are set. The text is copied, and the result carries the flag into later
		// regex calls that use it as a pattern.
		toRet.setFlags( Pattern.CASE_INSENSITIVE );
		return toRet;
	} 
	
	public __etools_string str_trim( __etools_string to_trim )
	{
		// A null argument yields an empty string, not null.
		final String	strVal = (to_trim == null) ? null : to_trim.toString();
		final String	trimmed = (strVal == null) ? "" : strVal.trim();
		return new __etools_string( trimmed );
	} 
	
	public __etools_string str_repeat( __etools_string chain, _Int times )
	{
		StringBuilder	sb = new StringBuilder();
		
		for ( int i = 0; i < times.intValue(); i++ ) {
			sb.append( chain.toString() );
		} 
		return new __etools_string( sb.toString(), chain );
	} 
	
	/**
	 * Returns the text between double quotes, with
	 * the backslashes and double quotes escaped.
	 */
	public __etools_string quote( __etools_string chain )
	{
		// For example, a"b becomes "a\"b", with the surrounding quotes added.
		StringBuilder	result = new StringBuilder( "\"" );
		
		for ( int i = 0; i < chain.toString().length(); i++ ) {
			char	c = chain.toString().charAt( i );
			
			if ( c == '\\' || c == '"' ) {
				result.append( '\\' ).append( c );
			}
			else {
				result.append( c );
			} 
		} 
		result.append( "\"" );
		return new __etools_string( result.toString(), chain );
	} 
	
	private static final Pattern	EXPAND_PLACEHOLDER_PATTERN	= Pattern.compile( "\uffc1([0-9]+)\uffc1" );
	private static final Pattern	TRAILING_BRACE_PATTERN	= Pattern.compile( ";\\s*}$" );
	/**
	 * Drops a // or -- comment through the end of its line, including the newline.
	 */
	private static final Pattern	COMMENT_PATTERN	= Pattern.compile( "(//|--)[^\\n]*(\\n|$)", Pattern.MULTILINE );
	
	public __etools_string str_expand_dots( __etools_string chain )
	{
		if ( chain == null || chain.toString().isEmpty() ) {
			return chain;
		} 
		final String	src = chain.toString();
		final List<String>	list = chain.getExpandDotsTable();
		
		// first remove the comments
		final Matcher	comments = COMMENT_PATTERN.matcher( src );
		final StringBuilder	builder = new StringBuilder();
		int	i = 0;
		
		while ( comments.find() ) {
			// check if inside string
			boolean	inStrings = false;
			boolean	escaped = false;
			
			// Counts unescaped quotes before the comment start. An odd count means the marker is
			// inside a string literal and the text is kept.
			for ( int j = 0; j < comments.start(); j++ ) {
				char	ch = src.charAt( j );
				
				if ( !escaped && ch == '\"' ) {
					inStrings = !inStrings;
				} 
				if ( ch == '\\' ) {
					escaped = !escaped;
				}
				else {
					escaped = false;
				} 
			} 
			
			if ( !inStrings ) {
				// it isn't inside one of the strings
				builder.append( src.substring( i, comments.start() ) );
				// Continues from the end of the removed comment. Comments inside strings leave i
				// unchanged, so their text is copied later.
				i = comments.end();
			} 
		} 
		
		if ( i < src.length() ) {
			builder.append( src.substring( i ) );
		} 
		
		final String	def = builder.toString();
		
		if ( list == null || list.isEmpty() ) {
			//no expansion needed, return the siplified version
			return new __etools_string( def );
		}
		
		final Matcher	matcher = EXPAND_PLACEHOLDER_PATTERN.matcher( def );
		StringBuffer	buffer = new StringBuffer();
		
		while ( matcher.find() ) {
			int	index = Integer.parseInt( matcher.group( 1 ) );
			// Each placeholder index must be within the table, or get throws.
			String	value = list.get( index );
			String	replacement = value.replace( '$', '\uffc2' ); // keep the $ from being read as group references
			
			matcher.appendReplacement( buffer, replacement );
		} 
		matcher.appendTail( buffer );
		
		// restore the $ characters
		String	expanded = buffer.toString().replace( '\uffc2', '$' );
		
		//now preprocess it so we have no other expansion dots
		try {
			// Errors from preprocessing are ignored, and the expanded text is used without
			// preprocessing.
			expanded = __etools_e_module.preprocess( expanded );
		}
		catch ( Exception ex ) {
			//do nothing
		} 
		
		// drop the ';' before a trailing '}'
		expanded = TRAILING_BRACE_PATTERN.matcher( expanded ).replaceAll( "}" );
		
		return new __etools_string( expanded );
	} 
	
	public __etools_string get_symbol( __etools_string symbol )
	{
		if ( symbol == null ) {
			return null;
		} 
		
		// The symbol is read from the process environment. An unset variable yields null, not an
		// empty string.
		String	env = System.getenv( symbol.toString() );
		
		if ( env == null ) {
			return null;
		} 
		
		return new __etools_string( env );
	} 
	
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Base Binary/Cast Functions (dec, hex, ipow/ilog etc)">
	/**
	 * Convenience helper method to isolate the procedure of converting list
	 * of object parameters into its corresponding format (dec, hex, bin).
	 *
	 * @param numberFormat convertion format.
	 * @param args list of object parameters to be converted into selected format.
	 *
	 * @return the merged string result containing the formatted objects.
	 */
	private static __etools_string formatWithRadix( int numberFormat, Object... args )
	{
		// A null argument array prints "NULL". Null elements also print "NULL", unlike append(),
		// which skips them.
		if ( args == null ) {
			return new __etools_string( "NULL" );
		} 
		
		StringBuilder	result = new StringBuilder( "" );
		
		for ( Object obj : flattenArgs( args ) ) {
			if ( obj == null ) {
				result.append( "NULL" );
			}
			else if ( obj instanceof AsComputedEnum ) {
				result.append( ((AsComputedEnum) obj).fName );
			}
			else if ( obj instanceof Boolean ) {
				result.append( obj.toString().toUpperCase() );
			}
			else if ( obj instanceof _Int ) {
				// Only _Int values get a radix prefix. For example, 255 gives "0xff" in hex and
				// "0b11111111" in bin. With radix 10 the value is printed plainly.
				if ( numberFormat == 2 ) {
					result.append( "0b" ).append( ((_Int) obj).toString( 2 ) );
				}
				else if ( numberFormat == 8 ) {
					result.append( "0o" ).append( ((_Int) obj).toString( 8 ) );
				}
				else if ( numberFormat == 16 ) {
					result.append( "0x" ).append( ((_Int) obj).toString( 16 ) );
				}
				else {
					result.append( obj.toString() );
				}
			}
			else {
				result.append( obj.toString() );
			}
		} 
		
		return new __etools_string( result.toString(), args );
	} 
	
	public __etools_string dec( Object... operands )
	{
		return formatWithRadix( 10, operands );
	}
	
	public __etools_string hex( Object... operands )
	{
		return formatWithRadix( 16, operands );
	}
	
	public __etools_string bin( Object... operands )
	{
		return formatWithRadix( 2, operands );
	}
	
	/**
	 * Returns base to the power a_pow.
	 *
	 * @param base the base value.
	 * @param a_pow the power value.
	 *
	 * @return the base value raised to the power a_pow value.
	 */
	public _Int ipow( _Int base, _Int a_pow )
	{
		return base.pow( a_pow.intValue() );
	}
	
	/**
	 * ilog2(value) = floor(log2(value)), e.g. ilog2(1)=0, ilog2(3)=1, ilog2(8)=3
	 */
	public _Int ilog2( _Int value )
	{
		// Computed with doubles. For example, ilog2(8) = log(8)/log(2) = 3. Zero gives -infinity,
		// which the long cast turns into Long.MIN_VALUE.
		long	result = (long) (Math.log(value.doubleValue()) / Math.log(2));
		
		return new _Int( Long.toString( result ), 10 );
	}
	
	/**
	 * ilog10(value) = floor(log10(value))
	 */
	public _Int ilog10( _Int value )
	{
		// For example, ilog10(999) = 2 and ilog10(1000) = 3, as computed in double precision.
		long	result = (long) Math.log10( value.doubleValue() );
		
		return new _Int( Long.toString( result ), 10 );
	} 
	
	/**
	 * Returns minimum between two _Int values
	 */
	public _Int min( _Int val1, _Int val2 )
	{
		return val1.compareTo( val2 ) < 0 ? val1 : val2;
	}
	
	/**
	 * Returns maximum between two _Int values
	 */
	public _Int max( _Int val1, _Int val2 )
	{
		return val1.compareTo( val2 ) > 0 ? val1 : val2;
	}
	
	/**
	 * Returns absolute value
	 */
	public _Int abs( _Int value )
	{
		return value.abs();
	}
	
	/**
	 * Returns the Integer square root of the given value. If value is not a
	 * perfect square, the largest integer less than its real square root
	 * is returned.
	 */
	public _Int isqrt( _Int value )
	{
		// Uses a double square root, so values above 2^53 can be off by one. For example,
		// isqrt(10) = 3.
		long	result = (long) Math.sqrt( value.doubleValue() );
		
		return new _Int( Long.toString( result ), 10 );
	}
	
	/**
	 * Returns TRUE, if the given _Int x is odd.
	 */
	public Boolean odd( _Int value )
	{
		_Int	result = value.mod( _Int.TWO );
		
		// Odd means the remainder mod 2 equals 1. The sign of the remainder for negative values
		// depends on _Int.mod.
		if ( result.intValue() == 1 ) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Returns TRUE, if the given _Int x is even.
	 */
	public Boolean even( _Int value )
	{
		_Int	result = value.mod( _Int.TWO );
		
		if ( result.intValue() == 0 ) {
			return true;
		} 
		return false;
	}
	
	/**
	 * Returns dividend / divisor, and if the result is not an _Int, rounds the value up (upward)
	 */
	public _Int div_round_up( _Int dividend, _Int divisor )
	{
		// For example, 7 and 2 give mod 1, then (7-1)/2 = 3, then 3+1 = 4. An exact division is
		// not incremented.
		_Int	mod = dividend.mod( divisor );
		_Int	result = dividend.subtract( mod ).divide( divisor );
		
		if ( mod.compareTo( _Int.ZERO ) > 0 ) {
			result = result.add( _Int.ONE );
		} 
		return result;
	}
	
	// </editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Base Methods (all_values, set_of_values etc)">
	/**
	 * Returns the list of the values of the given ascomputed
	 * type, except the non-generatable ones
	 *
	 * @param enumType - the enum type to return all values for
	 * @return the list of all the values of the given 'enum type'
	 */
	public <T extends AsComputedEnum> EList<T> all_values( Class<T> enumType )
	{
		EList<T>	result = new EList<T>();
		
		try {
			// The enum type needs a public no-argument constructor. Any failure is swallowed and
			// yields an empty list.
			AsComputedEnum	instance = enumType.newInstance();
			List<T>	enumList = (List<T>) instance.getEnumList();
			Set<String>	generatableSet = instance.getNonGeneratableSet();
			
			for ( T singleEnum : enumList ) {
				// A null non-generatable set means every value is returned.
				if ( generatableSet == null || !generatableSet.contains( singleEnum.fName ) ) {
					// add only the generatable values
					result.add( singleEnum );
				} 
			} 
		}
		catch ( Exception ex ) {
			//do nothing
		} 
		return result;
	} 
	
	/**
	 * Returns the set of values corresponding to the given ascomputed type or enumeration,
	 * only the defined enum values will be present in the result.
	 *
	 * @param enumType - the ascomputed enum or type
	 * @return the set of values corresponding to the given ascomputed type or enumeration
	 */
	public <T extends IAsComputedEnum> ESet set_of_values( Class<T> enumType )
	{
		ESet	result = new ESet();
		
		try {
			// prepare the default enum values
			final ESet	minMaxInterval = new ESet( new ERange( new _Int( Integer.MIN_VALUE ),
					new _Int( Integer.MAX_VALUE ) ) );
			
			// Assigned before the type is instantiated, so any failure below leaves the full
			// 32-bit integer range as the result.
			result = minMaxInterval;
			T	instance = enumType.newInstance();
			// false selects only the defined values. full_set_of_values passes true instead.
			List<ERange>	list = instance.getValueRanges( false );
			
			result = new ESet( list.toArray( new ERange[ list.size() ] ) );
		}
		catch ( Exception ex ) {
			// do nothing
		} 
		return result;
	} 
	
	/**
	 * Returns the set of values corresponding to the given ascomputed type or enumeration,
	 * as given by its full value ranges.
	 *
	 * @param enumType The ascomputed enum or type.
	 * @return the set of values corresponding to the given ascomputed type or enumeration.
	 */
	public <T extends IAsComputedEnum> ESet full_set_of_values( Class<T> enumType )
	{
		ESet	result = new ESet();
		
		try {
			// prepare the default enum values
			final ESet	minMaxInterval = new ESet( new ERange( new _Int( Integer.MIN_VALUE ),
					new _Int( Integer.MAX_VALUE ) ) );
			
			result = minMaxInterval;
			T	instance = enumType.newInstance();
			List<ERange>	list = instance.getValueRanges( true );
			
			result = new ESet( list.toArray( new ERange[ list.size() ] ) );
		}
		catch ( Exception ex ) {
			// do nothing
		} 
		return result;
	} 

	//</editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Base Time/Usage Methods (date_time, sn_version_string)">
	/** Returns a string containing the date and time of day.
	 *
	 * @return the current time in readable format
	 */
	public __etools_string date_time()
	{
		// Uses the default time zone and the Date.toString format.
		return new __etools_string( Calendar.getInstance().getTime().toString() );
	} 
	
	public __etools_string sn_version_string()
	{
		return new __etools_string( "11.10.021-s" );
	} 
	
	// </editor-fold>
	
	// <editor-fold defaultstate="collapsed" desc="Comparation methods">
	public static boolean __etools_2is_in( Object a, Object b ) throws Exception
	{
		// Null on either side is never "in". After plain equality, only ESet and EList containers
		// are searched.
		if ( (a == null) || (b == null) ) {
			return false;
		}
		else if ( a.equals( b ) ) {
			return true;
		}
		else if ( b instanceof ESet ) {
			return ((ESet) b).containsObject( a );
		}
		else if ( b instanceof EList ) {
			return ((EList) b).contains( a );
		} 
		
		return false;
	}
	
	/**
	 * Typecasting method to convert list of same type object into a list of type T.
	 *
	 * @param <T> generic return type derived from the type provided by class T.
	 * @param obj Object to be interpreted as a list of type <T>.
	 * @param type Class type T.
	 * @param tester Helper class designed to provide support for the "where" construct.
	 *
	 * @return list of type <T> representing the converted Object passed as parameter provided that
	 * all constraints requested by the tester expression are fulfilled.
	 */
	public static <T> EList<T> as_a_list( Object obj, Class<T> type, ETester tester ) throws Exception
	{
		EList<T>	result = new EList<T>();
		
		if ( obj instanceof EList ) {
			for ( Object element : (EList) obj ) {
				if ( type.isInstance( element ) ) {
					// Elements of other types are dropped silently. The one exception is enums
					// requested as strings, which are turned into their names.
					if ( tester == null || tester.test( element ) == true ) {
						((EList<Object>) result).add( element );
					}
				}
				else if ( type == __etools_string.class && element instanceof AsComputedEnum ) {
					((EList<Object>) result).add( new __etools_string( ((AsComputedEnum) element).fName ) );
				} 
			} 
		}
		else if ( obj instanceof __etools_string && type.isAssignableFrom( _Int.class ) ) {
			// A string requested as a list of _Int gives one entry per byte in the platform
			// default charset. Bytes above 0x7F are negative.
			for ( byte bite : ((__etools_string) obj).toString().getBytes() ) {
				((EList<Object>) result).add( new _Int( bite ) );
			} 
		}
		return result;
	}
	
	public static <T> T as_a( Object obj, Class<T> type ) throws Exception
	{
		// The order of the checks below matters. Null handling for string, _Int, Double and
		// Boolean comes before the general null case, which returns null.
		if ( type == Object.class ) {
			//cast to Object is just a no operation
			return (T) obj;
		} 
		
		if ( obj != null && obj.getClass() == type ) {
			//no cast required
			return (T) obj;
		} 
		
		if ( type == __etools_string.class && obj == null ) {
			return (T) new __etools_string();
		} 
		else if ( type == __etools_string.class && obj instanceof AsComputedEnum ) {
			return (T) new __etools_string( ((AsComputedEnum) obj).fName );
		} 
		else if ( type == _Int.class && obj == null ) {
			return (T) _Int.ZERO;
		} 
		else if ( type == _Int.class && obj instanceof AsComputedEnum ) {
			return (T) new _Int( Integer.toString( ((AsComputedEnum) obj).fValue ), 10 );
		} 
		else if ( type == Double.class && obj == null ) {
			return (T) new Double( 0 );
		} 
		else if ( type == Double.class && obj instanceof AsComputedEnum ) {
			return (T) new Double( (double) ((AsComputedEnum) obj).fValue );
		} 
		else if ( type == Double.class && obj instanceof __etools_string ) {
			final String	value = ((__etools_string) obj).toString();
			
			// An empty string cast to Double gives null. Any other non-numeric text throws
			// NumberFormatException, which is not caught here.
			if ( value.length() == 0 ) {
				return null;
			} 
			
			Double	numeric = null;
			
			numeric = new Double( value );
			return (T) numeric;
		} 
		else if ( type == _Int.class && obj instanceof __etools_string ) {
			
			String	stringValue = ((__etools_string) obj).toString();
			
			if ( stringValue.length() == 0 ) {
				throw new RuntimeException( "Looking for a number but found empty string" );
			} 
			
			// Underscores are removed and letters lowercased first, so "32'H_FF" becomes "32'hff".
			// That gives radix 16 and the value 255.
			String	moduloValue = stringValue.replace( "_", "" ).toLowerCase();
			int	position = 0;
			
			try {
				// Single-letter prefixes are tested before the "0x" forms and the sized "'x"
				// forms. "xff" and "0xff" both give 255, and "b101" gives 5.
				if ( moduloValue.startsWith( "x" ) ) {
					return (T) new _Int( moduloValue.substring( 1 ), 16 );
				}
				else if ( moduloValue.startsWith( "h" ) ) {
					return (T) new _Int( moduloValue.substring( 1 ), 16 );
				}
				else if ( moduloValue.startsWith( "o" ) ) {
					return (T) new _Int( moduloValue.substring( 1 ), 8 );
				}
				else if ( moduloValue.startsWith( "d" ) ) {
					return (T) new _Int( moduloValue.substring( 1 ), 10 );
				}
				else if ( moduloValue.startsWith( "b" ) ) {
					return (T) new _Int( moduloValue.substring( 1 ), 2 );
				}
				else if ( moduloValue.startsWith( "0x" ) ) {
					return (T) new _Int( moduloValue.substring( 2 ), 16 );
				}
				else if ( moduloValue.startsWith( "0h" ) ) {
					return (T) new _Int( moduloValue.substring( 2 ), 16 );
				}
				else if ( moduloValue.startsWith( "0o" ) ) {
					return (T) new _Int( moduloValue.substring( 2 ), 8 );
				}
				else if ( moduloValue.startsWith( "0d" ) ) {
					return (T) new _Int( moduloValue.substring( 2 ), 10 );
				}
				else if ( moduloValue.startsWith( "0b" ) ) {
					return (T) new _Int( moduloValue.substring( 2 ), 2 );
				}
				else if ( (position = moduloValue.indexOf( "'x" )) > -1 ) {
					return (T) new _Int( moduloValue.substring( position + 2 ), 16 );
				}
				else if ( (position = moduloValue.indexOf( "'h" )) > -1 ) {
					return (T) new _Int( moduloValue.substring( position + 2 ), 16 );
				}
				else if ( (position = moduloValue.indexOf( "'o" )) > -1 ) {
					return (T) new _Int( moduloValue.substring( position + 2 ), 8 );
				}
				else if ( (position = moduloValue.indexOf( "'b" ) ) > -1 ) {
					return (T) new _Int( moduloValue.substring( position + 2 ), 2 );
				}
				else if ( (position = moduloValue.indexOf( "'d" ) ) > -1 ) {
					return (T) new _Int( moduloValue.substring( position + 2 ), 10 );
				}
				else if ( (position = moduloValue.indexOf( "k" )) > -1 ) {
					return (T) new _Int( moduloValue.substring( 0, position ), 10 ).multiply( _Int.K );
				}
				else if ( (position = moduloValue.indexOf( "m" )) > -1 ) {
					return (T) new _Int( moduloValue.substring( 0, position ), 10 ).multiply( _Int.K ).multiply( _Int.K );
				}
				else {
					// smells like decimal - by default
					return (T) new _Int( moduloValue, 10 );
				} 
				
			}
			catch ( NumberFormatException e ) {
				throw new AsComputedException( "Looking for a number but found '" + stringValue + "'" );
			} 
		} 
		else if ( type == Double.class && obj instanceof _Int ) {
			return (T) new Double( ((_Int) obj).doubleValue() );
		} 
		else if ( type == _Int.class && obj instanceof Double ) {
			// truncates the fractional part
			return (T) new _Int( ((Double) obj).intValue() );
		} 
		else if ( type == __etools_string.class && obj instanceof _Int ) {
			return (T) new __etools_string( ((_Int) obj).toString() );
		} 
		else if ((type == Boolean.class || type == boolean.class) && obj == null) {
			return (T) new Boolean (false);
		}
		else if ( obj == null ) {
			return null;
		} 
		else if ( (type == Boolean.class || type == boolean.class) && (obj instanceof __etools_string) ) {
			// The text is lowercased before parsing, so "TRUE" gives true. Any text other than
			// true gives false.
			return (T) new Boolean( Boolean.parseBoolean( ((__etools_string) obj).toString().toLowerCase() ) );
		} 
		else if ( type == __etools_string.class && obj instanceof Boolean ) {
			return (T) new __etools_string( ((Boolean) obj).toString().toUpperCase() );
		} 
		else if ( obj instanceof RfStruct ) {
			return (T) obj;
		} 
		else {
			T	enumVal = null;
			
			try {
				// newInstance is only used to reach the enum's value list. Types without a
				// no-argument constructor skip the enum branch.
				enumVal = type.newInstance();
			}
			catch ( Exception ex ) {
				// not an instantiable type
			} 
			
			if ( enumVal instanceof AsComputedEnum ) {
				if ( obj != null && obj instanceof _Int ) {
					List<? extends AsComputedEnum>	enumList = ((AsComputedEnum) enumVal).getEnumList();
					
					for ( AsComputedEnum value : enumList ) {
						// Enums are matched from an _Int by numeric value. An unknown value gives
						// null, not an error.
						if ( value.fValue == ((_Int) obj).intValue() ) {
							return (T) value;
						} 
					} 
					return null;
				}
				else if ( obj instanceof __etools_string ) {
					List<? extends AsComputedEnum>	enumList = ((AsComputedEnum) enumVal).getEnumList();
					
					for ( AsComputedEnum value : enumList ) {
						if ( value.fName.equals( obj.toString() ) ) {
							return (T) value;
						}
					} 
					// An unknown name aborts through error(). Unknown numeric values return null
					// instead.
					error( "Enum type ", enumVal, " has no item called '", obj, "'" );
					return null;
				}
				else if ( obj instanceof AsComputedEnum ) {
					List<? extends AsComputedEnum>	enumList = ((AsComputedEnum) enumVal).getEnumList();
					
					for ( AsComputedEnum value : enumList ) {
						if ( value.fValue == ((AsComputedEnum) obj).fValue ) {
							return (T) value;
						} 
					} 
					return null;
				} 
			} 
			
			if ( type.isInstance( obj ) ) {
				return (T) obj;
			}
			else if ( type == __etools_string.class && obj instanceof EList ) {
				int	listSize = ((EList) obj).size().intValue();
				
				if ( listSize == 0 ) {
					return (T) new __etools_string( "" );
				} 
				
				List	list = ((EList) obj).list;
				byte[]	arr = new byte[ listSize ];
				
				for ( int i = 0; i < arr.length; i++ ) {
					Object	byteObj = list.get( i );
					
					if ( byteObj instanceof _Int ) {
						arr[ i ] = (byte) ((_Int) byteObj).intValue();
					}
					else {
						return null;
					} 
				} 
				return (T) new __etools_string( new String( arr ) );
			} 
			else {
				return null;
			} 
		} 
	} 
	
	public static boolean __etools_2equals( Object o1, Object o2 )
	{
		// null and the empty string are equal to each other
		boolean	firstEmpty = o1 == null || (o1 instanceof __etools_string && "".equals( o1.toString() ));
		boolean	secondEmpty = o2 == null || (o2 instanceof __etools_string && "".equals( o2.toString() ));
		
		if ( firstEmpty && secondEmpty ) {
			return true;
		} 
		if ( o1 == null || o2 == null ) {
			return false;
		} 
		if ( o1 == o2 ) {
			return true;
		} 
		
		return o1.equals( o2 );
	} 
	
	public static <T extends Comparable<T>> int __etools_2compare( T o1, T o2 )
	{
		// A null operand is reported as an error and then compared as equal, so execution
		// continues.
		if ( o1 == null || o2 == null ) {
			try {
				EParser.getAsComputedExecutionConsole().println(LEVEL_ERROR, "Cannot compare with NULL." );
			}
			catch ( Exception ex ) {
				// do nothing
			} 
			return 0;
		}
		else {
			return o1.compareTo( o2 );
		} 
	} 
	
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="other">
	public static <T> EList<T> __etools_2list( Class<T> type, Object... args )
	{
		if ( args == null ) {
			return new EList<T>();
		} 
		else {
			EList<T>	result = new EList<T>();
			
			// The element class is stored before adding, so that add() can use it for values that
			// are not already of that type.
			result.clazz = type;
			for ( Object arg : args ) {
				if ( type.isInstance( arg ) ) {
					result.list.add( (T) arg );
				}
				else {
					// Arguments of another type go through EList.add, which can convert them using
					// clazz. Matching ones are put directly into the list.
					result.add( (T) arg );
				} 
			} 
			return result;
		} 
	} 
	
	/**
	 * E Default local_expression method.
	 *
	 * @param <T>
	 * @return the default value, null
	 */
	public static <T extends AsComputedBase> T getDefaultValue()
	{
		return null;
	} 
	
	public static <T extends Number> T __etools_add( Object o1, Object o2 )
	{
		// Mixing _Int and Double always yields a Double. Any other combination, including null,
		// yields null.
		if ( o1 instanceof _Int && o2 instanceof _Int ) {
			return (T) ((_Int) o1).add( (_Int) o2 );
		}
		else if ( o1 instanceof Double && o2 instanceof Double ) {
			return (T) new Double( ((Double) o1).doubleValue() + ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof _Int && o2 instanceof Double ) {
			return (T) new Double( ((_Int) o1).doubleValue() + ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof Double && o2 instanceof _Int ) {
			return (T) new Double( ((Double) o1).doubleValue() + ((_Int) o2).doubleValue() );
		} 
		return null;
	} 
	
	public static <T extends Number> T __etools_subtract( Object o1, Object o2 )
	{
		if ( o1 instanceof _Int && o2 instanceof _Int ) {
			return (T) ((_Int) o1).subtract( (_Int) o2 );
		}
		else if ( o1 instanceof Double && o2 instanceof Double ) {
			return (T) new Double( ((Double) o1).doubleValue() - ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof _Int && o2 instanceof Double ) {
			return (T) new Double( ((_Int) o1).doubleValue() - ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof Double && o2 instanceof _Int ) {
			return (T) new Double( ((Double) o1).doubleValue() - ((_Int) o2).doubleValue() );
		} 
		return null;
	} 
	
	public static <T extends Number> T __etools_multiply( Object o1, Object o2 )
	{
		if ( o1 instanceof _Int && o2 instanceof _Int ) {
			return (T) ((_Int) o1).multiply( (_Int) o2 );
		}
		else if ( o1 instanceof Double && o2 instanceof Double ) {
			return (T) new Double( ((Double) o1).doubleValue() * ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof _Int && o2 instanceof Double ) {
			return (T) new Double( ((_Int) o1).doubleValue() * ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof Double && o2 instanceof _Int ) {
			return (T) new Double( ((Double) o1).doubleValue() * ((_Int) o2).doubleValue() );
		} 
		return null;
	} 
	
	public static <T extends Number> T __etools_divide( Object o1, Object o2 )
	{
		if ( o1 instanceof _Int && o2 instanceof _Int ) {
			// The zero-divisor behaviour is that of _Int.divide for integers. For doubles it
			// follows IEEE rules and gives infinity or NaN.
			return (T) ((_Int) o1).divide( (_Int) o2 );
		}
		else if ( o1 instanceof Double && o2 instanceof Double ) {
			return (T) new Double( ((Double) o1).doubleValue() / ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof _Int && o2 instanceof Double ) {
			return (T) new Double( ((_Int) o1).doubleValue() / ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof Double && o2 instanceof _Int ) {
			return (T) new Double( ((Double) o1).doubleValue() / ((_Int) o2).doubleValue() );
		} 
		return null;
	} 
	
	public static <T extends Number> T __etools_mod( Object o1, Object o2 )
	{
		if ( o1 instanceof _Int && o2 instanceof _Int ) {
			return (T) ((_Int) o1).mod( (_Int) o2 );
		}
		else if ( o1 instanceof Double && o2 instanceof Double ) {
			return (T) new Double( ((Double) o1).doubleValue() % ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof _Int && o2 instanceof Double ) {
			return (T) new Double( ((_Int) o1).doubleValue() % ((Double) o2).doubleValue() );
		}
		else if ( o1 instanceof Double && o2 instanceof _Int ) {
			return (T) new Double( ((Double) o1).doubleValue() % ((_Int) o2).doubleValue() );
		} 
		return null;
	} 
	
	public static _Int __etools_and( _Int o1, _Int o2 )
	{
		return o1.and( o2 );
	}
	
	public static _Int __etools_or( _Int o1, _Int o2 )
	{
		return o1.or( o2 );
	}
	
	public static _Int __etools_xor( _Int o1, _Int o2 )
	{
		return o1.xor( o2 );
	}
	
	public static _Int __etools_shiftLeft( _Int o1, _Int o2 )
	{
		// The shift count is read with intValue. Values outside the int range wrap.
		return o1.shiftLeft( o2.intValue() );
	}
	
	public static _Int __etools_shiftRight( _Int o1, _Int o2 )
	{
		return o1.shiftRight( o2.intValue() );
	}
	
	public static int __etools_compareTo( Object o1, Object o2 )
	{
		if ( o1 instanceof _Int && o2 instanceof _Int ) {
			return ((_Int) o1).compareTo( (_Int) o2 );
		}
		else if ( o1 instanceof Double && o2 instanceof Double ) {
			return ((Double) o1).compareTo( (Double) o2 );
		}
		else if ( o1 instanceof _Int && o2 instanceof Double ) {
			return Double.valueOf( ((_Int) o1).doubleValue() ).compareTo( (Double) o2 );
		}
		else if ( o1 instanceof Double && o2 instanceof _Int ) {
			return ((Double) o1).compareTo( Double.valueOf( ((_Int) o2).doubleValue() ) );
		} 
		// Operands that are not numbers compare as equal.
		return 0;
	} 
	
	public static Boolean __etools_lnot( Boolean o1 )
	{
		return !o1;
	}
	
	public static _Int __etools_not( _Int o1 )
	{
		return o1.not();
	}
	
	public static _Int __etools_plus( _Int o1 )
	{
		return o1;
	} 
	
	public static Double __etools_plus( Double o1 )
	{
		return o1;
	} 
	
	public static _Int __etools_minus( _Int o1 )
	{
		return o1.negate();
	}
	
	public static Double __etools_minus( Double o1 )
	{
		return -o1.doubleValue();
	} 
	
	public static __etools_string get_context_name()
	{
		return new __etools_string( AsComputedBase.__etools_e_module.getEnclosingStructFullName() );
	} 
	
	public static IRfType get_context_type()
	{
		// Looks up the struct that encloses the code currently being parsed. Both static fields
		// must be set before this is called.
		return AsComputedBase.__etools_rf_manager.get_struct_by_name( get_context_name() );
	} 
	
	public Double ceil( Double par )
	{
		return Math.ceil( par.doubleValue() );
	}
	
	public Double floor( Double par )
	{
		return Math.floor( par.doubleValue() );
	}
	
	public Double round( Double par )
	{
		return (double) Math.round( par.doubleValue() );
	}
	
	//</editor-fold>
}
