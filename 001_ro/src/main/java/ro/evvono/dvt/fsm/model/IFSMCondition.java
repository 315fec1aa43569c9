package ro.evvono.dvt.fsm.model;

/**
 * One condition of a transition's input.
 */
public interface IFSMCondition extends IFSMBase {
}
