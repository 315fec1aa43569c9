/*
 * Reuses the base identifier indexer unchanged and only sets its index key to sln_index.
 */
package ro.evvono.slndt.model.indexer;

import ro.evvono.edt.base.model.indexer.IdentifierIndexerEBase;

public class IdentifierIndexer extends IdentifierIndexerEBase {

	private static final String INDEX_NAME = "sln_index";

	@Override
	public String getIndexKey() {
		return INDEX_NAME;
	}
}
