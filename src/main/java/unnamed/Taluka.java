/*
 * Taluka id, owning district id and name; toString returns only the name.
 */
package unnamed;

public final class Taluka {

    public int id;
    public int districtId;
    public String name;
    @Override public final String toString() {

        return name;
    }
}
