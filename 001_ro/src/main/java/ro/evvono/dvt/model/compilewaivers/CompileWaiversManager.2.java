package ro.evvono.dvt.model.compilewaivers;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.problems.DVTPredefinedWaivers;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemMatcher;
import ro.evvono.dvt.model.problems.DVTProblemWaiver;
import ro.evvono.dvt.model.problems.DVTProblemWaiversXMLParser;
import ro.evvono.dvt.model.problems.Severity;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.XMLException;

/**
 * Loads the settings for compile waivers found in project.
 *
 */
public enum CompileWaiversManager {
    /**
     * Single instance; all per-project waiver state lives in these maps, guarded by the
     * synchronized methods.
     */
    INSTANCE;
    
    private Map<IProject, List<DVTProblemWaiver>> fWaiversByProject = new HashMap<IProject, List<DVTProblemWaiver>>();
    private Map<IProject, Map<DVTProblemWaiver, Integer>> fWaiversHitCountByProject = new HashMap<IProject, Map<DVTProblemWaiver, Integer>>();
    /**
     * Maps a path to its canonical form; entries persist until clearCanonicalPathCache is called.
     */
    private Map<String, String> fCanonicalPathCache = new HashMap<String, String>();
    
    // Set<String>, holding all the compile waivers' file full paths
    private Set<String> allCompileWaiversFilePaths;

    /**
     * Load the waivers of the given project. Waivers files that do not exist
     * are skipped (without raising error)
     *
     * @param project
     */
    public synchronized void loadWaivers(IProject project) {
        // XMLException is rethrown so callers see invalid waivers files; any other failure is only
        // logged.
        try {
            // Prepended waivers from build config
            List<File> buildConfigFiles = BuildConfigManager.getPrependedWaiverFiles(project);
            // Build-config prepended files load before everything else, so later waivers win on a
            // tie in findWaiver.
            if(buildConfigFiles!=null){
                for (File f : buildConfigFiles) {
                    loadWaiversFile(project, f, true);
                }
            }
            
            // 1. Waivers from Preferences
            List<File> waiversAll = new ArrayList<>();
            // Preference and project-local waivers apply only to non-batch projects, or to batch
            // projects under a forced build.
            if (!DVTStartupConstants.isBatchProject(project) || DVTStartupConstants.forcedBuild.get() == true) {
                // 1.1 Predefined waivers
                getWaivers(project).addAll(DVTPredefinedWaivers.getPredefinedWaivers(project));
                // 1.2 User defined Waivers
                List<File> files = DVTSFiles.WAIVERS.getAllFiles(false);
                if (files != null) {
                    waiversAll.addAll(files);
                }
                // 1.3 Project local waivers file
                File file = project.getFile(CompileWaiversConstants.waiversFilePath).getLocation().toFile();
                // Added even if missing; the tree marks it as a file that will be created, and the
                // load step skips it.
                waiversAll.add(file);
            }
            // 2. Waivers from build config
            Set<File> waiverFiles = CompileWaiversUtil.getInstance().collectWaiverFiles(project, waiversAll);
            // Absolute paths of every collected file, existing or not, used by
            // isCompileWaiversFile.
            allCompileWaiversFilePaths = waiverFiles.stream()
                    .map(file -> file.getAbsolutePath())
                    .collect(Collectors.toSet());
            // 3. Load the collected files
            for (File file : waiverFiles) {
                // Missing files are skipped silently here, unlike loadWaiversFile which logs them
                // for batch projects.
                if (file.exists()) {
                    loadWaiversFile(project, file, false);
                }
            }
        } catch (XMLException xmle) {
            throw xmle;
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Creates and stores an empty list on first access, so the returned list is the live
     * per-project list.
     */
    public List<DVTProblemWaiver> getWaivers(IProject project) {
        List<DVTProblemWaiver> waivers = fWaiversByProject.get(project);
        if (waivers == null) {
            waivers = new ArrayList<DVTProblemWaiver>();
            fWaiversByProject.put(project, waivers);
        }
        return waivers;
    }

    /**
     * Parses one waivers file and appends its waivers, sorted, to the project list; prepend only
     * changes the log text.
     */
    private synchronized void loadWaiversFile(IProject project, File file, boolean prepend) {

        // Batch projects report a missing file instead of attempting to parse it.
        if (!file.exists() && DVTStartupConstants.isBatchProject(project)) {
            logMessage(project, "Waivers file " + file.getAbsolutePath() + " does not exist");
            return;
        }

        String projectName = "";
        if (!DVTStartupConstants.isBatchProject(project)) {
            projectName = " for project " + project.getName();
        }

        try {
            List<DVTProblemWaiver> waivers = getWaivers(project);
            DVTProblemWaiversXMLParser parser = DVTProblemWaiversXMLParser.parse(project, file, true);

            List<DVTProblemWaiver> parsedWaivers = parser.getWaivers();
            parsedWaivers.sort(DVTProblemWaiver.COMPARATOR);
            waivers.addAll(parsedWaivers);

            List<DVTProblemWaiversXMLParser.UnresolvedEnvWaiverProblem> envWaiverProblems = parser.getUnresolvedEnvWaiverProblems();
            // Only the first unresolved environment reference is reported, as an XML error
            // carrying its line number.
            if (!envWaiverProblems.isEmpty()) {
                DVTProblemWaiversXMLParser.UnresolvedEnvWaiverProblem problem = envWaiverProblems.get(0);
                SAXParseException parseException = new SAXParseException(problem.getMessage(),
                        problem.getFile().getAbsolutePath(), problem.getFile().getAbsolutePath(),
                        problem.getLineNumber(),
                        0);
                throw new XMLException(parseException, problem.getFile().getAbsolutePath());
            }
            List<DVTProblemWaiversXMLParser.InexistentFileWaiverProblem> inexistentWaiverProblems = parser.getInexistentFileWaiverProblems();
            // Only the first reference to a nonexistent file is reported; the waivers parsed so
            // far are already added to the list.
            if (!inexistentWaiverProblems.isEmpty()) {
                DVTProblemWaiversXMLParser.InexistentFileWaiverProblem problem = inexistentWaiverProblems.get(0);
                SAXParseException parseException = new SAXParseException(problem.getMessage(),
                        problem.getFile().getAbsolutePath(), problem.getFile().getAbsolutePath(),
                        problem.getLineNumber(),
                        0);

                throw new XMLException(parseException, problem.getFile().getAbsolutePath());
            }

            List<String> parserMessages = parser.getMessages();
            for (String message : parserMessages) {
                DVTBuildConsoleRegistry.getConsole(project).logMessage(message);
            }

            logMessage(project, "Loaded" + (prepend ? " (prepend)" : "") + " compile waivers from " + file.getAbsolutePath() + projectName);
            ObjectionManager.getInstance().signal(Objection.LOADED_COMPILE_WAIVERS);
        } catch (SAXParseException xmlex) {
            // Without a GUI the error propagates to the caller instead of being shown in a dialog.
            if (isNonGuiApp(project)) {
                throw new XMLException(xmlex, file.getAbsolutePath());
            }
            String message = xmlex.getMessage();
            String line = MessageFormat.format(DVTBuildConsole.errorFormat, message, xmlex.getLineNumber(), file.getAbsolutePath(), "", "");
            logMessage(project, line);
            ViewsUtils.showMessage(4,
                    "Invalid Compile Waivers",
                    "Invalid Compile Waivers: " + message);
            // While linting, tracking is stopped and the error propagates so the lint run does not
            // continue with partial waivers.
            if (RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).isLinting()) {
                RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).stopLintTracking();
                throw new XMLException(xmlex, file.getAbsolutePath());
            }
        } catch (XMLException xmle) {
            if (isNonGuiApp(project)) {
                throw xmle;
            }
            int lineNumber = 0;
            String message = xmle.getMessage();
            // Prefer the parser's own line and message when the XML error wraps a SAX exception;
            // otherwise line 0 is printed.
            if (xmle.getCause() instanceof SAXParseException) {
                SAXParseException saxParseException = (SAXParseException) xmle.getCause();
                lineNumber = saxParseException.getLineNumber();
                message = saxParseException.getMessage();
            }
            
            String line = MessageFormat.format(DVTBuildConsole.errorFormat, message, lineNumber, xmle.getFileName(), "", "");
            logMessage(project, line);
            ViewsUtils.showMessage(4,
                    "Invalid Compile Waivers", "Invalid Compile Waivers: " + message);
            // While linting the error propagates; unlike the SAX case, lint tracking is not
            // stopped here.
            if (RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).isLinting()) {
                throw xmle;
            }
        } catch (Exception ex) {
            logMessage(project, "Failed to load compile waivers from " + file.getAbsolutePath() + projectName + " because: ");
            String lineInfo = "";
            if (ex instanceof SAXParseException) {
                lineInfo = "In " + ((SAXParseException) ex).getSystemId() + " at line "
                        + ((SAXParseException) ex).getLineNumber() + ": ";
            }
            logMessage(project, lineInfo + ex.getMessage());
        }
    }

    /**
     * True only for batch projects that are not under a forced build.
     */
    boolean isNonGuiApp(IProject project) {
        if (!DVTStartupConstants.isBatchProject(project) || DVTStartupConstants.forcedBuild.get() == true) {
            return false;
        }
        return true;
    }

    /**
     * Lazily creates the per-project hit count map.
     */
    private Map<DVTProblemWaiver, Integer> getHitCountMap(IProject project) {
        Map<DVTProblemWaiver, Integer> map = fWaiversHitCountByProject.get(project);
        if (map == null) {
            map = new HashMap<DVTProblemWaiver, Integer>();
            fWaiversHitCountByProject.put(project, map);
        }
        return map;
    }

    private synchronized void logMessage(IProject project, String mesage) {
        DVTBuildConsoleRegistry.getConsole(project).logMessage(mesage);
    }

    private static String describeWaiver(DVTProblemWaiver waiver, int count) {
        if (waiver.getName().isEmpty()) {
            return "Waiver defined in '" + waiver.getFilePath() + "' at line " + waiver.getLineNumber() + " applied to "
                    + count + " problems";
        } else {
            return "Waiver '" + waiver.getName()
                    + "' defined in '" + waiver.getFilePath() + "' at line " + waiver.getLineNumber()
                    + " applied to " + count + " problems";
        }
    }

    public Map<DVTProblemWaiver, Integer> getWaiversHitCountByProject(IProject project) {
        return fWaiversHitCountByProject.get(project);
    }

    /**
     * Lists every loaded waiver with its hit count, 0 for waivers that never matched; quiet
     * suppresses only the no-waivers message.
     */
    public void reportNofProblemsWaivedByWaiver(IProject project, DVTBuildConsoleCommon.MessageSink sink, boolean quiet) {
        DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
        List<DVTProblemWaiver> waivers = fWaiversByProject.get(project);
        if (waivers == null) {
            if (!quiet) {
                console.logMessage("No compile waivers defined!");
            }
        } else {
            Map<DVTProblemWaiver, Integer> map = getHitCountMap(project);
            for (DVTProblemWaiver waiver : waivers) {
                if (map.containsKey(waiver)) {
                    console.logMessage(describeWaiver(waiver, map.get(waiver)), sink);
                } else {
                    console.logMessage(describeWaiver(waiver, 0), sink);
                }
            }
        }
    }

    /**
     * First hit stores 1, each later hit adds 1.
     */
    private synchronized void countWaiverHit(IProject project, DVTProblemWaiver waiver) {
        Map<DVTProblemWaiver, Integer> map = getHitCountMap(project);
        if (!map.containsKey(waiver)) {
            map.put(waiver, 1);
        } else {
            map.put(waiver, map.get(waiver) + 1);
        }
    }

    /**
     * @param problem - problem to apply waivers to
     * @return last matched waiver from waiver list
     */
    private synchronized DVTProblemWaiver findWaiver(DVTProblem problem) {
        if (problem == null) {
            return null;
        }
        List<DVTProblemWaiver> list = fWaiversByProject.get(problem.getProject());
        if (list == null || list.isEmpty()) {
            return null;
        }

        DVTProblemWaiver bestMatch = null;
        for (DVTProblemWaiver w : list) {
            for (DVTProblemMatcher matcher : w.getMatchers()) {
                if (matcher.matches(problem)) {
                    bestMatch = w;
                }
            }

        }
        return bestMatch;
        
    }

    /**
     * Drops all hit counts for the project; the next hit starts again at 1.
     */
    public synchronized void cleanUpWaiversHitCount(IProject project) {
        fWaiversHitCountByProject.remove(project);
    }
    
    public String getCanonicalPathCache(String canonicalPath) {
        return fCanonicalPathCache.get(canonicalPath);
    }
    
    public String putCanonicalPathCache(String path, String canonicalPath) {
        return fCanonicalPathCache.put(path, canonicalPath);
    }

    public void clearCanonicalPathCache() {
        fCanonicalPathCache.clear();
    }    

    /**
     * With cache set, a severity stored by an earlier waive is reused, skipping the search and the
     * hit count.
     */
    public void waive(DVTProblem problem, boolean load, boolean cache) {
                            
        if (cache && problem.getSeverityAfterWaive() != null) {
            problem.setSeverity(problem.getSeverityAfterWaive());
            return;
        }
                
        long t = System.currentTimeMillis();
        DVTProblemWaiver waiver = findWaiver(problem);
        if (waiver != null){
            countWaiverHit(problem.getProject(), waiver);
            Severity newSeverity = waiver.getSeverity();
            // A matching waiver without a severity restores the original severity.
            if (newSeverity == null) {
                problem.setSeverity(problem.getOriginalSeverity());
            } else {
                problem.setSeverity(newSeverity);
            }            
            if (load) {
                logWaiverApplied(problem, waiver);
            }
        } else{
            // No match restores the original severity, undoing any earlier waive.
            problem.setSeverity(problem.getOriginalSeverity());
        }
               
        // Stored so the next cached call can reuse the result.
        problem.setSeverityAfterWaive(problem.getSeverity());
        TestHelper.getInstance().waiveTime += (System.currentTimeMillis() - t);
    }

    private synchronized void logWaiverApplied(DVTProblem problem, DVTProblemWaiver waiver) {
        DVTBuildConsoleRegistry.getConsole(problem.getProject()).logWaiver(problem, waiver);
    }
    
    /**
     * Exact string match against the absolute paths collected at load time; false before any load.
     */
    public boolean isCompileWaiversFile(String canonicalFilePath) {        
        if (allCompileWaiversFilePaths == null) {
            return false;
        }        
        return allCompileWaiversFilePaths.contains(canonicalFilePath);
    }
    
}
