/*
 * Three distinct int codes, 0 to 2, for selection operations on transfer lists.
 */
package com.zenrivio.anydroid.viewmodel.transfer;

public class TransferEventBusOperation {
    /**
     * 取消选择
     */
    public final static int cancelSelectAll = 0;
    /**
     * 选择全部
     */
    public final static int selectAll = 1;
    /**
     * 切换清空
     */
    public final static int switchClear = 2;
}
