// Stand-in for FML's IExtensionPoint (marker of the types a mod container accepts as extensions).
package net.neoforged.fml;

/**
 * Marker for the extension objects a {@link ModContainer} holds, keyed by their type.
 */
public interface IExtensionPoint {
}
