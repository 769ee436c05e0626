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
    val Panel        = Color(0xFF0B1118)
    val Tile         = Color(0xFF0A0F1C)
    val Line         = Color(0xFF1B2730)
    val Line2        = Color(0xFF22333C)
    val Text         = Color(0xFFEAF2F3)
    val Muted        = Color(0xFF8697A0)
    val Faint        = Color(0xFF5C6A70)

    /**
     * Teal and Cyan are the two stops of accentGradient, so changing either also changes that
     * brush.
     */
    val Teal         = Color(0xFF4FE3CE)
    val Cyan         = Color(0xFF35C7F0)

    val Warm         = Color(0xFFFFB073)   // warm orange
    val Dark         = Color(0xFF04110F)   // near-black ink
    val Dim          = Color(0xFF6E7F86)   // slate grey
    val Danger       = Color(0xFFFF8A7A)   // soft red

    /* Accent gradient (Teal -> Cyan), built on each access. */
    val accentGradient: Brush
        get() = Brush.horizontalGradient(listOf(Teal, Cyan))
}
