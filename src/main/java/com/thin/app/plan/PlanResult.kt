package com.thin.app.plan

/**
 * 診断結果。
 * [PlanRules.evaluate] が純粋関数として導出するため、画面はここを表示するだけ。
 *
 * @param age 年齢
 * @param bmi BMI
 * @param bmiCategory BMI帯
 * @param bmr 基礎代謝（kcal）
 * @param tdee 消費（維持）カロリー（kcal）
 * @param dailyBudgetKcal 1日の推奨摂取カロリー（kcal）
 * @param carbPercent 炭水化物のPFC配分（%）
 * @param proteinPercent たんぱく質のPFC配分（%）
 * @param fatPercent 脂質のPFC配分（%）
 * @param carbGram 1日の炭水化物目標（グラム）
 * @param proteinGram 1日のたんぱく質目標（グラム）
 * @param fatGram 1日の脂質目標（グラム）
 * @param waterMl 1日の推奨水分（ml）
 * @param steps 1日の歩数目標（歩）
 * @param weeklyKg 1週あたりの体重変化（kg）
 * @param totalDays 達成までの期間（日）
 * @param remainingDays 達成までの残り日数（0〜[totalDays]）。期間が未設定なら 0
 * @param finishAtMillis 達成予定日時（エポックミリ秒）
 * @param goalScore 目標の達成度評価スコア
 * @param goalReasonable 目標が無理のない設定かどうか（[goalScore] が80以上）
 * @param changePercent 現在から目標への体重変化幅（%）
 */
data class PlanResult(
    val age: Int,
    val bmi: Float,
    val bmiCategory: BmiCategory,
    val bmr: Int,
    val tdee: Int,
    val dailyBudgetKcal: Int,
    val carbPercent: Int,
    val proteinPercent: Int,
    val fatPercent: Int,
    val carbGram: Int,
    val proteinGram: Int,
    val fatGram: Int,
    val waterMl: Int,
    val steps: Int,
    val weeklyKg: Float,
    val totalDays: Int,
    val remainingDays: Int,
    val finishAtMillis: Long,
    val goalScore: Int,
    val goalReasonable: Boolean,
    val changePercent: Int,
)
