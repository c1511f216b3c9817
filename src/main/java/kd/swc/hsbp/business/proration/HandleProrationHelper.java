/*
 * Gathers and maintains the data behind proration handling for a payroll calculation task.
 * getParam widens the period to whole days and loads the versioned salary-file, person, position,
 * pay and scheme records that overlap it. It returns them as one map of named maps, keyed by
 * person, salary file, organization or id, and drops item-type proration tasks whose scheme shares
 * no salary item with a calculation table. Other static methods link proration tasks to
 * calculation tables, expand main calculation rows (calmainid 0) with their child rows, and
 * insert, query or delete link rows in chunks of DEFAULT_SIZE ids. A background job is dispatched,
 * and its parameters, job info and task record id are kept in the SWC_CAL application cache, where
 * updateHandleProcess and storeProrationTasktoBackground read them back.
 */
package kd.swc.hsbp.business.proration;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.workflow.bpmn.converter.util.CollectionUtils;
import kd.swc.hsbp.business.record.TaskRecordHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.constants.SWCConstants;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description 核算销户，数据批量处理类
 */
public class HandleProrationHelper {

    /**
     * Handle state written into every calculation-proration link row created by
     * batchCreateNewCalProrationRel and createAndSaveNewCalRel.
     */
    private static final String HANDLE_STATUS_NEW = "3";
    private static final String PRORATION_TYPE_PERIOD = "1";   //核算期间
    private static final String PRORATION_TYPE_ITEM = "2";     //薪酬项目

    /**
     * Chunk size for the hand-built IN lists in queryProrationCalTask, deleteProrationCalTask and
     * deleteCalBizDataRel, so no single SQL statement carries more than this many ids.
     */
    private static final int DEFAULT_SIZE = 500;    //默认单次批量处理的数量

    private static final Log logger = LogFactory.getLog(HandleProrationHelper.class);

    /**
     * 获取核销单据的param
     *
     * @param fileIdList
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<String, Map<Long, List<DynamicObject>>> getParam(Long calPayRollTaskId, List<Long> fileIdList, Date startDate, Date endDate) {
        // Each lookup below depends on ids gathered from an earlier one, so the order matters:
        // salary files give person ids, calculation tables give table ids, and position records
        // give position bo values and admin org ids. The result always holds the same fourteen
        // keys. Any of them can map to an empty map when nothing matches.
        Map<String, Map<Long, List<DynamicObject>>> paramMap = new HashMap<>(16);
        // 预处理请求参数
        startDate = HandleProrationHelper.replaceDateTime(startDate, "00:00:00");
        // Both bounds are widened to cover whole days, so every date-range filter below includes
        // records dated on the last day at any time of day. If reformatting fails, replaceDateTime
        // returns null and the filters receive null.
        endDate = HandleProrationHelper.replaceDateTime(endDate, "23:59:59");
        // 获取薪资档案信息 // key: person.id
        paramMap.put("salaryFileListMap", HandleProrationHelper.getSalaryFileListMap(fileIdList, startDate, endDate));
        Map<Long, List<DynamicObject>> fileListMap = paramMap.get("salaryFileListMap");
        // A person with several salary-file versions in the period adds the same person id once
        // per version. The IN filters below accept the repeats.
        List<Long> personIdList = new ArrayList<>(fileIdList.size());
        for (Map.Entry<Long, List<DynamicObject>> listEntry : fileListMap.entrySet()) {
            personIdList.addAll(listEntry.getValue().stream().map((entry -> entry.getLong("person.id"))).collect(Collectors.toList()));
        }
        // 获取销户任务
        List<DynamicObject> prorationTaskList = HandleProrationHelper.getProrationTaskList(fileIdList, startDate, endDate);
        // 获取核算表信息 // key: person.id
        paramMap.put("calTableListMap", HandleProrationHelper.getCalTableListMap(calPayRollTaskId, personIdList));
        // demoCalTable stays null when no calculation table matches. In that case the effective
        // salary item list below is empty, and every item-type proration task is later removed.
        List<Long> calTableIdList = new ArrayList<>(fileIdList.size());
        Map<Long, List<DynamicObject>> calTableListMap = paramMap.get("calTableListMap");
        DynamicObject demoCalTable = null;
        for (Map.Entry<Long, List<DynamicObject>> listEntry : calTableListMap.entrySet()) {
            // Only the first table of the first map entry is kept. Its salary item entries are
            // treated as the item set for the whole calculation task.
            if (demoCalTable == null) {
                demoCalTable = listEntry.getValue().get(0);
            }
            calTableIdList.addAll(listEntry.getValue().stream().map((entry -> entry.getLong("id"))).collect(Collectors.toList()));
        }
        // 获取项目销户明细
        paramMap.put("itemProrateDetailListMap", HandleProrationHelper.getItemProrateDetailListMap(calTableIdList));
        // 获取销户-核算关联表 // key: person.id
        paramMap.put("calRelListMap", HandleProrationHelper.getCalRelListMap(calTableIdList, calTableListMap));
        // 获取人员vs信息 // key: person.id
        paramMap.put("personListMap", HandleProrationHelper.getPersonListMap(personIdList, startDate, endDate));
        // 获取个人信息vs信息 // key: person.id
        paramMap.put("personInfoListMap", HandleProrationHelper.getPersonInfoListMap(personIdList, startDate, endDate));
        // 获取任职记录vs信息 // key: salaryfile.id
        paramMap.put("empPosOrgRelListMap", HandleProrationHelper.getEmpPosOrgRelListMap(fileIdList, startDate, endDate));
        // Position records are keyed by salary file. Their bo values feed the position-entry
        // query, whose filter field is empposorgrel, and their admin org ids feed the company
        // lookup.
        Map<Long, List<DynamicObject>> empPosOrgRelListMap = paramMap.get("empPosOrgRelListMap");
        List<Long> empPosIdList = new ArrayList<>(empPosOrgRelListMap.size());
        List<Long> adminOrgIdList = new ArrayList<>(fileIdList.size());
        for (Map.Entry<Long, List<DynamicObject>> listEntry : empPosOrgRelListMap.entrySet()) {
            // The bo of each position record, not its row id, links it to its position entries.
            empPosIdList.addAll(listEntry.getValue().stream().map((entry -> entry.getLong("bo"))).collect(Collectors.toList()));
            adminOrgIdList.addAll(listEntry.getValue().stream().map((entry -> entry.getLong("adminorg.id"))).collect(Collectors.toList()));
        }
        // 获取任职经历vs信息 // key: empposorgrelid
        paramMap.put("empPosOrgRelEntryListMap", HandleProrationHelper.getEmpPosOrgRelEntryListMap(empPosIdList, startDate, endDate));
        // 获取行政组织vs信息 // key: adminorg.id
        paramMap.put("companyListMap", HandleProrationHelper.getCompanyListMap(adminOrgIdList));
        // 获取发薪信息vs信息 // key: salaryfile.id
        paramMap.put("paysettingListMap", HandleProrationHelper.getPaysettingListMap(fileIdList, startDate, endDate));
        // 获取发薪薪酬vs信息 // key: salaryfile.id
        paramMap.put("salarystruListMap", HandleProrationHelper.getSalarystruListMap(fileIdList, startDate, endDate));
        // 获取固定薪酬vs信息 // key: salaryfile.id
        paramMap.put("regularitemListMap", HandleProrationHelper.getRegularitemListMap(fileIdList, startDate, endDate));
        //获取销核算核算方案数据对象 // key id
        Set<Long> prorationSchemeIdSet = new HashSet<>(16);
        // Only schemes referenced by the loaded tasks are queried. With no tasks, the id set is
        // empty and getProrationSchemeListMap receives an empty IN list.
        if (!CollectionUtils.isEmpty(prorationTaskList)) {
            prorationSchemeIdSet.addAll(prorationTaskList.stream().map(task -> task.getLong("prorationschv.id")).collect(Collectors.toList()));
        }
        Map<Long, List<DynamicObject>> prorationSchemeListMap = HandleProrationHelper.getProrationSchemeListMap(prorationSchemeIdSet);
        paramMap.put("prorationSchemeListMap", prorationSchemeListMap);
        //有效薪酬项目
        List<Long> effectiveSalaryItemIdList = null;
        // The salary item ids come from the hsas_caltableentry entries of the chosen table.
        if (demoCalTable != null) {
            DynamicObjectCollection calTableEntries = demoCalTable.getDynamicObjectCollection("hsas_caltableentry");
            effectiveSalaryItemIdList = calTableEntries.stream().map(calTableEntry -> calTableEntry.getLong("salaryitem.id")).collect(Collectors.toList());
        } else {
            effectiveSalaryItemIdList = new ArrayList<>(0);
        }
        // filterInvalidItemProrationTask removes tasks from prorationTaskList in place. Grouping
        // by the salary file's person id keeps the date-then-creation order of
        // getProrationTaskList inside each person's list, because groupingBy preserves encounter
        // order.
        Map<Long, List<DynamicObject>> prorationTaskListMap = HandleProrationHelper.filterInvalidItemProrationTask(
                prorationTaskList, prorationSchemeListMap, effectiveSalaryItemIdList)
                .stream().collect(Collectors.groupingBy(task -> task.getLong("salaryfile.person.id")));
        paramMap.put("prorationTaskListMap", prorationTaskListMap);
        return paramMap;
    }

    /**
     * 获取核销方案
     *
     * @param prorationSchemeIdSet
     * @return
     */
    public static Map<Long, List<DynamicObject>> getProrationSchemeListMap(Set<Long> prorationSchemeIdSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_prorationschhis");
        // Ids are scheme version ids from prorationschv.id, so each map entry normally holds one
        // loaded scheme with its entries.
        QFilter qFilter = new QFilter("id", QCP.in, prorationSchemeIdSet);
        //查询
        DynamicObject[] schemes = helper.loadDynamicObjectArray(new QFilter[]{qFilter});
        if (schemes == null || schemes.length == 0) {
            return new HashMap<>(0);
        }

        // Grouping by id means each value list holds the one scheme with that id. Callers take
        // element 0.
        return Arrays.stream(schemes).collect(Collectors.groupingBy((scheme) -> scheme.getLong("id")));
    }


    /**
     * 获取核销任务
     *
     * @param fileIdList
     * @return
     */
    public static List<DynamicObject> getProrationTaskList(List<Long> fileIdList, Date startDate, Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_prorationtask");
        String selectProperties = "id,salaryfile.id,salaryfile.person.id,prorationschv.id," +
                "prorationschv.prorationtype,prorationdate,createtime,caltask.id,caltask.bo,caltask.basedataid";
        // Both ends are inclusive: a task dated exactly on startDate or endDate is returned.
        QFilter qFilter = new QFilter("prorationdate", QCP.large_equals, startDate);
        qFilter.and(new QFilter("prorationdate", QCP.less_equals, endDate));
        qFilter.and(new QFilter("salaryfile", QCP.in, fileIdList));
        qFilter.and(new QFilter("status", QCP.equals, "C"));
        // The sort order is relied on by getParam. Tasks for a person are handled from the
        // earliest proration date, and ties are broken by creation time.
        DynamicObject[] tasks = helper.query(selectProperties, new QFilter[]{qFilter}, "prorationdate asc,createtime asc");
        if (tasks == null || tasks.length == 0) {
            return new ArrayList<>(0);
        }
        return Arrays.stream(tasks).collect(Collectors.toList());
    }

    /**
     * 获取核算表list
     *
     * @param calPayRollTaskId
     * @param personIdList
     * @return
     */
    public static Map<Long, List<DynamicObject>> getCalTableListMap(Long calPayRollTaskId, List<Long> personIdList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caltable");
        // Only tables of the given calculation task are read, so the same person in another task
        // is ignored.
        QFilter qFilter = new QFilter("caltask", QCP.equals, calPayRollTaskId);
        qFilter.and(new QFilter("person", QCP.in, personIdList));
        DynamicObject[] calTables = helper.loadDynamicObjectArray(new QFilter[]{qFilter});
        if (calTables == null || calTables.length == 0) {
            return new HashMap<>(0);

        }
        // A person can own several rows here, for example a main row and its child rows that share
        // person.id.
        return Arrays.stream(calTables).collect(Collectors.groupingBy((calTable) -> calTable.getLong("person.id")));

    }

    /**
     * 获取核销-核算关联表 List
     *
     * @param calTableIdList
     * @param calTableListMap
     * @return
     */
    public static Map<Long, List<DynamicObject>> getCalRelListMap(List<Long> calTableIdList, Map<Long, List<DynamicObject>> calTableListMap) {
        // Without calculation tables there are no keys to group by, so the database is not
        // queried.
        if (calTableListMap == null || calTableListMap.size() == 0) {
            return new HashMap<>(16);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calprorationrel");
        QFilter qFilter = new QFilter("caltableid", QCP.in, calTableIdList);
        DynamicObject[] calRels = helper.loadDynamicObjectArray(new QFilter[]{qFilter});
        if (calRels == null || calRels.length == 0) {
            return new HashMap<>(16);
        }
        Map<Long, List<DynamicObject>> calRelListMap = new HashMap<>(16);
        // Relations are first grouped by calculation table id, then regrouped below under the
        // owning person.
        Map<Long, List<DynamicObject>> tempCalRelMap = Arrays.stream(calRels).collect(Collectors.groupingBy(calRel -> calRel.getLong("caltableid")));
        // 按照person.id组装核算关联表
        for (Map.Entry<Long, List<DynamicObject>> calTableListEntry : calTableListMap.entrySet()) {
            List<DynamicObject> calRelList = new ArrayList<>(10);
            for (DynamicObject calTable : calTableListEntry.getValue()) {
                List<DynamicObject> tempCalRelList = tempCalRelMap.get(calTable.getLong("id"));
                if (!CollectionUtils.isEmpty(tempCalRelList)) {
                    calRelList.addAll(tempCalRelList);
                }
            }
            // A person whose tables have relations appends them in the order of that person's
            // tables, so two tables with two relations each give a four-element list.
            calRelListMap.put(calTableListEntry.getKey(), calRelList);
        }
        return calRelListMap;
    }

    /**
     * 获取薪资档案
     *
     * @param fileIdList
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<Long, List<DynamicObject>> getSalaryFileListMap(List<Long> fileIdList, Date startDate, Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_salaryfilehis");
        // fileIdList holds salary file bo ids. Each bo can match several history versions that
        // overlap the period, and all valid versions are returned.
        QFilter qFilter = new QFilter("bo", QCP.in, fileIdList);
        qFilter.and(HandleProrationHelper.getDateFilter(startDate, endDate));
        qFilter.and(new QFilter("datastatus", QCP.in, SWCHisBaseConstants.getValidStatus()));
        DynamicObjectCollection files = helper.queryOriginalCollection("id,bo,number,person.id,org.id,paysubject.id,payrollgroup.id,paystatus,adminorg.id,bsed,bsled",
                new QFilter[]{qFilter}, "bsed asc");
        if (CollectionUtils.isEmpty(files)) {
            return new HashMap<>(0);
        }
        // Versions are sorted by bsed, so within a person the earliest effective version comes
        // first.
        return files.stream().collect(Collectors.groupingBy((file) -> file.getLong("person.id")));
    }

    /**
     * 获取人员Map
     * @param personIdList
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<Long, List<DynamicObject>> getPersonListMap(List<Long> personIdList, Date startDate, Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_personhis");
        String selectProperties = "id,bo,credentialstype.id,credentialsnumber,bsed,bsled";
        // This query filters by person and data status only. The date arguments are not applied,
        // so every valid version of each person is returned.
        QFilter qFilter = new QFilter("bo", QCP.in, personIdList);
        qFilter.and(new QFilter("datastatus", QCP.in, SWCHisBaseConstants.getValidStatus()));
        DynamicObjectCollection persons = helper.queryOriginalCollection(selectProperties, new QFilter[]{qFilter}, "bsed");
        if (CollectionUtils.isEmpty(persons)) {
            return new HashMap<>(0);
        }
        // Keyed by the person bo, which is the same value as person.id in the other maps, so
        // getParam's person keys line up.
        return persons.stream().collect(Collectors.groupingBy((person) -> person.getLong("bo")));
    }

    /**
     * 获取个人信息Map
     * @param personIdList
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<Long, List<DynamicObject>> getPersonInfoListMap(List<Long> personIdList, Date startDate, Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_personalinfohis");
        // Personal info versions are matched on the person reference and must overlap the period
        // under getDateFilter.
        QFilter qFilter = new QFilter("person", QCP.in, personIdList);
        qFilter.and(HandleProrationHelper.getDateFilter(startDate, endDate));
        qFilter.and(new QFilter("datastatus", QCP.in, SWCHisBaseConstants.getValidStatus()));
        String selectProperties = "id,bo,person.id,workplace,bsed,bsled";
        DynamicObjectCollection personalInfos = helper.queryOriginalCollection(selectProperties, new QFilter[]{qFilter}, "bsed");
        if (CollectionUtils.isEmpty(personalInfos)) {
            return new HashMap<>(0);
        }
        // Grouped by person.id, with versions in bsed order within each list.
        return personalInfos.stream().collect(Collectors.groupingBy((personInfo) -> personInfo.getLong("person.id")));
    }

    /**
     * 获取任职记录Map
     * @param fileIdList
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<Long, List<DynamicObject>> getEmpPosOrgRelListMap(List<Long> fileIdList, Date startDate, Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_empposorgrelhis");
        QFilter qFilter = new QFilter("salaryfile", QCP.in, fileIdList);
        // Position overlap uses its own date fields. posstartdate must not be later than endDate.
        qFilter.and("posstartdate", QCP.less_equals, endDate);
        // An open-ended position (null posenddate) always passes. Here the end date is compared
        // inclusively, unlike the strict bsled comparison in getDateFilter, so a position ending
        // exactly on startDate is kept.
        qFilter.and(new QFilter("posenddate", QCP.large_equals, startDate).or(QFilter.isNull("posenddate")));
        qFilter.and(new QFilter("datastatus", QCP.in, SWCHisBaseConstants.getValidStatus()));
        String selectProperties = "id,bo,salaryfile.id,person.id,adminorg.id," +
                "position.id,laborreltype.id,empposinfo.id,bsed,bsled,posstartdate,posenddate,enterprise.id";
        DynamicObjectCollection empPosOrgRels = helper.queryOriginalCollection(selectProperties, new QFilter[]{qFilter}, "posstartdate");
        if (CollectionUtils.isEmpty(empPosOrgRels)) {
            return new HashMap<>(0);
        }
        // One salary file can hold several positions in the period, listed by posstartdate.
        return empPosOrgRels.stream().collect(Collectors.groupingBy((empPosOrgRel) -> empPosOrgRel.getLong("salaryfile.id")));
    }

    /**
     * 获取任职经历Map
     * @param empPosIdList
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<Long, List<DynamicObject>> getEmpPosOrgRelEntryListMap(List<Long> empPosIdList, Date startDate, Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_empposorgrelentryhis");
        // empPosIdList holds position bo values gathered in getParam, matched against the
        // empposorgrel reference.
        QFilter qFilter = new QFilter("empposorgrel", QCP.in, empPosIdList);
        qFilter.and(HandleProrationHelper.getDateFilter(startDate, endDate));
        qFilter.and(new QFilter("datastatus", QCP.in, SWCHisBaseConstants.getValidStatus()));
        String selectProperties = "id,bo,empposorgrel.id,laborrelstatus.id,job.id," +
                "joblevel.id,jobgrade.id,bsed,bsled,entrydate,regulardate,quitdate";
        DynamicObjectCollection empPosOrgRelEntries = helper.queryOriginalCollection(selectProperties, new QFilter[]{qFilter}, "empposorgrel,bsed");
        if (CollectionUtils.isEmpty(empPosOrgRelEntries)) {
            return new HashMap<>(0);
        }
        // Grouped by the referenced position id. The sort on empposorgrel,bsed keeps each group's
        // versions chronological.
        return empPosOrgRelEntries.stream().collect(Collectors.groupingBy((empPosOrgRelEntry) -> empPosOrgRelEntry.getLong("empposorgrel.id")));
    }

    /**
     * 获取行政组织Map
     * @param adminOrgIds
     * @return
     */
    public static Map<Long, List<DynamicObject>> getCompanyListMap(List<Long> adminOrgIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hbss_adminorg");
        // Admin org ids can repeat when several positions share an org. The IN filter accepts the
        // repeats and returns each org once.
        QFilter qFilter = new QFilter("id", QCP.in, adminOrgIds);
        String selectProperties = "id,company.id";
        DynamicObject[] companies = helper.queryOriginalArray(selectProperties, new QFilter[]{qFilter});
        if (companies == null || companies.length == 0) {
            return new HashMap<>(0);
        }
        // Keyed by admin org id, so getParam's companyListMap maps an org id to a one-element list
        // carrying company.id.
        return Arrays.stream(companies).collect(Collectors.groupingBy((company) -> company.getLong("id")));
    }

    /**
     * 获取发薪信息Map
     * @param fileIdList
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<Long, List<DynamicObject>> getPaysettingListMap(List<Long> fileIdList, Date startDate, Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_paysettinghis");
        QFilter qFilter = new QFilter("salaryfile", QCP.in, fileIdList);
        qFilter.and(HandleProrationHelper.getDateFilter(startDate, endDate));
        qFilter.and(new QFilter("datastatus", QCP.in, SWCHisBaseConstants.getValidStatus()));
        String selectProperties = "id,bo,salaryitem.id,currency.id,salaryfile.id,bsed,bsled";
        // Sorting by salaryfile then bsed leaves each salary file's group in effective-date order
        // after grouping.
        DynamicObject[] paysettings = helper.query(selectProperties, new QFilter[]{qFilter}, "salaryfile,bsed");
        if (paysettings == null || paysettings.length == 0) {
            return new HashMap<>(0);
        }
        // Same grouping and ordering rule as getSalarystruListMap and getRegularitemListMap, all
        // keyed by salaryfile.id.
        return Arrays.stream(paysettings).collect(Collectors.groupingBy((paysetting) -> paysetting.getLong("salaryfile.id")));
    }

    /**
     * 获取发薪薪酬Map
     * @param fileIdList
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<Long, List<DynamicObject>> getSalarystruListMap(List<Long> fileIdList, Date startDate, Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_salarystruhis");
        QFilter qFilter = new QFilter("salaryfile", QCP.in, fileIdList);
        qFilter.and(HandleProrationHelper.getDateFilter(startDate, endDate));
        qFilter.and(new QFilter("datastatus", QCP.in, SWCHisBaseConstants.getValidStatus()));
        String selectProperties = "id,bo,salaryitem.id,currency.id,salaryfile.id,bsed,bsled";
        DynamicObject[] salarystrus = helper.query(selectProperties, new QFilter[]{qFilter}, "salaryfile,bsed");
        if (salarystrus == null || salarystrus.length == 0) {
            return new HashMap<>(0);
        }
        return Arrays.stream(salarystrus).collect(Collectors.groupingBy((salarystru) -> salarystru.getLong("salaryfile.id")));
    }

    /**
     * 获取固定薪酬Map
     * @param fileIdList
     * @param startDate
     * @param endDate
     * @return
     */
    public static Map<Long, List<DynamicObject>> getRegularitemListMap(List<Long> fileIdList, Date startDate, Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_regularitemhis");
        // Filters on salaryfile.id, while the two sibling methods above use salaryfile. Both match
        // the salary file ids passed in.
        QFilter qFilter = new QFilter("salaryfile.id", QCP.in, fileIdList);
        qFilter.and(HandleProrationHelper.getDateFilter(startDate, endDate));
        qFilter.and(new QFilter("datastatus", QCP.in, SWCHisBaseConstants.getValidStatus()));
        String selectProperties = "id,bo,salaryitem.id,currency.id,salaryfile.id,bsed,bsled";
        DynamicObject[] regularitems = helper.query(selectProperties, new QFilter[]{qFilter}, "salaryfile,bsed");
        if (regularitems == null || regularitems.length == 0) {
            return new HashMap<>(0);
        }
        return Arrays.stream(regularitems).collect(Collectors.groupingBy((regularitem) -> regularitem.getLong("salaryfile.id")));
    }

    /**
     * 获取项目销户明细Map
     * @param calTableIdList
     * @return
     */
    public static Map<Long, List<DynamicObject>> getItemProrateDetailListMap(List<Long> calTableIdList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_itemproratedetail");
        QFilter qFilter = new QFilter("caltableid", QCP.in, calTableIdList);
        // Only id and the person version's bo are read, which is enough for getParam to know which
        // persons already have detail rows.
        DynamicObject[] itemProrateDetails = helper.query("id,personv.bo", new QFilter[]{qFilter});
        if (itemProrateDetails == null || itemProrateDetails.length == 0) {
            return new HashMap<>(0);
        }
        // Keyed by personv.bo, which lines up with the person.id keys of getParam's other maps.
        return Arrays.stream(itemProrateDetails).collect(Collectors.groupingBy((itemProrateDetail) -> itemProrateDetail.getLong("personv.bo")));
    }


    /**
     * 获取时间的qfilter过滤器
     *
     * @param startDate
     * @param endDate
     * @return
     */
    private static QFilter getDateFilter(Date startDate, Date endDate) {
        // p.bsed  <= enddate
        // p.bsled > startdate or p.bsled is null

        // bsed <= enddate
        QFilter filter = new QFilter("bsed", QCP.less_equals, endDate);

        // bsled > startdate or bsled is null
        QFilter bsledFilter = new QFilter("bsled", QCP.large_than, startDate);
        // The null branch keeps versions that are still open-ended.
        bsledFilter.or(QFilter.isNull("bsled"));

        // The combined filter keeps a version when bsed <= endDate and (bsled > startDate or bsled
        // is null). A version whose bsled equals startDate is excluded because that comparison is
        // strict.
        filter.and(bsledFilter);
        return filter;
    }

    /**
     * 将Date类型转换yyyy-MM-dd的字符串
     *
     * @param date
     * @return
     */
    public static String turnDateToStr(Date date) {
        // Drops the time part, giving only the yyyy-MM-dd text.
        return SWCDateTimeUtils.format(date, SWCDateTimeUtils.DATE_FORMAT);
    }

    /**
     * 将Date类转换成yyyy-MM-dd HH:mm:ss的字符串
     *
     * @param date
     * @return
     */
    public static String turnDateTimeToStr(Date date) {
        return SWCDateTimeUtils.format(date);
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss的字符串转换成Date类
     *
     * @param dateTimeStr
     * @return
     */
    public static Date turnStrToDateTime(String dateTimeStr) {
        try {
            // A null return signals a string that could not be parsed. The ParseException is
            // logged, not rethrown.
            return SWCDateTimeUtils.parseDate(dateTimeStr);
        } catch (ParseException e) {
            logger.error(e);
            return null;
        }
    }

    /**
     * 将Date类型的时间设置为指定的hh:mm:ss,如果指定的时间为空,则返回原始时间
     *
     * @param date
     * @param hhmmss
     * @return
     */
    public static Date replaceDateTime(Date date, String hhmmss) {
        // Null or empty hhmmss returns the date untouched, so the caller's time part survives.
        if (StringUtils.isEmpty(hhmmss)) {
            return date;
        }
        // Formatting to the date-only pattern first discards the original time. A date at any
        // afternoon time then becomes that same day at the given hhmmss.
        String dateStr = SWCDateTimeUtils.format(date, SWCDateTimeUtils.DATE_FORMAT);
        try {
            // The rebuilt text must match DATE_TIME_FORMAT. If it does not, the method logs the
            // error and returns null.
            return SWCDateTimeUtils.parseDate(dateStr + " " + hhmmss, SWCDateTimeUtils.DATE_TIME_FORMAT);
        } catch (ParseException e) {
            logger.error(e);
            return null;
        }
    }

    /**
     * 删除核算表对应的项目销户明细及销户任务与核算表之间的关联数据
     *
     * @param calTableIdList
     */
    public static void deleteProration(List<Long> calTableIdList, Long calTaskId) {
        // hsas_itemproratedetail
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_itemproratedetail");
        // The same caltableid filter is reused for the relation query below, since both entities
        // carry that field.
        QFilter qFilter = new QFilter("caltableid", QCP.in, calTableIdList);
        helper.deleteByFilter(new QFilter[]{qFilter});

        // hsas_calprorationrel
        helper = new SWCDataServiceHelper("hsas_calprorationrel");
        // Relations are read before deleting so that their proration task ids can be used to clean
        // the task link table. If none exist, the method stops here, and only item details were
        // removed.
        DynamicObject[] calRels = helper.query("id,prorationtask.id", new QFilter[]{qFilter});
        if (calRels == null || calRels.length == 0) {
            return;
        }
        // Task ids are captured before helper.delete so the link table cleanup below still knows
        // which rows to remove.
        List<Long> prorationTaskIdList = Arrays.stream(calRels).map((calRel -> calRel.getLong("prorationtask.id"))).collect(Collectors.toList());
        // Deleting relations first and then the proration-calculation task links by proration task
        // id and calTaskId keeps both link stores in step for these tables.
        helper.delete(calRels);

        // 删除销户任务vs核算批量任务关联表
        HandleProrationHelper.deleteProrationCalTask(prorationTaskIdList,calTaskId);
    }

    /**
     * 检验传入的核算表，如果存在下级核算表，则将下级核算表也加到列表中。
     *
     * @param calTableIdList
     * @return 主核算表的数量，0表示没有主表
     */
    public static int checkPersonCountAndRepenishChild(List<Long> calTableIdList) {
        // The id list is both input and output: it is cleared and refilled with the main rows
        // found and each main row's children.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caltable");
        // Matching on id or calmainid pulls in the given rows plus every child row whose main row
        // is in the list.
        QFilter qFilter = new QFilter("id", QCP.in, calTableIdList).or("calmainid", QCP.in, calTableIdList);
        DynamicObject[] calTables = helper.queryOriginalArray("id,calmainid", new QFilter[]{qFilter});
        if (calTables == null || calTables.length == 0) {
            return 0;
        }
        // Main rows carry calmainid 0 and children carry their main row id. For example, rows
        // (10,0), (11,10) and (12,10) group as {0:[10], 10:[11,12]}.
        Map<Long, List<DynamicObject>> calTableListMap = Arrays.stream(calTables).collect(Collectors.groupingBy((calTable) -> calTable.getLong("calmainid")));
        // 将主表及其子表重新加入到列表中
        calTableIdList.clear();
        // 无主表
        List<DynamicObject> mainList = calTableListMap.get(0L);
        // The list was already cleared above, so with no main row the caller is left with an empty
        // list and a 0 result.
        if (CollectionUtils.isEmpty(mainList)) {
            return 0;
        }
        // A child id passed in without its main row is dropped, because children are only re-added
        // under a main row that was matched.
        for (DynamicObject calTable : mainList) {
            Long mainId = calTable.getLong("id");
            calTableIdList.add(mainId);
            List<DynamicObject> childRowList = calTableListMap.get(mainId);
            if (CollectionUtils.isNotEmpty(childRowList)) {
                calTableIdList.addAll(childRowList.stream().map(childRow -> childRow.getLong("id")).collect(Collectors.toList()));
            }
        }
        // For the example above the list becomes [10,11,12] and the method returns 1, the count of
        // main rows.
        return mainList.size();
    }

    /**
     * 获取所选核算数据，包含合计行配置
     *
     * @param calTableIdList
     * @return
     */
    public static List<Long> getCaltableRelationData(List<Long> calTableIdList) {
        List<Long> rsList = new ArrayList<>();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caltable");
        // Same expansion as checkPersonCountAndRepenishChild, but the input list is left untouched
        // and a new list is returned.
        QFilter qFilter = new QFilter("id", QCP.in, calTableIdList).or("calmainid", QCP.in, calTableIdList);
        DynamicObject[] calTables = helper.queryOriginalArray("id,calmainid", new QFilter[]{qFilter});
        if (calTables == null || calTables.length == 0) {
            return rsList;
        }
        // Grouping by calmainid separates main rows (key 0) from children (key = main row id).
        Map<Long, List<DynamicObject>> calTableListMap = Arrays.stream(calTables).collect(Collectors.groupingBy((calTable) -> calTable.getLong("calmainid")));
        // 将主表及其子表加入到列表中
        List<DynamicObject> mainList = calTableListMap.get(0L);
        if (CollectionUtils.isEmpty(mainList)) {
            return rsList;
        }
        for (DynamicObject calTable : mainList) {
            Long mainId = calTable.getLong("id");
            rsList.add(mainId);
            List<DynamicObject> childRowList = calTableListMap.get(mainId);
            if (CollectionUtils.isNotEmpty(childRowList)) {
                rsList.addAll(childRowList.stream().map(childRow -> childRow.getLong("id")).collect(Collectors.toList()));
            }
        }
        // Each main id is followed by its children, for example [10,11,12].
        return rsList;
    }


    /**
     * 获取所选核算数据，按calmainid分组
     *
     * @param calTableIdList
     * @return
     */
    public static Map<Long, List<DynamicObject>> getCaltableProrationData(List<Long> calTableIdList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caltable");
        String selectProperties = "id, calstate, paystate, onholdstatus,calmainid";
        QFilter qFilter = new QFilter("id", QCP.in, calTableIdList).or("calmainid", QCP.in, calTableIdList);
        DynamicObject[] calTables = helper.query(selectProperties, new QFilter[]{qFilter});
        if (calTables == null || calTables.length == 0) {
            return null;
        }
        // Unlike the sibling methods, this returns null rather than an empty map when nothing
        // matches, so callers must check for null. Key 0 holds the main rows.
        return Arrays.stream(calTables).collect(Collectors.groupingBy((calTable) -> calTable.getLong("calmainid")));
    }

    /**
     * 获取所选核算数据，合计行id
     *
     * @param calTableIdList
     * @return
     */
    public static List<Long> getSummaryCaltableIdList(List<Long> calTableIdList) {
        List<Long> rsList = new ArrayList<>();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caltable");
        QFilter qFilter = new QFilter("id", QCP.in, calTableIdList).or("calmainid", QCP.in, calTableIdList);
        DynamicObject[] calTables = helper.queryOriginalArray("id,calmainid", new QFilter[]{qFilter});
        if (calTables == null || calTables.length == 0) {
            return rsList;
        }
        Map<Long, List<DynamicObject>> calTableListMap = Arrays.stream(calTables).collect(Collectors.groupingBy((calTable) -> calTable.getLong("calmainid")));
        List<DynamicObject> mainList = calTableListMap.get(0L);
        if (CollectionUtils.isEmpty(mainList)) {
            return rsList;
        }
        // Only main row ids are returned, in query order. Children are left out.
        mainList.forEach(dyObj -> rsList.add(dyObj.getLong("id")));
        return rsList;
    }

    /**
     * 获取所选核算数据中主表下的子行id
     *
     * @param calTableIdList
     * @return
     */
    public static List<Long> getProrationCaltableIdList(List<Long> calTableIdList) {
        List<Long> rsList = new ArrayList<>();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caltable");
        QFilter qFilter = new QFilter("id", QCP.in, calTableIdList).or("calmainid", QCP.in, calTableIdList);
        DynamicObject[] calTables = helper.queryOriginalArray("id,calmainid", new QFilter[]{qFilter});
        if (calTables == null || calTables.length == 0) {
            return rsList;
        }
        Map<Long, List<DynamicObject>> calTableListMap = Arrays.stream(calTables).collect(Collectors.groupingBy((calTable) -> calTable.getLong("calmainid")));
        List<DynamicObject> mainList = calTableListMap.get(0L);
        if (CollectionUtils.isEmpty(mainList)) {
            return rsList;
        }
        // Only child row ids are returned. A main row without children adds nothing, and children
        // of unmatched main rows are dropped.
        mainList.forEach(dyObj -> {
            Long mainId = dyObj.getLong("id");
            List<DynamicObject> childRowList = calTableListMap.get(mainId);
            if (!SWCObjectUtils.isEmpty(childRowList)) {
                rsList.addAll(childRowList.stream().map(childRow -> childRow.getLong("id")).collect(Collectors.toList()));
            }
        });
        return rsList;
    }

    /**
     * 获取合计行的字表项
     *
     * @param calTableIdList
     * @return
     */
    public static DynamicObject[] getProrationChildDataList(List<Long> calTableIdList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caltable");
        // Matches only rows whose calmainid is in the list, that is, the children of the given
        // main rows. The given rows themselves are not returned.
        QFilter qFilter = new QFilter("calmainid", QCP.in, calTableIdList);
        return helper.query("calmainid,calstate, paystate, onholdstatus, allotstatus", new QFilter[]{qFilter});
    }

    /**
     * 创建核销关联数据
     *
     * @param calTableId
     * @param prorationTaskIdList
     */
    public static List<DynamicObject> batchCreateNewCalProrationRel(Long calTableId, List<Long> prorationTaskIdList) {
        // An empty or null id list gives a new empty list and nothing is built.
        if (CollectionUtils.isEmpty(prorationTaskIdList)) {
            return new ArrayList<>(0);
        }
        List<DynamicObject> newRowList = new ArrayList<>(prorationTaskIdList.size());
        MainEntityType type = EntityMetadataCache.getDataEntityType("hsas_calprorationrel");
        for (Long prorationTaskId : prorationTaskIdList) {
            // Rows are built in memory only. batchSaveCalProrationRel must be called to persist
            // them and to fill creator and time fields.
            DynamicObject newRow = (DynamicObject) type.createInstance();
            newRow.set("caltableid", calTableId);
            newRow.set("prorationtask", prorationTaskId);
            newRow.set("ishandle", Boolean.TRUE);
            // ishandle is set to Boolean.TRUE here, while createAndSaveNewCalRel and markHandle
            // write string values into the same field.
            newRow.set("handlestate", HandleProrationHelper.HANDLE_STATUS_NEW);
            newRowList.add(newRow);
        }
        return newRowList;
    }


    /**
     * 保存核销关联数据
     *
     * @param calRelList
     * @param userId
     */
    public static void batchSaveCalProrationRel(List<DynamicObject> calRelList, Long userId) {
        // An empty or null list leaves the database untouched.
        if (CollectionUtils.isEmpty(calRelList)) {
            return;
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calprorationrel");
        int size = calRelList.size();
        DynamicObject[] calRels = new DynamicObject[size];
        // One timestamp is shared by every row so that a batch carries identical create and modify
        // times.
        Date date = new Date();
        for (int index = 0; index < size; index++) {
            DynamicObject calRel = calRelList.get(index);
            calRels[index] = calRel;
            calRel.set("creator", userId);
            calRel.set("modifier", userId);
            calRel.set("createtime", date);
            calRel.set("modifytime", date);
        }
        helper.save(calRels);
    }

    /**
     * 创建人任务与核算表的关联数据
     *
     * @param paramMapList
     * @param helper
     * @param calTaskId    核算id
     * @param userId
     */
    public static void createAndSaveNewCalRel(List<Map<String, Object>> paramMapList, SWCDataServiceHelper helper, Long calTaskId, Long userId) {
        if (CollectionUtils.isEmpty(paramMapList)) {
            return;
        }
        // 获取核算表id
        List<Long> salaryFileIdList = paramMapList.stream().map((paramMap -> (Long) paramMap.get("salaryFileId"))).collect(Collectors.toList());
        // The calculation table is looked up per salary file inside calTaskId so that each
        // proration task can be linked to its table.
        SWCDataServiceHelper calTableHelper = new SWCDataServiceHelper("hsas_caltable");
        QFilter filter = new QFilter("caltask", QCP.equals, calTaskId);
        filter.and(new QFilter("salaryfile", QCP.in, salaryFileIdList));
        // calmainid 0 restricts the lookup to main rows, so a task is linked to the main row and
        // never to its child rows.
        filter.and(new QFilter("calmainid", QCP.equals, 0L));
        DynamicObject[] calTables = calTableHelper.queryOriginalArray("id,salaryfile.id", new QFilter[]{filter});
        if (calTables == null || calTables.length == 0) {
            return;
        }
        // The row type comes from the passed helper's entity, so the caller decides which relation
        // entity is written. Collectors.toMap throws IllegalStateException if two main rows of
        // this task share a salary file.
        MainEntityType type = EntityMetadataCache.getDataEntityType(helper.getEntityName());
        // 将核算表数据key:salaryfile.id,value:caltable.id
        Map<Long, Long> calTableIdMap = Arrays.stream(calTables).collect(Collectors.toMap((calTable) -> calTable.getLong("salaryfile.id"),
                (calTable) -> calTable.getLong("id")));
        List<DynamicObject> saveList = new ArrayList<>(paramMapList.size());
        Date date = new Date();
        for (Map<String, Object> paramMap : paramMapList) {
            Long prorationTaskId = (Long) paramMap.get("id");
            Long salaryFileId = (Long) paramMap.get("salaryFileId");
            String isHandle = (String) paramMap.get("isHandle");
            // A parameter map whose salary file has no main calculation table in this task is
            // skipped and produces no row.
            Long calTableId = calTableIdMap.get(salaryFileId);
            if (calTableId == null) {
                continue;
            }
            DynamicObject newRow = (DynamicObject) type.createInstance();
            newRow.set("caltableid", calTableId);
            newRow.set("prorationtask", prorationTaskId);
            // isHandle is taken as a String from the parameter map. A value of another type would
            // fail the cast above.
            newRow.set("ishandle", isHandle);
            newRow.set("handlestate", HandleProrationHelper.HANDLE_STATUS_NEW);
            newRow.set("creator", userId);
            newRow.set("modifier", userId);
            newRow.set("createtime", date);
            newRow.set("modifytime", date);
            saveList.add(newRow);
        }
        // 校验是否为空
        if (CollectionUtils.isEmpty(saveList)) {
            return;
        }
        // Rows are saved in one call through the passed helper.
        DynamicObject[] saveArray = new DynamicObject[saveList.size()];
        saveList.toArray(saveArray);

        helper.save(saveArray);
    }

    /**
     * 修改业务处理状态
     *
     * @param handleList
     * @param helper
     * @param userId
     * @param isHandle   1：已处理  0:未处理
     */
    public static void markHandle(List<Map<String, Object>> handleList, SWCDataServiceHelper helper, Long userId, boolean isHandle) {
        if (CollectionUtils.isEmpty(handleList)) {
            return;
        }
        // Each map must carry the relation row id under the key hsas_calprorationrel.id.
        List<Long> calRelIdList = handleList.stream().map((paramMap -> (Long) paramMap.get("hsas_calprorationrel.id"))).collect(Collectors.toList());
        QFilter filter = new QFilter("id", QCP.in, calRelIdList);
        DynamicObject[] calRels = helper.query("id,ishandle,modifier,modifytime", new QFilter[]{filter});
        if (calRels == null || calRels.length == 0) {
            return;
        }
        Date date = new Date();
        // The boolean maps to "1" for handled and "0" for not handled, matching the values written
        // by callers of this field.
        String isHandleValue = isHandle ? "1" : "0";
        for (DynamicObject calRel : calRels) {
            calRel.set("ishandle", isHandleValue);
            calRel.set("modifier", userId);
            calRel.set("modifytime", date);
        }
        // Only relation rows found by id are updated. Ids with no row are ignored.
        helper.update(calRels);
    }

    /**
     * 查询核算表信息
     *
     * @param calTaskId
     * @param fileIdList
     * @return
     */
    public static DynamicObject[] queryCalTableIdList(Long calTaskId, List<Long> fileIdList) {
        // A null task id or empty file list returns an empty array without querying, so no filter
        // without the salary-file restriction is built.
        if (calTaskId == null || CollectionUtils.isEmpty(fileIdList)) {
            return new DynamicObject[0];
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_caltable");
        QFilter filter = new QFilter("caltask", QCP.equals, calTaskId);
        if (CollectionUtils.isNotEmpty(fileIdList)) {
            filter.and(new QFilter("salaryfile", QCP.in, fileIdList));
        }
        DynamicObject[] calTables = helper.queryOriginalArray("id", new QFilter[]{filter});
        // A null query result is turned into an empty array, so callers can loop without a null
        // check.
        if (calTables == null) {
            return new DynamicObject[0];
        }
        return calTables;
    }

    /**
     * 校验核算任务是否处于处理中状态
     *
     * @param calTaskId
     * @return
     */
    public static boolean validatorCalTskIsInProration(Long calTaskId) {
        SWCDataServiceHelper calTaskHelper = new SWCDataServiceHelper("hsas_calpayrolltask");
        // Only handlestate is read. A missing task counts as not being processed.
        DynamicObject calTask = calTaskHelper.queryOriginalOne("handlestate", new QFilter[]{new QFilter("id", "=", calTaskId)});
        if (calTask == null) {
            return false;
        }
        // Returns true only when handlestate is exactly "1", the value updateHandleProcess moves
        // away from by writing "2" when no work is left.
        return StringUtils.equals("1", calTask.getString("handlestate"));
    }

    /**
     * 更新核算任务处理状态
     *
     * @param calTaskId
     * @param handleState
     */
    public static void updateCalTaskHandleState(Long calTaskId, String handleState) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");
        // The full object is loaded with queryOne so that updateOne can write the changed
        // handlestate back.
        DynamicObject calTask = helper.queryOne("id,handlestate", new QFilter[]{new QFilter("id", "=", calTaskId)});
        calTask.set("handlestate", handleState);
        helper.updateOne(calTask);
    }

    /**
     * 打开核销处理进度页面
     *
     * @param view
     * @param iFormPlugin
     * @param prorationCount
     * @param calTaskId
     * @param isNewPage
     */
    public static void openProrationHandleProgress(IFormView view, IFormPlugin iFormPlugin, int prorationCount, Long calTaskId, boolean isNewPage) {

        FormShowParameter showParameter = new FormShowParameter();
        // The progress page's close callback reuses the class name from the current view's own
        // close callback, so the current view must have been opened with one.
        showParameter.setCloseCallBack(new CloseCallBack(view.getFormShowParameter().getCloseCallBack().getClassName(), "hsas_prorationprogress"));
        showParameter.setFormId("hsas_prorationprogress");
        // For a new page the form opens modally from the parent view. Otherwise it replaces
        // content inside the parent page.
        if (isNewPage) {
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            view = view.getParentView();
        } else {
            // The parent page id is set here because an in-form page must be attached to an
            // existing page.
            showParameter.setParentPageId(view.getParentView().getPageId());
            showParameter.getOpenStyle().setShowType(ShowType.InCurrentForm);
        }
        // prorationCount and calTaskId are passed to the progress page as custom parameters.
        showParameter.setCustomParam("prorationCount", prorationCount);
        showParameter.setCustomParam("calTaskId", calTaskId);
        view.showForm(showParameter);
    }

    /**
     * 更新核销处理状态
     *
     * @param handleProcess
     * @param success
     * @param fail
     * @param todo
     * @param total
     * @param process
     * @param appCache
     * @param taskId
     */
    public static void updateHandleProcess(Map<String, Object> handleProcess, int success, int fail, int todo,
                                           int total, int process, ISWCAppCache appCache, long taskId) {
        if (todo == 0) {
            HandleProrationHelper.updateCalTaskHandleState(taskId, "2");
            // The key is built with a long argument, the same way dispatchProrationTask builds it
            // from the Long calTaskId, so both sides format the number identically and the keys
            // match.
            Long taskRecordId = appCache.get(MessageFormat.format("prorationtaskRecord_{0}", taskId), Long.class);
            TaskRecordHelper.updateTaskRecordStatus(null, taskRecordId, "1");
        }
        handleProcess.put("success", success);
        handleProcess.put("fail", fail);
        handleProcess.put("total", total);
        handleProcess.put("todo", todo);
        handleProcess.put("process", process);
        // The cached status mirrors completion: "2" when nothing is left and "1" while work
        // remains.
        if (todo == 0) {
            handleProcess.put("status", "2");
        } else {
            handleProcess.put("status", "1");
        }
        // String.valueOf stops MessageFormat from adding locale grouping separators. Without it,
        // an id of 1234567 would become 1,234,567 in the key.
        appCache.put(MessageFormat.format("handle_process_{0}", String.valueOf(taskId)), handleProcess);
    }

    /**
     * 获取核算任务信息
     *
     * @param id
     * @return
     */
    public static DynamicObject queryOriginalTaskInfoById(Long id) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");
        // Loads the proration switches and the period bounds of a calculation task by id.
        return helper.queryOriginalOne("id,ishandleproration,isautoprorationtask,startdate,enddate", id);
    }


    /**
     * 往后台布置核销任务
     *
     * @param params
     * @param plugin
     * @param parentPageId
     * @param rootPageId
     * @param userId
     * @param appId
     */
    public static void dispatchProrationTask(Map<String, Object> params, IFormPlugin plugin, String parentPageId,
                                             String rootPageId, Long userId, String appId) {
        // The job info is built first because both dispatch and the task record need it.
        JobFormInfo jobFormInfo = buildJobFormInfo(params, plugin, parentPageId, rootPageId, userId, appId);
        // Dispatch returns the platform task id used to key the parameters in the cache. The job
        // info and record id are keyed by calTaskId instead.
        String platformTaskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
        // The cache entries written below are what updateHandleProcess and
        // storeProrationTasktoBackground read back: prorationtaskRecord_ gives the record id and
        // prorationPlatformTaskInfo_ gives the job info.
        Long calTaskId = (Long) params.get("calTaskId");
        // 保存任务数据到上下文和历史列表
        Long taskRecordId = TaskRecordHelper.saveTaskRecordData(RequestContext.get().getUserId(), calTaskId, jobFormInfo, "5");
        // 获取应用缓存
        ISWCAppCache appCache = SWCAppCache.get("SWC_CAL");
        // 将参数放入应用缓存
        appCache.put(MessageFormat.format("handle_param_{0}", platformTaskId), params);
        // 将后台进度条任务数据放入缓存
        appCache.put(MessageFormat.format("prorationPlatformTaskInfo_{0}", calTaskId), jobFormInfo);
        // 将任务记录id放入应用缓存
        appCache.put(MessageFormat.format("prorationtaskRecord_{0}", calTaskId), taskRecordId);
    }


    /**
     * 构建后台核销任务信息
     *
     * @param params
     * @param plugin
     * @param parentPageId
     * @param rootPageId
     * @param userId
     * @param appId
     */
    private static JobFormInfo buildJobFormInfo(Map<String, Object> params, IFormPlugin plugin, String parentPageId,
                                                String rootPageId, Long userId, String appId) {
        // The job runs in real time as the given user and executes the named task class with the
        // caller's parameter map.
        JobInfo jobInfo = new JobInfo();
        String taskName = (String) params.get("taskName");
        // The job name is a localized template with the taskName parameter inserted in place of
        // %s.
        jobInfo.setName(String.format(ResManager.loadKDString("执行分段(%s)", "HSASCalTableListCalPlugin_10",
                "swc-hsas-formplugin", new Object[0]), taskName));
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(userId);
        jobInfo.setAppId(appId);
        // The task class and the click class below are referenced by name only, so they must be
        // present at runtime.
        jobInfo.setTaskClassname("kd.swc.hsas.formplugin.task.ProrationTask");
        jobInfo.setParams(params);
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        jobFormInfo.setParentPageId(parentPageId);
        jobFormInfo.setRootPageId(rootPageId);
        // The close callback carries the action id platform_task back to the plugin.
        jobFormInfo.setCloseCallBack(new CloseCallBack(plugin, "platform_task"));
        jobFormInfo.setClickClassName("kd.swc.hsas.formplugin.task.ProrationTaskClick");
        return jobFormInfo;
    }

    /**
     * 当核销页面关闭时，将计算任务放到后台执行
     *
     * @param calTaskId
     * @param view
     * @param rootPageId
     */
    public static void storeProrationTasktoBackground(Long calTaskId, IFormView view, String rootPageId) {
        // 获取应用缓存
        ISWCAppCache appCache = SWCAppCache.get("SWC_CAL");
        // 获取后台任务信息
        JobFormInfo jobFormInfo = appCache.get(MessageFormat.format("prorationPlatformTaskInfo_{0}", calTaskId), JobFormInfo.class);
        // No cached job info means no job was dispatched for this calculation task, so there is
        // nothing to move or remove.
        if(jobFormInfo == null){
            return;
        }
        // The task id is taken from the cached job info. If it is empty, the method stops.
        String taskId = jobFormInfo.getJobInfo().getTaskId();
        if (SWCStringUtils.isEmpty(taskId)) {
            return;
        }
        // 获取处理状态
        // 业务状态为处理中，显示该任务
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");
        // The task's handlestate decides what happens to the job.
        DynamicObject calTask = helper.queryOriginalOne("handlestate", calTaskId);
        // State "1" keeps the job visible in the task list. Any other state, or a missing
        // calculation task, deletes the job.
        if (calTask != null && StringUtils.equals(calTask.getString("handlestate"), "1")) {
            TaskRecordHelper.showTask(view, jobFormInfo, taskId, rootPageId);
        } else {
            // 删除当前任务
            TaskRecordHelper.delTask(taskId, jobFormInfo, null);
        }

    }

    /**
     * 查询已经在任务中的核方处理数据
     *
     * @param prorationTaskIdList
     * @param calTaskId
     */
    public static Set<Map<String, Long>> queryProrationCalTask(List<Long> prorationTaskIdList, Long calTaskId) {
        // The id list is read here before the empty check, so a null list fails at this line.
        Set<Map<String, Long>> set = new HashSet<>(prorationTaskIdList.size());
        if (CollectionUtils.isEmpty(prorationTaskIdList)) {
            return new HashSet<>(0);
        }
        // 将prorationTaskIdList分片，每片为DEFAULT_SIZE
        int size = prorationTaskIdList.size();
        // 向上取整，获取分片个数，不足一片的剩余数据单独作为最后一个分片
        int partCount = size / DEFAULT_SIZE;
        // Rounds up: 1201 ids give 1201/500 = 2, and since 2*500 < 1201 the count becomes 3.
        if (partCount * DEFAULT_SIZE < size) {
            partCount++;
        }
        // Both placeholders are filled by MessageFormat as plain text. The ids are joined as
        // numbers, and calTaskId is turned into a String first so it carries no grouping
        // separators.
        String selectSqlModel = "SELECT FPKID,FID,FBASEDATAID FROM T_HSAS_PRORATIONCALTASK WHERE FID IN ({0}) AND FBASEDATAID = {1}";
        for (int index = 1; index <= partCount; index++) {
            int start = (index - 1) * DEFAULT_SIZE;
            // For 1201 ids the chunks are [0,500), [500,1000) and [1000,1201). The last end is
            // clipped to the list size.
            int end = index * DEFAULT_SIZE;
            end = end > size ? size : end;
            List<Long> partTaskIdList = prorationTaskIdList.subList(start, end);
            // Builds a comma-separated id list without a trailing comma, for example "7,8,9".
            StringBuilder sb = new StringBuilder();
            Iterator<Long> iterator = partTaskIdList.iterator();
            while (iterator.hasNext()) {
                sb.append(String.valueOf(iterator.next()));
                if (iterator.hasNext()) {
                    sb.append(',');
                }
            }
            // A chunk of [7,8] and task 42 gives ... WHERE FID IN (7,8) AND FBASEDATAID = 42.
            String selectSql = MessageFormat.format(selectSqlModel, sb.toString(), String.valueOf(calTaskId));
            // The result handler turns each row into a three-entry map with keys fpkid, fid and
            // baseDataId.
            Set<Map<String, Long>> partSet = SWCDbUtil.query(SWCConstants.SWC_ROUETE, selectSql, null, (rh ->
            {
                // Collecting into a set drops maps that are equal entry by entry.
                Set<Map<String, Long>> dataSet = new HashSet<>(10);
                while (rh.next()) {
                    Long fpkid = rh.getLong("FPKID");
                    Long fid = rh.getLong("FID");
                    Long baseDataId = rh.getLong("FBASEDATAID");
                    Map<String, Long> data = new HashMap<>(3);
                    data.put("fpkid", fpkid);
                    data.put("fid", fid);
                    data.put("baseDataId", baseDataId);
                    dataSet.add(data);
                }
                return dataSet;
            }));
            // Chunk results are merged into one set, so the caller sees every matching row across
            // all chunks.
            set.addAll(partSet);
        }
        return set;
    }


    /**
     * 保存至核方任务计算任务表
     *
     * @param prorationTaskIdList
     * @param calTaskId
     */
    public static void insertProrationCalTask(List<Long> prorationTaskIdList, Long calTaskId) {
        // Each proration task gets one row linking it to calTaskId, with a freshly generated
        // primary key.
        String insertDataSql = "INSERT INTO T_HSAS_PRORATIONCALTASK (FPKID,FID,FBASEDATAID) VALUES (?,?,?)";
        List<Object[]> paramsList = new ArrayList<>(prorationTaskIdList.size());
        // Exactly one id is generated per proration task, so ids[index] stays in range through the
        // loop.
        long[] ids = DB.genLongIds("T_HSAS_PRORATIONCALTASK", prorationTaskIdList.size());
        int index = 0;
        for (Long prorationTaskId : prorationTaskIdList) {
            // Parameter order must match the column order FPKID, FID, FBASEDATAID.
            Object[] params = {ids[index++], prorationTaskId, calTaskId};
            paramsList.add(params);
        }
        // All rows are sent in one batch, with no chunking, unlike the delete and query methods.
        SWCDbUtil.executeBatch(SWCConstants.SWC_ROUETE, insertDataSql, paramsList);
    }

    /**
     * 删除销户任务vs核算批量任务
     *
     * @param prorationTaskIdList
     * @param calTaskId
     */
    public static void deleteProrationCalTask(List<Long> prorationTaskIdList, Long calTaskId) {
        // Same chunking and MessageFormat rules as queryProrationCalTask. An empty list gives zero
        // chunks and no statement is run.
        String deleteSqlModel = "DELETE FROM T_HSAS_PRORATIONCALTASK WHERE FID IN ({0}) AND FBASEDATAID = {1}";
        // A null list fails here.
        int size = prorationTaskIdList.size();
        // 向上取整，获取分片个数，不足一片的剩余数据单独作为最后一个分片
        int partCount = size / DEFAULT_SIZE;
        if (partCount * DEFAULT_SIZE < size) {
            partCount++;
        }
        // Each chunk runs its own DELETE with at most DEFAULT_SIZE ids.
        for (int index = 1; index <= partCount; index++) {
            int start = (index - 1) * DEFAULT_SIZE;
            int end = index * DEFAULT_SIZE;
            end = end > size ? size : end;
            List<Long> partTaskIdList = prorationTaskIdList.subList(start, end);
            StringBuilder sb = new StringBuilder();
            Iterator<Long> iterator = partTaskIdList.iterator();
            while (iterator.hasNext()) {
                sb.append(String.valueOf(iterator.next()));
                if (iterator.hasNext()) {
                    sb.append(',');
                }
            }
            // calTaskId is passed as a String so MessageFormat adds no grouping separators.
            String deleteSql = MessageFormat.format(deleteSqlModel, sb.toString(), String.valueOf(calTaskId));
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, deleteSql, new Object[0]);
        }
    }


    /**
     * 批量更新核销子配置
     *
     * @param setParams
     * @param calTableIdSet
     * @param orgId
     * @param belongPeriod
     * @return
     */
    public static int updateCaltableProrationByMain(LinkedHashMap<String, Object> setParams, Set<Long> calTableIdSet,
                                                    long orgId, Date belongPeriod) {
        // The SQL is built for the exact number of ids, and buildParams must supply values in the
        // same order as the placeholders.
        String sql = buildUpdateCaltableProrationByMainSql(setParams, calTableIdSet.size(),
                orgId, belongPeriod);
        return SWCDbUtil.update(SWCConstants.SWC_ROUETE, sql, buildParams(setParams, calTableIdSet, orgId, belongPeriod));
    }

    /**
     * Values follow placeholder order: SET values in the LinkedHashMap's insertion order, then
     * orgId, belongPeriod and the ids. For setParams {fa:1, fb:2} and ids {7,8} this gives [1, 2,
     * orgId, belongPeriod, 7, 8].
     */
    private static Object[] buildParams(LinkedHashMap<String, Object> setParams, Set<Long> idSet,
                                        long orgId, Date belongPeriod) {
        List<Object> paramList = new ArrayList<>(setParams.size() + idSet.size() + 2);
        // LinkedHashMap iteration order matches buildSetParam's key order, which keeps each value
        // aligned with its column.
        for(Map.Entry<String, Object> param : setParams.entrySet()){
            paramList.add(param.getValue());
        }
        // orgId and belongPeriod come before the ids, matching the WHERE clause order.
        paramList.add(orgId);
        paramList.add(belongPeriod);
        for (Long id : idSet) {
            paramList.add(id);
        }
        return paramList.toArray();
    }

    /**
     * 构建sql
     *
     * @param setParams
     * @param paramSize
     * @param orgId
     * @param belongPeriod
     * @return
     */
    private static String buildUpdateCaltableProrationByMainSql(LinkedHashMap<String, Object> setParams,
                                                                int paramSize, long orgId, Date belongPeriod) {
        // For two set fields and two ids this gives: update t_hsas_caltable set fa=?,fb=? where
        // forgid= ? and fbelongperiod= ? and fcalmainid in(?,?). Matching on fcalmainid means only
        // child rows of the given main rows are updated.
        return "update t_hsas_caltable set " + buildSetParam(setParams) + " where forgid= ? and" +
                " fbelongperiod= ? and fcalmainid in" + buildHolder(paramSize);
    }

    /**
     * 拼接update set
     *
     * @param setParams
     * @return
     */
    private static String buildSetParam(LinkedHashMap<String, Object> setParams) {
        // Each map key becomes a column name in the SET clause text, so keys must be actual column
        // names of t_hsas_caltable.
        StringJoiner sj = new StringJoiner(",");
        for (String field : setParams.keySet()) {
            sj.add(field + "=?");
        }
        return sj.toString();
    }

    /**
     * 构建参数化
     *
     * @param paramSize
     * @return
     */
    private static String buildHolder(int paramSize) {
        // Produces one "?" per id inside parentheses, for example (?,?,?) for three ids.
        StringJoiner sj = new StringJoiner(",", "(", ")");
        for (int i = 0; i < paramSize; i++) {
            sj.add("?");
        }
        return sj.toString();
    }


    /**
     * 过滤不在核销周期内的薪资档案
     *
     * @param salaryFileIdSet
     * @param startDate
     * @param endDate
     */
    public static void filterSalaryFileWithoutProration(Set<Long> salaryFileIdSet, Date startDate, Date endDate) {
        // A null or empty set is returned unchanged.
        if(CollectionUtils.isEmpty(salaryFileIdSet)){
            return ;
        }
        // Uses the same criteria as getProrationTaskList: proration date within the inclusive
        // range and status C.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_prorationtask");
        QFilter qFilter = new QFilter("prorationdate", QCP.large_equals, startDate);
        qFilter.and("prorationdate", QCP.less_equals, endDate);
        qFilter.and(new QFilter("salaryfile", QCP.in, salaryFileIdSet));
        // Only salary files with at least one matching proration task survive.
        qFilter.and(new QFilter("status", QCP.equals, "C"));
        DynamicObjectCollection tasks = helper.queryOriginalCollection("salaryfile.id",new QFilter[]{qFilter});
        // The caller's set is replaced in place. Files with several tasks appear once, and files
        // with none are removed.
        salaryFileIdSet.clear();
        for(DynamicObject task : tasks){
            salaryFileIdSet.add(task.getLong("salaryfile.id"));
        }

    }

    /**
     * 过滤无效的薪酬项目销户任务（方案中的薪酬项目均不在核算表项目中），返回核销任务列表
     *
     * @param prorationTaskList
     * @param prorationSchListMap
     * @param effectiveSalaryItemIdList
     * @return
     */
    public static List<DynamicObject> filterInvalidItemProrationTask(List<DynamicObject> prorationTaskList,
                                                                     Map<Long, List<DynamicObject>> prorationSchListMap,
                                                                     List<Long> effectiveSalaryItemIdList) {
        // Tasks are removed from the given list through its iterator, so the caller's list is
        // changed and the same instance is returned.
        Iterator<DynamicObject> iterator = prorationTaskList.iterator();
        while (iterator.hasNext()) {
            DynamicObject prorationTask = iterator.next();
            // Only item-type tasks are checked. Any other proration type is always kept.
            if (StringUtils.equals(PRORATION_TYPE_ITEM, prorationTask.getString("prorationschv.prorationtype"))) {
                // Assumes the task's scheme was loaded into prorationSchListMap. getParam builds
                // that map from the same task list.
                DynamicObject scheme = prorationSchListMap.get(prorationTask.getLong("prorationschv.id")).get(0);
                // 获取方案中的薪酬项目分录
                DynamicObjectCollection items = scheme.getDynamicObjectCollection("entryentity");
                boolean effectiveTag = false;
                for (DynamicObject item : items) {
                    // A single scheme item found on the calculation table is enough to keep the
                    // task.
                    if (effectiveSalaryItemIdList.contains(item.getLong("salaryitem.id"))) {
                        effectiveTag = true;
                        break;
                    }
                }
                // With an empty effective list, for example when no calculation table was found,
                // every item-type task is removed.
                if (!effectiveTag) {
                    iterator.remove();
                }
            }
        }
        // The list now holds all non-item tasks plus the item tasks that share at least one salary
        // item with the calculation table.
        return prorationTaskList;
    }


    /**
     * 删除核算表业务数据关联信息
     *
     * @param calTableIdList
     */
    public static void deleteCalBizDataRel(List<Long> calTableIdList) {
        // Uses the same DEFAULT_SIZE chunking as deleteProrationCalTask. An empty list runs no
        // statement.
        String deleteSqlModel = "DELETE FROM T_HSAS_CALBIZDATAREL WHERE FCALTABLEID IN ({0})";
        int size = calTableIdList.size();
        // 向上取整，获取分片个数，不足一片的剩余数据单独作为最后一个分片
        int partCount = size / DEFAULT_SIZE;
        // Rounds the chunk count up so a final partial chunk, such as 1 id after 500, is still
        // deleted.
        if (partCount * DEFAULT_SIZE < size) {
            partCount++;
        }
        for (int index = 1; index <= partCount; index++) {
            int start = (index - 1) * DEFAULT_SIZE;
            int end = index * DEFAULT_SIZE;
            end = end > size ? size : end;
            List<Long> partTaskIdList = calTableIdList.subList(start, end);
            StringBuilder sb = new StringBuilder();
            Iterator<Long> iterator = partTaskIdList.iterator();
            while (iterator.hasNext()) {
                sb.append(String.valueOf(iterator.next()));
                if (iterator.hasNext()) {
                    sb.append(',');
                }
            }
            // Each chunk becomes DELETE ... WHERE FCALTABLEID IN (id1,id2,...) and runs as its own
            // statement.
            String deleteSql = MessageFormat.format(deleteSqlModel, sb.toString());
            SWCDbUtil.execute(SWCConstants.SWC_ROUETE, deleteSql, new Object[0]);
        }
    }

}
