package unnamed;

/**
 * toString gives the label, so string conversion shows the name.
 */
public final class Taluka {

    public int index;
    public int count;
    public String label;
    @Override public final String toString() {

        return label;
    }
}
