// Plain implementation of Veil's Colorc, standing in for a Veil colour value (Veil is not served by any registry).
package foundry.veil.api.client.color;

/**
 * A colour holding one packed 0xAARRGGBB value, e.g. {@code new Color(0xFF3A6EA5)}.
 */
public record Color(int argb) implements Colorc {
}
