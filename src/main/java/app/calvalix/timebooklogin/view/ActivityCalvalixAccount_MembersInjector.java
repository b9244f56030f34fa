/*
 * Populates an ActivityCalvalixAccount from three providers given to the constructor or create. On
 * each injectMembers call, every provider is resolved once. The navigator and location manager go
 * through BaseActivity_MembersInjector, while the update manager is assigned straight to the
 * activity's own field.
 */
package app.calvalix.timebooklogin.view;

import app.calvalix.timebooklogin.core.database.remote.interfaces.IDatabaseUpdateManager;
import app.calvalix.timebooklogin.infrastructure.utils.LocationManager;
import app.calvalix.timebooklogin.view.interfaces.IViewNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Adds the database update manager to the two BaseActivity fields for ActivityCalvalixAccount.
 */
public final class ActivityCalvalixAccount_MembersInjector implements MembersInjector<ActivityCalvalixAccount> {
  private final Provider<IViewNavigator> viewNavigatorProvider;

  private final Provider<LocationManager> locationManagerProvider;

  private final Provider<IDatabaseUpdateManager> mDatabaseUpdateManagerProvider;

  public ActivityCalvalixAccount_MembersInjector(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IDatabaseUpdateManager> mDatabaseUpdateManagerProvider) {
    this.viewNavigatorProvider = viewNavigatorProvider;
    this.locationManagerProvider = locationManagerProvider;
    this.mDatabaseUpdateManagerProvider = mDatabaseUpdateManagerProvider;
  }

  public static MembersInjector<ActivityCalvalixAccount> create(
      Provider<IViewNavigator> viewNavigatorProvider,
      Provider<LocationManager> locationManagerProvider,
      Provider<IDatabaseUpdateManager> mDatabaseUpdateManagerProvider) {
    return new ActivityCalvalixAccount_MembersInjector(
        viewNavigatorProvider, locationManagerProvider, mDatabaseUpdateManagerProvider);
  }

  /**
   * The direct write to mDatabaseUpdateManager requires that field to remain reachable from this
   * package. All three get calls happen on every invocation, so earlier values are overwritten.
   */
  @Override
  public void injectMembers(ActivityCalvalixAccount instance) {
    BaseActivity_MembersInjector.injectViewNavigator(instance, viewNavigatorProvider.get());
    BaseActivity_MembersInjector.injectLocationManager(instance, locationManagerProvider.get());
    instance.mDatabaseUpdateManager = mDatabaseUpdateManagerProvider.get();
  }

  /**
   * Replaces only the update manager, for a caller that already holds one and does not want to
   * touch the navigator or location manager.
   */
  public static void injectMDatabaseUpdateManager(
      ActivityCalvalixAccount instance,
      IDatabaseUpdateManager mDatabaseUpdateManager) {
    instance.mDatabaseUpdateManager = mDatabaseUpdateManager;
  }
}
