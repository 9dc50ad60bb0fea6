package com.yahoo.mobile.client.android.plus7.ui.fragment

import com.yahoo.mobile.client.android.plus7.model.LiveStream

internal object NextReloadTimeMapper : (LiveStream) -> Long {
  /**
   * Second schedule entry's start time in epoch milliseconds; Long.MAX_VALUE, which the caller
   * filters out, when the stream has no second entry (an upcoming event has no schedule).
   */
  override fun invoke(it: LiveStream) = it.tvapiData?.schedule?.getOrNull(1)?.start_time?.time ?: Long.MAX_VALUE
}
