/*
 * Supplies the Verilog side of a reflection contributor. Identifier hit checks go to the shared
 * indexer manager with this language's indexer class, and the factories return this language's
 * project, persistence and editor configurations. Project queries look up the RfProject of an
 * Eclipse project through RfManager. The backlog methods all read and write the same per-project
 * changed-files manager, and do nothing or return null when no Verilog project exists yet.
 * createVcdActionBlock builds, in memory, an initial block whose hids model $dumpfile and
 * $dumpvars calls on a given declaration.
 */
package ro.evvono.vlogdt.model.reflection;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.diagrams.chd.VlogCHModel;
import ro.evvono.vlogdt.model.VlogModelManager;
import ro.evvono.vlogdt.model.indexer.IdentifierIndexer;
import ro.evvono.vlogdt.model.persistence.Persistence;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroZone;
import ro.evvono.vlogdt.parser.VlogPreprocessingInfo;
import ro.evvono.vlogdt.ui.editor.VlogDebugSourceViewerConfiguration;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;
import ro.evvono.vlogdt.utils.Utils;

public abstract class VlogReflectionContributorCommon implements IReflectionContributor
{
	@Override
	public boolean hasHits(IFile f, String[] identifiers, Matcher matcher, boolean mayHaveEscapedIds)
	{
		// Passing IdentifierIndexer.class makes the shared manager answer from this language's
		// index; the matcher and the escaped-identifier flag are handed on unchanged.
		return IdentifierIndexerManager.getInstance().hasHits(IdentifierIndexer.class, f, identifiers, matcher, mayHaveEscapedIds);
	}
	@Override
	public boolean hasHits(ParserPath p, IProject pr, String[] identifiers, Matcher matcher, boolean mayHaveEscapedIds)
	{
		// Same check as above, keyed by a parser path and its project instead of a workspace file.
		return IdentifierIndexerManager.getInstance().hasHits(IdentifierIndexer.class, p, pr, identifiers, matcher, mayHaveEscapedIds);
	}
	@Override
	public IRfSingleLangProject makeRfProject(IProject iProj, RfMixedLangProject mixedLangProject)
	{
	    return new RfProject(iProj, mixedLangProject);
	}
	@Override
	public PersistenceBase makePersistence(IProject iProject)
	{
		return new Persistence(iProject);
	}
	@Override
	public DVTSourceViewerConfiguration getSourceViewerConfiguration()
	{
		return new VlogSourceViewerConfiguration();
	}
	@Override
	public DVTSourceViewerConfiguration getDebugSourceViewerConfiguration(LineBreakpoint lineBreakpoint,
																		  ISourceViewer viewer)
	{
		return new VlogDebugSourceViewerConfiguration(lineBreakpoint, viewer);
	}
	@Override
	public String getNature()
	{
		// This nature id is the same string isEnabled tests, so a project counts as enabled
		// exactly when it carries this nature.
		return "ro.evvono.vlogdt.VlogNature";
	}
	@Override
	public boolean isEnabled(IProject project)
	{
		try
		{
			// Eclipse's hasNature throws for a project that is missing or closed; any such
			// exception is treated as not enabled.
			return project.hasNature("ro.evvono.vlogdt.VlogNature") ? true : false;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	@Override
	public List<? extends IDVTFileInstance> getFileInstances(IProject iProj, ParserPath filePath)
	{
		// Each missing link in the chain (project, preprocessing table, top file instance) yields
		// null rather than an empty list, so callers must check for null.
		RfProject project = RfManager.getInstance().getVlogProject(iProj);
		if (project == null)
			return null;
		VlogPreprocessingInfo vlogPreprocTable = project.getPreprocessingTable();
		if (vlogPreprocTable == null)
			return null;
		VlogFileInstance vlogFileInstance = vlogPreprocTable.getTopFileInstance();
		if (vlogFileInstance == null)
			return null;
		// The search starts from the top file instance, so only instances reachable from it are
		// returned for filePath.
		return vlogFileInstance.getFileInstances(filePath);
	}
	@Override
	public IRfNamedElement getDHTransformedNamedElement(IRfNamedElement orgElement)
	{
		// Rebuilds the element's name, type and scope path as helpers and resolves that path again
		// in the element's own project; the result is null when resolution fails or lands on a
		// project or library.
		List<? extends DVTRfNameTypeScopeHelper> scopeHelperList = RfScopeUtil.buildScopeHelpers(orgElement);
		IRfNamedElement namedEl = resolveNamedElement(orgElement.getRfProject(), scopeHelperList);
		if (namedEl != null)
			return namedEl;
		return null;
	}
	/**
	 * Finds an element within a project starting from a list of scope elements and returns the found element if it is rf named
	 * otherwise returns a null element.
	 * @param project
	 * 			      - the project from which the search of the element starts; if the given project is null then a null element will be returned
	 * 
	 * @param scopeHelpers
	 * 						  - a list of dvt rf name - type - scope conversion objects used to resolve the rf element
	 * @return the resolved within the given rf project rf named element or a null element if no such element could be found within the project
	 */
	protected IRfNamedElement resolveNamedElement(IRfSingleLangProject project, List<? extends DVTRfNameTypeScopeHelper> scopeHelpers)
	{
		if (project == null)
			return null;
		// A null project was turned away above, so resolveScope always gets a real project here.
		IRfScopeElement scopeEl = RfScopeUtil.resolveScope(project, scopeHelpers);
		if (scopeEl == null)
			return null;
		// Projects and libraries are not returned as named elements.
		if ((scopeEl instanceof IRfSingleLangProject) || (scopeEl instanceof RfLibrary))
			return null;
		if (scopeEl instanceof IRfNamedElement)
			return (IRfNamedElement)scopeEl;
		return null;
	}
	
	@Override
	public CHRoot makeSubRoot(ICHDiagram diagram, DProgressMonitor monitor) throws DCanceledException
	{
		// Diagrams of the CHDiagram type keep the interface's default root building; any other
		// diagram must be a CHDiagram2, or the cast on the next line throws.
		if (diagram instanceof CHDiagram)
			return IReflectionContributor.super.makeSubRoot(diagram, monitor);
		IDVTElementWrapper expandToElement = diagram.getWrapper();
		((CHDiagram2)diagram).setWrapper(expandToElement);
		return VlogCHModel.getInstance().createRoot(diagram, monitor);
	}
	@Override
	public IHidObject parsePattern(String origPattern, String idType, Map<String, String> templateParams,
								   IBuildConfigParserConstants.ToolCompat toolCompat,
								   boolean annotationPragma, IRfSingleLangProject project)
	{
		// The project is cast to RfProject, so a project of another language would throw here.
		return Utils.getInstance().lintExpression(origPattern, idType, templateParams, toolCompat, annotationPragma, (RfProject)project);
	}
	@Override
	public void clearBacklogElements(IProject project)
	{
		// Unlike getFileInstances, the backlog methods use getExistingVlogProject and simply skip
		// the work when it returns null.
		RfProject rfProject = RfManager.getInstance().getExistingVlogProject(project);
		if (rfProject != null)
			rfProject.getChangedFilesManager().clearFiles();
	}
	@Override
	public void addBacklogElement(IProject project, FileCompileInfo modifiedFileCompileInfo)
	{
		RfProject rfProj = RfManager.getInstance().getExistingVlogProject(project);
		if (rfProj == null)
			return;
		// addFiles takes a set, so the single file is wrapped in a one-element insertion-ordered
		// set.
		rfProj.getChangedFilesManager().addFiles(new LinkedHashSet<FileCompileInfo>(Collections.singleton(modifiedFileCompileInfo)));
	}
	@Override
	public Set<FileCompileInfo> getChangedElements(IProject filesProject)
	{
		RfProject rfProj = RfManager.getInstance().getExistingVlogProject(filesProject);
		// Returns null, not an empty set, when the project has no Verilog model.
		return (rfProj != null) ? rfProj.getChangedFilesManager().getFiles() : null;
	}
	@Override
	public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fileInfo, IDocument fileDocument, IProject filesProject)
	{
		VlogModelManager.getInstance().compileFile(monitor, fileInfo, fileDocument, true);
	}
	@Override
	public void restoreInvocationsInfo(IProject curProject, Map<String, BCFileInstance> file2FileInst)
	{
		RfProject rfProj = RfManager.getInstance().getExistingVlogProject(curProject);
		// Only the file-to-instance map is given; the two other arguments are passed as null.
		if (rfProj != null)
			rfProj.restoreInvocationsInfo(null, null, file2FileInst);
	}
	@Override
	public ParserPath getRfHidParserPath(IHidObject hidObj)
	{
		// The parser path comes from a macro zone. For a method call placeholder it is the zone of
		// the parent hid of its access; for an operator it is the operator's own zone. Any other
		// object, a missing parent or a missing zone yields null.
		if (hidObj instanceof HidEvalCenter.MethodCallPlaceholder)
		{
			HidEvalCenter.MethodCallPlaceholder placeholder = (HidEvalCenter.MethodCallPlaceholder)hidObj;
			Object hidObject = placeholder.getHidOrAccess();
			if (!(hidObject instanceof HidAccess))
				return null;
			// The parent hid is cast to RfHid, so it must be this language's hid type.
			RfHid hidParent = (RfHid)((HidAccess)hidObject).getParentHid();
			if (hidParent == null)
				return null;
			return hidParent.getMacroZone() == null ? null : hidParent.getMacroZone().getParserPath();
		}
		else if (hidObj instanceof RfHidOperator)
			return ((RfHidOperator)hidObj).getMacroZone() == null ? null : ((RfHidOperator)hidObj).getMacroZone().getParserPath();
		return null;
	}
	@Override
	public IRfActionBlockElement createVcdActionBlock(IRfNamedElement decl)
	{
		// Both the element and its declaration must be this language's concrete classes; otherwise
		// no block is built.
		if (!(decl instanceof RfNamedElement))
			return null;
		IRfDefElement originalDecl = decl.getDeclaration();
		if (!(originalDecl instanceof RfDefElement))
			return null;
		// The dump file name is kept with its quotes, as a string literal would appear in source.
		final String dumpFileQuoted = "\"dvt_wave/dvt_wave.vcd\"";
		final String zeroQuoted = "0";
		// The synthetic block is named "vcd block", uses the INITIAL qualifier and is owned by
		// decl.
		RfNamedActionBlock block = new RfNamedActionBlock("vcd block", false,
														  IRfActionBlockElement.BlockQualifier.INITIAL.value(),
														  (RfNamedElement)decl,
														  null,
														  0,
														  true);
		// The block's definition sits in the declaration's file with INFINITE start and end lines,
		// and it copies the declaration's encrypted flag.
		RfActionBlockDef actionBlockDef = new RfActionBlockDef(((RfDefElement)originalDecl).getDefFile(), "vcd block",
															   LineInfo.INFINITE, LineInfo.INFINITE, null,
															   null, originalDecl.isInsideEncrypted());
		block.addDeclaration(actionBlockDef);
		// Every hid below is registered under this one parser path.
		ParserPath parserPath = actionBlockDef.getParserPath();
		RfHidHolder hidHolder = block.getOrCreateHidHolder();
		// These two occurrences at position -1 are shared by all the hids built below: a statement
		// qualifier for the calls and an argument-value qualifier for the operators.
		HidOccurrence occ1 = new HidOccurrence(-1, -1, -1,
											   HidQualifierCache.STATEMENT_QUALIFIER, null);
		HidOperatorOccurrence opOcc1 = new HidOperatorOccurrence(-1, -1, -1,
																 HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER, null);
		// Create the $dumpfile hid for the block;
		// TODO, we create at line -1; we should make it recognizable.
		RfHid hidDumpfile
			= RfHid.create("$dumpfile", null,
						   decl.getMember("$dumpfile", null, null, true, true, false, false, false),
						   occ1, null);
		// Only the call hid goes into the holder; its argument hids are reached through the access
		// added below.
		hidHolder.addHid(hidDumpfile, parserPath);
		// The formal "filename" is looked up as a member of the element that $dumpfile resolved
		// to, and the association operator then binds it to the quoted literal, like a named
		// argument.
		RfHid hidDvtWave = RfHid.create(IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING, null,
										hidDumpfile.getElement().getMember("filename", null, null,
																		  true, true, false, false, false),
										HidOccurrence.DUMMY_OCCURRENCE, null);
		RfHidImplicit hidImplicit = RfHidImplicit.makeImplicit(dumpFileQuoted, 557);
		RfHidOperator operator = RfHidOperator.create(IHidOperatorConstants.OperatorType.ASSOCIATION.id,
													  IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
													  ".", opOcc1, null);
		// The formal is the left-hand side and the literal the right-hand value of the
		// association.
		operator.setLHValue(hidDvtWave);
		operator.setRHValues(hidImplicit);
		hidDumpfile.addAccess(new RfHidAccessArgs(Integer.MIN_VALUE, null, Arrays.asList(new RfHidOperator[] { operator }), null, null));
		// Create the $dumpvars call.
		RfHid hidDumpvars = RfHid.create("$dumpvars", null,
										 decl.getMember("$dumpvars", null, null, true, true, false, false, false),
										 occ1, null);
		// Same pattern for $dumpvars: its "levels" formal is bound to the number 0.
		RfHid level = RfHid.create(IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING, null,
								   hidDumpvars.getElement().getMember("levels", null, null, true, true, false, false, false),
								   HidOccurrence.DUMMY_OCCURRENCE, null);
		RfHidImplicit rightImplicit = RfHidImplicit.makeImplicit(zeroQuoted,
																 IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
		// Reusing the operator variable is harmless here because the first operator is already
		// held by the access added to hidDumpfile.
		operator = RfHidOperator.create(IHidOperatorConstants.OperatorType.ASSOCIATION.id,
										IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
										".", opOcc1, null);
		operator.setLHValue(level);
		operator.setRHValues(rightImplicit);
		// level is reused for the list_of_modules_or_variables formal, which is bound to a hid
		// naming decl itself.
		level = RfHid.create(IHidImplicitConstants.ImplicitType.IMPLICIT_CONNECTED_STRING, null,
							 hidDumpvars.getElement().getMember("list_of_modules_or_variables", null, null, true, true, false, false, false),
							 HidOccurrence.DUMMY_OCCURRENCE, null);
		// This hid refers to decl by its own name, so the dump targets exactly that declaration.
		RfHid atomhid = RfHid.create(decl.getName(), null, decl, occ1, null);
		RfHidOperator operator2 = RfHidOperator.create(IHidOperatorConstants.OperatorType.ASSOCIATION.id,
													   IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
													   ".", opOcc1, null);
		operator2.setLHValue(level);
		operator2.setRHValues(atomhid);
		// Register in the holder and also add accesses.
		hidHolder.addHid(atomhid, parserPath);
		hidHolder.addHid(hidDumpvars, parserPath);
		// One access carries both operators in order, levels first and then the variable list,
		// modelling $dumpvars(0, decl).
		hidDumpvars.addAccess(new RfHidAccessArgs(Integer.MIN_VALUE, null,
												  Arrays.asList(new RfHidOperator[] { operator, operator2 }),
												  null, null));
		return block;
	}
	
	@Override
	public IRfNamedElementAndScope getRfElement(IFile iFile, IDocument doc, int cursorOffset, boolean checkIsValidFile)
	{
		if (checkIsValidFile)
		{
			// With checking on, a document whose content type at the cursor is not valid for the
			// project gives null before any resolution is done.
			if (!RfSearchUtils.validContentType(iFile.getProject(), doc, cursorOffset))
				return null;
		}
		// Resolves the element under cursorOffset in iFile, using the Verilog project found for
		// the file's project.
		RfProject project = RfManager.getInstance().getVlogProject(iFile.getProject());
		return RfBatchUtils.resolveElementInFile(project, iFile,
											   doc, cursorOffset, null, false,
											   null);
	}
}
