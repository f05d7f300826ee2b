/*
 * Marks a WorkRequest builder expedited on API 31 and above, logs the SDK level under one fixed
 * debug tag in either branch, and returns the same builder so setup calls can chain.
 */
@file:JvmName("WorkRequestUtils")

package app.util

import android.os.Build
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkRequest
import app.logging.AppLog

fun WorkRequest.Builder<*, *>.shouldExpeditedBeSet(): WorkRequest.Builder<*, *> {
  val sdkInt = Build.VERSION.SDK_INT
  val isApi31OrAbove = sdkInt >= Build.VERSION_CODES.S
  // On API 31+ the request is expedited, running as regular work when out of quota.
  if (isApi31OrAbove) {
    AppLog.debug(
      "WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest>.shouldExpeditedBeSet()",
      "Expedited Request: $sdkInt"
    )
    this.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
  } else {
    // Below API 31 nothing is set on the builder; only this log line runs.
    AppLog.debug(
      "WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest>.shouldExpeditedBeSet()",
      "UnExpedited Request. $sdkInt"
    )
  }
  return this
}
