package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.List;

import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * The WaveformViewerExportWaveDromServiceCommon class provides common methods
 * for exporting waveform view settings, either from the IDE or a language server.
 */
abstract class WaveformViewerExportWaveDromServiceCommon {

  /**
   * Create the wavedrom code from a Wave View editor.
   */
  public static String exportFromEditor(IRfNamedElementAndScope scope, ITextEditor textEditor, int offset) {
    // Both exports catch all creation errors here and return null, so callers never see an
    // exception from the factory.
    WaveDromExporterInput input = null;
    try {
      input = WaveDromExporterInputFactory.createInputFromEditor(scope, textEditor, offset);
    } catch (Exception e) {
      logException(e);
    }

    if (input == null) {
      return null;
    }
    return WaveDromExporter.export(input);
  }

  /**
   * Export as wavedrom the waveform viewer signal selection from the table view.
   */
  public static String exportFromTable(List<WSignalsTableElement> tableElements, WCanvas wcanvas) {
    WaveDromExporterInput input = null;
    try {
      input = WaveDromExporterInputFactory.createInputFromTable(tableElements, wcanvas);
    } catch (Exception e) {
      logException(e);
    }

    if (input == null) {
      return null;
    }
    return WaveDromExporter.exportBody(input);
  }

  /**
   * Logs the exception and shows the message of exporter errors.
   */
  protected static void logException(Exception e) {
    // Only exporter errors reach the user as a message; every exception is logged either way.
    if(e instanceof WaveDromExporterException) {
      DVTVCDUtils.getInstance().renameSignalSource("Waveform Viewer", e.getMessage());
    }
    DVTLogger.INSTANCE.logError(e);
  }

}
