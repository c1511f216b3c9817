/*
 * Represents a reference to an item in a formula and is typed ITEM at construction. It carries the
 * referencing node plus an item type string and an info map, which are filled in afterwards
 * through their setters.
 */
package kd.swc.hsbp.business.formula.entity.expression;

import java.util.Map;

import kd.swc.hsbp.business.formula.entity.OriginalNode;
import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

public class ItemExpression extends Expression {
	
	private static final long serialVersionUID = -8483821827429781077L;
	private OriginalNode item;
	/**
	 * A free-form string, null until setItemType is called.
	 */
	private String itemType;
	/**
	 * Null until setItemInfoMap is called. The caller's map is stored as is, not copied.
	 */
	private Map<String, Object> itemInfoMap;
	
	public ItemExpression(OriginalNode item) {
		super();
		super.setType(ExpressionNodeTypeEnum.ITEM);
		this.item = item;
	}

	public OriginalNode getItem() {
		return item;
	}

	public void setItem(OriginalNode item) {
		this.item = item;
	}

	public Map<String, Object> getItemInfoMap() {
		return itemInfoMap;
	}

	public void setItemInfoMap(Map<String, Object> itemInfoMap) {
		this.itemInfoMap = itemInfoMap;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
}
