/*
 * Holds the summaries in list order; the list starts as an empty ArrayList, so it is non-null
 * until setSummaryList(null).
 */
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 摘要面板的摘要列表
 */
public class SummaryObjectList implements Serializable {

    private static final long serialVersionUID = 6249581774613201553L;

    /**
     * 摘要列表
     */
    private List<SummaryObject> summaryList = new ArrayList<>();

    /**
     * Returns the live list, so adding through it changes this object.
     */
    public List<SummaryObject> getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(List<SummaryObject> summaryList) {
        this.summaryList = summaryList;
    }
}
