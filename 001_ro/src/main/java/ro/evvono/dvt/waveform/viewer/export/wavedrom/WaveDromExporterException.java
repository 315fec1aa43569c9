/*
 * Checked exception type that carries only a message string.
 */
package ro.evvono.dvt.waveform.viewer.export.wavedrom;

class WaveDromExporterException extends Exception {

    private static final long serialVersionUID = 1L;

    public WaveDromExporterException(String message) {
        super(message);
    }
}
