/*
 * Holds typed references to the views of the dialog_pin layout, so callers can reach each view
 * through a final field instead of looking it up by id. Both inflate overloads inflate
 * R.layout.dialog_pin and then call bind, and bind can also be called directly on a view tree that
 * is already inflated. bind looks up every required child by id in a fixed order and passes them
 * all to the private constructor. If any lookup returns null, no object is built and bind throws a
 * NullPointerException naming that id. The object only keeps references; the view tree stays with
 * whoever inflated or attached it.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fenlebex.wpos6.R;

public final class DialogPinBinding implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; bind fills it with the same object it also stores
     * in layoutRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The field types differ: this one is a plain Button, btnConfirm is an AppCompatButton,
     * btnCancel is a MaterialCardView and btnClean is a CardView. Code that casts these fields or
     * sets listeners on them must use the declared type, not one inferred from the btn prefix.
     */
    @NonNull
    public final Button btnAttempAgaint;

    /**
     * A MaterialCardView, unlike the plain CardView fields around it; because the field is typed
     * this way, MaterialCardView methods can be called on it without a cast.
     */
    @NonNull
    public final MaterialCardView btnCancel;

    @NonNull
    public final CardView btnClean;

    @NonNull
    public final AppCompatButton btnConfirm;

    @NonNull
    public final CardView btnDeleteNumber;

    /**
     * button0 to button9 are ten CardView fields, each bound to the id of the same name. Their
     * order in bind and in the constructor runs from 0 to 9, so a missing one is reported before
     * any higher-numbered one.
     */
    @NonNull
    public final CardView button0;

    @NonNull
    public final CardView button1;

    @NonNull
    public final CardView button2;

    @NonNull
    public final CardView button3;

    @NonNull
    public final CardView button4;

    @NonNull
    public final CardView button5;

    @NonNull
    public final CardView button6;

    @NonNull
    public final CardView button7;

    @NonNull
    public final CardView button8;

    @NonNull
    public final CardView button9;

    /**
     * These three ConstraintLayout fields are nested containers inside the root, found by id. They
     * are separate objects from layoutRoot, which is the root itself.
     */
    @NonNull
    public final ConstraintLayout constraintErrorNip;

    @NonNull
    public final ConstraintLayout constraintLayoutPayCancel;

    @NonNull
    public final ConstraintLayout constraintToolbar;

    /**
     * flBottomBar1 to flBottomBar9 are nine FrameLayout fields. The numbering starts at 1, so
     * unlike button0 to button9 there is no flBottomBar0.
     */
    @NonNull
    public final FrameLayout flBottomBar1;

    @NonNull
    public final FrameLayout flBottomBar2;

    @NonNull
    public final FrameLayout flBottomBar3;

    @NonNull
    public final FrameLayout flBottomBar4;

    @NonNull
    public final FrameLayout flBottomBar5;

    @NonNull
    public final FrameLayout flBottomBar6;

    @NonNull
    public final FrameLayout flBottomBar7;

    @NonNull
    public final FrameLayout flBottomBar8;

    @NonNull
    public final FrameLayout flBottomBar9;

    /**
     * The guideline fields are numbered 4, 6 and 7 only. bind requires exactly these three ids, so
     * a layout without one of them fails at bind time even though no other field depends on them.
     */
    @NonNull
    public final Guideline guideline4;

    @NonNull
    public final Guideline guideline6;

    @NonNull
    public final Guideline guideline7;

    /**
     * Not looked up by id: bind stores the cast root view here, so layoutRoot and getRoot() always
     * return the same instance.
     */
    @NonNull
    public final ConstraintLayout layoutRoot;

    /**
     * Two LinearLayout containers found by id. bind gives no order between them beyond
     * linearLayout being looked up first.
     */
    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final LinearLayout linearLayout2;

    /**
     * A TextView found by id; bind reads nothing from it, so what it shows is set by callers.
     */
    @NonNull
    public final TextView tvDigitNip;

    @NonNull
    public final TextView tvKeyboardClean;

    /**
     * The tv prefix suggests a TextView, but the declared type is AppCompatImageView. Calls such
     * as setText are not available on it; it takes image-view methods instead.
     */
    @NonNull
    public final AppCompatImageView tvKeyboardDelete;

    /**
     * tvKeyboardNumber0 to tvKeyboardNumber9 are ten TextView fields, bound in the same 0 to 9
     * order as the CardView fields button0 to button9.
     */
    @NonNull
    public final TextView tvKeyboardNumber0;

    @NonNull
    public final TextView tvKeyboardNumber1;

    @NonNull
    public final TextView tvKeyboardNumber2;

    @NonNull
    public final TextView tvKeyboardNumber3;

    @NonNull
    public final TextView tvKeyboardNumber4;

    @NonNull
    public final TextView tvKeyboardNumber5;

    @NonNull
    public final TextView tvKeyboardNumber6;

    @NonNull
    public final TextView tvKeyboardNumber7;

    @NonNull
    public final TextView tvKeyboardNumber8;

    @NonNull
    public final TextView tvKeyboardNumber9;

    /**
     * The txv-prefixed TextView fields are looked up last in bind. A layout missing several views
     * therefore reports one of these only when every earlier id was found.
     */
    @NonNull
    public final TextView txvAmountToPayWpos;

    @NonNull
    public final TextView txvConfirmPayTextWpos;

    @NonNull
    public final TextView txvErrorNip;

    @NonNull
    public final TextView txvInPIN;

    @NonNull
    public final TextView txvPaymentLinksMainTitle;

    /**
     * Only bind calls this, after every argument has passed its null check, so the constructor
     * itself does no checking. The parameter order must match the argument order in bind exactly.
     * Several parameters share a type (for example ten CardView and eleven TextView in a row), so
     * swapping two of them would still compile but would point fields at the wrong views.
     */
    private DialogPinBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnAttempAgaint,
            @NonNull MaterialCardView btnCancel, @NonNull CardView btnClean,
            @NonNull AppCompatButton btnConfirm, @NonNull CardView btnDeleteNumber,
            @NonNull CardView button0, @NonNull CardView button1, @NonNull CardView button2,
            @NonNull CardView button3, @NonNull CardView button4, @NonNull CardView button5,
            @NonNull CardView button6, @NonNull CardView button7, @NonNull CardView button8,
            @NonNull CardView button9, @NonNull ConstraintLayout constraintErrorNip,
            @NonNull ConstraintLayout constraintLayoutPayCancel,
            @NonNull ConstraintLayout constraintToolbar, @NonNull FrameLayout flBottomBar1,
            @NonNull FrameLayout flBottomBar2, @NonNull FrameLayout flBottomBar3,
            @NonNull FrameLayout flBottomBar4, @NonNull FrameLayout flBottomBar5,
            @NonNull FrameLayout flBottomBar6, @NonNull FrameLayout flBottomBar7,
            @NonNull FrameLayout flBottomBar8, @NonNull FrameLayout flBottomBar9,
            @NonNull Guideline guideline4, @NonNull Guideline guideline6,
            @NonNull Guideline guideline7, @NonNull ConstraintLayout layoutRoot,
            @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2,
            @NonNull TextView tvDigitNip, @NonNull TextView tvKeyboardClean,
            @NonNull AppCompatImageView tvKeyboardDelete, @NonNull TextView tvKeyboardNumber0,
            @NonNull TextView tvKeyboardNumber1, @NonNull TextView tvKeyboardNumber2,
            @NonNull TextView tvKeyboardNumber3, @NonNull TextView tvKeyboardNumber4,
            @NonNull TextView tvKeyboardNumber5, @NonNull TextView tvKeyboardNumber6,
            @NonNull TextView tvKeyboardNumber7, @NonNull TextView tvKeyboardNumber8,
            @NonNull TextView tvKeyboardNumber9, @NonNull TextView txvAmountToPayWpos,
            @NonNull TextView txvConfirmPayTextWpos, @NonNull TextView txvErrorNip,
            @NonNull TextView txvInPIN, @NonNull TextView txvPaymentLinksMainTitle) {
        // Plain reference assignment; no view is copied, measured or changed here, so the binding
        // sees any later change made to these views elsewhere.
        this.rootView = rootView;
        this.btnAttempAgaint = btnAttempAgaint;
        this.btnCancel = btnCancel;
        this.btnClean = btnClean;
        this.btnConfirm = btnConfirm;
        this.btnDeleteNumber = btnDeleteNumber;
        this.button0 = button0;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
        this.button7 = button7;
        this.button8 = button8;
        this.button9 = button9;
        this.constraintErrorNip = constraintErrorNip;
        this.constraintLayoutPayCancel = constraintLayoutPayCancel;
        this.constraintToolbar = constraintToolbar;
        this.flBottomBar1 = flBottomBar1;
        this.flBottomBar2 = flBottomBar2;
        this.flBottomBar3 = flBottomBar3;
        this.flBottomBar4 = flBottomBar4;
        this.flBottomBar5 = flBottomBar5;
        this.flBottomBar6 = flBottomBar6;
        this.flBottomBar7 = flBottomBar7;
        this.flBottomBar8 = flBottomBar8;
        this.flBottomBar9 = flBottomBar9;
        this.guideline4 = guideline4;
        this.guideline6 = guideline6;
        this.guideline7 = guideline7;
        this.layoutRoot = layoutRoot;
        this.linearLayout = linearLayout;
        this.linearLayout2 = linearLayout2;
        this.tvDigitNip = tvDigitNip;
        this.tvKeyboardClean = tvKeyboardClean;
        this.tvKeyboardDelete = tvKeyboardDelete;
        this.tvKeyboardNumber0 = tvKeyboardNumber0;
        this.tvKeyboardNumber1 = tvKeyboardNumber1;
        this.tvKeyboardNumber2 = tvKeyboardNumber2;
        this.tvKeyboardNumber3 = tvKeyboardNumber3;
        this.tvKeyboardNumber4 = tvKeyboardNumber4;
        this.tvKeyboardNumber5 = tvKeyboardNumber5;
        this.tvKeyboardNumber6 = tvKeyboardNumber6;
        this.tvKeyboardNumber7 = tvKeyboardNumber7;
        this.tvKeyboardNumber8 = tvKeyboardNumber8;
        this.tvKeyboardNumber9 = tvKeyboardNumber9;
        this.txvAmountToPayWpos = txvAmountToPayWpos;
        this.txvConfirmPayTextWpos = txvConfirmPayTextWpos;
        this.txvErrorNip = txvErrorNip;
        this.txvInPIN = txvInPIN;
        this.txvPaymentLinksMainTitle = txvPaymentLinksMainTitle;
    }

    /**
     * Satisfies ViewBinding.getRoot, narrowing the return type to ConstraintLayout so callers need
     * no cast. It returns the object passed to bind, not a new view.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form for when no parent is known; the layout root then gets no LayoutParams from
     * a parent, and attaching it is left to the caller, for example when it becomes a dialog's
     * content view.
     */
    @NonNull
    public static DialogPinBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing null as the parent together with false keeps the three-argument overload from
        // ever reaching parent.addView on this path.
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, because the attach step calls
     * parent.addView directly. When it is false, parent may be null and is used only during
     * inflation.
     */
    @NonNull
    public static DialogPinBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot always false, even when the caller asked to attach. With a
        // non-null parent, LayoutInflater still uses it to build LayoutParams for the root, so the
        // later addView keeps those params; the root returned here is the layout's own root, not
        // the parent.
        View root = inflater.inflate(R.layout.dialog_pin, parent, false);
        // The attach happens before bind runs, so if bind then throws because a view is missing,
        // the incomplete tree is already a child of parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // All three entry points end here, so the null checks and the exception in bind apply to
        // inflated views and to views passed in directly.
        return bind(root);
    }

    /**
     * rootView must be the root of a dialog_pin tree and must be a ConstraintLayout. The two casts
     * below throw ClassCastException for any other root type, and that is only reached after every
     * lookup before the cast has succeeded. For example, a root whose btnAttempAgaint is missing
     * throws a NullPointerException before the type of the root is ever checked.
     */
    @NonNull
    public static DialogPinBinding bind(@NonNull View rootView) {
        // Each lookup breaks out of the block on a missing view, leaving its ID in "id".
        int id;
        // The labelled block puts all the failure paths in one place. Normal completion means
        // leaving through the return inside the block, and any break falls through to the code
        // after the block, where id still holds the id that failed.
        missingId: {
            // id is assigned before each lookup, not after, so that at a break it names the view
            // just searched for and not the last one found.
            id = R.id.btnAttempAgaint;
            Button btnAttempAgaint = ViewBindings.findChildViewById(rootView, id);
            if (btnAttempAgaint == null) {
                break missingId;
            }

            id = R.id.btn_cancel;
            MaterialCardView btnCancel = ViewBindings.findChildViewById(rootView, id);
            if (btnCancel == null) {
                break missingId;
            }

            id = R.id.btn_clean;
            CardView btnClean = ViewBindings.findChildViewById(rootView, id);
            if (btnClean == null) {
                break missingId;
            }

            id = R.id.btn_confirm;
            AppCompatButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.btnDeleteNumber;
            CardView btnDeleteNumber = ViewBindings.findChildViewById(rootView, id);
            if (btnDeleteNumber == null) {
                break missingId;
            }

            id = R.id.button0;
            CardView button0 = ViewBindings.findChildViewById(rootView, id);
            if (button0 == null) {
                break missingId;
            }

            id = R.id.button1;
            CardView button1 = ViewBindings.findChildViewById(rootView, id);
            if (button1 == null) {
                break missingId;
            }

            id = R.id.button2;
            CardView button2 = ViewBindings.findChildViewById(rootView, id);
            if (button2 == null) {
                break missingId;
            }

            id = R.id.button3;
            CardView button3 = ViewBindings.findChildViewById(rootView, id);
            if (button3 == null) {
                break missingId;
            }

            id = R.id.button4;
            CardView button4 = ViewBindings.findChildViewById(rootView, id);
            if (button4 == null) {
                break missingId;
            }

            id = R.id.button5;
            CardView button5 = ViewBindings.findChildViewById(rootView, id);
            if (button5 == null) {
                break missingId;
            }

            id = R.id.button6;
            CardView button6 = ViewBindings.findChildViewById(rootView, id);
            if (button6 == null) {
                break missingId;
            }

            id = R.id.button7;
            CardView button7 = ViewBindings.findChildViewById(rootView, id);
            if (button7 == null) {
                break missingId;
            }

            id = R.id.button8;
            CardView button8 = ViewBindings.findChildViewById(rootView, id);
            if (button8 == null) {
                break missingId;
            }

            id = R.id.button9;
            CardView button9 = ViewBindings.findChildViewById(rootView, id);
            if (button9 == null) {
                break missingId;
            }

            id = R.id.constraintErrorNip;
            ConstraintLayout constraintErrorNip = ViewBindings.findChildViewById(rootView, id);
            if (constraintErrorNip == null) {
                break missingId;
            }

            id = R.id.constraintLayoutPayCancel;
            ConstraintLayout constraintLayoutPayCancel = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayoutPayCancel == null) {
                break missingId;
            }

            id = R.id.constraintToolbar;
            ConstraintLayout constraintToolbar = ViewBindings.findChildViewById(rootView, id);
            if (constraintToolbar == null) {
                break missingId;
            }

            id = R.id.flBottomBar1;
            FrameLayout flBottomBar1 = ViewBindings.findChildViewById(rootView, id);
            if (flBottomBar1 == null) {
                break missingId;
            }

            id = R.id.flBottomBar2;
            FrameLayout flBottomBar2 = ViewBindings.findChildViewById(rootView, id);
            if (flBottomBar2 == null) {
                break missingId;
            }

            id = R.id.flBottomBar3;
            FrameLayout flBottomBar3 = ViewBindings.findChildViewById(rootView, id);
            if (flBottomBar3 == null) {
                break missingId;
            }

            id = R.id.flBottomBar4;
            FrameLayout flBottomBar4 = ViewBindings.findChildViewById(rootView, id);
            if (flBottomBar4 == null) {
                break missingId;
            }

            id = R.id.flBottomBar5;
            FrameLayout flBottomBar5 = ViewBindings.findChildViewById(rootView, id);
            if (flBottomBar5 == null) {
                break missingId;
            }

            id = R.id.flBottomBar6;
            FrameLayout flBottomBar6 = ViewBindings.findChildViewById(rootView, id);
            if (flBottomBar6 == null) {
                break missingId;
            }

            id = R.id.flBottomBar7;
            FrameLayout flBottomBar7 = ViewBindings.findChildViewById(rootView, id);
            if (flBottomBar7 == null) {
                break missingId;
            }

            id = R.id.flBottomBar8;
            FrameLayout flBottomBar8 = ViewBindings.findChildViewById(rootView, id);
            if (flBottomBar8 == null) {
                break missingId;
            }

            id = R.id.flBottomBar9;
            FrameLayout flBottomBar9 = ViewBindings.findChildViewById(rootView, id);
            if (flBottomBar9 == null) {
                break missingId;
            }

            id = R.id.guideline4;
            Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
            if (guideline4 == null) {
                break missingId;
            }

            id = R.id.guideline6;
            Guideline guideline6 = ViewBindings.findChildViewById(rootView, id);
            if (guideline6 == null) {
                break missingId;
            }

            id = R.id.guideline7;
            Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);
            if (guideline7 == null) {
                break missingId;
            }

            // The root is taken from rootView itself instead of being looked up, so there is no
            // null check and no id change here. If rootView is not a ConstraintLayout, this cast
            // throws ClassCastException and not the NullPointerException below.
            ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

            // Lookups resume after the root cast in the same pattern. Each one only reads the tree
            // and changes nothing, so a failure partway leaves the views exactly as they were.
            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.linearLayout2;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = R.id.tvDigitNip;
            TextView tvDigitNip = ViewBindings.findChildViewById(rootView, id);
            if (tvDigitNip == null) {
                break missingId;
            }

            id = R.id.tvKeyboardClean;
            TextView tvKeyboardClean = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardClean == null) {
                break missingId;
            }

            id = R.id.tvKeyboardDelete;
            AppCompatImageView tvKeyboardDelete = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardDelete == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber0;
            TextView tvKeyboardNumber0 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber0 == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber1;
            TextView tvKeyboardNumber1 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber1 == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber2;
            TextView tvKeyboardNumber2 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber2 == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber3;
            TextView tvKeyboardNumber3 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber3 == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber4;
            TextView tvKeyboardNumber4 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber4 == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber5;
            TextView tvKeyboardNumber5 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber5 == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber6;
            TextView tvKeyboardNumber6 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber6 == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber7;
            TextView tvKeyboardNumber7 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber7 == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber8;
            TextView tvKeyboardNumber8 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber8 == null) {
                break missingId;
            }

            id = R.id.tvKeyboardNumber9;
            TextView tvKeyboardNumber9 = ViewBindings.findChildViewById(rootView, id);
            if (tvKeyboardNumber9 == null) {
                break missingId;
            }

            id = R.id.txvAmountToPayWpos;
            TextView txvAmountToPayWpos = ViewBindings.findChildViewById(rootView, id);
            if (txvAmountToPayWpos == null) {
                break missingId;
            }

            id = R.id.txvConfirmPayTextWpos;
            TextView txvConfirmPayTextWpos = ViewBindings.findChildViewById(rootView, id);
            if (txvConfirmPayTextWpos == null) {
                break missingId;
            }

            id = R.id.txvErrorNip;
            TextView txvErrorNip = ViewBindings.findChildViewById(rootView, id);
            if (txvErrorNip == null) {
                break missingId;
            }

            id = R.id.txvInPIN;
            TextView txvInPIN = ViewBindings.findChildViewById(rootView, id);
            if (txvInPIN == null) {
                break missingId;
            }

            id = R.id.txvPaymentLinksMainTitle;
            TextView txvPaymentLinksMainTitle = ViewBindings.findChildViewById(rootView, id);
            if (txvPaymentLinksMainTitle == null) {
                break missingId;
            }

            // This return is the only way out of the labelled block that does not end in the
            // exception. The root is cast again here, and that object is the one stored as both
            // rootView and layoutRoot.
            return new DialogPinBinding((ConstraintLayout) rootView, btnAttempAgaint, btnCancel,
                    btnClean, btnConfirm, btnDeleteNumber, button0, button1, button2, button3,
                    button4, button5, button6, button7, button8, button9, constraintErrorNip,
                    constraintLayoutPayCancel, constraintToolbar, flBottomBar1, flBottomBar2,
                    flBottomBar3, flBottomBar4, flBottomBar5, flBottomBar6, flBottomBar7,
                    flBottomBar8, flBottomBar9, guideline4, guideline6, guideline7, layoutRoot,
                    linearLayout, linearLayout2, tvDigitNip, tvKeyboardClean, tvKeyboardDelete,
                    tvKeyboardNumber0, tvKeyboardNumber1, tvKeyboardNumber2, tvKeyboardNumber3,
                    tvKeyboardNumber4, tvKeyboardNumber5, tvKeyboardNumber6, tvKeyboardNumber7,
                    tvKeyboardNumber8, tvKeyboardNumber9, txvAmountToPayWpos, txvConfirmPayTextWpos,
                    txvErrorNip, txvInPIN, txvPaymentLinksMainTitle);
        }
        // getResourceName gives the full name in package:type/entry form. For example, if the
        // btn_cancel lookup failed, id still holds R.id.btn_cancel and the name ends in
        // id/btn_cancel. Only the first missing id in lookup order is reported, even when several
        // are absent.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is used for a missing view because the fields promise non-null
        // values; callers see the failure here, at bind time, rather than later when they use a
        // field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
