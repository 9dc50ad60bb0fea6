/*
 * Predicate that keeps only values strictly below the reload time held in a shared mutable
 * reference, reading that reference on every call.
 */
package com.yahoo.mobile.client.android.plus7.ui.fragment

import kotlin.jvm.internal.Ref

internal class NextReloadTimeFilter(private val nextReloadTime: Ref.LongRef) : (Long) -> Boolean {
  override fun invoke(it: Long) = it < nextReloadTime.element
}
