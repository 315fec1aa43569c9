package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;

/**
 * Represents an assert, assume, cover, or expect statement
 */
public class RfAssertExpect extends RfMembersHolder implements IRfAssertExpectElement {
	/**
	 * Kind constants 0 to 8 are kept in a short field; getSignature and the is... methods compare
	 * against them.
	 */
	private static final long serialVersionUID = 2L;

	public static final int IMMEDIATE_ASSERT = 0;
	public static final int EXPECT = 1;
	public static final int CONCURRENT_ASSERT = 2;
	public static final int IMMEDIATE_ASSUME = 3;
	public static final int CONCURRENT_ASSUME = 4;
	public static final int IMMEDIATE_COVER = 5;
	public static final int CONCURRENT_COVER_PROPERTY = 6;
	public static final int CONCURRENT_COVER_SEQUENCE = 7;
	/**
	 * A restrict statement
	 */
	public static final int RESTRICT = 8;

	private AssertKind assertKind;

	/**
	 * One of the kind constants above (0 - immediate assert, 1 - expect, ...)
	 */
	private short kind = 0;

  /**
   * Holds the text contained inside disabled iff parenthesis
   */
  private String disabledIffText;

	/**
	 * The expression that is evaluated by this assert element.
	 */
	private IHidObject expression;

	public static final HidOperatorQualifier[] CLOCKING_EVENT_QUALIFIERS = new HidOperatorQualifier[] { HidOperatorQualifier.IS_CLOCKING_EVENT };

	/**
	 * @param a_name - may be an empty string; a name starting with '@' marks an anonymous element
	 * @param a_isEscaped - whether the name is escaped
	 * @param a_kind - one of the kind constants
	 * @param a_assertKind - the assert kind
	 */
	public RfAssertExpect(String a_name, boolean a_isEscaped, int a_kind, AssertKind a_assertKind) {
		super(a_name, a_isEscaped);
		this.kind = (short) a_kind;
		this.assertKind = a_assertKind;
		// Anonymous only when the name has at least two characters and starts with '@'; a lone "@"
		// or an empty name is named.
		this.setAnonymous(a_name.length() > 1 && a_name.charAt(0) == '@');
	}

	// Reinitializes the kind and the assert kind of an already allocated element
	public void init(int a_kind, AssertKind a_assertKind) {
		this.kind = (short) a_kind;
		this.assertKind = a_assertKind;
	}

	@Override
	public AssertKind getAssertKind() {
		return assertKind;
	}

	@Override
	public String getSignature(RfTypesResolver a_tp) {
		switch (kind) {
		case IMMEDIATE_ASSERT:
		case CONCURRENT_ASSERT:
			return new StringBuilder("assert ").append(getName()).toString();
		case EXPECT:
			return new StringBuilder("expect ").append(getName()).toString();
		case IMMEDIATE_ASSUME:
		case CONCURRENT_ASSUME:
			return new StringBuilder("assume ").append(getName()).toString();
		case IMMEDIATE_COVER:
		case CONCURRENT_COVER_PROPERTY:
		case CONCURRENT_COVER_SEQUENCE:
			return new StringBuilder("cover ").append(getName()).toString();
		case RESTRICT:
			return new StringBuilder("restrict ").append(getName()).toString();
		// An out-of-range kind falls back to the bare name.
		default:
			return getName();
		}
	}

	@Override
	public void printScope(StringBuilder a_sb, boolean a_fullScope) {
		RfNamedElement mParent = getEnclosingScope();
		if (mParent != null) {
			mParent.printScope(a_sb, true);
		}
		// Anonymous asserts add no segment of their own to the scope path.
		if (a_fullScope && !isAnonymous()) {
			a_sb.append(getName()).append('.');
		}
	}

	/**
	 * Returns the type of the current assert. See constants IMMEDIATE_ASSERT, EXPECT, CONCURRENT_ASSERT, IMMEDIATE_ASSUME,
	 * CONCURRENT_ASSUME, IMMEDIATE_COVER, CONCURRENT_COVER_PROPERTY, CONCURRENT_COVER_SEQUENCE, RESTRICT.
	 */
	public int getAssertType() {
		return kind;
	}

	/**
	 * Returns yes if the current assert type is immediate assert or concurrent assert.
	 * 
	 * @return {@code true} if immediate or concurrent assert, {@code false} otherwise
	 */
	public boolean isAssert() {
		return (kind == IMMEDIATE_ASSERT || kind == CONCURRENT_ASSERT);
	}

	/**
	 * Returns yes if the current assert type is expect.
	 * 
	 * @return {@code true} if expect , {@code false} otherwise
	 */
	public boolean isExpect() {
		return (kind == EXPECT);
	}

	public boolean isDeferred() {
		// Both the final and the #0 deferred forms count as deferred.
		return (assertKind == AssertKind.DEFFERED_FINAL || assertKind == AssertKind.DEFFERED_POUND_0);
	}

	public boolean isImmediate() {
		return (assertKind == AssertKind.IMMEDIATE);
	}

	public boolean isConcurrent() {
		return (assertKind == AssertKind.PROPERTY);
	}

	/**
	 * Returns yes if the current assert type is immediate assert.
	 * 
	 * @return {@code true} if immediate assert , {@code false} otherwise
	 */
	@Override
	public boolean isImmediateAssert() {
		return (kind == IMMEDIATE_ASSERT);
	}

	/**
	 * Returns yes if the current assert type is concurrent assert.
	 * 
	 * @return {@code true} if concurrent assert elements, {@code false} otherwise
	 */
	public boolean isConcurrentAssert() {
		return (kind == CONCURRENT_ASSERT);
	}

	/**
	 * Returns yes if the current assert type is is an assume assertion.
	 * 
	 * @return {@code true} if assume, {@code false} otherwise
	 */
	public boolean isAssume() {
		return (kind == IMMEDIATE_ASSUME || kind == CONCURRENT_ASSUME);
	}

	/**
	 * Returns yes if the current assert type is is an immediate assume assertion.
	 * 
	 * @return {@code true} if immediate assume, {@code false} otherwise
	 */
	@Override
	public boolean isImmediateAssume() {
		return (kind == IMMEDIATE_ASSUME);
	}

	/**
	 * Returns yes if the current assert type is is an concurrent assume assertion.
	 * 
	 * @return {@code true} if concurrent assume, {@code false} otherwise
	 */
	public boolean isConcurrentAssume() {
		return (kind == CONCURRENT_ASSUME);
	}

	/**
	 * Returns yes if the current assert type is cover.
	 * 
	 * @return {@code true} if cover , {@code false} otherwise
	 */
	public boolean isCover() {
		return (kind == IMMEDIATE_COVER || kind == CONCURRENT_COVER_PROPERTY || kind == CONCURRENT_COVER_SEQUENCE);
	}

	/**
	 * Returns yes if the current assert type is immediate cover.
	 * 
	 * @return {@code true} if immediate cover , {@code false} otherwise
	 */
	@Override
	public boolean isImmediateCover() {
		return (kind == IMMEDIATE_COVER);
	}

	/**
	 * Returns yes if the current assert type is concurrent cover.
	 * 
	 * @return {@code true} if concurrent cover , {@code false} otherwise
	 */
	@Override
	public boolean isConcurrentCover() {
		return (kind == CONCURRENT_COVER_PROPERTY || kind == CONCURRENT_COVER_SEQUENCE);
	}

	/**
	 * Returns yes if the current assert type is cover property.
	 * 
	 * @return {@code true} if cover property , {@code false} otherwise
	 */
	public boolean isConcurrentCoverProperty() {
		return (kind == CONCURRENT_COVER_PROPERTY);
	}

	/**
	 * Returns yes if the current assert type is cover sequence.
	 * 
	 * @return {@code true} if cover sequence , {@code false} otherwise
	 */
	public boolean isConcurrentCoverSequence() {
		return (kind == CONCURRENT_COVER_SEQUENCE);
	}

	/**
	 * Returns yes if the current assert type is restrict.
	 * 
	 * @return {@code true} if restrict , {@code false} otherwise
	 */
	public boolean isRestrict() {
		return (kind == RESTRICT);
	}

	/**
	 * Returns yes if the current assert type is a concurrent assertion statement.
	 * 
	 * @return {@code true} if concurrent assertion statement, {@code false} otherwise
	 */
	@Override
	public boolean isConcurrentAssertionStatement() {
		// Restrict is counted as concurrent here even though isAssert, isAssume and isCover all
		// exclude it.
		return (kind == CONCURRENT_ASSERT || kind == CONCURRENT_ASSUME || kind == CONCURRENT_COVER_PROPERTY
				|| kind == CONCURRENT_COVER_SEQUENCE || kind == RESTRICT);
	}

  /**
   * Returns whether 'disable iff' modifier exists
   */
	public boolean hasDisabledIff() {
	  // The setter turns null into "", so empty text counts as having no disable iff.
	  return disabledIffText!=null && !disabledIffText.isEmpty();
	}

	/**
	 * Gets the expression text prefixed by the disabled iff expression if exists
	 */
	public String getExpressionText() {

    IHidObject expression = this.expression;
    // Any expression that is not an assertion operator is described as a whole.
    if (! HidUtils.isOperator(expression) || !((IRfHidOperatorLayer) expression).isAssertionOperator()) {
      // the expression is not an assertion operator
      return describeExpression(expression);
    }
    // the first layer is an assertion operator
    IHidOperator oper = (IHidOperator) expression;
    IHidObject applier;
    // For binary assertion operators the operand is the first right-hand value; for logical ones
    // it is the left-hand value.
    if (oper.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) {
      // the first layer is an assertion property/sequence operator
      applier = oper.getFirstRHValue();
    } else {
      // the first layer is an assertion logical operator
      applier = oper.getLHValue();
    }
    // The disable iff node is skipped only when text was recorded, because describeExpression
    // prints that text in front instead.
    boolean searchForDisableIff = hasDisabledIff() && HidUtils.isOperator(applier) &&
        ((IHidOperator) applier).isAssertDisableIff();
    if (searchForDisableIff) {
      // take the the right hand value from disable_iff operator
      applier = ((IHidOperator) applier).getFirstRHValue();
    }

    return describeExpression(applier);
	}

  private String describeExpression(IHidObject a_applier) {
    if (! hasDisabledIff()) {
      return HidUtils.toNiceString(a_applier);
    }
    // add to the beginning the disabled iff
    return new StringBuilder().append("disable iff(").append(disabledIffText).append(")").
        append(HidUtils.toNiceString(a_applier)).toString();
  }

	public void setDisabledIffText(String a_disabledIffText) {
	  // Null is stored as "", so getDisabledIffText returns null only before any set.
	  disabledIffText = a_disabledIffText == null ? "" : a_disabledIffText;
	}

	public String getDisabledIffText() {
	  return disabledIffText;
	}

	public void setExpression(IHidObject a_expression) {
		this.expression = a_expression;
	}

	/**
	 * Gets the expression of this assert element.
	 */
	@Override
	public IHidObject getExpression() {
		return expression;
	}
	
	public List<IHidOperator> getClockingEvents(boolean a_useRef) {
		// Asks getHidOperators for hid operators qualified as clocking events; a_useRef is passed
		// straight through.
		return getHidOperators(CLOCKING_EVENT_QUALIFIERS, true, a_useRef);
	}

	@Override
	public void deepClean() {
		super.deepClean();
		this.expression = null;
	}
	
	@Override
	public Image getImage() {

		// Restrict kinds match none of these branches and get the NONE image.
		if (isAssert()) {
			if (isConcurrentAssertionStatement()) {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_ASSERT_CONCURRENT);
			} else if (isDeferred()) {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_ASSERT_IMMEDIATE_DEFERRED);
			} else {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_ASSERT_IMMEDIATE);
			}

		} else if (isAssume()) {
			if (isConcurrentAssertionStatement()) {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_ASSUME_CONCURRENT);
			} else if (isDeferred()) {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_ASSUME_IMMEDIATE_DEFERRED);
			} else {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_ASSUME_IMMEDIATE);
			}
		} else if (isCover()) {
			if (isConcurrentAssertionStatement()) {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_COVER_CONCURRENT);
			} else if (isDeferred()) {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_COVER_IMMEDIATE_DEFERRED);
			} else {
				return DVTImages.imageCache.get(DVTImages.OUTLINE_COVER_IMMEDIATE);
			}
		}

		return DVTImages.imageCache.get(DVTImages.NONE);
	}
	
  @Override
  public IReparseInfo xGetReparseInfo() {
    RfDefElement mDef = getDeclaration();
    return (mDef != null) ? mDef.getReparseInfo() : null;
  }
  
  @Override
	public String getAssertionKindName() {
		if (isAssert()) {
			return "assert";
		}  else if (isAssume()) {
			return "assume";
		}  else if (isCover()) {
			return "cover";
		}
		
	
		// Restrict, and any unknown kind, end up here.
		return "<unknown>";
	}
  
  
  @Override
  public boolean hasBlockQualifier(IRfActionBlockElement.BlockQualifier a_qualifier) {
  
    // Asserts have no block qualifiers, so every query is false, including the null/0 "no
    // qualifiers" case that RfAbstractBlock answers true.
    return false;
  }

  @Override
  public boolean hasBlockQualifier(long a_qualifier) {
  
    return false;
  }
}
