package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigLexerListener, IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider {

	public static final String COMPILATION_ROOT = "COMPILATION_ROOT";
	private List<Invocation> invocations = new ArrayList<Invocation>();
	private InvocationState invocationState;
	public MakelibpostHandler makelibpostHandler = new MakelibpostHandler(this);
	public PrependInitHandler prependInitHandler;
	public boolean strictMode;

	/**
	 * An environment variable definition with the file and line where it was set, used when
	 * reporting conflicting definitions.
	 */
	public static class Definition implements Serializable {
		private static final long serialVersionUID = 1L;

		public Definition(String value, String file, int line) {
			super();
			this.value = value;
			this.file = file;
			this.line = line;
		}

		/**
		 * line is hashed but not compared in equals, so two equal definitions can still hash
		 * differently when they sit on different lines.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((file == null) ? 0 : file.hashCode());
			result = prime * result + line;
			result = prime * result + ((value == null) ? 0 : value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof Definition))
				return false;
			Definition other = (Definition) obj;
			if (file == null) {
				if (other.file != null)
					return false;
			} else if (!file.equals(other.file))
				return false;

			if (value == null) {
				if (other.value != null)
					return false;
			} else if (!value.equals(other.value))
				return false;
			return true;
		}

		public String value;
		public String file;
		public int line;

	}

	public enum InvocationKind {
		REGULAR,
		AUTO,
		AUTO_GLUE,
		QUESTA,
		QUESTA_GLUE,
		XILINX,
		XILINX_GLUE,
		ALTERA,
		ALTERA_GLUE,
		MAKELIB,
		MAKELIB_UVM,
		MAKELIBPOST,
		PREPEND,
		UVVM,
		UVVM_GLUE,
		UVVM_VVC,
		UVVM_VVC_GLUE,
		OSVVM,
		OSVVM_GLUE,
		FROM_SIMLOG,
		FROM_SIMLOG_GLUE,
		PRECOMPILED_DB_LOAD,
		PRECOMPILED_DB_LOAD_GLUE,
	}

	private void collectInvocation(Invocation invocation) {

		if (invocation == null) {
			return; // empty invocation
		}

		// AUTO passes only problems to the first invocation; its properties are dropped, unlike
		// AUTO_GLUE.
		if (invocation.getState().fKind == InvocationKind.AUTO) {
			// collect problems in first invocation
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.AUTO_GLUE) {
			// collect problems and properties in first invocation
			Invocation invocation0 = invocations.get(0);
			invocation0.getProblems().addAll(invocation.getProblems());
			invocation0.getProperties().addAll(invocation.getProperties());
		} else if (invocation.getState().fKind == InvocationKind.XILINX_GLUE || invocation.getState().fKind == InvocationKind.XILINX) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.QUESTA_GLUE || invocation.getState().fKind == InvocationKind.QUESTA) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.ALTERA_GLUE || invocation.getState().fKind == InvocationKind.ALTERA) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.UVVM_GLUE || invocation.getState().fKind == InvocationKind.UVVM) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.UVVM_VVC_GLUE || invocation.getState().fKind == InvocationKind.UVVM_VVC) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.OSVVM_GLUE || invocation.getState().fKind == InvocationKind.OSVVM) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.PREPEND) {
			invocations.get(0).getProblems().addAll(invocation.getProblems());
		} else if (invocation.getState().fKind == InvocationKind.PRECOMPILED_DB_LOAD_GLUE) {
			// collect problems and properties in last invocation
			Invocation invocation0 = invocations.get(invocations.size() - 1);
			invocation0.getProblems().addAll(invocation.getProblems());
			invocation0.getProperties().addAll(invocation.getProperties());
		} else {

			// regular invocation, add to list

			invocation.getState().invocationNumber = invocations.size();

			invocations.add(invocation);
		}
	}

	/**
	 * A value defined earlier in the build config takes precedence: the shell is checked only when
	 * there is no earlier definition or it holds the same value.
	 */
	private void warnIfEnvVariableDefined(String key, String value) {

			Definition dvtEnvDef = invocationState.fDVTDefinedEnvVariablesMap.get(key);

			// value must be non-null here; a null value with an existing definition throws.
			if (dvtEnvDef != null && !value.equals(dvtEnvDef.value)) {
				reportProblem(2, "Environment variable '" + key + "' already defined as '" + dvtEnvDef.value + "' at line " + dvtEnvDef.line + " in file '" + dvtEnvDef.file + "'");
			} else if (System.getenv().containsKey(key)) {
				reportProblem(2, "Environment variable '" + key + "' already defined as '" + System.getenv().get(key) + "' in the underlying shell.");
			}
	}

	/**
	 * Unlike warnIfEnvVariableDefined, the shell is checked even when an earlier definition exists
	 * with the same value, so any key present in the process environment counts as a conflict.
	 */
	private boolean hasConflictingEnvVariable(String key, String value) {
			Definition dvtEnvDef = invocationState.fDVTDefinedEnvVariablesMap.get(key);

			if (dvtEnvDef != null && !value.equals(dvtEnvDef.value)) {
				return true;
			}
			if (System.getenv().containsKey(key)) {
				return true;
			}
			return false;
	}

}
