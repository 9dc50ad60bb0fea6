package com.yahoo.mobile.client.android.plus7.ui.fragment

import com.yahoo.mobile.client.android.plus7.model.LiveStream

internal object NextReloadTimeMapper : (LiveStream) -> Long {
  /**
   * Second schedule entry's start time in epoch milliseconds; throws when the schedule has fewer
   * than two entries.
   */
  override fun invoke(it: LiveStream) = it.tvapiData.schedule[1].start_time.time
}
