package ro.evvono.vlogdt.linter.svtb;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.BuildFilePathLine;
import ro.evvono.dvt.utils.DVTFileUtils;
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
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogIncludingScope;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.utils.SourceFileToBuildFileMapping;

@CheckVersion("21.1.8")
@CheckID("SVTB.33.4.0")
@CheckName("SVTB.33.4.0")
@CheckLabel(labels = { RuleLabel.DUPLICATE_CODE, RuleLabel.FILE })
@CheckTitle("Do not compile the same file in multiple libraries")
@CheckDescription("Compiling the same file in multiple libraries can have an impact on the code maintenance costs.\n"
        + "It can also lead to issues when using different types of compilation modes supported " + "by simulators.\n"
        + "\n" + "Check supports pre-waiving.")

public class Check_SVTB_33_4_0 extends OVMComplianceCheck {

    // Prefix of the hit message; the library entries built by formatLibraryLocations are appended
    // after it.
    private static final String MULTIPLE_LIBRARY_MESSAGE = "File is compiled in multiple libraries: ";

    private static final String INCLUDED_IN_SEPARATOR = " (included in: ";

    private static final String AT_LINE_SEPARATOR = " at line ";

    private static final String CLOSE_PAREN = ")";

    // Ends every location in a list and every library entry; reportDuplicateFiles trims one copy
    // by its length from the end of the full message, so both uses must stay the same string.
    private static final String LIST_SEPARATOR = ", ";

    // Splits build-file paths so the last segment becomes the displayed file name, e.g.
    // "scripts/run.f" gives "run.f".
    private static final String PATH_SEPARATOR = "/";

    // Set by runCheck and read by findIncludingLocation, which needs the source-to-build-file
    // mapping from it.
    private RfProject rfProject;

    // One place that includes a file instance: the line, the full path used for the link, and the
    // short name shown as its text.
    private static class LineAndPath {

        private int lineNumber;

        private String path;

        private String fileName;

        public LineAndPath(int lineNumber, String path, String fileName) {
            this.lineNumber = lineNumber;
            this.path = path;
            this.fileName = fileName;
        }

        public int getLineNumber() {
            return lineNumber;
        }

        public String getPath() {
            return path;
        }

        public String getFileName() {
            return fileName;
        }
    }

    public Check_SVTB_33_4_0(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // If any stage of the model is missing (project, preprocessing table, top file or its
        // includes), the check ends with no hits.
        rfProject = project.getRfProject();
        if (rfProject == null) {
            return;
        }
        VlogPreprocessingInfo preprocessingInfo = rfProject.getPreprocessingTable();
        if (preprocessingInfo == null) {
            return;
        }
        VlogFileInstance topFile = preprocessingInfo.getTopFileInstance();
        if (topFile == null) {
            return;
        }

        List<VlogFileInstance> includedInstances = topFile.getIncludedInstances();
        if (includedInstances == null || includedInstances.isEmpty()) {
            return;
        }

        Map<ParserPath, List<VlogFileInstance>> pathToInstances = collectFileInstances(includedInstances);
        reportDuplicateFiles(pathToInstances);
    }

    // Walks the include tree breadth-first, using the given list as a worklist. Children are
    // appended to the end while the index moves forward, so the loop reaches nested instances and
    // stops once no new ones are added. Returns a map from each parser path to the instances found
    // for it, in visit order.
    private Map<ParserPath, List<VlogFileInstance>> collectFileInstances(List<VlogFileInstance> includedInstances) {
        Map<ParserPath, List<VlogFileInstance>> pathToInstances = new HashMap<ParserPath, List<VlogFileInstance>>();
        for (int i = 0; i < includedInstances.size(); i++) {
            checkTimeout();

            VlogFileInstance fileInstance = includedInstances.get(i);
            File f = new File(fileInstance.getParserPath().path);
            String shortFileName = fileInstance.getShortFileName();
            // Children of __vlog__ .libfile files are queued before the existence check, so files
            // listed there are still visited when that file is not on disk.
            if (shortFileName.startsWith("__vlog__") && shortFileName.endsWith(".libfile")) {
                includedInstances.addAll(fileInstance.getIncludedInstances());
            }
            // An instance whose path is not an existing file is neither grouped nor expanded
            // further.
            if (!f.exists()) {
                continue;
            }
            ParserPath path = fileInstance.getParserPath();
            if (project.isOVMFile(path.path) || project.getProjectWaivers().isPathWaived(path, this)) {
                continue;
            }


            // The first instance for a path creates its list and later ones append to it, which is
            // how a duplicate shows up.
            if (pathToInstances.get(path) == null) {
                pathToInstances.put(path, new ArrayList<VlogFileInstance>());
            }
            pathToInstances.get(path).add(fileInstance);

            // Queue this instance's own includes so that deeper levels are walked too.
            includedInstances.addAll(fileInstance.getIncludedInstances());
        }
        return pathToInstances;
    }

    // Handles only paths with at least two instances and groups those instances by library name in
    // a LinkedHashMap, so the message lists libraries in the order their first instance appeared.
    // Instances with no library or no resolvable including location are dropped, so a path seen
    // twice can still yield no hit. Example: a.sv under lib_a and lib_b gives two keys and one
    // hit, while two instances both under lib_a give one key and no hit.
    private void reportDuplicateFiles(Map<ParserPath, List<VlogFileInstance>> pathToInstances) {
        for (Map.Entry<ParserPath, List<VlogFileInstance>> fileToInstances : pathToInstances.entrySet()) {
            checkTimeout();

            ParserPath path = fileToInstances.getKey();
            List<VlogFileInstance> vlogFileInstances = fileToInstances.getValue();
            if (vlogFileInstances.size() <= 1) {
                continue;
            }
            Map<String, List<LineAndPath>> libMap = new LinkedHashMap<String, List<LineAndPath>>();
            for (VlogFileInstance instance : vlogFileInstances) {
                // A scope that is itself a library is used as is; otherwise its enclosing library
                // decides where the instance is compiled.
                RfNamedElement semanticScope = instance.getSemanticScope();
                if (!(semanticScope instanceof RfLibrary)) {
                    semanticScope = semanticScope.getEnclosingLibrary();
                }
                if (semanticScope == null) {
                    continue;
                }
                LineAndPath lineAndFile = findIncludingLocation(instance);
                if (lineAndFile == null) {
                    continue;
                }
                String libName = semanticScope.getName();
                if (libMap.get(libName) == null) {
                    libMap.put(libName, new ArrayList<LineAndPath>());
                }
                libMap.get(libName).add(lineAndFile);
            }

            if (libMap.size() > 1) {
                StringBuilder builder = new StringBuilder(MULTIPLE_LIBRARY_MESSAGE);
                for (Map.Entry<String, List<LineAndPath>> entry : libMap.entrySet()) {
                    StringBuilder htmlBuilder = formatLibraryLocations(entry.getKey(), entry.getValue());
                    builder.append(htmlBuilder);
                }
                String message = builder.substring(0, builder.length() - LIST_SEPARATOR.length()) + "!";
                addHit(path, 0, message, null);
            }
        }
    }

    // For an ordinary includer, returns its including line, path and short name. For a __vlog__
    // includer, reads the location from the build-file mapping for this instance's invocation
    // number. It tries the top-files map by including line first, then the libraries map by this
    // file's path; the second route also requires the build file to resolve in the project.
    // Returns null when any lookup fails, and the caller then skips the instance.
    private LineAndPath findIncludingLocation(VlogFileInstance includedFile) {
        VlogIncludingScope includingScope = includedFile.getIncludingScope();
        if (includingScope == null) {
            return null;
        }

        VlogFileInstance includingInstance = includingScope.getIncludingInstance();
        if (includingInstance == null) {
            return null;
        }

        if (!includingInstance.getShortFileName().startsWith("__vlog__")) {
            return new LineAndPath(includingScope.getIncludingLine(),
                    includingInstance.getParserPath().path, includingInstance.getShortFileName());

        } else {
            // Included from a __vlog__ file: look up the location in the build file mapping
            SourceFileToBuildFileMapping sourceFileToBuildFileMapping = rfProject.getSourceFileToBuildFileMapping();
            if (sourceFileToBuildFileMapping == null) {
                return null;
            }

            Map<Integer, BuildFilePathLine> buildMap = sourceFileToBuildFileMapping.getIncludedTopFilesMap()
                    .get(includedFile.getInvocNumber());
            if (buildMap == null) {
                return null;
            }

            // The including line is the key into the top-files map; if it has no entry there, the
            // libraries map is tried next, keyed by this file's path.
            int index = includedFile.getIncludingScope().getIncludingLine();
            BuildFilePathLine relativePathToBuildFile = buildMap.get(index);
            if (relativePathToBuildFile != null) {
                String[] splitedPaths = relativePathToBuildFile.getPath().split(PATH_SEPARATOR);
                return new LineAndPath(relativePathToBuildFile.getBuildFileLine(),
                        relativePathToBuildFile.getPath(), splitedPaths[splitedPaths.length - 1]);
            } else {
                // find file in map
                Map<String, BuildFilePathLine> map = sourceFileToBuildFileMapping.getIncludedLibrariesMap()
                        .get(includedFile.getInvocNumber());
                if (map == null) {
                    return null;
                }
                BuildFilePathLine buildFileLocation = map.get(includedFile.getParserPath().path);
                if (buildFileLocation == null) {
                    return null;
                }
                // The mapped build file must resolve in the project; otherwise no location is
                // reported.
                if (DVTFileUtils.getInstance().getFile(project.getProject(),
                        buildFileLocation.getPath()) == null) {
                    return null;
                }
                String[] splitedPaths = buildFileLocation.getPath().split(PATH_SEPARATOR);
                return new LineAndPath(buildFileLocation.getBuildFileLine(),
                        buildFileLocation.getPath(), splitedPaths[splitedPaths.length - 1]);
            }
        }
    }

    // Builds one library entry such as "name (included in: L1 at line n1, L2 at line n2), ". Each
    // location is the text from createLink for its file name, path and line, followed by its line
    // number. Separators go only between locations, and the trailing ", " is kept for the caller
    // to trim.
    private StringBuilder formatLibraryLocations(String libName, List<LineAndPath> lineAndPaths) {
        StringBuilder builder = new StringBuilder();
        builder.append(libName + INCLUDED_IN_SEPARATOR);
        for (int i = 0; i < lineAndPaths.size(); i++) {
            LineAndPath lineAndPath = lineAndPaths.get(i);

            int lineNumber = lineAndPath.getLineNumber();
            String link = createLink(lineAndPath.getFileName(), lineAndPath.getPath(), lineNumber);
            builder.append(link);

            builder.append(AT_LINE_SEPARATOR + lineNumber);
            if (i != lineAndPaths.size() - 1) {
                builder.append(LIST_SEPARATOR);
            }
        }
        builder.append(CLOSE_PAREN);
        builder.append(LIST_SEPARATOR);
        return builder;
    }

}
