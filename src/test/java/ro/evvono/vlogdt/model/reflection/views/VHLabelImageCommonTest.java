/*
 * Asks VHLabelImageCommon for the image of an RfXvmField and expects the very image object cached
 * for OUTLINE_FIELD.
 */
package ro.evvono.vlogdt.model.reflection.views;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmField;

class VHLabelImageCommonTest {

  @Test
  void registeredFieldGetsTheFieldImage() {
    assertSame(DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD), VHLabelImageCommon.imageFor(new RfXvmField(null)));
  }
}
