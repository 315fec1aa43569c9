/*
 * Reuses the inherited identifier indexing and only sets the constant key naming its index.
 */
package ro.evvono.edt.model.indexer;

import ro.evvono.edt.base.model.indexer.IdentifierIndexerEBase;

public class IdentifierIndexer extends IdentifierIndexerEBase {

    private final static String INDEX_NAME = "e_index";

    @Override
    public String getIndexKey() {
        return INDEX_NAME;
    }
}
