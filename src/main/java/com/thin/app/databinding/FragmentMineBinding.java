/*
 * Gives typed, non-null access to the views of the fragment_mine layout: a profile header, a VIP
 * banner, target cards, quick actions and a set of menu rows. Callers get an instance from one of
 * the inflate methods, which inflate the layout and pass its root to bind, or they call bind on a
 * root that is already inflated. bind finds every required view by id under that root and wraps
 * each menu row in an ItemMineMenuRowBinding. Only then does it call the private constructor, so
 * an instance never exists with a view missing. If any lookup fails, bind throws instead of
 * returning a partial binding.
 */
package com.thin.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.google.android.material.imageview.ShapeableImageView;
import com.thin.app.R;

/**
 * Holds view references only and keeps no other state, so all the lookup cost is paid once, in
 * bind. Each public field is final and set once, so a caller always sees the same view objects for
 * the life of this binding.
 */
@SuppressWarnings("unused")
public final class FragmentMineBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; it is the same view that was passed to bind, cast
     * to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ShapeableImageView avatarImage;

    /**
     * The menu-row fields hold an ItemMineMenuRowBinding rather than a View, because bind wraps
     * the view found under each row's id with ItemMineMenuRowBinding.bind before storing it.
     */
    @NonNull
    public final ItemMineMenuRowBinding bindPhoneItem;

    @NonNull
    public final LinearLayout calorieTargetCard;

    @NonNull
    public final TextView calorieTargetValue;

    @NonNull
    public final TextView copyrightText;

    @NonNull
    public final ItemMineMenuRowBinding customerServiceItem;

    @NonNull
    public final ConstraintLayout deleteCard;

    @NonNull
    public final ItemMineMenuRowBinding deleteItem;

    @NonNull
    public final LinearLayout desktopWidgetAction;

    @NonNull
    public final ItemMineMenuRowBinding feedbackItem;

    @NonNull
    public final ConstraintLayout logoutCard;

    @NonNull
    public final ItemMineMenuRowBinding logoutItem;

    @NonNull
    public final ItemMineMenuRowBinding messageNotificationItem;

    /**
     * Found among the root's descendants like every other field, so the scroll container sits
     * inside the ConstraintLayout root rather than being the root itself.
     */
    @NonNull
    public final NestedScrollView mineScroll;

    @NonNull
    public final TextView nicknameText;

    @NonNull
    public final TextView persistDaysBadge;

    @NonNull
    public final ConstraintLayout planCard;

    @NonNull
    public final ItemMineMenuRowBinding planItem;

    @NonNull
    public final ItemMineMenuRowBinding privacyItem;

    @NonNull
    public final ConstraintLayout profileCard;

    /**
     * A Barrier is a ConstraintLayout helper that is not drawn and places itself from other views;
     * it is still a required view here, and bind fails if its id is absent.
     */
    @NonNull
    public final Barrier profileHeaderBottom;

    @NonNull
    public final LinearLayout quickActionCards;

    @NonNull
    public final LinearLayout settingsCard;

    @NonNull
    public final LinearLayout stepsTargetCard;

    @NonNull
    public final TextView stepsTargetValue;

    @NonNull
    public final LinearLayout takeawayLockAction;

    @NonNull
    public final LinearLayout targetCards;

    @NonNull
    public final ItemMineMenuRowBinding userAgreementItem;

    @NonNull
    public final ConstraintLayout userIdRow;

    @NonNull
    public final TextView userIdText;

    @NonNull
    public final ItemMineMenuRowBinding userInfoItem;

    @NonNull
    public final TextView versionText;

    @NonNull
    public final ConstraintLayout vipBanner;

    @NonNull
    public final ShapeableImageView vipBannerImage;

    @NonNull
    public final TextView vipExpireText;

    @NonNull
    public final TextView vipRenewButton;

    @NonNull
    public final LinearLayout vipStatusBadge;

    @NonNull
    public final ImageView vipStatusIcon;

    @NonNull
    public final TextView vipStatusText;

    @NonNull
    public final LinearLayout waterTargetCard;

    @NonNull
    public final TextView waterTargetValue;

    /**
     * Private, so the only way to get an instance is through bind, after every argument has passed
     * its null check. It stores the references and does nothing else.
     */
    private FragmentMineBinding(@NonNull ConstraintLayout rootView,
            @NonNull ShapeableImageView avatarImage, @NonNull ItemMineMenuRowBinding bindPhoneItem,
            @NonNull LinearLayout calorieTargetCard, @NonNull TextView calorieTargetValue,
            @NonNull TextView copyrightText, @NonNull ItemMineMenuRowBinding customerServiceItem,
            @NonNull ConstraintLayout deleteCard, @NonNull ItemMineMenuRowBinding deleteItem,
            @NonNull LinearLayout desktopWidgetAction, @NonNull ItemMineMenuRowBinding feedbackItem,
            @NonNull ConstraintLayout logoutCard, @NonNull ItemMineMenuRowBinding logoutItem,
            @NonNull ItemMineMenuRowBinding messageNotificationItem,
            @NonNull NestedScrollView mineScroll, @NonNull TextView nicknameText,
            @NonNull TextView persistDaysBadge, @NonNull ConstraintLayout planCard,
            @NonNull ItemMineMenuRowBinding planItem, @NonNull ItemMineMenuRowBinding privacyItem,
            @NonNull ConstraintLayout profileCard, @NonNull Barrier profileHeaderBottom,
            @NonNull LinearLayout quickActionCards, @NonNull LinearLayout settingsCard,
            @NonNull LinearLayout stepsTargetCard, @NonNull TextView stepsTargetValue,
            @NonNull LinearLayout takeawayLockAction, @NonNull LinearLayout targetCards,
            @NonNull ItemMineMenuRowBinding userAgreementItem,
            @NonNull ConstraintLayout userIdRow, @NonNull TextView userIdText,
            @NonNull ItemMineMenuRowBinding userInfoItem, @NonNull TextView versionText,
            @NonNull ConstraintLayout vipBanner, @NonNull ShapeableImageView vipBannerImage,
            @NonNull TextView vipExpireText, @NonNull TextView vipRenewButton,
            @NonNull LinearLayout vipStatusBadge, @NonNull ImageView vipStatusIcon,
            @NonNull TextView vipStatusText, @NonNull LinearLayout waterTargetCard,
            @NonNull TextView waterTargetValue) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.bindPhoneItem = bindPhoneItem;
        this.calorieTargetCard = calorieTargetCard;
        this.calorieTargetValue = calorieTargetValue;
        this.copyrightText = copyrightText;
        this.customerServiceItem = customerServiceItem;
        this.deleteCard = deleteCard;
        this.deleteItem = deleteItem;
        this.desktopWidgetAction = desktopWidgetAction;
        this.feedbackItem = feedbackItem;
        this.logoutCard = logoutCard;
        this.logoutItem = logoutItem;
        this.messageNotificationItem = messageNotificationItem;
        this.mineScroll = mineScroll;
        this.nicknameText = nicknameText;
        this.persistDaysBadge = persistDaysBadge;
        this.planCard = planCard;
        this.planItem = planItem;
        this.privacyItem = privacyItem;
        this.profileCard = profileCard;
        this.profileHeaderBottom = profileHeaderBottom;
        this.quickActionCards = quickActionCards;
        this.settingsCard = settingsCard;
        this.stepsTargetCard = stepsTargetCard;
        this.stepsTargetValue = stepsTargetValue;
        this.takeawayLockAction = takeawayLockAction;
        this.targetCards = targetCards;
        this.userAgreementItem = userAgreementItem;
        this.userIdRow = userIdRow;
        this.userIdText = userIdText;
        this.userInfoItem = userInfoItem;
        this.versionText = versionText;
        this.vipBanner = vipBanner;
        this.vipBannerImage = vipBannerImage;
        this.vipExpireText = vipExpireText;
        this.vipRenewButton = vipRenewButton;
        this.vipStatusBadge = vipStatusBadge;
        this.vipStatusIcon = vipStatusIcon;
        this.vipStatusText = vipStatusText;
        this.waterTargetCard = waterTargetCard;
        this.waterTargetValue = waterTargetValue;
    }

    /**
     * Returns the layout root that callers attach or hand back as their view. The return type is
     * narrowed to ConstraintLayout because bind has already cast the root to that type.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams.
     * The returned root is detached and must be added to a hierarchy before it is shown.
     */
    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. If attachToParent is true and parent
     * is null, the addView call throws a NullPointerException.
     */
    @NonNull
    public static FragmentMineBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, even when the caller asks to attach, so the
        // returned view is the layout root and not parent. parent is still passed so that the
        // root's layout_ attributes become LayoutParams that suit that parent.
        View root = inflater.inflate(R.layout.fragment_mine, parent, false);
        // Attaching by hand after inflating keeps root pointing at the inflated layout, which bind
        // needs to search and cast.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is bound whether or not it was attached. If bind throws for a missing id and
        // attachToParent was true, the root has already been added to parent by that point.
        return bind(root);
    }

    /**
     * Requires rootView to be a ConstraintLayout that contains every id looked up below. If a view
     * is missing, it throws a NullPointerException naming the first missing id; if the root has
     * the wrong type, it throws a ClassCastException at the final cast.
     */
    @NonNull
    public static FragmentMineBinding bind(@NonNull View rootView) {
        // Set to each id just before that id's lookup, so after a break it still holds the id of
        // the view that was not found; that value is what the message after the block reports.
        int id;
        // The labeled block stands in for deeply nested ifs. Any failed lookup breaks past the
        // return to the throw at the end, and every view found up to that point is discarded.
        missingId: {
            id = R.id.avatarImage;
            ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            // An included row is first looked up as a plain View, because only its presence is
            // checked at this point; the typed wrapper is made right after the null check.
            id = R.id.bindPhoneItem;
            View bindPhoneItem = ViewBindings.findChildViewById(rootView, id);
            if (bindPhoneItem == null) {
                break missingId;
            }
            // The wrapper is built before the later lookups run, so if a later id turns out to be
            // missing, this wrapper is dropped along with everything else.
            ItemMineMenuRowBinding bindPhoneItemBinding = ItemMineMenuRowBinding.bind(bindPhoneItem);

            id = R.id.calorieTargetCard;
            LinearLayout calorieTargetCard = ViewBindings.findChildViewById(rootView, id);
            if (calorieTargetCard == null) {
                break missingId;
            }

            id = R.id.calorieTargetValue;
            TextView calorieTargetValue = ViewBindings.findChildViewById(rootView, id);
            if (calorieTargetValue == null) {
                break missingId;
            }

            id = R.id.copyrightText;
            TextView copyrightText = ViewBindings.findChildViewById(rootView, id);
            if (copyrightText == null) {
                break missingId;
            }

            id = R.id.customerServiceItem;
            View customerServiceItem = ViewBindings.findChildViewById(rootView, id);
            if (customerServiceItem == null) {
                break missingId;
            }
            ItemMineMenuRowBinding customerServiceItemBinding = ItemMineMenuRowBinding.bind(customerServiceItem);

            // Lookups run in alphabetical order of id name, and that order decides which id is
            // reported when several are absent. For example, if both deleteCard and versionText
            // are missing, the break happens here at deleteCard and only deleteCard is named.
            id = R.id.deleteCard;
            ConstraintLayout deleteCard = ViewBindings.findChildViewById(rootView, id);
            if (deleteCard == null) {
                break missingId;
            }

            id = R.id.deleteItem;
            View deleteItem = ViewBindings.findChildViewById(rootView, id);
            if (deleteItem == null) {
                break missingId;
            }
            ItemMineMenuRowBinding deleteItemBinding = ItemMineMenuRowBinding.bind(deleteItem);

            id = R.id.desktopWidgetAction;
            LinearLayout desktopWidgetAction = ViewBindings.findChildViewById(rootView, id);
            if (desktopWidgetAction == null) {
                break missingId;
            }

            id = R.id.feedbackItem;
            View feedbackItem = ViewBindings.findChildViewById(rootView, id);
            if (feedbackItem == null) {
                break missingId;
            }
            ItemMineMenuRowBinding feedbackItemBinding = ItemMineMenuRowBinding.bind(feedbackItem);

            id = R.id.logoutCard;
            ConstraintLayout logoutCard = ViewBindings.findChildViewById(rootView, id);
            if (logoutCard == null) {
                break missingId;
            }

            id = R.id.logoutItem;
            View logoutItem = ViewBindings.findChildViewById(rootView, id);
            if (logoutItem == null) {
                break missingId;
            }
            ItemMineMenuRowBinding logoutItemBinding = ItemMineMenuRowBinding.bind(logoutItem);

            id = R.id.messageNotificationItem;
            View messageNotificationItem = ViewBindings.findChildViewById(rootView, id);
            if (messageNotificationItem == null) {
                break missingId;
            }
            // Works the same way as the other rows: the presence check on the found view comes
            // first, then the wrapper is created from that same view.
            ItemMineMenuRowBinding messageNotificationItemBinding = ItemMineMenuRowBinding
                    .bind(messageNotificationItem);

            id = R.id.mineScroll;
            NestedScrollView mineScroll = ViewBindings.findChildViewById(rootView, id);
            if (mineScroll == null) {
                break missingId;
            }

            id = R.id.nicknameText;
            TextView nicknameText = ViewBindings.findChildViewById(rootView, id);
            if (nicknameText == null) {
                break missingId;
            }

            id = R.id.persistDaysBadge;
            TextView persistDaysBadge = ViewBindings.findChildViewById(rootView, id);
            if (persistDaysBadge == null) {
                break missingId;
            }

            id = R.id.planCard;
            ConstraintLayout planCard = ViewBindings.findChildViewById(rootView, id);
            if (planCard == null) {
                break missingId;
            }

            id = R.id.planItem;
            View planItem = ViewBindings.findChildViewById(rootView, id);
            if (planItem == null) {
                break missingId;
            }
            ItemMineMenuRowBinding planItemBinding = ItemMineMenuRowBinding.bind(planItem);

            id = R.id.privacyItem;
            View privacyItem = ViewBindings.findChildViewById(rootView, id);
            if (privacyItem == null) {
                break missingId;
            }
            ItemMineMenuRowBinding privacyItemBinding = ItemMineMenuRowBinding.bind(privacyItem);

            id = R.id.profileCard;
            ConstraintLayout profileCard = ViewBindings.findChildViewById(rootView, id);
            if (profileCard == null) {
                break missingId;
            }

            // This Barrier is checked like a visible view, so taking it out of the layout makes
            // bind fail here even though it draws nothing.
            id = R.id.profileHeaderBottom;
            Barrier profileHeaderBottom = ViewBindings.findChildViewById(rootView, id);
            if (profileHeaderBottom == null) {
                break missingId;
            }

            id = R.id.quickActionCards;
            LinearLayout quickActionCards = ViewBindings.findChildViewById(rootView, id);
            if (quickActionCards == null) {
                break missingId;
            }

            id = R.id.settingsCard;
            LinearLayout settingsCard = ViewBindings.findChildViewById(rootView, id);
            if (settingsCard == null) {
                break missingId;
            }

            id = R.id.stepsTargetCard;
            LinearLayout stepsTargetCard = ViewBindings.findChildViewById(rootView, id);
            if (stepsTargetCard == null) {
                break missingId;
            }

            id = R.id.stepsTargetValue;
            TextView stepsTargetValue = ViewBindings.findChildViewById(rootView, id);
            if (stepsTargetValue == null) {
                break missingId;
            }

            id = R.id.takeawayLockAction;
            LinearLayout takeawayLockAction = ViewBindings.findChildViewById(rootView, id);
            if (takeawayLockAction == null) {
                break missingId;
            }

            id = R.id.targetCards;
            LinearLayout targetCards = ViewBindings.findChildViewById(rootView, id);
            if (targetCards == null) {
                break missingId;
            }

            id = R.id.userAgreementItem;
            View userAgreementItem = ViewBindings.findChildViewById(rootView, id);
            if (userAgreementItem == null) {
                break missingId;
            }
            ItemMineMenuRowBinding userAgreementItemBinding = ItemMineMenuRowBinding.bind(userAgreementItem);

            id = R.id.userIdRow;
            ConstraintLayout userIdRow = ViewBindings.findChildViewById(rootView, id);
            if (userIdRow == null) {
                break missingId;
            }

            id = R.id.userIdText;
            TextView userIdText = ViewBindings.findChildViewById(rootView, id);
            if (userIdText == null) {
                break missingId;
            }

            id = R.id.userInfoItem;
            View userInfoItem = ViewBindings.findChildViewById(rootView, id);
            if (userInfoItem == null) {
                break missingId;
            }
            ItemMineMenuRowBinding userInfoItemBinding = ItemMineMenuRowBinding.bind(userInfoItem);

            id = R.id.versionText;
            TextView versionText = ViewBindings.findChildViewById(rootView, id);
            if (versionText == null) {
                break missingId;
            }

            // The VIP views run from here to the end of the lookups. Each is required, so a layout
            // variant that leaves out the banner would fail at this point.
            id = R.id.vipBanner;
            ConstraintLayout vipBanner = ViewBindings.findChildViewById(rootView, id);
            if (vipBanner == null) {
                break missingId;
            }

            id = R.id.vipBannerImage;
            ShapeableImageView vipBannerImage = ViewBindings.findChildViewById(rootView, id);
            if (vipBannerImage == null) {
                break missingId;
            }

            id = R.id.vipExpireText;
            TextView vipExpireText = ViewBindings.findChildViewById(rootView, id);
            if (vipExpireText == null) {
                break missingId;
            }

            id = R.id.vipRenewButton;
            TextView vipRenewButton = ViewBindings.findChildViewById(rootView, id);
            if (vipRenewButton == null) {
                break missingId;
            }

            id = R.id.vipStatusBadge;
            LinearLayout vipStatusBadge = ViewBindings.findChildViewById(rootView, id);
            if (vipStatusBadge == null) {
                break missingId;
            }

            id = R.id.vipStatusIcon;
            ImageView vipStatusIcon = ViewBindings.findChildViewById(rootView, id);
            if (vipStatusIcon == null) {
                break missingId;
            }

            id = R.id.vipStatusText;
            TextView vipStatusText = ViewBindings.findChildViewById(rootView, id);
            if (vipStatusText == null) {
                break missingId;
            }

            id = R.id.waterTargetCard;
            LinearLayout waterTargetCard = ViewBindings.findChildViewById(rootView, id);
            if (waterTargetCard == null) {
                break missingId;
            }

            // This is the last lookup. Passing it means every required id was found, and control
            // falls through to the return.
            id = R.id.waterTargetValue;
            TextView waterTargetValue = ViewBindings.findChildViewById(rootView, id);
            if (waterTargetValue == null) {
                break missingId;
            }

            // Reached only when all lookups succeeded. The cast throws a ClassCastException if
            // rootView is not a ConstraintLayout, and that happens only after every search has
            // already run.
            return new FragmentMineBinding((ConstraintLayout) rootView, avatarImage,
                    bindPhoneItemBinding, calorieTargetCard, calorieTargetValue, copyrightText,
                    customerServiceItemBinding, deleteCard, deleteItemBinding, desktopWidgetAction,
                    feedbackItemBinding, logoutCard, logoutItemBinding,
                    messageNotificationItemBinding, mineScroll, nicknameText, persistDaysBadge,
                    planCard, planItemBinding, privacyItemBinding, profileCard,
                    profileHeaderBottom, quickActionCards, settingsCard, stepsTargetCard,
                    stepsTargetValue, takeawayLockAction, targetCards, userAgreementItemBinding,
                    userIdRow, userIdText, userInfoItemBinding, versionText, vipBanner,
                    vipBannerImage, vipExpireText, vipRenewButton, vipStatusBadge, vipStatusIcon,
                    vipStatusText, waterTargetCard, waterTargetValue);
        }
        // Reached only through a break. getResourceName returns the full package:type/entry name,
        // so an absent calorieTargetCard gives a name ending in id/calorieTargetCard.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here makes a layout that is out of step with this binding fail at bind time
        // with the missing id named, rather than later when a field is used.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
