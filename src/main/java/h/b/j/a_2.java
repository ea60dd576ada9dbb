package h.b.j;

import h.b.f_2;

/**
 * <p>
 * Logger that takes a numeric level with each event.
 * </p>
 */
public interface a_2 extends h.b.c_2 {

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
    void a(f_2 event, String message , int level, String msg , Object[] arguments, Throwable cause);
}
