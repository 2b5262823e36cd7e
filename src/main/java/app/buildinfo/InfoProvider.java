/*
 * Registers a Firebase component that builds an InfoSource from every SetEntry in the container
 * and from the entries held by Settings. The container's entries are joined once, in the
 * constructor, into a fixed summary. describe re-joins the Settings entries on each call, so
 * changes to them show up, and appends them to that summary.
 */
package app.buildinfo;

import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class InfoProvider implements InfoSource {

    private final String summary;
    private final Settings settings;

    InfoProvider(Set<SetEntry> summary, Settings settings) {
        this.summary = joinEntries(summary);
        this.settings = settings;
    }

    public static Component<InfoSource> createProvider() {
        return Component.builder(InfoSource.class)
                .add(Dependency.setOf(SetEntry.class))
                .factory(pool -> createInstance(pool))
                .build();
    }

    private static InfoSource createInstance(ComponentContainer pool) {
        var summary = pool.setOf(SetEntry.class);
        var settings = Settings.getInstance();
        return new InfoProvider(summary, settings);
    }

    // Joins the entries as "name/version" pairs separated by spaces.
    private static String joinEntries(Set<SetEntry> summary) {
        var sb = new StringBuilder();
        var iter = summary.iterator();
        while (iter.hasNext()) {
            var next = iter.next();
            sb.append(next.getName())
                    .append('/')
                    .append(next.getVersion());
            // The space goes only between pairs: entries a/1 and b/2 give "a/1 b/2" with no
            // trailing space, and an empty set gives an empty string.
            if (iter.hasNext())
                sb.append(' ');
        }
        return sb.toString();
    }

    @Override
    public String describe() {
        // With no settings entries the summary is returned alone, so no trailing space is added.
        if (settings.getEntries().isEmpty())
            return summary;
        else
            return summary + ' ' + joinEntries(settings.getEntries());
    }
}
