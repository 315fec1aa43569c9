/*
 * Supplies the localized user-interface texts for the profiler features in this package, with one
 * static accessor for each message key. Each accessor passes its key, plus any arguments, to
 * NbBundle.getMessage with Bundle.class as the anchor. The text is therefore read from the
 * resource bundle that NetBeans finds for this class's package under the current locale. Nothing
 * is cached or stored here, so each call does a fresh lookup and the result depends on the locale
 * at that moment. Keys are sorted alphabetically and grouped by the prefix before the underscore.
 */
package org.graalvm.visualvm.lib.profiler.v2.features;

/**
 * Package-private, so only code in this package can reach these texts. Bundle.class is the lookup
 * anchor in every accessor, so moving or renaming the class changes which resource bundle is
 * searched.
 */
class Bundle {
    /**
     * All accessors share one rule: the literal key must match a bundle entry character for
     * character. NbBundle.getMessage throws MissingResourceException when the key is absent, so a
     * mistyped key shows up only at the first call at run time, not at compile time.
     */
    static String LocksFeatureUI_SqlQueryCaption() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeatureUI_SqlQueryCaption"); // NOI18N
    }
    /**
     * With no arguments, the stored text is returned as written, without MessageFormat processing.
     * Apostrophes and braces in such entries therefore appear literally.
     */
    static String LocksFeatureUI_SqlQueryLabel() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeatureUI_SqlQueryLabel"); // NOI18N
    }
    /**
     * The two aggregation keys in this group have counterparts under the LocksFeature prefix. They
     * are separate bundle entries, so editing one text leaves the other unchanged.
     */
    static String LocksFeatureUI_aggregationByMonitors() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeatureUI_aggregationByMonitors"); // NOI18N
    }
    static String LocksFeatureUI_aggregationByThreads() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeatureUI_aggregationByThreads"); // NOI18N
    }
    /**
     * The hint is its own key, separate from the two aggregation labels above, so it can be
     * translated independently of them.
     */
    static String LocksFeatureUI_aggregationHint() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeatureUI_aggregationHint"); // NOI18N
    }
    static String LocksFeatureUI_show() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeatureUI_show"); // NOI18N
    }
    /**
     * These keys carry no UI segment in their prefix, and they are distinct from the similarly
     * named LocksFeatureUI entries. Changing a key here does not affect those entries.
     */
    static String LocksFeature_aggregationByMonitors() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeature_aggregationByMonitors"); // NOI18N
    }
    static String LocksFeature_aggregationByThreads() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeature_aggregationByThreads"); // NOI18N
    }
    static String LocksFeature_application() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeature_application"); // NOI18N
    }
    static String LocksFeature_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeature_description"); // NOI18N
    }
    /**
     * The name and description accessors of each feature follow the same Feature_name and
     * Feature_description key pattern. This holds for Locks, Methods, Monitor, Objects, SQL and
     * Threads.
     */
    static String LocksFeature_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeature_name"); // NOI18N
    }
    static String LocksFeature_show() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeature_show"); // NOI18N
    }
    static String LocksFeature_threadDump() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "LocksFeature_threadDump"); // NOI18N
    }
    /**
     * Start of the MethodsFeatureModes group. Several of its keys have same-suffix twins under
     * ObjectsFeatureModes, such as addClass, allClasses and classesHint, and each twin is a
     * separate entry.
     */
    static String MethodsFeatureModes_addClass() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_addClass"); // NOI18N
    }
    static String MethodsFeatureModes_addMethod() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_addMethod"); // NOI18N
    }
    static String MethodsFeatureModes_allClasses() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_allClasses"); // NOI18N
    }
    static String MethodsFeatureModes_classesHint() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_classesHint"); // NOI18N
    }
    static String MethodsFeatureModes_classesLbl() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_classesLbl"); // NOI18N
    }
    static String MethodsFeatureModes_classesTooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_classesTooltip"); // NOI18N
    }
    static String MethodsFeatureModes_definedClasses() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_definedClasses"); // NOI18N
    }
    static String MethodsFeatureModes_doNotProfileCoreJavaToolTip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_doNotProfileCoreJavaToolTip"); // NOI18N
    }
    /**
     * With an argument, NbBundle formats the stored text through java.text.MessageFormat, so a {0}
     * placeholder is replaced by arg0. With arguments, a single apostrophe in the stored text is
     * taken as a MessageFormat quote character. It must be written twice to appear once, unlike in
     * the zero-argument accessors.
     */
    static String MethodsFeatureModes_editLink(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_editLink", arg0); // NOI18N
    }
    static String MethodsFeatureModes_excludeCalls() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_excludeCalls"); // NOI18N
    }
    static String MethodsFeatureModes_excludeTooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_excludeTooltip"); // NOI18N
    }
    static String MethodsFeatureModes_filterHint() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_filterHint"); // NOI18N
    }
    static String MethodsFeatureModes_filterOutgoingCalls() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_filterOutgoingCalls"); // NOI18N
    }
    static String MethodsFeatureModes_filterOutgoingTooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_filterOutgoingTooltip"); // NOI18N
    }
    static String MethodsFeatureModes_filterTooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_filterTooltip"); // NOI18N
    }
    static String MethodsFeatureModes_includeCalls() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_includeCalls"); // NOI18N
    }
    static String MethodsFeatureModes_includeTooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_includeTooltip"); // NOI18N
    }
    static String MethodsFeatureModes_limitCallTreeToolTip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_limitCallTreeToolTip"); // NOI18N
    }
    /**
     * arg0 is declared Object, so any value is accepted. A Number is formatted by MessageFormat
     * using the locale's grouping. For example, passing 1234 puts 1,234 in place of {0} in an
     * English locale, while other objects use their toString.
     */
    static String MethodsFeatureModes_multipleClassesSelected(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_multipleClassesSelected", arg0); // NOI18N
    }
    /**
     * Same formatting as the classes variant above, but from a separate key. A count passed here
     * is formatted the same way, for example 3 gives 3 in place of {0}.
     */
    static String MethodsFeatureModes_multipleMethodsSelected(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_multipleMethodsSelected", arg0); // NOI18N
    }
    /**
     * The no-selection and single-selection texts are plain keys without arguments. The
     * multiple-selection texts are the ones that take the count.
     */
    static String MethodsFeatureModes_noClassSelected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_noClassSelected"); // NOI18N
    }
    static String MethodsFeatureModes_noFilter() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_noFilter"); // NOI18N
    }
    static String MethodsFeatureModes_noMethodSelected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_noMethodSelected"); // NOI18N
    }
    static String MethodsFeatureModes_oneClassSelected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_oneClassSelected"); // NOI18N
    }
    static String MethodsFeatureModes_oneMethodSelected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_oneMethodSelected"); // NOI18N
    }
    static String MethodsFeatureModes_outgoingCalls() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_outgoingCalls"); // NOI18N
    }
    static String MethodsFeatureModes_projectClasses() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_projectClasses"); // NOI18N
    }
    static String MethodsFeatureModes_selectedClasses() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_selectedClasses"); // NOI18N
    }
    static String MethodsFeatureModes_selectedMethods() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_selectedMethods"); // NOI18N
    }
    /**
     * Takes one argument that MessageFormat substitutes into the stored pattern. The singular and
     * plural project texts are separate keys, so the caller chooses which one to use.
     */
    static String MethodsFeatureModes_selectedProject(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_selectedProject", arg0); // NOI18N
    }
    static String MethodsFeatureModes_selectedProjects(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_selectedProjects", arg0); // NOI18N
    }
    /**
     * Plain key with no arguments, so its text is returned exactly as stored.
     */
    static String MethodsFeatureModes_unlimitedCalls() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureModes_unlimitedCalls"); // NOI18N
    }
    /**
     * Start of the MethodsFeatureUI group. Its live, pause, update, snapshot and absolute or delta
     * keys have same-suffix twins under ObjectsFeatureUI that are looked up independently.
     */
    static String MethodsFeatureUI_liveResults() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_liveResults"); // NOI18N
    }
    static String MethodsFeatureUI_pauseResults() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_pauseResults"); // NOI18N
    }
    static String MethodsFeatureUI_profilingData() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_profilingData"); // NOI18N
    }
    static String MethodsFeatureUI_resultsMode() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_resultsMode"); // NOI18N
    }
    static String MethodsFeatureUI_selectedMethods() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_selectedMethods"); // NOI18N
    }
    static String MethodsFeatureUI_showAbsolute() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_showAbsolute"); // NOI18N
    }
    static String MethodsFeatureUI_showDeltas() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_showDeltas"); // NOI18N
    }
    static String MethodsFeatureUI_snapshot() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_snapshot"); // NOI18N
    }
    static String MethodsFeatureUI_updateResults() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_updateResults"); // NOI18N
    }
    /**
     * The view key and the three view variants after it (forward, hot spots and reverse) are four
     * separate entries, so each is translated on its own.
     */
    static String MethodsFeatureUI_view() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_view"); // NOI18N
    }
    static String MethodsFeatureUI_viewForward() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_viewForward"); // NOI18N
    }
    static String MethodsFeatureUI_viewHotSpots() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_viewHotSpots"); // NOI18N
    }
    static String MethodsFeatureUI_viewReverse() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeatureUI_viewReverse"); // NOI18N
    }
    static String MethodsFeature_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeature_description"); // NOI18N
    }
    /**
     * Two arguments: arg0 fills {0} and arg1 fills {1}, so swapping them swaps their places in the
     * text. A placeholder with no matching argument, such as {2}, is left in the output as the
     * literal text {2}.
     */
    static String MethodsFeature_modeReset(Object arg0, Object arg1) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeature_modeReset", arg0, arg1); // NOI18N
    }
    static String MethodsFeature_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MethodsFeature_name"); // NOI18N
    }
    /**
     * Start of the MonitorFeatureUI group. The four graph keys and the graphs key are plain
     * lookups without arguments.
     */
    static String MonitorFeatureUI_cpuGraph() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MonitorFeatureUI_cpuGraph"); // NOI18N
    }
    static String MonitorFeatureUI_gcGraph() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MonitorFeatureUI_gcGraph"); // NOI18N
    }
    static String MonitorFeatureUI_graphs() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MonitorFeatureUI_graphs"); // NOI18N
    }
    static String MonitorFeatureUI_memoryGraph() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MonitorFeatureUI_memoryGraph"); // NOI18N
    }
    static String MonitorFeatureUI_threadsGraph() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MonitorFeatureUI_threadsGraph"); // NOI18N
    }
    static String MonitorFeature_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MonitorFeature_description"); // NOI18N
    }
    static String MonitorFeature_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "MonitorFeature_name"); // NOI18N
    }
    /**
     * Start of the ObjectsFeatureModes group. These keys are distinct from the MethodsFeatureModes
     * entries with the same suffix, even where the texts may match.
     */
    static String ObjectsFeatureModes_addClass() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_addClass"); // NOI18N
    }
    static String ObjectsFeatureModes_allClasses() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_allClasses"); // NOI18N
    }
    static String ObjectsFeatureModes_classesHint() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_classesHint"); // NOI18N
    }
    static String ObjectsFeatureModes_classesLbl() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_classesLbl"); // NOI18N
    }
    static String ObjectsFeatureModes_classesTooltip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_classesTooltip"); // NOI18N
    }
    static String ObjectsFeatureModes_collectFullStacksToolTip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_collectFullStacksToolTip"); // NOI18N
    }
    static String ObjectsFeatureModes_definedClasses() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_definedClasses"); // NOI18N
    }
    /**
     * Formats arg0 into the stored pattern through MessageFormat, the same way as the
     * MethodsFeatureModes edit link, but from its own key.
     */
    static String ObjectsFeatureModes_editLink(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_editLink", arg0); // NOI18N
    }
    /**
     * The no-allocations and unlimited labels are plain keys without arguments, returned without
     * MessageFormat processing.
     */
    static String ObjectsFeatureModes_lblNoAllocations() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_lblNoAllocations"); // NOI18N
    }
    static String ObjectsFeatureModes_lblUnlimited() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_lblUnlimited"); // NOI18N
    }
    static String ObjectsFeatureModes_limitAllocations() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_limitAllocations"); // NOI18N
    }
    static String ObjectsFeatureModes_limitAllocationsDepthToolTip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_limitAllocationsDepthToolTip"); // NOI18N
    }
    /**
     * Unlike the methods group, this group has only a multiple-classes text with a count argument.
     * There is no methods variant here.
     */
    static String ObjectsFeatureModes_multipleClassesSelected(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_multipleClassesSelected", arg0); // NOI18N
    }
    static String ObjectsFeatureModes_noClassSelected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_noClassSelected"); // NOI18N
    }
    static String ObjectsFeatureModes_oneClassSelected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_oneClassSelected"); // NOI18N
    }
    static String ObjectsFeatureModes_profileAllObjectsToolTip() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_profileAllObjectsToolTip"); // NOI18N
    }
    static String ObjectsFeatureModes_projectClasses() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_projectClasses"); // NOI18N
    }
    static String ObjectsFeatureModes_recordAllocations() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_recordAllocations"); // NOI18N
    }
    static String ObjectsFeatureModes_recordLifecycle() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_recordLifecycle"); // NOI18N
    }
    static String ObjectsFeatureModes_selectedClasses() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_selectedClasses"); // NOI18N
    }
    /**
     * The singular and plural project texts each take one argument and are separate keys. The
     * caller decides which one fits the count.
     */
    static String ObjectsFeatureModes_selectedProject(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_selectedProject", arg0); // NOI18N
    }
    static String ObjectsFeatureModes_selectedProjects(Object arg0) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureModes_selectedProjects", arg0); // NOI18N
    }
    static String ObjectsFeatureUI_liveResults() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureUI_liveResults"); // NOI18N
    }
    static String ObjectsFeatureUI_pauseResults() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureUI_pauseResults"); // NOI18N
    }
    static String ObjectsFeatureUI_profilingData() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureUI_profilingData"); // NOI18N
    }
    static String ObjectsFeatureUI_showAbsolute() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureUI_showAbsolute"); // NOI18N
    }
    static String ObjectsFeatureUI_showDeltas() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureUI_showDeltas"); // NOI18N
    }
    static String ObjectsFeatureUI_snapshot() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureUI_snapshot"); // NOI18N
    }
    static String ObjectsFeatureUI_updateResults() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeatureUI_updateResults"); // NOI18N
    }
    /**
     * Start of the ObjectsFeature keys. The array warning uses two keys, a caption and a message,
     * which are looked up separately.
     */
    static String ObjectsFeature_applyButton() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeature_applyButton"); // NOI18N
    }
    static String ObjectsFeature_arrayWarningCaption() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeature_arrayWarningCaption"); // NOI18N
    }
    static String ObjectsFeature_arrayWarningMsg() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeature_arrayWarningMsg"); // NOI18N
    }
    static String ObjectsFeature_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeature_description"); // NOI18N
    }
    static String ObjectsFeature_instrModes() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeature_instrModes"); // NOI18N
    }
    /**
     * Two arguments, placed into {0} and {1} in that order by MessageFormat. For example, passing
     * "A" and "B" to a pattern "{0} to {1}" gives "A to B".
     */
    static String ObjectsFeature_modeReset(Object arg0, Object arg1) {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeature_modeReset", arg0, arg1); // NOI18N
    }
    static String ObjectsFeature_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeature_name"); // NOI18N
    }
    /**
     * The profile-mode key and the sampling-modes and instrumentation-modes keys are plain lookups
     * without arguments.
     */
    static String ObjectsFeature_profileMode() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeature_profileMode"); // NOI18N
    }
    static String ObjectsFeature_samplingModes() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ObjectsFeature_samplingModes"); // NOI18N
    }
    /**
     * Start of the SQL groups. None of these keys take arguments, so each returns its stored text
     * unchanged.
     */
    static String SQLFeatureModes_allQueries() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SQLFeatureModes_allQueries"); // NOI18N
    }
    static String SQLFeatureModes_filterHint() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SQLFeatureModes_filterHint"); // NOI18N
    }
    static String SQLFeatureModes_filteredQueries() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SQLFeatureModes_filteredQueries"); // NOI18N
    }
    static String SQLFeatureModes_queryContains() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SQLFeatureModes_queryContains"); // NOI18N
    }
    static String SQLFeature_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SQLFeature_description"); // NOI18N
    }
    static String SQLFeature_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SQLFeature_name"); // NOI18N
    }
    /**
     * The class and method keys under SQLFeature are separate entries with no arguments.
     */
    static String SQLFeature_profileClass() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SQLFeature_profileClass"); // NOI18N
    }
    static String SQLFeature_profileMethod() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "SQLFeature_profileMethod"); // NOI18N
    }
    /**
     * Start of the ThreadsFeatureUI group. The four filter keys (all, finished, live and selected)
     * are separate plain entries.
     */
    static String ThreadsFeatureUI_filterAll() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeatureUI_filterAll"); // NOI18N
    }
    static String ThreadsFeatureUI_filterFinished() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeatureUI_filterFinished"); // NOI18N
    }
    static String ThreadsFeatureUI_filterLive() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeatureUI_filterLive"); // NOI18N
    }
    static String ThreadsFeatureUI_filterSelected() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeatureUI_filterSelected"); // NOI18N
    }
    /**
     * Plain key without arguments. Any braces in its text are shown literally, because no
     * MessageFormat step runs.
     */
    static String ThreadsFeatureUI_noThreadsMsg() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeatureUI_noThreadsMsg"); // NOI18N
    }
    static String ThreadsFeatureUI_show() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeatureUI_show"); // NOI18N
    }
    static String ThreadsFeatureUI_threadsFilter() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeatureUI_threadsFilter"); // NOI18N
    }
    static String ThreadsFeatureUI_timeline() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeatureUI_timeline"); // NOI18N
    }
    /**
     * The last two accessors are the Threads feature's description and name, following the same
     * key pattern as the other features.
     */
    static String ThreadsFeature_description() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeature_description"); // NOI18N
    }
    static String ThreadsFeature_name() {
        return org.openide.util.NbBundle.getMessage(Bundle.class, "ThreadsFeature_name"); // NOI18N
    }
    /**
     * The private constructor blocks instantiation. Every member is static, so no instance is
     * needed.
     */
    private Bundle() {}
}
