/*
 * Builds a result string by walking the tag tree depth first and appending, for each enabled
 * widget whose tag has an id, that id followed by the widget's value. The same pieces are also
 * collected into a title contribution for tags flagged showInTitle. Tag parameters such as
 * checkboxOnValue, checkboxOffValue, listSeparator, quoteWith and noIdForEmptyValues shape each
 * piece. computeResult must run before getResult or getTitleContribution, since both buffers are
 * null until then, and each call starts fresh.
 */
package ro.evvono.dvt.customdialog;

import com.swtxml.tinydom.ITagVisitor;
import com.swtxml.tinydom.Tag;

import java.util.Arrays;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import ro.evvono.dvt.customdialog.widgets.Container;
import ro.evvono.dvt.customdialog.widgets.DVTWidget;
import ro.evvono.dvt.customdialog.widgets.RaAdditionalArgsText;
import ro.evvono.dvt.customdialog.widgets.RaRunModeCheckBox;
import ro.evvono.dvt.customdialog.widgets.RaWaveViewerArgumentsGroup;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTResultBuilder implements IDVTResultBuilder{
	private static final String ID = "id";
	private StringBuilder fResult;
	private StringBuilder fTitleContribution;
	
	@Override
	public void computeResult(Tag root){
		fResult = new StringBuilder();
		fTitleContribution = new StringBuilder();

		root.visitDepthFirst(new ITagVisitor() {

			@Override
			public void visit(Tag tag) {
				if(tag == root){
					return;
				}
				
				String id = tag.getAttribute(ID);
				if(id == null){
					return;
				}
				
				Widget widget = tag.adaptTo(Widget.class);
				// Only disabled Controls are skipped. A tag that adapts to null falls through with
				// an empty value, so its id alone is still appended.
				if(widget instanceof Control && !((Control)widget).isEnabled()){
					return;
				}
				
				String value = "";

				if(widget instanceof Button){
					boolean selection = ((Button)widget).getSelection();
					String checkboxOnValue = Container.getStringParameter(tag, "checkboxOnValue");
					String checkboxOffValue = Container.getStringParameter(tag, "checkboxOffValue");
				
					/*
					 * Specific behavior for checkboxes: an unselected checkbox
					 * omits the id, a selected checkbox contributes the id with
					 * an empty value.
					 * 
					 * However, user can also specify a checkboxOnValue and/or
					 * checkboxOffValue, in which case the id is omitted and
					 * the on or off value is contributed instead.
					 */
					if(checkboxOnValue != null || checkboxOffValue != null) {
						// For example, with checkboxOnValue "-v" and no off value, a checked box
						// adds "-v" and an unchecked one adds "".
						value = selection ? (checkboxOnValue == null ? "" : checkboxOnValue) : (checkboxOffValue == null ? "" : checkboxOffValue);
						id = "";
					} else {
						if(!selection){
							// A plain unchecked checkbox ends with both id and value empty, so it
							// adds nothing.
							id = "";
						}
					}
				} else if(widget instanceof Text){
					value = ((Text)widget).getText();
				} else if(widget instanceof DVTWidget){
					value = ((DVTWidget)widget).getValue();
				} else if(widget instanceof Combo){
					value = ((Combo)widget).getText();
				} else if(widget instanceof org.eclipse.swt.widgets.List){
					value = DVTStringUtil.joinIterable(Arrays.asList(((org.eclipse.swt.widgets.List)widget).getSelection()), Container.getStringParameter(tag, "listSeparator"));
				} else if(widget instanceof Spinner){
					value = "" + ((Spinner)widget).getSelection();
				} else if(widget instanceof Slider){
					value = "" + ((Slider)widget).getSelection();
				}

				if(value == null){
					value = "";
				}

				// Empty values are never quoted, e.g. quoteWith "'" turns abc into 'abc'.
				if(value.length() != 0 && Container.getStringParameter(tag, "quoteWith") != null){
					value = Container.getStringParameter(tag, "quoteWith") + value + Container.getStringParameter(tag, "quoteWith");
				}
				
				// Trimming means a value made only of spaces also counts as empty here.
				if(value.trim().length() == 0 && Container.getBooleanParameter(tag, "noIdForEmptyValues")){
					return;
				}
				
				if(widget instanceof RaAdditionalArgsText){
					// For example, id "args" and value "x" give " args= x".
					fResult.append(" ").append(id).append("=").append(" ").append(value);
				} else if(widget instanceof RaWaveViewerArgumentsGroup || widget instanceof RaRunModeCheckBox){
					fResult.append(" ").append(value);
				}else{
					// Id and value are joined with no separator, e.g. id "+define+" and value "X"
					// give "+define+X".
					fResult.append(id).append(value);
				}
				
				// The title always gets plain id and value, even for the widget types formatted
				// specially above.
				if(Container.getBooleanParameter(tag, "showInTitle")){
					fTitleContribution.append(id).append(value);
				}
			}
		});
	}

	@Override
	public String getResult() {
		return fResult.toString();
	}
	
	@Override
	public String getTitleContribution() {
		return fTitleContribution.toString();
	}

}
