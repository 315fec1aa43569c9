package ro.evvono.dvt.ui.smartcopy.model;

/**
 * The port directions a smart copy accepts, per language.
 */
public interface ISCPortDirection {

	enum VLOG_DIRECTION {
		/**
		 * The nice name is the lower case source keyword; the enum name is not written.
		 */
		INPUT("input"), //$NON-NLS-1$
		OUTPUT("output"), //$NON-NLS-1$
		INOUT("inout"), //$NON-NLS-1$
		REF("ref"); //$NON-NLS-1$

		private final String niceName;

		private VLOG_DIRECTION(String niceName) {
			this.niceName = niceName;
		}

		/**
		 * @return the keyword as written in the source
		 */
		public String getNiceName() {
			return niceName;
		}
	}

	enum VHDL_DIRECTION {
		/**
		 * VHDL modes carry no keyword text; only their names are available.
		 */
		IN, OUT, INOUT, BUFFER, LINKAGE
	}
}
