/*
 * Drives the client code through stub Minecraft classes. Loader.start runs the entrypoints once,
 * after the config file is written. ticks fires the world-tick event while it moves boats, and
 * pose runs the model's angle setup, which the mixin extends. The config and the client's static
 * fields outlive each test, so defaults resets them afterwards, while each instance gets its own
 * world, boat, player and model.
 */
package uk.co.pelnonia.bb_driver_physics.client;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.bb_driver_physics.client.BbDriverPhysicsClient.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import me.shedaniel.autoconfig.AutoConfig;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.Loader;
import net.minecraft.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uk.co.pelnonia.bb_driver_physics.config.ModConfig;
import uk.co.pelnonia.bb_driver_physics.mixin.BoatEntityAccess;

class BbDriverPhysicsClientTest {
    // A step of (-1, 0, -2) a tick from tick 5 leans the rider by (-1.5, 0, -3) * 0.05 from tick 6.
    static final class_243 STEP = new class_243(-1, 0, -2);
    /**
     * Shared by all tests and edited in place; the holder returns this same instance to the
     * client.
     */
    static ModConfig config;
    final class_638 world = new class_638();
    final class_1690 boat = boat();
    final class_1657 player = new class_1657();
    final class_591 model = new class_591();
    int tick;

    @BeforeAll
    static void start() throws Exception {
        // Written before Loader.start, so the serializer reads these multipliers instead of
        // writing defaults.
        Path file = Files.createDirectories(Path.of("config")).resolve("bb_driver_physics.json");
        Files.writeString(file, "{\"multiplier1\": 0.5, \"multiplier2\": 0.25}");
        Loader.start();
        config = AutoConfig.getConfigHolder(ModConfig.class).getConfig();
    }

    @AfterEach
    void defaults() {
        config.enabled = config.moveOuterSkinLayerInBoat = config.moveOuterSkinLayerOutBoat = config.moveInnerSkinLayerInBoat
                = config.moveInnerSkinLayerOutBoat = true;
        config.multiplier3 = 1;
        // -99 marks the offsets as unset, so a later 0 shows that a pose wrote them.
        CROUCH_BODY_Z_OFFSET_BEFORE = CROUCH_HEAD_Z_OFFSET_BEFORE = -99;
    }

    class_1690 boat() {
        class_1690 boat = new class_1690();
        world.entities.add(boat);
        return boat;
    }

    /** From the world's fifth tick on, each boat moves by its step every tick. */
    void ticks(int count, class_243... steps) {
        // Continues this instance's tick count, so calls add up: ticks(4) then ticks(2) ends at
        // tick 6.
        for (int end = tick + count; tick < end; ) {
            // Boats stand still on ticks 1 to 4 and move before the event from tick 5, so the
            // listener sees the new position on that same tick.
            if (++tick > 4) {
                for (int k = 0; k < steps.length; k++) {
                    // Steps pair with entities in the order they were added; entities past the
                    // last step don't move, and more steps than entities would throw.
                    class_1297 boat = world.entities.get(k);
                    // Subtracting the step times -1 adds it: (0, 0, 0) with STEP becomes (-1, 0,
                    // -2).
                    boat.position = boat.position.method_1020(steps[k].method_1021(-1));
                }
            }
            ClientTickEvents.START_WORLD_TICK.invoker().onStartTick(world);
        }
    }

    void pose(class_1297 vehicle) {
        player.vehicle = vehicle;
        model.method_17087(player, 0, 0, 0, 0, 0);
    }

    static void assertVector(class_243 actual, double... expected) {
        assertArrayEquals(expected, new double[] {actual.field_1352, actual.field_1351, actual.field_1350}, 1e-9);
    }

    static void assertPart(class_630 part, double... expected) {
        double[] actual = {part.field_3657, part.field_3656, part.field_3655, part.field_3654, part.field_3674};
        // The order is pivot x, y, z, pitch, roll; copyOf trims it, so a call may check only the
        // leading values.
        assertArrayEquals(expected, Arrays.copyOf(actual, expected.length), 1e-5);
    }

    @Test
    void loadsTheEntrypointsAndMixins() {
        ticks(1);
        pose(null);
        // Holds only if the accessor mixin was woven into the boat class.
        assertTrue(ENABLED && boat instanceof BoatEntityAccess);
        assertEquals(0, CROUCH_BODY_Z_OFFSET_BEFORE);
    }

    @Test
    void tracksEachBoatFromTheFifthTickWithTheEditedConfigAndNoneWhenDisabled() {
        config.multiplier3 = 2;
        class_1690 second = boat();
        class_1690 fast = boat();
        second.setYawVelocity(-10);
        class_243[] steps = {new class_243(0, 0, 2), new class_243(1, 0, 0), new class_243(-20, 20, -20)};
        ticks(4);
        assertNull(BODY_ACCELERATION_2.get(boat.method_5628()));
        ticks(1, steps);
        // Factor 1.5 above an acceleration of 1, else 0.5, times 2: 6, and 1 plus (0.05, 0, 0.01) from turning at -10.
        assertVector(BODY_ACCELERATION.get(boat.method_5628()), 0, 0, 6);
        ticks(2, steps);
        // Smoothed with multipliers 0.5 and 0.25: 6 * 0.25 + 3, (1.05, 0, 0.01) * 0.25 + (0.575, 0, 0.015).
        assertVector(BODY_ACCELERATION_2.get(boat.method_5628()), 0, 0, 4.5);
        assertVector(BODY_ACCELERATION_2.get(second.method_5628()), 0.8375, 0, 0.0175);
        assertVector(BODY_ACCELERATION_2.get(fast.method_5628()), -8, 16, -16);
        config.enabled = false;
        class_1690 unseen = boat();
        ticks(1);
        assertNull(LAST_POSITION.get(unseen.method_5628()));
    }

    @Test
    void leansTheRiderWithTheBoatFromItsFifthTick() {
        ticks(4, STEP);
        pose(boat);
        assertPart(model.field_3391, 0, 0, 0, 0, 0);
        ticks(2, STEP);
        pose(boat);
        // Inner parts (body, head, arms) and outer ones (jacket, hat, sleeves) lean alike while
        // every flag is on.
        for (class_630[] layer : new class_630[][] {{model.field_3391, model.field_3398, model.field_27433, model.field_3401},
                {model.field_3483, model.field_3394, model.field_3484, model.field_3486}}) {
            assertPart(layer[0], 0.9, 0.9, -1.8, 0.165, 0.0825);
            assertPart(layer[1], 0.9, 1.05, -1.8, 0.3, 0.15);
            // Arm pivots start from the stub's rest x of 5 and -5 on each pose, so the 0.9 lean
            // gives 5.9 and -4.1.
            assertPart(layer[2], 5.9, 1.35, -1.8, 0, 0);
            assertPart(layer[3], -4.1, 1.35, -1.8, 0, 0);
        }
    }

    @Test
    void putsTheModelBackToTheFirstBaseOnFootOrWhenDisabled() {
        model.field_3391.field_3655 = 0.5f;
        model.field_3398.field_3655 = 0.7f;
        ticks(6, STEP);
        pose(boat);
        pose(null);
        assertPart(model.field_3391, 0, 0, 0.5, 0.165, 0);
        // The hat comes back to 0.7, the head's base, though its own z was never set.
        assertPart(model.field_3394, 0, 0, 0.7);
        config.enabled = false;
        pose(boat);
        assertPart(model.field_3483, 0.9, 0.9, -1.8);
        ticks(1);
        pose(boat);
        assertPart(model.field_3398, 0, 0, 0.7, 0.3, 0);
        assertPart(model.field_3483, 0, 0, 0.5, 0.165, 0);
    }

    @Test
    void eachLayerFlagGuardsItsOwnParts() {
        config.moveOuterSkinLayerInBoat = config.moveInnerSkinLayerOutBoat = false;
        ticks(6, STEP);
        pose(boat);
        assertPart(model.field_3483, 0, 0, 0);
        pose(null);
        assertPart(model.field_3391, 0.9, 0.9, -1.8);

        defaults();
        config.moveInnerSkinLayerInBoat = config.moveOuterSkinLayerOutBoat = false;
        // A fresh instance gives a new world, tick count and model, since this one is already past
        // tick 6.
        BbDriverPhysicsClientTest other = new BbDriverPhysicsClientTest();
        other.ticks(6, STEP);
        other.pose(other.boat);
        assertPart(other.model.field_3391, 0, 0, 0);
        other.pose(null);
        assertPart(other.model.field_3483, 0.9, 0.9, -1.8);
    }
}
