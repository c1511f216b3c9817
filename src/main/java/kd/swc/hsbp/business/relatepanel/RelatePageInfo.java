/*
 * Serializable holder describing one related-panel tab: its own number, the page it opens, a
 * display name, a type, the main-entity property it binds to, an optional filter expression, an
 * optional url and an id. The four argument constructors differ only in which of number,
 * filterCondition and url they fill, and any field a constructor does not take stays null until
 * its setter is called.
 */
package kd.swc.hsbp.business.relatepanel;

import java.io.Serializable;

public class RelatePageInfo implements Serializable {
    
    /**
     * Fixed value so that serialized instances of this class stay readable as long as the field
     * layout is compatible.
     */
    private static final long serialVersionUID = 4466653400140572668L;
    
    /**
     * 页面编号
     */
    private String       number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Static accessor that returns the class-level serialVersionUID constant, not any per-instance
     * data.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * 页面类型 页面为基础页签
     */
    private String pageType;

    /**
     * 主实体对应的属性
     */
    private String mainPropName;

    public String getPageType() {
        return pageType;
    }

    public String getMainPropName() {
        return mainPropName;
    }

    public void setMainPropName(String mainPropName) {
        this.mainPropName = mainPropName;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    /**
     * 所含页面编码
     */
    private String pageNumber;
    
    /**
     * 页面名称
     */
    private String pageName;

    /**
     * 过滤条件<br/>
     * filterCondition选3种筛选模式：<br/>
     * 1、只按员工的任职记录里的人来筛选<br/>
     * example：entity.a.EQ=1 <br/>
     * 2、按主实体自己的属性筛选<br/>
     * example：entity.a.EQ=1&person.b.EQ=2<br/>
     * 3、按主实体的人员相关的属性筛选<br/>
     * example：person.c.EQ=2 <br/>
     * a、b一般是任职记录里面的属性字段，SWC里一般是hsas_assignrecordext实体的属性<br/>
     * c一般是人事人员表里的属性字段，SWC里一般是hspm_person实体的属性
     */
    private String filterCondition;

    public String getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(String pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
    
    public String getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(String filterCondition) {
        this.filterCondition = filterCondition;
    }
    
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * 扩展panel的horm地址
     */
    private String url;

    /**
     * 唯一标识
     */
    private String id;

    /**
     * Leaves every field null; callers populate the instance only through the setters.
     */
    public RelatePageInfo() {
        super();
    }

    /**
     * Leaves number, filterCondition, url and id null, so callers that need the tab number or a
     * filter must use a longer constructor or the setters.
     */
    public RelatePageInfo(String pageNumber, String pageName, String pageType, String mainPropName) {
        super();
        this.pageNumber = pageNumber;
        this.pageName = pageName;
        this.pageType = pageType;
        this.mainPropName = mainPropName;
    }

    /**
     * Same as the four-argument form plus url; number, filterCondition and id stay null.
     */
    public RelatePageInfo(String pageNumber, String pageName, String pageType, String mainPropName, String url) {
        super();
        this.pageNumber = pageNumber;
        this.pageName = pageName;
        this.pageType = pageType;
        this.mainPropName = mainPropName;
        this.url = url;
    }
    
    /**
     * Fills every field except url and id; a tab built this way has no url until setUrl is called.
     */
    public RelatePageInfo(String number, String pageNumber, String pageName, String pageType, String mainPropName,
                          String filterCondition) {
        super();
        this.number = number;
        this.pageNumber = pageNumber;
        this.pageName = pageName;
        this.pageType = pageType;
        this.mainPropName = mainPropName;
        this.filterCondition = filterCondition;
    }

    /**
     * Fills every field except id, which is set only through setId.
     */
    public RelatePageInfo(String number, String pageNumber, String pageName, String pageType, String mainPropName,
                          String filterCondition, String url) {
        super();
        this.number = number;
        this.pageNumber = pageNumber;
        this.pageName = pageName;
        this.pageType = pageType;
        this.mainPropName = mainPropName;
        this.filterCondition = filterCondition;
        this.url = url;
    }
}
