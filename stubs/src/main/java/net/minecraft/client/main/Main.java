// Stand-in for Minecraft's client main: loads the mod, plays the README's ride from standard input and
// prints the player model's pose each tick.
package net.minecraft.client.main;

import java.util.*;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.Loader;
import net.minecraft.*;

public class Main {
    /**
     * args are ignored, while Minecraft's main parses its launch options from them.
     */
    public static void main(String[] args) throws Exception {
        Loader.start();
        class_638 world = new class_638();
        class_1657 player = new class_1657();
        world.entities.add(player);
        class_591 model = new class_591();
        String[] partNames = {"body", "head", "leftArm", "rightArm", "jacket", "hat", "leftSleeve", "rightSleeve"};
        class_630[] parts = {model.field_3391, model.field_3398, model.field_27433, model.field_3401,
                model.field_3483, model.field_3394, model.field_3484, model.field_3486};
        Scanner lines = new Scanner(System.in);
        for (int tick = 1; lines.hasNextLine(); tick++) {
            Scanner words = new Scanner(lines.nextLine()).useLocale(Locale.ROOT);
            int ridden = words.nextInt();
            for (int k = 1; words.hasNext(); k++) {
                if (k == world.entities.size()) {
                    world.entities.add(new class_1690());
                }
                class_1690 boat = (class_1690) world.entities.get(k);
                boat.position = new class_243(words.nextDouble(), words.nextDouble(), words.nextDouble());
                boat.yaw = words.nextFloat();
                boat.setYawVelocity(words.nextFloat());
            }
            player.vehicle = ridden == 0 ? null : world.entities.get(ridden);
            ClientTickEvents.START_WORLD_TICK.invoker().onStartTick(world);
            // Posed once per tick here, whereas the game poses the model on each rendered frame.
            model.method_17087(player, 0, 0, 0, 0, 0);
            for (int p = 0; p < parts.length; p++) {
                System.out.printf(Locale.ROOT, "%d %-11s %7.3f %7.3f %7.3f %7.3f %7.3f%n", tick, partNames[p], parts[p].field_3657,
                        parts[p].field_3656, parts[p].field_3655, parts[p].field_3654, parts[p].field_3674);
            }
        }
    }
}
