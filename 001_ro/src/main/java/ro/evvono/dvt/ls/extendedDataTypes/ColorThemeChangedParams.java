package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * Used to keep information about color theme state; true = dark theme, false = non-dark theme
 */
@SuppressWarnings("unused")
public class ColorThemeChangedParams {

    /**
     * These constants are not read anywhere in this class; the wire payload only carries the dark
     * flag.
     */
    public static final int THEME_MODE_1 = 1;
    public static final int THEME_MODE_2 = 2;
    public static final int THEME_MODE_3 = 3;

    /**
     * Wire key is "isDarkTheme" while the field is named darkTheme.
     */
    @SerializedName("isDarkTheme")
    private boolean darkTheme;

    public ColorThemeChangedParams(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }
}
