/*
 * Turns the activity_diet_diary layout into a typed set of view references. Flow is
 * inflate(inflater), which delegates to inflate(inflater, null, false); that inflates the layout
 * and passes the new root to bind. bind looks up 60 required child views by ID, always in the same
 * fixed order. It builds the binding only when every one is found, and otherwise throws a
 * NullPointerException naming the first ID that is absent. All references are final and set once,
 * so nothing in the class changes after construction.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;
import com.thin.app.diet.DiaryBackgroundView;
import com.thin.app.diet.DiaryDoodleView;
import com.thin.app.diet.DiaryFoodFitLayout;
import com.thin.app.diet.DiaryPaperLayout;
import com.thin.app.diet.DietPageCurlView;
import com.thin.app.diet.DietPrintClipLayout;
import com.thin.app.home.SwipeWeekRow;

public final class ActivityDietDiaryBinding implements ViewBinding {
  /**
   * Reachable only through getRoot. It is the same object that was handed to bind, cast to
   * ConstraintLayout there, so a tree whose top view is some other class fails with
   * ClassCastException before any binding exists.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView backgroundTab;

  @NonNull
  public final TextView circleOutlineButton;

  @NonNull
  public final TextView consumedText;

  @NonNull
  public final TextView dashedOutlineButton;

  /**
   * A Barrier is a ConstraintLayout helper rather than a visible widget, but it is still a View
   * subclass with an ID. It is found and required exactly like the other entries, so removing it
   * from the layout makes bind throw.
   */
  @NonNull
  public final Barrier dateHeaderBottom;

  @NonNull
  public final FrameLayout decorationOptions;

  /**
   * Declared with a custom view class from com.thin.app.diet, not a framework type. The lookup in
   * bind is a generic cast, so the view carrying this ID in the layout must be that class or a
   * subclass, or binding ends in ClassCastException.
   */
  @NonNull
  public final DiaryBackgroundView diaryBackground;

  @NonNull
  public final DiaryDoodleView diaryDoodle;

  @NonNull
  public final FrameLayout diaryStickers;

  @NonNull
  public final FrameLayout doodlePanelHost;

  @NonNull
  public final TextView doodleTab;

  @NonNull
  public final ImageView downloadButton;

  @NonNull
  public final ImageView draftButton;

  @NonNull
  public final ImageView draftPreview;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final DiaryFoodFitLayout editFoodCanvas;

  @NonNull
  public final GridLayout editFoodGrid;

  @NonNull
  public final TextView editorDate;

  @NonNull
  public final FrameLayout editorOptionsContainer;

  @NonNull
  public final HorizontalScrollView editorOptionsScroll;

  @NonNull
  public final LinearLayout editorPanel;

  @NonNull
  public final LinearLayout editorTabs;

  @NonNull
  public final TextView emptyAppName;

  @NonNull
  public final TextView emptyDate;

  @NonNull
  public final ImageView emptyIcon;

  /**
   * A second ConstraintLayout, separate from the private root; getRoot never returns this one, so
   * callers that need it must use this field.
   */
  @NonNull
  public final ConstraintLayout emptyState;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final GridLayout foodGrid;

  @NonNull
  public final NestedScrollView foodScroll;

  @NonNull
  public final TextView foodTab;

  @NonNull
  public final TextView freehandOutlineButton;

  @NonNull
  public final TextView intakeLabel;

  @NonNull
  public final LinearLayout liveAudioButton;

  @NonNull
  public final LinearLayout liveAudioControls;

  @NonNull
  public final ImageView liveAudioIcon;

  @NonNull
  public final TextView liveAudioLabel;

  @NonNull
  public final FrameLayout liveAudioSound;

  @NonNull
  public final ImageView liveAudioSoundIcon;

  @NonNull
  public final ImageView outlineColorButton;

  @NonNull
  public final GridLayout outlineOptions;

  @NonNull
  public final TextView outlineTab;

  @NonNull
  public final DietPageCurlView pageCurlView;

  @NonNull
  public final DiaryPaperLayout paperCard;

  @NonNull
  public final DietPrintClipLayout paperClip;

  @NonNull
  public final ConstraintLayout paperContent;

  @NonNull
  public final ImageView printerBar;

  @NonNull
  public final FrameLayout printerStage;

  @NonNull
  public final LinearLayout receiptContent;

  @NonNull
  public final FrameLayout receiptScroll;

  @NonNull
  public final TextView segmentOutlineButton;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final TextView solidOutlineButton;

  @NonNull
  public final TextView starOutlineButton;

  @NonNull
  public final TextView startRecordButton;

  @NonNull
  public final TextView stickerTab;

  @NonNull
  public final TextView targetText;

  @NonNull
  public final TextView textTab;

  @NonNull
  public final ConstraintLayout weekCard;

  /**
   * Last field in the list and the last view bind looks up; a missing weekRow is therefore
   * reported only after all 59 earlier views were found.
   */
  @NonNull
  public final SwipeWeekRow weekRow;

  /**
   * Private, so bind is the only way to obtain an instance. Arguments are positional and many
   * share a type (dozens are TextView or ImageView), so reordering parameters or call arguments
   * still compiles but silently wires views to the wrong fields. The order here must match the
   * call in bind exactly.
   */
  private ActivityDietDiaryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull TextView backgroundTab, @NonNull TextView circleOutlineButton,
      @NonNull TextView consumedText, @NonNull TextView dashedOutlineButton,
      @NonNull Barrier dateHeaderBottom, @NonNull FrameLayout decorationOptions,
      @NonNull DiaryBackgroundView diaryBackground, @NonNull DiaryDoodleView diaryDoodle,
      @NonNull FrameLayout diaryStickers, @NonNull FrameLayout doodlePanelHost,
      @NonNull TextView doodleTab, @NonNull ImageView downloadButton, @NonNull ImageView draftButton,
      @NonNull ImageView draftPreview, @NonNull ImageView editButton,
      @NonNull DiaryFoodFitLayout editFoodCanvas, @NonNull GridLayout editFoodGrid,
      @NonNull TextView editorDate, @NonNull FrameLayout editorOptionsContainer,
      @NonNull HorizontalScrollView editorOptionsScroll, @NonNull LinearLayout editorPanel,
      @NonNull LinearLayout editorTabs, @NonNull TextView emptyAppName, @NonNull TextView emptyDate,
      @NonNull ImageView emptyIcon, @NonNull ConstraintLayout emptyState,
      @NonNull TextView emptyText, @NonNull GridLayout foodGrid, @NonNull NestedScrollView foodScroll,
      @NonNull TextView foodTab, @NonNull TextView freehandOutlineButton,
      @NonNull TextView intakeLabel, @NonNull LinearLayout liveAudioButton,
      @NonNull LinearLayout liveAudioControls, @NonNull ImageView liveAudioIcon,
      @NonNull TextView liveAudioLabel, @NonNull FrameLayout liveAudioSound,
      @NonNull ImageView liveAudioSoundIcon, @NonNull ImageView outlineColorButton,
      @NonNull GridLayout outlineOptions, @NonNull TextView outlineTab,
      @NonNull DietPageCurlView pageCurlView, @NonNull DiaryPaperLayout paperCard,
      @NonNull DietPrintClipLayout paperClip, @NonNull ConstraintLayout paperContent,
      @NonNull ImageView printerBar, @NonNull FrameLayout printerStage,
      @NonNull LinearLayout receiptContent, @NonNull FrameLayout receiptScroll,
      @NonNull TextView segmentOutlineButton, @NonNull ImageView shareButton,
      @NonNull TextView solidOutlineButton, @NonNull TextView starOutlineButton,
      @NonNull TextView startRecordButton, @NonNull TextView stickerTab, @NonNull TextView targetText,
      @NonNull TextView textTab, @NonNull ConstraintLayout weekCard, @NonNull SwipeWeekRow weekRow) {
    // Stores the same root object bind received; no copy or re-lookup happens here.
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundTab = backgroundTab;
    this.circleOutlineButton = circleOutlineButton;
    this.consumedText = consumedText;
    this.dashedOutlineButton = dashedOutlineButton;
    this.dateHeaderBottom = dateHeaderBottom;
    this.decorationOptions = decorationOptions;
    this.diaryBackground = diaryBackground;
    this.diaryDoodle = diaryDoodle;
    this.diaryStickers = diaryStickers;
    this.doodlePanelHost = doodlePanelHost;
    this.doodleTab = doodleTab;
    this.downloadButton = downloadButton;
    this.draftButton = draftButton;
    this.draftPreview = draftPreview;
    this.editButton = editButton;
    this.editFoodCanvas = editFoodCanvas;
    this.editFoodGrid = editFoodGrid;
    this.editorDate = editorDate;
    this.editorOptionsContainer = editorOptionsContainer;
    this.editorOptionsScroll = editorOptionsScroll;
    this.editorPanel = editorPanel;
    this.editorTabs = editorTabs;
    this.emptyAppName = emptyAppName;
    this.emptyDate = emptyDate;
    this.emptyIcon = emptyIcon;
    this.emptyState = emptyState;
    this.emptyText = emptyText;
    this.foodGrid = foodGrid;
    this.foodScroll = foodScroll;
    this.foodTab = foodTab;
    this.freehandOutlineButton = freehandOutlineButton;
    this.intakeLabel = intakeLabel;
    this.liveAudioButton = liveAudioButton;
    this.liveAudioControls = liveAudioControls;
    this.liveAudioIcon = liveAudioIcon;
    this.liveAudioLabel = liveAudioLabel;
    this.liveAudioSound = liveAudioSound;
    this.liveAudioSoundIcon = liveAudioSoundIcon;
    this.outlineColorButton = outlineColorButton;
    this.outlineOptions = outlineOptions;
    this.outlineTab = outlineTab;
    this.pageCurlView = pageCurlView;
    this.paperCard = paperCard;
    this.paperClip = paperClip;
    this.paperContent = paperContent;
    this.printerBar = printerBar;
    this.printerStage = printerStage;
    this.receiptContent = receiptContent;
    this.receiptScroll = receiptScroll;
    this.segmentOutlineButton = segmentOutlineButton;
    this.shareButton = shareButton;
    this.solidOutlineButton = solidOutlineButton;
    this.starOutlineButton = starOutlineButton;
    this.startRecordButton = startRecordButton;
    this.stickerTab = stickerTab;
    this.targetText = targetText;
    this.textTab = textTab;
    this.weekCard = weekCard;
    this.weekRow = weekRow;
  }

  /**
   * The ViewBinding contract method; whoever shows this layout uses the returned view, which is
   * the tree every field was found in.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the inflater has no parent from which to build layout params for the
   * root's layout_ attributes, and the result is never attached to any container.
   */
  @NonNull
  public static ActivityDietDiaryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, because the code calls
   * addView on it directly.
   */
  @NonNull
  public static ActivityDietDiaryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here even if the caller asked to attach. The parent is still
    // passed so the inflater can build matching layout params for the root. Attaching is done
    // separately below, so root is always the inflated layout's own top view and never the parent,
    // which is what bind needs.
    View root = inflater.inflate(R.layout.activity_diet_diary, parent, false);
    // Attaching happens before bind, so if a required view is missing, the root has already been
    // added to the parent when the exception is thrown.
    if (attachToParent) {
      parent.addView(root);
    }
    // The new root goes straight to bind, so the same ID checks apply whether the layout was just
    // inflated or came from elsewhere.
    return bind(root);
  }

  /**
   * Accepts any view, but only a tree shaped like activity_diet_diary succeeds. The top view must
   * be a ConstraintLayout, each of the 60 IDs must be present below it, and each match must have
   * the expected class. A failure throws NullPointerException for a missing ID or
   * ClassCastException for a wrong type. The method never returns null or a partly built binding.
   */
  @NonNull
  public static ActivityDietDiaryBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends the lookup
    // and its ID is reported in the exception below.
    int id;
    // A labeled block, not a loop. Any break jumps past the return at the end of the block to the
    // error path. The later String local also named missingId does not clash, because Java keeps
    // labels and variables in separate namespaces.
    missingId: {
      // id is set before each lookup, so when a break happens it still holds the ID that just
      // failed. The error message depends on this order.
      id = R.id.backButton;
      // findChildViewById searches the views below rootView, not rootView itself, and returns the
      // first match in child order. If two views share an ID, the first one found is bound. The
      // result type is inferred from the local variable, so a view of a different class at this ID
      // throws ClassCastException here.
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        // Stops at the first absent view. Later IDs are never checked, so a layout missing several
        // views reports only the earliest one in this alphabetical sequence.
        break missingId;
      }

      id = R.id.backgroundTab;
      TextView backgroundTab = ViewBindings.findChildViewById(rootView, id);
      if (backgroundTab == null) {
        break missingId;
      }

      id = R.id.circleOutlineButton;
      TextView circleOutlineButton = ViewBindings.findChildViewById(rootView, id);
      if (circleOutlineButton == null) {
        break missingId;
      }

      id = R.id.consumedText;
      TextView consumedText = ViewBindings.findChildViewById(rootView, id);
      if (consumedText == null) {
        break missingId;
      }

      id = R.id.dashedOutlineButton;
      TextView dashedOutlineButton = ViewBindings.findChildViewById(rootView, id);
      if (dashedOutlineButton == null) {
        break missingId;
      }

      id = R.id.dateHeaderBottom;
      // The Barrier goes through the same lookup path; a helper with a different class at this ID
      // would fail the cast like any widget.
      Barrier dateHeaderBottom = ViewBindings.findChildViewById(rootView, id);
      if (dateHeaderBottom == null) {
        break missingId;
      }

      id = R.id.decorationOptions;
      FrameLayout decorationOptions = ViewBindings.findChildViewById(rootView, id);
      if (decorationOptions == null) {
        break missingId;
      }

      id = R.id.diaryBackground;
      DiaryBackgroundView diaryBackground = ViewBindings.findChildViewById(rootView, id);
      if (diaryBackground == null) {
        break missingId;
      }

      id = R.id.diaryDoodle;
      DiaryDoodleView diaryDoodle = ViewBindings.findChildViewById(rootView, id);
      if (diaryDoodle == null) {
        break missingId;
      }

      id = R.id.diaryStickers;
      FrameLayout diaryStickers = ViewBindings.findChildViewById(rootView, id);
      if (diaryStickers == null) {
        break missingId;
      }

      id = R.id.doodlePanelHost;
      FrameLayout doodlePanelHost = ViewBindings.findChildViewById(rootView, id);
      if (doodlePanelHost == null) {
        break missingId;
      }

      id = R.id.doodleTab;
      TextView doodleTab = ViewBindings.findChildViewById(rootView, id);
      if (doodleTab == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      ImageView downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.draftButton;
      ImageView draftButton = ViewBindings.findChildViewById(rootView, id);
      if (draftButton == null) {
        break missingId;
      }

      id = R.id.draftPreview;
      ImageView draftPreview = ViewBindings.findChildViewById(rootView, id);
      if (draftPreview == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.editFoodCanvas;
      DiaryFoodFitLayout editFoodCanvas = ViewBindings.findChildViewById(rootView, id);
      if (editFoodCanvas == null) {
        break missingId;
      }

      id = R.id.editFoodGrid;
      GridLayout editFoodGrid = ViewBindings.findChildViewById(rootView, id);
      if (editFoodGrid == null) {
        break missingId;
      }

      id = R.id.editorDate;
      TextView editorDate = ViewBindings.findChildViewById(rootView, id);
      if (editorDate == null) {
        break missingId;
      }

      id = R.id.editorOptionsContainer;
      FrameLayout editorOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (editorOptionsContainer == null) {
        break missingId;
      }

      id = R.id.editorOptionsScroll;
      HorizontalScrollView editorOptionsScroll = ViewBindings.findChildViewById(rootView, id);
      if (editorOptionsScroll == null) {
        break missingId;
      }

      id = R.id.editorPanel;
      LinearLayout editorPanel = ViewBindings.findChildViewById(rootView, id);
      if (editorPanel == null) {
        break missingId;
      }

      id = R.id.editorTabs;
      LinearLayout editorTabs = ViewBindings.findChildViewById(rootView, id);
      if (editorTabs == null) {
        break missingId;
      }

      id = R.id.emptyAppName;
      TextView emptyAppName = ViewBindings.findChildViewById(rootView, id);
      if (emptyAppName == null) {
        break missingId;
      }

      id = R.id.emptyDate;
      TextView emptyDate = ViewBindings.findChildViewById(rootView, id);
      if (emptyDate == null) {
        break missingId;
      }

      id = R.id.emptyIcon;
      ImageView emptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyIcon == null) {
        break missingId;
      }

      id = R.id.emptyState;
      // This nested ConstraintLayout is looked up like any other child, so it must carry this ID
      // somewhere below the root.
      ConstraintLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = R.id.foodGrid;
      GridLayout foodGrid = ViewBindings.findChildViewById(rootView, id);
      if (foodGrid == null) {
        break missingId;
      }

      id = R.id.foodScroll;
      NestedScrollView foodScroll = ViewBindings.findChildViewById(rootView, id);
      if (foodScroll == null) {
        break missingId;
      }

      id = R.id.foodTab;
      TextView foodTab = ViewBindings.findChildViewById(rootView, id);
      if (foodTab == null) {
        break missingId;
      }

      id = R.id.freehandOutlineButton;
      TextView freehandOutlineButton = ViewBindings.findChildViewById(rootView, id);
      if (freehandOutlineButton == null) {
        break missingId;
      }

      id = R.id.intakeLabel;
      TextView intakeLabel = ViewBindings.findChildViewById(rootView, id);
      if (intakeLabel == null) {
        break missingId;
      }

      id = R.id.liveAudioButton;
      LinearLayout liveAudioButton = ViewBindings.findChildViewById(rootView, id);
      if (liveAudioButton == null) {
        break missingId;
      }

      id = R.id.liveAudioControls;
      LinearLayout liveAudioControls = ViewBindings.findChildViewById(rootView, id);
      if (liveAudioControls == null) {
        break missingId;
      }

      id = R.id.liveAudioIcon;
      ImageView liveAudioIcon = ViewBindings.findChildViewById(rootView, id);
      if (liveAudioIcon == null) {
        break missingId;
      }

      id = R.id.liveAudioLabel;
      TextView liveAudioLabel = ViewBindings.findChildViewById(rootView, id);
      if (liveAudioLabel == null) {
        break missingId;
      }

      id = R.id.liveAudioSound;
      FrameLayout liveAudioSound = ViewBindings.findChildViewById(rootView, id);
      if (liveAudioSound == null) {
        break missingId;
      }

      id = R.id.liveAudioSoundIcon;
      ImageView liveAudioSoundIcon = ViewBindings.findChildViewById(rootView, id);
      if (liveAudioSoundIcon == null) {
        break missingId;
      }

      id = R.id.outlineColorButton;
      ImageView outlineColorButton = ViewBindings.findChildViewById(rootView, id);
      if (outlineColorButton == null) {
        break missingId;
      }

      id = R.id.outlineOptions;
      GridLayout outlineOptions = ViewBindings.findChildViewById(rootView, id);
      if (outlineOptions == null) {
        break missingId;
      }

      id = R.id.outlineTab;
      TextView outlineTab = ViewBindings.findChildViewById(rootView, id);
      if (outlineTab == null) {
        break missingId;
      }

      id = R.id.pageCurlView;
      DietPageCurlView pageCurlView = ViewBindings.findChildViewById(rootView, id);
      if (pageCurlView == null) {
        break missingId;
      }

      id = R.id.paperCard;
      DiaryPaperLayout paperCard = ViewBindings.findChildViewById(rootView, id);
      if (paperCard == null) {
        break missingId;
      }

      id = R.id.paperClip;
      DietPrintClipLayout paperClip = ViewBindings.findChildViewById(rootView, id);
      if (paperClip == null) {
        break missingId;
      }

      id = R.id.paperContent;
      ConstraintLayout paperContent = ViewBindings.findChildViewById(rootView, id);
      if (paperContent == null) {
        break missingId;
      }

      id = R.id.printerBar;
      ImageView printerBar = ViewBindings.findChildViewById(rootView, id);
      if (printerBar == null) {
        break missingId;
      }

      id = R.id.printerStage;
      FrameLayout printerStage = ViewBindings.findChildViewById(rootView, id);
      if (printerStage == null) {
        break missingId;
      }

      id = R.id.receiptContent;
      LinearLayout receiptContent = ViewBindings.findChildViewById(rootView, id);
      if (receiptContent == null) {
        break missingId;
      }

      id = R.id.receiptScroll;
      FrameLayout receiptScroll = ViewBindings.findChildViewById(rootView, id);
      if (receiptScroll == null) {
        break missingId;
      }

      id = R.id.segmentOutlineButton;
      TextView segmentOutlineButton = ViewBindings.findChildViewById(rootView, id);
      if (segmentOutlineButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.solidOutlineButton;
      TextView solidOutlineButton = ViewBindings.findChildViewById(rootView, id);
      if (solidOutlineButton == null) {
        break missingId;
      }

      id = R.id.starOutlineButton;
      TextView starOutlineButton = ViewBindings.findChildViewById(rootView, id);
      if (starOutlineButton == null) {
        break missingId;
      }

      id = R.id.startRecordButton;
      TextView startRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (startRecordButton == null) {
        break missingId;
      }

      id = R.id.stickerTab;
      TextView stickerTab = ViewBindings.findChildViewById(rootView, id);
      if (stickerTab == null) {
        break missingId;
      }

      id = R.id.targetText;
      TextView targetText = ViewBindings.findChildViewById(rootView, id);
      if (targetText == null) {
        break missingId;
      }

      id = R.id.textTab;
      TextView textTab = ViewBindings.findChildViewById(rootView, id);
      if (textTab == null) {
        break missingId;
      }

      id = R.id.weekCard;
      ConstraintLayout weekCard = ViewBindings.findChildViewById(rootView, id);
      if (weekCard == null) {
        break missingId;
      }

      id = R.id.weekRow;
      // The type here must match the custom class used for this ID in the layout, or the generic
      // cast throws.
      SwipeWeekRow weekRow = ViewBindings.findChildViewById(rootView, id);
      if (weekRow == null) {
        break missingId;
      }

      // Reached only when all 60 lookups returned non-null views. The cast of rootView is
      // unchecked until this point, so a root of another class fails here with ClassCastException
      // rather than the NullPointerException used for missing views.
      return new ActivityDietDiaryBinding((ConstraintLayout) rootView, backButton, backgroundTab,
          circleOutlineButton, consumedText, dashedOutlineButton, dateHeaderBottom,
          decorationOptions, diaryBackground, diaryDoodle, diaryStickers, doodlePanelHost,
          doodleTab, downloadButton, draftButton, draftPreview, editButton, editFoodCanvas,
          editFoodGrid, editorDate, editorOptionsContainer, editorOptionsScroll, editorPanel,
          editorTabs, emptyAppName, emptyDate, emptyIcon, emptyState, emptyText, foodGrid,
          foodScroll, foodTab, freehandOutlineButton, intakeLabel, liveAudioButton,
          liveAudioControls, liveAudioIcon, liveAudioLabel, liveAudioSound, liveAudioSoundIcon,
          outlineColorButton, outlineOptions, outlineTab, pageCurlView, paperCard, paperClip,
          paperContent, printerBar, printerStage, receiptContent, receiptScroll,
          segmentOutlineButton, shareButton, solidOutlineButton, starOutlineButton,
          startRecordButton, stickerTab, targetText, textTab, weekCard, weekRow);
    }
    // Reached only through a break. Example: if backButton and backgroundTab are found but
    // circleOutlineButton is not, id still equals R.id.circleOutlineButton. getResourceName turns
    // it into the package:type/entry form ending in id/circleOutlineButton, which is far easier to
    // read in a crash log than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException matches the @NonNull contract that a missing view would otherwise
    // break. Callers should treat it as a mismatch between this class and the inflated layout, not
    // as a condition to recover from.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
