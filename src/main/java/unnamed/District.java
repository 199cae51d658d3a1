/*
 * District id and name; toString returns only the name.
 */
package unnamed;

public final class District {

    public int id;
    public String name;
    @Override public final String toString() {

        return name;
    }
}
