// Stand-in for JEI's IInternalKeyMappings (JEI is not served by any registry).
package mezz.jei.common.input;

/** JEI's key bindings, handed to input handlers; no binding is used here. */
public interface IInternalKeyMappings {
}
