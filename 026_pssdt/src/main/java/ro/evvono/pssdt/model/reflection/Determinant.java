/*
 * Tests whether a package name belongs to a chain of package names. A base determinant matches
 * "main" and its own name. extend adds an ExtendDeterminant link for a name unless the chain
 * already matches it, and each lookup walks from the newest link down to the base, so "main"
 * matches any chain.
 */
package ro.evvono.pssdt.model.reflection;

public class Determinant {

	static class ExtendDeterminant extends Determinant {

		private Determinant subDeterminant;

		public ExtendDeterminant(Determinant subDeterminant, String packageName) {
			super(packageName);
			this.subDeterminant = subDeterminant;
		}

		@Override
		public boolean contains(String packageName) {
			if ((determinant != null) && determinant.equals(packageName)) {
				return true;
			}
			return subDeterminant.contains(packageName);
		}

		public Determinant getSubDeterminant() {
			return subDeterminant;
		}

	}

	protected String determinant;

	public Determinant(String determinant) {
		this.determinant = determinant;
	}

	/**
	 * Checks if a determinant contains the specified package.<br/>
	 * "null" means transparent
	 */
	public boolean contains(String packageName) {
		if ("main".equals(packageName)) {
			return true;
		}

		if ((determinant != null) && determinant.equals(packageName)) {
			return true;
		}

		return false;
	}

	public static Determinant extend(Determinant subDeterminant, String packageName) {
		// Adds no link for a name that is already matched; for example, extending with "main"
		// always returns the given determinant unchanged.
		if (subDeterminant.contains(packageName)) {
			return subDeterminant;
		}
		return new ExtendDeterminant(subDeterminant, packageName);
	}

}
