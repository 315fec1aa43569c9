/*
 * An e-language contributor that inherits all behaviour from its common base and supplies no label
 * provider.
 */
package ro.evvono.dvt.ai.contributor;

import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.ui.editor.DVTEditor;

public class EAIContributor extends EAIContributorCommon {

    @Override
    public ILabelProvider createLabelProvider(DVTEditor editor) {
        return null;
    }

}
