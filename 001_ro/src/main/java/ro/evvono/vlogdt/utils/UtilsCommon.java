/*
 * Supplies the editor-side services for a project's reflection model. It ties the source positions
 * of definition elements to an open document, puts override, implement, shadow and factory
 * override indicators into an annotation map, and builds semantic folding positions for always
 * blocks, port and parameter blocks and assertion blocks. The main path starts in
 * updateReflectionAnnotations, which recurses through connectChildPositions into
 * addElementIndicator and addFoldingPositions, then calls the subclass hooks and finally
 * addFactoryOverrideAnnotations. On that path, indicators and foldings go into collections held by
 * the providers of the DVTConnectPositionToDocumentProvider, not into fields of this class. The
 * class also wraps persistence saving, semantic error reporting, preprocessing lookups, offset
 * adjustment past clocking declarations and a one-off expression parse for linting.
 */
package ro.evvono.vlogdt.utils;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.viewers.IDecoration;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTConnectPositionToDocumentProvider;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTEditorCommon;
import ro.evvono.dvt.ui.editor.DVTOverrideAnnotationProvider;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.persistence.Persistence;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssertExpectDef;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSemanticError;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.SemanticErrorsManager;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidExpressionBuilder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;
import ro.evvono.vlogdt.parser.ParamsProvider;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.parser.VlogSVlog;
import ro.evvono.vlogdt.ui.persistenttask.PersistentTaskManager;
import ro.evvono.vlogdt.ui.preferences.PrefConst;

/**
 * 
 * Utilities to be used in commonUI
 * 
 *
 */
public abstract class UtilsCommon
{
    /**
     * Visitor used to compute the max clocking boundary in a file
     * 
     * 
     */
    public class TimeScaleOperatorVisitor implements IHidVisitor
    {
        /**
         * Starts at -1, which getMaxBoundary reports when no clocking declaration or clocking
         * event operator was visited; adjustForPreprocessor treats any negative result as nothing
         * to skip.
         */
        int maxBoundary = -1;

        /**
         * Keeps the largest close boundary among operators that are IRfHidOperatorLayer instances
         * flagged as a clocking declaration or clocking event; every other operator is ignored,
         * and true is returned on every path. For example, clocking operators closing at offsets
         * 40 and 95 leave maxBoundary at 95, whatever order they are visited in.
         */
        public boolean visitOperator(HidOperator hidOperator)
        {
            if(!(hidOperator instanceof IRfHidOperatorLayer)) {
                return true;
            }
            IRfHidOperatorLayer operatorLayer = (IRfHidOperatorLayer)hidOperator;
            if(!operatorLayer.isClockingDecl() && !operatorLayer.isClockingEvent()) {
                return true;
            }
            maxBoundary = Math.max(maxBoundary, hidOperator.getCloseBoundary());
            return true;
        }

        /**
         * Declares HidOperator as the handled type; visit casts each object to HidOperator without
         * a check, so an object of any other type would raise ClassCastException.
         */
        @Override
        public Class<HidOperator> getType()
        {
            return HidOperator.class;
        }

        /**
         * Stays -1 until a matching operator has been visited.
         */
        public int getMaxBoundary()
        {
            return maxBoundary;
        }

        @Override
        public boolean visit(IHidObject object)
        {
            return visitOperator((HidOperator)object);
        }
    }

    /**
     * The two class kinds, plain and specialized classes, that getOverrideKind passes to
     * getEnclosingScope when it looks for the class holding a function. The set is filled once by
     * the instance initializer of an anonymous HashSet subclass and is not changed afterwards in
     * this class.
     */
    private static final Set<Class<? extends IRfNamedElement>> namedElementClasses = 
            new HashSet<Class<? extends IRfNamedElement>>(2) {
        // Needed only because HashSet is Serializable and this anonymous subclass would otherwise
        // get a computed default id.
        private static final long serialVersionUID = 1L;
        {
            add(RfClass.class);
            add(RfSpecializedClass.class);
        }
    };

    /**
     * @return the file name of the path, without its folders
     */
    public String getShortFileName(String path) {
        // Takes the last name element of the path, so "src/top/top.sv" yields "top.sv"; the file
        // system is not consulted.
        return new File(path).getName();
    }

    /**
     * Returns the path exactly as the File holds it, with no normalization or resolution.
     */
    public String toDisplayPath(File file) {
        return file.getPath();
    }

    /**
     * Delegates to the shared normalizePath helper; toNormalizedString below does the same.
     */
    public String toDisplayString(String string) {
        return ro.evvono.dvt.utils.Utils.normalizePath(string);
    }

    public String toCanonicalPath(File file) {
        return ro.evvono.dvt.utils.Utils.toCanonicalPath(file);
    }

    public String toCanonicalString(String string) {
        return ro.evvono.dvt.utils.Utils.toCanonicalPathIfExists(string, false);
    }

    public String toUriString(File file) {
        return file.toURI().toString();
    }

    public String toIdentifierString(String string) {
        return ro.evvono.dvt.utils.Utils.normalizeName(string);
    }

    /**
     * Returns getPath unchanged, so a File built from an absolute path yields an absolute string
     * here.
     */
    public String toRelativePath(File file) {
        return file.getPath();
    }

    public String toNormalizedString(String string) {
        return ro.evvono.dvt.utils.Utils.normalizePath(string);
    }

    /**
     * Looks up the project's Persistence through RfManager and, if one exists, saves the whole
     * project with the three flags passed through and a regular persistence mode; without a
     * Persistence the call does nothing.
     */
    public void updatePersistence(RfProject project, boolean persistenceOutlineChanged, boolean propagateChanges,
            boolean signal)
    {
        IProject prj = project.getProject();
        Persistence persistence = RfManager.getInstance().getPersistence2(prj);
        if(persistence == null) {
            return;
        }
        persistence.saveProject(project, persistenceOutlineChanged, propagateChanges, signal, 
                BuildConfigManagerCommon.PersistenceModeWrapper.createRegular());
    }

    /**
     * A project with no Persistence counts as stale and gives true; otherwise the answer is
     * whatever isNotSaving reports.
     */
    public boolean isPersistenceStale(IProject prj) {
        Persistence persistence = RfManager.getInstance().getPersistence2(prj);
        if(persistence == null) {
            return true;
        }
        return persistence.isNotSaving();
    }

    /**
     * Any failure, such as a line outside the document or a missing document, is logged and turned
     * into -1, so callers must treat a negative result as no offset.
     */
    public int getOffsetForLine(RfFileDef flDef, int line) {
        try {
            return DVTDocumentUtils.getLineOffsetOf(flDef.getDocument(), line);
        }
        catch(Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return -1;
    }

    /**
     * Refreshes everything this class attaches to an editor document for one file definition. The
     * order matters: positions are reconnected and element indicators and foldings gathered first;
     * only after a fresh parse is the document registered under the file's parser path, the
     * subclass hooks run and file foldings added; factory override annotations come last and are
     * added on every call. Any exception in any step is logged and ends the remaining steps.
     */
    public void updateReflectionAnnotations(IDocument doc, RfFileDef flDef, 
            DVTConnectPositionToDocumentProvider doconnProvider, boolean parsedNow)
    {
        try {
            if(doc == null) {
                return;
            }
            // The REFLECTION position category must already exist on the document; if it does not,
            // the document is not prepared for reflection positions and nothing is done.
            if(!doc.containsPositionCategory("REFLECTION")) {
                return;
            }
            // The override provider is required: its enabled flag selects the refresh mode and its
            // annotation map receives every indicator.
            DVTOverrideAnnotationProvider prov = doconnProvider.getOverrideProvider();
            if(prov == null) {
                return;
            }
            // Unless only the project relations are refreshed (the provider's flag), the category
            // is recreated to drop stale positions before children reconnect their positions to it.
            if(!prov.isEnabled()) {
                doc.removePositionCategory("REFLECTION");
                doc.addPositionCategory("REFLECTION");
            }

            // Walks the whole definition tree of the file; when parsedNow is true the walk also
            // fills the indicator map and the folding set.
            connectChildPositions(flDef, doc, doconnProvider, parsedNow);

            if(parsedNow) {
                
                // Both registrations use the same parser path: one links the document to the path,
                // the other adds it to the project's document map.
                updateParserPath(doc, flDef.getParserPath());
                updateParserPathForProject(doc, flDef.getParserPath(), flDef.getRfProject().getProject());

                // onFileDefUpdated runs before onDocumentConnected, and both only after the
                // document has been registered under its parser path.
                onFileDefUpdated(doc, flDef);
                onDocumentConnected(doc, flDef, doconnProvider);
                
                // add colapsing regions
                addFileFoldings(doc, flDef);
            }
            
            // add annotations related to factory override
            addFactoryOverrideAnnotations(doc, flDef, prov);
        }
        catch(Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * For each object created in this file that is affected by a factory override add an annotation on its line
     * with "affected by factory override"
     */
    protected void addFactoryOverrideAnnotations(IDocument doc, RfFileDef flDef, DVTOverrideAnnotationProvider prov)
            throws BadLocationException
    {
        // Only files with a parser path and a project, and only when the builder holds factory
        // overrides at all, get these annotations.
        ParserPath parserPath = flDef.getParserPath();
        if(parserPath == null) {
            return;
        }
		if(flDef.getRfProject() == null) {
            return;
        }
		if(XXVMBuilder.INSTANCE.getFactoryOverrides() == null) {
            return;
        }
        Map<Annotation, Position> overrideAnnotationMap = prov.getAnnotationPositions();
        // The builder keeps its factory overrides as a map of collections; they are flattened into
        // one list, so an override is handled once for each collection it appears in.
        List<IXXVMFactoryOverrideElement> factoryOverrideElements = XXVMBuilder.INSTANCE.getFactoryOverrides().values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        for(IXXVMFactoryOverrideElement factoryOverride : factoryOverrideElements) {
			List<? extends IXXVMObject> objBuilders = factoryOverride.getAppliedTo();
			if(objBuilders == null) {
                continue;
            }
            // Keeps only the objects whose definition lies in this file, comparing the file path
            // of their GoToInfo with this file's parser path string; objects without definition
            // info are dropped.
            List<? extends IXXVMObject> objectsInFile = objBuilders.stream().filter(obj -> {
                GoToInfo newExprGoToInfo = obj.getDefinitionInfo();
                if(newExprGoToInfo == null) {
                    return false;
                }
                return Objects.equals(flDef.getParserPath().path, newExprGoToInfo.filePath);
            }).collect(Collectors.toList());
            for(IXXVMObject xxvmObject : objectsInFile) {
				GoToInfo factoryOverrideGoToInfo;
                // The annotation points at the last element of the override chain when the chain
                // is not empty, otherwise at the override itself; for a chain of three elements it
                // is the third one's GoToInfo.
                List<? extends IXXVMFactoryOverrideElement> factoryOverrideElementsSuffix = factoryOverride.getChain();
                if(factoryOverrideElementsSuffix.isEmpty()) {
					factoryOverrideGoToInfo = factoryOverride.getGoToInfo();
				}
                else {
					factoryOverrideGoToInfo = factoryOverrideElementsSuffix.get(factoryOverrideElementsSuffix.size() - 1).getGoToInfo();
				}
                // Without a target location there is nothing to link to, so this object gets no
                // annotation.
                if(factoryOverrideGoToInfo == null) {
                    continue;
                }
                GoToInfo newExprGoToInfo = xxvmObject.getDefinitionInfo();
                if(newExprGoToInfo == null) {
                    continue;
                }
                Position position = new DVTPosition(doc.getLineOffset(newExprGoToInfo.line - 1), 0);
                // Type 4 is the factory override kind, the value getIndicatorPrefix maps to its
                // factory override text; the target file is resolved from the override's file path
                // through the project.
                Annotation annotation = new DVTEditorCommon.OverrideIndicator(
                        4, 
                        "affected by factory override " + getGoToDescription(factoryOverrideGoToInfo),
                        flDef.getRfProject().getFileDefUsingParserPath(new ParserPath(factoryOverrideGoToInfo.filePath)),
                        factoryOverrideGoToInfo.line, 
                        "ro.evvono.vlogdt.ui.editor.VlogEditor");
                // Goes into the provider's annotation map, the same map the element indicators are
                // written to.
                overrideAnnotationMap.put(annotation, position);
            }
        }

    }

    /**
     * Depth-first walk over the definition tree under el. For each child not inside an encrypted
     * region it may reconnect the child's position to the document, add its indicator and add its
     * foldings, then descends into the child. Both the override and folding providers are
     * required; without either the walk does nothing. An encrypted child is skipped together with
     * its whole subtree.
     */
    protected void connectChildPositions(RfDefElement el, IDocument doc, DVTConnectPositionToDocumentProvider doconnProvider, boolean parsedEdiorFile)
    throws BadPositionCategoryException
    {
        DVTOverrideAnnotationProvider prov = doconnProvider.getOverrideProvider();

        DVTSemanticFoldingProvider semanFoldProvider = doconnProvider.getFoldingProvider();

        if(prov == null || semanFoldProvider == null) {
            return;
        }

        Collection<RfDefElement> children = el.getChildren();
        if(children == null || children.isEmpty()) {
            return;
        }

        // These collections belong to the providers and are filled in place; nothing in this
        // method clears them.
        Map<Position, Position> al = prov.getTargetPositions();
        Map<Annotation, Position> markers = prov.getAnnotationPositions();
        Set<DVTSemanticFoldingPosition> al1 = semanFoldProvider.getPositions();

        DVTEditor vleditor = doconnProvider.getEditor();

        for(RfDefElement child : children) {
            if(child.isInsideEncrypted()) {
                continue;
            }

            // Positions are connected unless only the project relations are refreshed (the
            // provider's flag); then only indicators and foldings are refreshed.
            if(!prov.isEnabled()) {
                // Links the child's position into the provider's target-position map and the
                // document provider's positions.
                child.connectPositionToDocument(doc, al, doconnProvider.getPositions());
            }
            
            // Indicators and foldings are only gathered for a freshly parsed editor file; foldings
            // further need the folding provider to be enabled.
            if (parsedEdiorFile) {
                addElementIndicator(markers, child);
            }

            if (parsedEdiorFile && semanFoldProvider.isEnabled()) {             
                addFoldingPositions(al1, child, doc, vleditor);
            }

            // A child that reports the very same children collection as its parent would lead this
            // recursion back to the same list without end, so such a child is not descended into.
            if(child.getChildren() == children) {
                continue;
            }

            connectChildPositions(child, doc, doconnProvider, parsedEdiorFile);
        }
    }

    /**
     * Removes the semantic problems recorded for the project through the shared
     * SemanticErrorsManager.
     */
    public void clearSemanticErrors(IProject prj) {
        SemanticErrorsManager.getInstance().clearSemanticProblems(prj);
    }

    public void setSemanticErrors(IRfSingleLangProject singleLangProj, List<RfSemanticError> errors, 
            boolean persistent) {
        // Errors are reported against the IProject behind the reflection project, with the
        // persistent flag passed through.
        SemanticErrorsManager.getInstance().reportSemanticErrors(singleLangProj.getProject(), errors, persistent);
    }

    /**
     * Returns CodePreprocFileInfo for given file or null if one doesn't exist.
     */
    protected CodePreprocFileInfo getFilePreprocInfo(RfFileDef file)
    {
        // A missing file, or a file without a project, gives null, the same as a file with no
        // preprocessing entry.
        if(file == null) {
            return null;
        }
        RfProject project = file.getRfProject();

        if(project == null) {
            return null;
        }
        return getPreprocInfo(project, file.getParserPath());
    }

    /**
     * Returns CodePreprocFileInfo for given file or null if one doesn't exist.
     */
    public CodePreprocFileInfo getPreprocInfoByPath(RfProject project, String path)
    {
        // Wraps the string in a new ParserPath before the map lookup, so a match depends on
        // ParserPath equality with the key stored in the preprocessing table.
        return getPreprocInfo(project, new ParserPath(path));
    }

    /**
     * Returns CodePreprocFileInfo for given file or null if one doesn't exist.
     */
    public CodePreprocFileInfo getPreprocInfo(RfProject project, ParserPath path)
    {
        // Each level, the project, its preprocessing table and that table's map of per-file infos,
        // may be missing; any missing level yields null instead of an exception.
        if(project == null) {
            return null;
        }
        VlogPreprocessingInfo preprocTable = project.getPreprocessingTable();
        if(preprocTable == null) {
            return null;
        }
        Map<ParserPath, CodePreprocFileInfo> preprocFileInfos = preprocTable.getCodePreprocFileInfos();
        if(preprocFileInfos == null) {
            return null;
        }

        return preprocFileInfos.get(path);
    }

    public int getEditorLineCount() {
        return VlogPlugin.getInstance().getLspStore().getInt("editor.numberOfLines");
    }

    /**
     * When only the decoration is updated, the shadow overlay is added at the bottom left without
     * any lookup, and decoration must then not be null; otherwise decoration is ignored and the
     * annotation path runs. addElementIndicator calls this with a null decoration and false.
     */
    public void addShadowIndicator(RfNamedElement field, Map<Annotation, Position> markers, int offset,
            IDecoration decoration, boolean updateDecorationOnly)
    {
        if(updateDecorationOnly) {
            decoration.addOverlay(DVTImages.DESC_OVR_SHADOWS, IDecoration.BOTTOM_LEFT);
        }
        else {
            addShadowIndicator(field, markers, offset);
        }
    }

    /**
     * Looks for a covergroup with the same name in the ancestor classes of the field's enclosing
     * class and, if one is found whose declaration lies in a file with a parser path, puts a
     * shadow annotation, type 2, at offset. For example, covergroup cg in class B whose parent A
     * also declares cg gets a zero-length annotation at its own offset that links to A's
     * declaration.
     */
    public void addShadowIndicator(RfNamedElement field, Map<Annotation, Position> markers, int offset)
    {
        if(field == null) {
            return;
        }
        String fieldName = field.getName();
        RfNamedElement scope = field.getEnclosingScope();

        RfCovergroup fieldDeclaration = null;
        // The search starts at the parent, so a covergroup never matches itself. When getParent
        // returns null, continue re-tests the condition and the loop ends; an enclosing scope that
        // is not a class ends it at once.
        while(scope != null && scope instanceof RfClass) {

            scope = ((RfClass)scope).getParent();
            if(scope == null) {
                continue;
            }

            fieldDeclaration = scope.getLocalMember(RfCovergroup.class, fieldName, true);
            if(fieldDeclaration != null) {
                break;
            }
        }
        if(fieldDeclaration == null) {
            return;
        }
        RfDefElement declaration = fieldDeclaration.getDeclaration();
        if(declaration == null || declaration.getDefFile() == null || declaration.getDefFile().getParserPath() == null)
        {
            return;
        }

        StringBuilder annotationDescription = new StringBuilder();

        int annotationType = 2;

        annotationDescription.append("shadows ");
        annotationDescription.append("covergroup ");
        // The link label is the declaration's printed scope followed directly by the name.
        String displayScopePrefix = fieldDeclaration.printScope() + fieldName;
        annotationDescription.append(ro.evvono.dvt.ui.Utils.toMarkdownLink(displayScopePrefix, declaration));

        // Zero length: the annotation marks a point, not a range.
        Position position = new DVTPosition(offset, 0);

        Annotation annotation
        = new DVTEditorCommon.OverrideIndicator(annotationType, annotationDescription.toString(), 
                declaration.getDefFile(), declaration.getStartLine(), 
                "ro.evvono.vlogdt.ui.editor.VlogEditor");

        markers.put(annotation, position);
    }

    public void addOverrideIndicator(RfNamedElement field, Map<Annotation, Position> markers, int offset,
            IDecoration decoration, boolean updateDecorationOnly)
    {
        if(updateDecorationOnly) {
            decoration.addOverlay(DVTImages.DESC_OVR_OVERRIDES, IDecoration.BOTTOM_LEFT);
        }
        else {
            addOverrideIndicator(field, markers, offset);
        }
    }

    /**
     * Same ancestor search as addShadowIndicator but for constraints, also skipping fields inside
     * encrypted regions, and with type 0, so the annotation reads as an override of the nearest
     * ancestor constraint with the same name.
     */
    public void addOverrideIndicator(RfNamedElement field, Map<Annotation, Position> markers, int offset)
    {
        if(field == null) {
            return;
        }
        if(field.isInsideEncrypted()) {
            return;
        }

        String fieldName = field.getName();
        RfNamedElement scope = field.getEnclosingScope();

        RfConstraint fieldDeclaration = null;
        while(scope != null && scope instanceof RfClass) {
            scope = ((RfClass)scope).getParent();
            if(scope == null) {
                continue;
            }
            fieldDeclaration = scope.getLocalMember(RfConstraint.class, fieldName, true);
            if(fieldDeclaration != null) {
                break;
            }
        }
        if(fieldDeclaration == null) {
            return;
        }
        RfDefElement declaration = fieldDeclaration.getDeclaration();
        if(declaration == null || declaration.getDefFile() == null || declaration.getDefFile().getParserPath() == null)
        {
            return;
        }

        StringBuilder annotationDescription = new StringBuilder();

        int annotationType = 0;

        annotationDescription.append("overrides ");
        annotationDescription.append("constraint ");
        String displayScopePrefix = fieldDeclaration.printScope() + fieldName;
        annotationDescription.append(ro.evvono.dvt.ui.Utils.toMarkdownLink(displayScopePrefix, declaration));

        Position position = new DVTPosition(offset, 0);

        Annotation annotation
        = new DVTEditorCommon.OverrideIndicator(annotationType, annotationDescription.toString(), 
                declaration.getDefFile(), declaration.getStartLine(), 
                "ro.evvono.vlogdt.ui.editor.VlogEditor");

        markers.put(annotation, position);
    }

    /**
     * Returns the function from a parent scope that the given function overrides or shadows, or null
     */
    public RfFunction getFunctionForElement(RfNamedElement field) {
        if(field == null) {
            return null;
        }
        if(field.isInsideEncrypted()) {
            return null;
        }      
        // Predefined functions are resolved by name in the direct parent of their class only: the
        // parent's local predefined function with the same name is returned when it has
        // definitions, otherwise the function itself. A predefined function outside a class, or in
        // a class without a parent, also returns itself.
        RfNamedElement scope = field.getEnclosingScope();

        RfFunction result = null;
        if (field instanceof RfPredefinedFunction){
            result = (RfFunction) field;

            if (scope != null && scope instanceof RfClass) {
                RfNamedElement parent = ((RfClass)scope).getParent();
                if(parent != null) {
                    RfPredefinedFunction predefFunction = 
                            parent.getLocalMember(RfPredefinedFunction.class, field.getName(), false);

                    // If the parent does not declare the predefined function locally, or that
                    // declaration has no definitions, the function itself is returned.
                    if(predefFunction == null || predefFunction.hasNoDefs(false)){
                        return result; 
                    }

                    result = predefFunction;
                }
            }

        }
        else  {
            // Every other element must be an RfFunction, since it is cast before the search;
            // findOverriddenFunction decides the result, which may be null.
            result = RfBatchUtils.findOverriddenFunction((RfFunction)field, false);
        }
        return result;

    }

    /**
     * finding if the element is overriding , implementing or shadowing an other element 
     */
    public int getOverrideKind(RfFunction function, boolean constructor, String functionReflectedSignature, boolean isVirtual){
        // Result codes follow getIndicatorPrefix: 0 overrides, 1 implements, 2 shadows. A
        // constructor always counts as an override and a non-virtual function as a shadow.
        int annotationType = 2; 
        if(constructor) {
            annotationType = 0; 
        }
        else if(isVirtual) {
            String virtualObj = functionReflectedSignature;
            if(virtualObj.startsWith("virtual ") || virtualObj.contains(" virtual ")) {

            }
            else if(virtualObj.startsWith("extern ")) {
                virtualObj = "extern virtual " + virtualObj.substring("extern ".length());
            }
            else {
                virtualObj = "virtual " + virtualObj;
            }

            // For a virtual function the kind depends on its enclosing class, looked up among
            // namedElementClasses: an interface class or a pure function gives 1, any other class
            // 0. If no such class encloses the function the result stays 2. For example, a
            // non-pure virtual function in an ordinary class yields 0, overrides.
            RfNamedElement enclosingScope = function.getEnclosingScope(namedElementClasses);
            if(enclosingScope != null && enclosingScope instanceof RfClass) {
                if(((RfClass)enclosingScope).isInterfaceClass() || function.isPure()) {
                    annotationType = 1;
                }
                else {
                    annotationType = 0;
                }
            }
        }
        return annotationType;
    }

    /**
     * Maps an indicator type to the text placed before the link; 3 and any other unlisted value
     * give null. Only the type 4 text has no trailing space.
     */
    public String getIndicatorPrefix(int type){
        String prefix = null;
        switch(type) {
            case 0:                
                prefix = "overrides ";
                break;
            case 1:
                prefix = "implements ";
                break;
            case 2:
                prefix = "shadows ";
                break;
            case 4:
                prefix = "factory overrides";
                break;
        }
        return prefix;
    }

    /**
     * Adds foldings for port connections and class parameters declaration
     */
    protected void addPortAndParamFoldings(Set<DVTSemanticFoldingPosition> folds, IDocument doc, RfDefElement element,
            DVTEditor vleditor) throws BadLocationException, BadPartitioningException {
        // Needs the editor for brace matching and applies only to field definitions whose element
        // is an RfInstance. It can add two foldings for one instance: one over the port connection
        // list and one over the parameter value list.
        if(vleditor == null) {
            return;
        }
        if (!(element instanceof RfFieldDef)) {
            return;
        }

        if(!(element.getNamedElement() instanceof RfInstance instance)) {
            return;
        }
        
        // Collects the instance's port connection operators; when there are none the port folding
        // is skipped but the parameter folding is still tried.
        List<IHidOperator> instancePortOps = instance.getHidOperators(new HidOperatorQualifier[] { HidOperatorQualifier.IS_PORT_CONNECTION },
                true, false);
        if(instancePortOps != null && !instancePortOps.isEmpty()) {
            DVTSemanticFoldingPosition foldComp = createInstanceBlockFolding(instancePortOps, doc, instance, vleditor,
                    HidQualifierCache.IS_PORT_CONNECTION_QUALIFIER);
            if(foldComp != null) {
                folds.add(foldComp);
            }
        }

        // adding foldings for class parametes
        DataType dataType = instance.getDataType();
        if(dataType == null) {
            return;
        }
        // Parameter values come from the data type's parameter value holder: a visitor restricted
        // to the generic value qualifiers gathers the matching operators, starting at the holder.
        HidOperatorVisitor hidOperatorVisitor = new HidOperatorVisitor(ELConstants.genericValueQualifiers, false);
        RfHidHolder genericHidHolder = dataType.getParamValuesHolder();
        if(genericHidHolder == null) {
            return;
        }
        genericHidHolder.visitHidObject(null, hidOperatorVisitor);
        List<IHidOperator> genericValueOps = hidOperatorVisitor.getObjects();
        if(genericValueOps == null || genericValueOps.isEmpty()) {
            return;
        }
        DVTSemanticFoldingPosition foldComp = createInstanceBlockFolding(genericValueOps, doc, instance, vleditor,
                HidQualifierCache.IS_GENERIC_VALUE_QUALIFIER);
        if(foldComp == null) {
            return;
        }
        folds.add(foldComp);
    }

    /**
     * Creates folding positions between class parameters or instance ports declaration
     */
    protected DVTSemanticFoldingPosition createInstanceBlockFolding(List<IHidOperator> portAndparameterValuesOps,
            IDocument doc, RfInstance instance, DVTEditor vleditor,
            long qualifier) throws BadLocationException, BadPartitioningException {
        // The folding is anchored on the first operator of the list, whose offset must lie inside
        // the document.
        int offset = ro.evvono.dvt.utils.Utils.getOperatorOffset(portAndparameterValuesOps, 0);

        if(offset < 0 || offset > doc.getLength()) {
            return null;
        }

        // Find layer opening brace
        int openingBraceOffset;
        try {
            // Searches for '(' starting from that offset; a BadLocationException from the scan
            // means no folding.
            openingBraceOffset = DVTFileUtils.getInstance().scanForChar('(', offset, false, 100, doc);
        }
        catch(BadLocationException e) {
            return null;
        }
        // The fold starts at the beginning of the line holding '(', not at the brace itself.
        IRegion line = doc.getLineInformationOfOffset(openingBraceOffset);
        int endOfFirstPortAndparameterValuesOffset = line.getOffset();
        if(endOfFirstPortAndparameterValuesOffset < 0 || endOfFirstPortAndparameterValuesOffset > doc.getLength()) {
            return null;
        }

        // Find layer closing brace
        int closingBraceOffset;
        // findMatchEnd returns -1 when no matching ')' is found.
        closingBraceOffset = DVTFileUtils.getInstance().findMatchEnd(openingBraceOffset, vleditor, doc);
        if(closingBraceOffset == -1) {
            return null;
        }
        line = doc.getLineInformationOfOffset(closingBraceOffset);
        // The end is one past the end of the line holding ')', taking one delimiter character into
        // the fold. For example, '(' on a line starting at 200 and ')' on a line starting at 340
        // with length 20 give an end of 361 and a fold length of 161. On the document's last line
        // without a delimiter the end exceeds getLength and no fold is made.
        int endOfLastPortAndparameterValuesOffset = line.getOffset() + line.getLength() + 1;
        if(endOfLastPortAndparameterValuesOffset < 0 || endOfLastPortAndparameterValuesOffset > doc.getLength()) {
            return null;
        }

        // A fold that would be empty or inverted is dropped.
        if(endOfLastPortAndparameterValuesOffset <= endOfFirstPortAndparameterValuesOffset) {
            return null;
        }

        int length = endOfLastPortAndparameterValuesOffset - endOfFirstPortAndparameterValuesOffset;
        // Only the port connection qualifier selects the port block type; any other qualifier
        // value is taken as a parameter block.
        String type = (qualifier == HidOperatorQualifier.IS_PORT_CONNECTION.value()) ? "instance_port_block"
                : "instance_parameter_block";
        Position position = new DVTSemanticFoldingPosition(endOfFirstPortAndparameterValuesOffset, length, type);
        return (DVTSemanticFoldingPosition)position;
    }
        
    /**
     * Adds an always folding for action block definitions whose block is an always block, over the
     * region the shared folding helper computes; a null region adds nothing.
     */
    protected void addAlwaysFolding(Set<DVTSemanticFoldingPosition> folds, IDocument doc, RfDefElement element)
            throws BadLocationException
    {
        if(!(element instanceof RfActionBlockDef)) {
            return;
        }

        // The named element of an action block definition is cast to RfActionBlock; a null element
        // skips the folding.
        RfActionBlock actionBlock = (RfActionBlock) ((RfActionBlockDef) element).getNamedElement();
        if(actionBlock == null) {
            return;
        }

        if(!actionBlock.isAlways()){
            return;
        }

        IRegion region = DVTUtilsCommon.INSTANCE.getFoldingRegion(element, doc);
        if(region == null) {
            return;
        }

        String type = "always";
        int offset = region.getOffset();
        int length = region.getLength();
        Position position = new DVTSemanticFoldingPosition(offset, length, type);
        folds.add((DVTSemanticFoldingPosition) position);

    }

    /**
     * Adds the semantic foldings (always blocks, port and parameter blocks, assertions) for the given element
     */
    protected void addFoldingPositions(Set<DVTSemanticFoldingPosition> folds, RfDefElement element, IDocument doc,
            DVTEditor vleditor)
    {
        // Each adder checks the element kind itself, so all three are called for every element. A
        // BadLocationException or BadPartitioningException from one is logged and skips the adders
        // after it, for this element only.
        try {
            addAlwaysFolding(folds, doc, element);
            addPortAndParamFoldings(folds, doc, element, vleditor);
            addAssertionFolding(folds, doc, element);
        }
        catch(BadLocationException | BadPartitioningException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }


    /**
     * Adds foldings for assertion expect blocks
     */
    private void addAssertionFolding(Set<DVTSemanticFoldingPosition> folds, IDocument doc, RfDefElement element)
            throws BadLocationException
    {
        // Only assert-expect definitions fold, over the helper's region, with type assertion.
        if(!(element instanceof RfAssertExpectDef)) {
            return;
        }

        IRegion region = DVTUtilsCommon.INSTANCE.getFoldingRegion(element, doc);
        if(region == null) {
            return;
        }

        String type = "assertion";
        int offset = region.getOffset();
        int length = region.getLength();
        Position position = new DVTSemanticFoldingPosition(offset, length, type);
        folds.add((DVTSemanticFoldingPosition) position);
    }

    /**
     * Resolves the function this one overrides, implements or shadows and either adds the matching
     * overlay to decoration or puts an annotation with a link into markers. Nothing is added when
     * no related function is found or its target has no file with a parser path.
     */
    public void addFunctionIndicator(RfNamedElement function, Map<Annotation, Position> markers, int offset,
            IDecoration decoration, boolean updateDecorationOnly) {
        RfFunction field = getFunctionForElement(function);
        if(field == null){
            return;
        }
        // Only user functions report whether a parent is virtual; predefined functions keep false
        // and take the separate branch below.
        boolean parentVirtual = false;
        if (!(function instanceof RfPredefinedFunction)){
            parentVirtual = ((RfFunction)function).isParentVirtual();
        }

        String functionReflectedSignature = getFunctionDescription(field);
        int annotationType = 2;
        Position position = new DVTPosition(offset, 0);

        // A task never counts as a constructor.
        boolean isConstructor = !((RfFunction)function).isTask() && ((RfFunction)function).isConstructor();
        RfDefElement declaration = field.getDeclaration();
        // Default behavior is to go to the declaration. If the preference is set, then jump to 
        // the implementation if the function is defined
        if(PrefConst.getJumpToDefinedFunctionTaskLayer()){
            RfDefElement implementation = field.getImplementation();
            if(implementation != null){
                declaration = implementation;
            }
        }

        if(declaration == null ||
                declaration.getDefFile() == null || declaration.getDefFile().getParserPath() == null) {
            return;
        }


        annotationType = 2;
        String prefix = getIndicatorPrefix(annotationType);

        RfFileDef defFile = declaration.getDefFile();
        int startLine = declaration.getStartLine();

        if(function instanceof RfPredefinedFunction){
            // a predefined function found in a parent class is shadowed, otherwise the function is implemented
            if(field instanceof RfPredefinedFunction && field != function){
                annotationType = 2;
            }
            else {
                annotationType = 1;
                defFile = null;
                startLine = 0;
            }
        }
        else {
            annotationType = getOverrideKind(field, isConstructor, functionReflectedSignature, parentVirtual);
        }
        prefix = getIndicatorPrefix(annotationType);

        // In decoration mode only the overlay for the kind is added and no annotation is created;
        // type 4 reuses the override image.
        if(updateDecorationOnly) {
            switch(annotationType) {
                case 0:
                    decoration.addOverlay(DVTImages.DESC_OVR_OVERRIDES, IDecoration.BOTTOM_LEFT);
                    break;
                case 1:
                    decoration.addOverlay(DVTImages.DESC_OVR_IMPLEMENTS, IDecoration.BOTTOM_LEFT);
                    break;
                case 2:
                    decoration.addOverlay(DVTImages.DESC_OVR_SHADOWS, IDecoration.BOTTOM_LEFT);
                    break;
                case 4:
                    decoration.addOverlay(DVTImages.DESC_OVR_OVERRIDES, IDecoration.BOTTOM_LEFT);
                    break;
            }
        }
        else {

            // The annotation text is the prefix followed by a link labelled with the subclass's
            // description of the related function, placed as a zero-length position at offset.
            Annotation annotation
                    = new DVTEditorCommon.OverrideIndicator(annotationType,
                            prefix + ro.evvono.dvt.ui.Utils.toMarkdownLink(functionReflectedSignature, declaration), defFile,
                            startLine, "ro.evvono.vlogdt.ui.editor.VlogEditor");

            markers.put(annotation, position);
        }
    }

    /**
     * Chooses the indicator for one definition element by its kind: constraint, covergroup,
     * function or field. Elements without a file, without a parser path, or with reparse info set
     * get none; decoration is always passed as null with annotation mode.
     */
    protected void addElementIndicator(Map<Annotation, Position> markers, RfDefElement element) 
    {

        RfFileDef defFile = element.getDefFile();
        if(defFile == null || defFile.getParserPath() == null) {
            return;
        }
        if(element.getReparseInfo() != null) {
            return;
        }

        if(element instanceof RfConstraintDef) {
            addOverrideIndicator(element.getNamedElement(), markers, element.getStartOffset(), null, false);
        }
        else if (element instanceof RfCovergroupDef) {
            RfNamedElement namedElement = element.getNamedElement();
            // Anonymous covergroups have no name to match, so they get no shadow indicator.
            if(!namedElement.isAnonymous()) {
                addShadowIndicator(namedElement, markers, element.getStartOffset(), null, false);
            }
        }
        else if(element instanceof RfFunctionDef) {
            addFunctionIndicator(element.getNamedElement(), markers, element.getStartOffset(), null, false);
        }
        else if(element instanceof RfFieldDef) {

            // A field is compared by name with the local fields of each ancestor class in turn,
            // nearest first; the first match produces a shadow annotation at the element's start
            // and ends the method. If the matching field has no declaration, the method ends
            // without any annotation and farther ancestors are not searched.
            RfNamedElement field = element.getNamedElement();
            if(field != null) {
                String fieldName = field.getName();
                RfNamedElement scope = field.getEnclosingScope();

                if(scope instanceof RfClass) {
                    RfClass parent = ((RfClass)scope).getParent();
                    while(parent != null) {
                        RfField fieldDeclaration = parent.getLocalMember(RfField.class, fieldName, true);
                        if(fieldDeclaration != null) {
                            String fieldReflectedSignature = fieldDeclaration.getSignature();
                            RfDefElement declaration = fieldDeclaration.getDeclaration();
                            if(declaration == null) {
                                return;
                            }
                            int annotationType = 2;
                            String prefix = getIndicatorPrefix(annotationType);

                            Position position = new DVTPosition(element.getStartOffset(), 0);

                            Annotation annotation
                                    = new DVTEditorCommon.OverrideIndicator(annotationType,
                                            prefix + ro.evvono.dvt.ui.Utils.toMarkdownLink(fieldReflectedSignature, declaration),
                                            declaration.getDefFile(), declaration.getStartLine(),
                                            "ro.evvono.vlogdt.ui.editor.VlogEditor");

                            markers.put(annotation, position);
                            return;
                        }
                        parent = parent.getParent();
                    }
                }
            }
        }
    }

    /**
     * Moves the offset after the clocking declarations of the element and, if it falls inside a preprocessor
     * usage range, to the end of that range
     * @param document doc
     * @param offset offset to adjust
     * @param definitionElement definitionElement
     * @return adjusted offset
     */
    public int adjustForPreprocessor(IDocument document, int offset, RfDefElement definitionElement)
    {
        // The incoming offset is kept only when there is no element, no project or no clocking
        // operator; otherwise it is replaced by the largest clocking close boundary in the
        // element. That boundary is then moved to the end of the first preprocessor usage range
        // containing it, bounds inclusive. For example, a boundary of 120 with a range [100, 150]
        // gives 150, while a range [130, 160] leaves 120.
        try {
        	if(definitionElement == null) {
                return offset;
            }

            RfProject rfProject = definitionElement.getRfProject();
            if(rfProject == null) {
                return offset;
            }

            int timeScaleCloseBoundary = getTimeScaleCloseBoundary(definitionElement);
            if(timeScaleCloseBoundary < 0) {
                return offset;
            }
            offset = timeScaleCloseBoundary;

            CodePreprocFileInfo preprocFileInfo = 
                    Utils.getInstance().getPreprocInfo(rfProject, definitionElement.getParserPath());
            if(preprocFileInfo == null) {
                return offset;
            }

            CodePreprocLineInfo[] sortedRawPreprocLineInfo = preprocFileInfo.getSortedRawPreprocLineInfo();
            if(sortedRawPreprocLineInfo == null || sortedRawPreprocLineInfo.length == 0) {
                return offset;
            }

            if(sortedRawPreprocLineInfo[0] == null) {
                return offset;
            }

            // Only the first preprocessing entry is compared: if its line offset plus column lies
            // after the boundary, the ranges are not scanned and the boundary is returned.
            if(document.getLineOffset(sortedRawPreprocLineInfo[0].getLine()) +
                    sortedRawPreprocLineInfo[0].getColumn() > timeScaleCloseBoundary)
            {
                return offset;
            }

            // Each range is a two-element list of start and end offsets; the first range that
            // contains the offset wins.
            List<List<Integer>> ranges = preprocFileInfo.getPreprocUsageOffsetRangesForDocument(document);
            for(List<Integer> range : ranges) {
                Integer start = range.get(0);
                Integer end = range.get(1);
                if(offset >= start && offset <= end) {
                    return end.intValue();
                }
            }
            return offset;
        }
        catch(Exception e) {
            // Because offset may already hold the clocking boundary when the exception occurs, the
            // value returned after logging can differ from the argument.
            DVTLogger.INSTANCE.logError(e);
        }
        return offset;
    }

    /**
     * Visits the operators of the element's named element only when it is a design element;
     * otherwise, or when no clocking operator is found, the result is -1.
     */
    private int getTimeScaleCloseBoundary(IRfDefElement definitionElement)
    {
        TimeScaleOperatorVisitor timeScaleVisitor = new TimeScaleOperatorVisitor();
        if(definitionElement.getNamedElement() instanceof IRfDesignElement) {
            ((IRfDesignElement)definitionElement.getNamedElement()).visitHidObject(null, timeScaleVisitor);
        }
        return timeScaleVisitor.getMaxBoundary();
    }

    /**
     * Supplies the signature text used as the link label in function indicators and handed to
     * getOverrideKind.
     */
    protected abstract String getFunctionDescription(RfFunction field);

    /**
     * Supplies the text appended after the factory override wording of each annotation.
     */
    protected abstract String getGoToDescription(GoToInfo factoryOverrideGoToInfo);

    /**
     * Called after onFileDefUpdated, and only when the file was parsed now.
     */
    protected abstract void onDocumentConnected(IDocument doc, RfFileDef flDef,
            DVTConnectPositionToDocumentProvider doconnProvider);

    /**
     * Called after the {@link RfFileDef} was updated.
     */
    protected abstract void onFileDefUpdated(IDocument doc, RfFileDef flDef);

    /**
     * Adds foldings regions to the file
     */
    protected abstract void addFileFoldings(IDocument doc, RfFileDef flDef);

    /**
     * Associate document to ParserPath
     */
    public abstract void updateParserPath(IDocument doc, ParserPath parserPath);

    /**
     * Add document to project document IDs map
     */
    public abstract void updateParserPathForProject(IDocument doc, ParserPath parserPath, IProject project);

    protected abstract VlogSVlog createVlogParser(IProject prj);   

    /**
     * Quickly parse an expression and return its value.
     * @param expression The expression to be parsed
     * @param expValueContext The context file in which the expression value is to be computed
     * @param defines Defines table used for preprocessing the expression
     * @param toolCompatibility The tool compatibility used for parsing
     * @param strict selects the parsing standard
     * @param project The reflection project where the expression is to be lint checked
     * @return The expression's value or null if expression is invalid.
     */
    public IHidObject lintExpression(String expression, String expValueContext, 
            Map<String, String> defines, IBuildConfigParserConstants.ToolCompat toolCompatibility, 
            boolean strict, RfProject project)
    {
        // A null or empty expression, or no project, gives null before any parsing.
        if(expression == null || expression.isEmpty() || project == null) {
            return null;
        }

        // Every call builds a new parser and reads the project's build configuration and task
        // settings afresh, so results follow the current project configuration.
        IProject prj = project.getProject();
        VlogSVlog vlogSVlog = new VlogSVlog();
        VlogPreprocessingInfo preprocessingTable = project.getPreprocessingTable();

        Set<String> pragmas =  BuildConfigManager.getPreprocessTranslatePragmas(prj);
        Set<String> additionalSystemTasks = PersistentTaskManager.getInstance().getTaskPrefixes();
        boolean ptmdTasks = PersistentTaskManager.getInstance().isZXEnabled();
        boolean ptmeTasks = PersistentTaskManager.getInstance().isZVAREnabled();
        boolean preserveSpaces = BuildConfigManager.isParallelLexParseEnabled(prj);
        boolean ignoreTranslateOff = BuildConfigManager.isFlagAe(prj);
        boolean ignoreProtectedMacros = BuildConfigManager.isFlagAg(prj);
        boolean preserveNonAscii = BuildConfigManager.isFlagAc(prj);
        boolean allowInvalidEscapes = BuildConfigManager.isFlagZ(prj);
        boolean allowEscapedComments = BuildConfigManager.hasMemoryTags(prj);
        boolean stripTrailingBackslash = BuildConfigManager.hasMemoryComments(prj);
        boolean instrumentedTasks = BuildConfigManager.isFlagO(prj);
        boolean translateSuppressFormatting = BuildConfigManager.isFlagAR(prj);
        boolean emitChangedefines = false;
        boolean filterChangedefines = false;
        DVTCodeCommentsPreferences codeCommentsPrefs = BuildConfigManager.getCodeCommentsPreferences(prj);
        BuildConfigProperty implicit24Prop = (BuildConfigManager.getKind24Property(prj));
        BuildConfigProperty implicit25Prop = (BuildConfigManager.getKind25Property(prj));
        // parseImplicits returns null for a missing or malformed property, and that null is passed
        // to the parser as is.
        HidImplicit[] implicit24 = Utils.getInstance().parseImplicits(implicit24Prop);
        HidImplicit[] implicit25 = Utils.getInstance().parseImplicits(implicit25Prop);
        // The result is read back from this builder after the parse: it is handed to the parser
        // through the ParamsProvider and gathers the values the parse produces.
        RfHidExpressionBuilder expressionBuilder = 
                RfHidExpressionBuilder.createBuilder(project, project, 
                project, true);

        ParamsProvider paramsProvider = new ParamsProvider();
        paramsProvider.setExpressionBuilder(expressionBuilder);
        // strict selects 6, otherwise 5, as the first argument; the expression text itself is
        // passed as the source, together with the preprocessing table, the defines and
        // expValueContext.
        vlogSVlog.parseFile(strict ? 6 : 5, 
                "dummy lint check", null, "dummy lint check", 
                Collections.emptyList(), toolCompatibility, 
                preprocessingTable, expValueContext, false, defines,
                expression, null, null, null, null, null,false, 1000, emitChangedefines, filterChangedefines, 
                project, false, false, false, codeCommentsPrefs, null, null, false,
                true, null, pragmas, paramsProvider, -1, preserveSpaces, false, 
                additionalSystemTasks, ptmeTasks, ptmdTasks, ignoreTranslateOff, ignoreProtectedMacros, preserveNonAscii,
                allowInvalidEscapes, false, allowEscapedComments, 
                stripTrailingBackslash, instrumentedTasks, translateSuppressFormatting, null, true,
                implicit24, implicit25);

        // Only the first gathered value is returned; an expression that gathers nothing gives
        // null.
        List<IHidObject> parsedObjs = expressionBuilder.getGatheredValues();
        if(parsedObjs == null || parsedObjs.isEmpty()) {
            return null;
        }

        return parsedObjs.get(0);
    }

    /**
     * Splits the property value at its first '/' into two trimmed parts and makes one HidImplicit
     * from each, the part before the slash first. A null property, a value without '/', or one
     * starting with '/' gives null. For example, "a / b" gives implicits from "a" and "b", and
     * "a/" gives "a" and an empty string.
     */
    public HidImplicit[] parseImplicits(BuildConfigProperty implicitProp) {
        if(implicitProp == null) {
            return null;
        }
        String val = implicitProp.getValue();
        int slashIdx = val.indexOf('/');
        if(slashIdx <= 0){
            return null;
        }
        String wiresStr = val.substring(0, slashIdx).trim();
        String regsStr = val.substring(slashIdx + 1).trim();
        return new HidImplicit[] {
                RfHidImplicit.makeImplicit(wiresStr, 283), 
                RfHidImplicit.makeImplicit(regsStr, 283)
        };
    }


}
