/*
 * Keeps a history table of dated versions (bsed to bsled, with a datastatus) and an
 * operation-event table in step with a current business table. initHistoryProp must run first,
 * because it sets the entity numbers, their SWCDataServiceHelper instances and the field names
 * that every other method reads. Save, submit and audit copy current rows into history versions.
 * Confirmation loads a business object's versions ordered by bsed and walks them from latest to
 * earliest to splice in the new one, then writes the changed current, history and event rows in
 * three batched updates. Deletion removes -5 versions outright or marks others -2, relinking
 * neighbours and recomputing the current rows' vid and mvid.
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
import kd.swc.hsbp.common.history.model.SWCHistoryEntityModel;
import kd.swc.hsbp.common.history.model.SWCHistoryObjectInfoMdoel;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 基础数据业务历史接口实现
 */
public class BaseDataCommonTimeSeqHisService implements IBaseDataCommonHisService {

	private static Log logger = LogFactory.getLog(BaseDataCommonTimeSeqHisService.class);

	/**
	 * Bucket keys that batchConfirmDataHisCore and batchLogicDeleteDataHisCore use to collect
	 * current, history and event rows for one combined update at the end. Rows go into sets, so a
	 * row touched by several steps is written once.
	 */
	private static final String KEY_CURR = "current";
	private static final String KEY_HIS = "history";
	private static final String KEY_EVENT = "event";

	/**
	 * Current-table names of the start and end date fields, lower-cased in initHistoryProp. They
	 * map to the history fields bsed and bsled in both field maps.
	 */
	private String bsedFieldName;
	private String bsledFieldName;
	/**
	 * Current-table field that holds the id of the history version the business row points at. It
	 * is filled after a new version is saved.
	 */
	private String versionIdFieldName;

	/**
	 * Entity numbers of the current, history and event tables. All are null until initHistoryProp
	 * is called.
	 */
	private String currEntityNumber;
	private String hisEntityNumber;
	private String eventEntityNumber;

	/**
	 * serviceHelper reads and writes the current table, hisServiceHelper the history table and
	 * eventHelper the event table. All three are built in initHistoryProp.
	 */
	private SWCDataServiceHelper serviceHelper;
	private SWCDataServiceHelper hisServiceHelper;
	private SWCDataServiceHelper eventHelper;

	/**
	 * Captured when the instance is created and used as the timestamp for every create, modify,
	 * effect and delete write, so one instance stamps all its writes with the same moment.
	 * todayDateWithoutTime is compared with bsed to decide whether a version is already due.
	 */
	private Date currTime = new Date();
	/**
	 * Read from the request context at construction. setModifyField and the event updates convert
	 * it with Long.valueOf, so when it is non-empty it must be numeric.
	 */
	private String userId = RequestContext.get().getUserId();
	private Date todayDateWithoutTime = SWCDateTimeUtils.getTodayDateWithoutTime();

	/**
	 * Must run before any other method. It copies the model's table numbers and field names into
	 * the fields and builds one helper per table. The start and end field names are lower-cased so
	 * they match the keys used in the field maps.
	 */
	@Override
	public void initHistoryProp(SWCHistoryEntityModel model) {
		this.currEntityNumber = model.getEntitynumber();
		this.serviceHelper = new SWCDataServiceHelper(currEntityNumber);

		this.hisEntityNumber = model.getHisEntityNumber();
		this.hisServiceHelper = new SWCDataServiceHelper(hisEntityNumber);

		this.bsedFieldName = model.getBsedFieldName().toLowerCase();
		this.bsledFieldName = model.getBsledFieldName().toLowerCase();
		this.versionIdFieldName = model.getHisVerFieldName();

		this.eventEntityNumber = model.getEventEntityNumber();
		this.eventHelper = new SWCDataServiceHelper(this.eventEntityNumber);

	}

	/**
	 * Splits the business rows by their version-id field. A value of 0 means there is no history
	 * version yet, so a new version and its event are created. Any other value names an existing
	 * version whose fields are overwritten. New rows are handled before edited ones, and the input
	 * list is returned with the version ids of new rows filled in.
	 */
	@Override
	public List<DynamicObject> batchSaveBoDataHis(List<DynamicObject> boDyList) {

		List<DynamicObject> newModelList = Lists.newArrayListWithExpectedSize(boDyList.size());
		List<DynamicObject> modifyModelList = Lists.newArrayListWithExpectedSize(boDyList.size());

		Long vid;
		for (DynamicObject dynamicObject : boDyList) {
			vid = dynamicObject.getLong(versionIdFieldName);
			// 通过vid来判断当前的数据事件动作
			if (vid == 0) {
				newModelList.add(dynamicObject);
			} else {
				modifyModelList.add(dynamicObject);
			}
		}
		this.batchAddNewBoDataHis(newModelList);
		this.batchModifyBoDataHis(modifyModelList);
		return boDyList;
	}

	/**
	 * 新版本数据添加（-5初始、0待生效、1生效、2失效）
	 *
	 * @param boDyList
	 *            新版本数据列表
	 */
	private void batchAddNewBoDataHis(List<DynamicObject> boDyList) {
		// An empty list does nothing, so callers may pass either half of the split unchecked.
		if (CollectionUtils.isEmpty(boDyList)) {
			return;
		}
		List<SWCHistoryObjectInfoMdoel> newModelList = Lists.newArrayListWithExpectedSize(boDyList.size());
		// Each row gets its own unsaved event with status -5 and operatetype 1, pointing back at
		// the row id through sourcebo. The event is persisted in saveEventDatas before any history
		// row is saved.
		for (DynamicObject dynamicObject : boDyList) {
			DynamicObject operateEventDy = this.operateEvent(dynamicObject.getLong("id"), "-5", this.currEntityNumber,
					"1");

			SWCHistoryObjectInfoMdoel model = new SWCHistoryObjectInfoMdoel(operateEventDy, dynamicObject,
					this.bsedFieldName);
			newModelList.add(model);
		}
		batchAddNewBoDataHisModel(newModelList, boDyList);
	}

	/**
	 * 新版本数据添加
	 *
	 * @param historyObjectInfoModels
	 */
	private void batchAddNewBoDataHisModel(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels,
			List<DynamicObject> boDyList) {

		// Builds the history rows and saves their events. Saving the history rows and writing the
		// ids back happen only when at least one row was built.
		List<DynamicObject> hisDyList = this.getHistoryDynamicObjectBeforeAddNewBoDatas(historyObjectInfoModels);

		if (hisDyList != null && !hisDyList.isEmpty()) {
			// 保存历史表数据
			this.saveBatchAddNewBoDataHis(hisDyList);
			// Both write-backs run after the save, because they copy the history ids into the
			// stored current rows and into the in-memory business rows.
			this.afterAddNewBoDataHis(hisDyList);
			this.setCurrDyInfo(hisDyList, boDyList);
		}
	}

	/**
	 * Maps each bo to its history id and stores that id in the business row's version field.
	 * Collectors.toMap throws IllegalStateException when two history rows share a bo. Every
	 * business row needs an entry, because the looked-up Long is unboxed into a long.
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
	 * 新版本前添加多版本数据时
	 *
	 * @param hisDyList
	 */
	protected void beforeAddNewBoDataHis(List<DynamicObject> hisDyList) {
		// 业务扩展点，便于子类扩展
	}

	/**
	 * 保存多历史新版本（初始状态）数据
	 *
	 * @param hisDyList
	 */
	public void saveBatchAddNewBoDataHis(List<DynamicObject> hisDyList) {

		// 多数据前置检查
		this.beforeAddNewBoDataHis(hisDyList);

		// The beforeAddNewBoDataHis hook runs first so subclasses can adjust rows before
		// validation. Any collected error aborts the whole batch with one KDBizException, and
		// nothing is saved.
		String errorInfo = getErrorInfoByMulDy(hisDyList);
		if (!SWCStringUtils.isEmpty(errorInfo)) {
			throw new KDBizException(errorInfo);
		}

		// Bookkeeping defaults are filled only where a field is empty, while modifier and
		// modifytime are always overwritten. Every row is flagged as a new business version.
		hisDyList.forEach(hisDy -> {
			this.setHisField(hisDy, currTime);
			this.setSysField(hisDy, currTime);
			hisDy.set("isnewbo", Boolean.TRUE);
		});

		hisServiceHelper.save(hisDyList.toArray(new DynamicObject[hisDyList.size()]));
	}

	/**
	 * 业务数据记录添加完成后置处理
	 *
	 * @param hisDyList
	 */
	protected void afterAddNewBoDataHis(List<DynamicObject> hisDyList) {
		// 基础逻辑，处理当前表回溯vid
		this.retrographyVid(hisDyList);
	}

	/**
	 * 基础逻辑，处理当前表回溯vid
	 *
	 * @param hisDyList
	 */
	private void retrographyVid(List<DynamicObject> hisDyList) {
		// Writes each new history id back to its current row. The filter tests the field named
		// vid, while the value read and written is versionIdFieldName. Rows whose vid is already
		// set are not loaded and keep their pointer. Duplicate bo values make toMap throw.
		Map<Long, Long> hisMap = hisDyList.stream()
				.collect(Collectors.toMap(dy -> dy.getLong("bo"), dy -> dy.getLong("id")));
		Set<Long> boIds = hisDyList.stream().map(dy -> dy.getLong("bo")).collect(Collectors.toSet());
		QFilter filter = new QFilter("id", "in", boIds).and("vid", "=", 0);
		DynamicObject[] currDys = serviceHelper.query("id," + this.versionIdFieldName, new QFilter[] { filter });
		List<DynamicObject> updateDys = new ArrayList<>(currDys.length);
		for (DynamicObject dynamicObject : currDys) {
			long vid = hisMap.get(dynamicObject.getLong("id"));
			// Rows whose value already equals the new id are left out of the save.
			if (dynamicObject.getLong(this.versionIdFieldName) != vid) {
				dynamicObject.set(this.versionIdFieldName, vid);
				updateDys.add(dynamicObject);
			}
		}
		serviceHelper.save(updateDys.toArray(new DynamicObject[updateDys.size()]));
	}

	/**
	 * 获取修改后生成的历史数据 其中包括对基础数据原始字段的转换，对变更历史的记录等
	 *
	 * @param historyObjectInfoModels
	 * @return
	 */
	private List<DynamicObject> getHistoryDynamicObjectBeforeAddNewBoDatas(
			List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {
		List<DynamicObject> hisList = Lists.newArrayListWithExpectedSize(historyObjectInfoModels.size());

		DynamicObject eventDyn;
		DynamicObject modifiedDynObj;
		DynamicObject hisDyn;

		DynamicObjectCollection eventColl = new DynamicObjectCollection();
		String eventNumber = "";
		for (SWCHistoryObjectInfoMdoel historyObjectInfoModel : historyObjectInfoModels) {

			eventDyn = historyObjectInfoModel.getEventDynObj();
			// The entity name is taken from every event, but after the loop only the last one
			// decides which table saveEventDatas writes to. All events in one call therefore have
			// to share one event entity.
			eventNumber = eventDyn.getDataEntityType().getName();
			Long eventId = eventDyn.getLong("id");
			// Events built by operateEvent have no id yet, so one is generated for the event
			// entity. The id must exist before replenish copies it into ce and ee.
			if (eventId == null || eventId == 0L) {
				eventId = this.genEventId(eventNumber);
				eventDyn.set("id", eventId);
			}
			eventColl.add(eventDyn);

			modifiedDynObj = historyObjectInfoModel.getModifiedDynObj();
			// Builds a new history-entity row from the current row. It passes the lifecycle ignore
			// set and the current-to-history key map, so bo comes from id and bsed and bsled come
			// from the configured date fields.
			Set<String> ignoreField = getCompareIgnoreKeySet();
			Map<String, String> transKeyMap = this.getTransKeyMapCurrDyToHisDy();
			hisDyn = SWCHisBaseDataHelper.transferDynamicObject(modifiedDynObj, this.hisEntityNumber, ignoreField,
					transKeyMap);
			SWCHisBaseDataHelper.getAndSetHisShowName(hisDyn);
			// Fills bo, ce, ee and datastatus on the new row and may change the event's status. It
			// must therefore run before the events are saved.
			this.replenishHistoryDynamicObjectInfoBeforeAddNewBoData(hisDyn, modifiedDynObj, eventDyn,
					historyObjectInfoModel);

			hisList.add(hisDyn);
		}
		// 事件
		this.saveEventDatas(eventColl, eventNumber);

		return hisList;

	}

	/**
	 * 保存事件
	 *
	 * @param eventColl
	 * @param eventNumber
	 */
	private void saveEventDatas(DynamicObjectCollection eventColl, String eventNumber) {

		// Indexes the events by id. If two events share an id, the last one seen is kept.
		Set<Long> eventIdSet = new HashSet<>();
		Map<Long, DynamicObject> eventDycMap = new HashMap<>();
		for (DynamicObject eventDyn : eventColl) {
			Long eventId = eventDyn.getLong("id");
			eventIdSet.add(eventId);
			eventDycMap.put(eventId, eventDyn);
		}
		SWCDataServiceHelper eventServiceHelper = new SWCDataServiceHelper(eventNumber);
		QFilter idFilter = new QFilter("id", "in", eventIdSet);
		// Events already stored under their id are looked up and skipped, so only new events are
		// saved and existing ones keep their stored state.
		DynamicObject[] oldEventDys = eventServiceHelper.query(new QFilter[] { idFilter });

		List<Long> oldEventIds = new ArrayList<>();
		Arrays.stream(oldEventDys).forEach(oldEventDyn -> {
			oldEventIds.add(oldEventDyn.getLong("id"));
		});

		DynamicObjectCollection dyc = new DynamicObjectCollection();
		eventIdSet.forEach(eventId -> {
			if (!oldEventIds.contains(eventId)) {
				dyc.add(eventDycMap.get(eventId));
			}
		});

		eventServiceHelper.save(dyc);
	}

	/**
	 * 修改或添加新版本前（多版本）需要获取和设置操作事件ID和业务操作事件ID
	 *
	 * @param hisDyn
	 * @param eventDyn
	 * @param historyObjectInfoModel
	 */
	protected void replenishHistoryDynamicObjectInfoBeforeAddNewBoData(DynamicObject hisDyn,
			DynamicObject modifiedDynObj, DynamicObject eventDyn, SWCHistoryObjectInfoMdoel historyObjectInfoModel) {

		// 生效日期
		Date prepareEffectDate = hisDyn.getDate("bsed");

		// 设置原始单据ID
		Long bo = hisDyn.getLong("bo");
		// bo is taken from the current row's id only when the transfer left it empty.
		if (bo == null || bo == 0) {
			hisDyn.set("bo", modifiedDynObj.get("id"));
		}

		// 设置CE
		String eventId = eventDyn.getString("id");
		// ce is set only when still 0, so a row that already has a creating event keeps it.
		long ceId = hisDyn.getLong("ce");
		if (ceId == 0) {
			hisDyn.set("ce", eventId);
		}
		// 设置EE和EEDT
		// 暂存的不设置
		if (modifiedDynObj.getString("status").equals("C")) {
			// Only an audited current row (status C) gets an effecting event and time. Its bsed
			// must then be non-null, because it is compared with today directly.
			hisDyn.set("ee", eventId);
			hisDyn.set("eedt", currTime);
			// A version starting today or earlier becomes effective at once, with its actual start
			// bred/bredt set to now. A later start leaves it pending (0). Example: with today as
			// day 10, bsed day 10 gives status 1 and bsed day 11 gives 0.
			if (!prepareEffectDate.after(this.todayDateWithoutTime)) {
				// 设置事件状态
				eventDyn.set("status", "1");

				hisDyn.set("datastatus", "1");
				hisDyn.set("bred", currTime);
				hisDyn.set("bredt", currTime.getTime());
			} else {
				// 设置事件状态
				eventDyn.set("status", "0");
				hisDyn.set("datastatus", "0");
			}
		} else {
			// 设置历史数据状态为 -5
			hisDyn.set("datastatus", "-5");
		}

	}

	/**
	 * 时序服务基类服务不到的比较字段Key获取
	 *
	 * @return
	 */
	public static Set<String> getCompareIgnoreKeySet() {
		// Lists the history lifecycle and audit fields that must not be taken from a current row
		// when a version is built or refreshed: dates, events, status, flags, version pointers and
		// creator/modifier. A new set is returned on each call, so callers may change it.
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

	private long genEventId(String eventNumber) {
		return ORM.create().genLongId(eventNumber);
	}

	/**
	 * Builds an unsaved event stamped with the user and currTime. sourceentity and sourcebo record
	 * which current row caused it, and batchDeleteBoDataHis later finds events by sourcebo.
	 * eventcls is fixed at 1, while status and operatetype come from the caller.
	 */
	private DynamicObject operateEvent(Long pkId, String evtstatus, String pageEntity, String operatetype) {
		MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(this.eventEntityNumber);
		DynamicObject dyn = new DynamicObject(mainEntityType);
		dyn.set("creator", this.userId);
		dyn.set("createtime", currTime);
		dyn.set("modifier", this.userId);
		dyn.set("modifytime", currTime);
		dyn.set("operateuser", this.userId);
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
	 * 修改单据（待生效多版本）数据历史数据
	 *
	 * @param boDyList
	 */
	private void batchModifyBoDataHis(List<DynamicObject> boDyList) {
		// Edits create no event, so each model's event slot is null.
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
	 * Overwrites stored history versions with the edited current data. Only business rows whose
	 * version id resolves to a stored row are kept. When none resolve, the empty list fails
	 * validation and a KDBizException is thrown.
	 */
	public void batchAddNewBoDataHisForEdit(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {
		List<DynamicObject> hisDyList = this.getHistoryDynamicObjectBeforeModifyBoDatas(historyObjectInfoModels);

		String errorInfo = getErrorInfoByMulDy(hisDyList);
		if (!SWCStringUtils.isEmpty(errorInfo)) {
			throw new KDBizException(errorInfo);
		}

		hisDyList.forEach(hisDy -> {
			this.setHisField(hisDy, currTime);
			this.setSysField(hisDy, currTime);
			hisDy.set("isnewbo", Boolean.TRUE);
		});

		hisServiceHelper.save(hisDyList.toArray(new DynamicObject[hisDyList.size()]));
	}

	/**
	 * Creation fields are filled only when empty, while modification fields are always refreshed.
	 */
	protected void setSysField(DynamicObject hisDy, Date date) {
		// 设置创建信息和修改信息
		this.setCreateField(hisDy, date);

		this.setModifyField(hisDy, date);
	}

	/**
	 * 设置创建人和创建时间，确保不设置传递后的脏数据
	 *
	 * @param hisDy
	 * @param date
	 */
	protected void setCreateField(DynamicObject hisDy, Date date) {
		// creator receives the user id as the string read from the context, while setModifyField
		// stores it as a Long.
		if (hisDy.get("creator") == null) {
			hisDy.set("creator", this.userId);
		}
		if (hisDy.getDate("createtime") == null) {
			hisDy.set("createtime", date);
		}
	}

	/**
	 * 设置修改人和修改时间 可扩展，另起时间和人员
	 *
	 * @param hisDy
	 * @param date
	 */
	protected void setModifyField(DynamicObject hisDy, Date date) {
		// An empty user id leaves modifier untouched. A non-numeric one makes Long.valueOf throw
		// NumberFormatException.
		if (!StringUtils.isEmpty(this.userId)) {
			Long userIdL = Long.valueOf(this.userId);
			hisDy.set("modifier", userIdL);
		}
		hisDy.set("modifytime", date);
	}

	/**
	 * Fills history bookkeeping defaults: creation and last-modified times, a last-modifying event
	 * taken from ce, and the default end date when bsled is empty. islastversion is always set to
	 * 1, marking the row as the newest version.
	 */
	protected void setHisField(DynamicObject hisDy, Date date) {
		if (hisDy.getDate("cedt") == null) {
			hisDy.set("cedt", date);
		}

		if (hisDy.getLong("lme") == 0) {
			hisDy.set("lme", hisDy.getLong("ce"));
		}

		if (hisDy.getDate("lmedt") == null) {
			hisDy.set("lmedt", date);
		}

		hisDy.set("islastversion", "1");

		if (hisDy.getDate("bsled") == null) {
			hisDy.set("bsled", this.getDefBsled());
		}

	}

	/**
	 * Returns the fixed default end date used for versions without an end, parsing it again on
	 * each call. If parsing fails, the error is logged and null is returned, which leaves bsled
	 * empty.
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
	 * 多版本保存前检查
	 *
	 * @param hisDyList
	 * @return
	 */
	protected String getErrorInfoByMulDy(List<DynamicObject> hisDyList) {
		// Collects every problem before failing so they can be reported together. An empty or null
		// list yields one message. Otherwise each row needs a bo, and all rows must share one
		// entity type. The subclass hook getBizErrorInfo is consulted in both cases, even when the
		// list is null.
		List<String> errorInfoList = new ArrayList<>();

		if (hisDyList == null || hisDyList.size() == 0) {
			errorInfoList.add(ResManager.loadKDString("数据不能为空！", "CommonTimeSeqAttachService_0", "hrmp-hbp-business",
					new Object[0]));
		} else {
			this.validateHisDyList(hisDyList, errorInfoList);
			List<String> entityNames = hisDyList.stream().map(dy -> dy.getDynamicObjectType().getName()).distinct()
					.collect(Collectors.toList());

			if (entityNames.size() != 1) {
				errorInfoList.add(ResManager.loadKDString("所有历史数据必须来自同一实体！",
						"CommonTimeSeqAttachService_4", "hrmp-hbp-business", new Object[0]));
			}

		}

		StringBuilder errorInfo = new StringBuilder();
		List<String> bizErrorInfoList = this.getBizErrorInfo(hisDyList);
		if (bizErrorInfoList != null && bizErrorInfoList.size() > 0) {
			errorInfoList.addAll(bizErrorInfoList);
		}
		// Messages are numbered from 0 and each ends with a newline, so two messages read
		// (0)first, newline, (1)second, newline. An empty result means no errors, which callers
		// test with SWCStringUtils.isEmpty.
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
	 * 多历史对象的业务检查
	 *
	 * @param hisDyList
	 */
	protected List<String> getBizErrorInfo(List<DynamicObject> hisDyList) {
		// 子类扩展
		return new ArrayList<>();
	}

	/**
	 * 历史数据检查
	 *
	 * @param hisDyList
	 * @param errorInfoList
	 */
	private void validateHisDyList(List<DynamicObject> hisDyList, List<String> errorInfoList) {

		// Stops at the first row without a bo, so at most one such message is added however many
		// rows lack one.
		for (DynamicObject hisDy : hisDyList) {
			if (hisDy.getLong("bo") == 0) {
				errorInfoList.add(ResManager.loadKDString("所有数据版本对应的业务版本不能为空！",
						"CommonTimeSeqAttachService_1", "hrmp-hbp-business", new Object[0]));
				break;
			}
		}
	}

	/**
	 * 修改历史数据处理，待生效
	 *
	 * @param historyObjectInfoModels
	 * @return
	 */
	private List<DynamicObject> getHistoryDynamicObjectBeforeModifyBoDatas(
			List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {
		// Loads the stored versions that the business rows point at and copies the edited current
		// fields into them in place. Rows with version id 0, or with an id missing from the
		// history table, are dropped silently, so the result may be shorter than the input.
		List<DynamicObject> hisList = Lists.newArrayListWithExpectedSize(historyObjectInfoModels.size());

		DynamicObject modifiedDynObj;
		DynamicObject hisDyn;
		long vid;
		// 历史数据id：历史数据

		Map<Long, DynamicObject> vMap = this.getExistsVersionMap(historyObjectInfoModels);

		for (SWCHistoryObjectInfoMdoel historyObjectInfoModel : historyObjectInfoModels) {
			modifiedDynObj = historyObjectInfoModel.getModifiedDynObj();
			hisDyn = null;
			vid = modifiedDynObj.getLong(versionIdFieldName);
			if (vid != 0) {
				hisDyn = vMap.get(vid);
			}

			// 待生效版本的重新编辑操作
			if (hisDyn != null) {
				Set<String> ignoreField = getCompareIgnoreKeySet();
				Map<String, String> transKeyMap = this.getTransKeyMapCurrDyToHisDy();
				// This copies onto the stored row, so its id, ce, status and the other ignored
				// fields survive. The later save therefore updates the same version.
				SWCHisBaseDataHelper.transferDynamicObject(modifiedDynObj, hisDyn, ignoreField, transKeyMap);
				SWCHisBaseDataHelper.getAndSetHisShowName(hisDyn);

				hisList.add(hisDyn);
			}

		}

		return hisList;

	}

	/**
	 * Returns stored history rows keyed by id, one for each non-zero value of the field named vid
	 * on the models' current rows. No query runs when there is none. The ids come back from a
	 * query on id, so toMap sees no duplicates.
	 */
	private Map<Long, DynamicObject> getExistsVersionMap(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {
		Set<Long> vids = historyObjectInfoModels.stream().filter(dy -> dy.getModifiedDynObj().getLong("vid") != 0)
				.map(dy -> dy.getModifiedDynObj().getLong("vid")).collect(Collectors.toSet());

		if (vids.isEmpty()) {
			return Maps.newHashMapWithExpectedSize(0);
		}

		SWCDataServiceHelper hisServiceHelper = new SWCDataServiceHelper(this.hisEntityNumber);
		QFilter filter = new QFilter("id", "in", vids);

		DynamicObject[] hisDys = hisServiceHelper.query(SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber),
				new QFilter[] { filter });

		return Arrays.asList(hisDys).stream().collect(Collectors.toMap(hisDy -> hisDy.getLong("id"), hisDy -> hisDy));

	}

	/**
	 * Submit first runs the ordinary save, so new rows get a history version. It then copies the
	 * submitted data onto the stored versions once more and saves them, with no validation and no
	 * status change. Returns null for an empty list, otherwise the input list.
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
		batchAddNewBoDataHisForSubmit(submitModelList);
		return boDyList;
	}

	/**
	 * Saves the refreshed versions only when at least one was found. Unlike the edit path, an
	 * empty result is not an error.
	 */
	public void batchAddNewBoDataHisForSubmit(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {
		List<DynamicObject> dynList = this.getHistoryDynamicObjectBeforeModifyBoDatas(historyObjectInfoModels);

		if (dynList != null && !dynList.isEmpty()) {
			hisServiceHelper.save(dynList.toArray(new DynamicObject[dynList.size()]));
		}
	}

	/**
	 * Audit runs the ordinary save first. It then marks the versions audited, sets their creating
	 * events to effective or pending by bsed, and updates the history rows with the matching
	 * datastatus.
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
		batchAddNewBoDataHisForAudit(auditModelList);
	}

	/**
	 * Nothing is written when no business row points at a stored version.
	 */
	public void batchAddNewBoDataHisForAudit(List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {

		List<DynamicObject> dynList = this.getHistoryDynamicObjectBeforeAuditBoDatas(historyObjectInfoModels);

		if (dynList != null && !dynList.isEmpty()) {
			this.batchSaveAndEffectBoDataHis(dynList);
		}
	}

	/**
	 * Validates the rows and fills defaults, then splits on bsed against today's midnight. A later
	 * start becomes pending (0). Anything else becomes effective (1), with ee taken from ce and
	 * the actual start fields set. Uses update, so the rows must already exist.
	 */
	private void batchSaveAndEffectBoDataHis(List<DynamicObject> hisDyList) {

		String errorInfo = getErrorInfoByMulDy(hisDyList);
		if (!SWCStringUtils.isEmpty(errorInfo)) {
			throw new KDBizException(errorInfo);
		}

		hisDyList.forEach(hisDy -> {
			this.setHisField(hisDy, currTime);
			this.setSysField(hisDy, currTime);
			hisDy.set("isnewbo", Boolean.TRUE);

			if (hisDy.getDate("bsed").after(this.todayDateWithoutTime)) {
				hisDy.set("datastatus", "0");
			} else {
				hisDy.set("ee", hisDy.getLong("ce"));
				hisDy.set("eedt", currTime);
				hisDy.set("datastatus", "1");
				this.setActualField(hisDy, currTime);
			}
		});
		hisServiceHelper.update(hisDyList.toArray(new DynamicObject[hisDyList.size()]));
	}

	protected Long genHistoryObjectInfoId() {
		return ORM.create().genLongId(this.hisServiceHelper.getEntityName());
	}

	/**
	 * 设置实际生效字段
	 *
	 * @param hisDy
	 * @param date
	 */
	protected void setActualField(DynamicObject hisDy, Date date) {

		// Sets the actual start (bred as a date, bredt as epoch milliseconds) only while still
		// empty, so a repeated audit keeps the first effect time.
		if (hisDy.getDate("bred") == null) {
			hisDy.set("bred", date);
		}

		if (hisDy.getLong("bredt") == 0) {
			hisDy.set("bredt", date.getTime());
		}
	}

	/**
	 * Loads the versions named by the business rows' vid field and marks them audited when the
	 * history entity has a status property. It updates their creating events and saves them here,
	 * before the history rows. An empty list is returned when no row has a vid.
	 */
	private List<DynamicObject> getHistoryDynamicObjectBeforeAuditBoDatas(
			List<SWCHistoryObjectInfoMdoel> historyObjectInfoModels) {

		Set<Long> vids = historyObjectInfoModels.stream().filter(dy -> dy.getModifiedDynObj().getLong("vid") != 0)
				.map(dy -> dy.getModifiedDynObj().getLong("vid")).collect(Collectors.toSet());

		if (vids.isEmpty()) {
			return Lists.newArrayListWithExpectedSize(0);
		}

		Set<Long> eventIds = Sets.newHashSetWithExpectedSize(historyObjectInfoModels.size());
		Set<Long> eventIdsALL = Sets.newHashSetWithExpectedSize(historyObjectInfoModels.size());
		SWCDataServiceHelper hisServiceHelper = new SWCDataServiceHelper(this.hisEntityNumber);
		QFilter filter = new QFilter("id", "in", vids);

		DynamicObject[] hisDys = hisServiceHelper.query(SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber),
				new QFilter[] { filter });
		for (DynamicObject dynamicObject : hisDys) {
			// 将多版本的状态自动设置成已审核
			if (dynamicObject.getDataEntityType().getProperties().containsKey("status")) {
				dynamicObject.set("status", "C");
			}
			Date bsed = dynamicObject.getDate("bsed");
			// bsed is cut to its day, so a version starting later today still counts as reached. A
			// null bsed leaves its event pending.
			if (bsed != null && !this.getDateWithoutMinTs(bsed).after(this.todayDateWithoutTime)) {
				eventIds.add(dynamicObject.getLong("ce"));
			}
			eventIdsALL.add(dynamicObject.getLong("ce"));
		}

		SWCDataServiceHelper eventServiceHelper = new SWCDataServiceHelper(this.eventEntityNumber);
		QFilter eventFilter = new QFilter("id", "in", eventIdsALL);

		DynamicObject[] eventDys = eventServiceHelper.query("status,operatedate,modifytime",
				new QFilter[] { eventFilter });
		// Events in eventIds become 1 and all others become 0, each stamped with currTime.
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
	 * Rejects the whole array when any version's bsed is at or after currTime, the full timestamp
	 * rather than today's date. The affected bo ids are logged before throwing. Example: with
	 * currTime at day 10 14:00, bsed day 10 14:00 or later is rejected, but day 10 00:00 passes.
	 */
	protected void checkPreparEffectDateBeforeEffectDataHis(DynamicObject[] hisDyArr) {

		List<Long> boIds = Arrays.stream(hisDyArr).filter(hisDyn -> this.currTime.compareTo(hisDyn.getDate("bsed")) <= 0).map(hisDyn -> hisDyn.getLong("bo")).collect(Collectors.toList());

		if (boIds != null && boIds.size() > 0) {
			logger.error(hisServiceHelper.getEntityName() + " batchEffectBoDataHis checkPreparEffectDateBeforeEffectDataHis ERROR!");
			String boIdStr = StringUtils.join(boIds.toArray(), ",");
			logger.error("bo in:" + boIdStr);
			throw new KDBizException(ResManager.loadKDString("生效日期在当前日期之后，不可生效！",
					"CommonTimeSeqAttachService_13", "hrmp-hbp-business", new Object[0]));
		}

	}

	/**
	 * Drops the time part by formatting to yyyy-MM-dd and parsing back. Returns null for null
	 * input, and also after logging when parsing fails.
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
	 * 多数据删除操作 --------------------------------------------------------------
	 */

	@Override
	public void batchDeleteBoDataHis(List<DynamicObject> boDyList) {

		// For the given current rows, hard-deletes every history version regardless of status and
		// every event whose sourcebo is one of them. The ids used are the current rows' primary
		// keys.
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

	/**
	 * 单数据新增、删除、更新---------------------------------------------------------------
	 */

	@Override
	public void createNewDataHis(Long boId, IDataModel dataModel) {

	}

	/**
	 * Prepares a single draft version without saving it. It forces datastatus -5 and points the
	 * current row's mvid at the draft. If the draft has no creating event yet, a new -5 event is
	 * saved and its id and time go into ce and cedt.
	 */
	@Override
	public void batchSaveNewDataHis(DynamicObject hisDy) {

		hisDy.set("datastatus", "-5");
		SWCHisBaseDataHelper.getAndSetHisShowName(hisDy);
		this.afterSaveNewDataHis(hisDy);
		// A version that already has a creating event keeps it and gets no new event.
		if (hisDy.getLong("ce") != 0) {
			return;
		}
		DynamicObject operateEventDy = this.operateEvent(hisDy.getLong("bo"), "-5", this.currEntityNumber, "1");
		DynamicObject eventObj = (DynamicObject) eventHelper.saveOne(operateEventDy);
		hisDy.set("ce", eventObj.getLong("id"));
		hisDy.set("cedt", currTime);

	}

	private void afterSaveNewDataHis(DynamicObject hisDy) {
		// 基础逻辑，处理当前表回溯mvid
		this.retrographyMVid(hisDy);
	}

	/**
	 * 基础逻辑，处理当前表回溯mvid
	 *
	 * @param hisDy
	 */
	private void retrographyMVid(DynamicObject hisDy) {

		// Only a current row with no mvid yet is pointed at this draft and flagged ismodify, so an
		// existing draft pointer is kept.
		QFilter filter = new QFilter("id", "=", hisDy.getLong("bo"));
		DynamicObject[] currDys = serviceHelper.query("id,mvid,ismodify", new QFilter[] { filter });
		List<DynamicObject> updateDys = new ArrayList<>(currDys.length);
		for (DynamicObject dynamicObject : currDys) {
			if (dynamicObject.getLong("mvid") == 0) {
				dynamicObject.set("mvid", hisDy.getLong("id"));
				dynamicObject.set("ismodify", Boolean.TRUE);
				updateDys.add(dynamicObject);
			}
		}
		serviceHelper.save(updateDys.toArray(new DynamicObject[updateDys.size()]));
	}

	/**
	 * 单数据更新 --------------------------------------------------------
	 */

	@Override
	public List<DynamicObject> batchSaveAndConfirmDataHis(List<DynamicObject> hisDyList, String opType) {

		// A null operation type counts as insert. With insert, confirmation shortens the
		// neighbouring versions instead of voiding the following one.
		if (opType == null) {
			opType = "insert";
		}

		// Only a single-row call goes through batchSaveNewDataHis, which marks the row -5 and sets
		// mvid and its creating event. Larger lists are saved as given.
		if (hisDyList.size() == 1) {
			this.batchSaveNewDataHis(hisDyList.get(0));
		}

		// 数据保存
		for (DynamicObject hisDy : hisDyList) {
			this.setDefaultValue(hisDy);
		}
		// Confirmation works on the saved rows returned by the helper, not on the input list.
		DynamicObject[] hisDysSave = (DynamicObject[]) hisServiceHelper.save(hisDyList.toArray(new DynamicObject[hisDyList.size()]));
		// 数据确认
		return this.batchConfirmDataHis(Arrays.asList(hisDysSave), opType);
	}

	/**
	 * A missing start defaults to today's date and a missing end to the default end date. creator
	 * and createtime are set together only when creator is empty, while modifier and modifytime
	 * are always set.
	 */
	private void setDefaultValue(DynamicObject hisDy) {
		if (hisDy.getDate("bsed") == null) {
			hisDy.set("bsed", this.todayDateWithoutTime);
		}
		if (hisDy.getDate("bsled") == null) {
			hisDy.set("bsled", this.getDefBsled());
		}
		if (hisDy.get("creator") == null) {
			hisDy.set("creator", this.userId);
			hisDy.set("createtime", this.currTime);
		}
		hisDy.set("modifier", this.userId);
		hisDy.set("modifytime", this.currTime);
	}

	/**
	 * Loads everything confirmation needs in bulk: the current rows, all versions of the same
	 * business objects in status 0, 1, 2 or -5 ordered by bo then bsed, and the events of both the
	 * input and the stored versions. Returns null for an empty list, otherwise the re-queried rows
	 * that were confirmed.
	 */
	public List<DynamicObject> batchConfirmDataHis(List<DynamicObject> hisDyList, String opType) {

		if (CollectionUtils.isEmpty(hisDyList)) {
			return null;
		}

		List<Long> boIds = new ArrayList<>(hisDyList.size());
		List<Long> ceIds = new ArrayList<>(hisDyList.size());
		Set<Long> currHisIds = new HashSet<>(hisDyList.size());

		for (DynamicObject hisDy : hisDyList) {
			currHisIds.add(hisDy.getLong("id"));
			boIds.add(hisDy.getLong("bo"));
			ceIds.add(hisDy.getLong("ce"));
		}

		// 业务数据批量获取
		QFilter currFilter = new QFilter("id", "in", boIds);
		String currProp = SWCHisBaseDataHelper.getSelectProperties(this.currEntityNumber);
		DynamicObject[] currDys = serviceHelper.query(currProp, new QFilter[] { currFilter });
		Map<Long, DynamicObject> currDyMap = convertArrayToMap(currDys, "id");

		// 历史数据批量获取
		List<String> status = new ArrayList<>(3);
		status.add("0");
		status.add("1");
		status.add("2");
		status.add("-5");
		// -5 rows are loaded so the input drafts can be found again. convertArrayToMapList keeps
		// only 0, 1 and 2 in the per-bo lists, so drafts never act as neighbours.
		QFilter hisFilter = new QFilter("datastatus", "in", status);
		hisFilter.and("bo", "in", boIds);
		String hisProp = SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber);
		String orderBys = "bo,bsed";
		DynamicObject[] hisDys = hisServiceHelper.query(hisProp, new QFilter[] { hisFilter }, orderBys);
		// Each per-bo list is in bsed order because of the query's ordering, and the backward walk
		// in batchConfirmDataHisOne depends on that.
		Map<Long, List<DynamicObject>> validHisDyMap = convertArrayToMapList(hisDys, "bo", true);

		// 添加历史数据事件ID
		for (DynamicObject hisDy : hisDys) {
			// Events of every stored version are needed, because the neighbours' events are
			// updated during confirmation.
			ceIds.add(hisDy.getLong("ce"));
		}

		// 事件数据批量获取
		QFilter eventFilter = new QFilter("id", "in", ceIds);
		DynamicObject[] eventDys = eventHelper.query("id,operateuser,operatedate,status,modifier,modifier,modifytime",
				new QFilter[] { eventFilter });
		Map<Long, DynamicObject> eventDyMap = this.convertArrayToMap(eventDys, "id");

		// 被确认的集合取重新查询出的数据
		hisDyList = getNewHisDyList(hisDys, currHisIds);

		// 数据集合查询完毕，开始处理数据
		this.batchConfirmDataHisCore(hisDyList, currDyMap, validHisDyMap, eventDyMap, opType);

		return hisDyList;
	}

	/**
	 * 仅且获取需要被确认的数据
	 *
	 * @param hisDys
	 * @param currHisIds
	 * @return
	 */
	private List<DynamicObject> getNewHisDyList(DynamicObject[] hisDys, Set<Long> currHisIds) {
		// Keeps the re-queried instances rather than the caller's, so each confirmed row is the
		// same object as its entry in the per-bo lists, and getHisDysNew removes it by reference.
		// Input rows not found among the loaded statuses are dropped.
		List<DynamicObject> hisDyList = new ArrayList<>(hisDys.length);
		for (DynamicObject hisDy : hisDys) {
			if (currHisIds.contains(hisDy.getLong("id"))) {
				hisDyList.add(hisDy);
			}
		}
		return hisDyList;
	}

	/**
	 * Groups rows by the given long property, keeping input order within each group. With
	 * isOnlyNeedValidStatus, only statuses 0, 1 and 2 are kept, so a bo with none of them has no
	 * entry and its lookup returns null.
	 */
	private Map<Long, List<DynamicObject>> convertArrayToMapList(DynamicObject[] dys, String prop,
			boolean isOnlyNeedValidStatus) {
		Map<Long, List<DynamicObject>> result = new HashMap<>(16);

		// 是否需要过滤状态
		Set<String> status = new HashSet<>(3);
		status.add("0");
		status.add("1");
		status.add("2");

		List<DynamicObject> hisList = null;
		for (DynamicObject dy : dys) {

			if (!isOnlyNeedValidStatus || status.contains(dy.getString("datastatus"))) {

				hisList = result.get(dy.getLong(prop));
				if (hisList == null) {
					hisList = new ArrayList<>(10);
					result.put(dy.getLong(prop), hisList);
				}
				hisList.add(dy);
			}
		}
		return result;
	}

	/**
	 * Keys rows by a long property. Collectors.toMap throws IllegalStateException on a repeated
	 * key, so the property must be unique within the array.
	 */
	private Map<Long, DynamicObject> convertArrayToMap(DynamicObject[] dys, String prop) {
		return Arrays.asList(dys).stream().collect(Collectors.toMap(hisDy -> hisDy.getLong(prop), hisDy -> hisDy));
	}

	/**
	 * Runs the per-row confirmation, stamps modifier and modifytime on every collected row, and
	 * writes the three buckets with update. The mvid pointers are recomputed last, after the new
	 * statuses are stored, because the recomputation reads the remaining drafts from the database.
	 */
	private void batchConfirmDataHisCore(List<DynamicObject> hisDyList, Map<Long, DynamicObject> currDyMap,
			Map<Long, List<DynamicObject>> hisDyMap, Map<Long, DynamicObject> eventDyMap, String opType) {

		Map<String, Set<DynamicObject>> result = new HashMap<>(hisDyList.size());
		result.put(KEY_CURR, new HashSet<>(16));
		result.put(KEY_HIS, new HashSet<>(16));
		result.put(KEY_EVENT, new HashSet<>(16));
		List<Long> hisBoList = new ArrayList<>(10);
		for (DynamicObject currHisDy : hisDyList) {
			// 处理每一个被确认的单据
			this.batchConfirmDataHisOne(currHisDy, currDyMap.get(currHisDy.getLong("bo")),
					hisDyMap.get(currHisDy.getLong("bo")), eventDyMap, result, opType);
			hisBoList.add(currHisDy.getLong("bo"));
		}

		// 修改人
		this.setSysField(result);

		// 操作入库
		DynamicObject[] type = new DynamicObject[0];
		serviceHelper.update(result.get(KEY_CURR).toArray(type));
		hisServiceHelper.update(result.get(KEY_HIS).toArray(type));
		eventHelper.update(result.get(KEY_EVENT).toArray(type));
		this.retrographyUpdateMVid(hisBoList);

	}

	/**
	 * Bucket-map overload: every current, history and event row is stamped, and modifier is set
	 * only when the user id is non-empty.
	 */
	private void setSysField(Map<String, Set<DynamicObject>> result) {

		for (Map.Entry<String, Set<DynamicObject>> entry : result.entrySet()) {
			for (DynamicObject dy : entry.getValue()) {
				if (StringUtils.isNotEmpty(this.userId)) {
					dy.set("modifier", Long.valueOf(this.userId));
				}
				dy.set("modifytime", this.currTime);
			}
		}

	}

	/**
	 * 单对象历史数据更新
	 *
	 * @param currHisDy
	 * @param currDy
	 * @param hisDys
	 * @param eventDyMap
	 * @param result
	 */
	private void batchConfirmDataHisOne(DynamicObject currHisDy, DynamicObject currDy, List<DynamicObject> hisDys,
			Map<Long, DynamicObject> eventDyMap, Map<String, Set<DynamicObject>> result, String opType) {

		// A version whose business row no longer exists in the current table is skipped without
		// changes.
		if (currDy == null) {
			return;
		}

		// 前移后移，单据数据状态更新
		Date bsedDate = currHisDy.getDate("bsed");

		// The creating event becomes the effecting event, and ee is then used for every event
		// lookup below.
		currHisDy.set("ee", currHisDy.get("ce"));

		// 3 去掉本条的数据
		List<DynamicObject> hisDysNew = this.getHisDysNew(hisDys, currHisDy);
		// 4 hisDysNew 为空，得到新的待处理历史数据-----start---
		if (CollectionUtils.isEmpty(hisDysNew)) {
			// With no other valid version, this one is both the first and the last. It is pending
			// if it starts after today. Otherwise effectingDataHis decides between effective and
			// expired, with no neighbours.
			currHisDy.set("isnewbo", Boolean.TRUE);
			currHisDy.set("islastversion", Boolean.TRUE);
			if (bsedDate.after(this.todayDateWithoutTime)) {
				// 真正待生效状态，此时改状态的话，无需更新current表状态（只有生效才更新current表状态）
				this.waitEffectDataHis(currHisDy, eventDyMap.get(currHisDy.getLong("ee")), result);
			} else {
				this.effectingDataHis(currHisDy, currDy, null, null, null, eventDyMap, result);
			}
			return;
		}
		// ---------------------------hisDysNew不为空--------------------------------
		// 从后到前，进行比较
		DynamicObject validHisDy = null;
		DynamicObject beforeHisDy = null;
		DynamicObject afterHisDy = null;

		boolean isEqual = false;
		boolean isConfirm = false;
		// maxBsed takes the latest existing start on the first pass. minBsed ends as the start of
		// the deciding version. Both decide below whether the new version becomes last or first.
		Date minBsed = null;
		Date maxBsed = null;

		// Walks versions from latest to earliest, with afterHisDy holding the nearest later
		// version already passed. The first version that matches or starts earlier decides the
		// case, and the loop then breaks. Example with insert: versions start on days 1, 10 and 20
		// and the new one on day 15. Day 20 is kept as afterHisDy, day 10 is ended on day 15, and
		// the new version ends on day 20.
		for (int i = hisDysNew.size() - 1; i >= 0; i--) {

			DynamicObject hisDy = hisDysNew.get(i);
			// 是否已经完成历史数据的确认流程
			isConfirm = false;
			isEqual = false;

			// 此处hisDy可能变为前一后一数据
			beforeHisDy = hisDy;

			// 获取当前有效历史数据
			if ("1".equals(hisDy.get("datastatus"))) {
				// validHisDy only ever holds an effective version at or after the deciding
				// position.
				validHisDy = hisDy;
			}

			Date bsedDateTemp = hisDy.getDate("bsed");

			// 记录最大生效日期
			if (maxBsed == null) {
				maxBsed = bsedDateTemp;
			}
			// 最后一次赋值为最小生效日期
			minBsed = bsedDateTemp;

			// 2.1 相同 isEqual
			if (bsedDate != null && bsedDateTemp != null) {
				isEqual = bsedDate.equals(bsedDateTemp);
			}
			// Same start as an existing version: that version is voided (-2) and the new one takes
			// its place. Its earlier neighbour, if any, becomes beforeHisDy, and the later
			// neighbour bounds the new version's end.
			if (isEqual) {

				// 作废自己
				isConfirm = true;
				this.deleteHisDyByConfirm(hisDy, currHisDy, result, eventDyMap);

				// 2.1.1 如果相等是最大生效日期，则清空
				if (maxBsed.compareTo(bsedDateTemp) == 0) {
					// If the voided version was the latest, clearing maxBsed lets the new version
					// become last.
					maxBsed = null;
				}

				// 清空beforeHisDy
				beforeHisDy = null;

				// 前一条数据为beforeHisDy
				if (i >= 1) {
					beforeHisDy = hisDysNew.get(i - 1);
					// The earlier neighbour records the new version's ee as its last-ending event
					// right away, and effectingDataHis may later expire it.
					beforeHisDy.set("lee", currHisDy.getLong("ee"));
					result.get(KEY_HIS).add(beforeHisDy);
				}

				// 衔接后一版本
				if (afterHisDy != null) {
					// Without a later neighbour, the new version keeps its own bsed end.
					currHisDy.set("bsled", afterHisDy.getDate("bsed"));
					currHisDy.set("lee", afterHisDy.getLong("ee"));
					result.get(KEY_HIS).add(currHisDy);
				}
			}

			// 2.2 不相同，在list中做相应处理
			// 2.2.1 确认点在mainModel之前，说明新版本
			// formDate < modelDate
			if (!isEqual && bsedDateTemp.before(bsedDate)) {

				// The first version found that starts earlier is ended at the new start date. If
				// there is a later neighbour, insert keeps it and ends the new version at its
				// start. Any other opType voids that neighbour and links to the version after it.
				isConfirm = true;

				// hisDy为最近的生效时间，把它的生效结束日期置为新记录的生效日期
				hisDy.set("bsled", currHisDy.getDate("bsed"));
				hisDy.set("lee", currHisDy.getLong("ee"));
				result.get(KEY_HIS).add(hisDy);

				// 前移后移
				if (afterHisDy != null) {
					// 前移
					if ("insert".equals(opType)) {
						currHisDy.set("bsled", afterHisDy.getDate("bsed"));
						currHisDy.set("lee", afterHisDy.getLong("ee"));
						result.get(KEY_HIS).add(currHisDy);
					} else {
						// 后移：作废后一个版本
						this.deleteHisDyByConfirm(afterHisDy, currHisDy, result, eventDyMap);
						// hisDysNew从0开始，afterHisDy为hisDysNew[i+1]
						// 清空afterHisDy
						maxBsed = null;
						afterHisDy = null;

						// Index i+2 is the version after the voided one. If it does not exist, the
						// new version keeps its own bsled and maxBsed stays null, so the new
						// version becomes last.
						if (i + 2 <= hisDysNew.size() - 1) {
							afterHisDy = hisDysNew.get(i + 2);
							maxBsed = afterHisDy.getDate("bsed");
							currHisDy.set("bsled", afterHisDy.getDate("bsed"));
							currHisDy.set("lee", afterHisDy.getLong("ee"));
							result.get(KEY_HIS).add(currHisDy);
						}
					}
				}

			}
			// 2.3 生效日期早于第一个版本
			if (!isEqual && i == 0 && bsedDate.before(bsedDateTemp)) {

				// Reached only at index 0, when the new start is earlier than every version, so
				// there is no earlier neighbour. Insert ends the new version at the first
				// version's start. Any other opType voids the first version and links to the
				// second.
				isConfirm = true;

				beforeHisDy = null;
				afterHisDy = hisDy;

				if ("insert".equals(opType)) {
					// 前移：本版本的生效结束日期置为后一记录的生效日期
					currHisDy.set("bsled", hisDy.getDate("bsed"));
					currHisDy.set("lee", hisDy.getLong("ee"));
					result.get(KEY_HIS).add(currHisDy);
					if (maxBsed == null) {
						maxBsed = bsedDateTemp;
					}
				} else {
					// 后移：作废第一个版本
					this.deleteHisDyByConfirm(afterHisDy, currHisDy, result, eventDyMap);

					maxBsed = null;
					afterHisDy = null;
					// hisDysNew从0开始，afterHisDy为hisDysNew[i+1]
					if (i + 1 <= hisDysNew.size() - 1) {
						afterHisDy = hisDysNew.get(i + 1);
						// 更新最新的生效日期
						maxBsed = afterHisDy.getDate("bsed");
						currHisDy.set("bsled", afterHisDy.getDate("bsed"));
						currHisDy.set("lee", afterHisDy.getLong("ee"));
						result.get(KEY_HIS).add(currHisDy);
					}
				}

			}

			// 到最前一个版本，若未处理，待后续处理
			if (!isConfirm) {
				// 保留之前所被确认数据记录
				afterHisDy = hisDy;
				// This version did not decide the case. It has just been kept as the later
				// neighbour, and the walk moves to the next earlier version.
				continue;
			}

			// -----------------------哪一个数据做了处理变动-----------------------
			// 3、2.2前移/后移 + 2.1 相同+ 2.3 第一个版本
			// 设置事件状态、实际生效起始结束日期、本版本和前一个版本状态
			if (bsedDate.after(this.todayDateWithoutTime)) {
				// A start after today only makes the version pending. Otherwise effectingDataHis
				// settles the new version and expires beforeHisDy.
				this.waitEffectDataHis(currHisDy, eventDyMap.get(currHisDy.getLong("ee")), result);
			} else {
				this.effectingDataHis(currHisDy, currDy, validHisDy, beforeHisDy, afterHisDy, eventDyMap, result);
			}

			// 如果maxBsed为空或生效日期小于当前生效日期，则当前版本为最后一个版本
			if (maxBsed == null || maxBsed.before(bsedDate)) {
				// The new version becomes last when no later start remains or the latest existing
				// start is earlier. The deciding version then loses that flag.
				currHisDy.set("islastversion", Boolean.TRUE);
				result.get(KEY_HIS).add(currHisDy);

				hisDy.set("islastversion", Boolean.FALSE);
				result.get(KEY_HIS).add(hisDy);
			}

			// 如果当前版本为第一版，则需要更新第一个版本（考虑到前移）
			if (i == 0 && (minBsed == null || !minBsed.before(bsedDate))) {
				// 当前版本的版本信息
				result.get(KEY_CURR).add(currDy);
				// Only at index 0, when the first version does not start earlier, does the new
				// version become the first. The current row is queued, and the old first version
				// loses isnewbo.
				currHisDy.set("isnewbo", Boolean.TRUE);
				result.get(KEY_HIS).add(currHisDy);

				// 原第一版本不再是第一版本
				hisDy.set("isnewbo", Boolean.FALSE);
				result.get(KEY_HIS).add(hisDy);
			}
			break;
		}

	}

	/**
	 * 任一操作，会把前一个数据状态处理，故需要去除
	 *
	 * @param hisDys
	 * @param currHisDy
	 * @return
	 */
	private List<DynamicObject> getHisDysNew(List<DynamicObject> hisDys, DynamicObject currHisDy) {
		// Returns null for a bo without valid versions, and the caller treats that as empty.
		// Removal is by reference, which relies on getNewHisDyList supplying the same instances.
		if (hisDys == null) {
			return null;
		}
		List<DynamicObject> hisDysNew = new ArrayList<>(hisDys.size());
		for (DynamicObject hisDy : hisDys) {
			if (hisDy != currHisDy) {
				hisDysNew.add(hisDy);
			}
		}
		return hisDysNew;
	}

	/**
	 * 确定时，删除一个确认的版本---伪物理删除
	 *
	 * @param hisDy
	 * @param currHisDy
	 * @param result
	 * @param eventDyMap
	 */
	private void deleteHisDyByConfirm(DynamicObject hisDy, DynamicObject currHisDy,
			Map<String, Set<DynamicObject>> result, Map<Long, DynamicObject> eventDyMap) {
		// Voids the version by setting status -2 instead of deleting it. The confirming version's
		// ee is recorded as the deleting and last-modifying event, both flags are cleared, and the
		// voided version's own effecting event is set to -2.
		hisDy.set("datastatus", "-2");
		// 删除原因，由哪一个删除
		hisDy.set("lde", currHisDy.get("ee"));
		hisDy.set("ldedt", this.currTime);
		hisDy.set("lme", currHisDy.get("ee"));
		hisDy.set("lmedt", this.currTime);
		hisDy.set("isnewbo", Boolean.FALSE);
		hisDy.set("islastversion", Boolean.FALSE);
		result.get(KEY_HIS).add(hisDy);
		// event, 通过id获取事件信息
		this.modifyEventStatus(eventDyMap, hisDy.get("ee"), "-2", result);
	}

	/**
	 * 修改事件信息
	 *
	 * @param eventDyMap
	 * @param eventId
	 * @param status
	 * @param result
	 */
	private void modifyEventStatus(Map<Long, DynamicObject> eventDyMap, Object eventId, String status,
			Map<String, Set<DynamicObject>> result) {

		// The key is passed as an Object, so an event that was not loaded, or whose key does not
		// match, is left as it is.
		DynamicObject eventDy = eventDyMap.get(eventId);

		if (eventDy != null) {
			if (StringUtils.isNotEmpty(this.userId)) {
				eventDy.set("operateuser", Long.valueOf(this.userId));
			}
			eventDy.set("operatedate", this.currTime);
			eventDy.set("status", status);
			result.get(KEY_EVENT).add(eventDy);
		}
	}

	private void effectingDataHis(DynamicObject currHisDy, DynamicObject currDy, DynamicObject validHisDy,
			DynamicObject beforeHisDy, DynamicObject afterHisDy, Map<Long, DynamicObject> eventDyMap,
			Map<String, Set<DynamicObject>> result) {

		// 生效检查

		Date bsedDate = currHisDy.getDate("bsed");
		Date bsledDate = currHisDy.getDate("bsled");
		boolean effect = false;
		// A version is effective when bsed is on or before today and bsled is after today, so the
		// end day is excluded. Example: with today as day 15, a range of days 10 to 20 gives 1,
		// and a range of days 10 to 15 gives 2.
		if (!this.todayDateWithoutTime.before(bsedDate) && this.todayDateWithoutTime.before(bsledDate)) {
			effect = true;
		}

		// 生效和失效
		String status = effect ? "1" : "2";

		// 更新事件状态
		DynamicObject eventDy = eventDyMap.get(currHisDy.getLong("ee"));
		if (eventDy != null) {
			if (StringUtils.isNotEmpty(this.userId)) {
				eventDy.set("operateuser", Long.valueOf(this.userId));
			}
			eventDy.set("operatedate", this.currTime);
			eventDy.set("status", status);
			result.get(KEY_EVENT).add(eventDy);
		}

		// The earlier version is expired (2) now. Its actual end is currTime, its last-ending and
		// last-modifying event becomes the new version's ee, and its event is set to 2.
		if (beforeHisDy != null) {
			beforeHisDy.set("datastatus", "2");
			beforeHisDy.set("lee", currHisDy.getLong("ee"));
			beforeHisDy.set("leedt", this.currTime);
			beforeHisDy.set("brled", this.currTime);
			beforeHisDy.set("brledt", this.currTime.getTime());
			beforeHisDy.set("lme", beforeHisDy.getLong("lee"));
			beforeHisDy.set("lmedt", this.currTime);
			result.get(KEY_HIS).add(beforeHisDy);

			// 更新事件状态
			this.modifyEventStatus(eventDyMap, beforeHisDy.get("ee"), "2", result);
		}

		// 设置实际生效起始结束日期
		if (!effect) {
			// 本版本状态失效
			currHisDy.set("eedt", this.currTime);
			// A version whose range has already ended is recorded as starting and ending at
			// currTime in a single step, with status 2.
			currHisDy.set("lme", currHisDy.getLong("ee"));
			currHisDy.set("lmedt", this.currTime);
			currHisDy.set("bred", this.currTime);
			currHisDy.set("bredt", this.currTime.getTime());
			currHisDy.set("leedt", this.currTime);
			currHisDy.set("brled", this.currTime);
			currHisDy.set("brledt", this.currTime.getTime());
			currHisDy.set("datastatus", status);
			result.get(KEY_HIS).add(currHisDy);

		} else {
			// 前移或者第一个版本
			currHisDy.set("bred", this.currTime);
			currHisDy.set("bredt", this.currTime.getTime());
			currHisDy.set("eedt", this.currTime);
			currHisDy.set("lme", currHisDy.getLong("ee"));
			currHisDy.set("lmedt", this.currTime);
			currHisDy.set("datastatus", status);
			result.get(KEY_HIS).add(currHisDy);
		}

		// With a later version, that version's ee becomes this one's last-ending event. For an
		// expired version it is also recorded as the last-modifying event.
		if (afterHisDy != null) {
			currHisDy.set("lee", afterHisDy.get("ee"));
			if (!effect) {
				currHisDy.set("leedt", this.currTime);
				currHisDy.set("lme", currHisDy.getLong("lee"));
				currHisDy.set("lmedt", this.currTime);
			}
			result.get(KEY_HIS).add(currHisDy);
		}

		// 当前表数据直接修改
		if (effect) {
			// Only an effective version is copied into the current row, so an expired or pending
			// version leaves the business row unchanged.
			this.copyHisDyToCurrDy(currHisDy, currDy);
			result.get(KEY_CURR).add(currDy);
		}

	}

	/**
	 * Copies history fields into the current row, passing an ignore set of status, enable,
	 * creator, createtime and ctrlstrategy. The key map takes id from bo, vid from the history id,
	 * and the configured date fields from bsed and bsled. id is then set from bo explicitly.
	 */
	private void copyHisDyToCurrDy(DynamicObject currHisDy, DynamicObject currDy) {
		Set<String> ignoreKeysSet = this.getIgnoreKeysSet();
		Map<String, String> transKeyMap = this.getTransKeyMapHisDyToCurrDy();
		SWCHisBaseDataHelper.transferDynamicObject(currHisDy, currDy, ignoreKeysSet, transKeyMap);
		currDy.set("id", currHisDy.get("bo"));
	}

	/**
	 * 将currDy转化为数据历史表数据
	 *
	 * @param currDy
	 * @param toEntity
	 *            目标历史实体
	 * @return
	 */
	public DynamicObject copyCurrDyToHisDy(DynamicObject currDy, String toEntity) {
		// Builds an unsaved history row of the given entity from a current row, using the same
		// ignore set and key map as the add path, then sets its show name.
		Set<String> ignoreKeysSet = BaseDataCommonTimeSeqHisService.getCompareIgnoreKeySet();
		Map<String, String> transKeyMap = this.getTransKeyMapCurrDyToHisDy();
		// 准备用于比较的历史数据
		DynamicObject hisDyn = SWCHisBaseDataHelper.transferDynamicObject(currDy, toEntity, ignoreKeysSet, transKeyMap);
		SWCHisBaseDataHelper.getAndSetHisShowName(hisDyn);
		return hisDyn;
	}

	/**
	 * 当前表转历史表的字段映射（key为历史表字段，value为当前表字段）
	 *
	 * @return
	 */
	private Map<String, String> getTransKeyMapCurrDyToHisDy() {
		// Example: when bsedFieldName is abc, the history field bsed is filled from the current
		// field abc.
		Map<String, String> map = new HashMap<>();
		map.put("bo", "id");
		map.put("bsed", this.bsedFieldName);
		map.put("bsled", this.bsledFieldName);
		return map;
	}

	/**
	 * 待生效修改 设置事件状态、操作人、操作时间
	 *
	 * @param currHisDy
	 * @param eventDy
	 * @param result
	 */
	private void waitEffectDataHis(DynamicObject currHisDy, DynamicObject eventDy,
			Map<String, Set<DynamicObject>> result) {
		// 设置状态为待生效
		eventDy.set("status", "0");
		// eventDy is dereferenced without a null check, so it must have been loaded. Only the
		// event and the history row change; the current row stays as it is.
		if (StringUtils.isNotEmpty(this.userId)) {
			eventDy.set("operateuser", Long.valueOf(this.userId));
		}
		eventDy.set("operatedate", this.currTime);
		result.get(KEY_EVENT).add(eventDy);
		currHisDy.set("datastatus", "0");
		result.get(KEY_HIS).add(currHisDy);
	}

	/**
	 * Ignore set passed when a version is copied into the current row, covering its status, enable
	 * flag, creation data and control strategy.
	 */
	private Set<String> getIgnoreKeysSet() {
		Set<String> keySet = Sets.newHashSetWithExpectedSize(4);
		keySet.add("status");
		keySet.add("enable");
		keySet.add("creator");
		keySet.add("createtime");
		keySet.add("ctrlstrategy");

		return keySet;
	}

	/**
	 * 历史表转当前表的字段映射（key为当前表字段，value为历史表字段）
	 *
	 * @return
	 */
	private Map<String, String> getTransKeyMapHisDyToCurrDy() {
		// Reverse of the current-to-history map, plus vid taken from the history id, so copying an
		// effective version also points the current row at it.
		Map<String, String> map = new HashMap<>();
		map.put("id", "bo");
		map.put("vid", "id");
		map.put(this.bsedFieldName, "bsed");
		map.put(this.bsledFieldName, "bsled");
		return map;
	}

	/**
	 * 删除单据数据信息 --------------------------------
	 */

	@Override
	public void batchDeleteDataHis(List<DynamicObject> hisDyList) {

		// Drafts (-5) are removed physically along with their events. Null rows and rows already
		// voided (-2) are ignored. All other statuses are voided and their neighbours relinked,
		// and physical deletion runs first.
		if (CollectionUtils.isEmpty(hisDyList)) {
			return;
		}

		List<Long> deleteIdList = new ArrayList<>(10);
		List<Long> deleteBoList = new ArrayList<>(10);
		List<DynamicObject> updateList = new ArrayList<>(10);

		// 根据状态初步分离数据
		for (DynamicObject hisDy : hisDyList) {

			// hisDy可能会被找不到
			if (hisDy == null) {
				continue;
			}

			String status = hisDy.getString("datastatus");

			// 过滤已删除的数据
			if ("-2".equals(status)) {
				continue;
			}

			// 物理删除的数据
			if ("-5".equals(status)) {
				deleteIdList.add(hisDy.getLong("id"));
				deleteBoList.add(hisDy.getLong("bo"));
				continue;
			}

			// 逻辑删除，更新时处理事件
			updateList.add(hisDy);
		}

		this.batchPhysicsDeleteDataHis(deleteIdList, deleteBoList);

		this.batchLogicDeleteDataHis(updateList);

	}

	/**
	 * 物理删除（状态为-5)
	 *
	 * @param deleteIdList
	 * @param deleteBoList
	 */
	private void batchPhysicsDeleteDataHis(List<Long> deleteIdList, List<Long> deleteBoList) {
		if (CollectionUtils.isEmpty(deleteIdList)) {
			return;
		}
		// Each draft's creating event id is read before deletion, because it cannot be found once
		// the row is gone. Events and rows are then deleted, mvid is recomputed from the remaining
		// drafts, and vid is cleared where it pointed at a deleted row.
		List<Long> deleteEventIdList = new ArrayList<>(10);
		QFilter hisFilter = new QFilter("id", "in", deleteIdList);
		DynamicObjectCollection hisDys = hisServiceHelper.queryOriginalCollection("ce",
				new QFilter[] { hisFilter });
		for (DynamicObject dy : hisDys) {
			deleteEventIdList.add(dy.getLong("ce"));
		}
		eventHelper.delete(deleteEventIdList.toArray());
		hisServiceHelper.delete(deleteIdList.toArray());

		this.retrographyUpdateMVid(deleteBoList);

		checkAndUpdateVid(deleteIdList, deleteBoList);
	}

	/**
	 * Resets vid to 0 only on current rows whose vid named one of the deleted drafts. Nothing is
	 * written when none match.
	 */
	private void checkAndUpdateVid(List<Long> deleteIdList, List<Long> deleteBoList) {
		// 判定是否需要修改vid
		QFilter filter = new QFilter("id", "in", deleteBoList);
		filter.and("vid", "in", deleteIdList);
		DynamicObject[] currDys = serviceHelper.query("id,vid", new QFilter[] { filter });
		if (currDys == null || currDys.length < 1) {
			return;
		}
		for (DynamicObject dy : currDys) {
			dy.set("vid", 0);
		}
		serviceHelper.update(currDys);
	}

	/**
	 * Recomputes each current row's draft pointer from the -5 versions still stored. Example: with
	 * drafts starting on days 5 and 8 and mvid pointing at a deleted id, mvid becomes the day-8
	 * draft and ismodify is set true. With no drafts, mvid becomes 0 and ismodify false. A valid
	 * mvid is kept, and every loaded row is saved whether changed or not.
	 */
	private void retrographyUpdateMVid(List<Long> boList) {
		QFilter filter = new QFilter("id", "in", boList);
		DynamicObject[] currDys = serviceHelper.query("id,mvid,ismodify", new QFilter[] { filter });

		QFilter hisFilter = new QFilter("bo", "in", boList);
		hisFilter.and("datastatus", "=", "-5");
		DynamicObject[] hisDys = hisServiceHelper.query("id,bo,mvid,ismodify", new QFilter[] { hisFilter },
				"bsed desc");

		// With no status filter every loaded draft is grouped, and the bsed desc order puts the
		// newest first in each group.
		Map<Long, List<DynamicObject>> hisDyMap = this.convertArrayToMapList(hisDys, "bo", false);
		Set<Object> hisIds = getHisIds(hisDys, "id");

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
		serviceHelper.save(updateDys.toArray(new DynamicObject[updateDys.size()]));
	}

	private Set<Object> getHisIds(DynamicObject[] hisDys, String prop) {
		Set<Object> hisPropValues = new HashSet<>(hisDys.length);
		for (DynamicObject dynamicObject : hisDys) {
			hisPropValues.add(dynamicObject.get(prop));
		}
		return hisPropValues;
	}

	/**
	 * 逻辑删除
	 *
	 * @param LogicDelHisList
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

		// 业务数据批量获取
		QFilter currFilter = new QFilter("id", "in", boIds);
		String currProp = SWCHisBaseDataHelper.getSelectProperties(this.currEntityNumber);
		DynamicObject[] currDys = serviceHelper.query(currProp, new QFilter[] { currFilter });
		Map<Long, DynamicObject> currDyMap = convertArrayToMap(currDys, "id");

		// 历史数据批量获取---获取所有历史为了全部追溯
		List<String> status = new ArrayList<>(3);
		status.add("0");
		status.add("1");
		status.add("2");
		// Only valid versions 0, 1 and 2 are loaded as neighbours, so drafts and voided rows take
		// no part in relinking.
		QFilter hisFilter = new QFilter("datastatus", "in", status);
		hisFilter.and("bo", "in", boIds);
		String hisProp = SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber);
		String orderBys = "bo,bsed";
		DynamicObject[] hisDys = hisServiceHelper.query(hisProp, new QFilter[] { hisFilter }, orderBys);
		Map<Long, List<DynamicObject>> hisDyMap = convertArrayToMapList(hisDys, "bo", true);

		for (DynamicObject hisDy : hisDys) {
			ceIds.add(hisDy.getLong("ce"));
		}

		// 事件数据批量获取
		QFilter eventFilter = new QFilter("id", "in", ceIds);
		DynamicObject[] eventDys = eventHelper.query("id,operateuser,operatedate,status,modifier,modifier,modifytime",
				new QFilter[] { eventFilter });
		Map<Long, DynamicObject> eventDyMap = convertArrayToMap(eventDys, "id");

		this.batchLogicDeleteDataHisCore(LogicDelHisList, currDyMap, hisDyMap, eventDyMap);
	}

	/**
	 * 逻辑删除核心处理
	 *
	 * @param LogicDelHisList
	 * @param currDyMap
	 * @param hisDyMap
	 * @param eventDyMap
	 */
	private void batchLogicDeleteDataHisCore(List<DynamicObject> LogicDelHisList,
			Map<Long, DynamicObject> currDyMap, Map<Long, List<DynamicObject>> hisDyMap,
			Map<Long, DynamicObject> eventDyMap) {

		// Uses the same bucket scheme as confirmation. mvid is not recomputed here, because this
		// path never receives drafts.
		Map<String, Set<DynamicObject>> result = new HashMap<>(LogicDelHisList.size());
		result.put(KEY_CURR, new HashSet<>(16));
		result.put(KEY_HIS, new HashSet<>(16));
		result.put(KEY_EVENT, new HashSet<>(16));

		for (DynamicObject currHisDy : LogicDelHisList) {
			// 处理每一个被删除的单据
			this.batchLogicDeleteDataHisOne(currHisDy, currDyMap.get(currHisDy.getLong("bo")),
					hisDyMap.get(currHisDy.getLong("bo")), eventDyMap, result);
		}

		this.setSysField(result);

		// 操作入库
		DynamicObject[] type = new DynamicObject[0];
		serviceHelper.update(result.get(KEY_CURR).toArray(type));
		hisServiceHelper.update(result.get(KEY_HIS).toArray(type));
		eventHelper.update(result.get(KEY_EVENT).toArray(type));

	}

	/**
	 * 单历史逻辑删除
	 *
	 * @param currHisDy
	 * @param currDy
	 * @param hisDys
	 * @param eventDyMap
	 * @param result
	 */
	private void batchLogicDeleteDataHisOne(DynamicObject currHisDy, DynamicObject currDy,
			List<DynamicObject> hisDys, Map<Long, DynamicObject> eventDyMap, Map<String, Set<DynamicObject>> result) {

		// Nothing happens when the business object has no valid version loaded.
		if (CollectionUtils.isEmpty(hisDys)) {
			return;
		}

		// 被删除版本的生效日期
		Date bsedDate = currHisDy.getDate("bsed");

		DynamicObject beforeHisDy = null;
		DynamicObject afterHisDy = null;
		String status = null;

		// 排除-2后，再处理
		List<DynamicObject> newHisDys = this.getHisDysExcludeDelete(hisDys);

		// 1 做循环，处理lee、lde
		for (int i = newHisDys.size() - 1; i >= 0; i--) {

			// modelDate相等，作废
			DynamicObject hisDy = newHisDys.get(i);
			status = hisDy.getString("datastatus");

			// The version to remove is found by its start date, not its id, and the loop does not
			// stop after a match. Example: with versions on days 1, 10 and 20, deleting day 10
			// makes day 20 the later neighbour and day 1 the earlier one, which then ends on day
			// 20.
			Date bsedDateTemp = hisDy.getDate("bsed");
			// 只处理相同数据，-2 已经排除
			if (bsedDateTemp.compareTo(bsedDate) != 0) {
				// 保留下最后一个不相等的版本
				afterHisDy = hisDy;
				continue;
			}
			// 前一条
			if (i >= 1) {
				beforeHisDy = newHisDys.get(i - 1);
			}

			// 1.1 处理前一条的生效结束日期
			this.logicDeleteDataHisDealBsled(beforeHisDy, afterHisDy, hisDy, result);
			// 1.2 根据状态值，处理业务数据，修改前一条状态
			this.logicDeleteDataHisByStatus(currDy, result, beforeHisDy, afterHisDy, status);

			// 最后一个版本
			if (i == newHisDys.size() - 1) {
				// Deleting the latest version hands the last-version flag to the one before it.
				hisDy.set("islastversion", Boolean.FALSE);
				if (beforeHisDy != null) {
					beforeHisDy.set("islastversion", Boolean.TRUE);
					result.get(KEY_HIS).add(beforeHisDy);
				}
			}

			// 第一个版本
			if (i == 0) {
				// Deleting the first version makes the later neighbour the first one, and the
				// current row is queued for update.
				hisDy.set("isnewbo", Boolean.FALSE);
				// 后一条
				if (afterHisDy != null) {
					afterHisDy.set("isnewbo", Boolean.TRUE);
					result.get(KEY_HIS).add(afterHisDy);
				}
				result.get(KEY_CURR).add(currDy);
			}

			// 1.3 更新本历史数据
			this.deleteHisDyByManual(hisDy, result, eventDyMap);
		}

	}

	/**
	 * Returns a new list without voided (-2) versions. Rows loaded by batchLogicDeleteDataHis are
	 * already limited to 0, 1 and 2.
	 */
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
	 * 生效结束日期处理
	 *
	 * @param beforeHisDy
	 * @param afterHisDy
	 * @param hisDy
	 * @param result
	 */
	private void logicDeleteDataHisDealBsled(DynamicObject beforeHisDy, DynamicObject afterHisDy, DynamicObject hisDy,
			Map<String, Set<DynamicObject>> result) {

		// With no earlier version there is nothing to extend. Otherwise the earlier version closes
		// the gap: it ends where the later one starts and takes the later one's effecting event as
		// its last-ending event. With no later version, it inherits the deleted version's end and
		// clears its last-ending fields.
		if (beforeHisDy == null) {
			return;
		}
		if (afterHisDy != null) {
			// 前一条衔接后一条
			beforeHisDy.set("bsled", afterHisDy.get("bsed"));
			beforeHisDy.set("lee", afterHisDy.getLong("ee"));
			beforeHisDy.set("leedt", afterHisDy.getDate("eedt"));
			result.get(KEY_HIS).add(beforeHisDy);
		}
		// 无后一条时，前一条取本条的生效结束日期
		else {
			beforeHisDy.set("bsled", hisDy.get("bsled"));
			beforeHisDy.set("lee", null);
			beforeHisDy.set("leedt", null);
			result.get(KEY_HIS).add(beforeHisDy);
		}
	}

	/**
	 * 根据状态处理业务数据 修改待删除状态
	 *
	 * @param currDy
	 * @param result
	 * @param beforeHisDy
	 * @param afterHisDy
	 * @param status
	 */
	private void logicDeleteDataHisByStatus(DynamicObject currDy, Map<String, Set<DynamicObject>> result,
			DynamicObject beforeHisDy, DynamicObject afterHisDy, String status) {

		// Deleting the effective version (1) reactivates the earlier one: it gets status 1, its
		// actual end is cleared, and its data is copied into the current row. Deleting an expired
		// version (2) only copies the earlier one's last-ending event and time into its
		// last-modified fields. Pending (0) needs nothing.
		switch (status) {

			case "1":
				// 删除生效版本时，前一条恢复为生效并回写当前表
				if (beforeHisDy != null) {
					beforeHisDy.set("datastatus", "1");
					beforeHisDy.set("brled", null);
					beforeHisDy.set("leedt", null);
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
			case "0":
			default:
				break;
		}
	}

	/**
	 * 手动删除,修改状态
	 *
	 * @param hisDy
	 * @param result
	 * @param eventDyMap
	 */
	private void deleteHisDyByManual(DynamicObject hisDy, Map<String, Set<DynamicObject>> result,
			Map<Long, DynamicObject> eventDyMap) {
		// Unlike deleteHisDyByConfirm, this records the version's own creating event as the
		// deleting one, and it sets that creating event, not ee, to -2.
		hisDy.set("datastatus", "-2");
		// 删除原因，由哪一个删除
		hisDy.set("lde", hisDy.get("ce"));
		hisDy.set("ldedt", this.currTime);
		hisDy.set("lme", hisDy.get("ce"));
		hisDy.set("lmedt", this.currTime);
		hisDy.set("isnewbo", Boolean.FALSE);
		hisDy.set("islastversion", Boolean.FALSE);
		result.get(KEY_HIS).add(hisDy);
		// event, 通过id获取事件信息
		this.modifyEventStatus(eventDyMap, hisDy.get("ce"), "-2", result);
	}

	/**
	 * 生效batchEffectDataHis
	 */
	@Override
	public void batchEffectDataHis() {

		// Confirms every pending version (0) whose start is on or before today as insert, which
		// makes it effective and expires its predecessor. It takes no input and covers every
		// business object in the history entity.
		QFilter hisFilter = new QFilter("datastatus", "=", "0");
		hisFilter.and("bsed", "<=", this.todayDateWithoutTime);
		String hisProp = SWCHisBaseDataHelper.getSelectProperties(this.hisEntityNumber);

		DynamicObject[] hisDys = hisServiceHelper.query(hisProp, new QFilter[] { hisFilter });

		batchConfirmDataHis(Arrays.asList(hisDys), "insert");
	}

	@Override
	public DynamicObject copyCurrDyToHisDy(DynamicObject currDy) {
		return this.copyCurrDyToHisDy(currDy, this.hisEntityNumber);
	}

	/**
	 * Like copyCurrDyToHisDy, but it passes no key map, so id, bsed and bsled are not renamed
	 * between the current and history fields.
	 */
	@Override
	public DynamicObject copyMDyToHisDy(DynamicObject currDy) {
		Set<String> ignoreKeysSet = BaseDataCommonTimeSeqHisService.getCompareIgnoreKeySet();
		// 准备用于比较的历史数据
		DynamicObject hisDyn = SWCHisBaseDataHelper.transferDynamicObject(currDy, this.hisEntityNumber, ignoreKeysSet,
				null);
		SWCHisBaseDataHelper.getAndSetHisShowName(hisDyn);
		return hisDyn;
	}

}
