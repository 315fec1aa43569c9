/*
 * Pairs a function call kind with a type compatibility match kind, either of which may be null,
 * and decides from their enum ordinals whether a match is acceptable. The one-argument
 * constructors leave the other kind null, and the factories build the default, strict and no-match
 * pairs.
 */
package ro.evvono.vlogdt.ui.search.new_engine;

import ro.evvono.vlogdt.model.reflection.RfField.TypeCompatibilityMatchKind;
import ro.evvono.vlogdt.model.reflection.RfFunction.FunctionCallKind;

public class SearchMatchKindsWrapper {

	private FunctionCallKind callKind;

	private TypeCompatibilityMatchKind typeMatchKind;

	public SearchMatchKindsWrapper(FunctionCallKind callKind, TypeCompatibilityMatchKind typeMatchKind) {
		super();
		this.callKind = callKind;
		this.typeMatchKind = typeMatchKind;
	}

	public SearchMatchKindsWrapper(FunctionCallKind callKind) {
		this.callKind = callKind;
	}

	public SearchMatchKindsWrapper(TypeCompatibilityMatchKind typeMatchKind) {
		this.typeMatchKind = typeMatchKind;
	}

	public FunctionCallKind getCallKind() {
		return this.callKind;
	}

	public TypeCompatibilityMatchKind getTypeMatchKind() {
		return typeMatchKind;
	}

	/**
	 * Ordinals are compared, so the result depends on enum declaration order. Both null gives
	 * true; with one kind null, only the other is checked against its threshold
	 * (NON_TYPE_COMPATIBLE_MATCH or FULL); with both set, meeting either threshold is enough.
	 */
	public boolean isAcceptable() {
		if (callKind == null && typeMatchKind == null) {
			return true;
		}
		if (callKind == null) {
			if (typeMatchKind
					.ordinal() >= TypeCompatibilityMatchKind.NON_TYPE_COMPATIBLE_MATCH.ordinal()) {
				return true;
			} else {
				return false;
			}
		}
		if (typeMatchKind == null) {
			if (callKind.ordinal() >= FunctionCallKind.FULL.ordinal()) {
				return true;
			} else {
				return false;
			}
		}

		if (typeMatchKind
				.ordinal() >= TypeCompatibilityMatchKind.NON_TYPE_COMPATIBLE_MATCH.ordinal()
				|| callKind.ordinal() >= FunctionCallKind.FULL.ordinal()) {
			return true;
		}

		return false;

	}

	/**
	 * A wrapper with neither kind set, which isAcceptable accepts.
	 */
	public static SearchMatchKindsWrapper createDefault() {
		return new SearchMatchKindsWrapper(null, null);
	}

	public static SearchMatchKindsWrapper strict() {
		return new SearchMatchKindsWrapper(FunctionCallKind.STRICT, TypeCompatibilityMatchKind.STRICT_MATCH);
	}

	public static SearchMatchKindsWrapper noMatch() {
		return new SearchMatchKindsWrapper(FunctionCallKind.NO_MATCH, TypeCompatibilityMatchKind.NO_MATCH);
	}

}
