/*
 * Three-valued document status, whose ordinals run BAD 0, IDLE 1, DONE 2.
 */
package com.torvarel.app.ui

enum class DocStatus { BAD, IDLE, DONE }
