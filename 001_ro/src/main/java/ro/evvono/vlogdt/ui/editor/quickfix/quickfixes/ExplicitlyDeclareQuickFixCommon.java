/*
 * Builds an "Explicitly declare" quick fix that inserts a declaration for an undeclared signal,
 * shaped as net type, data type, or both according to proposalType. computeChangeStatus does all
 * the analysis once and caches the result. It finds the element at the marker position and the
 * enclosing declaration, resolves the type, packed and unpacked dimensions and net type, composes
 * the declaration text and asks for an insertion point. getDisplayString and prepareChange both
 * call it first. prepareChange then records one tracked insert edit with a region for each
 * editable part under fixed keys, which configureLinkedPositions reads back to put those parts
 * into linked mode.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtilCommon;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.utils.Utils;

public abstract class ExplicitlyDeclareQuickFixCommon extends AbstractVariableQuickFix {

    /**
     * Keys shared by prepareChange, which records each editable part's region under them, and
     * configureLinkedPositions, which reads the regions back; both sides must use the same four
     * strings.
     */
    private static final String signalTypeKey = "SIGNAL_TYPE";
    private static final String signalNetTypeKey = "SIGNAL_NETTYPE";
    private static final String packedDimKey = "PACKED_DIM";
    private static final String unpackedDimKey = "UNPACKED_DIM";
    private static final String messageFormat = "Explicitly declare ''{0}''"; //$NON-NLS-1$
    private static final String defaultType = "logic";

    private String displayString;

    /**
     * Filled by computeChangeStatus; the four part strings are normalized to "" rather than left
     * null before the declaration is composed.
     */
    private String declarationText, typeText, netTypeText, unpackedDimText, packedDimText;
    /**
     * Document offset where insertText goes: the larger of the computed insertion point and its
     * preprocessor-adjusted value.
     */
    private int insertOffset;

    /**
     * Text returned by computeInsertionPoint for the declaration plus ';'. It can differ from
     * declarationText, which is why prepareChange searches region offsets in this string.
     */
    private String insertText;
    private RfNamedElement targetElement;
    /**
     * Cached outcome of computeChangeStatus. Null means not computed yet; once set, it is returned
     * as is on every later call.
     */
    private CreateChangeStatus computedStatus;
    private ExplicitDeclProposalType proposalType;

    /**
     * The offset argument is kept in kind, which is later passed as the offset to
     * findDeclarationAtOffset and findDeclarationInScope.
     */
    protected ExplicitlyDeclareQuickFixCommon(IMarker marker, ITextViewer editor, IResource resource, int offset,
            ExplicitDeclProposalType proposalType) {
        super(marker, editor);
        this.resource = resource;
        this.kind = offset;
        this.linkedModel = new LinkedModeModel();
        this.proposalType = proposalType;
    }

    /**
     * Does the actual creation of the linked positions for type edit. If we found the signal type (and more precisely the
     * signal type / the signal's net type / the signal's unpacked or packed dimension) then we put this edit in a linked mode.
     */
    protected void configureLinkedPositions() throws Exception
    {
        boolean applyExitPolicy = false;
        // The provider is built on textChange, so prepareChange must have run first with an OK
        // status for the regions read below to belong to this fix.
        linkedPositions = new DVTLinkedPositionProvider(editor, linkedModel, getCategoryId(), true, textChange);
        // First apply the regions for the variable type if any.
        Collection<IRegion> names = textChange.getRegionsFor(signalTypeKey);
        if (names != null && !names.isEmpty())
        {
            applyExitPolicy = true;
            linkedPositions.applyRegions(names, document, -1);
        }
        // Then apply the regions for the variable net type if any.
        names = textChange.getRegionsFor(signalNetTypeKey);
        if (names != null && !names.isEmpty())
        {
            applyExitPolicy = true;
            linkedPositions.applyRegions(names, document, -1);
        }
        // Then apply the regions for the variable unpacked dimensions if any.
        names = textChange.getRegionsFor(unpackedDimKey);
        if (names != null && !names.isEmpty())
        {
            applyExitPolicy = true;
            linkedPositions.applyRegions(names, document, -1);
        }
        // Then apply the regions for the variable packed dimensions if any.
        names = textChange.getRegionsFor(packedDimKey);
        if (names != null && !names.isEmpty())
        {
            applyExitPolicy = true;
            linkedPositions.applyRegions(names, document, -1);
        }

        // The exit policy is installed only when at least one group of regions was applied, and it
        // is anchored at the editor's current cursor.
        if (applyExitPolicy)
        {
            DVTExitPolicyConfig exitPolicyConfig = new DVTExitPolicyConfig(true, editor.getCursor(), "__vlog_partitioning");
            linkedPositions.insertExitPolicy(document, exitPolicyConfig);
        }
    }

    /**
     * Runs the whole analysis at most once and reports OK only after an insertion offset and text
     * are known; every early return leaves computedStatus at ERROR.
     */
    public CreateChangeStatus computeChangeStatus() throws Exception
    {
        if (computedStatus != null)
        {
            return computedStatus;
        }
        // Set before any check, so a failed computation is not retried and a later call returns the
        // first result without recomputing.
        computedStatus = CreateChangeStatus.ERROR;

        if (resource == null || defElement == null || position == null)
        {
            return CreateChangeStatus.ERROR;
        }

        // The document comes from the editor opened or reused for resource, so editor and document
        // are checked only after binding.
        bindDocument(getOrInitEditor(resource).getDocument());

        if (editor == null || document == null)
        {
            return CreateChangeStatus.ERROR;
        }

        IRfSingleLangProject rfProject = defElement.getRfProject();
        if (!(rfProject instanceof RfProject))
        {
            return CreateChangeStatus.ERROR;
        }

        // A null result means the marker position could not be resolved in the project, which
        // fails the fix.
        RfWNamedElementAndScope result = RfUtils.findElementAndScope((RfProject) rfProject, editor, document, position.getOffset());
        if (result == null)
        {
            return CreateChangeStatus.ERROR;
        }

        targetElement = result.getRfNamedElement();

        // With no named element at the position, a macro at the same offset is used instead; a
        // missing parser path or macro ends with ERROR.
        if (targetElement == null)
        {
            ParserPath parserPath = DVTFileUtils.getInstance().toParserPath(resource);
            if (parserPath == null)
            {
                return CreateChangeStatus.ERROR;
            }

            targetElement = RfBatchUtils.getMacroAt((RfProject) rfProject, parserPath, document, position.getOffset());
            if (targetElement == null)
            {
                return CreateChangeStatus.ERROR;
            }
        }

        // Kinds passed to findDeclarationAtOffset together with the offset stored in kind; a null
        // result fails the fix.
        Set<Class<? extends RfNamedElement>> types = new HashSet<Class<? extends RfNamedElement>>();
        types.add(RfModule.class);
        types.add(RfChecker.class);
        types.add(RfInterface.class);
        types.add(RfProgram.class);

        RfDefElement reference = VlogQuickFixUtilCommon.findDeclarationAtOffset(targetElement, kind, types);
        if (reference == null)
        {
            return CreateChangeStatus.ERROR;
        }

        IRfDefElement declarationElement = reference;
        // With no other declaration to follow, the inserted text must end in a semicolon. For a
        // non-struct reference with an existing declaration in scope, that declaration becomes the
        // anchor and the flag is cleared. Both values go to computeInsertionPoint.
        boolean mandatorySemicolon = true;

        RfNamedElement namedElement = reference.getNamedElement();
        if (!(namedElement instanceof RfStruct))
        {
            IRfDefElement decl = VlogQuickFixUtil.getInstance().findDeclarationInScope(reference, resource, kind);
            if (decl != null)
            {
                declarationElement = decl;
                mandatorySemicolon = false;
            }
        }

        // defaultType ("logic") is passed to the resolver. A null result fails the fix, while an
        // empty name leaves typeText unset, to be normalized to "" later.
        TypeName typeName = VlogQuickFixUtil.getInstance().resolveNamedTypeNameSimple(namedElement, sourcePath, defaultType, true);
        if (typeName == null)
            return CreateChangeStatus.ERROR;

        String resolvedType = typeName.getName();
        if (!resolvedType.isEmpty())
        {
            // Packed dimensions are split off at the first '[': for "logic [7:0]", packedDimText
            // becomes "[7:0]" and typeText the trimmed text before it, "logic".
            if (resolvedType.contains("["))
            {
                packedDimText = resolvedType.substring(resolvedType.indexOf("[")).trim();
                typeText = resolvedType.substring(0, resolvedType.indexOf(packedDimText)).trim();
            } else
                typeText = resolvedType;
        }

        // The net type is resolved only for proposals that include it, and only for fields. An
        // empty, null or "none" net type becomes "wire"; a field without a data type leaves
        // netTypeText null.
        if (proposalType != ExplicitDeclProposalType.DATA_TYPE && targetElement instanceof RfField)
        { // Get the net type
            DataType dataType = ((RfField) targetElement).getDataType();
            if (dataType != null)
            {
                String resolvedNetType = dataType.getNetType();
                if (resolvedNetType != null && !resolvedNetType.isEmpty() && !"none".equals(resolvedNetType))
                    netTypeText = resolvedNetType;
                else
                    netTypeText = "wire";
            }
        }

        // Net type is wire and type is reg/logic
        if ("wire".equals(netTypeText) && proposalType == ExplicitDeclProposalType.NET_DATA_TYPE
                && ("reg".equals(typeText) || "logic".equals(typeText)))
            typeText = "";

        // Unpacked dimensions come from the TypeName suffix.
        unpackedDimText = typeName.getSuffix();

        // Null parts become "", so the composition below and prepareChange can test isEmpty
        // without null checks.
        netTypeText = netTypeText == null ? "" : netTypeText;
        typeText = typeText == null ? "" : typeText;
        packedDimText = packedDimText == null ? "" : packedDimText;
        unpackedDimText = unpackedDimText == null ? "" : unpackedDimText;

        // Empty parts are dropped along with their separating space. For NET_DATA_TYPE with net
        // type "wire", type "logic" (cleared above), packed "[7:0]", name "foo" and unpacked
        // "[3:0]", the text is "wire [7:0] foo [3:0]".
        switch (proposalType)
        {
            case NET_TYPE:
                declarationText = (netTypeText.isEmpty() ? "" : netTypeText + " ") + (packedDimText.isEmpty() ? "" : packedDimText + " ")
                        + sourcePath + (unpackedDimText.isEmpty() ? "" : " " + unpackedDimText);
                break;
            case DATA_TYPE:
                declarationText = (typeText.isEmpty() ? "" : typeText + " ") + (packedDimText.isEmpty() ? "" : packedDimText + " ") + sourcePath
                        + (unpackedDimText.isEmpty() ? "" : " " + unpackedDimText);
                break;
            case NET_DATA_TYPE:
                declarationText = (netTypeText.isEmpty() ? "" : netTypeText + " ") + (typeText.isEmpty() ? "" : typeText + " ")
                        + (packedDimText.isEmpty() ? "" : packedDimText + " ") + sourcePath + (unpackedDimText.isEmpty() ? "" : " " + unpackedDimText);
                break;
        }

        // results[0] holds the insertion offset and results[1] the text to insert; a null result
        // fails the fix.
        Object[] results = VlogQuickAssistUtil.computeInsertionPoint(declarationElement, declarationText + ";", mandatorySemicolon, editor, document);
        if (results == null)
        {
            return CreateChangeStatus.ERROR;
        }
        // The preprocessor adjustment can only move the insertion later, because the larger of the
        // two offsets is kept.
        int preprocOffset = Utils.getInstance().adjustForPreprocessor(document, (Integer) results[0], reference);
        insertOffset = (preprocOffset > (Integer) results[0] ? preprocOffset : (Integer) results[0]);
        insertText = (String) results[1];

        // OK is cached only here, after every field used by prepareChange and getDisplayString has
        // been set.
        computedStatus = CreateChangeStatus.OK;
        return CreateChangeStatus.OK;
    }

    @Override
    public void prepareChange(IDocument docu, boolean isPreview) throws Exception
    {
        // When the analysis failed, no change is built here.
        if (computeChangeStatus() != CreateChangeStatus.OK)
        {
            return;
        }
        textChange = new VlogTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
        textChange.setEdit(new MultiTextEdit());
        InsertEdit insertEdit = new InsertEdit(insertOffset, insertText);

        // Region offsets are relative to insertText, not to the document; the LinkedHashMap keeps
        // the order in which keys are put.
        Map<String, List<IRegion>> positionsMap = new LinkedHashMap<String, List<IRegion>>();

        if (!packedDimText.isEmpty())
            positionsMap.put(packedDimKey, Collections.singletonList((IRegion) new Region(insertText.indexOf(packedDimText), packedDimText.length())));

        // lastIndexOf keeps the unpacked region apart from an identical packed one: in "wire [3:0]
        // foo [3:0]", packed maps to offset 5 and unpacked to 15.
        if (!unpackedDimText.isEmpty())
            positionsMap.put(unpackedDimKey,
                    Collections.singletonList((IRegion) new Region(insertText.lastIndexOf(unpackedDimText), unpackedDimText.length())));

        // A type region is added only for shapes that contain the type, and a net type region only
        // for shapes that contain the net type, matching the texts composed in
        // computeChangeStatus.
        if (proposalType != ExplicitDeclProposalType.NET_TYPE && !typeText.isEmpty())
            positionsMap.put(signalTypeKey, Collections.singletonList((IRegion) new Region(insertText.indexOf(typeText), typeText.length())));

        if (proposalType != ExplicitDeclProposalType.DATA_TYPE && !netTypeText.isEmpty())
            positionsMap.put(signalNetTypeKey, Collections.singletonList((IRegion) new Region(insertText.indexOf(netTypeText), netTypeText.length())));

        textChange.addTrackedEdit(insertEdit, positionsMap);
    }

    @Override
    public IFile[] getAffectedFiles() throws Exception {
        // The result has one slot per affected object; slots for objects that are not files stay
        // null.
        Object[] affectedObjects = textChange.getAffectedObjects();
        IFile[] affectedFiles = new IFile[affectedObjects.length];

        for (int i = 0; i < affectedObjects.length; ++i)
        {
            if (affectedObjects[i] instanceof IFile)
            {
                affectedFiles[i] = (IFile) affectedObjects[i];
            }
        }

        return affectedFiles;
    }

    @Override
    public String getDisplayString(){
        try{
            // An empty string is returned when the analysis fails or throws. Otherwise, for
            // declaration text "wire foo", the result reads Explicitly declare 'wire foo'.
            if(computeChangeStatus() == CreateChangeStatus.ERROR){
                return "";
            }
            displayString = (MessageFormat.format(messageFormat, declarationText));
            return displayString;
        } catch(Exception ex){
            DVTLogger.INSTANCE.logError(ex);
        }
        return "";
    }

    @Override
    public Image getImage() {
        return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SIGNAL);
    }

    /**
     * Used for category ID for linked positions.
     */
    private String getCategoryId()
    {
        return "QuickFixCategory_" + this.toString();
    }
}
