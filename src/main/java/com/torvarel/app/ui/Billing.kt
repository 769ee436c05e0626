package com.torvarel.app.ui

/** На чём работает парсинг → как считаем баланс и блокируем. */
enum class Billing { DAY, LEGACY, NONE }
