/*
 * Definition layer recording the module, source position and comment of a template parameter
 * declaration; getInfo returns null.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfTemplateParamLayer extends RfDefElement
{
	public RfTemplateParamLayer(RfModule module, LineInfo inPosition, CommentBlock inComment)
	{
		super(module, module, 378, inPosition, inPosition, inComment, null);
	}
	
	@Override
	public String getInfo() {
		return null;
	}
}
