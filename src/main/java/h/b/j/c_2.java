package h.b.j;

import java.util.Map;

/**
 * <p>
 * Properties map.<br/>
 * Includes methods to modify current values.<br>
 * </p>
 */
public interface c_2 {

    /**
     * As map.
     *
     * @return Map of key values.
     */
    Map<String, String> a();

    /**
     * Remove property.
     */
    void a(String property);

    /**
     * Put property.
     */
    void a(String name, String value);

    /**
     * Sets properties from the given map.
     */
    void a(Map<String, String> properties);

    /**
     * Remove all properties.
     */
    void clear();

    /**
     * Return value for property name.
     */
    String get(String propertyName);
}
