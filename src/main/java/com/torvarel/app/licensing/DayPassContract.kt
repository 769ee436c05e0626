/*
 * Builds insertion-ordered request field maps for the checkout, status and activation calls. Every
 * map carries the trimmed machine id and the android platform tag.
 */
package com.torvarel.app.licensing

/**
 * Request field names and builders for the day pass checkout, status and
 * activation calls.
 */
object DayPassContract {
    const val KEY_MACHINE_ID = "machine_id"
    const val KEY_ORDER_REF = "order_ref"
    const val KEY_PLAN = "plan"
    const val KEY_PLATFORM = "platform"
    const val KEY_TZ = "tz"
    const val PLATFORM_ANDROID = "android"

    fun normalizeMachine(machine: String): String = machine.trim()
    /**
     * A whitespace-only machine id counts as unusable.
     */
    fun isMachineUsable(machine: String): Boolean = normalizeMachine(machine).isNotEmpty()
    /**
     * Unlike baseFields, checkout always sends tz, even when it is blank.
     */
    fun checkoutFields(plan: String, machine: String, tz: String): Map<String, String> = linkedMapOf(
        KEY_PLAN to plan,
        KEY_MACHINE_ID to normalizeMachine(machine),
        KEY_PLATFORM to PLATFORM_ANDROID,
        KEY_TZ to tz,
    )
    /**
     * Status and activation send identical fields.
     */
    fun statusFields(machine: String, orderRef: String, tz: String): Map<String, String> = baseFields(machine, orderRef, tz)
    fun activateFields(machine: String, orderRef: String, tz: String): Map<String, String> = baseFields(machine, orderRef, tz)

    // tz and order_ref are only sent when present.
    private fun baseFields(machine: String, orderRef: String, tz: String): Map<String, String> = linkedMapOf(
        KEY_MACHINE_ID to normalizeMachine(machine),
        KEY_PLATFORM to PLATFORM_ANDROID,
    ).apply {
        // tz is tested for blank but sent untrimmed, while order_ref is trimmed. For example, an
        // orderRef of "  " drops the key, and fields come out as machine_id, platform, tz,
        // order_ref.
        tz.takeIf { it.isNotBlank() }?.also { put(KEY_TZ, it) }
        orderRef.trim().takeIf { it.isNotEmpty() }?.also { put(KEY_ORDER_REF, it) }
    }
}
