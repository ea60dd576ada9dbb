package app.score;

/*
* La classe contiene il conteggio dei punteggi
* */
public class Counter {
    /**
     * Running score total, read and written directly.
     */
    public int count;
}
