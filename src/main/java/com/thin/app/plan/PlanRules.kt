/*
 * Turns a PlanProfile into a PlanResult through a fixed chain in evaluate: age, BMI and its band,
 * BMR, TDEE, weekly weight change, then the daily calorie budget and the macro grams derived from
 * that budget. Every helper is a pure function of its arguments, and the current time enters only
 * through nowMillis. Later steps depend on earlier ones, so the call order inside evaluate
 * matters. Each step clamps its output to a fixed range, so extreme inputs still yield bounded
 * values.
 */
package com.thin.app.plan

import java.util.Calendar
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 目標（痩せる／維持／増やす）に応じた栄養・期間・歩数・水分などの
 * プラン自動算出ロジック。
 *
 * UIに依存しない純粋な計算関数で、同じ入力には常に同じ結果を返す。
 *
 * 計算式：
 * - 基礎代謝 BMR は Mifflin-St Jeor 式（推定値）
 * - 消費カロリー TDEE = BMR × 活動係数
 * - PFC配分は目標ごとの比率で固定（carb/protein/fat はグラムに換算）
 */
object PlanRules {

    /**
     * Only SEX_MALE is tested explicitly; any other value, not just SEX_FEMALE, takes the female
     * offset in bmr and the female minimum in dailyBudget.
     */
    const val SEX_MALE = 2
    const val SEX_FEMALE = 1

    const val ACTIVITY_SEDENTARY = 1
    const val ACTIVITY_LIGHT = 2
    const val ACTIVITY_MODERATE = 3
    const val ACTIVITY_HIGH = 4
    const val ACTIVITY_EXTREME = 5

    /**
     * An unrecognised goal code is handled like GOAL_LOSE in dailyBudget and gets the lose split
     * in macrosOf.
     */
    const val GOAL_LOSE = 1
    const val GOAL_GAIN = 2
    const val GOAL_KEEP = 3

    // BMIの区分を分ける境界値。
    const val BMI_THIN_MAX = 18.5f
    /** 標準(普通)域に入るBMIの上限。これ以上は過体重寄り。 */
    const val BMI_NORMAL_MAX = 24.0f
    /**
     * Each bound is exclusive in bmiCategory, so a BMI of exactly 24.0 falls in OVERWEIGHT, not
     * NORMAL.
     */
    const val BMI_OVERWEIGHT_MAX = 28.0f

    // １日の最低摂取カロリーの下限値（kcal）。これより下げ過ぎない。
    private const val MIN_BUDGET_MALE = 1500
    private const val MIN_BUDGET_FEMALE = 1200

    private const val KCAL_PER_CARB_G = 4f
    private const val KCAL_PER_PROTEIN_G = 4f
    private const val KCAL_PER_FAT_G = 9f
    /**
     * Divided by 7 to turn a weekly change into daily kcal, so 0.5 kg per week gives 0.5 × 7700 /
     * 7 = 550 kcal a day.
     */
    private const val KCAL_PER_KG_FAT = 7700f
    private const val MS_PER_DAY = 86_400_000L
    private const val WATER_ML_PER_KG = 35f

    /** PFC配分（%）。 */
    data class MacroSplit(val carbPercent: Int, val proteinPercent: Int, val fatPercent: Int)

    /**
     * 診断結果をまとめて返す。栄養値 / 期間 / 閾値判定を集約する。
     * @param nowMillis 現在時刻（エポックミリ秒）。達成予定日と残り日数の計算に使う。
     */
    fun evaluate(profile: PlanProfile, nowMillis: Long = System.currentTimeMillis()): PlanResult {
        val age = ageOf(profile.birthYear)
        val b = bmi(profile.weightKg, profile.heightCm)
        val cat = bmiCategory(b)
        val bmrVal = bmr(profile.sex, profile.weightKg, profile.heightCm, age)
        val tdeeVal = tdee(bmrVal, profile.activityLevel)
        /**
         * Computed before the budget and the score because both read it; it is 0 for GOAL_KEEP.
         */
        val weeklyKg = weeklyChangeKg(profile)
        val budget = dailyBudget(profile.sex, profile.goal, bmrVal, tdeeVal, weeklyKg)
        val mix = macrosOf(profile.goal)
        /**
         * Negative weeks yield 0 days, which makes remainingDays return 0.
         */
        val totalDays = (profile.weeks * 7).coerceAtLeast(0)
        val finishAt = finishAtMillis(profile, nowMillis, totalDays)
        val remaining = remainingDays(finishAt, nowMillis, totalDays)
        val goalScore = goalScore(profile.goal, weeklyKg)
        return PlanResult(
            age = age,
            bmi = b,
            bmiCategory = cat,
            bmr = bmrVal,
            tdee = tdeeVal,
            dailyBudgetKcal = budget,
            carbPercent = mix.carbPercent,
            proteinPercent = mix.proteinPercent,
            fatPercent = mix.fatPercent,
            carbGram = gramsOf(budget, mix.carbPercent, KCAL_PER_CARB_G),
            proteinGram = gramsOf(budget, mix.proteinPercent, KCAL_PER_PROTEIN_G),
            fatGram = gramsOf(budget, mix.fatPercent, KCAL_PER_FAT_G),
            waterMl = waterMl(profile.weightKg),
            steps = stepsOf(profile.activityLevel),
            weeklyKg = weeklyKg,
            totalDays = totalDays,
            remainingDays = remaining,
            finishAtMillis = finishAt,
            goalScore = goalScore,
            // 閾値：達成スコアが80点以上を「無理のない設定」とみなす。
            goalReasonable = goalScore >= 80,
            changePercent = changePercent(profile),
        )
    }

    /** 暦年と生年から求めた年齢。10歳未満・80歳超は端値に丸める。 */
    fun ageOf(birthYear: Int, calendarYear: Int = Calendar.getInstance().get(Calendar.YEAR)): Int {
        // For example, a birth year of 2020 in calendar year 2025 gives 5, which is raised to 10.
        val age = calendarYear - birthYear
        return age.coerceIn(10, 80)
    }

    /**
     * BMIを算出する。
     * 身長が 0 以下なら 0f を返す（ゼロ除算の回避）。
     */
    fun bmi(weightKg: Float, heightCm: Int): Float {
        val m = heightCm / 100f
        // A height of 0 or below returns 0, which bmiCategory then places in THIN.
        if (m <= 0f) return 0f
        return weightKg / (m * m)
    }

    /** BMIの区分を決める。 */
    fun bmiCategory(bmiValue: Float): BmiCategory = when {
        bmiValue < BMI_THIN_MAX -> BmiCategory.THIN
        bmiValue < BMI_NORMAL_MAX -> BmiCategory.NORMAL
        bmiValue < BMI_OVERWEIGHT_MAX -> BmiCategory.OVERWEIGHT
        else -> BmiCategory.OBESE
    }

    /**
     * 基礎代謝 BMR（Mifflin-St Jeor式）を算出する。
     * 結果は [MIN_BMR] を下回らない。
     */
    fun bmr(sex: Int, weightKg: Float, heightCm: Int, age: Int): Int {
        val base = 10f * weightKg + 6.25f * heightCm - 5f * age
        // Example: a male of 70 kg, 175 cm and 30 years gives 700 + 1093.75 − 150 + 5 = 1648.75,
        // which rounds to 1649.
        val withSex = base + if (sex == SEX_MALE) 5f else -161f
        return withSex.roundToInt().coerceAtLeast(MIN_BMR)
    }

    /** 消費（維持）カロリー TDEE を算出する。 */
    fun tdee(bmr: Int, activityLevel: Int): Int = (bmr * activityFactor(activityLevel)).roundToInt()

    private const val MIN_BMR = 800

    /** 目標ごとのPFC配分。どの目標でもパーセンテージが100%になるように作られている。 */
    fun macrosOf(goal: Int): MacroSplit = when (goal) {
        GOAL_LOSE -> MacroSplit(45, 30, 25)
        GOAL_GAIN -> MacroSplit(45, 30, 25)
        GOAL_KEEP -> MacroSplit(50, 25, 25)
        else -> MacroSplit(45, 30, 25)
    }

    /** 体重変化に合わせたカロリー調整幅の下限（kcal/日）。 */
    private const val MIN_GOAL_ADJUSTMENT = 200

    private fun dailyBudget(sex: Int, goal: Int, bmr: Int, tdee: Int, weeklyKg: Float): Int {
        val minBudget = if (sex == SEX_MALE) MIN_BUDGET_MALE else MIN_BUDGET_FEMALE
        // 基礎代謝を下回らない換算
        val realFloor = maxOf(minBudget, bmr)
        var result = tdee
        when (goal) {
            GOAL_GAIN -> {
                val extra = (weeklyKg * KCAL_PER_KG_FAT / 7f)
                    .roundToInt().coerceIn(MIN_GOAL_ADJUSTMENT, MAX_SURPLUS)
                // The surplus stays between 200 and 500 even when weeklyKg is zero or negative.
                // For example, 0.25 kg per week gives 275, and 1 kg per week gives 1100, which is
                // capped at 500.
                result = (tdee + extra).coerceAtLeast(tdee)
            }
            GOAL_KEEP -> { /* TDEEそのまま */ }
            else -> {
                // Example: a loss of 0.5 kg per week needs 550 kcal a day, and any deficit is
                // raised to at least 200.
                val needed = (abs(weeklyKg) * KCAL_PER_KG_FAT / 7f)
                    .roundToInt().coerceAtLeast(MIN_GOAL_ADJUSTMENT)
                // 期間から推定した赤字を、上限はTDEE未満・下限は基礎代謝以上に収める。
                val hi = (tdee - 1).coerceAtLeast(MIN_BMR)
                // The lower bound is first capped at hi so coerceIn never gets min > max. Example:
                // TDEE 1800, BMR 1500, female gives a floor of 1500 and hi of 1799, so 1800 − 550
                // = 1250 is raised to 1500.
                result = (tdee - needed).coerceIn(realFloor.coerceAtMost(hi), hi)
            }
        }
        return result
    }

    /** 増やす目標の黒字幅の上限値（kcal/日）。 */
    private const val MAX_SURPLUS = 500

    /** 1週あたりの体重変化（kg）。維持または週数が0以下なら 0、それ以外は（目標−現在）を週数で割る。 */
    private fun weeklyChangeKg(profile: PlanProfile): Float =
        if (profile.goal != GOAL_KEEP && profile.weeks > 0) {
            (profile.targetWeightKg - profile.weightKg) / profile.weeks
        } else {
            0f
        }

    /** 水分推奨量（ml）。体重×35mlを100ml単位に丸め、1500〜3500mlに収める。 */
    private fun waterMl(weightKg: Float): Int = ((weightKg * WATER_ML_PER_KG / 100f).roundToInt() * 100)
        .coerceIn(1500, 3500)

    /** PFC配分のパーセント値をグラムに変換する。[kcalPerGram] はその栄養素1gあたりのkcal。 */
    private fun gramsOf(budget: Int, percent: Int, kcalPerGram: Float): Int =
        (budget * percent / 100f / kcalPerGram).roundToInt().coerceAtLeast(0)

    /** 達成度スコア。維持や変化がごく小さいときは 96、それ以外は週あたりの変化が大きいほど低く（60〜98）なる。 */
    private fun goalScore(goal: Int, weeklyKg: Float): Int {
        val magnitude = abs(weeklyKg)
        return when {
            // Example: 0.5 kg per week gives 100 − 6 = 94, and 3 kg per week gives 64. The upper
            // clamp of 98 keeps changing goals below the 96 given to KEEP only when the change is
            // tiny.
            goal == GOAL_KEEP || magnitude < 0.05f -> 96
            else -> (100f - magnitude * 12f).roundToInt().coerceIn(60, 98)
        }
    }

    /** 現在から目標への体重変化幅（%）。 */
    private fun changePercent(profile: PlanProfile): Int {
        // A weight of 0 or below returns a fixed 12 instead of dividing by zero.
        if (profile.weightKg <= 0f) return 12
        // Example: 70 kg to 63 kg gives 10; the result is clamped to 1–40, so an equal target
        // still reports 1.
        return (abs(profile.targetWeightKg - profile.weightKg) / profile.weightKg * 100f)
            .roundToInt()
            .coerceIn(1, 40)
    }

    /** 達成予定日時（エポックミリ秒）。 */
    private fun finishAtMillis(profile: PlanProfile, nowMillis: Long, totalDays: Int): Long {
        // A start time of 0 or less counts the plan from nowMillis, so the finish date moves
        // forward with each evaluation.
        val start = if (profile.startedAtMillis > 0L) profile.startedAtMillis else nowMillis
        // totalDays is multiplied by a Long constant, so the product is computed in Long.
        return start + totalDays * MS_PER_DAY
    }

    /** 残り日数。0〜[totalDays] に収める。 */
    private fun remainingDays(finishAt: Long, nowMillis: Long, totalDays: Int): Int {
        if (totalDays <= 0) return 0
        // 24時間未満の端数は切り上げて日数化。
        val days = ((finishAt - nowMillis + MS_PER_DAY - 1) / MS_PER_DAY).toInt()
        return days.coerceIn(0, totalDays)
    }

    /** 活動レベル別の推奨歩数。 */
    private fun stepsOf(activityLevel: Int): Int = when (activityLevel) {
        // Unknown levels get the sedentary step count.
        ACTIVITY_SEDENTARY -> 6000
        ACTIVITY_LIGHT -> 8000
        ACTIVITY_MODERATE -> 10000
        ACTIVITY_HIGH -> 12000
        ACTIVITY_EXTREME -> 15000
        else -> 6000
    }

    /** 活動レベル別の活動係数。 */
    fun activityFactor(activityLevel: Int): Float = when (activityLevel) {
        // Unknown levels fall back to the sedentary factor, matching stepsOf.
        ACTIVITY_SEDENTARY -> 1.2f
        ACTIVITY_LIGHT -> 1.375f
        ACTIVITY_MODERATE -> 1.55f
        ACTIVITY_HIGH -> 1.725f
        ACTIVITY_EXTREME -> 1.9f
        else -> 1.2f
    }
}
