/*
 * Looks up bos_user records and either flattens each record into a string-keyed map or maps one
 * field's values to user numbers. The three record lookups load with the shared property list and
 * pass each record through putDyobjToMap, so their maps have the same keys.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 人员信息查询工具类
 */
public class SWCPersonServiceHelper {

	/**
	 * Fields loaded for each bos_user record and read by putDyobjToMap; adding a map key requires
	 * adding its field here.
	 */
	private static final String SELECT_PROPS = "id, fuid, number, name, phone, email, gender, birthday, idcard";

	/**
	 * 根据人员工号查询人员信息
	 * 
	 * @param userNumber 人员工号
	 * @return Map<String, Object> 人员信息 userID: 人员id uid: userId number:工号 name：名称 type：类型1：系统用户
	 *         gender: 性别 birthday: 出生日期 idcard: 身份证号
	 */
	public static Map<String, Object> getUserInfoByNumber(String userNumber) {
		// Stays empty when no user matches; if several users match, only the first loaded record
		// is used.
		Map<String, Object> userInfo = new HashMap<>(16);

		QFilter numberFilter = new QFilter("number", "=", userNumber);
		DynamicObject[] userDyobjs = BusinessDataServiceHelper.load("bos_user", SELECT_PROPS,
				new QFilter[] { numberFilter });

		if (!SWCArrayUtils.isEmpty(userDyobjs)) {
			DynamicObject userDyobj = userDyobjs[0];
			userInfo = putDyobjToMap(userDyobj);
		}
		return userInfo;
	}

	/**
	 * 根据人员工号批量查询人员信息
	 * 
	 * @param userNumber 人员工号
	 * @return List<Map<String, Object>> 人员信息列表
	 */
	public static List<Map<String, Object>> getUserInfoByNumber(List<String> userNumber) {

		// Produces one map per loaded user; numbers with no match are simply absent, so the result
		// can be shorter than the input.
		QFilter numberFilter = new QFilter("number", "in", userNumber);
		DynamicObject[] userDyobjs = BusinessDataServiceHelper.load("bos_user", SELECT_PROPS,
				new QFilter[] { numberFilter });

		List<Map<String, Object>> userInfos = new ArrayList<>(userDyobjs.length);
		for (DynamicObject userInfoDyobj : userDyobjs) {
			Map<String, Object> userInfo = putDyobjToMap(userInfoDyobj);
			userInfos.add(userInfo);
		}
		return userInfos;
	}

	/**
	 * 封装查询参数为多字段查询
	 * 
	 * @param userMap
	 * @return
	 */
	public static List<Map<String, Object>> getUserInfoByMap(Map<String, String> userMap) {

		List<Map<String, Object>> userInfos = new ArrayList<Map<String, Object>>();
		String number = userMap.get("number");
		// Without a non-empty number no query runs, and the list stays empty.
		if (!SWCStringUtils.isEmpty(number)) {
			QFilter qFilters = new QFilter("number", "=", number);
			for (Map.Entry<String, String> entry : userMap.entrySet()) {
				String mapKey = entry.getKey();
				String mapValue = entry.getValue();
				// Empty values and the number and name keys are skipped. Every other entry is
				// OR-ed with the number, so a user matching any one field is returned, e.g. a
				// number plus a phone returns users with that number or that phone.
				if (SWCStringUtils.isEmpty(mapValue) || SWCStringUtils.equals(mapKey, "number")
						|| (SWCStringUtils.equals(mapKey, "name"))) {
					continue;
				} else {
					qFilters.or(new QFilter(mapKey, "=", mapValue));
				}
			}
			DynamicObject[] userDyobjs = BusinessDataServiceHelper.load("bos_user", SELECT_PROPS,
					new QFilter[] { qFilters });
			for (DynamicObject userDyobj : userDyobjs) {
				Map<String, Object> userInfo = putDyobjToMap(userDyobj);
				userInfos.add(userInfo);
			}
		}
		return userInfos;
	}

	private static Map<String, Object> putDyobjToMap(DynamicObject userDyobj) {
		Map<String, Object> userInfo = new HashMap<>();
		userInfo.put("userID", userDyobj.getLong("id"));
		userInfo.put("uid", userDyobj.getString("fuid"));
		userInfo.put("number", userDyobj.getString("number"));
		userInfo.put("name", userDyobj.getString("name"));
		userInfo.put("phone", userDyobj.getString("phone"));
		userInfo.put("email", userDyobj.getString("email"));
		// type is always the constant "1" and is not read from the record.
		userInfo.put("type", "1");
		userInfo.put("gender", userDyobj.getString("gender"));
		userInfo.put("birthday", userDyobj.getDate("birthday"));
		userInfo.put("idcard", userDyobj.getString("idcard"));
		return userInfo;
	}

    /**
     * 查询人员基础资料
     *
     * @param targetValue 查询条件 （eg：number 和 用户名）
     * @param target 查询条件
     * @return Map<String, String> key 查询条件 value number
     */
    public static Map<String, String> getTargetValueAndNumByTargetValue(List<String> targetValue, String target){
        Map<String, String> map = new HashMap<>();
        // An empty list returns an empty map without querying.
        if (!targetValue.isEmpty()){
            QFilter qFilter = new QFilter(target, "in", targetValue);
            DynamicObject[] userDyobjs = BusinessDataServiceHelper.load("bos_user", target+", number",
                    new QFilter[] { qFilter });
            for (DynamicObject userDyobj : userDyobjs) {
                // Keys are the target field's values; if two users share a value, the later loaded
                // one overwrites the earlier.
                map.put(userDyobj.getString(target), userDyobj.getString("number"));
            }
        }
        return map;
    }
}
