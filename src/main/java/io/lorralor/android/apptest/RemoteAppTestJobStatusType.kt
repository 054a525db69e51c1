package io.lorralor.android.apptest

/** The status the SDK reports for a server job. */
enum class RemoteAppTestJobStatusType { REJECTED, COMPLETED }
