package com.callalin.core_ktx.core.utils

/** Marks an API that the SDK's documentation leaves out. */
annotation class ExcludeFromDocs
