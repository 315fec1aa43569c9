/*
 * Empty marker interface; declares no methods for implementers to provide.
 */
package ro.evvono.vlogdt.linter.annotations;

public interface AnnotationProcessor {
    
}
