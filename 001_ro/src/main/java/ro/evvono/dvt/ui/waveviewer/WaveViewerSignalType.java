/*
 * Maps signal type keywords to constants carrying an outline image. The images are fetched from
 * DVTImages.imageCache when the enum class initialises, and toString returns the keyword.
 */
package ro.evvono.dvt.ui.waveviewer;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;

public enum WaveViewerSignalType {
	PARAMETER("parameter",DVTImages.imageCache.getImage(DVTImages.OUTLINE_PARAM)),
	WIRE("wire", DVTImages.imageCache.getImage(DVTImages.OUTLINE_WIRE)),
	REG("reg", DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD)),
	INTEGER("integer", DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD)),
	REAL("real", DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD)),
	ARRAY_WRAPPER("array_wrapper", DVTImages.imageCache.getImage(DVTImages.OUTLINE_WIRE));

	private final String typeString;
	private final Image image;

	private WaveViewerSignalType(final String typeString, final Image image) {
		this.typeString = typeString;
		this.image = image;
	}

	@Override
	public String toString() {
		return typeString;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * Unknown keywords, including array_wrapper, fall back to WIRE. A null argument makes the
	 * String switch throw NullPointerException.
	 */
	public static WaveViewerSignalType getSignalTypeFromString(final String signalTypeString) {
		switch (signalTypeString) {
			case "parameter":
				return PARAMETER;
			case "wire":
				return WIRE;
			case "reg":
				return REG;
			case "integer":
				return INTEGER;
			case "real":
				return REAL;
			default:
				return WIRE;
		}
	}
}
