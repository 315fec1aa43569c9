/*
 * Turns a dialog tag tree into a result string and a title fragment.
 */
package ro.evvono.dvt.customdialog;

import com.swtxml.tinydom.Tag;

public interface IDVTResultBuilder {
	public void computeResult(Tag root);
	public String getResult();
	public String getTitleContribution();
}
