package h.b.j;

/**
 * <p>
 * Holder for {@link h.b.b_2} .
 * </p>
 */

public interface d_2 {

    /**
     * Returns the held instance.
     */
    h.b.b_2 a();

    String b();

}
