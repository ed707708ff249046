/*
 * Binds a CardTransactionViewModel's LiveData view state to the card transaction screen, switching
 * colors, texts and visibility between a loading look and an idle look. Changes arrive by two
 * paths: setViewModel sets dirty bit 0x2, and the observed viewState LiveData sets bit 0x1 through
 * onFieldChange; invalidateAll uses 0x4. Each path schedules a rebind. executeBindings then reads
 * the chain viewModel, state value and data binding object, recomputes every derived value and
 * writes all views whenever any of the three bits is set. mDirtyFlags is touched by callers and by
 * the rebind, so every access sits inside synchronized(this).
 */
package com.fenlebex.wpos6.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos6.BR;
import com.fenlebex.wpos6.R;

public class FragmentCardTransactionBindingImpl extends FragmentCardTransactionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Only views with no bound expression are looked up by id, in slots 10 to 13; views with
        // expressions are found through their layout tags in slots 0 to 9, which is why
        // mapBindings is given 14 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.mid_screen, 10);
        sViewsWithIds.put(R.id.tvRecoverTransactionStatus, 11);
        sViewsWithIds.put(R.id.tvDoNotCloseApp, 12);
        sViewsWithIds.put(R.id.ll_amount, 13);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView1;
    @NonNull
    private final android.widget.TextView mboundView7;

    public FragmentCardTransactionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentCardTransactionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observer slot 0 for the viewState LiveData; the casts
        // must follow the parent's parameter order, for example slot 9 becomes btnCancel and slot
        // 0, the root, becomes cardTransaction.
        super(bindingComponent, root, 1
            , (androidx.appcompat.widget.AppCompatButton) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[13]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[6]
            , (com.airbnb.lottie.LottieAnimationView) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[10]
            , (com.airbnb.lottie.LottieAnimationView) bindings[4]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[8]
            );
        // Clears the tags used to find bound views during mapping, so these views carry no
        // leftover tag.
        this.btnCancel.setTag(null);
        this.cardTransaction.setTag(null);
        this.llRecoverTransactionsStatus.setTag(null);
        this.lottieAnimation.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.progressBar.setTag(null);
        this.tvInsertOrApproachCard.setTag(null);
        this.tvTitle.setTag(null);
        this.tvTotal.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first rebind applies the default state even before any
        // view model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 discards any pending 0x1 or 0x2 bits, which loses nothing because
                // executeBindings treats all three alike through the 0x7 mask.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; the cast throws ClassCastException if variable has
        // another type, and any other id returns false so callers can tell it was ignored.
        if (BR.viewModel == variableId) {
            setViewModel((com.fenlebex.wpos6.transaction.CardTransactionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.fenlebex.wpos6.transaction.CardTransactionViewModel ViewModel) {
        // The field is assigned before bit 0x2 is raised, so the rebind reads the new model; the
        // old model's LiveData is swapped out in the next executeBindings through
        // updateLiveDataRegistration.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Schedules the rebind rather than running it; executePendingBindings applies it at once.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is the viewState LiveData registered in executeBindings.
                return onChangeViewModelViewState((androidx.lifecycle.LiveData<com.fenlebex.wpos6.transaction.CardTransactionViewState>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelViewState(androidx.lifecycle.LiveData<com.fenlebex.wpos6.transaction.CardTransactionViewState> ViewModelViewState, int fieldId) {
        // Only the whole-object notification BR._all sets bit 0x1 and returns true, which makes
        // the base class schedule a rebind; any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the flags under the lock, so changes that arrive during the rebind set
        // fresh bits and cause another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelViewStateDataBindingIsTransactionBeingRecoveredViewVISIBLEViewGONE = 0;
        com.fenlebex.wpos6.transaction.CardTransactionViewState viewModelViewStateGetValue = null;
        boolean viewModelViewStateDataBindingLoading = false;
        int viewModelViewStateDataBindingLoadingTvTotalAndroidColorWhiteTvTotalAndroidColorWp6PurplePrimary = 0;
        com.fenlebex.wpos6.transaction.CardTransactionBinding viewModelViewStateDataBinding = null;
        java.lang.String viewModelViewStateDataBindingAmount = null;
        int viewModelViewStateDataBindingLoadingCardTransactionAndroidColorWp6PurplePrimaryCardTransactionAndroidColorWp6BackgroundColor = 0;
        androidx.lifecycle.LiveData<com.fenlebex.wpos6.transaction.CardTransactionViewState> viewModelViewState = null;
        int viewModelViewStateDataBindingLoadingTvTitleAndroidColorWhiteTvTitleAndroidColorCharlestonGreen = 0;
        boolean viewModelViewStateDataBindingIsTransactionBeingRecovered = false;
        int viewModelViewStateDataBindingLoadingMboundView7AndroidColorWhite77OpacityMboundView7AndroidColorCharlestonGreen = 0;
        java.lang.String viewModelViewStateDataBindingLoadingMboundView7AndroidStringAmountMboundView7AndroidStringTotalToCharge = null;
        int viewModelViewStateDataBindingLoadingViewVISIBLEViewGONE = 0;
        com.fenlebex.wpos6.transaction.CardTransactionViewModel viewModel = mViewModel;
        int viewModelViewStateDataBindingLoadingViewGONEViewVISIBLE = 0;

        // Any of bits 0x1, 0x2 or 0x4 triggers a full recompute; each read below is guarded, so a
        // null view model, state value or data binding leaves loading false, amount null and
        // recovery false.
        if ((dirtyFlags & 0x7L) != 0) {


            if (viewModel != null) {
                // read viewModel.viewState
                viewModelViewState = viewModel.getViewState();
            }
            // Called even when the value is null, so a previous LiveData, such as one from a
            // replaced view model, stops being observed; LiveData is observed only while a
            // LifecycleOwner is set on the binding.
            updateLiveDataRegistration(0, viewModelViewState);


            if (viewModelViewState != null) {
                // read viewModel.viewState.getValue()
                viewModelViewStateGetValue = viewModelViewState.getValue();
            }


            if (viewModelViewStateGetValue != null) {
                // read viewModel.viewState.getValue().getDataBinding()
                viewModelViewStateDataBinding = viewModelViewStateGetValue.getDataBinding();
            }


            if (viewModelViewStateDataBinding != null) {
                // read viewModel.viewState.getValue().getDataBinding().isLoading()
                viewModelViewStateDataBindingLoading = viewModelViewStateDataBinding.isLoading();
                // read viewModel.viewState.getValue().getDataBinding().getAmount()
                viewModelViewStateDataBindingAmount = viewModelViewStateDataBinding.getAmount();
                // read viewModel.viewState.getValue().getDataBinding().isTransactionBeingRecovered()
                viewModelViewStateDataBindingIsTransactionBeingRecovered = viewModelViewStateDataBinding.isTransactionBeingRecovered();
            }
        if((dirtyFlags & 0x7L) != 0) {
            // Records in the local copy which branch each loading-dependent expression takes: bits
            // 0x40 through 0x40000 for loading, 0x20 through 0x20000 for idle.
            if(viewModelViewStateDataBindingLoading) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                    dirtyFlags |= 0x400L;
                    dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x4000L;
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x40000L;
            }
            else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                    dirtyFlags |= 0x200L;
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x2000L;
                    dirtyFlags |= 0x8000L;
                    dirtyFlags |= 0x20000L;
            }
        }
        if((dirtyFlags & 0x7L) != 0) {
            // Same for the recovery flag: 0x10 when recovering, 0x8 otherwise.
            if(viewModelViewStateDataBindingIsTransactionBeingRecovered) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }


                // read viewModel.viewState.getValue().getDataBinding().isLoading() ? @color/white : @color/wp6_purplePrimary
                viewModelViewStateDataBindingLoadingTvTotalAndroidColorWhiteTvTotalAndroidColorWp6PurplePrimary = ((viewModelViewStateDataBindingLoading) ? (getColorFromResource(tvTotal, R.color.white)) : (getColorFromResource(tvTotal, R.color.wp6_purplePrimary)));
                // read viewModel.viewState.getValue().getDataBinding().isLoading() ? @color/wp6_purplePrimary : @color/wp6_background_color
                viewModelViewStateDataBindingLoadingCardTransactionAndroidColorWp6PurplePrimaryCardTransactionAndroidColorWp6BackgroundColor = ((viewModelViewStateDataBindingLoading) ? (getColorFromResource(cardTransaction, R.color.wp6_purplePrimary)) : (getColorFromResource(cardTransaction, R.color.wp6_background_color)));
                // read viewModel.viewState.getValue().getDataBinding().isLoading() ? @color/white : @color/charleston_green
                viewModelViewStateDataBindingLoadingTvTitleAndroidColorWhiteTvTitleAndroidColorCharlestonGreen = ((viewModelViewStateDataBindingLoading) ? (getColorFromResource(tvTitle, R.color.white)) : (getColorFromResource(tvTitle, R.color.charleston_green)));
                // read viewModel.viewState.getValue().getDataBinding().isLoading() ? @color/white_77_opacity : @color/charleston_green
                viewModelViewStateDataBindingLoadingMboundView7AndroidColorWhite77OpacityMboundView7AndroidColorCharlestonGreen = ((viewModelViewStateDataBindingLoading) ? (getColorFromResource(mboundView7, R.color.white_77_opacity)) : (getColorFromResource(mboundView7, R.color.charleston_green)));
                // read viewModel.viewState.getValue().getDataBinding().isLoading() ? @string/amount : @string/total_to_charge
                viewModelViewStateDataBindingLoadingMboundView7AndroidStringAmountMboundView7AndroidStringTotalToCharge = ((viewModelViewStateDataBindingLoading) ? (mboundView7.getResources().getString(R.string.amount)) : (mboundView7.getResources().getString(R.string.total_to_charge)));
                // read viewModel.viewState.getValue().getDataBinding().isLoading() ? View.VISIBLE : View.GONE
                viewModelViewStateDataBindingLoadingViewVISIBLEViewGONE = ((viewModelViewStateDataBindingLoading) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.viewState.getValue().getDataBinding().isLoading() ? View.GONE : View.VISIBLE
                viewModelViewStateDataBindingLoadingViewGONEViewVISIBLE = ((viewModelViewStateDataBindingLoading) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewModel.viewState.getValue().getDataBinding().isTransactionBeingRecovered() ? View.VISIBLE : View.GONE
                viewModelViewStateDataBindingIsTransactionBeingRecoveredViewVISIBLEViewGONE = ((viewModelViewStateDataBindingIsTransactionBeingRecovered) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        // Writes every view in one pass. With loading true the background becomes
        // wp6_purplePrimary, tvTitle and tvTotal turn white, mboundView7 shows the amount string
        // in white_77_opacity, progressBar and mboundView1 appear, and btnCancel, lottieAnimation
        // and tvInsertOrApproachCard are GONE. With loading false each choice flips, so
        // mboundView7 shows total_to_charge in charleston_green.
        if ((dirtyFlags & 0x7L) != 0) {

            this.btnCancel.setVisibility(viewModelViewStateDataBindingLoadingViewGONEViewVISIBLE);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.cardTransaction, androidx.databinding.adapters.Converters.convertColorToDrawable(viewModelViewStateDataBindingLoadingCardTransactionAndroidColorWp6PurplePrimaryCardTransactionAndroidColorWp6BackgroundColor));
            // Shown only while isTransactionBeingRecovered is true, whatever the loading state.
            this.llRecoverTransactionsStatus.setVisibility(viewModelViewStateDataBindingIsTransactionBeingRecoveredViewVISIBLEViewGONE);
            this.lottieAnimation.setVisibility(viewModelViewStateDataBindingLoadingViewGONEViewVISIBLE);
            this.mboundView1.setVisibility(viewModelViewStateDataBindingLoadingViewVISIBLEViewGONE);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, viewModelViewStateDataBindingLoadingMboundView7AndroidStringAmountMboundView7AndroidStringTotalToCharge);
            this.mboundView7.setTextColor(viewModelViewStateDataBindingLoadingMboundView7AndroidColorWhite77OpacityMboundView7AndroidColorCharlestonGreen);
            this.progressBar.setVisibility(viewModelViewStateDataBindingLoadingViewVISIBLEViewGONE);
            this.tvInsertOrApproachCard.setVisibility(viewModelViewStateDataBindingLoadingViewGONEViewVISIBLE);
            this.tvTitle.setTextColor(viewModelViewStateDataBindingLoadingTvTitleAndroidColorWhiteTvTitleAndroidColorCharlestonGreen);
            // A null amount, as when no data binding object is present, leaves tvTotal empty.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTotal, viewModelViewStateDataBindingAmount);
            this.tvTotal.setTextColor(viewModelViewStateDataBindingLoadingTvTotalAndroidColorWhiteTvTotalAndroidColorWp6PurplePrimary);
        }
    }

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x4 before
     * any rebind runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
