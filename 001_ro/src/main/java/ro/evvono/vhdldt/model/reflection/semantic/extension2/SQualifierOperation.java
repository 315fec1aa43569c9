package ro.evvono.vhdldt.model.reflection.semantic.extension2;

/**
 * Operation on instances
 */
public class SQualifierOperation extends SOperation {

}
