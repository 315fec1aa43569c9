package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Interface for the Linter Check Visitor The main implementation is responsible to traverse the module elements tree
 * and notify each check to verify it self on each Member
 * 
 */

public interface ICITElementsVisitorImpl {

	/**
	 * Method called on Visitor implementation , here must propagate to concrete rule in order to check itself on element
	 * 
	 * @param aModuleWhereVisiting
	 *            - the module element is visiting
	 * @param aFileWhereVisiting
	 *            - path to the file where this module is found
	 * @param transactionThroughDesign
	 *            - flag that is set to true if we deal with verification transactions passed through design
	 */
	void visitCITElement(RfNamedElement aModuleWhereVisiting, String aFileWhereVisiting, boolean transactionThroughDesign);

}
