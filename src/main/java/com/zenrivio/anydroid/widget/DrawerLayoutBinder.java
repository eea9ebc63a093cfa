/*
 * Offers a static hook that receives a DrawerLayoutContent callback; the method body performs no
 * action with it.
 */
package com.zenrivio.anydroid.widget;

public final class DrawerLayoutBinder {

    public static void attachCallBack(DrawerLayoutContent.CallBack callBack) {

    }

}
