/*
 * A key built from two required classes and an optional third, equal only when all three match;
 * the third is compared with the null-safe Util.bothNullOrEqual. setTypes changes the key in
 * place, so an instance can be reused for lookups, but changing a key that is already stored in a
 * hash map breaks its lookup. The first and second classes must be set before equals or hashCode
 * is called.
 */
package app.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Util;

public class MultiClassKey {
    private Class<?> firstType;
    private Class<?> secondType;
    private Class<?> thirdType;

    public MultiClassKey() {
    }

    public MultiClassKey(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
        setTypes(first, second, third);
    }

    public void setTypes(@NonNull Class<?> first, @NonNull Class<?> second, @Nullable Class<?> third) {
        this.firstType = first;
        this.secondType = second;
        this.thirdType = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MultiClassKey that = (MultiClassKey) o;
        if (!firstType.equals(that.firstType)) return false;
        if (!secondType.equals(that.secondType)) return false;
        if (!Util.bothNullOrEqual(thirdType, that.thirdType)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is 31*(31*h1 + h2) + h3, where a null third class adds 0.
        int result = firstType.hashCode();
        result = 31 * result + secondType.hashCode();
        result = 31 * result + (thirdType != null ? thirdType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Only the first two classes appear in the text, so keys that differ only in the third
        // print the same.
        return "MultiClassKey{"
                +"first=" + firstType
                +", second=" + secondType
                + '}';
    }
}
