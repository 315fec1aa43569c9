/*
 * Sealed diagram payload type permitting only WaveDromData, MermaidData and BitfieldData.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

public sealed interface JavaScriptDiagramData permits WaveDromData, MermaidData, BitfieldData {

    void update();

}
