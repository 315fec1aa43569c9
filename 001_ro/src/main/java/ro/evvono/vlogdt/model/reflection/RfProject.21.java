package ro.evvono.vlogdt.model.reflection;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.EncryptedCodeAutoFilter;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.ams.RfConnectRules;
import ro.evvono.vlogdt.model.reflection.ams.RfConnectRulesDef;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureAttr;
import ro.evvono.vlogdt.model.reflection.ams.RfNatureAttrDef;
import ro.evvono.vlogdt.model.reflection.ams.RfParamset;
import ro.evvono.vlogdt.model.reflection.ams.RfParamsetDef;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;
import ro.evvono.vlogdt.parser.EncryptedCodeLineInfo;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.utils.Utils;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {
    
    private static final String NON_TOP_FILES = "non-top-files"; //$NON-NLS-1$

    transient private IBuildConfigParserConstants.UsageBeforeDeclarationScope usageBeforeDeclarationScope;
    transient private Set<RfNamedElement> pendingElements;
    transient private EncryptedCodeAutoFilter encryptedCodeFilter;

    private RfProjectContent fRfProjectContent = new RfProjectContent();
    public static transient RfVerilog PREDEFINED_GLOBAL;

    transient private IProject project;
    transient private boolean building;
    transient private RfFileDef currentFileDef;
    transient private VlogMacroZone macroZone;
    transient private String libraryName;
    
    transient private String buildConfigPath;
    
    transient private RfMixedLangProject mixedLangProject;
    
    transient private BuildScope buildScope;

    transient private IncrementalDeltaContainer deltaContainer;

    transient private IProgressMonitor progressMonitor;
    transient private DVTPFModel formatModel;
    
    
    protected transient OVMProject ovmProject;

    public void startAmsNatureAttr(WrapperInfo wrapper, String ruleName) {
        // the definition scope in PP
        currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapper.getFileInstance());
        macroZone = wrapper.getMacroZone();
        // get definition scope in RF
        RfNamedElement defScope = buildScope.getCurrentScope();
        // get definition name
        String name = wrapper.getName();
        // A delta container is present only during incremental builds; each started definition
        // name is recorded as changed.
        if (deltaContainer != null){
            deltaContainer.changedTypeNames.add(name);
        }
        // The lookup passes "building" so that, during a build, a symbol left over from an earlier
        // build can be found and reused.
        RfNatureAttr prevSymbol = defScope.getLocalMember(RfNatureAttr.class, name, false, building);
        RfDefElement def = new RfNatureAttrDef(currentFileDef, wrapper);
        RfDefElement prevDef = currentFileDef.findDefElement(def);
        // check for duplicate definitions of a member
        if (prevDef != null) {
            def = prevDef;
            if (isNamedElementInDef(prevSymbol, prevDef)) {
                // found the same nature attr def for nature attr description
                currentFileDef.addChildDef(def);
                return; // no need to add again the nature attr in the members
            }
        }
        RfNatureAttr symbol;
        // A fresh symbol is created when none exists or the existing one still holds definitions.
        // A symbol left with no definitions, for example after an incremental removal, is reused
        // in place so references to it stay valid.
        if (prevSymbol == null || !prevSymbol.hasNoDefs(true)) {
            symbol = new RfNatureAttr(name, wrapper.getDeclarationInfo());
            defScope.addMember(symbol);
        } else {
            symbol = prevSymbol;
        }
        symbol.setValue(ruleName);
        symbol.setMacroZone(macroZone);
        // addDeclaration may return a different def than the one passed in. The returned one is
        // what gets attached to the file.
        def = symbol.addDeclaration(def);
        currentFileDef.addChildDef(def);
    }

    /**
     * A null pair means the start call produced nothing, so there is no scope to leave.
     */
    public void endAmsNature(IDVTFileInstance fileInstance, DefNamedElementPair defPare, LineInfo endWrapper, CommentBlock defComment) {
        if (defPare == null) {
            return;
        }
        RfNamedElement defScope = defPare.getNamedElement();
        // this occurs when the previous nature is a duplicate definition
        if (getCountDuplicateScopes() > 0) {
            enterFileScope(fileInstance, defScope);
            return;
        }
        RfDefElement prevDef = defPare.getDefElement();
        // When the def is null, the file scope is not re-entered.
        if (prevDef == null) {
            return;
        }
        prevDef.setEndOffset(endWrapper);
        if (defComment != null) {
            prevDef.setDefComment(defComment);
        }
        enterFileScope(fileInstance, defScope);
    }

    public DefNamedElementPair startAmsConnectRules(WrapperInfo wrapper) {
        // the definition scope in PP
        currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapper.getFileInstance());
        macroZone = wrapper.getMacroZone();
        // get definition scope in RF
        RfNamedElement defScope = buildScope.getCurrentScope();
        // get definition name
        String name = wrapper.getName();
        if (deltaContainer != null){
            deltaContainer.changedTypeNames.add(name);
        }
        RfConnectRules prevSymbol = defScope.getLocalMember(RfConnectRules.class, name, false, building);
        RfDefElement def = new RfConnectRulesDef(currentFileDef, wrapper);
        RfDefElement prevDef = currentFileDef.findDefElement(def);
        // check for duplicate definitions of a member
        if (prevDef != null) {
            def = prevDef;
            // For a duplicate, the scope is still pushed and a pair is returned, so the matching
            // end call has something to pop. pushDuplicateScope makes that end call skip updating
            // the end offset and comment.
            if (isNamedElementInDef(prevSymbol, prevDef)) {
                pushDuplicateScope(prevSymbol);
                pushScope(def, prevSymbol);
                return new DefNamedElementPair(def, prevSymbol);
            }
        }
        RfConnectRules symbol;
        if (prevSymbol == null || !prevSymbol.hasNoDefs(true)) {
            symbol = new RfConnectRules(name, wrapper.getDeclarationInfo());
            defScope.addMember(symbol);
        } else {
            symbol = prevSymbol;
        }
        symbol.setMacroZone(macroZone);
        def = symbol.addDeclaration(def);
        pushScope(def, symbol);
        return new DefNamedElementPair(def, symbol);
    }

    public void endAmsConnectRules(IDVTFileInstance fileInstance, DefNamedElementPair defPare, LineInfo endWrapper, CommentBlock defComment) {
        if (defPare == null) {
            return;
        }
        RfNamedElement defScope = defPare.getNamedElement();
        // this occurs when the previous connect rules are a duplicate definition
        if (getCountDuplicateScopes() > 0) {
            enterFileScope(fileInstance, defScope);
            return;
        }
        RfDefElement prevDef = defPare.getDefElement();
        if (prevDef == null) {
            return;
        }
        prevDef.setEndOffset(endWrapper);
        if (defComment != null) {
            prevDef.setDefComment(defComment);
        }
        enterFileScope(fileInstance, defScope);
    }

    public DefNamedElementPair startAmsParamset(WrapperInfo wrapper) {
        // the definition scope in PP
        currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapper.getFileInstance());
        macroZone = wrapper.getMacroZone();
        // get definition scope in RF
        RfNamedElement defScope = buildScope.getCurrentScope();
        // get definition name
        String name = wrapper.getName();
        if (deltaContainer != null){
            deltaContainer.changedTypeNames.add(name);
        }
        RfParamset prevSymbol = defScope.getLocalMember(RfParamset.class, name, false, building);
        RfDefElement def = new RfParamsetDef(currentFileDef, wrapper);
        RfDefElement prevDef = currentFileDef.findDefElement(def);
        // check for duplicate definitions of a member
        if (prevDef != null) {
            def = prevDef;
            if (isNamedElementInDef(prevSymbol, prevDef)) {
                pushDuplicateScope(prevSymbol);
                pushScope(def, prevSymbol);
                return new DefNamedElementPair(def, prevSymbol);
            }
        }
        RfParamset symbol;
        if (prevSymbol == null || !prevSymbol.hasNoDefs(true)) {
            symbol = new RfParamset(name, wrapper.getDeclarationInfo());
            defScope.addMember(symbol);
        } else {
            symbol = prevSymbol;
        }
        symbol.setMacroZone(macroZone);
        def = symbol.addDeclaration(def);
        pushScope(def, symbol);
        return new DefNamedElementPair(def, symbol);
    }

    public void endAmsParamset(IDVTFileInstance fileInstance, DefNamedElementPair defPare, LineInfo endWrapper, CommentBlock defComment) {
        if (defPare == null) {
            return;
        }
        RfNamedElement defScope = defPare.getNamedElement();
        // this occurs when the previous paramset is a duplicate definition
        if (getCountDuplicateScopes() > 0) {
            enterFileScope(fileInstance, defScope);
            return;
        }
        RfDefElement prevDef = defPare.getDefElement();
        if (prevDef == null) {
            return;
        }
        prevDef.setEndOffset(endWrapper);
        if (defComment != null) {
            prevDef.setDefComment(defComment);
        }
        enterFileScope(fileInstance, defScope);
    }
    
    @Override
    public void syncCancelSave() {
        RfManager.getInstance().getPersistence2(project).cancelSave();
    }
    
    /**
     * The path is built from the project name under the temp directory, so two projects with the
     * same name map to the same file. For example, a project "p" gives "__vlog__p__top.sv".
     */
    public static IPath getVlogTopPath(IProject proj) {
        return Utils.getInstance().getTempPath().addTrailingSeparator().append("__vlog__" + proj.getName() + "__top.sv");
    }
    
    

    public DefNamedElementPair startVunit(WrapperInfo wrapper, String ruleName, HidImplicit[] stamps) {
        // the definition scope in PP
        currentFileDef = getFileDefForInstance((IDVTFileInstance) wrapper.getFileInstance());
        macroZone = wrapper.getMacroZone();
        // get definition scope in RF
        RfNamedElement defScope = buildScope.getCurrentScope();
        // get definition name
        String name = wrapper.getName();
        if (deltaContainer != null){
            deltaContainer.changedTypeNames.add(name);
        }
        RfVunit prevSymbol = defScope.getLocalMember(RfVunit.class, name, false, building);
        RfDefElement def = new RfVunitDef(currentFileDef, wrapper);
        RfDefElement prevDef = currentFileDef.findDefElement(def);
        // check for duplicate definitions of a member
        if (prevDef != null) {
            def = prevDef;
            if (isNamedElementInDef(prevSymbol, prevDef)) {
                pushDuplicateScope(prevSymbol);
                // Vunit scopes are pushed with the extra flag, and endVunit leaves them with
                // enterFileScopeOptional using the same flag.
                pushScope(def, prevSymbol, true); 
                return new DefNamedElementPair(def, prevSymbol);
            }
        }
        RfVunit symbol;
        if (prevSymbol == null || !prevSymbol.hasNoDefs(true)) {
            symbol = new RfVunit(name, wrapper.getDeclarationInfo(), ruleName, stamps);
            defScope.addMember(symbol);
        } else {
            symbol = prevSymbol;
            symbol.setTimescale(stamps);
            checkIfExistImplicitIncludedGenerateBlocks(symbol, def);
        }
        symbol.setTargetModuleOrInstance(wrapper.getTargetModuleOrInstance());
        def = symbol.addDeclaration(def);
        pushScope(def, symbol, true);
        return new DefNamedElementPair(def, symbol);
    }

    /**
     * Unlike the AMS end methods, a null def returns before the duplicate check, and no def
     * comment is recorded.
     */
    public void endVunit(IDVTFileInstance fileInstance, DefNamedElementPair defPare, LineInfo endWrapper) {
        if (defPare == null) {
            return;
        }
        RfDefElement prevDef = defPare.getDefElement();
        if (prevDef == null) {
            return;
        }
        RfNamedElement defScope = defPare.getNamedElement();
        // this occurs when the previous vunit is a duplicate definition
        if (getCountDuplicateScopes() > 0) {
            enterFileScopeOptional(fileInstance, defScope, true);
            return;
        }
        prevDef.setEndOffset(endWrapper);
        enterFileScopeOptional(fileInstance, defScope, true);
        // The def is closed on the file instance and implicit generate members are rebuilt only
        // for a non-duplicate vunit.
        if (fileInstance != null) {
            fileInstance.endDefElement(prevDef);
        }
        rebuildImplicitGenerateMembers(prevDef, defScope);
    }

    public void addReference(RfLibrary lib, String libName, RfNamedElement ref){
        // Predefined elements are never recorded as library references.
        if (lib == null || ref == null || ref.isPredefined()){
            return;
        }
        lib.addReference(libName, ref);
    }
    
    public Collection<IRfNamedElement> getReferences(RfLibrary lib, String libName){
        // Returns null, not an empty collection, when either argument is null.
        if (libName == null || lib == null){
            return null;
        }
        return lib.getReferences(libName);
    }
    

    /**
     * Compares by identity, not equals, so only the exact symbol object counts as contained in the
     * def.
     */
    private boolean isNamedElementInDef(RfNamedElement parent, RfDefElement def) {
        if (parent == null) {
            return false;
        }
        List<RfNamedElement> names = def.getNamedElements();
        if (names == null || names.isEmpty()) {
            return false;
        }
        for (RfNamedElement element : names) {
            if (element == parent) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public DVTPFModel getPFModel() {
        return formatModel;
    }

    @Override
    public void setPFModel(DVTPFModel formatModel) {
        this.formatModel = formatModel;
    }

    /**
     * 
     * adds the user defined functions and tasks from the build config
     * so they can be recognized on the xLabel evaluation routine
     */
    private void initPredefinedGlobal() {
        PREDEFINED_GLOBAL.addUserDefinedFunctions(BuildConfigManager.getUserDefinedFunctions(project));
        PREDEFINED_GLOBAL.addUserDefinedTasks(BuildConfigManager.getUserDefinedTasks(project));
        PREDEFINED_GLOBAL.addSimulatorSpecificSystemMethods();
    }
    
    public void setOvmProject(OVMProject proj){
        ovmProject = proj;
    }
    
    public OVMProject getOvmProject(){
        return ovmProject;
    }
    
    @Override
    public IRfNamedElement elementPathMember(String name, boolean withReference,
                                             boolean copyIfAlreadyOwned, 
                                             boolean matchSkeletonElem, boolean resolveDefSymbol,
                                             IRfNamedElement defScope,
                                             Set<Class<? extends IRfNamedElement>> memberFilters,
                                             IRfNamedElement contextScope, ParserPath ppath, int lineInFile) {
        if (memberFilters != null && memberFilters.contains(VlogMacroInfo.class)) {
            // A line of -1 means there is no position. The file-local lookup is skipped, and the
            // result falls back to the first macro matching the prefix.
            if (ppath != null && lineInFile != -1) {
                // first try to find the member from this file
                IRfNamedElement member = this.getMacroBeforeLineInFile(name, ppath,
                        lineInFile);
                if (member != null)
                {
                    return member;
                }
            }

            // now try to find the macro by just traversing the map
            // but for this case we return only a macro starting with given prefix
            List<VlogMacroInfo> matches = this.getMacrosWithPrefix(name,
                    1);
            return matches != null && !matches.isEmpty() ? matches.get(0)
                    : null;
        } else {
            return super.elementPathMember(name, withReference,
                    copyIfAlreadyOwned, matchSkeletonElem,
                    resolveDefSymbol, defScope, memberFilters,
                    contextScope, ppath, lineInFile);
        }
    }

    public static boolean isEnableDefBeforeUseCheck(RfProject prj, IRfDefElement usageDef, IRfDefElement declDef) {
        if (prj == null || !(usageDef instanceof RfDefElement) || !(declDef instanceof RfDefElement)) {
            return false;
        }
        return prj.isDefBeforeUseAllowed(usageDef.getParserPath(), declDef.getParserPath());
    }
    
    /**
     * 
     * @param usageDefPath DefElement parser path representing the usage of a symbol
     * @param declDefPath DefElement parser path representing the declaration of the symbol
     * @return the result for the configured usage-before-declaration scope, taking into account
     *  wildcard and automatically configured files
     */
    private boolean isDefBeforeUseAllowed(ParserPath usageDefPath, ParserPath declDefPath) {
        // A parser path with file index 0 is never allowed use before declaration, whatever scope
        // is configured.
        if (usageDefPath == null || declDefPath == null || getFileIndex(usageDefPath) == 0
                || getFileIndex(declDefPath) == 0) {
            return false;
        }
        // The scope is read from the build config lazily, once, and then cached in a transient
        // field.
        if (usageBeforeDeclarationScope == null) {
            usageBeforeDeclarationScope = BuildConfigManager.getUsageBeforeDeclarationScope(getProject());
        }
        boolean isWildcard = fRfProjectContent.fWildcardConfiguredParserPaths != null &&
            (fRfProjectContent.fWildcardConfiguredParserPaths.contains(declDefPath) 
                || fRfProjectContent.fWildcardConfiguredParserPaths.contains(usageDefPath));
        boolean isAuto = fRfProjectContent.fAutoConfiguredParserPaths != null &&
            (fRfProjectContent.fAutoConfiguredParserPaths.contains(declDefPath)
                || fRfProjectContent.fAutoConfiguredParserPaths.contains(usageDefPath)); 
        final boolean sameFile = usageDefPath.equals(declDefPath);
        final boolean sharedInvocation = sharesInvocation(usageDefPath, declDefPath);

        // The cases fall through deliberately, so each scope adds its own condition on top of the
        // narrower one. BUILD_BLOCK requires a shared invocation before the INVOCATION rule
        // applies. INVOCATION allows the use unless either file is wildcard or auto configured,
        // and in that case falls back to the FILE rule. FILE allows it only within the same file.
        switch(usageBeforeDeclarationScope) {
        case BUILD_BLOCK:
            if (!sharedInvocation)
            {
                return false;
            }
            // falls through
        case INVOCATION:
            if (!isWildcard && !isAuto)
            {
                return true;
            }
            // falls through
        case FILE:
            return sameFile;      
        default:
            return false;
        }        
    }

    /**
     * Returns true when both paths were recorded under at least one common invocation index. A
     * missing map or an unrecorded path counts as not shared.
     */
    private boolean sharesInvocation(ParserPath usageDefPath, ParserPath declDefPath) {
        if (fRfProjectContent.fInvocationIndicesByPath == null)
        {
            return false;
        }
        
        Set<Integer> parser1Indices = fRfProjectContent.fInvocationIndicesByPath.get(usageDefPath);
        if (parser1Indices == null || parser1Indices.isEmpty())
        {
            return false;
        }

        Set<Integer> parser2Indices = fRfProjectContent.fInvocationIndicesByPath.get(declDefPath);
        if (parser2Indices == null || parser2Indices.isEmpty())
        {
            return false;
        }

        for (Integer i : parser1Indices)
        {
            if (parser2Indices.contains(i))
            {
                return true;
            }
        }
        
        return false;
    }

    private void configureParserPaths() {
        // Both sets are replaced on every call, before the null invocation check. A project with
        // no invocations ends with empty sets, not null ones.
        fRfProjectContent.fAutoConfiguredParserPaths = new HashSet<ParserPath>();
        fRfProjectContent.fWildcardConfiguredParserPaths = new HashSet<ParserPath>();
        
        List<Invocation> invocations = BuildConfigManager.getInvocations(project);
        if (invocations == null) {
            return;
        }
        
        // preprocessing tree of inclusions for zero invocations
        Set<Integer> zeroInvocationsIndices = new HashSet<Integer>();
        
        for (Iterator<Invocation> i = invocations.iterator(); i.hasNext(); ) {
            Invocation inv = i.next();
            boolean isZeroInvocation = isNonRegularInvocation(inv);
            if (isZeroInvocation) {
                // indexOf returns the first equal element, so if the list holds equal invocations,
                // the index of the earliest one is recorded.
                zeroInvocationsIndices.add(invocations.indexOf(inv));
            }
            List<BuildConfigProperty> langProps = BuildConfigManager.getLanguageProperties(inv, LanguageKind.VLOG);
            for (BuildConfigProperty prop : langProps) {
                String path = prop.getValue();
                if (prop.hasAttribute("ATTRIBUTE_WILDCARD_FILE")) {
                    // for example /../lib/*.vh
                    fRfProjectContent.fWildcardConfiguredParserPaths.add(new ParserPath(path));
                }
                if (isZeroInvocation) {
                    fRfProjectContent.fAutoConfiguredParserPaths.add(new ParserPath(path));
                }
            }
        }
        
        if (zeroInvocationsIndices.isEmpty()) {
            return;
        }
        VlogFileInstance top = fRfProjectContent.fPreprocessingTable.getTopFileInstance();
        if (top == null) {
            return;
        }
        List<VlogFileInstance> instances = top.getIncludedInstances();
        
        if (instances == null || instances.isEmpty()) {
            return;
        }
        
        // The loop returns rather than continues on the first included instance whose invocation
        // is regular. Only a leading run of zero invocation instances is walked.
        for (VlogFileInstance instance : instances) {
            if (!zeroInvocationsIndices.contains(instance.getInvocNumber())) {
                return;
            }
            // Breadth first walk over everything transitively included by a zero invocation
            // instance, marking each as auto configured. The direct instance itself is not added
            // here; only its descendants are. There is no visited set, so a file included twice is
            // queued and processed twice.
            Queue<VlogFileInstance> q = new LinkedList<VlogFileInstance>();

            for (Iterator<VlogFileInstance> i = instance.getIncludedInstances().iterator(); i.hasNext();) {
                q.add(i.next());
            }

            while (!q.isEmpty()){
                VlogFileInstance zeroInvInstance = q.poll();
                fRfProjectContent.fAutoConfiguredParserPaths.add(zeroInvInstance.getParserPath());

                for (Iterator<VlogFileInstance> i = zeroInvInstance.getIncludedInstances().iterator(); i.hasNext();) {
                    q.add(i.next());
                }
            }
        }
        
    }




    
    /**
     * Walks the parent chain from the invocation itself upward. One ancestor of any non-REGULAR
     * kind makes the whole chain non-regular.
     */
    private boolean isNonRegularInvocation(Invocation invocation){
        Invocation parent = invocation;
        do {
            if (parent.getState().fKind != BuildConfigParser.InvocationKind.REGULAR){
                return true;
            }
        } while ((parent = parent.getState().fParentInvocation) != null);
        
        return false;
    }
    
    public boolean isExprEvaluatorDisabled() {
        return false;
    }
    
    @Override
    public boolean xIsStaticValueHolder(XValueHolderFactory holderFactory) {
        return true;
    }
    
    /**
     * Collects the named elements whose scopes contain encrypted code lines
     */
    private void collectEncryptedCodeElements() {
        if (pendingElements == null) {
            pendingElements = new LinkedHashSet<RfNamedElement>();
        }
        // The set is cleared and rebuilt on each call. Since the getter only calls this while the
        // set is null, it is computed once per project instance.
        pendingElements.clear();
        
        DocumentManager manager = new DocumentManager();
        try {
            manager.activate();
            
            // iterate over mappings
            for (Map.Entry<ParserPath, CodePreprocFileInfo> entry : fRfProjectContent.fPreprocessingTable
                    .getCodePreprocFileInfos().entrySet()) {
                RfFileDef def = fRfProjectContent.fParserPath2FileDefMap.get(entry.getKey());
                if(def == null) {
                    continue;
                }
                
                CodePreprocFileInfo cpfi = entry.getValue();
                if (cpfi == null) {
                    continue;
                }
                
                CodePreprocLineInfo[] infos = cpfi.getCodePreprocLineInfo();
                if (infos == null) {
                    continue;
                }
                
                // the document is loaded lazily, only when an encrypted line is found
                IDocument doc = null;
                for (CodePreprocLineInfo info : infos) {
                    if (info instanceof EncryptedCodeLineInfo) {
                        if (doc == null) {
                            // Line numbers in the info are 1 based, while IDocument lines are 0
                            // based. Line 3, column 5 maps to getLineOffset(2) + 5.
                            doc = manager.getDocument(entry.getKey(), getProject());
                            if (doc == null) {
                                // If the document cannot be loaded, the rest of this file is
                                // skipped and other files are still processed.
                                break;
                            }
                        }
                        
                        // compute offset
                        int lineOffset = doc.getLineOffset(info.getLine() - 1);
                        IRfScopeElement good = def.getScope(lineOffset + info.getColumn());
                        if (good == null) {
                            // This return stops the whole collection, not just this file, at the
                            // first line with no enclosing scope. Elements gathered so far are
                            // kept.
                            return;
                        }
                        // A def scope is mapped to its named element, so the set holds symbols
                        // that can be matched in xHasEncryptedCode.
                        if (good instanceof IRfDefElement && ((IRfDefElement) good).getNamedElement() != null) {
                            good = ((IRfDefElement) good).getNamedElement();
                        }
                        if (good instanceof RfNamedElement) {
                            pendingElements.add((RfNamedElement) good);
                        }
                    }
                    
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
            manager.deactivate();
        }
    }
    
    public Set<RfNamedElement> getNamedElementsWithEncryptedCode() {
        if(pendingElements == null) {
            collectEncryptedCodeElements();
        }
        return pendingElements;
    }
    
    @Override
    public boolean xHasEncryptedCode(IRfScopeElement context) {
        Set<RfNamedElement> set = getNamedElementsWithEncryptedCode();
        if(set != null && set.contains(context)) {
            return true;
        }
        return false;
    }
    
    @Override
    public Map<String, String> getPreprocessingParamsForDiagrams(IRfNamedElement sourceVal, String filePath, int lineNumber) {
        Map<String, String> props = new LinkedHashMap<String, String>();
        // first of all get all the params of the parentComp
        if (sourceVal instanceof IRfDesignElement) {
            List<? extends IRfNamedElement> localParams = ((IRfDesignElement) sourceVal).getLocalParameters();
            if (localParams != null) {
                // Local parameters are keyed with a "#" prefix and macros with a backtick, so a
                // parameter and a macro with the same name do not overwrite each other in the map.
                localParams.stream().filter(ldp -> ldp instanceof IRfFieldElement).forEach(ldp -> props.put("#" + ldp.getName(), ((IRfFieldElement) ldp).getInitialValue(true)));
            }
        }
        // get all the macros from the parentPath
        ParserPath pPath = new ParserPath(filePath);
        Map<String, VlogMacroInfo> vlogMacrosBeforeLineInFile = getMacrosBeforeLineInFile(pPath, lineNumber);
        // Only parameterless, non-predefined macros with a replacement are included, and their
        // replacement text is trimmed.
        vlogMacrosBeforeLineInFile.entrySet().stream().filter(e -> !e.getValue().hasParams() && e.getValue().hasReplacement() && !e.getValue().isPredefined()).forEach(e -> props.put("`" + e.getKey(), e.getValue().getLabelProviderReplacement().trim()));
        return props;
    }

    public EncryptedCodeAutoFilter getEncryptedCodeAutoFilter() {
        // The filter is cached after the first lookup. A build config change is not seen until
        // this transient field is reset.
        if (encryptedCodeFilter == null) {
            encryptedCodeFilter = BuildConfigManager.getEncryptedCodeAutoDefineFilter(getProject());
        }
        return encryptedCodeFilter;
    }
    
    public void addModulesByLibrary(String libraryName, String moduleName, TreeSet<String> requiredLibraryNames) {
        fRfProjectContent.addModulesByLibrary(libraryName, moduleName, requiredLibraryNames);
    }
    
    public TreeMap<String, TreeMap<String, TreeSet<String>>> getModulesNamesByLibrary() {
        return fRfProjectContent.getModulesNamesByLibrary();
    }
    
    public RfFileDef getCurrentFileDef() {
        return currentFileDef;
    }
    
    /**
     * Checks if the OVM Linting has timed out or not
     * 
     * @return <code>true</code> if the OVM Linting has timed out; <code>false</code> otherwise
     */
    public boolean hasLintingTimedOut() {
        // Returns false whenever linting is disabled or no OVM project is set, so a missing linter
        // never reports a timeout.
        if (!isLintingEnabled()){
            return false;
        }
        OVMProject ovmProj = getOvmProject();
        if (ovmProj == null){
            return false;
        }
        return ovmProj.hasTimedOut();
    }

    @Override
    public IProgressMonitor getBuildProgressMonitor() {
        return progressMonitor;
    }
    
}
