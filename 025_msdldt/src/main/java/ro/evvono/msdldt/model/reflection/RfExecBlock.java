/*
 * Models a named exec block of a struct, "body" by default and "activity" by name, and reports
 * duplicate blocks during semantic checking. The checker is given one declaration layer at a time.
 * It climbs to that layer's enclosing struct definition and compares against other layers that
 * share the same struct definition object. A struct that declares both a body and an activity
 * block, or several activity blocks, gets errors at the later declarations. The signature and
 * outline image come from the name and the stored kind.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

public class RfExecBlock extends RfMembersContainer
{
	public static final String BODY_BLOCK_NAME = "body";
	public static final String ACTIVITY_BLOCK_NAME = "activity";

	private ExecBlockKind execBlockKind;

	/**
	 * New blocks start as BODY and setExecBlockKind can replace this; an activity block is told
	 * apart by its name, not by its kind.
	 */
	public RfExecBlock(String name)
	{
		super(name);
		this.execBlockKind = ExecBlockKind.BODY;
	}

	public Object clone() throws CloneNotSupportedException
	{
		RfExecBlock objClone = (RfExecBlock) super.clone();

		return objClone;
	}

	public String getKindName()
	{
		return null;
	}

	public boolean isActivity()
	{
		return ACTIVITY_BLOCK_NAME.equals(getName());
	}

	public String getSemanticErrorCodeForDuplicate()
	{
		// Both patterns use java.text.MessageFormat syntax, where '' stands for one quote and
		// {1,number,#######} prints the line number without grouping; the activity variant leaves
		// out the {0} name.
		if (isActivity())
		{
			return "DUPLICATE_ACTIVITY_BLOCK: Duplicate activity block already declared\n"
					+ "    at line {1,number,#######} in {2}";
		}
		else
		{
			return "DUPLICATE_EXEC_BLOCK: Duplicate exec block ''{0}'' already declared\n"
					+ "    at line {1,number,#######} in {2}";
		}

	}

	/**
	 * Any missing link ends the check without errors: no enclosing struct definition, a non-struct
	 * or kind-less struct, or a layer that does not hold an exec block with a kind.
	 */
	public void performAdditionalSemanticChecks(RfProject project, RfDefElement currentLayer)
	{
		RfDefElement enclosingStruct = currentLayer.getEnclosingStructDef();
		if (enclosingStruct == null)
		{
			return;
		}

		RfNamedElement rfNamedElem = enclosingStruct.getNamedElement_2();
		if (rfNamedElem == null || !(rfNamedElem instanceof RfStruct))
		{
			return;
		}
		RfStruct structDecl = (RfStruct) rfNamedElem;
		StructKind structKing = structDecl.getStructKind();
		if (structKing == null)
		{
			return;
		}

		/*
		 * check duplicate activity / body
		 */
		RfDefElement currentDefLayer = currentLayer;
		RfNamedElement rfNamedElemExecBlock = currentDefLayer.getNamedElement_2();
		if (rfNamedElemExecBlock == null || !(rfNamedElemExecBlock instanceof RfExecBlock))
		{
			return;
		}
		RfExecBlock execBlock = (RfExecBlock) rfNamedElemExecBlock;
		
		ExecBlockKind execBlockKind = execBlock.getExecBlockKind();
		if (execBlockKind == null)
		{
			return;
		}

		if (execBlockKind == ExecBlockKind.BODY)
		{
			// Looks up the counterpart of the current block in the struct: for "body" it searches
			// "activity", and for any other name it searches "body", so a body and an activity in
			// one struct count as duplicates of each other.
			RfNamedElement duplicatedBodyOrActivity = structDecl.getLocalMember(null, Collections.singleton(RfExecBlock.class), BODY_BLOCK_NAME.equals(execBlock.getName()) ? ACTIVITY_BLOCK_NAME : BODY_BLOCK_NAME,
					null);
			if (duplicatedBodyOrActivity != null)
			{

				List<RfDefElement> layersSetA = duplicatedBodyOrActivity.getLayers();
				if (layersSetA != null)
				{
					for (RfDefElement def : layersSetA)
					{
						RfDefElement enclosingStructA = def.getEnclosingStructDef();

						// Only a counterpart layer in the very same enclosing struct definition
						// object counts.
						if (enclosingStructA == currentDefLayer.getEnclosingStructDef())
						{
							int start_offset = currentDefLayer.getStartOffset();
							// The error spans the name from the layer's start offset, e.g. start
							// 100 with the name "activity" gives end 108.
							int end_offset = start_offset + getName().length();
							int lineNum = currentDefLayer.getStartLine();
							ParserPath filePath = currentDefLayer.getParserPath();
							int previousLineNum = def.getStartLine();
							// A counterpart on a later line stops the scan without an error, so
							// only the later of the two declarations is reported.
							if (previousLineNum > lineNum)
							{
								break; //the previous is defined below => dont add a SE
							}

							ParserPath oldFilePath = def.getParserPath();

							project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, start_offset, end_offset, null, lineNum,
									filePath, getName(), previousLineNum, oldFilePath);

							return; // report just one error for the second one
						}
					}
				}
			}
		}

		/*
		 * additional checks for activity block: report every activity block after the first one in the same struct
		 */
		if (execBlockKind == ExecBlockKind.BODY && ACTIVITY_BLOCK_NAME.equals(execBlock.getName()))
		{
			// Walks this element's layers in order and stops at the current one, so the first
			// activity layer is never reported. Each later one gets one error per earlier layer in
			// the same struct definition, e.g. three in one struct yield 0, 1 and 2 errors.
			List<RfDefElement> layersSetA = getLayers();

			if (layersSetA.size() <= 1)
			{
				return;
			}

			for (RfDefElement defB : layersSetA)
			{
				if (defB == currentDefLayer)
				{
					return; //allow first activity def
				}

				RfDefElement enclosingStructB = defB.getEnclosingStructDef();

				if (enclosingStructB == currentLayer.getEnclosingStructDef())
				{
					// pozitiile celor 2 def
					int start_offset = currentDefLayer.getStartOffset();
					int end_offset = start_offset + getName().length();
					int lineNum = currentDefLayer.getStartLine();
					ParserPath filePath = currentDefLayer.getParserPath();
					int previousLineNum = defB.getStartLine();
					ParserPath oldFilePath = defB.getParserPath();

					project.addSemanticError(1, getSemanticErrorCodeForDuplicate(), null, start_offset, end_offset, null, lineNum,
							filePath, getName(), previousLineNum, oldFilePath);
				}
			}
		}

	}

	@Override
	public String getSignature()
	{
		switch (execBlockKind)
		{

		default:
			break;
		}

		return "exec block " + getName();
	}

	public void setExecBlockKind(ExecBlockKind execBlockKind)
	{
		this.execBlockKind = execBlockKind;

	}

	public ExecBlockKind getExecBlockKind()
	{
		return execBlockKind;
	}

	@Override
	public Image getImage()
	{
		switch (execBlockKind)
		{

		// Only a BODY block named "activity" gets the activity icon; every other case leaves the
		// switch and gets the generic exec block icon.
		case BODY:
			if (isActivity())
			{
				return DVTImages.imageCache.getImage(DVTImages.PSS_ACTIVITY);
			}

		}

		return DVTImages.imageCache.getImage(DVTImages.PSS_EXEC_BLOCK);
	}

	@Override
	public String getContextType()
	{
		return null;
	}

}
