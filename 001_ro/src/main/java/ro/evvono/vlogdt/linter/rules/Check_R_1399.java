package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.utils.Utils;

@CheckVersion("25.1.11")
@CheckID("R.1399")
@CheckName("R.1399")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.RETURN, RuleLabel.PERFORMANCE})
@CheckTitle("Functions should have a single return statement")
@CheckDescription("This check flags functions that have multiple return statements.\n"
		+ "For some simulators it is prefered for functions to have a single return statement, as it results in better simulation performance.\n"
		+ "It is recommended to replace the multiple return statements with assignments and use only one such statement.\n"
		+ "\nExample:\n\n"
		+ "function logic foo(logic a, logic b, logic c);\t\t// not allowed\n"
		+ "  if (a == 1'b1) return b;\n"
		+ "  return c;\n"
		+ "endfunction\n\n"
		+ "function logic foo(logic a, logic b, logic c);\t\t// allowed\n"
		+ "  logic x;\n"
		+ "  x = c;\n"
		+ "  if (a == 1'b1) x = b;\n"
		+ "  return x;\n"
		+ "endfunction\n"
		+"\nCheck supports pre-waiving.")
public class Check_R_1399 extends OVMComplianceCheck {

	public Check_R_1399( OVMProject project, OVMComplianceCategory parent ) {
		super( project, parent );
	}

	private static final String multipleReturnsMessage = "Function ''{0}'' has multiple return statements in {1}!";

	@Override
	public void runCheck() {

		// With no project there are no waivers or functions to check.
		if ( this.project == null ) return;
		final NullProtectedList functions = project.getAllFunctions();
		if ( functions == null || functions.isEmpty() ) return;

		for ( RfNamedElement rfNamedElement : (NullProtectedList<RfNamedElement>)functions ) {
			// skip elements that are not functions
			if ( !( rfNamedElement instanceof RfFunction ) ) continue;
			final RfFunction rfFunction = (RfFunction)rfNamedElement;

			// Predefined functions come from the language, not user code, so they are never
			// reported.
			if ( rfFunction.isPredefined() ) continue;
			// ignore functions without declaration or from pre-waived paths
			final RfDefElement declaration = rfFunction.getDeclaration();
			// isExcluded also treats a null parser path as excluded, so functions whose location
			// is unknown can't produce a hit.
			if ( declaration == null || this.isExcluded( declaration.getParserPath() ) ) continue;

			// run3 is called for each function that passes the waiver filter, including
			// constructors and void functions skipped just below.
			this.checkTimeout();

			// Ignore constructors and void functions as they do not return any value.
			if ( rfFunction.isConstructor() || rfFunction.isVoid() ) continue;

			// A null white list is passed so no qualifier filtering is asked for; a new visitor is
			// made per function so counts don't carry over.
			final LocalHidOperatorVisitor localHidOperatorVisitor = new LocalHidOperatorVisitor( null );

			rfFunction.visitHidObject( null, localHidOperatorVisitor );

			// One return or none is fine; two or more in any files trigger the hit.
			if ( localHidOperatorVisitor.getReturnCount() < 2 ) continue;

			// Get information about the returns from function
			final Map<ParserPath, List<Integer>> returnLines = localHidOperatorVisitor.getReturnLines();
			if (returnLines == null) continue;
			final StringBuilder report = buildReport( returnLines );
			addHit( rfFunction,
				MessageFormat.format( multipleReturnsMessage, rfFunction.getName(), report ) );
		}
	}

	/**
	 * Builds a report with all files and lines that contain return statements
	 *
	 * @param returnLines - the lines of the return statements, grouped by file
	 * @return the report
	 */
	private StringBuilder buildReport( final Map<ParserPath, List<Integer>> returnLines ) {
		final StringBuilder report = new StringBuilder();

		for ( Map.Entry<ParserPath, List<Integer>> entry : returnLines.entrySet() ) {
			// Each file starts an indented new line, such as "\n    a.sv at lines 3, 7;".
			report.append( "\n    " + Utils.getInstance().toNormalizedString( entry.getKey().path ) + " at " );
			report.append( describeLines( entry ) );
			report.append( ";" );
		}
		// Remove the last ;
		report.delete( report.length() - 1, report.length() );
		return report;
	}

	/**
	 * Create a list with all lines where there are return statements
	 * @param entry - the parser path and the list of lines
	 * @return the description of all the lines
	 */
	private StringBuilder describeLines( final Map.Entry<ParserPath, List<Integer>> entry ) {
		final StringBuilder description = new StringBuilder();
		final ParserPath path = entry.getKey();
		final List<Integer> lines = entry.getValue();
		// sort lines for a decent report
		Collections.sort( lines );
		// Singular "line" for one return in a file, "lines" for more.
		if ( lines.size() > 1 )
			description.append( "lines " );
		else
			description.append( "line " );

		for ( Integer line : lines ) {
			// Each line number is rendered as a link to that file and line, followed by ", ".
			description.append( createLink( line.toString(), path.path, line ) ).append( ", " );
		}
		// Remove the last comma
		description.delete( description.length() - 2, description.length() );

		return description;
	}

	/**
	 * Local visitor for finding return statements from function
	 */
	private static final class LocalHidOperatorVisitor extends HidOperatorVisitor {

		private Map<ParserPath, List<Integer>> returnLines = new HashMap<ParserPath, List<Integer>>();
		private int returnCount = 0;

		public LocalHidOperatorVisitor( HidOperatorQualifier[] whiteList ) {
			super( whiteList, false );
		}

		@Override
		public boolean visit( HidOperator node ) {
			// Non-return operators are passed over but traversal continues into nested statements.
			if ( !node.isReturnStatement() ) return true;

			// Every time it finds a return statement, store the path and line for later printing in the report
			if ( !returnLines.containsKey( parserPath ) ) {
				// parserPath is the inherited field for the file being walked, so a function
				// spread across included files groups returns per file.
				returnLines.put( parserPath, new ArrayList<Integer>() );
			}

			returnLines.get( parserPath ).add( node.getLine() );
			// Counted separately from the map so the total spans all files.
			returnCount++;
			return true;
		}

		/**
		 * Getter that retrieves the lines of all the return statements
		 */
		public Map<ParserPath, List<Integer>> getReturnLines() {
			return returnLines;
		}

		/**
		 * Getter that retrieves the return statements count
		 */
		public int getReturnCount() {
			return returnCount;
		}

	}

	public boolean isExcluded( ParserPath path ) {
		// A null path counts as excluded rather than unwaived.
		if ( path == null ) return true;
		return this.project.getProjectWaivers().isPathWaived( path, this );
	}
}
