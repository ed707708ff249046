/*
 * Resolves data-binding objects for this module's seven layouts and supplies the name tables that
 * the binding runtime queries. An R.layout id is first turned into a small local code through
 * INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag must then match the expected string before the
 * matching BindingImpl is built. getLayoutId goes the other way, from a tag string back to an
 * R.layout id, through InnerLayoutIdLookup, and convertBrIdToString reads InnerBrLookup.
 * collectDependencies returns the base-adapters mapper and the com.fenlebex.commons mapper, so
 * layouts not listed here can be resolved by them.
 */
package com.fenlebex.wpos6;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos6.databinding.ActivityCancellationsBindingImpl;
import com.fenlebex.wpos6.databinding.DialogCvvBindingImpl;
import com.fenlebex.wpos6.databinding.DialogValerasBindingImpl;
import com.fenlebex.wpos6.databinding.FragmentCardTransactionBindingImpl;
import com.fenlebex.wpos6.databinding.FragmentResultTransactionBindingImpl;
import com.fenlebex.wpos6.databinding.FragmentSignatureWpos6BindingImpl;
import com.fenlebex.wpos6.databinding.FragmentSimpleCancellationBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1, never 0, because SparseIntArray.get returns 0 for a missing key and
   * getDataBinder treats any value above 0 as a hit.
   */
  private static final int LAYOUT_ACTIVITYCANCELLATIONS = 1;

  private static final int LAYOUT_DIALOGCVV = 2;

  private static final int LAYOUT_DIALOGVALERAS = 3;

  private static final int LAYOUT_FRAGMENTCARDTRANSACTION = 4;

  private static final int LAYOUT_FRAGMENTRESULTTRANSACTION = 5;

  private static final int LAYOUT_FRAGMENTSIGNATUREWPOS6 = 6;

  private static final int LAYOUT_FRAGMENTSIMPLECANCELLATION = 7;

  /**
   * Keyed by R.layout id and valued by the local codes above; it is sized for exactly the seven
   * entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenlebex.wpos6.R.layout.activity_cancellations, LAYOUT_ACTIVITYCANCELLATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenlebex.wpos6.R.layout.dialog_cvv, LAYOUT_DIALOGCVV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenlebex.wpos6.R.layout.dialog_valeras, LAYOUT_DIALOGVALERAS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenlebex.wpos6.R.layout.fragment_card_transaction, LAYOUT_FRAGMENTCARDTRANSACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenlebex.wpos6.R.layout.fragment_result_transaction, LAYOUT_FRAGMENTRESULTTRANSACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenlebex.wpos6.R.layout.fragment_signature_wpos6, LAYOUT_FRAGMENTSIGNATUREWPOS6);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.fenlebex.wpos6.R.layout.fragment_simple_cancellation, LAYOUT_FRAGMENTSIMPLECANCELLATION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id that is not in the table yields 0, skips the switch and ends at return
    // null, which reports that this mapper does not own the layout.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read once before the switch because every case compares against it; an untagged
      // root is rejected with an exception rather than treated as a mismatch.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCANCELLATIONS: {
          // Only the exact tag string is accepted; a layout this table owns with any other tag
          // throws instead of returning null.
          if("layout/activity_cancellations_0".equals(tag)) {
            return new ActivityCancellationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cancellations is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCVV: {
          if("layout/dialog_cvv_0".equals(tag)) {
            return new DialogCvvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_cvv is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGVALERAS: {
          if("layout/dialog_valeras_0".equals(tag)) {
            return new DialogValerasBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_valeras is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCARDTRANSACTION: {
          if("layout/fragment_card_transaction_0".equals(tag)) {
            return new FragmentCardTransactionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_card_transaction is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRESULTTRANSACTION: {
          if("layout/fragment_result_transaction_0".equals(tag)) {
            return new FragmentResultTransactionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_result_transaction is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNATUREWPOS6: {
          if("layout/fragment_signature_wpos6_0".equals(tag)) {
            return new FragmentSignatureWpos6BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_signature_wpos6 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIMPLECANCELLATION: {
          if("layout/fragment_simple_cancellation_0".equals(tag)) {
            return new FragmentSimpleCancellationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_simple_cancellation is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked; either way the method ends at null,
    // so its only outcomes are null or the untagged-view exception.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unknown tag, so 0 always means no
    // layout.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // Checking for null before unboxing avoids a NullPointerException for tags that are not in
    // InnerLayoutIdLookup.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns null for any id outside 0 to 3, since SparseArray.get yields null on a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added, and a new list is built on each call.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.fenlebex.commons.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps binding-variable ids to their names: id 0 is the catch-all name and ids 1 to 3 name the
   * variables.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewEvents");
      sKeys.put(2, "viewModel");
      sKeys.put(3, "viewModels");
    }
  }

  /**
   * Mirrors the tag checks in getDataBinder: each tag string maps to the R.layout id whose root
   * carries it, so a tag changed in one place must be changed in both.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_cancellations_0", com.fenlebex.wpos6.R.layout.activity_cancellations);
      sKeys.put("layout/dialog_cvv_0", com.fenlebex.wpos6.R.layout.dialog_cvv);
      sKeys.put("layout/dialog_valeras_0", com.fenlebex.wpos6.R.layout.dialog_valeras);
      sKeys.put("layout/fragment_card_transaction_0", com.fenlebex.wpos6.R.layout.fragment_card_transaction);
      sKeys.put("layout/fragment_result_transaction_0", com.fenlebex.wpos6.R.layout.fragment_result_transaction);
      sKeys.put("layout/fragment_signature_wpos6_0", com.fenlebex.wpos6.R.layout.fragment_signature_wpos6);
      sKeys.put("layout/fragment_simple_cancellation_0", com.fenlebex.wpos6.R.layout.fragment_simple_cancellation);
    }
  }
}
