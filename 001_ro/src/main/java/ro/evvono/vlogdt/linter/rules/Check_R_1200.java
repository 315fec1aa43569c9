/*
 * Reports conditional-compilation directives that do not start at column zero with no indent.
 * runCheck goes through the project's files in order and skips waived files and files with no
 * preprocessing info. It then feeds checkDirectiveLine every line listed in the file's
 * preprocessing info, and every line strictly between the two entries of each consecutive pair of
 * its line infos. checkDirectiveLine scans that line's whitespace-parser tokens for the directive
 * names.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.IWhitespaceParserCheck;
import ro.evvono.vlogdt.linter.utils.LiteralToken;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;

@CheckVersion("23.1.7")
@CheckID("R.1200")
@CheckName("R.1200")
@CheckLabel(labels = {RuleLabel.STYLING, RuleLabel.CONDITIONAL_DIRECTIVE})
@CheckTitle("Conditional compilation compiler directives alignment")
@CheckDescription("""
		Keep branching preprocessor directives (`ifdef, `ifndef, `else, `elsif, `endif) aligned to the left \
		even if they are nested.
		Un-indented branching preprocessor directives disrupt the flow of reading to emphasize that there is \
		conditional text.
		Leaving conditional branch text un-indented will result in post-processed text looking properly indented.

		Examples:
		`ifdef FOO   // allowed
		  parameter bit A = 1;
		`endif       // allowed

		Examples:
		  `ifdef FOO  // not allowed
		  parameter bit A = 1;
		 `endif       // not allowed

		Check supports pre-waiving.""")
public class Check_R_1200 extends OVMComplianceCheck implements IWhitespaceParserCheck
{
	private static String IFDEF = "`ifdef";
	private static String IFNDEF = "`ifndef";
	private static String ELSE = "`else";
	private static String ELSIF = "`elsif";
	private static String ENDIF = "`endif";

	// Directives are matched by substring against token text. None of the five names contains
	// another, so a token holding one directive matches only that entry.
	private static Set<String> DIRECTIVES;

	static
	{
		DIRECTIVES = new HashSet<>();
		DIRECTIVES.add( IFDEF );
		DIRECTIVES.add( IFNDEF );
		DIRECTIVES.add( ELSE );
		DIRECTIVES.add( ELSIF );
		DIRECTIVES.add( ENDIF );
	}

	public Check_R_1200( OVMProject projectOwner, OVMComplianceCategory container )
	{
		super( projectOwner, container );
	}

	@Override
	public void runCheck()
	{
		for( ParserPath path : project.getAllFilesInOrder() )
		{
			checkTimeout();

			if( project.getProjectWaivers().isPathWaived( path, this ) )
				continue;

			CodePreprocFileInfo cpfi = project.getRfProject().getPreprocessingTable().getCodePreprocFileInfos().get( path );

			if( cpfi == null )
				continue;

			// Entries of getLines are keys for getInfo; the line number checked is the one stored
			// in that info.
			TreeSet<Integer> lines = cpfi.getLines();

			if( lines == null )
				continue;

			// check whether each directive line is left-aligned and not indented
			for( Integer line : lines )
				checkDirectiveLine( cpfi.getInfo( line ).getLine(), path );

			// also check the lines between each pair of preprocessor line infos
			CodePreprocLineInfo[] excludeLines = cpfi.getCodePreprocLineInfo();

			if( excludeLines == null || excludeLines.length == 0 )
				continue;

			for( int i = 0; i < ( excludeLines.length - 1 ); i += 2 )
			{
				int startLine = excludeLines[i].getLine();
				int endLine = excludeLines[i + 1].getLine();

				for( int j = startLine + 1; j < endLine; j ++ )
					checkDirectiveLine( j, path );
			}
		}
	}

	private void checkDirectiveLine( int line, ParserPath fileProjectId )
	{
		for( LiteralToken lt : getWhitespaceParser().getTokensOnLine( fileProjectId, line ) )
		{
			String code = lt.getText();

			// A token without a backtick cannot hold any directive, so the per-directive search is
			// skipped for it.
			if( !code.contains( "`" ) )
				continue;

			for( String directive : DIRECTIVES )

			{
				if( !code.contains( directive ) )
					continue;

				// All three conditions must hold. Otherwise a hit is added for each directive
				// found in the token, so one line can produce several hits.
				if( lt.isLineStart() && lt.getColumn() == 0 && lt.getIndent() == 0 )
					// left-aligned with zero indent, this is ok
					continue;

				addHit( fileProjectId, line, "Branching preprocessor directive " + directive + " must be left-aligned and un-indented!",
						null );
			}
		}
	}
}
