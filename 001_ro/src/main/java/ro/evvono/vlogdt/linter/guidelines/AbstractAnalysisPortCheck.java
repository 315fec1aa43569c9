package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class AbstractAnalysisPortCheck extends OVMComplianceCheck {
    /** The analysis port name depends on the OVM/UVM version */
    private String analysisPortName = OVMUtils.prefixWithMethodology(project.getLibraryKind(), "_analysis_port");

    protected AbstractAnalysisPortCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    /**
     * Reports each class of the collection that has no analysis port in its class hierarchy.
     * 
     * @param classes - A collection of RfClass representing the classes that should declare the analysis port.
     * @param name - String representing the category of declaration (e.g. component)
     */
    protected void checkAnalysisPortInClasses(Collection<RfClass> classes, String name) {
        if (classes == null) {
            return;
        }

        for (RfClass rfClass : classes) {
            // run3 is called once per class, before the null check.
            checkTimeout();
            if (rfClass == null) {
                continue;
            }

            boolean hasDeclaredAnalysisPort = false;
            // search the analysis port fields in this class hierarchy
            for (RfClass crtClass = rfClass; crtClass != null && !hasDeclaredAnalysisPort; crtClass = crtClass.getParent()) {
                List<RfField> analysisPortFields = findAnalysisPortFields(crtClass, name, true);

                if (analysisPortFields != null && !analysisPortFields.isEmpty()) {
                    hasDeclaredAnalysisPort = true;
                }

            }
            // no analysis port found in the class hierarchy
            if (!hasDeclaredAnalysisPort) {
                addHit(rfClass, DVTStringUtil.capitalize(analysisPortName) + " was not found in " + name + " '"
                        + rfClass.getName() + "'!");
            }
        }
    }

    /**
     * Extracts all the RfFields whose type is a subclass of the analysis port class from a given RfClass.
     * 
     * @param rfClass - a RfClass object 
     * @param name - String representing the category of declaration (e.g. component)
     * @param checkForMacros - boolean value, if true, report an error if field is declared in a macro
     * @return List<RfField>  - a List object containing the analysis port fields
     */
    protected List<RfField> findAnalysisPortFields(RfClass rfClass, String name, boolean checkForMacros) {
        List<RfField> resultAnalysisPortFields = new ArrayList<>();

        // Excluded classes yield an empty list, so a hierarchy walk continues into their parents.
        if (project.isOVMElement((RfNamedElement) rfClass)) {
            return resultAnalysisPortFields;
        }

        List rfFields = rfClass.getFieldsWithPrefix("", 2, 1,
                IRfNamedElement.AccessModifier.SHOW_PRIVATE);

        if (rfFields == null) {
            return resultAnalysisPortFields;
        }

        for (RfField rfField : (List<RfField>) rfFields) {
            RfClass elementClass = LintUtils.getClassOfField(rfField);

            if (elementClass == null) {
                continue;
            }

            // Fields are matched by type inheritance, so subclasses of the analysis port class
            // also count.
            if (!elementClass.isSubClass(analysisPortName, true)) {
                continue;
            }

            if (checkForMacros) {
                int nestedLocality = LintUtils.getReparseStackSize((RfNamedElement) rfField);
                // A level above zero means the field comes from a macro expansion; it is reported
                // but still returned, so it still counts as a port.
                if (nestedLocality > 0) {
                    addHit(rfField, DVTStringUtil.capitalize(analysisPortName) + " is declared in a macro in " + name + " '" + rfClass.getName()
                            + "'!");
                }
            }
            resultAnalysisPortFields.add(rfField);
        }
        return resultAnalysisPortFields;
    }

    public String getAnalysisPortName() {
        return analysisPortName;
    }
}
