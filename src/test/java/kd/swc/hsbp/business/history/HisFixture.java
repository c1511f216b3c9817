package kd.swc.hsbp.business.history;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.business.TestFixture;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/** History test data: the time-seq and non-time-seq demo entities, their register rows and stored versions. */
public final class HisFixture {

    public static final String TS = "hsbs_tsdemo";

    public static final String NTS = "hsbs_ntsdemo";

    public static final String EVENT = "hsbs_hisdemoevent";

    private HisFixture() {
    }

    /** registers entity, entity + "his" and the shared event entity with the given handler */
    public static void register(String entity, String handlerClassName) {
        // Both demo entities share EVENT. The field names bsed, bsled and vid are the ones the
        // tests read.
        TestFixture.save("hsbs_historyregister", "entitynumber", entity, "hisentitynumber", entity + "his",
            "evententitynumber", EVENT, "hisinfoname", entity, "bsedfieldname", "bsed", "bsledfieldname", "bsled",
            "hishandlername", handlerClassName, "hisverfieldname", "vid", "historytype", "1", "index", "1");
    }

    /** today plus the given days, without time */
    public static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        // The clock time is dropped so that dates compare equal to stored bsed values.
        return SWCDateTimeUtils.truncateDate(calendar.getTime());
    }

    public static DynamicObject load(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    /** the stored versions of a record, by bsed */
    public static List<DynamicObject> versions(String entity, long bo) {
        // Versions are sorted by bsed ascending, so index 0 is the earliest one and statuses
        // follows the same order.
        return Arrays.asList(BusinessDataServiceHelper.load(entity + "his", null,
            new QFilter[] {new QFilter("bo", "=", bo)}, "bsed"));
    }

    /** the data status of each version */
    public static List<String> statuses(List<DynamicObject> versions) {
        return versions.stream().map(v -> v.getString("datastatus")).collect(Collectors.toList());
    }
}
