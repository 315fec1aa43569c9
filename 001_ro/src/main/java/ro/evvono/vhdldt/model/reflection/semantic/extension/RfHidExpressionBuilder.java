/*
 * Creates expression builders for VHDL semantic objects and adjusts which operators the shared
 * base builder treats as unqualified. The private constructor means construction goes through
 * makeBuilder. makeBuilder returns null for null inputs and builds nothing unless a forward
 * reference check is requested or the project has undeclared identifier checks on.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.semantic.extension.HidExpressionBuilder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.vhdldt.model.reflection.RfProject;

public class RfHidExpressionBuilder extends HidExpressionBuilder
{
    /**
     * Returns a new builder, or null when an argument is null or when undeclared
     * identifier checks are off and this is not a forward reference check.
     */
    public static final RfHidExpressionBuilder makeBuilder( IHidHolder self, IHidHolder parent, RfProject rfProject, boolean isFwdRefCheck )
    {
        if( self == null )
            return null;

        if( parent == null )
            return null;

        if( rfProject == null )
            return null;

        if( isFwdRefCheck || rfProject.isUndeclaredIdentifierChecks() )
        {
            return new RfHidExpressionBuilder( self, parent, isFwdRefCheck );
        }
        else
        {
            return null;
        }

    }

    private RfHidExpressionBuilder( IHidHolder self, IHidHolder parent, boolean isFwdRefCheck )
    {
        super( self, parent, isFwdRefCheck );
    }

    @Override
    protected boolean isUnqualifiedOperator( long n, int type, IHidObject h )
    {
        // The aggregate bit wins over the type checks below. With it set the answer is true,
        // except for an operator h carrying the pattern value qualifier.
        if( (n & HidQualifierCache.IS_AGGREGATE_QUALIFIER) != 0 )
        {
            // an aggregate holding a pattern value is not treated as a list
            if( HidUtils.isOperator( h ) && ((HidOperator)h).hasOccurrence( HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER ) )
            {
                return false;
            }

            return true;
        }

        // Select lists and declaration lists are always unqualified, whatever the qualifier bits
        // say; every other type is left to the base class.
        if( type == IHidOperatorConstants.OperatorType.SELECT_LIST.id )
        {
            return true;
        }

        if( type == IHidOperatorConstants.OperatorType.DECLARATION_LIST.id )
        {
            return true;
        }

        // Returns the base verdict unchanged; for example, an operator with no aggregate bit and a
        // type other than the two lists is decided here.
        if( !super.isUnqualifiedOperator( n, type, h ) )
        {
            return false;
        }

        return true;
    }
}
