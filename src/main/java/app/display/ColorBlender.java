/*
 * Blends two ARGB colors linearly, channel by channel.
 */
package app.display;

/**
 * 颜色混合计算工具类
 */
public class ColorBlender {
    public static int blendColor(float factorLeft, int startColor, int endColor) {
        int startA = (startColor >> 24) & 0xFF;
        int startR = (startColor >> 16) & 0xFF;
        int startG = (startColor >> 8) & 0xFF;
        int startB = startColor & 0xFF;

        int endA = (endColor >> 24) & 0xFF;
        int endR = (endColor >> 16) & 0xFF;
        int endG = (endColor >> 8) & 0xFF;
        int endB = endColor & 0xFF;

        // Each channel moves factorLeft of the way from start to end and truncates: factor 0.5
        // from 0x00 to 0xFF gives 0x7F, 0 returns startColor and 1 returns endColor.
        return ((startA + (int) (factorLeft * (endA - startA))) << 24)
                | ((startR + (int) (factorLeft * (endR - startR))) << 16)
                | ((startG + (int) (factorLeft * (endG - startG))) << 8)
                | (startB + (int) (factorLeft * (endB - startB)));
    }
}
