/*
 * Holds shared name constants, two small value holders and a helper that resolves type aliases.
 */
package ro.evvono.dvt.interpreter;

import java.io.Serializable;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.NotNull;

public interface IXDVTDPICUtils {

	public static String tmpFileName = "dvt_dpic_tmp_file";
	public static String compilationRootPrefix = "+dvt_compilation_root+";

	/**
	 * Immutable key/value pair that implements Serializable, so it can be written with standard
	 * Java serialization.
	 */
	class StubPairUtil implements Serializable {

		private static final long serialVersionUID = -7689769731822214548L;

		private final String key;
		private final String value;

		public StubPairUtil(final String key, final String value) {
			this.key = key;
			this.value = value;
		}

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Pairs a method element with an elaboration instance. Both fields are final and marked
	 * NotNull, but the constructor stores its arguments without checking them.
	 */
	class MethodElementInstanceWrapper {
		@NotNull
		private final IRfMethodElement method;
		@NotNull
		private final ELInstance instance;

		public MethodElementInstanceWrapper(final ELInstance instance, final IRfMethodElement method) {

			this.method = method;
			this.instance = instance;
		}

		public IRfMethodElement getMethod() {
			return method;
		}

		public ELInstance getInstance() {
			return instance;
		}
	}

	/**
	 * Resolves recursively, so an alias of an alias of a class returns the class. An element that
	 * is not an alias, including null, is returned unchanged.
	 */
	public static IRfNamedElement resolveAliasElement(IRfNamedElement ne) {
		if (ne instanceof IRfTypeAliasElement) {
			return resolveAliasElement(((IRfTypeAliasElement) ne).getResolvedType(true));
		}

		return ne;
	}
}
