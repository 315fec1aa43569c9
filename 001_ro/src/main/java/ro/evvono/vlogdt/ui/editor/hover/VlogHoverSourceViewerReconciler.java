/*
 * A scanner-driven damager and repairer for hover text that reports the whole partition as
 * damaged, so every change re-scans and restyles the full partition.
 */
package ro.evvono.vlogdt.ui.editor.hover;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;

public class VlogHoverSourceViewerReconciler extends DefaultDamagerRepairer {

  public VlogHoverSourceViewerReconciler(ITokenScanner p_scanner) {
    super(p_scanner);
  }

  @Override
  public IRegion getDamageRegion(ITypedRegion p_partition, DocumentEvent p_e, boolean p_documentPartitioningChanged) {
    return p_partition;
  }
}
