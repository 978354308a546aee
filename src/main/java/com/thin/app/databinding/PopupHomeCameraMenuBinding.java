/*
 * Binds the home camera menu popup, whose six entries each reuse one item layout and are therefore
 * exposed as nested ItemHomeCameraMenuBinding objects, not raw views. bind finds each entry by id,
 * hands it to the item binding's own bind, then moves to the next, so the nested bindings are
 * built in step with the lookups. The root LinearLayout is exposed twice, as getRoot and as
 * popRoot, both being the same object. A missing entry raises a NullPointerException naming its
 * id.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.thin.app.R;

public final class PopupHomeCameraMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each item field wraps one included row; its own child views are reached through this nested
   * binding.
   */
  @NonNull
  public final ItemHomeCameraMenuBinding favoritesItem;

  @NonNull
  public final ItemHomeCameraMenuBinding manualRecordItem;

  @NonNull
  public final ItemHomeCameraMenuBinding photoRecognizeItem;

  /**
   * Same object as the root view, not a child; set by casting the root in bind, not by an id
   * lookup.
   */
  @NonNull
  public final LinearLayout popRoot;

  @NonNull
  public final ItemHomeCameraMenuBinding standardFoodLibraryItem;

  @NonNull
  public final ItemHomeCameraMenuBinding textRecognizeItem;

  @NonNull
  public final ItemHomeCameraMenuBinding uploadImageItem;

  private PopupHomeCameraMenuBinding(@NonNull LinearLayout rootView,
      @NonNull ItemHomeCameraMenuBinding favoritesItem,
      @NonNull ItemHomeCameraMenuBinding manualRecordItem,
      @NonNull ItemHomeCameraMenuBinding photoRecognizeItem, @NonNull LinearLayout popRoot,
      @NonNull ItemHomeCameraMenuBinding standardFoodLibraryItem,
      @NonNull ItemHomeCameraMenuBinding textRecognizeItem,
      @NonNull ItemHomeCameraMenuBinding uploadImageItem) {
    this.rootView = rootView;
    this.favoritesItem = favoritesItem;
    this.manualRecordItem = manualRecordItem;
    this.photoRecognizeItem = photoRecognizeItem;
    this.popRoot = popRoot;
    this.standardFoodLibraryItem = standardFoodLibraryItem;
    this.textRecognizeItem = textRecognizeItem;
    this.uploadImageItem = uploadImageItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupHomeCameraMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupHomeCameraMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_home_camera_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupHomeCameraMenuBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.favoritesItem;
      // Fetched as a plain View because it is only passed on to the nested binding, which works
      // with its own view types.
      View favoritesItem = ViewBindings.findChildViewById(rootView, id);
      if (favoritesItem == null) {
        break missingId;
      }
      // The nested binding is built right after the lookup succeeds, so a later missing entry
      // throws away the nested bindings made so far.
      ItemHomeCameraMenuBinding binding_favoritesItem = ItemHomeCameraMenuBinding.bind(favoritesItem);

      id = R.id.manualRecordItem;
      View manualRecordItem = ViewBindings.findChildViewById(rootView, id);
      if (manualRecordItem == null) {
        break missingId;
      }
      ItemHomeCameraMenuBinding binding_manualRecordItem = ItemHomeCameraMenuBinding.bind(manualRecordItem);

      id = R.id.photoRecognizeItem;
      View photoRecognizeItem = ViewBindings.findChildViewById(rootView, id);
      if (photoRecognizeItem == null) {
        break missingId;
      }
      ItemHomeCameraMenuBinding binding_photoRecognizeItem = ItemHomeCameraMenuBinding.bind(photoRecognizeItem);

      // The root carries this view's id, and the child-only lookup would not find it, so the root
      // itself is cast; a root that is not a LinearLayout fails here with ClassCastException
      // before the last three entries are checked.
      LinearLayout popRoot = (LinearLayout) rootView;

      id = R.id.standardFoodLibraryItem;
      View standardFoodLibraryItem = ViewBindings.findChildViewById(rootView, id);
      if (standardFoodLibraryItem == null) {
        break missingId;
      }
      ItemHomeCameraMenuBinding binding_standardFoodLibraryItem = ItemHomeCameraMenuBinding.bind(standardFoodLibraryItem);

      id = R.id.textRecognizeItem;
      View textRecognizeItem = ViewBindings.findChildViewById(rootView, id);
      if (textRecognizeItem == null) {
        break missingId;
      }
      ItemHomeCameraMenuBinding binding_textRecognizeItem = ItemHomeCameraMenuBinding.bind(textRecognizeItem);

      id = R.id.uploadImageItem;
      View uploadImageItem = ViewBindings.findChildViewById(rootView, id);
      if (uploadImageItem == null) {
        break missingId;
      }
      ItemHomeCameraMenuBinding binding_uploadImageItem = ItemHomeCameraMenuBinding.bind(uploadImageItem);

      // The root is cast again for rootView, so getRoot and popRoot return the same LinearLayout.
      return new PopupHomeCameraMenuBinding((LinearLayout) rootView, binding_favoritesItem,
          binding_manualRecordItem, binding_photoRecognizeItem, popRoot,
          binding_standardFoodLibraryItem, binding_textRecognizeItem, binding_uploadImageItem);
    }
    // For a missing upload entry, id is R.id.uploadImageItem and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
