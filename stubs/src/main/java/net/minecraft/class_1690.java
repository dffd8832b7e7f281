// Stand-in for Minecraft's boat (intermediary class_1690); the mod's accessor reads yawVelocity.
package net.minecraft;

public class class_1690 extends class_1297 {
    private float yawVelocity;

    public void setYawVelocity(float yawVelocity) {
        this.yawVelocity = yawVelocity;
    }
}
