package de.cau.cs.kieler.kiml.klayoutdata;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcoreFactory;

/**
 * Stand-in for the old KIELER layout data model package (not served from Maven Central): an empty EMF package
 * under the KIELER namespace, registered by the graph dump.
 */
public interface KLayoutDataPackage
{
	EPackage eINSTANCE = create();

	private static EPackage create()
	{
		EPackage p = EcoreFactory.eINSTANCE.createEPackage();
		p.setName("klayoutdata");
		p.setNsPrefix("klayoutdata");
		p.setNsURI("http://kieler.cs.cau.de/KLayoutData");
		return p;
	}
}
