/*
 * Regenerates the scenario behind the current scenario diagram and rebuilds the diagram with an
 * updated seed history. run chooses a seed, calls generateScenario, and passes a runnable to the
 * solver's notifyUIRunnable. In that runnable, the used seed moves to the end of a copy of the
 * history, which is capped at 15 entries. The solver's tree root is then given to
 * ActionDiagramHelper together with the bundle and the newEditor flag. A null seed and a null
 * bundle mean that the diagram's own keepSeed setting and its own bundle are used.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DMessages;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.ActionDiagramHelper;
import ro.evvono.pssdt.diagrams.action.ScenarioDiagram;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.elaboration.util.ScenarioUtils;

public class RefreshScenarioDiagram extends Action {

    public RefreshScenarioDiagram(DDiagramEditor diagramEditor,Long seed,ADPreferenceBundle bundle,boolean newEditor) {
        super(DMessages.DiagramPanel_Refresh_Button_TT, DVTImages.IMG_TAB_GRAPHVIZ_REFRESH);

        this.diagramEditor = diagramEditor;
        this.seed=seed;
        this.bundle=bundle;
        this.newEditor=newEditor;
    }

    private final DDiagramEditor diagramEditor;
    private Long seed;
    private boolean newEditor;
    private ADPreferenceBundle bundle;

    @Override
    public void run() {
        ScenarioDiagram diagram = (ScenarioDiagram) diagramEditor.getDiagramEditorInput().getDiagram();
        RfProject rfProject = diagram.getRfProject();
        ScenarioUtils.RootDescriptor rootDescriptor = diagram.getRootDescriptor();
        // Seed order: an explicit seed comes first, then the current seed if keepSeed is set, and
        // otherwise null is passed on, leaving the choice to generateScenario.
        Long keepSeedValue=null;
        if(seed!=null) {
            keepSeedValue=seed;
        }else if(diagram.getPreferenceBundle().keepSeed) {
            keepSeedValue=diagram.getSeed();
        }
        
        Solver solver=ScenarioUtils.generateScenario(rootDescriptor, keepSeedValue,false);
        
        solver.notifyUIRunnable(() ->{
            // A copy, so the old diagram's own history list is not changed.
            List<Long> seedHistory=new ArrayList<>(diagram.getSeedHistory());
            // When no seed was given, the solver's seed is the one actually used, so that is the
            // one recorded.
            long currentSeed=seed!=null?seed:solver.getSeed();
            
            // Example: history [5, 7, 9] with seed 7 becomes [5, 9, 7]. A new seed added to 15
            // entries makes 16, and the first, oldest entry is then removed.
            if(!seedHistory.contains(currentSeed)) {
                seedHistory.add(currentSeed);
            }else {
                seedHistory.remove(Long.valueOf(currentSeed));
                seedHistory.add(currentSeed);
            }
            if(seedHistory.size()>15) {
                seedHistory.remove(0);
            }
            
            // The given bundle wins; if it is null, the diagram's current bundle is reused.
            ActionDiagramHelper.makeScenarioDiagramFor(rootDescriptor, solver.getTreeRoot(),seedHistory,bundle!=null?bundle:diagram.getPreferenceBundle(), rfProject,newEditor);
        });

    }
}
