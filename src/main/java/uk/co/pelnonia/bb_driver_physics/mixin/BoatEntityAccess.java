/*
 * Lets code read the target class's private yawVelocity field by casting an instance of that class
 * to this interface.
 */
package uk.co.pelnonia.bb_driver_physics.mixin;

import net.minecraft.class_1690;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1690.class)
public interface BoatEntityAccess {
    @Accessor("yawVelocity")
    float getYawVelocity();
}
