/*
 * Default classification predicates for semantic operator objects. Nearly every method reads
 * getOperatorType() and compares it against one or more fixed codes or named constants. A few
 * build on one another: isEqualityOrInequality uses isEquality and isInequality, and isAssignment
 * uses isSignalAssignment. Some also check qualifier occurrences through hasOccurrence. isRelease
 * instead inspects the first right-hand value and defers to the implicit layer's release test.
 * Several predicates share a code, so one operator can satisfy more than one of them.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;

public interface IRfHidOperatorLayer extends IHidOperator {

	@Override
	default boolean isRangeOrPartSelect() {
		int operatorType = getOperatorType();
		// Codes 38 and 145 are the ones isDirectionDownto and isDirectionTo test, so a range in
		// either direction qualifies.
		if  (38 == operatorType || 145 == operatorType) 
			return true;
		return false;
	}

    default boolean isConstraint() {
        int operatorType = getOperatorType();
        // Any of the three named constraint kinds counts; other operators, ranges included, give
        // false.
        if  (IHidOperatorConstants.OperatorType.ARRAY_CONSTRAINT.id == operatorType ||
                IHidOperatorConstants.OperatorType.INDEX_CONSTRAINT.id == operatorType ||
                IHidOperatorConstants.OperatorType.RECORD_ELEMENT_CONSTRAINT.id == operatorType)
            return true;
        return false;
    }


	@Override
	default boolean isLiteralRange() {
		if (113 == getOperatorType())
			return true;
		return false;
	}

	@Override
	default boolean isReturnStatement() {
		if (120 == getOperatorType())
			return true;
		return false;
	}

	@Override
	default boolean isArithmetic() {
		int operatorType = getOperatorType();
		// Six codes are accepted; 226 and 225 are the ones isMinus and isPlus test, so those
		// operators are arithmetic too.
		if (223 == operatorType
				||  226 == operatorType
				||  224 == operatorType
				||  225 == operatorType
				||  76 == operatorType
				||  118 == operatorType )
		        return true;
		return false;
	}

	@Override
	default boolean isVHDLConcatenation() {
		// Same single code, 233, as isConcatenation below, so the two always agree.
		if ( 233 == getOperatorType() )
		    return true;
		return false;
	}

	@Override
	default boolean isEquality() {
    	int operatorType = getOperatorType();
	    // Codes 229 and 212 are added to whatever the inherited equality test accepts;
	    // isEqualityOrInequality relies on this result.
	    if ( 229 == operatorType
	    		||  212 == operatorType ||
                IHidOperator.super.isEquality() )
	        return true;
	    return false;
	}
	
	default boolean isConcatenation() {
		if (getOperatorType() == 233 ) {
			return true;
		}
		return false;
	}

	@Override
	default boolean isInequality() {
        int operatorType = getOperatorType();
        if ( 193 == operatorType
                ||  208 == operatorType )
            return true;
        return false;
    }

	@Override
	default boolean isEqualityOrInequality() {
        // Combines the two overridden tests, so widening either one widens this one.
        if ( isEquality() || isInequality() )
            return true;
        return false;
    }

	@Override
	default boolean isWaitEventControl() {
		// isWaitStatement checks the same code 159, so a wait event control is also reported as a
		// wait statement.
		if (159 == getOperatorType())
		    return true;
		return false;
	}

    @Override
    default boolean isWaitStatement() {
        if (159 == getOperatorType()) {
            return true;
        }
        return false;
    }

	@Override
	default boolean isMinus() {
        int operatorType = getOperatorType();
        if (226 == operatorType) {
            return true;
        }
        return false;
    }

    @Override
    default boolean isPlus() {
        int operatorType = getOperatorType();
        if (225 == operatorType) {
            return true;
        }
        return false;
    }

	@Override
	default boolean isLogical() {
	    int operatorType = getOperatorType();
	    // Seven codes count as logical; none of them is among the six that isLogicalShift accepts.
	    if ( 83 == operatorType
	        		||  10 == operatorType
	        		||  96 == operatorType
	        		||  77 == operatorType
	        		||  82 == operatorType
	        		||  165 == operatorType
	        		||  164 == operatorType )
	        return true;
	    return false;
	}

	@Override
	default boolean isLogicalShift() {
		int operatorType = getOperatorType();
		if (    132 == operatorType 
				||  135 == operatorType
				||  131 == operatorType
				||  134 == operatorType
				||  121 == operatorType
				||  122 == operatorType )
	        return true;
	    return false;
	}

	default boolean isComparison() {
		int operatorType = getOperatorType();
		// Five codes. One of them, 190, is also the code the nonblocking and signal assignment
		// tests require, so such an operator also reads as a comparison.
		if ( 227 == operatorType 
				||  228 == operatorType
				||  190 == operatorType
				||  191 == operatorType
				||  213 == operatorType  )
				return true;
	    return false;
	}

	@Override
	default boolean isBar() {
		// Same code 230 as isChoicesOR.
		if ( 230 == getOperatorType() )
	        return true;
	    return false;
	}

	default boolean isQualifiedExpression() {
	    if ( 214 == getOperatorType() )
	        return true;
	    return false;
	}

	@Override
	default boolean isCaseCondition() {
	    if( getOperatorType() == IHidOperatorConstants.OperatorType.CASE_CONDITION.id ) {
	        return true;
	    }
	    return false;
	}

	@Override
	default boolean isComma() {
	    if( getOperatorType() == 198 ) {
	        return true;
	    }
	    return false;
	}

	@Override
	default boolean isDeclarationList() {
	    if( IHidOperatorConstants.OperatorType.DECLARATION_LIST.id == getOperatorType() ) {
	        return true;
	    }
	    return false;
	}

    @Override
    default boolean isAssignment() {
        // True for code 194 or for any operator that isSignalAssignment accepts, for example code
        // 190 carrying the continuous assign qualifier.
        if( 194 != getOperatorType()
                && !isSignalAssignment() )
            return false;
        return true;
    }

    @Override
    default boolean isNBAssignment() {
        // Needs code 190 plus one of the two nonblocking qualifiers. isSignalAssignment accepts
        // both of them as well, so every nonblocking assignment is also a signal assignment and an
        // assignment.
        if( 190 == getOperatorType()
        		&& ( hasOccurrence( HidOperatorQualifier.IS_NONBLOCKING_ASSIGN )
        				|| hasOccurrence( HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN ) ) )
            return true;
        return false;
    }

    @Override
    default boolean isSignalAssignment() {
        // Code 190 alone is not enough: without one of these four qualifiers the operator is not a
        // signal assignment.
        if( 190 == getOperatorType()
        		&& ( hasOccurrence( HidOperatorQualifier.IS_NONBLOCKING_ASSIGN )
        				|| hasOccurrence( HidOperatorQualifier.IS_CONTINUOUS_ASSIGN )
        				|| hasOccurrence( HidOperatorQualifier.IS_SELECT_CONTINUOUS_ASSIGN )
        				|| hasOccurrence( HidOperatorQualifier.IS_SELECT_NONBLOCKING_ASSIGN ) ) )
            return true;
        return false;
    }

    default boolean isForLoopExpression() {
        if( getOperatorType() == IHidOperatorConstants.OperatorType.FOR_CONDITION.id ) {
            return true;
        }
        return false;
    }

    default boolean isAbs() {
        if( getOperatorType() == 4 ) {
            return true;
        }
        return false;
    }

    default boolean isExponentiation() {
        if (188 == getOperatorType() )
                return true;
        return false;
    }

    default boolean isConditionalOperator() {
        if( getOperatorType() == 211 ) {
            return true;
        }
        return false;
    }

    default boolean isUntilClause() {
        if( getOperatorType() == 151 ) {
            return true;
        }
        return false;
    }

    default boolean isWaitTimeoutClause() {
        if( getOperatorType() == IHidOperatorConstants.OperatorType.WAIT_TIMEOUT_CLAUSE.id ) {
            return true;
        }
        return false;
    }

    default boolean isAssert() {
        if( getOperatorType() == 13 ) {
            return true;
        }
        return false;
    }

    default boolean isWhile() {
        if( getOperatorType() == IHidOperatorConstants.OperatorType.WHILE_CONDITION.id ) {
            return true;
        }
        return false;
    }

    @Override
    default boolean isNext() {
        if( getOperatorType() == 80 ) {
            return true;
        }
        return false;
    }

    @Override
    default boolean isExit() {
        if( getOperatorType() == 44 ) {
            return true;
        }
        return false;
    }

    @Override
    default boolean isExternalName() {
        if( getOperatorType() == IHidOperatorConstants.OperatorType.EXTERNAL_NAME.id ) {
            return true;
        }
        return false;
    }

    default boolean isWhen() {
        if( getOperatorType() == 160 ) {
            return true;
        }
        return false;
    }

    @Override
    default boolean isReport() {
        if( getOperatorType() == 119 ) {
            return true;
        }
        return false;
    }

    default boolean isSeverity() {
        if( getOperatorType() == 128 ) {
            return true;
        }
        return false;
    }

    default boolean isAfter() {
        if( getOperatorType() == 7 ) {
            return true;
        }
        return false;
    }

    default boolean isSelectAssignment() {
        if( getOperatorType() == 127 ) {
            return true;
        }
        return false;
    }

    @Override
    default boolean isChoicesOR() {
        if( getOperatorType() == 230 ) {
            return true;
        }
        return false;
    }

    default boolean isConfigRuleSpecification()
    {
        if( getOperatorType() == IHidOperatorConstants.OperatorType.CONFIG_RULE_SPECIFICATION.id )
        {
            return true;
        }
        return false;
    }

    default boolean isDirectionTo() {
        if( 145 == getOperatorType() )
            return true;
        return false;
    }

    default boolean isDirectionDownto() {
        // Code 38, the other direction accepted by isRangeOrPartSelect; isDirectionTo and
        // isDirectionDownto never both hold for one operator.
        if( 38 == getOperatorType() )
            return true;
        return false;
    }

    @Override
    default public boolean isRelease() {
        // Checked first, so a procedural continuous assignment is never reported as a release,
        // whatever its right-hand side holds.
        if ( hasOccurrence(HidQualifierCache.IS_PROCEDURAL_CONTINUOUS_ASSIGN_QUALIFIER) ) {
            // procedural continuous assignment
            return false;
        }

        IHidObject firstRV = getFirstRHValue();
        // instanceof is false for null, so a missing first right-hand value, or one outside the
        // implicit layer, gives false. Otherwise that value's own type must be the release code.
        if( firstRV instanceof IRfHidImplicitLayer && ((IRfHidImplicitLayer) firstRV).isRelease() )
            return true;

        return false;
    }

    default boolean isArrow() {
        if( 192 == getOperatorType() ) {
            return true;
        }
        return false;
    }

}
