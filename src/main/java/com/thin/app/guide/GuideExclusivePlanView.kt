/*
 * Builds a scrollable-style personal plan summary entirely in code as a vertical stack of cards: a
 * goal chart, calories and macros, daily targets, a finish date, a comparison chart, feature tiles
 * and a social quote. Every view that shows plan data is created once as a field, so it exists
 * before the init block's build methods place it inside the cards. Afterwards bind copies values
 * from PlanProfile, PlanResult and the nutrition selections into those same field views and the
 * chart views, and it can be called again to refresh them. The text, layout and color helpers at
 * the bottom are shared by every build step.
 */
package com.thin.app.guide

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.thin.app.R
import com.thin.app.plan.PlanProfile
import com.thin.app.plan.PlanResult

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * JvmOverloads generates both the (Context) and (Context, AttributeSet) constructors, so the view
 * can be inflated from XML as well as created in code; attrs is only forwarded to LinearLayout.
 */
class GuideExclusivePlanView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

  /**
   * Property initializers run before the init block, in declaration order, so every view below
   * already exists when the build methods attach it; text() sizes are in sp because the TextView
   * textSize setter takes sp.
   */
  private val goalSummary = text(12, Color.rgb(34, 34, 34), Gravity.CENTER)
  private val durationChart = GuideDurationChartView(context)
  private val durationStart = text(10, Color.rgb(34, 34, 34), Gravity.START)
  private val durationEnd = text(10, Color.rgb(34, 34, 34), Gravity.END)

  private val calorieValue = text(16, Color.rgb(17, 17, 17), Gravity.CENTER_VERTICAL, true)
  /**
   * Despite the Value suffix, these three show the macro name: bindMacro writes the name resource
   * into them, while the Percent and Gram views hold the numbers.
   */
  private val carbValue = macroName()
  private val proteinValue = macroName()
  private val fatValue = macroName()
  private val carbPercent = macroNumber()
  private val proteinPercent = macroNumber()
  private val fatPercent = macroNumber()
  private val carbGram = macroNumber()
  private val proteinGram = macroNumber()
  private val fatGram = macroNumber()
  private val carbBar = GuideMacroBarView(context)
  private val proteinBar = GuideMacroBarView(context)
  private val fatBar = GuideMacroBarView(context)
  private val nutritionRule = text(8, Color.rgb(145, 145, 145), Gravity.CENTER)

  /**
   * mealValue is filled with remainingDays in bind, not with a meal count.
   */
  private val mealValue = metricValue()
  private val waterValue = metricValue()
  private val stepsValue = metricValue()

  private val finishDays = text(14, Color.rgb(17, 17, 17), Gravity.CENTER_VERTICAL, true)
  private val finishDate = text(9, Color.rgb(102, 102, 102), Gravity.CENTER_VERTICAL or Gravity.END)

  private val compareTitle = text(13, Color.rgb(17, 17, 17), Gravity.START, true)
  private val compareChart = GuidePlanCompareChartView(context)

  /**
   * Exactly four feature labels, paired by index with the four icons in buildFeatureCard; bind
   * writes by index, so the rules must return at most four texts or the array access throws, and
   * fewer leaves the rest unchanged.
   */
  private val featureTexts = Array(4) { text(9, Color.rgb(34, 34, 34), Gravity.CENTER) }
  /**
   * The link is clickable and focusable from the start but does nothing until
   * setOnDisclaimerClickListener supplies a listener.
   */
  private val disclaimerLink = text(10, Color.parseColor("#82955A"), Gravity.CENTER).apply {
    text = context.getText(R.string.guide_exclusive_link)
    isClickable = true
    isFocusable = true
  }

  /**
   * Each build method appends to this LinearLayout, so the call order below is the top-to-bottom
   * order on screen, with the disclaimer link added last.
   */
  init {
    orientation = VERTICAL
    setPadding(0, dp(8), 0, dp(10))
    durationChart.setExclusivePlanStyle(true)
    buildDurationBlock()
    buildCalorieCard()
    buildDailyPlanCard()
    buildFinishCard()
    buildCompareCard()
    buildFeatureCard()
    buildSocialProofCard()
    addView(
      disclaimerLink,
      matchParams(top = 16, horizontal = 36),
    )
  }

  /**
   * Passing null removes the listener; the link stays clickable because init already set that
   * flag.
   */
  fun setOnDisclaimerClickListener(listener: OnClickListener?) {
    disclaimerLink.setOnClickListener(listener)
  }

  /**
   * Only overwrites text and chart data in views built at construction and never adds views, so
   * repeated calls are safe for refreshing. The finish card shows the caller's finishDateText,
   * while the goal summary formats its own date from finishAtMillis.
   */
  fun bind(
    profile: PlanProfile,
    result: PlanResult,
    selections: GuideNutritionSelections,
    finishDateText: String,
    chartTitleText: String,
  ) {
    // The pattern has no zero padding, so a finish on March 5 becomes "3月5日"; SimpleDateFormat
    // uses the device's default time zone.
    val finishDateLabel = SimpleDateFormat("M月d日", Locale.CHINA).format(Date(result.finishAtMillis))
    val targetWeightText = formatNumber(profile.targetWeightKg)
    val summary = context.getString(
      R.string.guide_exclusive_chart_goal_summary,
      finishDateLabel,
      targetWeightText,
    )
    // Colors parts of the summary by searching for the exact substrings; if the string resource
    // does not contain the date label or "<weight>kg" verbatim, that part simply stays uncolored.
    goalSummary.text = SpannableString(summary).apply {
      setColor(summary, finishDateLabel, Color.parseColor("#FF5A2A"))
      setColor(summary, "${targetWeightText}kg", Color.parseColor("#FF5A2A"))
    }
    durationStart.text = context.getString(R.string.guide_step_duration_today)
    durationEnd.text = context.getString(R.string.guide_exclusive_goal_days, result.remainingDays)

    calorieValue.text = context.getString(
      R.string.guide_step_exclusive_kcal,
      result.dailyBudgetKcal,
    )
    // Each call fills one macro row built by macroRow; the same four views must be passed here as
    // were passed there, or numbers land in the wrong row.
    bindMacro(carbValue, carbPercent, carbGram, carbBar, R.string.guide_step_exclusive_carb_name, result.carbPercent, result.carbGram, "#567C31")
    bindMacro(proteinValue, proteinPercent, proteinGram, proteinBar, R.string.guide_step_exclusive_protein_name, result.proteinPercent, result.proteinGram, "#FFA51D")
    bindMacro(fatValue, fatPercent, fatGram, fatBar, R.string.guide_step_exclusive_fat_name, result.fatPercent, result.fatGram, "#567C31")
    // The nutrition note combines the screening and pairing text of the diet preference with the
    // summary for the chosen number of meals per day.
    val dietRule = GuideNutritionPlanRules.dietRule(selections.dietPreference)
    val mealDistribution = GuideNutritionPlanRules.mealDistribution(selections.mealsPerDay)
    nutritionRule.text = context.getString(
      R.string.guide_exclusive_nutrition_rule,
      dietRule.screening,
      dietRule.pairing,
      mealDistribution.summary(),
    )

    // Numbers are shown with plain toString, so there is no grouping separator; 12000 steps shows
    // as "12000".
    mealValue.text = result.remainingDays.toString()
    waterValue.text = result.waterMl.toString()
    stepsValue.text = result.steps.toString()

    finishDays.text = context.getString(R.string.guide_exclusive_days_value, result.remainingDays)
    finishDate.text = finishDateText

    compareTitle.text = chartTitleText
    // The comparison chart receives the goal and the plan's change percent; its title comes
    // preformatted from the caller.
    compareChart.bind(profile.goal, result.changePercent)

    // Feature text i goes to tile i, whose icon is icons[i] in buildFeatureCard.
    GuideNutritionPlanRules.featureTexts(profile, result, selections).forEachIndexed { i, text ->
      featureTexts[i].text = text
    }
  }

  /**
   * The label row is inset 34dp against the chart's 24dp, placing the labels 10dp inside the
   * chart's edges; equal weights split the width so the start label sits left and the end label
   * right.
   */
  private fun buildDurationBlock() {
    addView(goalSummary, matchParams(horizontal = 24))
    addView(
      durationChart,
      matchParams(height = 104, top = 3, horizontal = 24),
    )
    val labels = LinearLayout(context).apply {
      orientation = HORIZONTAL
      addView(durationStart, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
      addView(durationEnd, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
    addView(labels, matchParams(top = 1, horizontal = 34))
  }

  /**
   * Nested as card > (title, inner body), where the inner body holds the calorie heading, three
   * macro rows and the nutrition note.
   */
  private fun buildCalorieCard() {
    val body = LinearLayout(context).apply {
      orientation = VERTICAL
      background = ContextCompat.getDrawable(context, R.drawable.bg_guide_plan_inner_card)
      setPadding(dp(12), dp(11), dp(12), dp(10))
    }
    val heading = LinearLayout(context).apply {
      gravity = Gravity.CENTER
      addView(ImageView(context).apply {
        setImageResource(R.drawable.ic_guide_plan_calorie)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
      }, LayoutParams(dp(24), dp(28)))
      addView(
        calorieValue,
        LayoutParams(LayoutParams.WRAP_CONTENT, dp(30)).apply { marginStart = dp(6) },
      )
    }
    // The heading LinearLayout has default horizontal orientation, so the icon and the calorie
    // value sit side by side, centered.
    body.addView(heading)
    body.addView(macroRow(carbValue, carbPercent, carbGram, carbBar), matchParams(top = 9))
    body.addView(macroRow(proteinValue, proteinPercent, proteinGram, proteinBar), matchParams(top = 8))
    body.addView(macroRow(fatValue, fatPercent, fatGram, fatBar), matchParams(top = 8))
    body.addView(nutritionRule, matchParams(top = 12, horizontal = 7))
    val outer = LinearLayout(context).apply {
      orientation = VERTICAL
      addView(title(R.string.guide_exclusive_calorie_title))
      addView(body, matchParams(top = 10))
    }
    addView(card(outer), matchParams(top = 14, horizontal = 24))
  }

  /**
   * Three equal-weight cells; only the middle one has 8dp margins on both sides, producing two 8dp
   * gaps between the cells.
   */
  private fun buildDailyPlanCard() {
    val grid = LinearLayout(context).apply {
      orientation = HORIZONTAL
      addView(
        metricCell(
          R.drawable.ic_guide_plan_meal,
          mealValue,
          R.string.guide_step_exclusive_days_unit,
          R.string.guide_exclusive_meals_label,
        ),
        weightedParams(),
      )
      addView(
        metricCell(
          R.drawable.ic_guide_plan_water,
          waterValue,
          R.string.guide_exclusive_water_unit,
          R.string.guide_step_exclusive_water,
        ),
        weightedParams(margin = 8),
      )
      addView(
        metricCell(
          R.drawable.ic_guide_plan_steps,
          stepsValue,
          R.string.guide_exclusive_steps_unit,
          R.string.guide_step_exclusive_steps,
        ),
        weightedParams(),
      )
    }
    addView(
      section(R.string.guide_exclusive_custom_plan, grid),
      matchParams(top = 14, horizontal = 24),
    )
  }

  /**
   * finishDays takes all width left after the 25dp icon and the fixed 88dp date column, so a long
   * day count cannot push the date out.
   */
  private fun buildFinishCard() {
    val row = LinearLayout(context).apply {
      gravity = Gravity.CENTER_VERTICAL
      background = ContextCompat.getDrawable(context, R.drawable.bg_guide_plan_inner_card)
      setPadding(dp(10), dp(7), dp(10), dp(7))
      addView(
        ImageView(context).apply {
          setImageResource(R.drawable.ic_rili)
          scaleType = ImageView.ScaleType.CENTER_INSIDE
        },
        LayoutParams(dp(25), dp(25)),
      )
      addView(
        finishDays,
        LayoutParams(0, dp(28), 1f).apply { marginStart = dp(9) },
      )
      addView(finishDate, LayoutParams(dp(88), dp(28)))
    }
    addView(section(R.string.guide_step_exclusive_finish_title, row), matchParams(top = 14, horizontal = 24))
  }

  /**
   * Holds a title, a centered two-item legend with a 16dp gap, and a 172dp-high comparison chart.
   */
  private fun buildCompareCard() {
    val content = LinearLayout(context).apply {
      orientation = VERTICAL
      addView(compareTitle)
      addView(
        LinearLayout(context).apply {
          gravity = Gravity.CENTER
          addView(legend("#82955A", R.string.guide_step_exclusive_with_plan))
          addView(legend("#E8B84A", R.string.guide_step_exclusive_no_plan), LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = dp(16)
          })
        },
        matchParams(top = 8, horizontal = 0),
      )
      addView(compareChart, matchParams(height = 172, top = 4))
    }
    addView(card(content), matchParams(top = 14, horizontal = 24))
  }

  /**
   * The icon order must stay aligned with the order of the texts
   * GuideNutritionPlanRules.featureTexts returns.
   */
  private fun buildFeatureCard() {
    val icons = intArrayOf(
      R.drawable.ic_guide_plan_feature_weight,
      R.drawable.ic_guide_plan_feature_profile,
      R.drawable.ic_guide_plan_feature_activity,
      R.drawable.ic_guide_plan_feature_diet,
    )
    val row = LinearLayout(context).apply {
      orientation = HORIZONTAL
      icons.forEachIndexed { index, icon ->
        addView(
          LinearLayout(context).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            orientation = VERTICAL
            setPadding(dp(4), dp(8), dp(4), dp(7))
            background = ContextCompat.getDrawable(context, R.drawable.bg_guide_plan_goal_cell)
            addView(ImageView(context).apply {
              setImageResource(icon)
              scaleType = ImageView.ScaleType.CENTER_INSIDE
            }, LayoutParams(dp(44), dp(42)))
            addView(featureTexts[index], matchParams(top = 5))
          },
          LayoutParams(0, dp(93), 1f).apply {
            // Only tiles after the first get a start margin, so four equal 93dp-high tiles are
            // separated by three 5dp gaps with none at the outer edges.
            if (index > 0) marginStart = dp(5)
          },
        )
      }
    }
    addView(section(R.string.guide_exclusive_tailored_title, row), matchParams(top = 14, horizontal = 24))
  }

  /**
   * Entirely static content from resources; bind never touches this card.
   */
  private fun buildSocialProofCard() {
    val bubble = LinearLayout(context).apply {
      orientation = VERTICAL
      setPadding(dp(12), dp(10), dp(12), dp(11))
      background = ContextCompat.getDrawable(context, R.drawable.bg_guide_plan_goal_cell)
      addView(
        LinearLayout(context).apply {
          gravity = Gravity.CENTER_VERTICAL
          addView(
            ImageView(context).apply {
              setImageResource(R.drawable.ic_guide_plan_avatar)
              scaleType = ImageView.ScaleType.CENTER_CROP
            },
            LayoutParams(dp(25), dp(25)),
          )
          addView(
            text(10, Color.rgb(53, 53, 53), Gravity.CENTER_VERTICAL).apply {
              setText(R.string.guide_exclusive_social_name)
            },
            LayoutParams(0, dp(25), 1f).apply { marginStart = dp(7) },
          )
        },
      )
      addView(
        text(9, Color.rgb(45, 45, 45), Gravity.START).apply {
          setText(R.string.guide_exclusive_social_quote)
        },
        matchParams(top = 8),
      )
    }
    val content = LinearLayout(context).apply {
      orientation = VERTICAL
      addView(
        text(13, Color.rgb(17, 17, 17), Gravity.CENTER, true).apply {
          setText(R.string.guide_exclusive_social_title)
        },
      )
      addView(bubble, matchParams(top = 8))
    }
    addView(card(content), matchParams(top = 14, horizontal = 24))
  }

  /**
   * percent is expected as 0 to 100; it is shown as "45%" and scaled for the bar, so 45 becomes a
   * 0.45 fill; no clamping happens here.
   */
  private fun bindMacro(
    labelView: TextView,
    percentView: TextView,
    gramView: TextView,
    barView: GuideMacroBarView,
    nameRes: Int,
    percent: Int,
    gram: Int,
    color: String,
  ) {
    labelView.setText(nameRes)
    percentView.text = "$percent%"
    gramView.text = context.getString(R.string.guide_step_exclusive_gram, gram)
    barView.setBar(percent / 100f, Color.parseColor(color))
  }

  /**
   * The label takes the remaining width beside a 54dp percent column and a 48dp gram column; the
   * 4dp bar sits 5dp below and stops 47dp before the end.
   */
  private fun macroRow(
    labelView: TextView,
    percentView: TextView,
    gramView: TextView,
    barView: GuideMacroBarView,
  ): LinearLayout {
    return LinearLayout(context).apply {
      orientation = VERTICAL
      addView(LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        addView(labelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(percentView, LayoutParams(dp(54), LayoutParams.WRAP_CONTENT))
        addView(gramView, LayoutParams(dp(48), LayoutParams.WRAP_CONTENT))
      })
      addView(
        barView,
        LayoutParams(LayoutParams.MATCH_PARENT, dp(4)).apply {
          topMargin = dp(5)
          marginEnd = dp(47)
        },
      )
    }
  }

  /**
   * Only valueView changes after construction; the icon, unit and label are fixed at build time.
   */
  private fun metricCell(
    icon: Int,
    valueView: TextView,
    unitRes: Int,
    labelRes: Int,
  ): LinearLayout {
    return LinearLayout(context).apply {
      gravity = Gravity.CENTER_HORIZONTAL
      orientation = VERTICAL
      setPadding(dp(6), dp(9), dp(6), dp(9))
      background = ContextCompat.getDrawable(context, R.drawable.bg_guide_plan_metric_cell)
      addView(ImageView(context).apply {
        setImageResource(icon)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
      }, LayoutParams(dp(31), dp(31)))
      addView(valueView, matchParams(top = 5))
      addView(
        text(8, Color.rgb(17, 17, 17), Gravity.CENTER).apply {
          setText(unitRes)
        },
        matchParams(top = 1),
      )
      addView(
        text(9, Color.rgb(17, 17, 17), Gravity.CENTER).apply {
          setText(labelRes)
        },
        matchParams(top = 5),
      )
    }
  }

  /**
   * Same background and padding as card(), but stacks a title above the body in a vertical
   * LinearLayout, while card() just wraps a body that brings its own title.
   */
  private fun section(titleRes: Int, body: android.view.View): LinearLayout {
    return LinearLayout(context).apply {
      orientation = VERTICAL
      background = ContextCompat.getDrawable(context, R.drawable.bg_guide_question_card)
      setPadding(dp(14), dp(13), dp(14), dp(13))
      addView(title(titleRes))
      addView(body, matchParams(top = 10))
    }
  }

  private fun card(body: android.view.View): FrameLayout {
    return FrameLayout(context).apply {
      background = ContextCompat.getDrawable(context, R.drawable.bg_guide_question_card)
      setPadding(dp(14), dp(13), dp(14), dp(13))
      addView(body, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }
  }

  /**
   * A 6dp colored dot followed by a label, vertically centered in one row.
   */
  private fun legend(color: String, labelRes: Int): LinearLayout {
    return LinearLayout(context).apply {
      gravity = Gravity.CENTER_VERTICAL
      addView(
        View(context).apply { background = roundedColor(color) },
        LayoutParams(dp(6), dp(6)),
      )
      addView(
        text(9, Color.rgb(102, 102, 102), Gravity.START).apply { setText(labelRes) },
        LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = dp(5) },
      )
    }
  }

  /**
   * An OVAL shape inside the square 6dp bounds set in legend draws a circle.
   */
  private fun roundedColor(color: String): GradientDrawable {
    return GradientDrawable().apply {
      shape = GradientDrawable.OVAL
      setColor(Color.parseColor(color))
    }
  }

  private fun title(res: Int): TextView =
    text(13, Color.rgb(17, 17, 17), Gravity.START, true).apply {
      setText(res)
    }

  private fun macroName(): TextView =
    text(9, Color.rgb(34, 34, 34), Gravity.START)

  private fun macroNumber(): TextView =
    text(9, Color.rgb(88, 88, 88), Gravity.END)

  private fun metricValue(): TextView =
    text(14, Color.rgb(17, 17, 17), Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL, true)

  /**
   * Every text view in this layout comes from here; with includeFontPadding off, the 2dp extra
   * line spacing sets the gap between wrapped lines.
   */
  private fun text(size: Int, color: Int, gravity: Int = Gravity.START, bold: Boolean = false): TextView {
    return TextView(context).apply {
      textSize = size.toFloat()
      setTextColor(color)
      this.gravity = gravity
      includeFontPadding = false
      if (bold) {
        // Passing the current typeface keeps its family and only adds the bold style.
        setTypeface(typeface, Typeface.BOLD)
      }
      setLineSpacing(dp(2).toFloat(), 1f)
    }
  }

  /**
   * Only positive heights are converted from dp; WRAP_CONTENT (-2) and MATCH_PARENT (-1) are
   * negative and pass through unchanged, so height = 104 becomes dp(104) while the default stays
   * WRAP_CONTENT.
   */
  private fun matchParams(height: Int = LayoutParams.WRAP_CONTENT, top: Int = 0, horizontal: Int = 0): LayoutParams {
    return LayoutParams(LayoutParams.MATCH_PARENT, if (height > 0) dp(height) else height).apply {
      topMargin = dp(top)
      marginStart = dp(horizontal)
      marginEnd = dp(horizontal)
    }
  }

  /**
   * Zero width with weight 1 makes cells in a horizontal row share width equally before margins.
   */
  private fun weightedParams(margin: Int = 0): LayoutParams {
    return LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
      marginStart = dp(margin)
      marginEnd = dp(margin)
    }
  }

  /**
   * toInt truncates toward zero, then values within 0.05 of that integer print without decimals:
   * 60.02 gives "60", 60.5 gives "60.5", and 59.97 truncates to 59, differs by 0.97, and prints
   * through "%.1f" as "60.0".
   */
  private fun formatNumber(value: Float): String {
    val rounded = value.toInt()
    return if (kotlin.math.abs(value - rounded) < 0.05f) {
      rounded.toString()
    } else {
      String.format(Locale.CHINA, "%.1f", value)
    }
  }

  /**
   * Colors only the first occurrence of target and ignores a target that does not appear;
   * EXCLUSIVE_EXCLUSIVE keeps the span from growing if text is inserted at its edges.
   */
  private fun SpannableString.setColor(fullText: String, target: String, color: Int) {
    val start = fullText.indexOf(target)
    if (start >= 0) {
      setSpan(
        ForegroundColorSpan(color),
        start,
        start + target.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
      )
    }
  }

  /**
   * Adds 0.5 before truncating so pixels round to nearest: at density 2.75, dp(10) is 27.5 + 0.5 =
   * 28 px.
   */
  private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()
}
