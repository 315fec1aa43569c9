/*
 * Rewrites a call that binds arguments by name, as in .name(value), into one that passes them by
 * position in the declared order. matchArguments first records a deletion of each call argument's
 * text and reads that argument's name and bracketed value from the document. It then walks the
 * declared arguments and records an insertion of the matching value at each slot, or after the
 * last one. All edits go into the inherited textChange, and any failed lookup makes the method
 * return false.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;

/**
 * Convert the named arguments of a function call to positional arguments.
 * 
 * 
 */
public class QuickAssistFunctionCallArgumentsToOrderedProposal extends QuickAssistFunctionCallArgumentsProposal {

	public QuickAssistFunctionCallArgumentsToOrderedProposal(IFile fFile, DVTEditor fEditor, IDocument fDocument, Region methodCallRegion,
			List<? extends IHidObject> args, IRfNamedElement functionOrTaskDecl) {
		super(fFile, fEditor, fDocument, methodCallRegion, args, functionOrTaskDecl);
	}

	/**
	 * Returns true only when every call argument yields a name and a value and every declared
	 * argument has a name and a non-negative offset; an exception from the document scans is
	 * logged and also gives false.
	 */
	@Override
	public boolean matchArguments(List<RfField> funcArgs, List<IRegion> functionCallArgRegions) {
		try {
			/*
			 * Getting the argument values and names from the function call and deleting the actual expressions
			 */
			Map<String, String> funcCallArgsByValue = new HashMap<String, String>();
			VlogWordFinder wordFinder = new VlogWordFinder();
			for (int i = 0; i < functionCallArgRegions.size(); i++) {
				IRegion funcCallArgRegion = functionCallArgRegions.get(i);

				// The deletion is only recorded in textChange here, so the name and value reads
				// below still see the original text.
				deleteArgEdit(funcCallArgRegion);

				// Reading the argName and argValue from the document
				String argName = getArgumentNameFromRegion(funcCallArgRegion, wordFinder);
				if(argName == null) {
					return false;
				}
				String argValue = getArgValueFromRegion(funcCallArgRegion);
				if (argValue == null) {
					return false;
				}

				// If two call arguments use the same name, the later value replaces the earlier
				// one.
				funcCallArgsByValue.put(argName, argValue);
			}

			/*
			 * Inserting the values in the right place
			 */
			for (int i = 0; i < funcArgs.size(); i++) {
				String funcArgName = funcArgs.get(i).getName();
				if(funcArgName == null) {
					return false;
				}
				String insertString = "";
				int insertOffset = -1;
				// Example: declared (a, b, c) with the call f(.b(y), .a(x)) gives x in slot 0 and
				// y in slot 1. For c at index 2, the insertion goes after the last argument, and
				// it is empty because the call never named c.
				if (i >= functionCallArgRegions.size()) {
					// Adding a new argument at the end, not part of functionCallArgRegions
					insertOffset = region.getOffset() + region.getLength() - 1;
					if (funcCallArgsByValue.containsKey(funcArgName)) {
						insertString = ", ";
						insertString += funcCallArgsByValue.get(funcArgName);
					}
				} else {
					// The same offset as this slot's deletion, so the value lands where the old
					// argument text was; a declared name the call lacks leaves the slot empty.
					insertOffset = DVTDocumentUtils.scanForChar('.', functionCallArgRegions.get(i).getOffset() + 1, false, 100, document,
							"__vlog_partitioning") - 1;
					if (funcCallArgsByValue.containsKey(funcArgName)) {
						insertString = funcCallArgsByValue.get(funcArgName);
					}
				}
				// A negative offset from the scan aborts the whole conversion.
				if (insertOffset < 0) {
					return false;
				}
				textChange.addEdit(new InsertEdit(insertOffset, insertString));
			}

			return true;
		} catch (BadLocationException | BadPartitioningException e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Finds the '.' near the region start, skips whitespace from there and returns the whole word
	 * found as the argument name.
	 */
	private String getArgumentNameFromRegion(IRegion funcCallArgRegion, VlogWordFinder wordFinder) throws BadLocationException, BadPartitioningException {
		int dotOffset = DVTDocumentUtils.scanForChar('.', funcCallArgRegion.getOffset(), false, 100, document, "__vlog_partitioning");
		if (dotOffset < 0) {
			return null;
		}
		int argNameStart = DVTDocumentUtils.findNonWhitespaceOffset(document, dotOffset, true, "__vlog_partitioning");
		if (argNameStart < 0 || argNameStart >= document.getLength()) {
			return null;
		}
		IRegion wordAtOffset = wordFinder.findWordRegion(document, argNameStart);
		if (wordAtOffset == null) {
			return null;
		}
		return document.get(wordAtOffset.getOffset(), wordAtOffset.getLength());
	}

	/**
	 * Returns the text after the '(' found near the region start, up to one before the offset
	 * getMatchEnd reports for it.
	 */
	private String getArgValueFromRegion(IRegion argRegionToReplace) throws BadLocationException, BadPartitioningException {
		int argValueStart = DVTDocumentUtils.scanForChar('(', argRegionToReplace.getOffset(), true, 100, document, "__vlog_partitioning") + 1;
		if (argValueStart < 0 || argValueStart > document.getLength()) {
			return null;
		}
		int argValueEnd = DVTDocumentUtils.getMatchEnd(argValueStart, editor, document) - 1;
		if (argValueEnd < 0 || argValueEnd > document.getLength()) {
			return null;
		}
		return document.get(argValueStart, argValueEnd - argValueStart);
	}

	/**
	 * Deleting the argument expression from the function call
	 */
	protected int deleteArgEdit(IRegion argRegion) throws BadLocationException, BadPartitioningException {
		// Deletes from just before the found '.' through the end of the region; that start offset
		// is returned.
		int dotOffset = DVTDocumentUtils.scanForChar('.', argRegion.getOffset() + 1, false, 100, document, "__vlog_partitioning") - 1;
		DeleteEdit deleteEdit = new DeleteEdit(dotOffset, argRegion.getLength() + argRegion.getOffset() - dotOffset);
		textChange.addEdit(deleteEdit);
		return dotOffset;
	}

	@Override
	public String computeDisplayString() {
		return "Bind method call arguments by position";
	}

	@Override
	protected String getProposalName() {
		return computeDisplayString();
	}

}
