package ro.evvono.slndt.model.indexer;

import ro.evvono.edt.base.model.indexer.IdentifierIndexerEBase;

/**
 * Implements the IdentifierIndexerEBase abstract class for SLN.
 */
public class IdentifierIndexer extends IdentifierIndexerEBase {
    
    /**
     * Name of the file in which the index is saved
     */
    private static final String INDEX_FILE = "sln_index";

    /**
     * Get the name of the index file
     */
    @Override
    public String getIndexerFileName() {
        return INDEX_FILE;
    }

}
