/*
 * Keeps a history entity and an event entity in step with a current base-data entity, copying
 * records between them and stamping status, version and audit fields. initHistoryProp has to run
 * first, because it sets the entity numbers, the field names and the three SWCDataServiceHelper
 * fields that every other method uses. Saving splits records by their version id: those at zero
 * get a new event and a new history record whose id is written back, and the rest have their
 * existing history record refreshed. Submit and audit run that save first and then change the
 * referenced history and event rows. Confirming makes one history record effective, marks the
 * other effective versions of the same bo with -2 and copies the record into the current row,
 * while deletion removes -5 records physically and the others logically, repairing neighbouring
 * versions. currTime, userId and the date-only today are captured once per instance, so every row
 * written through one instance carries the same timestamps.
 */
package kd.swc.hsbp.business.history;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.constants.SWCBaseConstants;
import kd.swc.hsbp.common.history.model.SWCHistoryEntityModel;
import kd.swc.hsbp.common.history.model.SWCHistoryObjectInfoMdoel;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * The protected methods (beforeAddNewBoDataHis, afterAddNewBoDataHis, getBizErrorInfo,
 * replenishHistoryDynamicObjectInfoBeforeAddNewBoData and the set...Field methods) can be
 * overridden; an override of afterAddNewBoDataHis that does not call the base version skips
 * writing the version id back to the current rows.
 */
public class BaseDataCommonNonTimeSeqHisService implements IBaseDataCommonHisService {

	private static Log logger = LogFactory.getLog(BaseDataCommonNonTimeSeqHisService.class);
	/**
	 * Keys of the result map used by the confirm and logical-delete paths; each key collects the
	 * changed objects of one table (current, history, event), so that each table is written with a
	 * single update call at the end.
	 */
	private static final String KEY_CURR = "current";
	private static final String KEY_HIS = "history";
	private static final String KEY_EVENT = "event";

	// 字段
	private String bsedFieldName;
	/**
	 * Both names are lowercased in initHistoryProp and are then used as keys in getTransKeyMap,
	 * paired with the fixed names bsed and bsled; versionIdFieldName is kept exactly as the model
	 * gives it.
	 */
	private String bsledFieldName;
	private String versionIdFieldName;

	// 服务类
	private SWCDataServiceHelper serviceHelper;
	/**
	 * Writes the history entity; getExistsVersionMap, getHistoryDynamicObjectBeforeSubmitBoDatas
	 * and getHistoryDynamicObjectBeforeAuditBoDatas build their own local helper for the same
	 * entity instead.
	 */
	private SWCDataServiceHelper hisServiceHelper;
	/**
	 * Reads, updates and deletes rows of eventEntityNumber; saveEventDatas builds its own helper
	 * from the events' entity type name instead.
	 */
	private SWCDataServiceHelper eventHelper;

	// 实体
	private String currEntityNumber;
	private String hisEntityNumber;
	private String eventEntityNumber;

	// 当前时间
	private Date currTime = new Date();
	// 当前修改人
	private String userId = RequestContext.get().getUserId();
	// 不包含时间的当前日期
	private Date todayDateWithoutTime = SWCDateTimeUtils.getTodayDateWithoutTime();

	/**
	 * Must be called before any other method, because until then the helpers are null. toLowerCase
	 * on the bsed and bsled names requires the model to return non-null values for both.
	 */
	@Override
	public void initHistoryProp(SWCHistoryEntityModel model) {
		this.currEntityNumber = model.getEntitynumber();
		this.serviceHelper = new SWCDataServiceHelper(currEntityNumber);
		this.hisEntityNumber = model.getHisEntityNumber();
		this.hisServiceHelper = new SWCDataServiceHelper(this.hisEntityNumber);

		this.bsedFieldName = model.getBsedFieldName().toLowerCase();
		this.bsledFieldName = model.getBsledFieldName().toLowerCase();
		this.versionIdFieldName = model.getHisVerFieldName();

		this.eventEntityNumber = model.getEventEntityNumber();
		this.eventHelper = new SWCDataServiceHelper(eventEntityNumber);
	}

	/**
	 * The returned list is the input list itself; records that went down the add path come back
	 * with their version field set to the id of the history record just created. Example: two
	 * records with version ids 0 and 123, where the first is added and the second modified.
	 */
	@Override
	public List<DynamicObject> batchSaveBoDataHis(List<DynamicObject> boDyList) {

		List<DynamicObject> newModelList = Lists.newArrayListWithExpectedSize(boDyList.size());
		List<DynamicObject> modifyModelList = Lists.newArrayListWithExpectedSize(boDyList.size());

		for (DynamicObject dynamicObject : boDyList) {
			Long vid = dynamicObject.getLong(this.versionIdFieldName);
			if (vid == 0L) {
				newModelList.add(dynamicObject);
			} else {
				modifyModelList.add(dynamicObject);
			}
		}

		// Adding runs before modifying; the modify path only touches records that already carried
		// a non-zero version id when the split was made.
		batchAddNewBoDataHis(newModelList);

		batchModifyBoDataHis(modifyModelList);

		return boDyList;
	}

	private void batchAddNewBoDataHis(List<DynamicObject> boDyList) {
		if (CollectionUtils.isEmpty(boDyList)) {
			return;
		}

		List<SWCHistoryObjectInfoMdoel> newModelList = Lists.newArrayListWithExpectedSize(boDyList.size());

		for (DynamicObject dynamicObject : boDyList) {
			// The event built here is not saved and has no id yet;
			// getHistoryDynamicObjectBeforeAddNewBoDatas assigns the id and saves it. The
			// arguments are status -5 and operatetype 1.
			DynamicObject operateEventDy = this.operateEvent(dynamicObject.getLong("id"), "-5", currEntityNumber, "1");
			SWCHistoryObjectInfoMdoel model = new SWCHistoryObjectInfoMdoel(operateEventDy, dynamicObject,
					this.bsedFieldName);
			newModelList.add(model);
		}

		batchAddNewBoDataHisModel(newModelList, boDyList);

	}

	/**
	 * The steps must run in this order. Building the history records also saves their events, the
	 * save then validates and writes them, afterAddNewBoDataHis writes the new history ids into
	 * the stored current rows, and setCurrDyInfo mirrors them onto the in-memory list. The early
	 * return only triggers when no models were passed, because one history record is built per
	 * model.
	 */
	public void batchAddNewBoDataHisModel(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels,
			List<DynamicObject> boDyList) {

		List<DynamicObject> hisDyList = getHistoryDynamicObjectBeforeAddNewBoDatas(historyObjectInfoModels);
		if (hisDyList == null || hisDyList.isEmpty()) {
			return;
		}
		// 保存
		saveBatchAddNewBoDataHis(hisDyList);
		// 后续行为
		afterAddNewBoDataHis(hisDyList);
		// 获取versionId
		setCurrDyInfo(hisDyList, boDyList);

	}

	/**
	 * Matches history records to current records through bo. Each bo may appear only once in
	 * hisDyList, since Collectors.toMap throws IllegalStateException on a duplicate key. Every
	 * record in boDyList needs a matching entry, because unboxing the null from a missed lookup
	 * into long throws NullPointerException.
	 */
	private void setCurrDyInfo(List<DynamicObject> hisDyList, List<DynamicObject> boDyList) {

		Map<Long, Long> hisMap = hisDyList.stream()
				.collect(Collectors.toMap(dy -> dy.getLong("bo"), dy -> dy.getLong("id")));

		for (DynamicObject dynamicObject : boDyList) {
			long vid = hisMap.get(dynamicObject.getLong("id"));
			dynamicObject.set(this.versionIdFieldName, vid);
		}
	}

	/**
	 * 保存前校验
	 * 
	 * @param hisDyList
	 */
	protected void beforeAddNewBoDataHis(List<DynamicObject> hisDyList) {
	}

	/**
	 * Runs the before-hook, then validation; any message makes the whole batch fail with
	 * KDBizException before anything is written. Passing rows get history fields, creator and
	 * modifier fields and isnewbo true, and are saved in one call.
	 */
	public void saveBatchAddNewBoDataHis(List<DynamicObject> hisDyList) {
		beforeAddNewBoDataHis(hisDyList);

		String errorInfo = getErrorInfoByMulDy(hisDyList);
		if (!SWCStringUtils.isEmpty(errorInfo)) {
			throw new KDBizException(errorInfo);
		}

		hisDyList.forEach(hisDy -> {
			setHisField(hisDy, currTime);
			setSysField(hisDy, currTime);
			hisDy.set("isnewbo", Boolean.TRUE);
		});
		hisServiceHelper.save(hisDyList.toArray(new DynamicObject[hisDyList.size()]));
	}

	protected void afterAddNewBoDataHis(List<DynamicObject> hisDyList) {
		retrographyVid(hisDyList);
	}

	/**
	 * Only current rows whose version field is still 0 are loaded, so rows that already point at a
	 * history record are left alone. Example: history id 5001 with bo 1001, and current row 1001
	 * at version 0, leaves current row 1001 at version 5001. The one-entry-per-bo rule of
	 * setCurrDyInfo applies to this map too.
	 */
	private void retrographyVid(List<DynamicObject> hisDyList) {
		Map<Long, Long> hisMap = hisDyList.stream()
				.collect(Collectors.toMap(dy -> dy.getLong("bo"), dy -> dy.getLong("id")));
		Set<Long> boIds = hisDyList.stream().map(dy -> dy.getLong("bo")).collect(Collectors.toSet());

		QFilter filter = new QFilter("id", "in", boIds).and(this.versionIdFieldName, "=", 0);
		DynamicObject[] currDys = this.serviceHelper.query("id," + versionIdFieldName, new QFilter[] { filter });
		List<DynamicObject> updateDys = new ArrayList<>(currDys.length);

		for (DynamicObject dynamicObject : currDys) {
			long vid = hisMap.get(dynamicObject.getLong("id"));
			if (dynamicObject.getLong(this.versionIdFieldName) != vid) {
				dynamicObject.set(this.versionIdFieldName, vid);
				updateDys.add(dynamicObject);
			}
		}

		this.serviceHelper.save(updateDys.toArray(new DynamicObject[updateDys.size()]));
	}

	/**
	 * 根据集合，获取待新增数据的历史记录集合
	 * 
	 * @param historyObjectInfoModels
	 * @return
	 */
	private List<DynamicObject> getHistoryDynamicObjectBeforeAddNewBoDatas(
			List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {

		// For each model, the event id is generated when missing, the current record is copied
		// into a new history object, and replenishHistoryDynamicObjectInfoBeforeAddNewBoData puts
		// the event id into it. Events are saved only after the loop, so status changes that
		// method makes on the events are persisted with them. eventNumber ends as the entity name
		// of the last event, so all events in one call are assumed to share one entity type.
		List<DynamicObject> hisList = Lists.newArrayListWithExpectedSize(historyObjectInfoModels.size());

		// 收集事件
		DynamicObjectCollection eventColl = new DynamicObjectCollection();
		String eventNumber = "";
		for (SWCHistoryObjectInfoMdoel historyObjectInfoModel : historyObjectInfoModels) {
			DynamicObject eventDyn = historyObjectInfoModel.getEventDynObj();
			eventNumber = eventDyn.getDataEntityType().getName();
			Long eventId = eventDyn.getLong("id");
			// Ids must exist before the replenish step, which copies the event id into ce and ee
			// of the history record.
			if (eventId == null || eventId == 0L) {
				eventId = genEventId(eventNumber);
				eventDyn.set("id", eventId);
			}
			eventColl.add(eventDyn);

			DynamicObject modifiedDynObj = historyObjectInfoModel.getModifiedDynObj();

			// 构建历史数据
			Set<String> ignoreField = getCompareIgnoreKeySet();
			Map<String, String> transKeyMap = this.getTransKeyMapCurrDyToHisDy();
			DynamicObject hisDyn = SWCHisBaseDataHelper.transferDynamicObject(modifiedDynObj, this.hisEntityNumber,
					ignoreField, transKeyMap);
			SWCHisBaseDataHelper.getAndSetHisShowName(hisDyn);
			// 设置相关信息
			this.replenishHistoryDynamicObjectInfoBeforeAddNewBoData(hisDyn, modifiedDynObj, eventDyn,
					historyObjectInfoModel);

			hisList.add(hisDyn);

		}

		// 保存事件
		this.saveEventDatas(eventColl, eventNumber);

		return hisList;

	}

	/**
	 * Inserts only events whose ids are not yet stored, so calling again with the same events
	 * writes nothing twice. Example: ids 10 and 11, with 10 already stored, saves only 11. Two
	 * events with the same id collapse into the one put into the map last.
	 */
	private void saveEventDatas(DynamicObjectCollection eventColl, String eventNumber) {
		Set<Long> eventIdSet = new HashSet<>();
		Map<Long, DynamicObject> eventDycMap = new HashMap<>();
		for (DynamicObject eventDyn : eventColl) {
			Long eventId = eventDyn.getLong("id");
			eventIdSet.add(eventId);
			eventDycMap.put(eventId, eventDyn);
		}

		SWCDataServiceHelper eventServiceHelper = new SWCDataServiceHelper(eventNumber);
		QFilter idFilter = new QFilter("id", "in", eventIdSet);
		DynamicObject[] oldEventDys = eventServiceHelper.query(new QFilter[] { idFilter });
		// 只保存不存在的event数据
		List<Long> oldEventIds = new ArrayList<>();
		Arrays.stream(oldEventDys).forEach((oldEventDyn) -> {
			oldEventIds.add(oldEventDyn.getLong("id"));
		});

		DynamicObjectCollection dyc = new DynamicObjectCollection();
		eventIdSet.forEach((eventId) -> {
			if (!oldEventIds.contains(eventId)) {
				dyc.add(eventDycMap.get(eventId));
			}
		});

		eventServiceHelper.save(dyc);
	}

	/**
	 * 添加日期数据前，为历史数据对象补充必要信息
	 * 
	 * @param hisDyn
	 * @param modifiedDynObj
	 */
	protected void replenishHistoryDynamicObjectInfoBeforeAddNewBoData(DynamicObject hisDyn,
			DynamicObject modifiedDynObj, DynamicObject eventDyn, SWCHistoryObjectInfoMdoel historyObjectInfoModel) {
		// The branch depends on the current record's status. Status C sets ee to the event id and
		// then, by bsed, marks history and event as 1 with bred taken from currTime, or as 0. Any
		// other status gives datastatus -5 and leaves ee and the event status untouched. The
		// status field must be non-null, since equals is called on it. Example: status C with bsed
		// equal to today takes the first branch.
		Date prepareEffectDate = hisDyn.getDate("bsed");
		Long bo = hisDyn.getLong("bo");
		// bo and ce are filled only when the copy left them at zero, so values already present on
		// the history object win.
		if (bo == null || bo == 0) {
			hisDyn.set("bo", modifiedDynObj.get("id"));
		}
		String eventId = eventDyn.getString("id");
		long ceId = hisDyn.getLong("ce");
		if (ceId == 0) {
			hisDyn.set("ce", eventId);
		}

		if (modifiedDynObj.getString("status").equals("C")) {
			hisDyn.set("ee", eventId);
			hisDyn.set("eedt", currTime);

			if (!SWCDateTimeUtils.dayAfter(prepareEffectDate, todayDateWithoutTime)) {
				// 生效日期不晚于当天，直接生效
				eventDyn.set("status", "1");
				hisDyn.set("datastatus", "1");
				hisDyn.set("bred", currTime);
				hisDyn.set("bredt", currTime.getTime());
			} else {// 否则待生效
				eventDyn.set("status", "0");
				hisDyn.set("datastatus", "0");
			}
		} else {
			hisDyn.set("datastatus", "-5");
		}
	}

	/**
	 * Keys passed as the ignored-field set whenever a current record is copied into a history
	 * record; they include datastatus, islastversion, isnewbo, the creator and modifier fields,
	 * and vid, mvid and ismodify. A new set is built on each call, so callers may change the
	 * returned set freely.
	 */
	public static Set<String> getCompareIgnoreKeySet() {
		Set<String> keySet = Sets.newHashSetWithExpectedSize(30);
		keySet.add("bred");
		keySet.add("bredt");
		keySet.add("brled");
		keySet.add("brledt");
		keySet.add("ce");
		keySet.add("cedt");
		keySet.add("lme");
		keySet.add("lmedt");

		keySet.add("ee");
		keySet.add("eedt");

		keySet.add("lee");
		keySet.add("leedt");
		keySet.add("lde");
		keySet.add("ldedt");

		keySet.add("datastatus");
		keySet.add("islastversion");
		keySet.add("isnewbo");

		keySet.add("seq");

		keySet.add("creator");
		keySet.add("createtime");
		keySet.add("modifier");
		keySet.add("modifytime");
		keySet.add("vid");
		keySet.add("mvid");
		keySet.add("ismodify");
		keySet.add("isformulamodify");
		return keySet;
	}

	/**
	 * 生成事件主键值
	 * 
	 * @return
	 */
	private long genEventId(String eventNumber) {
		// Takes the id from the ORM id generator for the given entity name, so the id is known
		// before the event is saved.
		return ORM.create().genLongId(eventNumber);
	}

	/**
	 * Builds an unsaved event of eventEntityNumber stamped with userId and currTime for creator,
	 * modifier and operator. sourceapp comes from the event entity's app id, sourceentity and
	 * sourcebo come from the arguments, and eventcls is fixed to 1. Callers in this class pass
	 * status -5 and operatetype 1.
	 */
	private DynamicObject operateEvent(Long pkId, String evtstatus, String pageEntity, String operatetype) {

		MainEntityType mainEntityType = (MainEntityType) MetadataServiceHelper.getDataEntityType(this.eventEntityNumber);
		DynamicObject dyn = new DynamicObject(mainEntityType);
		dyn.set("creator", userId);
		dyn.set("createtime", currTime);
		dyn.set("modifier", userId);
		dyn.set("modifytime", currTime);
		dyn.set("operateuser", userId);
		dyn.set("operatedate", currTime);
		dyn.set("sourceapp", mainEntityType.getAppId());
		dyn.set("sourceentity", pageEntity);
		dyn.set("sourcebo", pkId);
		dyn.set("operatetype", operatetype);
		dyn.set("eventcls", "1");
		dyn.set("status", evtstatus);

		return dyn;
	}


	/**
	 * Models are built without an event, because the modify path changes existing history records
	 * and creates no event.
	 */
	private void batchModifyBoDataHis(List<DynamicObject> boDyList) {

		if (CollectionUtils.isEmpty(boDyList)) {
			return;
		}

		List<SWCHistoryObjectInfoMdoel> modifyModelList = Lists.newArrayListWithExpectedSize(boDyList.size());

		for (DynamicObject dynamicObject : boDyList) {
			SWCHistoryObjectInfoMdoel model = new SWCHistoryObjectInfoMdoel(null, dynamicObject, this.bsedFieldName);
			modifyModelList.add(model);
		}

		batchAddNewBoDataHisForEdit(modifyModelList);

	}


	/**
	 * The builder silently drops records whose version id finds no history row. If none remain,
	 * the empty list makes getErrorInfoByMulDy report the empty-data message and the whole call
	 * throws KDBizException. Unlike saveBatchAddNewBoDataHis, no before-hook runs and nothing is
	 * written back to the current rows.
	 */
	public void batchAddNewBoDataHisForEdit(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {

		List<DynamicObject> hisDyList = getHistoryDynamicObjectBeforeModifyBoDatas(historyObjectInfoModels);

		String errorInfo = getErrorInfoByMulDy(hisDyList);
		if (!SWCStringUtils.isEmpty(errorInfo)) {
			throw new KDBizException(errorInfo);
		}

		hisDyList.forEach(hisDy -> {
			setHisField(hisDy, currTime);
			setSysField(hisDy, currTime);
			hisDy.set("isnewbo", Boolean.TRUE);
		});
		hisServiceHelper.save(hisDyList.toArray(new DynamicObject[hisDyList.size()]));
	}

	protected void setSysField(DynamicObject hisDy, Date date) {
		setCreateField(hisDy, date);
		setModifyField(hisDy, date);
	}

	/**
	 * creator and createtime are only filled when missing, so a history record keeps its original
	 * creation stamp across later saves.
	 */
	protected void setCreateField(DynamicObject hisDy, Date date) {
		if (hisDy.get("creator") == null) {
			hisDy.set("creator", userId);
		}
		if (hisDy.getDate("createtime") == null) {
			hisDy.set("createtime", date);
		}
	}

	/**
	 * modifier is parsed with Long.valueOf, so userId must be numeric when it is non-empty;
	 * modifytime is always overwritten.
	 */
	protected void setModifyField(DynamicObject hisDy, Date date) {
		if (StringUtils.isNotEmpty(userId)) {
			hisDy.set("modifier", Long.valueOf(userId));
		}
		hisDy.set("modifytime", date);
	}

	/**
	 * cedt, lme, lmedt and bsled are filled only when absent, with lme taking the value of ce;
	 * islastversion is set to 1 unconditionally.
	 */
	protected void setHisField(DynamicObject hisDy, Date date) {

		if (hisDy.getDate("cedt") == null) {
			hisDy.set("cedt", date);
		}
		if (hisDy.getLong("lme") == 0L) {
			hisDy.set("lme", hisDy.getLong("ce"));
		}
		if (hisDy.getDate("lmedt") == null) {
			hisDy.set("lmedt", date);
		}
		hisDy.set("islastversion", "1");
		if (hisDy.getDate("bsled") == null) {
			hisDy.set("bsled", getDefBsled());
		}
	}

	/**
	 * Parses the fixed end-date literal at midnight in the default time zone, building a new
	 * SimpleDateFormat on each call. If parsing fails, the error is logged and null is returned.
	 */
	protected Date getDefBsled() {
		Date endDate = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			endDate = sdf.parse("2199-12-31");
		} catch (Exception e) {
			logger.error("日期格式转换错误");
		}
		return endDate;
	}

	/**
	 * Returns an empty string when all checks pass; callers treat any other value as failure.
	 * Messages are numbered from 0, each followed by a newline, so two errors A and B give
	 * "(0)A\n(1)B\n". The single-entity check compares runtime type names, so one list cannot mix
	 * entities.
	 */
	protected String getErrorInfoByMulDy(List<DynamicObject> hisDyList) {
		List<String> errorInfoList = new ArrayList<>();
		if (hisDyList == null || hisDyList.size() == 0) {
			errorInfoList.add(ResManager.loadKDString("数据不能为空！", "CommonTimeSeqAttachService_0",
					"hrmp-hbp-business", new Object[0]));
		} else {
			validateHisDyList(hisDyList, errorInfoList);

			List<String> entityNames = hisDyList.stream().map(dy -> dy.getDynamicObjectType().getName()).distinct()
					.collect(Collectors.toList());
			if (entityNames.size() != 1) {
				errorInfoList.add(ResManager.loadKDString("所有历史数据必须来自同一实体！", "CommonTimeSeqAttachService_4",
						"hrmp-hbp-business", new Object[0]));
			}
		}

		StringBuilder errorInfo = new StringBuilder();
		// getBizErrorInfo is called even when the list is null or empty, so overrides must accept
		// both.
		List<String> bizErrorInfoList = this.getBizErrorInfo(hisDyList);
		if (bizErrorInfoList != null && bizErrorInfoList.size() > 0) {
			errorInfoList.addAll(bizErrorInfoList);
		}
		if (errorInfoList.size() > 0) {
			int size = errorInfoList.size();
			for (int i = 0; i < size; i++) {
				errorInfo.append('(');
				errorInfo.append(i);
				errorInfo.append(')');
				errorInfo.append(errorInfoList.get(i));
				errorInfo.append('\n');
			}
		}

		return errorInfo.toString();
	}

	/**
	 * 【子类实现】返回业务校验的错误信息
	 * 
	 * @param hisDyList
	 * @return
	 */
	protected List<String> getBizErrorInfo(List<DynamicObject> hisDyList) {
		// The default reports no business errors, so only the empty, bo and single-entity checks
		// apply.
		return new ArrayList<>();
	}

	/**
	 * Adds at most one message however many records have a zero bo, stopping at the first one
	 * found.
	 */
	private void validateHisDyList(List<DynamicObject> hisDyList, List<String> errorInfoList) {
		for (DynamicObject hisDy : hisDyList) {
			if (hisDy.getLong("bo") == 0L) {
				errorInfoList
						.add(ResManager.loadKDString("所有数据版本对应的业务版本不能为空！", "CommonTimeSeqAttachService_1",
								"hrmp-hbp-business", new Object[0]));
				break;
			}
		}
	}

	/**
	 * Copies each current record's fields into the stored history object found by its version id,
	 * updating that object in place. Records with version 0, or whose id matches no stored row,
	 * produce nothing, so the result can be shorter than the input.
	 */
	private List<DynamicObject> getHistoryDynamicObjectBeforeModifyBoDatas(
			List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {

		List<DynamicObject> hisList = Lists.newArrayListWithExpectedSize(historyObjectInfoModels.size());

		Map<Long, DynamicObject> vMap = getExistsVersionMap(historyObjectInfoModels);

		for (SWCHistoryObjectInfoMdoel historyObjectInfoModel : historyObjectInfoModels) {
			DynamicObject modifiedDynObj = historyObjectInfoModel.getModifiedDynObj();
			DynamicObject hisDyn = null;
			long vid = modifiedDynObj.getLong(this.versionIdFieldName);
			if (vid != 0L) {
				hisDyn = vMap.get(vid);
			}
			// 与历史记录合并
			if (hisDyn != null) {

				// 构建历史数据
				Set<String> ignoreField = getCompareIgnoreKeySet();
				Map<String, String> transKeyMap = this.getTransKeyMapCurrDyToHisDy();
				SWCHisBaseDataHelper.transferDynamicObject(modifiedDynObj, hisDyn, ignoreField, transKeyMap);
				SWCHisBaseDataHelper.getAndSetHisShowName(hisDyn);
				hisList.add(hisDyn);

			}

		}

		return hisList;
	}

	private Map<Long, DynamicObject> getExistsVersionMap(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {
		// Reads ids from the field named vid; records where it is 0 are skipped, and an empty set
		// returns an empty map without querying.
		Set<Long> vids = historyObjectInfoModels.stream()
				.filter(dy -> dy.getModifiedDynObj().getLong("vid") != 0)
				.map(dy -> dy.getModifiedDynObj().getLong("vid"))
				.collect(Collectors.toSet());
		if (vids.isEmpty()) {
			return Maps.newHashMapWithExpectedSize(0);
		}
		SWCDataServiceHelper hisServiceHelper = new SWCDataServiceHelper(this.hisEntityNumber);
		QFilter filter = new QFilter("id", "in", vids);

		DynamicObject[] hisDys = hisServiceHelper
				.query(SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber), new QFilter[] { filter });

		// History ids are primary keys, so the toMap here meets no duplicate keys.
		return Arrays.asList(hisDys).stream()
				.collect(Collectors.toMap(hisDy -> hisDy.getLong("id"), hisDy -> hisDy));
	}

	/**
	 * Returns null for a null or empty list, otherwise the input list. Saving first gives new
	 * records a version id, so the submit step finds a history row for them.
	 */
	@Override
	public List<DynamicObject> batchSubmitBoDataHis(List<DynamicObject> boDyList) {

		if (CollectionUtils.isEmpty(boDyList)) {
			return null;
		}

		this.batchSaveBoDataHis(boDyList);
		List<SWCHistoryObjectInfoMdoel> submitModelList = Lists.newArrayListWithExpectedSize(boDyList.size());

		for (DynamicObject dynamicObject : boDyList) {
			SWCHistoryObjectInfoMdoel model = new SWCHistoryObjectInfoMdoel(null, dynamicObject, this.bsedFieldName);
			submitModelList.add(model);

		}

		this.batchAddNewBoDataHisForSubmit(submitModelList);

		return boDyList;
	}

	public void batchAddNewBoDataHisForSubmit(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {

		List<DynamicObject> dynList = getHistoryDynamicObjectBeforeSubmitBoDatas(historyObjectInfoModels);

		if (dynList == null || dynList.isEmpty()) {
			return;
		}
		hisServiceHelper.save(dynList.toArray(new DynamicObject[dynList.size()]));
	}

	private List<DynamicObject> getHistoryDynamicObjectBeforeSubmitBoDatas(
			List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {

		// Records whose vid is 0 are skipped, and no history row is loaded for them.
		Set<Long> vids = historyObjectInfoModels.stream()
				.filter(dy -> dy.getModifiedDynObj().getLong("vid") != 0)
				.map(dy -> dy.getModifiedDynObj().getLong("vid"))
				.collect(Collectors.toSet());

		if (vids.isEmpty()) {
			return Lists.newArrayListWithExpectedSize(0);
		}

		SWCDataServiceHelper hisServiceHelper = new SWCDataServiceHelper(this.hisEntityNumber);
		QFilter filter = new QFilter("id", "in", vids);

		DynamicObject[] hisDys = hisServiceHelper.query(new QFilter[] { filter });

		for (DynamicObject dynamicObject : hisDys) {
			// The loaded history rows are set to status B and saved without validation, history
			// fields or audit stamps.
			dynamicObject.set("status", "B");
		}

		return Arrays.asList(hisDys);
	}

	/**
	 * Saving first gives every record a history row; the audit step then marks those rows and
	 * their events and makes the rows effective.
	 */
	@Override
	public void batchAuditBoDataHis(List<DynamicObject> boDyList) {

		if (CollectionUtils.isEmpty(boDyList)) {
			return;
		}

		this.batchSaveBoDataHis(boDyList);
		List<SWCHistoryObjectInfoMdoel> auditModelList = Lists.newArrayListWithExpectedSize(boDyList.size());

		for (DynamicObject dynamicObject : boDyList) {
			SWCHistoryObjectInfoMdoel model = new SWCHistoryObjectInfoMdoel(null, dynamicObject, this.bsedFieldName);
			auditModelList.add(model);

		}

		this.batchAddNewBoDataHisForAudit(auditModelList);

	}

	public void batchAddNewBoDataHisForAudit(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {

		List<DynamicObject> dynList = getHistoryDynamicObjectBeforeAuditBoDatas(historyObjectInfoModels);

		if (dynList == null || dynList.isEmpty()) {
			return;
		}
		this.batchSaveAndEffectBoDataHis(dynList);
	}

	/**
	 * Unlike the add path, the rows are written with update, so they must already exist, and bsed
	 * must be non-null on every row. Example with today at midnight: bsed equal to today is not
	 * after it, so ee takes ce, eedt is set and datastatus becomes 1, while bsed tomorrow gives 0.
	 * setActualField then fills any missing bred, bredt, brled and brledt.
	 */
	private void batchSaveAndEffectBoDataHis(List<DynamicObject> hisDyList) {

		String errorInfo = getErrorInfoByMulDy(hisDyList);
		if (!SWCStringUtils.isEmpty(errorInfo)) {
			throw new KDBizException(errorInfo);
		}

		hisDyList.forEach(hisDy -> {
			setHisField(hisDy, currTime);
			setSysField(hisDy, currTime);
			hisDy.set("isnewbo", Boolean.TRUE);

			if (hisDy.getDate("bsed").after(this.todayDateWithoutTime)) {
				hisDy.set("datastatus", "0");
			} else {
				hisDy.set("ee", hisDy.getLong("ce"));
				hisDy.set("eedt", currTime);
				hisDy.set("datastatus", "1");
			}

			this.setActualField(hisDy, currTime);
		});
		hisServiceHelper.update(hisDyList.toArray(new DynamicObject[hisDyList.size()]));
	}

	/**
	 * Generates a new id for the history entity from the ORM id generator.
	 */
	protected Long genHistoryObjectInfoId() {
		return ORM.create().genLongId(hisServiceHelper.getEntityName());
	}

	/**
	 * Each field is filled only when missing: bred and bredt from the given date, brled from
	 * getDefBsled and brledt from SWCBaseConstants.MAX_LOSEEFFECTDATETIME.
	 */
	protected void setActualField(DynamicObject hisDy, Date date) {
		if (hisDy.getDate("bred") == null) {
			hisDy.set("bred", date);
		}
		if (hisDy.getLong("bredt") == 0L) {
			hisDy.set("bredt", date.getTime());
		}
		if (hisDy.getDate("brled") == null) {
			hisDy.set("brled", getDefBsled());
		}
		if (hisDy.getLong("brledt") == 0L) {
			hisDy.set("brledt", SWCBaseConstants.MAX_LOSEEFFECTDATETIME);
		}
	}

	/**
	 * 在基础数据生效前做生效日期校验
	 * 
	 * @param hisDyArr
	 */
	protected void checkPreparEffectDateBeforeEffectDataHis(DynamicObject[] hisDyArr) {
		// Rejects the whole array when any row's bsed is at or after currTime, logging the bo ids
		// first. Example: with currTime today at 10:00, a row with bsed today at 00:00 passes,
		// while bsed tomorrow, or a bsed exactly equal to currTime, is rejected.
		List<Long> boIds = Arrays.stream(hisDyArr).filter(hisDyn -> currTime.compareTo(hisDyn.getDate("bsed")) <= 0)
				.map(hisDyn -> hisDyn.getLong("bo")).collect(Collectors.toList());
		if (boIds != null && boIds.size() > 0) {
			logger.error(hisServiceHelper.getEntityName() + " batchEffectBoDataHis checkPreparEffectDateBeforeEffectDataHis ERROR!");
			String boIdStr = StringUtils.join(boIds.toArray(), ",");
			logger.error("bo in:" + boIdStr);
			throw new KDBizException(
					ResManager.loadKDString("生效日期在当前日期之后，不可生效！", "CommonTimeSeqAttachService_13" ,"hrmp-hbp-business", new Object[0] ));
		}
	}

	/**
	 * Event statuses are saved here, before the caller validates and updates the history rows, so
	 * a validation failure afterwards still leaves the events changed.
	 */
	private List<DynamicObject> getHistoryDynamicObjectBeforeAuditBoDatas(
			List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {

		Set<Long> vids = historyObjectInfoModels.stream()
				.filter(dy -> dy.getModifiedDynObj().getLong("vid") != 0)
				.map(dy -> dy.getModifiedDynObj().getLong("vid"))
				.collect(Collectors.toSet());
		if (vids.isEmpty()) {
			return Lists.newArrayListWithExpectedSize(0);
		}

		// 生效日期不晚于当前时间的历史数据，其事件置为已生效，其余置为待生效
		Set<Long> eventIds = Sets.newHashSetWithExpectedSize(historyObjectInfoModels.size());
		Set<Long> eventIdsALL = Sets.newHashSetWithExpectedSize(historyObjectInfoModels.size());
		SWCDataServiceHelper hisServiceHelper = new SWCDataServiceHelper(this.hisEntityNumber);
		QFilter filter = new QFilter("id", "in", vids);

		DynamicObject[] hisDys = hisServiceHelper
				.query(SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber), new QFilter[] { filter });

		for (DynamicObject dynamicObject : hisDys) {
			// status is only set when the history entity defines that property.
			if (dynamicObject.getDataEntityType().getProperties().containsKey("status")) {
				dynamicObject.set("status", "C");
			}

			Date bsed = dynamicObject.getDate("bsed");
			// Compares the bsed day at midnight with currTime. Example: currTime today at 10:00
			// and bsed today at 15:00 give today 00:00, which is not after currTime, so the row's
			// ce goes into eventIds and its event becomes 1; bsed tomorrow leaves the event at 0.
			if (bsed != null && !this.getDateWithoutMinTs(bsed).after(currTime)) {
				eventIds.add(dynamicObject.getLong("ce"));
			}
			eventIdsALL.add(dynamicObject.getLong("ce"));
		}

		// 更新所有待生效历史数据对应的数据中心的事件
		SWCDataServiceHelper eventServiceHelper = new SWCDataServiceHelper(this.eventEntityNumber);
		QFilter eventFilter = new QFilter("id", "in", eventIdsALL);
		DynamicObject[] eventDys = eventServiceHelper.query("status,operatedate,modifytime",
				new QFilter[] { eventFilter });
		for (DynamicObject dynamicObject : eventDys) {
			if (eventIds.contains(dynamicObject.get("id"))) {
				dynamicObject.set("status", "1");
			} else {
				dynamicObject.set("status", "0");
			}
			dynamicObject.set("modifytime", currTime);
			dynamicObject.set("operatedate", currTime);
		}
		eventServiceHelper.save(eventDys);

		return Arrays.asList(hisDys);
	}

	/**
	 * Truncates to midnight by formatting to yyyy-MM-dd and parsing back. Null input gives null,
	 * and a parse failure is logged and also gives null.
	 */
	public Date getDateWithoutMinTs(Date date) {
		if (date == null) {
			return null;
		}
		String df = "yyyy-MM-dd";
		String dateString = SWCDateTimeUtils.format(date, df);

		Date rDate = null;
		try {
			rDate = SWCDateTimeUtils.parseDate(dateString, df);
		} catch (ParseException e) {
			logger.error(e);
		}
		return rDate;
	}

	/**
	 * Deletes by filter every history row whose bo is among the given primary keys and every event
	 * whose sourcebo is among them, regardless of status.
	 */
	@Override
	public void batchDeleteBoDataHis(List<DynamicObject> boDyList) {
		if (CollectionUtils.isEmpty(boDyList)) {
			return;
		}
		List<Object> ids = new ArrayList<>(boDyList.size());
		for (DynamicObject hisDy : boDyList) {
			ids.add(hisDy.getPkValue());
		}
		QFilter filter = new QFilter("bo", "in", ids);
		hisServiceHelper.deleteByFilter(new QFilter[] { filter });
		QFilter eventFilter = new QFilter("sourcebo", "in", ids);
		eventHelper.deleteByFilter(new QFilter[] { eventFilter });
	}

	@Override
	public void createNewDataHis(Long boId, IDataModel dataModel) {
	}

	/**
	 * Does not save hisDy; it prepares it for the caller's save. datastatus is forced to -5, the
	 * current row's mvid is pointed at this record when still 0, and an event is created only when
	 * ce is 0.
	 */
	@Override
	public void batchSaveNewDataHis(DynamicObject hisDy) {

		hisDy.set("datastatus", "-5");

		SWCHisBaseDataHelper.getAndSetHisShowName(hisDy);

		// 数据入库后增量业务
		afterSaveNewDataHis(hisDy);

		if (hisDy.getLong("ce") != 0) {
			return;
		}

		DynamicObject operateEventDy = this.operateEvent(hisDy.getLong("bo"), "-5", this.currEntityNumber, "1");
		// The event is saved right away, unlike on the add path, so its id can be put into ce.
		DynamicObject eventObj = (DynamicObject) this.eventHelper.saveOne(operateEventDy);

		hisDy.set("ce", eventObj.getLong("id"));
		hisDy.set("cedt", this.currTime);

	}

	/**
	 * 增量业务
	 * 
	 * @param hisDy
	 */
	private void afterSaveNewDataHis(DynamicObject hisDy) {
		retrographyMVid(hisDy);
	}

	/**
	 * Only current rows with mvid 0 are changed, so a row already pointing at a record keeps it.
	 * The history record's id is used as it is at the time of the call.
	 */
	private void retrographyMVid(DynamicObject hisDy) {
		QFilter filter = new QFilter("id", "=", hisDy.getLong("bo"));
		DynamicObject[] currDys = this.serviceHelper.query("id,mvid,ismodify", new QFilter[] { filter });
		List<DynamicObject> updateDys = new ArrayList<>(currDys.length);
		for (DynamicObject dynamicObject : currDys) {

			if (dynamicObject.getLong("mvid") == 0L) {
				dynamicObject.set("mvid", hisDy.getLong("id"));
				dynamicObject.set("ismodify", Boolean.TRUE);
				updateDys.add(dynamicObject);
			}
		}
		this.serviceHelper.save(updateDys.toArray(new DynamicObject[updateDys.size()]));

	}

	/**
	 * A null opType becomes delete. batchSaveNewDataHis runs only for a single-record list. Every
	 * record then gets bsed today, bsled from getDefBsled and fresh modifier and modifytime, is
	 * saved, is reloaded by the saved keys with all select properties, and is passed to
	 * batchConfirmDataHis.
	 */
	@Override
	public List<DynamicObject> batchSaveAndConfirmDataHis(List<DynamicObject> hisDyList, String opType) {
		if (opType == null) {
			opType = "delete";
		}

		if (hisDyList.size() == 1) {
			this.batchSaveNewDataHis(hisDyList.get(0));
		}

		List<Object> ids = new ArrayList<>(hisDyList.size());
		for (DynamicObject hisDy : hisDyList) {
			hisDy.set("bsed", this.todayDateWithoutTime);
			hisDy.set("bsled", getDefBsled());
			hisDy.set("modifier", this.userId);
			hisDy.set("modifytime", this.currTime);
		}
		DynamicObject[] hisDysSave = (DynamicObject[]) hisServiceHelper.save(hisDyList.toArray(new DynamicObject[hisDyList.size()]));

		for (DynamicObject his : hisDysSave) {
			ids.add(his.getPkValue());
		}
		QFilter filter = new QFilter("id", "in", ids);
		DynamicObject[] hisDys = hisServiceHelper
				.query(SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber), new QFilter[] { filter });

		return this.batchConfirmDataHis(Arrays.asList(hisDys), opType);
	}

	/**
	 * Returns null for an empty list. The other history rows loaded are those of the same bo with
	 * datastatus 1, excluding the records being confirmed, ordered by bo and bsed. Their events
	 * are loaded together with those of the confirmed records, so the core can change both.
	 */
	public List<DynamicObject> batchConfirmDataHis(List<DynamicObject> hisDyList, String opType) {

		if (CollectionUtils.isEmpty(hisDyList)) {
			return null;
		}

		List<Long> boIds = new ArrayList<>(hisDyList.size());
		List<Long> ceIds = new ArrayList<>(hisDyList.size());

		List<Long> currHisIds = new ArrayList<>(hisDyList.size());

		for (DynamicObject hisDy : hisDyList) {
			currHisIds.add(hisDy.getLong("id"));
			boIds.add(hisDy.getLong("bo"));
			ceIds.add(hisDy.getLong("ce"));
		}

		// 查出页面关联的基础信息表数据
		QFilter currFilter = new QFilter("id", "in", boIds);
		String currProp = SWCHisBaseDataHelper.getSelectProperties(this.currEntityNumber);
		DynamicObject[] currDys = this.serviceHelper.query(currProp, new QFilter[] { currFilter });
		// Current ids are primary keys, so this map has one entry per bo that exists.
		Map<Long, DynamicObject> currDyMap = convertArrayToMap(currDys, "id");

		// 其余已生效的历史数据
		List<String> status = new ArrayList<>(3);
		status.add("1");
		QFilter hisFilter = new QFilter("datastatus", "in", status);
		hisFilter.and("bo", "in", boIds);
		hisFilter.and("id", "not in", currHisIds);
		String hisProp = SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber);
		String orderBys = "bo,bsed";
		DynamicObject[] hisDys = hisServiceHelper.query(hisProp, new QFilter[] { hisFilter }, orderBys);
		Map<Long, List<DynamicObject>> hisDyMap = convertArrayToMapList(hisDys, "bo");

		for (DynamicObject hisDy : hisDys) {
			ceIds.add(hisDy.getLong("ce"));
		}
		// 所有事件
		QFilter eventFilter = new QFilter("id", "in", ceIds);
		DynamicObject[] eventDys = eventHelper.query("id,operateuser,operatedate,status,modifier,modifier,modifytime",
				new QFilter[] { eventFilter });
		Map<Long, DynamicObject> eventDyMap = convertArrayToMap(eventDys, "id");

		this.batchConfirmDataHisCore(hisDyList, currDyMap, hisDyMap, eventDyMap, opType);

		return hisDyList;
	}

	/**
	 * Groups rows by the given long property, keeping query order within each list. Example: rows
	 * (bo 1, d1), (bo 1, d2), (bo 2, d3) loaded ordered by bo,bsed give {1: [d1, d2], 2: [d3]},
	 * each list ascending by bsed.
	 */
	private Map<Long, List<DynamicObject>> convertArrayToMapList(DynamicObject[] dys, String prop) {
		Map<Long, List<DynamicObject>> result = new HashMap<>(16);
		List<DynamicObject> hisList = null;
		for (DynamicObject dy : dys) {
			hisList = result.get(dy.getLong(prop));
			if (hisList == null) {
				hisList = new ArrayList<>(10);
				result.put(dy.getLong(prop), hisList);
			}
			hisList.add(dy);
		}

		return result;
	}

	private Map<Long, DynamicObject> convertArrayToMap(DynamicObject[] dys, String prop) {
		return Arrays.asList(dys).stream().collect(Collectors.toMap(hisDy -> hisDy.getLong(prop), hisDy -> hisDy));
	}

	/**
	 * Each record is processed alone, modifying objects shared through the maps; audit fields are
	 * then set and each table is updated once. The mvid repair runs last because it reads the
	 * history rows just written.
	 */
	private void batchConfirmDataHisCore(List<DynamicObject> hisDyList, Map<Long, DynamicObject> currDyMap,
			Map<Long, List<DynamicObject>> hisDyMap, Map<Long, DynamicObject> eventDyMap, String opType) {

		Map<String, Set<DynamicObject>> result = new HashMap<>(hisDyList.size());
		result.put(KEY_CURR, new HashSet<DynamicObject>(16));
		result.put(KEY_HIS, new HashSet<DynamicObject>(16));
		result.put(KEY_EVENT, new HashSet<DynamicObject>(16));

		List<Long> hisBoList = new ArrayList<>(10);
		for (DynamicObject currHisDy : hisDyList) {
			// 处理单个有效数据
			this.batchConfirmDataHisOne(currHisDy, currDyMap.get(currHisDy.getLong("bo")),
					hisDyMap.get(currHisDy.getLong("bo")), eventDyMap, result, opType);
			hisBoList.add(currHisDy.getLong("bo"));
		}
		setSysField(result);

		DynamicObject[] type = new DynamicObject[0];
		this.serviceHelper.update(result.get(KEY_CURR).toArray(type));
		this.hisServiceHelper.update(result.get(KEY_HIS).toArray(type));
		this.eventHelper.update(result.get(KEY_EVENT).toArray(type));

		this.retrographyUpdateMVid(hisBoList);
	}

	/**
	 * modifier and modifytime are set on every object. creator and createtime are set only on
	 * current and history objects, and only when missing; events keep the creation stamps given by
	 * operateEvent.
	 */
	private void setSysField(Map<String, Set<DynamicObject>> result) {
		for (Map.Entry<String, Set<DynamicObject>> entry : result.entrySet()) {
			for (DynamicObject dy : entry.getValue()) {
				if (StringUtils.isNotEmpty(userId)) {
					dy.set("modifier", Long.valueOf(userId));
				}
				dy.set("modifytime", currTime);
				if (!KEY_EVENT.equals(entry.getKey())) {
					if (dy.get("creator") == null) {
						dy.set("creator", userId);
					}
					if (dy.get("createtime") == null) {
						dy.set("createtime", currTime);
					}
				}

			}
		}
	}

	/**
	 * ee is set from ce first, because effectingDataHis looks the event up by ee. With no other
	 * effective version, the record is simply made effective. Otherwise each older version, newest
	 * first, is marked -2 and passed in as the before version. Example: effective A and B of one
	 * bo, confirming C: B and then A become -2 with isnewbo and islastversion false, and C becomes
	 * 1 and is copied into the current row.
	 */
	private void batchConfirmDataHisOne(DynamicObject currHisDy, DynamicObject currDy, List<DynamicObject> hisDys,
			Map<Long, DynamicObject> eventDyMap, Map<String, Set<DynamicObject>> result, String opType) {
		currHisDy.set("ee", currHisDy.get("ce"));

		// 如果历史数据集合为空
		if (CollectionUtils.isEmpty(hisDys)) {
			// 设置为最新的BO数据
			currHisDy.set("isnewbo", Boolean.TRUE);
			currHisDy.set("islastversion", Boolean.TRUE);
			// 生效数据
			this.effectingDataHis(currHisDy, currDy, null, null, null, eventDyMap, result);
			return;
		}

		// effectingDataHis runs once per older version, so the event status change and the copy
		// into the current row are repeated; the end state matches that of a single pass.
		for (int i = hisDys.size() - 1; i >= 0; i--) {
			DynamicObject hisDy = hisDys.get(i);

			deleteHisDyByConfirm(hisDy, currHisDy, result, eventDyMap);

			// 将数据插入到当前数据
			this.effectingDataHis(currHisDy, currDy, hisDy, hisDy, null, eventDyMap, result);

			currHisDy.set("isnewbo", Boolean.TRUE);
			currHisDy.set("islastversion", Boolean.TRUE);
			result.get(KEY_HIS).add(currHisDy);

			hisDy.set("isnewbo", Boolean.FALSE);
			hisDy.set("islastversion", Boolean.FALSE);
			// 更新历史记录
			result.get(KEY_HIS).add(hisDy);
		}
	}

	/**
	 * lde and lme take the confirmed record's ee, and the old version's own event, looked up by
	 * its ee, is set to -2.
	 */
	private void deleteHisDyByConfirm(DynamicObject hisDy, DynamicObject currHisDy,
			Map<String, Set<DynamicObject>> result, Map<Long, DynamicObject> eventDyMap) {
		// 删除
		hisDy.set("datastatus", "-2");
		hisDy.set("lde", currHisDy.get("ee"));
		hisDy.set("ldedt", this.currTime);
		hisDy.set("lme", currHisDy.get("ee"));
		hisDy.set("lmedt", this.currTime);
		hisDy.set("isnewbo", Boolean.FALSE);
		hisDy.set("islastversion", Boolean.FALSE);

		result.get(KEY_HIS).add(hisDy);
		this.modifyEventStatus(eventDyMap, hisDy.get("ee"), "-2", result);
	}

	/**
	 * Does nothing when the event was not among those loaded; otherwise it stamps the operator and
	 * date, sets the status and queues the event for update.
	 */
	private void modifyEventStatus(Map<Long, DynamicObject> eventDyMap, Object eventId, String status,
			Map<String, Set<DynamicObject>> result) {
		DynamicObject eventDy = eventDyMap.get(eventId);
		if (eventDy != null) {
			if (StringUtils.isNotEmpty(userId)) {
				eventDy.set("operateuser", Long.valueOf(userId));
			}
			eventDy.set("operatedate", this.currTime);
			eventDy.set("status", status);
			result.get(KEY_EVENT).add(eventDy);
		}
	}

	/**
	 * The event found by currHisDy's ee must be among those loaded, otherwise the first set call
	 * fails on null. When beforeHisDy is given, it gets -2, lee, lme and lde from currHisDy's ee
	 * and brled from currTime, and its event is set to -2. currHisDy then gets bred, eedt and lme
	 * stamps and datastatus 1, and is copied onto currDy.
	 */
	private void effectingDataHis(DynamicObject currHisDy, DynamicObject currDy, DynamicObject validHisDy,
			DynamicObject beforeHisDy, DynamicObject afterHisDy, Map<Long, DynamicObject> eventDyMap,
			Map<String, Set<DynamicObject>> result) {
		String status = "1"; // 状态
		// 修改事件状态
		DynamicObject eventDy = eventDyMap.get(currHisDy.getLong("ee"));
		if (StringUtils.isNotEmpty(userId)) {
			eventDy.set("operateuser", Long.valueOf(userId));
		}
		eventDy.set("operatedate", this.currTime);
		eventDy.set("status", status);

		result.get(KEY_EVENT).add(eventDy);

		// 修改之前的数据状态
		if (beforeHisDy != null) {
			beforeHisDy.set("datastatus", "-2");
			beforeHisDy.set("lee", currHisDy.getLong("ee"));
			beforeHisDy.set("leedt", this.currTime);
			beforeHisDy.set("brled", this.currTime);
			beforeHisDy.set("brledt", this.currTime.getTime());

			beforeHisDy.set("lme", beforeHisDy.getLong("lee"));
			beforeHisDy.set("lmedt", this.currTime);

			beforeHisDy.set("lde", beforeHisDy.getLong("lee"));
			beforeHisDy.set("ldedt", this.currTime);

			result.get(KEY_HIS).add(beforeHisDy);
			// 附加的数据事件
			this.modifyEventStatus(eventDyMap, beforeHisDy.get("ee"), "-2", result);
		}

		currHisDy.set("bred", this.currTime);
		currHisDy.set("bredt", this.currTime.getTime());
		currHisDy.set("eedt", this.currTime);
		currHisDy.set("lme", currHisDy.getLong("ee"));
		currHisDy.set("lmedt", this.currTime);
		currHisDy.set("datastatus", status);
		result.get(KEY_HIS).add(currHisDy);
		// 同步当前表数据
		this.copyHisDyToCurrDy(currHisDy, currDy);
		result.get(KEY_CURR).add(currDy);
	}

	/**
	 * After the field copy, id is set from bo, so the update of currDy targets the current row of
	 * that bo; currDy must be the current row loaded for that bo.
	 */
	private void copyHisDyToCurrDy(DynamicObject currHisDy, DynamicObject currDy) {
		Set<String> ignoreKeysSet = getIgnoreKeysSet();
		Map<String, String> transKeyMap = this.getTransKeyMap();
		SWCHisBaseDataHelper.transferDynamicObject(currHisDy, currDy, ignoreKeysSet, transKeyMap);
		currDy.set("id", currHisDy.get("bo"));
	}

	/**
	 * Copies with the same ignore set and bo/id key pair as the add path, then sets the show name;
	 * the result is not saved.
	 */
	public DynamicObject copyCurrDyToHisDy(DynamicObject currDy, String toEntity) {
		Set<String> ignoreKeysSet = getCompareIgnoreKeySet();
		Map<String, String> transKeyMap = this.getTransKeyMapCurrDyToHisDy();
		DynamicObject hisDyn = SWCHisBaseDataHelper.transferDynamicObject(currDy, toEntity, ignoreKeysSet, transKeyMap);

		// 获取并设置历史信息名称
		SWCHisBaseDataHelper.getAndSetHisShowName(hisDyn);

		return hisDyn;
	}

	/**
	 * The single pair bo/id links a history record to the id of its current record.
	 */
	private Map<String, String> getTransKeyMapCurrDyToHisDy() {
		Map<String, String> map = new HashMap<>();
		map.put("bo", "id");
		return map;
	}

	/**
	 * Passed as the ignored keys when a history record is copied back into the current row.
	 */
	private Set<String> getIgnoreKeysSet() {
		Set<String> keySet = Sets.newHashSetWithExpectedSize(25);
		keySet.add("status");
		keySet.add("enable");
		keySet.add("creator");
		keySet.add("createtime");
		keySet.add("ctrlstrategy");
		return keySet;
	}

	/**
	 * Key pairs for copying history into current: id/bo, vid/id, and the configured bsed and bsled
	 * field names paired with bsed and bsled.
	 */
	private Map<String, String> getTransKeyMap() {
		Map<String, String> map = new HashMap<>();
		map.put("id", "bo");
		map.put("vid", "id");
		map.put(this.bsedFieldName, "bsed");
		map.put(this.bsledFieldName, "bsled");
		return map;
	}

	/**
	 * Null records and records already at -2 are skipped. Status -5 goes to physical deletion and
	 * any other status to logical deletion, physical first. Example: a list with statuses -5, 1
	 * and -2 deletes the first row, logically deletes the second and ignores the third.
	 */
	@Override
	public void batchDeleteDataHis(List<DynamicObject> hisDyList) {
		if (CollectionUtils.isEmpty(hisDyList)) {
			return;
		}

		List<Long> deleteIdList = new ArrayList<>(10);
		List<Long> deleteBoList = new ArrayList<>(10);
		List<DynamicObject> updateList = new ArrayList<>(10);

		for (DynamicObject hisDy : hisDyList) {
			if (hisDy == null) {
				continue;
			}
			String status = hisDy.getString("datastatus");
			if ("-2".equals(status)) {
				continue;
			}
			if ("-5".equals(status)) {
				deleteIdList.add(hisDy.getLong("id"));
				deleteBoList.add(hisDy.getLong("bo"));
			} else {
				updateList.add(hisDy);
			}
		}
		this.batchPhysicsDeleteDataHis(deleteIdList, deleteBoList);

		// 增加业务数据的mvid，ismodify设置
		this.retrographyUpdateMVid(deleteBoList);

		this.batchLogicDeleteDataHis(updateList);

	}

	/**
	 * For each current row in boList, looks at the history rows of its bo still at -5, newest bsed
	 * first. With none, mvid becomes 0 and ismodify false. If mvid is not among them, it moves to
	 * the newest; otherwise it is kept. Every loaded current row is saved either way. Example: bo
	 * 7 with -5 rows 71 (later bsed) and 70, and mvid 69, gets mvid 71.
	 */
	private void retrographyUpdateMVid(List<Long> boList) {
		QFilter filter = new QFilter("id", "in", boList);
		DynamicObject[] currDys = this.serviceHelper.query("id,mvid,ismodify", new QFilter[] { filter });

		QFilter hisFilter = new QFilter("bo", "in", boList);
		hisFilter.and("datastatus", "=", "-5");
		DynamicObject[] hisDys = this.hisServiceHelper.query("id,bo,mvid,ismodify", new QFilter[] { hisFilter },
				"bsed desc");

		Map<Long, List<DynamicObject>> hisDyMap = this.convertArrayToMapList(hisDys, "bo");

		Set<Object> hisIds = this.getHisIds(hisDys, "id");

		List<DynamicObject> tempHisList = null;
		List<DynamicObject> updateDys = new ArrayList<>(currDys.length);
		for (DynamicObject dynamicObject : currDys) {
			tempHisList = hisDyMap.get(dynamicObject.get("id"));
			if (tempHisList == null) {
				dynamicObject.set("mvid", 0);
				dynamicObject.set("ismodify", Boolean.FALSE);
			} else if (!hisIds.contains(dynamicObject.get("mvid"))) {
				dynamicObject.set("mvid", tempHisList.get(0).get("id"));
				dynamicObject.set("ismodify", Boolean.TRUE);
			}
			updateDys.add(dynamicObject);
		}

		this.serviceHelper.save(updateDys.toArray(new DynamicObject[updateDys.size()]));

	}

	private Set<Object> getHisIds(DynamicObject[] hisDys, String prop) {
		Set<Object> hisPropValues = new HashSet<>(hisDys.length);
		for (DynamicObject dynamicObject : hisDys) {
			hisPropValues.add(dynamicObject.get(prop));
		}
		return hisPropValues;
	}

	/**
	 * The events are found through the ce of the rows before the rows are deleted, since that
	 * value cannot be read afterwards. Then the rows are removed, mvid is repaired, and current
	 * rows whose vid pointed at a removed row are reset.
	 */
	private void batchPhysicsDeleteDataHis(List<Long> deleteIdList, List<Long> deleteBoList) {
		if (CollectionUtils.isEmpty(deleteIdList)) {
			return;
		}

		List<Long> deleteEventIdList = new ArrayList<>(10);

		QFilter hisFilter = new QFilter("id", "in", deleteIdList);
		DynamicObjectCollection hisDys = hisServiceHelper.queryOriginalCollection("ce",
				new QFilter[] { hisFilter });
		for (DynamicObject dy : hisDys) {
			deleteEventIdList.add(dy.getLong("ce"));
		}

		// 删除历史事件
		eventHelper.delete(deleteEventIdList.toArray());

		// 删除历史数据
		hisServiceHelper.delete(deleteIdList.toArray());
		this.retrographyUpdateMVid(deleteBoList);

		this.checkAndUpdateVid(deleteIdList, deleteBoList);
	}

	/**
	 * Only current rows of the given bos whose vid is one of the deleted ids are changed, with vid
	 * going to 0; nothing is written when none match.
	 */
	private void checkAndUpdateVid(List<Long> deleteIdList, List<Long> deleteBoList) {
		QFilter filter = new QFilter("id", "in", deleteBoList);
		filter.and("vid", "in", deleteIdList);
		DynamicObject[] currDys = this.serviceHelper.query("id,vid", new QFilter[] { filter });
		if (currDys == null || currDys.length < 1) {
			return;
		}
		for (DynamicObject dy : currDys) {
			dy.set("vid", 0);
		}
		this.serviceHelper.update(currDys);
	}

	/**
	 * Loads the current rows, every history row of the same bos with datastatus 0, 1 or 2 (the
	 * records being deleted included) ordered by bo and bsed, and the events of those rows, then
	 * hands them to the core.
	 */
	private void batchLogicDeleteDataHis(List<DynamicObject> LogicDelHisList) {
		if (CollectionUtils.isEmpty(LogicDelHisList)) {
			return;
		}

		List<Long> boIds = new ArrayList<>(LogicDelHisList.size());
		List<Long> ceIds = new ArrayList<>(LogicDelHisList.size());

		for (DynamicObject hisDy : LogicDelHisList) {
			boIds.add(hisDy.getLong("bo"));
		}

		// 查出页面关联的基础信息表数据
		QFilter currFilter = new QFilter("id", "in", boIds);
		String currProp = SWCHisBaseDataHelper.getSelectProperties(this.currEntityNumber);
		DynamicObject[] currDys = this.serviceHelper.query(currProp, new QFilter[] { currFilter });
		Map<Long, DynamicObject> currDyMap = convertArrayToMap(currDys, "id");

		// 查出历史版本
		List<String> status = new ArrayList<>(3);
		status.add("0");
		status.add("1");
		status.add("2");
		QFilter hisFilter = new QFilter("datastatus", "in", status);
		hisFilter.and("bo", "in", boIds);
		String hisProp = SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber);
		String orderBys = "bo,bsed";
		DynamicObject[] hisDys = hisServiceHelper.query(hisProp, new QFilter[] { hisFilter }, orderBys);

		Map<Long, List<DynamicObject>> hisDyMap = this.convertArrayToMapList(hisDys, "bo");

		// 所有事件
		for (DynamicObject hisDy : hisDys) {
			ceIds.add(hisDy.getLong("ce"));
		}

		QFilter eventFilter = new QFilter("id", "in", ceIds);
		DynamicObject[] eventDys = eventHelper.query("id,operateuser,operatedate,status,modifier,modifier,modifytime",
				new QFilter[] { eventFilter });
		Map<Long, DynamicObject> eventDyMap = convertArrayToMap(eventDys, "id");

		this.batchLogicDeleteDataHisCore(LogicDelHisList, currDyMap, hisDyMap, eventDyMap);
	}

	/**
	 * Follows the same write pattern as the confirm core, without the mvid repair.
	 */
	private void batchLogicDeleteDataHisCore(List<DynamicObject> LogicDelHisList, Map<Long, DynamicObject> currDyMap,
			Map<Long, List<DynamicObject>> hisDyMap, Map<Long, DynamicObject> eventDyMap) {

		Map<String, Set<DynamicObject>> result = new HashMap<>(LogicDelHisList.size());
		result.put(KEY_CURR, new HashSet<DynamicObject>(16));
		result.put(KEY_HIS, new HashSet<DynamicObject>(16));
		result.put(KEY_EVENT, new HashSet<DynamicObject>(16));

		for (DynamicObject currHisDy : LogicDelHisList) {
			// 处理单个有效数据
			this.batchLogicDeleteDataHisOne(currHisDy, currDyMap.get(currHisDy.getLong("bo")),
					hisDyMap.get(currHisDy.getLong("bo")), eventDyMap, result);
		}
		setSysField(result);

		DynamicObject[] type = new DynamicObject[0];
		this.serviceHelper.update(result.get(KEY_CURR).toArray(type));
		this.hisServiceHelper.update(result.get(KEY_HIS).toArray(type));
		this.eventHelper.update(result.get(KEY_EVENT).toArray(type));
	}

	/**
	 * Walks the versions of one bo not yet at -2, from the latest bsed back. Versions with a
	 * different bsed are remembered as afterHisDy, and the version whose bsed equals the deleted
	 * record's is handled with the version before it as beforeHisDy. Example: V1, V2 and V3 with
	 * bsed d1<d2<d3, deleting V2: V3 becomes afterHisDy and V1 beforeHisDy, and V1's bsled takes
	 * d3. If V2 had status 1, V1 becomes 1 and is copied into the current row, and V2 becomes -2.
	 */
	private void batchLogicDeleteDataHisOne(DynamicObject currHisDy, DynamicObject currDy, List<DynamicObject> hisDys,
			Map<Long, DynamicObject> eventDyMap, Map<String, Set<DynamicObject>> result) {

		// 如果历史数据集合为空
		if (CollectionUtils.isEmpty(hisDys)) {
			return;
		}
		Date bsedDate = currHisDy.getDate("bsed");
		DynamicObject beforeHisDy = null;
		DynamicObject afterHisDy = null;
		String status = null;
		Date bsedDateTemp;

		// 剔除已经删除的历史数据
		List<DynamicObject> newHisDys = getHisDysExcludeDelete(hisDys);

		for (int i = newHisDys.size() - 1; i >= 0; i--) {
			DynamicObject hisDy = newHisDys.get(i);

			status = hisDy.getString("datastatus");
			bsedDateTemp = hisDy.getDate("bsed");

			// bsed must be non-null on every stored version.
			if (bsedDateTemp.compareTo(bsedDate) != 0) {
				afterHisDy = hisDy;
			} else {

				if (i >= 1) {
					beforeHisDy = newHisDys.get(i - 1);
				}
				logicDeleteDataHisDealBsled(beforeHisDy, afterHisDy, hisDy, result);
				logicDeleteDataHisByStatus(currDy, result, beforeHisDy, afterHisDy, status);

				// When the latest version is removed, the one before it becomes isnewbo; when the
				// earliest is removed, the one after it becomes islastversion and the current row
				// is queued.
				if (i == newHisDys.size() - 1) {
					hisDy.set("isnewbo", Boolean.FALSE);
					if (beforeHisDy != null) {
						beforeHisDy.set("isnewbo", Boolean.TRUE);
						result.get(KEY_HIS).add(beforeHisDy);
					}
				}

				if (i == 0) {
					hisDy.set("islastversion", Boolean.FALSE);
					if (afterHisDy != null) {
						afterHisDy.set("islastversion", Boolean.TRUE);
						result.get(KEY_HIS).add(afterHisDy);
					}
					result.get(KEY_CURR).add(currDy);
				}

				// 删除当前历史数据
				this.deleteHisDyByManual(hisDy, result, eventDyMap);
			}

		}
	}

	private List<DynamicObject> getHisDysExcludeDelete(List<DynamicObject> hisDys) {
		List<DynamicObject> newHisDys = new ArrayList<>(10);
		for (DynamicObject hisDy : hisDys) {
			if (!"-2".equals(hisDy.getString("datastatus"))) {
				newHisDys.add(hisDy);
			}
		}
		return newHisDys;
	}

	/**
	 * With a later version present, the earlier one is closed at the later version's bsed and
	 * takes its ee and eedt into lee and leedt. When the deleted version was the last one, the
	 * earlier one inherits its bsled, and lee and leedt are cleared.
	 */
	private void logicDeleteDataHisDealBsled(DynamicObject beforeHisDy, DynamicObject afterHisDy, DynamicObject hisDy,
			Map<String, Set<DynamicObject>> result) {

		if (beforeHisDy == null) {
			return;
		}
		// 存在后一条数据时，前一条数据的失效日期取后一条数据的生效日期
		if (afterHisDy != null) {
			beforeHisDy.set("bsled", afterHisDy.get("bsed"));
			beforeHisDy.set("lee", afterHisDy.getLong("ee"));
			beforeHisDy.set("leedt", afterHisDy.getDate("eedt"));

			result.get(KEY_HIS).add(beforeHisDy);
		} else {// 删除的是最末一条数据，同步beforeHisDy的bsled
			beforeHisDy.set("bsled", hisDy.get("bsled"));
			beforeHisDy.set("lee", null);
			beforeHisDy.set("leedt", null);
			result.get(KEY_HIS).add(beforeHisDy);
		}
	}

	/**
	 * Acts on the deleted version's status. Status 1 makes the previous version 1 and copies it
	 * into the current row. Status 2 copies the previous version's lee and leedt into lme and
	 * lmedt. Status 0 and any other value change nothing.
	 */
	private void logicDeleteDataHisByStatus(DynamicObject currDy, Map<String, Set<DynamicObject>> result,
			DynamicObject beforeHisDy, DynamicObject afterHisDy, String status) {
		switch (status) {
		case "1":
			if (beforeHisDy != null) {
				beforeHisDy.set("datastatus", "1");
				this.copyHisDyToCurrDy(beforeHisDy, currDy);
				result.get(KEY_CURR).add(currDy);
			}
			break;
		case "2":
			if (beforeHisDy != null) {
				beforeHisDy.set("lme", beforeHisDy.getLong("lee"));
				beforeHisDy.set("lmedt", beforeHisDy.getDate("leedt"));
			}
			break;
		default:
		case "0":
			break;
		}

	}

	/**
	 * Unlike deleteHisDyByConfirm, lde and lme come from the record's own ce, and its own event is
	 * set to -2.
	 */
	private void deleteHisDyByManual(DynamicObject hisDy, Map<String, Set<DynamicObject>> result,
			Map<Long, DynamicObject> eventDyMap) {
		// 删除
		hisDy.set("datastatus", "-2");
		hisDy.set("lde", hisDy.get("ce"));
		hisDy.set("ldedt", this.currTime);
		hisDy.set("lme", hisDy.get("ce"));
		hisDy.set("lmedt", this.currTime);
		hisDy.set("isnewbo", Boolean.FALSE);
		hisDy.set("islastversion", Boolean.FALSE);

		result.get(KEY_HIS).add(hisDy);

		// 修改事件的状态
		this.modifyEventStatus(eventDyMap, hisDy.get("ce"), "-2", result);
	}

	/**
	 * Confirms rows at datastatus 0 whose bsed equals today's date exactly; rows at 0 with an
	 * earlier bsed are not matched by this filter.
	 */
	@Override
	public void batchEffectDataHis() {

		QFilter hisFilter = new QFilter("datastatus", "=", "0");
		hisFilter.and("bsed", "=", this.todayDateWithoutTime);
		String hisProp = SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber);
		DynamicObject[] hisDys = hisServiceHelper.query(hisProp, new QFilter[] { hisFilter });
		this.batchConfirmDataHis(Arrays.asList(hisDys), "insert");

	}

	@Override
	public DynamicObject copyCurrDyToHisDy(DynamicObject currDy) {
		return this.copyCurrDyToHisDy(currDy, this.hisEntityNumber);
	}

	/**
	 * Works the same as copyCurrDyToHisDy, except that no key-translation map is passed.
	 */
	@Override
	public DynamicObject copyMDyToHisDy(DynamicObject currDy) {
		Set<String> ignoreKeysSet = getCompareIgnoreKeySet();
		DynamicObject hisDyn = SWCHisBaseDataHelper.transferDynamicObject(currDy, this.hisEntityNumber, ignoreKeysSet,
				null);

		// 获取并设置历史信息名称
		SWCHisBaseDataHelper.getAndSetHisShowName(hisDyn);

		return hisDyn;
	}

}
