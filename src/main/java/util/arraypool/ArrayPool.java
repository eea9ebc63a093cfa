/*
 * Hands out shared zero-length arrays, one per component type, from a 73-slot table indexed by the
 * class's identity hash. Also rounds sizes up to values of the form 2^n - 12.
 */
package util.arraypool;

import java.lang.reflect.Array;

/**
 * Array reuse helper.
 */
public class ArrayPool {

    private static Object[] EMPTY = new Object[0];
    private static Object[] cache = new Object[73];

    public static <T> T[] obtainArray(Class<T> clazz) {
        // Object arrays come from the fixed EMPTY array without touching the table.
        if (clazz == Object.class) {
            return (T[]) EMPTY;
        }

        // The division runs before the mask, which makes the value non-negative, so the index is 0
        // to 72. Two classes sharing a slot replace each other's cached array.
        int i = (System.identityHashCode(clazz) / 8 & 0x7fffffff) % cache.length;
        Object res = cache[i];

        if (res == null || res.getClass().getComponentType() != clazz) {
            res = Array.newInstance(clazz, 0);
            cache[i] = res;
        }

        return (T[]) res;
    }

    /**
     * Returns the smallest (2 ^ n) - 12 with n in 4 ~ 31 that is not less than minSize,
     * or minSize itself if there is none.
     */
    public static int roundUpSize(int minSize) {
        // E.g. minSize 10 fails at align 4 (size 4) and returns 20 at align 5.
        for (int align = 4; align < 32; align ++) {
            int size = (1 << align) - 12;
            if (minSize <= size) {
                return size;
            }
        }
        return minSize;
    }

    public static int roundUpSizeTimes2(int minSize) {
        // E.g. roundUpSizeTimes2(10): roundUpSize(20) is 20, giving 10. roundUpSizeTimes4(10):
        // roundUpSize(40) is 52, giving 13.
        return roundUpSize(minSize * 2) / 2;
    }

    public static int roundUpSizeTimes4(int minSize) {
        return roundUpSize(minSize * 4) / 4;
    }
}
