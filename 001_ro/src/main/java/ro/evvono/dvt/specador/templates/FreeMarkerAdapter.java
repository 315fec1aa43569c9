package ro.evvono.dvt.specador.templates;

import freemarker.ext.beans.BeanModel;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.Version;

/**
 * The wrapper object used by the FreeMarker template files. Restricts the
 * access of the template files to the specific data wrapper objects.
 *
 */
public class FreeMarkerAdapter extends DefaultObjectWrapper {

	/**
	 * The prefix is everything before the last dot, so "ro.evvono.dvt" yields "ro.evvono", and every
	 * class under "ro.evvono" is treated as internal by the check in wrap.
	 */
	private static final String packagePrefix = "ro.evvono.dvt".substring(0, "ro.evvono.dvt".lastIndexOf('.'));

	public FreeMarkerAdapter(Version incompatibleImprovements) {
		
		super(incompatibleImprovements);
	}

	/**
	 * Override to prevent loading of inappropriate objects
	 * 
	 * @see DefaultObjectWrapper#wrap(Object)
	 */
	@Override
	public TemplateModel wrap(Object obj) throws TemplateModelException {
		if (obj == null)
			return super.wrap(obj);

		// Classes with no package, such as arrays and primitives, cannot belong to the internal
		// prefix, so the default wrapping applies.
		if (obj.getClass().getPackage() == null) {
			// if package is null then is generic, directly wrap it.
			return super.wrap(obj);
		}

		// Wrapper objects are exposed as plain beans so templates can call their methods directly.
		if (obj instanceof IFreeMarkerWrapper) {
			return new BeanModel(obj, this);
		} else {

			// Reached only for non-wrapper objects whose package starts with the prefix; these
			// reach templates only through IFreeMarkerWrapper implementations.
			if (obj.getClass().getPackage().getName().startsWith(packagePrefix)) {
				// object is part of the packagePrefix package and is not wrapped correctly.
				throw new TemplateModelException("FORBIDEN template usage of DVT Internal API, use wrappers instead! (HINT: check the types loaded into the template)");
			} else {
				return super.wrap(obj);
			}

		}

	}

}
