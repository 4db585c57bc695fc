/*
 * Forge entry point: registers itself on the event bus so command registration reaches
 * CaptureCommand.register, and builds the CaptureManager that subscribes itself.
 */
package pl.melsatra.capturemod;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod(CaptureMod.MODID)
public class CaptureMod {
    public static final String MODID = "capturemod";

    public CaptureMod() {
        MinecraftForge.EVENT_BUS.register(this);
        new CaptureManager();
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CaptureCommand.register(event.getDispatcher());
    }
}
