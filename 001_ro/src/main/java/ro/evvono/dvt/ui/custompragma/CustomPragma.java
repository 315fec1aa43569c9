package ro.evvono.dvt.ui.custompragma;

import java.io.File;
import java.io.Serializable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.utils.DVTColorUtil;

public class CustomPragma implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_RED = 210;
	private static final int DEFAULT_GREEN = 210;
	private static final int DEFAULT_BLUE = 210;

	private String fDescription;

	private String fStartPragma;
	private String fEndPragma;

	private boolean fEnabled;

	private boolean fColorEnabled;
	private RGB fRGB;
	/**
	 * Not serialized: after deserialization it is null, and getColor looks the colour up again
	 * from fRGB on each call.
	 */
	private transient Color color;

	private File fFile;
	private String fLine;
	private boolean fGlobal;
	
	private boolean fDeleted;
	
	private boolean fReadOnly;
	
	/**
	 * The definition that overrides this one; while non-null, isOverriden is true and toString
	 * names its location. init clears it.
	 */
	private CustomPragma fOverride; 

	/**
	 * Copies every field except the global, deleted and override marks, so the copy starts with
	 * those false or null.
	 */
	public CustomPragma(CustomPragma customPragma2) {
		fEnabled = customPragma2.isEnabled();
		fDescription = customPragma2.getDescription();
		fStartPragma = customPragma2.getStartPragma();
		fEndPragma = customPragma2.getEndPragma();
		fColorEnabled = customPragma2.isColorEnabled();
		// Goes through the string form: a source with no RGB gives "NONE", which parses to the
		// default grey, so the copy always holds an RGB.
		setColor(customPragma2.getColorString());
		fReadOnly = customPragma2.isReadOnly();
		fFile = customPragma2.getFile();
		fLine = customPragma2.getLine();
	}

	public CustomPragma(String fDescription, String fStartPragma, String fEndPragma, boolean fEnabled,
			boolean fColorEnabled, String fColor, boolean fReadOnly) {
		this.fEnabled = fEnabled;
		this.fDescription = fDescription;
		this.fStartPragma = fStartPragma;
		this.fEndPragma = fEndPragma;
		this.fColorEnabled = fColorEnabled;
		setColor(fColor);
		this.fReadOnly = fReadOnly;
	}

	public CustomPragma(String fDescription2, String fStartPragma2, String fEndPragma2, boolean fEnabled2,
			boolean fColorEnabled2, RGB fRGB2, boolean fReadOnly) {
		this.fEnabled = fEnabled2;
		this.fDescription = fDescription2;
		this.fStartPragma = fStartPragma2;
		this.fEndPragma = fEndPragma2;
		this.fColorEnabled = fColorEnabled2;
		setColor(fRGB2);
		this.fReadOnly = fReadOnly;
	}

	public void init() {
		fOverride = null;
	} 
	
	public String getName() {
		// For start "a" and end "b" this gives "a ... b".
		return fStartPragma + " ... " + fEndPragma;
	}

	public void setDescription(String fDescription) {
		this.fDescription = fDescription;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setEnabled(boolean fEnabled) {
		this.fEnabled = fEnabled;
	}

	public boolean isEnabled() {
		return fEnabled;
	}

	public void setLocation(File file, String line) {
		this.fFile = file;
		this.fLine = line;
	}

	public String getLocation() {
		// Without a file, the stored line is ignored and "UNSAVED" is returned.
		if (fFile == null) {
			return "UNSAVED";
		}
		return fFile.getAbsolutePath() + " at line " + fLine;
	}

	public File getFile() {
		return fFile;
	}

	public String getLine() {
		return fLine;
	}

	public void setStartPragma(String fStartPragma) {
		this.fStartPragma = fStartPragma;
	}

	public String getStartPragma() {
		return fStartPragma;
	}

	public void setEndPragma(String fEndPragma) {
		this.fEndPragma = fEndPragma;
	}

	public String getEndPragma() {
		return fEndPragma;
	}

	public void setColorEnabled(boolean fColorEnabled) {
		this.fColorEnabled = fColorEnabled;
	}

	public boolean isColorEnabled() {
		return fColorEnabled;
	}

	public void setColor(RGB fRGB) {
		this.fRGB = fRGB;
		this.color = DVTColorUtil.INSTANCE.getColor(this.fRGB);
	}

	/**
	 * Parses "r;g;b" as written by getColorString: "30;60;90" gives RGB(30,60,90), while null,
	 * "NONE" or "30;60" fall back to 210;210;210. A non-numeric part makes Integer.parseInt throw,
	 * and SWT's RGB rejects components outside 0 to 255.
	 */
	public void setColor(String color) {
		int r = DEFAULT_RED;
		int g = DEFAULT_GREEN;
		int b = DEFAULT_BLUE;
		if (color != null) {
			String[] strings = color.split(";");
			if (strings.length == 3) {
				r = Integer.parseInt(strings[0]);
				g = Integer.parseInt(strings[1]);
				b = Integer.parseInt(strings[2]);
			}
		}
		setColor(new RGB(r, g, b));
	}

	public Color getColor() {
		// The colour is looked up only when the cached one is missing, as after deserialization,
		// and the result is not cached here.
		if (color == null && fRGB != null) {
			return DVTColorUtil.INSTANCE.getColor(fRGB);
		} else {
			return color;
		}
	}

	/**
	 * Reads the stored RGB, so this gives "NONE" only when no RGB is set.
	 */
	public String getColorString() {
		String color = "NONE";
		if (fRGB != null) {
			color = fRGB.red + ";" + fRGB.green + ";" + fRGB.blue;
		}

		return color;
	}

	public void setOverriden(CustomPragma other) {
		fOverride = other;
	}
	
	public boolean isOverriden() {
		if (fOverride != null) {
			return true;
		}
		
		return false;
	}

	/**
	 * The global mark can only be set: nothing here clears it.
	 */
	public void setGlobal() {
		fGlobal = true;
	}

	public boolean isGlobal() {
		return fGlobal;
	}
	
	public void setDeleted(boolean deleted) {
		fDeleted = deleted;
	}
	
	public boolean isDeleted() {
		return fDeleted;
	}

	public void setReadOnly(boolean fReadOnly) {
		this.fReadOnly = fReadOnly;
	}

	public boolean isReadOnly() {
		return fReadOnly;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append("Enabled:       ").append(fEnabled ? "yes" : "no").append("\n");
		builder.append("Start pragma:  ").append(fStartPragma).append("\n");
		builder.append("End pragma:    ").append(fEndPragma).append("\n");
		builder.append("Read-only:     ").append(fReadOnly ? "yes" : "no").append("\n");
		// The RGB is shown only when colouring is enabled, even if an RGB is stored.
		builder.append(
				"Color:         ").append(fColorEnabled ? "RGB(" + getColorString() + ")" : "NONE").append("\n");
		builder.append("Description:   ").append(fDescription).append("\n");
		builder.append("---------------").append("\n");
		builder.append("The custom pragma is defined in ").append(getLocation()).append(".\n");
		// fOverride is dereferenced only after isOverriden has confirmed it is non-null.
		if (isOverriden()) {
			builder.append("The custom pragma is overridden in ").append(fOverride.getLocation()).append(".\n");
		}
		if (fGlobal) {
			builder.append(
					"The custom pragma is defined in a $DVT_COMMON_SETTINGS or $DVT_USER_SETTINGS file and cannot be edited.");
		}
		return builder.toString();
	}
}
