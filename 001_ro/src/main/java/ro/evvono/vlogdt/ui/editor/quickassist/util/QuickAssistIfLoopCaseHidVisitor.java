/*
 * Reports whether any hid occurring between rangeStart and rangeEnd, both ends inclusive, carries
 * the HID_IS_IF_CASE_LOOP_EXPR qualifier. Callers visit the hids and then read getFound.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

public class QuickAssistIfLoopCaseHidVisitor extends RfHidVisitor
{
	private int rangeStart;
	private int rangeEnd;
	private boolean found;

	public QuickAssistIfLoopCaseHidVisitor(int rangeStart, int rangeEnd)
	{
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
	}

	public boolean checkHid(RfHid hid)
	{
		HidOccurrence occurrence = hid.getOccurrence();
		// Hids without an occurrence return true, like any hid that does not match.
		if (occurrence == null)
			return true;

		int offset = occurrence.getOffset();
		if (offset >= rangeStart && offset <= rangeEnd)
		{
			if (occurrence.hasQualifier(HidQualifier.HID_IS_IF_CASE_LOOP_EXPR))
			{
				// The first match sets found and returns false; found is cleared only through
				// setFound.
				setFound(true);
				return false;
			}
		}
		return true;
	}

	public boolean getFound()
	{
		return found;
	}

	public void setFound(boolean found)
	{
		this.found = found;
	}
	
	@Override
	public boolean visit(IHidObject hidObject)
	{
		return checkHid((RfHid) hidObject);
	}
	
}
