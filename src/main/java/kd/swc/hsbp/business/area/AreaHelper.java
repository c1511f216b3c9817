/*
 * Builds query filters and drives form state for records that carry an area type and a country.
 * addCountryFilter and addAreaFilter restrict base data either by country or by the general area
 * type "1", and checkArea validates a single record. The form helpers show or hide the country
 * field depending on the area type. The two confirm handlers react to a message box after the area
 * type or country was edited: Cancel restores the previous value from the event's custom value,
 * and any other result clears the listed fields and entry rows.
 */
package kd.swc.hsbp.business.area;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class AreaHelper {
    private static final String FIELD_AREATYPE = "areatype";
    
    private static final String FIELD_AREATYPE_GENERAL = "1";
    
    private static final String FIELD_AREATYPE_ASSIGN = "2";
    
    private static final String FIELD_COUNTRY = "country";
    
    /**
     * Matches rows whose country id is countryId or 0, so countryId 5 gives "country.id in (5,
     * 0)"; when countryId is itself 0 the set holds a single element.
     */
    public static QFilter addCountryFilter(long countryId) {
        Set<Long> set = new HashSet<Long>(2);
        set.add(countryId);
        set.add(0L);
        return new QFilter("country.id", "in", set);
    }
    
    /**
     * Returns null for an empty area type, so callers must check before adding the filter to a
     * query. Type "1" filters on the area type alone and ignores countryId; any other non-empty
     * value, such as "2", gets the same country-or-0 filter as addCountryFilter.
     */
    public static QFilter addAreaFilter(long countryId,String areaType) {
    	if(SWCStringUtils.isEmpty(areaType)){
    		return null;
    	}
    	if(areaType.equals(FIELD_AREATYPE_GENERAL))
        {
    		return new QFilter(FIELD_AREATYPE,"=",FIELD_AREATYPE_GENERAL);
        } else {
	        Set<Long> set = new HashSet<Long>(2);
	        set.add(countryId);
	        set.add(0L);
	        return new QFilter("country.id", "in", set);
        }
    }
    
    
    /**
     * Fails a record whose area type is empty, or whose type is "2" while its country id is 0; for
     * example type "2" with country 0 gives false, while type "1" with country 0 gives true.
     */
    public static boolean checkArea(DynamicObject dataEntity) {
    	String areaType = dataEntity.getString(FIELD_AREATYPE);
        long countryId = dataEntity.getLong("country.id");
    	// 停用bool
        if (SWCStringUtils.isEmpty(areaType) || (SWCStringUtils.equals(FIELD_AREATYPE_ASSIGN, areaType) && 0L==countryId)) {
        	return false;
        } 
        return true;
    }
    
    /**
     * For type "1" the country is cleared and hidden; for any other value, including empty, it is
     * shown and made mandatory.
     */
    public static void setAreaTypeAndcountryStatus(IDataModel model,IFormView view) {
    	String areaType = "";
    	DynamicObject dataEntity = model.getDataEntity();
    	areaType = dataEntity.getString(FIELD_AREATYPE);
    	if(SWCStringUtils.equals(areaType, FIELD_AREATYPE_GENERAL)) {
	        // The country is cleared between beginInit and endInit, and updateView then pushes the
	        // cleared value to the client control.
	        model.beginInit();
	        model.setValue(FIELD_COUNTRY,null);
	        view.setVisible(Boolean.FALSE, new String[] {FIELD_COUNTRY});
	        model.endInit();
	        view.updateView(FIELD_COUNTRY);
        } else {
        	// 如果不是普通, 说明是特定,则集团必填并且必须显示
        	view.setVisible(Boolean.TRUE, new String[] {FIELD_COUNTRY});
	        // The cast requires the country control to be a BasedataEdit.
	        BasedataEdit country = (BasedataEdit)view.getControl(FIELD_COUNTRY);
	        country.setMustInput(true);
	        view.updateView(FIELD_COUNTRY);
        }
    }
    
    /**
     * 初始化区域类别和集团的数据e
     * @param model
     * @param view
     */
    public static void initAreaTypeAndcountryStatus(IDataModel model,IFormView view) {
        DynamicObject dataEntity = model.getDataEntity();
        String areaType = dataEntity.getString(FIELD_AREATYPE);
        if(SWCStringUtils.equals(areaType, FIELD_AREATYPE_GENERAL)) {
            view.setVisible(Boolean.FALSE, new String[] {FIELD_COUNTRY});
            view.updateView(FIELD_COUNTRY);
        } else {
            view.setVisible(Boolean.TRUE, new String[] {FIELD_COUNTRY});
            BasedataEdit country = (BasedataEdit)view.getControl(FIELD_COUNTRY);
            country.setMustInput(true);
            view.updateView(FIELD_COUNTRY);
        }
    }
    
    /**
     * 修改区域后的操作
     *
     * @param event
     * @param model
     * @param view
     * @param keys 当前页面要重新赋值的key
     * @param entryEntityKeys 当前页面中的分录要重置的entry名称
     */
    public static void confirmAfterModifyAraeType(MessageBoxClosedEvent event, IDataModel model, IFormView view, String[] keys, String[] entryEntityKeys){
        // Returns early only when both arrays are null; if either one is given, the helpers below
        // skip whichever is null or empty.
        if (null == keys && null == entryEntityKeys){
            return;
        }
        if (MessageBoxResult.Cancel.equals(event.getResult())){
            String customValue = event.getCustomVaule();
            model.beginInit();
            model.setValue(FIELD_AREATYPE, customValue);
            model.endInit();
            view.updateView(FIELD_AREATYPE);
        } else {
        	// The country visibility is reapplied for the new area type before the dependent
        	// fields and entries are reset.
        	setAreaTypeAndcountryStatus(model, view);
        	updateView(model, view, keys);
            updateEntryEntityView(model, view, entryEntityKeys);
        }
    }
    
    /**
     * 修改国家后的操作
     *
     * @param event
     * @param model
     * @param view
     * @param keys 当前页面要重新赋值的key
     * @param entryEntityKeys 当前页面中的分录要重置的entry名称
     */
    public static void confirmAfterModifyCountry(MessageBoxClosedEvent event, IDataModel model, IFormView view, String[] keys, String[] entryEntityKeys){
        // Same flow as confirmAfterModifyAraeType, but with no early return and without touching
        // country visibility; updateView and updateEntryEntityView already ignore null or empty
        // arrays.
        if (MessageBoxResult.Cancel.equals(event.getResult())){
            String customValue = event.getCustomVaule();
            model.beginInit();
            model.setValue(FIELD_COUNTRY, customValue);
            model.endInit();
            view.updateView(FIELD_COUNTRY);
        } else {
        	updateView(model, view, keys);
            updateEntryEntityView(model, view, entryEntityKeys);
        }
    }
    
    /**
     * Writes null straight into each listed property of the data entity, then refreshes that
     * control.
     */
    private static void updateView(IDataModel model, IFormView view, String... keys){
        if (null == keys || keys.length == 0){
            return;
        }
        for (String key : keys){
            model.getDataEntity().set(key, null);
            view.updateView(key);
        }
    }
    
    /**
     * Deletes every row of each listed entry for which the model returns a collection, then
     * refreshes it; keys without a collection are skipped.
     */
    private static void updateEntryEntityView(IDataModel model, IFormView view, String... entryEntityKeys){
        if (null == entryEntityKeys || entryEntityKeys.length == 0){
            return;
        }
        for (String key : entryEntityKeys){
            DynamicObjectCollection entryEntity = model.getEntryEntity(key);
            if (null != entryEntity){
                model.deleteEntryData(key);
                view.updateView(key);
            }
        }
    }
}
