/*
 * Captures a list, a set of selected indices, labels, flags, indices, sizes, click callbacks and
 * select callbacks so they can be passed on as one composable lambda. That lambda takes a Composer
 * and a changed mask, and the object holds no mutable state of its own.
 */
package com.torvarel.app.ui

class SelectionListContent(
    val items: kotlin.collections.List<*>,
    val selected: kotlin.collections.Set<Int>,
    val title: String,
    val lang: com.torvarel.app.i18n.AppLang,
    val subtitle: String,
    val count: Int,
    val flagA: Boolean,
    val flagB: Boolean,
    val label: String,
    val flagC: Boolean,
    val indexA: Int,
    val indexB: Int,
    val onClickA: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onSelectA: kotlin.jvm.functions.Function1<Int, kotlin.Unit>,
    val onSelectB: kotlin.jvm.functions.Function1<Int, kotlin.Unit>,
    val onSelectC: kotlin.jvm.functions.Function1<Int, kotlin.Unit>,
    val onClickB: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val onClickC: kotlin.jvm.functions.Function0<kotlin.Unit>,
    val sizeA: Int,
    val sizeB: Int
) : kotlin.jvm.functions.Function2<androidx.compose.runtime.Composer, Int, kotlin.Unit> {
    /**
     * Every captured value goes to selectionListContent in declaration order. The Composer and the
     * Compose change bitmask supplied by the runtime follow at the end, passed through untouched.
     */
    override fun invoke(composer: androidx.compose.runtime.Composer, changed: Int): Unit = selectionListContent(items, selected, title, lang, subtitle, count, flagA, flagB, label, flagC, indexA, indexB, onClickA, onSelectA, onSelectB, onSelectC, onClickB, onClickC, sizeA, sizeB, composer, changed)
}
