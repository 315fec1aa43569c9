package ro.evvono.vlogdt.linter.api.model;

/**
 * This is a placeholder for models that are not implemented in the universal model.
 *
 */
public interface INotImplementedContainer extends IContainer, IElement{

}
