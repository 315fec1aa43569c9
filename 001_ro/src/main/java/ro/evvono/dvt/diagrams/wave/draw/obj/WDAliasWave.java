/*
 * Stands in for another wave: rather than drawing data of its own, it adds an "alias" instruction
 * with the target signal's start and end indices and its own alias index as the wave offset.
 * Nothing is added unless the target is a signal wave and the graphics is a DWaveGraphics.
 */
package ro.evvono.dvt.diagrams.wave.draw.obj;

import ro.evvono.dvt.draw.obj.primitive.DLine;
import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;
import ro.evvono.dvt.draw.render.DGraphics;
import ro.evvono.dvt.draw.render.canvas.DWaveGraphics;
import ro.evvono.dvt.draw.render.canvas.Instruction;

public class WDAliasWave extends WDSignalWave {

    WDWave target;
    int aliasIndex;

    protected WDAliasWave(String name, DLine line, DRectangle bounds, WDWave target, int aliasIndex) {
        super(name, line, bounds);
        this.target = target;
        this.aliasIndex = aliasIndex;
    }

    @Override
    public void draw(DContext context) {
        if (!(target instanceof WDSignalWave)) {
            return;
        }

        WDSignalWave sw = (WDSignalWave) target;

        // The before-wave drawing happens even when the graphics turns out not to be a
        // DWaveGraphics and no instruction follows.
        drawBeforeWave(context);

        DGraphics gr = context.getGraphics();
        if (!(gr instanceof DWaveGraphics)) {
            return;
        }

        Instruction.Builder instr = Instruction.newBuilder();
        instr.setInstruction("alias");
        instr.setInstructionStartIndex(sw.getStartIndex());
        instr.setInstructionEndIndex(sw.getEndIndex());
        instr.setWaveOffset(aliasIndex);

        ((DWaveGraphics) gr).getInstructions().addInstruction(instr);
    }
}
