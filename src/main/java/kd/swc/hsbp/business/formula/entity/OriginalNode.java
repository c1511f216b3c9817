package kd.swc.hsbp.business.formula.entity;

import kd.swc.hsbp.business.formula.enums.ExpressionNodeTypeEnum;

/**
 * 原始公式中的代码节点
 *
 */
public class OriginalNode implements Comparable<OriginalNode> {
	/**
	 * 代码行-从0开始
	 */
	private int lineIndex;
	
	/**
	 * 代码开始列（代码块的开始）-从0开始
	 */
	private int startColumnIndex;
	
	/**
	 * 代码结束列（代码块结束值+1）-从0开始
	 */
	private int endColumnIndex;
	
	/**
	 * 节点代表的内容
	 */
	private String nodeText;
	
	/**
	 * 类型
	 */
	private ExpressionNodeTypeEnum keyType;
	
	/**
	 * 唯一标识code
	 */
	private String uniqueKey;
	
	/**
	 * Positions are zero-based and endColumnIndex is exclusive. A node "BC[CU650]" starting at
	 * column 4 has endColumnIndex 13, and its length is end minus start, 9.
	 */
	public OriginalNode() {
	}

	/**
     * 获取代码行
     *
     * @return lineIndex 
     * 	>代码行
     */
	public int getLineIndex() {
		return lineIndex;
	}

	/**
     * 设置代码行
     *
     * @param lineIndex
     *            代码行
     */
	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	/**
     * 获取代码开始列
     *
     * @return startColumnIndex 
     * 	>代码开始列
     */
	public int getStartColumnIndex() {
		return startColumnIndex;
	}

	/**
     * 设置代码开始列
     *
     * @param startColumnIndex
     *            代码开始列
     */
	public void setStartColumnIndex(int startColumnIndex) {
		this.startColumnIndex = startColumnIndex;
	}

	/**
     * 获取代码结束列
     *
     * @return endColumnIndex 
     * 	>代码结束列
     */
	public int getEndColumnIndex() {
		return endColumnIndex;
	}

	/**
     * 设置代码结束列
     *
     * @param endColumnIndex
     *            代码结束列
     */
	public void setEndColumnIndex(int endColumnIndex) {
		this.endColumnIndex = endColumnIndex;
	}

	/**
     * 获取节点文本
     *
     * @return nodeText 
     * 	>节点文本
     */
	public String getNodeText() {
		return nodeText;
	}

	/**
     * 设置节点文本
     *
     * @param nodeText
     *            节点文本
     */
	public void setNodeText(String nodeText) {
		this.nodeText = nodeText;
	}

	/**
     * 节点类型
     *
     * @return keyType 
     * 	>节点类型
     */
	public ExpressionNodeTypeEnum getKeyType() {
		return keyType;
	}

	/**
     * 设置节点类型
     *
     * @param keyType
     *            节点类型
     */
	public void setKeyType(ExpressionNodeTypeEnum keyType) {
		this.keyType = keyType;
	}

	/**
     * 获取节点唯一标识
     *
     * @return uniqueKey 
     * 	>唯一code
     */
	public String getUniqueKey() {
		return uniqueKey;
	}

	/**
     * 设置唯一code
     *
     * @param uniqueKey
     *            唯一code
     */
	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	@Override
	public String toString() {
		return "OriginalNode [lineIndex=" + lineIndex + ", startColumnIndex=" + startColumnIndex + ", endColumnIndex="
				+ endColumnIndex + ", nodeText=" + nodeText + "]";
	}

	/**
	 * Orders by line, then by start column. End column, text and type are ignored, so two nodes at
	 * the same position compare equal and a sorted set keeps only one of them.
	 */
	@Override
	public int compareTo(OriginalNode o) {
		// 如果lineIndex不同，直接判断lineIndex大小；如果lineIndex相同，判断开始列的大小
		if(this.getLineIndex() != o.getLineIndex()) {
			return this.getLineIndex() - o.getLineIndex(); 
		}else {
			return this.getStartColumnIndex() - o.getStartColumnIndex();
		}
	}
}
