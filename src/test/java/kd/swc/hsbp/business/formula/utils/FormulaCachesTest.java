/*
 * Tests the caches FormulaCacheUtils keeps in the "swc_formula" app cache. One map holds the
 * dependency fields of each enabled formula, keyed by its formulabase id. A reverse map goes from
 * each item or function code to the ids of the formulas using it. putFormulaDataToCacheMap updates
 * both maps, with mode 1 refreshing a formula and mode 2 removing it. The other tests check
 * accumulating progress counters, enum values that stay cached until reloaded, and CalHelper's
 * lookup of function expressions by unique code.
 */
package kd.swc.hsbp.business.formula.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.business.cal.helper.CalHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;

class FormulaCachesTest {

    private final ISWCAppCache formulaCache = SWCAppCache.get("swc_formula");

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        // Both keys are removed before each test, so the maps reflect only the formulas the test
        // saves.
        formulaCache.remove("formula_dependon_salaryitem");
        formulaCache.remove("itemorfunc_used_for_formula");
    }

    @Test
    void dependencyCachesFollowEnabledFormulasAndTheirChanges() {
        // The formula's formulabase 11 becomes the string key "11" in both maps.
        DynamicObject first = TestFixture.save("hsas_formula", "formulabase", 11L, "dependonsitem", "SI001,SI002",
            "dependonfunc", "FC01", "dependonbsitem", "BS01");
        TestFixture.save("hsas_formula", "formulabase", 12L, "dependonsitem", "SI001");
        // A formula with enable "0" reaches neither map, so SI009 has no users.
        TestFixture.save("hsas_formula", "formulabase", 13L, "enable", "0", "dependonsitem", "SI009");

        Map<String, Map<String, String>> formulas = FormulaCacheUtils.getFormulaCacheMap();
        assertEquals("SI001,SI002", formulas.get("11").get("dependonsitem"));
        assertEquals("FC01", formulas.get("11").get("dependonfunc"));
        assertFalse(formulas.containsKey("13"));
        Map<String, List<String>> users = FormulaCacheUtils.getItemOrFuncCacheMap();
        // Formulas sharing a code are listed by id, here both 11 and 12 for SI001.
        assertEquals(Arrays.asList("11", "12"), users.get("SI001"));
        assertFalse(users.containsKey("SI009"));

        // formula 11 no longer uses SI002 but SI003, nor bean-search item BS01 but BS02
        first.set("dependonsitem", "SI001,SI003");
        first.set("dependonbsitem", "BS02");
        // Mode 1 rewrites formula 11's entry and moves it in the reverse map. SI002 and BS01
        // vanish because no other formula used them.
        FormulaCacheUtils.putFormulaDataToCacheMap(new DynamicObject[] {first}, 1);
        assertEquals("BS02", FormulaCacheUtils.getFormulaCacheMap().get("11").get("dependonbsitem"));
        users = FormulaCacheUtils.getItemOrFuncCacheMap();
        assertEquals(Collections.singletonList("11"), users.get("SI003"));
        assertEquals(Collections.singletonList("11"), users.get("BS02"));
        assertFalse(users.containsKey("SI002"));
        assertFalse(users.containsKey("BS01"));

        // Mode 2 drops formula 11. SI001 keeps only formula 12, while BS02 remains as an empty
        // list instead of being removed.
        FormulaCacheUtils.putFormulaDataToCacheMap(new DynamicObject[] {first}, 2);
        assertFalse(FormulaCacheUtils.getFormulaCacheMap().containsKey("11"));
        assertEquals(Collections.singletonList("12"), FormulaCacheUtils.getItemOrFuncCacheMap().get("SI001"));
        assertEquals(Collections.emptyList(), FormulaCacheUtils.getItemOrFuncCacheMap().get("BS02"));
    }

    @Test
    void progressCountersAddUp() {
        ISWCAppCache cache = SWCAppCache.get("swc_cal_test");
        // Counters for the same key "b1" add up across calls: 2 + 3 successes and 1 + 0 failures.
        FormulaCacheUtils.putCalProcessToRedis(cache, "b1", 2, 1);
        FormulaCacheUtils.putCalProcessToRedis(cache, "b1", 3, 0);
        Map<?, ?> process = cache.get("cal_process_b1", Map.class);
        assertEquals(5, process.get("cal_success_count"));
        assertEquals(1, process.get("cal_fail_count"));
        // The save-progress call returns the stored map; "sucesscount" is the key as the code
        // spells it.
        assertEquals(4, FormulaCacheUtils.putSaveDataProcessToRedis(cache, "r1", 4, 0).get("sucesscount"));
    }

    @Test
    void enumValuesAreCachedUntilEvicted() {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_enumconfig");
        DynamicObject config = TestFixture.row("hsbs_enumconfig", "number", "E01");
        for (String[] line : new String[][] {{"1", "男"}, {"2", "女"}}) {
            DynamicObject row = helper.generateEmptyEntryDynamicObject(config, "entryentity");
            row.set("enumvalue", line[0]);
            row.set("enumname", line[1]);
            config.getDynamicObjectCollection("entryentity").add(row);
        }
        helper.saveOne(config);
        Long id = config.getLong("id");

        // The first read loads the enum entries and caches them by config id.
        assertEquals("女", EnumConfigCacheUtils.getEnumValue(id).get("2"));
        config.getDynamicObjectCollection("entryentity").get(1).set("enumname", "女性");
        helper.saveOne(config);
        // Saving the config does not refresh the cached values; the old name is still returned.
        assertEquals("女", EnumConfigCacheUtils.getEnumValue(id).get("2"));
        // putEnumValueToCache reloads the entries from the saved config, so the new name is read
        // afterwards.
        EnumConfigCacheUtils.putEnumValueToCache(id);
        assertEquals("女性", EnumConfigCacheUtils.getEnumValue(id).get("2"));
    }

    @Test
    void functionExpressionsOfTheListedCodes() {
        TestFixture.save("hsbs_funcdefine", "number", "F1", "uniquecode", "U1", "funcexp", "max(a,b)");
        TestFixture.save("hsbs_funcdefine", "number", "F2", "uniquecode", "U2", "funcexp", "min(a,b)");
        // The result is keyed by function number and holds funcexp, only for the unique codes
        // asked for; an unknown code gives an empty map.
        Map<String, String> funcs = CalHelper.getFuncMap(Collections.singletonList("U2"));
        assertEquals(Collections.singletonMap("F2", "min(a,b)"), funcs);
        assertTrue(CalHelper.getFuncMap(Collections.singletonList("U9")).isEmpty());
    }
}
