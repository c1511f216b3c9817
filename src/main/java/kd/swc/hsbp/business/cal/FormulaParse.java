/*
 * Holds the inputs and results of one salary formula evaluation and gives the arithmetic and
 * comparison helpers that formula code calls. Inputs are read by unioncode, either from the flat
 * params map or, for a salary item that has two or more sections while isSection is set, from the
 * per-section map in sectionParamMap. Results go to the flat resultMap, or per section into
 * itemSectionResultMap. BigDecimal results are first scaled by the item's section proportion and
 * then rounded to the item's scale. The caller sets the maps and flags, adds values section by
 * section, and then calls sumItemResultValue to fold the section values into resultMap.
 */
package kd.swc.hsbp.business.cal;

import com.alibaba.nacos.client.naming.utils.CollectionUtils;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.swc.hsbp.business.item.utils.ItemDataUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.SalaryItemVO;

/**
 * The instance is stateful and mutable: the flags, the current section key and every result map
 * are shared by all getter and adder calls on it.
 */
public class FormulaParse extends CloneInstance {
	/**
	 * 流程参数，只读，与默认字段unioncode进行对照
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * 参数数据，按时间段分
	 */
	private Map<String, Map<String, Object>> sectionParamMap;

	/**
	 *     薪酬项目计算比例
	 */
	private Map<String, Map<String, BigDecimal>> proportionMap;

	/**
	 *      薪酬项目时间段
	 *      考勤期间   薪资核算期间   项目总时间段（因为项目时间段可能因为入职离职被截断）
	 */
	private Map<String, List<String>> itemSectionMap;


	/**
	 * 多时间段计算标识
	 * 是否来源于计算薪酬项目
	 */
	private boolean isSection;

	/**
	 * 是否是核算期间较短，需要按考勤期间计算的薪酬项目
	 * 此标识为true时 不能直接使用getFieldValueAsString  需要加上日期
	 */
	private boolean isCalProration;

	/**
	 * 需要按考勤期间计算的薪酬项目结果  具体的考勤期间  字符串日期@字符串日期
	 */
	private Map<String, Map<String ,Object>> itemProrateDetailMap;

	/**
	 * unioncode对应的项目
	 */
	private Map<String, SalaryItemVO> uniqueCodeMap;

	/**
	 * 结果
	 * 普通时间段的薪酬项目存在这里
	 */
	private Map<String, Object> resultMap = new HashMap<String, Object>();

	/**
	 * 多时间段计算结果
	 * K:unioncode是key  结果Map V:时间段
	 */
	private Map<String,LinkedHashMap<String,Object>> itemSectionResultMap;

	/**
	 *      薪酬项目默认计算时间段
	 */
	private static final List<String> DEFAULT_SECTIONLIST = Collections.singletonList("1@30");
	/**
	 * 期间列表里面的开始期间
	 */
	private Set<String> startSectionSet;
	/**
	 * 期间列表里面的结束期间
	 */
	private Set<String> endSectionSet;
	/**
	 * 当前期间
	 */
	private String currentSectionKey;

	/**
	 * Initialises the section, proportion and result maps so that later get calls never meet a
	 * null map; params and resultMap are initialised where they are declared, while uniqueCodeMap
	 * and the start and end section sets stay null until their setters run, and the code that
	 * reads them checks for null.
	 */
	public FormulaParse() {
		proportionMap = new HashMap<String, Map<String, BigDecimal>>();
		itemSectionMap = new HashMap<String, List<String>>();
		itemSectionResultMap = new HashMap<String, LinkedHashMap<String,Object>>();
		sectionParamMap = new HashMap<String, Map<String,Object>>();
		itemProrateDetailMap = new HashMap<String, Map<String,Object>>();
	}

	public boolean isSection() {
		return isSection;
	}

	public void setSection(boolean isSection) {
		this.isSection = isSection;
	}

	public boolean isCalProration() {
		return isCalProration;
	}

	public void setCalProration(boolean isCalProration) {
		this.isCalProration = isCalProration;
	}

	public void setUniqueCodeMap(Map<String, SalaryItemVO> uniqueCodeMap) {
		this.uniqueCodeMap = uniqueCodeMap;
	}

	public Map<String, Map<String, Object>> getSectionParamMap() {
		return sectionParamMap;
	}

	public void setSectionParamMap(Map<String, Map<String, Object>> sectionParamMap) {
		// A null argument becomes an empty map, so the getters can call this.sectionParamMap.get
		// without a null check.
		if (null == sectionParamMap) {
			sectionParamMap = new HashMap<String, Map<String, Object>>();
		}
		this.sectionParamMap = sectionParamMap;
	}

	public void setItemProrateDetailMap(Map<String, Map<String, Object>> itemProrateDetailMap) {
		if (null == itemProrateDetailMap) {
			itemProrateDetailMap = new HashMap<String, Map<String, Object>>();
		}
		this.itemProrateDetailMap = itemProrateDetailMap;
	}

	/**
	 * Returns the singleton list "1@30" when the item has no entry or an empty list, so an item
	 * with no configured sections is treated as one section; that default list is immutable, so
	 * callers must not add to it.
	 */
	public List<String> getItemSectionList(String uniqueCode){
		if (null == itemSectionMap) {
			return DEFAULT_SECTIONLIST;
		}
		List<String> sectionList = itemSectionMap.get(uniqueCode);
		if (null == sectionList || sectionList.size() == 0) {
			return DEFAULT_SECTIONLIST;
		}
		return sectionList;
	}

	public Map<String, Map<String, BigDecimal>> getProportionMap() {
		return proportionMap;
	}

	public void setProportionMap(Map<String, Map<String, BigDecimal>> proportionMap) {
		this.proportionMap = proportionMap;
	}

	public Map<String, List<String>> getItemSectionMap() {
		return itemSectionMap;
	}

	public Set<String> getStartSectionSet() {
		return startSectionSet;
	}

	public void setStartSectionSet(Set<String> startSectionSet) {
		this.startSectionSet = startSectionSet;
	}

	public Set<String> getEndSectionSet() {
		return endSectionSet;
	}

	public void setEndSectionSet(Set<String> endSectionSet) {
		this.endSectionSet = endSectionSet;
	}

	public void setItemSectionMap(Map<String, List<String>> itemSectionMap) {
		// A null argument becomes an empty map; checkItemIsSection then returns false for every
		// item, so all reads and writes use the flat maps.
		if (null == itemSectionMap) {
			itemSectionMap = new HashMap<String, List<String>>();
		}
		this.itemSectionMap = itemSectionMap;
	}

	public Map<String, LinkedHashMap<String, Object>> getItemSectionResultMap() {
		return itemSectionResultMap;
	}

	public void setItemSectionResultMap(Map<String, LinkedHashMap<String, Object>> itemSectionResultMap) {
		this.itemSectionResultMap = itemSectionResultMap;
	}

	public void setParams(Map<String, Object> params) {
		if (null == params) {
			params = new HashMap<String, Object>();
		}
		this.params = params;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public Map<String, Object> getResultMap() {
		return resultMap;
	}

	public void setResultMap(Map<String, Object> resultMap) {
		if (null == resultMap) {
			resultMap = new HashMap<String, Object>();
		}
		this.resultMap = resultMap;
	}

	public String getFieldValueAsString(String uniqueCode, String sectionKey, String salaryItemUniqueCode) {
		// The section lookup is chosen by the salary item's section count, not by the field being
		// read; uniqueCode is then looked up inside that section's parameter map.
		if (isSection && checkItemIsSection(salaryItemUniqueCode)) {
			Map<String, Object> sectionParamMap = this.sectionParamMap.get(sectionKey);
			if (sectionParamMap == null) {
				// With no parameter map for this section, proration mode falls back to the flat
				// params, and otherwise the result is the empty string; a section map that exists
				// but lacks the field also gives "" and does not fall back.
				if (isCalProration) {
					return getFieldValueAsString(uniqueCode);
				}
				return "";
			} else {
				Object obj = sectionParamMap.get(uniqueCode);
				return obj == null ? "" : obj.toString();
			}
		} else {
			return getFieldValueAsString(uniqueCode);
		}
	}

	/**
	 * Missing or null values read as the empty string; any other value is read through its
	 * toString.
	 */
	public String getFieldValueAsString(String uniqueCode) {
		if (params != null) {
			Object obj = params.get(uniqueCode);
			return obj == null ? "" : obj.toString();
		} else {
			return "";
		}

	}

	/**
	 * Follows the same section and fallback routing as the String variant; values are parsed from
	 * toString, so a non-numeric string throws NumberFormatException instead of giving zero.
	 */
	public BigDecimal getFieldValueAsBigDecimal(String uniqueCode, String sectionKey, String salaryItemUniqueCode) {
		if (isSection && checkItemIsSection(salaryItemUniqueCode)) {
			Map<String, Object> sectionParamMap = this.sectionParamMap.get(sectionKey);
			if (sectionParamMap == null) {
				if (isCalProration) {
					return getFieldValueAsBigDecimal(uniqueCode);
				}
				return BigDecimal.ZERO;
			} else {
				Object obj = sectionParamMap.get(uniqueCode);
				return obj == null ? BigDecimal.ZERO : new BigDecimal(obj.toString());
			}
		} else {
			return getFieldValueAsBigDecimal(uniqueCode);
		}
	}

	/**
	 * A missing value gives zero; for example, a stored String "12.50" becomes BigDecimal 12.50.
	 */
	public BigDecimal getFieldValueAsBigDecimal(String uniqueCode) {
		if (params != null) {
			Object obj = params.get(uniqueCode);
			return obj == null ? new BigDecimal(0) : new BigDecimal(obj.toString());
		} else {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * BigDecimal values are truncated by intValue, so 2.7 gives 2; other values go through
	 * Integer.parseInt, so a String "2.5" throws NumberFormatException.
	 */
	public Integer getFieldValueAsInteger(String uniqueCode, String sectionKey, String salaryItemUniqueCode) {
		if (isSection && checkItemIsSection(salaryItemUniqueCode)) {
			Map<String, Object> sectionParamMap = this.sectionParamMap.get(sectionKey);
			if (sectionParamMap == null) {
				if (isCalProration) {
					return getFieldValueAsInteger(uniqueCode);
				}
				return 0;
			} else {
				Object obj = sectionParamMap.get(uniqueCode);
				if (obj instanceof BigDecimal) {
					BigDecimal objvalue = (BigDecimal) obj;
					return objvalue.intValue();
				} else {
					return obj == null ? 0 :Integer.parseInt(obj.toString());
				}
			}
		} else {
			return getFieldValueAsInteger(uniqueCode);
		}
	}

	/**
	 * Uses the same conversion as the sectioned variant: BigDecimal is truncated, null gives 0,
	 * and anything else is parsed from its text.
	 */
	public Integer getFieldValueAsInteger(String uniqueCode) {
		if (params != null) {
			Object obj = params.get(uniqueCode);
			if (obj instanceof BigDecimal) {
				BigDecimal objvalue = (BigDecimal) obj;
				return objvalue.intValue();
			} else {
				return obj == null ? 0 :Integer.parseInt(obj.toString());
			}
		} else {
			return 0;
		}
	}

	/**
	 * A String counts as true only when it is exactly "1", so the String "true" gives false; any
	 * other type goes through Boolean.valueOf on its text, so Boolean.TRUE gives true but an
	 * Integer 1 gives false.
	 */
	public Boolean getFieldValueAsBoolean(String uniqueCode, String sectionKey, String salaryItemUniqueCode) {
		if (isSection && checkItemIsSection(salaryItemUniqueCode)) {
			Map<String, Object> sectionParamMap = this.sectionParamMap.get(sectionKey);
			if (sectionParamMap == null) {
				if (isCalProration) {
					return getFieldValueAsBoolean(uniqueCode);
				}
				return Boolean.FALSE;
			} else {
				Object obj = sectionParamMap.get(uniqueCode);
				if (obj == null) {
					return false;
				} else {
					if (obj instanceof String) {
						if ("1".equals(obj.toString())) {
							return Boolean.TRUE;
						} else {
							return Boolean.FALSE;
						}
					}
					return Boolean.valueOf(obj.toString());
				}
			}
		} else {
			return getFieldValueAsBoolean(uniqueCode);
		}
	}

	/**
	 * Converts with the same rules as the sectioned variant; a missing field or null params gives
	 * false.
	 */
	public Boolean getFieldValueAsBoolean(String uniqueCode) {
		if (params != null) {
			Object obj = params.get(uniqueCode);
			if (obj == null) {
				return false;
			} else {
				if (obj instanceof String) {
					if ("1".equals(obj.toString())) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE;
					}
				}
				return Boolean.valueOf(obj.toString());
			}
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * Only a stored Date is returned; a date held as a String or a number gives null, the same as
	 * a missing value.
	 */
	public Date getFieldValueAsDate(String uniqueCode, String sectionKey, String salaryItemUniqueCode) {
		if (isSection && checkItemIsSection(salaryItemUniqueCode)) {
			Map<String, Object> sectionParamMap = this.sectionParamMap.get(sectionKey);
			if (sectionParamMap == null) {
				if (isCalProration) {
					return getFieldValueAsDate(uniqueCode);
				}
				return null;
			} else {
				Object obj = sectionParamMap.get(uniqueCode);
				if (obj == null) {
					return null;
				} else {
					if (obj instanceof Date) {
						return (Date) obj;
					}
					return null;
				}
			}
		} else {
			return getFieldValueAsDate(uniqueCode);
		}
	}

	/**
	 * Any value that is not a java.util.Date instance gives null; no parsing is attempted.
	 */
	public Date getFieldValueAsDate(String uniqueCode) {
		if (params != null) {
			Object obj = params.get(uniqueCode);
			if (obj == null) {
				return null;
			} else {
				if (obj instanceof Date) {
					return (Date) obj;
				}
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 判断薪酬项目是否是多时间段计算
	 * @param uniqueCode
	 * @return
	 */
	private boolean checkItemIsSection(String uniqueCode) {
		if (null == itemSectionMap) {
			return false;
		}
		List<String> sectionKeyList = itemSectionMap.get(uniqueCode);
		// An item counts as multi-section only with two or more section keys; for example,
		// ["1@15","16@30"] is multi-section, while a single "1@30" entry is stored and read
		// through the flat maps.
		if (sectionKeyList != null && sectionKeyList.size() >= 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The order is proportion, then rounding, then storage; for example, 3000 with proportion 0.5
	 * for this section and an item scale of 2 is stored as 1500.00. In proration mode both the
	 * proportion and the rounding are skipped, because dealItemDataScale also checks
	 * isCalProration.
	 */
	public void addResultValue(String uniqueCode, BigDecimal value, String sectionKey) {
		if (!isCalProration) {
			value = convertItemValue(uniqueCode, value, sectionKey);
		}
		// Proration mode forces per-section storage even for an item with a single section, so
		// those results are kept under their section key rather than in resultMap.
		if ((isSection && checkItemIsSection(uniqueCode)) || isCalProration) {
			// The LinkedHashMap keeps the sections in the order they are added, which
			// sumItemResultValue later walks.
			LinkedHashMap<String, Object> itemResultMap = itemSectionResultMap.get(uniqueCode);
			if (itemResultMap == null) {
				itemResultMap = new LinkedHashMap<String, Object>();
				itemSectionResultMap.put(uniqueCode, itemResultMap);
			}
			value = dealItemDataScale(uniqueCode,value);
			// checkAndReturn lets a prorate detail value recorded for this item and section
			// replace the value just computed.
			itemResultMap.put(sectionKey, checkAndReturn(uniqueCode, sectionKey, value));
		} else {
			value = dealItemDataScale(uniqueCode,value);
			addResultValue(uniqueCode, value);
		}
	}

	/**
	 * Outside proration mode the first value stored for a unioncode wins and later calls are
	 * ignored.
	 */
	public void addResultValue(String uniqueCode, BigDecimal value) {
		// 按考勤期间进行计算的薪酬项目计算结果直接覆盖参数
		if (!isCalProration) {
			if (resultMap.containsKey(uniqueCode)) {
				return;
			}
		}
		resultMap.put(uniqueCode, value);
	}

	/**
	 * 根据时间段转换薪酬项目计算结果
	 * @param uniqueCode
	 * @param value
	 * @param sectionKey
	 * @return
	 */
	private BigDecimal convertItemValue(String uniqueCode, BigDecimal value, String sectionKey) {
		// A null value passes through unchanged; it is later stored as null.
		if (null == value) {
			return value;
		}
		// A missing proportion map for the item, or a missing entry for the section, means a
		// factor of one; for example, proportions {"1@15": 0.5} with section "16@30" leave the
		// value unchanged.
		Map<String, BigDecimal> proportionMap = this.proportionMap.get(uniqueCode);
		BigDecimal proportion = null;
		if (null == proportionMap) {
			proportion = BigDecimal.ONE;
		} else {
			proportion = proportionMap.get(sectionKey);
			if (null == proportion) {
				proportion = BigDecimal.ONE;
			}
		}
		return proportion.multiply(value);
	}

	/**
	 * 根据数据精度取小数位
	 * @param uniqueCode
	 * @param value
	 * @return
	 */
	private BigDecimal dealItemDataScale(String uniqueCode, BigDecimal value){
		// Rounding applies only outside proration mode, when uniqueCodeMap is set and contains the
		// item; the scale and the rounding mode (through ItemDataUtils from the item's round id)
		// both come from that item, and in any other case the value is returned exactly.
		if (value != null){
			if (!isCalProration){
				if (uniqueCodeMap != null){
					SalaryItemVO item = uniqueCodeMap.get(uniqueCode);
					if (item == null){
						return value;
					}
					return value.setScale(item.getScale(), ItemDataUtils.getRoundingMode(item.getDataroundId()));
				}
			}
		}
		return value;
	}

	/**
	 * The Integer, Boolean, Date and String adders route values the same way as the BigDecimal one
	 * but apply no proportion and no rounding.
	 */
	public void addResultValue(String uniqueCode, Integer value, String sectionKey) {
		if ((isSection && checkItemIsSection(uniqueCode)) || isCalProration) {
			LinkedHashMap<String, Object> itemResultMap = itemSectionResultMap.get(uniqueCode);
			if (itemResultMap == null) {
				itemResultMap = new LinkedHashMap<String, Object>();
				itemSectionResultMap.put(uniqueCode, itemResultMap);
			}
			itemResultMap.put(sectionKey, checkAndReturn(uniqueCode, sectionKey, value));
		} else {
			addResultValue(uniqueCode, value);
		}
	}

	/**
	 * Outside proration mode only the first value stored for a unioncode is kept.
	 */
	public void addResultValue(String uniqueCode, Integer value) {
		// 按考勤期间进行计算的薪酬项目计算结果直接覆盖参数
		if (!isCalProration) {
			if (resultMap.containsKey(uniqueCode)) {
				return;
			}
		}
		resultMap.put(uniqueCode, value);
	}

	/**
	 * Stores per section when the item is multi-section under isSection or when proration mode is
	 * on; otherwise stores the value flat.
	 */
	public void addResultValue(String uniqueCode, Boolean value, String sectionKey) {
		if ((isSection && checkItemIsSection(uniqueCode)) || isCalProration) {
			LinkedHashMap<String, Object> itemResultMap = itemSectionResultMap.get(uniqueCode);
			if (itemResultMap == null) {
				itemResultMap = new LinkedHashMap<String, Object>();
				itemSectionResultMap.put(uniqueCode, itemResultMap);
			}
			itemResultMap.put(sectionKey, checkAndReturn(uniqueCode, sectionKey, value));
		} else {
			addResultValue(uniqueCode, value);
		}
	}

	/**
	 * Outside proration mode an existing result blocks later writes for the same unioncode.
	 */
	public void addResultValue(String uniqueCode, Boolean value) {
		// 按考勤期间进行计算的薪酬项目计算结果直接覆盖参数
		if (!isCalProration) {
			if (resultMap.containsKey(uniqueCode)) {
				return;
			}
		}
		resultMap.put(uniqueCode, value);
	}

	/**
	 * Per-section Date results skip proportion and rounding; a prorate detail for the section
	 * still replaces the value.
	 */
	public void addResultValue(String uniqueCode, Date value, String sectionKey) {
		if ((isSection && checkItemIsSection(uniqueCode)) || isCalProration) {
			LinkedHashMap<String, Object> itemResultMap = itemSectionResultMap.get(uniqueCode);
			if (itemResultMap == null) {
				itemResultMap = new LinkedHashMap<String, Object>();
				itemSectionResultMap.put(uniqueCode, itemResultMap);
			}
			itemResultMap.put(sectionKey, checkAndReturn(uniqueCode, sectionKey, value));
		} else {
			addResultValue(uniqueCode, value);
		}
	}

	/**
	 * Outside proration mode only the first Date stored for a unioncode is kept.
	 */
	public void addResultValue(String uniqueCode, Date value) {
		// 按考勤期间进行计算的薪酬项目计算结果直接覆盖参数
		if (!isCalProration) {
			if (resultMap.containsKey(uniqueCode)) {
				return;
			}
		}
		resultMap.put(uniqueCode, value);
	}

	/**
	 * Per-section String results also pass through checkAndReturn, so a prorate detail value can
	 * replace the text.
	 */
	public void addResultValue(String uniqueCode, String value, String sectionKey) {
		if ((isSection && checkItemIsSection(uniqueCode)) || isCalProration) {
			LinkedHashMap<String, Object> itemResultMap = itemSectionResultMap.get(uniqueCode);
			if (itemResultMap == null) {
				itemResultMap = new LinkedHashMap<String, Object>();
				itemSectionResultMap.put(uniqueCode, itemResultMap);
			}
			itemResultMap.put(sectionKey, checkAndReturn(uniqueCode, sectionKey, value));
		} else {
			addResultValue(uniqueCode, value);
		}
	}

	/**
	 * Outside proration mode only the first String stored for a unioncode is kept.
	 */
	public void addResultValue(String uniqueCode, String value) {
		// 按考勤期间进行计算的薪酬项目计算结果直接覆盖参数
		if (!isCalProration) {
			if (resultMap.containsKey(uniqueCode)) {
				return;
			}
		}
		resultMap.put(uniqueCode, value);
	}

	/**
	 * Reads only the flat resultMap; a per-section result shows up here only after
	 * sumItemResultValue has copied it in.
	 */
	public String getResultValueAsString(String uniqueCode) {
		if (resultMap != null) {
			Object obj = resultMap.get(uniqueCode);
			return obj == null ? "" : obj.toString();
		} else {
			return "";
		}

	}

	/**
	 * Parses from toString, so a stored String or Integer result is converted and a missing one
	 * gives zero.
	 */
	public BigDecimal getResultValueAsBigDecimal(String uniqueCode) {
		if (resultMap != null) {
			Object obj = resultMap.get(uniqueCode);
			return obj == null ? BigDecimal.ZERO : new BigDecimal(obj.toString());
		} else {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Truncates BigDecimal results, so a summed 1500.75 gives 1500.
	 */
	public Integer getResultValueAsInteger(String uniqueCode) {
		if (resultMap != null) {
			Object obj = resultMap.get(uniqueCode);
			if (obj instanceof BigDecimal) {
				BigDecimal objvalue = (BigDecimal) obj;
				return objvalue.intValue();
			} else {
				return obj == null ? 0 :Integer.parseInt(obj.toString());
			}
		} else {
			return 0;
		}
	}

	/**
	 * Uses the same Boolean rules as the field getters: only the String "1" is true among strings.
	 */
	public Boolean getResultValueAsBoolean(String uniqueCode) {
		if (resultMap != null) {
			Object obj = resultMap.get(uniqueCode);
			if (obj == null) {
				return false;
			} else {
				if (obj instanceof String) {
					if ("1".equals(obj.toString())) {
						return Boolean.TRUE;
					} else {
						return Boolean.FALSE;
					}
				}
				return Boolean.valueOf(obj.toString());
			}
		} else {
			return Boolean.FALSE;
		}
	}

	/**
	 * Returns only results that were stored as Date objects.
	 */
	public Date getResultValueAsDate(String uniqueCode) {
		if (resultMap != null) {
			Object obj = resultMap.get(uniqueCode);
			if (obj == null) {
				return null;
			} else {
				if (obj instanceof Date) {
					return (Date) obj;
				}
				return null;
			}
		} else {
			return null;
		}
	}

	public BigDecimal plus(BigDecimal i, BigDecimal j) {
		return i.add(j);
	}

	/**
	 * The sum is computed in BigDecimal, so an overflow is caught before conversion; for example,
	 * 2147483647 + 1 = 2147483648 is above the maximum and throws with the localized message.
	 */
	public Integer plus(Integer i, Integer j) throws Exception {
		BigDecimal result = new BigDecimal(String.valueOf(i)).add(new BigDecimal(String.valueOf(j)));
		if (result.compareTo(new BigDecimal(String.valueOf(Integer.MAX_VALUE))) > 0) {
			throw new Exception(ResManager.loadKDString("两个整数相加的结果数据过大，超出了整数的最大值(2147483647)",
					"FormulaParse_0", "swc-hscs-business", new Object[0]));
		}
		return result.intValue();
	}

	public BigDecimal subtract(BigDecimal i, BigDecimal j) {
		return i.subtract(j);
	}

	/**
	 * Computes in BigDecimal and checks the lower bound; for example, -2147483648 - 1 throws.
	 */
	public Integer subtract(Integer i, Integer j) throws Exception {
		BigDecimal result = new BigDecimal(String.valueOf(i)).subtract(new BigDecimal(String.valueOf(j)));
		if (result.compareTo(new BigDecimal(String.valueOf(Integer.MIN_VALUE))) < 0) {
			throw new Exception(ResManager.loadKDString("两个整数相减的结果数据过小，小于整数的最小值(-2147483648)",
					"FormulaParse_1", "swc-hscs-business", new Object[0]));
		}
		return result.intValue();
	}

	public BigDecimal multiply(BigDecimal i, BigDecimal j) {
		return i.multiply(j);
	}

	/**
	 * Returns a BigDecimal, so the product cannot overflow int; for example, 100000 × 100000 gives
	 * 10000000000.
	 */
	public BigDecimal multiply(Integer i, Integer j) {
		return new BigDecimal(i.intValue()).multiply(new BigDecimal(j.intValue()));
	}

	public BigDecimal divide(BigDecimal i, BigDecimal j) throws Exception {
		// compareTo treats zero of any scale, such as 0.00, as a zero divisor.
		if (j.compareTo(new BigDecimal("0")) == 0) {
			throw new Exception(ResManager.loadKDString("除数不能为零", "FormulaParse_3", "swc-hscs-business", new Object[0]));
		}
		// 除法最多保留10位小数并四舍五入
		return i.divide(j, 10, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Returns BigDecimal with ten decimal places, so 7 / 2 gives 3.5000000000 rather than the
	 * integer 3.
	 */
	public BigDecimal divide(Integer i, Integer j) throws Exception {
		if (j.intValue() == 0) {
			throw new Exception(ResManager.loadKDString("除数不能为零", "FormulaParse_3", "swc-hscs-business", new Object[0]));
		}
		// 除法最多保留10位小数并四舍五入
		return new BigDecimal(i.intValue()).divide(new BigDecimal(j.intValue()), 10, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Half-up rounding: 2.345 at scale 2 gives 2.35, and -2.345 gives -2.35.
	 */
	public BigDecimal rounding(BigDecimal value, Integer scale) {
		return value.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Two null strings are equal, and a null is never equal to a non-null string.
	 */
	public boolean isEqual(String string1, String string2) {
		if (string1 != null) {
			return string1.equals(string2);
		}
		if (string2 != null) {
			return string2.equals(string1);
		}
		return true;
	}
	
	
	/**
	 * Compares with compareTo, so 1.0 and 1.00 are equal, unlike BigDecimal.equals; both null is
	 * equal and exactly one null is not.
	 */
	public boolean isEqual(BigDecimal value1,BigDecimal value2) {
		int num=0;
		if (value1!= null) {
			if (value2 == null) {
				return false;
			}
			num=value1.compareTo(value2);
		}
		else {
			if (value2!=null) {
				return false;
			}
		}
        return num==0;
	}
	
	/**
	 * Two nulls are equal; otherwise Integer.equals compares the values.
	 */
	public boolean isEqual(Integer value1,Integer value2) {
		if (value1!=null) {
			return value1.equals(value2);
		}
		if (value2!=null) {
			return value2.equals(value1);
		}
		return true;
	}
	
	public boolean isEqual(Boolean value1,Boolean value2) {
		if (value1!=null) {
			return value1.equals(value2);
		}else {
			if (value2!=null) {
				return value2.equals(value1);
			}
		}
        return true;
	}

	/**
	 * Compares calendar days in the default time zone and ignores the time of day, so 09:00 and
	 * 18:00 on the same day are equal; both null is equal and exactly one null is not.
	 */
	public boolean isEqual(Date date1, Date date2) {
		if (date1 != null && date2 != null) {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(date1);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(date2);
			return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
		}
		if (date1 == null && date2 == null) {
			return true;
		} else {
			return false;
		}
	}



	/**
	 * Each unEqual negates the matching isEqual, so its null rules and its day-level date
	 * comparison carry over.
	 */
	public boolean unEqual(BigDecimal value1,BigDecimal value2) {
        return !isEqual(value1,value2);
	}
	
	public boolean unEqual(Integer value1,Integer value2) {
		return !isEqual(value1,value2);
	}

	public boolean unEqual(String string1, String string2) {
        return !isEqual(string1,string2);
	}
	
	public boolean unEqual(Boolean value1,Boolean value2) {
        return !isEqual(value1,value2);
	}

	public boolean unEqual(Date date1, Date date2) {
		return !isEqual(date1, date2);
	}

	/**
	 * A null operand counts as 0, so gt(null, -1) is true.
	 */
	public boolean gt(Integer value1, Integer value2) {
		if (value1 == null) {
			value1 = 0;
		}
		if (value2 == null) {
			value2 = 0;
		}
		return value1.compareTo(value2) > 0;
	}

	/**
	 * Has no null handling; Calendar.compareTo compares the two instants in milliseconds.
	 */
	public boolean gt(Calendar param1, Calendar param2) {
		return param1.compareTo(param2) > 0;
	}

	/**
	 * A null operand counts as zero, so gt(null, new BigDecimal("-0.5")) is true.
	 */
	public boolean gt(BigDecimal value1, BigDecimal value2) {
		if (value1 == null) {
			value1 = new BigDecimal(0);
		}
		if (value2 == null) {
			value2 = new BigDecimal(0);
		}
		return value1.compareTo(value2) > 0;
	}

	/**
	 * A null date1 is never greater, and any non-null date1 is greater than a null date2, so null
	 * sorts below every date.
	 */
	public boolean gt(Date date1, Date date2) {
		if (date1 == null) {
			return false;
		} else if (date2 == null) {
			return true;
		} else {
			return date1.after(date2);
		}
	}

	/**
	 * A null operand counts as 0, so lt(null, 1) is true.
	 */
	public boolean lt(Integer value1, Integer value2) {
		if (value1 == null) {
			value1 = 0;
		}
		if (value2 == null) {
			value2 = 0;
		}
		return value1.compareTo(value2) < 0;
	}

	/**
	 * A null operand counts as zero before compareTo, so the scale of the numbers does not matter.
	 */
	public boolean lt(BigDecimal value1, BigDecimal value2) {
		if (value1 == null) {
			value1 = new BigDecimal(0);
		}
		if (value2 == null) {
			value2 = new BigDecimal(0);
		}
		return value1.compareTo(value2) < 0;
	}

	/**
	 * A null on either side gives false, so lt(null, d) is false even though gt(d, null) is true.
	 */
	public boolean lt(Date date1, Date date2) {
		if (date1 == null) {
			return false;
		} else if (date2 == null) {
			return false;
		} else {
			return date1.before(date2);
		}
	}

	/**
	 * A null operand counts as 0, so gtOrEqual(null, null) is true.
	 */
	public boolean gtOrEqual(Integer value1, Integer value2) {
		if (value1 == null) {
			value1 = 0;
		}
		if (value2 == null) {
			value2 = 0;
		}
		return value1.compareTo(value2) >= 0;
	}

	/**
	 * A null operand counts as zero before comparing, so gtOrEqual(null, BigDecimal.ZERO) is true.
	 */
	public boolean gtOrEqual(BigDecimal value1, BigDecimal value2) {
		if (value1 == null) {
			value1 = new BigDecimal(0);
		}
		if (value2 == null) {
			value2 = new BigDecimal(0);
		}
		return value1.compareTo(value2) >= 0;
	}

	/**
	 * Treats null as earlier than every date: null against null is true, null against a date is
	 * false, and a date against null is true.
	 */
	public boolean gtOrEqual(Date date1, Date date2) {
		if (date1 == null && date2 == null) {
			return true;
		} else if (date1 == null && date2 != null) {
			return false;
		} else if (date1 != null && date2 == null) {
			return true;
		}
		return date1.compareTo(date2) >= 0;
	}

	/**
	 * A null operand counts as 0, so ltOrEqual(null, 0) is true.
	 */
	public boolean ltOrEqual(Integer value1, Integer value2) {
		if (value1 == null) {
			value1 = 0;
		}
		if (value2 == null) {
			value2 = 0;
		}
		return value1.compareTo(value2) <= 0;
	}

	/**
	 * A null operand counts as zero before compareTo, so ltOrEqual(null, BigDecimal.ONE) is true.
	 */
	public boolean ltOrEqual(BigDecimal value1, BigDecimal value2) {
		if (value1 == null) {
			value1 = new BigDecimal(0);
		}
		if (value2 == null) {
			value2 = new BigDecimal(0);
		}
		return value1.compareTo(value2) <= 0;
	}

	/**
	 * Compares the two instants with Calendar.compareTo and handles no nulls.
	 */
	public boolean ltOrEqual(Calendar param1, Calendar param2) {
		return param1.compareTo(param2) <= 0;
	}

	/**
	 * Matches gtOrEqual by treating null as the earliest value: a null date1 is always less or
	 * equal, and a non-null date1 against a null date2 is not.
	 */
	public boolean ltOrEqual(Date date1, Date date2) {
		if (date1 == null && date2 == null) {
			return true;
		} else if (date1 == null && date2 != null) {
			return true;
		} else if (date1 != null && date2 == null) {
			return false;
		}
		return date1.compareTo(date2) <= 0;
	}

	public void calculate() {

	}

	/**
	 * 合计结果项目单时间段计算结果 保存
	 */
	public void sumItemResultValue(String uniqueCode) {
		// Runs only in multi-section mode outside proration; in proration mode the values stay per
		// section in itemSectionResultMap.
		if (!isSection || isCalProration) {
			return;
		}
		LinkedHashMap<String, Object> itemResultMap = itemSectionResultMap.get(uniqueCode);
		if (itemResultMap == null || itemResultMap.size() == 0) {
			return;
		}
		BigDecimal result = BigDecimal.ZERO;
		Object otherResult = null;
		// BigDecimal section values are summed in section order; for example, {"1@15": 100.00,
		// "16@30": 200.00} gives 300.00.
		for (Map.Entry<String, Object> entry : itemResultMap.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof BigDecimal) {
				result = result.add((BigDecimal) value);
			} else {
				otherResult = value;
			}
		}
		// If any section held a non-BigDecimal value, the last such value replaces the sum; put
		// here overwrites any existing result, unlike the first-write-wins rule in addResultValue.
		if (otherResult != null) {
			resultMap.put(uniqueCode, otherResult);
		} else {
			resultMap.put(uniqueCode, result);
		}
	}

	/**
	 * A prorate detail value recorded for the item and section takes precedence over the computed
	 * value; with no map for the item, or no non-null entry for the section, the computed value is
	 * kept.
	 */
	private Object checkAndReturn(String uniqueCode, String sectionKey, Object value) {
		Map<String, Object> itemDataMap = this.itemProrateDetailMap.get(uniqueCode);
		if (itemDataMap == null) {
			return value;
		}
		Object result = itemDataMap.get(sectionKey);
		if (result == null) {
			return value;
		}
		return result;
	}

	/**
	 * 单时间段计算，设置当前期间
	 * @param sectionKey
	 */
	protected void setCurrentSectionKey(String sectionKey) {
		// Sets the section key that checkIfFirstSection and checkIfLastSection compare against the
		// start and end section sets.
		this.currentSectionKey = sectionKey;
	}

	/**
	 * 是否是第一个期间
	 * @return
	 */
	protected boolean checkIfFirstSection() {
		// An empty current key or an empty start set makes the answer false, so the first-section
		// check fails until both have been set.
		if (SWCStringUtils.isEmpty(this.currentSectionKey) || CollectionUtils.isEmpty(this.startSectionSet)) {
			return false;
		}
		return startSectionSet.contains(this.currentSectionKey);
	}

	/**
	 * 是否是最后一个期间
	 * @return
	 */
	protected boolean checkIfLastSection() {
		// Membership in endSectionSet decides the answer; an empty key or an empty set gives
		// false.
		if (SWCStringUtils.isEmpty(this.currentSectionKey) || CollectionUtils.isEmpty(this.endSectionSet)) {
			return false;
		}
		return endSectionSet.contains(this.currentSectionKey);
	}
}
