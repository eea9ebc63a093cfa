/*
 * Five fixed codes identified only by name or ordinal; they carry no data.
 */
package com.zenrivio.anydroid.viewmodel.manager;

public enum UiMessageCode {
    mainActivityUp, mainActivityDown,
    managerFragmentUp, managerFragmentDown,
    changeToConnect;
}
