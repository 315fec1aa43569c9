package ro.evvono.pssdt.ui.editor.contentassist;

/**
 * Proposes the PSS elements visible at the cursor.
 */
public class RfContentAssistProcessor
{
}
