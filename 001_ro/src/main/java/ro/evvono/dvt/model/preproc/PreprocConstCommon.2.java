package ro.evvono.dvt.model.preproc;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Shared labels, keys and the P/G file type used by preprocessing views.
 */
public abstract class PreprocConstCommon {

	private static final String PREPROCESSED_CODE_TEXT = "Preprocessed code";

	private static final String GENERATED_CODE_TEXT = "Generated code";

	/**
	 * The embedded "\n// " keeps the second line of the note a comment when it is shown inside
	 * code.
	 */
	private static final String NO_PREPROCESSED_CODE_NOTE = "There is no preprocessed code associated with the\n// current generated code section";

	private static final String NO_GENERATED_CODE_NOTE = "There is no generated code associated with the\n// current preprocessing code section";

	/**
	 * Marks that no value is set.
	 */
	protected static final int NO_VALUE = -1;

	protected final static String G_FILE_KEY = "DVT_PVERILOG_G_FILE";

	protected final static String P_FILE_KEY = "DVT_PVERILOG_P_FILE";

	public static final String NOT_ALLOWED_MESSAGE = "The operation is not allowed on the current selection. Please place the cursor inside a PVerilog preprocessed/generated file.";

	public enum PreprocFileType {

		P_FILE, G_FILE;

		/**
		 * gets the corresponding PVerilog representation type: P_FILE for G_FILE
		 * and G_FILE for P_FILE
		 */
		public PreprocFileType getMappedFileType() {
			if (this == P_FILE) {
				return G_FILE;
			} else {
				return P_FILE;
			}

		}

		/**
		 * Gives the path of a P_FILE from its (either) another path.
		 */
		public String getPFilePath(IProject project, String filePath) {

			if (project == null || filePath == null) {
				return null;
			}
			if (this == P_FILE) {
				return filePath;
			} else if (this == G_FILE) {
				return PreprocUtils.getInstance().toPFilePath(filePath, project);
			} else {
				return null;
			}
		}

		/**
		 * Gives the path of a G_FILE from its (either) another path
		 */
		public String getGFilePath(IProject project, String filePath) {

			if (project == null || filePath == null) {
				return null;
			}
			if (this == G_FILE) {
				return filePath;
			} else if (this == P_FILE) {
				return PreprocUtils.getInstance().toGFilePath(filePath, project);
			} else {
				return null;
			}
		}

		/**
		 * Gives the companion path for G_FILE from its (either) another path, or
		 * vice-versa.
		 */
		public String getMappedFilePath(IProject project, String filePath) {

			if (project == null || filePath == null) {
				return null;
			}
			if (this == P_FILE) {
				return PreprocUtils.getInstance().toGFilePath(filePath, project);
			} else if (this == G_FILE) {
				return PreprocUtils.getInstance().toPFilePath(filePath, project);
			} else {
				return null;
			}

		}

		/**
		 * A G file change needs no preprocessed file path, while a P file change passes it along.
		 */
		public void onPVlogFileChange(IProject project, ParserPath pvRc,
				String preprocFile) {
			if (this == G_FILE) {
				PreprocUtils.getInstance().onGFileChange(project, pvRc);
			} else {
				PreprocUtils.getInstance().onPFileChange(project, pvRc, preprocFile);
			}
		}

	}

	/**
	 * With notCurrent set, it returns a note that no counterpart section exists instead of a plain
	 * label.
	 */
	public static String getFileTypeLabel(PreprocFileType fileType,
			boolean notCurrent) {
		if (fileType == null) {
			return null;
		}

		switch (fileType) {
		case P_FILE:
			return notCurrent ? NO_GENERATED_CODE_NOTE : GENERATED_CODE_TEXT;
		case G_FILE:
			return notCurrent ? NO_PREPROCESSED_CODE_NOTE
					: PREPROCESSED_CODE_TEXT;
		}

		return null;
	}
}
