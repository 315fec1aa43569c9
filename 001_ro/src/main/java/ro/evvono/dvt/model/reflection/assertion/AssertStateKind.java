/*
 * Lists the kinds of assertion evaluation states, including the operator kinds that the SVA
 * evaluation contexts switch on.
 */
package ro.evvono.dvt.model.reflection.assertion;

public enum AssertStateKind {
	HEAD,
	ATOM,
	SEQ_ITEM_MATCH,
	WAITING_EVENT,
	SUCCESS,
	FAIL,
	DELAY,
	DELAY_RANGE,
	NOT,
	OR,
	AND,
	INTERSECT,
	ABBREV,
	ABBREV_RANGE,
	PROP_SEQ_CALL
}
