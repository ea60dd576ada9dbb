package h.b.j;

import org.slf4j.Marker;

/**
 * <p>
 * Logger that takes a numeric level with each event.
 * </p>
 */
public interface a_2 extends org.slf4j.Logger {

    // Level values passed to a(...)
    int i = 0;
    int j = 10;
    int k = 20;
    int l = 30;
    int m = 40;

    /**
     * Receives the event, both message strings, one of the level constants above, format arguments
     * and an optional cause.
     */
    void a(Marker event, String message , int level, String msg , Object[] arguments, Throwable cause);
}
