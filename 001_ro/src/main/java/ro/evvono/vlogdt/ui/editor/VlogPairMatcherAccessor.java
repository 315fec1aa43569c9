/*
 * Points the inherited pair matcher at the Vlog partitioning and its default content type.
 */
package ro.evvono.vlogdt.ui.editor;

import ro.evvono.dvt.ui.editor.DVTPairMatcherAccessor;

/**
 * Vlog adapter.
 * 
 */
public class VlogPairMatcherAccessor extends DVTPairMatcherAccessor {

	public VlogPairMatcherAccessor() {
		this.partitioningId = "__vlog_partitioning";
		this.defaultType = "__dftl_partition_content_type";
	}

}
