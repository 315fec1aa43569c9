/*
 * Reports assignments, return statements and associations whose right-hand side holds a number
 * literal containing X or Z, unless the operator's line lies in a conditional-directive branch
 * that the parameters allow. runCheck collects directive info per file once, then walks the
 * project's HID objects with one OperatorVisitor. It then walks the parameter-value holders of
 * every class's extended type with the same visitor. The visitor reads the polarity flags set in
 * validateParameters and the file path handed to it through setParserPath.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * The description's example shows the default negative polarity, where an `ifndef branch allows
 * the X literal.
 */
@CheckVersion("25.1.10")
@CheckID("R.1398")
@CheckName("R.1398")
@CheckLabel(labels = {RuleLabel.LITERAL_VALUE, RuleLabel.CONDITIONAL_DIRECTIVE, RuleLabel.ASSIGNMENT, RuleLabel._4_STATE})
@CheckTitle("Do not assign X or Z literal values unless they are enclosed in `ifdef/`ifndef guards")
@CheckDescription("This rule checks that all assignments of X or Z literal values are enclosed in `ifdef/`ifndef guards.\n\n"
		+ "Examples:\n\n"
		+ "bit a = 1'bx;   // not allowed\n"
		+ "`ifndef A\n"
		+ "  bit a = 1'bx; // allowed\n"
		+ "`endif\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1398 extends OVMComplianceCheck implements IWhitespaceParserCheck {

	// Passed unchanged to LintUtils.isActiveDirectiveAt for every operator that reaches the
	// directive test.
	@CheckParameter(name = "allowedGuardNames",  //$NON-NLS-1$
			type = CheckParameterType.CSL_STRING,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "", //$NON-NLS-1$
			description = "Comma separated list of allowed guard names. If empty, any guard name is allowed." //$NON-NLS-1$
	)
	private Set<String> allowedGuards;

	// Only the entries "negative" and "positive" are read, so "positive,foo" passes validation and
	// enables only the positive branch.
	@CheckParameter(name = "guardPolarity",  //$NON-NLS-1$
			type = CheckParameterType.CSL_STRING,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "negative", //$NON-NLS-1$
			description = "Comma separated list of guard branches polarities where assignments of X or Z literal values are allowed: positive, negative." //$NON-NLS-1$
	)
	private Set<String> guardPolarities;

	public Check_R_1398(OVMProject project, OVMComplianceCategory parent) {
		super(project, parent);
	}

	@Override
	public void validateParameters() {
		super.validateParameters();
		// Raises a config error when the set is empty or names neither keyword, e.g. "both" fails
		// while "negative" passes.
		if ( guardPolarities.isEmpty() || ( guardPolarities.contains( "negative" ) == false && guardPolarities.contains( "positive" ) == false ) ) {
			addConfigError( "Invalid values for 'guardPolarity' parameter!", true );
		}
		// The flags are still derived after a config error; the default "negative" gives
		// negativeAllowed true and positiveAllowed false.
		negativeAllowed = guardPolarities.contains( "negative" );
		positiveAllowed = guardPolarities.contains( "positive" );
	}

	/**
	 * Helper local visitor to find operator node in HID and see if it assigns X or Z literal
	 * Visitor stores local state relative to the parsed file.
	 */
	private class OperatorVisitor implements IHidVisitor {
		/**
		 * File of the HIDs being visited; it drives the waiver lookup, the directive lookup and
		 * hit placement.
		 */
		private ParserPath path;
		/**
		 * Built once in runCheck and shared by every visit.
		 */
		private Map<ParserPath, List<LintUtils.DirectiveInfo>> directives;

		/**
		 * Create operator visitor
		 */
		public OperatorVisitor( Map<ParserPath, List<LintUtils.DirectiveInfo>> directives ) {
			this.directives = directives;
		}

		public boolean visitOperator( RfHidOperator operator ) {
			// Other operators are skipped, and returning true keeps the traversal going.
			if ( operator.isAssignment() == false && operator.isReturnStatement() == false && operator.isAssociation() == false ) {
				return true;
			}
			// A waived path is skipped before the timeout check and the directive lookup.
			if ( isPreWaived( path ) ) {
				return true;
			}
			checkTimeout();
			// guard is fine, move to the next operator
			if ( LintUtils.isActiveDirectiveAt( directives, path, operator.getOccurrence().getLine(), allowedGuards, positiveAllowed, negativeAllowed ) ) {
				return true;
			}
			// search for X or Z literal in RH expression
			Set<IHid> rhHids = operator.getRHHids( EnumSet.of( HidFlatteningOption.IGNORE_HIDS ) );
			// With nothing on the right-hand side there is no literal to test.
			if ( rhHids == null || rhHids.isEmpty() ) {
				return true;
			}

			for ( IHid hid : rhHids ) {
				// if this is an X or Z literal then flag error
				if ( ( hid instanceof RfHidImplicit ) && isXzLiteral( (RfHidImplicit)hid ) ) {
					String extra = describeViolation( operator );
					// A null description leaves the method at once, so later HIDs of this operator
					// are not checked either.
					if ( extra == null ) {
						return true;
					}
					// describeViolation leaves a quote open and this line closes it, giving e.g.
					// "Value 1'bx assigned in 'a = 1'bx'!".
					addHits( path, operator, operator.getQualifiers(), "Value " + HidUtils.toNiceString( hid ) + " " + extra + "'!" );
				}
			}

			return true;
		}

		@Override
		public void setParserPath( ParserPath path ) {
			this.path = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit( IHidObject operator ) {
			// getType declares RfHidOperator as the visited type, and this cast relies on that.
			return visitOperator( (RfHidOperator)operator );
		}
	};

	@Override
	public void runCheck() {

		// The whitespace parser comes from the IWhitespaceParserCheck role; files are passed in
		// project order.
		Map<ParserPath, List<LintUtils.DirectiveInfo>> directives = LintUtils.collectDirectivesByPath( this.project.getAllFilesInOrder(), this.project.getRfProject().getPreprocessingTable(), this.getWhitespaceParser() );
		// One visitor serves both walks, so they share the same directive map.
		final OperatorVisitor vis = new OperatorVisitor( directives );

		// visit all code
		project.getRfProject().visitHidObject( null, vis );

		// visit the parameter values of the extended types of all classes
		for ( RfClass cls : project.getRfProject().getAllClasses() ) {
			DataType dataType = cls.getExtendedType();
			// Classes with no extended type or no parameter values are skipped.
			if ( dataType != null && dataType.getParamValuesHolder() != null ) {
				dataType.getParamValuesHolder().visitHidObject( null, vis );
			}
		}


	}

	// Compared against the upper-cased literal name, so a lowercase x or z also matches.
	private static final String xLiteral = "X";
	private static final String zLiteral = "Z";
	// Set only in validateParameters.
	private boolean negativeAllowed;
	private boolean positiveAllowed;

	/**
	 * Tells if the given Hid is actually an X or Z literal.
	 */
	public boolean isXzLiteral( RfHidImplicit hidImplicit ) {
		// Non-number implicits are never flagged, and type 283 is excluded before the name test.
		if ( hidImplicit.isNumber() == false ) return false;
		if ( hidImplicit.getType() == 283 ) return false;
		String name = hidImplicit.getName();
		// "1'bx" becomes "1'BX", which contains X and returns true; "8'hFF" contains neither
		// letter and returns false.
		if ( name.toUpperCase().contains( xLiteral ) || name.toUpperCase().contains( zLiteral ) ) {
			return true;
		}
		return false;
	}

	/**
	 * Describes the given operator wrt whether it belongs to an association or not.
	 * If null is returned, the current operator should be skipped.
	 */
	public String describeViolation( RfHidOperator operator ) {
		if ( operator.isAssociation() ) {
			// only associations to named elements are reported
			IHidObject lhValue = operator.getLHValue();
			if ( ( lhValue instanceof RfHid ) == false ) return null;
			Object lhsElement = ( (RfHid)lhValue ).getElement();
			if ( ( lhsElement instanceof RfNamedElement ) == false ) return null;
			RfNamedElement namedElm = (RfNamedElement)lhsElement;

			if ( namedElm.getKindName() == null ) return null;
			return "assigned to " + namedElm.getKindName() + " '" + LintUtils.getScopedName( namedElm );
		}
		else if ( operator.isAssignment() ) {
			// The operator itself is printed for assignments and returns, and the caller appends
			// the closing quote.
			return "assigned in '" + HidUtils.toNiceString( operator );
		}
		else if ( operator.isReturnStatement() ) {
			return "used in return statement '" + HidUtils.toNiceString( operator );
		}
		// Reached only for operators that are none of the three kinds.
		return null;
	}

	/**
	 * tells if the given parser path has been pre-waived
	 */
	private boolean isPreWaived( final ParserPath path ) {
		// The lookup is per path and per check, so waiving another check does not skip this one.
		return this.project.getProjectWaivers().isPathWaived( path, this );
	}

}
