/*
 * Declares what each profiler feature's UI must provide: a toolbar, a results panel, and an
 * integer session state that it reports and updates.
 */
package org.graalvm.visualvm.lib.profiler.v2.features;

import javax.swing.JPanel;

import org.graalvm.visualvm.lib.ui.components.ProfilerToolbar;

abstract class FeatureUI {

    abstract ProfilerToolbar getToolbar();

    abstract JPanel getResultsUI();


    abstract void sessionStateChanged(int state);

    abstract int getSessionState();
    
}
