/*
 * Restricts an F7 picker over hsbs_calfrequency before it opens. First it counts enabled rows of
 * area type "2" for the given country. If any exist, the list is limited to that country;
 * otherwise it is limited to area type "1". In both cases only enabled rows are shown, ordered by
 * coefficient descending.
 */
package kd.swc.hsbp.business.cal.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 计薪频率过滤器
 */
public class CalFrequencyFilterHelper {

    public static void setCalFrequencyFilter(BeforeF7SelectEvent evt, Long countryId) {
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hsbs_calfrequency");

        // 计薪频率表中是否存在该国家的启用记录
        int count = getEnableFrequencyNums(countryId, swcDataServiceHelper);

        QFilter qFilter;
        // Example: country 7 with three matching rows shows the country-7 rows; country 7 with
        // none, or country 0, shows only type "1" rows.
        if (countryId != 0 && count > 0) {
            qFilter = new QFilter("country", "=", countryId);
        } else {
            qFilter = new QFilter("areatype", "=", "1");
        }
        List<QFilter> qFilters = new ArrayList<>(10);
        qFilters.add(qFilter);
        qFilters.add(new QFilter("enable", "=", "1"));
        // The cast requires the F7 form to be shown with a ListShowParameter.
        ListFilterParameter listFilterParameter = ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter();
        listFilterParameter.setOrderBy("coefficient desc");
        listFilterParameter.setQFilters(qFilters);
    }

    /**
     * Counts rows that match all three conditions together: the given country, enable "1" and
     * areatype "2".
     */
    private static int getEnableFrequencyNums(Long countryId, SWCDataServiceHelper swcDataServiceHelper) {
        QFilter countryFilter = new QFilter("country", "=", countryId);
        countryFilter.and(new QFilter("enable", "=", "1"));
        // 只查询区域类别为特定国家的数据
        countryFilter.and(new QFilter("areatype", "=", "2"));
        return swcDataServiceHelper.count(new QFilter[]{countryFilter});
    }
}
