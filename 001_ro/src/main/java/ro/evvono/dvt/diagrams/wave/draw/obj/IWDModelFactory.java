/*
 * Picks the model the wave canvas draws. It returns an error model when the license check fails,
 * when the canvas has no parser, or when the parser reports errors, and otherwise a full WDModel.
 * The checks run in that order, so a license failure hides any parse errors.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.Collections;
import java.util.Set;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.LatestTaskOnlyScheduler;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.WaveViewerGenerationError;

/**
 * Factory for creating IWDModel objects.
 */
public enum IWDModelFactory {
	INSTANCE;

	public IWDModel getModel(WCanvas canvas, Set<String> selectedSignals, LatestTaskOnlyScheduler taskScheduler) {
		if (!DVTPlugin.getInstance().getSplash().isLicensed()) {
			return new WDGenerationErrorModel(canvas, Set.of(WaveViewerGenerationError.LICENSE_NOT_AVAILABLE));
		}

		DVTVCDParser parser = canvas.getParser();
		// With no parser, the error model gets an empty set and shows only its title line.
		if (parser == null) {
			return new WDGenerationErrorModel(canvas, Collections.emptySet());
		}

		Set<WaveViewerGenerationError> parsingErrors = parser.getErrors();
		if (!parsingErrors.isEmpty()) {
			return new WDGenerationErrorModel(canvas, parsingErrors);
		}

		return new WDModel(canvas, selectedSignals, taskScheduler);
	}
}
