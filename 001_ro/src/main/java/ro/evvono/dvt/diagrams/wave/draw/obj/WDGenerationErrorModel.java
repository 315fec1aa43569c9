package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WaveViewerGenerationError;

/**
 * Shown in place of the waveform when it cannot be built. The background covers the whole canvas,
 * and getBounds returns it.
 */
public class WDGenerationErrorModel implements IWDModel {

	private DRectangle background;
	private List<DText> messages;
	private static final String errorTitle = "Waveform Viewer could not be opened!";

	/**
	 * Creates a new WDGenerationErrorModel using the supplied set of
	 * generation errors.
	 * 
	 * @param errors is the set of generation errors for which this model
	 * should be created.
	 */
	public WDGenerationErrorModel(WCanvas canvas, Set<WaveViewerGenerationError> errors) {
		background = createBackground(canvas);
		messages = createMessages(errors, canvas);
	}

	/**
	 * Creates the DRectangle object that makes up this model's background.
	 */
	private DRectangle createBackground(WCanvas canvas) {
	    Point canvasSize = canvas.getOrigin();
		DRectangle rect = new DRectangle(0, 0, canvasSize.x, canvasSize.y);
		rect.setFillColor(DVTVCDUtils.getInstance().getThemeColor(canvas));
		return rect;
	}

	/**
	 * Creates the list of messages for the given error set. Each
	 * message in the list is placed on the line below the preceding one
	 * and is centered horizontally in the canvas area. A missing license
	 * is reported alone, one line for each line of its message.
	 * 
	 * @param errors is the set of generation errors for which the error
	 * message list needs to be created.
	 * @return this model's error message list.
	 */
	private List<DText> createMessages(Set<WaveViewerGenerationError> errors, WCanvas canvas) {
		List<DText> messages = new ArrayList<DText>();

		Point canvasSize = canvas.getOrigin();
			
		// A missing license hides every other error and omits the title. Its message is split on
		// the platform line separator, one line per text row.
		if (errors.contains(WaveViewerGenerationError.LICENSE_NOT_AVAILABLE)) {
			final String[] multiline = WaveViewerGenerationError.LICENSE_NOT_AVAILABLE.getErrorMessage().split(System.lineSeparator());
			for (int i = 0; i < multiline.length; i++) {
				messages.add(createMessageText(multiline[i], canvasSize.x, i + 1));
			}

			return messages;
		}

		// The title takes line 1, and each error follows on the next line. The order comes from
		// the set's iteration order.
		int line = 1;
		messages.add(createMessageText(errorTitle, canvasSize.x, line));

		for (WaveViewerGenerationError errorType : errors) {
			messages.add(createMessageText(errorType.getErrorMessage(), canvasSize.x, ++line));
		}

		return messages;
	}

	/**
	 * Creates a single line of text to be displayed by the error generation model.
	 * 
	 * @param message is the text to display
	 * @param canvasSizeX is the size of the available unused canvas region
	 * along the X direction
	 * @param currentLine is the index of the line for abovementioned message
	 * @return the text object for the message
	 */
	private DText createMessageText(String message, int canvasSizeX, int currentLine) {
		FontData font = FontFactory.extractFontsToTempDir().getFontData("Sans", 20, SWT.NORMAL);
       	Point fontSize = FontFactory.extractFontsToTempDir().measureString(message, font);

       	// Line n is drawn at n times the font height, so line 1 sits one line below the top. A
       	// message wider than the canvas gets a negative x.
       	DText text = new DText(message, (canvasSizeX - fontSize.x) / 2, currentLine * fontSize.y, font);
		text.setTextColor(DVTVCDUtils.getInstance().isDarkTheme() ? DVTVCDUtils.whiteColor : DVTVCDUtils.blackColor);
       	return text;
	}

	@Override
	public void draw(DContext context) {
		background.draw(context);
		for (DText msg : messages) {
			msg.draw(context);
		}
	}

	@Override
	public DRectangle getBounds() {
		return background;
	}
}
