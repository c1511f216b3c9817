/*
 * Holds one parsed formula: its name, its salary item, its original and executable text, and the
 * line arrays and node lists kept for parsing and comparison. It also holds the codes the formula
 * refers to, grouped by item kind, with per-kind maps of item data. The reference-code sets stay
 * null until their first add. The item maps are created by their getters, so those getters never
 * return null. The node-list setters store a read-only wrapper, the array setters and getters
 * copy, and the add methods build mutable lists that the getters then show read-only.
 */
package kd.swc.hsbp.business.formula.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>公式实体</p>
 */
public class FormulaInfo implements Serializable {
    /**
     * Fixed serial version. Changing it stops instances serialized under the old value from being
     * read back.
     */
    private static final long serialVersionUID = 7772958135222895673L;

    /**
     * 公式名称
     */
    private String name;

    /**
     * 公式对应的薪酬项
     */
    private SalaryItem salaryItem;

    /**
     * 公式原始内容
     */
    private String originalCode;

    /**
     * 可执行的公式内容
     */
    private String executeCode;

    /**
     * 本期值
     * 	<li>BC<strong>[CU650]</strong></li>
     */
    private Set<String> bcUniqueCodeSet;//薪酬核算

    /**
     * 引用基表
     * 	<li>BS<strong>[CU650]</strong></li>
     */
    private Set<String> bsUniqueCodeSet;//业务数据

    /**
     * 引用薪酬数据
     * 	<li>SD<strong>[CU650]</strong></li>
     */
    private Set<String> sdUniqueCodeSet;//薪酬数据

    /**
     * 引用函数
     */
    private Set<String> fcUniqueCodeSet;//引用函数
    
    
    /**
     * 引用的内部变量
     */
    private Set<String> slUniqueCodeSet;//引用的内部变量
    
    
    /**
     * 函数引用的内部变量
     */
    private Set<String> slForFuncUniqueCodeSet;//函数引用的内部变量
    

    // 以下为公式解析需要，保存原始的行及节点列表
    private List<OriginalNode> originalNodes;

    /**
     * The array is copied when set and again when read, so neither the caller's array nor a
     * returned array can change this field.
     */
    private String[] originalLines;

    // 以下为公式比较需要，可执行的公式，替换了换行符及注释的公式内容
    private List<OriginalNode> originalKeys;
    

    /**
     * Stored and returned as copies, in the same way as originalLines.
     */
    private String[] lines;

    /**
     * 存放换行、注释的case情形
     */
    private List<OriginalNode> keys;

    /**
     * 基于akey的唯一code
     */
    private String uniqueKeyCode;

    /**
     * 国际化
     */
    private Map<String, String> localeCodes;
    
    
    /**
     * 公式id
     */
    private String id ;

    /**
     * 是否为部分按比例分摊的项目公式
     */
    private boolean isProrateItemFormula;

    
    /**
     * 变量集合以及一些索引
     */
    private Map<String, Map<String, Object>> slItemMap;
    
    
    /**
     * 薪酬核算项目集合以及一些索引
     */
    private Map<String, Map<String, Object>> bcItemMap;
    
    /**
     * 业务项目集合对应的数据
     * 格式：itemIdentity,index
     */
    private Map<String, Map<String, Object>> bsItemMap;
    
    
    /**
     * 薪酬数据集合对应的数据
     * 格式：itemIdentity,index
     */
    private Map<String, Map<String, Object>> sdItemMap;
    
    
    /**
     * 引用的函数
     */
    private Map<String, Map<String, Object>> fcMap;
    
    
    /**
     * 获取公式名称
     *
     * @return formulaName 
     * 	公式名称
     */
    public String getName() {
        return name;
    }

    /**
     * 设置公式名称
     *
     * @param name
     *            公式名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取公式对应的薪酬项
     *
     * @return salaryItem 
     * 	>公式对应的薪酬项
     */
    public SalaryItem getSalaryItem() {
        return salaryItem;
    }

    /**
     * 设置公式对应的薪酬项
     *
     * @param salaryItem
     *            公式对应的薪酬项
     */
    public void setSalaryItem(SalaryItem salaryItem) {
        this.salaryItem = salaryItem;
    }

    /**
     * 获取公式的原始内容
     *
     * @return originalCode 
     * 	>公式原始内容
     */
    public String getOriginalCode() {
        return originalCode;
    }

    /**
     * 设置公式的原始内容
     *
     * @param originalCode
     *            公式原始内容
     */
    public void setOriginalCode(String originalCode) {
        this.originalCode = originalCode;
    }

    /**
     * 获取公式可执行的公式内容
     *
     * @return executeCode 
     * 	>可执行的公式内容
     */
    public String getExecuteCode() {
        return executeCode;
    }

    /**
     * 设置公式可执行的公式内容
     *
     * @param executeCode
     *            可执行的公式内容
     */
    public void setExecuteCode(String executeCode) {
        this.executeCode = executeCode;
    }

    /**
     * 获取原始节点列表
     *
     * @return originalNodes 
     * 	>原始节点列表
     */
    public List<OriginalNode> getOriginalNodes() {
        // Null only while the list has never been set. Otherwise callers get a view they cannot
        // modify.
        if (originalNodes == null) {
            return null;
        }
        return Collections.unmodifiableList(originalNodes);
    }

    /**
     * 设置原始节点列表
     *
     * @param originalNodes
     *            节点列表
     */
    public void setOriginalNodes(List<OriginalNode> originalNodes) {
        // Collections.unmodifiableList throws NullPointerException for a null argument, so passing
        // null fails here. The stored view still reflects any later change the caller makes to its
        // own list.
        this.originalNodes = Collections.unmodifiableList(originalNodes);
    }

    /**
     * 获取原始节点列表
     *
     * @return originalKeys 
     * 	>原始节点列表
     */
    public List<OriginalNode> getOriginalKeys() {
        if (originalKeys == null) {
            return null;
        }
        return Collections.unmodifiableList(originalKeys);
    }

    /**
     * 设置原始节点列表
     *
     * @param originalKeys
     *            节点列表
     */
    public void setOriginalKeys(List<OriginalNode> originalKeys) {
        // After this call the field holds a read-only list, so a later addOriginalKey throws
        // UnsupportedOperationException. Call either this setter or addOriginalKey to fill the
        // list, not the setter first.
        this.originalKeys = Collections.unmodifiableList(originalKeys);
    }

    /**
     * 获取原始行
     *
     * @return originalLines 
     * 	>原始行内容
     */
    public String[] getOriginalLines() {
        if (originalLines == null) {
            return null;
        }
        // A shallow copy, which is enough because String elements cannot be changed.
        return originalLines.clone();
    }

    /**
     * 设置原始行
     *
     * @param originalLines
     *            原始行内容
     */
    public void setOriginalLines(String[] originalLines) {
        // Calling clone on a null argument throws NullPointerException, so null lines cannot be
        // stored.
        this.originalLines = originalLines.clone();
    }

    /**
     * 获取可执行行列表
     *
     * @return lines 
     * 	>可执行行列表
     */
    public String[] getLines() {
        if (lines == null) {
            return null;
        }
        return lines.clone();
    }

    /**
     * 设置可执行行列表
     *
     * @param lines
     *            可执行行列表
     */
    public void setLines(String[] lines) {
        this.lines = lines.clone();
    }


    /**
     * 获取节点列表
     *
     * @return keys 
     * 	>节点列表
     */
    public List<OriginalNode> getKeys() {
        if (keys == null) {
            return null;
        }
        return Collections.unmodifiableList(keys);
    }

    /**
     * 设置节点列表
     *
     * @param keys
     *            节点列表
     */
    public void setKeys(List<OriginalNode> keys) {
        // Same order rule as setOriginalKeys: once this has run, addKey throws
        // UnsupportedOperationException.
        this.keys = Collections.unmodifiableList(keys);
    }


    /**
     * 获取唯一code
     *
     * @return uniqueKeyCode 
     * 	>唯一code
     */
    public String getUniqueKeyCode() {
        return uniqueKeyCode;
    }

    /**
     * 设置唯一code
     *
     * @param uniqueKeyCode
     *            唯一code
     */
    public void setUniqueKeyCode(String uniqueKeyCode) {
        this.uniqueKeyCode = uniqueKeyCode;
    }

    /**
     * 添加一条
     *
     * @param originalKey
     *            节点
     */
    public void addOriginalKey(OriginalNode originalKey) {
        // The first add creates a mutable ArrayList. Later adds append in call order, so
        // duplicates are kept.
        if (originalKeys == null) {
            originalKeys = new ArrayList<>();
        }
        originalKeys.add(originalKey);
    }

    /**
     * 添加一条
     *
     * @param key
     *            节点
     */
    public void addKey(OriginalNode key) {
        if (keys == null) {
            keys = new ArrayList<>();
        }
        // Throws UnsupportedOperationException if setKeys ran before, because keys is then a
        // read-only wrapper.
        keys.add(key);
    }

    /**
     * 国际化code
     *
     * @return localeCodes
     *          >国际化code
     */
    public Map<String, String> getLocaleCodes() {
        return localeCodes;
    }

    /**
     * 设置国际化code
     *
     * @param localeCodes
     *            国际化code
     */
    public void setLocaleCodes(Map<String, String> localeCodes) {
        // The map is stored as given without a copy, so later changes by the caller show through.
        this.localeCodes = localeCodes;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	

	/**
	 * False unless setProrateItemFormula(true) has been called, because a boolean field defaults
	 * to false.
	 */
	public boolean isProrateItemFormula() {
		return isProrateItemFormula;
	}

	public void setProrateItemFormula(boolean isProrateItemFormula) {
		this.isProrateItemFormula = isProrateItemFormula;
	}

    public Map<String, Map<String, Object>> getSlItemMap() {
    	// The empty map is created once and kept in the field, so entries a caller puts into the
    	// returned map stay in this object.
    	if(null == slItemMap) {
    		slItemMap = new HashMap<>();
    	}
		return slItemMap;
	}

	/**
	 * Accepts null. The next getSlItemMap call then replaces it with a new empty map.
	 */
	public void setSlItemMap(Map<String, Map<String, Object>> slItemMap) {
		this.slItemMap = slItemMap;
	}

	public Map<String, Map<String, Object>> getBcItemMap() {
    	if(null == bcItemMap) {
    		bcItemMap = new HashMap<>();
    	}
		return bcItemMap;
	}

	public void setBcItemMap(Map<String, Map<String, Object>> bcItemMap) {
		this.bcItemMap = bcItemMap;
	}

	public Map<String, Map<String, Object>> getBsItemMap() {
    	if(null == bsItemMap) {
    		bsItemMap = new HashMap<>();
    	}
		return bsItemMap;
	}

	public void setBsItemMap(Map<String, Map<String, Object>> bsItemMap) {
		this.bsItemMap = bsItemMap;
	}

	public Map<String, Map<String, Object>> getSdItemMap() {
    	if(null == sdItemMap) {
    		sdItemMap = new HashMap<>();
    	}
		return sdItemMap;
	}

	public void setSdItemMap(Map<String, Map<String, Object>> sdItemMap) {
		this.sdItemMap = sdItemMap;
	}

	public Map<String, Map<String, Object>> getFcMap() {
    	if(null == fcMap) {
    		fcMap = new HashMap<>();
    	}
		return fcMap;
	}

	public void setFcMap(Map<String, Map<String, Object>> fcMap) {
		this.fcMap = fcMap;
	}

	/**
	 * These set getters return null until the matching add method runs, and after that they return
	 * the live, modifiable set rather than a copy.
	 */
	public Set<String> getBcUniqueCodeSet() {
		return bcUniqueCodeSet;
	}

	public Set<String> getBsUniqueCodeSet() {
		return bsUniqueCodeSet;
	}

	public Set<String> getSdUniqueCodeSet() {
		return sdUniqueCodeSet;
	}

	public Set<String> getFcUniqueCodeSet() {
		return fcUniqueCodeSet;
	}

	public Set<String> getSlUniqueCodeSet() {
		return slUniqueCodeSet;
	}

	public Set<String> getSlForFuncUniqueCodeSet() {
		return slForFuncUniqueCodeSet;
	}

	/**
	 * The first add creates a HashSet, so repeated codes collapse. For example, adding "X" twice
	 * leaves a set of size 1. The six add methods follow this same pattern.
	 */
	public void addFcUniqueCode(String uniqueCode) {
		if(fcUniqueCodeSet==null){
			fcUniqueCodeSet = new HashSet<>();
		}
		fcUniqueCodeSet.add(uniqueCode);
	}
	
	public void addBcUniqueCode(String uniqueCode) {
		if(bcUniqueCodeSet==null){
			bcUniqueCodeSet = new HashSet<>();
		}
		bcUniqueCodeSet.add(uniqueCode);
	}
	
	public void addBsUniqueCode(String uniqueCode) {
		if(bsUniqueCodeSet==null){
			bsUniqueCodeSet = new HashSet<>();
		}
		bsUniqueCodeSet.add(uniqueCode);
	}
	
	public void addSdUniqueCode(String uniqueCode) {
		if(sdUniqueCodeSet==null){
			sdUniqueCodeSet = new HashSet<>();
		}
		sdUniqueCodeSet.add(uniqueCode);
	}
	
	public void addSlUniqueCode(String uniqueCode) {
		if(slUniqueCodeSet==null){
			slUniqueCodeSet = new HashSet<>();
		}
		slUniqueCodeSet.add(uniqueCode);
	}
	
	/**
	 * Keeps codes reached through functions apart from the codes in slUniqueCodeSet, so the same
	 * code can appear in both sets.
	 */
	public void addSlForFuncUniqueCode(String uniqueCode) {
		if(slForFuncUniqueCodeSet==null){
			slForFuncUniqueCodeSet = new HashSet<>();
		}
		slForFuncUniqueCodeSet.add(uniqueCode);
	}

	
	
}
