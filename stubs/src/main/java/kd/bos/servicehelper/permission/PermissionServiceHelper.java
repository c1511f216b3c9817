// Stand-in for the platform class kd.bos.servicehelper.permission.PermissionServiceHelper: answers from the grants
// the host registers (user, app, entity, permission item, orgs or all orgs).
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {

    /** the permission item of viewing: the one the project passes when it names none */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private static final List<Grant> GRANTS = new CopyOnWriteArrayList<>();

    private record Grant(long userId, String appId, String entityNum, String permItemId, Collection<Long> orgIds) {
    }

    /** the host grants a user a permission item of an app's entity on the given orgs; null orgs: all orgs */
    public static void grant(long userId, String appId, String entityNum, String permItemId, Collection<Long> orgIds) {
        GRANTS.add(new Grant(userId, appId, entityNum, permItemId, orgIds));
    }

    public static void clearGrants() {
        GRANTS.clear();
    }

    /** the orgs of the user's grants of the item; the org view type is not told apart */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
        String permItemId) {
        return permOrgs(userId, appId, entityNum, permItemId);
    }

    /** the orgs of all the user's grants */
    public static HasPermOrgResult getUserHasPermOrgs(long userId) {
        return permOrgs(userId, null, null, null);
    }

    /** whether the user is granted the item on any org */
    public static boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
        return !matching(userId, appId, entityNum, permItemId).isEmpty();
    }

    public static boolean hasViewPermission(long userId, String appId, String entityNum) {
        return hasSpecificPerm(userId, appId, entityNum, VIEW_PERM_ITEM);
    }

    private static HasPermOrgResult permOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgIds = new ArrayList<>();
        for (Grant grant : matching(userId, appId, entityNum, permItemId)) {
            if (grant.orgIds() == null) {
                return new HasPermOrgResult(true, null);
            }
            grant.orgIds().stream().filter(orgId -> !orgIds.contains(orgId)).forEach(orgIds::add);
        }
        return new HasPermOrgResult(false, orgIds);
    }

    /** the user's grants; a null app, entity or item matches any */
    private static List<Grant> matching(long userId, String appId, String entityNum, String permItemId) {
        List<Grant> found = new ArrayList<>();
        for (Grant grant : GRANTS) {
            if (grant.userId() == userId && (appId == null || appId.equals(grant.appId()))
                && (entityNum == null || entityNum.equals(grant.entityNum()))
                && (permItemId == null || permItemId.equals(grant.permItemId()))) {
                found.add(grant);
            }
        }
        return found;
    }
}
