/*
 * Shared base for the add-parameter quick fixes: it previews the parameter insertion into the
 * target design with placeholder words, then turns those words into linked-mode regions.
 * createTextFileChange runs the add-parameter algorithm, keeps only edits inside the target
 * declaration in the current file, and tracks the placeholder regions of each edit.
 * startLinkedMode later reads those regions back from textChange. prepareInput must run before
 * createTextFileChange or createProcessor, since both read wizardInput.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.connect.TextChange;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.refactor.addparameter.VlogRefactorAddParameterAlgorithm;
import ro.evvono.vlogdt.ui.refactor.addparameter.VlogRefactorAddParameterProcessor;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

public abstract class AddParameterQuickFixCommon extends BaseAddQuickFix
{

	// The regions for this token categories
	private static final String PARAMETER_CATEGORY = "parameter";
	/**
	 * Keys under which tracked regions are stored and later fetched by startLinkedMode; regions
	 * found for the word "parameter" are stored under parameter_type.
	 */
	private static final String PARAMETER_TYPE_CATEGORY = "parameter_type";
	/**
	 * Placeholder default value: getTextChanges inserts it and getLinkedPositions searches for it,
	 * so this one constant keeps both in step.
	 */
	protected static final String DEFAULT_VALUE_KEY = "DEFAULT_VALUE";
	private static final String PARAMETER_DEFAULT_VALUE_CATEGORY = "parameter_default_value";


	protected AddParameterQuickFixCommon(final IMarker marker, final ITextViewer viewer, IRfInstanceElement parameter, IRfDesignElement target,
			IRfDesignElement declaration)
	{
		super(marker, viewer);
		// The constructor's parameter argument becomes instanceElement, and declaration becomes
		// localDesign.
		this.instanceElement = parameter;
		this.localDesign = declaration;
		this.targetDesign = target;
		this.linkedModel = new LinkedModeModel();
	}

	@Override
	protected DVTTextFileChange createTextFileChange() throws BadLocationException, BadPartitioningException 
	{
		// create text file change
		textChange = new VlogTextFileChange(sourceFile.getProjectRelativePath().toOSString(), sourceFile);
		textChange.setEdit(new MultiTextEdit());

		// The literal "parameter" is passed as the name, and getLinkedPositions then searches each
		// inserted text for that same word.
		List<TextChange> changes = getTextChanges(wizardInput.getDataType(), PARAMETER_CATEGORY);

		// This is null only when the algorithm has no inputs; an empty list still yields a change
		// with no edits.
		if(changes == null)
		{
			return null;
		}

		for(TextChange change : changes)
		{
			InsertEdit edit = new InsertEdit(change.offset, change.text);
			// Regions are searched from offset 0 of the inserted text alone, so each map describes
			// positions within its own edit's text.
			Map<String, List<IRegion>> positions = getLinkedPositions(change.text, wizardInput.getDataType(), wizardInput.getDefaultValue());
			textChange.addTrackedEdit(edit, positions);
		}

		return textChange;
	}


	protected String getParameterType(IRfInstanceElement param)
	{
		// Each missing link (declaration, RfDefElement, data type, value holder, project) ends the
		// lookup with an empty string rather than null.
		IRfDefElement def = param.getDeclaration();
		if(def == null)
			return "";
		if(!(def instanceof RfDefElement))
			return "";
		DataType type = ((RfDefElement) def).getDataType(param);
		if(type == null)
			return "";

		RfHidHolder holder = type.getParamValuesHolder();
		if(holder == null)
			return "";

		RfProject project = (RfProject) param.getRfProject();
		if(project == null)
			return "";
		TypeOperatorVisitor visitor = new TypeOperatorVisitor(sourcePath, true, true, project, param);
		holder.visitHidObject(null, visitor);
		return visitor.buildResult().getName();
	}


	private List<TextChange> getTextChanges(String type, String name)
	{
		List<TextChange> resultChanges = new ArrayList<>();

		// A separate input carries the placeholder default value, so the preview's default value
		// is always the placeholder, whatever wizardInput holds.
		VlogRefactorAddWizardInput input = new VlogRefactorAddWizardInput(targetDesign, type, "", name, "", DEFAULT_VALUE_KEY);

		VlogRefactorAddParameterAlgorithm algorithm = new VlogRefactorAddParameterAlgorithm(input, sourceEditor.getProject());

		Set taskList = algorithm.getInputs();
		if(taskList == null)
			return null;

		Collection changes = algorithm.createTextChanges(taskList, new NullProgressMonitor());
		for(Iterator iterator = changes.iterator(); iterator.hasNext();)
		{
			TextChange change = (TextChange) iterator.next();

			// just add the change for only this file
			IFile currentFile = change.file;
			// Changes with no file or for another file are dropped, so this proposal edits only
			// its own source file.
			if(currentFile == null || !(currentFile.equals(sourceFile)))
				continue;

			IRfDefElement targetDefinition = targetDesign.getDeclaration();
			// A target without a declaration skips every change, so the result is an empty list
			// rather than null.
			if(targetDefinition == null)
				continue;

			// if change is inside target, add it in the list
			if(change.offset > targetDefinition.getStartOffset() && change.offset < targetDefinition.getEndOffset())
			{
				// The bounds are exclusive: with a declaration spanning 100 to 500, a change at
				// 100 or 500 is dropped and one at 250 is kept.
				resultChanges.add(change);
			}
		}
		return resultChanges;
	}


	private Map<String, List<IRegion>> getLinkedPositions(String text, String type, String defaultValue)
	{
		// Insertion order keeps type regions ahead of default-value regions, and a word with no
		// match gets no key at all.
		Map<String, List<IRegion>> finalPositions = new LinkedHashMap<String, List<IRegion>>();

		List<IRegion> foundRegions = DVTQuickFixUtil.findWordRegions(text, PARAMETER_CATEGORY, 0);
		if(foundRegions != null && !foundRegions.isEmpty())
			finalPositions.put(PARAMETER_TYPE_CATEGORY, foundRegions);
		foundRegions = DVTQuickFixUtil.findWordRegions(text, DEFAULT_VALUE_KEY, 0);
		if(foundRegions != null && !foundRegions.isEmpty())
			finalPositions.put(PARAMETER_DEFAULT_VALUE_CATEGORY, foundRegions);

		return finalPositions;
	}


	@Override
	public String getDisplayString()
	{
		StringBuilder buf = new StringBuilder();

		buf.append("Add parameter '");
		// For sourcePath WIDTH and target fifo, the result reads: Add parameter 'WIDTH' to 'fifo'.
		buf.append(sourcePath);
		buf.append("' to '");
		buf.append(targetDesign.getName());
		buf.append("'");

		return buf.toString();
	}


	@Override
	public Image getImage()
	{
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PARAM);
	}


	private String getCategoryId()
	{
		// This category is unique per proposal only as far as toString differs between instances.
		return "QuickFixCategory_" + this.toString();
	}


	@Override
	public void prepareInput()
	{
		String name = sourcePath;
		// A fresh input replaces any earlier one, so values set before this call are lost.
		wizardInput = new VlogRefactorAddWizardInput(targetDesign, name, "", PARAMETER_CATEGORY, "", "");
	}


	@Override
	public void startLinkedMode() throws Exception
	{
		linkedPositions = new DVTLinkedPositionProvider(sourceEditor, this.editor, this.linkedModel,
				getCategoryId(), true, true, textChange);

		Collection regions = this.textChange.getRegionsFor(PARAMETER_TYPE_CATEGORY);
		if(regions != null && !regions.isEmpty())
		{
			IRegion region = (IRegion) regions.iterator().next();
			// Regions are added sorted from the first region's offset, and type regions go in
			// before default-value regions.
			linkedPositions.addSortedRegions(regions, this.document, region.getOffset());
		}

		regions = this.textChange.getRegionsFor(PARAMETER_DEFAULT_VALUE_CATEGORY);
		if(regions != null && !regions.isEmpty())
		{
			IRegion region = (IRegion) regions.iterator().next();
			linkedPositions.addSortedRegions(regions, this.document, region.getOffset());
		}

		DVTExitPolicyConfig exitPolicyConfig = new DVTExitPolicyConfig(true, sourceEditor.getCursor(), "__vlog_partitioning");
		linkedPositions.addExitEdit(document, exitPolicyConfig);

		if(bufferOpenedHere)
		{
			// The buffer is released only if this quick fix connected it, and only after every
			// region has been read from the document.
			bufferManager.disconnect(bufferPath, locationKind, null);
		}
	}

	protected VlogRefactorAddParameterProcessor createProcessor()
	{
		List<IRfInstanceElement> instances = new ArrayList<>();
		instances.add(instanceElement);

		// Unlike the preview, the real change uses wizardInput with the user's values and only the
		// single instanceElement.
		VlogRefactorAddParameterAlgorithm algorithm = new VlogRefactorAddParameterAlgorithm(wizardInput, sourceEditor.getProject());
		algorithm.addInstances(instances);

		return new VlogRefactorAddParameterProcessor(algorithm);
	}

	@Override
	protected void setMultipleInstances(boolean multipleInstances)
	{
		// The subclasses' afterApply and getAdditionalData read this flag.
		this.multipleInstances = multipleInstances;
	}
}
