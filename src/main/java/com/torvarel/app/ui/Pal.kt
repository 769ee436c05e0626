/*
 * Holds a fixed dark colour palette as ARGB colour constants for backgrounds, lines, text, accents
 * and alert tones, plus a horizontal gradient brush built from the two accent colours.
 */
package com.torvarel.app.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Fixed dark palette.
 */
object Pal {
    val Bg           = Color(0xFF05070A)
    val panel        = Color(0xFF0B1118)
    val tile         = Color(0xFF0A0F1C)
    val line         = Color(0xFF1B2730)
    val line2        = Color(0xFF22333C)
    val lineBright   = Color(0xFF2E4550)
    val text         = Color(0xFFEAF2F3)
    val muted        = Color(0xFF8697A0)
    val faint        = Color(0xFF5C6A70)

    /**
     * teal and Cyan are the two stops of accentGradient, so changing either also changes that
     * brush.
     */
    val teal         = Color(0xFF4FE3CE)
    val Cyan         = Color(0xFF35C7F0)

    val Warm         = Color(0xFFFFB073)   // warm orange
    val dark         = Color(0xFF04110F)   // near-black ink
    val Dim          = Color(0xFF6E7F86)   // slate grey
    val danger       = Color(0xFFFF8A7A)   // soft red

    /* Accent gradient (Teal -> Cyan), built on each access. */
    val accentGradient: Brush
        get() = Brush.horizontalGradient(listOf(teal, Cyan))
}
