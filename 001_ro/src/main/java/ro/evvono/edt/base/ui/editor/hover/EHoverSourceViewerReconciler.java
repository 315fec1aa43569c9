/*
 * Damager/repairer that colors a partition with its token scanner but reports the entire partition
 * as damaged, whatever the edit's position or size.
 */
package ro.evvono.edt.base.ui.editor.hover;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

public class EHoverSourceViewerReconciler extends DefaultDamagerRepairer {

	public EHoverSourceViewerReconciler(ITokenScanner scanner) {
		super(scanner);
	}

	@Override
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e,
			boolean documentPartitioningChanged) {
		return partition;
	}

}
