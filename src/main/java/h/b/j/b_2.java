package h.b.j;

/**
 * <p>
 * Holder for {@link org.slf4j.ILoggerFactory} .
 * </p>
 */

public interface b_2 {

    /**
     * Returns the held instance.
     */
    org.slf4j.ILoggerFactory a();

    String b();
}
