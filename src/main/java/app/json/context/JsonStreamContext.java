/*
 * Tracks where a JSON reader or writer is in the stream: each context has a type (root, array or
 * object) and an element index, and subclasses supply the current name, the current value and the
 * parent link. The type and index are protected fields that subclasses set. toString renders one
 * path step from these: "/" for root, "[n]" for an array and {"name"} for an object, with the name
 * escaped by JsonQuoter.
 */
package app.json.context;

import app.json.io.JsonQuoter;

/**
 * JSON流读写上下文的基类，记录上下文类型和当前索引
 */
public abstract class JsonStreamContext {
    // 上下文类型常量
    protected final static int TYPE_ROOT = 0;
    protected final static int TYPE_ARRAY = 1;
    protected final static int TYPE_OBJECT = 2;

    //上下文类型：根、数组或对象
    protected int type;

    //当前元素索引
    protected int index;

    protected JsonStreamContext() {}

    /**
     * 获取当前字段名
     */
    public abstract String getCurrentName();

    /**
     * 获取当前值
     */
    public abstract Object getCurrentValue();

    /**
     * 设置当前值
     */
    public abstract void setCurrentValue(Object v);

    /**
     * 返回父级上下文
     */
    public abstract JsonStreamContext getParent();

    /**
     * 是否为数组类型
     * @return true if this context represents a Array value
     */
    public final boolean isArray() { return type == TYPE_ARRAY; }

    /**
     * 是否为对象类型
     * @return true if this context represents a Object value
     */
    public final boolean isObject() { return type == TYPE_OBJECT; }

    public final boolean isRoot() { return type == TYPE_ROOT; }

    /**
     *  返回当前索引值，小于0时返回0
     */
    public final int getIndex() {
        // A negative index, such as -1, is reported as 0, so callers never see a negative
        // position.
        return (index < 0) ? 0 : index;
    }

    /**
     * 返回下一个索引值
     */
    public final int getNextIndex() {
        // Uses the raw index rather than the clamped one, so -1 gives 0 and 3 gives 4.
        return 1 + index;
    }

    public String getTypeDesc()
    {
        switch (type) {
            case TYPE_ROOT: return "root";
            case TYPE_ARRAY: return "Array";
            case TYPE_OBJECT: return "Object";
        }
        // Reached only when type holds a value other than the three constants.
        return "?";
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        switch (type) {
            case TYPE_ROOT:
                sb.append("/");
                break;
            case TYPE_ARRAY:
                sb.append('[');
                sb.append(getIndex());
                sb.append(']');
                break;
            case TYPE_OBJECT:
            // Any unknown type falls through to the object rendering.
            default:
            sb.append('{');
            String currName = getCurrentName();
            if (currName != null) {
                sb.append('"');
                JsonQuoter.appendQuoted(sb, currName);
                sb.append('"');
            } else {
                // A context with no current name renders as {?}.
                sb.append('?');
            }
            sb.append('}');
            break;
        }
        return sb.toString();

    }
}
