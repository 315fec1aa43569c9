/*
 * Implements a JFace text region that spans exactly one character at a fixed offset, and keeps the
 * information provider it was built with.
 */
package ro.evvono.vlogdt.ui.editor;

import org.eclipse.jface.text.IRegion;

/**
 * A one-character region starting at the given offset.
 *
 */
class OffsetRegion implements IRegion {
      final VlogSourceViewerConfiguration.InformationProvider informationProvider;

      private final int offset;

      OffsetRegion(VlogSourceViewerConfiguration.InformationProvider provider, int offset) {
          this.informationProvider = provider;
          this.offset = offset;
      }

      @Override
      public int getOffset() {
          return this.offset;
      }

      @Override
      public int getLength() {
          // Length is always one, so offset 10 covers only character 10.
          return 1;
      }

  }
