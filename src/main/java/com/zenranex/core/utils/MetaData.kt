package com.zenranex.core.utils

import android.content.Context
import android.content.pm.PackageManager

/** 读取应用 manifest 中的 meta-data */
fun Context.getMetaData(key: String): String =
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        .metaData?.get(key)?.toString() ?: ""
