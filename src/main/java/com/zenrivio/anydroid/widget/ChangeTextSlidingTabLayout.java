/*
 * Lets a tab title of the library's SlidingTabLayout be replaced at runtime. changeText reaches
 * the parent's private mTitles list by reflection, overwrites one entry and redraws the tabs
 * through notifyDataSetChanged. The static helpers find a declared field by name anywhere up the
 * class chain and read or write it with access checks turned off.
 */
package com.zenrivio.anydroid.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.SlidingTabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ChangeTextSlidingTabLayout extends SlidingTabLayout {
    private long lastTime = System.currentTimeMillis();

    public ChangeTextSlidingTabLayout(Context context) {
        super(context);
    }

    public ChangeTextSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeText(int position, String text) {
        ArrayList<String> mTitles = (ArrayList<String>) getFieldValue(this, "mTitles");
        if (mTitles != null) {
            // Throws IndexOutOfBoundsException if position is outside the current list of titles.
            mTitles.set(position, text);
        }
        // Calls within 200 ms of the last refresh still change the title list but skip the redraw.
        // Such a change shows only at the next refresh.
        if (lastTime + 200 > System.currentTimeMillis()) {
            return;
        }
        lastTime = System.currentTimeMillis();
        notifyDataSetChanged();
    }

    // 获得类声明的指定名称的属性
    public static Field getDeclaredField(Object object, String fieldName) {
        Field field = null;

        // 同时获得了属性所在的类的引用
        Class<?> clazz = object.getClass();

        // Searches from the runtime class upward through its superclasses. Returns null if no
        // class below Object declares the name.
        while (clazz != Object.class) {
            try {
                field = clazz.getDeclaredField(fieldName);
                break;
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }

        return field;
    }

    // 对私有变量取值
    public static Object getFieldValue(Object object, String fieldName) {
        Object result = null;
        Field field = getDeclaredField(object, fieldName);
        // Turning off access checks is what allows the parent's private fields, such as mTitles,
        // to be read.
        field.setAccessible(true);
        try {
            result = field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setFieldValue(Object object, String fieldName, Object newValue) {
        Field field = getDeclaredField(object, fieldName);
        field.setAccessible(true);
        try {
            field.set(object, newValue);
        } catch (IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
