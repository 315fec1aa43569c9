/*
 * Packs boolean flags into one long, one bit per enum constant. set and clear return the same
 * object for chaining, and copy duplicates the bits.
 */
package ro.evvono.dvt.diagrams.ch.model;

@SuppressWarnings("PMD.LongVariable")
public class CHParameters {
	public enum CHParametersFlag {
		EXPANDED,
		FILTERED,
		IS_FOCUSED,
		;

		/**
		 * One bit per ordinal: EXPANDED is 1, FILTERED is 2 and IS_FOCUSED is 4. A long has room
		 * for 64 constants.
		 */
		public long value() {
			return 1l << this.ordinal();
		}
	}

	private long flags;

	private CHParameters() {
	}

	public static CHParameters create() {
		return new CHParameters();
	}

	public CHParameters copy() {
		CHParameters chp = CHParameters.create();
		chp.flags = this.flags;
		return chp;
	}

	public CHParameters set(CHParametersFlag flag) {
		if (flag == null) {
			return this;
		}
		this.flags = this.flags | flag.value();
		return this;
	}

	public CHParameters clear(CHParametersFlag flag) {
		if (flag == null) {
			return this;
		}
		long flagValue = flag.value();
		if ((this.flags & flagValue) != 0) {
			this.flags = this.flags & ~flagValue;
		}
		return this;
	}

	/**
	 * For a null flag, reports whether no flag is set at all.
	 */
	public boolean has(CHParametersFlag flag) {
		if (flag == null) {
			if (this.flags == 0) {
				return true;
			} else {
				return false;
			}
		}
		if ((this.flags & flag.value()) != 0) {
			return true;
		} else {
			return false;
		}
	}
}
