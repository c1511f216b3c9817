/*
 * Checks the salary permission helper against in-memory grants, form metadata and registered HR
 * services. Each test seeds users' grants through PermissionServiceHelper and fixture records,
 * then compares the helper's answers: org lists, super-user status, item and app lookup, view
 * checks, HR admin orgs and their companies, and the query filters built from permitted orgs. The
 * setup clears the fixture, the grants and the base-data control cache before every test, so no
 * grant or cached use range carries over. The request context's current user is user 1 unless a
 * test changes it, which is why the overloads without a user id answer for user 1.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.basedata.cache.BaseDataCtrlCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.swc.hsbp.business.TestFixture;

class SWCPermissionServiceHelperTest {

    /**
     * Permission item id that hasViewPermission checks: a grant on it makes the view check pass,
     * while a grant on any other item does not.
     */
    private static final String VIEW = "47150e89000000ac";

    private static final String FILE = "hsas_salaryfile";

    private static final String ITEM = "hsbs_salaryitem";

    @BeforeEach
    void setUp() {
        // All three resets are needed because grants and cached use ranges live outside the
        // fixture's records.
        TestFixture.reset();
        PermissionServiceHelper.clearGrants();
        BaseDataCtrlCache.clear();
    }

    @Test
    void orgPermissionsFollowTheGrants() {
        // User 1 may act only in org 10; the null org list for user 2 means every org, so user 2
        // passes for org 20 and gets null from getUserHasPermOrgs.
        PermissionServiceHelper.grant(1L, "hsas", FILE, VIEW, List.of(10L));
        PermissionServiceHelper.grant(2L, "hsas", FILE, VIEW, null);

        assertTrue(SWCPermissionServiceHelper.hasPermission(1L, 10L, "hsas", FILE, VIEW));
        assertFalse(SWCPermissionServiceHelper.hasPermission(1L, 20L, "hsas", FILE, VIEW));
        assertTrue(SWCPermissionServiceHelper.hasPermission(2L, 20L, "hsas", FILE, VIEW));
        assertEquals(List.of(10L), SWCPermissionServiceHelper.getUserHasPermOrgs(1L));
        assertNull(SWCPermissionServiceHelper.getUserHasPermOrgs(2L));
        // Without a user id, getPermOrgs answers for the current user, here user 1, so only org 10
        // is listed.
        assertEquals(List.of(10L), SWCPermissionServiceHelper.getPermOrgs("hsas", FILE).getHasPermOrgs());
        assertTrue(SWCPermissionServiceHelper.getPermOrgs(2L, "hsas", FILE).hasAllOrgPerm());
    }

    @Test
    void superUserFollowsTheCurrentUser() {
        // The super flag is keyed by user id, so isSuperUser stays false until the current user
        // becomes 7; the finally block clears the flag even when an assertion fails.
        SuperUserCache.setSuperUser(7L, true);
        try {
            assertFalse(SWCPermissionServiceHelper.isSuperUser());
            RequestContext.get().setUserId("7");
            assertTrue(SWCPermissionServiceHelper.isSuperUser());
        } finally {
            SuperUserCache.setSuperUser(7L, false);
        }
    }

    @Test
    void permItemAndAppResolvedFromFormMeta() {
        // FILE's form meta names its app directly, while calrule has an empty app, so its app has
        // to come from the dev-portal relation that links the form id to hsbs.
        TestFixture.save("bos_formmeta", "number", FILE, "bizappid", "hsas");
        DynamicObject calRule = TestFixture.save("bos_formmeta", "number", "hsas_calrule", "bizappid", "");
        TestFixture.save("bos_devportal_unitrelform", "form", calRule.getString("id"), "bizapp", "hsbs");
        String itemId = TestFixture.save("perm_permitem", "number", "QXX0001").getString("id");
        // The same item is granted under two apps, so the tests below can tell which app each
        // overload resolves.
        PermissionServiceHelper.grant(1L, "hsas", FILE, itemId, List.of(10L));
        PermissionServiceHelper.grant(1L, "hsbs", "hsas_calrule", itemId, List.of(10L));

        assertTrue(SWCPermissionServiceHelper.hasPermByPermItemNum(1L, FILE, "QXX0001"));
        assertTrue(SWCPermissionServiceHelper.hasPerm(1L, "hsas_calrule", itemId));
        assertFalse(SWCPermissionServiceHelper.hasPerm(2L, "hsas_calrule", itemId));
        // With the app given explicitly, hsas has no grant on calrule and the check fails; hsbs,
        // the app recorded in the relation, passes.
        assertFalse(SWCPermissionServiceHelper.hasPermByPermItemNum(1L, "hsas", "hsas_calrule", "QXX0001"));
        assertTrue(SWCPermissionServiceHelper.hasPermByPermItemNum(1L, "hsbs", "hsas_calrule", "QXX0001"));

        // An unknown form number raises a KDBizException whose message says the page does not
        // exist, in both hasPermByPermItemNum and hasPerm.
        assertEquals("hsas_none页面不存在！", assertThrows(KDBizException.class,
            () -> SWCPermissionServiceHelper.hasPermByPermItemNum(1L, "hsas_none", "QXX0001")).getMessage());
        assertEquals("hsas_none页面不存在！", assertThrows(KDBizException.class,
            () -> SWCPermissionServiceHelper.hasPerm(1L, "hsas_none", itemId)).getMessage());
        // An unknown item number raises an item-not-found message, whether or not the app is
        // passed explicitly.
        assertEquals("QXX0009权限项不存在！", assertThrows(KDBizException.class,
            () -> SWCPermissionServiceHelper.hasPermByPermItemNum(1L, FILE, "QXX0009")).getMessage());
        assertEquals("QXX0009权限项不存在！", assertThrows(KDBizException.class,
            () -> SWCPermissionServiceHelper.hasPermByPermItemNum(1L, "hsas", FILE, "QXX0009")).getMessage());
    }

    @Test
    void viewPermissionAndNoPermTips() {
        PermissionServiceHelper.grant(1L, "hsas", FILE, VIEW, List.of(10L));
        // Calrule is granted only on the item named other, so the view check fails there while
        // hasPerm on that item passes.
        PermissionServiceHelper.grant(1L, "hsas", "hsas_calrule", "other", List.of(10L));

        assertTrue(SWCPermissionServiceHelper.hasViewPermission("hsas", FILE));
        assertFalse(SWCPermissionServiceHelper.hasViewPermission("hsas", "hsas_calrule"));
        assertTrue(SWCPermissionServiceHelper.hasPerm("hsas", "hsas_calrule", "other"));
        // User 2 has no grants, so the same view check on FILE now fails.
        RequestContext.get().setUserId("2");
        assertFalse(SWCPermissionServiceHelper.hasViewPermission("hsas", FILE));

        // An empty operation name gives the generic no-permission tip; a non-empty name is placed
        // in brackets inside the tip.
        assertEquals("无操作权限，请联系管理员！", SWCPermissionServiceHelper.getNoPermTips(""));
        assertEquals("无[审核]操作权限，请联系管理员！", SWCPermissionServiceHelper.getNoPermTips("审核"));
    }

    /** the HR service of the hbss app, as the host registers it: answers user 1 on the salary file's view item */
    public static class HrPermService {

        /**
         * Set of admin org ids returned for the one matching request.
         */
        private final Set<Long> adminOrgs;

        HrPermService(Set<Long> adminOrgs) {
            this.adminOrgs = adminOrgs;
        }

        /**
         * Answers only user 1, app hsas, FILE and VIEW with enable true; every other combination
         * yields an empty set.
         */
        public Set<Long> getAdminOrgSetByPermItem(Long userId, String appId, String entity, String item, Boolean enable) {
            return userId == 1L && "hsas".equals(appId) && FILE.equals(entity) && VIEW.equals(item) && enable
                ? adminOrgs : Collections.emptySet();
        }

        /**
         * Ignores the app id, unlike the admin-org method.
         */
        public Set<Long> getEmpgrpSetByPermItem(Long userId, String appId, String entity, String item) {
            return userId == 1L && FILE.equals(entity) && VIEW.equals(item) ? Set.of(31L) : Collections.emptySet();
        }

        public List<Long> getEmpgroupByAppNumber(String appNumber) {
            return "hsas".equals(appNumber) ? List.of(31L, 32L) : Collections.emptyList();
        }
    }

    @Test
    void adminOrgsAndGroupsFromHrServiceAndTheirCompanies() {
        // Two departments belong to companies 501 and 502, a third to 503 but is left out of the
        // service's answer, and the fourth has no company.
        long dept1 = TestFixture.save("hbss_adminorg", "company", 501L).getLong("id");
        long dept2 = TestFixture.save("hbss_adminorg", "company", 502L).getLong("id");
        TestFixture.save("hbss_adminorg", "company", 503L);
        long noCompany = TestFixture.save("hbss_adminorg").getLong("id");
        HrPermService service = new HrPermService(Set.of(dept1, dept2, noCompany));
        // One object is registered under both service names, so permission calls and basic HR
        // calls both reach it.
        DispatchServiceHelper.registerBizService("hrmp", "hbss", "IHBSSPermService", service);
        DispatchServiceHelper.registerBizService("hrmp", "hbss", "IHBSSService", service);

        assertEquals(Set.of(dept1, dept2, noCompany), SWCPermissionServiceHelper.getAdminOrgSetByPermItem("hsas", FILE));
        assertEquals(Set.of(31L), SWCPermissionServiceHelper.getEmpgrpSetByPermItem("hsas", FILE));
        assertEquals(List.of(31L, 32L), SWCPermissionServiceHelper.getEmpgroupByAppNumber("hsas"));
        // Only departments the service returns count: dept1 and dept2 yield 501 and 502, the
        // department without a company adds nothing, and 503's department is not permitted.
        assertEquals(Set.of(501L, 502L), SWCPermissionServiceHelper.getAllCompanyByDpt("hsas", FILE, VIEW, true));
        // With enable false the service returns an empty set, so no companies are found.
        assertEquals(Set.of(), SWCPermissionServiceHelper.getAllCompanyByDpt("hsas", FILE, VIEW, false));
    }

    @Test
    void orgFilterLimitsTheMainOrgToPermittedOrgs() {
        // Records are created in orgs 10 and 20; the grant covers org 10, so the filter keeps only
        // A.
        TestFixture.save(ITEM, "number", "A", "createorg", 10L);
        TestFixture.save(ITEM, "number", "B", "createorg", 20L);
        PermissionServiceHelper.grant(1L, "hsbs", ITEM, VIEW, List.of(10L));

        QFilter filter = SWCPermissionServiceHelper.getOrgFilterByOrgPerm("hsbs", ITEM, VIEW, ITEM);
        assertEquals(List.of("A"), QueryServiceHelper.query(ITEM, "number", new QFilter[] {filter}).stream()
            .map(row -> row.getString("number")).collect(Collectors.toList()));

        // Re-granting with a null org list gives every org, so both filter builders return null
        // and no restriction is applied.
        PermissionServiceHelper.grant(1L, "hsbs", ITEM, VIEW, null);
        assertNull(SWCPermissionServiceHelper.getOrgFilterByOrgPerm("hsbs", ITEM, VIEW, ITEM));
        assertNull(SWCPermissionServiceHelper.getBaseDataFilterByOrgPerm("hsbs", ITEM, VIEW, ITEM));
    }

    @Test
    void baseDataFilterRefreshesUncachedUseRangesAndJoinsOnTheAlias() {
        TestFixture.save(ITEM, "number", "A", "createorg", 10L);
        long b = TestFixture.save(ITEM, "number", "B", "createorg", 20L).getLong("id");
        // Org 10's use range is pre-seeded, keyed as entity number plus org id, to show that
        // cached ranges are not refreshed.
        BaseDataCtrlCache.putBaseDataUseRange(ITEM + 10L, Set.of(-1L));

        String sql = SWCPermissionServiceHelper.getBaseDataFilterByOrgIds(ITEM, List.of(10L, 20L)).toString();
        // Org 10 keeps its seeded value, while org 20 had no cached range and is computed from its
        // records, giving only B's id.
        assertEquals(Set.of(-1L), BaseDataCtrlCache.getBaseDataUseRange(ITEM + 10L));
        assertEquals(Set.of(b), BaseDataCtrlCache.getBaseDataUseRange(ITEM + 20L));
        // The back-reference requires the same generated alias in the join and in the org
        // condition.
        assertTrue(sql.matches(".*inner join t_hsbs_salaryitem_U (ur\\d+) on \\1\\.fdataid = hsbs_salaryitem\\.fid"
            + " and \\1\\.fuseorgid in \\(10,20\\).*"), sql);

        // An empty org list still yields a valid condition, with the single org 0.
        assertTrue(SWCPermissionServiceHelper.getBaseDataFilterByOrgIds(ITEM, List.of()).toString()
            .contains("fuseorgid in (0)"));
        // Thirty-one orgs, 101 to 131; every one of them must end up with a cached use range.
        List<Long> manyOrgs = LongStream.rangeClosed(101, 131).boxed().collect(Collectors.toList());
        SWCPermissionServiceHelper.getBaseDataFilterByOrgIds(ITEM, manyOrgs);
        assertTrue(manyOrgs.stream().allMatch(org -> BaseDataCtrlCache.hasBaseDataUseRange(ITEM + org)));

        // The permission-based overload takes its orgs from the grant, so only org 20 appears.
        PermissionServiceHelper.grant(1L, "hsbs", ITEM, VIEW, List.of(20L));
        assertTrue(SWCPermissionServiceHelper.getBaseDataFilterByOrgPerm("hsbs", ITEM, VIEW, ITEM).toString()
            .contains("fuseorgid in (20)"));
    }
}
