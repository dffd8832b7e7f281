/*
 * Runs the client's pose code at the end of the player model's angle setup, passing the entity and
 * the model on only when the posed entity is a player.
 */
package uk.co.pelnonia.bb_driver_physics.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import uk.co.pelnonia.bb_driver_physics.client.BbDriverPhysicsClient;

@Mixin(class_591.class)
public abstract class PlayerEntityModelMixin {
    /**
     * TAIL lets the target's own assignments run first, so they cannot overwrite the changes.
     */
    @Inject(method = "method_17087", at = @At("TAIL"))
    private void modifyPlayerAngles(class_1309 livingEntity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch, CallbackInfo ci) {
        if (livingEntity instanceof class_1657 player) {
            BbDriverPhysicsClient.modifyPlayerAngles(player, (class_591) (Object) this);
        }
    }
}
