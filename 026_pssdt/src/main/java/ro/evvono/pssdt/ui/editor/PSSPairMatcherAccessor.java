/*
 * Points the inherited pair-matcher accessor at the PSS partitioning and the default content type
 * its partitioner declares.
 */
package ro.evvono.pssdt.ui.editor;

import ro.evvono.dvt.ui.editor.DVTPairMatcherAccessor;

public class PSSPairMatcherAccessor extends DVTPairMatcherAccessor {

	public PSSPairMatcherAccessor() {
		super();
		
		partitioningId = "__pss_partitioning";
		defaultType = "__dftl_partition_content_type";
	}

}
