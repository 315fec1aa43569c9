/*
 * Enumerates implicit marker kinds, each tagged with a distinct integer id: zero for the initial
 * placeholder and a negative id for every other kind. Two strings give parenthesised forms of two
 * of the ids.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public interface IHidImplicitConstants {
	public enum ImplicitType {
		/** used for initialization */
		NO_TYPE  (  0),

		VARIADIC_LIMIT                 (-1), // concat last op or queue last item
		CONNECTED                      (-2), // .*
		UNCONNECTED                    (-3), // .
		DOT_STAR_CONNECTED             (-4),
		OPEN_UNCONNECTED               (-5),
		CONCATENATION_REPLICATION      (-6), // {{......}}

		EMPTY               (-7),
		EMPTY_QUEUE         (-8),
		ID                  (-9),
		PHYSICAL_UNIT       (-10),
		EMPTY_JUMP          (-11),
		QUA_NUMBER          (-12),
		SEQ_BLOCK_LIMIT     (-13),
		METHOD_CALL_LIMIT   (-14),
		RANDCASE_BLOCK_LIMIT(-15),
		;

		/**
		 * Computed once at class initialization; with CONNECTED's id this yields "(-2)", and the
		 * next line likewise yields "(-3)".
		 */
		public static final String IMPLICIT_CONNECTED_STRING = new StringBuilder("(").append(String.valueOf(CONNECTED.id)).append(")").toString();
		public static final String IMPLICIT_UNCONNECTED_STRING = new StringBuilder("(").append(String.valueOf(UNCONNECTED.id)).append(")").toString();

		public final int id;
		private ImplicitType(int id){
			this.id = id;
		}
	}
}
