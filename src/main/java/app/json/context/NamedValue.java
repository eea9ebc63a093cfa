/*
 * Declares one accessor that returns a value as a String.
 */
package app.json.context;

/**
 * 自定义实现NamedValue接口类
 */
public interface NamedValue
{
    String getValue();
}
