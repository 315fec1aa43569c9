package ro.evvono.vhdldt.model.reflection.semantic.extension2;

/**
 * Operation class that validates a condition.
 * Vhdl has no special rules for SConditionOperation.
 */
public class SConditionOperation extends SOperation {

}
