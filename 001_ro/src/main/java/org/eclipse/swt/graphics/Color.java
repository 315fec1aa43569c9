package org.eclipse.swt.graphics;

/**
 * A color held as its red, green, blue and alpha values, with no native handle: the program draws
 * nothing, so a color is only made, compared and read. With it a Device, and so the Display, is
 * set up without the native library (the SWT color asks the native library for its handle, and
 * Device makes its system colors when it is loaded).
 */
public final class Color extends Resource {

	private final int red;
	private final int green;
	private final int blue;
	private final int alpha;
	private boolean disposed;

	public Color(Device device, int red, int green, int blue) {
		// Alpha defaults to 255, fully opaque.
		this(device, red, green, blue, 255);
	}

	public Color(Device device, int red, int green, int blue, int alpha) {
		super(device);
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public Color(Device device, RGB rgb) {
		this(device, rgb.red, rgb.green, rgb.blue);
	}

	public Color(Device device, RGBA rgba) {
		this(device, rgba.rgb.red, rgba.rgb.green, rgba.rgb.blue, rgba.alpha);
	}

	public Color(Device device, RGB rgb, int alpha) {
		this(device, rgb.red, rgb.green, rgb.blue, alpha);
	}

	/**
	 * The constructors without a device make a color of no device, as in SWT.
	 */
	public Color(int red, int green, int blue) {
		this(red, green, blue, 255);
	}

	public Color(int red, int green, int blue, int alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	public Color(RGB rgb) {
		this(rgb.red, rgb.green, rgb.blue);
	}

	public Color(RGBA rgba) {
		this(rgba.rgb.red, rgba.rgb.green, rgba.rgb.blue, rgba.alpha);
	}

	public Color(RGB rgb, int alpha) {
		this(rgb.red, rgb.green, rgb.blue, alpha);
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}

	public int getAlpha() {
		return alpha;
	}

	public RGB getRGB() {
		return new RGB(red, green, blue);
	}

	public RGBA getRGBA() {
		return new RGBA(red, green, blue, alpha);
	}

	@Override
	public void dispose() {
		// Only marks the color; there is no native handle to free, and the values stay readable.
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * Colors of the same device and values are equal.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (!(object instanceof Color))
			return false;
		Color color = (Color) object;
		// Devices compare by identity; two device-less colors with the same values are equal.
		return device == color.device && red == color.red && green == color.green && blue == color.blue && alpha == color.alpha;
	}

	@Override
	public int hashCode() {
		// Equal colors share values, so hashes agree; with 0 to 255 channels each takes one byte,
		// e.g. red 10, green 20, blue 30, alpha 255 gives 0xFF0A141E, negative as an int.
		return (alpha << 24) | (red << 16) | (green << 8) | blue;
	}

	@Override
	public String toString() {
		return "Color {" + red + ", " + green + ", " + blue + ", " + alpha + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
