// Stand-in for the platform class kd.bos.permission.cache.SuperUserCache: the super users the host registers.
package kd.bos.permission.cache;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SuperUserCache {

    private static final Set<Long> SUPER_USERS = ConcurrentHashMap.newKeySet();

    public static boolean isSuperUser(long userId) {
        return SUPER_USERS.contains(userId);
    }

    /** the host makes a user a super user, or takes it back */
    public static void setSuperUser(long userId, boolean superUser) {
        if (superUser) {
            SUPER_USERS.add(userId);
        } else {
            SUPER_USERS.remove(userId);
        }
    }
}
