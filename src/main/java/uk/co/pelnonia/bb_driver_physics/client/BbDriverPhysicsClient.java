/*
 * Tracks every boat entity in the client world on each world tick and turns its motion into a
 * smoothed, clamped offset that modifyPlayerAngles uses to lean a riding player's model. The tick
 * handler first copies the config flags into static fields. Then, for each boat, it derives a
 * velocity from stored positions, rotates it into the boat's frame with getRelVelocity,
 * differences it into an acceleration and feeds two chained accumulators. The static maps, keyed
 * by method_5628, are the state shared between the tick handler and modifyPlayerAngles. A boat
 * needs five handled ticks before BODY_ACCELERATION_2 holds a value the model code can use.
 */
package uk.co.pelnonia.bb_driver_physics.client;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.shedaniel.autoconfig.AutoConfig;
import me.shedaniel.autoconfig.serializer.GsonConfigSerializer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1690;
import net.minecraft.class_243;
import net.minecraft.class_591;

import org.joml.Vector2d;

import uk.co.pelnonia.bb_driver_physics.config.ModConfig;
import uk.co.pelnonia.bb_driver_physics.mixin.BoatEntityAccess;

public class BbDriverPhysicsClient implements ClientModInitializer {
	/**
	 * Copies of the config flags, rewritten at the start of every world tick and read by
	 * modifyPlayerAngles between ticks.
	 */
	public static boolean ENABLED = false;
	public static boolean MOVE_OUTER_SKIN_LAYER_IN_BOAT = false;
	public static boolean MOVE_OUTER_SKIN_LAYER_OUT_BOAT = false;
	public static boolean MOVE_INNER_SKIN_LAYER_IN_BOAT = false;
	public static boolean MOVE_INNER_SKIN_LAYER_OUT_BOAT = false;

	/**
	 * Per-boat state keyed by the boat's method_5628 value, dropped for boats no longer in the world.
	 */
	public static Map<Integer, class_243> LAST_POSITION = new HashMap<>();
	/**
	 * Difference between the last two relative velocities; its presence marks that the boat has
	 * passed the first-acceleration stage.
	 */
	public static Map<Integer, class_243> ACCELERATION = new HashMap<>();
	/**
	 * Boat-frame velocity from getRelVelocity, kept so the next tick can difference against it.
	 */
	public static Map<Integer, class_243> PREVIOUS_RELATIVE_VELOCITY = new HashMap<>();
	/**
	 * First accumulator: previous value times multiplier1 plus scaled acceleration, with a yaw
	 * term mixed into x and z.
	 */
	public static Map<Integer, class_243> BODY_ACCELERATION = new HashMap<>();
	/**
	 * Second accumulator fed by BODY_ACCELERATION and clamped per axis; it is the only map
	 * modifyPlayerAngles reads.
	 */
	public static Map<Integer, class_243> BODY_ACCELERATION_2 = new HashMap<>();
	public static Map<Integer, Float> ROTATIONAL_VELOCITY = new HashMap<>();

	/**
	 * -99 is a not-yet-captured sentinel; modifyPlayerAngles tests for below -90, stores the
	 * model's field_3655 values from its first call, and the out-of-boat reset later restores
	 * them.
	 */
	public static float CROUCH_BODY_Z_OFFSET_BEFORE = -99;
	public static float CROUCH_HEAD_Z_OFFSET_BEFORE = -99;

	@Override
	public void onInitializeClient() {
		// Registered once here so the per-tick getConfigHolder lookup has a holder to return.
		AutoConfig.register(ModConfig.class, GsonConfigSerializer::new);
		ClientTickEvents.START_WORLD_TICK.register(clientWorld -> {
			// Config is re-read every tick, so edits take effect on the next world tick.
			ModConfig config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
			ENABLED = config.enabled;
			MOVE_OUTER_SKIN_LAYER_IN_BOAT = config.moveOuterSkinLayerInBoat;
			MOVE_OUTER_SKIN_LAYER_OUT_BOAT = config.moveOuterSkinLayerOutBoat;
			MOVE_INNER_SKIN_LAYER_IN_BOAT = config.moveInnerSkinLayerInBoat;
			MOVE_INNER_SKIN_LAYER_OUT_BOAT = config.moveInnerSkinLayerOutBoat;

			// Returning here also skips the pruning at the end, so per-boat maps keep their
			// entries while disabled and resume from them when re-enabled.
			if(!ENABLED){
				return;
			}

			// Ids of boats seen this tick, used afterwards to drop state for all others.
			Set<Integer> boats = new HashSet<>();
			for (class_1297 entity : clientWorld.method_18112())
			{
				if (entity instanceof class_1690 boat) {
					boats.add(entity.method_5628());
					class_243 lastPos = LAST_POSITION.get(entity.method_5628());
					// First sighting: only the position is stored, since a velocity needs two
					// positions.
					if(lastPos == null){
						LAST_POSITION.put(entity.method_5628(), boat.method_19538());
						continue;
					}
					// Per-tick velocity from the stored position, so its units are per tick, not
					// per second.
					class_243 velocity = boat.method_19538().method_1020(lastPos);
					class_243 relativeVelocity = getRelVelocity(boat, velocity);

					class_243 previousVelocity = PREVIOUS_RELATIVE_VELOCITY.get(entity.method_5628());
					class_243 previousAcceleration = ACCELERATION.get(entity.method_5628());
					class_243 previousBodyAcceleration = BODY_ACCELERATION.get(entity.method_5628());
					class_243 previousBodyAcceleration2 = BODY_ACCELERATION_2.get(entity.method_5628());
					// Yaw velocity read through the BoatEntityAccess accessor; it feeds the body
					// terms and ROTATIONAL_VELOCITY.
					float rotationVelocity = ((BoatEntityAccess) boat).getYawVelocity();

					// Nested null checks stage a new boat in. The second sighting only stores
					// velocity, the third stores the first acceleration, and the fourth seeds
					// BODY_ACCELERATION with zeros. The fifth computes BODY_ACCELERATION and seeds
					// BODY_ACCELERATION_2, and from the sixth both accumulators update.
					if(previousVelocity != null){
						class_243 acceleration = relativeVelocity.method_1020(previousVelocity);
						// previousAcceleration is only null-checked, acting as a marker that one
						// acceleration already exists; both branches store the new one.
						if(previousAcceleration != null){
							ACCELERATION.put(entity.method_5628(), acceleration);

							if(previousBodyAcceleration == null) {
								BODY_ACCELERATION.put(entity.method_5628(), new class_243(0, 0, 0));
							}
							else{
								// Example: a method_1033 of 2 picks 1.5, and multiplier3 of 2
								// makes it 3; a method_1033 of 0.8 picks 0.5 before multiplying.
								double bodyAccMul = acceleration.method_1033() > 1 ? 1.5 : 0.5;
								bodyAccMul *= config.multiplier3;
								// With multiplier1 below 1 this decays toward recent
								// accelerations; a yaw velocity of 10 shifts x by -0.05 and z by
								// +0.01, whatever its sign.
								BODY_ACCELERATION.put(entity.method_5628(),new class_243(
										previousBodyAcceleration.field_1352 * config.multiplier1 + acceleration.field_1352 * bodyAccMul - rotationVelocity * 0.005,
										previousBodyAcceleration.field_1351 * config.multiplier1 + acceleration.field_1351 * bodyAccMul,
										previousBodyAcceleration.field_1350 * config.multiplier1 + acceleration.field_1350 * bodyAccMul + Math.abs(rotationVelocity) * 0.001
								));

								if (previousBodyAcceleration2 == null){
									BODY_ACCELERATION_2.put(entity.method_5628(), new class_243(0, 0, 0));
								}
								else{
									// Uses previousBodyAcceleration, the value before this tick's
									// update, so it lags one tick. Example: previous x of 10 times
									// multiplier2 0.9 gives 9, plus body x 1 gives 10, which is
									// clamped to 8.
									BODY_ACCELERATION_2.put(entity.method_5628(),new class_243(
											Math.clamp(previousBodyAcceleration2.field_1352 * config.multiplier2 + previousBodyAcceleration.field_1352, -8.0, 8.0),
											Math.clamp(previousBodyAcceleration2.field_1351 * config.multiplier2 + previousBodyAcceleration.field_1351, -16.0, 16.0),
											Math.clamp(previousBodyAcceleration2.field_1350 * config.multiplier2 + previousBodyAcceleration.field_1350, -16.0, 16.0)
									));
								}
							}
						}
						else{
							ACCELERATION.put(entity.method_5628(), acceleration);
						}
					}
					// Stored on every sighting after the first so the next tick can difference
					// against them.
					PREVIOUS_RELATIVE_VELOCITY.put(entity.method_5628(), relativeVelocity);
					ROTATIONAL_VELOCITY.put(entity.method_5628(), rotationVelocity);
					LAST_POSITION.put(entity.method_5628(), boat.method_19538());
				}


			}
			// retainAll on each keySet view removes the entries from the map itself; the wildcard
			// list lets one loop cover both value types.
			for (Map<Integer, ?> map : List.of(LAST_POSITION, ACCELERATION, PREVIOUS_RELATIVE_VELOCITY, BODY_ACCELERATION, BODY_ACCELERATION_2, ROTATIONAL_VELOCITY)) {
				map.keySet().retainAll(boats);
			}
		});
	}

	/**
	 * Writes poses straight into the model's part fields. The in-boat branch leans parts by the
	 * boat's BODY_ACCELERATION_2, and the other branch resets the same fields to fixed values when
	 * the out-of-boat flags are set.
	 */
	public static void modifyPlayerAngles(class_1657 playerEntity, class_591 playerEntityModel) {
		// Runs once, since after capture the value is no longer below -90 unless the model's own
		// field_3655 was.
		if(CROUCH_BODY_Z_OFFSET_BEFORE < -90){
			CROUCH_BODY_Z_OFFSET_BEFORE = playerEntityModel.field_3391.field_3655;
			CROUCH_HEAD_Z_OFFSET_BEFORE = playerEntityModel.field_3398.field_3655;
		}
		// The else branch also runs when ENABLED is false, so the out-of-boat resets still apply
		// then.
		if(ENABLED && playerEntity.method_5854() instanceof class_1690 boat){
			class_243 acceleration = BODY_ACCELERATION_2.get(boat.method_5628());
			// No entry exists until the boat has been handled on five ticks; in that case the
			// model is left as is and no reset runs.
			if(acceleration == null){
				return;
			}
			// Scaling by 0.05 bounds x to ±0.4 and z to ±0.8 after the tick clamps, and the y
			// component is never read below. Example: z of 16 becomes 0.8, giving field_3391 a
			// field_3656 of 4.8, a field_3655 of 9.6 and a field_3654 of -0.88.
			acceleration = acceleration.method_1021(0.05f);
			if(MOVE_INNER_SKIN_LAYER_IN_BOAT) {
				playerEntityModel.field_3391.field_3656 = Math.abs((float) acceleration.field_1350 * 6);
				playerEntityModel.field_3391.field_3655 = (float) acceleration.field_1350 * 12;
				playerEntityModel.field_3391.field_3654 = (float) acceleration.field_1350 * -1.1f;
				playerEntityModel.field_3391.field_3657 = (float) acceleration.field_1352 * -12;
				playerEntityModel.field_3391.field_3674 = (float) acceleration.field_1352 * -1.1f;
				playerEntityModel.field_3398.field_3657 = (float) acceleration.field_1352 * -12;
				playerEntityModel.field_3398.field_3656 = Math.abs((float) acceleration.field_1350 * 7);
				playerEntityModel.field_3398.field_3655 = (float) acceleration.field_1350 * 12;
				playerEntityModel.field_3398.field_3654 = (float) acceleration.field_1350 * -2f;
				playerEntityModel.field_3398.field_3674 = (float) acceleration.field_1352 * -2f;
				// Unlike the assignments around it, this line and the field_3401 one adjust
				// field_3657 relative to its current value, so the result depends on what the
				// model held before this call.
				playerEntityModel.field_27433.field_3657 -= (float) acceleration.field_1352 * 12;
				playerEntityModel.field_27433.field_3656 = Math.abs((float) acceleration.field_1352 * 2) + Math.abs((float) acceleration.field_1350 * 8);
				playerEntityModel.field_27433.field_3655 = (float) acceleration.field_1350 * 12;
				playerEntityModel.field_3401.field_3657 += (float) acceleration.field_1352 * -12;
				playerEntityModel.field_3401.field_3656 = Math.abs((float) acceleration.field_1352 * 2) + Math.abs((float) acceleration.field_1350 * 8);
				playerEntityModel.field_3401.field_3655 = (float) acceleration.field_1350 * 12;
			}
			// Same formulas and coefficients as the inner block, applied to the second set of
			// parts.
			if(MOVE_OUTER_SKIN_LAYER_IN_BOAT) {
				playerEntityModel.field_3483.field_3656 = Math.abs((float) acceleration.field_1350 * 6);
				playerEntityModel.field_3483.field_3655 = (float) acceleration.field_1350 * 12;
				playerEntityModel.field_3483.field_3654 = (float) acceleration.field_1350 * -1.1f;
				playerEntityModel.field_3483.field_3657 = (float) acceleration.field_1352 * -12;
				playerEntityModel.field_3483.field_3674 = (float) acceleration.field_1352 * -1.1f;
				playerEntityModel.field_3394.field_3657 = (float) acceleration.field_1352 * -12;
				playerEntityModel.field_3394.field_3656 = Math.abs((float) acceleration.field_1350 * 7);
				playerEntityModel.field_3394.field_3655 = (float) acceleration.field_1350 * 12;
				playerEntityModel.field_3394.field_3654 = (float) acceleration.field_1350 * -2f;
				playerEntityModel.field_3394.field_3674 = (float) acceleration.field_1352 * -2f;
				playerEntityModel.field_3484.field_3657 -= (float) acceleration.field_1352 * 12;
				playerEntityModel.field_3484.field_3656 = Math.abs((float) acceleration.field_1352 * 2) + Math.abs((float) acceleration.field_1350 * 8);
				playerEntityModel.field_3484.field_3655 = (float) acceleration.field_1350 * 12;
				playerEntityModel.field_3486.field_3657 += (float) acceleration.field_1352 * -12;
				playerEntityModel.field_3486.field_3656 = Math.abs((float) acceleration.field_1352 * 2) + Math.abs((float) acceleration.field_1350 * 8);
				playerEntityModel.field_3486.field_3655 = (float) acceleration.field_1350 * 12;
			}
		}
		else {
			// Restores fixed values; the two field_3655 offsets come from the captured baselines
			// instead of zero.
			if (MOVE_INNER_SKIN_LAYER_OUT_BOAT){
				//torso z adjust cancels crouch?
				playerEntityModel.field_3391.field_3657 = 0;
				playerEntityModel.field_3391.field_3656 = 0;
				playerEntityModel.field_3391.field_3655 = CROUCH_BODY_Z_OFFSET_BEFORE;
				playerEntityModel.field_3391.field_3674 = 0;
				//head z adjust cancels crouch?
				playerEntityModel.field_3398.field_3657 = 0;
				playerEntityModel.field_3398.field_3656 = 0;
				playerEntityModel.field_3398.field_3655 = CROUCH_HEAD_Z_OFFSET_BEFORE;
				playerEntityModel.field_3398.field_3674 = 0;
				playerEntityModel.field_27433.field_3656 = 2;
				playerEntityModel.field_27433.field_3655 = 0;
				playerEntityModel.field_3401.field_3656 = 2;
				playerEntityModel.field_3401.field_3655 = 0;
			}

			// Same restore for the second set of parts, using the same captured baselines.
			if(MOVE_OUTER_SKIN_LAYER_OUT_BOAT){
				//torso z adjust cancels crouch?
				playerEntityModel.field_3483.field_3657 = 0;
				playerEntityModel.field_3483.field_3656 = 0;
				playerEntityModel.field_3483.field_3655 = CROUCH_BODY_Z_OFFSET_BEFORE;
				playerEntityModel.field_3483.field_3674 = 0;
				//head z adjust cancels crouch?
				playerEntityModel.field_3394.field_3657 = 0;
				playerEntityModel.field_3394.field_3656 = 0;
				playerEntityModel.field_3394.field_3655 = CROUCH_HEAD_Z_OFFSET_BEFORE;
				playerEntityModel.field_3484.field_3656 = 2;
				playerEntityModel.field_3484.field_3655 = 0;
				playerEntityModel.field_3486.field_3656 = 2;
				playerEntityModel.field_3486.field_3655 = 0;
			}
		}
	}

	/**
	 * Projects the horizontal components of vel onto the boat's method_5720 direction and onto a
	 * perpendicular right vector, passing the middle component through unchanged. The results are
	 * exact boat-frame components only when that direction has unit horizontal length; otherwise
	 * they are scaled by its length.
	 */
	public static class_243 getRelVelocity(class_1297 boat, class_243 vel){
		Vector2d forward = new Vector2d(
				boat.method_5720().field_1352,
				boat.method_5720().field_1350
		);

		// Swapping the components and negating one rotates forward by 90 degrees in the horizontal
		// plane.
		Vector2d right = new Vector2d(
				boat.method_5720().field_1350,
				-boat.method_5720().field_1352
		);

		Vector2d vel2d = new Vector2d(vel.field_1352, vel.field_1350);

		// Example: forward (1,0) gives right (0,-1), so vel with x 2 and z 3 yields localX -3 and
		// localZ 2.
		double localX = vel2d.dot(right);

		double localZ = vel2d.dot(forward);

		return new class_243(localX, vel.field_1351, localZ);
	}

}
