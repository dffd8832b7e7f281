// Stand-in for Minecraft's model part (intermediary class_630): pivot x, y, z, pitch and roll.
package net.minecraft;

public class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3674;
}
