/*
 * Delegates rendering of a canvas to the language-server client, which receives the canvas label
 * through waveRender; dispose does nothing.
 */
package ro.evvono.dvt.diagrams.wave.draw.render.swt;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ls.LClient;

public class WSWTRenderer {

    private WCanvas canvas;

    public WSWTRenderer(WCanvas canvas) {
        this.canvas = canvas;
    }

    public void dispose() {

    }

    public void render() {
        LClient.INSTANCE.run(ls -> ls.waveRender(canvas.getLabel()));
    }

}
