package components;

/**
 * A component's need for other registered components; setOf asks for all instances of a type.
 */
public final class Dependency {
    private final Class<?> type;
    private final boolean isSet;

    private Dependency(Class<?> type, boolean isSet) {
        this.type = type;
        this.isSet = isSet;
    }

    public static Dependency setOf(Class<?> type) {
        return new Dependency(type, true);
    }
}
