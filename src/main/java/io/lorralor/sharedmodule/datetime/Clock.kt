/*
 * Gives a small time model. Instant wraps epoch milliseconds, and its equality, hash and ordering
 * all use that single value; Clock.System reads the JVM's wall clock into an Instant.
 */
package io.lorralor.sharedmodule.datetime

/** A moment, as milliseconds since the epoch. */
class Instant(val epochMilliseconds: Long) : Comparable<Instant> {
    /**
     * floorDiv rounds toward negative infinity, so -1500 ms gives -2 s, where plain division would
     * give -1.
     */
    val epochSeconds: Long
        get() = Math.floorDiv(epochMilliseconds, 1000L)

    override fun compareTo(other: Instant): Int = epochMilliseconds.compareTo(other.epochMilliseconds)

    override fun equals(other: Any?): Boolean = other is Instant && other.epochMilliseconds == epochMilliseconds

    override fun hashCode(): Int = epochMilliseconds.hashCode()

    companion object {
        fun fromEpochMilliseconds(epochMilliseconds: Long) = Instant(epochMilliseconds)
    }
}

interface Clock {
    fun now(): Instant

    object System : Clock {
        /**
         * Written as java.lang.System because, inside object System, the plain name System refers
         * to this object.
         */
        override fun now(): Instant = Instant(java.lang.System.currentTimeMillis())
    }
}
