// Stand-in for JEI's FilterTextSource (JEI is not served by any registry).
package mezz.jei.gui.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** The search box text, empty at first. */
public class FilterTextSource implements IFilterTextSource {
    private final List<Consumer<String>> listeners = new ArrayList<>();
    private String filterText = "";

    @Override
    public String getFilterText() {
        return filterText;
    }

    /** A null text counts as empty. */
    @Override
    public boolean setFilterText(String filterText) {
        String text = filterText == null ? "" : filterText;
        if (text.equals(this.filterText)) {
            return false;
        }
        this.filterText = text;
        for (Consumer<String> listener : listeners) {
            listener.accept(text);
        }
        return true;
    }

    @Override
    public void addListener(Consumer<String> listener) {
        listeners.add(listener);
    }
}
