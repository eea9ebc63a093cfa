/*
 * Two fixed modes, Select and Normal, that carry no data.
 */
package com.zenrivio.anydroid.viewmodel.manager;

public enum ManagerViewPageState {
    Select, Normal
}
