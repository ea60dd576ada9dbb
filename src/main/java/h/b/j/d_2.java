package h.b.j;

/**
 * <p>
 * Holder for {@link org.slf4j.IMarkerFactory} .
 * </p>
 */

public interface d_2 {

    /**
     * Returns the held instance.
     */
    org.slf4j.IMarkerFactory a();

    String b();

}
