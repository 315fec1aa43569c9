/*
 * Points DVT pair matching at the MSDL partitioning and its default content type.
 */
package ro.evvono.msdldt.ui.editor;

import ro.evvono.dvt.ui.editor.DVTPairMatcherAccessor;

public class MSDLPairMatcherAccessor extends DVTPairMatcherAccessor {

	public MSDLPairMatcherAccessor() {
		partitioningId = "__msdl_partitioning";
		defaultType = "__dftl_partition_content_type";
	}
}
