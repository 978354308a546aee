/*
 * Shows one month of logged meals as a calendar grid and drives a "rain" view that animates each
 * meal image falling into a tray and into its day cell. loadMonth resets the screen, draws an
 * empty grid, fetches the month's records from HomeRepository, then redraws the grid and feeds
 * every record's bitmap to the rain view through loadBitmap. The generation counter is shared by
 * loadMonth, drawDays, loadBitmap and onDestroy, so any result that arrives from an older load is
 * dropped. Gravity sensor readings tilt the rain view, and a DietChangedEvent only marks the month
 * for reload on the next onResume.
 */
package com.thin.app.diet

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.thin.app.R
import com.thin.app.camera.FoodDetailActivity
import com.thin.app.camera.FoodStickerDisplayTransformation
import com.thin.app.core.common.eventbus.EventBusRegister
import com.thin.app.core.common.getDp
import com.thin.app.core.ui.BaseActivity
import com.thin.app.databinding.ActivityFoodCalendarBinding
import com.thin.app.core.network.NetworkResult
import com.thin.app.home.DietChangedEvent
import com.thin.app.home.DietTodayPayload
import com.thin.app.home.HomeRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.sin

@EventBusRegister
class FoodCalendarActivity : BaseActivity<ActivityFoodCalendarBinding>(), SensorEventListener {

    /**
     * Parsing is not lenient, so an out-of-range month or day fails to parse and runCatching in
     * initView drops it instead of rolling it over. The zero-padded pattern also lets plain string
     * comparison order dates, which minOf, key > today and the take(7) month checks rely on.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).also { it.isLenient = false }

    /**
     * Recomputed on every read, so a screen left open past midnight picks up the new day.
     */
    val today: String get() = format.format(Calendar.getInstance().time)

    /**
     * Held at day 1 after initView; the previous and next buttons shift it by whole months, and
     * loadMonth and drawDays read it.
     */
    val month: Calendar = Calendar.getInstance()

    /**
     * Job of the running range fetch; loadMonth and onDestroy cancel it.
     */
    private var request: Job? = null

    private lateinit var imageRequests: RequestManager

    /**
     * Every target that loadBitmap starts, kept so that clearImageRequests can cancel all of them
     * when the month changes.
     */
    private val targets = mutableListOf<CustomTarget<Bitmap>>()

    // Bumped on every reload so that late callbacks from an older load are ignored
    internal var generation = 0

    /**
     * Starts true so the first onResume loads. onDietChanged sets it again so that edits made on
     * another screen are fetched when this one resumes.
     */
    private var needsReload = true

    /**
     * Keyed by yyyy-MM-dd strings; records with no date are dropped when the map is built.
     */
    var days: Map<String, DietTodayPayload> = emptyMap()

    private val sensors by lazy { getSystemService(SENSOR_SERVICE) as SensorManager }

    /**
     * Pitch of the first reading after resume, used as the zero point for vertical tilt.
     */
    private var initialPitch: Float? = null

    override fun getStatusBarConfig() = StatusBarConfig(hideStatusBar = true, hideNavigationBar = true)

    override fun inflateBinding(inflater: LayoutInflater) = ActivityFoodCalendarBinding.inflate(inflater)

    override fun initView(savedInstanceState: Bundle?) {
        imageRequests = Glide.with(this)
        binding.monthStats.labelText.setText(R.string.food_calendar_month_label)
        binding.dailyStats.labelText.setText(R.string.food_calendar_daily_label)
        (savedInstanceState?.getString("month") ?: intent.getStringExtra("date"))
            ?.let { date -> runCatching { format.parse(date) }.getOrNull()?.let { month.time = it } }
        // Keeping day 1 stops add(MONTH) from clamping a day such as the 31st into a shorter
        // month, and gives drawDays the weekday of the 1st.
        month[Calendar.DAY_OF_MONTH] = 1

        // System-bar insets become top and bottom padding; the existing left and right padding is
        // kept.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            binding.root.setPadding(binding.root.paddingLeft, bars.top, binding.root.paddingRight, bars.bottom)
            insets
        }
        ViewCompat.requestApplyInsets(binding.root)
        // Each weekday string becomes one equally weighted column, so the resource order has to
        // start on Monday to match the padding in drawDays.
        resources.getStringArray(R.array.diet_calendar_weekdays).forEach { day ->
            binding.weekdays.addView(TextView(this).apply {
                text = day
                textSize = 10f
                gravity = Gravity.CENTER
                setTextColor(Color.DKGRAY)
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }

        binding.backButton.setOnClickListener { finish() }
        binding.previousButton.setOnClickListener { month.add(Calendar.MONTH, -1); loadMonth() }
        binding.nextButton.setOnClickListener { month.add(Calendar.MONTH, 1); loadMonth() }
        binding.statusText.setOnClickListener { loadMonth() }
        // The tray is recomputed after both layout changes and scrolling, because either one moves
        // it relative to the rain view.
        binding.foodTray.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateTray() }
        binding.scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> updateTray() })
    }

    override fun onResume() {
        super.onResume()
        binding.rain.setActive(true)
        initialPitch = null
        (sensors.getDefaultSensor(Sensor.TYPE_GRAVITY) ?: sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
            ?.let { sensors.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME) }
        // Coming back from a detail screen keeps the current month unless a DietChangedEvent set
        // the flag.
        if (needsReload) loadMonth()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDietChanged(event: DietChangedEvent) {
        needsReload = true
    }

    /**
     * Puts the tray into the rain view's coordinates by subtracting the on-screen origins, then
     * insets it by 10dp at the sides and 8dp at top and bottom. Example at density 1: tray at
     * x=300 with width 400 and rain at x=0 gives left 310 and right 310+400-20=690.
     */
    internal fun updateTray() {
        val rainLocation = IntArray(2); val trayLocation = IntArray(2)
        binding.rain.getLocationOnScreen(rainLocation)
        binding.foodTray.getLocationOnScreen(trayLocation)
        val left = (trayLocation[0] - rainLocation[0]) + getDp(10).toFloat()
        val top = (trayLocation[1] - rainLocation[1]) + getDp(8).toFloat()
        binding.rain.setTray(RectF(left, top, left + binding.foodTray.width - getDp(20), top + binding.foodTray.height - getDp(16)))
    }

    private fun loadMonth() {
        needsReload = false
        request?.cancel()
        // Cancelling and bumping generation before anything else gives every bitmap still in
        // flight an old token, so it is ignored.
        val current = ++generation
        // Drawing with an empty days map shows the bare grid straight away while the fetch runs.
        binding.rain.clear(); clearImageRequests(); days = emptyMap(); drawDays()
        binding.monthText.text = "${month[Calendar.YEAR]}/${month[Calendar.MONTH] + 1}"
        val from = format.format(month.time)
        val end = month.clone() as Calendar
        end[Calendar.DAY_OF_MONTH] = end.getActualMaximum(Calendar.DAY_OF_MONTH)
        // The end of the range is capped at today, so the current month only asks for days up to
        // today.
        val to = minOf(format.format(end.time), today)
        // Next is enabled only while the shown yyyy-MM is before today's.
        binding.nextButton.isEnabled = from.take(7) < today.take(7)
        binding.nextButton.alpha = if (binding.nextButton.isEnabled) 1f else 0.25f
        binding.monthStats.valueText.text = "—"; binding.dailyStats.valueText.text = "—"
        binding.emptyText.isGone = true; binding.statusText.isGone = true; binding.statusText.isEnabled = false
        request = lifecycleScope.launch {
            when (val result = HomeRepository().dietRange(from, to)) {
                is NetworkResult.Success -> {
                    // Checked again after the suspension, because a newer load may have started
                    // meanwhile.
                    if (current != generation) return@launch
                    val range = result.data
                    // If the server sends two entries for the same date, toMap keeps the later
                    // one.
                    days = (range.days ?: emptyList()).mapNotNull { day -> day.date?.let { it to day } }.toMap()
                    binding.statusText.isGone = true; drawDays()
                    // Each record is paired with its date, which the tap handler passes to the
                    // detail screen.
                    val records = days.flatMap { (date, day) -> (day.records ?: emptyList()).map { date to it } }
                    val monthCount = records.size
                    // For the current month the average is divided by today's day of month,
                    // otherwise by the month's length. Example: 12 records on the 8th gives "1.5",
                    // and 10 records over 5 days gives "2.0", shown as "2".
                    val elapsedDays = if (from.take(7) == today.take(7)) Calendar.getInstance()[Calendar.DAY_OF_MONTH] else month.getActualMaximum(Calendar.DAY_OF_MONTH)
                    binding.monthStats.valueText.text = monthCount.toString()
                    binding.dailyStats.valueText.text = "%.1f".format(Locale.US, monthCount.toDouble() / elapsedDays).removeSuffix(".0")
                    binding.emptyText.isGone = monthCount != 0
                    // Posting waits for the tray to be laid out so its rectangle is real.
                    // Generation and destroyed state are checked again because the runnable runs
                    // later.
                    binding.foodTray.post {
                        if (current != generation || isDestroyed) return@post
                        updateTray()
                        records.forEach { (date, record) ->
                            val image = listOf(record.imageUrl, record.food?.imageUrl, record.food?.image).firstOrNull { !it.isNullOrBlank() }
                            loadBitmap(image, current) { bitmap ->
                                binding.rain.addFood(bitmap, monthCount) {
                                    record.id?.takeIf { id -> id > 0 }?.let { id -> startActivity(FoodDetailActivity.intent(this@FoodCalendarActivity, id, date)) }
                                }
                            }
                        }
                    }
                }
                is NetworkResult.Failure -> {
                    if (current != generation) return@launch
                    // The retry status becomes tappable; its click listener from initView calls
                    // loadMonth again.
                    binding.statusText.setText(R.string.diet_calendar_retry)
                    binding.statusText.isVisible = true
                    binding.statusText.isEnabled = true
                }
            }
        }
    }

    /**
     * Always builds 42 cells (6 weeks × 7), so the grid height does not change between months.
     * Slots outside the month stay bare frames with no background or click handler.
     */
    internal fun drawDays() {
        binding.daysGrid.removeAllViews()
        // Empty cells before the 1st, with weeks starting on Monday
        val padding = (month[Calendar.DAY_OF_WEEK] + 5) % 7
        val count = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (slot in 0 until 42) {
            // With padding 3, slot 3 is day 1 and slots 0–2 stay empty. For example, a Sunday 1st
            // gives (1+5)%7 = 6.
            val number = slot - padding + 1
            val cell = FrameLayout(this)
            binding.daysGrid.addView(cell, GridLayout.LayoutParams().apply {
                width = 0; height = getDp(52)
                columnSpec = GridLayout.spec(slot % 7, 1f)
                rowSpec = GridLayout.spec(slot / 7)
                setMargins(getDp(2), getDp(4), getDp(2), getDp(4))
            })
            if (number !in 1..count) continue
            val day = (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, number) }
            val key = format.format(day.time)
            cell.background = GradientDrawable().apply {
                setColor(Color.rgb(245, 243, 233)); cornerRadius = getDp(26).toFloat()
            }
            val label = TextView(this).apply {
                text = number.toString(); textSize = 11f; gravity = Gravity.CENTER
                // Future days are drawn grey, and the click handler below ignores them.
                setTextColor(if (key > today) Color.LTGRAY else Color.BLACK)
            }
            cell.addView(label, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            val dayRecords = days[key]?.records ?: emptyList()
            // Only the first record's image is shown in the cell; the badge shows the total count
            // when there is more than one.
            val record = dayRecords.firstOrNull()
            if (record != null) {
                val image = ImageView(this).apply {
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
                cell.addView(image, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                ).apply { setMargins(getDp(2), getDp(4), getDp(2), getDp(4)) })
                val imageUrl = listOf(record.imageUrl, record.food?.imageUrl, record.food?.image)
                    .firstOrNull { !it.isNullOrBlank() }
                val badge = if (dayRecords.size > 1) TextView(this).apply {
                    text = dayRecords.size.toString()
                    textSize = 8f
                    gravity = Gravity.CENTER
                    setTextColor(Color.WHITE)
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(Color.rgb(137, 156, 91))
                    }
                    // The badge starts transparent and fades in only when the rain view reports
                    // that the drop into this cell has finished.
                    alpha = 0f
                } else null
                badge?.let {
                    cell.addView(it, FrameLayout.LayoutParams(
                        getDp(15), getDp(15), Gravity.TOP or Gravity.END
                    ))
                }
                // Uses the current generation as the token, so a later reload discards this image.
                // Once the image arrives it replaces the day number.
                loadBitmap(imageUrl, generation) { bitmap ->
                    image.setImageBitmap(bitmap)
                    label.isInvisible = true
                    binding.rain.dropIntoCell(bitmap, image, slot) {
                        badge?.apply {
                            scaleX = 0.6f; scaleY = 0.6f
                            animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(180).start()
                        }
                    }
                }
            }
            cell.contentDescription = "$key，${dayRecords.size}餐"
            cell.setOnClickListener {
                if (key <= today) startActivity(DietDiaryActivity.intent(this, key))
            }
        }
    }

    /**
     * The token is checked both before the request starts and when the bitmap arrives. A null url
     * and any load error both fall back to the default food drawable, transformed at 160×160. Each
     * target is registered so clearImageRequests can cancel it.
     */
    internal fun loadBitmap(url: String?, token: Int, ready: (Bitmap) -> Unit) {
        if (isFinishing || isDestroyed || token != generation) return
        lateinit var target: CustomTarget<Bitmap>
        target = object : CustomTarget<Bitmap>(160, 160) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                if (token != generation || isDestroyed) return
                ready(resource)
            }
            override fun onLoadCleared(placeholder: Drawable?) = Unit
        }
        targets += target
        imageRequests.asBitmap().load(url ?: com.thin.app.R.drawable.ic_home_default_food)
            .error(imageRequests.asBitmap().load(com.thin.app.R.drawable.ic_home_default_food).transform(FoodStickerDisplayTransformation))
            .transform(FoodStickerDisplayTransformation)
            .into(target)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Pitch is the angle in the y–z plane. Horizontal tilt is the negated x value, and
        // vertical tilt is the sine of the pitch change from the anchor times g. Example: 30° past
        // the anchor gives 0.5 × 9.81 ≈ 4.9.
        val pitch = atan2(event.values[2].toDouble(), event.values[1].toDouble()).toFloat()
        // The first reading after resume becomes the anchor, so the starting pose counts as level.
        val anchor = initialPitch ?: pitch.also { initialPitch = it }
        binding.rain.setTilt(-event.values[0], sin((pitch - anchor).toDouble()).toFloat() * SensorManager.GRAVITY_EARTH)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
    /**
     * Stops the sensor updates and the animation together, mirroring onResume.
     */
    override fun onStop() { sensors.unregisterListener(this); binding.rain.setActive(false); super.onStop() }
    /**
     * The saved yyyy-MM-dd month is read back in initView before the launch extra.
     */
    override fun onSaveInstanceState(outState: Bundle) { outState.putString("month", format.format(month.time)); super.onSaveInstanceState(outState) }

    /**
     * Bumping generation first turns any pending bitmap or posted runnable into a no-op.
     */
    override fun onDestroy() { generation++; request?.cancel(); binding.rain.clear(); clearImageRequests(); super.onDestroy() }
    /**
     * The isInitialized guard covers calls made before initView assigned the request manager.
     */
    private fun clearImageRequests() { if (::imageRequests.isInitialized) targets.forEach(imageRequests::clear); targets.clear() }

    override fun needTitleBar() = false

    companion object {
        /**
         * A null date gives no usable extra, so the calendar opens on the current month.
         */
        fun intent(context: Context, date: String?) =
            Intent(context, FoodCalendarActivity::class.java).putExtra("date", date)
    }
}
