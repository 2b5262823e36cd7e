package components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes a component: the interface it provides, what it depends on and the factory that
 * makes the instance from a ComponentContext. Built through builder(..).add(..).factory(..).build().
 */
public final class ComponentBuilder<T> {

    public interface Factory<T> {
        T create(ComponentContext context);
    }

    private final Class<T> type;
    private final List<Dependency> dependencies;
    private final Factory<T> factory;

    private ComponentBuilder(Class<T> type, List<Dependency> dependencies, Factory<T> factory) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public Factory<T> getFactory() {
        return factory;
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<Dependency> dependencies = new ArrayList<>();
        private Factory<T> factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public ComponentBuilder<T> build() {
            if (factory == null)
                throw new IllegalStateException("Missing required property: factory.");
            return new ComponentBuilder<>(type, Collections.unmodifiableList(new ArrayList<>(dependencies)), factory);
        }
    }
}
