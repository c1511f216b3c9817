/*
 * Checks the person helper's user lookups against two fixture users. Users are found by a single
 * number, a list of numbers, a map of field values, and by mapping values of a named field back to
 * user numbers.
 */
package kd.swc.hsbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.TestFixture;

class SWCPersonServiceHelperTest {

    /**
     * First saved user; its generated id is expected under the userID key.
     */
    private DynamicObject zhang;

    @BeforeEach
    void setUp() {
        TestFixture.reset();
        zhang = TestFixture.save("bos_user", "number", "U001", "name", "张三", "fuid", "9001", "phone", "13800000001",
            "email", "zs@x.com");
        // The second user shares the field layout but has no email.
        TestFixture.save("bos_user", "number", "U002", "name", "李四", "fuid", "9002", "phone", "13800000002");
    }

    @Test
    void userInfoByNumberNumbersAndMap() {
        Map<String, Object> info = SWCPersonServiceHelper.getUserInfoByNumber("U001");
        assertEquals(zhang.getLong("id"), info.get("userID"));
        assertEquals("张三", info.get("name"));
        assertEquals("9001", info.get("uid"));
        assertEquals("1", info.get("type"));
        // An unknown number yields an empty map rather than null.
        assertTrue(SWCPersonServiceHelper.getUserInfoByNumber("U404").isEmpty());

        List<Map<String, Object>> infos = SWCPersonServiceHelper.getUserInfoByNumber(Arrays.asList("U001", "U002"));
        assertEquals(2, infos.size());

        // With number present, two users are returned: U001 by number and U002, which only matches
        // by phone; a name matching no one does not narrow the result.
        Map<String, String> query = new HashMap<>();
        query.put("number", "U001");
        query.put("name", "ignored");
        query.put("phone", "13800000002");
        assertEquals(2, SWCPersonServiceHelper.getUserInfoByMap(query).size());
        query.remove("number");
        // Without the number key nothing is returned, even though the phone still matches U002.
        assertTrue(SWCPersonServiceHelper.getUserInfoByMap(query).isEmpty());
    }

    @Test
    void targetValueToNumber() {
        // Values with no matching user are left out, so 9404 is absent and only 9002 maps to U002.
        Map<String, String> numbers =
            SWCPersonServiceHelper.getTargetValueAndNumByTargetValue(Arrays.asList("9002", "9404"), "fuid");
        assertEquals(Map.of("9002", "U002"), numbers);
    }
}
