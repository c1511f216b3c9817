/*
 * Checks the F7 filter that CalFrequencyFilterHelper puts on a calculation frequency list for a
 * country. It saves five frequencies and evaluates the list's filters against them in memory.
 */
package kd.swc.hsbp.business.cal.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.TestFixture;

class CalFrequencyFilterHelperTest {

    private final List<DynamicObject> rows = new ArrayList<>();

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        rows.clear();
        // Country 7 has an enabled specific frequency and country 8 only a disabled one; the
        // remaining rows are general (area type 1), some enabled and some not.
        rows.add(TestFixture.save("hsbs_calfrequency", "number", "CN", "areatype", "2", "country", 7L, "enable", "1"));
        rows.add(TestFixture.save("hsbs_calfrequency", "number", "OFF", "areatype", "2", "country", 8L, "enable", "0"));
        rows.add(TestFixture.save("hsbs_calfrequency", "number", "GEN8", "areatype", "1", "country", 8L, "enable", "1"));
        rows.add(TestFixture.save("hsbs_calfrequency", "number", "ALL", "areatype", "1", "enable", "1"));
        rows.add(TestFixture.save("hsbs_calfrequency", "number", "ALL0", "areatype", "1", "enable", "0"));
    }

    @Test
    void f7FilterUsesCountryOnlyWhenItHasEnabledSpecificFrequencies() {
        // Only CN passes for country 7, so general frequencies are left out when the country has
        // an enabled specific one.
        assertEquals("[CN]", select(7L));
        // 国家8没有启用的特定国家计薪频率，国家0不指定国家：都取通用的
        assertEquals("[GEN8, ALL]", select(8L));
        // GEN8 names country 8 yet also appears for country 0, so general rows are not filtered by
        // country, and disabled rows never appear.
        assertEquals("[GEN8, ALL]", select(0L));
    }

    /**
     * Runs the helper on a fresh list parameter, checks the descending coefficient order, and
     * returns the numbers of the saved rows that every filter accepts, in saving order.
     */
    private String select(Long countryId) {
        ListShowParameter list = new ListShowParameter();
        CalFrequencyFilterHelper.setCalFrequencyFilter(new BeforeF7SelectEvent(list), countryId);
        ListFilterParameter parameter = list.getListFilterParameter();
        assertEquals("coefficient desc", parameter.getOrderBy());
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (parameter.getQFilters().stream().allMatch(f -> f.test(row))) {
                numbers.add(row.getString("number"));
            }
        }
        return numbers.toString();
    }
}
