package de.cau.cs.kieler.core.kgraph;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;

/**
 * Stand-in for the old KIELER graph model package (not served from Maven Central): an empty EMF package under
 * the KIELER namespace, registered by the graph dump.
 */
public interface KGraphPackage
{
	EPackage eINSTANCE = create();

	private static EPackage create()
	{
		EPackage p = EcoreFactory.eINSTANCE.createEPackage();
		p.setName("kgraph");
		p.setNsPrefix("kgraph");
		p.setNsURI("http://kieler.cs.cau.de/KGraph");
		return p;
	}
}
