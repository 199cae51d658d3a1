package unnamed;

/**
 * toString gives the label, so string conversion shows the name.
 */
public final class District {

    public int index;
    public String label;
    @Override public final String toString() {

        return label;
    }
}
