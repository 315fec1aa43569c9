/*
 * Marks case-item operations; declares no members, so all behaviour comes from SDefaultOperation.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension2;

public class SCaseItemOperation extends SDefaultOperation {
}
