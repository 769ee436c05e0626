/*
 * Enumerates four gate states, with ordinals in declared order and OK first.
 */
package com.torvarel.app.ui

enum class DayGate { OK, NO_DAYS, PENDING, OFFLINE }
