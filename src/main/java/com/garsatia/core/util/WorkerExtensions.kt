/*
 * Marks a one-time work request as expedited on API 31 and later.
 * RUN_AS_NON_EXPEDITED_WORK_REQUEST lets it run as ordinary work once the expedited quota is
 * spent. On older versions it only logs, and it returns the same builder so callers can keep
 * chaining before build().
 */
package com.garsatia.core.util

import android.os.Build
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkRequest
import com.garsatia.core.util.logging.LogWrapper

fun WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest>.shouldExpeditedBeSet(): WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> {
    // True on API 31 and later. Earlier versions take the unexpedited branch.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Check which we can set expedited requests
        LogWrapper.d("WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest>.shouldExpeditedBeSet()", "Expedited Request: ${Build.VERSION.SDK_INT}")
        setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
    } else {
        LogWrapper.d("WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest>.shouldExpeditedBeSet()", "UnExpedited Request. ${Build.VERSION.SDK_INT}")
    }
    return this
}
