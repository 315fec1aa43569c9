/*
 * Models one assertion-style statement: assert, assume, cover, expect or restrict, in immediate or
 * concurrent form. Two separate codes describe it. kind, one of the nine int constants stored as a
 * short, fixes the keyword and the concurrent forms, while assertKind tells immediate, deferred or
 * property. The signature, the outline icon and the kind name are derived from these codes.
 * getExpressionText turns the stored expression, together with the optional disable iff text, into
 * display text.
 */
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

public class RfAssertExpect extends RfMembersHolder implements
		IRfAssertExpectElement {
	
	private static final long serialVersionUID = 2L;
	public static final int IMMEDIATE_ASSERT 			= 0;
	public static final int EXPECT 					= 1;
	public static final int CONCURRENT_ASSERT 			= 2;
	public static final int IMMEDIATE_ASSUME 			= 3;
	public static final int CONCURRENT_ASSUME 			= 4;
	public static final int IMMEDIATE_COVER 			= 5;
	public static final int CONCURRENT_COVER_PROPERTY 	= 6;
	public static final int CONCURRENT_COVER_SEQUENCE 	= 7;
	public static final int RESTRICT 					= 8;


	/**
	 * Defaults to 0, which is IMMEDIATE_ASSERT; the constructor and init overwrite it with the int
	 * kind cast to short.
	 */
	private short kind = 0;
	private AssertKind assertKind;
	
	/**
	 * Null until setDisabledIffText is called and never null afterwards; hasDisabledIff treats
	 * null and "" alike.
	 */
	private String disabledIffText;

	/**
	 * The expression that needs to be asserted, assumed or covered
	 */
	private IHidObject expression;

	public static final HidOperatorQualifier[] CLOCKING_EVENT_QUALIFIERS = 
		     new HidOperatorQualifier[] {HidOperatorQualifier.IS_CLOCKING_EVENT};

	public RfAssertExpect(String name, boolean isEscapedIdentifier, int pKind, AssertKind pAssertKind) {
		super(name, isEscapedIdentifier);
		kind = (short) pKind;
		assertKind = pAssertKind;
		// A name such as "@1" is anonymous, while "@" alone or a name not starting with '@' is
		// not.
		setAnonymous(name.length() > 1 && name.charAt(0) == '@');
	}


	/**
	 * Overwrites both codes after construction and changes no other state.
	 */
	public void init(int pKind, AssertKind pAssertKind) {
		kind = (short) pKind;
		assertKind = pAssertKind;
	}
	
	@Override
	public AssertKind getAssertKind() {
		return assertKind;
	}

	@Override
	public String getSignature(RfTypesResolver pTypesResolver) {
		// Maps kind to its keyword, a space and the name, so CONCURRENT_COVER_SEQUENCE with name
		// "c1" gives "cover c1". A kind outside 0 to 8 yields the name alone.
		switch (kind) {
		case IMMEDIATE_ASSERT:
		case CONCURRENT_ASSERT:
			return new StringBuilder().append("assert").append(' ').append(getName()).toString(); // $NON-NLS-1$
		case EXPECT:
			return new StringBuilder().append("expect").append(' ').append(getName()).toString(); // $NON-NLS-1$
		case IMMEDIATE_ASSUME:
		case CONCURRENT_ASSUME:
			return new StringBuilder().append("assume").append(' ').append(getName()).toString(); // $NON-NLS-1$
		case IMMEDIATE_COVER:
		case CONCURRENT_COVER_PROPERTY:
		case CONCURRENT_COVER_SEQUENCE:
			return new StringBuilder().append("cover").append(' ').append(getName()).toString(); // $NON-NLS-1$
		case RESTRICT:
			return new StringBuilder().append("restrict").append(' ').append(getName()).toString(); // $NON-NLS-1$
		default:
			return getName();
		}
	}

	@Override
	public void printScope(StringBuilder msb, boolean full) {
		// The enclosing scope prints its full path first, so this element's part is appended after
		// all of its ancestors.
		RfNamedElement encScope = getEnclosingScope();
		if (encScope != null) {
			encScope.printScope(msb, true);
		}

		// anonymous elements are left out of the scope path
		if (full && !isAnonymous()) {
			msb.append(getName()).append('.');
		}
	}

	public int getAssertType() {
		return kind;
	}

	public boolean isAssert() {
		return kind == IMMEDIATE_ASSERT || kind == CONCURRENT_ASSERT;
	}

	public boolean isExpect() {
		return kind == EXPECT;
	}

	/**
	 * Uses assertKind, not kind, so it can be true for any of the keywords.
	 */
	public boolean isDeferred() {
		return assertKind == AssertKind.DEFFERED_FINAL || assertKind == AssertKind.DEFFERED_POUND_0;
	}

	public boolean isImmediate() {
		return assertKind == AssertKind.IMMEDIATE;
	}

	public boolean isConcurrent() {
		return assertKind == AssertKind.PROPERTY;
	}
	
	@Override
	public boolean isImmediateAssert() {
		return kind == IMMEDIATE_ASSERT;
	}

	public boolean isConcurrentAssert() {
		return kind == CONCURRENT_ASSERT;
	}

	public boolean isAssume() {
		return kind == IMMEDIATE_ASSUME || kind == CONCURRENT_ASSUME;
	}
	
	@Override
	public boolean isImmediateAssume() {
		return kind == IMMEDIATE_ASSUME;
	}

	public boolean isConcurrentAssume() {
		return kind == CONCURRENT_ASSUME;
	}

	public boolean isCover() {
		return (kind == IMMEDIATE_COVER || kind == CONCURRENT_COVER_PROPERTY || kind == CONCURRENT_COVER_SEQUENCE);
	}
	
	@Override
	public boolean isImmediateCover() {
		return kind == IMMEDIATE_COVER;
	}

	@Override
	public boolean isConcurrentCover() {
		return (kind == CONCURRENT_COVER_PROPERTY || kind == CONCURRENT_COVER_SEQUENCE);
	}
	
	public boolean isConcurrentCoverProperty() {
		return kind == CONCURRENT_COVER_PROPERTY;
	}

	public boolean isConcurrentCoverSequence() {
		return kind == CONCURRENT_COVER_SEQUENCE;
	}
	
	public boolean isRestrict() {
		return kind == RESTRICT;
	}

	@Override
	public boolean isConcurrentAssertionStatement() {
		return (kind == CONCURRENT_ASSERT || kind == CONCURRENT_ASSUME || kind == CONCURRENT_COVER_PROPERTY || kind == CONCURRENT_COVER_SEQUENCE || kind == RESTRICT);
	}
	
	public boolean hasDisabledIff() {
		return disabledIffText != null && !disabledIffText.isEmpty();
	}

	/**
	 * If an assert/assume/cover or property has a disable iff expression
	 * or a clocking event, returns only the property spec expression.
	 */
	public String getExpressionText() {
		IHidObject theExpression = expression;
		// The cast needs any HID operator seen here to also implement IRfHidOperatorLayer. For a
		// property spec, a binary operator yields its first right-hand value, and any other
		// operator yields its left-hand value.
		if (HidUtils.isOperator(theExpression) && ((IRfHidOperatorLayer)theExpression).isPropertySpec()){
			IHidOperator operator = (IHidOperator) theExpression;
			IHidObject property = (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.BINARY_OPERATOR) ? operator.getFirstRHValue() : operator.getLHValue();
			// When disable iff text is present, a disable iff operator around the property is
			// unwrapped to its first right-hand value, and formatExpression then adds the prefix
			// from disabledIffText.
			if (hasDisabledIff() && HidUtils.isOperator(property) &&  ((IHidOperator) property).isAssertDisableIff()) {
				property = ((IHidOperator)property).getFirstRHValue();
			}
			return formatExpression(property);
		} else {
			return formatExpression(theExpression);
		}
	}

	private String formatExpression(IHidObject property) {
		// Puts "disable iff(" + disabledIffText + ")" directly before the nice string with no
		// space. Text "rst" gives "disable iff(rst)" followed by the expression; without text,
		// only the expression is returned.
		return hasDisabledIff() ? "disable iff("+disabledIffText+")" + HidUtils.toNiceString(property) : HidUtils.toNiceString(property);
	}
	
	public void setDisabledIffText(String disabledIffText) {
		// Null is stored as "", so passing null turns the prefix off just as an empty text does.
		this.disabledIffText = disabledIffText != null ? disabledIffText : "";
	}

	public String getDisabledIffText() {
		return disabledIffText;
	}

	public void setExpression(IHidObject expresion) {
		expression = expresion;
	}

	@Override
	public IHidObject getExpression() {
		return expression;
	}
	
	/**
	 * Collects the operators qualified as clocking events through getHidOperators, passing true
	 * and the caller's search flag unchanged.
	 */
	public List<IHidOperator> getClockingEvents(final boolean search) {
		return getHidOperators(CLOCKING_EVENT_QUALIFIERS, true, search);
	}

	@Override
	public void deepClean() {
		// Clears the expression after the inherited cleanup, so getExpression returns null
		// afterwards.
		super.deepClean();
		expression = null;
	}

	@Override
	public Image getImage() {
		// Chooses by keyword first, then concurrent by kind, then deferred by assertKind, and
		// otherwise immediate. Expect, restrict and unknown kinds get the NONE image.
		if (isAssert()) {
			if (isConcurrentAssertionStatement()) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_CONCURRENT);
			} else if (isDeferred()) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_IMMEDIATE_DEFERRED);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_IMMEDIATE);
			}
		} else if (isAssume()) {
			if (isConcurrentAssertionStatement()) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSUME_CONCURRENT);
			} else if (isDeferred()) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSUME_IMMEDIATE_DEFERRED);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSUME_IMMEDIATE);
			}
		} else if (isCover()) {
			if (isConcurrentAssertionStatement()) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER_CONCURRENT);
			} else if (isDeferred()) {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER_IMMEDIATE_DEFERRED);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER_IMMEDIATE);
			}
		} else {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}

	@Override
	public IReparseInfo xGetReparseInfo() {
		// Returns null when the element has no declaration.
		RfDefElement rdDefElement = this.getDeclaration(); 
		if (rdDefElement != null) {
			return rdDefElement.getReparseInfo();
		} else {
			return null;
		}
	}


	@Override
	public boolean hasBlockQualifier(IRfActionBlockElement.BlockQualifier pBlockQualifier) {
		return false;
	}


	@Override
	public String getAssertionKindName() {
		// Expect and restrict fall through to "<unknown>".
		return isAssert() ? "assert" : isAssume() ? "assume" : isCover() ? "cover" : "<unknown>";
	}

	@Override
	public boolean hasBlockQualifier(long pBlockQualifier) {
		return false;
	}


  private String describeExpression(IHidObject a_applier) {
    if (! hasDisabledIff()) {
      return HidUtils.toNiceString(a_applier);
    }
    // add to the beginning the disabled iff
    return new StringBuilder().append("disable iff(").append(disabledIffText).append(")").
        append(HidUtils.toNiceString(a_applier)).toString();
  }
}
