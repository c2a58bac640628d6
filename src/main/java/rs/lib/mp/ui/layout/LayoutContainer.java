package rs.lib.mp.ui.layout;

/** A box that lays out its children; apply() lays out and validates at once. */
public class LayoutContainer extends Box {
    public void apply() {
        doLayout();
        validate();
    }
}
