// Stand-in for Minecraft's entity (intermediary class_1297): id, position, yaw and vehicle, set by the start.
package net.minecraft;

public class class_1297 {
    private static int nextId;
    private final int id = nextId++;
    public class_243 position = new class_243(0, 0, 0);
    public float yaw;
    public class_1297 vehicle;

    public int method_5628() {
        return id;
    }

    public class_243 method_19538() {
        return position;
    }

    public class_243 method_5720() {
        double radians = Math.toRadians(yaw);
        return new class_243(-Math.sin(radians), 0, Math.cos(radians));
    }

    public class_1297 method_5854() {
        return vehicle;
    }
}
