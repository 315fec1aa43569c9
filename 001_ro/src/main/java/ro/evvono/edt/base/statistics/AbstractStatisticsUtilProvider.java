/*
 * Gathers size and structure statistics for a project's language model and counts line kinds in
 * its source files, on top of the base statistics provider. A run needs initMetrics to create the
 * four aggregate fields before collectMetrics, which counts macros and types, walks each kept
 * struct into per-struct, per-layer, per-method and per-method-layer entries, adds them into those
 * aggregates and then prints them. accept decides what is left out: it returns true to skip, and a
 * named element with a layer list is skipped only when every one of its layers is. The private
 * EInfo classes hold one RelevantInfo per measure, and each aggregate subclass chooses which
 * measures it reports.
 */
package ro.evvono.edt.base.statistics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.statistics.FileInfo;
import ro.evvono.dvt.statistics.Info;
import ro.evvono.dvt.statistics.Metric;
import ro.evvono.dvt.statistics.RelevantInfo;
import ro.evvono.dvt.statistics.StatisticsUtilProviderBase;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;

/**
 * Provides the methods used for collecting statistics for e project.
 */
public abstract class AbstractStatisticsUtilProvider extends StatisticsUtilProviderBase {
    /**
     * Collected statistics info.
     */
    private EInfo structInfo;

    /**
     * Aggregate of one entry for each kept, non-event method of each counted struct; it is filled
     * from collectStructInfo.
     */
    private EInfo methodInfo;

    /**
     * Aggregate of one entry for each kept struct layer, holding that layer's line span.
     */
    private EInfo structLayerInfo;

    /**
     * Aggregate of one entry for each kept method layer, holding that layer's line span.
     */
    private EInfo methodLayerInfo;

    @Override
    public void clearMetrics() {
        super.clearMetrics();
        // After this, collectMetrics needs initMetrics to run first, because it adds into these
        // fields without null checks.
        structInfo = null;
        methodInfo = null;
        structLayerInfo = null;
        methodLayerInfo = null;
    }

    /**
     * Supplied by the subclass; getLangProject and getParserPaths reach the model manager and
     * nature id through it.
     */
    public abstract IEPluginConfig getPluginConfig();

    @Override
    public void initMetrics() {
        super.initMetrics();
        // Fresh aggregates for each run; collectMetrics adds into them and does not create
        // them.
        structInfo = new EStructInfo();
        methodInfo = new EMethodInfo();
        structLayerInfo = new EStructLayerInfo();
        methodLayerInfo = new EMethodLayerInfo();
    }

    @Override
    protected void collectMetrics(IProject project, IProgressMonitor monitor) {
        super.collectMetrics(project, monitor);

        // The model comes from getLangProject, so the plugin config's manager must hold an
        // RfProject for this project.
        RfProject rfProject = (RfProject) this.getLangProject(project);
        // A false result from reportProgress ends the run at once, leaving only the metrics added
        // so far.
        if (!reportProgress("Collecting preprocessing statistics ...", true)) {
            return;
        }

        int nofPreprocessingMacros = 0;
        int nofDefineAsMacros = 0, nofDefineAsMacroInstances = 0;
        int nofDefineAsComputedMacros = 0, nofDefineAsComputedMacroInstances = 0;
        for (RfMacro macro : rfProject.getAllMacros(true, false)) {
            // accept returns true for elements to leave out, so a true result skips the macro.
            if (accept(macro)) {
                continue;
            }

            if (macro.isAsComputed()) {
                nofDefineAsComputedMacros += 1;
                List<?> layers = macro.getLayers();
                // Every layer after the first counts as one instance: a macro with 3 layers adds
                // 2, and a null layer list adds 0.
                nofDefineAsComputedMacroInstances += (layers == null ? 0 : layers.size() - 1);
            } else {
                if (macro.isPreprocessing()) {
                    nofPreprocessingMacros += 1;
                } else {
                    nofDefineAsMacros += 1;
                    List<?> layers = macro.getLayers();
                    nofDefineAsMacroInstances += (layers == null ? 0 : layers.size() - 1);
                }
            }
        }
        addSeparator();
        addLongMetric("Nof Preprocessing Macros", nofPreprocessingMacros);
        addLongMetric("Nof Define As Macros", nofDefineAsMacros);
        addLongMetric("Nof Define As Macro Instances", nofDefineAsMacroInstances);
        addLongMetric("Nof Define As Computed Macros", nofDefineAsComputedMacros);
        addLongMetric("Nof Define As Computed Macro Instances", nofDefineAsComputedMacroInstances);

        int nofScalarTypes = 0, nofStructs = 0, nofUnits = 0, nofMethodTypes = 0;
        if (!reportProgress("Collecting type statistics ...", true)) {
            return;
        }

        // The raw double cast lets the untyped list be iterated as RfType.
        for (RfType type : (List<RfType>) (List) rfProject.getAllTypes(false, false)) {
            if (accept(type)) {
                continue;
            }

            if (!reportProgress("Collecting type statistics for " + type.getSignature() + " ...",
                    false)) {
                return;
            }

            if (type instanceof RfScalarType) {
                nofScalarTypes += 1;
            } else if (type instanceof RfStruct) {
                // Predefined structs are skipped before any counter, so they count as neither
                // units nor structs.
                if (((RfStruct) type).isPredefined()) {
                    continue;
                }

                if (((RfStruct) type).isUnit()) {
                    nofUnits += 1;
                } else {
                    nofStructs += 1;
                }

                // Units and plain structs both feed the struct aggregate, even though only
                // nofStructs is printed below.
                EInfo eInfo = collectStructInfo((RfStruct) type);
                structInfo.add(eInfo);
            } else {
                nofMethodTypes += 1;
            }
        }

        addSeparator();
        addLongMetric("Nof Structs", nofStructs);
        addLongMetric("Nof Units", nofUnits);
        addLongMetric("Nof Scalar Types", nofScalarTypes);
        addLongMetric("Nof Method Types", nofMethodTypes);

        // The struct and struct-layer aggregates print only when at least one non-unit struct was
        // counted, so a project with only units shows neither.
        if (nofStructs > 0) {
            addSeparator();
            addInfo(structInfo);
            addInfo(structLayerInfo);
        }

        // Method info is filled while visiting structs, and it is printed when at least one
        // method was collected.
        if (methodInfo.count > 0) {
            addSeparator();
            addInfo(methodInfo);
            addInfo(methodLayerInfo);
        }

        // Clears the inherited monitor reference only on a full run; the early returns above leave
        // it set.
        progressMonitor = null;
    }

    @Override
    protected FileInfo analyzeFile(String fileName) {
        FileInfo fileInfo = new FileInfo(fileName);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(fileName));
            boolean inCode = false;
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                fileInfo.lineCount += 1;
                line = line.trim();

                if (line.startsWith("<'")) {
                    inCode = true;
                    fileInfo.commentLines += 1;
                } else {
                    if (line.startsWith("'>")) {
                        inCode = false;
                        fileInfo.commentLines += 1;
                    } else {
                        // Tested before the inCode flag, so a "//" line inside a code block still
                        // counts as a comment.
                        if (line.startsWith("//")) {
                            fileInfo.commentLines += 1;
                        } else {
                            if (line.startsWith("--")) {
                                fileInfo.commentLines += 1;
                            } else {
                                if (line.length() == 0) {
                                    fileInfo.emptyLines += 1;
                                } else {
                                    if (!inCode) {
                                        fileInfo.commentLines += 1;
                                    } else {
                                        fileInfo.codeLines += 1;
                                        // Counts characters of the trimmed line, so leading and
                                        // trailing whitespace is excluded.
                                        fileInfo.codeChars += line.length();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    DVTLogger.INSTANCE.logError(e);
                }
            }
        }
        return fileInfo;
    }

    /**
     * The local structInfo shadows the field; the caller adds this per-struct entry into the
     * field, while the layer and method entries built here go straight into their own aggregates.
     */
    private EInfo collectStructInfo(RfStruct rfStruct) {
        EInfo structInfo = new EInfo(rfStruct.getName());

        RfStruct parent = rfStruct;
        // The walk stops at the first missing or predefined parent, so ancestors above a
        // predefined struct are not counted; ancestors that accept skips are passed over but the
        // walk goes on.
        while ((parent = parent.getParentStruct()) != null && !parent.isPredefined()) {
            if (!accept(parent)) {
                structInfo.likeHierarchy.total += 1;
            }
        }

        structInfo.likeChildren.total = countNotIgnored(rfStruct.getChildStructs());

        List<?> layers = rfStruct.getLayers();
        if (layers != null) {
            for (RfDefElement layer : (List<RfDefElement>) layers) {
                if (accept(layer)) {
                    continue;
                }

                structInfo.structLayers.total += 1;
                structInfo.sizeLines.total += (layer.getEndLine() - layer.getStartLine() + 1);

                EInfo eStructLayerInfo = collectStructLayerInfo(rfStruct, layer);
                structLayerInfo.add(eStructLayerInfo);
            }
        }

        structInfo.fields.total = countNotIgnored(rfStruct.getFields());
        List<?> l = rfStruct.getMethods();
        if (l != null) {
            List<RfMethod> lMethods = new ArrayList<>();
            for (RfStructMember m : (List<RfStructMember>) l) {
                // Every listed method is cast to RfMethod, and event-bound methods are dropped
                // before the accept check, so they reach neither the count nor the method
                // aggregates.
                if (((RfMethod) m).isByEvent()) {
                    continue;
                }

                if (accept(m)) {
                    continue;
                }

                lMethods.add((RfMethod) m);
            }

            // Only methods that pass both filters are counted, and each one then adds a single
            // entry to the method aggregate.
            structInfo.methods.total = lMethods.size();

            for (RfMethod method : lMethods) {
                EInfo eMethodInfo = collectMethodInfo(method);
                methodInfo.add(eMethodInfo);
            }
        }
        structInfo.events.total = countNotIgnored(rfStruct.getEvents());

        structInfo.explicitWhenSubtypes.total = countNotIgnored(rfStruct.getSubTypeLayers());

        return structInfo;
    }

    /**
     * The local methodInfo shadows the field; it is returned to collectStructInfo, while the layer
     * entries go straight into the methodLayerInfo field. A null layer list returns the entry with
     * no layer or size data.
     */
    private EInfo collectMethodInfo(RfMethod rfMethod) {
        EInfo methodInfo = new EInfo(rfMethod.getParentStruct().getName() + "." +
                rfMethod.getName());

        List<?> l = rfMethod.getLayers();
        if (l == null) {
            return methodInfo;
        }

        // The layer count uses the full list, including layers that accept skips in the loop
        // below, while sizeLines sums only the kept layers.
        if (methodInfo.methodLayers.total < l.size()) {
            methodInfo.methodLayers.total = l.size();
        }

        for (RfDefElement layer : (List<RfDefElement>) l) {
            if (accept(layer)) {
                continue;
            }

            methodInfo.sizeLines.total += (layer.getEndLine() - layer.getStartLine() + 1);

            EInfo eMethodLayerInfo = collectMethodLayerInfo(rfMethod, layer);
            methodLayerInfo.add(eMethodLayerInfo);
        }

        return methodInfo;
    }

    /**
     * The label names the struct, the layer's first line and its module name; the size is the
     * inclusive line span.
     */
    private EInfo collectStructLayerInfo(RfStruct rfStruct, RfDefElement rfLayer) {
        EInfo structLayerInfo = new EInfo(rfStruct.getName() + " at line " +
                rfLayer.getStartLine() + " in file " + rfLayer.getLayerModule()
                .getName());
        structLayerInfo.sizeLines.total = (rfLayer.getEndLine() -
                rfLayer.getStartLine() + 1);
        return structLayerInfo;
    }

    /**
     * Same as the struct layer entry, but labelled as struct name dot method name.
     */
    private EInfo collectMethodLayerInfo(RfMethod rfMethod, RfDefElement rfLayer) {
        EInfo methodLayerInfo = new EInfo(rfMethod.getParentStruct().getName() + "." +
                rfMethod.getName() + " at line " + rfLayer.getStartLine() +
                " in file " + rfLayer.getLayerModule().getName());
        methodLayerInfo.sizeLines.total = (rfLayer.getEndLine() -
                rfLayer.getStartLine() + 1);
        return methodLayerInfo;
    }

    @Override
    protected boolean accept(Object o) {
        // The named-element test comes first, so an object that is also a definition element takes
        // this branch.
        if (o instanceof RfNamedElement) {
            List<?> layers = ((RfNamedElement) o).getLayers();
            if (layers != null) {
                for (Object layer : layers) {
                    if (!accept((RfDefElement) layer)) {
                        return false;
                    }
                }

                return true;
            }
        } else {
            if (o instanceof RfDefElement) {
                RfModule module = ((RfDefElement) o).getLayerModule();
                if (module == null) {
                    return true;
                }

                return accept((Object) module.getParserPath().path);
            } else {
                if (o instanceof String) {
                    return preferences.containsPath((String) o);
                }
            }
        }

        return true;
    }

    /**
     * Returns 0 for a null list; otherwise the number of elements that accept keeps.
     */
    protected int countNotIgnored(List<?> l) {
        // Elements of any other type reach the final return true in accept and are never counted.
        int nofElements = 0;
        if (l == null) {
            return nofElements;
        }

        for (Object o : l) {
            if (!accept(o)) {
                nofElements++;
            }
        }

        return nofElements;
    }

    @Override
    protected IRfSingleLangProject getLangProject(IProject project) {
        return getPluginConfig().getRfManager().getRfProject(project);
    }

    @Override
    protected List<ParserPath> getParserPaths(IRfSingleLangProject rfProject) {
        // Modules whose names start with the plugin's nature id are left out, and distinct drops
        // repeated parser paths by equals, so modules sharing a path yield one entry.
        return ((RfProject) rfProject).getAllModules()
                .stream()
                .filter(m -> !m.getName().startsWith(getPluginConfig().getNatureId()))
                .map(m -> m.getParserPath())
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Holds one RelevantInfo per measure; each collect method fills only the totals it needs, and
     * the rest stay as constructed.
     */
    private static class EInfo extends Info {
        public RelevantInfo likeHierarchy;

        public RelevantInfo likeChildren;

        public RelevantInfo structLayers;

        public RelevantInfo explicitWhenSubtypes;

        public RelevantInfo sizeLines;

        public RelevantInfo fields;

        public RelevantInfo methods;

        public RelevantInfo events;

        // used only for methods
        public RelevantInfo methodLayers;

        /**
         * Each measure is tagged with the given name, so per-element entries carry their element
         * label and aggregates carry "N/A".
         */
        protected EInfo(String parentName) {
            likeHierarchy = new RelevantInfo(parentName);
            likeChildren = new RelevantInfo(parentName);
            structLayers = new RelevantInfo(parentName);
            explicitWhenSubtypes = new RelevantInfo(parentName);
            sizeLines = new RelevantInfo(parentName);
            fields = new RelevantInfo(parentName);
            methods = new RelevantInfo(parentName);
            events = new RelevantInfo(parentName);
            methodLayers = new RelevantInfo(parentName);
        }

        /**
         * Increments the inherited count once per merged entry and lets each measure update from
         * the matching measure of the entry.
         */
        public void add(EInfo info) {
            this.count += 1;

            this.likeHierarchy.update(info.likeHierarchy);
            this.likeChildren.update(info.likeChildren);
            this.structLayers.update(info.structLayers);
            this.explicitWhenSubtypes.update(info.explicitWhenSubtypes);
            this.sizeLines.update(info.sizeLines);
            this.fields.update(info.fields);
            this.methods.update(info.methods);
            this.events.update(info.events);
            this.methodLayers.update(info.methodLayers);
        }
    }

    private static class MaxLineAndLayersMetric extends RelevantInfo {
        /**
         * Layer count of the struct whose line size last changed the tracked size value.
         */
        int maxLayers;

        public MaxLineAndLayersMetric(String parentName) {
            super(parentName);
        }

        public void update(RelevantInfo infoLines, RelevantInfo infoLayers) {
            // The layer count is replaced only when update reports that the line value changed the
            // tracked result, so it always belongs to the struct that set the size.
            if (super.update(infoLines)) {
                maxLayers = infoLayers.total;
            }
        }

        @Override
        public List<Metric> toMetrics(String metricName, int nof) {
            List<Metric> metrics = super.toMetrics(metricName, nof);
            // add max structure layers
            metrics.add(new Metric.LongMetric("Max Struct Size (lines) Nof Layers", maxLayers));
            return metrics;
        }
    }

    private static class EStructInfo extends EInfo {
        /**
         * Tracks line size together with its struct's layer count; getMetrics reports it in place
         * of the plain sizeLines measure.
         */
        public MaxLineAndLayersMetric maxStructSize = new MaxLineAndLayersMetric("N/A");

        public EStructInfo() {
            super("N/A");
        }

        @Override
        public void add(EInfo info) {
            super.add(info);

            // Uses the entry's sizeLines and structLayers totals, which collectStructInfo fills
            // from the kept layers only.
            this.maxStructSize.update(info.sizeLines, info.structLayers);
        }

        @Override
        public List<Metric> getMetrics() {
            List<Metric> metrics = new ArrayList<>();

            metrics.addAll(getRelevantMetrics("Nof Like Hierarchy", likeHierarchy));
            metrics.addAll(getRelevantMetrics("Nof Like Children", likeChildren));
            metrics.addAll(getRelevantMetrics("Nof Struct Layers", structLayers));
            metrics.addAll(getRelevantMetrics("Nof Explicit When Subtypes",
                    explicitWhenSubtypes));
            metrics.addAll(getRelevantMetrics("Struct Size (lines)", maxStructSize));
            metrics.addAll(getRelevantMetrics("Nof Fields", fields));
            metrics.addAll(getRelevantMetrics("Nof Methods", methods));
            metrics.addAll(getRelevantMetrics("Nof Events", events));

            return metrics;
        }
    }

    private static class EMethodInfo extends EInfo {
        public EMethodInfo() {
            super("N/A");
        }

        @Override
        public List<Metric> getMetrics() {
            List<Metric> metrics = new ArrayList<>();

            metrics.addAll(getRelevantMetrics("Nof Method Layers", methodLayers));
            metrics.addAll(getRelevantMetrics("Method Size (lines)", sizeLines));

            return metrics;
        }
    }

    private static class EStructLayerInfo extends EInfo {
        public EStructLayerInfo() {
            super("N/A");
        }

        @Override
        public List<Metric> getMetrics() {
            List<Metric> metrics = new ArrayList<>();

            metrics.addAll(getRelevantMetrics("Struct Layer Size (lines)", sizeLines));

            return metrics;
        }
    }

    private static class EMethodLayerInfo extends EInfo {
        public EMethodLayerInfo() {
            super("N/A");
        }

        @Override
        public List<Metric> getMetrics() {
            List<Metric> metrics = new ArrayList<>();

            metrics.addAll(getRelevantMetrics("Method Layer Size (lines)", sizeLines));

            return metrics;
        }
    }
}
