// Stand-in for Minecraft's player model (intermediary class_591): the parts the mod moves, and setAngles,
// which puts the arms and sleeves back at their resting pivots each frame.
package net.minecraft;

public class class_591 {
    public final class_630 field_3391 = new class_630();
    public final class_630 field_3398 = new class_630();
    public final class_630 field_27433 = new class_630();
    public final class_630 field_3401 = new class_630();
    public final class_630 field_3483 = new class_630();
    public final class_630 field_3394 = new class_630();
    public final class_630 field_3484 = new class_630();
    public final class_630 field_3486 = new class_630();

    public void method_17087(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        rest(field_27433, 5);
        rest(field_3484, 5);
        rest(field_3401, -5);
        rest(field_3486, -5);
    }

    private static void rest(class_630 arm, float pivotX) {
        arm.field_3657 = pivotX;
        arm.field_3656 = 2;
        arm.field_3655 = 0;
    }
}
