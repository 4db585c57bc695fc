/*
 * Mutable record for one zone, read and written directly by CaptureManager. Position and the two
 * sizes give its area, the progress fields track the team capturing it, and the campaign fields
 * hold order, sides, death limits and per-team respawn positions.
 */
package pl.melsatra.capturemod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class CapturePoint {
    public String name;
    public BlockPos pos;
    public boolean isActive = false;
    public int sizeNS;
    public int sizeWE;

    public String capturingTeam = null;
    public String controllingTeam = null;
    public int progressTicks = 0;
    /**
     * 2000 ticks, about 100 seconds at the standard 20 ticks per second.
     */
    public static final int CAPTURE_TIME = 2000;

    public boolean isDefended = false;
    
    // --- WYMAGANIA KAMPANII I RESPAWNY ---
    public boolean isCampaign = false;
    public int order = 0;
    
    public String defenderTeam = "";
    public String attackerTeam = ""; // Drużyna atakująca
    public int defenderDeathLimit = 0;
    public int attackerDeathLimit = 0;
    
    public Map<String, BlockPos> respawns = new HashMap<>(); // Respawny dla drużyn

    public CapturePoint(String name, BlockPos pos, int sizeNS, int sizeWE) {
        this.name = name;
        this.pos = pos;
        this.sizeNS = sizeNS;
        this.sizeWE = sizeWE;
    }
}
