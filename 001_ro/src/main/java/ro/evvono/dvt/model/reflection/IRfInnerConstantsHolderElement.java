package ro.evvono.dvt.model.reflection;

/**
 * Marks elements that can hold constants that have a limited scope to the element / in a program use package so that they are 
 * not taken into consideration outside the element file
 */
@SuppressWarnings("javadoc")
public interface IRfInnerConstantsHolderElement extends IRfConstantsHolderElement
{
}
