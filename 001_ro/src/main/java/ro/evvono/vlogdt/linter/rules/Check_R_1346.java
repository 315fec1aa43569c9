/*
 * Flags function and task declarations whose header parts are not separated by exactly one space.
 * For each declaration, runCheck takes the whitespace parser's token at the declaration's start
 * offset. It walks back to the 'function' or 'task' keyword and then to the leading qualifier that
 * applies. From there it walks forward, calling checkTokenSpacing on each token until that returns
 * false. Every hit also ends the walk, so a declaration gets at most one hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

@CheckVersion("24.1.22")
@CheckID("R.1346")
@CheckName("R.1346")
@CheckLabel(labels = { RuleLabel.STYLING, RuleLabel.METHOD })
@CheckTitle("Method declaration formatting")
@CheckDescription("This rule checks there is only one whitespace in a function/task between return type/identifier/arguments.\n"
	 	    + "\n"
		    + "Examples:\n"
		    + "\n"
		    + "local function my_func(int a, int b);\t\t\t// allowed\n"
		    + "local function    my_func(int a, int b);\t\t// not allowed\n"
		    + "local function my_func(int   a, int b);\t\t// allowed iff ignoreMethodArgs is true\n"
		    + "\n"
		    + "Check supports pre-waiving.")
public class Check_R_1346 extends OVMComplianceCheck implements IWhitespaceParserCheck {

    // Defaults to false per its annotation; when true, tokens at or after the declaration's start
    // offset are no longer judged for spacing, but only when that offset's token opened the
    // argument list.
    @CheckParameter(name = "ignoreMethodArgs", description = "When true, formatting is not checked for the method's arguments.", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL)
    private boolean ignoreMethodArgs;
    
    public Check_R_1346(OVMProject project, OVMComplianceCategory category) {
	super(project, category);
    }

    /**
     * Checks the whitespace between the parts of each function and task declaration.
     */
    @Override
    public void runCheck() {
	NullProtectedList<RfNamedElement> allMethods = new NullProtectedList<>();
	allMethods.addAll(project.getAllFunctions());
	allMethods.addAll(project.getAllTasks());
	// MethodQualifiers are the keywords that end the backward search; Qualifiers are the words
	// absorbed for static, protected or private ('local') methods inside a class.
	Set<String> MethodQualifiers = new HashSet<>(Arrays.asList("function", "task"));
	Set<String> Qualifiers = new HashSet<>(Arrays.asList(new String[] { "static", "protected", "local" }));
	for ( RfNamedElement method : allMethods) {
	    for ( RfDefElement rfDefMethod : method.getDeclarations()) {
		if ( rfDefMethod == null || rfDefMethod.getReparseInfo() != null) {
		    continue;
		}
		ParserPath parserPath = rfDefMethod.getParserPath();

		// isWaived also answers true for a null path, so a path-less declaration never reaches the
		// token lookups below.
		if (isWaived(parserPath)) {
		    continue;
		}
		checkTimeout();

		LiteralToken current = getWhitespaceParser().getTokenAt(rfDefMethod.getStartOffset(),
			parserPath);

		// The start token must carry the '(' or ';' attached, as in 'my_func(int' or 'my_func;';
		// writing 'my_func (int' leaves it with neither and is reported at once.
		if ( !current.getText().contains("(") && !current.getText().contains(";")) {
		    addHit(parserPath, current.getLine(),
			    MessageFormat.format(incorrectFormatMessage, method.getName()), null);
		    continue;
		}
		
		// A non-null value marks where ignoreMethodArgs skipping begins; a declaration whose start
		// token holds ';' has no argument list, so it stays null and every token is checked.
		Integer methodArgumentsOffsetStart = current.getText().contains("(") ? rfDefMethod.getStartOffset() : null;
		
		// walk back to the 'function' / 'task' keyword
		while ( current != null && !MethodQualifiers.contains(current.getText())) {
		    current = getWhitespaceParser().getPreviousToken(current, parserPath);
		}

		// No keyword was found before the start token, so the forward walk has no anchor.
		if ( current == null) {
		    continue;
		}

		// check after method type should go the rest of his qualifiers
		if ( rfDefMethod.isOutOfClassDefinition() || !(method.getEnclosingScope() instanceof RfClass)) {

		    // Outside a class, only a single 'static' directly before the keyword is taken in, so
		    // its spacing is checked too.
		    if ( method.hasObjectStaticQualifier()) {
			// If it has static qualifier, find it and skip it
			LiteralToken possStaticQualifier = getWhitespaceParser().getPreviousToken(current, parserPath);
			if ( possStaticQualifier != null && possStaticQualifier.getText().equals("static")) {
			    current = possStaticQualifier;
			}
		    }

		} else {
		    // Inside a class the walk goes back to the first of extern, pure or virtual the method
		    // carries, tested in that order, so every word between it and the keyword gets
		    // checked.
		    if ( method.isExtern()) {
			while ( current != null && !(current.getText().equals("extern"))) {
			    current = getWhitespaceParser().getPreviousToken(current, parserPath);
			}
		    } else if ( method.isPure()) {
			while ( current != null && !(current.getText().equals("pure"))) {
			    current = getWhitespaceParser().getPreviousToken(current, parserPath);
			}
		    } else if ( method.hasVirtualQualifier()) {
			while ( current != null && !(current.getText().equals("virtual"))) {
			    current = getWhitespaceParser().getPreviousToken(current, parserPath);
			}
		    } else if ( method.hasObjectStaticQualifier() || method.isProtected() || method.isPrivate()) {
			// if no pure or virtual management the method type should either have static,protected,local
			// qualifiers
			LiteralToken next = getWhitespaceParser().getPreviousToken(current, parserPath);
			// Absorbs each adjacent qualifier: in 'protected static function f();' current moves
			// from 'function' to 'static' to 'protected' and stops at the token before it.
			while ( next != null && Qualifiers.contains(next.getText())) {
			    current = next;
			    next = getWhitespaceParser().getPreviousToken(next, parserPath);
			}
		    }
		}

		if ( current == null) {
		    continue;
		}

		// check the spacing of each following token
		while (checkTokenSpacing(parserPath, method, current, methodArgumentsOffsetStart)) {
		    current = getWhitespaceParser().getNextToken(current, parserPath);
		}
	    }
	}
    } // end runCheck

    // Returns true to move on to the next token and false to stop; some false returns record a hit
    // first.
    private boolean checkTokenSpacing(ParserPath parserPath, RfNamedElement method, LiteralToken current, Integer methodArgumentsOffsetStart) {
	if ( current != null && current.getZoneType().equals(SVTBWhitespaceParser.ZoneType.CODE)) {
	    String str = current.getText();

	    // In the argument region only the closing ';' matters: a bare ';' token means whitespace
	    // preceded it and is reported, while ';' attached to text ends the walk quietly.
	    if (ignoreMethodArgs && methodArgumentsOffsetStart != null && current.getOffset() >= methodArgumentsOffsetStart) {
		if (str.equals(";")) {
		    // method without arguments
		    addHit(parserPath, current.getLine(),
			    MessageFormat.format(incorrectFormatMessage, method.getName()), null);
		    return false;
		}
		if (str.contains(";")) {
		    // method arguments end
		    return false;
		}
		// ignore all tokens between '(' and ';'
		return true;
	    }
	    
	    // A parenthesis may begin a new line, but must otherwise touch the text before it; 'int b
	    // )' is reported.
	    if ( (str.startsWith("(") || str.startsWith(")")) && current.getSpacesBefore() > 0 && !current.isFirstOnLine()) {
		addHit(parserPath, current.getLine(),
			MessageFormat.format(incorrectFormatMessage, method.getName()), null);
		return false;
	    }

	    // 'a , b' yields a ',' token with a space before it.
	    if ( str.startsWith(",") && current.getSpacesBefore() > 0) {
		addHit(parserPath, current.getLine(),
			MessageFormat.format(incorrectFormatMessage, method.getName()), null);
		return false;
	    }

	    // 'my_func( int' leaves 'my_func(' ending in '(' with a space after.
	    if ( str.endsWith("(") && current.getSpacesAfter() > 0) {
		addHit(parserPath, current.getLine(),
			MessageFormat.format(incorrectFormatMessage, method.getName()), null);
		return false;
	    }

	    // A comma inside a token, as in 'a,int', means no space follows it.
	    if ( str.contains(",") && !str.endsWith(",")) {
		addHit(parserPath, current.getLine(),
			MessageFormat.format(incorrectFormatMessage, method.getName()), null);
		return false;
	    }

	    // A leading or trailing '::' means the scope operator was spaced away from one side, as in
	    // 'cls :: my_func'.
	    if ( str.startsWith("::") || str.endsWith("::")) {
		addHit(parserPath, current.getLine(),
			MessageFormat.format(incorrectFormatMessage, method.getName()), null);
		return false;
	    }

	    // A bare ';' was separated from the text before it, as in 'int b) ;'.
	    if ( str.equals(";")) {
		// for methods nodes without arguments
		addHit(parserPath, current.getLine(),
			MessageFormat.format(incorrectFormatMessage, method.getName()), null);
		return false;
	    }

	    if ( str.contains(";")) {
		// when argument; stop to check spacing of next nodes (because they don't exist)
		return false;
	    }
	    // after method type/ after method identifier or after argument should be exactly one space before
	    // next argument
	    if ((current.getSpacesAfter() > 1) || (current.getNewlinesAfter() > 0)) {
		addHit(parserPath, current.getLine(),
			MessageFormat.format(incorrectFormatMessage, method.getName()), null);
		return false;
	    }
	    return true;
	}
	// Null and non-CODE tokens end the walk without a hit.
	return false;
    }

    private boolean isWaived(ParserPath parserPath) {
	if (parserPath == null) {
	    return true;
	}

	return project.getProjectWaivers().isPathWaived(parserPath, this);
    }

    // MessageFormat turns each doubled apostrophe into one literal quote around the method name
    // filled in as {0}.
    private static final String incorrectFormatMessage = "Method ''{0}'' is incorrectly formatted!";
}
