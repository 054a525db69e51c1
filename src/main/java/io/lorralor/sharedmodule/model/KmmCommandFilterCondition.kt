/*
 * Decides whether one log record, given as a JSON object, meets a single filter condition. The
 * field named by key is read as text, and valueType selects the type that both sides are parsed
 * into. operator then compares the parsed field with the parsed value, or with two bounds for
 * RANGE.
 */
package io.lorralor.sharedmodule.model

import io.lorralor.sharedmodule.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable
data class KmmCommandFilterCondition(
    private val operator: KmmCommandFilterOperator,
    private val valueType: KmmCommandFilterValueType,
    private val key: String,
    private val value: String,
) {

    fun isSatisfied(nxLogData: JsonObject): Boolean {
        // A missing key or a JSON null leaves actual null, which the next line turns into the text
        // "null" before it is parsed.
        val actual = nxLogData[key]?.jsonPrimitive?.content
        return matchesValueType(actual.toString())
    }

    private inline fun<reified T : Comparable<T>> matchesOperator(actual: String): Boolean {
        val lhs = parseValue<T>(actual)

        // For RANGE, value holds two bounds rather than a single operand, so it is parsed in
        // isWithinRange instead of on the next lines.
        if (operator == KmmCommandFilterOperator.RANGE) {
            return isWithinRange(lhs)
        }

        val rhs = parseValue<T>(value)
        return when (operator) {
            KmmCommandFilterOperator.EQUAL -> rhs == lhs                // ==
            KmmCommandFilterOperator.NOT_EQUAL -> rhs != lhs            // !=
            // rhs is the condition's value, so GREATER is true when the field exceeds it: value
            // "10" and field "12" give 10 < 12, which is true.
            KmmCommandFilterOperator.GREATER -> rhs < lhs               // >
            KmmCommandFilterOperator.GREATER_EQUAL -> rhs <= lhs        // >=
            KmmCommandFilterOperator.LESS -> rhs > lhs                  // <
            KmmCommandFilterOperator.LESS_EQUAL -> rhs >= lhs           // <=
            else -> false
        }
    }

    private fun matchesValueType(actual: String): Boolean {
        return when (valueType) {
            // String comparisons are lexicographic, so "9" counts as greater than "10".
            KmmCommandFilterValueType.STRING -> matchesOperator<String>(actual)
            KmmCommandFilterValueType.INT64 -> matchesOperator<Long>(actual)
            KmmCommandFilterValueType.DOUBLE -> matchesOperator<Double>(actual)
            KmmCommandFilterValueType.TIMESTAMP -> matchesOperator<Instant>(actual)
        }
    }

    private inline fun<reified T> parseValue(input: String): T = when (T::class) {
        String::class -> input
        Long::class -> toLongValue(input)
        Double::class -> input.toDouble()
        // TIMESTAMP text is read as epoch milliseconds.
        Instant::class -> Instant.fromEpochMilliseconds(toLongValue(input))
        else -> throw IllegalArgumentException("Not supported type")
    } as T

    // value holds "lower,upper" for RANGE
    private inline fun<reified T: Comparable<T>> isWithinRange(actual: T): Boolean {
        val ranges = value.split(",").map { parseValue<T>(it) }
        // Both bounds are inclusive: with "5,10", the values 5, 7 and 10 all match.
        return (actual >= ranges[0] && actual <= ranges[1])
    }

    private fun toLongValue(input: String): Long {
        return if (input.contains(".")) {
            // Text with a decimal point is cut toward zero, so "3.9" becomes 3 and "-3.9" becomes
            // -3.
            input.toDouble().toLong()
        } else input.toLong()
    }
}
