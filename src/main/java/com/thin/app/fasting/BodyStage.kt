/*
 * Maps elapsed fasting time to one of six stages. Each stage carries its start hour and resource
 * ids for its title, name, icon and two descriptions. The companion's at picks the latest stage
 * whose start hour has been reached.
 */
package com.thin.app.fasting

import com.thin.app.R

enum class BodyStage(val fromHour: Int, val title: Int, val nameRes: Int, val icon: Int, val description: Int, val homeDescription: Int) {
    RISE(0, R.string.fasting_stage_rise, R.string.fasting_stage_rise_name, R.drawable.ic_fasting_stage_rise, R.string.fasting_stage_rise_detail, R.string.fasting_stage_rise_home_detail),
    FALL(4, R.string.fasting_stage_fall, R.string.fasting_stage_fall_name, R.drawable.ic_fasting_stage_fall, R.string.fasting_stage_fall_detail, R.string.fasting_stage_fall_home_detail),
    ENERGY(8, R.string.fasting_stage_energy, R.string.fasting_stage_energy_name, R.drawable.ic_fasting_phase, R.string.fasting_stage_energy_detail, R.string.fasting_stage_energy_home_detail),
    METABOLISM(12, R.string.fasting_stage_metabolism, R.string.fasting_stage_metabolism_name, R.drawable.ic_fasting_stage_metabolism, R.string.fasting_stage_metabolism_detail, R.string.fasting_stage_metabolism_home_detail),
    FAT(14, R.string.fasting_stage_fat, R.string.fasting_stage_fat_name, R.drawable.ic_fasting_stage_fat, R.string.fasting_stage_fat_detail, R.string.fasting_stage_fat_home_detail),
    AUTOPHAGY(16, R.string.fasting_stage_autophagy, R.string.fasting_stage_autophagy_name, R.drawable.ic_fasting_stage_autophagy, R.string.fasting_stage_autophagy_detail, R.string.fasting_stage_autophagy_home_detail);

    companion object {
        /**
         * This relies on entries being in ascending fromHour order, with RISE at 0, so last always
         * finds a match. Negative seconds are clamped to 0. Example: 50400 seconds is 14 hours,
         * which selects FAT.
         */
        fun at(seconds: Long): BodyStage =
            entries.last { seconds.coerceAtLeast(0L) >= it.fromHour * 3600L }
    }
}
