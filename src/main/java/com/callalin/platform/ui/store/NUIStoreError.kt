package com.callalin.platform.ui.store

/** Why a store transaction failed. */
data class NUIStoreError(val code: Int, val message: String)
