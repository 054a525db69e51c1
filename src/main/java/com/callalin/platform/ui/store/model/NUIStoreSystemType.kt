package com.callalin.platform.ui.store.model

/** The store that sells the products. */
enum class NUIStoreSystemType {
    GooglePlay
}
