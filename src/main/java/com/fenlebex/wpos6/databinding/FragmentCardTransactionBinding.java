/*
 * Declares the view fields of the fragment_card_transaction layout, together with a
 * CardTransactionViewModel variable whose state drives them. Callers get an instance through the
 * inflate or bind factories, then pass a view model to setViewModel. The subclass observes the
 * model's state and rewrites the colors, texts and visibility of these views. getViewModel only
 * returns what was last set, so it is null before the first setViewModel call.
 */
package com.fenlebex.wpos6.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlebex.wpos6.R;
import com.fenlebex.wpos6.transaction.CardTransactionViewModel;

public abstract class FragmentCardTransactionBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final ConstraintLayout cardTransaction;

  @NonNull
  public final LinearLayoutCompat llAmount;

  @NonNull
  public final LinearLayoutCompat llRecoverTransactionsStatus;

  @NonNull
  public final LottieAnimationView lottieAnimation;

  @NonNull
  public final Guideline midScreen;

  @NonNull
  public final LottieAnimationView progressBar;

  @NonNull
  public final TextView tvDoNotCloseApp;

  @NonNull
  public final TextView tvInsertOrApproachCard;

  @NonNull
  public final TextView tvRecoverTransactionStatus;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotal;

  @Bindable
  protected CardTransactionViewModel mViewModel;

  /**
   * Views arrive already cast by the subclass; _localFieldCount sizes the base class's table of
   * observed fields.
   */
  protected FragmentCardTransactionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnCancel, ConstraintLayout cardTransaction,
      LinearLayoutCompat llAmount, LinearLayoutCompat llRecoverTransactionsStatus,
      LottieAnimationView lottieAnimation, Guideline midScreen, LottieAnimationView progressBar,
      TextView tvDoNotCloseApp, TextView tvInsertOrApproachCard, TextView tvRecoverTransactionStatus,
      TextView tvTitle, TextView tvTotal) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.cardTransaction = cardTransaction;
    this.llAmount = llAmount;
    this.llRecoverTransactionsStatus = llRecoverTransactionsStatus;
    this.lottieAnimation = lottieAnimation;
    this.midScreen = midScreen;
    this.progressBar = progressBar;
    this.tvDoNotCloseApp = tvDoNotCloseApp;
    this.tvInsertOrApproachCard = tvInsertOrApproachCard;
    this.tvRecoverTransactionStatus = tvRecoverTransactionStatus;
    this.tvTitle = tvTitle;
    this.tvTotal = tvTotal;
  }

  /**
   * The implementation stores the model and schedules a rebind; passing null leaves the views
   * bound to their default idle values.
   */
  public abstract void setViewModel(@Nullable CardTransactionViewModel viewModel);

  @Nullable
  public CardTransactionViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentCardTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, so any custom adapters come from DataBindingUtil's
    // global setting.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCardTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates fragment_card_transaction and constructs the matching implementation; root supplies
    // layout parameters and receives the view only when attachToRoot is true.
    return ViewDataBinding.<FragmentCardTransactionBinding>inflateInternal(inflater, R.layout.fragment_card_transaction, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCardTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCardTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root view.
    return ViewDataBinding.<FragmentCardTransactionBinding>inflateInternal(inflater, R.layout.fragment_card_transaction, null, false, component);
  }

  public static FragmentCardTransactionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCardTransactionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on view having been inflated from fragment_card_transaction.
    return (FragmentCardTransactionBinding)bind(component, view, R.layout.fragment_card_transaction);
  }
}
