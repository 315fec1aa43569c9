/*
 * Adds the label for switching views to the shared preprocessing constants. P_FILE gets the
 * generated-code label, G_FILE the preprocessed-code label, and a null type gets null.
 */
package ro.evvono.dvt.model.preproc;

public class PreprocConst extends PreprocConstCommon {

	private static final String showGeneratedLabel = "Show Generated Code";
	private static final String showPreprocessedLabel = "Show Preprocessed Code";

	public static String getShowLabel(PreprocFileType currentFileType) {
		if (currentFileType == null) {
			return null;
		}
		switch (currentFileType) {
		case P_FILE:
			return showGeneratedLabel;
		case G_FILE:
			return showPreprocessedLabel;
		}
		return null;
	}


	private final static String SHOW_GENERATED_CODE_TEXT = "Show Generated Code";

	private final static String SHOW_PREPROCESSED_CODE_TEXT = "Show Preprocessed Code";

}
