/*
 * Holds the labels, keys and messages shared by the PVerilog preprocessing views, plus an enum of
 * the two file kinds, P_FILE and G_FILE, each of which maps to the other. The enum finds a file's
 * counterpart path through PreprocUtils and sends change notifications there. Label lookups return
 * null for a null type.
 */
package ro.evvono.dvt.model.preproc;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.ParserPath;

public abstract class PreprocConstCommon {

	private static final String preprocessedLabel = "Preprocessed code";
	private static final String generatedLabel = "Generated code";
	private static final String noPreprocWarning = "There is no preprocessed code associated with the\n// current generated code section";
	private static final String noGeneratedWarning = "There is no generated code associated with the\n// current preprocessing code section";

	protected static final int invalidIndex = -1;
	protected static final String generatedFileKey = "DVT_PVERILOG_G_FILE";
	protected static final String preprocFileKey = "DVT_PVERILOG_P_FILE";

	public static final String notAllowedMessage = "The operation is not allowed on the current selection. Please place the cursor inside a PVerilog preprocessed/generated file.";

	/**
	 * needsWarning picks the note saying there is no counterpart section instead of the plain
	 * label. For example, P_FILE with true gives the no-generated-code note, and with false it
	 * gives "Generated code".
	 */
	public static String getLabel(PreprocFileType currentFileType, boolean needsWarning) {
		if (currentFileType == null) {
			return null;
		}
		switch (currentFileType) {
		case P_FILE:
			return needsWarning ? noGeneratedWarning : generatedLabel;
		case G_FILE:
			return needsWarning ? noPreprocWarning : preprocessedLabel;
		default:
			return null;
		}
	}

	public enum PreprocFileType {
		P_FILE, G_FILE;

		/**
		 * Each kind maps to the other, so calling this twice returns the starting kind.
		 */
		public PreprocFileType getMappedFileType() {
			return (this == P_FILE ? G_FILE : P_FILE);
		}

		/**
		 * For P_FILE the path is already a P path and comes back unchanged, while for G_FILE it is
		 * converted through PreprocUtils. A null project or null path gives null.
		 */
		public String getPFilePath(IProject project, String _filePath) {
			if (project == null || _filePath == null) {
				return null;
			}

			PreprocFileType filetype = this;

			if (filetype == P_FILE) {
				return _filePath;
			} else if (filetype == G_FILE) {
				return PreprocUtils.getInstance().getSvpFromAbsolutePath(_filePath, project);
			}

			return null;
		}

		/**
		 * Mirrors getPFilePath: for G_FILE the path is returned as is, and for P_FILE it is
		 * converted through PreprocUtils.
		 */
		public String getGFilePath(IProject project, String _filePath) {
			if (project == null || _filePath == null) {
				return null;
			}

			PreprocFileType filetype = this;

			if (filetype == G_FILE) {
				return _filePath;
			} else if (filetype == P_FILE) {
				return PreprocUtils.getInstance().getSvpFromFilename(_filePath, project);
			}

			return null;
		}

		/**
		 * For non-null inputs this always converts to the counterpart. For P_FILE the result
		 * equals getGFilePath, and for G_FILE it equals getPFilePath.
		 */
		public String getMappedFilePath(IProject project, String _filePath) {
			if (project == null || _filePath == null) {
				return null;
			}

			if (this == P_FILE) {
				return PreprocUtils.getInstance().getSvpFromFilename(_filePath, project);
			} else if (this == G_FILE) {
				return PreprocUtils.getInstance().getSvpFromAbsolutePath(_filePath, project);
			}

			return null;
		}

		/**
		 * Any kind other than G_FILE takes the notifyPChange branch, and only that branch also
		 * receives the plain filePath.
		 */
		public void onPVlogFileChange(IProject project, ParserPath PVerilogFilePath, String filePath) {
			if (this == G_FILE) {
				PreprocUtils.getInstance().notifyGeneratedChange(project, PVerilogFilePath);
			} else {
				PreprocUtils.getInstance().notifyPChange(project, PVerilogFilePath, filePath);
			}
		}

	}


	private static final String PREPROCESSED_CODE_TEXT = "Preprocessed code";

	private static final String GENERATED_CODE_TEXT = "Generated code";

	private static final String NO_PREPROCESSED_CODE_NOTE = "There is no preprocessed code associated with the\n// current generated code section";

	private static final String NO_GENERATED_CODE_NOTE = "There is no generated code associated with the\n// current preprocessing code section";

	protected static final int NO_VALUE = -1;

	protected final static String G_FILE_KEY = "DVT_PVERILOG_G_FILE";

	protected final static String P_FILE_KEY = "DVT_PVERILOG_P_FILE";

	public static final String NOT_ALLOWED_MESSAGE = "The operation is not allowed on the current selection. Please place the cursor inside a PVerilog preprocessed/generated file.";

	/**
	 * Returns the same strings as getLabel for the same type and flag, with notCurrent in the role
	 * of needsWarning.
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
