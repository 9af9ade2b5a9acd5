// Stand-in for the LuckPerms plugin: implements, through java.lang.reflect.Proxy, only the called methods of the
// served LuckPerms API, over each player's prefix, suffix and parent groups set by "lp" lines.
package standin;

import java.lang.reflect.Proxy;
import java.util.*;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.query.QueryOptions;

import org.bukkit.entity.Player;

public class LuckPermsStandIn {
    private static final Group DEFAULT = group("default", OptionalInt.empty(), null);
    private final Map<String, String> prefixes = new HashMap<>();
    private final Map<String, String> suffixes = new HashMap<>();
    /** Until given groups, a player inherits "default"; the last group given is the primary group. */
    private final Map<String, List<Group>> parents = new HashMap<>();
    public final LuckPerms api = proxy(LuckPerms.class, Map.of("getPlayerAdapter", type -> proxy(PlayerAdapter.class, Map.of(
            "getMetaData", player -> metaData(((Player) player[0]).getName()),
            "getUser", player -> user(((Player) player[0]).getName())))));

    /** Carries out "prefix TEXT", "suffix TEXT" or "group GROUP WEIGHT|- [DISPLAY NAME]" for a player. */
    public void set(String player, String setting) {
        String[] w = setting.split(" ", 2);
        String[] g = w[1].split(" ", 3);
        switch(w[0]) {
            case "prefix" -> prefixes.put(player, w[1]);
            case "suffix" -> suffixes.put(player, w[1]);
            case "group" -> parents.computeIfAbsent(player, name -> new ArrayList<>()).add(group(g[0],
                    g[1].equals("-") ? OptionalInt.empty() : OptionalInt.of(Integer.parseInt(g[1])), g.length > 2 ? g[2] : null));
            default -> throw new IllegalArgumentException("lp NAME prefix|suffix|group ...");
        }
    }

    private List<Group> inherited(String player) { return parents.getOrDefault(player, List.of(DEFAULT)); }

    /**
     * Prefix and suffix come only from the player's own "lp" lines, while LuckPerms also takes
     * them from inherited groups.
     */
    private CachedMetaData metaData(String player) {
        return proxy(CachedMetaData.class, Map.of("getPrefix", a -> prefixes.get(player), "getSuffix", a -> suffixes.get(player),
                "getPrimaryGroup", a -> inherited(player).get(inherited(player).size() - 1).getName()));
    }

    private User user(String player) {
        return proxy(User.class, Map.of("getQueryOptions", a -> proxy(QueryOptions.class, Map.of()), "getInheritedGroups", a -> inherited(player)));
    }

    private static Group group(String name, OptionalInt weight, String displayName) {
        return proxy(Group.class, Map.of("getName", a -> name, "getWeight", a -> weight, "getDisplayName", a -> displayName));
    }

    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> methods) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            // Every other method throws UnsupportedOperationException, including toString, equals
            // and hashCode, which Proxy also routes through this handler. So, unlike LuckPerms'
            // own objects, these can't be printed or put in hash sets.
            if(!methods.containsKey(method.getName())) throw new UnsupportedOperationException("LuckPerms stand-in: " + method.getName());
            return methods.get(method.getName()).apply(args);
        }));
    }
}
