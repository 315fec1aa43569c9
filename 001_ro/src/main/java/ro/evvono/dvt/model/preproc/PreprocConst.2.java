package ro.evvono.dvt.model.preproc;

public class PreprocConst extends PreprocConstCommon {

	private final static String SHOW_GENERATED_CODE_TEXT = "Show Generated Code";

	private final static String SHOW_PREPROCESSED_CODE_TEXT = "Show Preprocessed Code";

	/**
	 * The label names the companion view: a P file offers its generated code and a G file its
	 * preprocessed code. A null type gives null.
	 */
	public static String getShowLabel(PreprocFileType fileType) {
		if (fileType == null) {
			return null;
		}

		switch (fileType) {
		case P_FILE:
			return SHOW_GENERATED_CODE_TEXT;
		case G_FILE:
			return SHOW_PREPROCESSED_CODE_TEXT;
		}

		return null;
	}
}
