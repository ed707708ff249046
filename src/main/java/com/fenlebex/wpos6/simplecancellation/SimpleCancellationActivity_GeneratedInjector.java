/*
 * Declares the method through which Hilt's activity-level component injects the marked members of
 * a SimpleCancellationActivity; the component supplies the implementation and calls it during
 * activity setup.
 */
package com.fenlebex.wpos6.simplecancellation;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = SimpleCancellationActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface SimpleCancellationActivity_GeneratedInjector {
  void injectSimpleCancellationActivity(SimpleCancellationActivity simpleCancellationActivity);
}
