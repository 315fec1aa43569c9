package ro.evvono.pssdt.parser;

import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;

/**
 * Utility class for storing information about the scope of the current element
 */
public class ElementScope {

	/** The enclosing scope where symbols are searched */
	public RfNamedElement enclosingScope;

	/** The assignment scope */
	public RfNamedElement assignmentScope;

	/** The calculated determinant for the current element. */
	public Determinant determinant;

	/** The previous element in the hierarchical chain. */
	public RfNamedElement prevElement;

	/** Variable indicating if token is a static access (Class::var) */
	public boolean isStaticAccess;

	/** The calculated lexical scope. */
	public RfDefElement lexicalScope;

	public ElementScope(RfNamedElement enclosingScope,
			RfDefElement lexicalScope, Determinant determinant) {
		this.enclosingScope = enclosingScope;
		this.determinant = determinant;
		this.lexicalScope = lexicalScope;
	}

	/**
	 * Each call with a scope inside a package extends the determinant again; repeated calls stack
	 * package names.
	 */
	public ElementScope setEnclosingScope(RfNamedElement scope) {
		this.enclosingScope = scope;
		if (scope != null) {
			RfPackage pack = scope.getEnclosingScope(RfPackage.class);
			if (pack != null) {
				determinant = Determinant.extend(determinant, pack.getName());
			}
		}
		// Returns this so setters can be chained.
		return this;
	}

	public ElementScope setAssignmentScope(RfNamedElement assignmentScope) {
		this.assignmentScope = assignmentScope;
		return this;
	}
}
