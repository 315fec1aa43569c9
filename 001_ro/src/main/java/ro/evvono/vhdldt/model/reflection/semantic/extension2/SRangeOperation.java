package ro.evvono.vhdldt.model.reflection.semantic.extension2;

/**
 * Range operation
 * 
 */
public class SRangeOperation extends SOperation {

}
