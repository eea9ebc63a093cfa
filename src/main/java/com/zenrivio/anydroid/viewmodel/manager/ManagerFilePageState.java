/*
 * Three fixed modes, Select, Folder and Normal, that carry no data.
 */
package com.zenrivio.anydroid.viewmodel.manager;

public enum ManagerFilePageState {
    Select, Folder, Normal
}
