package ro.evvono.dvt.main;

/**
 * The order of the constants defines the bit values: OK is 0, and each later constant is 1 shifted
 * left by its ordinal minus one.
 */
public enum VerissimoReturnCode {
	OK, INTERNAL_ERROR, ERRORS, WARNINGS, INFOS, BUILD_CONFIG_OR_COMPILE_ERROR;

	public int getCode() {
		// For example INTERNAL_ERROR is 1, ERRORS 2, WARNINGS 4, INFOS 8 and
		// BUILD_CONFIG_OR_COMPILE_ERROR 16.
		int order = ordinal() - 1;
		if (order == -1) {
			return 0;
		}
		return 1 << order;
	}

	/**
	 * Filter out exit codes for certain types of errors/warnings/etc.
	 * 
	 * @param returnCode
	 * @param noErr
	 * @param noWrn
	 * @param noInf
	 * @param linterSelectiveBuildSeverity
	 *            ("info", "warning", "error")
	 * @param maskOnly
	 *            only the internal error code should be the return code
	 * @return filtered return code
	 */
	public static int filterReturnCode(int returnCode, boolean noErr, boolean noWrn, boolean noInf,
			String linterSelectiveBuildSeverity, boolean maskOnly) {
		if (maskOnly) { // keep only the internal error bit
			return (returnCode & INTERNAL_ERROR.getCode());
		}

		if (noErr) {
			returnCode = returnCode
					& (INTERNAL_ERROR.getCode() | WARNINGS.getCode() | INFOS.getCode() | BUILD_CONFIG_OR_COMPILE_ERROR
							.getCode());
		}
		if (noWrn) {
			returnCode = returnCode
					& (INTERNAL_ERROR.getCode() | ERRORS.getCode() | INFOS.getCode() | BUILD_CONFIG_OR_COMPILE_ERROR
							.getCode());
		}
		if (noInf) {
			returnCode = returnCode
					& (INTERNAL_ERROR.getCode() | ERRORS.getCode() | WARNINGS.getCode() | BUILD_CONFIG_OR_COMPILE_ERROR
							.getCode());
		}

		// "warning" clears the INFOS bit, and "error" clears both the INFOS and WARNINGS bits;
		// other values leave the code as it is.
		if (linterSelectiveBuildSeverity.equals("warning")) {
			returnCode = returnCode
					& (INTERNAL_ERROR.getCode() | ERRORS.getCode() | WARNINGS.getCode() | BUILD_CONFIG_OR_COMPILE_ERROR
							.getCode());
		}
		if (linterSelectiveBuildSeverity.equals("error")) {
			returnCode = returnCode
					& (INTERNAL_ERROR.getCode() | ERRORS.getCode() | BUILD_CONFIG_OR_COMPILE_ERROR.getCode());
		}

		return returnCode;
	}

	/**
	 * Check if the command return code represents a valid return
	 * 
	 * @param commandReturnCode
	 * @return true if valid return, false otherwise
	 */
	public static boolean isValid(int commandReturnCode) {
		// Only the internal error and build/compile bits make a result invalid; linter severity
		// bits do not.
		if ((commandReturnCode
				& (INTERNAL_ERROR.getCode() | BUILD_CONFIG_OR_COMPILE_ERROR.getCode())) != 0) {
			return false;
		} else {
			return true;
		}
	}
}
