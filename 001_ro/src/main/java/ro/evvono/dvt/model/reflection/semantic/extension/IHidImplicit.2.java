package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IReparseElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

/**
 * An implicit hid stands for an element with no source text of its own, so the defaults below
 * report no occurrence, no position and no element.
 */
public interface IHidImplicit extends IHid, IHidImplicitConstants {

	/**
	  * The type of the implicit hid object.
	  * One of the ids defined in {@link ImplicitType}.
	  */
	int getType();

	@Override
	default HidOccurrence getOccurrence() {
		return null;
	}
	@Override
	default HidOccurrence getOccurrence(long occurrenceId) {
		return null;		
	}
	@Override
	default int getLine() {
		// Minus one marks "no position"; callers compare against it rather than using it as an
		// offset.
		return -1;
	}
	@Override
	default int getOffset() {
		return -1;
	}
	@Override
	default int getVirtualOffset() {
		return -1;
	}

	@Override
	default boolean hasOccurrence(long occurrenceId) {
		return false;
	}
	@Override
	default boolean hasOccurrence(HidQualifier qualifier) {
		return false;
	}
	@Override
	default boolean isEscaped() {
		return false;
	}

	@Override
	default IRfNamedElement getElement() {
		return null;
	}
	@Override
	default IRfNamedElement xGetElement(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return null;
	}

	@Override
	default IHid getParentHid() {
		return null;
	}

	// does not visit anything inside of an implicit
	@Override
	default boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
		// Returns true without calling the visitor, so nothing inside an implicit is ever visited.
		return true;
	}

	default Number parseNumberValue() {
		return null;
	}
	default String guessTypeName(boolean signed) {
		return null;
	}

	/** concat last op or queue last item
	 */
	default boolean isVariadicOperand() {
		// Each type check compares the numeric id, so two types must never share an id.
		return ImplicitType.VARIADIC_LIMIT.id == getType();
	}
	default boolean isConnectedAssociation() {
		return ImplicitType.CONNECTED.id == getType();
	}
	default boolean isUnconnectedAssociation() {
		return ImplicitType.UNCONNECTED.id == getType();
	}
	default boolean isEmptyType() {
		return ImplicitType.EMPTY.id == getType();
	}
	
	default boolean isID() {
		return ImplicitType.ID.id == getType();
	}
	/**
	 * Always false here; only an implementer that overrides it can report true.
	 */
	default boolean isOthers() {
		return false;
	}
	default boolean isEmptyJump() {
		return ImplicitType.EMPTY_JUMP.id == getType();
	}
	default boolean isNumber() {
		return ImplicitType.QUA_NUMBER.id == getType();
	}
	default boolean isRealtimeNumber() {
		return false;
	}
	default boolean isSensitivityListAll() {
		return false;
	}

	// used to create addreses for instances built at reinterpretation
	default IHid xToHid(IRfNamedElement contextElem, HidOccurrence occurrence) {
		// Implicits carry no occurrence-specific state, so the same object serves as its own
		// address in every context.
		return this;
	}

	default boolean isConcatenationReplication() {
		return ImplicitType.CONCATENATION_REPLICATION.id == getType();
	}

	default boolean isEmptyQueue() {
		return ImplicitType.EMPTY_QUEUE.id == getType();
	}

	default boolean isDotStarAssociation() {
		return ImplicitType.DOT_STAR_CONNECTED.id == getType();
	}

	default IReparseElement getLastReparseElement() {
		return null;
	}
	default boolean isStringLiteral() {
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
	
	default boolean isOpenAssociation() {
		return ImplicitType.OPEN_UNCONNECTED.id == getType();
	}
}
