/*
 * Reports ternary expressions nested in a branch of an outer ternary that are not wrapped in their
 * own parentheses. runCheck visits HID operators across the project and, for each unwaived
 * conditional ternary, passes the branches chosen by the branches parameter to checkNestedTernary.
 * That method rebuilds the nested branch's source text from whitespace-parser tokens. The text
 * starts after the outer '?' or ':' before it and ends before the outer ':' for the true branch,
 * or at ';' or an unbalanced ')' for the false branch. isEnclosedByParens then decides whether one
 * pair of parentheses spans all of that text.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTStringBuilder;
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
import ro.evvono.vlogdt.linter.utils.SVTBWhitespaceParser.ZoneType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.1.7")
@CheckID("R.1199")
@CheckName("R.1199")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.CONDITIONAL, RuleLabel.PARENTHESIS,
		RuleLabel.CODE_COMPLEXITY})
@CheckTitle("Ternary expressions nested in other ternary conditions should be enclosed by parentheses")
@CheckDescription("This rule flags the usage of nested ternary expressions that are not enclosed by parentheses.\n\n"
		+ "Example:\n\n"
		+ "b = (a>2)? (a<10)? 10:0:0;   // not allowed\n"
		+ "b = (a>2)? ((a<10)? 10:0):0; // allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1199 extends OVMComplianceCheck implements IWhitespaceParserCheck
{

	// runCheck tests this set for the exact strings "true" and "false"; these decide whether
	// rhs.get(1), rhs.get(0) or both are examined.
	@CheckParameter(
			name = "checkBranch",
			defaultValue = "true, false",
			type = CheckParameterType.CSL_STRING,
			description = "Comma separated list of which branches of the ternary condition will be checked. Can be "
					+ "one or multiple of: true, false.",
			required = CheckParameterRequired.OPTIONAL)
	private HashSet<String> branches;

	public Check_R_1199( OVMProject projectOwner, OVMComplianceCategory container )
	{
		super( projectOwner, container );
	}

	// Each entry other than the two allowed names adds its own config error, so several bad values
	// give several errors.
	@Override
	public void initParameters()
	{
		super.initParameters();

		List<String> validChecks = Arrays.asList( "true", "false" );

		for( String branchCheck : branches )
			if( !validChecks.contains( branchCheck ) )
				addConfigError( "'" + branchCheck + "' is not an allowed value!", true );
	}

	@Override
	public void runCheck()
	{
		HidOperatorVisitor visitor = new HidOperatorVisitor( null, false )
		{

			@Override
			public boolean visit( HidOperator hidOp )
			{
				if( ! ( hidOp instanceof RfHidOperator ) )
					return true;

				// The timeout is checked once for every RfHidOperator visited, before the ternary
				// test.
				checkTimeout();

				if( !hidOp.isConditionalTernary() )
					return true;

				// Waivers are looked up by the visitor's current parser path, which is also where
				// hits for this ternary are reported.
				if( isWaived( parserPath ) )
					return true;

				ListContainer rhs = hidOp.getRHValues();

				// Only ternaries with exactly two RH values are handled. As the calls below use
				// them, rhs.get(1) is the true branch and rhs.get(0) is the false branch.
				if( null == rhs || rhs.isEmpty() || rhs.size() != 2 )
					return true;

				if( branches.contains( "true" ) )
					checkNestedTernary( (IHidObject) rhs.get( 1 ), parserPath, true );

				if( branches.contains( "false" ) )
					checkNestedTernary( (IHidObject) rhs.get( 0 ), parserPath, false );

				return true;
			}

		};

		this.project.getRfProject().visitHidObject( null, visitor );
	}

	// Only a nested RfHidOperator that is itself a ternary, has no reparse info and has an
	// occurrence with text boundaries is examined.
	private void checkNestedTernary( IHidObject hidObject, ParserPath ppi, boolean checkTrueBranch )
	{
		if( !( hidObject instanceof RfHidOperator ) )
			return;

		RfHidOperator hop = (RfHidOperator) hidObject;

		if( !hop.isConditionalTernary() )
			return;

		if( hop.getReparseInfo() != null )
			return;

		HidOperatorOccurrence occurrence = hop.getOccurrence();

		if( occurrence == null )
			return;

		// Walks back from the nested expression's first character over code tokens to the nearest
		// '?' or ':', prepending each token. For example, in "b = (a>2)? (a<10)? 10:0:0;" the walk
		// from the '(' of "(a<10)" stops at the '?' after "(a>2)".
		LiteralToken currentLiteralToken = getWhitespaceParser().getTokenContaining(
				occurrence.getOpenBoundary(), ppi );
		int tokenCloseIndex = occurrence.getOpenBoundary() - currentLiteralToken.getStartOffset();
		String currentTokenText = currentLiteralToken.getText();
		DVTStringBuilder previousCode = new DVTStringBuilder();
		previousCode.append( currentTokenText );

		while( currentTokenText.charAt( tokenCloseIndex ) != '?'
				&& currentTokenText.charAt( tokenCloseIndex ) != ':' )
		{
			tokenCloseIndex --;

			if( tokenCloseIndex == -1 )
			{
				currentLiteralToken = getWhitespaceParser().getPreviousToken( currentLiteralToken,
						ppi );

				while( currentLiteralToken != null && currentLiteralToken.getZoneType() != ZoneType.CODE )
					currentLiteralToken = getWhitespaceParser().getPreviousToken(
							currentLiteralToken, ppi );

				// If no earlier code token exists, the index stays at -1, and the substring below
				// keeps all the collected text.
				if( currentLiteralToken == null )
					break;

				currentTokenText = currentLiteralToken.getText();
				tokenCloseIndex = currentTokenText.length() - 1;
				previousCode.prepend( currentTokenText );
			}
		}

		// Because tokens were prepended, an index inside the earliest token is also its index in
		// previousCode, so this cut drops everything up to and including the outer operator.
		previousCode = new DVTStringBuilder( previousCode.toString().substring( tokenCloseIndex + 1 ) );

		// get the content enclosed by all boundary tokens
		LiteralToken firstLiteralToken = getWhitespaceParser().getTokenContaining(
				occurrence.getOpenBoundary(), ppi );
		LiteralToken lastLiteralToken = getWhitespaceParser().getTokenContaining( occurrence.getCloseBoundary() - 1,
				ppi );

		if( lastLiteralToken == null || firstLiteralToken == null )
			return;

		if( !firstLiteralToken.equals( lastLiteralToken ) )
		{
			LiteralToken currentToken = getWhitespaceParser().getNextToken( firstLiteralToken, ppi );

			while( currentToken != null && !currentToken.equals( lastLiteralToken ) )
			{
				firstLiteralToken = currentToken;
				currentToken = getWhitespaceParser().getNextToken( firstLiteralToken, ppi );

				if( firstLiteralToken.getZoneType() == ZoneType.CODE )
					// extract only the code from the string tokens
					previousCode.append( firstLiteralToken.getText() );
			}
		}

		// Index of the nested expression's last character inside the last token; the forward scans
		// below start from here.
		tokenCloseIndex = occurrence.getCloseBoundary() - 1 - lastLiteralToken.getStartOffset();
		currentTokenText = lastLiteralToken.getText();

		if( !firstLiteralToken.equals( lastLiteralToken ) )
			previousCode.append( lastLiteralToken.getText() );

		// True branch: the scan goes forward to the outer ':' and the text is cut just before it.
		// "(a<10)? 10:0:0" stops at the second ':' and leaves " (a<10)? 10:0", which gets a hit;
		// "((a<10)? 10:0):0" leaves "((a<10)? 10:0)", which passes.
		if( checkTrueBranch )
		{
			while( currentTokenText.charAt( tokenCloseIndex ) != ':' )
			{
				tokenCloseIndex ++;

				if( tokenCloseIndex == currentTokenText.length() )
				{
					currentLiteralToken = getWhitespaceParser().getNextToken( lastLiteralToken, ppi );

					while( currentLiteralToken != null && currentLiteralToken.getZoneType() != ZoneType.CODE )
						currentLiteralToken = getWhitespaceParser().getNextToken( currentLiteralToken,
								ppi );

					lastLiteralToken = currentLiteralToken;

					if( lastLiteralToken == null )
						break;

					currentTokenText = lastLiteralToken.getText();
					tokenCloseIndex = 0;

					previousCode.append( currentTokenText );
				}
			}

			String currentCode = previousCode.toString();
			// Position of the stop character in previousCode: the total length minus the
			// characters of the current token from that character onward.
			int startOffsetIndex = previousCode.getCharCount() - ( currentTokenText.length() - tokenCloseIndex );
			currentCode = currentCode.substring( 0, startOffsetIndex );

			previousCode = new DVTStringBuilder( currentCode );
		}
		else
		{
			// False branch: the parenthesis balance of the text before the nested expression's
			// last character seeds nestedOffset. A ')' that closes a parenthesis opened before
			// that text, as in "f(c ? x : d ? y : z)", then ends the scan just as ';' does, and
			// the stop character is left out.
			int startOffsetIndex = previousCode.getCharCount() - ( lastLiteralToken.getLength() - tokenCloseIndex );
			String currentCode = previousCode.toString().substring( 0, startOffsetIndex );
			int nestedOffset = StringUtils.countMatches( currentCode, "(" )
					- StringUtils.countMatches( currentCode, ")" );

			while( currentTokenText.charAt( tokenCloseIndex ) != ';' )
			{
				if( currentTokenText.charAt( tokenCloseIndex ) == '(' )
					nestedOffset ++;
				else if( currentTokenText.charAt( tokenCloseIndex ) == ')' )
				{
					nestedOffset --;

					if( nestedOffset == -1 )
						break;
				}

				tokenCloseIndex ++;

				if( tokenCloseIndex == currentTokenText.length() )
				{
					currentLiteralToken = getWhitespaceParser().getNextToken( lastLiteralToken, ppi );

					while( currentLiteralToken != null && currentLiteralToken.getZoneType() != ZoneType.CODE )
						currentLiteralToken = getWhitespaceParser().getNextToken( currentLiteralToken,
								ppi );

					lastLiteralToken = currentLiteralToken;

					if( lastLiteralToken == null )
						break;

					currentTokenText = lastLiteralToken.getText();
					tokenCloseIndex = 0;

					previousCode.append( currentTokenText );
				}
			}

			startOffsetIndex = previousCode.getCharCount() - ( currentTokenText.length() - tokenCloseIndex );
			currentCode = previousCode.toString().substring( 0, startOffsetIndex );

			previousCode = new DVTStringBuilder( currentCode );
		}

		// Trimming stops surrounding whitespace from making the first or last character something
		// other than a parenthesis.
		if( !isEnclosedByParens( previousCode.toString().trim() ) )
			addHit( ppi, occurrence,
					"Nested ternary expression " + hidObject + " is not enclosed by parentheses!" );
	}

	// Returns true only when the first character opens a parenthesis whose depth first returns to
	// zero at the last character. "(a)?(b):c" returns false at index 2, a string not starting with
	// '(' returns false at index 0, and a single character returns false.
	private boolean isEnclosedByParens( String expression )
	{
		if( expression.length() == 1 )
			return false;

		int nestedOffset = 0;

		for( int i = 0; i < expression.length(); i ++ )
		{
			char currentChar = expression.charAt( i );

			if( currentChar == OPEN_PAREN )
				nestedOffset ++;
			else if( currentChar == CLOSE_PAREN )
				nestedOffset --;

			if( nestedOffset == 0 && i != expression.length() - 1 )
				return false;
		}

		return true;
	}

	// Asks the project waivers whether this check is waived at the given path.
	private boolean isWaived( ParserPath ppi )
	{
		return project.getProjectWaivers().isPathWaived( ppi, this );
	}

	private static final char CLOSE_PAREN = ')';
	private static final char OPEN_PAREN = '(';

}
