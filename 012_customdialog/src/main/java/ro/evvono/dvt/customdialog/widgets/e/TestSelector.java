/*
 * Lists the e test files configured for the project taken from the current selection, for use in a
 * selector widget. getItems checks the project, its e nature and its model, then wraps each
 * configured test path in a ListElement. Failures and an empty test list become a single
 * DummyListElement carrying the message. ListLabelProvider shows a message's text or the test file
 * name without its extension, with the same module icon for each entry.
 */
package ro.evvono.dvt.customdialog.widgets.e;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.customdialog.widgets.BaseSelector;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.edt.base.model.CompilationUnitProperties;
import ro.evvono.edt.base.model.IEProject;
import ro.evvono.edt.model.EModelManager;

/**
 * Selector listing the e test files configured for the current project.
 */
public class TestSelector extends BaseSelector {

    public TestSelector(Composite parent, int style) {
        super(parent, style);

    }

    @Override
    protected Object[] getSampleItems() {
        return new String[] { "Test 1", "Test 2", "Test 3" };
    }

    @Override
    public ILabelProvider getLabelProvider() {
        return new ListLabelProvider();
    }

    /**
     * Wraps one test file path; the label provider reads the path field directly.
     */
    private static class ListElement {
        private final ParserPath fParserPath;

        public ListElement(ParserPath parserPath) {
            fParserPath = parserPath;
        }
    }

    /**
     * Carries message text with a null path, so it must never be labelled as a file.
     */
    private static class DummyListElement extends ListElement {

        private String fText;

        public DummyListElement(String text) {
            super(null);
            this.fText = text;
        }

        public String getText() {
            return fText;
        }
    }

    private static class ListLabelProvider extends LabelProvider {
        @Override
        public String getText(Object element) {
            // DummyListElement is a subclass of ListElement, so it must be checked first or its
            // null path would be dereferenced.
            if (element instanceof DummyListElement) {
                return ((DummyListElement) element).getText();
            } else if (element instanceof ListElement) {
                String path = ((ListElement) element).fParserPath.path;
                // E.g. a path ending in "tests/smoke.e" is labelled "smoke".
                IPath p = Path.fromOSString(path);

                // file name without extension
                return p.removeFileExtension().lastSegment();
            } else {
                return super.getText(element);
            }
        }

        @Override
        public Image getImage(Object element) {
            // Message entries get the same module icon as test files.
            return DVTImages.imageCache.getImage(DVTImages.DESC_E_MODULE);
        }

    }

    @Override
    public Object[] getItems() {
        IProject project = getProject();
        if (project == null) {
            return makeMessageElements("Unable to infer project from current selection");
        }

        if (!DVTNature.hasNature(project, "ro.evvono.edt.enature")) {
            return makeMessageElements("Project '" + project.getName() + "' does not have the e Language nature!");
        }

        IEProject model2 = EModelManager.getInstance().getModel().getEProject(project);
        if (model2 == null) {
            return makeMessageElements("Project '" + project.getName() + "' is not properly configured!");
        }

        CompilationUnitProperties properties = model2.getCompilationUnitProperties(false);
        List<ParserPath> testFiles = properties.getTestFiles();
        // A null or empty list both produce the message entry.
        if (testFiles == null || testFiles.isEmpty()) {
            return makeMessageElements("Project '" + project.getName()
                    + "' does not have any e Langauge test files specified!");
        } else {
            ArrayList<ListElement> result = new ArrayList<TestSelector.ListElement>();
            for (ParserPath tf : testFiles) {
                ListElement listElement = new ListElement(tf);
                result.add(listElement);
            }

            // Returns a ListElement array, in the order the properties gave the test files.
            return result.toArray(new ListElement[result.size()]);
        }
    }

    private ListElement[] makeMessageElements(String message) {
        return new ListElement[] { new DummyListElement(message) };
    }

}
