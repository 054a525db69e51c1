/*
 * Each enum here implements ToyLogCategory with a single constant, and ToyLog writes that
 * constant's tag in brackets before the message; for example, Policy.TERMS logs as "[Policy.Terms]
 * message".
 */
package com.callalin.core_ktx.core.log.model

/** A log category: the tag its lines go under. */
interface ToyLogCategory {
    val tag: String
}

enum class Policy(override val tag: String) : ToyLogCategory { TERMS("Policy.Terms") }

enum class Service(override val tag: String) : ToyLogCategory { GAME_INFO("Service.GameInfo") }

enum class Authentication(override val tag: String) : ToyLogCategory { AUTHENTICATION("Authentication") }

enum class Push(override val tag: String) : ToyLogCategory { PUSH("Push") }

enum class Store(override val tag: String) : ToyLogCategory { STORE("Store") }
