/*
 * Enumerates four reveal kinds: a getter, a setter, or the counterparts associated with either.
 */
package ro.evvono.dvt.ui.views.config.db;

public enum ConfigDBRevealType {
	REVEAL_ASSOCIATED_GETTERS_FOR_SETTER,REVEAL_ASSOCIATED_SETTER_FOR_GETTER,REVEAL_GETTER,REVEAL_SETTER;
}
