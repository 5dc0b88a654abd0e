// Stand-in for JEI's IFilterTextSource (JEI is not served by any registry).
package mezz.jei.gui.filter;

import java.util.function.Consumer;

/** Holds the text of JEI's search box and tells listeners when it changes. */
public interface IFilterTextSource {
    String getFilterText();

    /** @return true when the text changed */
    boolean setFilterText(String filterText);

    /** {@code listener} gets the new text after each change. */
    void addListener(Consumer<String> listener);
}
