package yo.lib.mp.gl.landscape.context;

/** The colour of the light on the landscape. */
public class LightModel {
    public int color = 0xffffff;

    public int getColor() {
        return color;
    }

    /** Dark when its lightness is below a third. */
    public boolean isDark() {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        return (Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 2 < 85;
    }
}
