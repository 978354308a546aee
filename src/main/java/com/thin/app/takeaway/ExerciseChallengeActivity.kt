/*
 * Runs a camera exercise challenge that counts repetitions from body pose and, once the target is
 * reached, releases today's lock through TakeawayLockStore. Frames from CameraX ImageAnalysis run
 * on a single background executor into the ML Kit pose detector. Its results come back on the main
 * thread, where they update the skeleton overlay, the ExerciseCounter and the on-screen count.
 * Gravity readings give a downward direction in image coordinates that is passed to the counter
 * with every frame. A shared generation number is bumped whenever analysis is rebound, paused or
 * stopped, so detector results from an older analyzer are dropped, and the processing flag keeps
 * at most one frame in the detector.
 */
package com.thin.app.takeaway

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.util.Size
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updateLayoutParams

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.pose.PoseDetection
import com.google.mlkit.vision.pose.PoseDetector
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions
import com.hjq.permissions.OnPermissionCallback
import com.lxj.xpopup.core.BasePopupView
import com.thin.app.core.auth.SessionManager
import com.thin.app.core.media.permission.cameraPermissions
import com.thin.app.core.media.permission.checkPermissionsGranted
import com.thin.app.core.media.permission.requestPermissionsWithTip
import com.thin.app.databinding.ActivityExerciseChallengeBinding
import com.thin.app.kindspop.ShowPopUtils

import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.hypot

/**
 * Also a SensorEventListener, so the gravity or accelerometer readings arrive in onSensorChanged
 * while the activity is resumed.
 */
class ExerciseChallengeActivity : AppCompatActivity(), SensorEventListener {

    private lateinit var binding: ActivityExerciseChallengeBinding
    private lateinit var sensorManager: SensorManager
    /**
     * Single thread, so frames are handed to analyze one at a time; it is shut down in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * True while a frame is inside the detector; frames that arrive meanwhile are closed
     * unprocessed, and the detector's complete listener sets it back to false.
     */
    private val processing = AtomicBoolean(false)
    /**
     * STREAM_MODE is the detector mode meant for consecutive video frames; the client is closed in
     * onDestroy.
     */
    private val detector: PoseDetector = PoseDetection.getClient(
        PoseDetectorOptions.Builder()
            .setDetectorMode(PoseDetectorOptions.STREAM_MODE)
            .build(),
    )
    private var provider: ProcessCameraProvider? = null
    private var analysis: ImageAnalysis? = null
    /**
     * While this example sheet is showing, no analyzer is attached and detector results are
     * ignored; its dismiss listener restarts analysis.
     */
    private var example: BottomSheetDialog? = null
    private var resultPopup: BasePopupView? = null
    /**
     * Each analyzer captures the value current when it is attached, and a result whose captured
     * value differs is discarded; every stop, rebind, pause for the example, exit and destroy
     * increments it.
     */
    private var generation = 0
    /**
     * Set in onResume and cleared in onPause, so results that finish while paused are ignored.
     */
    private var resumed = false
    private var lens = USE_FRONT
    /**
     * elapsedRealtime of the last logged detection failure, used to log at most once every 5
     * seconds.
     */
    private var lastFailure = 0L
    /**
     * User id the challenge belongs to, kept across recreation so a different signed-in user
     * cannot continue or complete it.
     */
    private var owner: String? = null
    private var completed = false
    private var challengeFailed = false
    private var gravitySensor: Sensor? = null
    /**
     * False until the first usable sensor reading after a resume, so that reading replaces the
     * default instead of being blended into it.
     */
    private var hasGravityDirection = false
    /**
     * Unit vector of gravity in image coordinates; the default (0, 1) points straight down the
     * image and is restored in onPause.
     */
    @Volatile private var imageDownX = 0f
    @Volatile private var imageDownY = 1f
    private lateinit var counter: ExerciseCounter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a session there is no owner to check against, so the activity closes at once.
        val session = SessionManager.get().currentSession()
        if (session == null) {
            finish()
            return
        }
        // A restored owner must still match the current session user, otherwise the activity
        // closes rather than continuing someone else's challenge.
        owner = savedInstanceState?.getString(STATE_OWNER) ?: session.userId
        if (owner != session.userId) {
            finish()
            return
        }
        val store = TakeawayLockStore(this)
        val exercise = savedInstanceState?.getInt(STATE_EXERCISE) ?: store.challenge
        val target = savedInstanceState?.getInt(STATE_TARGET) ?: store.count(exercise)
        // A saved completion only counts while the store still reports a release for today; the
        // failed state is restored only when not completed.
        val savedCompleted = savedInstanceState?.getBoolean(STATE_COMPLETED) == true
        completed = savedCompleted && store.releasedToday
        challengeFailed = !completed && savedInstanceState?.getBoolean(STATE_FAILED) == true
        // The starting count is 0 on a fresh start or when a saved completion is no longer valid
        // (saved completed true but not released today), otherwise the saved count is restored.
        counter = ExerciseCounter(
            exercise,
            target,
            if (savedCompleted && !completed || savedInstanceState == null) {
                0
            } else {
                savedInstanceState.getInt(STATE_COUNT)
            },
        )
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // The gravity sensor is preferred, with the accelerometer as fallback; if neither exists
        // the down vector stays at its default.
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
            ?: sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        binding = ActivityExerciseChallengeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Draws edge to edge and hides the system bars, which come back briefly on a swipe.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowInsetsControllerCompat(window, window.decorView).apply {
            systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
        // On API 28 and later the window may extend into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes = window.attributes.apply {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        // Only the toolbar is moved clear of the cutout; the insets are returned unchanged so
        // other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout())
            binding.challengeToolbar.updateLayoutParams<FrameLayout.LayoutParams> {
                topMargin = cutout.top
                leftMargin = cutout.left
                rightMargin = cutout.right
            }
            insets
        }

        // FILL_CENTER crops the preview to fill the view; the view's viewport is later shared with
        // analysis so the analysis crop matches what is visible.
        binding.cameraPreview.implementationMode = PreviewView.ImplementationMode.COMPATIBLE
        binding.cameraPreview.scaleType = PreviewView.ScaleType.FILL_CENTER
        binding.repetitionCount.text = counter.count.toString()
        binding.repetitionTarget.text = "目标:${counter.target}"
        binding.repetitionTarget.background = lockBackground(0x99000000.toInt(), lockDp(18))
        binding.challengeBadge.text =
            "今日轻卡·${TakeawayLockStore.challengeNames[exercise]}挑战！"
        binding.challengeBadge.background = lockBackground(0xFF85995D.toInt(), lockDp(18))
        binding.exerciseExample.background = lockBackground(0xFFF4B34D.toInt(), lockDp(10))
        binding.closeChallenge.setOnClickListener { requestExitChallenge() }
        // Switching is refused after completion or failure, and when the other lens is missing or
        // the provider is not ready yet; the current lens is kept then.
        binding.flipCamera.setOnClickListener {
            if (completed || challengeFailed) return@setOnClickListener
            val nextLens = if (lens == USE_FRONT) USE_BACK else USE_FRONT
            val nextSelector = CameraSelector.Builder().requireLensFacing(nextLens).build()
            val bound = provider
            if (bound == null || !bound.hasCamera(nextSelector)) {
                Toast.makeText(this, "此摄像头不可用", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lens = nextLens
            bindCamera()
        }
        binding.exerciseExample.setOnClickListener { showExample() }
        // Back is handled like the close button, so leaving counts as a failed challenge.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    requestExitChallenge()
                }
            },
        )

        // A valid completion shows the result popup without opening the camera; a restored failure
        // opens the camera and shows the failure popup over it.
        if (completed) {
            showCompleted()
        } else {
            ensureCameraPermission()
            if (challengeFailed) showFailed()
        }
    }

    /**
     * Starts the camera at once if permission is held; otherwise asks after an explanation, and a
     * partial grant or a denial leaves the challenge.
     */
    private fun ensureCameraPermission() {
        if (checkPermissionsGranted(this, cameraPermissions)) {
            startCamera()
            return
        }
        requestPermissionsWithTip(
            activity = this,
            permissions = cameraPermissions,
            explanationTitle = "运动识别相机权限说明",
            explanationMessage = "需要使用相机实时识别您的身体关键点和运动动作。相机画面仅在设备上处理，不拍照、不保存或上传视频。点击允许后开启相机。",
            explanationCancelText = "暂不允许",
            explanationConfirmText = "允许",
            forceRequest = true,
            callback =
                object : OnPermissionCallback {
                    override fun onGranted(
                        permissions: MutableList<String>,
                        allGranted: Boolean,
                    ) {
                        if (allGranted) startCamera() else leaveChallenge()
                    }

                    override fun onDenied(
                        permissions: MutableList<String>,
                        doNotAskAgain: Boolean,
                    ) {
                        leaveChallenge()
                    }
                },
        )
    }

    /**
     * The provider arrives asynchronously and the listener runs on the main thread; binding is
     * posted to the preview so it runs after the view's pending layout.
     */
    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            // The activity may have finished or completed while the provider was loading.
            if (isFinishing || isDestroyed || completed) return@addListener
            try {
                provider = future.get()
                binding.cameraPreview.post { bindCamera() }
            } catch (e: Exception) {
                cameraError()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Rebinds the camera from scratch with the current lens, falling back to the back camera when
     * that lens is absent, and reports any failure through cameraError.
     */
    private fun bindCamera() {
        val currentProvider = provider ?: return
        if (isFinishing || isDestroyed || completed) return
        // Invalidates results still pending from the previous binding, whose frames came from
        // another lens or session.
        generation++
        counter.resetTracking()
        binding.poseSkeleton.clear()
        analysis?.clearAnalyzer()
        currentProvider.unbindAll()
        var selector = CameraSelector.Builder().requireLensFacing(lens).build()
        try {
            if (!currentProvider.hasCamera(selector)) {
                lens = USE_BACK
                selector = CameraSelector.DEFAULT_BACK_CAMERA
            }
            val preview =
                Preview.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .build()
                    .also { it.setSurfaceProvider(binding.cameraPreview.surfaceProvider) }
            // 640x480 with keep-only-latest means a slow detector drops frames instead of building
            // a queue.
            val imageAnalyzer =
                ImageAnalysis.Builder()
                    .setTargetResolution(Size(640, 480))
                    .setBackpressureStrategy(
                        ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST,
                    )
                    .build()
            analysis = imageAnalyzer
            // The analyzer is only attached now if the example sheet is closed; otherwise the
            // sheet's dismiss listener attaches it.
            if (example?.isShowing != true) resumeAnalysis()
            val useCase =
                UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageAnalyzer)
            // The shared viewport makes the analysis cropRect match the part of the frame shown in
            // the preview; when the view has no viewport yet, the group is bound without one.
            binding.cameraPreview.viewPort?.let(useCase::setViewPort)
            currentProvider.bindToLifecycle(this, selector, useCase.build())
        } catch (e: Exception) {
            cameraError()
        }
    }

    /**
     * Attaches the analyzer under a new generation, capturing whether the front lens is in use so
     * mirroring matches the lens the frames come from.
     */
    private fun resumeAnalysis() {
        val imageAnalyzer = analysis ?: return
        if (completed || challengeFailed || isFinishing || isDestroyed) return
        val analyzerGeneration = ++generation
        counter.resetTracking()
        val front = lens == USE_FRONT
        imageAnalyzer.setAnalyzer(executor) { frame ->
            analyze(frame, analyzerGeneration, front)
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun analyze(
        imageProxy: ImageProxy,
        analyzerGeneration: Int,
        front: Boolean,
    ) {
        // A frame is closed at once when it has no image or another frame is still in the
        // detector; closing releases the buffer so keep-only-latest can deliver a newer frame.
        val mediaImage = imageProxy.image
        if (mediaImage == null || !processing.compareAndSet(false, true)) {
            imageProxy.close()
            return
        }
        val rotation = imageProxy.imageInfo.rotationDegrees
        // Sizes of the upright image: for 90 or 270 degrees width and height swap, so a 640x480
        // buffer becomes 480 wide and 640 tall.
        val imageWidth = if (rotation % 180 == 0) imageProxy.width else imageProxy.height
        val imageHeight = if (rotation % 180 == 0) imageProxy.height else imageProxy.width
        val sourceCrop = imageProxy.cropRect
        // Maps the crop from buffer coordinates into upright image coordinates, where the detector
        // reports landmarks. For 90 degrees with buffer height 480 and crop (0, 60, 640, 420), the
        // result is (60, 0, 420, 640), a 360x640 area.
        val crop =
            when (rotation) {
                90 -> RectF(
                    (imageProxy.height - sourceCrop.bottom).toFloat(),
                    sourceCrop.left.toFloat(),
                    (imageProxy.height - sourceCrop.top).toFloat(),
                    sourceCrop.right.toFloat(),
                )
                180 -> RectF(
                    (imageProxy.width - sourceCrop.right).toFloat(),
                    (imageProxy.height - sourceCrop.bottom).toFloat(),
                    (imageProxy.width - sourceCrop.left).toFloat(),
                    (imageProxy.height - sourceCrop.top).toFloat(),
                )
                270 -> RectF(
                    sourceCrop.top.toFloat(),
                    (imageProxy.width - sourceCrop.right).toFloat(),
                    sourceCrop.bottom.toFloat(),
                    (imageProxy.width - sourceCrop.left).toFloat(),
                )
                else -> RectF(sourceCrop)
            }
        try {
            // Passing the rotation makes the detector return landmark positions in the upright
            // image.
            val image = InputImage.fromMediaImage(mediaImage, rotation)
            // Results are handled on the main thread and discarded when paused, finished, failed,
            // from an older generation, or while the example sheet is open.
            detector.process(image)
                .addOnSuccessListener(ContextCompat.getMainExecutor(this)) { pose ->
                    if (
                        !resumed ||
                        completed ||
                        challengeFailed ||
                        isFinishing ||
                        analyzerGeneration != generation
                    ) {
                        return@addOnSuccessListener
                    }
                    if (example?.isShowing == true) return@addOnSuccessListener
                    // The owner is checked on every frame; a change of signed-in user leaves the
                    // challenge.
                    val session = SessionManager.get().currentSession()
                    if (session?.userId != owner) {
                        leaveChallenge()
                        return@addOnSuccessListener
                    }
                    // Landmarks outside the visible crop keep their position but get confidence 0,
                    // so points the user cannot see on screen are not trusted; the map is keyed by
                    // landmark type.
                    val map =
                        pose.allPoseLandmarks
                            .associate { landmark ->
                                landmark.landmarkType to
                                    BodyPoint(
                                        x = landmark.position.x,
                                        y = landmark.position.y,
                                        confidence =
                                            if (crop.contains(
                                                    landmark.position.x,
                                                    landmark.position.y,
                                                )
                                            ) {
                                                landmark.inFrameLikelihood
                                            } else {
                                                0f
                                            },
                                    )
                            }
                    binding.poseSkeleton.update(
                        points = map,
                        crop = crop,
                        mirror = front,
                    )
                    // elapsedRealtime is monotonic, so timing in the counter is not affected by
                    // wall-clock changes.
                    val state =
                        counter.update(
                            points = map,
                            now = SystemClock.elapsedRealtime(),
                            width = imageWidth.toFloat(),
                            height = imageHeight.toFloat(),
                            imageDownX = imageDownX,
                            imageDownY = imageDownY,
                        )
                    binding.repetitionCount.text = state.count.toString()
                    binding.recognitionHint.text = state.hint
                    // Reaching the target completes the challenge; completeChallenge ignores
                    // repeated calls.
                    if (state.count >= counter.target) completeChallenge()
                }
                .addOnFailureListener(ContextCompat.getMainExecutor(this)) { throwable ->
                    if (isFinishing || isDestroyed || analyzerGeneration != generation) return@addOnFailureListener
                    counter.resetTracking()
                    binding.poseSkeleton.clear()
                    binding.recognitionHint.text = "暂时无法识别，请调整光线和站位"
                    val now = SystemClock.elapsedRealtime()
                    if (now - lastFailure > 5_000) {
                        lastFailure = now
                        Log.w("ExerciseChallenge", "Pose detection failed", throwable)
                    }
                }
                .addOnCompleteListener {
                    imageProxy.close()
                    processing.set(false)
                }
        } catch (e: Exception) {
            imageProxy.close()
            processing.set(false)
        }
    }

    /**
     * Completes only once and only for the owner: releases today's lock, stops analysis and shows
     * the success popup.
     */
    private fun completeChallenge() {
        if (completed) return
        val session = SessionManager.get().currentSession()
        if (session?.userId != owner) return
        completed = true
        TakeawayLockStore(this).releaseAllToday()
        generation++
        analysis?.clearAnalyzer()
        binding.recognitionHint.text = "挑战完成，今日外卖锁已解除"
        showCompleted()
    }

    /**
     * The popup's confirm opens TakeawayLockActivity with CLEAR_TOP and closes this activity.
     */
    private fun showCompleted() {
        resultPopup =
            ShowPopUtils.showExerciseResult(
                context = this,
                success = true,
                title = "${counter.target}个${TakeawayLockStore.challengeNames[counter.exercise]}已完成",
                message = "太棒了🎉外卖锁已解除～明日会自动开启，也可以再次手动开启哦",
                onConfirm = {
                    startActivity(
                        Intent(this, TakeawayLockActivity::class.java)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    )
                    finish()
                },
            )
    }

    /**
     * Ignored once completed, failed or finishing; otherwise marks failure, stops analysis and
     * asks the user to confirm leaving.
     */
    private fun requestExitChallenge() {
        if (completed || challengeFailed || isFinishing) return
        challengeFailed = true
        generation++
        analysis?.clearAnalyzer()
        counter.resetTracking()
        showFailed()
    }

    /**
     * Confirm leaves the challenge; cancel starts over with a fresh counter at 0, losing earlier
     * repetitions, and resumes analysis, or opens the camera through the permission path if no
     * analyzer was built yet.
     */
    private fun showFailed() {
        resultPopup =
            ShowPopUtils.showExerciseResult(
                context = this,
                success = false,
                title = "挑战失败",
                message = "尚未完成挑战",
                onConfirm = ::leaveChallenge,
                onRetry = {
                    resultPopup = null
                    challengeFailed = false
                    counter = ExerciseCounter(counter.exercise, counter.target)
                    binding.repetitionCount.text = "0"
                    binding.recognitionHint.text = "请后退，让全身清晰进入画面"
                    binding.poseSkeleton.clear()
                    if (analysis != null) resumeAnalysis() else ensureCameraPermission()
                },
            )
    }

    /**
     * Retry runs the whole permission and start sequence again; exit leaves the challenge.
     */
    private fun cameraError() {
        binding.recognitionHint.text = "相机无法启动，请检查相机权限后重试"
        ShowPopUtils.showCommonConfirm(
            context = this,
            title = "相机无法启动",
            content = "请确认相机未被其他应用占用，并已允许相机权限。",
            confirmText = "重试",
            cancelText = "退出",
            onConfirm = ::ensureCameraPermission,
            onCancel = ::leaveChallenge,
        )
    }

    /**
     * Pauses analysis while a demonstration sheet is shown, since a new generation and a cleared
     * analyzer stop counting until it closes.
     */
    private fun showExample() {
        if (completed || challengeFailed) return
        if (example?.isShowing == true) return
        generation++
        counter.resetTracking()
        binding.poseSkeleton.clear()
        analysis?.clearAnalyzer()
        val dialog = BottomSheetDialog(this)
        example = dialog
        val content = lockColumn(this).apply {
            setPadding(lockDp(24), lockDp(20), lockDp(24), lockDp(24))
            setBackgroundColor(Color.WHITE)
            addView(lockText("${TakeawayLockStore.challengeNames[counter.exercise]}动作示例", 20f, bold = true))
            addView(
                ExerciseDemoView(this@ExerciseChallengeActivity, counter.exercise),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    lockDp(230),
                ),
            )
            // counter.exercise indexes this list, so it must be between 0 and 3.
            val instructions = listOf(
                "侧身面向镜头，全身入镜。站直后下蹲至大腿接近水平，再起身站直，计为一次。",
                "正对镜头，全身入镜。双脚并拢、双手垂下；跳开双脚并举手过头，再回到并拢站姿，计为一次。",
                "正对镜头，左右腿交替抬起至髋部高度。每侧抬起后放下计为一次，同一侧连续抬腿不计数。",
                "侧身面向镜头，保持肩、髋、脚踝接近直线。屈肘下降后撑起至手臂伸直，计为一次。",
            )
            addView(
                lockText(instructions[counter.exercise], 14f).apply {
                    setPadding(0, 0, 0, lockDp(20))
                },
            )
            addView(
                lockButton(this@ExerciseChallengeActivity, "开始挑战") { dialog.dismiss() },
            )
        }
        dialog.setContentView(content)
        // Any dismissal, by the button, a swipe or back, clears the reference and restarts
        // analysis.
        dialog.setOnDismissListener {
            example = null
            resumeAnalysis()
        }
        dialog.show()
    }

    /**
     * Stops analysis and the camera, then sends the user to the home screen; the isFinishing check
     * keeps several callers from doing this twice.
     */
    private fun leaveChallenge() {
        if (isFinishing) return
        generation++
        analysis?.clearAnalyzer()
        provider?.unbindAll()
        startActivity(
            Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
        finish()
    }

    /**
     * The counter check covers an onCreate that finished early; a stored completion that is no
     * longer released today turns the challenge back into a fresh attempt with the camera running.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        gravitySensor?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
        if (::counter.isInitialized) {
            counter.resetTracking()
            if (completed && !TakeawayLockStore(this).releasedToday) {
                completed = false
                resultPopup?.dismiss()
                resultPopup = null
                binding.recognitionHint.text = "请后退，让全身清晰进入画面"
                counter = ExerciseCounter(counter.exercise, counter.target)
                binding.repetitionCount.text = "0"
                startCamera()
            }
        }
    }

    /**
     * Resets the down vector and its flag so the first reading after resume is taken directly
     * rather than blended with a stale direction.
     */
    override fun onPause() {
        if (::sensorManager.isInitialized) sensorManager.unregisterListener(this)
        hasGravityDirection = false
        imageDownX = 0f
        imageDownY = 1f
        resumed = false
        if (::counter.isInitialized) counter.resetTracking()
        super.onPause()
    }

    /**
     * Turns gravity into a smoothed down direction in the image and resets counting when it turns
     * sharply.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (
            event.sensor.type != Sensor.TYPE_GRAVITY &&
            event.sensor.type != Sensor.TYPE_ACCELEROMETER
        ) {
            return
        }
        // Downward direction in image coordinates: the device x axis is mirrored, y is kept.
        val currentX = -event.values[0]
        val currentY = event.values[1]
        val norm = hypot(currentX, currentY)
        // Below 2 m/s² in the screen plane the device lies nearly flat, e.g. (0.1, 0.2, 9.8) gives
        // about 0.22, and the direction would be unreliable.
        if (norm < 2f) return
        val nextX = currentX / norm
        val nextY = currentY / norm
        if (!hasGravityDirection) {
            imageDownX = nextX
            imageDownY = nextY
            hasGravityDirection = true
            if (::counter.isInitialized) counter.resetTracking()
            return
        }
        // A dot product under 0.9 means a turn of more than about 26 degrees, so tracking built on
        // the old direction is dropped.
        val dot = imageDownX * nextX + imageDownY * nextY
        if (dot < 0.9f && ::counter.isInitialized) {
            counter.resetTracking()
        }
        // Low-pass blend with 18% of the new reading, then renormalized: from (0, 1) toward (1, 0)
        // gives (0.18, 0.82), about (0.214, 0.977) after normalizing; the lower bound avoids
        // dividing by zero when opposite vectors cancel.
        val filteredX = imageDownX * 0.82f + nextX * 0.18f
        val filteredY = imageDownY * 0.82f + nextY * 0.18f
        val filteredNorm = hypot(filteredX, filteredY).coerceAtLeast(0.001f)
        imageDownX = filteredX / filteredNorm
        imageDownY = filteredY / filteredNorm
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit

    /**
     * Nothing is saved when onCreate returned before the counter existed.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        if (::counter.isInitialized) {
            outState.putBoolean(STATE_FAILED, challengeFailed)
            outState.putInt(STATE_COUNT, counter.count)
            outState.putInt(STATE_EXERCISE, counter.exercise)
            outState.putInt(STATE_TARGET, counter.target)
            outState.putString(STATE_OWNER, owner)
            outState.putBoolean(STATE_COMPLETED, completed)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * The generation bump makes in-flight results ignored, and the dismiss listener is removed
     * first so closing the sheet does not restart analysis during destruction.
     */
    override fun onDestroy() {
        generation++
        example?.setOnDismissListener(null)
        example?.dismiss()
        resultPopup?.dismiss()
        resultPopup = null
        analysis?.clearAnalyzer()
        provider?.unbindAll()
        detector.close()
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * Bundle keys for the saved state, and the lens constants stored in lens.
     */
    private companion object {
        const val STATE_COUNT = "count"
        const val STATE_FAILED = "challengeFailed"
        const val STATE_COMPLETED = "completed"
        const val STATE_EXERCISE = "exercise"
        const val STATE_TARGET = "target"
        const val STATE_OWNER = "owner"
        const val USE_FRONT = CameraSelector.LENS_FACING_FRONT
        const val USE_BACK = CameraSelector.LENS_FACING_BACK
    }
}
