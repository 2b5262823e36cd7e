package components;

import java.util.Set;

/**
 * What a component factory can ask for: here, the set of every registered instance of a type.
 */
public interface ComponentContext {

    <T> Set<T> getSet(Class<T> type);
}
