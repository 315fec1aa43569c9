package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("22.1.6")
@CheckID("R.1135")
@CheckName("R.1135")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.FORWARD_TYPEDEF, RuleLabel.PACKAGE, RuleLabel.IMPORT,
    RuleLabel.VERIFICATION
})

@CheckTitle("Forward typedefs must be before import statements")

@CheckDescription("""
	This rule checks that inside packages forward typedef statements are declared before their corresponding import statements.

	Example:
	typedef class class1;
	import my_pkg::class1;  // allowed
	import my_pkg::class2;  // not allowed
	typedef class class2;
	
	Check supports pre-waiving.""")

public class Check_R_1135 extends OVMComplianceCheck {


    //we have to use a visitor to find the imports and typedefs

    public Check_R_1135(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    //contains information about a package import
    private static class PackageImportInfo {
        //the path where the enclosing package is declared
        ParserPath declPath;

        //the path where the import is placed
        ParserPath importPath;

        //the import operator
        RfHidOperator importOperator;

        public PackageImportInfo(ParserPath declPath, ParserPath importPath, RfHidOperator importOperator) {
            this.declPath = declPath;
            this.importPath = importPath;
            this.importOperator = importOperator;
        }

        public ParserPath getDeclPath() {
            return declPath;
        }

        public ParserPath getImportPath() {
            return importPath;
        }

        public RfHidOperator getImportOperator() {
            return importOperator;
        }
    }

    //contains information about a forward typedef
    private static class PackageTypedefInfo {
        //the path where the typedef is
        ParserPath path;

        //the HID representing the typedef
        RfHid typedefHid;

        public PackageTypedefInfo(ParserPath path, RfHid typedefHid) {
            this.path = path;
            this.typedefHid = typedefHid;
        }

        public ParserPath getPath() {
            return path;
        }

        public RfHid getTypedefHid() {
            return typedefHid;
        }
    }

    // Gathers imports and class forward typedefs per package in one pass over the project, then
    // compares them per package.
    @Override
    public void runCheck() {

        IHidVisitorImplementation visitor = new IHidVisitorImplementation();
        this.project.getRfProject().visitHidObject(null, visitor);

        Map<RfPackage, List<PackageImportInfo>> importsByPackage = visitor.getImportsByPackage();
        Map<RfPackage, List<PackageTypedefInfo>> typedefsByPackage = visitor.getTypedefsByPackage();

        for (Map.Entry<RfPackage, List<PackageImportInfo>> entry : importsByPackage.entrySet()) {

            //get the package, imports and typedefs
            RfPackage rfPackage = entry.getKey();
            List<PackageImportInfo> imports = entry.getValue();
            // A package with imports but no typedefs cannot violate the rule and is skipped.
            List<PackageTypedefInfo> typedefs = typedefsByPackage.get(rfPackage);

            if (typedefs == null) {
                continue;
            }

            if (typedefs.isEmpty()) {
                continue;
            }

            checkTimeout();

            //go through all imports and find if we have a typedef defined later
            //in the same package
            for (PackageImportInfo imp : imports) {

                IHidObject packageHid = imp.getImportOperator().getLHValue();
                ListContainer<IHidObject> importCandidates = imp.getImportOperator().getRHValues();

                if (!(packageHid instanceof RfHidImplicit)) {
                    continue;
                }

                //try to find the package
                RfPackage importedPackage = findPackage(((RfHidImplicit) packageHid).getName());

                if (importedPackage == null) {
                    continue; //ignore this import
                }

                for (IHidObject importCandidate : importCandidates) {

                    if (!(importCandidate instanceof RfHidImplicit)) {
                        continue;
                    }

                    //we have a wildcard import
                    if (((RfHidImplicit) importCandidate).getName().equals("*")) {
                        checkClassImport(typedefs, importedPackage, imp, rfPackage);
                    } else {
                        //we have a named import
                        checkNamedImport(typedefs, (RfHidImplicit) importCandidate, importedPackage, imp, rfPackage);
                    }
                }
            }
        }
    }

    /**
     * Checks a wildcard import against all forward typedefs of the current
     * package
     */
    private void checkClassImport(List<PackageTypedefInfo> typedefs, RfPackage importedPackage,
        PackageImportInfo imp, RfPackage currentPackage) {

        for (PackageTypedefInfo typedef : typedefs) {

            IRfNamedElement elem = typedef.getTypedefHid().getElement();

            //only forward definitions of classes
            if (!(elem instanceof RfClass)) {
                continue;
            }

            //check if the elem is in the imported package
            RfPackage parentPackage = ((RfClass) elem).getEnclosingScope(RfPackage.class);

            if (!importedPackage.equals(parentPackage)) {
                continue;
            }

            // An include-order conflict is reported on the import's own file; otherwise line
            // numbers are compared only within one file and the hit goes to the package
            // declaration path.
            if (isForwardTypedefConflict(imp, typedef, currentPackage)) {

                //we are done here and create a hit on the import now
                this.addHit(imp.getImportPath(), imp.getImportOperator().getOccurrence(),
                    "The forward typedef " + createLink(HidUtils.toNiceString(typedef.getTypedefHid()),
                        typedef.getPath().path, typedef.getTypedefHid().getOccurrence().getLine())
                    + " is placed after the "
                    + createLink(HidUtils.toNiceString(imp.getImportOperator()), imp.getImportPath().path,
                        imp.getImportOperator().getOccurrence().getLine())
                    + " import statement in package " + createLink(currentPackage.getName(),
                        currentPackage.getDeclaration().getParserPath().path, currentPackage.getLine()) + "!");
            } else {

                //check the lines where the typedef and the import is declared
                if (imp.getImportPath().equals(typedef.getPath())
                    && typedef.getTypedefHid().getOccurrence().getLine()
                    > imp.getImportOperator().getOccurrence().getLine()) {

                    this.addHit(imp.getDeclPath(), imp.getImportOperator().getOccurrence(),
                        "The forward typedef " + createLink(HidUtils.toNiceString(typedef.getTypedefHid()),
                            typedef.getPath().path, typedef.getTypedefHid().getOccurrence().getLine())
                        + " is placed after the "
                        + createLink(HidUtils.toNiceString(imp.getImportOperator()), imp.getImportPath().path,
                            imp.getImportOperator().getOccurrence().getLine())
                        + " import statement in package " + createLink(currentPackage.getName(),
                            currentPackage.getDeclaration().getParserPath().path, currentPackage.getLine()) + "!");
                }
            }
        }
    }

    /**
     * Checks a named import against all forward typedefs of the current
     * package
     */
    private void checkNamedImport(List<PackageTypedefInfo> typedefs, RfHidImplicit importedHid,
        RfPackage importedPackage, PackageImportInfo imp,
        RfPackage currentPackage) {

        for (PackageTypedefInfo typedef : typedefs) {

            if (!(typedef.getTypedefHid().getElement() instanceof RfClass)) {
                continue;
            }

            RfClass elem = (RfClass) typedef.getTypedefHid().getElement();

            // Resolves the imported name inside the imported package; the typedef matches only if
            // it names that same class.
            RfClass candidate = importedPackage.getClassWithPrefix(importedHid.getName(), 1, 1);

            if (candidate == null) {
                continue;
            }

            if (!candidate.equals(elem)) {
                continue;
            }

            if (isForwardTypedefConflict(imp, typedef, currentPackage)) {

                //we are done here and create a hit on the import now
                this.addHit(imp.getImportPath(), imp.getImportOperator().getOccurrence(),
                    "The forward typedef " + createLink(HidUtils.toNiceString(typedef.getTypedefHid()),
                        typedef.getPath().path, typedef.getTypedefHid().getOccurrence().getLine())
                    + " is placed after the "
                    + createLink(HidUtils.toNiceString(imp.getImportOperator()), imp.getImportPath().path,
                        imp.getImportOperator().getOccurrence().getLine())
                    + " import statement in package " + createLink(currentPackage.getName(),
                        currentPackage.getDeclaration().getParserPath().path, currentPackage.getLine()) + "!");
            } else {

                HidOccurrence typedefOccurrence = typedef.getTypedefHid().getOccurrence();
                HidOperatorOccurrence importOcurrence = imp.getImportOperator().getOccurrence();

                //check the lines where the typedef and the import is declared
                if (typedefOccurrence != null && importOcurrence != null
                    && imp.getImportPath().equals(typedef.getPath())
                    && typedefOccurrence.getLine() > importOcurrence.getLine()) {

                    this.addHit(imp.getDeclPath(), importOcurrence,
                        "The forward typedef " + createLink(HidUtils.toNiceString(typedef.getTypedefHid()),
                            typedef.getPath().path, typedef.getTypedefHid().getOccurrence().getLine())
                        + " is placed after the "
                        + createLink(HidUtils.toNiceString(imp.getImportOperator()), imp.getImportPath().path,
                            imp.getImportOperator().getOccurrence().getLine())
                        + " import statement in package " + createLink(currentPackage.getName(),
                            currentPackage.getDeclaration().getParserPath().path, currentPackage.getLine()) + "!");
                }
            }
        }
    }

    /**
     * Verifies if a forward typedef is conflicting with an import, based on
     * the lines where their files are included inside the package.
     */
    private boolean isForwardTypedefConflict(PackageImportInfo imp, PackageTypedefInfo typedef, RfPackage pkg) {

        ParserPath importDeclPath = imp.getDeclPath();
        ParserPath importPath = imp.getImportPath();
        ParserPath typedefPath = typedef.getPath();

        boolean importDeclEqualsImportPath = importDeclPath.equals(importPath);
        boolean importDeclEqualTypedefPath = importDeclPath.equals(typedefPath);

        if (importDeclEqualsImportPath && importDeclEqualTypedefPath) {
            return false;
        }

        //lines where other files are included in the package declaration file
        Map<ParserPath, List<Integer>> includeLines = this.project.getAllFilesWithIncludes().get(
            importDeclPath);

        if (includeLines == null || includeLines.isEmpty()) {
            return false;
        }

        List<Integer> importPathIncludes = includeLines.get(importPath);
        List<Integer> typedefPathIncludes = includeLines.get(typedefPath);

        // An include counts only if it lies between these lines inclusive, so includes outside the
        // package body are ignored.
        int startPackageLine = pkg.getLine();
        int endPackageLine = pkg.getEndLine();

        if (!importDeclEqualsImportPath && !importDeclEqualTypedefPath) {

            //both the import and the typedef are in included files:
            //1. the include of the import file is inside the package
            //2. the include of the typedef file is inside the package
            //3. the import file is included before the typedef file
            if (typedefPathIncludes != null && importPathIncludes != null) {

                // Any single pair of include lines satisfying all conditions is enough; for
                // imports included at 10 and typedefs at 12 within a package spanning 5 to 20,
                // this returns true.
                for (Integer importInclude : importPathIncludes) {
                    for (Integer typedefInclude : typedefPathIncludes) {
                        if (
                                endPackageLine >= importInclude  //1a
                                && importInclude >= startPackageLine //1b
                                && endPackageLine >= typedefInclude  //2a
                                && typedefInclude >= startPackageLine //2b
                                && importInclude < typedefInclude  //3
                        ) {
                            return true; //we have a problem
                        }

                    }
                }
            } else {
                return false;
            }

        } else if (importDeclEqualTypedefPath && !importDeclEqualsImportPath) {

            //the typedef is in the package declaration file and the import in an included file
            //1. the include of the import file is inside the package
            //2. the import file is included before the typedef
            if (importPathIncludes == null) {
                return false;
            }

            for (Integer importInclude : importPathIncludes) {
                if (endPackageLine >= importInclude //1a
                    && importInclude >= startPackageLine // 1b
                    && importInclude < typedef.getTypedefHid().getOccurrence().getLine()) { //2
                    return true; //we have a problem
                }
            }

        } else {

            //the import is in the package declaration file and the typedef in an included file
            //1. the include of the typedef file is inside the package
            //2. the typedef file is included after the import
            if (typedefPathIncludes == null) {
                return false;
            }

            for (Integer typedefInclude : typedefPathIncludes) {

                if (endPackageLine >= typedefInclude //1a
                    && typedefInclude >= startPackageLine //1b
                    && imp.getImportOperator().getOccurrence().getLine() < typedefInclude) { //2
                    return true; //we have a problem
                }

            }
        }

        return false;
    }

    // find a package based on its name
    private RfPackage findPackage(String packageName) {
        // Returns the first package with this name; if names repeat, later packages are never
        // found.
        for (RfPackage pkg : this.project.getAllPackages()) {
            if (packageName.equals(pkg.getName())) {
                return pkg;
            }
        }

        return null;
    }

    /**
     * Returns true if the parser path is waived.
     */
    private boolean isWaived(ParserPath path) {
        return this.project.getProjectWaivers().isPathWaived(path, this);
    }

    //used to visit imports and typedefs
    private final class IHidVisitorImplementation implements IHidVisitor<IHidObject> {
        private final Map<RfPackage, List<PackageImportInfo>> importsByPackage = new HashMap<>();
        private final Map<RfPackage, List<PackageTypedefInfo>> typedefsByPackage = new HashMap<>();

        private ParserPath currentPath;
        private RfPackage currentPackage;

        @Override
        public boolean visit(IHidObject hidObject) {

            // HIDs outside any package are ignored, so imports and typedefs at compilation-unit
            // scope never take part.
            if (this.currentPackage == null) {
                return true;
            }

            //check if the path where we are placed is waived for this check
            if (isWaived(this.currentPath)) {
                return true;
            }

            checkTimeout();

            //the declaration path of the package
            ParserPath packageDeclPath = currentPackage.getDeclaration().getParserPath();

            if (hidObject instanceof RfHidOperator) {

                RfHidOperator operator = (RfHidOperator) hidObject;

                if (!operator.hasOccurrence(HidOperatorQualifier.IS_IMPORT)) {
                    return true;
                }

                List<PackageImportInfo> imports = importsByPackage.get(currentPackage);

                if (imports == null) {

                    //create a new import info
                    List<PackageImportInfo> importList = new ArrayList<>();
                    importList.add(new PackageImportInfo(packageDeclPath, this.currentPath, operator));
                    this.importsByPackage.put(this.currentPackage, importList);

                } else {
                    imports.add(new PackageImportInfo(packageDeclPath, this.currentPath, operator));
                }

                return true;
            }

            if (hidObject instanceof RfHid) {

                RfHid hid = (RfHid) hidObject;

                if (!hid.hasOccurrence(HidQualifierCache.TYPEDEF_PROTOTYPE_QUALIFIER)) {
                    return true;
                }

                // Only class forward typedefs are collected; other typedef prototypes are skipped.
                if (!(hid.getElement() instanceof RfClass)) {
                    return true;
                }

                List<PackageTypedefInfo> typedefs = typedefsByPackage.get(currentPackage);

                if (typedefs == null) {

                    //create a new typedef info
                    List<PackageTypedefInfo> typedefList = new ArrayList<>();
                    typedefList.add(new PackageTypedefInfo(this.currentPath, hid));
                    this.typedefsByPackage.put(this.currentPackage, typedefList);

                } else {
                    typedefs.add(new PackageTypedefInfo(this.currentPath, hid));
                }

                return true;
            }

            return true;
        }

        /**
         * We need the current package to add to the map.
         */
        @Override
        public void setHolder(IHidHolder holder) {
            // setHolder must run before visit for the HIDs of that holder, since currentPackage is
            // taken from the holder's scope. The scope is cast to RfNamedElement, which assumes
            // every holder's scope is a named element.
            IHidVisitor.super.setHolder(holder);

            this.currentPackage = ((RfNamedElement) ((RfHidHolder) holder).getScope())
                .getEnclosingPackage();
        }

        /**
         * We need the current path. We use this so we can track fwd typedefs,
         * imports and nodes that are in a given parser path.
         */
        @Override
        public void setParserPath(ParserPath path) {
            this.currentPath = path;
        }

        @Override
        public Class<IHidObject> getType() {
            return IHidObject.class;
        }

        public Map<RfPackage, List<PackageTypedefInfo>> getTypedefsByPackage() {
            return typedefsByPackage;
        }

        public Map<RfPackage, List<PackageImportInfo>> getImportsByPackage() {
            return importsByPackage;
        }
    }
}
