/*
 * Checks salary parameters stored per config record and the two readers that copy them into app
 * caches. Parameters are written and read by config id or by config number, and a full map or a
 * single key can be written. The tax switch is read from a cache that setTaxCalCacheMap fills, and
 * PersonDataSourceHelper flattens the person parameters into the hsbs app cache. Clearing the
 * fixture and the cached keys before and after each test keeps cached values from leaking between
 * tests.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.business.datasource.person.PersonDataSourceHelper;
import kd.swc.hsbp.business.taxservice.TaxCalServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

class SWCSalaryParameterServiceHelperTest {

    /**
     * Cache region for the tax switch; the key removed in clean has the same name as the region.
     */
    private static final ISWCAppCache TAX_CACHE = SWCAppCache.get("hsbs_tax_cal_param");

    private static final ISWCAppCache HSBS_CACHE = SWCAppCache.get("hsbs");

    @BeforeEach
    @AfterEach
    void clean() {
        TestFixture.reset();
        TAX_CACHE.remove("hsbs_tax_cal_param");
        Arrays.asList("frontsystemperson!hrpi_a", "salarynewperson!hsas_b", "isallownewandimport")
            .forEach(HSBS_CACHE::remove);
    }

    @Test
    void paramsSetByIdOrNumberAreReadBackBoth() {
        long cfg = TestFixture.save("hsbs_paramcfg", "number", "cfg_a").getLong("id");
        Map<String, Object> map = new HashMap<>();
        map.put("a", 1);
        map.put("b", "x");
        // The map write stores a and b; the single-key write adds c alongside them, and all three
        // read back by id or by number.
        SWCSalaryParameterServiceHelper.setSalaryParam(cfg, map);
        SWCSalaryParameterServiceHelper.setSalaryParam(cfg, "c", true);
        assertEquals(Arrays.asList(1, "x", true), Arrays.asList(SWCSalaryParameterServiceHelper.getSalaryParam(cfg, "a"),
            SWCSalaryParameterServiceHelper.getSalaryParam("cfg_a", "b"),
            SWCSalaryParameterServiceHelper.getSalaryParam("cfg_a").get("c")));

        // Writing a whole map replaces the earlier a, b and c; the single-key write then adds e,
        // leaving only d and e.
        SWCSalaryParameterServiceHelper.setSalaryParam("cfg_a", Collections.singletonMap("d", 4));
        SWCSalaryParameterServiceHelper.setSalaryParam("cfg_a", "e", "y");
        Map<String, Object> byId = SWCSalaryParameterServiceHelper.getSalaryParam(cfg);
        assertEquals("{\"d\":4,\"e\":\"y\"}", byId.toString());
        // Writes by id and by number share one parameter record for the config.
        assertEquals(1, new SWCDataServiceHelper("hsbs_salaryparam").count(null));
    }

    @Test
    void settingByNumberCreatesTheRecordOfThatConfig() {
        long b = TestFixture.save("hsbs_paramcfg", "number", "cfg_b").getLong("id");
        long c = TestFixture.save("hsbs_paramcfg", "number", "cfg_c").getLong("id");
        // Writing by number creates the config's record when none exists yet; each config gets its
        // own record.
        SWCSalaryParameterServiceHelper.setSalaryParam("cfg_b", "a", 1);
        SWCSalaryParameterServiceHelper.setSalaryParam("cfg_c", Collections.singletonMap("d", 4));
        assertEquals(Arrays.asList(1, 4), Arrays.asList(SWCSalaryParameterServiceHelper.getSalaryParam(b, "a"),
            SWCSalaryParameterServiceHelper.getSalaryParam(c, "d")));
    }

    @Test
    void taxCalSwitchIsCachedAndFalseWithoutConfig() {
        // With no config record the switch reads false.
        assertFalse(TaxCalServiceHelper.getTaxCalEnableStatus());
        long cfg = TestFixture.save("hsbs_paramcfg", "number", "taxservice_calculate").getLong("id");
        SWCSalaryParameterServiceHelper.setSalaryParam(cfg, "enableTaxCal", true);
        // Still false after enabling it, because the status comes from the cache; it turns true
        // only after setTaxCalCacheMap reloads the cache.
        assertFalse(TaxCalServiceHelper.getTaxCalEnableStatus());
        TaxCalServiceHelper.setTaxCalCacheMap();
        assertTrue(TaxCalServiceHelper.getTaxCalEnableStatus());
    }

    @Test
    void personParamsGoToTheAppCache() {
        // A parameter set by id needs no config record to be written first; this id is the one the
        // person data-source reader loads.
        SWCSalaryParameterServiceHelper.setSalaryParam(986218565608766464L, JSON.parseObject(
            "{\"frontsystemperson\":{\"hrpi_a\":\"f1\"},\"salarynewperson\":{\"hsas_b\":\"s1\"},\"isallownewandimport\":true}"));
        PersonDataSourceHelper.analyzeJsonToCache();
        // Nested keys are flattened as outer key, an exclamation mark, then inner key, while the
        // top-level flag is cached under its own key.
        assertEquals(Arrays.asList("f1", "s1", true), Arrays.asList(HSBS_CACHE.get("frontsystemperson!hrpi_a", Object.class),
            HSBS_CACHE.get("salarynewperson!hsas_b", Object.class), HSBS_CACHE.get("isallownewandimport", Object.class)));
    }
}
