/*
 * Generic class bound to BaseSortViewData subtypes that declares no fields or methods.
 */
package com.zenrivio.anydroid.viewmodel.expore;

import com.zenrivio.anydroid.viewmodel.common.BaseSortViewData;

public class CopyFile<T extends BaseSortViewData> {
}
