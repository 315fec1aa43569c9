/*
 * Wraps a reflection generate block for the linter API; toString reads the name straight from the
 * wrapped element rather than through getName, and puts no space after the colon.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.model.IGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;

public class GenerateBlock extends NamedElementWrapper<RfGenerateBlock> implements IGenerateBlock {

	public GenerateBlock(APIFactory factory, RfGenerateBlock block) {
		super(factory, block);
	}

	public String toString() {
		return new StringBuilder("generate block:").append(getElement().getName()).toString();
	}

}
