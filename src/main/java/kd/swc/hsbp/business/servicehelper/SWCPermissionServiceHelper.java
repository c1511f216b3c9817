/*
 * Static helpers that answer permission questions for the current user or a given user. They
 * delegate to the platform PermissionServiceHelper or, through SWCMServiceUtils, to the hbss
 * IHBSSPermService. Current-user variants read the user id from RequestContext and forward to the
 * overloads that take an explicit id. Several overloads fill in a fixed permission item id. The
 * number-based checks first resolve a form number to its business app id and a permission item
 * number to its id, then end in hasSpecificPerm. Org-permission results also feed query builders,
 * where a null filter means the user holds all-org permission and nothing needs filtering.
 */
package kd.swc.hsbp.business.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SWCPermissionServiceHelper {
    /**
     * 当前用户是否为超级管理员
     *
     * @return 是返回true
     */
    public static boolean isSuperUser(){
        Long userId =  Long.valueOf(RequestContext.get().getUserId());
        // 获取当前用户超级权限
        return SuperUserCache.isSuperUser(userId);
    }
    /**
     * 判断用户对当前单据类型是否有当前操作类型的权限
     *
     * @param userId 当前用户
     * @param orgId 当前组织
     * @param appId 应用ID
     * @param entityNum
     * @param permItemId
     * @return 有返回true
     */
    public static boolean hasPermission(Long userId, Long orgId, String appId, String entityNum, String permItemId) {
        // An all-org grant short-circuits to true; otherwise the given org must appear in the
        // permitted list, e.g. orgId 100 with permitted orgs [100, 200] yields true, and orgId 300
        // yields false.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum, permItemId);
        if (result.hasAllOrgPerm()) {
            return true;
        }
        List<Long> orgIds = result.getHasPermOrgs();
        return orgIds.contains(orgId);
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entityNum, String permItemId) {
        // Current-user variant; the user id comes from the request context, and the call is
        // otherwise identical to the explicit-id form.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum, permItemId);
    }

    public static HasPermOrgResult getPermOrgs(String appId, String entityNum) {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // Same as the three-argument overload, but the permission item id is fixed.
        return PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum, "47150e89000000ac");
    }

    public static HasPermOrgResult getPermOrgs(Long userId, String appId, String entityNum) {
        return PermissionServiceHelper.getAllPermOrgs(userId, "11", appId, entityNum, "47150e89000000ac");
    }

    /**
     * 返回用户有数据权限的组织列表
     * @param userId 用户ID
     * @return 有权限的组织列表，如果拥有全部组织权限返回null
     */
    public static List<Long> getUserHasPermOrgs(Long userId) {
        // A null return signals unrestricted access, so callers must check for null before using
        // the result as an org list.
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId);
        if (result.hasAllOrgPerm()) {
            return null;
        }
        return result.getHasPermOrgs();
    }

    /**
     * 校验单据权限是否有对应功能的权限
     * @param userId
     * @param entityName
     * @param permItemNum
     * @return boolean
     */
    public static boolean hasPermByPermItemNum(long userId, String entityName, String permItemNum) {

            // Resolves the form number to a business app id and the permission item number to its
            // id, then delegates to the four-argument hasPerm; either lookup finding nothing
            // throws KDBizException with the looked-up number prefixed to a localized message.
            String bizAppId = "";

            // 查询视图单据的Id
            QFilter[] filters = new QFilter[] { new QFilter("number", "=", entityName) };
            // Form metadata is read by number from the cache; both its id and its bizappid are
            // needed below.
            DynamicObject formDy = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,bizappid", filters);
            if (formDy  == null) {
                throw new KDBizException(entityName + ResManager.loadKDString("页面不存在！", "SWCPermissionServiceHelper_0",
                    "swc-hsbp-business", new Object[] {}));
            }

            String formId = formDy.getString("id");
            bizAppId = formDy.getString("bizappid");

            // Forms whose metadata carries no bizappid take the app from their dev-portal unit
            // relation instead.
            if (SWCStringUtils.isEmpty(bizAppId)) {
                bizAppId = getAppIdByFormId(formId);
            }

            // 查询功能权限ID
            String permItemId = "";
            QFilter[] permItemFilters = new QFilter[] { new QFilter("number", "=", permItemNum) };
            DynamicObject permItemDy = BusinessDataServiceHelper.loadSingleFromCache("perm_permitem", "id", permItemFilters);
            if (permItemDy == null) {
                throw new KDBizException(permItemNum + ResManager.loadKDString("权限项不存在！", "SWCPermissionServiceHelper_1",
                    "swc-hsbp-business", new Object[] {}));
            }
            permItemId = permItemDy.getString("id");

            return hasPerm(userId, bizAppId, entityName, permItemId);
    }

    /**
     * 根据单据标识查找所属应用后校验权限
     * @param userId
     * @param entityName
     * @param permItemId
     * @return boolean
     */
    public static boolean hasPerm(long userId, String entityName, String permItemId) {
        // Same form-to-app resolution as hasPermByPermItemNum, but the permission item id is
        // supplied directly instead of being looked up by number.
        String bizAppId = "";

        // 查询视图单据的Id
        QFilter[] filters = new QFilter[] { new QFilter("number", "=", entityName) };
        DynamicObject formDy = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,bizappid", filters);

        if ( formDy == null  ) {
            throw new KDBizException(entityName + ResManager.loadKDString("页面不存在！", "SWCPermissionServiceHelper_0",
                "swc-hsbp-business", new Object[]{}));
        }

        String formId = formDy.getString("id");
        // 查找业务appid
        bizAppId = formDy.getString("bizappid");

        // Falls back to the unit relation when the form metadata has no bizappid.
        if(SWCStringUtils.isEmpty(bizAppId)) {
            bizAppId = getAppIdByFormId(formId);
        }
        return hasPerm(userId, bizAppId, entityName, permItemId);
    }

    /**
     * 通过视图单据formid查找appid
     * @param formId
     * @return
     */
    private static String getAppIdByFormId(String formId) {
        QFilter[] filters;
        DynamicObject unitRelForm;
        String bizAppId;
        // 根据视图单据的Id 查找appId
        filters = new QFilter[] { new QFilter("form", "=", formId) };
        // Finds the unit relation row whose form field equals the form id and reads its bizapp
        // field.
        unitRelForm = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp", filters);
        bizAppId = unitRelForm.getString("bizapp");
        return bizAppId;
    }

    /**
     * 根据权限项编码校验权限
     * @param userId
     * @param appId
     * @param entityName
     * @param permItemNum
     * @return boolean
     */
    public static boolean hasPermByPermItemNum(long userId, String appId, String entityName, String permItemNum) {
        // 查询功能权限ID
        String permItemId = "";
        // Only the permission item is resolved here, because the caller already supplies the app
        // id.
        QFilter[] permItemFilters = new QFilter[] { new QFilter("number", "=", permItemNum) };
        DynamicObject permItemDy = BusinessDataServiceHelper.loadSingleFromCache("perm_permitem", "id", permItemFilters);
        if (permItemDy == null) {
            throw new KDBizException(permItemNum + ResManager.loadKDString("权限项不存在！", "SWCPermissionServiceHelper_1",
                "swc-hsbp-business", new Object[]{}));
        }
        permItemId = permItemDy.getString("id");

        return hasPerm(userId, appId, entityName, permItemId);
    }

    /**
     *  无组织校验权限
     * @param userId
     * @param appId
     * @param entityName
     * @param permItemId
     * @return boolean
     */
    public static boolean hasPerm(long userId, String appId, String entityName, String permItemId) {
        // Checks the specific permission without any org scope, so it answers whether the user
        // holds the item at all.
        return  PermissionServiceHelper.hasSpecificPerm(userId, appId, entityName, permItemId);
    }

    /**
     * 获取当前用户的权限
     * @param appId
     * @param entityName
     * @param permItemId
     * @return
     */
    public static boolean hasPerm(String appId, String entityName, String permItemId) {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return  PermissionServiceHelper.hasSpecificPerm(userId, appId, entityName, permItemId);
    }

    /**
     * 通过操作名称获取无权限提示语
     * @param opName 操作名称
     * @return String 无对应操作权限，请联系管理员！
     */
    public static String getNoPermTips(String opName){
        // An empty operation name yields the generic message; otherwise the name fills the %s
        // placeholder, e.g. opName "Save" produces the message naming [Save].
        if (SWCStringUtils.isEmpty(opName)) {
            return ResManager.loadKDString("无操作权限，请联系管理员！", "SWCPermissionServiceHelper_2", "swc-hsbp-business", new Object[] {});
        }
        return String.format(ResManager.loadKDString("无[%s]操作权限，请联系管理员！", "SWCPermissionServiceHelper_3", "swc-hsbp-business", new Object[] {}), opName);
    }

    /**
     * 用户是否有查看权限权限
     * @param appId
     * @param entityName
     * @return
     */
    public static boolean hasViewPermission(String appId, String entityName) {
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return PermissionServiceHelper.hasViewPermission(userId, appId, entityName);
    }

    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber, String permItemId, Boolean isAdminOrgFilterEnable){
        Long userId =  Long.valueOf(RequestContext.get().getUserId());
        // Forwards to the explicit-user overload with the current user's id.
        return getAdminOrgSetByPermItem(userId, appId, entityNumber, permItemId, isAdminOrgFilterEnable);
    }

    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber){
        // Uses the fixed permission item id and enables admin-org filtering.
        return getAdminOrgSetByPermItem( appId, entityNumber, "47150e89000000ac", Boolean.TRUE);
    }

    public static Set<Long> getAdminOrgSetByPermItem(Long userId, String appId, String entityNumber, String permItemId, Boolean isAdminOrgFilterEnable){
        // Invokes getAdminOrgSetByPermItem on the hbss IHBSSPermService and casts the untyped
        // result to a set of admin-org ids.
        return (Set<Long>) SWCMServiceUtils.invokeHRMPService("hbss", "IHBSSPermService", "getAdminOrgSetByPermItem", new Object[]{userId, appId, entityNumber, permItemId, isAdminOrgFilterEnable});
    }

    public static Set<Long> getEmpgrpSetByPermItem(String appId, String entityNumber){
        // Uses the same fixed permission item id as the other two-argument overloads.
        return getEmpgrpSetByPermItem( appId, entityNumber, "47150e89000000ac");
    }

    public static Set<Long> getEmpgrpSetByPermItem(String appId, String entityNumber, String permItemId){
        Long userId =  Long.valueOf(RequestContext.get().getUserId());
        return getEmpgrpSetByPermItem(userId, appId, entityNumber,permItemId);
    }

    public static Set<Long> getEmpgrpSetByPermItem(Long userId, String appId, String entityNumber, String permItemId) {
        // Remote call to IHBSSPermService in hbss; the untyped result is cast to a set of employee
        // group ids.
        return (Set<Long>) SWCMServiceUtils.invokeHRMPService("hbss","IHBSSPermService", "getEmpgrpSetByPermItem", new Object[]{userId, appId, entityNumber,permItemId});
    }

    public static List<Long> getEmpgroupByAppNumber(String appNumber) {
        // Remote call to IHBSSService in hbss, cast to a list of ids.
        return (List<Long>) SWCMServiceUtils.invokeHRMPService("hbss", "IHBSSService", "getEmpgroupByAppNumber", new Object[]{appNumber});
    }

    public static Set<Long> getAllCompanyByDpt(String appId, String entityNumber, String permItemId, boolean isAdminOrgFilterEnable) {
        // Maps the user's permitted admin orgs to companies by reading the company field of the
        // hbss_adminorg rows with those ids.
        Set<Long> adminOrgIds = getAdminOrgSetByPermItem(appId, entityNumber, permItemId, isAdminOrgFilterEnable);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hbss_adminorg");
        QFilter filter = new QFilter("id", "in", adminOrgIds);
        DynamicObjectCollection dyColl = helper.queryOriginalCollection("company", new QFilter[]{filter});
        Set<Long> companyIds = Sets.newHashSet();
        for (DynamicObject dynamicObject : dyColl) {
            long companyId = dynamicObject.getLong("company");
            // Rows without a company read as 0 and are skipped; the set collapses orgs that share
            // a company, e.g. two orgs both in company 7 give {7}.
            if (companyId != 0L) {
                companyIds.add(companyId);
            }
        }
        return companyIds;
    }


    /**
     * 根据基础资料字段获取当前用户所拥有的数据权限
     *
     * @param appId
     *            业务AppId
     * @param permEntityNumber
     *            权限实体标识
     * @param permItemId
     *            权限项ID
     * @param baseDataEntity
     *            基础资料字段
     * @return 如果拥有全部组织权限，则返回null，此时不用过滤。否则，则返回过滤条件
     */
    public static QFilter getBaseDataFilterByOrgPerm(String appId, String permEntityNumber, String permItemId, String baseDataEntity) {
        // The null return tells the caller that no filter is needed because the user holds all-org
        // permission.
        HasPermOrgResult permOrgResult = getPermOrgs(appId, permEntityNumber, permItemId);
        if (permOrgResult.hasAllOrgPerm()) {
            return null;
        } else {
            List<Long> orgIds = permOrgResult.getHasPermOrgs();
            return getBaseDataFilterByOrgIds(baseDataEntity, orgIds);
        }
    }
    /**
     * 根据基础资料字段和组织获取数据过滤信息
     *
     * @param baseDataEntity
     *            基础资料字段
     * @param orgIds
     *            组织列表
     * @return 数据过滤信息
     */
    public static QFilter getBaseDataFilterByOrgIds(String baseDataEntity, List<Long> orgIds) {
        StringBuilder orgStrs = new StringBuilder();
        List<Long> orgIDList = Lists.newArrayList();
        // Every org goes into the comma-separated IN list. Only orgs whose use range for this
        // entity is not yet cached are collected for refresh. The cache key is the entity number
        // followed by the org id.
        for (Long orgId : orgIds) {
            orgStrs.append(orgId + ",");
            String key = baseDataEntity + orgId;
            if (BaseDataCtrlCache.hasBaseDataUseRange(key))
                continue;
            else
                orgIDList.add(orgId);
        }
        String orgStr = orgStrs.toString();
        // Strips the trailing comma, e.g. "1,2,3," becomes "1,2,3"; an empty org list becomes "0"
        // so the IN clause stays syntactically complete.
        if (orgStr.length() > 0) {
            orgStr = orgStr.substring(0, orgStr.length() - 1);
        } else {
            orgStr = "0";
        }

        MainEntityType dt = EntityMetadataCache.getDataEntityType(baseDataEntity);
        // 数据初始化，按每批30个组织刷新使用范围
        if (orgIDList.size() > 0) {
            int num = 30;
            // Refreshes use ranges in slices of 30, with the last slice clipped to the list end,
            // e.g. 65 orgs refresh as 0–30, 30–60 and 60–65.
            for (int i = 0; i < orgIDList.size(); i += num) {
                if (i + num > orgIDList.size()) {
                    BaseDataServiceHelper.refreshBaseDataUseRange(baseDataEntity, orgIDList.subList(i, orgIDList.size()));
                } else {
                    BaseDataServiceHelper.refreshBaseDataUseRange(baseDataEntity, orgIDList.subList(i, i + num));
                }
            }
        }
        // The use-range table name is the entity's table alias with an _U suffix.
        String baseDataTableName = dt.getAlias();
        String baseDataUseRangeTableName = baseDataTableName + "_U";
        // A newly generated id keeps the join alias unique, so the alias cannot collide with
        // another join on the same query.
        String useRangeAliasName1 = "ur" + DB.genLongId("ur");
        // The inner join keeps only base data rows that have a use-range row for one of the orgs
        // in orgStr.
        QFilter orgFilter = QFilter.joinSQL(baseDataEntity,
                "inner join " + baseDataUseRangeTableName + " " + useRangeAliasName1 + " on " + useRangeAliasName1 + ".fdataid = " + baseDataEntity
                    + ".fid and " + useRangeAliasName1 + ".fuseorgid in (" + orgStr + ")");
        return orgFilter;
    }

    public static QFilter getBaseDataFilter(String entityID, Long orgID) {
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID);
    }
    public static QFilter getOrgFilterByOrgPerm(String appId, String permEntityNumber, String permItemId, String baseDataEntity){
        HasPermOrgResult permOrgResult = getPermOrgs(appId, permEntityNumber, permItemId);
        if (permOrgResult.hasAllOrgPerm()) {
            return null;
        } else {
            List<Long> orgIDList = permOrgResult.getHasPermOrgs();
            // A null permitted list produces an always-false 1 != 1 filter, so no rows match.
            if(orgIDList == null){
                return new QFilter("1", "!=","1");
            }
            MainEntityType type = EntityMetadataCache.getDataEntityType(baseDataEntity);
            // Filters on the entity's main org field directly, unlike getBaseDataFilterByOrgPerm,
            // which joins the use-range table.
            String mainOrg = type.getMainOrg();
            return new QFilter(mainOrg, "in", orgIDList);
        }
    }
}
