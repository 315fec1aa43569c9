/*
 * Flags SystemVerilog tick casts (type'(expr)) whose target type or cast value is neither integral
 * nor enum. onProjectLoaded enables tracking of issue kind 47, and runCheck reads those records
 * per file, maps each offset to its enclosing named scope and walks that scope's hid tree once
 * with an operator visitor. For each tick cast, the visitor checks the target on the left side
 * first and then the first right-hand value, reporting at most one hit per cast.
 * isIntegralOrEnumType is the shared predicate for both sides and matches type names against
 * LintUtils.INTEGRAL_TYPES.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedTypeWrapper;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckDate( "2013-05-30" )
@CheckID( "SVTB.5.11.1" )
@CheckName( "SVTB.5.11.1" )
@CheckTitle( "Use static casting only with int and enum" )
@CheckDescription( "Static casting using ' is only allowed with int (and int derivative types - like bit, bit vector, byte, etc.) and enum types.\n"
		+ "Examples:\n"
		+ "   typedef enum { COLORS_RED, COLORS_GREEN, COLORS_BLUE, COLORS_YELLOW, COLORS_WHITE, COLORS_BLACK} colors_e;\n"
		+ "   colors_e co;\n"
		+ "   int num;\n"
		+ "   // NOT ALLOWED\n" + "   num = int'(3.45);\n"
		+ "   // ALLOWED\n" + "   co = colors_e'(3); //co = COLORS_YELLOW;\n"
		+ "   num = int'(co); //num = 3;\n" + "Implementation Notes:\n "
		+ "The int derivative types are: bit, shortint, int, longint, byte, logic, reg, integer, time." )
public class Check_SVTB_5_11_1 extends OVMComplianceCheck
{

	public Check_SVTB_5_11_1( OVMProject oVMProject, OVMComplianceCategory category )
	{
		super( oVMProject, category );
	}

	@Override
	public void onProjectLoaded( RfProject aRfProject )
	{
		// Kind 47 must match the kind read back in runCheck, or the parser records nothing
		// for this check to find.
		aRfProject.lintTrackP2LInfo( 47 );
	}

	/**
	 * Return TRUE if the provided type can be included in a TICK CAST statement,
	 * it's an integral or enumeration type
	 */
	private boolean isIntegralOrEnumType( RfNamedElement type )
	{
		// verify if it's an integral type
		if( type instanceof RfAssociatedType )
		{
			RfNamedElement finalEffectiveType = LintUtils.resolveAssociatedElement( (RfAssociatedType) type );
			if( finalEffectiveType instanceof RfBitVectorScalarType )
			{
				finalEffectiveType = ( (RfBitVectorScalarType) finalEffectiveType ).getScalarWithDefaultSign();
			}
			String balisName = finalEffectiveType.getName();
			if( type instanceof RfFunction && LintUtils.INTEGRAL_TYPES.contains( balisName ) )
				return true;
			if( type instanceof RfField && LintUtils.INTEGRAL_TYPES.contains( balisName ) )
				return true;

			if( type instanceof RfListType && ( ( (RfListType) type ).getPackedDimension() != null )
					&& !( (RfListType) type ).getPackedDimension().isEmpty()
					&& ( ( (RfListType) type ).getUnpackedDimension() == null || ( (RfListType) type )
							.getUnpackedDimension().isEmpty() ) )
			{
				if( LintUtils.INTEGRAL_TYPES.contains( balisName ) )
				{
					return true;
				}
			}
		}

		// Reached when the associated-type tests did not return, or when the argument is a type
		// itself. Here a bit vector is normalised the same way before the scalar name test.
		if( type instanceof RfBitVectorScalarType )
		{
			type = ( (RfBitVectorScalarType) type ).getScalarWithDefaultSign();
		}

		if( type instanceof RfScalarType && LintUtils.INTEGRAL_TYPES.contains( type.getName() ) )
			return true;

		// verify if it's enumeration element or type
		if( type instanceof RfField && ( (RfField) type ).isEnumElement() )
		{
			return true;
		}

		if( type instanceof RfStruct && ( (RfStruct) type ).isEnum() )
		{
			return true;
		}

		return false;
	}

	@Override
	public void runCheck()
	{
		Map<ParserPath, List<SVTBIssues>> allIssues = project.getSVTBIssuesWithKind( 47 );

		// Several casts in one scope give several issue records, but a single walk of the scope
		// already visits every tick cast in it. Walking the scope again would report the same
		// casts twice, so each scope is walked only once.
		final HashSet<RfNamedElement> visitedScopes = new HashSet<RfNamedElement>();

		// process each scope that has a tick cast
		for( Map.Entry<ParserPath, List<SVTBIssues>> entry : allIssues.entrySet() )
		{
			final ParserPath file = entry.getKey();
			List<SVTBIssues> issues = entry.getValue();

			RfFileDef filedef = project.getRfProject().getFileDefUsingParserPath( file );

			if( ( filedef == null ) || ( issues == null ) )
				continue;

			// Called once per file that has a file definition and an issue list.
			checkTimeout();

			// process each tick cast in this file
			for( SVTBIssues issue : issues )
			{
				RfDefElement defScope = filedef.getScope( issue.getOffset(), true );

				// A cast with no enclosing named scope has nothing to walk and is skipped.
				RfNamedElement scope = defScope.getNamedElement_2();
				if( scope == null )
					continue;

				if( visitedScopes.contains( scope ) )
				{
					continue;
				}

				visitedScopes.add( scope );

				HidOperatorVisitor visitor = new HidOperatorVisitor( null, false )
				{
					@Override
					public boolean visit( HidOperator operator )
					{

						// Operators that are not tick casts are passed over without a hit.
						if( !( (RfHidOperator) operator ).isTickCast() )
						{
							return true;
						}

						// The left value is the cast target. A named target is resolved through
						// type aliases and fails when the result is not a named element or is not
						// integral or enum, as in real'(x).
						IHidObject lhValue = operator.getLHValue();
						if( lhValue instanceof RfHid )
						{
							IRfNamedElement element = ( (RfHid) lhValue ).getElement();

							element = LintUtils.resolveTypeAlias( element );
							if( !( element instanceof RfNamedElement )
									|| !isIntegralOrEnumType( (RfNamedElement) element ) )
							{
								addHit( file, operator.getOccurrence(), "Not allowed static casting to '"
										+ ( (RfHid) lhValue ).getName() + "'!" );
								return true;
							}
						}
						else if( lhValue instanceof RfHidImplicit )
						{
							// verify if the accepted type
							if( LintUtils.isIntegerLiteral( ( (RfHidImplicit) lhValue ).getName() ) )
							{
								return true;
							}

							if( ( (RfHidImplicit) lhValue ).getName().equals( "signed" )
									|| ( (RfHidImplicit) lhValue ).getName().equals( "unsigned" ) )
							{
								return true;
							}

							if( !LintUtils.INTEGRAL_TYPES.contains( ( (RfHidImplicit) lhValue ).getName() ) )
							{
								addHit( file, operator.getOccurrence(), "Not allowed static casting to '"
										+ ( (RfHidImplicit) lhValue ).getName() + "'!" );
								return true;
							}
						}

						// Only the first right-hand value is examined. A null or empty list leaves
						// the cast unreported.
						ListContainer<IHidObject> rhValues = operator.getRHValues();

						if( ( rhValues == null ) || rhValues.isEmpty() )
							return true;

						// tick cast value as a expression
						if( rhValues.get( 0 ) instanceof RfHidImplicit )
						{
							String expression = ( (RfHidImplicit) rhValues.get( 0 ) ).getName();
							if( LintUtils.isIntegerLiteral( expression ) )
							{
								return true;
							}
							else if( LintUtils.isTimeLiteral( expression ) )
							{
								addHit( file, operator.getOccurrence(), "Not allowed static casting of expression '"
										+ expression + "'!" );
								return true;
							}
							else if( LintUtils.isRealLiteral( expression ) )
							{
								addHit( file, operator.getOccurrence(), "Not allowed static casting of expression '"
										+ expression + "'!" );
								return true;
							}
							else if( LintUtils.isBlankOrString( expression ) )
							{
								addHit( file, operator.getOccurrence(), "Not allowed static casting of expression '"
										+ expression + "'!" );
								return true;
							}

						}
						else if( rhValues.get( 0 ) instanceof RfHid )
						{
							// For a field, function or wrapper, the declared type is what gets
							// judged, and it is taken before aliases are resolved.
							IRfNamedElement element = ( (RfHid) rhValues.get( 0 ) ).getElement();
							if( ( element instanceof RfField ) || ( element instanceof RfFunction )
									|| ( element instanceof RfAssociatedTypeWrapper ) )
							{
								element = ( (RfAssociatedType) element ).getAssociatedType();
							}

							element = LintUtils.resolveTypeAlias( element );
							if( !( element instanceof RfNamedElement ) )
							{
								addHit( file, operator.getOccurrence(), "Not allowed static casting of expression '"
										+ ( (RfHid) rhValues.get( 0 ) ).getName() + "'!" );
								return true;
							}

							if( !isIntegralOrEnumType( (RfNamedElement) element ) )
							{
								addHit( file, operator.getOccurrence(), "Not allowed static casting of expression '"
										+ ( (RfHid) rhValues.get( 0 ) ).getName() + "'!" );
								return true;
							}
						}
						else if( rhValues.get( 0 ) instanceof RfHidAccess )
						{
							// Only selects and call accesses are analysed further. Every other
							// access form is reported outright.
							RfHidAccess hidAccess = (RfHidAccess) rhValues.get( 0 );
							if( !hidAccess.isSelect() && !( hidAccess instanceof RfHidAccessArgs ) )
							{
								addHit( file, operator.getOccurrence(), "Not allowed static casting of expression '"
										+ HidUtils.toNiceString( hidAccess ) + "'!" );
								return true;
							}

							// get the last element in this expresion - this actually defines the type
							IRfNamedElement element;
							// For a call with a parent hid, the called element stands for the
							// value's type. Otherwise the access's own associated type is used.
							if( ( hidAccess instanceof RfHidAccessArgs ) && ( hidAccess.getParentHid() != null ) )
							{
								element = hidAccess.getParentHid().getElement();
							}
							else
							{
								element = hidAccess.getAssociatedType();
							}

							// Type-parameter fields, functions and wrappers are replaced by their
							// associated type before alias resolution, mirroring the named-value
							// branch above.
							if( ( ( element instanceof RfField ) && ( (RfField) element ).isTypeParameter() )
									|| ( element instanceof RfFunction )
									|| ( element instanceof RfAssociatedTypeWrapper ) )
							{
								element = ( (RfAssociatedType) element ).getAssociatedType();
							}

							element = LintUtils.resolveTypeAlias( element );
							if( !( element instanceof RfNamedElement ) )
							{
								addHit( file, operator.getOccurrence(), "Not allowed static casting of expression '"
										+ HidUtils.toNiceString( hidAccess ) + "'!" );
								return true;
							}

							if( !isIntegralOrEnumType( (RfNamedElement) element ) )
							{
								// Unlike the other access messages, this one names the resolved
								// type rather than the expression text.
								addHit( file, operator.getOccurrence(), "Not allowed static casting of expression '"
										+ element.getName() + "'!" );
								return true;
							}
						}

						return true;
					}
				};

				scope.visitHidObject( null, (IHidVisitor) visitor );
			}
		}
	}
}
