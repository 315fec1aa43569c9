/*
 * Gives diagram responses a common type with no methods; ShowDiagramQuestionResponse and
 * ShowWaveDromDiagramResponse implement it.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

public interface ShowDiagramResponse {

}
