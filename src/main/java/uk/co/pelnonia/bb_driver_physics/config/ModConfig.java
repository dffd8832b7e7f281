/*
 * Settings that AutoConfig stores and loads under the name in the annotation, with each field's
 * initializer as its default.
 */
package uk.co.pelnonia.bb_driver_physics.config;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;

@Config(name = "bb_driver_physics")
public class ModConfig implements ConfigData {
    public boolean enabled = true;
    public double multiplier1 = 0.9;
    public double multiplier2 = 0.9;
    public double multiplier3 = 1;

    /**
     * Four independent toggles, each on by default.
     */
    public boolean moveOuterSkinLayerInBoat = true;
    public boolean moveOuterSkinLayerOutBoat = true;
    public boolean moveInnerSkinLayerInBoat = true;
    public boolean moveInnerSkinLayerOutBoat = true;
}
