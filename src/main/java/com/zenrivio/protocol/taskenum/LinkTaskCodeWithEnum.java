/*
 * Converts between integer task status codes and TaskEnum values in both directions with one
 * table: waiting 0, running 1, pause 2, failed 3, cancel 4, succeed 5.
 */
package com.zenrivio.protocol.taskenum;

public class LinkTaskCodeWithEnum {
    /**
     * 任务code转成enum
     * @param taskCode
     * @return
     */
    public static TaskEnum taskCode2Enum(int taskCode) {
        // Codes outside 0 to 5 fall back to waiting; for example 7 or -1 both return
        // TaskEnum.waiting, the same as a real code 0.
        TaskEnum result = TaskEnum.waiting;
        switch (taskCode) {
            case 0:
                result = TaskEnum.waiting;
                break;
            case 1:
                result = TaskEnum.running;
                break;
            case 2:
                result = TaskEnum.pause;
                break;
            case 3:
                result = TaskEnum.failed;
                break;
            case 4:
                result = TaskEnum.cancel;
                break;
            case 5:
                result = TaskEnum.succeed;
                break;
            default:
                break;
        }
        return result;
    }
    /**
     * 任务枚举转成Code码
     * @param taskEnum
     * @return
     */
    public static int taskEnum2Code(TaskEnum taskEnum) {
        // Starts at 0, so a constant missing from the switch maps to the waiting code. Passing
        // null makes the enum switch throw NullPointerException.
        int result = 0;
        switch (taskEnum) {
            case waiting:
                result = 0;
                break;
            case running:
                result = 1;
                break;
            case pause:
                result = 2;
                break;
            case failed:
                result = 3;
                break;
            case cancel:
                result = 4;
                break;
            case succeed:
                result = 5;
                break;
            default:
                break;
        }
        return result;
    }
}
