/*
 * Loads the enabled, audited tab configurations for a related entity type and caches them as JSON
 * lists in the "hsbp" application cache, with one key per language. getRelatePageInfoList reads
 * the key for the request language. On a miss, or when it finds an empty list, it calls
 * initPageSetMapByEntityType, which runs queryRelatePageInfoList and writes an entry for every
 * Lang value before the key is read again. clearHRRelatePanelSetMap drops those same per-language
 * keys so that the next read reloads from the database. getRelatePageInfo searches the cached list
 * by page number.
 */
package kd.swc.hsbp.business.relatepanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleDynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SWCRelatePanelSetFactory {
    /**
     * Cache region and key prefix shared by the readers, the loader and the cleaner; all of them
     * build keys as prefix + entity id + language text, so entity id 100 gives "relatePage_100"
     * followed by the language.
     */
    private static String APPID_HSBP = "hsbp";
    private static String RELATEPAGE_PRE = "relatePage_";
    private static final Log logger = LogFactory.getLog(SWCRelatePanelSetFactory.class);

    /**
     * 根据关联实体标识查询所有配置页签信息
     *
     * @param relateEntityTypeId 关联实体类型标识
     * @return List<RelatePageInfo> 页签信息集合
     */
    public static List<RelatePageInfo> getRelatePageInfoList(String relateEntityTypeId) {
        // 根据实体标识获取页签ID集合
        String lang = RequestContext.get().getLang().getLocale().toString();
        // The key appends the locale string of the request language, and a read only hits an entry
        // written under exactly the same text.
        String cacheKey = RELATEPAGE_PRE + relateEntityTypeId + lang;
        String jsonString = "";
        try {
            // A failed cache read is logged and treated as a miss: jsonString stays empty, so the
            // loader runs next.
            jsonString = SWCAppCache.get(APPID_HSBP).get(cacheKey, String.class);
        } catch (Exception ex) {
            logger.error("缓存取数据失败：" + ex);
        }
        List<RelatePageInfo> relatePageList = new ArrayList<>();
        // 没缓存就放缓存
        if (SWCStringUtils.isEmpty(jsonString)) {
            // One load writes the keys for all languages, not only the current one.
            initPageSetMapByEntityType(relateEntityTypeId);
            jsonString = SWCAppCache.get(APPID_HSBP).get(cacheKey, String.class);
        }
        // 还没有就是没有
        if (SWCStringUtils.isEmpty(jsonString)) {
            // A second miss means no entry exists under this language's key after loading, so the
            // caller gets an empty list, not null.
            return relatePageList;
        }
        relatePageList = SerializationUtils.fromJsonStringToList(jsonString, RelatePageInfo.class);
        // 查看缓存页签有无被删掉的
        if (CollectionUtils.isEmpty(relatePageList)) {
            initPageSetMapByEntityType(relateEntityTypeId);
            jsonString = SWCAppCache.get(APPID_HSBP).get(cacheKey, String.class);
        }
        if (SWCStringUtils.isEmpty(jsonString)) {
            return relatePageList;
        }
        relatePageList = SerializationUtils.fromJsonStringToList(jsonString, RelatePageInfo.class);
        return relatePageList;
    }

    /**
     * 根据关联实体类型标识初始化配置
     *
     * @param relateEntityTypeId 关联实体标识
     */
    private static void initPageSetMapByEntityType(String relateEntityTypeId) {
        // Locking on the class object stops concurrent cache misses inside one JVM from running
        // overlapping query-and-put passes.
        synchronized (SWCRelatePanelSetFactory.class) {
            Map<String, List<RelatePageInfo>> pageMap = queryRelatePageInfoList(relateEntityTypeId);
            // 遍历MAP写入缓存

            pageMap.entrySet().stream().forEach(entry -> SWCAppCache.get(APPID_HSBP).put(entry.getKey(),
                    SerializationUtils.toJsonString(entry.getValue())));
        }
    }

    /**
     * 清理缓存
     *
     * @param relateEntityTypeId 关联实体
     */
    public static void clearHRRelatePanelSetMap(String relateEntityTypeId) {
        ISWCAppCache appCache = SWCAppCache.get(APPID_HSBP);
        // Every Lang is visited so that each language variant of the key is dropped together.
        Lang[] langs = Lang.values();
        String cachePre = RELATEPAGE_PRE + relateEntityTypeId;
        for (int i = 0; i < langs.length; i++) {
            Lang tempLang = langs[i];
            String cacheKey = new StringBuilder(cachePre).append(tempLang).toString();
            // 先取全量缓存，更新前删除对应缓存
            String relatePageJson = appCache.get(cacheKey, String.class);
            // A key is removed only when it currently holds non-empty text.
            if (SWCStringUtils.isNotEmpty(relatePageJson)) {
                appCache.remove(cacheKey);
            }
        }
    }

    /**
     * 从数据库查询数据并组装成对象
     *
     * @param relateEntityTypeId 关联实体
     * @return MAP key:relatePage_实体ID语言 val：配置页签对象集合
     */
    public static Map<String, List<RelatePageInfo>> queryRelatePageInfoList(String relateEntityTypeId) {
        // 查询符合条件的页签配置
        final String selectFields =
                "number,entitytype.id,pageinfo,name,pagetype,mainPropName,filterCondition,enable,status,url";
        // relateEntityTypeId must be numeric text; Long.valueOf throws NumberFormatException for
        // any other value, including null.
        Long relateEntityTypeLongId = Long.valueOf(relateEntityTypeId);
        QFilter typeFilter = new QFilter("entitytype.id", "=", relateEntityTypeLongId);
        // Only rows whose enable equals "1" and whose status equals "C" are loaded.
        typeFilter.and("enable", "=", "1");
        typeFilter.and("status", "=", "C");

        QFilter[] filterArray = new QFilter[] {typeFilter};
        // Rows come back ordered by index and then by number, and each per-language list keeps
        // that order.
        String order = "index,number";
        DynamicObject[] pageSetColl =
                BusinessDataServiceHelper.load("hsbs_relatepanelset", selectFields,filterArray, order);
        Lang[] langs = Lang.values();
        Map<String, List<RelatePageInfo>> pageMap = new HashMap<String, List<RelatePageInfo>>(16);
        String cachePre = RELATEPAGE_PRE + relateEntityTypeId;
        // A list is built for every Lang even when no rows match, so each key is written, possibly
        // as an empty JSON list; for example, three languages and two rows give three keys with up
        // to two entries each.
        for (int i = 0; i < langs.length; i++) {
            List<RelatePageInfo> pageList = new ArrayList<RelatePageInfo>();
            // LocaleId分类
            String tempLang = langs[i].toString();
            String cacheKey = new StringBuilder(cachePre).append(tempLang).toString();
            for (int j = 0; j < pageSetColl.length; j++) {
                DynamicObject pageDynObj = pageSetColl[j];
                // Each row's multilingual entries carry the localized name for each locale id.
                LocaleDynamicObjectCollection localeColl =
                        (LocaleDynamicObjectCollection) pageDynObj.get("multilanguagetext");
                addPageList(pageList, tempLang, pageDynObj, localeColl);
            }
            pageMap.put(cacheKey, pageList);
        }
        return pageMap;
    }

    /**
     * add页签
     */
    private static void addPageList(List<RelatePageInfo> pageList, String tempLang, DynamicObject pageDynObj,
                                    LocaleDynamicObjectCollection localeColl) {
        // For each row, the first localized entry whose localeid equals the language is used, and
        // the break keeps it to one tab per row; a row with no entry for that language is left out
        // of that language's list.
        for (DynamicObject dynamicObject : localeColl) {
            if (!SWCStringUtils.equals(tempLang, dynamicObject.getString("localeid"))) {
                continue;
            }
            // A non-empty url selects the seven-argument constructor; otherwise the tab is built
            // without a url, which stays null.
            if (!SWCStringUtils.isEmpty(pageDynObj.getString("url"))) {
                // The number is upper-cased, and pageinfo_id becomes the tab's pageNumber.
                RelatePageInfo relatePageInfo =
                    new RelatePageInfo(pageDynObj.getString("number").toUpperCase(),
                        pageDynObj.getString("pageinfo_id"), dynamicObject.getString("name"),
                        pageDynObj.getString("pagetype"), pageDynObj.getString("mainPropName"),
                        pageDynObj.getString("filterCondition"), pageDynObj.getString("url"));
                pageList.add(relatePageInfo);
            } else {
                RelatePageInfo relatePageInfo =
                    new RelatePageInfo(pageDynObj.getString("number").toUpperCase(),
                        pageDynObj.getString("pageinfo_id"), dynamicObject.getString("name"),
                        pageDynObj.getString("pagetype"), pageDynObj.getString("mainPropName"),
                        pageDynObj.getString("filterCondition"));
                pageList.add(relatePageInfo);
            }
            break;
        }
    }

    /**
     * 根据页签编码获取页签信息
     *
     * @param relateEntityTypeId 关联实体标识
     * @param pageNumber 页面编码
     * @return RelatePageInfo 页签信息
     */
    public static RelatePageInfo getRelatePageInfo(String relateEntityTypeId, String pageNumber) {
        // Returns null when no cached tab has this page number; pageNumber itself must be non-null
        // because equals is called on it.
        RelatePageInfo relatePageInfo = null;
        List<RelatePageInfo> pageList = getRelatePageInfoList(relateEntityTypeId);
        int size = pageList.size();
        for (int i = 0; i < size; i++) {
            if (pageNumber.equals(pageList.get(i).getPageNumber())) {
                relatePageInfo = pageList.get(i);
                break;
            }
        }
        return relatePageInfo;
    }
}
