/*
 * Fabric common entry point; its onInitialize body is empty, so nothing runs here.
 */
package uk.co.pelnonia.bb_driver_physics;

import net.fabricmc.api.ModInitializer;

public class BbDriverPhysics implements ModInitializer {

    @Override
    public void onInitialize() {
    }
}
