package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IClass;
import ro.evvono.vlogdt.linter.api.model.IConstructor;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * The Class Clazz.
 */
public class Clazz extends NamedElementWrapper<RfClass> implements IClass {

	/**
	 * Instantiates a new class.
	 *
	 * @param factory
	 *            the factory
	 * @param rc
	 *            the reflection class
	 */
	public Clazz(final APIFactory factory, final RfClass rc) {
		super(factory, rc);
	}

	/**
	 * Gets the constructor.
	 *
	 * @return the constructor
	 */
	@Override
	public IConstructor getConstructor() {
		// Gives the class's own constructor, private ones included. It yields nothing when the
		// lookup result fails the not-predefined check.
		return (IConstructor) this.getFactory().getMethodFactory().create(
				this.getElement().getConstructorWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE),
				userDefinedFilter);
	}

	/**
	 * Gets the super class.
	 *
	 * @return the super class
	 */
	@Override
	public IClass getSuperClass() {
		// The parent of the reflection class is taken as the superclass.
		return this.getFactory().getClassFactory().create(this.getElement().getParent());
	}

	/**
	 * Checks if is direct subclass of.
	 *
	 * @param vo
	 *            the class
	 * @return true, if is direct subclass of
	 */
	@Override
	public boolean isDirectSubclassOf(final IClass vo) {
		// Casts the argument to Clazz, so it must be a wrapper made by this package; only the
		// immediate parent is compared.
		return ((Clazz) vo).getElement().equals(this.getElement().getParent());
	}

	/**
	 * Checks if is subclass of.
	 *
	 * @param vo
	 *            the class
	 * @return true, if is subclass of
	 */
	@Override
	public boolean isSubclassOf(final IClass vo) {
		// Unlike isDirectSubclassOf, this also accepts classes further up the hierarchy.
		RfClass cls = ((Clazz) vo).getElement();
		return this.getElement().isSubClass(cls);
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder("class").append(": ").append(this.getName());
		return buff.toString();
	}
}
