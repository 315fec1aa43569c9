/*
 * Components elaborate themselves through a builder, under a parent component.
 */
package ro.evvono.dvt.interpreter;

public interface IXVHComponent extends IXVHObject {

    void elaborate(IXUVMElaborationBuilder xuvmElaborationBuilder, IXXVMComponent parent, IXVHComponent child);

}
