/*
 * Lets the user pick a seed from the scenario diagram's history or type one, choose whether the
 * current seed is kept, and then regenerate the scenario through RefreshScenarioDiagram.
 * createMainArea builds the widgets. setDefaults fills the combo and assigns the diagram field,
 * which openEditor later reads, so openEditor depends on setDefaults having run. A typed value
 * that parses as a long wins over the combo. Text that does not parse is treated as if the field
 * were empty.
 */
package ro.evvono.pssdt.diagrams.action.editor.actions;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;
import ro.evvono.pssdt.diagrams.action.ADPreferenceBundle;
import ro.evvono.pssdt.diagrams.action.ScenarioDiagram;

public class DScenarioDiagramSeedHistoryDialog extends DEditorDialog{

    /**
     * Read-only, so only seeds already in the history can be chosen from it; other values go in
     * customSeedText.
     */
    private Combo seedCombo;
    private Text customSeedText;
    private Button keepSeedButton;
    private ScenarioDiagram diagram;

    public DScenarioDiagramSeedHistoryDialog(DDiagramEditor diagramEditor, Point location) {
        super(diagramEditor, location, false);
    }

    
    @Override
    protected void createMainArea(Composite parent) {
        Composite composite=new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(composite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
        
        Label filtersetLabel = new Label(composite, SWT.NONE);
        filtersetLabel.setText("Seed");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(filtersetLabel);
        seedCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(seedCombo);
        
        Label filterSetNameLabel = new Label(composite, SWT.NONE);
        filterSetNameLabel.setText("Custom seed");
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(false, false).applyTo(filterSetNameLabel);
        customSeedText = new Text(composite, SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().minSize(150, 1).align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(customSeedText);

        
        keepSeedButton=createButton(composite, SWT.CHECK, GridDataFactory.fillDefaults().span(5, 1).align(SWT.BEGINNING, SWT.CENTER).grab(false, false), "Keep current seed", null);
        // Reads the diagram through the editor, not through the diagram field, which only
        // setDefaults assigns.
        keepSeedButton.setSelection(((ScenarioDiagram)getDiagramEditor().getDiagramEditorInput().getDiagram()).getPreferenceBundle().keepSeed);
    }

    @Override
    protected void setDefaults() {
        super.setDefaults();
        diagram= (ScenarioDiagram) getDiagramEditor().getDiagramEditorInput().getDiagram();
        long currentSeed=diagram.getSeed();
        List<Long> seedHistory=diagram.getSeedHistory();

        // Walks the history from its end, so the newest seed comes first; for example, history
        // [11, 22, 33] is listed as 33, 22, 11.
        for (int i = seedHistory.size()-1; i >= 0; i--) {
            long seed=seedHistory.get(i);
            seedCombo.add(String.valueOf(seed));
        }
        // Shows the seed of the diagram on display as the combo's value.
        seedCombo.setText(String.valueOf(currentSeed));
    }
    
    @Override
    protected void createBottomArea(Composite parent) {   
        Composite buttonsComposite= createButtonsComposite(parent, 3);    
        createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> close());
        createButton(buttonsComposite, SWT.PUSH, "New", () -> openEditor(true));
        createButton(buttonsComposite, SWT.PUSH, "Apply", () -> openEditor(false));
    }

    public void openEditor(boolean newEditor) {
        // Works on getCopy() of the diagram's bundle, so all the other display settings go along
        // with the new keepSeed value.
        ADPreferenceBundle bundle=diagram.getPreferenceBundle().getCopy();
        bundle.keepSeed=keepSeedButton.getSelection();
        Long customSeed=null;
        // Example: "42" gives 42, while "4x2" throws, is caught, and leaves customSeed null, so
        // the combo's seed is used.
        if(!customSeedText.getText().isEmpty()) {
            try {
                customSeed=Long.parseLong(customSeedText.getText());
            }catch (Exception e) {
                customSeed=null;
            }
        }
        
        long seed= customSeed!=null?customSeed :Long.parseLong(seedCombo.getText());
        
        close();
        // The seed is never null here, so the refresh uses it whatever keepSeed says, and it
        // becomes the newest entry of the history.
        RefreshScenarioDiagram refresh=new RefreshScenarioDiagram(getDiagramEditor(),seed , bundle, newEditor);
        refresh.run();
    }
}
