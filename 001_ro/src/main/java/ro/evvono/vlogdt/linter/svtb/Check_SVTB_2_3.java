package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPackageDef;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;

// Class: Check_SVTB_2_3
// Labels: FILE, NAME, STYLING
// Title:  Filename must match the defined entity name
// Description:
//     Filename must match the defined entity name.
//     
//     Examples:
//     A file that contains class "packet" must be named packet.sv
//     A file that contains module "clockgen" must be named clockgen.sv
//     A file that contains package "collection_pkg" must be named collection_pkg.sv, when the purpose of the file is to collect a number of classes declared in separate files into a package using includes.
//     A file named "my_file.sv" that contains package "my_pkg" with 2 member classes: "my_cls1" and "my_cls2" will flag each class and package accordingly
//     	If the skipClassesInPackages parameter is set to true in the previous example, the name of the file should have been "my_pkg.sv"
//     
//     Exception: A package "classy_pkg" file that contains a declaration and implementation of ONLY ONE class "classy" must be named classy.sv
//     
//     Examples:
//     my_file.sv:
//     
//     package my_pkg;// NOT ALLOWED iff skipClassesInPackages is true
//       class my_class; // NOT ALLOWED my_class.sv != my_file.sv
//       endclass
//     endpackage
//     
//     Check supports pre-waiving.
//     
@CheckVersion("3.1")
@CheckID("SVTB.2.3")
@CheckName("SVTB.2.3")
@CheckLabel(labels = {RuleLabel.FILE, RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Filename must match the defined entity name")
@CheckDescription(
        "Filename must match the defined entity name.\n\n" + "Examples:\n" + "A file that contains class \"packet\" must be named packet.sv\n" + "A file that contains module \"clockgen\" must be named clockgen.sv\n" + "A file that contains package \"collection_pkg\" must be named collection_pkg.sv, when the purpose of the file is to collect a number of classes declared in separate files into a package using includes.\n" + "A file named \"my_file.sv\" that contains package \"my_pkg\" with 2 member classes: \"my_cls1\" and \"my_cls2\" will flag each class and package accordingly\n" + "\tIf the skipClassesInPackages parameter is set to true in the previous example, the name of the file should have been \"my_pkg.sv\"\n\n"
                + "Exception: A package \"classy_pkg\" file that contains a declaration and implementation of ONLY ONE class \"classy\" must be named classy.sv\n\n" + "Examples:\n" + "my_file.sv:\n\n" + "package my_pkg;// NOT ALLOWED iff skipClassesInPackages is true\n" + "  class my_class; // NOT ALLOWED my_class.sv != my_file.sv\n"
                        + "  endclass\n" + "endpackage\n\n" + "Check supports pre-waiving.")
public class Check_SVTB_2_3 extends OVMComplianceCheck {

    public Check_SVTB_2_3(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Cache of the class chosen for each file path; it is filled during evaluation and cleared in
    // unregisterCache.
    private Map<ParserPath, RfClass> classByPath = new HashMap<ParserPath, RfClass>();

    /*********************************************************************************************************
     * EVALUATE
     *********************************************************************************************************/
    @Override
    public void runCheck() {
        NullProtectedList<RfNamedElement> elementsToCheck = new NullProtectedList<RfNamedElement>();

        // An empty elementKinds selects classes, modules, interfaces and packages; programs are
        // checked only when named explicitly.
        if (elementKinds.isEmpty() || elementKinds.contains("class")) {
            elementsToCheck.addAll(project.getAllNonXVMClasses());
        }
        if (elementKinds.isEmpty() || elementKinds.contains("module")) {
            elementsToCheck.addAll(project.getAllModules());
        }
        if (elementKinds.isEmpty() || elementKinds.contains("interface")) {
            elementsToCheck.addAll(project.getAllInterfaces());
        }
        if (elementKinds.contains("program")) {
            elementsToCheck.addAll(project.getAllPrograms());
        }

        // Packages are checked in their own loop further down, so evaluation continues if any
        // packages exist even when no other element is selected.
        if (elementsToCheck.isEmpty() && project.getAllPackages().isEmpty()) {
            return;
        }

        Map<ParserPath, List<RfClass>> classesBasedOnLabels = new HashMap<ParserPath, List<RfClass>>();

        // Classes are grouped by file only when both library patterns and allowChildren are set,
        // because only checkLibraryFileName reads these groups.
        if (!libraryFilePatterns.isEmpty() && allowChildren) {

            for (RfNamedElement elem : elementsToCheck) {
                if (elem instanceof RfClass) {
                    ParserPath filePath = elem.getFile().getParserPath();
                    if (!classesBasedOnLabels.containsKey(filePath)) {
                        classesBasedOnLabels.put(filePath, new ArrayList<RfClass>(Arrays.asList((RfClass) elem)));
                    } else {
                        classesBasedOnLabels.get(filePath).add((RfClass) elem);
                    }
                }
            }
        }

        for (RfNamedElement element : elementsToCheck) {
            checkTimeout();
            if (element == null) {
                continue;
            }
            RfFileDef fileDef = element.getFile();
            if (fileDef == null) {
                continue;
            }
            ParserPath elementFileTag = fileDef.getParserPath();
            if (project.getProjectWaivers().isPathWaived(elementFileTag, this)) {
                continue;
            }

            RfNamedElement parent = element.getEnclosingScope();
            String sourceFileName = element.getDeclaration().getDefFile().getName();
            // With skipClassesInPackages, a class written in the same file as its enclosing
            // package is left to the package loop, which holds that file to the package name.
            if (skipClassesInPackages && element instanceof RfClass && parent instanceof RfPackage) {
                if (sourceFileName.equals(parent.getDeclaration().getDefFile().getName())) {
                    continue;
                }
            }

            StringBuilder message = new StringBuilder("");
            boolean libraryFileNameError = false;

            // Library file name check; it reports its own hit when no pattern matches
            if (!libraryFilePatterns.isEmpty() && allowChildren) {
                // When this returns true the element is either covered by a pattern or already
                // reported, so it must be skipped below to avoid a second hit.
                libraryFileNameError = checkLibraryFileName(element, sourceFileName, classesBasedOnLabels, classByPath, elementFileTag, message);
            }

            // Also skipped: an element whose enclosing scope is neither a library nor a package
            // and sits in the same file, the nested case; a file named after the element with an
            // allowed extension; and, when only single-kind files are checked, files that mix
            // kinds.
            if (libraryFileNameError || !(parent instanceof RfLibrary) && !(parent instanceof RfPackage) && parent.getFile().getParserPath().equals(elementFileTag) || matchesAllowedFileName(sourceFileName, allowedExtensions, element.getName()) || (checkFilesWithSingleElementKind && !hasSingleEntityKind(fileDef))) {
                continue;
            }

            boolean childOrPackaged = false;
            if (allowChildren && element instanceof RfClass) {
                RfClass childElement = (RfClass) element;
                RfClass topLevelClass = getTopLevelClass(childElement);
                if (topLevelClass == null) {
                    topLevelClass = childElement;
                }

                // Not reported when the top-level class names the file or the class derives from it
                if (matchesAllowedFileName(topLevelClass.getFile().getName(), allowedExtensions, topLevelClass.getName()) || (!childElement.equals(topLevelClass) && LintUtils.hasAncestor(childElement, topLevelClass))) {
                    childOrPackaged = true;
                }
            }

            // The message may already hold the text written by checkLibraryFileName; it is only
            // built here when it is still empty.
            if (message.isEmpty()) {
                if (parent instanceof RfPackage && sourceFileName.equals(parent.getDeclaration().getDefFile().getName())) {
                    // A package holding more than one class gets the extra hint that each class
                    // needs its own file.
                    if (parent.getClassesWithPrefix("", 2, 1).size() > 1) {
                        message.append("Filename '" + sourceFileName + "' does not match the name of '" + element.getName() + "', the class must be declared in its own file!");
                    } else {
                        message.append("Filename '" + sourceFileName + "' does not match the name of '" + element.getName() + "'!");
                    }
                } else {
                    message.append("Filename '" + sourceFileName + "' does not match the name of '" + element.getName() + "'!");
                }

            }

            // This condition reduces to !childOrPackaged, because childOrPackaged can only become
            // true when allowChildren is set.
            if (!allowChildren || (allowChildren && !childOrPackaged)) {
                this.addHit(element, message.toString());
            }
        }

        // Packages: the file must be named after the package, unless skipClassesInPackages is false and the
        // package holds a single class whose file has the same name.
        if (elementKinds.isEmpty() || elementKinds.contains("package")) {
            for (RfPackage pack : project.getAllPackages()) {
                checkTimeout();
                if (pack == null) {
                    continue;
                }
                RfFileDef fileDef = pack.getFile();
                if (fileDef == null) {
                    continue;
                }
                ParserPath elementFileTag = fileDef.getParserPath();
                if (project.getProjectWaivers().isPathWaived(elementFileTag, this)) {
                    continue;
                }
                String sourceFileName = pack.getDeclaration().getDefFile().getName();
                List<RfClass> includedClasses = pack.getClassesWithPrefix("", 2, 1);
                // False only when the package holds exactly one class and that class is defined in
                // the same file, which is the single-class exception.
                boolean fileDifferentThanPackage = !(includedClasses.size() == 1 && sourceFileName.equals(includedClasses.get(0).getDeclaration().getDefFile().getName()));
                // The single-class exception applies only while skipClassesInPackages is false.
                // Example: with skipClassesInPackages false, a file classy.sv holding package
                // classy_pkg with one class classy is not reported.
                if (!(skipClassesInPackages || fileDifferentThanPackage) || matchesAllowedFileName(sourceFileName, allowedExtensions, pack.getName())) {
                    continue;
                }
                String message = "Filename '" + sourceFileName + "' does not match package '" + pack.getName() + "' name!";
                if ((checkFilesWithSingleElementKind && !hasSingleEntityKind(fileDef))) {
                    continue;
                }
                addHit(pack, message);
            }
        }
    }

    // The result is cached per declaration path, and a null result is stored as well, so the first
    // lookup for a path decides what later classes in that file get.
    private RfClass getTopLevelClass(RfClass rfChild) {
        RfClass topLevelClass = null;
        ParserPath fileTag = rfChild.getDeclaration().getParserPath();
        topLevelClass = classByPath.get(fileTag);
        if (topLevelClass == null) {
            while (rfChild.getParent() != null) {
                rfChild = rfChild.getParent();
                // Paths are compared by value, so equal ParserPath objects count as a
                // match. The last ancestor that matches is the one kept.
                if (Objects.equals(rfChild.getFile().getParserPath(), fileTag)) {
                    topLevelClass = rfChild.getGenericClass();
                }
            }

            classByPath.put(fileTag, topLevelClass);
            return topLevelClass;
        }

        return topLevelClass;
    }

    /**
     * Check if the file name of a file holding several classes matches the library file patterns
     * specified by the check
     * 
     * @param namedElement Element to be checked
     * @param sourceFileName The name of the source file
     * @param classesBasedOnLabels The list of classes for each file tag on which the check is done
     * @param classByPath The class recorded for each file tag
     * @param elementFileTag The file tag of the current element
     * @param message The reason for matching not being found
     * @return true if the element was handled here, either matching a pattern or being reported
     */
    private boolean checkLibraryFileName(RfNamedElement namedElement, String sourceFileName,  Map<ParserPath, List<RfClass>> classesBasedOnLabels, Map<ParserPath, RfClass> classByPath, ParserPath elementFileTag, StringBuilder message) {
        if (classesBasedOnLabels.isEmpty()) {
            return false;
        }
        if (namedElement instanceof RfClass) {
            RfClass rfClass = (RfClass) namedElement;
            ParserPath fileTag = namedElement.getFile().getParserPath();
            // A file holding a single grouped class is not a library file and falls through to the
            // normal name check.
            if (fileTag == null || classesBasedOnLabels.get(fileTag).size() <= 1) {
                return false;
            }

            int classesWithSameTag = countMatchingClasses(classesBasedOnLabels.get(fileTag), rfClass);

            if (classesWithSameTag == 0) {
                return false;
            }

            // The patterns apply only when every grouped class in the file derives from this
            // class, which counts as itself.
            if (classesBasedOnLabels.get(fileTag).size() != classesWithSameTag) {
                return false;
            }

            // Records the first class reached for this file as its top-level class, and
            // getTopLevelClass later reads it from this map.
            if (classByPath.get(elementFileTag) == null) {
                classByPath.put(elementFileTag, rfClass);
            }

            for (Pattern pattern : libraryFilePatterns) {
                if (pattern.matcher(sourceFileName).matches()) {
                    return true;
                }
            }

            // Writes the text into the shared message and reports it here; the caller's true
            // result keeps the element from being reported again.
            message.append("Filename '" + sourceFileName + "' does not match any of the specified patterns '" + DVTStringUtil.join(libraryFilePatterns, ",") + "' name!");
            this.addHit(namedElement, message.toString());

            return true;
        } else {
            return false;
        }
    }

    // Counts the classes in the list that derive from the compared class
    private int countMatchingClasses(List<RfClass> classList, RfClass comparedClass) {
        int matchingClassesNo = 0;
        for (RfClass existingClass : classList) {
            if (LintUtils.hasAncestor(existingClass, comparedClass)) {
                matchingClassesNo++;
            }
        }
        return matchingClassesNo;
    }

    // A file with no children counts as having a single kind. Only class, package, module,
    // interface and program definitions are counted, grouped by their runtime class.
    private boolean hasSingleEntityKind(RfFileDef fileDef) {
        Collection<RfDefElement> children = fileDef.getChildren();
        if (children == null || children.isEmpty()) {
            return true;
        }

        Set<Class<?>> entityKinds = new HashSet<>();
        for (RfDefElement child : children) {
            if (child instanceof RfClassDef || child instanceof RfPackageDef || child instanceof RfModuleDef || child instanceof RfInterfaceDef || child instanceof RfProgramDef) {
                entityKinds.add(child.getClass());
            }
        }

        if (entityKinds.size() > 1) {
            return false;
        }
        return true;
    }

    // Requires an exact, case-sensitive match of name plus extension. Example: entity packet with
    // ".sv" matches only "packet.sv".
    private boolean matchesAllowedFileName(String fileName, Set<String> allowedExtensions, String entityName) {
        if (fileName == null || allowedExtensions == null || entityName == null) {
            return false;
        }

        boolean match = false;

        for (String allowedExtension : allowedExtensions) {
            if (allowedExtension != null && fileName.equals(entityName + allowedExtension)) {
                match = true;
                break;
            }
        }

        return match;
    }

    @CheckParameter(name = "allowedExtensions", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = ".sv, .svh", description = "Comma separated list of allowed extensions.")
    protected Set<String> allowedExtensions;

    @CheckParameter(name = "elementKinds", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Apply only for elements of type 'module, interface, program, package, class'. " + "If empty, all elements with the exception of programs are checked.")
    private HashSet<String> elementKinds;

    @CheckParameter(name = "checkFilesWithSingleElementKind", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, the check enforces name matching only for files with single element kind")
    private boolean checkFilesWithSingleElementKind;

    @CheckParameter(name = "allowChildren", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, the children of a class are allowed in the same file with the class.")
    protected boolean allowChildren;

    @CheckParameter(name = "skipClassesInPackages", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, the naming exception for classes inside "
            + " packages is skipped, and the file should take the name of the enclosing package.")
    protected boolean skipClassesInPackages;

    @CheckParameter(name = "libraryFilePatterns", type = CheckParameterType.CSL_REGEX, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of regex that match the file name for library files.")
    private HashSet<Pattern> libraryFilePatterns;

    @Override
    public void unregisterCache() {
        super.unregisterCache();
        classByPath.clear();
    }
}
