package h.b.j;

/**
 * <p>
 * Holder for {@link h.b.a_2} .
 * </p>
 */

public interface b_2 {

    /**
     * Returns the held instance.
     */
    h.b.a_2 a();

    String b();
}
