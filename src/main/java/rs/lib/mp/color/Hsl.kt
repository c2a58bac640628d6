/*
 * Hue, saturation and lightness of a colour, each 0..1 as HslUtil writes them.
 */
package rs.lib.mp.color

class Hsl {
    var hue = 0f
    var saturation = 0f
    var lightness = 0f
}
