/*
 * Builds the views for a guided workout session: a countdown screen with a circular progress ring,
 * a per-set exercise screen, and styled action buttons. The timer and exercise factories assemble
 * layouts through the shared SportUi helpers and return the Timer and Exercise holders. These
 * holders keep the live views so callers can update the countdown, count, pause state and media
 * note without rebuilding. Screen size is read once at construction.
 */
package com.thin.app.sport

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.thin.app.R
import java.math.BigDecimal
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

class SportSessionView(private val context: Context, private val ui: SportUi) {
    /**
     * Configuration reports 0 when the size is unknown, and takeIf turns that into null so the 360
     * by 720 fallback applies.
     */
    private val screenWidth = context.resources.configuration.screenWidthDp.takeIf{it>0} ?: 360
    private val screenHeight = context.resources.configuration.screenHeightDp.takeIf{it>0} ?: 720

    class CountdownRing(context: Context, private val accent: Int, stroke: Float): View(context) {
        private val bounds=RectF()
        private val paint=Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style=Paint.Style.STROKE; strokeCap=Paint.Cap.ROUND; strokeWidth=stroke
        }
        /**
         * Clamped to 0..1 and redrawn on every assignment, so callers may pass raw ratios such as
         * 1.2 or -0.1.
         */
        var fraction=1f
            set(value){field=value.coerceIn(0f,1f); invalidate()}
        override fun onDraw(canvas:Canvas) {
            super.onDraw(canvas)
            // Uses the largest centred square, inset by half the stroke so the stroke stays inside
            // the view. For example, a 200x300 view with a 9px stroke gives bounds from (4.5,
            // 54.5) to (195.5, 245.5).
            val inset=paint.strokeWidth/2; val size=min(width,height)
            val left=(width-size)/2f; val top=(height-size)/2f
            bounds.set(left+inset,top+inset,left+size-inset,top+size-inset)
            paint.color=0xFFE8EBE2.toInt(); canvas.drawOval(bounds,paint)
            // The arc starts at -90 degrees, the top, and sweeps clockwise; at zero no accent is
            // drawn and only the track remains.
            if(fraction>0f){paint.color=accent; canvas.drawArc(bounds,-90f,360f*fraction,false,paint)}
        }
    }

    /**
     * body is the whole screen layout built in exercise, and image is the media view the caller
     * fills.
     */
    class Exercise(
        val body: LinearLayout,
        val image: ImageView,
        private val stateIcon: ImageView,
        private val state: TextView,
        private val current: TextView,
        private val note: TextView,
        private val ui: SportUi,
        private val timed: Boolean,
    ) {
        fun setCount(count:Int) {
            current.text = count.toString()
        }

        /**
         * Icon, text and colour switch together, and the note is disabled while paused and
         * re-enabled on resume.
         */
        fun setPaused(paused:Boolean) {
            stateIcon.setImageResource(if(paused) R.drawable.ic_sport_session_paused else R.drawable.ic_sport_session_running)
            state.text = if(paused) "已暂停" else "跟练中"
            state.setTextColor(if(paused) 0xFFEB4F37.toInt() else ui.green)
            note.isEnabled = !paused
        }

        /**
         * The wording depends on whether the move is timed, and the accessibility text appends the
         * manual-completion hint.
         */
        fun showMediaUnavailable() {
            note.text = if(timed) "示范暂不可用，计时将继续" else "示范暂不可用 · 手动完成本组"
            note.contentDescription = "${note.text}。轻触可手动完成本组"
        }
    }

    class Timer(
        val body: LinearLayout,
        private val ring: CountdownRing,
        private val time: TextView,
        private val state: TextView,
        private val caption: String,
    ) {
        /**
         * Example: 61001 of 90000 ms shows 01:02 with a ring fraction near 0.68. A zero total is
         * treated as 1 so the division stays defined, and the ring setter clamps the ratio.
         */
        fun setTime(remaining:Long, total:Long) {
            // Remaining milliseconds are rounded up to whole seconds
            val seconds = (remaining.coerceAtLeast(0L)+999)/1000
            time.text = String.format(Locale.ROOT, "%02d:%02d", seconds/60, seconds%60)
            ring.fraction = remaining.toFloat()/total.coerceAtLeast(1L)
        }

        fun setPaused(paused:Boolean) {
            state.text = if(paused) "已暂停" else caption
        }
    }

    enum class Treatment { PRIMARY, PAUSE, OUTLINE }

    fun timer(title:String, subtitle:String, caption:String): Timer {
        // 62% of screen width clamped to 140..250, so the 360 fallback gives 223.
        val size = (screenWidth*.62f).roundToInt().coerceIn(140,250)
        val ring = CountdownRing(context, ui.accent, ui.dp(9).toFloat())
        // Tabular figures give every digit the same width, so the countdown does not shift as it
        // ticks.
        val time = ui.label("", 46).apply{gravity=Gravity.CENTER; typeface=Typeface.create("sans-serif-medium", Typeface.NORMAL); setFontFeatureSettings("tnum")}
        val status = ui.label(caption,15,ui.muted).apply{gravity=Gravity.CENTER}
        // Top padding is screen height minus 530, clamped to 38..94; the 720 fallback gives 94.
        val layout = ui.column().apply{gravity=Gravity.CENTER_HORIZONTAL; setPadding(ui.dp(22),ui.dp((screenHeight-530).coerceIn(38,94)),ui.dp(22),ui.dp(24))}
        ui.addRow(layout, ui.label(title,19,bold=true).apply{gravity=Gravity.CENTER}); ui.addRow(layout, ui.label(subtitle,13,ui.muted).apply{gravity=Gravity.CENTER},12)
        // The ring fills the square frame while the status and time column sits centred over it.
        val counter = FrameLayout(layout.context).apply{
            addView(ring,FrameLayout.LayoutParams(-1,-1))
            addView(ui.column().apply{gravity=Gravity.CENTER; ui.addRow(this,status); ui.addRow(this,time,2)},FrameLayout.LayoutParams(-1,-2,Gravity.CENTER))
        }
        layout.addView(counter,LinearLayout.LayoutParams(ui.dp(size),ui.dp(size)).apply{topMargin=ui.dp(54)})
        return Timer(layout, ring, time, status, caption)
    }

    /**
     * Exactly setIndex progress segments are filled, so setIndex 2 of 4 fills two and labels 2/4.
     * The returned Exercise wraps the outer layout rather than the inner body column.
     */
    fun exercise(item:SportSet, moveNumber:Int, totalMoves:Int, setIndex:Int, onCompleteSet:()->Unit): Exercise {
        val media = ui.picture(null, 24).apply{clipToOutline=true}
        val stateIcon = ui.icon(R.drawable.ic_sport_session_running)
        val state = ui.label("跟练中",14,ui.green)
        val current = ui.label("",39,bold=true).apply{includeFontPadding=false}
        // The suffix follows move.timed, so reps reads as seconds for timed moves and as a count
        // otherwise.
        val target = ui.label("/${item.reps}${if(item.move.timed)"秒" else "次"}",17,ui.muted).apply{includeFontPadding=false}
        val note = ui.label("跟随示范节奏，完成本组后自动进入下一步",10,ui.muted).apply{
            gravity=Gravity.CENTER; minimumHeight=ui.dp(28); contentDescription="跟随示范节奏，完成本组后自动进入下一步。轻触可手动完成本组"; ui.action(this,12,onCompleteSet)
        }

        val layout = ui.column()
        val status = ui.row().apply{
            ui.pad(this,26,0)
            addView(ui.label("动作",14,bold=true))
            ui.addWeight(this,ui.label("$moveNumber/$totalMoves",13,ui.muted),4)
            addView(stateIcon,LinearLayout.LayoutParams(ui.dp(12),ui.dp(12)).apply{marginEnd=ui.dp(5)})
            addView(state)
        }
        ui.addRow(layout,status,height=48); ui.addRow(layout,media,height=screenWidth.coerceIn(240,400))
        val body = ui.column().apply{
            ui.pad(this,20,12); gravity=Gravity.CENTER_HORIZONTAL
            ui.addRow(this,ui.label(item.move.title,20,bold=true).apply{gravity=Gravity.CENTER})
            val totalSets=item.sets
            val sets=ui.row(); sets.gravity=Gravity.CENTER
            // Above eight sets, segments and gaps shrink so the row stays short: nine sets take
            // 9×7=63 units before ui.dp instead of 9×19=171.
            val segmentWidth = if(totalSets>8)5 else 13
            val segmentGap = if(totalSets>8)2 else 6
            repeat(totalSets){n->
                sets.addView(View(sets.context).apply{
                    background=ui.shape(if(n<setIndex)ui.accent else 0xFFDDDEDB.toInt(),2)
                    importantForAccessibility=View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },LinearLayout.LayoutParams(ui.dp(segmentWidth),ui.dp(3)).apply{marginEnd=ui.dp(segmentGap)})
            }
            sets.addView(ui.label("第$setIndex/${totalSets}组",11,ui.muted),LinearLayout.LayoutParams(-2,-2).apply{marginStart=ui.dp(7)})
            ui.addRow(this,sets,6)
            ui.addRow(this,ui.row().apply{gravity=Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL; isBaselineAligned=true; addView(current); addView(target)},5)
            // Shown only for positive loads; stripTrailingZeros with toPlainString prints 20.0 as
            // 20 and 12.50 as 12.5, never in exponent form.
            if(item.kilograms>0) ui.addRow(this,ui.label("负重 ${BigDecimal.valueOf(item.kilograms).stripTrailingZeros().toPlainString()} kg",12,ui.muted).apply{gravity=Gravity.CENTER},2)
            addView(ui.divider(),LinearLayout.LayoutParams(ui.dp(192),ui.dp(2)).apply{topMargin=ui.dp(8)})
            ui.addRow(this,note,6)
        }
        ui.addRow(layout,body)
        return Exercise(layout,media,stateIcon,state,current,note,ui,item.move.timed)
    }

    /**
     * PRIMARY fills with the accent, and PAUSE uses the same fixed colour as the paused status
     * text. OUTLINE is transparent with a 1-unit accent stroke and green text; the others use
     * white text.
     */
    fun actionButton(title:String, treatment:Treatment=Treatment.PRIMARY, click:()->Unit): TextView {
        val color = when(treatment){Treatment.PRIMARY->ui.accent; Treatment.PAUSE->0xFFEB4F37.toInt(); Treatment.OUTLINE->Color.TRANSPARENT}
        return ui.label(title,17,if(treatment==Treatment.OUTLINE)ui.green else ui.white).apply{
            gravity=Gravity.CENTER; minimumHeight=ui.dp(56); ui.pad(this,10,8)
            background=ui.shape(color,22).apply{if(treatment==Treatment.OUTLINE) setStroke(ui.dp(1),ui.accent)}
            ui.action(this,22,click)
        }
    }
}
