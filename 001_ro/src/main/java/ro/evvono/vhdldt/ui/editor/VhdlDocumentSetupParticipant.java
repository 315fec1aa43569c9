/*
 * Declares the VHDL document setup participant; all of its behavior comes from the common base
 * class.
 */
package ro.evvono.vhdldt.ui.editor;

public class VhdlDocumentSetupParticipant extends VhdlDocumentSetupParticipantCommon {

}
