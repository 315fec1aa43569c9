/*
 * Models an implicit HID, one with no source position, occurrence, element or parent, whose kind
 * is carried only by the integer from getType. The IHid lookup and position methods get neutral
 * defaults of null, -1 or false, so an implementer needs little beyond getType. The type
 * predicates test getType against ImplicitType ids, while the remaining flags default to false or
 * null for subtypes to override.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IReparseElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public interface IHidImplicit extends IHid, IHidImplicitConstants {

	/**
	 * Kind code; each getType-based predicate below compares it with one ImplicitType id, so a
	 * code matching none of them makes all of those predicates false.
	 */
	public int getType();

	@Override
	default public HidOccurrence getOccurrence() {
		return null;
	}

	@Override
	default public HidOccurrence getOccurrence(long id) {
		return null;
	}

	/**
	 * -1 for line, offset and virtual offset stands for the absence of any source position.
	 */
	@Override
	default public int getLine() {
		return -1;
	}

	@Override
	default public int getOffset() {
		return -1;
	}

	@Override
	default public int getVirtualOffset() {
		return -1;
	}

	@Override
	default public boolean hasOccurrence(long markerId) {
		return false;
	}

	@Override
	default public boolean hasOccurrence(HidQualifier qualifier) {
		return false;
	}

	@Override
	default public boolean isEscaped() {
		return false;
	}

	@Override
	default public IRfNamedElement getElement() {
		return null;
	}

	@Override
	default public IRfNamedElement xGetElement(IHidEvaluator xPathEvaluator,
			IHidEvaluationGuardian guardian) {
		return null;
	}

	@Override
	default public IHid getParentHid() {
		return null;
	}

	/**
	 * Reports true without ever calling the visitor, so through this default an implicit HID hands
	 * nothing to visitor.visit.
	 */
	@Override
	default public boolean visitHidObject(IRfSingleLangProject project,
			IHidVisitor<?> visitor) {
		return true;
	}

	default public Number parseNumberValue() {
		return null;
	}

	default public String guessTypeName(boolean matchDN) {
		return null;
	}

	default public boolean isVariadicOperand() {
		// Example: a getType equal to ImplicitType.VARIADIC_LIMIT.id gives true, any other code
		// false; the predicates below repeat this single equality test with another constant.
		if (ImplicitType.VARIADIC_LIMIT.id == getType()) {
			return true;
		}
		return false;
	}

	default public boolean isConnectedAssociation() {
		if (ImplicitType.CONNECTED.id == getType()) {
			return true;
		}
		return false;
	}

	default public boolean isUnconnectedAssociation() {
		if (ImplicitType.UNCONNECTED.id == getType()) {
			return true;
		}
		return false;
	}

	default public boolean isEmptyType() {
		if (ImplicitType.EMPTY.id == getType()) {
			return true;
		}
		return false;
	}

	default public boolean isID() {
		if (ImplicitType.ID.id == getType()) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike the getType-based checks, this flag, like isRealtimeNumber, isSensitivityListAll,
	 * isStringLiteral, isDisableFork, isDollar, isLiteralNull and isLiteralWildcard, is false by
	 * default whatever the type code.
	 */
	default public boolean isOthers() {
		return false;
	}

	default public boolean isEmptyJump() {
		if (ImplicitType.EMPTY_JUMP.id == getType()) {
			return true;
		}
		return false;
	}

	default public boolean isNumber() {
		if (ImplicitType.QUA_NUMBER.id == getType()) {
			return true;
		}
		return false;
	}

	default public boolean isRealtimeNumber() {
		return false;
	}

	default public boolean isSensitivityListAll() {
		return false;
	}

	/**
	 * Ignores ref and oc and returns the receiver, so the implicit object stands as its own HID.
	 */
	default IHid xToHid(IRfNamedElement ref, HidOccurrence oc) {
		return this;
	}

	default public boolean isConcatenationReplication() {
		if (ImplicitType.CONCATENATION_REPLICATION.id == getType()) {
			return true;
		}
		return false;
	}

	default public boolean isEmptyQueue() {
		if (ImplicitType.EMPTY_QUEUE.id == getType()) {
			return true;
		}
		return false;
	}

	default public boolean isDotStarAssociation() {
		if (ImplicitType.DOT_STAR_CONNECTED.id == getType()) {
			return true;
		}
		return false;
	}

	default public IReparseElement getLastReparseElement() {
		return null;
	}
	
	default public boolean isStringLiteral() {
		return false;
	}
	
	default boolean isDisableFork() {
		return false;
	}
	
	default boolean isDollar() {
		return false;
	}
	
	default boolean isLiteralNull() {
		return false;
	}
	
	default boolean isLiteralWildcard() {
		return false;
	}
	
	/**
	 * Tests OPEN_UNCONNECTED, a separate id from the UNCONNECTED one checked by
	 * isUnconnectedAssociation.
	 */
	default public boolean isOpenAssociation() {
		if (ImplicitType.OPEN_UNCONNECTED.id == getType()) {
			return true;
		}
		return false;
	}
}
