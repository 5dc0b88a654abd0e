// Stand-in for JEI's IMouseOverable (JEI is not served by any registry).
package mezz.jei.gui.input;

/** Something that can tell whether the mouse is over it. */
@FunctionalInterface
public interface IMouseOverable {
    boolean isMouseOver(double mouseX, double mouseY);
}
