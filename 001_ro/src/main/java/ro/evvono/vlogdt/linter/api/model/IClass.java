/*
 * Class type in the linter model, exposing its constructor, superclass, virtual flag and subclass
 * checks against another class.
 */
package ro.evvono.vlogdt.linter.api.model;

public interface IClass extends IClassContainer, ICoverGroupContainer, IFieldContainer, IFunctionContainer, IParameterContainer, ISourceElement, ITaskContainer, IType{
	public IConstructor getConstructor();
	public IClass getSuperClass();
	public boolean isVirtual();

	public boolean isDirectSubclassOf(IClass superclass);
	public boolean isSubclassOf(IClass superclass);

}
