package com.swtxml.definition;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): maps a namespace URI to its tags.
 * Resolvers are registered as services (META-INF/services/com.swtxml.definition.INamespaceResolver)
 * and asked in turn by the parser.
 */
public interface INamespaceResolver {

	/**
	 * The definition of the namespace, or null when this resolver does not know the URI.
	 */
	INamespaceDefinition resolveNamespace(String uri);
}
