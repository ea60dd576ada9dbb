/*
 * Stand-in for the room client library (see rest.client.RoomClient): one field of a schema object
 * that a patch changed, as handed to DataObject.LoadListener.
 */
package rest.client.data.list;

public class Entry {
    public final String field;
    public final Object value;
    public final Object previousValue;

    public Entry(String field, Object value, Object previousValue) {
        this.field = field;
        this.value = value;
        this.previousValue = previousValue;
    }
}
