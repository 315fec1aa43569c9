/*
 * Overrides the rendering factories and style getters of FSMRendering with constant results that
 * ignore their arguments. The methods for state, transition, box, rectangle and text renderings,
 * colors, fonts and line style all return null. The numeric getters for layer alpha, font size and
 * line width return -1. No fields are kept, so calls need no particular order.
 */
package ro.evvono.dvt.diagrams.fsm.rendering.gui;

import de.cau.cs.kieler.core.krendering.KColor;
import de.cau.cs.kieler.core.krendering.KFontBold;
import de.cau.cs.kieler.core.krendering.KFontItalic;
import de.cau.cs.kieler.core.krendering.KRendering;
import de.cau.cs.kieler.core.krendering.KText;
import de.cau.cs.kieler.core.krendering.LineStyle;

import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.rendering.FSMRendering;
import ro.evvono.dvt.diagrams.fsm.rendering.IFSMRendering;
import ro.evvono.dvt.fsm.model.IFSMBase;
import ro.evvono.dvt.fsm.model.IFSMState;
import ro.evvono.dvt.fsm.model.IFSMTransition;

public class FSMGUIRendering extends FSMRendering {

	/**
	 * Neither the state nor the configuration is read, so the result is null for any input,
	 * including null arguments.
	 */
	@Override
	public KRendering createStateRendering(IFSMState state, FSMDiagramConfiguration configuration) {
		return null;
	}

	@Override
	public KRendering createRectangleRendering() {
		return null;
	}

	/**
	 * The transition and configuration are ignored, and the result is null whatever they hold.
	 */
	@Override
	public KRendering createTransitionRendering(IFSMTransition transition, FSMDiagramConfiguration configuration) {
		return null;
	}

	@Override
	public KRendering createBoxRendering() {
		return null;
	}

	@Override
	public KText createTextRendering() {
		return null;
	}

	@Override
	public KColor getForegroundColor(IFSMBase dataObject) {
		return null;
	}

	@Override
	public KColor getSelectionForegroundColor(IFSMBase dataObject, IFSMRendering.RenderingLayer layer) {
		return null;
	}

	@Override
	public KColor getBackgroundColor(IFSMBase dataObject) {
		return null;
	}

	@Override
	public KColor getSelectionBackgroundColor(IFSMBase dataObject, IFSMRendering.RenderingLayer layer) {
		return null;
	}

	@Override
	public KColor getLabelForegroundColor(IFSMBase dataObject) {
		return null;
	}

	@Override
	public KColor getSelectionLabelColor(IFSMBase dataObject) {
		return null;
	}

	/**
	 * Gives -1 for any data object and any layer, and reads neither argument.
	 */
	@Override
	public int getLayerAlpha(IFSMBase dataObject, IFSMRendering.RenderingLayer layer) {
		return -1;
	}

	@Override
	public int getFontSize(IFSMBase dataObject) {
		return -1;
	}

	@Override
	public String getFontName(IFSMBase dataObject) {
		return null;
	}

	@Override
	public KFontBold getBoldFont(IFSMBase dataObject) {
		return null;
	}

	@Override
	public KFontItalic getItalicFont(IFSMBase dataObject) {
		return null;
	}

	/**
	 * The int literal -1 widens to the float -1.0f, and the object and layer are not read.
	 */
	@Override
	public float getLineWidth(IFSMBase dataObject, IFSMRendering.RenderingLayer layer) {
		return -1;
	}

	@Override
	public LineStyle getLineStyle(IFSMBase dataObject) {
		return null;
	}
}
