/*
 * Base auto-edit strategy that holds the viewer, its configuration and the plugin config for
 * subclasses. It also tracks keystrokes across calls. handleTyping records the last two single
 * characters typed and, for ';', the times of recent presses. When a third ';' quickly follows two
 * others and the preference is on, the command is rewritten so that the three semicolons become an
 * assignment operator. This state lives in the instance and is updated on every call.
 */
package ro.evvono.edt.base.ui.editor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.edt.base.core.IEPluginConfig;

public class EAutoEditStrategyCommon extends DefaultIndentLineAutoEditStrategy {

	/** Typing transform delay */
	protected static final int DELAY_MS = 250;
	/**
	 * The source viewer configuration.
	 */
	protected ESourceViewerConfiguration viewerConfiguration;

	/** The source viewer. */
	protected ISourceViewer sourceViewer;

	/** The config of this plugin. */
	protected IEPluginConfig pluginConfig;

	/** Times of the last key presses, per typed character. */
	private Map<String, List<Long>> lastKeyPressPerChar = new HashMap<>();

	protected EAutoEditStrategyCommon(IEPluginConfig pluginConfig,
			ISourceViewer sourceViewer,
			ESourceViewerConfiguration eViewerSourceConfig) {
		super();

		this.sourceViewer = sourceViewer;
		this.viewerConfiguration = eViewerSourceConfig;
		this.pluginConfig = pluginConfig;
	}
	
	/**
	 * Character 0 stands for a command whose text was not exactly one character, which breaks any
	 * ';' sequence.
	 */
	private char lastTyped, secondLastTyped;
	
	/**
	 * Replaces three ';' typed in quick succession with an assignment
	 * operator, when enabled in the preferences.
	 */
	public void handleTyping(IDocument document, DocumentCommand command) {
		if(document == null || command == null) {
			return;
		}
		
		char typedThis = (char) 0;
		if(command.text.length() == 1){
			typedThis = command.text.charAt(0);
		}
		
		long now = System.currentTimeMillis();
	
		boolean replaceSpaces = pluginConfig.getPlugin().getPreferenceStore().getBoolean("typing.transform_whitespace");
			
		// The time test reduces to now minus the press before the previous one. For presses at
		// 1000, 1150 and 1300 ms it is 1300 - 1150 + (1150 - 1000) = 300, which is under 500, so
		// the replacement happens.
		if(typedThis == ';' && pluginConfig.getPlugin().getPreferenceStore().getBoolean("typing.transform_semicolon_to_assign"))  {
			//detect three quick key presses
			if(lastTyped == ';' && secondLastTyped == ';' && 
					now - lastKeyPressPerChar.get(String.valueOf(typedThis)).get(0) + (lastKeyPressPerChar.get(String.valueOf(typedThis)).get(0)-lastKeyPressPerChar.get(String.valueOf(typedThis)).get(1)) < 500){
				
				// The edit assumes the two earlier semicolons sit just before the offset. It
				// replaces those two, and the third ';' is never inserted, so ";;;" becomes ":="
				// or " := ".
				command.offset = command.offset - 2;
				command.text = replaceSpaces?" := ":":=";
				command.length = 2;
				
				// Zero times make the next time test compare against 0, so it fails, and typing
				// ';' right after a replacement cannot trigger another one.
				lastKeyPressPerChar.put(";",Arrays.asList(0L,0L));
			} else if(lastTyped == ';') {
				// The list keeps the newest press first and the previous one second. Reaching the
				// timed branch requires two earlier ';', and the second of them always stored two
				// entries here, so reading index 1 is valid.
				lastKeyPressPerChar.put(";",Arrays.asList(now,lastKeyPressPerChar.get(String.valueOf(typedThis)).get(0)));
			} else {
				// A first ';' after any other input starts a one-entry list.
				lastKeyPressPerChar.put(";",Arrays.asList(now));
			}			
			
		}
		
		// Updated for every command, including when the preference is off.
		secondLastTyped = lastTyped;
		lastTyped = typedThis;
		
	}
}
